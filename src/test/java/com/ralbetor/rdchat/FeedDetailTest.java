/*
 * Exercises the feed detail activity against the test server: opening it from a push, a card or a
 * post seq, liking, listing who reacted, commenting, editing, deleting and reporting comments,
 * like/dislike and photo voting, reporting, hiding or blocking a post, and sharing. Every test
 * sets the viewer through AppController.coreLogic before the activity starts, and most wait for
 * the nickname field to fill before clicking, as the sign the post is shown. Outcomes are read
 * from the finished activity's result intent extras, from AppController.dbHelper for what the app
 * stores, and from server.store for what the server recorded.
 */
package com.ralbetor.rdchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralbetor.rdchat.activities.CommentEditFormActivity;
import com.ralbetor.rdchat.activities.CustomVoteGalleryActivity;
import com.ralbetor.rdchat.activities.FeedLikeActivity;
import com.ralbetor.rdchat.activities.FeedViewActivity;
import com.ralbetor.rdchat.activities.MainActivity;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.models.Bbs;
import com.ralbetor.rdchat.models.Vote;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import backend.Store;

/** The feed detail screen and what is done there. */
public class FeedDetailTest extends AppTest {

    /**
     * Fresh members for each test: ann writes the posts, bob is the viewer who acts, and cat is a
     * third member who reacts, comments or votes.
     */
    private Store.Member ann, bob, cat;

    @Before
    public void members() {
        ann = member("ann@example.com", "ann", "F", 1995);
        bob = member("bob@example.com", "bob", "M", 1990);
        cat = member("cat@example.com", "cat", "F", 1992);
    }

    // ---- open a feed's details ----

    @Test
    public void aPushForAPostOpensItsDetailsFromTheAppStart() {
        Store.Post p = server.store.createFeed(ann.mbrSeq, "sunny day #beach", "a.png", "food");
        server.store.addComment(cat.mbrSeq, p.bbsSeq, "nice one");
        // cat's comment and heart give one of each, so the screen shows heart 1, comment 1 and
        // "Likes 2", the two reactions added up.
        server.store.toggleHeart(cat.mbrSeq, p.bbsSeq);

        AppController.coreLogic.setMemberSeq(bob.mbrSeq);
        // bbsSeq travels as a string extra on the launch intent, the way a push delivers it; the
        // launcher activity started from it leads to MainActivity, which starts the detail screen.
        Intent push = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        push.putExtra("bbsSeq", String.valueOf(p.bbsSeq));
        Activity main = next(start(push));
        assertTrue(main instanceof MainActivity);
        FeedViewActivity view = (FeedViewActivity) next(main);

        // Waits on both the comment and the nickname, so the counts below are read once the post
        // and its comments are both shown.
        idleUntil(() -> texts(view.getWindow().getDecorView()).contains("nice one") && "ann".equals(text(view, R.id.feed_view_nickname)));
        assertEquals("sunny day #beach", text(view, R.id.feed_view_content));
        assertEquals("1", text(view, R.id.feed_view_heart_count_view));
        assertEquals("1", text(view, R.id.feed_view_comment_count_view));
        assertEquals("Likes 2", text(view, R.id.feed_view_some_it_count));
        assertTrue(view.findViewById(R.id.feed_view_section_image).isShown());
    }

