// Stand-in for the platform class kd.bos.servicehelper.basedata.BaseDataServiceHelper: base-data use ranges by org,
// from the entity's rows in the data store (an org uses the rows of its main org; without a main org, all rows).
package kd.bos.servicehelper.basedata;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.basedata.cache.BaseDataCtrlCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {

    public static void refreshBaseDataUseRange(String entityName, List<Long> orgIds) {
        String mainOrg = EntityMetadataCache.getDataEntityType(entityName).getMainOrg();
        for (Long orgId : orgIds) {
            QFilter[] filters = mainOrg == null ? null : new QFilter[] {new QFilter(mainOrg, "=", orgId)};
            Set<Long> dataIds = new HashSet<>();
            for (DynamicObject row : ORM.load(entityName, filters, null, 0, -1)) {
                dataIds.add(row.getLong("id"));
            }
            BaseDataCtrlCache.putBaseDataUseRange(entityName + orgId, dataIds);
        }
    }

    /** the rows of the entity the org may use */
    public static QFilter getBaseDataFilter(String entityName, Long orgId) {
        String key = entityName + orgId;
        if (!BaseDataCtrlCache.hasBaseDataUseRange(key)) {
            refreshBaseDataUseRange(entityName, Collections.singletonList(orgId));
        }
        return new QFilter("id", "in", BaseDataCtrlCache.getBaseDataUseRange(key));
    }
}
