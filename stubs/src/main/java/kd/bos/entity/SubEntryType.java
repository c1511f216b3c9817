// Stand-in for the platform class kd.bos.entity.SubEntryType: an entry under an entry row.
package kd.bos.entity;

public class SubEntryType extends EntryType {

    public SubEntryType(String name) {
        super(name);
    }
}
