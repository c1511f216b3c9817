/*
 * A mutable holder for one history registration: a business entity, its history entity, its event
 * entity, the start, end and version field names, and the handler class name. In the example's
 * register these are hsbs_paygrade, hsbs_paygradehis, hsbs_paygradeevent, bsed, bsled and vid. The
 * name, type and index fields are set here but have no getter.
 */
package kd.swc.hsbp.common.history.model;

import java.io.Serializable;

/**
 * 历史实体模型：hsbs_historyregister 中一个实体的历史注册信息
 */
public class SWCHistoryEntityModel implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized models readable after compatible changes.
     */
    private static final long serialVersionUID = 2516804715402837281L;

    /**
     * 当前实体标识
     */
    private String entitynumber;

    /**
     * 历史信息名称
     */
    private String hisInfoName;

    /**
     * 历史实体标识
     */
    private String hisEntityNumber;

    /**
     * 生效日期字段
     */
    private String bsedFieldName;

    /**
     * 失效日期字段
     */
    private String bsledFieldName;

    /**
     * 历史类型（1：时序）
     */
    private String historyType;

    /**
     * 历史服务实现类
     */
    private String hisHandlerName;

    /**
     * 序号
     */
    private String index;

    /**
     * 版本id字段
     */
    private String hisVerFieldName;

    /**
     * 事件实体标识
     */
    private String eventEntityNumber;

    /**
     * The business entity's number, e.g. hsbs_paygrade.
     */
    public String getEntitynumber() {
        return entitynumber;
    }

    public void setEntitynumber(String entitynumber) {
        this.entitynumber = entitynumber;
    }

    public void setHisInfoName(String hisInfoName) {
        this.hisInfoName = hisInfoName;
    }

    /**
     * The entity holding the versions, e.g. hsbs_paygradehis, whose rows refer back to the
     * business record through bo.
     */
    public String getHisEntityNumber() {
        return hisEntityNumber;
    }

    public void setHisEntityNumber(String hisEntityNumber) {
        this.hisEntityNumber = hisEntityNumber;
    }

    /**
     * The name of the start-date field on both the business and history entities, e.g. bsed.
     */
    public String getBsedFieldName() {
        return bsedFieldName;
    }

    public void setBsedFieldName(String bsedFieldName) {
        this.bsedFieldName = bsedFieldName;
    }

    public String getBsledFieldName() {
        return bsledFieldName;
    }

    public void setBsledFieldName(String bsledFieldName) {
        this.bsledFieldName = bsledFieldName;
    }

    public void setHistoryType(String historyType) {
        this.historyType = historyType;
    }

    /**
     * A full class name; SWCTypesContainer.createInstance can build it only if the class has a
     * no-argument constructor, and otherwise throws KDBizException.
     */
    public String getHisHandlerName() {
        return hisHandlerName;
    }

    public void setHisHandlerName(String hisHandlerName) {
        this.hisHandlerName = hisHandlerName;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    /**
     * The name of the business field that holds the current version's id; in the example, vid
     * holds the effective version's id.
     */
    public String getHisVerFieldName() {
        return hisVerFieldName;
    }

    public void setHisVerFieldName(String hisVerFieldName) {
        this.hisVerFieldName = hisVerFieldName;
    }

    /**
     * The entity whose rows each version references through ce and ee, e.g. hsbs_paygradeevent.
     */
    public String getEventEntityNumber() {
        return eventEntityNumber;
    }

    public void setEventEntityNumber(String eventEntityNumber) {
        this.eventEntityNumber = eventEntityNumber;
    }
}
