/*
 * Shows the member's volt count and a list of the items from item/lists, where rows are added only
 * for items of type 1. The list adapter receives the billing processor so it can start purchases.
 * A finished purchase reaches onProductPurchased, and updateSuccess sends its receipt to the
 * server with the saved buy seq. Only after the server reports success is the purchase consumed
 * and the member reloaded. getMemberData then stores the member, refreshes the count and shows the
 * success alert, so these calls always run in that order. Every request carries the basic auth
 * header from coreLogic and reports failures to its shared error listener.
 */
package com.ralbetor.rdchat.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.gson.Gson;
import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.adapters.StoreShopActivityAdapter;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.models.Item;
import com.ralbetor.rdchat.models.Member;
import com.ralbetor.rdchat.models.RESTResult;
import com.ralbetor.rdchat.util.CustomDialog;
import com.ralbetor.rdchat.util.Utils;

import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The volt shop: the volt packs of item/lists, each bought through Google Play billing by
 * StoreShopActivityAdapter. A purchase is completed on the server (item/buy/success), then
 * consumed so it can be bought again, and the member's volt count is reloaded.
 */
public class SettingShopActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {

    /**
     * Shared with the list adapter, so purchases started from a row report back to this activity's
     * callbacks.
     */
    private BillingProcessor bp;

    private TextView voltCountTextView;
    /**
     * The adapter keeps this same list, so adding to it and then notifying is enough to show new
     * rows.
     */
    private LinkedList<Item> mDataList;
    private StoreShopActivityAdapter mShopAdapter;

    /**
     * Kept in a field so the dialog's own button listener can dismiss it.
     */
    private CustomDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("SOME_LOG", "SettingShopActivity/onCreate");
        setContentView(R.layout.activity_setting_shop);
        setTitle(R.string.title_setting_shop);

        // no license key: the purchase is checked on the server (item/buy/success)
        bp = new BillingProcessor(this, null, this);

        voltCountTextView = (TextView) findViewById(R.id.setting_shop_volt_count);
        // Shows the cached member's count until getMemberData replaces it after a purchase.
        voltCountTextView.setText(Integer.toString(AppController.globals.getMember().getVoltCount()));

        mDataList = new LinkedList<Item>();
        mShopAdapter = new StoreShopActivityAdapter(this, mDataList, bp);
        ListView listView = (ListView) findViewById(R.id.setting_shop_list_view);
        listView.setAdapter(mShopAdapter);

        // The list stays empty until the response arrives; a failed request leaves it empty.
        getItemData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the purchase flow's result to the processor, which then calls onProductPurchased
        // or onBillingError.
        if (!bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        if (bp != null) {
            bp.release();
        }
        super.onDestroy();
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        Log.d("SOME_LOG", "SettingShopActivity/onProductPurchased/" + productId);
        updateSuccess(details.purchaseInfo.purchaseData.packageName, productId, details.orderId, details.purchaseToken);
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // After an error nothing is sent to the server and nothing is consumed.
        Log.d("SOME_LOG", "SettingShopActivity/onBillingError/" + errorCode);
    }

    @Override
    public void onBillingInitialized() {
    }

    /** Only the volt packs (item type 1) are sold here. */
    private void getItemData() {
        JsonArrayRequest request = new JsonArrayRequest("https://api.store.example/item/lists",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Each element is parsed on its own, so one that fails to read is skipped
                        // and the others still load.
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                Item item = new Gson().fromJson(response.getJSONObject(i).toString(), Item.class);
                                // For types 1, 2 and 1, two rows appear; null items are skipped as
                                // well.
                                if (item != null && item.getItemType() == 1) {
                                    mDataList.add(item);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Notified once after the loop, not once for each item.
                        mShopAdapter.notifyDataSetChanged();
                    }
                }, AppController.coreLogic.getErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * The store's receipt goes to the server with the buy seq of the buy request (kept in
     * PREF_KEY_ITEM_BUY_SEQ by the adapter); the server credits the volts.
     */
    private void updateSuccess(String packageName, final String productId, String orderNo, String purchaseToken) {
        JSONObject params = new JSONObject();
        try {
            // The buy seq the adapter saved when it started the purchase ties this receipt to that
            // buy.
            params.put("seq", AppController.coreLogic.getPref("PREF_KEY_ITEM_BUY_SEQ"));
            params.put("orderNo", orderNo);
            params.put("purchaseToken", purchaseToken);
            params.put("packageName", packageName);
            params.put("productId", productId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.PUT,
                "https://api.store.example/item/buy/success", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        RESTResult resultObj = Utils.getResponse(response);
                        // The server's success flag is compared as the string "true"; any other
                        // value shows the failure alert.
                        if ("true".equals(resultObj.getSuccess())) {
                            // Consuming only after the server accepted the receipt means a
                            // rejected purchase stays owned and is not consumed, while an accepted
                            // one can be bought again.
                            bp.consumePurchase(productId);
                            // The credited volts are read back from the server rather than added
                            // on the device.
                            getMemberData();
                        } else {
                            alert(getString(R.string.volt_code_buy_fail));
                        }
                    }
                }, AppController.coreLogic.getErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };
        AppController.getInstance().addToRequestQueue(request);
    }

    private void getMemberData() {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                "https://api.store.example/member/data", (JSONObject) null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        RESTResult resultObj = Utils.getResponse(response);
                        Member member = new Gson().fromJson(resultObj.getResultObject().toString(), Member.class);
                        // Saved to the database and to the globals, so both the stored copy and
                        // other screens get the new count.
                        AppController.dbHelper.saveMember(member);
                        AppController.globals.setMember(member);
                        voltCountTextView.setText(Integer.toString(member.getVoltCount()));
                        // The success alert appears only after the new count is on screen.
                        alert(getString(R.string.volt_code_buy_success));
                    }
                }, AppController.coreLogic.getErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };
        AppController.getInstance().addToRequestQueue(request);
    }

    private void alert(String message) {
        // Each alert replaces the dialog held in the field, and its button dismisses that one.
        dialog = new CustomDialog(this, message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
