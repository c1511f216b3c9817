// Stand-in for the platform class kd.bos.form.field.BasedataEdit: the editor of a base data field.
package kd.bos.form.field;

public class BasedataEdit {

    private final String key;

    private boolean mustInput;

    public BasedataEdit(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }
}
