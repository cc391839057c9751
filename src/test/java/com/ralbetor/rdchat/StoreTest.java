/*
 * Drives the volt history, the store fragment and the shop through the UI against the backend
 * store, then checks both the screens and the store's records. A buy first records a pending
 * purchase on the server and keeps its sequence in the PREF_KEY_ITEM_BUY_SEQ preference. Nothing
 * is granted until a payment result reaches the activity or fragment. The tests supply that result
 * by calling onProductPurchased with a paid() transaction, or onActivityResult with a
 * payment-screen intent. Completion is refused when the pending purchase belongs to another
 * member, or when the receipt names a different product from the requested item.
 */
package com.ralbetor.rdchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.ralbetor.rdchat.activities.SettingActivity;
import com.ralbetor.rdchat.activities.SettingItemActivity;
import com.ralbetor.rdchat.activities.SettingShopActivity;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.constants.RequestCode;
import com.ralbetor.rdchat.fragments.StoreFragment;
import com.ralbetor.rdchat.util.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import backend.Store;

/**
 * The volt history and store usage, buying volts and buying a VIP pass. Billing answers
 * unpaid here; a test makes a purchase paid by handing the activity's billing handler a transaction.
 */
public class StoreTest extends WallSettingsTestBase {

    /**
     * Rows print their date in this form, and every ledger entry is seeded during the test, so
     * each row carries today's date.
     */
    private static final String TODAY = new SimpleDateFormat("dd.MM.yyyy").format(new Date());

    /** What Google Play hands the billing handler for a paid purchase (test only). */
    private static TransactionDetails paid(String productId) throws Exception {
        JSONObject data = new JSONObject();
        // The order id is derived from the product, e.g. "some.volt.50" gives
        // "GPA.0001-some.volt.50", which a test later finds stored as the purchase's orderNo.
        data.put("orderId", "GPA.0001-" + productId);
        data.put("packageName", "com.ralbetor.rdchat");
        data.put("productId", productId);
        data.put("purchaseTime", System.currentTimeMillis());
        // A purchaseState of 0 is the billing library's "purchased" state, which is what makes
        // this receipt a paid one.
        data.put("purchaseState", 0);
        data.put("purchaseToken", "token-" + productId);
        return new TransactionDetails(new PurchaseInfo(data.toString(), "signature"));
    }

    /**
     * Leaves a balance of 25 - 10 = 15 volts and three ledger entries. The volt history lists only
     * the two volt entries, while the store's usage list also shows the VIP grant.
     */
    private static void seedLedger(Store s, Store.Member m) {
        s.addVolts(m.mbrSeq, 25, "gift");
        s.spendVolts(m.mbrSeq, 10, "Chat request from a megaphone");
        s.grantVip(m.mbrSeq, 1, "VIP 1 month", 3300, 2.99f);
    }

    @Test
    public void settingsVoltsListsTheVoltHistory() {
        Store.Member m = member("ann@example.com", "ann", "F", 1995);
        seedLedger(server.store, m);
        SettingActivity s = openSettings(m);
        s.findViewById(R.id.setting_item_volt).performClick();
        Activity volts = next(s);
        assertTrue(volts instanceof SettingItemActivity);
        assertEquals("15", text(volts, R.id.setting_item_current_volts));

        ListView list = volts.findViewById(R.id.setting_item_listview);
        // Both counts are awaited: the adapter's count can reach 2 before both rows are laid out
        // as children.
        idleUntil(() -> list.getCount() == 2 && list.getChildCount() == 2);
        // Newest first: the spend row sits above the gift row, each printed as date, reason, then
        // quantity.
        assertEquals(TODAY + "\nChat request from a megaphone\n10\n", texts(list.getChildAt(0)));
        assertEquals(TODAY + "\ngift\n25\n", texts(list.getChildAt(1)));
        ImageView minus = list.getChildAt(0).findViewById(R.id.iv_volt_cl);
        // A spend row is marked with the minus icon.
        assertEquals(R.drawable.ic_usage_volt_minus, shadowOf(minus.getDrawable()).getCreatedFromResId());
    }

    /** StoreFragment has no host in the app: it is shown here in the main screen's fragment manager. */
    private StoreFragment openStore() {
        StoreFragment store = StoreFragment.newInstance(5);
        // commitNow runs the transaction synchronously, so getView() is non-null as soon as this
        // returns.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, store).commitNow();
        return store;
    }

