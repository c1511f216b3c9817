/*
 * Carries the data for one cross-business collaboration run between steps; it has no logic. Ids
 * used as map keys are Strings, while the activity group and task center ids are boxed Longs.
 * Every field stays null until its setter runs, so readers must check for null before use.
 */
package kd.swc.hsbp.common.vo;

import java.util.List;
import java.util.Map;

import com.google.common.collect.Table;

/**
 * 跨业务协作执行信息：发薪活动组、触发协作及其插件、字段映射和任务中心
 */
public class CloudCollaExecuteInfo {

    /**
     * 发薪活动组ID
     */
    private Long payRollActGrpId;

    /**
     * 发薪活动ID -> 触发协作ID列表
     */
    private Map<String, List<String>> payRollGrpStructIds;

    /**
     * 触发协作ID -> 执行插件
     */
    private Map<String, List<AbstractCloudCollaExecutePlugin>> triggerCollaPlugins;

    /**
     * 触发协作ID、属性名（entityobject实体编码、ismustfieldmapping是否字段映射） -> 值
     */
    private Table<String, String, Object> triggerCollaInfos;

    /**
     * 发薪活动ID -> 字段映射方案
     */
    private Map<String, Object> payRollActFieldMapRel;

    /**
     * API部署ID -> API数据（订阅对象.API字段 -> 值）
     */
    private Map<String, Object> apiDataCombos;

    /**
     * 任务中心ID
     */
    private Long taskCenterId;

    /**
     * Boxed and null until set; unboxing it into a long throws NullPointerException.
     */
    public Long getPayRollActGrpId() {
        return payRollActGrpId;
    }

    public void setPayRollActGrpId(Long payRollActGrpId) {
        this.payRollActGrpId = payRollActGrpId;
    }

    /**
     * Each list holds String ids that can key triggerCollaPlugins and the rows of
     * triggerCollaInfos.
     */
    public Map<String, List<String>> getPayRollGrpStructIds() {
        return payRollGrpStructIds;
    }

    public void setPayRollGrpStructIds(Map<String, List<String>> payRollGrpStructIds) {
        this.payRollGrpStructIds = payRollGrpStructIds;
    }

    /**
     * A trigger may carry several plugins; the list order is whatever the setter's caller gave.
     */
    public Map<String, List<AbstractCloudCollaExecutePlugin>> getTriggerCollaPlugins() {
        return triggerCollaPlugins;
    }

    public void setTriggerCollaPlugins(Map<String, List<AbstractCloudCollaExecutePlugin>> triggerCollaPlugins) {
        this.triggerCollaPlugins = triggerCollaPlugins;
    }

    /**
     * A Guava Table with two keys: get(triggerId, "entityobject") reads one value and
     * row(triggerId) gives all of that trigger's properties. A missing pair returns null.
     */
    public Table<String, String, Object> getTriggerCollaInfos() {
        return triggerCollaInfos;
    }

    public void setTriggerCollaInfos(Table<String, String, Object> triggerCollaInfos) {
        this.triggerCollaInfos = triggerCollaInfos;
    }

    public Map<String, Object> getPayRollActFieldMapRel() {
        return payRollActFieldMapRel;
    }

    public void setPayRollActFieldMapRel(Map<String, Object> payRollActFieldMapRel) {
        this.payRollActFieldMapRel = payRollActFieldMapRel;
    }

    /**
     * Values are typed Object, so readers must cast them to the shape they expect.
     */
    public Map<String, Object> getApiDataCombos() {
        return apiDataCombos;
    }

    public void setApiDataCombos(Map<String, Object> apiDataCombos) {
        this.apiDataCombos = apiDataCombos;
    }

    /**
     * Boxed like the activity group id, so it can be null.
     */
    public Long getTaskCenterId() {
        return taskCenterId;
    }

    public void setTaskCenterId(Long taskCenterId) {
        this.taskCenterId = taskCenterId;
    }
}
