/*
 * Routes the history operations of one entity to a handler class chosen from the history registry.
 * The constructor loads the entity's SWCHistoryEntityModel through BaseDataHistoryHelper, which
 * throws a KDBizException when the registry has no row. It then creates an instance of the class
 * named by the model's handler name through SWCTypesContainer and calls initHistoryProp on it.
 * After that, each public method forwards its arguments to that one instance and returns its
 * result unchanged.
 */
package kd.swc.hsbp.business.history;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hsbp.common.history.model.SWCHistoryEntityModel;
import kd.swc.hsbp.common.util.SWCTypesContainer;

public class BaseDataHistoryFacade {

    /**
     * Assigned only in the constructor, after the registry model has been passed in, so every
     * delegating method works on an initialised handler.
     */
    private IBaseDataCommonHisService service;

    /**
     * 基础资料历史相关接口，通过注册表获取接口实现类
     * 1、获取注册数据，得到实体与历史接口之间的关系
     * 2、根据注册数据中的通用历史服务实现类给service赋值
     * 3、将历史实体模型传给service进行初始化
     */
    public BaseDataHistoryFacade(String entityNumber){
        SWCHistoryEntityModel model = BaseDataHistoryHelper.getHistoryEntityModel(entityNumber);
        IBaseDataCommonHisService hisService = (IBaseDataCommonHisService)SWCTypesContainer.createInstance(model.getHisHandlerName());
        this.service = hisService;
        // This must run before any delegating method is called, because it is the only point where
        // the handler receives the registry model.
        service.initHistoryProp(model);
    }

    public List<DynamicObject> batchSaveBoDataHis(List<DynamicObject> boDyList) {
        return this.service.batchSaveBoDataHis(boDyList);
    }

    public void batchDeleteBoDataHis(List<DynamicObject> boDyList){
        this.service.batchDeleteBoDataHis(boDyList);
    }

    public List<DynamicObject> batchSubmitBoDataHis(List<DynamicObject> boDyList) {
        return this.service.batchSubmitBoDataHis(boDyList);
    }

    public void batchAuditBoDataHis(List<DynamicObject> boDyList) {
        this.service.batchAuditBoDataHis(boDyList);
    }

    public List<DynamicObject> batchSaveAndConfirmDataHis(List<DynamicObject> hisDyList, String opType) {
        return this.service.batchSaveAndConfirmDataHis(hisDyList, opType);
    }

    public void batchSaveNewDataHis(DynamicObject hisDy) {
        this.service.batchSaveNewDataHis(hisDy);
    }

    public void batchDeleteDataHis(List<DynamicObject> hisDyList) {
        this.service.batchDeleteDataHis(hisDyList);
    }

    public void batchEffectDataHis(){
        this.service.batchEffectDataHis();
    }

    public DynamicObject copyCurrDyToHisDy(DynamicObject dynamicObject) {
        return this.service.copyCurrDyToHisDy(dynamicObject);
    }

    public DynamicObject copyMDyToHisDy(DynamicObject dynamicObject){
        return this.service.copyMDyToHisDy(dynamicObject);
    }
}
