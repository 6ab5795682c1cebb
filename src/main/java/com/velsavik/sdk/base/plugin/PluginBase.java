/*
 * Base for optional third-party plugins: enable() checks Clazz.isDependency with the subclass's
 * clazzName and caches only a true result, and enableDoing runs an action only when enabled.
 */
package com.velsavik.sdk.base.plugin;

import com.velsavik.sdk.common.utils.Clazz;

public abstract class PluginBase implements PluginFunction {
    protected boolean isEnable = false;

    public PluginBase() {
        enable();
    }

    public boolean enable() {
        if (!isEnable) {
            isEnable = Clazz.isDependency(clazzName());
        }
        return isEnable;
    }

    protected void enableDoing(EnableDoing doing) {
        if (enable()) {
            doing.doing();
        }
    }

    abstract String clazzName();
}
