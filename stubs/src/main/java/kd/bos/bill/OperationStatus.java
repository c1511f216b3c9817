// Stand-in for the platform enum kd.bos.bill.OperationStatus: how a form is opened.
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, EDIT, VIEW
}
