/*
 * Exercises Google and Facebook sign-in, binding, loginWithBindThird and sharing through GoatSDK.
 * Each case checks what reached the test server and what reached Unity or the game's callback.
 * Before each test a fresh stub account email is set and GoatSDK's click locker is released.
 * Provider screens are started for a result and answered through onActivityResult, Facebook with
 * request code 64206 and Google with 10012. Failure paths are checked through Robolectric's
 * recorded toasts and by the absence of messages to Unity.
 */
package com.mivelia.goatsdklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.unity3d.player.UnityPlayer;
import com.velsavik.sdk.GoatSDK;
import com.velsavik.sdk.auth.AuthManager;
import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.bean.None;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherCallback;
import com.velsavik.sdk.common.utils.ClickLocker;
import com.velsavik.sdk.facebook.share.ShareLinkPicture;
import com.velsavik.sdk.facebook.share.ShareLocalPicture;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.TestName;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

/** Google and Facebook sign-in, bind, loginWithBindThird, share and the activity results they rest on. */
public class ThirdPartyJobsTest extends AppTestBase {
    private static final String GOOGLE = "{\"userType\":\"google\"}";
    private static final String FACEBOOK = "{\"userType\":\"facebook\"}";
    /**
     * Static so the counter keeps rising across tests; it keeps every stub email unique even
     * within one test.
     */
    private static int accounts;

    @Rule
    public TestName testName = new TestName();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void freshAccountAndDevice() throws Exception {
        useAccount("a");
        // As on a device, a file that holds no image decodes to null.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // Releasing the locker first means the test's first call is never held back by a call from
        // an earlier test.
        otherTap();
    }

    @After
    public void defaultAccount() {
        // Clearing the email and the Facebook token stops the next test from starting as this
        // test's Facebook user.
        System.clearProperty("stub.account.email");
        AccessToken.setCurrentAccessToken(null);
    }

    @Test
    public void googleLoginSendsTheAccountAndFindsTheSameUserNextTime() throws Exception {
        call("doLogin", GOOGLE);
        // lastBody gives the JSON body of the latest request to that method and path.
        JsonObject sent = server.lastBody("POST /api/v1/third/login");
        assertEquals("google", sent.get("type").getAsString());
        String openId = sent.get("openId").getAsString();
        // openUserInfo goes as a JSON string: ID token (for the manifest's client id), email, nick, avatar.
        JsonObject info = JsonParser.parseString(sent.get("openUserInfo").getAsString()).getAsJsonObject();
        // The token is a JWT whose payload carries the client id as aud and the same openId as
        // sub.
        JsonObject idToken = jwtPayload(info.get("token").getAsString());
        assertEquals("goat-client.apps.example", idToken.get("aud").getAsString());
        assertEquals(openId, idToken.get("sub").getAsString());
        assertEquals(System.getProperty("stub.account.email"), info.get("email").getAsString());
        assertTrue(reply("loginResult").get("isSuccess").getAsBoolean());
        JsonObject user = userInfo("loginResult");
        assertEquals(openId, user.get("openId").getAsString());
        assertEquals(info.get("nick").getAsString(), user.get("nick").getAsString());
        assertEquals(info.get("avatar").getAsString(), user.get("avatar").getAsString());

        // The repeat login needs the locker released again; the same account then leads to the
        // same userId.
        otherTap();
        call("doLogin", GOOGLE);
        assertEquals(2, count("loginResult"));
        assertEquals(user.get("userId"), userInfo("loginResult").get("userId"));
    }

