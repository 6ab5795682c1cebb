package com.mivelia.goatsdklib;

import android.app.Application;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.unity3d.player.UnityPlayer;
import com.velsavik.sdk.auth.UserPersisted;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import gameserver.GameServer;

/**
 * Starts the game-server stand-in once, then the real app (AndroidApplication, MainActivity) for
 * each test, with the Unity example's device around it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static GameServer server;
    protected Application app;
    protected UnityExample.Device device;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = GameServer.start(UnityExample.serverPort());
        }
    }

    @Before
    public void startApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The SDK keeps the login in memory as well as in the (reset) preferences.
        UserPersisted.clear(app);
        UnityPlayer.SENT_MESSAGES.clear();
        device = new UnityExample.Device(Robolectric.buildActivity(MainActivity.class).setup().get());
        device.settle(0);
    }

    /** Makes one Unity call and lets the device settle. */
    protected void call(String method, String json) throws Exception {
        device.call(method, json);
        device.settle(0);
    }

    /** The last reply Unity got with this funcName, or null. */
    protected JsonObject reply(String funcName) {
        for (int i = UnityPlayer.SENT_MESSAGES.size() - 1; i >= 0; i--) {
            JsonObject json = new Gson().fromJson(UnityPlayer.SENT_MESSAGES.get(i)[2], JsonObject.class);
            if (json.has("funcName") && funcName.equals(json.get("funcName").getAsString())) {
                return json;
            }
        }
        return null;
    }

    /** The user info of the last loginResult or bindResult. */
    protected JsonObject userInfo(String funcName) {
        return new Gson().fromJson(reply(funcName).get("userInfo").getAsString(), JsonObject.class);
    }
}
