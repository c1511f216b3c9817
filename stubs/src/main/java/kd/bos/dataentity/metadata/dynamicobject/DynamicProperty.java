// Stand-in for the platform class kd.bos.dataentity.metadata.dynamicobject.DynamicProperty: a typed property.
package kd.bos.dataentity.metadata.dynamicobject;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty {

    private final String name;

    /** text, multilang, integer, long, decimal, boolean, date, combo, basedata, mulbasedata, entry, pk, seq */
    private final String type;

    private boolean mustInput;

    private DynamicObjectType complexType;

    public DynamicProperty(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    /** the type of an entry's rows, a referenced base data or a multi-basedata row */
    public DynamicObjectType getComplexType() {
        return complexType;
    }

    public void setComplexType(DynamicObjectType complexType) {
        this.complexType = complexType;
    }

    public boolean isCollection() {
        return "entry".equals(type) || "mulbasedata".equals(type);
    }

    public Object getValue(Object dataEntity) {
        return ((DynamicObject) dataEntity).get(name);
    }

    public void setValue(Object dataEntity, Object value) {
        ((DynamicObject) dataEntity).set(name, value);
    }

    /** the value a new object holds */
    public Object getDefaultValue() {
        switch (type) {
            case "text":
                return "";
            case "integer":
            case "seq":
                return 0;
            case "long":
            case "pk":
                return 0L;
            case "decimal":
                return BigDecimal.ZERO;
            case "boolean":
                return Boolean.FALSE;
            default:
                return null;
        }
    }

    /** converts a value to the property's type */
    public Object convert(Object value) {
        if (value == null) {
            return isCollection() ? new DynamicObjectCollection() : null;
        }
        switch (type) {
            case "text":
            case "combo":
                return String.valueOf(value);
            case "multilang":
                return value instanceof LocaleString ? value : new LocaleString(String.valueOf(value));
            case "integer":
            case "seq":
                return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString().trim());
            case "long":
            case "pk":
                return toLong(value);
            case "decimal":
                return value instanceof BigDecimal ? value : new BigDecimal(value.toString().trim());
            case "boolean":
                if (value instanceof Boolean) {
                    return value;
                }
                return "1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString());
            case "date":
            case "createdate":
            case "modifydate":
                return value instanceof Date ? value : new Date(toLong(value));
            case "basedata":
                if (value instanceof DynamicObject) {
                    return value;
                }
                DynamicObject ref = new DynamicObject(getComplexType());
                ref.set("id", value);
                return ref;
            default:
                return value;
        }
    }

    private static long toLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getLong("id");
        }
        String text = value.toString().trim();
        return text.isEmpty() ? 0L : Long.parseLong(text);
    }
}
