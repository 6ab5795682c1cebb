/*
 * Runs the app under Robolectric as one scripted session. main starts a GameServer on the port
 * parsed from the manifest, then runs only the test method play through JUnitCore; the call file's
 * name reaches play through the system property unity.calls. play builds MainActivity and passes
 * each call line to Device.call, then calls Device.settle. settle pumps the main looper and polls
 * report, which compares counters and a map kept since the last poll to print only what is new,
 * and which answers screens started for a result through answer. An @cancel line sets cancelNext,
 * and the next screen answered consumes it.
 */
package com.mivelia.goatsdklib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;
import com.mivelia.goat.FireBaseUtils;
import com.unity3d.player.UnityPlayer;
import com.velsavik.sdk.GoatSDK;
import com.velsavik.sdk.bean.GoatRole;
import com.velsavik.sdk.bean.GoatSku;
import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.bean.None;
import com.velsavik.sdk.common.interfaces.GoatIDispatcherCallback;
import com.velsavik.sdk.facebook.share.ShareLinkPicture;
import com.velsavik.sdk.facebook.share.ShareLocalPicture;
import com.velsavik.sdk.google.GoatFirebaseMessagingService;
import com.velsavik.sdk.http.utils.RetrofitUtils;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import gameserver.GameServer;
import okhttp3.OkHttpClient;

