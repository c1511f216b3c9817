// Stand-in for the platform enum kd.bos.bill.BillOperationStatus: the state of a bill shown in a form.
package kd.bos.bill;

public enum BillOperationStatus {
    ADDNEW, EDIT, VIEW, SUBMIT, AUDIT
}
