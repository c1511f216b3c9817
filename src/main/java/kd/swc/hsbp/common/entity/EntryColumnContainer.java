/*
 * Describes one column of an export header as a tree node. Type code 1 is a plain field and code 2
 * is a group whose child list holds nested columns, so groups can nest to any depth. The type is
 * kept as a plain int and compared with the enum's codes.
 */
package kd.swc.hsbp.common.entity;

import java.util.List;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 导出分录表头的列信息：单列或列分组（分组下挂子列）
 */
public class EntryColumnContainer {

    /**
     * 列标识
     */
    private String key;

    /**
     * 列标题
     */
    private LocaleString header;

    /**
     * 是否可见
     */
    private boolean visible;

    /**
     * 列类型，见 {@link EntryColumnTypeEnum}
     */
    private int type;

    /**
     * 分组的子列
     */
    private List<EntryColumnContainer> child;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public LocaleString getHeader() {
        return header;
    }

    public void setHeader(LocaleString header) {
        this.header = header;
    }

    /**
     * Reads false until setVisible(true) is called, because a boolean field starts false.
     */
    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Compare this with EntryColumnTypeEnum.getCode(), not ordinal(): the ordinals are 0 and 1,
     * but the codes are 1 and 2.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Null until set, so code walking a tree must handle leaves without a child list.
     */
    public List<EntryColumnContainer> getChild() {
        return child;
    }

    public void setChild(List<EntryColumnContainer> child) {
        this.child = child;
    }

    /**
     * 列类型：分录字段、列分组
     */
    public enum EntryColumnTypeEnum {

        ENTRY_FILED(1),
        ENTRY_GROUP(2),
        ;

        /**
         * The value stored in a container's type field, e.g. 2 for a group.
         */
        private final int code;

        EntryColumnTypeEnum(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
