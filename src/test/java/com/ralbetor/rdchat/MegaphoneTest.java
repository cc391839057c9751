/*
 * Runs the megaphone page of the main screen against the test server. Each test seeds the store
 * with members and posts, starts the app as one member, and waits until the expected card text is
 * shown. It then taps buttons or answers dialogs, and checks the results in the store (passes,
 * reports, hides, blocks, volts, purchases) and in the app's prefs. Some tests write
 * AppController's prefs or its cached member directly, to set up a state the page reads, such as
 * the review time or a stale volt balance. Billing, rewarded-video and review results are sent by
 * calling the activity's or fragment's callbacks directly.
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
import android.widget.TextView;

import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.ralbetor.rdchat.activities.MainActivity;
import com.ralbetor.rdchat.activities.SettingShopActivity;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.constants.RequestCode;
import com.ralbetor.rdchat.fragments.MainFragment2;
import com.ralbetor.rdchat.util.CustomDialog;

import org.chat21.android.ui.messages.activities.MessageListActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import backend.Store;

/**
 * What is done on the megaphone page (MainFragment2, page 0 of the main screen), the VIP
 * purchase started there, and the rules they rest on: filters, volt balance, VIP, skip count.
 */
public class MegaphoneTest extends MegaphoneAppTest {

    // ---- the main screen: what a notification and the launching intent carry ----

    /** The launcher intent with a notification's extras, followed to the main screen. */
    MainActivity startFromNotification(Store.Member m, String extra, String value) {
        // The member seq is put in the app's prefs first, so the launch runs as that member.
        AppController.coreLogic.setMemberSeq(m.mbrSeq);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher intent goes to the app's entry screen, and next() follows it to the
        // activity it starts; that activity is expected to be the main screen.
        return (MainActivity) next(start(launch.putExtra(extra, value)));
    }

