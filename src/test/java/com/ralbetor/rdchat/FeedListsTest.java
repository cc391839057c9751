/*
 * Checks which feed posts the list screens show, in what order, and how they page and refresh, by
 * filling the server's store and reading the pull-to-refresh lists back. Each test creates members
 * and posts directly in the store, starts the main screen as one member and reads the feed tab or
 * a fragment's list through FeedTest's helpers. In these tests the feed tab lists only
 * selfie-category posts, newest first and twenty per page. The section pager and the group
 * fragment cover the other categories as well.
 */
package com.ralbetor.rdchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralbetor.rdchat.activities.MainActivity;
import com.ralbetor.rdchat.fragments.FeedFragment;
import com.ralbetor.rdchat.fragments.FeedSectionGroupFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import backend.Store;

/**
 * Most tests create their posts before the main screen starts, so the first load already sees
 * them.
 */
public class FeedListsTest extends FeedTest {

    @Test
    public void theFeedTabShowsOthersSelfiesNewestFirst() {
        Store.Member ann = member("ann@example.com", "ann", "F", 1995);
        Store.Member bob = member("bob@example.com", "bob", "M", 1990);
        // Three posts by one author; the food post must not appear in the selfie list.
        server.store.createFeed(ann.mbrSeq, "morning selfie", "a.jpg", "selfie");
        server.store.createFeed(ann.mbrSeq, "my lunch", "f.jpg", "food");
        server.store.createFeed(ann.mbrSeq, "evening selfie", "b.jpg,c.jpg", "selfie");

        PullToRefreshListView list = feedTab(startAs(bob));

        // Newest first: the evening selfie was created last.
        assertEquals(List.of("evening selfie", "morning selfie"), conts(list));
        String shown = texts(list);
        // The card shows the author's nickname as well as the text.
        assertTrue(shown.contains("ann"));
        assertTrue(shown.contains("evening selfie"));
    }

