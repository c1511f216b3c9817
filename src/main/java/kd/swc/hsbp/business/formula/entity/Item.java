package kd.swc.hsbp.business.formula.entity;

import java.io.Serializable;

import kd.swc.hsbp.business.formula.enums.DataTypeEnum;

/**
 * 公式中引用的项目（薪酬项目、业务项目的基类）
 */
public class Item implements Serializable {

    private static final long serialVersionUID = -2280861460232513372L;

    // 序号
    private Integer seq;

    // 唯一编码
    private String uniqueCode;

    // 名称
    private String name;

    // 数据类型
    private DataTypeEnum dataType;

    // 项目id
    private String id;

    public Item() {
    }

    public Item(Integer seq, String uniqueCode, String name, DataTypeEnum dataType, String id) {
        this.seq = seq;
        this.uniqueCode = uniqueCode;
        this.name = name;
        this.dataType = dataType;
        this.id = id;
    }

    public Integer getSeq() {
        return seq;
    }

    public void setSeq(Integer seq) {
        this.seq = seq;
    }

    public String getUniqueCode() {
        return uniqueCode;
    }

    public void setUniqueCode(String uniqueCode) {
        this.uniqueCode = uniqueCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public DataTypeEnum getDataType() {
        return dataType;
    }

    public void setDataType(DataTypeEnum dataType) {
        this.dataType = dataType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
