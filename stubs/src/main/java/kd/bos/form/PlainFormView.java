// Stand-in implementation of the platform interface kd.bos.form.IFormView over a data model: records what it is asked.
package kd.bos.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.field.BasedataEdit;

public class PlainFormView implements IFormView {

    private final IDataModel model;

    private final FormShowParameter formShowParameter;

    private final Map<String, Object> controls = new HashMap<>();

    private final Map<String, Boolean> visible = new HashMap<>();

    private final List<String> updatedKeys = new ArrayList<>();

    private IFormView parentView;

    public PlainFormView(IDataModel model, FormShowParameter formShowParameter) {
        this.model = model;
        this.formShowParameter = formShowParameter;
    }

    public IDataModel getModel() {
        return model;
    }

    /** the view of the form that opened this one, as the host gives it */
    public IFormView getParentView() {
        return parentView;
    }

    public void setParentView(IFormView parentView) {
        this.parentView = parentView;
    }

    public String getPageId() {
        return formShowParameter.getPageId();
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    /** the stand-in shows no form */
    public void showForm(FormShowParameter parameter) {
    }

    /** a field's editor; base data fields get a BasedataEdit */
    public Object getControl(String key) {
        return controls.computeIfAbsent(key, k -> new BasedataEdit(k));
    }

    public void setVisible(Boolean value, String... keys) {
        for (String key : keys) {
            visible.put(key, value);
        }
    }

    public Boolean isVisible(String key) {
        return visible.get(key);
    }

    public void updateView(String key) {
        updatedKeys.add(key);
    }

    public List<String> getUpdatedKeys() {
        return updatedKeys;
    }
}
