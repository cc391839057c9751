/*
 * Drives the feed posting and editing screens end to end against the in-process server's store:
 * each test starts activities, taps their views, answers the photo picker with real device photos
 * and then checks the stored post. A content provider registered under the media authority serves
 * eight JPEGs, written before each test, whose widths grow with the file number (490 to 560 px).
 * That lets widths() tell which device photo ended up in a post and in what order. pickPhotos and
 * startForResult close the start-for-result loop by hand, because Robolectric records started
 * activities rather than running them. lastPost and widths read the outcome back from the store.
 */
package com.ralbetor.rdchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralbetor.rdchat.activities.CustomGalleryActivity;
import com.ralbetor.rdchat.activities.FeedAddFormActivity;
import com.ralbetor.rdchat.activities.FeedViewActivity;
import com.ralbetor.rdchat.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import backend.Store;

/** Posting a feed and editing one, with the photo picker and the uploads. */
public class FeedFormsTest extends FeedTest {

    /** The device's photos as MediaStore lists them (newest first): the real picker reads them. */
    public static class Photos extends ContentProvider {
        /**
         * Static so that every query sees the same list, because Robolectric creates the provider
         * instance itself. devicePhotos fills it oldest first, so the last entry is the newest
         * photo.
         */
        static final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            // Nothing to prepare: the rows come from the static list on each query.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only the file path and id columns are returned, whatever projection, selection or
            // sort order the caller passes.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID});
            // Walks the list backwards so row 0 is the last photo added: with eight photos, row 0
            // is photo8 and row 2 is photo6. The id is the list index plus one, which equals the
            // photo's number.
            for (int i = paths.size() - 1; i >= 0; i--) {
                c.addRow(new Object[]{paths.get(i), i + 1});
            }
            return c;
        }

        /**
         * getType, insert, delete and update are inert: they return null or zero and change
         * nothing.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void devicePhotos() throws Exception {
        // Cleared first because the static list would otherwise still hold the previous test's
        // paths, and the picker would list them as well.
        Photos.paths.clear();
        File dir = new File(app.getFilesDir(), "DCIM");
        // mkdirs does nothing if the folder already exists, so reruns are fine.
        dir.mkdirs();
        for (int i = 1; i <= 8; i++) {
            File f = new File(dir, "photo" + i + ".jpg");
            // Photo i is 480 + 10i px wide and 480 px high, so photo1 is 490 px and photo8 is 560
            // px; the width alone identifies the photo after its upload.
            ImageIO.write(new BufferedImage(480 + 10 * i, 480, BufferedImage.TYPE_INT_RGB), "jpg", f);
            Photos.paths.add(f.getAbsolutePath());
        }
        // Registers the provider under the media authority, the one MediaStore content URIs use,
        // so queries for device images reach Photos.
        Robolectric.setupContentProvider(Photos.class, "media");
    }

    /** An intent naming an action only, as the system resolves it to the app's activity. */
    static Intent resolved(Intent intent) {
        // Asks the package manager which of the app's activities handles this intent; the intent
        // must resolve, because the ResolveInfo is used without a null check.
        ResolveInfo ri = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        // Copies the intent, keeping its action, type and extras, and makes it explicit so that it
        // names a concrete class to launch.
        return new Intent(intent).setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
    }

    /**
     * The activity's last request for a result, answered by the activity the app started for it:
     * its result goes back to the caller.
     */
    static Activity startForResult(Activity from) {
        // Peeks rather than consumes, so the request stays queued for a later
        // getNextStartedActivityForResult.
        ShadowActivity.IntentForResult req = shadowOf(from).peekNextStartedActivityForResult();
        assertNotNull(req);
        // Explicit intents are used as they are; implicit ones are resolved first.
        Intent intent = req.intent.getComponent() == null ? resolved(req.intent) : req.intent;
        return start(intent);
    }

