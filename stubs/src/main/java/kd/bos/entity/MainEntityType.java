// Stand-in for the platform class kd.bos.entity.MainEntityType: the main entity with its entries and settings.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class MainEntityType extends EntityType {

    private final Map<String, EntityType> allEntities = new LinkedHashMap<>();

    private String appId;

    private String alias;

    private String mainOrg;

    public MainEntityType(String name) {
        super(name);
        allEntities.put(name, this);
    }

    /** the main entity, its entries and sub-entries by name */
    public Map<String, EntityType> getAllEntities() {
        return allEntities;
    }

    /** the fields of the main entity and of all entries */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        for (EntityType entityType : allEntities.values()) {
            fields.putAll(entityType.getFields());
        }
        return fields;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getMainOrg() {
        return mainOrg;
    }

    public void setMainOrg(String mainOrg) {
        this.mainOrg = mainOrg;
    }
}