    @Test
    public void googleSignInWithoutPlayServicesTellsItsCaller() {
        // Status 2 makes the Play Services check fail. The field is static, so the finally block
        // restores SUCCESS for other tests.
        GoogleApiAvailability.status = 2; // SERVICE_VERSION_UPDATE_REQUIRED
        try {
            final List<String> reasons = new ArrayList<>();
            com.velsavik.sdk.firebase.authentication.GoogleSignIn.getInstance().login(device.activity, "client",
                    new com.velsavik.sdk.firebase.authentication.GoogleSignIn.SignInCallback() {
                        @Override
                        public void onSuccess(String userId, JsonObject json) {
                            reasons.add("success");
                        }

                        @Override
                        public void onFailure(String reason) {
                            reasons.add(reason);
                        }
                    });
            // The failure is reported before login returns, and no sign-in screen is started.
            assertEquals(Collections.singletonList("Google Play Services is not available."), reasons);
            assertNull(shadowOf(device.activity).peekNextStartedActivityForResult());
        } finally {
            GoogleApiAvailability.status = ConnectionResult.SUCCESS;
        }
    }

    @Test
    public void facebookLoginSendsTheGraphProfile() throws Exception {
        call("doLogin", FACEBOOK);
        AccessToken token = AccessToken.getCurrentAccessToken();
        assertEquals("100000000000001", token.getApplicationId());
        JsonObject sent = server.lastBody("POST /api/v1/third/login");
        assertEquals("facebook", sent.get("type").getAsString());
        assertEquals(token.getUserId(), sent.get("openId").getAsString());
        JsonObject info = JsonParser.parseString(sent.get("openUserInfo").getAsString()).getAsJsonObject();
        assertEquals(token.getToken(), info.get("token").getAsString());
        assertEquals(System.getProperty("stub.account.email"), info.get("email").getAsString());
        // The Facebook avatar is a URL that contains the user id.
        assertTrue(info.get("avatar").getAsString().contains(token.getUserId()));
        JsonObject user = userInfo("loginResult");
        assertEquals(token.getUserId(), user.get("openId").getAsString());
        assertFalse(info.get("nick").getAsString().isEmpty());
        assertEquals(info.get("nick").getAsString(), user.get("nick").getAsString());
    }

    @Test
    public void cancelledOrFailedSignInShowsThePluginsToastAndNothingElse() throws Exception {
        // As the toasts below show, the device's @cancel job makes the next provider screen end
        // cancelled.
        device.call("@cancel", "");
        call("doLogin", GOOGLE);
        assertEquals("12501: Sign in cancelled", ShadowToast.getTextOfLatestToast());
        device.call("@cancel", "");
        call("doBind", "{\"bindType\":\"facebook\"}");
        assertEquals("Cancel", ShadowToast.getTextOfLatestToast());
        // The Facebook login screen fails.
        otherTap();
        // The test takes the started Facebook screen itself and answers it under code 64206 with
        // an error extra.
        device.call("doLogin", FACEBOOK);
        takeScreen();
        device.activity.onActivityResult(64206, Activity.RESULT_OK, new Intent().putExtra("error", "Login failed: net"));
        device.settle(0);
        assertEquals("Login failed: net", ShadowToast.getTextOfLatestToast());
        // Three toasts, one per failure, and no message to Unity show that failures stop at the
        // toast.
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals(0, UnityPlayer.SENT_MESSAGES.size());
    }

    @Test
    public void unknownProviderGetsTheNotSupportedToastForLoginAndNothingForBind() throws Exception {
        Answer<GoatUser> answer = new Answer<>();
        GoatSDK.getInstance().loginWithBindThird(device.activity, "twitter", answer);
        device.settle(0);
        // Login with an unsupported provider only toasts; the shown-toast count staying at 1 below
        // shows that bind adds no toast.
        assertEquals("twitter Login is not support yet", ShadowToast.getTextOfLatestToast());
        call("doBind", "{\"bindType\":\"twitter\"}");
        assertEquals(1, ShadowToast.shownToastCount());
        // The game's callback was never called, so msg stays null.
        assertNull(answer.msg);
        assertEquals(0, UnityPlayer.SENT_MESSAGES.size());
    }