    /** The picker the form opened: taps these photos (0 = newest), then "done"; its answer goes back. */
    static void pickPhotos(Activity form, int... positions) {
        // Consumes the form's pending request; the same intent is handed back to receiveResult
        // below so Robolectric can match it to its request code.
        ShadowActivity.IntentForResult req = shadowOf(form).getNextStartedActivityForResult();
        Activity gallery = start(resolved(req.intent));
        assertTrue(gallery instanceof CustomGalleryActivity);
        GridView grid = gallery.findViewById(R.id.gridGallery);
        // The grid fills its cells asynchronously; waiting until all eight device photos have
        // cells means getChildAt(p) finds a cell for every position from 0 to 7.
        idleUntil(() -> grid.getChildCount() >= 8);
        for (int p : positions) {
            // Taps go in the order given, and the post keeps that order: positions 2 then 0 give
            // photo6 then photo8, 540 then 560 px wide.
            grid.performItemClick(grid.getChildAt(p), p, p);
        }
        // The title bar's right-hand text is the picker's done button, which sets the gallery's
        // result.
        gallery.findViewById(R.id.tv_custom_title_right).performClick();
        shadowOf(form).receiveResult(req.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
    }

    /** The widths of a post's stored photos, in the post's order (the device photos differ in width). */
    List<Integer> widths(Store.Post post) {
        List<Integer> out = new ArrayList<>();
        for (String name : post.images()) {
            try {
                // Looks the stored bytes up by name in the feed file area and decodes them; only
                // the width is kept, since that is what tells the device photos apart.
                out.add(ImageIO.read(new ByteArrayInputStream(server.store.file("feed", name).data())).getWidth());
            } catch (IOException e) {
                // Wrapped so callers need no throws clause; a file that cannot be read fails the
                // test.
                throw new AssertionError(e);
            }
        }
        return out;
    }

    /** The newest post on the server. */
    Store.Post lastPost() {
        // Takes the highest key: the cast requires posts to be a TreeMap, and newest means the
        // highest sequence number.
        return server.store.post(((java.util.TreeMap<Integer, Store.Post>) server.store.posts).lastKey());
    }

    @Test
    public void postingAFeedFromTheFeedTabUploadsItsPhotosAndOpensThePost() {
        Store.Member ann = member("ann@example.com", "ann", "F", 1995);
        Store.Member bob = member("bob@example.com", "bob", "M", 1990);
        // An existing selfie by another member, so the feed tab has something to show when it is
        // checked at the end.
        server.store.createFeed(ann.mbrSeq, "a selfie", "a.jpg", "selfie");
        MainActivity main = startAs(bob);
        ViewPager pager = main.findViewById(R.id.pager);
        PullToRefreshListView list = feedTab(main);

        // New-post flow: the feed tab's button makes the main screen request the category chooser,
        // and tapping food there requests the form; each step is started by hand from its recorded
        // request.
        shown(pager, R.id.new_feed_button).performClick();
        ShadowActivity.IntentForResult toCategory = shadowOf(main).getNextStartedActivityForResult();
        Activity category = start(toCategory.intent);
        category.findViewById(R.id.feed_category_food_layout).performClick();
        ShadowActivity.IntentForResult toForm = shadowOf(category).getNextStartedActivityForResult();
        Activity form = start(toForm.intent);
        form.findViewById(R.id.fl_picked_btn).performClick();
        pickPhotos(form, 2, 0);
        // Waits for the picked photos' uploads to be answered; a post sent earlier is refused, as
        // postingWaitsForThePhotosStillUploading shows.
        idleUntilAnswered();
        ((EditText) form.findViewById(R.id.feed_edit_text)).setText("lunch time #yum");
        // The title bar's right-hand text sends the post.
        form.findViewById(R.id.tv_custom_title_right).performClick();
        idleUntilAnswered();

        Store.Post post = lastPost();
        assertEquals(bob.mbrSeq, post.regMbrSeq);
        assertEquals("lunch time #yum", post.cont);
        assertEquals("food", post.ctg2);
        assertEquals(List.of(540, 560), widths(post)); // photo 6 then photo 8, as picked
        // After posting, the form opens the new post's view, passing its sequence number.
        ShadowActivity.IntentForResult toPost = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(FeedViewActivity.class.getName(), toPost.intent.getComponent().getClassName());
        assertEquals(post.bbsSeq, toPost.intent.getIntExtra("PARAM_FEED_SEQ", 0));

        // back from the post: the form and the category screen close with OK, the list is asked for newer posts
        shadowOf(form).receiveResult(toPost.intent, Activity.RESULT_CANCELED, null);
        assertTrue(form.isFinishing());
        // The category screen receives whatever result the form finished with, and closes with OK
        // in turn.
        shadowOf(category).receiveResult(toForm.intent, shadowOf(form).getResultCode(), null);
        assertTrue(category.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(category).getResultCode());
        // Main then refreshes the feed tab; waiting for the answers lets the refresh reach the
        // server before the list is read.
        shadowOf(main).receiveResult(toCategory.intent, Activity.RESULT_OK, null);
        idleUntilAnswered();
        assertEquals(List.of("a selfie"), conts(list)); // a food post is not a selfie
    }

    /** The form as the category screen opens it. */
    Activity form(String ctg2) {
        return start(new Intent(app, FeedAddFormActivity.class).putExtra("ctg2", ctg2));
    }

    @Test
    public void aSharedLinkIsPostedOnceACategoryIsChosen() {
        Store.Member bob = member("bob@example.com", "bob", "M", 1990);
        startAs(bob);
        // An implicit share intent resolves to the form, which takes the shared text as the post
        // body.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "watch this http://youtu.be/abcdefghijk");
        Activity form = start(resolved(share));
        assertTrue(form instanceof FeedAddFormActivity);
        assertEquals("watch this http://youtu.be/abcdefghijk", ((EditText) form.findViewById(R.id.feed_edit_text)).getText().toString());
        // With a link in the text, the form shows its card image section.
        assertTrue(form.findViewById(R.id.feed_card_section_image).isShown());
        // what the user types stays when the form comes back (from the photo picker, say)
        EditText text = form.findViewById(R.id.feed_edit_text);
        text.setText("watch this http://youtu.be/abcdefghijk now");
        // Pause and resume, as when another activity covers the form; the edited text, not the
        // shared one, must survive.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(form);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(form);
        assertEquals("watch this http://youtu.be/abcdefghijk now", text.getText().toString());

        // Posting before a category is chosen only raises a toast.
        form.findViewById(R.id.tv_custom_title_right).performClick();
        assertEquals(app.getString(R.string.error_feed_category_selected), ShadowToast.getTextOfLatestToast());
        // Counted after the refused attempt, so the later check proves that exactly one post is
        // made.
        int before = server.store.posts.size();
        // The centre title opens a category dialog; choosing hobby relabels that title.
        form.findViewById(R.id.tv_custom_title_center).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.category_hobby).performClick();
        assertEquals(app.getString(R.string.category_hobby), ((TextView) form.findViewById(R.id.tv_custom_title_center)).getText().toString());
        form.findViewById(R.id.tv_custom_title_right).performClick();
        idleUntilAnswered();

        assertEquals(before + 1, server.store.posts.size());
        Store.Post post = lastPost();
        assertEquals("watch this http://youtu.be/abcdefghijk now", post.cont);
        assertEquals("hobby", post.ctg2);
        // As in the feed-tab flow, the form then opens the new post's view.
        assertEquals(post.bbsSeq, shadowOf(form).getNextStartedActivityForResult().intent.getIntExtra("PARAM_FEED_SEQ", 0));
    }

