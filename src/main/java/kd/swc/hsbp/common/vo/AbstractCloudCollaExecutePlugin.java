package kd.swc.hsbp.common.vo;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * 跨业务协作执行插件：由触发协作的业务应用继承，按需重写各事件
 */
public abstract class AbstractCloudCollaExecutePlugin {

    /**
     * 获取查找数据库中已有实体对象的过滤条件，返回空时按主键查找
     *
     * @param commonDatas 公共数据（当前日期、各实体的主键ID）
     * @param dyobj 当前组装的实体对象
     * @return 过滤条件
     */
    public List<QFilter> getQFilterToFindDBDyobj(Map<String, Object> commonDatas, DynamicObject dyobj) {
        return null;
    }

    /**
     * 触发协作的实体对象组装完成之后
     *
     * @param commonDatas 公共数据
     * @param dyobj 当前组装的实体对象
     */
    public void afterAssembleTriggerCollaDyobj(Map<String, Object> commonDatas, DynamicObject dyobj) {
    }

    /**
     * 发薪活动下的所有实体对象组装完成之后
     *
     * @param cloneDyobjs 发薪活动下所有实体对象的副本，按实体编码
     * @param commonDatas 公共数据
     * @param dyobj 当前组装的实体对象
     */
    public void afterAssemblePayRollActDyobjs(Map<String, DynamicObject> cloneDyobjs, Map<String, Object> commonDatas,
        DynamicObject dyobj) {
    }

    /**
     * 数据保存成功之后，在同一事务中执行的自定义操作
     *
     * @param commonDatas 公共数据
     */
    public void executeCustomOperationInDbTransaction(Map<String, Object> commonDatas) {
    }
}
