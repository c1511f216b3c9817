/*
 * A kind of Item that adds nothing of its own; both constructors pass straight through to Item.
 */
package kd.swc.hsbp.business.formula.entity;

import kd.swc.hsbp.business.formula.enums.DataTypeEnum;

/**
 * 业务项目
 *
 */
@SuppressWarnings("serial")
public class BusinessItem extends Item {

    public BusinessItem() {
        super();
    }

    public BusinessItem(Integer seq, String uniqueCode, String name, DataTypeEnum dataType, String id) {
        super(seq, uniqueCode, name, dataType, id);
    }
}
