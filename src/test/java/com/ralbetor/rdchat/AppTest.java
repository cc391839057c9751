package com.ralbetor.rdchat;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.android.volley.RequestQueue;
import com.facebook.internal.FacebookInitProvider;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.ralbetor.rdchat.activities.MainActivity;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.app.CoreLogic;
import com.ralbetor.rdchat.app.CoreViews;
import com.ralbetor.rdchat.app.Globals;
import com.ralbetor.rdchat.util.Utils;

import org.chat21.android.core.ChatManager;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.Store;

/**
 * Runs the app in Robolectric against the backend replacement (stubs/server): each test gets a new
 * server, the app's requests go to it (rdchat.server), and the host's part is done here: Firebase is
 * started with the process and the runtime permissions are granted, as on a device.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected BackendServer server;
    protected Application app;

    @Before
    public void startHost() throws Exception {
        server = BackendServer.start();
        System.setProperty("rdchat.server", server.url());
        app = RuntimeEnvironment.getApplication();
        // the content providers Android starts with the process
        if (FirebaseApp.getApps(app).isEmpty()) {
            FirebaseApp.initializeApp(app);
        }
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.ralbetor.rdchat.FacebookInitProvider");
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
    }

    @After
    public void stopHost() throws Exception {
        // requests the last screens sent must not answer into the next test
        AppController.getInstance().getRequestQueue().cancelAll(request -> true);
        AppController.getInstance().getRequestQueue().stop();
        server.stop();
        System.clearProperty("rdchat.server");
        // the app's singletons and the Firebase stand-ins live as long as the test JVM: start clean
        for (Class<?> c : new Class<?>[]{CoreLogic.class, CoreViews.class, Globals.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        ChatManager.getInstance().dispose();
        FirebaseAuth.resetForTests();
        FirebaseDatabase.resetForTests();
        FirebaseApp.clearInstancesForTest();
    }

    /** Runs the main looper (where Volley answers and Firebase callbacks arrive) until cond holds. */
    public static void idleUntil(BooleanSupplier cond) {
        long deadline = System.currentTimeMillis() + 15_000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the looper until every request sent so far has been answered and its answer handled, then what is due. */
    static void idleUntilAnswered() {
        try {
            Field f = RequestQueue.class.getDeclaredField("mCurrentRequests");
            f.setAccessible(true);
            Set<?> inFlight = (Set<?>) f.get(AppController.getInstance().getRequestQueue());
            idleUntil(() -> {
                synchronized (inFlight) {
                    return inFlight.isEmpty();
                }
            });
            shadowOf(Looper.getMainLooper()).idle();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the activity the manifest names as launcher, as the home screen does. */
    public Activity launchApp() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(launch);
    }

    /**
     * A member who finished onboarding (profile, chat account, voice greeting) on the server, with a
     * Firebase account and chat contact like the app makes; countries/regions from the server's data.
     */
    public Store.Member member(String email, String ninm, String gender, int birthYear) {
        Store.Member m = server.store.addMember(email, Utils.getKeyEnc("secret1"), ninm, gender, birthYear, 82, 8201);
        m.selfMegaphoneYN = "Y";
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(m.email, m.pwd);
        m.firebaseChatUid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Map<String, Object> contact = new HashMap<>();
        contact.put("email", m.email);
        contact.put("firstname", ninm);
        contact.put("uid", m.firebaseChatUid);
        FirebaseDatabase.getInstance().getReferenceFromUrl(app.getString(R.string.chat_firebase_url))
                .child("apps").child(app.getString(R.string.chat_firebase_appId)).child("contacts").child(m.firebaseChatUid)
                .setValue(contact);
        FirebaseAuth.getInstance().signOut();
        return m;
    }

    /**
     * Starts the app as that member (his seq stored, as after sign-up) and follows the start to the main
     * screen.
     */
    public MainActivity startAs(Store.Member m) {
        AppController.coreLogic.setMemberSeq(m.mbrSeq);
        Activity splash = launchApp();
        return (MainActivity) next(splash);
    }

    /** Creates, starts and resumes the activity an intent names. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the activity starts another one, and starts that one. */
    public static Activity next(Activity from) {
        final Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return start(started[0]);
    }

    /** The shown view with this id (pages of a pager repeat ids), or null. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T shown(View root, int id) {
        if (root.getId() == id && root.isShown()) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T v = shown(((ViewGroup) root).getChildAt(i), id);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Clicks the shown view whose text is exactly this. */
    public static void clickText(View root, String text) {
        View v = withText(root, text);
        if (v == null) {
            throw new AssertionError("no view shows " + text);
        }
        v.performClick();
    }

    private static View withText(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Every text shown in a view tree, one per line. */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
