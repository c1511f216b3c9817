// Stand-in for the platform class kd.bos.form.CloseCallBack: the plug-in class and action called when a form closes.
package kd.bos.form;

public class CloseCallBack {

    private final String className;

    public CloseCallBack(String className, String actionId) {
        this.className = className;
    }

    public CloseCallBack(Object plugin, String actionId) {
        this(plugin.getClass().getName(), actionId);
    }

    public String getClassName() {
        return className;
    }
}
