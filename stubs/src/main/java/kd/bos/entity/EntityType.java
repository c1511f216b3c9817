// Stand-in for the platform class kd.bos.entity.EntityType: an entity (head, entry or sub-entry) and its fields.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class EntityType extends DynamicObjectType {

    private EntityType parent;

    public EntityType(String name) {
        super(name);
    }

    public EntityType getParent() {
        return parent;
    }

    public void setParent(EntityType parent) {
        this.parent = parent;
    }

    /** the entity's own fields: no primary key, sequence or entries */
    public Map<String, IDataEntityProperty> getFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        for (IDataEntityProperty property : getProperties().values()) {
            String type = ((DynamicProperty) property).getType();
            if (!"pk".equals(type) && !"entry".equals(type) && !"seq".equals(type)) {
                fields.put(property.getName(), property);
            }
        }
        return fields;
    }
}
