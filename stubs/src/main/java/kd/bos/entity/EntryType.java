// Stand-in for the platform class kd.bos.entity.EntryType: an entry of an entity, its rows numbered by seq.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class EntryType extends EntityType {

    public EntryType(String name) {
        super(name);
    }

    public DynamicProperty getSeqProperty() {
        return getProperty("seq");
    }
}
