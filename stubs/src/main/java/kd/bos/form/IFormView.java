// Stand-in for the platform interface kd.bos.form.IFormView: the view of an open form.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;

public interface IFormView {

    IDataModel getModel();

    IFormView getParentView();

    String getPageId();

    FormShowParameter getFormShowParameter();

    void showForm(FormShowParameter parameter);

    Object getControl(String key);

    void setVisible(Boolean visible, String... keys);

    void updateView(String key);
}
