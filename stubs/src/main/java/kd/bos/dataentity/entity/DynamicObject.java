// Stand-in for the platform class kd.bos.dataentity.entity.DynamicObject: typed values by property name.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.exception.KDException;
import kd.bos.lang.Lang;

public class DynamicObject {

    private static final String MULTI_LANG = "multilanguagetext";

    private final DynamicObjectType type;

    private final Map<String, Object> values = new LinkedHashMap<>();

    private final DataEntityState state = new DataEntityState();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DataEntityState getDataEntityState() {
        return state;
    }

    public Object getPkValue() {
        return get("id");
    }

    public Object get(IDataEntityProperty property) {
        return get(property.getName());
    }

    public Object get(String name) {
        DynamicProperty property = type.getProperty(name);
        if (property != null) {
            if (!values.containsKey(name)) {
                values.put(name, property.isCollection() ? new DynamicObjectCollection() : property.getDefaultValue());
            }
            return values.get(name);
        }
        if (values.containsKey(name)) {
            return values.get(name);
        }
        if (MULTI_LANG.equals(name)) {
            return localeRows();
        }
        DynamicProperty basedata = idOf(name);
        if (basedata != null) {
            DynamicObject ref = (DynamicObject) get(basedata.getName());
            return ref == null ? null : ref.getPkValue();
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object head = get(name.substring(0, dot));
            return head instanceof DynamicObject ? ((DynamicObject) head).get(name.substring(dot + 1)) : null;
        }
        if (type.isOpen()) {
            return null;
        }
        throw new KDException("property " + name + " not found in " + type.getName());
    }

    public void set(IDataEntityProperty property, Object value) {
        set(property.getName(), value);
    }

    public void set(String name, Object value) {
        DynamicProperty property = type.getProperty(name);
        if (property != null) {
            values.put(name, property.convert(value));
        } else if (idOf(name) != null) {
            set(idOf(name).getName(), value);
        } else if (type.isOpen()) {
            values.put(name, value);
        } else {
            throw new KDException("property " + name + " not found in " + type.getName());
        }
        state.setDirty(true);
    }

    public boolean containsProperty(String name) {
        return type.getProperty(name) != null || values.containsKey(name);
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getLong("id");
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || value.toString().trim().isEmpty() ? 0L : Long.parseLong(value.toString().trim());
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        if (value == null || value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        return new BigDecimal(value.toString());
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    public ILocaleString getLocaleString(String name) {
        Object value = get(name);
        if (value == null || value instanceof ILocaleString) {
            return (ILocaleString) value;
        }
        return new LocaleString(value.toString());
    }

    /** a deep copy; with clearPk the copy and its rows get id 0 */
    public DynamicObject copy(boolean clearPk) {
        DynamicObject copy = new DynamicObject(type);
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            DynamicProperty property = type.getProperty(entry.getKey());
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection();
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    rows.add(row.copy(clearPk));
                }
                value = rows;
            } else if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).copy(false);
            } else if (value instanceof LocaleString) {
                LocaleString text = new LocaleString();
                text.putAll((LocaleString) value);
                value = text;
            } else if (value instanceof Date) {
                value = new Date(((Date) value).getTime());
            }
            if (clearPk && property != null && "pk".equals(property.getType())) {
                value = 0L;
            }
            copy.values.put(entry.getKey(), value);
        }
        return copy;
    }

    /** the values that are set, by property name */
    public Map<String, Object> getValues() {
        return values;
    }

    private DynamicProperty idOf(String name) {
        if (!name.endsWith("_id")) {
            return null;
        }
        DynamicProperty property = type.getProperty(name.substring(0, name.length() - 3));
        return property != null && "basedata".equals(property.getType()) ? property : null;
    }

    /** one row per language with the texts of the multi-language fields */
    private LocaleDynamicObjectCollection localeRows() {
        DynamicObjectType rowType = new DynamicObjectType(MULTI_LANG);
        rowType.setOpen(true);
        LocaleDynamicObjectCollection rows = new LocaleDynamicObjectCollection();
        for (Lang lang : Lang.values()) {
            DynamicObject row = new DynamicObject(rowType);
            row.set("localeid", lang.name());
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                if (entry.getValue() instanceof LocaleString) {
                    row.set(entry.getKey(), ((LocaleString) entry.getValue()).get(lang.name()));
                }
            }
            rows.add(row);
        }
        return rows;
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
