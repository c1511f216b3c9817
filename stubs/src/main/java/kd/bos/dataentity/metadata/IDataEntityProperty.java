// Stand-in for the platform interface kd.bos.dataentity.metadata.IDataEntityProperty: one property of an entity.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();

    Object getValue(Object dataEntity);

    void setValue(Object dataEntity, Object value);
}
