// Stand-in for the platform class kd.bos.entity.property.CreateDateProp: the creation time of a row.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class CreateDateProp extends DynamicProperty {

    public CreateDateProp(String name) {
        super(name, "createdate");
    }
}
