package kd.swc.hsbp.business;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.lang.Lang;
import kd.bos.orm.ORM;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Plays the platform for a test: the current context, and rows of entities whose metadata the test declares in
 * src/test/resources/metadata/&lt;entity&gt;.json.
 */
public final class TestFixture {

    private TestFixture() {
    }

    /** an empty data store and user 1 in Chinese */
    public static void reset() {
        // Every test starts from an empty store, so rows saved by an earlier test never match a
        // later query.
        ORM.clear();
        RequestContext.get().setUserId("1");
        RequestContext.get().setLang(Lang.zh_CN);
    }

    /** a new object of the entity with the given property, value pairs */
    public static DynamicObject row(String entity, Object... pairs) {
        DynamicObject dy = BusinessDataServiceHelper.newDynamicObject(entity);
        // pairs alternate property name and value. An odd count throws when reading the value of
        // the last name.
        for (int i = 0; i < pairs.length; i += 2) {
            dy.set((String) pairs[i], pairs[i + 1]);
        }
        return dy;
    }

    /** saves a new object of the entity with the given property, value pairs */
    public static DynamicObject save(String entity, Object... pairs) {
        DynamicObject dy = row(entity, pairs);
        // The saved object itself is returned, so callers can read its id.
        SaveServiceHelper.save(new DynamicObject[] {dy});
        return dy;
    }
}
