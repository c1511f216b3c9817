// Stand-in for the platform class kd.bos.entity.datamodel.KeyValue: a key, its caption and optional extra column info.
package kd.bos.entity.datamodel;

public class KeyValue {

    public String key;

    public String value;

    /** extra column info: [0] column kind (2 decimal, 3 date), [2] alignment */
    public Object[] extend;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
