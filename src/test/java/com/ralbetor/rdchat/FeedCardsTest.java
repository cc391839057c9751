/*
 * Follows where a feed card leads: deleting the owner's post, opening its photos full screen,
 * jumping to a hashtag's list, pulling for newer posts and playing linked videos. Each test seeds
 * the store, opens either the main screen's feed tab through startAs and feedTab or the hashtag
 * activity directly, finds a card by its text and clicks, then inspects the next started activity,
 * the list or the store. card, cards, conts, next, png, shown, tapSpan and pull are inherited
 * helpers.
 */
package com.ralbetor.rdchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralbetor.rdchat.activities.FeedHashtagsActivity;
import com.ralbetor.rdchat.activities.FullScreenViewActivity;
import com.ralbetor.rdchat.activities.MainActivity;
import com.ralbetor.rdchat.activities.WebViewActivity;
import com.ralbetor.rdchat.util.TouchImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.Store;

/** What a feed card leads to: delete, full-screen photos, videos, hashtags. */
public class FeedCardsTest extends FeedTest {

    @Test
    public void deletingMyFeedFromItsCardTakesItOffTheListAndTheServer() {
        Store.Member ann = member("ann@example.com", "ann", "F", 1995);
        server.store.createFeed(ann.mbrSeq, "old selfie", "a.jpg", "selfie");
        // Only the second post's seq is kept, because that is the one deleted and then checked for
        // the deleted flag on the server.
        int mine = server.store.createFeed(ann.mbrSeq, "regretted selfie", "b.jpg", "selfie").bbsSeq;
        PullToRefreshListView list = feedTab(startAs(ann));

        card(list, "regretted selfie").findViewById(R.id.feed_card_option_button).performClick();
        // The option button opens a menu dialog; its delete entry opens a confirm dialog whose
        // right button sends the deletion.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_feed_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_button_right).performClick();

        // One card left of the two shows the list redrew after the server answered, and the
        // survivor must be the other post.
        idleUntil(() -> cards(list).size() == 1);
        assertEquals(List.of("old selfie"), conts(list));
        assertTrue(server.store.post(mine).deleted);
    }

    @Test
    public void tappingAPhotoOpensTheFeedsPhotosFullScreenAtThatPhoto() throws Exception {
        Store.Member ann = member("ann@example.com", "ann", "F", 1995);
        Store.Member bob = member("bob@example.com", "bob", "M", 1990);
        // The two images differ in width, 40 and 60, so the pager's shown bitmap tells which photo
        // it opened at.
        server.store.putFile("feed", "one.png", "image/png", png(40, 30));
        server.store.putFile("feed", "two.png", "image/png", png(60, 50));
        server.store.createFeed(ann.mbrSeq, "two photos", "one.png,two.png", "selfie");
        MainActivity main = startAs(bob);
        PullToRefreshListView list = feedTab(main);

        ViewGroup photos = card(list, "two photos").findViewById(R.id.feed_card_images_container);
        // Child 1 of the images container is the second photo, two.png, so the pager must hold 2
        // items and sit at item 1.
        photos.getChildAt(1).findViewById(R.id.images_item).performClick();
        Activity full = next(main);

        assertTrue(full instanceof FullScreenViewActivity);
        ViewPager pager = full.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The test waits until the current page holds a BitmapDrawable 60 pixels wide, that is
        // two.png rather than one.png.
        idleUntil(() -> {
            TouchImageView shown = shown(pager, R.id.imgDisplay);
            return shown != null && shown.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 60;
        });
        // The close button is looked up on the shown page, and tapping it must finish the
        // full-screen activity.
        shown(pager, R.id.btnClose).performClick();
        assertTrue(full.isFinishing());
    }

