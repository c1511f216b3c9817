// Stand-in for the platform class kd.bos.servicehelper.DispatchServiceHelper: calls a method of the service object
// the host registers for a cloud, an app and a service name.
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.reflect.MethodUtils;

import kd.bos.exception.KDException;

public class DispatchServiceHelper {

    private static final Map<String, Object> SERVICES = new ConcurrentHashMap<>();

    /** the host registers the object serving an app's micro-service */
    public static void registerBizService(String cloudId, String appId, String serviceName, Object service) {
        SERVICES.put(cloudId + "/" + appId + "/" + serviceName, service);
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
        Object... params) {
        String key = cloudId + "/" + appId + "/" + serviceName;
        Object service = SERVICES.get(key);
        if (service == null) {
            throw new KDException("service " + key + " not registered");
        }
        try {
            return MethodUtils.invokeMethod(service, true, methodName, params);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
                : new KDException(key + "." + methodName + " failed", e.getCause());
        } catch (NoSuchMethodException | IllegalAccessException e) {
            throw new KDException("method " + methodName + " of service " + key + " not callable", e);
        }
    }
}
