package com.ralbetor.rdchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import com.ralbetor.rdchat.activities.MainActivity;
import com.ralbetor.rdchat.activities.MegaphoneAddCategoryActivity;
import com.ralbetor.rdchat.activities.MegaphoneAddFormActivity;
import com.ralbetor.rdchat.app.AppController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import backend.Store;

/**
 * Posting a megaphone (photo from the app's gallery, text or a recorded voice) from the
 * feed page's "new megaphone" button, and the free VIP trial for the first voice megaphone.
 */
public class MegaphoneAddTest extends MegaphoneAppTest {

    /**
     * The device's part: a photo in the media store (its file where the store puts it), the storage the form records to
     * (/sdcard/Download/), a microphone that delivers a tone in real time, and media durations
     * for the player (128 kbit/s mp3 files).
     */
    @Before
    public void device() throws Exception {
        BufferedImage img = new BufferedImage(640, 640, BufferedImage.TYPE_INT_RGB);
        android.content.ContentValues row = new android.content.ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "DCIM_0001.png");
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        android.net.Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        android.database.Cursor c = app.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        c.moveToFirst();
        File photo = new File(c.getString(0));
        photo.getParentFile().mkdirs();
        ImageIO.write(img, "png", photo);
        c.close();
        assertTrue(new File("/sdcard/Download").isDirectory() || new File("/sdcard/Download").mkdirs());
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            int t;

