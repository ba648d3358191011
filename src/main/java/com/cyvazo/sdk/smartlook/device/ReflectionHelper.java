package com.cyvazo.sdk.smartlook.device;

import java.lang.reflect.Method;

public final class ReflectionHelper {
    private ReflectionHelper() {
    }

    /**
     * Calls the no-argument static method of the named class and casts its result to type.
     */
    public final <T> T invokeStaticMethod(String className, String methodName, Class<T> type) throws Exception {
        Method method = Class.forName(className).getDeclaredMethod(methodName);
        method.setAccessible(true);
        return type.cast(method.invoke(null));
    }

    public static final ReflectionHelper INSTANCE = new ReflectionHelper();
}
