/*
 * Drives the main screen's wall page through Robolectric against an in-process backend Store. Each
 * test seeds members, volts, posts, votes or notifications in server.store, opens the wall or a
 * notification list, then taps views and polls with idleUntil until the app's server calls land.
 * Assertions check both sides: view state such as texts, drawables and background colors, and the
 * same Store objects or app preferences the app changed. Store.Note objects fetched before a tap
 * are polled afterwards, so the tests rely on the store updating those instances in place.
 */
package com.ralbetor.rdchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ralbetor.rdchat.activities.FeedViewActivity;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.fragments.MyWallPagerFragment;
import com.ralbetor.rdchat.fragments.NotificationFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;

/** My wall (the main screen's page 3), its notifications tab, the introduction. */
public class MyWallTest extends WallSettingsTestBase {

    /**
     * Gives the drawable resource id that the image was inflated from, as Robolectric's shadow
     * records it, so badge states can be compared by resource rather than by pixels.
     */
    private static int drawableRes(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void myWallShowsVoltCountVipBadgeThatOffersVipAndStoresFilters() {
        // Forty gift volts should show as the count "40". The empty review preference, with no VIP
        // grant, goes with the _x badge, and a tap on that badge opens the VIP offer dialog.
        Store.Member m = member("ann@example.com", "ann", "F", 1995);
        server.store.addVolts(m.mbrSeq, 40, "gift");
        TextView volts = openWall(m);

        assertEquals("40", volts.getText().toString());
        assertTrue(texts(pager).contains("ann\n"));
        assertEquals("", AppController.coreLogic.getPref("PREF_VALUE_REVIEW_APP_VIEW"));
        ImageView vip = shown(pager, R.id.wall_status_member_vip);
        assertEquals(R.drawable.ic_status_member_vip_x, drawableRes(vip));
        vip.performClick();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        String rows = texts(offer.getWindow().getDecorView());
        assertTrue(rows, rows.contains("VIP 1 month") && rows.contains("VIP forever"));
        offer.dismiss();

        // Each filter tap is saved at once as a preference: local gives "L" and female gives "F";
        // overseas, further down, gives "O".
        shown(pager, R.id.location_local_button).performClick();
        shown(pager, R.id.gender_female_button).performClick();
        assertEquals("L", AppController.coreLogic.getPref("PREF_KEY_MEGAPHONE_LOCATION"));
        assertEquals("F", AppController.coreLogic.getPref("PREF_KEY_MEGAPHONE_GENDER"));
        // the pairs exclude each other: overseas clears local, and a second tap clears the choice
        shown(pager, R.id.location_overseas_button).performClick();
        shown(pager, R.id.gender_female_button).performClick();
        assertEquals("O", AppController.coreLogic.getPref("PREF_KEY_MEGAPHONE_LOCATION"));
        assertFalse(shown(pager, R.id.location_local_button).isSelected());
        assertEquals("", AppController.coreLogic.getPref("PREF_KEY_MEGAPHONE_GENDER"));
    }

    @Test
    public void aVipMemberWhoReviewedTheAppSeesTheVipBadgeAndNoOffer() {
        Store.Member m = member("ann@example.com", "ann", "F", 1995);
        server.store.grantVip(m.mbrSeq, 1, "VIP 1 month", 3300, 2.99f);
        server.store.reviewReward(m.mbrSeq, 30, "App review reward");
        openWall(m);
        // Both the VIP grant and the review reward must reach the app before the badge turns to
        // its _o form, so each is awaited rather than asserted at once.
        idleUntil(() -> "Y".equals(AppController.coreLogic.getPref("PREF_VALUE_REVIEW_APP_VIEW")));
        ImageView vip = shown(pager, R.id.wall_status_member_vip);
        idleUntil(() -> drawableRes(vip) == R.drawable.ic_status_member_vip_o);
        // Comparing the latest dialog before and after the tap shows that no offer dialog opened.
        Dialog before = ShadowDialog.getLatestDialog();
        vip.performClick();
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aHeartOnMyFeedIsListedAndSeenAndATapMarksItReadAndOpensTheFeed() {
        Store.Member m = member("ann@example.com", "ann", "F", 1995);
        Store.Member bob = member("bob@example.com", "bob", "M", 1990);
        Store.Post feed = server.store.createFeed(m.mbrSeq, "my day", "", "food");
        server.store.toggleHeart(bob.mbrSeq, feed.bbsSeq);
        // Bob's heart creates ann's first notification. The test keeps this Store.Note and polls
        // its fields, which the server changes as the app reports the note seen and then read.
        Store.Note note = server.store.notifications(m.mbrSeq).get(0);
        openWall(m);
        idleUntil(() -> row(pager, "bob liked your post.") != null);
        // Listing the row marks it seen (viewYn) but not read: readYn stays N and the row keeps
        // the unread background until it is tapped.
        idleUntil(() -> "Y".equals(note.viewYn));
        View row = row(pager, "bob liked your post.");
        assertEquals("N", note.readYn);
        View wrap = row.findViewById(R.id.noti_content_wrap);
        assertEquals(main.getColor(R.color.notification_no_read_background), color(wrap));

        // The tap opens FeedViewActivity for the hearted post and marks the note read in the
        // background, after which the row's background turns white.
        tap(row);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(FeedViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(feed.bbsSeq, open.getIntExtra("PARAM_FEED_SEQ", 0));
        idleUntil(() -> "Y".equals(note.readYn));
        idleUntil(() -> color(wrap) == main.getColor(R.color.white));
    }

    /**
     * Assumes the view's background is a plain ColorDrawable; any other drawable makes the cast
     * throw.
     */
    private static int color(View v) {
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    @Test
    public void tappingMyIntroductionEditsItOnTheServerAndInTheHeader() {
        Store.Member m = member("ann@example.com", "ann", "F", 1995);
        openWall(m);
        TextView intro = shown(pager, R.id.wall_introduce_textview);
        intro.performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        Button save = edit.findViewById(R.id.custom_dialog_button_right);
        // an empty introduction is refused on the device
        save.performClick();
        assertTrue(edit.isShowing());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.setting_dialog_error_section).getVisibility());

        ((EditText) edit.findViewById(R.id.setting_dialog_introduce)).setText("I like hiking");
        save.performClick();
        idleUntil(() -> !edit.isShowing());
        assertEquals("I like hiking", intro.getText().toString());
        assertEquals("I like hiking", m.intd);
    }

    @Test
    public void leavingMyWallBeforeATappedNotificationIsMarkedReadIsSafe() {
        Store.Member m = member("ann@example.com", "ann", "F", 1995);
        Store.Member bob = member("bob@example.com", "bob", "M", 1990);
        Store.Post selfie = server.store.createFeed(m.mbrSeq, "me", "a.jpg", "selfie");
        server.store.addComment(bob.mbrSeq, selfie.bbsSeq, "nice");
        openWall(m);
        // my wall's third tab lists the notifications
        Fragment wall = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MyWallPagerFragment).findFirst().get();
        ((ViewPager) wall.getView().findViewById(R.id.pager)).setCurrentItem(2);
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so this
        // finds the notification tab's fragment at position 2.
        Fragment notes = wall.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2");
        idleUntil(() -> row(notes.getView(), "bob commented") != null);

        tap(row(notes.getView(), "bob commented"));
        // The wall is removed at once with commitNow, before the read request answers, so the
        // server's late reply arrives with no wall attached. The note must still become read.
        main.getSupportFragmentManager().beginTransaction().remove(wall).commitNow();
        Store.Note comment = server.store.notifications(m.mbrSeq).get(0);
        idleUntil(() -> "Y".equals(comment.readYn));
        idleUntilAnswered();
    }

    @Test
    public void theNotificationListShowsCommentsAndVotesOfOthersAndATapOpensTheFeed() {
        Store.Member m = member("ann@example.com", "ann", "F", 1995);
        Store.Member bob = member("bob@example.com", "bob", "M", 1990);
        Store.Post selfie = server.store.createFeed(m.mbrSeq, "me", "a.jpg", "selfie");
        server.store.addComment(bob.mbrSeq, selfie.bbsSeq, "nice");
        server.store.vote(bob.mbrSeq, selfie.bbsSeq, "Y", null);
        server.store.toggleHeart(m.mbrSeq, selfie.bbsSeq);
        main = startAs(m);
        // NotificationFragment has no host in the app: it is shown here in the main screen's fragment manager
        NotificationFragment list = NotificationFragment.newInstance(5);
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        ListView rows = list.getView().findViewById(R.id.noti_list_view);
        idleUntil(() -> rows.getChildCount() == 2);
        // newest first; his own heart is not notified
        assertTrue(texts(rows.getChildAt(0)).startsWith("bob voted on your post.\n"));
        assertTrue(texts(rows.getChildAt(1)).startsWith("bob commented on your post.\n"));
        // Showing the list marks every one of ann's notifications as seen.
        idleUntil(() -> server.store.notifications(m.mbrSeq).stream().allMatch(n -> "Y".equals(n.viewYn)));

        tap(rows.getChildAt(1));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(selfie.bbsSeq, open.getIntExtra("PARAM_FEED_SEQ", 0));
        // The store lists notifications in the same order as the rows, so index 1 is the tapped
        // comment. Only it becomes read, while the vote at index 0 stays N.
        Store.Note comment = server.store.notifications(m.mbrSeq).get(1);
        idleUntil(() -> "Y".equals(comment.readYn));
        assertEquals("N", server.store.notifications(m.mbrSeq).get(0).readYn);
    }
}
