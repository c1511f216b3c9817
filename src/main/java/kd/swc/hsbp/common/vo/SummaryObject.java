/*
 * One summary entry of key, display name and value, all strings, so any number is already
 * formatted text.
 */
package kd.swc.hsbp.common.vo;

import java.io.Serializable;

/**
 * 摘要面板中的一项摘要：字段标识、显示名称和值
 */
public class SummaryObject implements Serializable {

    private static final long serialVersionUID = -3021568114215837321L;

    /**
     * 摘要字段标识
     */
    private String key;

    /**
     * 摘要显示名称
     */
    private String name;

    /**
     * 摘要值
     */
    private String value;

    /**
     * The key names the summarized field; nothing here checks that keys are unique.
     */
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
