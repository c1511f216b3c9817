// Stand-in for the platform enum kd.bos.form.ShowType: how a form opens.
package kd.bos.form;

public enum ShowType {
    MainNewTabPage, Modal, InCurrentForm, InContainer
}
