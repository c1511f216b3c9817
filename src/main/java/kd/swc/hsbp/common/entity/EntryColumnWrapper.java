/*
 * Wraps the top-level header columns; the constructor stores the given list and the getter returns
 * that same list, so changes made through either are shared.
 */
package kd.swc.hsbp.common.entity;

import java.util.List;

/**
 * 导出分录表头的列集合
 */
public class EntryColumnWrapper {

    /**
     * 顶层列（含分组）
     */
    private final List<EntryColumnContainer> containers;

    public EntryColumnWrapper(List<EntryColumnContainer> containers) {
        this.containers = containers;
    }

    public List<EntryColumnContainer> getContainers() {
        return containers;
    }
}
