/*
 * Exercises the settings (my page) screen and the profile screens it opens, against the in-memory
 * backend store. It covers the header counts and place, the profile photo pager (pick, crop,
 * upload, make default, delete), and the nickname, birth year, place and interest forms. Each
 * change is made through view clicks and dialogs, then checked both on screen and in the store's
 * member record. Sub-screens are started by hand from the intents their caller queued, and their
 * results are handed back with returnResult, because Robolectric does not deliver activity results
 * between them by itself.
 */
package com.ralbetor.rdchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ralbetor.rdchat.activities.SettingActivity;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.fragments.SettingFragment;
import com.ralbetor.rdchat.fragments.SettingProfileItemFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.stream.Collectors;

import backend.Store;

/** Settings (my page) with its profile photos, the profile form and the interests. */
public class SettingProfileTest extends WallSettingsTestBase {

    /** The photo pages the settings pager holds now, by position. */
    private static List<Fragment> photoPages(SettingActivity s) {
        // Keeps only pages that have a view and sorts them by their pos argument, so index 0 is
        // the lowest position whatever order the fragment manager lists them in.
        return s.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SettingProfileItemFragment && f.getView() != null)
                .sorted((a, b) -> a.getArguments().getInt("pos") - b.getArguments().getInt("pos"))
                .collect(Collectors.toList());
    }

    /** Taps the photo of the pager page at that position and returns the option dialog it shows. */
    private static Dialog tapPhoto(SettingActivity s, int pos) {
        // get(pos) indexes the sorted list, so it matches the pager position only while every page
        // has a view; callers wait for that first.
        photoPages(s).get(pos).getView().findViewById(R.id.setting_profile_image).performClick();
        // The option dialog is taken as the latest dialog shown after the click.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Lets the pager's smooth scroll run to its end, as the frames on a device do (Robolectric draws
     * no frames, so computeScroll is called here once the time has passed).
     */
    private static void finishScroll(ViewPager pager) {
        // Waits out 700 ms of wall time by idling the looper; the scroll's own duration is not
        // read, so the scroll is taken to be over within that span.
        long until = System.currentTimeMillis() + 700;
        idleUntil(() -> System.currentTimeMillis() > until);
        // One computeScroll after that time lets the pager's scroller finish, so the pager settles
        // on its target page.
        pager.computeScroll();
    }

    /** Hands the result the callee set back to the caller that started it. */
    private static void returnResult(Activity caller, Intent request, Activity callee) {
        // Code and data come from the callee's shadow, so this only carries a result after the
        // callee has called setResult, usually before finishing.
        shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    @Test
    public void theWallGearOpensMyPageWithPhotosCountsAndVolts() {
        Store.Member m = member("ann@example.com", "ann", "F", 1995);
        Store.Member bob = member("bob@example.com", "bob", "M", 1990);
        // The codes 82 and 8201 are checked below as the text "Seoul, Korea".
        server.store.setLocation(m, "82", "8201", false);
        Store.Post feed = server.store.createFeed(m.mbrSeq, "my day", "", "food");
        server.store.addComment(m.mbrSeq, feed.bbsSeq, "nice");
        server.store.toggleHeart(bob.mbrSeq, feed.bbsSeq);
        server.store.addVolts(m.mbrSeq, 25, "gift");
        // A new member already has one profile image. It is read before the second is added and
        // then made the default, so the default is the older of two.
        Store.Post first = server.store.profileImages(m.mbrSeq).get(0);
        server.store.addProfileImage(m.mbrSeq, "second.png");
        server.store.setDefaultProfileImage(m.mbrSeq, first.bbsSeq);

        SettingActivity s = openSettings(m);
        // The photo pager fills asynchronously from the server; the header is checked once it
        // holds both images.
        idleUntil(() -> s.pager.getAdapter().getCount() == 2);
        assertEquals("ann", text(s, R.id.setting_nickname));
        assertEquals("Seoul, Korea", text(s, R.id.setting_location));
        assertEquals("1", text(s, R.id.setting_feed_count));
        assertEquals("1", text(s, R.id.setting_comment_count));
        assertEquals("1", text(s, R.id.setting_like_count));
        assertEquals("25", text(s, R.id.setting_volt_count));
        // the pager stands on the default (current) picture, the older one
        assertEquals(1, s.pager.getCurrentItem());
    }

    @Test
    public void aPhotoPickedFromTheGalleryIsCroppedUploadedAndBecomesTheCurrentOne() throws Exception {
        Store.Member m = member("ann@example.com", "ann", "F", 1995);
        SettingActivity s = openSettings(m);
        idleUntil(() -> s.pager.getAdapter().getCount() == 1);

        // The add button opens a dialog whose choose item queues a gallery pick intent; the test
        // answers that intent itself.
        s.findViewById(R.id.setting_profile_image_add_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_profile_image_choose).performClick();
        Intent pick = shadowOf(s).getNextStartedActivity();
        assertEquals("some.ACTION_PICK", pick.getAction());
        // A real 200×200 JPEG is written at the path returned in single_path, so the path the app
        // receives points at readable image data.
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/me.jpg");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(s).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("single_path", photo.getPath()));

        Intent crop = shadowOf(s).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop result carries an empty intent. The upload follows it, and the pager grows from
        // one page to two.
        shadowOf(s).receiveResult(crop, Activity.RESULT_OK, new Intent());

        idleUntil(() -> s.pager.getAdapter().getCount() == 2);
        // After the upload the new image is first in the store's list. Its name starts with
        // profile_, its file exists, and both the member record and AppController's cached member
        // point at it.
        String uploaded = server.store.profileImages(m.mbrSeq).get(0).img;
        assertTrue(uploaded, uploaded.startsWith("profile_") && server.store.file("profile", uploaded) != null);
        assertEquals(uploaded, m.img);
        assertEquals(uploaded, AppController.globals.getMember().getImg());
    }

    @Test
    public void aPhotoCanBeMadeTheDefaultAndAnotherDeleted() {
        Store.Member m = member("ann@example.com", "ann", "F", 1995);
        // The member's first image, which the test makes the default again and expects to survive
        // the deletes.
        String older = m.img;
        server.store.addProfileImage(m.mbrSeq, "second.png");
        SettingActivity s = openSettings(m);
        // Waits for both the adapter count and two pages with views, since tapPhoto indexes the
        // shown pages.
        idleUntil(() -> s.pager.getAdapter().getCount() == 2 && photoPages(s).size() == 2);
        finishScroll(s.pager);

        // Page 1 holds the older image here, so making it the default sets m.img back to older.
        tapPhoto(s, 1).findViewById(R.id.dialog_profile_image_set_default).performClick();
        idleUntil(() -> older.equals(m.img));
        // The cached member follows too, and the pager moves to the default picture, again at
        // position 1.
        idleUntil(() -> older.equals(AppController.globals.getMember().getImg()) && s.pager.getCurrentItem() == 1);
        finishScroll(s.pager);

        // the default picture is kept: its delete asks nothing of the server
        tapPhoto(s, 1).findViewById(R.id.dialog_profile_image_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_button_right).performClick();
        assertEquals(2, server.store.profileImages(m.mbrSeq).size());

        // Page 0 holds the second, non-default image; its delete goes through the confirm dialog
        // to the server.
        tapPhoto(s, 0).findViewById(R.id.dialog_profile_image_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.custom_dialog_button_right).performClick();
        idleUntil(() -> s.pager.getAdapter().getCount() == 1 && !confirm.isShowing());
        // Only the older, default image is left in the store.
        assertEquals(List.of(older), server.store.profileImages(m.mbrSeq).stream().map(p -> p.img).collect(Collectors.toList()));
    }

    /** Scrolls the list (once it is filled) until a row shows that text, and taps that row. */
    private static void tapRow(Activity a, int listId, String text) {
        ListView list = a.findViewById(listId);
        idleUntil(() -> list.getCount() > 0);
        // ListView builds views only for rows near its selection. The loop therefore jumps ahead
        // five rows at a time and waits for layout after each jump, until a row shows the text or
        // the end is passed.
        for (int i = 0; row(list, text) == null && i < list.getCount(); i += 5) {
            list.setSelection(i);
            idleUntil(() -> !list.isLayoutRequested());
        }
        tap(row(list, text));
    }

    @Test
    public void theProfileFormChangesNicknameBirthYearAndPlace() {
        Store.Member m = member("ann@example.com", "ann", "F", 1995);
        SettingActivity s = openSettings(m);
        // The profile form is its own activity; its intent is kept so its result can be returned
        // to settings at the end.
        s.findViewById(R.id.setting_item_profile).performClick();
        Intent profileIntent = shadowOf(s).getNextStartedActivity();
        Activity profile = start(profileIntent);

        profile.findViewById(R.id.setting_profile_nickname).performClick();
        Dialog nick = ShadowDialog.getLatestDialog();
        ((EditText) nick.findViewById(R.id.setting_dialog_ninkname)).setText("annie");
        nick.findViewById(R.id.custom_dialog_button_right).performClick();
        // The dialog closes only when the name is accepted (a name in use keeps it open), so this
        // wait also covers the server request.
        idleUntil(() -> !nick.isShowing());
        assertEquals("annie", text(profile, R.id.setting_profile_nickname));
        assertEquals("annie", m.ninm);

        profile.findViewById(R.id.setting_profile_birthyear).performClick();
        Intent ageIntent = shadowOf(profile).getNextStartedActivity();
        Activity age = start(ageIntent);
        // The birth-year list finishes itself once a row is tapped; its result is then handed to
        // the profile screen by hand.
        tapRow(age, R.id.listView, "1990");
        idleUntil(age::isFinishing);
        returnResult(profile, ageIntent, age);
        assertEquals("1990", text(profile, R.id.setting_profile_birthyear));
        assertEquals(1990, m.age);

        profile.findViewById(R.id.setting_profile_location).performClick();
        Intent countryIntent = shadowOf(profile).getNextStartedActivity();
        Activity country = start(countryIntent);
        // The place is chosen in two steps: a country list, then the region list it opens. Results
        // go back innermost first, region to country, then country to profile.
        tapRow(country, R.id.listView, "Japan");
        Intent regionIntent = shadowOf(country).getNextStartedActivity();
        Activity region = start(regionIntent);
        tapRow(region, R.id.listView, "Tokyo");
        idleUntil(region::isFinishing);
        returnResult(country, regionIntent, region);
        returnResult(profile, countryIntent, country);
        assertEquals("Tokyo, Japan", text(profile, R.id.setting_profile_location));
        // Japan is stored as country code 81, and the region is stored by its name.
        assertEquals("81", m.ctryCd);
        assertEquals("Tokyo", m.cityCdNm);

        // Back ends the profile screen; handing its result to settings is what brings the new
        // nickname and place to the header.
        profile.onBackPressed();
        returnResult(s, profileIntent, profile);
        assertEquals("annie", text(s, R.id.setting_nickname));
        assertEquals("Tokyo, Japan", text(s, R.id.setting_location));
    }

    @Test
    public void aNicknameInUseIsRefusedAndKept() {
        Store.Member m = member("ann@example.com", "ann", "F", 1995);
        member("bob@example.com", "bob", "M", 1990);
        SettingActivity s = openSettings(m);
        s.findViewById(R.id.setting_item_profile).performClick();
        Activity profile = start(shadowOf(s).getNextStartedActivity());

        profile.findViewById(R.id.setting_profile_nickname).performClick();
        Dialog nick = ShadowDialog.getLatestDialog();
        ((EditText) nick.findViewById(R.id.setting_dialog_ninkname)).setText("bob");
        nick.findViewById(R.id.custom_dialog_button_right).performClick();
        TextView error = nick.findViewById(R.id.setting_dialog_error_textview);
        // The error text is filled after the server answers, so the wait is for it to be shown and
        // non-empty.
        idleUntil(() -> error.isShown() && error.getText().length() > 0);
        assertEquals(profile.getString(R.string.error_nickname_exist), error.getText().toString());
        assertTrue(nick.isShowing());
        assertEquals("ann", m.ninm);
        assertEquals("ann", text(profile, R.id.setting_profile_nickname));
    }

    @Test
    public void interestsAreAddedDeletedAndSaved() {
        Store.Member m = member("ann@example.com", "ann", "F", 1995);
        // Interests are one comma-joined string on the member; two entries show as "2 interests".
        m.interest = "music,tennis";
        SettingActivity s = openSettings(m);
        s.findViewById(R.id.setting_item_profile).performClick();
        Activity profile = start(shadowOf(s).getNextStartedActivity());
        assertEquals("2 interests", text(profile, R.id.setting_profile_interest));

        profile.findViewById(R.id.setting_profile_interest).performClick();
        Intent interestIntent = shadowOf(profile).getNextStartedActivity();
        Activity interests = start(interestIntent);
        ((EditText) interests.findViewById(R.id.setting_interest_input)).setText("hiking");
        interests.findViewById(R.id.setting_interest_add).performClick();
        ListView list = interests.findViewById(R.id.setting_interest_listview);
        // Waits until the added entry has a row, then removes tennis with its row's delete icon.
        idleUntil(() -> row(list, "hiking") != null);
        row(list, "tennis").findViewById(R.id.iv_interest_del).performClick();
        interests.findViewById(R.id.setting_save_button).performClick();

        idleUntil(interests::isFinishing);
        // Saved as "hiking,music": tennis is gone, and hiking comes ahead of music even though it
        // was added last.
        assertEquals("hiking,music", m.interest);
        assertEquals(interests.getString(R.string.toast_success_save), ShadowToast.getTextOfLatestToast());
        returnResult(profile, interestIntent, interests);
        // The count is still two after one interest added and one removed.
        assertEquals("2 interests", text(profile, R.id.setting_profile_interest));
    }

    @Test
    public void theSettingsPageShowsPhotosAndCountsWhereverItIsHosted() {
        Store.Member m = member("ann@example.com", "ann", "F", 1995);
        server.store.addVolts(m.mbrSeq, 25, "gift");
        server.store.addProfileImage(m.mbrSeq, "second.png");
        // Assigns the main field inherited from the base test class.
        main = startAs(m);
        // SettingFragment has no host in the app: it is shown here in the main screen's fragment manager
        SettingFragment settings = SettingFragment.newInstance(5);
        // commitNow attaches the fragment synchronously, so its view exists on the next line.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, settings).commitNow();
        ViewPager photos = settings.getView().findViewById(R.id.setting_viewpager);
        // The fragment loads the photos and the volt count by itself, so both waits show it works
        // outside SettingActivity.
        idleUntil(() -> photos.getAdapter().getCount() == 2);
        TextView volts = settings.getView().findViewById(R.id.setting_volt_count);
        idleUntil(() -> "25".equals(volts.getText().toString()));
        assertEquals("ann", ((TextView) settings.getView().findViewById(R.id.setting_nickname)).getText().toString());
    }
}
