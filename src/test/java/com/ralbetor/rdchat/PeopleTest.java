/*
 * Robolectric tests that seed members and posts in the test server's store, log in as one member
 * with startAs, then open the profile preview, the wall pager and the hot-people grid through
 * Intents. They wait on asynchronous loads with idleUntil, then check views, the Intents each
 * screen starts, and the store's state after votes and favourite toggles. The preview and wallOf
 * helpers rebuild the navigation the app does on an avatar tap. The cellUrls, findText and page
 * helpers read what the screens show, and nextStarted pops the next Intent an activity started.
 */
package com.ralbetor.rdchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.toolbox.NetworkImageView;
import com.ralbetor.rdchat.activities.FeedViewActivity;
import com.ralbetor.rdchat.activities.FullScreenViewActivity;
import com.ralbetor.rdchat.activities.MainActivity;
import com.ralbetor.rdchat.activities.PeopleProfilePreviewActivity;
import com.ralbetor.rdchat.activities.WallPagerActivity;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.fragments.PeopleFragment;
import com.ralbetor.rdchat.fragments.WallFeedListFragment;
import com.ralbetor.rdchat.fragments.WallHashtagViewFragment;
import com.ralbetor.rdchat.fragments.WallPhotoListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.Store;

/**
 * People and walls: a member's profile preview, his wall, sharing it, making him a favourite and hot
 * people. The screens are started with the Intent and extras the app's avatar taps build.
 */
@Config(qualifiers = "h1200dp")
public class PeopleTest extends AppTest {

    /**
     * The introduction is set so the preview's introduce line has text to check; the preview shows
     * it wrapped in double quotes.
     */
    private Store.Member bob() {
        Store.Member bob = member("bob@example.com", "bob", "M", 1990);
        bob.intd = "Hi there";
        return bob;
    }

    /** An avatar tap (a feed card, a list row, the hot-people grid) opens the preview with the member's seq. */
    private PeopleProfilePreviewActivity preview(Activity from, Store.Member m) {
        Intent i = new Intent(from, PeopleProfilePreviewActivity.class);
        i.putExtra("PARAM_MEMBER_SEQ", m.mbrSeq);
        return (PeopleProfilePreviewActivity) start(i);
    }

