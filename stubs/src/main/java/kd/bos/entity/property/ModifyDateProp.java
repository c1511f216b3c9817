// Stand-in for the platform class kd.bos.entity.property.ModifyDateProp: the last modification time of a row.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class ModifyDateProp extends DynamicProperty {

    public ModifyDateProp(String name) {
        super(name, "modifydate");
    }
}
