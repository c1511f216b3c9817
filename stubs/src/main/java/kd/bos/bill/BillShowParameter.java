// Stand-in for the platform class kd.bos.bill.BillShowParameter: a plain bean of what a bill form opens with.
package kd.bos.bill;

import java.util.Map;

import kd.bos.form.FormShowParameter;

public class BillShowParameter extends FormShowParameter {

    private Object pkId;

    private BillOperationStatus billStatus;

    /** a bill show parameter from a map holding formId and pkId */
    public static FormShowParameter createFormShowParameter(Map<String, Object> map) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId((String) map.get("formId"));
        parameter.setPkId(map.get("pkId"));
        return parameter;
    }

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    public BillOperationStatus getBillStatus() {
        return billStatus;
    }

    public void setBillStatus(BillOperationStatus billStatus) {
        this.billStatus = billStatus;
    }
}