    /**
     * A missing id gives a NullPointerException, and a view that is not a TextView gives a
     * ClassCastException, so either fails the test at the lookup.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The URLs of the grid cells that show an image. */
    private static List<String> cellUrls(GridView grid) {
        // Only cells the grid has currently laid out as children are read; the adapter count may
        // be larger.
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            NetworkImageView img = grid.getChildAt(i).findViewById(R.id.img);
            // Cells with no image view, a hidden one, or no URL are skipped, so a "more" cell or
            // an empty cell adds nothing.
            if (img != null && img.getVisibility() == View.VISIBLE && img.getImageURL() != null) {
                urls.add(img.getImageURL().replaceFirst("https://[^/]*", ""));
            }
        }
        return urls;
    }

    private static Intent nextStarted(Activity a) {
        // Each call takes the Intent off the shadow's queue, so two calls in a row see two
        // different starts.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertTrue("nothing started", i != null);
        return i;
    }

    /**
     * The first fragment of the given class among those the support fragment manager holds is
     * used; its view is null if that page has not created one.
     */
    private static View page(WallPagerActivity wall, Class<? extends Fragment> c) {
        for (Fragment f : wall.getSupportFragmentManager().getFragments()) {
            if (c.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + c.getSimpleName());
    }

    // a member's profile preview
    @Test
    public void previewShowsTheMembersProfileAndPhotosAndACellOpensThePostOrThePhoto() {
        Store.Member bob = bob();
        // Bob has one post with two photos, plus his profile photo, so three images are expected
        // in the preview grid.
        Store.Post feed = server.store.createFeed(bob.mbrSeq, "walk", "b1.jpg,b2.jpg", "food");
        MainActivity main = startAs(member("ann@example.com", "ann", "F", 1995));

        PeopleProfilePreviewActivity p = preview(main, bob);
        idleUntil(() -> text(p, R.id.people_profile_nickname).equals("bob"));
        assertEquals(bob.cityCdNm + ", " + bob.ctryCdNm, text(p, R.id.people_profile_location));
        assertEquals("\"Hi there\"", text(p, R.id.people_profile_introduce));
        assertEquals(View.VISIBLE, p.findViewById(R.id.people_profile_chat_button).getVisibility());
        // Opening the preview also records the viewed member in the app globals as the other
        // member.
        assertEquals(bob.mbrSeq, AppController.globals.getOtherMember().getMbrSeq());

        GridView grid = p.findViewById(R.id.people_images_gallery);
        // The grid always has six cells; here only the first three carry an image URL, and
        // cellUrls drops the rest.
        idleUntil(() -> grid.getChildCount() == 6);
        assertEquals(List.of("/files/feed/b1.jpg", "/files/feed/b2.jpg", "/files/profile/" + bob.img), cellUrls(grid));

        // Cell 1 holds b2.jpg, a feed photo, so tapping it opens that post rather than the photo.
        grid.getChildAt(1).findViewById(R.id.img).performClick();
        Intent post = nextStarted(p);
        assertEquals(FeedViewActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(feed.bbsSeq, post.getIntExtra("PARAM_FEED_SEQ", 0));

        // Cell 2 is the profile photo, which has no post, so it opens the full-screen viewer with
        // a one-item list.
        grid.getChildAt(2).findViewById(R.id.img).performClick();
        Intent photo = nextStarted(p);
        assertEquals(FullScreenViewActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals("/files/profile/" + bob.img,
                photo.getStringArrayExtra("PARAM_FEED_IMAGE_LIST")[0].replaceFirst("https://[^/]*", ""));
        // Starting the viewer with that Intent shows a pager with exactly one page.
        assertEquals(1, ((ViewPager) start(photo).findViewById(R.id.pager)).getAdapter().getCount());
    }

    @Test
    public void aDeactivatedMemberGivesAToastAndOwnProfileNoChatButton() {
        Store.Member bob = bob();
        Store.Member ann = member("ann@example.com", "ann", "F", 1995);
        MainActivity main = startAs(ann);
        // Bob is deactivated after ann is logged in but before his preview loads, so the load
        // itself finds him gone.
        server.store.deactivate(bob.mbrSeq);

        PeopleProfilePreviewActivity gone = preview(main, bob);
        // The preview closes itself and toasts the already-deactivated message instead of showing
        // a profile.
        idleUntil(gone::isFinishing);
        assertEquals(app.getString(R.string.error_already_deactive), ShadowToast.getTextOfLatestToast());

        // Opening ann's own preview hides the chat button, since she cannot chat with herself.
        PeopleProfilePreviewActivity own = preview(main, ann);
        idleUntil(() -> text(own, R.id.people_profile_nickname).equals("ann"));
        assertEquals(View.GONE, own.findViewById(R.id.people_profile_chat_button).getVisibility());
    }

    @Test
    public void moreThanSixPhotosFillTheGridAndItsSixthCellOpensTheWall() {
        Store.Member bob = bob();
        // Four posts with two photos each, plus the profile photo, give nine images, more than the
        // six cells hold.
        for (int i = 1; i <= 4; i++) {
            server.store.createFeed(bob.mbrSeq, "post " + i, "f" + i + "a.jpg,f" + i + "b.jpg", "food");
        }
        PeopleProfilePreviewActivity p = preview(startAs(member("ann@example.com", "ann", "F", 1995)), bob);
        GridView grid = p.findViewById(R.id.people_images_gallery);
        // Five cells show images and the sixth becomes a text cell instead of a sixth image.
        idleUntil(() -> grid.getChildCount() == 6 && cellUrls(grid).size() == 5);
        // The newest post comes first, so f4a.jpg from the last post created fills cell 0.
        assertEquals("/files/feed/f4a.jpg", cellUrls(grid).get(0));

        TextView more = grid.getChildAt(5).findViewById(R.id.txt);
        assertEquals(app.getString(R.string.btn_more), more.getText().toString());
        more.performClick();
        Intent wall = nextStarted(p);
        assertEquals(WallPagerActivity.class.getName(), wall.getComponent().getClassName());
        assertEquals(bob.mbrSeq, wall.getIntExtra("PARAM_MEMBER_SEQ", 0));
        // Leaving for the wall also finishes the preview.
        assertTrue(p.isFinishing());
    }

    /** The preview's photo opens the wall, which the preview leaves for. */
    private WallPagerActivity wallOf(Store.Member m, Activity from) {
        PeopleProfilePreviewActivity p = preview(from, m);
        // Waiting for the nickname makes sure the profile has loaded before the photo is tapped.
        idleUntil(() -> text(p, R.id.people_profile_nickname).equals(m.ninm));
        p.findViewById(R.id.people_profile_photo).performClick();
        // The click on the profile photo is expected to start the wall, so the next activity is
        // cast to WallPagerActivity.
        return (WallPagerActivity) next(p);
    }

    // a member's wall
    @Test
    public void aMembersWallShowsThePhotosFeedsAndHashtagsHePosted() {
        Store.Member bob = bob();
        server.store.createFeed(bob.mbrSeq, "long #walk with #cat", "c1.jpg", "play");
        // A post with no images adds to the feed list but not to the photo grid.
        server.store.createFeed(bob.mbrSeq, "my #cat sleeps", "", "humor");
        Store.Member ann = member("ann@example.com", "ann", "F", 1995);
        // Ann's post gives a hashtag and a photo that must not appear on bob's wall.
        server.store.createFeed(ann.mbrSeq, "ann's own #tea", "t1.jpg", "food");
        MainActivity main = startAs(ann);

        WallPagerActivity wall = wallOf(bob, main);
        assertEquals("bob", text(wall, R.id.wall_nickname_textview));
        // The location line ends with " / " and the birth year.
        assertEquals(bob.cityCdNm + ", " + bob.ctryCdNm + " / 1990", text(wall, R.id.wall_location_textview));

        GridView photos = page(wall, WallPhotoListFragment.class).findViewById(R.id.gridGallery);
        idleUntil(() -> cellUrls(photos).size() == 2);
        // Only bob's feed photo and his profile photo are shown; ann's t1.jpg is absent.
        assertEquals(List.of("/files/feed/c1.jpg", "/files/profile/" + bob.img), cellUrls(photos));

        ListView feeds = page(wall, WallFeedListFragment.class).findViewById(R.id.listView);
        idleUntil(() -> feeds.getAdapter().getCount() == 3);
        String shown = texts(feeds);
        assertTrue(shown, shown.contains("my #cat sleeps") && shown.contains("long #walk with #cat"));
        assertFalse(shown, shown.contains("#tea"));

        ViewPager pager = wall.findViewById(R.id.pager);
        ((ViewGroup) ((ViewGroup) wall.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        View tags = page(wall, WallHashtagViewFragment.class);
        idleUntil(() -> texts(tags).contains("# walk"));
        TextView cat = (TextView) findText(tags, "# cat");
        TextView walk = (TextView) findText(tags, "# walk");
        // "#cat" occurs in both of bob's posts and "#walk" in one, so cat is drawn at about 25 and
        // walk at about 15, within 0.5.
        assertEquals(25f, cat.getTextSize(), 0.5f);
        assertEquals(15f, walk.getTextSize(), 0.5f);
        // Tags are shown as "#", a space and the word, and ann's "#tea" must not appear.
        assertNull(findText(tags, "# tea"));
    }

    // the wall's own feed action: a multi-photo vote chosen in the vote gallery is posted by the wall
    @Test
    public void aPhotoVoteChosenOnTheWallIsPostedToTheServer() {
        Store.Member bob = bob();
        Store.Post selfie = server.store.createFeed(bob.mbrSeq, "which one?", "s1.jpg,s2.jpg", "selfie");
        WallPagerActivity wall = wallOf(bob, startAs(member("ann@example.com", "ann", "F", 1995)));
        ListView feeds = page(wall, WallFeedListFragment.class).findViewById(R.id.listView);
        // The list must have laid out two rows before the second row's vote button can be tapped.
        idleUntil(() -> feeds.getChildCount() == 2);

        feeds.getChildAt(1).findViewById(R.id.feed_card_style_votes_vote).performClick();
        Intent pick = nextStarted(wall);
        Activity gallery = start(pick);
        GridView choices = gallery.findViewById(R.id.gridGallery);
        idleUntil(() -> choices.getChildCount() == 2);
        // Position 1 picks the second choice, s2.jpg.
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        // The confirm button is looked up through the decor view.
        gallery.getWindow().getDecorView().findViewById(R.id.tv_custom_title_right).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());

        // Robolectric does not pass the gallery's result back by itself, so the wall is handed it
        // explicitly with the original request Intent.
        shadowOf(wall).receiveResult(pick, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
        // The wall posts the vote, and the store then counts one vote for s2.jpg.
        idleUntil(() -> server.store.post(selfie.bbsSeq).imgVotes.getOrDefault("s2.jpg", 0) == 1);
        idleUntil(() -> feeds.getChildAt(1).findViewById(R.id.feed_card_style_votes_result).getVisibility() == View.VISIBLE);
    }

    /**
     * Depth-first search that returns the first view in tree order whose text equals the given
     * string exactly, or null if none matches.
     */
    private static View findText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    // share a member's profile
    @Test
    public void theTossButtonSharesTheProfileLink() {
        Store.Member bob = bob();
        WallPagerActivity wall = wallOf(bob, startAs(member("ann@example.com", "ann", "F", 1995)));

        wall.findViewById(R.id.wall_toss_button).performClick();
        Intent chooser = nextStarted(wall);
        // The share goes through a chooser that wraps an ACTION_SEND Intent.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the profile message, one space, and a link carrying bob's member seq.
        assertEquals(app.getString(R.string.toss_msg_profile) + " https://app.example/share/people.do?seq=" + bob.mbrSeq,
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    // favourite: the toggle is GONE in the code, so it is clicked as the code wires it
    @Test
    public void aFavouriteTogglesOnAndOffOnTheServer() {
        Store.Member bob = bob();
        Store.Member ann = member("ann@example.com", "ann", "F", 1995);
        MainActivity main = startAs(ann);

        WallPagerActivity wall = wallOf(bob, main);
        ToggleButton fav = wall.findViewById(R.id.wall_favorite_button);
        // performClick runs the click listener whether or not the view is visible, so the hidden
        // toggle can still be driven.
        assertEquals(View.GONE, fav.getVisibility());
        fav.performClick();
        // Both the server's favourite record and the checked state must be set before the test
        // goes on.
        idleUntil(() -> server.store.favorites.has(ann.mbrSeq, bob.mbrSeq) && fav.isChecked());

        // A freshly opened wall reads the favourite back from the server, so it starts checked.
        WallPagerActivity again = wallOf(bob, main);
        ToggleButton fav2 = again.findViewById(R.id.wall_favorite_button);
        assertTrue(fav2.isChecked());
        fav2.performClick();
        idleUntil(() -> !server.store.favorites.has(ann.mbrSeq, bob.mbrSeq) && !fav2.isChecked());
    }

    // hot people: PeopleFragment has no host in the app; it is hosted here in a FragmentActivity
    @Test
    public void hotPeopleShowsMembersByHeartsAndAnAvatarOpensTheirProfile() {
        Store.Member bob = bob();
        Store.Member cat = member("cat@example.com", "cat", "F", 1999);
        Store.Member ann = member("ann@example.com", "ann", "F", 1995);
        Store.Post catsPost = server.store.createFeed(cat.mbrSeq, "hello", "", "food");
        // Ann hearts cat's post, making cat the only member with a heart.
        server.store.toggleHeart(ann.mbrSeq, catsPost.bbsSeq);
        startAs(ann);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment at once, so its view can be looked up right after.
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, PeopleFragment.newInstance(1)).commitNow();
        idleUntil(() -> host.findViewById(R.id.people_grid_view) != null);
        GridView grid = host.findViewById(R.id.people_grid_view);
        idleUntil(() -> grid.getChildCount() == 3);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.people_nickname_view)).getText().toString());
        }
        // Cat comes first because she has the most hearts; ann and bob have none, so their order
        // is not checked.
        assertEquals("cat", names.get(0));
        assertTrue(names.containsAll(List.of("ann", "bob")));

        // Tapping the first avatar starts the preview with cat's member seq, as a feed avatar
        // does.
        grid.getChildAt(0).findViewById(R.id.people_image_view).performClick();
        Intent open = nextStarted(host);
        assertEquals(PeopleProfilePreviewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(cat.mbrSeq, open.getIntExtra("PARAM_MEMBER_SEQ", 0));
    }
}
