// Stand-in for the platform class kd.bos.dataentity.entity.LocaleDynamicObjectCollection: one row per language.
package kd.bos.dataentity.entity;

public class LocaleDynamicObjectCollection extends DynamicObjectCollection {
}
