// Stand-in for the platform class kd.bos.entity.property.ComboProp: a drop-down field with its default value.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class ComboProp extends DynamicProperty {

    private final String defValue;

    public ComboProp(String name, String defValue) {
        super(name, "combo");
        this.defValue = defValue;
    }

    public Object getDefValue() {
        return defValue;
    }

    @Override
    public Object getDefaultValue() {
        return defValue == null ? "" : defValue;
    }
}