/**
 * The start: a short example doing Unity's (the game's) part. It starts the game-server stand-in on
 * the port that the manifest's GOAT_ENV names, runs the real AndroidApplication and MainActivity
 * under Robolectric, and plays one call a line, read from the file named as the first argument or
 * from standard input:
 * <pre>
 *   doLogin {"userType":"quick"}        a MainActivity method, called by name as Unity's bridge does
 *   FireBaseUtils.getFirebaseToken      the other class Unity calls
 *   GoatSDK.setLanguage fr_FR           a GoatSDK call the game makes itself (see game())
 *   Firebase.message {"title":..,"body":..,"data":{..}}   Firebase Messaging delivers a message
 *   Firebase.newToken abc               Firebase Messaging hands over a new token
 *   Notification.click | Notification.delete   the player taps or swipes away the last notification
 *   @cancel                             the player cancels the next sign-in or share screen
 * </pre>
 * It prints every UnitySendMessage and what the device shows: toasts, dialogs (with the page a web
 * dialog loads), activities started, notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    public static void main(String[] args) throws Exception {
        // Without a file the calls are read from standard input as they are typed, so a line may
        // use what an earlier one printed (a mailed captcha).
        System.setProperty("unity.calls", args.length > 0 ? args[0] : "");
        // Set before JUnitCore creates the Robolectric runner, so the runner sees the property
        // when it starts.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // The server is up before the activity is built, so the requests made during setup and the
        // settle that follows find it; it is stopped only after the whole run.
        GameServer server = GameServer.start(serverPort());
        // Request.method selects play alone. Failures come back in the Result rather than being
        // thrown, so their traces are printed and the server still stops.
        Result result = new JUnitCore().run(Request.method(UnityExample.class, "play"));
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        server.stop();
        // System.exit ends the process even if non-daemon threads are still running; the exit code
        // is 1 if any failure was recorded.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The port of the server that the manifest's GOAT_ENV points the SDK at. */
    public static int serverPort() throws Exception {
        // The path is relative to the working directory, so this must be run from the module's
        // folder.
        String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("\"GOAT_ENV\"\\s+android:value=\"http://[^:\"]+:(\\d+)/").matcher(manifest);
        if (!m.find()) {
            throw new IllegalStateException("GOAT_ENV names no port");
        }
        return Integer.parseInt(m.group(1));
    }

    @Test
    public void play() throws Exception {
        // As on a device, a file that holds no image decodes to null (Robolectric's legacy graphics
        // would make a bitmap of anything).
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // setup drives the activity through create, start and resume, so whatever MainActivity
        // does on launch runs before the first call line.
        Device device = new Device(Robolectric.buildActivity(MainActivity.class).setup().get());
        // The install log goes out 3 s after the start.
        device.settle(3500);
        String calls = System.getProperty("unity.calls");
        // An empty property, set by main when it got no argument, selects standard input.
        BufferedReader in = calls.isEmpty() ? new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))
                : Files.newBufferedReader(Paths.get(calls), StandardCharsets.UTF_8);
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            line = line.trim();
            // Blank lines and # comment lines are skipped without a settle.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // Only the first space separates name from argument, so an argument with spaces stays
            // whole. For example, doLogin {"userType": "quick"} gives name doLogin and arg
            // {"userType": "quick"}; a line with no space gives an empty arg.
            int space = line.indexOf(' ');
            String name = space < 0 ? line : line.substring(0, space);
            String arg = space < 0 ? "" : line.substring(space + 1).trim();
            device.call(name, arg);
            // A player's taps are further apart than the SDK's click throttle (800 ms).
            device.settle(900);
        }
    }

    /** Unity, the game and the device around one MainActivity. */
    public static class Device {
        public final MainActivity activity;
        private final Context app = RuntimeEnvironment.getApplication();
        /**
         * Dialogs reported as shown and not yet reported as closed; report checks each one's
         * isShowing on every poll.
         */
        private final List<Dialog> showing = new ArrayList<>();
        /**
         * How many toasts, shown dialogs and Unity messages have been seen so far. The lists they
         * index only grow, so every entry past a count is new.
         */
        private int toasts, dialogs, messages;
        /**
         * Notifications by id as of the last report, used to tell new, replaced and removed ones
         * apart; each report swaps in a fresh map.
         */
        private Map<Integer, Notification> notifications = new HashMap<>();
        private boolean cancelNext;

        public Device(MainActivity activity) {
            this.activity = activity;
            // Messages sent while the activity was being set up are skipped, so only later ones
            // count as activity.
            messages = UnityPlayer.SENT_MESSAGES.size();
        }

        public void call(String name, String arg) throws Exception {
            if (name.equals("@cancel")) {
                cancelNext = true;
            } else if (name.equals("FireBaseUtils.getFirebaseToken")) {
                new FireBaseUtils().getFirebaseToken();
            } else if (name.startsWith("GoatSDK.")) {
                // substring(8) drops the prefix "GoatSDK.", so GoatSDK.setLanguage fr_FR reaches
                // game as setLanguage with arg fr_FR.
                game(name.substring(8), arg);
            } else if (name.equals("Firebase.message")) {
                JsonObject json = new Gson().fromJson(arg, JsonObject.class);
                // A missing data member gives an empty map; a missing title or body is passed as
                // null.
                Map<String, String> data = json.has("data")
                        ? new Gson().<Map<String, String>>fromJson(json.get("data"), new TypeToken<Map<String, String>>(){}.getType())
                        : new HashMap<String, String>();
                // setupService creates and starts a new service instance for every message and
                // every token.
                Robolectric.setupService(GoatFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(
                        json.has("title") ? json.get("title").getAsString() : null,
                        json.has("body") ? json.get("body").getAsString() : null, data));
            } else if (name.equals("Firebase.newToken")) {
                Robolectric.setupService(GoatFirebaseMessagingService.class).onNewToken(arg);
            } else if (name.equals("Notification.click") || name.equals("Notification.delete")) {
                // The status bar removes a swiped (or tapped auto-cancel) notification and sends its intent.
                StatusBarNotification[] all = notificationManager().getActiveNotifications();
                // This picks the last entry of the active list; with no active notification, the
                // index -1 throws and ends play.
                StatusBarNotification last = all[all.length - 1];
                boolean click = name.endsWith("click");
                // A delete always removes the notification. A click removes it only when
                // FLAG_AUTO_CANCEL is set, so a tap on a notification without that flag leaves it
                // posted.
                if (!click || (last.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                    notificationManager().cancel(last.getTag(), last.getId());
                }
                (click ? last.getNotification().contentIntent : last.getNotification().deleteIntent).send();
            } else {
                // Unity's bridge reaches private methods too.
                Method method = MainActivity.class.getDeclaredMethod(name, String.class);
                method.setAccessible(true);
                // An exception thrown by the method comes back wrapped in
                // InvocationTargetException and fails the run.
                method.invoke(activity, arg);
            }
        }

        /** The calls a game makes on GoatSDK itself, with no Unity method in between. */
        private void game(String name, String arg) {
            GoatSDK sdk = GoatSDK.getInstance();
            // Splits only at the first space. share picture a.png gives [picture, a.png]; an
            // argument with no space gives one word, so the share and trackEvent forms that read
            // words[1] need a second word.
            String[] words = arg.split(" ", 2);
            switch (name) {
                case "getCsUnReadStatus":
                    sdk.getCsUnReadStatus(activity, print(name, JsonObject.class));
                    break;
                case "saveLastLoginInfo":
                    sdk.saveLastLoginInfo(activity, arg, print(name, None.class));
                    break;
                case "setLanguage":
                    sdk.setLanguage(activity, arg);
                    break;
                case "loginWithBindThird":
                    sdk.loginWithBindThird(activity, arg, print(name, GoatUser.class));
                    break;
                case "share":
                    // Any first word other than picture is read as a link share: share link <url>
                    // <caption> splits the rest again into the URL and a caption, which is empty
                    // if omitted.
                    if (words[0].equals("picture")) {
                        ShareLocalPicture picture = new ShareLocalPicture();
                        picture.shareImagePath = words[1];
                        sdk.share(activity, picture, print(name, None.class));
                    } else {
                        String[] link = words[1].split(" ", 2);
                        ShareLinkPicture picture = new ShareLinkPicture();
                        picture.shareLinkUrl = link[0];
                        picture.shareCaption = link.length > 1 ? link[1] : "";
                        sdk.share(activity, picture, print(name, None.class));
                    }
                    break;
                case "trackEvent":
                    // trackEvent level_up {"level":"5"} tracks event level_up with params level=5;
                    // with no JSON the params are empty.
                    HashMap<String, String> params = words.length > 1
                            ? new Gson().<HashMap<String, String>>fromJson(words[1], new TypeToken<HashMap<String, String>>(){}.getType())
                            : new HashMap<String, String>();
                    sdk.trackEvent(activity, words[0], params);
                    break;
                case "getSkuLists":
                    // getSkuLists returns its map directly, so the skus are printed here without
                    // waiting for a callback.
                    for (Map.Entry<String, GoatSku> sku : sdk.getSkuLists(activity).entrySet()) {
                        System.out.println("[game] sku " + sku.getKey() + ": " + sku.getValue().getPrice() + " "
                                + sku.getValue().getPriceCurrencyCode() + ", local price " + sku.getValue().getLocalPrice());
                    }
                    break;
                case "consumeOwnedPurchases":
                    sdk.consumeOwnedPurchases(activity);
                    break;
                case "reportGameRole":
                    // <enter type> <server id> <role id>, e.g. 10003 3 r1
                    String[] ids = arg.split(" ");
                    GoatRole role = new GoatRole();
                    role.setGoatEnterType(Integer.parseInt(ids[0]));
                    role.setGoatServerId(ids[1]);
                    role.setGoatRoleId(ids[2]);
                    sdk.reportGameRole(activity, role, new HashMap<String, String>());
                    break;
                default:
                    // An unknown GoatSDK call throws, which fails play.
                    throw new IllegalArgumentException("GoatSDK." + name + " is not a call this example makes");
            }
        }

        /**
         * Wraps one call's outcome so that success, failure and error are each printed under the
         * call's name; Gson prints null data as null.
         */
        private <T> GoatIDispatcherCallback<T> print(final String call, Class<T> type) {
            return new GoatIDispatcherCallback<T>() {
                @Override
                public void onSuccess(String msg, T data) {
                    System.out.println("[game] " + call + " success: " + msg + " " + new Gson().toJson(data));
                }

                @Override
                public void onFailure(int code, String msg) {
                    System.out.println("[game] " + call + " failure: " + code + " " + msg);
                }

                @Override
                public void onError(Exception e) {
                    System.out.println("[game] " + call + " error: " + e.getMessage());
                }
            };
        }

        /**
         * Runs the main looper until nothing new has happened for a while (at least minMillis) and no
         * HTTP call of the SDK is under way.
         */
        public void settle(long minMillis) throws Exception {
            long start = System.currentTimeMillis();
            long quietSince = start;
            // The client is read through its private static field on every pass, and the null
            // check covers a client that is not yet built. runningCallsCount counts the requests
            // in flight on its dispatcher.
            Field client = RetrofitUtils.class.getDeclaredField("client");
            client.setAccessible(true);
            // A hard limit of 20 s: a session that never goes quiet still returns after 20 s.
            while (System.currentTimeMillis() - start < 20000) {
                shadowOf(Looper.getMainLooper()).idle();
                OkHttpClient http = (OkHttpClient) client.get(null);
                // Anything new from report, or any HTTP call still running, restarts the quiet
                // period.
                if (report() || (http != null && http.dispatcher().runningCallsCount() > 0)) {
                    quietSince = System.currentTimeMillis();
                }
                long now = System.currentTimeMillis();
                // Returns only once minMillis have passed and 500 ms have gone by with nothing
                // new. For example, settle(900) with a last event at 700 ms returns at about 1200
                // ms.
                if (now - start >= minMillis && now - quietSince >= 500) {
                    return;
                }
                // The short sleep lets background threads, such as HTTP callbacks, make progress
                // between polls.
                Thread.sleep(10);
            }
        }

        /** Prints what is new on the device and answers screens started for a result; true if anything was. */
        private boolean report() throws Exception {
            boolean any = false;
            // Messages are only counted here; a new one marks activity, so settle keeps waiting.
            while (messages < UnityPlayer.SENT_MESSAGES.size()) {
                messages++;
                any = true;
            }
            List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
            for (; toasts < shown.size(); toasts++, any = true) {
                // The toast's text is read from ShadowToast's private field text by reflection.
                Field text = ShadowToast.class.getDeclaredField("text");
                text.setAccessible(true);
                System.out.println("[device] toast: " + text.get(Shadow.extract(shown.get(toasts))));
            }
            List<Dialog> opened = ShadowDialog.getShownDialogs();
            for (; dialogs < opened.size(); dialogs++, any = true) {
                Dialog dialog = opened.get(dialogs);
                showing.add(dialog);
                // describe lists the page a WebView loaded or the visible texts in the dialog's
                // view tree.
                System.out.println("[device] dialog shown: " + dialog.getClass().getSimpleName() + describe(dialog.getWindow().getDecorView()));
            }
            // Iterates over a copy so that closed dialogs can be removed from showing during the
            // loop.
            for (Dialog dialog : new ArrayList<>(showing)) {
                if (!dialog.isShowing()) {
                    showing.remove(dialog);
                    System.out.println("[device] dialog closed: " + dialog.getClass().getSimpleName());
                    any = true;
                }
            }
            ShadowActivity screen = shadowOf(activity);
            // getNextStartedActivity consumes each intent it returns, so every start is printed
            // once. Starts made through the activity and through the application are kept apart,
            // so both are drained.
            for (Intent started = screen.getNextStartedActivity(); started != null; started = screen.getNextStartedActivity()) {
                System.out.println("[device] activity started: " + started);
                any = true;
            }
            for (Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); started != null;
                 started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
                System.out.println("[device] activity started: " + started);
                any = true;
            }
            for (ShadowActivity.IntentForResult request = screen.getNextStartedActivityForResult(); request != null;
                 request = screen.getNextStartedActivityForResult()) {
                // A negative request code asks for no result, so such requests are drained without
                // an answer and do not count as activity.
                if (request.requestCode >= 0) {
                    answer(request);
                    any = true;
                }
            }
            // Notifications posted, updated under the same id (with an inbox list if any) and removed.
            Map<Integer, Notification> active = new HashMap<>();
            for (StatusBarNotification posted : notificationManager().getActiveNotifications()) {
                Notification n = posted.getNotification();
                active.put(posted.getId(), n);
                // != compares identity, so a notification posted again under the same id with a
                // new Notification object is printed again, while an unchanged one is not.
                if (notifications.get(posted.getId()) != n) {
                    CharSequence[] lines = n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
                    System.out.println("[device] notification " + posted.getId() + " in " + n.getChannelId() + ": "
                            + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT)
                            + (lines == null ? "" : " (" + n.extras.getCharSequence(Notification.EXTRA_TITLE_BIG) + " " + Arrays.toString(lines) + ")"));
                    any = true;
                }
            }
            // An id seen at the last report but no longer active has been cancelled.
            for (Integer id : notifications.keySet()) {
                if (!active.containsKey(id)) {
                    System.out.println("[device] notification " + id + " removed");
                    any = true;
                }
            }
            notifications = active;
            return any;
        }

        /** The screen that the stand-in owns answers, as the device would. */
        private void answer(ShadowActivity.IntentForResult request) throws Exception {
            // String.valueOf turns a missing action into "null", so the comparisons below never
            // see null.
            String action = String.valueOf(request.intent.getAction());
            Intent data = null;
            // cancelNext takes priority over the action, so the next screen of any kind is
            // cancelled.
            if (cancelNext) {
                cancelNext = false;
            } else if (action.equals("com.google.android.gms.auth.GOOGLE_SIGN_IN")) {
                data = GoogleSignIn.standInResult(request.intent);
            } else if (action.equals("com.facebook.LOGIN")) {
                data = LoginManager.standInResult(request.intent);
            } else if (action.equals("com.facebook.SHARE")) {
                data = ShareDialog.standInResult(request.intent);
            } else if (Intent.ACTION_GET_CONTENT.equals(action) || Intent.ACTION_CHOOSER.equals(action)) {
                // A picker gets a real temporary file, so code that opens the returned Uri can
                // read it.
                File picked = File.createTempFile("picked", ".txt");
                Files.write(picked.toPath(), "a file the player picked".getBytes(StandardCharsets.UTF_8));
                data = new Intent().setData(Uri.fromFile(picked));
            }
            // A screen that was cancelled, or one not recognised above, is answered
            // RESULT_CANCELED with null data.
            int resultCode = data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
            System.out.println("[device] screen " + action + " (request " + request.requestCode + ") answered "
                    + (data == null ? "cancelled" : "OK"));
            // receiveResult passes the result to the activity's onActivityResult with the request
            // code that was used for this intent.
            shadowOf(activity).receiveResult(request.intent, resultCode, data);
        }

        private NotificationManager notificationManager() {
            return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        /**
         * Walks the view tree depth first. A WebView is a ViewGroup, so it is tested first; it
         * shows its last loaded URL and its children are not visited. A TextView counts only when
         * it is visible and not empty.
         */
        private static String describe(View view) {
            StringBuilder out = new StringBuilder();
            if (view instanceof WebView) {
                out.append(" page ").append(shadowOf((WebView) view).getLastLoadedUrl());
            } else if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
                out.append(" \"").append(((TextView) view).getText()).append('"');
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    out.append(describe(((ViewGroup) view).getChildAt(i)));
                }
            }
            return out.toString();
        }
    }
}
