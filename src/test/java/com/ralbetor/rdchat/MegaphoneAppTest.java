/*
 * Helpers for the megaphone tests: they seed the test server's store with members, located posts
 * and photo files, then find what the app shows through Robolectric's view, dialog and
 * started-activity records. Most lookups return null instead of failing, so callers can hand them
 * to idleUntil and poll while the main looper runs until the asynchronous answer is on screen. The
 * await helpers wrap this: they poll for a dialog or a started intent and hand it back. Each
 * test's state is the server store plus what Robolectric records for the current run.
 */
package com.ralbetor.rdchat;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbetor.rdchat.activities.MainActivity;
import com.ralbetor.rdchat.fragments.MainFragment2;
import com.ralbetor.rdchat.util.CustomDialog;

import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.List;

import javax.imageio.ImageIO;

import backend.Store;

/** Helpers of the megaphone tests: members with a place, megaphones on the server, dialogs, views. */
public abstract class MegaphoneAppTest extends AppTest {

    /** A finished member living in Seoul (countrySeq 82) or in another country's first region. */
    Store.Member member(String name, String gender, int birthYear, int countrySeq, int regionSeq) {
        // The address is the name plus a fixed domain, and the place is stored as decimal strings,
        // so member("jun", "F", 1995, 81, 8101) gets country "81" and region "8101".
        Store.Member m = member(name + "@example.com", name, gender, birthYear);
        server.store.setLocation(m, String.valueOf(countrySeq), String.valueOf(regionSeq), false);
        return m;
    }

    Store.Member member(String name) {
        // The default is a woman born 1995 in country 82, region 8201, the same place the tests
        // give their own member, so she passes a local filter.
        return member(name, "F", 1995, 82, 8201);
    }

    Store.Post megaphone(Store.Member m, String text) {
        // A text-only post: its image name is empty, and the voice and the last argument are null.
        return server.store.createMegaphone(m.mbrSeq, text, "", null, null);
    }

    /**
     * Opaque ARGB values with alpha FF, the form Bitmap.getPixel returns, so photoPixel results
     * can be compared to them directly.
     */
    static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF;

    /** A 64 px PNG, red on the left half and blue on the right (so a blur shows), served from the file area. */
    Store.Post photoMegaphone(Store.Member m, String text, String voice) throws Exception {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                // Columns 0 to 31 are red and 32 to 63 are blue, so pixel 31 is the last red one
                // before the seam.
                img.setRGB(x, y, x < 32 ? RED : BLUE);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        // The name comes from the poster's seq, so two photo posts by one member share one file
        // name.
        String name = "m" + m.mbrSeq + ".png";
        // The file is stored in the "megaphone" area before the post names it, so the app can load
        // it as soon as it gets the post.
        server.store.putFile("megaphone", name, "image/png", out.toByteArray());
        return server.store.createMegaphone(m.mbrSeq, text, name, voice, null);
    }

    static String text(View root, int id) {
        TextView v = shown(root, id);
        // Null while the view is not shown, so showsMegaphoneOf can poll through that state
        // instead of throwing.
        return v == null ? null : v.getText().toString();
    }

    /** A pixel of row 10 of the card's photo, once it is shown (the placeholder is larger). */
    static int photoPixel(View root, int x) {
        idleUntil(() -> photo(root) != null && photo(root).getWidth() == 64);
        return photo(root).getPixel(x, 10);
    }

    static Bitmap photo(View root) {
        // Any drawable that is not a BitmapDrawable, including none, yields null, and photoPixel
        // keeps waiting.
        Drawable d = ((ImageView) shown(root, R.id.main_megaphone_image_inner)).getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    static String textOf(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static View root(Activity a) {
        // The decor view covers the whole window, not only the content view.
        return a.getWindow().getDecorView();
    }

    static void showsMegaphoneOf(View root, String text) {
        idleUntil(() -> text.equals(text(root, R.id.main_megaphone_text)));
    }

    static void click(View root, int id) {
        View v = shown(root, id);
        // The message names the raw resource id as an int.
        assertNotNull("no shown view " + id, v);
        v.performClick();
    }

    /** The app's CustomDialog shown last and still showing, or null. */
    static CustomDialog dialog() {
        List<Dialog> all = ShadowDialog.getShownDialogs();
        // Scans newest first and skips dismissed dialogs, so a closed confirm dialog under a new
        // one is never returned.
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i) instanceof CustomDialog && all.get(i).isShowing()) {
                return (CustomDialog) all.get(i);
            }
        }
        return null;
    }

    static CustomDialog awaitDialog(String textPart) {
        // dialog() is evaluated again after the wait, so it returns whatever CustomDialog is
        // newest at that moment.
        idleUntil(() -> dialog() != null && texts(root(dialog())).contains(textPart));
        return dialog();
    }

    /** Runs the main looper for that many seconds of its clock. */
    static void idleFor(long seconds) {
        // The paused looper runs only the posted work that falls due in that span; for example,
        // idleFor(6) covers one run of a task repeated every 5 s.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(seconds));
    }

    static View root(Dialog d) {
        return d.getWindow().getDecorView();
    }

    static Intent awaitStarted(Activity a) {
        // A one-slot array, because the lambda cannot assign a local. getNextStartedActivity
        // removes the intent it returns, so each call waits for a start it has not yet seen.
        final Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
        return started[0];
    }

    static MainFragment2 page(MainActivity main) {
        // Returns the first MainFragment2 in the fragment manager's list.
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainFragment2) {
                return (MainFragment2) f;
            }
        }
        throw new AssertionError("no megaphone page");
    }
}