    @Test
    public void backFromTheDetailsReturnsTheUpdatedItemToTheCard() throws Exception {
        Store.Post p = server.store.createFeed(ann.mbrSeq, "sunny day", "a.png,b.png", "food");
        // Position 4 is arbitrary; it must come back unchanged in PARAM_FEED_ITEM_POSITION, and
        // the two images must give two views in the container.
        FeedViewActivity view = openFromCard(bob, p, 4);
        assertEquals(2, ((LinearLayout) view.findViewById(R.id.feed_view_images_container)).getChildCount());

        view.findViewById(R.id.feed_view_heart_count_wrap).performClick();
        // The store is awaited before the view, so the back press returns an item that already
        // holds the like.
        idleUntil(() -> server.store.hearted(bob.mbrSeq, p.bbsSeq));
        idleUntil(() -> "1".equals(text(view, R.id.feed_view_heart_count_view)));
        // Back doesn't just close: it sets RESULT_OK with the position and the updated Bbs, whose
        // heartYn turns Y and heartCnt 1.
        view.onBackPressed();

        assertEquals(Activity.RESULT_OK, shadowOf(view).getResultCode());
        Intent result = shadowOf(view).getResultIntent();
        assertEquals(4, result.getIntExtra("PARAM_FEED_ITEM_POSITION", -1));
        Bbs item = (Bbs) result.getSerializableExtra("PARAM_FEED_ITEM");
        assertEquals(p.bbsSeq, item.getBbsSeq());
        assertEquals("Y", item.getHeartYn());
        assertEquals(1, item.getHeartCnt());
    }

