// Stand-in implementation of the platform interface kd.bos.entity.datamodel.IDataModel over one DynamicObject.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class PlainDataModel implements IDataModel {

    private final DynamicObject dataEntity;

    private boolean initializing;

    public PlainDataModel(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    /** the property of the form's entity, null when it has none */
    public Object getProperty(String key) {
        return dataEntity.getDataEntityType().getProperties().get(key);
    }

    /**
     * Writes straight into the object here, with no change events, unlike the platform model,
     * which notifies form plugins of changes.
     */
    public void setValue(String key, Object value) {
        dataEntity.set(key, value);
    }

    public void beginInit() {
        initializing = true;
    }

    public void endInit() {
        initializing = false;
    }

    public boolean isInitializing() {
        return initializing;
    }

    public DynamicObjectCollection getEntryEntity(String key) {
        return dataEntity.getDynamicObjectCollection(key);
    }

    public void deleteEntryData(String key) {
        dataEntity.getDynamicObjectCollection(key).clear();
    }
}
