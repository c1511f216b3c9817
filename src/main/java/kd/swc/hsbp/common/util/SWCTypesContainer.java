/*
 * Builds an object from a class-name string by reflection, wrapping any failure in a business
 * exception.
 */
package kd.swc.hsbp.common.util;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;

/**
 * 类型容器：按类名创建实例（如历史注册表中的历史服务实现类）
 */
public class SWCTypesContainer {

    private SWCTypesContainer() {
    }

    /**
     * 按全类名创建实例，类须有无参构造
     *
     * @param className 全类名
     * @return 实例
     */
    public static Object createInstance(String className) {
        try {
            // Needs a no-argument constructor that reflection can reach, and makes a new instance
            // on every call.
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | RuntimeException e) {
            // A missing class, an inaccessible constructor or a constructor that throws all end
            // here; the message is the localized prefix plus the class name, and the cause is not
            // attached.
            throw new KDBizException(ResManager.loadKDString("无法创建类的实例：", "SWCTypesContainer_0",
                "swc-hsbp-common") + className);
        }
    }
}
