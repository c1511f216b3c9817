// Stand-in for the platform enum kd.bos.form.MessageBoxResult: the button a message box closed with.
package kd.bos.form;

public enum MessageBoxResult {
    Yes, No, OK, Cancel
}