    @Test
    public void tappingAHashtagListsTheFeedsWithThatTag() {
        Store.Member ann = member("ann@example.com", "ann", "F", 1995);
        Store.Member bob = member("bob@example.com", "bob", "M", 1990);
        Store.Member cy = member("cy@example.com", "cy", "M", 1992);
        // cy's "#Sun" differs only in case and "#rain" is a control: the expected list keeps both
        // sun posts, newest first, and leaves the rain post out.
        server.store.createFeed(cy.mbrSeq, "cooking at home #Sun", "", "food");
        server.store.createFeed(cy.mbrSeq, "rainy day #rain", "", "humor");
        server.store.createFeed(ann.mbrSeq, "at the beach #sun", "a.jpg", "selfie");
        MainActivity main = startAs(bob);

        // tapSpan clicks the "#sun" link inside the card's content text, and the activity that tap
        // starts is taken with next.
        tapSpan(card(feedTab(main), "at the beach #sun"), "#sun");
        Activity tagged = next(main);

        assertTrue(tagged instanceof FeedHashtagsActivity);
        assertTrue(texts(tagged.getWindow().getDecorView()).contains("#sun"));
        PullToRefreshListView list = tagged.findViewById(R.id.activity_feedlists_listview);
        idleUntil(() -> cards(list).size() > 0);
        assertEquals(List.of("at the beach #sun", "cooking at home #Sun"), conts(list));
    }

    @Test
    public void aNonLatinTagListsItsFeedsAndPullingAddsTheNewerOnes() {
        Store.Member ann = member("ann@example.com", "ann", "F", 1995);
        Store.Member bob = member("bob@example.com", "bob", "M", 1990);
        // A Hangul tag checks that the list works for a tag in a non-Latin script.
        server.store.createFeed(ann.mbrSeq, "파도 #바다", "", "place");
        startAs(bob);
        // Opened from an intent with PARAM_HASHTAG, the same extra a tag tap passes.
        Activity tagged = start(new Intent(app, FeedHashtagsActivity.class).putExtra("PARAM_HASHTAG", "바다"));
        PullToRefreshListView list = tagged.findViewById(R.id.activity_feedlists_listview);
        idleUntil(() -> cards(list).size() == 1);

        // The two new posts come after the first load, so only the pull can bring them in;
        // expected order is newest first, 하늘, 모래, then the first post 파도.
        server.store.createFeed(ann.mbrSeq, "모래 #바다", "", "place");
        server.store.createFeed(ann.mbrSeq, "하늘 #바다", "", "place");
        pull(list);

        idleUntil(() -> cards(list).size() == 3);
        assertEquals(List.of("하늘 #바다", "모래 #바다", "파도 #바다"), conts(list));
    }

    @Test
    public void tappingAVideoCardPlaysTheYouTubeOrVimeoVideo() {
        Store.Member ann = member("ann@example.com", "ann", "F", 1995);
        Store.Member bob = member("bob@example.com", "bob", "M", 1990);
        // Neither post has an image, only a video link in its content; the card shows a play icon
        // and picks the player by the link's host.
        server.store.createFeed(ann.mbrSeq, "#music http://vimeo.com/123456789", "", "hobby");
        server.store.createFeed(ann.mbrSeq, "#music http://youtu.be/abcdefghijk", "", "hobby");
        startAs(bob);
        Activity tagged = start(new Intent(app, FeedHashtagsActivity.class).putExtra("PARAM_HASHTAG", "music"));
        PullToRefreshListView list = tagged.findViewById(R.id.activity_feedlists_listview);
        idleUntil(() -> cards(list).size() == 2);

        View youtube = card(list, "#music http://youtu.be/abcdefghijk");
        assertTrue(youtube.findViewById(R.id.feed_card_img_play).isShown());
        // The YouTube short link leaves the app as an ACTION_VIEW intent whose watch address is
        // built from the link's id, while the Vimeo link below opens inside WebViewActivity on the
        // embed player page.
        youtube.findViewById(R.id.feed_card_img).performClick();
        Intent play = shadowOf(tagged).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("https://www.youtube.com/watch?v=abcdefghijk", play.getDataString());

        card(list, "#music http://vimeo.com/123456789").findViewById(R.id.feed_card_img).performClick();
        Activity player = next(tagged);
        assertTrue(player instanceof WebViewActivity);
        String url = shadowOf((WebView) player.findViewById(R.id.webview)).getLastLoadedUrl();
        // Only the prefix is checked, because query parameters follow the question mark.
        assertTrue(url, url.startsWith("https://player.vimeo.com/video/123456789?"));
    }
}
