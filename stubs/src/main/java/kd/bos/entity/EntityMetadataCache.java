// Stand-in for the platform class kd.bos.entity.EntityMetadataCache: reads the metadata the host declares
// as metadata/<entity>.json on the classpath (name, appId, displayName, alias, mainOrg, fields, entries).
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.CreateDateProp;
import kd.bos.entity.property.ModifyDateProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.KDException;

public class EntityMetadataCache {

    private static final Map<String, MainEntityType> CACHE = new ConcurrentHashMap<>();

    public static MainEntityType getDataEntityType(String entityName) {
        MainEntityType type = CACHE.get(entityName);
        if (type == null) {
            JSONObject json = read(entityName);
            if (json == null) {
                throw new KDException("metadata of entity " + entityName + " not found");
            }
            type = parse(json);
            CACHE.put(entityName, type);
        }
        return type;
    }

    /** the declared type, or an open type holding any property when the entity is not declared */
    public static DynamicObjectType getTypeOrOpen(String entityName) {
        if (CACHE.containsKey(entityName) || isDeclared(entityName)) {
            return getDataEntityType(entityName);
        }
        DynamicObjectType type = new DynamicObjectType(entityName);
        type.addProperty(new DynamicProperty("id", "pk"));
        type.setOpen(true);
        return type;
    }

    public static boolean isDeclared(String entityName) {
        return EntityMetadataCache.class.getClassLoader().getResource(path(entityName)) != null;
    }

    private static String path(String entityName) {
        return "metadata/" + entityName + ".json";
    }

    private static JSONObject read(String entityName) {
        try (InputStream in = EntityMetadataCache.class.getClassLoader().getResourceAsStream(path(entityName))) {
            return in == null ? null : JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new KDException("metadata of entity " + entityName + " unreadable", e);
        }
    }

    private static MainEntityType parse(JSONObject json) {
        String name = json.getString("name");
        // Every declared entity becomes a base data type in this stub, whatever its kind; the
        // platform gives bills their own entity type.
        MainEntityType type = new BasedataEntityType(name);
        type.setAppId(json.getString("appId"));
        type.setAlias(json.getString("alias"));
        type.setMainOrg(json.getString("mainOrg"));
        Object displayName = json.get("displayName");
        LocaleString localeName = new LocaleString();
        if (displayName instanceof JSONObject) {
            ((JSONObject) displayName).forEach((lang, text) -> localeName.put(lang, String.valueOf(text)));
        } else if (displayName != null) {
            localeName.setLocaleValue_zh_CN(displayName.toString());
        }
        type.setDisplayName(localeName);
        type.addProperty(new DynamicProperty("id", "pk"));
        addFields(type, json.getJSONArray("fields"));
        addEntries(type, type, json.getJSONArray("entries"));
        return type;
    }

    private static void addEntries(MainEntityType main, EntityType parent, JSONArray entries) {
        if (entries == null) {
            return;
        }
        for (int i = 0; i < entries.size(); i++) {
            JSONObject json = entries.getJSONObject(i);
            String name = json.getString("name");
            EntryType entryType = parent instanceof EntryType ? new SubEntryType(name) : new EntryType(name);
            entryType.setParent(parent);
            entryType.addProperty(new DynamicProperty("id", "pk"));
            entryType.addProperty(new DynamicProperty("seq", "seq"));
            addFields(entryType, json.getJSONArray("fields"));
            DynamicProperty entryProp = new DynamicProperty(name, "entry");
            entryProp.setComplexType(entryType);
            parent.addProperty(entryProp);
            main.getAllEntities().put(name, entryType);
            addEntries(main, entryType, json.getJSONArray("entries"));
        }
    }

    private static void addFields(EntityType type, JSONArray fields) {
        if (fields == null) {
            return;
        }
        for (int i = 0; i < fields.size(); i++) {
            JSONObject json = fields.getJSONObject(i);
            String name = json.getString("name");
            String fieldType = json.getString("type");
            DynamicProperty property;
            switch (fieldType) {
                case "basedata":
                    property = new BasedataProp(name, json.getString("entity"));
                    break;
                case "mulbasedata":
                    property = new MulBasedataProp(name, json.getString("entity"));
                    break;
                case "combo":
                    property = new ComboProp(name, json.getString("default"));
                    break;
                case "createdate":
                    property = new CreateDateProp(name);
                    break;
                case "modifydate":
                    property = new ModifyDateProp(name);
                    break;
                default:
                    property = new DynamicProperty(name, fieldType);
            }
            property.setMustInput(json.getBooleanValue("mustInput"));
            type.addProperty(property);
        }
    }
}
