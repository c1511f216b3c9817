/*
 * Pairs an event data object with the business data it changed; both references are final and
 * returned exactly as given.
 */
package kd.swc.hsbp.common.history.model;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 历史对象信息：一次历史操作的事件数据和被修改的业务数据（生效日期字段无人读取，不保存）
 */
public class SWCHistoryObjectInfoMdoel {

    /**
     * 事件数据
     */
    private final DynamicObject eventDynObj;

    /**
     * 被修改的业务数据
     */
    private final DynamicObject modifiedDynObj;

    public SWCHistoryObjectInfoMdoel(DynamicObject eventDynObj, DynamicObject modifiedDynObj, String bsedFieldName) {
        this.eventDynObj = eventDynObj;
        this.modifiedDynObj = modifiedDynObj;
    }

    public DynamicObject getEventDynObj() {
        return eventDynObj;
    }

    public DynamicObject getModifiedDynObj() {
        return modifiedDynObj;
    }
}
