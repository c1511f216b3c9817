// Stand-in for the platform class kd.bos.entity.property.MulBasedataProp: rows each holding one base data (fbasedataid).
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MulBasedataProp extends DynamicProperty {

    public MulBasedataProp(String name, String baseEntityId) {
        super(name, "mulbasedata");
        DynamicObjectType itemType = new DynamicObjectType(name);
        itemType.addProperty(new DynamicProperty("id", "pk"));
        itemType.addProperty(new BasedataProp("fbasedataid", baseEntityId));
        setComplexType(itemType);
    }

    public DynamicObjectType getDynamicCollectionItemPropertyType() {
        return getComplexType();
    }
}
