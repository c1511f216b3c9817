// Stand-in for the platform class kd.bos.orm.ORM: ids from a counter, and the one in-memory data store
// (rows per entity number keyed by primary key) that the service helpers of the stand-in read and write.
package kd.bos.orm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class ORM {

    private static final AtomicLong IDS = new AtomicLong(100000L);

    private static Map<String, Map<Long, DynamicObject>> store = new LinkedHashMap<>();

    public static ORM create() {
        return new ORM();
    }

    /**
     * The entity name is ignored here: every entity draws from one shared counter that starts
     * again after 100000 in each new JVM. The platform's ids stay unique across restarts.
     */
    public long genLongId(String entityName) {
        return IDS.incrementAndGet();
    }

    public static long nextId() {
        return IDS.incrementAndGet();
    }

    /** saves copies of the objects; an id 0 (of the object or a row) gets a new id first */
    public static synchronized DynamicObject[] save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            assignIds(object);
            DynamicObject copy = object.copy(false);
            stripRefs(copy);
            rows(copy.getDataEntityType().getName()).put(copy.getLong("id"), copy);
        }
        return objects;
    }

    public static synchronized int delete(String entityName, QFilter[] filters) {
        List<DynamicObject> found = find(entityName, filters);
        found.forEach(row -> rows(entityName).remove(row.getLong("id")));
        return found.size();
    }

    /** copies of the rows that meet all filters, base data resolved, in order and page */
    public static synchronized List<DynamicObject> load(String entityName, QFilter[] filters, String orderBy,
        int start, int limit) {
        List<DynamicObject> found = find(entityName, filters);
        sort(found, orderBy);
        List<DynamicObject> result = new ArrayList<>();
        for (int i = Math.max(start, 0); i < found.size() && (limit < 0 || result.size() < limit); i++) {
            DynamicObject copy = found.get(i).copy(false);
            resolveRefs(copy);
            result.add(copy);
        }
        return result;
    }

    /** flat rows whose property names are the selected strings, one row per entry line when entry fields are selected */
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters,
        String orderBy, int limit) {
        List<String> fields = split(selectFields);
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(entityName);
        String entry = null;
        for (String field : fields) {
            String owner = entryOf(mainType, field);
            if (owner != null) {
                entry = owner;
            }
        }
        DynamicObjectType rowType = new DynamicObjectType(entityName);
        rowType.setOpen(true);
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (DynamicObject object : load(entityName, filters, orderBy, 0, -1)) {
            List<DynamicObject> lines = entry == null ? Collections.singletonList(null) : entryRows(object, entry);
            for (DynamicObject line : lines.isEmpty() ? Collections.singletonList((DynamicObject) null) : lines) {
                DynamicObject row = new DynamicObject(rowType);
                for (String field : fields) {
                    boolean inEntry = entry != null && entry.equals(entryOf(mainType, field));
                    String path = inEntry && field.startsWith(entry + ".") ? field.substring(entry.length() + 1) : field;
                    List<Object> values = inEntry ? (line == null ? null : values(line, path)) : values(object, path);
                    Object value = values == null || values.isEmpty() ? null : values.get(0);
                    if (value instanceof DynamicObject) {
                        value = ((DynamicObject) value).getPkValue();
                    } else if (value instanceof LocaleString) {
                        value = value.toString();
                    }
                    row.set(field, value);
                }
                result.add(row);
                if (limit >= 0 && result.size() >= limit) {
                    return result;
                }
            }
        }
        return result;
    }

    /** the values a property path reaches from an object: through base data (id 0 when empty), and through entry rows */
    public static List<Object> values(DynamicObject object, String path) {
        int dot = path.indexOf('.');
        String head = dot > 0 ? path.substring(0, dot) : path;
        String rest = dot > 0 ? path.substring(dot + 1) : null;
        DynamicObjectType type = object.getDataEntityType();
        DynamicProperty property = type.getProperty(head);
        if (property == null && object.getValues().containsKey(path)) {
            return Collections.singletonList(object.get(path));
        }
        if (property == null && type instanceof EntityType) {
            for (IDataEntityProperty one : type.getProperties().values()) {
                DynamicProperty entryProp = (DynamicProperty) one;
                if ("entry".equals(entryProp.getType()) && entryProp.getComplexType().getProperty(head) != null) {
                    List<Object> values = new ArrayList<>();
                    for (DynamicObject line : object.getDynamicObjectCollection(entryProp.getName())) {
                        values.addAll(values(line, path));
                    }
                    return values;
                }
            }
        }
        if (property == null) {
            return Collections.singletonList(object.get(path));
        }
        Object value = object.get(head);
        if (property.isCollection()) {
            List<Object> values = new ArrayList<>();
            for (DynamicObject line : (DynamicObjectCollection) value) {
                values.addAll(values(line, rest != null ? rest : "mulbasedata".equals(property.getType())
                    ? "fbasedataid" : "id"));
            }
            return values;
        }
        if (value == null && "basedata".equals(property.getType()) && "id".equals(rest)) {
            return Collections.singletonList(0L);
        }
        if (rest == null || !(value instanceof DynamicObject)) {
            return Collections.singletonList(value);
        }
        DynamicObject ref = (DynamicObject) value;
        if (!"id".equals(rest) && ref.getValues().size() <= 1) {
            DynamicObject stored = findById(ref.getDataEntityType().getName(), ref.getLong("id"));
            ref = stored != null ? stored : ref;
        }
        return values(ref, rest);
    }

    public static synchronized DynamicObject findById(String entityName, long id) {
        Map<Long, DynamicObject> rows = store.get(entityName);
        return rows == null ? null : rows.get(id);
    }

    /** a copy of the whole store, to put back with restore */
    public static synchronized Map<String, Map<Long, DynamicObject>> snapshot() {
        Map<String, Map<Long, DynamicObject>> copy = new LinkedHashMap<>();
        store.forEach((entity, rows) -> copy.put(entity, new LinkedHashMap<>(rows)));
        return copy;
    }

    public static synchronized void restore(Map<String, Map<Long, DynamicObject>> snapshot) {
        store = snapshot;
    }

    /** empties the store */
    public static synchronized void clear() {
        store = new LinkedHashMap<>();
    }

    private static Map<Long, DynamicObject> rows(String entityName) {
        return store.computeIfAbsent(entityName, key -> new LinkedHashMap<>());
    }

    private static List<DynamicObject> find(String entityName, QFilter[] filters) {
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject row : rows(entityName).values()) {
            boolean ok = true;
            for (QFilter filter : filters == null ? new QFilter[0] : filters) {
                ok = ok && (filter == null || filter.test(row));
            }
            if (ok) {
                found.add(row);
            }
        }
        return found;
    }

    private static void sort(List<DynamicObject> rows, String orderBy) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return;
        }
        Comparator<DynamicObject> order = null;
        for (String item : split(orderBy)) {
            String[] parts = item.split("\\s+");
            Comparator<DynamicObject> next = (a, b) -> {
                Object left = first(a, parts[0]);
                Object right = first(b, parts[0]);
                if (left == null || right == null) {
                    return left == right ? 0 : left == null ? -1 : 1;
                }
                return QFilter.compare(left, right);
            };
            if (parts.length > 1 && "desc".equalsIgnoreCase(parts[1])) {
                next = next.reversed();
            }
            order = order == null ? next : order.thenComparing(next);
        }
        rows.sort(order);
    }

    private static Object first(DynamicObject row, String path) {
        List<Object> values = values(row, path);
        return values.isEmpty() ? null : values.get(0);
    }

    private static List<String> split(String fields) {
        List<String> list = new ArrayList<>();
        for (String field : fields.split(",")) {
            if (!field.trim().isEmpty()) {
                list.add(field.trim());
            }
        }
        return list;
    }

    /** the entry that holds a selected field, or null for a field of the head */
    private static String entryOf(MainEntityType mainType, String field) {
        String head = field.split("\\.")[0];
        if (mainType.getProperty(head) != null) {
            return "entry".equals(mainType.getProperty(head).getType()) ? head : null;
        }
        for (Map.Entry<String, EntityType> entity : mainType.getAllEntities().entrySet()) {
            if (entity.getValue() != mainType && entity.getValue().getProperty(head) != null) {
                return entity.getKey();
            }
        }
        return null;
    }

    private static List<DynamicObject> entryRows(DynamicObject object, String entry) {
        if (object.getDataEntityType().getProperty(entry) != null) {
            return object.getDynamicObjectCollection(entry);
        }
        List<DynamicObject> lines = new ArrayList<>();
        for (IDataEntityProperty one : object.getDataEntityType().getProperties().values()) {
            if ("entry".equals(((DynamicProperty) one).getType())) {
                for (DynamicObject line : object.getDynamicObjectCollection(one.getName())) {
                    lines.addAll(entryRows(line, entry));
                }
            }
        }
        return lines;
    }

    private static void assignIds(DynamicObject object) {
        DynamicObjectType type = object.getDataEntityType();
        if (type.getProperty("id") != null && object.getLong("id") == 0L) {
            object.set("id", nextId());
        }
        for (IDataEntityProperty one : type.getProperties().values()) {
            if (((DynamicProperty) one).isCollection()) {
                for (DynamicObject line : object.getDynamicObjectCollection(one.getName())) {
                    assignIds(line);
                }
            }
        }
    }

    /** base data are kept as bare ids in the store */
    private static void stripRefs(DynamicObject object) {
        for (IDataEntityProperty one : object.getDataEntityType().getProperties().values()) {
            DynamicProperty property = (DynamicProperty) one;
            Object value = object.getValues().get(property.getName());
            if ("basedata".equals(property.getType()) && value instanceof DynamicObject) {
                DynamicObject ref = new DynamicObject(((DynamicObject) value).getDataEntityType());
                ref.set("id", ((DynamicObject) value).getPkValue());
                object.getValues().put(property.getName(), ref);
            } else if (property.isCollection() && value != null) {
                ((DynamicObjectCollection) value).forEach(ORM::stripRefs);
            }
        }
    }

    /** base data held as bare ids are filled from the store */
    private static void resolveRefs(DynamicObject object) {
        for (IDataEntityProperty one : object.getDataEntityType().getProperties().values()) {
            DynamicProperty property = (DynamicProperty) one;
            Object value = object.getValues().get(property.getName());
            if ("basedata".equals(property.getType()) && value instanceof DynamicObject) {
                DynamicObject ref = (DynamicObject) value;
                DynamicObject stored = findById(ref.getDataEntityType().getName(), ref.getLong("id"));
                if (stored != null) {
                    object.getValues().put(property.getName(), stored.copy(false));
                }
            } else if (property.isCollection() && value != null) {
                ((DynamicObjectCollection) value).forEach(ORM::resolveRefs);
            }
        }
    }
}
