package com.velsavik.sdk.base.plugin;

/**
 * Work a plugin runs only when its SDK is present (PluginBase.enableDoing).
 */
interface EnableDoing {
    void doing();
}
