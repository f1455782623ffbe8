/*
 * Loads classes by name through reflection and calls their methods. Each loader finds the class,
 * looks up its public no-arg getInstance, calls it and casts the result to the wrapper type.
 * Failures are logged through FunLog and return null instead of throwing. The two invoke methods
 * call a named method on an existing object or on a freshly built instance, and the Map-based one
 * reports every failure through BaseWrapperManager.wrapperCallback.
 */
package com.obterex.sdk.fpx.core.utils;

import android.text.TextUtils;
import android.util.Log;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.core.api.WrapperApiCode;
import com.obterex.sdk.fpx.core.wrapper.BaseCoreWrapper;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;
import com.obterex.sdk.fpx.core.wrapper.permission.PermissionBaseWrapper;
import com.obterex.sdk.fpx.core.wrapper.privacy.PrivacyBaseWrapper;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class ClassUtils {

    /**
     * loading class
     *
     * @param className
     * @return
     */
    public static BaseCoreWrapper classLoading(String className) {
        FunLog.d("classLoading start");
        FunLog.d(className);
        if (TextUtils.isEmpty(className)) {
            FunLog.d("className is empty, failed");
            return null;
        }

        Class baseAifuClass;
        try {
            baseAifuClass = Class.forName(className);
        } catch (ClassNotFoundException ex) {
            FunLog.w(className + " ClassNotFoundException, failed");
            return null;
        }
        Method ins;
        try {
            // getMethod only finds public methods, inherited ones included; a non-public
            // getInstance counts as missing.
            ins = baseAifuClass.getMethod("getInstance");
            FunLog.d("classLoading success");
        } catch (NoSuchMethodException ex) {
            FunLog.w(className + " getInstance NoSuchMethodException, failed");
            FunLog.d(Log.getStackTraceString(ex));
            return null;
        }

        BaseCoreWrapper basebaseAifuClass = null;
        try {
            // The Class object given as receiver is ignored for a static method. If getInstance is
            // an instance method, invoke throws IllegalArgumentException, which is logged and
            // yields null. A result that isn't a BaseCoreWrapper throws ClassCastException to the
            // caller, as only reflection exceptions are caught.
            basebaseAifuClass = (BaseCoreWrapper) ins.invoke(baseAifuClass);
        } catch (IllegalAccessException ex) {
            FunLog.w(className + " getInstance IllegalAccessException, failed");
            FunLog.v(Log.getStackTraceString(ex));
        } catch (IllegalArgumentException ex) {
            FunLog.w(className + " getInstance IllegalArgumentException, failed");
            FunLog.v(Log.getStackTraceString(ex));
        } catch (InvocationTargetException ex) {
            FunLog.w(className + " getInstance InvocationTargetException, failed");
            FunLog.v(Log.getStackTraceString(ex));
        }
        FunLog.d("classLoading end");
        return basebaseAifuClass;
    }

    /**
     * loading class
     *
     * @param className
     * @return
     */
    public static BaseCoreWrapper classLoadingPrivacy(String className) {
        FunLog.d("classLoading start");
        FunLog.d(className);
        if (TextUtils.isEmpty(className)) {
            FunLog.d("className is empty, failed");
            return null;
        }

        Class baseAifuClass;
        try {
            baseAifuClass = Class.forName(className);
        } catch (ClassNotFoundException ex) {
            FunLog.w(className + " ClassNotFoundException, failed");
            return null;
        }
        Method ins;
        try {
            ins = baseAifuClass.getMethod("getInstance");
            FunLog.d("classLoading success");
        } catch (NoSuchMethodException ex) {
            FunLog.w(className + " getInstance NoSuchMethodException, failed");
            FunLog.d(Log.getStackTraceString(ex));
            return null;
        }

        // Cast to PrivacyBaseWrapper but returned as BaseCoreWrapper, which compiles only because
        // the first type is assignable to the second; a wrong-type result throws
        // ClassCastException here.
        PrivacyBaseWrapper basebaseAifuClass = null;
        try {
            basebaseAifuClass = (PrivacyBaseWrapper) ins.invoke(baseAifuClass);
        } catch (IllegalAccessException ex) {
            FunLog.w(className + " getInstance IllegalAccessException, failed");
            FunLog.v(Log.getStackTraceString(ex));
        } catch (IllegalArgumentException ex) {
            FunLog.w(className + " getInstance IllegalArgumentException, failed");
            FunLog.v(Log.getStackTraceString(ex));
        } catch (InvocationTargetException ex) {
            FunLog.w(className + " getInstance InvocationTargetException, failed");
            FunLog.v(Log.getStackTraceString(ex));
        }
        FunLog.d("classLoading end");
        return basebaseAifuClass;
    }

    /**
     * loading class
     *
     * @param className
     * @return
     */
    public static PermissionBaseWrapper classLoadingPermission(String className) {
        FunLog.d("classLoading start");
        FunLog.d(className);
        if (TextUtils.isEmpty(className)) {
            FunLog.d("className is empty, failed");
            return null;
        }

        Class baseAifuClass;
        try {
            baseAifuClass = Class.forName(className);
        } catch (ClassNotFoundException ex) {
            FunLog.w(className + " ClassNotFoundException, failed");
            return null;
        }
        Method ins;
        try {
            ins = baseAifuClass.getMethod("getInstance");
            FunLog.d("classLoading success");
        } catch (NoSuchMethodException ex) {
            FunLog.w(className + " getInstance NoSuchMethodException, failed");
            FunLog.d(Log.getStackTraceString(ex));
            return null;
        }

        // Same steps as classLoading, but the result is cast to PermissionBaseWrapper and keeps
        // that type on return.
        PermissionBaseWrapper basebaseAifuClass = null;
        try {
            basebaseAifuClass = (PermissionBaseWrapper) ins.invoke(baseAifuClass);
        } catch (IllegalAccessException ex) {
            FunLog.w(className + " getInstance IllegalAccessException, failed");
            FunLog.v(Log.getStackTraceString(ex));
        } catch (IllegalArgumentException ex) {
            FunLog.w(className + " getInstance IllegalArgumentException, failed");
            FunLog.v(Log.getStackTraceString(ex));
        } catch (InvocationTargetException ex) {
            FunLog.w(className + " getInstance InvocationTargetException, failed");
            FunLog.v(Log.getStackTraceString(ex));
        }
        FunLog.d("classLoading end");
        return basebaseAifuClass;
    }

    /**
     * checking class
     *
     * @param className
     * @param baseClass
     * @return
     */
    public static boolean checkClass(String className, Class baseClass) {
        Class checkClass;
        try {
            // className must not be null, since Class.forName throws NullPointerException for null
            // and only ClassNotFoundException is caught.
            checkClass = Class.forName(className);
        } catch (ClassNotFoundException ex) {
            FunLog.w(className + " ClassNotFoundException, Failed to checkClass, ignored");
            return false;
        }

        // True when the named class is baseClass itself or extends or implements it.
        return baseClass.isAssignableFrom(checkClass);
    }

    /**
     * invoke getinstance method
     *
     * @param className
     * @param baseClass
     * @param <T>
     * @return
     */
    public static <T> T getInstance(String className, Class<T> baseClass) {
        // baseClass is used only in this log line and for the generic return type; it is never
        // checked against the loaded class.
        FunLog.d("getInstance start: " + className + ", " + baseClass);
        if (TextUtils.isEmpty(className)) {
            FunLog.w(className + " className is empty, failed");
            return null;
        }

        Class baseAifuClass;
        try {
            baseAifuClass = Class.forName(className);
        } catch (ClassNotFoundException ex) {
            FunLog.w(className + " ClassNotFoundException, failed");
            return null;
        }
        Method ins;
        try {
            ins = baseAifuClass.getMethod("getInstance");
        } catch (NoSuchMethodException ex) {
            FunLog.w(className + " getInstance NoSuchMethodException, failed");
            FunLog.v(Log.getStackTraceString(ex));
            return null;
        }

        Object basebaseAifuClass = null;
        try {
            basebaseAifuClass = ins.invoke(baseAifuClass);
            FunLog.d("getInstance success");
        } catch (IllegalAccessException ex) {
            FunLog.w(className + " getInstance IllegalAccessException, failed");
            FunLog.v(Log.getStackTraceString(ex));
        } catch (IllegalArgumentException ex) {
            FunLog.w(className + " getInstance IllegalArgumentException, failed");
            FunLog.v(Log.getStackTraceString(ex));
        } catch (InvocationTargetException ex) {
            FunLog.w(className + " getInstance InvocationTargetException, failed");
            FunLog.v(Log.getStackTraceString(ex));
        }

        // The cast to T is unchecked and erased, so nothing is verified here; a wrong type only
        // fails with ClassCastException where the caller assigns the result.
        return (T) basebaseAifuClass;
    }


    /**
     * invoke class method
     *
     * @param clazz
     * @param sign
     * @param name
     * @param params
     * @return
     */
    public static Object invoke(Object clazz, String sign, String name, Map<String, Object> params) {
        // Returns the target method's result, or null on failure. A void method also yields null,
        // so callers learn of failures through the wrapperCallback reports keyed by sign and name,
        // not from the return value.
        FunLog.d("invoke moduleName: " + sign + "  funcName:" + name);

        if (clazz == null) {
            FunLog.w("clz is null, invoke failed");
            BaseWrapperManager.getInstance().wrapperCallback(sign, name, WrapperApiCode.CODE_INVOKE_NO_OBJECT, "clz is null, invoke failed", null);
            return null;
        }

        try {
            // Matches a public method whose single parameter is declared exactly as Map; one
            // declared with HashMap is not found and is reported as CODE_INVOKE_NO_SUCH_FUNC.
            Method method = clazz.getClass().getMethod(name,Map.class);
            FunLog.d("invoke success");
            return method.invoke(clazz, params);
        } catch (NoSuchMethodException ex) {
            FunLog.w(name + " NoSuchMethodException, Failed to invoke, ignored");
            FunLog.v(Log.getStackTraceString(ex));
            BaseWrapperManager.getInstance().wrapperCallback(sign, name, WrapperApiCode.CODE_INVOKE_NO_SUCH_FUNC, "no such funcName, please check funcName is error", null);
        } catch (IllegalAccessException ex) {
            FunLog.w(name + " IllegalAccessException, Failed to invoke, ignored");
            FunLog.v(Log.getStackTraceString(ex));
            // All failures other than a null target or a missing method share code -1002 and
            // differ only by message; an exception thrown inside the target arrives as
            // InvocationTargetException.
            BaseWrapperManager.getInstance().wrapperCallback(sign, name, -1002, "IllegalAccessException, Failed to invoke", null);
        } catch (IllegalArgumentException ex) {
            FunLog.w(name + " IllegalArgumentException, Failed to invoke, ignored");
            FunLog.v(Log.getStackTraceString(ex));
            BaseWrapperManager.getInstance().wrapperCallback(sign, name, -1002, "IllegalArgumentException, Failed to invoke", null);
        } catch (InvocationTargetException ex) {
            FunLog.w(name + " InvocationTargetException, Failed to invoke, ignored");
            FunLog.v(Log.getStackTraceString(ex));
            BaseWrapperManager.getInstance().wrapperCallback(sign, name, -1002, "InvocationTargetException, Failed to invoke", null);
        }catch (Exception ex) {
            FunLog.w(name + " Exception, Failed to invoke, ignored");
            FunLog.v(Log.getStackTraceString(ex));
            BaseWrapperManager.getInstance().wrapperCallback(sign, name, -1002, "Exception, Failed to invoke", null);
        }

        return null;
    }


    /**
     * Each call builds a new instance through the public no-arg constructor, so no state carries
     * over between calls. Errors are only logged at verbose level.
     */
    public static void invoke(String className, String name, Object paramValue, Class<?>... paramType) {
        FunLog.d("invoke className: " + className + "  funcName:" + name);
        try {
            Class cls = Class.forName(className);
            Constructor constructor = cls.getConstructor();
            Object clz = constructor.newInstance();
            Method method = cls.getMethod(name, paramType);
            // Only one value is passed, so paramType must list exactly one type. With any other
            // count, invoke throws IllegalArgumentException, which is not among the caught types
            // and reaches the caller.
            method.invoke(clz, paramValue);
        } catch (ClassNotFoundException e) {
            FunLog.v("invoke className:" + e);
        } catch (InvocationTargetException e) {
            FunLog.v("invoke className:" + e);
        } catch (NoSuchMethodException e) {
            FunLog.v("invoke className:" + e);
        } catch (IllegalAccessException e) {
            FunLog.v("invoke className:" + e);
        } catch (InstantiationException e) {
            FunLog.v("invoke className:" + e);
        }
    }
}