    @Test
    public void aCardEndingInAShortVideoLinkIsShown() {
        Store.Member ann = member("ann@example.com", "ann", "F", 1995);
        Store.Member bob = member("bob@example.com", "bob", "M", 1990);
        // A post whose text ends in a short video link must still render its text on the card.
        server.store.createFeed(ann.mbrSeq, "my clip http://vimeo.com/1234", "v.jpg", "selfie");

        PullToRefreshListView list = feedTab(startAs(bob));

        assertTrue(texts(list).contains("my clip"));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageOf20() {
        Store.Member ann = member("ann@example.com", "ann", "F", 1995);
        Store.Member bob = member("bob@example.com", "bob", "M", 1990);
        List<String> posted = new ArrayList<>();
        for (int i = 1; i <= 25; i++) {
            server.store.createFeed(ann.mbrSeq, "selfie " + i, "a" + i + ".jpg", "selfie");
            // Inserting at the front keeps posted newest first: selfie 25 down to selfie 1.
            posted.add(0, "selfie " + i);
        }
        PullToRefreshListView list = feedTab(startAs(bob));
        // The first load holds one page of 20: selfie 25 down to selfie 6.
        assertEquals(posted.subList(0, 20), conts(list));

        // Reaching the end loads the remaining five after the first twenty, with no gaps or
        // repeats.
        scrollToEnd(list);
        idleUntil(() -> cards(list).size() > 20);
        assertEquals(posted, conts(list));

        // A further scroll finds nothing more to load. The second of idle time lets any delayed
        // load run, and the list must then stop refreshing with the same 25 posts.
        scrollToEnd(list);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        idleUntil(() -> !list.isRefreshing());
        assertEquals(posted, conts(list));
    }

    @Test
    public void pullingDownAddsTheNewerPostsOnTop() {
        Store.Member ann = member("ann@example.com", "ann", "F", 1995);
        Store.Member bob = member("bob@example.com", "bob", "M", 1990);
        server.store.createFeed(ann.mbrSeq, "selfie 1", "a1.jpg", "selfie");
        PullToRefreshListView list = feedTab(startAs(bob));

        // Created after the first load, so only a pull can bring them in.
        server.store.createFeed(ann.mbrSeq, "selfie 2", "a2.jpg", "selfie");
        server.store.createFeed(ann.mbrSeq, "selfie 3", "a3.jpg", "selfie");
        pull(list);

        idleUntil(() -> cards(list).size() == 3);
        assertEquals(List.of("selfie 3", "selfie 2", "selfie 1"), conts(list));
    }

    @Test
    public void aPhotoPostPulledInAfterScrollingTakesAVote() {
        Store.Member ann = member("ann@example.com", "ann", "F", 1995);
        Store.Member bob = member("bob@example.com", "bob", "M", 1990);
        for (int i = 1; i <= 25; i++) {
            server.store.createFeed(ann.mbrSeq, "selfie " + i, "a" + i + ".jpg", "selfie");
        }
        MainActivity main = startAs(bob);
        PullToRefreshListView list = feedTab(main);
        // All 25 older posts are loaded first, so the new post arrives by pull on a list that has
        // already paged.
        scrollToEnd(list);
        idleUntil(() -> cards(list).size() == 25);

        // Two photos make the post eligible for a vote.
        Store.Post p = server.store.createFeed(ann.mbrSeq, "pick one", "x.png,y.png", "selfie");
        pull(list);
        idleUntil(() -> cards(list).size() == 26);
        idleUntilAnswered();
        // Back to the top, where the pulled post sits, so its card is laid out before it is looked
        // up.
        list.getRefreshableView().setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        View card = card(list, "pick one");
        assertTrue(card.findViewById(R.id.feed_card_style_votes_wrap).isShown());

        card.findViewById(R.id.feed_card_style_votes_vote).performClick();
        // Tapping vote starts the vote screen; voteForTheSecondPhoto completes it, and the store's
        // vote count for y.png must reach 1.
        Intent pick = shadowOf(main).getNextStartedActivity();
        voteForTheSecondPhoto(main, pick);
        idleUntil(() -> server.store.post(p.bbsSeq).imgVotes.getOrDefault("y.png", 0) == 1);
    }

    @Test
    public void hiddenDeletedAndBlockedAuthorsFeedsAreLeftOut() {
        Store.Member ann = member("ann@example.com", "ann", "F", 1995);
        Store.Member bob = member("bob@example.com", "bob", "M", 1990);
        Store.Member cy = member("cy@example.com", "cy", "M", 1992);
        // Three ways to drop a post for the viewer: hidden by the viewer, deleted by its author,
        // or written by a member the viewer blocked.
        int hidden = server.store.createFeed(ann.mbrSeq, "hidden one", "a1.jpg", "selfie").bbsSeq;
        int deleted = server.store.createFeed(ann.mbrSeq, "deleted one", "a2.jpg", "selfie").bbsSeq;
        server.store.createFeed(ann.mbrSeq, "kept one", "a3.jpg", "selfie");
        server.store.createFeed(cy.mbrSeq, "by a blocked member", "c1.jpg", "selfie");
        server.store.hidePost(bob.mbrSeq, hidden);
        server.store.deletePost(ann.mbrSeq, deleted);
        server.store.block(bob.mbrSeq, cy.mbrSeq);

        assertEquals(List.of("kept one"), conts(feedTab(startAs(bob))));
    }

    @Test
    public void theOtherFeedSectionsListBestsSelfiesAndNews() {
        Store.Member ann = member("ann@example.com", "ann", "F", 1995);
        Store.Member bob = member("bob@example.com", "bob", "M", 1990);
        server.store.createFeed(ann.mbrSeq, "a selfie", "a.jpg", "selfie");
        int lunch = server.store.createFeed(ann.mbrSeq, "my lunch", "f.jpg", "food").bbsSeq;
        server.store.createFeed(ann.mbrSeq, "a game", "", "play");
        // Only the food post is marked best.
        server.store.makeBest(lunch);
        MainActivity main = startAs(bob);

        // no screen hosts FeedFragment or FeedSectionGroupFragment: they go on the main screen's fragment manager
        FragmentManager fm = main.getSupportFragmentManager();
        Fragment feed = FeedFragment.newInstance(1);
        // commitNow attaches the fragment synchronously, so its view and sub pager exist on the
        // next line.
        fm.beginTransaction().add(android.R.id.content, feed).commitNow();
        ViewPager sections = main.findViewById(R.id.sub_pager);
        assertEquals(3, sections.getAdapter().getCount());
        List<List<String>> shown = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            sections.setCurrentItem(i);
            // The tag a FragmentPagerAdapter gives page i of the pager with this id; page
            // fragments are created lazily, hence the wait before each lookup.
            String tag = "android:switcher:" + R.id.sub_pager + ":" + i;
            idleUntil(() -> feed.getChildFragmentManager().findFragmentByTag(tag) != null);
            shown.add(conts(listOf(feed.getChildFragmentManager().findFragmentByTag(tag))));
        }
        // Page 0 has the best post only, page 1 the selfie only, and page 2 every post newest
        // first, including the one without photos.
        assertEquals(List.of(List.of("my lunch"), List.of("a selfie"), List.of("a game", "my lunch", "a selfie")), shown);

        Fragment group = FeedSectionGroupFragment.newInstance(1);
        // The group fragment on its own lists the same posts as the third page.
        fm.beginTransaction().replace(android.R.id.content, group).commitNow();
        assertEquals(List.of("a game", "my lunch", "a selfie"), conts(listOf(group)));
    }

    @Test
    public void aPullOnTheGroupListEndsWhenItIsEmptyOrTheServerIsDown() {
        Store.Member bob = member("bob@example.com", "bob", "M", 1990);
        FragmentManager fm = startAs(bob).getSupportFragmentManager();
        Fragment empty = FeedSectionGroupFragment.newInstance(1);
        fm.beginTransaction().add(android.R.id.content, empty).commitNow();
        idleUntilAnswered();
        PullToRefreshListView list = empty.getView().findViewById(R.id.activity_feedlists_listview);
        // A pull on an empty list must end its refresh.
        pull(list);
        idleUntilAnswered();
        assertFalse(list.isRefreshing());

        server.store.createFeed(bob.mbrSeq, "a game", "", "play");
        Fragment group = FeedSectionGroupFragment.newInstance(1);
        fm.beginTransaction().replace(android.R.id.content, group).commitNow();
        PullToRefreshListView shown = listOf(group);
        // With the server stopped the refresh request fails, and the list must still end its
        // refresh.
        server.stop();
        pull(shown);
        idleUntilAnswered();
        assertFalse(shown.isRefreshing());
    }
}