    @Test
    public void aSelfieNeedsAPhotoAndAnyPostTextOrAPhoto() {
        Store.Member bob = member("bob@example.com", "bob", "M", 1990);
        startAs(bob);
        int before = server.store.posts.size();

        // the ticker's "new feed" link opens the selfie form, which opens the picker at once
        Activity selfie = start(resolved(new Intent("some.ACTION_FEED_ADD")));
        // The picker request is recorded at once, without any tap, and uses the gallery's
        // multiple-pick action.
        ShadowActivity.IntentForResult pick = shadowOf(selfie).getNextStartedActivityForResult();
        assertEquals(CustomGalleryActivity.ACTION_MULTIPLE_PICK, pick.intent.getAction());
        // Cancelling the picker leaves the selfie form with no photo.
        shadowOf(selfie).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        ((EditText) selfie.findViewById(R.id.feed_edit_text)).setText("just words");
        selfie.findViewById(R.id.tv_custom_title_right).performClick();
        // A selfie with text but no photo is refused.
        assertEquals(app.getString(R.string.error_feed_image_required), ShadowToast.getTextOfLatestToast());

        // Another category accepts either text or a photo, but an empty post is refused with a
        // different message.
        Activity food = form("food");
        food.findViewById(R.id.tv_custom_title_right).performClick();
        assertEquals(app.getString(R.string.error_feed_required), ShadowToast.getTextOfLatestToast());

        // Letting all requests settle before counting shows that neither refused attempt reached
        // the server.
        idleUntilAnswered();
        assertEquals(before, server.store.posts.size());
    }

