package com.zenlavex.example;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** Reaches the wrappers' private statics: the state a test starts from, and the methods JNI calls. */
public final class Fields {
    private Fields() {
    }

    public static void set(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public static Object call(Class<?> owner, String name, Object... args) throws Exception {
        for (Method method : owner.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                return method.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(name);
    }
}
