/*
 * Install log request whose integration_adjust field is 1 when the Adjust plugin reports itself
 * enabled at construction, otherwise 0.
 */
package com.velsavik.sdk.base.log;

import com.velsavik.sdk.base.plugin.PluginAdjust;
import com.velsavik.sdk.http.bean.Req;
import com.google.gson.annotations.SerializedName;

public class InstallLog extends Req {

    @SerializedName("integration_adjust")
    public int integrationAdjust = 0;

    public InstallLog() {
        if (PluginAdjust.getInstance().enable()) {
            integrationAdjust = 1;
        }
    }

}
