/*
 * Defines the contract for the per-entity history handlers that BaseDataHistoryFacade instantiates
 * by class name from the registry. Some operations take business objects (the "Bo" methods) and
 * others take history objects. initHistoryProp hands over the registry model and is expected
 * before the other calls.
 */
package kd.swc.hsbp.business.history;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.swc.hsbp.common.history.model.SWCHistoryEntityModel;

public interface IBaseDataCommonHisService {

    /**
     * The facade calls this immediately after creating the instance, before it forwards any other
     * operation.
     */
    void initHistoryProp(SWCHistoryEntityModel model);

    List<DynamicObject> batchSaveBoDataHis(List<DynamicObject> boDyList);

    List<DynamicObject> batchSubmitBoDataHis(List<DynamicObject> boDyList);

    void batchAuditBoDataHis(List<DynamicObject> boDyList);

    void batchDeleteBoDataHis(List<DynamicObject> boDyList);

    void createNewDataHis(Long boId, IDataModel dataModel);

    void batchSaveNewDataHis(DynamicObject hisDy);

    List<DynamicObject> batchSaveAndConfirmDataHis(List<DynamicObject> hisDyList, String opType);

    void batchDeleteDataHis(List<DynamicObject> hisDyList);

    void batchEffectDataHis();

    DynamicObject copyCurrDyToHisDy(DynamicObject dynamicObject);

    DynamicObject copyMDyToHisDy(DynamicObject dynamicObject);
}
