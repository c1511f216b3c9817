package kd.swc.hsbp.common.util;

import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * 薪酬微服务调用工具类
 */
public class SWCMServiceUtils {

    /**
     * HR中台云标识
     */
    private static final String HRMP_CLOUD_ID = "hrmp";

    private SWCMServiceUtils() {
    }

    /**
     * 调用HR中台应用的微服务
     *
     * @param appId 应用标识
     * @param serviceName 服务名
     * @param methodName 方法名
     * @param args 参数
     * @return 微服务的返回结果
     */
    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] args) {
        return DispatchServiceHelper.invokeBizService(HRMP_CLOUD_ID, appId, serviceName, methodName, args);
    }
}