    @Test
    public void aFeedTakesSevenPhotosAtMost() {
        Store.Member bob = member("bob@example.com", "bob", "M", 1990);
        startAs(bob);
        Activity form = form("style");
        form.findViewById(R.id.fl_picked_btn).performClick();
        // Eight taps, newest first: the eighth (position 7, photo1) is over the limit and is
        // dropped with a toast.
        pickPhotos(form, 0, 1, 2, 3, 4, 5, 6, 7);
        assertEquals(app.getString(R.string.error_feed_image_exceed), ShadowToast.getTextOfLatestToast());
        idleUntilAnswered();

        ViewGroup photos = form.findViewById(R.id.feed_imagelist_container);
        // Seven photos fill the list and the pick button is removed, so the container holds only
        // photo cells.
        assertEquals(7, photos.getChildCount());
        assertEquals(null, form.findViewById(R.id.fl_picked_btn));
        form.findViewById(R.id.tv_custom_title_right).performClick();
        idleUntilAnswered();
        // Positions 0 to 6 are photo8 down to photo2: 560 down to 500 px, in tap order.
        assertEquals(List.of(560, 550, 540, 530, 520, 510, 500), widths(lastPost()));
    }

    @Test
    public void postingWaitsForThePhotosStillUploading() {
        Store.Member bob = member("bob@example.com", "bob", "M", 1990);
        startAs(bob);
        int before = server.store.posts.size();
        Activity form = form("place");
        form.findViewById(R.id.fl_picked_btn).performClick();
        pickPhotos(form, 0);
        ((EditText) form.findViewById(R.id.feed_edit_text)).setText("our spot");

        // Tapped right after picking, before the upload is answered, so the post is refused with a
        // toast.
        form.findViewById(R.id.tv_custom_title_right).performClick();
        assertEquals(app.getString(R.string.error_uploading_image), ShadowToast.getTextOfLatestToast());
        idleUntilAnswered();
        assertEquals(before, server.store.posts.size());

        // Once the upload is answered, the same tap posts; position 0 is photo8, 560 px wide.
        form.findViewById(R.id.tv_custom_title_right).performClick();
        idleUntilAnswered();
        assertEquals(List.of(560), widths(lastPost()));
    }

    @Test
    public void editingMyFeedFromItsCardChangesItOnTheServerAndOnTheCard() throws Exception {
        Store.Member bob = member("bob@example.com", "bob", "M", 1990);
        // Two stored PNGs, 600 and 620 px wide, become the post's photos x and y.
        server.store.putFile("feed", "x.png", "image/png", png(600, 480));
        server.store.putFile("feed", "y.png", "image/png", png(620, 480));
        int seq = server.store.createFeed(bob.mbrSeq, "first try", "x.png,y.png", "selfie").bbsSeq;
        MainActivity main = startAs(bob);
        PullToRefreshListView list = feedTab(main);

        // The card's option menu offers modify, which makes the main screen request the edit form.
        card(list, "first try").findViewById(R.id.feed_card_option_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_feed_modify).performClick();
        ShadowActivity.IntentForResult toEdit = shadowOf(main).getNextStartedActivityForResult();
        Activity edit = start(toEdit.intent);
        EditText text = edit.findViewById(R.id.feed_edit_text);
        assertEquals("first try", text.getText().toString());
        ViewGroup photos = edit.findViewById(R.id.feed_imagelist_container);
        assertEquals(3, photos.getChildCount()); // x, y and the pick button

        // Removes x, the first photo, then picks position 3, which is photo5: 480 + 50 = 530 px
        // wide.
        photos.getChildAt(0).findViewById(R.id.btnClose).performClick();
        edit.findViewById(R.id.fl_picked_btn).performClick();
        pickPhotos(edit, 3);
        text.setText("second try #better");
        edit.findViewById(R.id.tv_custom_title_right).performClick(); // the new photo is still uploading: nothing is sent
        idleUntilAnswered();
        // The store still has the old text, so the refused tap sent nothing.
        assertEquals("first try", server.store.post(seq).cont);
        edit.findViewById(R.id.tv_custom_title_right).performClick();
        idleUntilAnswered();

        Store.Post post = server.store.post(seq);
        assertEquals("second try #better", post.cont);
        // y moves to the front and the new upload follows it: widths 620 then 530.
        assertEquals("y.png", post.images().get(0));
        assertEquals(List.of(620, 530), widths(post));
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The edit form's result intent goes back to the main screen, and both the list's contents
        // and the card's visible text must change.
        shadowOf(main).receiveResult(toEdit.intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        idleUntil(() -> conts(list).equals(List.of("second try #better")));
        idleUntil(() -> texts(list).contains("second try #better"));
    }
}
