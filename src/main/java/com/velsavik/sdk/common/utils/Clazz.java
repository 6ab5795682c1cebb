package com.velsavik.sdk.common.utils;

public class Clazz {

    /**
     * A class counts as present if the context class loader can load it; only
     * ClassNotFoundException is treated as absence.
     */
    public static boolean isDependency(String className) {
        boolean isDependency = true;
        try {
            Thread.currentThread().getContextClassLoader().loadClass(className);
        } catch (ClassNotFoundException e) {
            isDependency = false;
        }
        return isDependency;
    }
}