    @Test
    public void theStoreShowsBalanceVipDaysAndTheUsageHistory() {
        Store.Member m = member("ann@example.com", "ann", "F", 1995);
        seedLedger(server.store, m);
        main = startAs(m);
        View store = openStore().getView();
        TextView vipDays = store.findViewById(R.id.store_txt_vip_remain_time);
        // The remaining days arrive from the server, so the text is awaited until it takes the
        // "D-" form and then compared with the store's own day count.
        idleUntil(() -> vipDays.getText().toString().startsWith("D-"));
        assertEquals("D-" + server.store.refresh(m).itemPremiumDday, vipDays.getText().toString());
        assertEquals("15", ((TextView) store.findViewById(R.id.store_volt_count)).getText().toString());

        ListView list = store.findViewById(R.id.store_list_view);
        // Before the arrow is tapped, the list holds three shop items, one of them "10 volts".
        idleUntil(() -> list.getChildCount() == 3);
        assertTrue(texts(list).contains("10 volts"));
        // Tapping the arrow hides the shop title and switches the list to the usage history; the
        // "gift" entry appearing marks that switch.
        store.findViewById(R.id.store_shop_arrow).performClick();
        assertFalse(store.findViewById(R.id.store_shop_title_wrap).isShown());
        idleUntil(() -> list.getChildCount() == 3 && texts(list).contains("gift"));
        // newest first: the VIP ticket shows its price, the volt rows their quantity
        assertTrue(texts(list.getChildAt(0)).startsWith(TODAY + "\nVIP 1 month\n"));
        assertTrue(texts(list.getChildAt(0)).contains("2.99"));
        // The VIP row hides the volt-count image, since it shows a price instead.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.usage_volt_count_img).getVisibility());
        assertEquals(TODAY + "\nChat request from a megaphone\n10\n", texts(list.getChildAt(1)));
        assertEquals(TODAY + "\ngift\n25\n", texts(list.getChildAt(2)));
    }

    @Test
    public void buyingVoltsInTheShopGrantsNothingUnpaidAndTheVoltsOncePaid() throws Exception {
        Store.Member m = member("ann@example.com", "ann", "F", 1995);
        SettingActivity s = openSettings(m);
        s.findViewById(R.id.setting_item_shop).performClick();
        // The intent is kept so the shop's result can be handed back to settings at the end.
        Intent shopIntent = shadowOf(s).getNextStartedActivity();
        SettingShopActivity shop = (SettingShopActivity) start(shopIntent);
        assertEquals("0", text(shop, R.id.setting_shop_volt_count));
        ListView list = shop.findViewById(R.id.setting_shop_list_view);
        idleUntil(() -> row(list, "50 volts") != null);

        row(list, "50 volts").findViewById(R.id.shop_item_buy).performClick();
        // Waiting for both conditions ensures the server has recorded the request and the app has
        // saved its sequence locally.
        idleUntil(() -> !server.store.purchases.isEmpty()
                && !AppController.coreLogic.getPref("PREF_KEY_ITEM_BUY_SEQ").isEmpty());
        idleUntilAnswered();
        // the billing library answers unpaid: the purchase stays pending, nothing is granted
        Store.Purchase p = server.store.purchases.values().iterator().next();
        assertEquals(String.valueOf(p.seq), AppController.coreLogic.getPref("PREF_KEY_ITEM_BUY_SEQ"));
        // Tapping the "50 volts" row requests item 2.
        assertEquals(2, p.itemSeq);
        assertFalse(p.done);
        assertEquals(0, m.voltCount);

        // The paid receipt completes the pending purchase: the balance goes from 0 to 50 and the
        // order id comes from paid().
        shop.onProductPurchased("some.volt.50", paid("some.volt.50"));
        idleUntil(() -> "50".equals(text(shop, R.id.setting_shop_volt_count)));
        assertEquals(50, m.voltCount);
        assertEquals("GPA.0001-some.volt.50", p.orderNo);
        assertEquals(shop.getString(R.string.volt_code_buy_success), texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).split("\n")[0]);

