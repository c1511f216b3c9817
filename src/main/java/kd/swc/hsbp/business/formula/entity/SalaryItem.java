package kd.swc.hsbp.business.formula.entity;

import kd.swc.hsbp.business.formula.enums.DataTypeEnum;

/**
 * 薪酬项目
 *
 */
@SuppressWarnings("serial")
public class SalaryItem extends Item {

    // 显示格式字段
    private String showType;

    // 显示长度，仅当是文本或下拉框时有效
    private Integer dataLength;

    // 小数位数，仅当是小数时有效
    private Integer scale;

    // 上取整、下取整、四舍五入1、四舍五入2
    private Long dataroundId;

    public SalaryItem() {
        super();
    }

    /**
     * Only the Item fields are set here. showType, dataLength, scale and dataroundId stay null
     * until their setters run.
     */
    public SalaryItem(Integer seq, String uniqueCode, String name, DataTypeEnum dataType, String id) {
        super(seq, uniqueCode, name, dataType, id);
    }

    /**
     * 显示格式
     *
     * @return showType 
     * 	>显示格式
     */
    public String getShowType() {
        return showType;
    }

    /**
     * 设置显示格式
     *
     * @param showType
     *            显示格式
     */
    public void setShowType(String showType) {
        this.showType = showType;
    }

    /**
     * 数据长度
     *
     * @return dataLength 
     * 	>数据长度
     */
    public Integer getDataLength() {
        return dataLength;
    }

    /**
     * 设置数据长度
     *
     * @param dataLength
     *            数据长度
     */
    public void setDataLength(Integer dataLength) {
        this.dataLength = dataLength;
    }

    /**
     * 小数点位数
     *
     * @return scale
     *          >小数点位数
     */
    public Integer getScale() {
        // Returns null when no scale was set, so unboxing it to int without a check throws
        // NullPointerException.
        return scale;
    }

    /**
     * 设置小数点位数
     *
     * @param scale
     *            小数点位数
     */
    public void setScale(Integer scale) {
        this.scale = scale;
    }

    /**
     * 获取四舍五入规则
     *
     * @return dataroundId 
     * 	>四舍五入规则
     */
    public Long getDataroundId() {
        // Null when no rounding rule was set.
        return dataroundId;
    }

    /**
     * 设置四舍五入规则
     *
     * @param dataroundId
     *            四舍五入规则
     */
    public void setDataroundId(Long dataroundId) {
        this.dataroundId = dataroundId;
    }

}
