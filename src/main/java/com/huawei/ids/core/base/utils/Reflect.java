package com.huawei.ids.core.base.utils;

import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.intelligence.utils.log.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * General reflection tool class
 */
public class Reflect {
    private static final String TAG = "Reflect";

    /**
     * mClass is set by the constructors, mObject by on(Object) or create, mConstructor by with or
     * create, and mMethod by call.
     */
    private Class mClass;

    private Object mObject;

    private Method mMethod;

    private Constructor mConstructor;

    public static class Builder {
        /**
         * Through the full class name.
         *
         * @param className className.
         * @return Reflection method class constructor.
         * @throws ReflectiveOperationException Reflective method operation exception.
         */
        public static Reflect on(String className) throws ReflectiveOperationException {
            return new Reflect(className);
        }

        /**
         * Get reflection method class constructor.
         *
         * @param className className.
         * @param classLoader class Loader
         * @return constructor.
         * @throws ReflectiveOperationException Reflective method operation exception.
         */
        public static Reflect on(String className, ClassLoader classLoader) throws ReflectiveOperationException {
            return new Reflect(className, classLoader);
        }

        /**
         * Through instance objects.
         *
         * @param object instance objects.
         * @return Reflection method class constructor.
         */
        public static Reflect on(Object object) {
            return new Reflect(object);
        }
    }

    /**
     * After reflecting methods, call the method.
     *
     * @return result of the invoked method.
     * @throws ReflectiveOperationException Reflective method operation exception.
     */
    public Object invoke(Object... args) throws ReflectiveOperationException {
        // call must run first, otherwise mMethod is null. mObject may be null only when the method
        // is static.
        return mMethod.invoke(mObject, args);
    }

    /**
     * Normal constructor method.
     *
     * @param args args.
     */
    public Reflect create(Object... args) throws ReflectiveOperationException {
        // Construction happens once. An object passed to on(Object) is never replaced.
        if (mObject == null) {
            if (args.length == 0) {
                mConstructor = mClass.getDeclaredConstructor();
                mConstructor.setAccessible(true);
                mObject = mConstructor.newInstance();
            } else {
                // Arguments require with to have chosen mConstructor beforehand.
                mObject = mConstructor.newInstance(args);
            }
        }
        return this;
    }

    /**
     * Select the constructor with the given parameter types.
     *
     * @param parameters parameters
     */
    public Reflect with(Class<?>... parameters) throws ReflectiveOperationException {
        // setAccessible allows private constructors to be selected.
        mConstructor = mClass.getDeclaredConstructor(parameters);
        mConstructor.setAccessible(true);
        return this;
    }

    /**
     * Get the value of a public field.
     *
     * @return value of the field.
     * @throws ReflectiveOperationException Reflective method operation exception.
     */
    public Object get(String fieldName) throws ReflectiveOperationException {
        // getField finds only public fields, including inherited ones. mObject may be null when
        // the field is static.
        Field field = mClass.getField(fieldName);
        field.setAccessible(true);
        return field.get(mObject);
    }

    /**
     * If the method can be called and has parameters.
     *
     * @param name 反射 Reflected method name.
     * @param parameterTypes Reflective parameter list
     * @return Reflection method class constructor.
     * @throws ReflectiveOperationException Reflective method operation exception.
     */
    public Reflect call(String name, Class<?>... parameterTypes) throws ReflectiveOperationException {
        // Methods declared by the class itself, of any visibility, are tried first, then public
        // methods including inherited ones. If both lookups miss, mMethod stays null and the
        // failure shows up at invoke.
        Method method = getDeclaredMethod(name, parameterTypes);
        mMethod = method;
        if (null == method) {
            mMethod = getMethod(name, parameterTypes);
        } else {
            method.setAccessible(true);
        }
        return this;
    }

    /**
     * Gets the declaration method, which can be a private method.
     *
     * @param name name.
     * @param parameterTypes parameterTypes.
     */
    private Method getDeclaredMethod(String name, Class<?>... parameterTypes) {
        // A missing method yields null instead of an exception.
        Method method = null;
        try {
            method = mClass.getDeclaredMethod(name, parameterTypes);
        } catch (ReflectiveOperationException exception) {
            exception.getLocalizedMessage();
        }
        return method;
    }

    /**
     * Get the method,which can be called and has parameters.
     *
     * @param name name.
     * @param parameterTypes parameterTypes.
     */
    private Method getMethod(String name, Class<?>... parameterTypes) {
        Method method = null;
        try {
            method = mClass.getMethod(name, parameterTypes);
        } catch (ReflectiveOperationException exception) {
            exception.getLocalizedMessage();
        }
        return method;
    }

    /**
     * Get all the fields of the class (private fields included).
     *
     * @return returns all the fields of the class.
     */
    public Field[] getAllFields() throws ReflectiveOperationException{
        // Only fields declared by this class are included, not inherited ones.
        return mClass.getDeclaredFields();
    }

    /**
     * Get all the methods of this class (including private methods).
     *
     * @return all the declared methods of the class.
     */
    public Method[] getAllMethods() throws ReflectiveOperationException{
        return mClass.getDeclaredMethods();
    }

    /**
     * Through the full class name.
     *
     * @param className classNamef.
     * @throws ReflectiveOperationException Reflective method operation exception.
     */
    private Reflect(String className) throws ReflectiveOperationException{
        ClassLoader classLoader = Reflect.class.getClassLoader();
        // Use this class's loader, which can see application classes.
        mClass = classLoader.loadClass(className);
    }

     /**
     * Through the full class loader.
     *
     * @param className classNamef.
     * @param classLoader classLoader
     * @throws ReflectiveOperationException Reflective method operation exception.
     */
    private Reflect(String className, ClassLoader classLoader) throws ReflectiveOperationException{
        // loadClass does not run static initializers; they run when the class is first used.
        mClass = classLoader.loadClass(className);
    }

    /**
     * Through instance objects.
     *
     * @param object instance objects.
     */
    private Reflect(Object object) {
        this.mObject = object;
        // A null object throws NullPointerException here.
        mClass = object.getClass();
    }

    /**
     * Get the concrete classes that need to be reflected.
     * 
     * @param className className
     * @param <T> <T>
     * @return Concrete classes that need to be reflected.
     * @throws IdsException ids exception.
     */
    public static <T> T getClassObject(String className) throws IdsException {
        try {
            // forName initializes the class. The class needs a public no-argument constructor.
            Class clazz = Class.forName(className);
            // The cast is unchecked, so a wrong T fails with ClassCastException at the caller.
            return (T) clazz.getConstructor().newInstance();
        } catch (ClassNotFoundException exception) {
            Logger.error(TAG, "ClassNotFoundException class name is %s", className);
        } catch (NoSuchMethodException exception) {
            Logger.error(TAG, "NoSuchMethodException class name is %s", className);
        } catch (IllegalAccessException exception) {
            Logger.error(TAG, "IllegalAccessException newInstance");
        } catch (InstantiationException exception) {
            Logger.error(TAG, "InstantiationException newInstance");
        } catch (InvocationTargetException exception) {
            Logger.error(TAG, "InvocationTargetException newInstance");
        }
        // Every reflection failure is reported as the same PARAM_INVALID exception.
        throw new IdsException(IdsStatusCode.PARAM_INVALID, "reflect from class %s failed", className);
    }
}
