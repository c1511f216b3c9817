/*
 * Holds the decimal places and the rounding-mode id for one salary item; both are boxed and null
 * until set.
 */
package kd.swc.hsbp.common.vo;

import java.io.Serializable;

/**
 * 薪酬项目VO：计算结果取精度时使用的小数位数和取整方式
 */
public class SalaryItemVO implements Serializable {

    private static final long serialVersionUID = 5532716934721390318L;

    /**
     * 小数位数
     */
    private Integer scale;

    /**
     * 取整方式id
     */
    private Long dataroundId;

    /**
     * A null scale must be handled before unboxing into an int.
     */
    public Integer getScale() {
        return scale;
    }

    public void setScale(Integer scale) {
        this.scale = scale;
    }

    public Long getDataroundId() {
        return dataroundId;
    }

    public void setDataroundId(Long dataroundId) {
        this.dataroundId = dataroundId;
    }
}