    @Test
    public void aPostThatIsGoneShowsNothing() {
        Store.Post p = server.store.createFeed(ann.mbrSeq, "gone soon", "", "food");
        // The post is deleted before opening, so open is told not to wait for the nickname, which
        // would never fill.
        server.store.deletePost(ann.mbrSeq, p.bbsSeq);
        FeedViewActivity view = open(bob, p.bbsSeq, false);
        idleUntilAnswered();
        assertEquals("", text(view, R.id.feed_view_content));
        // The content stays empty and the latest dialog isn't left showing, so a gone post ends
        // quietly.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // ---- like / unlike ----

    @Test
    public void theHeartTogglesTheLikeOnTheServerAndTellsTheOwner() {
        Store.Post p = server.store.createFeed(ann.mbrSeq, "sunny day", "a.png", "food");
        FeedViewActivity view = open(bob, p.bbsSeq, true);
        View heart = view.findViewById(R.id.feed_view_heart_count_wrap);

        // First tap likes: the store records it, the Likes line reads 1 and ann gets one
        // notification of notiType 1.
        heart.performClick();
        idleUntil(() -> server.store.hearted(bob.mbrSeq, p.bbsSeq) && "1".equals(text(view, R.id.feed_view_heart_count_view)));
        assertEquals("Likes 1", text(view, R.id.feed_view_some_it_count));
        assertEquals(1, server.store.notifications(ann.mbrSeq).size());
        assertEquals(1, server.store.notifications(ann.mbrSeq).get(0).notiType);

        // Second tap removes the like: the count goes back to 0 on screen and in the store, and
        // the Likes line is hidden once nothing is left.
        heart.performClick();
        idleUntil(() -> !server.store.hearted(bob.mbrSeq, p.bbsSeq) && "0".equals(text(view, R.id.feed_view_heart_count_view)));
        assertFalse(view.findViewById(R.id.feed_view_some_it_count).isShown());
        assertEquals(0, server.store.heartCount(p.bbsSeq));
    }

    // ---- who liked ----

    @Test
    public void theLikesCountOpensTheListOfWhoReacted() {
        Store.Post p = server.store.createFeed(ann.mbrSeq, "sunny day", "a.png", "food");
        // cat's heart plus ann's own comment make two reactions, so the line reads "Likes 2" and
        // the list holds one row for each of them.
        server.store.toggleHeart(cat.mbrSeq, p.bbsSeq);
        server.store.addComment(ann.mbrSeq, p.bbsSeq, "thanks");
        FeedViewActivity view = open(bob, p.bbsSeq, true);
        idleUntil(() -> "Likes 2".equals(text(view, R.id.feed_view_some_it_count)));

        view.findViewById(R.id.feed_view_some_it_count).performClick();
        Activity likes = next(view);
        assertTrue(likes instanceof FeedLikeActivity);
        idleUntil(() -> texts(likes.getWindow().getDecorView()).contains("Likes 2"));
        ListView list = likes.findViewById(R.id.listView);
        // Two attached rows, one per reacting member, must be there before the row texts are read.
        idleUntil(() -> list.getChildCount() == 2);
        String rows = texts(list);
        assertTrue(rows, rows.contains("cat") && rows.contains("ann"));
    }

    // ---- comment ----

    @Test
    public void aCommentIsPostedShownAndCounted() {
        Store.Post p = server.store.createFeed(ann.mbrSeq, "sunny day", "a.png", "food");
        FeedViewActivity view = open(bob, p.bbsSeq, true);

        ((EditText) view.findViewById(R.id.et_comment_text)).setText("looks great");
        // After the server answers, the list shows the comment, the counter reads 1, the field is
        // cleared, and ann gets a notification of notiType 2 from bob's comment.
        view.findViewById(R.id.btn_comment_submit).performClick();

        idleUntil(() -> texts(view.findViewById(R.id.feed_comment_listview)).contains("looks great"));
        assertEquals("1", text(view, R.id.feed_view_comment_count_view));
        assertEquals("", text(view, R.id.et_comment_text));
        assertEquals(1, server.store.comments(ann.mbrSeq, p.bbsSeq).size());
        assertEquals(bob.mbrSeq, server.store.comments(ann.mbrSeq, p.bbsSeq).get(0).mbrSeq);
        assertEquals(2, server.store.notifications(ann.mbrSeq).get(0).notiType);
    }

    @Test
    public void anEmptyCommentIsNotSent() {
        Store.Post p = server.store.createFeed(ann.mbrSeq, "sunny day", "a.png", "food");
        FeedViewActivity view = open(bob, p.bbsSeq, true);

        // Submitting with the field empty shows the required-comment toast and sends nothing, so
        // the store's comment count stays 0.
        view.findViewById(R.id.btn_comment_submit).performClick();
        idleUntilAnswered();

        assertEquals(view.getString(R.string.error_required_comment), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.store.commentCount(p.bbsSeq));
    }

    // ---- edit my comment ----

    @Test
    public void myCommentIsEditedInTheFormAndReplacedInTheList() {
        Store.Post p = server.store.createFeed(ann.mbrSeq, "sunny day", "a.png", "food");
        // bob wrote this comment, so his long-press menu offers the modify entry used below.
        Store.Comment c = server.store.addComment(bob.mbrSeq, p.bbsSeq, "typo hre");
        FeedViewActivity view = open(bob, p.bbsSeq, true);

        longPressComment(view, "typo hre");
        click(ShadowDialog.getLatestDialog(), R.id.dialog_feed_modify);
        // Robolectric doesn't run a started activity by itself: the test takes the intent, starts
        // the form from it, and after it finishes hands its result back with receiveResult, which
        // is how the new text reaches the list.
        Intent edit = shadowOf(view).getNextStartedActivity();
        assertEquals(CommentEditFormActivity.class.getName(), edit.getComponent().getClassName());
        Activity form = start(edit);
        EditText field = form.findViewById(R.id.comment_edit_text);
        assertEquals("typo hre", field.getText().toString());
        field.setText("typo here");
        // The form's title bar right button saves and finishes it, and the finish is what the wait
        // below looks for.
        form.findViewById(R.id.tv_custom_title_right).performClick();
        idleUntil(form::isFinishing);

        shadowOf(view).receiveResult(edit, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        idleUntil(() -> texts(view.findViewById(R.id.feed_comment_listview)).contains("typo here"));
        assertEquals("typo here", server.store.comments.get(c.cmtSeq).cont);
    }

    // ---- delete my comment ----

    @Test
    public void myCommentIsDeletedAfterConfirming() {
        Store.Post p = server.store.createFeed(ann.mbrSeq, "sunny day", "a.png", "food");
        Store.Comment c = server.store.addComment(bob.mbrSeq, p.bbsSeq, "oops");
        FeedViewActivity view = open(bob, p.bbsSeq, true);

        longPressComment(view, "oops");
        click(ShadowDialog.getLatestDialog(), R.id.dialog_feed_delete);
        // Delete opens a confirm dialog and its right button sends the deletion; the wait needs
        // the store flag, the list and a counter of 0 together.
        click(ShadowDialog.getLatestDialog(), R.id.custom_dialog_button_right);

        idleUntil(() -> server.store.comments.get(c.cmtSeq).deleted
                && !texts(view.findViewById(R.id.feed_comment_listview)).contains("oops")
                && "0".equals(text(view, R.id.feed_view_comment_count_view)));
    }

    // ---- report a comment ----

    @Test
    public void aReportedCommentLeavesTheReportersView() {
        Store.Post p = server.store.createFeed(ann.mbrSeq, "sunny day", "a.png", "food");
        Store.Comment c = server.store.addComment(cat.mbrSeq, p.bbsSeq, "rude words");
        FeedViewActivity view = open(bob, p.bbsSeq, true);

        longPressComment(view, "rude words");
        Dialog options = ShadowDialog.getLatestDialog();
        // On someone else's comment the block entry is hidden, and report is the path taken.
        assertFalse(options.findViewById(R.id.dialog_other_feed_block).isShown());
        click(options, R.id.dialog_other_feed_report);
        Dialog report = ShadowDialog.getLatestDialog();
        ((Spinner) report.findViewById(R.id.dialog_report_spinner)).setSelection(1);
        // The spinner's position 1 is the reason sent, which the store keeps as kd 1 with kind
        // "comment".
        click(report, R.id.custom_dialog_button_right);

        idleUntil(() -> server.store.reportedComments.has(bob.mbrSeq, c.cmtSeq)
                && !texts(view.findViewById(R.id.feed_comment_listview)).contains("rude words"));
        Store.Report r = server.store.reports.get(0);
        assertEquals("comment", r.kind);
        assertEquals(1, r.kd);
        // The reported comment leaves only bob's view; ann still gets it in her comment list.
        assertEquals(1, server.store.comments(ann.mbrSeq, p.bbsSeq).size());
    }

    // ---- like / dislike vote on a one-photo selfie ----

    @Test
    public void aLikeVoteOnASelfieShowsTheResultBar() {
        Store.Post p = server.store.createFeed(ann.mbrSeq, "me", "me.png", "selfie");
        // cat's "N" vote makes "1 Votes" before bob acts, and the result panel stays hidden until
        // he votes; after his like the split is 1 to 1, 50% each, and ann gets notiType 3.
        server.store.vote(cat.mbrSeq, p.bbsSeq, "N", null);
        FeedViewActivity view = open(bob, p.bbsSeq, true);
        assertEquals("1 Votes", text(view, R.id.feed_view_vote_count_view));
        assertFalse(view.findViewById(R.id.feed_view_style_vote_result_panel).isShown());

        view.findViewById(R.id.feed_view_style_vote_like).performClick();

        idleUntil(() -> view.findViewById(R.id.feed_view_style_vote_result_panel).isShown());
        assertEquals("Like(50%)", text(view, R.id.feed_view_style_vote_result_panel_like_text));
        assertEquals("Dislike(50%)", text(view, R.id.feed_view_style_vote_result_panel_hate_text));
        assertEquals(1, server.store.post(p.bbsSeq).likeCnt);
        assertEquals(3, server.store.notifications(ann.mbrSeq).get(0).notiType);
    }

    @Test
    public void aMemberVotesOnceAndNeverOnHisOwnSelfie() {
        Store.Post p = server.store.createFeed(ann.mbrSeq, "me", "me.png", "selfie");
        // the author sees the result, and her taps send nothing
        FeedViewActivity own = open(ann, p.bbsSeq, true);
        assertTrue(own.findViewById(R.id.feed_view_style_vote_result_panel).isShown());
        own.findViewById(R.id.feed_view_style_vote_like).performClick();
        // idleUntilAnswered lets any request from the author's tap finish before likeCnt is read.
        idleUntilAnswered();
        assertEquals(0, server.store.post(p.bbsSeq).likeCnt);

        // a member who voted elsewhere in the meantime is refused a second vote
        FeedViewActivity view = open(bob, p.bbsSeq, true);
        // The vote goes into the store after the screen has loaded, so the screen still offers
        // voting to bob; his tap must not count, leaving likeCnt 0, only the earlier "N" in
        // hateCnt, and the panel hidden.
        server.store.vote(bob.mbrSeq, p.bbsSeq, "N", null);
        view.findViewById(R.id.feed_view_style_vote_like).performClick();
        idleUntilAnswered();
        assertFalse(view.findViewById(R.id.feed_view_style_vote_result_panel).isShown());
        assertEquals(0, server.store.post(p.bbsSeq).likeCnt);
        assertEquals(1, server.store.post(p.bbsSeq).hateCnt);
    }

    // ---- vote for one photo and see the ranking ----

    @Test
    public void aPhotoVoteIsCountedAndTheRankingShown() {
        Store.Post p = server.store.createFeed(ann.mbrSeq, "which one?", "a.png,b.png,c.png", "selfie");
        // Before bob votes the images stand at a 1, b 2, c 0.
        server.store.vote(cat.mbrSeq, p.bbsSeq, null, "b.png");
        server.store.vote(member("dan@example.com", "dan", "M", 1991).mbrSeq, p.bbsSeq, null, "a.png");
        server.store.vote(member("eve@example.com", "eve", "F", 1993).mbrSeq, p.bbsSeq, null, "b.png");
        FeedViewActivity view = open(bob, p.bbsSeq, true);
        // Waits until dbHelper holds vote data for c.png, the last image, before the vote button
        // is used.
        idleUntil(() -> AppController.dbHelper.loadVoteData(vote(p.bbsSeq, "c.png")) != null);
        assertTrue(view.findViewById(R.id.feed_view_style_votes_vote).isShown());

        view.findViewById(R.id.feed_view_style_votes_vote).performClick();
        Intent pick = shadowOf(view).getNextStartedActivity();
        assertEquals(CustomVoteGalleryActivity.class.getName(), pick.getComponent().getClassName());
        Activity gallery = start(pick);
        GridView grid = gallery.findViewById(R.id.gridGallery);
        idleUntil(() -> grid.getChildCount() == 3);
        // Position 2 is c.png; the title bar's right button then confirms the pick and finishes
        // the gallery.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        gallery.findViewById(R.id.tv_custom_title_right).performClick();
        assertTrue(gallery.isFinishing());
        // The gallery's result is handed back to the detail screen, which sends the vote; c
        // reaches 1 and the total becomes 4.
        shadowOf(view).receiveResult(pick, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());

        idleUntil(() -> server.store.post(p.bbsSeq).imgVotes.getOrDefault("c.png", 0) == 1);
        assertTrue(view.findViewById(R.id.feed_view_style_votes_result).isShown());
        assertEquals("4 Votes", text(view, R.id.feed_view_vote_count_view));
        LinearLayout graph = view.findViewById(R.id.feed_vote_wrap);
        assertEquals(3, graph.getChildCount());
        // a 1, b 2, c 1 of 4 votes: b is first, a and c share second place
        assertEquals("25%", columnText(graph, 0));
        assertEquals("50%", columnText(graph, 1));
        assertEquals("25%", columnText(graph, 2));
        // The top column, b at 50%, gets the red bar drawable and the two others dark blue, read
        // from the resource each bar's background was created from.
        assertEquals(R.drawable.vote_graph_dark_blue_new, barRes(graph, 0));
        assertEquals(R.drawable.vote_graph_red_new, barRes(graph, 1));
        assertEquals(R.drawable.vote_graph_dark_blue_new, barRes(graph, 2));
    }

    // ---- report, hide, block a post ----

    @Test
    public void aReportedPostIsThankedForAndLeavesTheReportersLists() {
        Store.Post p = server.store.createFeed(ann.mbrSeq, "spam spam", "a.png", "food");
        FeedViewActivity view = open(bob, p.bbsSeq, true);

        view.findViewById(R.id.feed_view_option_button).performClick();
        // Report, then confirm, then wait for the success message dialog, whose button finishes
        // the screen with PARAM_FEED_DELETED set.
        click(ShadowDialog.getLatestDialog(), R.id.dialog_other_feed_report);
        click(ShadowDialog.getLatestDialog(), R.id.custom_dialog_button_right);
        idleUntil(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(view.getString(R.string.dialog_message_report_success)));
        click(ShadowDialog.getLatestDialog(), R.id.custom_dialog_button_right);

        assertTrue(view.isFinishing());
        assertTrue(shadowOf(view).getResultIntent().getBooleanExtra("PARAM_FEED_DELETED", false));
        assertEquals("feed", server.store.reports.get(0).kind);
        // bob's feed list is empty after the report while cat still has the post, so the report
        // hides it only for the reporter.
        assertTrue(server.store.feeds(bob.mbrSeq, x -> true).isEmpty());
        assertEquals(1, server.store.feeds(cat.mbrSeq, x -> true).size());
    }

    @Test
    public void aHiddenPostLeavesOnlyThatMembersLists() {
        Store.Post p = server.store.createFeed(ann.mbrSeq, "boring", "a.png", "food");
        // A second post by ann shows hiding works on one post, not on its author.
        Store.Post other = server.store.createFeed(ann.mbrSeq, "still here", "", "food");
        FeedViewActivity view = open(bob, p.bbsSeq, true);

        view.findViewById(R.id.feed_view_option_button).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.dialog_other_feed_hide);
        click(ShadowDialog.getLatestDialog(), R.id.custom_dialog_button_right);
        idleUntil(view::isFinishing);

        assertTrue(shadowOf(view).getResultIntent().getBooleanExtra("PARAM_FEED_HIDED", false));
        // Hiding also drops the post from dbHelper, and bob's server list keeps only the other
        // post while cat still gets both.
        assertNull(AppController.dbHelper.loadFeed(p.bbsSeq));
        assertEquals(other.bbsSeq, server.store.feeds(bob.mbrSeq, x -> true).get(0).bbsSeq);
        assertEquals(1, server.store.feeds(bob.mbrSeq, x -> true).size());
        assertEquals(2, server.store.feeds(cat.mbrSeq, x -> true).size());
    }

    @Test
    public void blockingTheAuthorTakesOutAllHisPosts() throws Exception {
        Store.Post p = server.store.createFeed(ann.mbrSeq, "one", "a.png", "food");
        Store.Post p2 = server.store.createFeed(ann.mbrSeq, "two", "", "food");
        Store.Post q = server.store.createFeed(cat.mbrSeq, "cat's", "", "food");
        AppController.coreLogic.setMemberSeq(bob.mbrSeq);
        // p2 and q are stored locally as list items so the test can see which stored posts
        // blocking removes: all of ann's, not cat's.
        AppController.dbHelper.saveFeed(listItem(bob, p2.bbsSeq));
        AppController.dbHelper.saveFeed(listItem(bob, q.bbsSeq));
        FeedViewActivity view = open(bob, p.bbsSeq, true);

        view.findViewById(R.id.feed_view_option_button).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.dialog_other_feed_block);
        click(ShadowDialog.getLatestDialog(), R.id.custom_dialog_button_right);
        idleUntil(view::isFinishing);

        assertTrue(shadowOf(view).getResultIntent().getBooleanExtra("PARAM_FEED_BLOCKED", false));
        assertNull(AppController.dbHelper.loadFeed(p.bbsSeq));
        assertNull(AppController.dbHelper.loadFeed(p2.bbsSeq));
        assertNotNull(AppController.dbHelper.loadFeed(q.bbsSeq));
        assertTrue(server.store.blocks.has(bob.mbrSeq, ann.mbrSeq));
        // On the server side bob's list keeps only cat's post once ann is blocked.
        assertEquals(q.bbsSeq, server.store.feeds(bob.mbrSeq, x -> true).get(0).bbsSeq);
        assertEquals(1, server.store.feeds(bob.mbrSeq, x -> true).size());
    }

