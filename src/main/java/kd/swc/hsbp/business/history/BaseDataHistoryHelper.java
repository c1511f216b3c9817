/*
 * Static helpers for history handling. getHistoryEntityModel builds a history entity model from
 * the "hsbs_historyregister" registry. getDefBsled supplies a fixed far-future date.
 * convertArrayToMap indexes dynamic objects by a long property. BaseDataHistoryFacade calls
 * getHistoryEntityModel to decide which handler class to create.
 */
package kd.swc.hsbp.business.history;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.history.model.SWCHistoryEntityModel;

public class BaseDataHistoryHelper {

    /**
     * 摘要：根据实体编码获取到历史实体模型
     */
    public static SWCHistoryEntityModel getHistoryEntityModel(String entityNumber){
        SWCDataServiceHelper registerHelper = new SWCDataServiceHelper("hsbs_historyregister");
        QFilter filter = new QFilter("entitynumber", "=", entityNumber);
        // The OR lets a caller pass either the business entity number or the history entity number
        // and get the same registry row back.
        filter.or("hisentitynumber", "=", entityNumber);
        DynamicObject dy = registerHelper.queryOriginalOne("hisinfoname,entitynumber,bsedfieldname,bsledfieldname,hishandlername,hisverfieldname,evententitynumber,hisentitynumber,historytype,index", new QFilter[] { filter });
        // A missing registry row raises a business exception that carries the requested entity
        // number, so callers never receive a null model.
        if (dy == null)
            throw new KDBizException(ResManager.loadKDString("未查询到页面的历史相关注册信息，请联系系统管理员。辅助信息：" + entityNumber, "BaseDataHistoryHelper_0", "swc-hsbp-business", new Object[0]));
        SWCHistoryEntityModel hem = new SWCHistoryEntityModel();
        hem.setEntitynumber(dy.getString("entitynumber"));
        hem.setHisInfoName(dy.getString("hisinfoname"));
        hem.setHisEntityNumber(dy.getString("hisentitynumber"));
        hem.setBsedFieldName(dy.getString("bsedfieldname"));
        hem.setBsledFieldName(dy.getString("bsledfieldname"));
        hem.setHistoryType(dy.getString("historytype"));
        hem.setHisHandlerName(dy.getString("hishandlername"));
        hem.setIndex(dy.getString("index"));
        hem.setHisVerFieldName(dy.getString("hisverfieldname"));
        hem.setEventEntityNumber(dy.getString("evententitynumber"));
        return hem;
    }

    /**
     * Returns midnight of 2199-12-31 in the JVM default time zone. Each call builds its own
     * formatter, so no formatter instance is shared between threads.
     */
    public static Date getDefBsled() {
        Date endDate = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            endDate = sdf.parse("2199-12-31");
        } catch (Exception exception) {}
        return endDate;
    }

    /**
     * Keys are the long value of prop, and the values are the same object references. Two objects
     * with equal keys (e.g. both 5) make Collectors.toMap throw IllegalStateException, and a null
     * array fails in Arrays.asList.
     */
    public static Map<Long, DynamicObject> convertArrayToMap(DynamicObject[] dys, String prop) {
        return Arrays.asList(dys).stream()
                .collect(Collectors.toMap(hisDy -> hisDy.getLong(prop), hisDy -> hisDy));
    }

}
