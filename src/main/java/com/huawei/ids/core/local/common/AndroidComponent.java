/*
 * Creates Android ComponentName wrappers for base classes. A static map shared by all instances
 * links each base class to the concrete class registered through registerClassMapper. createNew
 * looks the base class up in that map, so registration has to come first.
 */
package com.huawei.ids.core.local.common;

import android.content.ComponentName;
import android.content.Context;

import com.huawei.ids.core.base.AndroidContext;
import com.huawei.ids.core.base.ContextHolder;
import com.huawei.intelligence.utils.exception.Assert;

import java.util.HashMap;
import java.util.Map;

/**
 * 模块封装类
 *
 */
public class AndroidComponent implements IComponent {
    private static Map<Class, Class> classMap = new HashMap<>();
    private ComponentName componentName;

    public AndroidComponent(ComponentName componentName) {
        this.componentName = componentName;
    }

    public static void registerClassMapper(Class baseClass, Class clazz) {
        classMap.put(baseClass, clazz);
    }

    @Override
    public IComponent createNew(ContextHolder androidContext, Class baseClass) {
        // Only an AndroidContext carries the Android Context that ComponentName needs.
        Assert.isTrue(androidContext instanceof AndroidContext, "should be android context");
        Context context = ((AndroidContext) androidContext).getContext();
        return new AndroidComponent(new ComponentName(context, classMap.get(baseClass)));
    }

    public ComponentName getComponentName() {
        return componentName;
    }
}
