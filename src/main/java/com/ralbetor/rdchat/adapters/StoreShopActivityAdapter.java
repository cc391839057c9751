/*
 * Binds a list of shop items into rows of the view_store_shop_lists layout, showing each item's
 * sequence, type icon, name and price in the device language, and starts a purchase when a row's
 * buy area is tapped. getView reuses recycled rows through a ViewHolder kept in the row's tag, and
 * every bind attaches a click listener that captures that row's Item. A tap POSTs the item
 * sequence with basic-auth headers. When the response's success value passes Utils.isNull, it
 * sends an analytics event, saves that value in preferences and hands a quantity-based product id
 * to the BillingProcessor, consuming any earlier purchase of the same id first. The Activity
 * supplies the inflater and the locale, and hosts the purchase flow.
 */
package com.ralbetor.rdchat.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.models.Item;
import com.ralbetor.rdchat.util.Utils;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreShopActivityAdapter extends BaseAdapter {

    /**
     * Host Activity: supplies the LayoutInflater and the locale, and is passed to
     * billingProcessor.purchase as the screen that shows the purchase flow.
     */
    private Activity mActivity;
    /**
     * Supplied by the caller; this adapter only queries, consumes and purchases through it and
     * never sets it up or releases it.
     */
    private BillingProcessor billingProcessor;

    /**
     * Fetched lazily on the first getView call and reused for every later row.
     */
    private LayoutInflater inflater;
    /**
     * Held by reference, not copied, so getCount and getItem always read the caller's current
     * list; it must not be null.
     */
    private List<Item> mDataList;

    public StoreShopActivityAdapter(Activity mActivity, List<Item> mDataList, BillingProcessor billingProcessor) {
        this.mActivity = mActivity;
        this.mDataList = mDataList;
        this.billingProcessor = billingProcessor;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int location) {
        return mDataList.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a slot in the list, not a particular
        // item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (inflater == null) inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;

        // No recycled row is available: inflate with attachToRoot false so the ListView attaches
        // the row itself, and cache the child lookups in a ViewHolder so recycled rows skip
        // findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_store_shop_lists, parent, false);
            holder = new ViewHolder();
            holder.itemSeqTextView = (TextView) convertView.findViewById(R.id.shop_item_seq);
            holder.itemImgImageView = (ImageView) convertView.findViewById(R.id.shop_item_img);
            holder.itemNameTextView = (TextView) convertView.findViewById(R.id.shop_item_name);
            holder.itemPrcTextView = (TextView) convertView.findViewById(R.id.shop_item_prc);
            holder.itemBuyLinearLayout = (LinearLayout) convertView.findViewById(R.id.shop_item_buy);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Declared final so the click listener and the response listener below can capture it.
        final Item item = (Item) getItem(position);
        if (item != null) {
            holder.itemSeqTextView.setText(Integer.toString(item.getItemSeq()));

            // Only types 1 and 2 set an icon; type 0 or any other value leaves the ImageView
            // showing whatever it had.
            if (item.getItemType() != 0) {
                switch (item.getItemType()) {
                    case 1: holder.itemImgImageView.setImageResource(R.drawable.ic_status_member_volt); break;
                    case 2: holder.itemImgImageView.setImageResource(R.drawable.ic_status_member_vip_o); break;
                }
            }

            // Two-letter language code of the current locale; only "ko" (any case) selects the
            // Korean name and KRW price, and every other language falls back to the English name
            // and USD price.
            String strLang = mActivity.getResources().getConfiguration().locale.getLanguage();
            // The name is written only when both the Korean and the English names are present.
            if (item.getItemNameKo() != null && item.getItemNameEn() != null) {
                if ("ko".equalsIgnoreCase(strLang)) {
                    holder.itemNameTextView.setText(item.getItemNameKo());
                } else {
                    holder.itemNameTextView.setText(item.getItemNameEn());
                }
            }

            // The price is written only when both prices are nonzero. For a USD price of 1.99f,
            // Float.toString gives "1.99", which Utils.getNumberString then formats for the
            // language.
            if (item.getPrcKrw() != 0 && item.getPrcUsd() != 0) {
                if ("ko".equalsIgnoreCase(strLang)) {
                    holder.itemPrcTextView.setText(Utils.getNumberString(Integer.toString(item.getPrcKrw()), strLang));
                } else {
                    holder.itemPrcTextView.setText(Utils.getNumberString(Float.toString(item.getPrcUsd()), strLang));
                }
            }

            JSONObject userObj = new JSONObject();
            try {
                userObj.put("item_seq", Utils.getKeyEnc(Integer.toString(item.getItemSeq())));
                userObj.put("item_code", item.getItemCode());
                userObj.put("item_qty", item.getItemQty());
                userObj.put("item_type", item.getItemType());
                userObj.put("item_period", item.getItemPeriod());
                userObj.put("mbr_seq", AppController.globals.getMember().getMbrSeq());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A new listener replaces the old one on every bind, so a recycled row's buy area
            // always acts on the item currently shown.
            holder.itemBuyLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The request body carries only the item sequence, as a plain number.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("itemSeq", item.getItemSeq());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Failures go to the shared error listener from coreLogic; onResponse runs
                    // only for a response Volley parsed as a JSON object.
                    JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, "https://api.store.example/item/buy/request", jsonObject,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Log.d("SOME_LOG", "StoreShopActivityAdapter/onResponse = " + response.toString());
                                // Nothing happens unless Utils.isNull rejects the success value,
                                // so a response without one ends the flow here.
                                String result = Utils.getResponse(response).getSuccess();
                                if(!Utils.isNull(result)){
                                    // The event text is built from the quantity: a quantity of 100
                                    // gives "click to a purchase 100 volt button".
                                    String sendEventStr = "click to a purchase " + item.getItemQty() + " volt button";
                                    AppController.getInstance().sendEvent("shop", "action:"+sendEventStr, "label:"+sendEventStr);
                                    // Saves the server's success value under PREF_KEY_ITEM_BUY_SEQ
                                    // before the purchase flow is launched.
                                    AppController.coreLogic.setPref("PREF_KEY_ITEM_BUY_SEQ", result);

                                    Log.d("SOME_LOG", "StoreShopActivityAdapter/item.getItemCode() : " + item.getItemCode());
                                    // The product id is the fixed prefix plus the quantity, so a
                                    // quantity of 100 becomes "some.volt.100" and each quantity
                                    // maps to its own product.
                                    String packageName = "some.volt." + item.getItemQty();
                                    // consume a previous purchase of the same product so it can be bought again
                                    if(billingProcessor.isPurchased(packageName)) {
                                        billingProcessor.consumePurchase(packageName);
                                    }

                                    // Launched on the Activity only after the server request
                                    // succeeded and any earlier purchase of the same id was
                                    // consumed.
                                    billingProcessor.purchase(mActivity, packageName);
                                }
                            }
                        }, AppController.coreLogic.getErrorListener()) {
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            // Every request carries the authorization headers built by coreLogic.
                            return AppController.coreLogic.createBasicAuthHeader();
                        }
                    };

                    // Queued on the app-wide Volley queue; the response arrives later, on a
                    // separate callback.
                    AppController.getInstance().addToRequestQueue(jsonObjReq);
                }
            });
        }

        return convertView;
    }

    /**
     * Caches the row's child views; it is stored as the row's tag when the row is inflated and
     * read back on reuse.
     */
    class ViewHolder {

        TextView itemSeqTextView;
        ImageView itemImgImageView;
        TextView itemNameTextView;
        TextView itemPrcTextView;
        LinearLayout itemBuyLinearLayout;
    }

}
