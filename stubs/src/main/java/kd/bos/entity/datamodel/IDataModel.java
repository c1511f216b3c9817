// Stand-in for the platform interface kd.bos.entity.datamodel.IDataModel: the data of an open form.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface IDataModel {

    DynamicObject getDataEntity();

    Object getProperty(String key);

    void setValue(String key, Object value);

    void beginInit();

    void endInit();

    DynamicObjectCollection getEntryEntity(String key);

    void deleteEntryData(String key);
}
