/*
 * Loads a jar through a DexClassLoader whose parent is this class's loader. It then reads, through
 * reflection, the dexElements arrays of both loaders' pathList objects and writes a merged array
 * back into the app loader. Lookups walk dexElements in order, so the jar's classes come first and
 * win over app classes with the same name. A class the app loader has already loaded stays as it
 * was loaded.
 */
package com.cmic.cmccssolibrary.util;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

import dalvik.system.DexClassLoader;

/**
 * Adds the dex elements of the SDK core jar to the app's class loader, so the core's classes load
 * like the app's own.
 */
public final class DexInjector {
    private DexInjector() {
    }

    public static void inject(String jarPath, String optimizedDir) throws NoSuchFieldException, IllegalAccessException {
        ClassLoader appLoader = DexInjector.class.getClassLoader();
        DexClassLoader dexLoader = new DexClassLoader(jarPath, optimizedDir, null, appLoader);
        // pathList is read as a declared field of BaseDexClassLoader for both loaders. A missing
        // class or field raises NoSuchFieldException.
        Object appList = field(appLoader, Classes.forName("dalvik.system.BaseDexClassLoader"), "pathList");
        Object dexList = field(dexLoader, Classes.forName("dalvik.system.BaseDexClassLoader"), "pathList");
        Object appElements = field(appList, appList.getClass(), "dexElements");
        Object dexElements = field(dexList, dexList.getClass(), "dexElements");
        int appCount = Array.getLength(appElements);
        int dexCount = Array.getLength(dexElements);
        // The merged array takes the component type of the app's array. For example, 3 jar
        // elements and 2 app elements give 5 slots, with the jar elements at 0 to 2 and the app
        // elements at 3 and 4.
        Object all = Array.newInstance(appElements.getClass().getComponentType(), appCount + dexCount);
        for (int i = 0; i < dexCount; i++) {
            Array.set(all, i, Array.get(dexElements, i));
        }
        for (int i = 0; i < appCount; i++) {
            Array.set(all, dexCount + i, Array.get(appElements, i));
        }
        // The field is looked up on the runtime class of pathList, the same class it was read from
        // above.
        Field f = appList.getClass().getDeclaredField("dexElements");
        f.setAccessible(true);
        f.set(appList, all);
    }

    private static Object field(Object owner, Class<?> cls, String name) throws NoSuchFieldException, IllegalAccessException {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static final class Classes {
        /**
         * Turns ClassNotFoundException into NoSuchFieldException, so inject declares only the
         * reflection exceptions.
         */
        static java.lang.Class<?> forName(String name) throws NoSuchFieldException {
            try {
                return java.lang.Class.forName(name);
            } catch (ClassNotFoundException e) {
                throw new NoSuchFieldException(name);
            }
        }
    }
}