    @Test
    public void aNotificationsPostOpensOverTheMainScreen() {
        MainActivity main = startFromNotification(member("me"), "bbsSeq", "7");
        Intent post = awaitStarted(main);
        assertEquals(com.ralbetor.rdchat.activities.FeedViewActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(7, post.getIntExtra("PARAM_FEED_SEQ", 0));
    }

    @Test
    public void aChatNotificationOpensTheMainScreenOnTheChatPage() {
        MainActivity main = startFromNotification(member("me"), "DestinationActivity", "ConversationActivity");
        // Both the pager and the action bar's navigation must be on index 1.
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(1, main.getActionBar().getSelectedNavigationIndex());
    }

    @Test
    public void aBatchGivenToTheMainScreenIsShownWithoutAListRequestAndItsFirstIsPassed() {
        Store.Member me = member("me", "M", 1990, 82, 8201);
        Store.Post a = megaphone(member("ann"), "ann here");
        Store.Post b = megaphone(member("bea"), "bea here");
        // A first start, with the list request, shows bea's newer post first.
        MainActivity first = startAs(me);
        showsMegaphoneOf(root(first), "bea here");
        first.finish();

        // as its caller would give it: {"elementData": [Megaphone...]}
        String batch = "{\"elementData\":[{\"bbsSeq\":" + a.bbsSeq + ",\"regMbrSeq\":" + a.regMbrSeq
                + ",\"ninm\":\"ann\",\"cont\":\"ann here\",\"img\":\"\",\"ctryCdNm\":\"Korea\",\"cityCdNm\":\"Seoul\"},"
                + "{\"bbsSeq\":" + b.bbsSeq + ",\"regMbrSeq\":" + b.regMbrSeq + ",\"ninm\":\"bea\",\"cont\":\"bea here\"}]}";
        // The batch lists ann first, against the server's order, so seeing ann's card at once
        // shows the batch was used as given. The second entry has no image or place.
        MainActivity main = (MainActivity) start(new Intent(app, MainActivity.class).putExtra("PARAM_MEGAPHONE_DATA", batch));
        View root = root(main);
        assertEquals("ann here", text(root, R.id.main_megaphone_text));
        // Showing the first card is enough to record its pass on the server; no skip is needed.
        idleUntil(() -> server.store.passes.has(me.mbrSeq, a.bbsSeq));
        click(root, R.id.main_megaphone_skip_button);
        showsMegaphoneOf(root, "bea here");
    }

    // ---- browse and skip ----

    @Test
    public void browsingShowsTheNewestMegaphoneAndASkipShowsTheNextAndRecordsThePass() {
        Store.Member me = member("me", "M", 1990, 82, 8201);
        Store.Member ann = member("ann");
        Store.Member bea = member("bea");
        megaphone(ann, "hello from ann");
        // Created last, so it is the newest and is shown first.
        Store.Post b = megaphone(bea, "hello from bea");

        View root = root(startAs(me));
        showsMegaphoneOf(root, "hello from bea");
        assertEquals("bea", text(root, R.id.main_megaphone_nickname_view));
        // City and country, joined by a comma.
        assertEquals("Seoul, Korea", text(root, R.id.main_megaphone_location_view));
        // The chat cost is shown as a negative number of volts.
        assertEquals("-10", text(root, R.id.main_megaphone_chat_volt_consume_count));

        click(root, R.id.main_megaphone_skip_button);
        showsMegaphoneOf(root, "hello from ann");
        // The pass recorded is for the card the skip left (bea's), not for the one it shows.
        idleUntil(() -> server.store.passes.has(me.mbrSeq, b.bbsSeq));
    }

    // ---- filters ----

    @Test
    public void theFiltersChosenOnThePageDecideTheNextList() {
        Store.Member me = member("me", "M", 1990, 82, 8201);
        // Each of the others differs from ann in one point: bob is male, jun lives in country 81,
        // and old was born 1950. Only ann matches local, female and age band 3.
        Store.Member ann = member("ann", "F", 1995, 82, 8201);
        Store.Member bob = member("bob", "M", 1995, 82, 8201);
        Store.Member jun = member("jun", "F", 1995, 81, 8101);
        Store.Member old = member("old", "F", 1950, 82, 8201);
        megaphone(ann, "ann here");
        megaphone(bob, "bob here");
        megaphone(jun, "jun here");
        megaphone(old, "old here");

        MainActivity main = startAs(me);
        View root = root(main);
        // old is shown first because her post is the newest; no filter applies yet.
        showsMegaphoneOf(root, "old here");

        // overseas, then local: choosing one side drops the other
        click(root, R.id.location_overseas_button);
        click(root, R.id.location_local_button);
        // The overseas button tapped just before is no longer selected.
        assertFalse(shown(root, R.id.location_overseas_button).isSelected());
        click(root, R.id.gender_female_button);
        click(root, R.id.age_search_button);
        // Waits until the age dialog shows the band 3 label, then picks that row.
        CustomDialog ages = awaitDialog(app.getString(R.string.age_band_3));
        ages.findViewById(R.id.ll_age3).performClick();
        ages.findViewById(R.id.custom_dialog_button_right).performClick();
        // Choices are stored as single codes: "L", "F" and "3".
        assertEquals("L", AppController.coreLogic.getPref("PREF_KEY_MEGAPHONE_LOCATION"));
        assertEquals("F", AppController.coreLogic.getPref("PREF_KEY_MEGAPHONE_GENDER"));
        assertEquals("3", AppController.coreLogic.getPref("PREF_KEY_MEGAPHONE_AGE"));

        // the next list call (the next start of the page) asks with them
        main.finish();
        View again = root(startAs(me));
        showsMegaphoneOf(again, "ann here");
        assertTrue(shown(again, R.id.location_local_button).isSelected());
        assertTrue(shown(again, R.id.gender_female_button).isSelected());
        assertTrue(shown(again, R.id.age_search_button).isSelected());
        assertEquals("L", server.store.member(me.mbrSeq).megaphoneFilters.get("ctryFg").getAsString());

        // nothing else matches: after ann the batch is used up and the chat button is off
        click(again, R.id.main_megaphone_skip_button);
        // When ann, the only match, is skipped, the chat button stops being clickable.
        idleUntil(() -> !shown(again, R.id.main_megaphone_chat_button).isClickable());
    }

    // ---- play a voice ----

    @Test
    public void aVoiceMegaphonePlaysItsVoiceAndPausesOnTheSecondTap() throws Exception {
        Store.Member me = member("me", "M", 1990, 82, 8201);
        Store.Member ann = member("ann");
        // A post with empty text, a photo and a voice file name.
        photoMegaphone(ann, "", "v_ann.mp3");
        String voiceUrl = "https://chat-service.example/files/voice/v_ann.mp3";
        // The shadow player is told the voice lasts 3000 ms, so the end label reads 00:03.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voiceUrl), new ShadowMediaPlayer.MediaInfo(3000, 0));
        final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        // Keeps the shadow of the player created when the voice is tapped.
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = shadow);

        View root = root(startAs(me));
        idleUntil(() -> shown(root, R.id.main_megaphone_voice_area) != null);
        assertEquals("00:03", text(root, R.id.main_megaphone_voice_end_time));
        // A voice post shows the voice area instead of the text.
        assertNull(shown(root, R.id.main_megaphone_text));

        // a non-VIP sees the photo blurred: red and blue run into each other at the seam
        int seam = photoPixel(root, 31);
        // Pixel 31 is pure red in the file, so any other value means the image was blurred.
        assertTrue(seam != RED && seam != BLUE);
        click(root, R.id.main_megaphone_voice);
        assertEquals(DataSource.toDataSource(voiceUrl), player[0].getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
        // Shadow playback moves with the looper clock, so after a second of it the start label
        // reads 00:01.
        idleUntil(() -> "00:01".equals(text(root, R.id.main_megaphone_voice_start_time)));

        click(root, R.id.main_megaphone_voice);
        assertEquals(ShadowMediaPlayer.State.PAUSED, player[0].getState());
    }

    // ---- a VIP steps back, and the VIP skip rule ----

    @Test
    public void aVipSkipsWithoutLimitAndStepsBackThroughWhatHeSaw() throws Exception {
        Store.Member me = member("me", "M", 1990, 82, 8201);
        // Grants one month of VIP, with a display name, a volt figure and a price as given.
        server.store.grantVip(me.mbrSeq, 1, "VIP 1 month", 3300, 2.99f);
        for (int i = 1; i <= 11; i++) {
            megaphone(member("p" + i), "megaphone " + i);
        }
        // p12's post is created last, so it is shown first and carries the photo.
        photoMegaphone(member("p12"), "megaphone 12", null);

        View root = root(startAs(me));
        showsMegaphoneOf(root, "megaphone 12");
        // Waits for the cached member to show premium "Y" before the photo check, which depends on
        // it.
        idleUntil(() -> "Y".equals(AppController.globals.getMember().getItemPremium()));
        // a VIP sees the photo sharp
        assertEquals(RED, photoPixel(root, 31));
        // Eleven skips in a row all succeed, one more than the non-VIP limit in the next test.
        for (int i = 11; i >= 1; i--) {
            click(root, R.id.main_megaphone_skip_button);
            showsMegaphoneOf(root, "megaphone " + i);
        }

        // From megaphone 1, prev goes back to 2 and then to 3, the reverse of the skips.
        click(root, R.id.main_megaphone_prev_button);
        showsMegaphoneOf(root, "megaphone 2");
        click(root, R.id.main_megaphone_prev_button);
        showsMegaphoneOf(root, "megaphone 3");
    }

    // ---- the rewarded video and the skip count of a non-VIP ----

    @Test
    public void aNonVipGetsTenSkipsThenOneMorePerRewardedVideo() {
        Store.Member me = member("me", "M", 1990, 82, 8201);
        for (int i = 1; i <= 12; i++) {
            megaphone(member("p" + i), "megaphone " + i);
        }

        MainActivity main = startAs(me);
        View root = root(main);
        showsMegaphoneOf(root, "megaphone 12");
        // Nine skips, 12 down to 3, are within the free count.
        for (int i = 11; i >= 3; i--) {
            click(root, R.id.main_megaphone_skip_button);
            showsMegaphoneOf(root, "megaphone " + i);
        }

        // the tenth skip asks for the video instead (none can load here), and the card stays
        click(root, R.id.main_megaphone_skip_button);
        // Waits for outstanding requests, so a card change that arrived late would show before the
        // check.
        idleUntilAnswered();
        assertEquals("megaphone 3", text(root, R.id.main_megaphone_text));

        // a watched video (the ad SDK's reward callback) grants exactly one skip
        main.onRewarded(null);
        click(root, R.id.main_megaphone_skip_button);
        showsMegaphoneOf(root, "megaphone 2");
        // After the granted skip is used up, the next one is refused again and megaphone 2 stays.
        click(root, R.id.main_megaphone_skip_button);
        idleUntilAnswered();
        assertEquals("megaphone 2", text(root, R.id.main_megaphone_text));
    }

    // ---- VIP purchase from the page (prev of a non-VIP) ----

    @Test
    public void aNonVipIsOfferedVipAndAPaidPurchaseIsCreditedByTheServer() {
        Store.Member me = member("me", "M", 1990, 82, 8201);
        megaphone(member("ann"), "ann here");
        megaphone(member("bea"), "bea here");

        MainActivity main = startAs(me);
        View root = root(main);
        showsMegaphoneOf(root, "bea here");
        // the member data (his volts shown) and the item list are in
        idleUntil(() -> "0".equals(text(root, R.id.main_status_member_volt_count)));
        // Waits until the item list is also in, since the offer shows its prices.
        idleUntilAnswered();

        click(root, R.id.main_megaphone_prev_button);
        // The offer shows the 2.99 price of the one-month item.
        CustomDialog offer = awaitDialog("2.99");
        assertTrue(texts(root(offer)).contains("VIP 1 month Use"));
        offer.findViewById(R.id.dialog_vip_layout_btn1).performClick();
        idleUntil(() -> !AppController.coreLogic.getPref("PREF_KEY_ITEM_BUY_SEQ").isEmpty());
        Store.Purchase pending = server.store.purchases.values().iterator().next();
        // Item seq 5 is the one-month VIP item, the one the first offer button picks.
        assertEquals(5, pending.itemSeq);
        assertEquals(String.valueOf(pending.seq), AppController.coreLogic.getPref("PREF_KEY_ITEM_BUY_SEQ"));
        // billing answers unpaid here: nothing is credited
        idleUntilAnswered();
        // The purchase stays open and the member stays non-VIP until a paid result comes.
        assertFalse(pending.done);
        assertEquals("N", server.store.refresh(server.store.member(me.mbrSeq)).itemPremium);

        // the store reports the purchase (as Play would through the billing handler)
        main.onProductPurchased("some.vip.1month", new TransactionDetails(new PurchaseInfo(
                "{\"orderId\":\"GPA.1\",\"packageName\":\"com.ralbetor.rdchat\",\"productId\":\"some.vip.1month\","
                        + "\"purchaseTime\":1,\"purchaseState\":0,\"purchaseToken\":\"tok\"}", "sig")));
        // The success dialog comes only after the server has finished the purchase with the
        // reported token.
        awaitDialog(app.getString(R.string.volt_code_buy_success));
        assertTrue(pending.done);
        assertEquals("tok", pending.purchaseToken);
        assertEquals("Y", server.store.refresh(server.store.member(me.mbrSeq)).itemPremium);
        // The shop's VIP remaining time appears as "D-..." and the ad banner is gone.
        assertTrue(((TextView) main.findViewById(R.id.store_txt_vip_remain_time)).getText().toString().startsWith("D-"));
        assertEquals(View.GONE, main.findViewById(R.id.ad_layout_root).getVisibility());

        // and prev now steps back
        dialog().dismiss();
        click(root, R.id.main_megaphone_skip_button);
        showsMegaphoneOf(root, "ann here");
        // Now a VIP, the member's prev steps back from ann to bea instead of opening the offer.
        click(root, R.id.main_megaphone_prev_button);
        showsMegaphoneOf(root, "bea here");
    }

    // ---- report, hide, block ----

    @Test
    public void aReportedMegaphoneIsThankedForAndLeavesTheList() {
        Store.Member me = member("me", "M", 1990, 82, 8201);
        megaphone(member("ann"), "ann here");
        Store.Post b = megaphone(member("bea"), "bea here");

        View root = root(startAs(me));
        showsMegaphoneOf(root, "bea here");
        click(root, R.id.main_megaphone_option);
        dialog().findViewById(R.id.dialog_megaphone_report).performClick();
        CustomDialog report = awaitDialog(app.getString(R.string.btn_txt_submit));
        report.findViewById(R.id.custom_dialog_button_right).performClick();
        CustomDialog thanks = awaitDialog(app.getString(R.string.dialog_message_report_success));
        assertEquals(1, server.store.reports.size());
        assertEquals(b.bbsSeq, server.store.reports.get(0).seq);
        assertEquals(app.getResources().getStringArray(R.array.report_reason_arrays)[0], server.store.reports.get(0).memo);

        // Closing the thanks dialog moves on to the next card.
        thanks.findViewById(R.id.custom_dialog_button_right).performClick();
        showsMegaphoneOf(root, "ann here");
    }

    @Test
    public void aHiddenMegaphoneGivesWayToTheNextAndStaysHidden() {
        Store.Member me = member("me", "M", 1990, 82, 8201);
        megaphone(member("ann"), "ann here");
        Store.Post b = megaphone(member("bea"), "bea here");

        View root = root(startAs(me));
        showsMegaphoneOf(root, "bea here");
        click(root, R.id.main_megaphone_option);
        dialog().findViewById(R.id.dialog_megaphone_hide).performClick();
        // Confirms the hide in the dialog that shows the hide button's label.
        awaitDialog(app.getString(R.string.dialog_button_hide)).findViewById(R.id.custom_dialog_button_right).performClick();
        showsMegaphoneOf(root, "ann here");
        assertEquals(app.getString(R.string.toast_success_hide), ShadowToast.getTextOfLatestToast());
        assertTrue(server.store.hiddenPosts.has(me.mbrSeq, b.bbsSeq));
        // The deck is compared by identity, so this relies on the store returning its own Post
        // objects.
        assertTrue(server.store.megaphoneDeck(me.mbrSeq, new com.google.gson.JsonObject()).stream().noneMatch(p -> p == b));
    }

    @Test
    public void blockingAPosterRemovesAllHisMegaphones() {
        Store.Member me = member("me", "M", 1990, 82, 8201);
        Store.Member bea = member("bea");
        megaphone(member("ann"), "ann here");
        megaphone(bea, "bea's older one");
        // bea has two posts; blocking from one card must remove both.
        megaphone(bea, "bea here");

        View root = root(startAs(me));
        showsMegaphoneOf(root, "bea here");
        click(root, R.id.main_megaphone_option);
        dialog().findViewById(R.id.dialog_megaphone_block).performClick();
        awaitDialog(app.getString(R.string.dialog_button_block)).findViewById(R.id.custom_dialog_button_right).performClick();
        idleUntil(() -> app.getString(R.string.toast_success_block).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.store.blocks.has(me.mbrSeq, bea.mbrSeq));
        // The deck for "me" with no filters now holds only ann's post.
        assertEquals(List.of("ann here"), server.store.megaphoneDeck(me.mbrSeq, new com.google.gson.JsonObject())
                .stream().map(p -> p.cont).collect(java.util.stream.Collectors.toList()));
    }

    @Test
    public void withNoMegaphoneToShowChatAndOptionsDoNothing() {
        View root = root(startAs(member("me", "M", 1990, 82, 8201)));
        // Waits for the empty list answer, so there is no card when the buttons are tapped.
        idleUntilAnswered();
        click(root, R.id.main_megaphone_chat_button);
        click(root, R.id.main_megaphone_option);
        // Neither tap shows a toast or a dialog.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(dialog());
    }

    @Test
    public void onOnesOwnMegaphoneChatAndOptionsAreRefused() {
        Store.Member me = member("me", "M", 1990, 82, 8201);
        megaphone(me, "my own");

        View root = root(startAs(me));
        showsMegaphoneOf(root, "my own");
        click(root, R.id.main_megaphone_chat_button);
        assertEquals(app.getString(R.string.toast_megaphone_my_contents), ShadowToast.getTextOfLatestToast());
        // Cleared, so the next check can only pass on a toast the options tap shows.
        ShadowToast.reset();
        click(root, R.id.main_megaphone_option);
        assertEquals(app.getString(R.string.toast_megaphone_my_contents), ShadowToast.getTextOfLatestToast());
        assertNull(dialog());
    }

    // ---- a chat paid in volts ----

    @Test
    public void aChatRequestCostsVoltsAndOpensTheChatWithThePoster() {
        Store.Member me = member("me", "M", 1990, 82, 8201);
        // 15 volts: enough for one 10-volt chat request, with 5 left.
        server.store.addVolts(me.mbrSeq, 15, "test");
        Store.Member ann = member("ann");
        megaphone(ann, "ann here");

        MainActivity main = startAs(me);
        View root = root(main);
        showsMegaphoneOf(root, "ann here");
        idleUntil(() -> "15".equals(text(root, R.id.main_status_member_volt_count)));
        click(root, R.id.main_megaphone_chat_button);
        // The cost dialog states both the 10-volt price and the balance.
        CustomDialog cost = awaitDialog("A chat request costs 10 volts. You have 15 volts.");
        assertTrue(texts(root(cost)).contains("Chat with ann?"));
        cost.findViewById(R.id.custom_dialog_button_right).performClick();

        Intent chat = awaitStarted(main);
        assertEquals(MessageListActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is opened with ann's chat uid as the recipient.
        assertEquals(ann.firebaseChatUid, chat.getStringExtra("recipient_id"));
        // 15 - 10 = 5 on the server, and the first history entry is marked as a debit.
        assertEquals(5, server.store.member(me.mbrSeq).voltCount);
        assertEquals("-", server.store.history(me.mbrSeq).get(0).cl);
        idleUntil(() -> "5".equals(text(root, R.id.main_status_member_volt_count)));

        // from now on the chat exists and opens without charge
        click(root, R.id.main_megaphone_chat_button);
        // The second request starts the chat with no dialog and the balance stays at 5.
        assertEquals(MessageListActivity.class.getName(), awaitStarted(main).getComponent().getClassName());
        assertEquals(5, server.store.member(me.mbrSeq).voltCount);
    }

    @Test
    public void tooFewVoltsOfferTheShopAndTheServerRefusesWhatTheBalanceLacks() {
        Store.Member me = member("me", "M", 1990, 82, 8201);
        // 5 volts is below the 10-volt cost.
        server.store.addVolts(me.mbrSeq, 5, "test");
        megaphone(member("ann"), "ann here");

        MainActivity main = startAs(me);
        View root = root(main);
        showsMegaphoneOf(root, "ann here");
        idleUntil(() -> "5".equals(text(root, R.id.main_status_member_volt_count)));
        click(root, R.id.main_megaphone_chat_button);
        // Confirming the cost leads to the shortage dialog, whose right button opens the shop.
        awaitDialog("costs 10 volts").findViewById(R.id.custom_dialog_button_right).performClick();
        CustomDialog shortage = awaitDialog("Not enough volts");
        shortage.findViewById(R.id.custom_dialog_button_right).performClick();
        assertEquals(SettingShopActivity.class.getName(), awaitStarted(main).getComponent().getClassName());
        assertEquals(5, server.store.member(me.mbrSeq).voltCount);

        // the cached balance says 15, the server holds 5: it refuses, no chat opens
        AppController.globals.getMember().setVoltCount(15);
        // The cached 15 passes the app's own check, so the request reaches the server, which
        // refuses it: the dialog stays open, no chat starts and the balance stays 5.
        click(root, R.id.main_megaphone_chat_button);
        CustomDialog cost = awaitDialog("You have 15 volts");
        cost.findViewById(R.id.custom_dialog_button_right).performClick();
        idleUntilAnswered();
        assertTrue(cost.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(5, server.store.member(me.mbrSeq).voltCount);
    }

    // ---- the review reward (back from the Play page) ----

    @Test
    public void comingBackFromThePlayPageAfterTenSecondsEarnsTheRewardOnce() {
        Store.Member me = member("me", "M", 1990, 82, 8201);
        MainActivity main = startAs(me);
        // The review result is given to the page fragment directly.
        MainFragment2 page = page(main);
        // The same text form of date and time the app stores for the review time; it carries no
        // zone.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // back after 5 s: nothing
        AppController.coreLogic.setPref("PREF_VALUE_REVIEW_VIEW_TIME", f.format(new Date(System.currentTimeMillis() - 5_000)));
        // The elapsed time is read from the pref: 5 s is under the 10 s needed, so nothing is
        // claimed.
        page.onActivityResult(RequestCode.REQ_CODE_REVIEW_APP, Activity.RESULT_CANCELED, null);
        idleUntilAnswered();
        assertEquals(0, server.store.member(me.mbrSeq).voltCount);

        // back after 11 s: 30 volts
        AppController.coreLogic.setPref("PREF_VALUE_REVIEW_VIEW_TIME", f.format(new Date(System.currentTimeMillis() - 11_000)));
        // 11 s is over 10 s, so the reward is claimed.
        page.onActivityResult(RequestCode.REQ_CODE_REVIEW_APP, Activity.RESULT_CANCELED, null);
        awaitDialog("30 volts have been added");
        assertEquals(30, server.store.member(me.mbrSeq).voltCount);
        // The app marks the review reward as taken.
        assertEquals("Y", AppController.coreLogic.getPref("PREF_VALUE_REVIEW_APP_VIEW"));
        idleUntil(() -> "30".equals(text(root(main), R.id.main_status_member_volt_count)));

        // a second time: the server gives it once only
        dialog().dismiss();
        // The pref still holds a time 11 s ago, so the page claims again; the server gives
        // nothing, and no dialog shows.
        page.onActivityResult(RequestCode.REQ_CODE_REVIEW_APP, Activity.RESULT_CANCELED, null);
        idleUntilAnswered();
        assertEquals(30, server.store.member(me.mbrSeq).voltCount);
        assertNull(dialog());
    }
}
