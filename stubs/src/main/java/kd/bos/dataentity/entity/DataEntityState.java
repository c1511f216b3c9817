// Stand-in for the platform class kd.bos.dataentity.entity.DataEntityState: the dirty mark of an object.
package kd.bos.dataentity.entity;

public class DataEntityState {

    private boolean dirty;

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
}
