/*
 * Creates objects, calls static methods and reads public static fields by class name through
 * reflection. Each method logs any failure (a missing class or member, denied access, or an
 * exception from the target) and returns null. A null result can therefore mean either a failure
 * or a real null value.
 */
package com.milavia.sdk.base.utils;

import com.milavia.sdk.base.log.FunLog;

/**
 * Reflect util.
 */
public final class FunReflect {

    private FunReflect() {
    }

    /**
     * 不支持带参数构造方法的自动反射实例化
     *
     * @param className 类型
     */
    public static <T> T newInstance(String className) {
        try {
            // Class.newInstance needs an accessible no-argument constructor. The result is cast to
            // T without a check.
            return (T) Class.forName(className).newInstance();
        } catch (Exception e) {
            FunLog.w("[FunReflect|newInstance] create instance failed class:{0}", className, e);
        }
        return null;
    }

    public static <T> T callStatic(String className, String methodName) {
        try {
            // getMethod finds only public methods, including inherited ones. invoke(null) works
            // because the target is static.
            return (T) Class.forName(className)
                    .getMethod(methodName).invoke(null);
        } catch (Exception e) {
            FunLog.w("[FunReflect|callStatic] failed: {0}#{1}", className, methodName, e);
        }
        return null;
    }

    public static <T> T callStaticField(String className, String fieldName) {
        try {
            // Catching Throwable also covers errors raised while the class is initialized, such as
            // ExceptionInInitializerError.
            return (T) Class.forName(className).getField(fieldName).get(null);
        } catch (Throwable e) {
            FunLog.w("[FunReflect|callStaticField] failed: {0}#{1}", className, fieldName, e);
        }
        return null;
    }

    public static Object callStatic(String className, String methodName, Class<?>[] parameterTypes, Object[] params) {
        try {
            // parameterTypes must match the declared types exactly, for example int.class rather
            // than Integer.class. invoke then unboxes the values in params.
            return Class.forName(className)
                    .getMethod(methodName, parameterTypes).invoke(null, params);
        } catch (Throwable e) {
            FunLog.w("[FPReflect|callStatic] failed: {0}#{1}\n{2}", className, methodName, e);
        }
        return null;
    }

}
