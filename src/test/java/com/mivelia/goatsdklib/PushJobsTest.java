/*
 * Drives push handling through the game's call jobs: incoming Firebase messages become
 * notifications, and a second message turns the one notification into an inbox-style summary. The
 * delete and click jobs clear the saved message list, and a new token is uploaded at login. Each
 * test reads the posted notifications back from the system NotificationManager and checks titles,
 * text lines, ids and icons. Static state is shared across tests: the saved message list in
 * NotificationUtil, the GameDispatcher flag and call log, and the PushTokenManager singleton. It
 * is reset after every test, so no test sees another's messages, calls or token.
 */
package com.mivelia.goatsdklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.google.firebase.messaging.RemoteMessage;
import com.velsavik.sdk.common.utils.Cache;
import com.velsavik.sdk.internal.PushTokenManager;
import com.velsavik.sdk.message.MessageParser;
import com.velsavik.sdk.notification.NotificationUtil;
import com.velsavik.sdk.notification.google.MessageDispatcher;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Push messages received and shown, notifications deleted and clicked, new FCM tokens. */
public class PushJobsTest extends AppTestBase {

    /**
     * The saved message list is static, so without clearing it an inbox built in one test would
     * carry into the next and change counts such as number.
     */
    @After
    public void resetPushState() throws Exception {
        NotificationUtil.clearNotificationMessages();
        GameDispatcher.consume = false;
        GameDispatcher.calls.clear();
        // PushTokenManager keeps its singleton in a private static INSTANCE field; nulling it by
        // reflection stops a token stored by an earlier test from staying in that instance.
        Field instance = PushTokenManager.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    // A message becomes one notification; a second one turns it into an inbox of both.
    @Test
    public void messageIsShownAndASecondOneMakesAnInbox() throws Exception {
        // The first message gives exactly one active notification on goat_notify_channel, with the
        // message's title and body as its title and text.
        call("Firebase.message", "{\"title\":\"Gift\",\"body\":\"Log in today\",\"data\":{\"k\":\"v\"}}");
        StatusBarNotification[] shown = notificationManager().getActiveNotifications();
        assertEquals(1, shown.length);
        Notification first = shown[0].getNotification();
        assertEquals("goat_notify_channel", first.getChannelId());
        assertEquals("Gift", first.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Log in today", first.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The second message still leaves one active notification, so it replaces the first rather
        // than adding another. Its big title counts the saved messages and its lines list the
        // bodies oldest first.
        call("Firebase.message", "{\"title\":\"Gift 2\",\"body\":\"Come back\",\"data\":{}}");
        shown = notificationManager().getActiveNotifications();
        assertEquals(1, shown.length);
        Bundle extras = shown[0].getNotification().extras;
        assertEquals("2 new messages:", extras.getCharSequence(Notification.EXTRA_TITLE_BIG).toString());
        CharSequence[] lines = extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        assertEquals("Log in today", lines[0].toString());
        assertEquals("Come back", lines[1].toString());
        // number follows the count of saved messages, two here.
        assertEquals(2, shown[0].getNotification().number);
    }

    // Swiping the notification away clears the saved messages; tapping it opens the app.
    @Test
    public void deleteClearsTheMessagesAndClickOpensTheApp() throws Exception {
        call("Firebase.message", "{\"title\":\"A\",\"body\":\"one\"}");
        call("Firebase.message", "{\"title\":\"B\",\"body\":\"two\"}");
        // Two messages are saved before the delete job, so the empty list afterwards shows that
        // delete clears all of them, not just the latest.
        call("Notification.delete", "");
        assertTrue(NotificationUtil.getNotificationMessages().isEmpty());
        // The next message starts a new list: a single message, no inbox.
        call("Firebase.message", "{\"title\":\"C\",\"body\":\"three\"}");
        // The fresh list holds only C, so number is 1 and EXTRA_TEXT_LINES is absent, as in a
        // single-message notification.
        assertEquals(1, onlyNotification().number);
        assertNull(onlyNotification().extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));

        device.call("Notification.click", "");
        // Idling the main looper runs the work queued by the click; without it the started
        // activity may not yet be recorded when it is read below.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The click, like delete, leaves the saved message list empty.
        assertTrue(NotificationUtil.getNotificationMessages().isEmpty());
    }

    // The app launched from a notification carrying goat_firebase_message (and a URL) opens the URL.
    @Test
    public void launchFromANotificationWithAUrlOpensIt() throws Exception {
        // goat_firebase_message marks the launch as coming from a push, and goat_click_open_url
        // carries the page to open.
        Intent launch = new Intent(app, MainActivity.class)
                .putExtra("goat_firebase_message", "1")
                .putExtra("goat_click_open_url", "https://example.com/event");
        // setup takes MainActivity through create, start and resume with this intent; the idle
        // that follows lets any work it posted run.
        Robolectric.buildActivity(MainActivity.class, launch).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        // The next activity started is a VIEW of exactly the given URL.
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://example.com/event"), started.getData());
        // The saved message was the clicked one and is gone with its notification.
        assertTrue(NotificationUtil.getNotificationMessages().isEmpty());
    }

    // A new token is kept and the next login uploads it for the user.
    @Test
    public void newTokenIsUploadedAtTheNextLogin() throws Exception {
        // nanoTime makes the token, and so the cache key checked below, distinct from any other
        // test's.
        String token = "fcm-" + System.nanoTime();
        // The newToken job stores the token in the PushTokenManager singleton, which the next line
        // reads back.
        call("Firebase.newToken", token);
        assertEquals(token, PushTokenManager.getInstance().getPushToken());
        call("doLogin", "{\"userType\":\"quick\"}");
        String userId = userInfo("loginResult").get("userId").getAsString();
        // Written only when the server accepted the upload of this user's token.
        assertTrue(Cache.getInstance().getFileCache(app).readBoolean("firebase-" + userId + "-" + token, false));
    }

    // Title and body only when present, data as a HashMap; a message with no title is shown under the app's name.
    @Test
    public void parserLeavesOutMissingPartsAndTheAppNameStandsInForTheTitle() throws Exception {
        // The message is built with a null title, a body and a one-entry data map.
        Map<String, Object> parsed = new MessageParser().parse(new RemoteMessage(null, "only body", Collections.singletonMap("a", "b")));
        assertFalse(parsed.containsKey("title"));
        assertEquals("only body", parsed.get("body"));
        // The given data was a singleton map, so checking for exactly HashMap shows the parser
        // builds its own copy.
        assertEquals(HashMap.class, parsed.get("data").getClass());
        assertEquals("b", ((Map<?, ?>) parsed.get("data")).get("a"));
        // With null data the parser still puts in an empty map rather than leaving data out.
        parsed = new MessageParser().parse(new RemoteMessage("only title", null, null));
        assertEquals("only title", parsed.get("title"));
        assertFalse(parsed.containsKey("body"));
        assertTrue(((Map<?, ?>) parsed.get("data")).isEmpty());

        // The JSON has no title key, so the notification's title must come from the app_name
        // string.
        call("Firebase.message", "{\"body\":\"no title\"}");
        Notification n = onlyNotification();
        assertEquals(app.getString(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("no title", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    // goat_not_show_message hides a message; a game dispatcher named in the push settings sees each one
    // and may consume it; a name that is no class is ignored.
    @Test
    public void notShowAndDispatcherBranches() throws Exception {
        // No dispatcher is named yet, so goat_not_show_message alone keeps the message from being
        // shown.
        call("Firebase.message", "{\"title\":\"T\",\"body\":\"hidden\",\"data\":{\"goat_not_show_message\":\"1\"}}");
        assertEquals(0, notificationManager().getActiveNotifications().length);

        // The name is the nested class's binary name, with a dollar sign before GameDispatcher.
        // With consume true, onMessage reports the message as taken and nothing is posted.
        nameDispatcher(GameDispatcher.class.getName());
        GameDispatcher.consume = true;
        call("Firebase.message", "{\"title\":\"T\",\"body\":\"consumed\",\"data\":{\"k\":\"v\"}}");
        assertEquals(0, notificationManager().getActiveNotifications().length);
        // The data map prints as {k=v}; index 0 is the first call the dispatcher saw.
        assertEquals("onMessage consumed {k=v}", GameDispatcher.calls.get(0));

        GameDispatcher.consume = false;
        // The log shows this hidden message at index 2, so the dispatcher was called twice for it,
        // with onNotShowMessage second.
        call("Firebase.message", "{\"title\":\"T\",\"body\":\"hidden\",\"data\":{\"goat_not_show_message\":\"1\"}}");
        assertEquals(0, notificationManager().getActiveNotifications().length);
        assertEquals("onNotShowMessage hidden {goat_not_show_message=1}", GameDispatcher.calls.get(2));

        // With consume false the message passes through onMessage and is shown. Four calls means
        // one per message since the naming, plus the onNotShowMessage call.
        call("Firebase.message", "{\"title\":\"T\",\"body\":\"passed on\"}");
        assertEquals("passed on", onlyNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(4, GameDispatcher.calls.size());

        // A name that loads no class leaves the message to be shown as if no dispatcher were set.
        nameDispatcher("com.example.NoSuchDispatcher");
        call("Firebase.message", "{\"title\":\"T\",\"body\":\"no dispatcher\"}");
        assertEquals("no dispatcher", onlyNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    // The notify id and the icon come from the app's meta-data, else 100 and the app icon; no icon at all -> nothing.
    @Test
    public void notifyIdAndIconFallBackWhenTheMetaDataIsMissing() throws Exception {
        // With the manifest's meta-data in place, the notify id is 1001 and the icon is
        // goat_notify_icon.
        call("Firebase.message", "{\"title\":\"T\",\"body\":\"configured\"}");
        StatusBarNotification posted = notificationManager().getActiveNotifications()[0];
        assertEquals(1001, posted.getId());
        assertEquals(R.drawable.goat_notify_icon, posted.getNotification().getSmallIcon().getResId());
        notificationManager().cancelAll();

        // Robolectric's mutable package info exposes the meta-data bundle the app reads, so keys
        // removed here vanish for the next message.
        Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        metaData.remove("com.goat.message.default_notify_id");
        metaData.remove("com.google.firebase.messaging.default_notification_icon");
        call("Firebase.message", "{\"title\":\"T\",\"body\":\"defaults\"}");
        posted = notificationManager().getActiveNotifications()[0];
        // Without the id key the id falls back to NotificationUtil's constant, and without the
        // icon key the application's own icon, goat_app_icon, is used.
        assertEquals(NotificationUtil.DEFULT_NOTIFY_ID, posted.getId());
        assertEquals(R.drawable.goat_app_icon, posted.getNotification().getSmallIcon().getResId());
        notificationManager().cancelAll();
        // Clearing the list makes the emptiness check below depend only on the next message.
        NotificationUtil.clearNotificationMessages();

        // An application icon of 0 leaves no icon at all. The message is then neither posted nor
        // saved in the list.
        app.getApplicationInfo().icon = 0;
        call("Firebase.message", "{\"title\":\"T\",\"body\":\"no icon\"}");
        assertEquals(0, notificationManager().getActiveNotifications().length);
        assertTrue(NotificationUtil.getNotificationMessages().isEmpty());
    }

    /** A game's dispatcher, created by name; records its calls. */
    public static class GameDispatcher implements MessageDispatcher {
        static boolean consume;
        static final List<String> calls = new ArrayList<>();

        @Override
        public boolean onMessage(Context context, String body, Map<String, String> data) {
            // Body and data are logged as one string, so tests compare whole entries such as
            // "onMessage consumed {k=v}".
            calls.add("onMessage " + body + " " + data);
            // Returning true tells the SDK the message is consumed, so no notification is posted.
            return consume;
        }

        @Override
        public void onNotShowMessage(Context context, String body, Map<String, String> data) {
            calls.add("onNotShowMessage " + body + " " + data);
        }
    }

    /** The game's dispatcher class name, where the push settings (PushSPUtil) keep it. */
    private void nameDispatcher(String className) {
        // The name goes under goat_message_dispatcher_class_name in the goat_push preferences;
        // commit writes before returning, so the next message sees it.
        app.getSharedPreferences("goat_push", Context.MODE_PRIVATE).edit()
                .putString("goat_message_dispatcher_class_name", className).commit();
    }

    private Notification onlyNotification() {
        StatusBarNotification[] shown = notificationManager().getActiveNotifications();
        // This fails the test unless exactly one notification is active, so callers may safely
        // take the first.
        assertEquals(1, shown.length);
        return shown[0].getNotification();
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