    // ---- share ----

    @Test
    public void shareOffersTheChooserWithThePostsLink() {
        Store.Post p = server.store.createFeed(ann.mbrSeq, "sunny day", "a.png,b.png", "food");
        FeedViewActivity view = open(bob, p.bbsSeq, true);

        view.findViewById(R.id.feed_view_share_button).performClick();
        // The share dialog's more button leads to the chooser, whose wrapped send intent carries
        // the post's text and a share link naming the first image, a.png, and its file address.
        click(ShadowDialog.getLatestDialog(), R.id.share_more_button);

        Intent chooser = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("sunny day"));
        assertTrue(text, text.contains("share/home.do?seq=&img=a.png&url=https://feedapp.example/files/feed/a.png"));
    }

    // ---- helpers ----

    /** The detail screen as a notification opens it (PARAM_FEED_SEQ), once the post is shown. */
    private FeedViewActivity open(Store.Member viewer, int bbsSeq, boolean wait) {
        // With wait false the screen comes back at once, which the gone-post test needs because
        // the nickname never fills there.
        AppController.coreLogic.setMemberSeq(viewer.mbrSeq);
        Intent intent = new Intent(app, FeedViewActivity.class);
        intent.putExtra("PARAM_FEED_SEQ", bbsSeq);
        FeedViewActivity view = (FeedViewActivity) start(intent);
        if (wait) {
            idleUntil(() -> !text(view, R.id.feed_view_nickname).isEmpty());
        }
        return view;
    }

    /** The detail screen as a feed card opens it: the card's item and its list position. */
    private FeedViewActivity openFromCard(Store.Member viewer, Store.Post p, int position) throws Exception {
        AppController.coreLogic.setMemberSeq(viewer.mbrSeq);
        Intent intent = new Intent(app, FeedViewActivity.class);
        // The card path passes the whole Bbs fetched from the list endpoint instead of a seq, so
        // the screen starts from the same item a card holds.
        intent.putExtra("PARAM_FEED_ITEM", listItem(viewer, p.bbsSeq));
        intent.putExtra("PARAM_FEED_ITEM_POSITION", position);
        FeedViewActivity view = (FeedViewActivity) start(intent);
        idleUntil(() -> !text(view, R.id.feed_view_nickname).isEmpty());
        return view;
    }

    /** A post as the feed lists give it to the cards. */
    private Bbs listItem(Store.Member viewer, int bbsSeq) throws Exception {
        // Reads page 1 of the feed list straight from the server, sending the viewer's member seq
        // in Base64 as the Key header, and returns the entry with the wanted seq; a post not on
        // that page ends in the AssertionError.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/feed/some/news/lists/pg/1").openConnection();
        c.setRequestProperty("Key", Base64.getEncoder().encodeToString(String.valueOf(viewer.mbrSeq).getBytes()));
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            for (Bbs b : new Gson().fromJson(in, Bbs[].class)) {
                if (b.getBbsSeq() == bbsSeq) {
                    return b;
                }
            }
        }
        throw new AssertionError("not listed: " + bbsSeq);
    }

    /**
     * A Vote holding just the post seq and image name, used as the argument for
     * dbHelper.loadVoteData.
     */
    private static Vote vote(int bbsSeq, String img) {
        Vote v = new Vote();
        v.setBbsSeq(bbsSeq);
        v.setVoteImgNm(img);
        return v;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
    }

    /** Long-presses the comment row showing that text. */
    private static void longPressComment(FeedViewActivity view, String cont) {
        // Long-presses the first attached row whose texts contain the text as a substring, after
        // waiting for it to appear anywhere in the list.
        ListView list = view.findViewById(R.id.feed_comment_listview);
        idleUntil(() -> texts(list).contains(cont));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(cont)) {
                list.getChildAt(i).performLongClick();
                return;
            }
        }
        throw new AssertionError("no row " + cont);
    }

    private static String columnText(LinearLayout graph, int i) {
        // Each graph column is a LinearLayout whose first child is the percent label.
        return ((TextView) ((LinearLayout) graph.getChildAt(i)).getChildAt(0)).getText().toString();
    }

    private static int barRes(LinearLayout graph, int i) {
        // The bar is the second child of the column's second child; Robolectric's drawable shadow
        // gives the resource id its background was made from.
        LinearLayout column = (LinearLayout) ((LinearLayout) graph.getChildAt(i)).getChildAt(1);
        return shadowOf(column.getChildAt(1).getBackground()).getCreatedFromResId();
    }
}
