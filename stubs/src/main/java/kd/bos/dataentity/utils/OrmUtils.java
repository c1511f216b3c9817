// Stand-in for the platform class kd.bos.dataentity.utils.OrmUtils: copies of objects.
package kd.bos.dataentity.utils;

import kd.bos.dataentity.entity.DynamicObject;

public class OrmUtils {

    /** a deep copy; with clearPrimaryKeyValue the copy and its rows get id 0 */
    public static Object clone(DynamicObject dataEntity, boolean onlyDbProperty, boolean clearPrimaryKeyValue) {
        return dataEntity.copy(clearPrimaryKeyValue);
    }
}
