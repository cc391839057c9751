/*
 * Drives the app's FireBaseMessagingService with hand-built FCM messages, then checks the
 * notification it posts and the screen its tap opens. Each test first fakes the top activity of
 * the running task through the shadow ActivityManager, because the tap target depends on it. With
 * the app's own screen on top, the tap goes straight to the feed or web page. With a launcher on
 * top, it goes through SplashActivity and MainActivity to the same place. onTop is therefore
 * called before receive, and notifications are then looked up by id, which for posts and notices
 * is the bbsSeq sent in the data.
 */
package com.ralbetor.rdchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.messaging.RemoteMessage;
import com.ralbetor.rdchat.activities.FeedViewActivity;
import com.ralbetor.rdchat.activities.MainActivity;
import com.ralbetor.rdchat.activities.SplashActivity;
import com.ralbetor.rdchat.activities.WebViewActivity;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.service.FireBaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Collections;

import backend.Store;

/** A push message, its notification and where its tap leads. */
public class PushTest extends AppTest {

    /**
     * Uses the test application's NotificationManager, whose Robolectric shadow keeps the posted
     * notifications for lookup by id.
     */
    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
    }

    /** What the device reports as the top activity of the running task. */
    private void onTop(ComponentName top) {
        // Builds one fake task whose topActivity is the given component; setTasks replaces the
        // shadow's list, so the latest onTop call is the one in force.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = top;
        shadowOf((ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /**
     * Convenience form for a live activity, which reports its own component as the top.
     */
    private void onTop(Activity activity) {
        onTop(activity.getComponentName());
    }

    /** An FCM message with a notification part and the app's data keys, handed to the app's service. */
    private static void receive(String title, String msg, String bbsSeq, String destination) {
        // The gcm.n.* keys give the RemoteMessage a notification part with title and body. The
        // plain keys title, msg, bbsSeq and, when given, DestinationActivity form its data map.
        Bundle b = new Bundle();
        b.putString("gcm.n.e", "1");
        b.putString("gcm.n.title", title);
        b.putString("gcm.n.body", msg);
        b.putString("title", title);
        b.putString("msg", msg);
        b.putString("bbsSeq", bbsSeq);
        // A null destination leaves the key out rather than storing null, as in the post and
        // notice tests.
        if (destination != null) {
            b.putString("DestinationActivity", destination);
        }
        // setupService creates a fresh service and runs its onCreate for every message;
        // onMessageReceived is then called directly on the test thread.
        Robolectric.setupService(FireBaseMessagingService.class).onMessageReceived(new RemoteMessage(b));
    }

    /**
     * contentIntent is a PendingIntent; its shadow returns the wrapped Intent, so the tap target
     * can be checked and started without a real tap.
     */
    private static Intent tap(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void aMessageAboutAPostShowsANotificationWhoseTapOpensThePost() {
        Store.Member ann = member("ann@example.com", "ann", "F", 1995);
        Store.Post post = server.store.createFeed(ann.mbrSeq, "sunset at the beach", "", "place");
        MainActivity main = startAs(ann);
        onTop(main);

        receive("bob commented", "bob: nice!", String.valueOf(post.bbsSeq), null);

        // The notification is posted under the post's bbsSeq as its id; an unused id gives null,
        // and the next line then fails.
        Notification n = shadowOf(notifications()).getNotification(post.bbsSeq);
        assertEquals("bob commented", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("bob: nice!", n.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(notifications().getNotificationChannel(n.getChannelId()));
        // Handling the message takes a wake lock that is still held when onMessageReceived
        // returns.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        Intent intent = tap(n);
        assertEquals(FeedViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(post.bbsSeq, intent.getIntExtra("PARAM_FEED_SEQ", 0));

        // The feed screen loads the post from the fake server, so the test waits until the caption
        // appears anywhere in its view tree.
        Activity view = start(intent);
        idleUntil(() -> texts(view.getWindow().getDecorView()).contains("sunset at the beach"));
    }

    @Test
    public void whileTheAppIsNotInFrontTheTapGoesThroughTheSplashToThePost() {
        Store.Member ann = member("ann@example.com", "ann", "F", 1995);
        Store.Post post = server.store.createFeed(ann.mbrSeq, "sunset at the beach", "", "place");
        // Only the stored member number is set and no activity is started, so a launcher can be
        // reported on top as if the app were in the background.
        AppController.coreLogic.setMemberSeq(ann.mbrSeq);
        onTop(new ComponentName("com.android.launcher", "com.android.launcher.Launcher"));

        receive("bob liked your post", "", String.valueOf(post.bbsSeq), null);

        Intent intent = tap(shadowOf(notifications()).getNotification(post.bbsSeq));
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        // Runs the splash and takes the activity it went on to, MainActivity. That screen in turn
        // queues the feed screen for the same post.
        Activity main = next(start(intent));
        assertTrue(main instanceof MainActivity);
        Intent feed = shadowOf(main).getNextStartedActivity();
        assertEquals(FeedViewActivity.class.getName(), feed.getComponent().getClassName());
        assertEquals(post.bbsSeq, feed.getIntExtra("PARAM_FEED_SEQ", 0));
    }

    @Test
    public void chatMessagesShareOneNotificationWhoseTapOpensTheChatPage() {
        Store.Member ann = member("ann@example.com", "ann", "F", 1995);
        onTop(startAs(ann));

        // Chat messages carry an empty bbsSeq and name ConversationActivity as the destination.
        receive("bob", "hello", "", "ConversationActivity");
        receive("bob", "are you there?", "", "ConversationActivity");

        // Both chat messages end in one notification under id 1, with the second message's text
        // replacing the first.
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
        Notification n = shadowOf(notifications()).getNotification(1);
        assertEquals("are you there?", n.extras.getString(Notification.EXTRA_TEXT));
        Intent intent = tap(n);
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        MainActivity main = (MainActivity) next(start(intent));
        // The splash route opens the main screen on pager page 1.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void aNoticeMessageOpensTheNoticeListInFrontOrThroughTheSplash() {
        Store.Member ann = member("ann@example.com", "ann", "F", 1995);
        MainActivity main = startAs(ann);
        onTop(main);
        // The notice uses -87 as its bbsSeq and notification id. It is sent twice: first with the
        // main screen on top, then with a launcher on top.
        receive("Notice", "new feed categories", "-87", null);
        Intent intent = tap(shadowOf(notifications()).getNotification(-87));
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        Activity page = start(intent);
        assertTrue(shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl().contains("/notice/list.do?"));

        onTop(new ComponentName("com.android.launcher", "com.android.launcher.Launcher"));
        receive("Notice", "new feed categories", "-87", null);
        // Posting again under the same id replaces the first notification, so this lookup returns
        // the newer one, whose tap goes through the splash.
        intent = tap(shadowOf(notifications()).getNotification(-87));
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        // The main screen passes the list address to the web view as an extra; it is not loaded
        // yet.
        Intent list = shadowOf(next(start(intent))).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), list.getComponent().getClassName());
        assertTrue(list.getStringExtra("PARAM_WEBVIEW_URL").contains("/notice/list.do?"));
    }
}
