package com.lorrodex.teritorio;

import java.lang.reflect.Field;

/**
 * Robolectric makes a new Application for every test but keeps static fields: the app's
 * singletons would still hold the last test's context and state.
 */
public final class Singletons {

    public static void reset(Class<?>... classes) {
        try {
            for (Class<?> type : classes) {
                Field field = type.getDeclaredField("instance");
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
