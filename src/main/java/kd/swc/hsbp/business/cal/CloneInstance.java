package kd.swc.hsbp.business.cal;

/**
 * 可克隆实例的基类，计算类由此复制出新的实例
 */
public class CloneInstance implements Cloneable {

    /**
     * 复制当前实例（浅复制）
     *
     * @return 复制出的实例
     * @throws CloneNotSupportedException 不支持复制时抛出
     */
    @Override
    public CloneInstance clone() throws CloneNotSupportedException {
        return (CloneInstance) super.clone();
    }
}
