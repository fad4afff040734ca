// Stand-in for the cocos2d-x engine's Java part (org.cocos2dx.lib), which no registry serves.
package org.cocos2dx.lib;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** Reflection shortcuts: a failed lookup or call is logged and gives null. */
public class Cocos2dxReflectionHelper {

    private static final String TAG = "Cocos2dxReflectionHelper";

    /** Value of a static field, e.g. a constant of View. */
    @SuppressWarnings("unchecked")
    public static <T> T getConstantValue(final Class aClass, final String constantName) {
        try {
            Field field = aClass.getDeclaredField(constantName);
            // Unlike cocos2d-x, no setAccessible call comes first, so a non-public field gives
            // null.
            return (T) field.get(null);
        } catch (Exception e) {
            Log.e(TAG, "can not find " + constantName + " in " + aClass.getName());
            return null;
        }
    }

    /** Calls a public method of the instance by name and parameter types. */
    @SuppressWarnings("unchecked")
    public static <T> T invokeInstanceMethod(final Object instance, final String methodName,
                                             final Class[] parameterTypes, final Object[] parameters) {
        try {
            Method method = instance.getClass().getMethod(methodName, parameterTypes);
            return (T) method.invoke(instance, parameters);
        } catch (Exception e) {
            Log.e(TAG, "call " + methodName + " failed: " + e);
            return null;
        }
    }
}
