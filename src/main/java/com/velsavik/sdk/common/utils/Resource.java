package com.velsavik.sdk.common.utils;

import android.content.Context;

/**
 * Resource ids looked up by name in the context's package; an unknown name gives 0.
 */
public class Resource {

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getDrawable(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getLayout(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    /**
     * The id of the colour resource, not the colour value.
     */
    public static int getColor(Context context, String name) {
        return getIdentifier(context, name, "color");
    }

    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