            @Override
            public int readInShortArray(short[] buf, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++, t++) {
                    buf[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * t / 16000.0));
                }
                try {
                    Thread.sleep(size * 1000L / 16000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
                (int) (new File(source.toString()).length() * 8 / 128), 0));
    }

    @After
    public void quietMicrophone() {
        ShadowAudioRecord.clearSource();
    }

    /** The form started from the feed page's button, its photo picked in the app's gallery. */
    Activity formWithPhoto(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.pager);
        pager.setCurrentItem(2);
        idleUntil(() -> shown(root(main), R.id.new_megaphone_button) != null);
        click(root(main), R.id.new_megaphone_button);
        Intent formIntent = awaitStarted(main);
        assertEquals(MegaphoneAddFormActivity.class.getName(), formIntent.getComponent().getClassName());
        Activity form = start(formIntent);

        Intent pick = awaitStarted(form);
        // the system resolves the app's own action to its gallery
        android.content.pm.ActivityInfo picker = app.getPackageManager().resolveActivity(pick, 0).activityInfo;
        Activity gallery = start(new Intent(pick).setClassName(picker.packageName, picker.name));
        GridView grid = gallery.findViewById(R.id.gridGallery);
        grid.performItemClick(null, 0, 0);
        shadowOf(form).receiveResult(pick, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        return form;
    }

    /** Picks "text" or "voice" on the category screen the form opened. */
    void category(Activity form, int row) {
        Intent intent = awaitStarted(form);
        assertEquals(MegaphoneAddCategoryActivity.class.getName(), intent.getComponent().getClassName());
        Activity category = start(intent);
        category.findViewById(row).performClick();
        root(category).findViewById(R.id.tv_custom_title_right).performClick();
        shadowOf(form).receiveResult(intent, shadowOf(category).getResultCode(), shadowOf(category).getResultIntent());
    }

    /** The form's "done", then "save" in the preview. */
    void save(Activity form) {
        root(form).findViewById(R.id.tv_custom_title_right).performClick();
        idleUntil(() -> dialog() != null && dialog().findViewById(R.id.megaphone_preview_save_button) != null);
        dialog().findViewById(R.id.megaphone_preview_save_button).performClick();
    }

    /** A plain (non-CustomDialog) dialog showing, as the VIP trial dialogs are. */
    static Dialog plainDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && !(d instanceof com.ralbetor.rdchat.util.CustomDialog) ? d : null;
    }

    @Test
    public void aTextMegaphoneIsPostedWithItsPhotoAndListedToOthers() {
        Store.Member me = member("me", "M", 1990, 82, 8201);
        Store.Member bea = member("bea");
        MainActivity main = startAs(me);

        Activity form = formWithPhoto(main);
        category(form, R.id.megaphone_category_text);
        EditText text = form.findViewById(R.id.megaphone_addform_text1);
        assertEquals(View.VISIBLE, text.getVisibility());
        text.setText("hello from me");
        // saving is refused until the upload has answered
        idleUntilAnswered();
        save(form);
        idleUntil(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        Store.Post p = server.store.latestMegaphone(bea.mbrSeq, me.mbrSeq);
        assertEquals("hello from me", p.cont);
        assertNull(p.voice);
        assertTrue(server.store.files.containsKey("megaphone/" + p.img));

        // bea, starting the app, is shown it
        main.finish();
        View root = root(startAs(bea));
        showsMegaphoneOf(root, "hello from me");
        assertEquals("me", text(root, R.id.main_megaphone_nickname_view));
    }

    @Test
    public void aFirstVoiceMegaphoneOfANonVipEarnsTheFreeVipTrial() throws Exception {
        Store.Member me = member("me", "M", 1990, 82, 8201);
        MainActivity main = startAs(me);

        Activity form = formWithPhoto(main);
        category(form, R.id.megaphone_category_voice);
        assertEquals(View.VISIBLE, form.findViewById(R.id.megaphone_addform_option_voice_area).getVisibility());
        // not given yet: the trial is announced
        idleUntil(() -> plainDialog() != null && plainDialog().findViewById(R.id.popup_voice_megaphone_vip_before_button) != null);
        plainDialog().findViewById(R.id.popup_voice_megaphone_vip_before_close).performClick();

        // under a second is too short: the recording is reset
        record(form, 500);
        root(form).findViewById(R.id.tv_custom_title_right).performClick();
        assertEquals(app.getString(R.string.error_short_message), ShadowToast.getTextOfLatestToast());
        assertEquals("00:00", textOf(form, R.id.megaphone_rec_msg));

        record(form, 4500);
        assertEquals("00:04", textOf(form, R.id.megaphone_rec_msg));
        assertEquals(View.VISIBLE, form.findViewById(R.id.megaphone_addform_voice_area).getVisibility());
        // saving is refused until the upload has answered
        idleUntilAnswered();
        root(form).findViewById(R.id.tv_custom_title_right).performClick();
        View saveButton = dialog().findViewById(R.id.megaphone_preview_save_button);
        assertFalse(saveButton.isEnabled());
        // the recording is encoded to mp3 and uploaded before the post is saved
        idleUntil(() -> server.store.files.keySet().stream().anyMatch(k -> k.startsWith("voice/") && k.endsWith(".mp3")));
        byte[] mp3 = server.store.files.entrySet().stream().filter(e -> e.getKey().startsWith("voice/"))
                .findFirst().get().getValue().data();
        assertTrue(mp3.length > 1000 && (mp3[0] == (byte) 0xFF || (mp3[0] == 'I' && mp3[1] == 'D' && mp3[2] == '3')));
        // the voice upload's answer names the file the post gives, and lets it be saved
        idleUntilAnswered();
        assertTrue(saveButton.isEnabled());
        saveButton.performClick();

        // the post, then the trial granted and shown; closing it ends the form
        idleUntil(() -> plainDialog() != null && plainDialog().findViewById(R.id.popup_voice_megaphone_vip_after_button) != null);
        Store.Post p = server.store.latestMegaphone(-1, me.mbrSeq);
        assertTrue(p.voice.endsWith(".mp3"));
        idleUntil(() -> server.store.member(me.mbrSeq).gifted);
        assertEquals("Y", server.store.refresh(server.store.member(me.mbrSeq)).itemPremium);
        plainDialog().findViewById(R.id.popup_voice_megaphone_vip_after_close).performClick();
        idleUntil(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
    }

    @Test
    public void aMemberWhoHadTheTrialIsNotOfferedItAgain() {
        Store.Member me = member("me", "M", 1990, 82, 8201);
        server.store.provideGift(me.mbrSeq, "Free VIP ticket");
        // the trial month is over
        me.vipUntil = java.time.LocalDate.now().minusDays(1);
        MainActivity main = startAs(me);

        Activity form = formWithPhoto(main);
        category(form, R.id.megaphone_category_voice);
        idleUntil(() -> "Y".equals(AppController.coreLogic.getPref("PREF_VALUE_ITEM_PROVIDE_VIP")));
        assertNull(plainDialog());
    }

    /** Taps record, lets the given time pass, taps stop. */
    static void record(Activity form, long millis) throws InterruptedException {
        form.findViewById(R.id.megaphone_rec_button).performClick();
        Thread.sleep(Math.min(millis, 1000));
        for (int i = 0; i < millis / 100; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        form.findViewById(R.id.megaphone_rec_button).performClick();
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }
}