        shop.finish();
        // Even a cancelled result makes settings reload the balance, so the count reaches 50 there
        // as well.
        shadowOf(s).receiveResult(shopIntent, Activity.RESULT_CANCELED, null);
        idleUntil(() -> "50".equals(text(s, R.id.setting_volt_count)));
    }

    @Test
    public void aPaidPurchaseTheServerHasNoRequestForFailsAndGrantsNothing() throws Exception {
        Store.Member m = member("ann@example.com", "ann", "F", 1995);
        Store.Member bob = member("bob@example.com", "bob", "M", 1990);
        startAs(m);
        // a pending purchase of another member is not his to complete
        AppController.coreLogic.setPref("PREF_KEY_ITEM_BUY_SEQ", String.valueOf(server.store.requestBuy(bob.mbrSeq, 2).seq));
        SettingShopActivity shop = (SettingShopActivity) start(new Intent(app, SettingShopActivity.class));
        shop.onProductPurchased("some.volt.50", paid("some.volt.50"));
        idleUntil(() -> shownDialogText().contains(shop.getString(R.string.volt_code_buy_fail)));
        assertEquals(0, m.voltCount);
        assertEquals(0, bob.voltCount);
    }

    @Test
    public void aPaidReceiptForAnotherProductThanTheRequestedItemGrantsNothing() throws Exception {
        Store.Member m = member("ann@example.com", "ann", "F", 1995);
        startAs(m);
        // Item 8 is the VIP item (see the badge test), while the receipt below is for a volt
        // product.
        Store.Purchase p = server.store.requestBuy(m.mbrSeq, 8);
        AppController.coreLogic.setPref("PREF_KEY_ITEM_BUY_SEQ", String.valueOf(p.seq));
        SettingShopActivity shop = (SettingShopActivity) start(new Intent(app, SettingShopActivity.class));
        shop.onProductPurchased("some.volt.10", paid("some.volt.10"));
        idleUntil(() -> shownDialogText().contains(shop.getString(R.string.volt_code_buy_fail)));
        assertFalse(p.done);
        assertEquals(0, m.voltCount);
        // The request stays pending, and neither volts nor premium status is granted.
        assertEquals("N", server.store.refresh(m).itemPremium);
    }

    @Test
    public void aVipPassBoughtFromMyWallIsGrantedOnlyOncePaid() throws Exception {
        Store.Member m = member("ann@example.com", "ann", "F", 1995);
        openWall(m);
        ImageView badge = shown(pager, R.id.wall_status_member_vip);
        badge.performClick();
        Dialog offer = ShadowDialog.getLatestDialog();
        // This offer button requests item 8, which is paid with the some.vip.forever product
        // further down.
        offer.findViewById(R.id.dialog_vip_layout_btn4).performClick();
        idleUntil(() -> !server.store.purchases.isEmpty()
                && !AppController.coreLogic.getPref("PREF_KEY_ITEM_BUY_SEQ").isEmpty());
        idleUntilAnswered();
        Store.Purchase p = server.store.purchases.values().iterator().next();
        assertEquals(8, p.itemSeq);
        assertFalse(p.done);
        assertEquals("N", server.store.refresh(m).itemPremium);
        // While the purchase is unpaid, the offer dialog stays open.
        assertTrue(offer.isShowing());

        // The paid receipt reaches the main screen's handler. Completing it closes the offer, sets
        // itemPremium to "Y", swaps the badge icon and shows the maximum VIP text.
        main.onProductPurchased("some.vip.forever", paid("some.vip.forever"));
        idleUntil(() -> !offer.isShowing());
        assertEquals("Y", server.store.refresh(m).itemPremium);
        idleUntil(() -> shownDialogText().contains(main.getString(R.string.volt_code_buy_success)));
        assertEquals(R.drawable.ic_status_member_vip_o, shadowOf(badge.getDrawable()).getCreatedFromResId());
        assertEquals(main.getString(R.string.store_txt_status_vip_max), text(main, R.id.store_txt_vip_remain_time));
        assertEquals("some.vip.forever", p.productId);
    }

    @Test
    public void theStoreListOnlyRecordsABuyAndItsPaymentResultCompletesIt() throws Exception {
        Store.Member m = member("ann@example.com", "ann", "F", 1995);
        main = startAs(m);
        StoreFragment store = openStore();
        ListView list = store.getView().findViewById(R.id.store_list_view);
        idleUntil(() -> row(list, "10 volts") != null);
        row(list, "10 volts").findViewById(R.id.shop_item_buy).performClick();
        idleUntil(() -> !AppController.coreLogic.getPref("PREF_KEY_ITEM_BUY_SEQ").isEmpty());
        idleUntilAnswered();
        // no billing is started from this list: the request stays pending
        assertNull(shadowOf(main).getNextStartedActivity());
        Store.Purchase p = server.store.purchases.values().iterator().next();
        assertFalse(p.done);

        // the payment screen's answer, which only a test can give here
        JSONObject param = new JSONObject().put("item_seq", Utils.getKeyEnc("1")).put("item_type", 1).put("item_qty", 10).put("item_period", 0);
        // The fragment treats result code "100" as success and records ORDER_NO on the pending
        // purchase.
        store.onActivityResult(RequestCode.REQ_CODE_SHOP, Activity.RESULT_OK, new Intent().putExtra("RESULT_CODE", "100")
                .putExtra("ORDER_NO", "ORD-1").putExtra("APP_PARAM", param.toString()));
        TextView volts = store.getView().findViewById(R.id.store_volt_count);
        // The balance is awaited at 10 because the completion goes through the server first.
        idleUntil(() -> "10".equals(volts.getText().toString()));
        assertEquals(10, m.voltCount);
        assertEquals("ORD-1", p.orderNo);
        assertTrue(shownDialogText().contains(main.getString(R.string.volt_code_buy_success)));
    }
}
