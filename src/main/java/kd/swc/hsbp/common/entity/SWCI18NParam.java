/*
 * Stores the default text, resource key and project, and defers the lookup to loadKDString. The
 * text therefore follows the language current at call time, not at construction.
 */
package kd.swc.hsbp.common.entity;

import java.io.Serializable;

import kd.bos.dataentity.resource.ResManager;

/**
 * 多语言文本参数：保存文本、资源标识和所属工程，使用时再按当前语言加载
 */
public class SWCI18NParam implements Serializable {

    /**
     * A fixed serialVersionUID lets a serialized parameter be read back after compatible
     * recompiles.
     */
    private static final long serialVersionUID = -3176524786015932431L;

    /**
     * 默认文本（中文）
     */
    private final String text;

    /**
     * 资源标识
     */
    private final String key;

    /**
     * 所属工程
     */
    private final String project;

    public SWCI18NParam(String text, String key, String project) {
        this.text = text;
        this.key = key;
        this.project = project;
    }

    /**
     * 按当前语言加载文本
     *
     * @return 多语言文本
     */
    public String loadKDString() {
        return ResManager.loadKDString(text, key, project);
    }
}
