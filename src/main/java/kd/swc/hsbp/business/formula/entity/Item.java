/*
 * Serializable holder of a formula item's unique code and data type; the setters and the
 * five-argument constructor fill the same two fields.
 */
package kd.swc.hsbp.business.formula.entity;

import java.io.Serializable;

import kd.swc.hsbp.business.formula.enums.DataTypeEnum;

/**
 * 公式中引用的项目（薪酬项目、业务项目的基类）
 */
public class Item implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized items readable after the class is recompiled with
     * compatible changes.
     */
    private static final long serialVersionUID = -2280861460232513372L;

    // 唯一编码
    private String uniqueCode;

    // 数据类型
    private DataTypeEnum dataType;

    /**
     * Leaves both fields null until the setters run.
     */
    public Item() {
    }

    /**
     * 保存唯一编码和数据类型；序号、名称和项目id无人读取，不保存
     */
    public Item(Integer seq, String uniqueCode, String name, DataTypeEnum dataType, String id) {
        this.uniqueCode = uniqueCode;
        this.dataType = dataType;
    }

    public String getUniqueCode() {
        return uniqueCode;
    }

    public void setUniqueCode(String uniqueCode) {
        this.uniqueCode = uniqueCode;
    }

    public DataTypeEnum getDataType() {
        return dataType;
    }

    public void setDataType(DataTypeEnum dataType) {
        this.dataType = dataType;
    }
}
