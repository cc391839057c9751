/*
 * Drives the actions on feed cards listed under a hashtag: the heart toggle, the like/dislike
 * vote, the photo vote and blocking an author. Each test seeds posts straight into server.store,
 * opens the hashtag list as one member through cards, finds a card by its content text with card,
 * clicks a control, and waits until the store and the card agree. The tall screen qualifier gives
 * the ListView room to lay out every seeded card as a child view, which card needs because it
 * scans only attached children.
 */
package com.ralbetor.rdchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralbetor.rdchat.activities.CustomVoteGalleryActivity;
import com.ralbetor.rdchat.activities.FeedHashtagsActivity;
import com.ralbetor.rdchat.app.AppController;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;

/** Liking, voting and blocking where they sit on the feed cards, on a hashtag's cards. */
@Config(qualifiers = "h1200dp")
public class FeedCardActionsTest extends AppTest {

    /**
     * Fresh members for each test: ann writes most posts, bob is the viewer who acts, and cat
     * votes or writes a control post.
     */
    private Store.Member ann, bob, cat;

    @Before
    public void members() {
        ann = member("ann@example.com", "ann", "F", 1995);
        bob = member("bob@example.com", "bob", "M", 1990);
        cat = member("cat@example.com", "cat", "F", 1992);
    }

    @Test
    public void theHeartOnACardTogglesTheLike() {
        Store.Post p = server.store.createFeed(ann.mbrSeq, "hello #sun", "a.png", "food");
        View card = card(cards(bob, "sun"), "hello #sun");

        card.findViewById(R.id.feed_card_heart_count_wrap).performClick();
        // The wait needs both the store and the card's count to change, so the second click goes
        // out only after the first like is fully shown.
        idleUntil(() -> server.store.hearted(bob.mbrSeq, p.bbsSeq) && "1".equals(text(card, R.id.feed_card_heart_count_view)));
        card.findViewById(R.id.feed_card_heart_count_wrap).performClick();
        idleUntil(() -> !server.store.hearted(bob.mbrSeq, p.bbsSeq) && "0".equals(text(card, R.id.feed_card_heart_count_view)));
    }

    @Test
    public void aDislikeVoteOnASelfieCard() {
        Store.Post p = server.store.createFeed(ann.mbrSeq, "me #sun", "me.png", "selfie");
        // cat's earlier "Y" vote puts one vote on the other side, so bob's dislike makes it 1 of
        // 2, which the card shows as 50%.
        server.store.vote(cat.mbrSeq, p.bbsSeq, "Y", null);
        View card = card(cards(bob, "sun"), "me #sun");

        card.findViewById(R.id.feed_card_style_vote_hate).performClick();
        idleUntil(() -> card.findViewById(R.id.feed_card_style_vote_result_panel).isShown());
        assertEquals("Dislike(50%)", text(card, R.id.feed_card_style_vote_result_panel_hate_text));
        assertEquals(1, server.store.post(p.bbsSeq).hateCnt);
    }

    @Test
    public void aPhotoVoteFromACardIsCounted() {
        // Two comma-separated image names give the card the photo-vote button instead of the
        // like/dislike pair.
        Store.Post p = server.store.createFeed(ann.mbrSeq, "pick #sun", "a.png,b.png", "selfie");
        Activity list = cards(bob, "sun");
        card(list, "pick #sun").findViewById(R.id.feed_card_style_votes_vote).performClick();

        // The card doesn't vote itself: it starts the gallery picker, and the pick made through
        // FeedTest.voteForTheSecondPhoto must end as one vote for b.png, the second image.
        Intent pick = shadowOf(list).getNextStartedActivity();
        assertEquals(CustomVoteGalleryActivity.class.getName(), pick.getComponent().getClassName());
        FeedTest.voteForTheSecondPhoto(list, pick);

        idleUntil(() -> server.store.post(p.bbsSeq).imgVotes.getOrDefault("b.png", 0) == 1);
        assertTrue(server.store.voted(bob.mbrSeq, p.bbsSeq));
    }

    @Test
    public void blockingFromACardTakesOutEveryCardOfTheAuthor() {
        // cat's post is the control: blocking ann must take out both of her cards and leave this
        // one.
        server.store.createFeed(cat.mbrSeq, "cat #sun", "", "food");
        server.store.createFeed(ann.mbrSeq, "one #sun", "", "food");
        server.store.createFeed(ann.mbrSeq, "two #sun", "", "food");
        Activity list = cards(bob, "sun");
        card(list, "two #sun").findViewById(R.id.feed_card_option_button).performClick();
        // Each step opens a new dialog (options, then the block entry's confirm dialog), so the
        // latest dialog is fetched again before each click.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_other_feed_block).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_button_right).performClick();

        idleUntil(() -> server.store.blocks.has(bob.mbrSeq, ann.mbrSeq) && !texts(listView(list)).contains("one #sun")
                && !texts(listView(list)).contains("two #sun"));
        assertTrue(texts(listView(list)).contains("cat #sun"));
    }

    /** The cards of a hashtag, as a tap on "#tag" opens them, seen by that member. */
    private Activity cards(Store.Member viewer, String tag) {
        // The member seq is set before start so the list is requested as that viewer.
        AppController.coreLogic.setMemberSeq(viewer.mbrSeq);
        Intent intent = new Intent(app, FeedHashtagsActivity.class);
        intent.putExtra("PARAM_HASHTAG", tag);
        Activity a = start(intent);
        // The tag text showing up anywhere in the list is what this treats as the list having
        // loaded.
        idleUntil(() -> texts(listView(a)).contains("#" + tag));
        return a;
    }

    private static ListView listView(Activity a) {
        // The pull-to-refresh wrapper holds the real ListView, whose row views are the cards.
        return ((PullToRefreshListView) a.findViewById(R.id.activity_feedlists_listview)).getRefreshableView();
    }

    /**
     * Waits for the text anywhere in the list, then returns the first attached row whose texts
     * contain it as a substring; a card laid out off screen isn't a child and ends in the
     * AssertionError, and a content that is part of another card's text can match that card first.
     */
    private static View card(Activity a, String cont) {
        ListView list = listView(a);
        idleUntil(() -> texts(list).contains(cont));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(cont)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no card " + cont);
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }
}
