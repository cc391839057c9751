package com.ralbetor.rdchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralbetor.rdchat.activities.AdvertisingActivity;
import com.ralbetor.rdchat.activities.MainActivity;
import com.ralbetor.rdchat.activities.MegaphoneAddFormActivity;
import com.ralbetor.rdchat.activities.MegaphoneOnePeopleActivity;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.constants.RequestCode;
import com.ralbetor.rdchat.fragments.MainFragment;
import com.ralbetor.rdchat.util.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;

/**
 * The screens no hosted page reaches in the present code, started as their only possible caller
 * would: the legacy home MainFragment (its skips and its ticker) put in the main screen,
 * AdvertisingActivity as the home starts it, MegaphoneOnePeopleActivity with
 * the extra it reads.
 */
public class LegacyMegaphoneTest extends MegaphoneAppTest {

    /** The legacy home in the main screen, over the pager. */
    MainFragment home(MainActivity main) {
        MainFragment home = MainFragment.newInstance(1);
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        return home;
    }

    // ---- the ticker ----

    @Test
    public void theTickerShowsTheAnnouncementAndItsLinkOpensTheMegaphoneForm() {
        JsonArray tickers = server.store.data.getAsJsonArray("tickers");
        tickers.remove(1);
        Store.Member me = member("me", "M", 1990, 82, 8201);
        MainActivity main = startAs(me);
        View root = home(main).getView();

        String cont = tickers.get(0).getAsJsonObject().get("cont").getAsString();
        assertEquals(cont, text(root, R.id.main_notice_textview));
        // it is read again from the table every 5 s
        idleFor(6);
        assertEquals(cont, text(root, R.id.main_notice_textview));

        root.findViewById(R.id.main_notice_textview).performClick();
        Intent link = awaitStarted(main);
        assertEquals("some.ACTION_MEGAPHONE_ADD", link.getAction());
        assertEquals(MegaphoneAddFormActivity.class.getName(),
                app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
    }

    // ---- the ad wait screen ----

    @Test
    public void theTenthSkipOfANonVipStartsATimedWaitThatClosingDoesNotEnd() {
        Store.Member me = member("me", "M", 1990, 82, 8201);
        megaphone(member("ann"), "ann here");
        MainActivity main = startAs(me);
        View root = home(main).getView();
        showsMegaphoneOf(root, "ann here");

        for (int i = 0; i < 9; i++) {
            click(root, R.id.main_megaphone_skip_button);
            showsMegaphoneOf(root, "ann here");
        }
        click(root, R.id.main_megaphone_skip_button);
        Intent wait = awaitStarted(main);
        assertEquals(AdvertisingActivity.class.getName(), wait.getComponent().getClassName());

        // first wait of the day: 30 s with the ad
        Activity ad = start(wait);
        idleUntil(() -> "00:30".equals(textOf(ad, R.id.ad_txt_remain_time)));
        assertEquals(View.VISIBLE, ad.findViewById(R.id.advertising_adview).getVisibility());
        assertEquals(View.GONE, ad.findViewById(R.id.advertising_vip_wrap).getVisibility());
        ad.findViewById(R.id.ad_btn_close).performClick();
        assertTrue(ad.isFinishing());

        // the wait still runs: the next skip brings the screen back, now with the VIP offer
        click(root, R.id.main_megaphone_skip_button);
        Activity again = start(awaitStarted(main));
        idleUntil(() -> textOf(again, R.id.ad_txt_remain_time).matches("00:[23][0-9]"));
        assertEquals(View.VISIBLE, again.findViewById(R.id.advertising_vip_wrap).getVisibility());
        idleUntil(() -> textOf(again, R.id.vip_txt_item4).contains("49.99"));
        again.finish();
    }

    @Test
    public void theWaitScreenClosesItselfWhenItsTimeIsUp() {
        Store.Member me = member("me", "M", 1990, 82, 8201);
        startAs(me);
        // the day's first wait (30 s), closed with 2 s left, as the screen stores it
        AppController.coreLogic.setPref("PREF_VALUE_ADVERTISING_DATE", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
        AppController.coreLogic.setPrefInt("PREF_VALUE_ADVERTISING_COUNT_DOWN", 1);
        AppController.coreLogic.setPrefInt("PREF_VALUE_ADVERTISING_REMAIN_TIME", 2);
        AppController.coreLogic.setPref("PREF_VALUE_ADVERTISING_END_TIME", Long.toString(System.currentTimeMillis() + 2_000));
        Activity ad = start(new Intent(app, AdvertisingActivity.class));
        // no ad comes, and its loading dialog goes before the wait is up
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        idleUntil(ad::isFinishing);
        assertEquals(0, AppController.coreLogic.getPrefInt("PREF_VALUE_ADVERTISING_REMAIN_TIME"));

        // the day's next wait is longer
        Activity next = start(new Intent(app, AdvertisingActivity.class));
        idleUntil(() -> "01:00".equals(textOf(next, R.id.ad_txt_remain_time)));
        next.finish();
    }

    @Test
    public void aVipTicketBoughtOnTheWaitScreenIsCreditedAndEndsTheWait() {
        Store.Member me = member("me", "M", 1990, 82, 8201);
        startAs(me);
        // the second view of the day offers VIP instead of the ad
        AppController.coreLogic.setPrefInt("PREF_VALUE_ADVERTISING_VIEW_ORDER", 1);
        Activity ad = start(new Intent(app, AdvertisingActivity.class));
        idleUntil(() -> textOf(ad, R.id.vip_txt_item1).contains("2.99"));
        ad.findViewById(R.id.vip_layout_btn1).performClick();
        idleUntil(() -> !Utils.isNull(AppController.coreLogic.getPref("PREF_KEY_ITEM_BUY_SEQ")));

        // the payment screen answers as it does for a paid order
        JsonObject param = new JsonObject();
        param.addProperty("item_seq", Utils.getKeyEnc("5"));
        param.addProperty("item_type", 2);
        param.addProperty("item_qty", 1);
        param.addProperty("item_period", 1);
        shadowOf(ad).callOnActivityResult(RequestCode.REQ_CODE_SHOP, Activity.RESULT_OK, new Intent()
                .putExtra("RESULT_CODE", "100").putExtra("ORDER_NO", "ORD-1").putExtra("APP_PARAM", param.toString()));
        idleUntil(ad::isFinishing);
        Store.Purchase p = server.store.purchases.values().iterator().next();
        assertTrue(p.done);
        assertEquals("ORD-1", p.orderNo);
        assertEquals("Y", server.store.refresh(server.store.member(me.mbrSeq)).itemPremium);
    }

    // ---- one member's megaphone ----

    @Test
    public void oneMembersMegaphoneIsShownAndDenyReturnsHim() {
        Store.Member me = member("me", "M", 1990, 82, 8201);
        Store.Member ann = member("ann");
        megaphone(ann, "ann's older one");
        megaphone(ann, "ann here");
        startAs(me);

        Activity one = start(new Intent(app, MegaphoneOnePeopleActivity.class).putExtra("chatMbrSeq", String.valueOf(ann.mbrSeq)));
        View root = root(one);
        showsMegaphoneOf(root, "ann here");
        assertEquals("ann", text(root, R.id.main_megaphone_nickname_view));

        // once the member data is in (his volts shown), prev is the "deny" button: it answers OK with the member
        idleUntil(() -> "0".equals(text(root, R.id.main_status_member_volt_count)));
        click(root, R.id.main_megaphone_prev_button);
        assertTrue(one.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(one).getResultCode());
        assertEquals(String.valueOf(ann.mbrSeq), shadowOf(one).getResultIntent().getStringExtra("chatMbrSeq"));
    }
}