    @Test
    public void bindAddsTheProviderAccountToTheLoggedInPlayer() throws Exception {
        call("doLogin", FACEBOOK);
        String userId = userInfo("loginResult").get("userId").getAsString();
        call("doBind", "{\"bindType\":\"google\"}");
        // Bind posts the provider account to binding/third for the user already logged in with
        // Facebook.
        JsonObject sent = server.lastBody("POST /api/v1/binding/third");
        assertEquals("google", sent.get("type").getAsString());
        assertTrue(reply("bindResult").get("isSuccess").getAsBoolean());
        assertEquals(userId, userInfo("bindResult").get("userId").getAsString());
        assertEquals(sent.get("openId").getAsString(), userInfo("bindResult").get("openId").getAsString());
        // Another Facebook account for a player that has one: the server's failure reaches Unity.
        useAccount("b");
        otherTap();
        call("doBind", "{\"bindType\":\"facebook\"}");
        JsonObject failed = reply("bindResult");
        assertFalse(failed.get("isSuccess").getAsBoolean());
        // The server's code and message reach Unity, and the same message is toasted.
        assertEquals(1006, failed.get("code").getAsInt());
        assertEquals(failed.get("msg").getAsString(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginWithBindThirdSendsTheWholeProviderResultAndStoresTheUser() throws Exception {
        call("doLogin", GOOGLE);
        String userId = userInfo("loginResult").get("userId").getAsString();
        Answer<GoatUser> answer = new Answer<>();
        GoatSDK.getInstance().loginWithBindThird(device.activity, "facebook", answer);
        device.settle(0);
        // openData is a JSON string that holds openId and openUserInfo, which is itself a JSON
        // string, so it takes two parses.
        JsonObject sent = server.lastBody("POST /api/v1/socialiteLogin");
        assertEquals("facebook", sent.get("type").getAsString());
        JsonObject openData = JsonParser.parseString(sent.get("openData").getAsString()).getAsJsonObject();
        assertEquals(AccessToken.getCurrentAccessToken().getUserId(), openData.get("openId").getAsString());
        JsonObject info = JsonParser.parseString(openData.get("openUserInfo").getAsString()).getAsJsonObject();
        assertEquals(AccessToken.getCurrentAccessToken().getToken(), info.get("token").getAsString());
        // The unknown Facebook account joins the logged-in player, who is stored with the new token.
        assertEquals(0, answer.code);
        assertEquals(userId, answer.data.getUserId());
        GoatUser stored = AuthManager.currentLoginUser(app);
        assertEquals(userId, stored.getUserId());
        assertEquals(answer.data.getToken(), stored.getToken());
    }

    @Test
    public void shareLinkAndPictureThroughTheShareDialog() throws Exception {
        ShareLinkPicture link = new ShareLinkPicture();
        link.shareLinkUrl = "https://example.com/game";
        link.shareCaption = "Play with me";
        assertEquals("success", share(link).msg);

        File png = folder.newFile("shot.png");
        // ImageIO writes a real 4x3 PNG, so the share path can decode it.
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
        ShareLocalPicture picture = new ShareLocalPicture();
        picture.shareImagePath = png.getPath();
        assertEquals("success", share(picture).msg);

        // A text file named .jpg fails to decode, so no dialog is started and the callback gets
        // code 3685.
        File text = folder.newFile("shot.jpg");
        Files.write(text.toPath(), "no image".getBytes(StandardCharsets.UTF_8));
        picture.shareImagePath = text.getPath();
        Answer<None> undecodable = new Answer<>();
        GoatSDK.getInstance().share(device.activity, picture, undecodable);
        assertNull(shadowOf(device.activity).peekNextStartedActivityForResult());
        assertEquals(3685, undecodable.code);
        assertEquals("SharePhotoContent is null", undecodable.msg);

        // A cancelled share dialog reports failure with the same code 3685 and the message Cancel.
        device.call("@cancel", "");
        Answer<None> cancelled = share(link);
        assertEquals(3685, cancelled.code);
        assertEquals("Cancel", cancelled.msg);
    }

    @Test
    public void eachResultGoesOnlyToTheHandlerOfItsRequestCode() throws Exception {
        // A Facebook login and a Google bind wait for their screens at once.
        device.call("doLogin", FACEBOOK);
        Intent facebookScreen = takeScreen();
        device.call("doBind", "{\"bindType\":\"google\"}");
        Intent googleScreen = takeScreen();
        assertEquals(64206, facebookScreen.getIntExtra("code", 0));
        assertEquals(10012, googleScreen.getIntExtra("code", 0));

        // The Facebook result yields only a login. A bind or a toast here would show that Google's
        // handler took a code that was not its own.
        device.activity.onActivityResult(64206, Activity.RESULT_OK, LoginManager.standInResult(facebookScreen));
        device.settle(0);
        assertEquals(1, count("loginResult"));
        // Google's handler did not take it (it would toast the failed sign-in).
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(0, count("bindResult"));
        String userId = userInfo("loginResult").get("userId").getAsString();

        // The Google result completes the bind for the user just logged in, without adding a
        // second login.
        device.activity.onActivityResult(10012, Activity.RESULT_OK, GoogleSignIn.standInResult(googleScreen));
        device.settle(0);
        assertEquals(1, count("loginResult"));
        assertEquals(1, count("bindResult"));
        assertEquals(userId, userInfo("bindResult").get("userId").getAsString());
        assertEquals("google", server.lastBody("POST /api/v1/binding/third").get("type").getAsString());
    }

    private void useAccount(String which) {
        System.setProperty("stub.account.email", testName.getMethodName() + "." + which + (++accounts) + "@example.com");
    }

    /** A tap elsewhere: GoatSDK's click locker lets the next call of any kind through at once. */
    private static void otherTap() throws Exception {
        // The locker is a private field of the GoatSDK singleton, read by reflection; allowClick
        // passes the tag test.
        Field locker = GoatSDK.class.getDeclaredField("locker");
        locker.setAccessible(true);
        ((ClickLocker) locker.get(GoatSDK.getInstance())).allowClick("test");
    }

    /** Takes the screen just started for a result out of the device's hands; its code is put in extra "code". */
    private Intent takeScreen() {
        // The request code is copied onto a new intent under extra code, so tests can check which
        // handler a screen belongs to.
        ShadowActivity.IntentForResult request = shadowOf(device.activity).getNextStartedActivityForResult();
        return new Intent(request.intent).putExtra("code", request.requestCode);
    }

    private int count(String funcName) {
        int n = 0;
        for (String[] message : UnityPlayer.SENT_MESSAGES) {
            // message[2] is the JSON sent to Unity; a message counts if it contains
            // "funcName":"<name>" exactly, with no spaces.
            n += message[2].contains("\"funcName\":\"" + funcName + "\"") ? 1 : 0;
        }
        return n;
    }

    private Answer<None> share(com.velsavik.sdk.share.SharePicture picture) throws Exception {
        Answer<None> answer = new Answer<>();
        GoatSDK.getInstance().share(device.activity, picture, answer);
        // settle runs the queued work before the answer is read, so the callback has already
        // fired.
        device.settle(0);
        return answer;
    }

    private static JsonObject jwtPayload(String jwt) {
        // The payload is the second dot-separated part, base64url-encoded; Java's URL decoder does
        // not need the padding that JWTs leave out.
        String payload = new String(Base64.getUrlDecoder().decode(jwt.split("\\.")[1]), StandardCharsets.UTF_8);
        return new Gson().fromJson(payload, JsonObject.class);
    }

    /** What the game's callback heard. */
    private static class Answer<T> implements GoatIDispatcherCallback<T> {
        /**
         * Each field keeps its default until a callback sets it. onError writes only msg, prefixed
         * with error.
         */
        int code;
        String msg;
        T data;

        @Override
        public void onSuccess(String msg, T data) {
            this.msg = msg;
            this.data = data;
        }

        @Override
        public void onFailure(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        @Override
        public void onError(Exception e) {
            this.msg = "error " + e;
        }
    }
}
