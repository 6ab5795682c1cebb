/*
 * Checks the state left by startup, a quick login's reply to Unity, and how MetaData answers when
 * the manifest has no meta-data bundle.
 */
package com.mivelia.goatsdklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.adjust.sdk.Adjust;
import com.google.gson.JsonObject;
import com.velsavik.sdk.common.utils.MetaData;
import com.velsavik.sdk.storage.ConfigStorage;

import org.junit.Test;

import java.lang.reflect.Field;

public class StartTest extends AppTestBase {

    @Test
    public void startRunsInitActivityThrough() {
        // Plugins initialised at the application and activity stages, config fetched from the server.
        assertNotNull(Adjust.config);
        // A loopback URL shows the config came from the local test server rather than a built-in
        // value.
        assertTrue(ConfigStorage.getCfg().getCsUrl().startsWith("http://127.0.0.1:"));
    }

    @Test
    public void quickLoginReachesUnityWithTheServersUser() throws Exception {
        call("doLogin", "{\"userType\":\"quick\"}");
        JsonObject reply = reply("loginResult");
        assertTrue(reply.get("isSuccess").getAsBoolean());
        assertEquals(0, reply.get("isDebug").getAsInt());
        JsonObject user = userInfo("loginResult");
        assertFalse(user.get("userId").getAsString().isEmpty());
        assertFalse(user.get("token").getAsString().isEmpty());
    }

    @Test
    public void aManifestWithNoMetaDataReadsAsEmptyValues() throws Exception {
        // MetaData caches the bundle in a private field. The test saves it, then nulls both the
        // manifest bundle and the cache so the next read sees no bundle. The finally block
        // restores the cache so later tests read the original values.
        Field cached = MetaData.class.getDeclaredField("metaData");
        cached.setAccessible(true);
        Object read = cached.get(MetaData.getInstance(app));
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        cached.set(MetaData.getInstance(app), null);
        try {
            // With no bundle at all, a lookup yields an empty string rather than throwing.
            assertEquals("", MetaData.getInstance(app).getValue(MetaData.MetaDataKey.GOAT_GAME_ID));
        } finally {
            cached.set(MetaData.getInstance(app), read);
        }
    }
}
