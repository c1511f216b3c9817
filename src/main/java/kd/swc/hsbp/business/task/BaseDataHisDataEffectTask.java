/*
 * Scheduled task that runs batchEffectDataHis through BaseDataHistoryFacade for each history
 * entity registered in hsbs_historyregister with historytype "1". An entity is skipped when its
 * metadata cannot be loaded or when its app id appears in bos_app_blacklist. Failures are written
 * per entity into one shared StringBuffer, so one entity's error does not stop the others. After
 * every registered entity has been tried, any collected text is thrown as a single
 * RuntimeException.
 */
package kd.swc.hsbp.business.task;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.swc.hsbp.business.history.BaseDataHistoryFacade;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

public class BaseDataHisDataEffectTask extends AbstractTask {

    private static Log logger = LogFactory.getLog(BaseDataHisDataEffectTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {

        logger.info("BaseDataHisDataEffectTask execute begin...");
        // 过滤黑名单
        SWCDataServiceHelper blackListHelper = new SWCDataServiceHelper("bos_app_blacklist");
        // An empty filter array reads every blacklist row, and only the appnum field is selected.
        DynamicObjectCollection blackLists = blackListHelper.queryOriginalCollection("appnum", new QFilter[]{});
        List<String> blackAppList =
                blackLists.stream().map(item -> item.getString("appnum")).collect(Collectors.toList());
        SWCDataServiceHelper registerHelper = new SWCDataServiceHelper("hsbs_historyregister");
        // Only register rows whose historytype equals "1" are processed; all other register rows
        // are ignored.
        QFilter filter = new QFilter("historytype", "=", "1");
        DynamicObjectCollection dys =
                registerHelper.queryOriginalCollection("hisentitynumber", new QFilter[]{filter});
        // Shared with executeOne, which appends one entry for each failed entity; the buffer stays
        // empty when all entities succeed.
        StringBuffer errorMsg = new StringBuffer();
        for (DynamicObject dy : dys) {
            String hisEntityNumber = dy.getString("hisentitynumber");
            // 历史表元数据
            MainEntityType mainEntityType = getDataEntityType(hisEntityNumber);
            // An entity whose metadata lookup failed comes back as null and is skipped with only a
            // log entry, so it never reaches errorMsg. The blacklist is matched against the
            // entity's app id.
            if (mainEntityType != null && !blackAppList.contains(mainEntityType.getAppId())) {
                executeOne(hisEntityNumber, errorMsg);
            }
        }

        logger.info("BaseDataHisDataEffectTask execute end...");
        // Thrown only after the loop has finished, so every entity is attempted and the run still
        // ends as failed.
        if (errorMsg.length() != 0) {
            throw new RuntimeException(errorMsg.toString());
        }
    }

    /**
     * Returns null with a logged error for an unknown or broken entity number, instead of letting
     * the exception abort the whole loop.
     */
    private MainEntityType getDataEntityType(String hisEntityNumber) {
        MainEntityType mainEntityType = null;
        try {
            mainEntityType = MetadataServiceHelper.getDataEntityType(hisEntityNumber);
        } catch (Exception e) {
            logger.error("BaseDataHisDataEffectTask execute getDataEntityType error...hisEntityNumber="
                    + hisEntityNumber, e);
        }
        return mainEntityType;
    }

    /**
     * Catches any exception from the facade. For example, a failure on entity X appends
     * ";hisEntityNumber:X;errorMessage:" followed by the exception message, then processing moves
     * on to the next entity.
     */
    private void executeOne(String hisEntityNumber, StringBuffer errorMsg) {
        try {
            logger.info("BaseDataHisDataEffectTask execute begin..." + hisEntityNumber);
            BaseDataHistoryFacade facade = new BaseDataHistoryFacade(hisEntityNumber);
            facade.batchEffectDataHis();
            logger.info("BaseDataHisDataEffectTask execute end..." + hisEntityNumber);
        } catch (Exception e) {
            errorMsg.append(";hisEntityNumber:").append(hisEntityNumber);
            errorMsg.append(";errorMessage:").append(e.getMessage());
            logger.error("BaseDataHisDataEffectTask executeOne error,hisEntityNumber=" + hisEntityNumber, e);
        }
    }
}
