/*
 * Binds a list of shop items into view_store_shop_lists rows for a list hosted in a Fragment,
 * showing each item's sequence, type icon, name and price in the device language. Rows are
 * recycled through a ViewHolder kept in the row's tag, and every bind attaches a click listener
 * that captures the bound Item. A tap POSTs the item sequence with basic-auth headers. When the
 * response's success value passes Utils.isNull, it sends an analytics event and saves that value
 * in preferences, and the flow ends there without any billing call.
 */
package com.ralbetor.rdchat.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.models.Item;
import com.ralbetor.rdchat.util.Utils;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreShopAdapter extends BaseAdapter {

	/**
	 * A Fragment despite the field name: its getActivity supplies the LayoutInflater and its
	 * getResources supplies the locale.
	 */
	private Fragment mActivity;

	private LayoutInflater inflater;
	/**
	 * Held by reference, not copied; getCount and getItem read the caller's current list, which
	 * must not be null.
	 */
	private List<Item> mDataList;

	public StoreShopAdapter(Fragment activity, List<Item> dataList) {
		this.mActivity = activity;
		this.mDataList = dataList;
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
		// The position doubles as the id, so ids follow list slots, not particular items.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Fragment.getActivity returns null while the fragment is detached, so the fragment must
		// be attached when the first row is bound.
		if (inflater == null) inflater = (LayoutInflater) mActivity.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder;

		// No recycled row: inflate without attaching, since the ListView attaches the row itself,
		// and cache the child views in a ViewHolder stored as the tag.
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

        // Final so the click and response listeners below can capture it.
        final Item item = (Item) getItem(position);
		if (item != null) {
            holder.itemSeqTextView.setText(Integer.toString(item.getItemSeq()));

            // Only types 1 and 2 set an icon; any other type leaves the ImageView as it was.
            if (item.getItemType() != 0) {
                switch (item.getItemType()) {
                    case 1: holder.itemImgImageView.setImageResource(R.drawable.ic_status_member_volt); break;
                    case 2: holder.itemImgImageView.setImageResource(R.drawable.ic_status_member_vip_o); break;
                }
            }

            // Only the language "ko" (any case) picks the Korean name and KRW price; every other
            // language gets the English name and USD price.
            String strLang = mActivity.getResources().getConfiguration().locale.getLanguage();
            if (item.getItemNameKo() != null && item.getItemNameEn() != null) {
                if ("ko".equalsIgnoreCase(strLang)) {
                    holder.itemNameTextView.setText(item.getItemNameKo());
                } else {
                    holder.itemNameTextView.setText(item.getItemNameEn());
                }
            }

            // Both prices must be nonzero for either to be shown. A KRW price of 1200 becomes
            // "1200" before Utils.getNumberString formats it for the language.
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

            // Replaced on every bind, so a recycled row's buy area always targets the item now
            // shown.
            holder.itemBuyLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The request body carries only the item sequence, as a number.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("itemSeq", item.getItemSeq());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, "https://api.store.example/item/buy/request", jsonObject,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    Log.d("SOME_LOG", "StoreShopAdapter/getView/onResponse = " + response.toString());
                                    // The flow continues only when Utils.isNull rejects the
                                    // server's success value.
                                    String result = Utils.getResponse(response).getSuccess();
                                    if(!Utils.isNull(result)){
                                        // The event text comes from the quantity: 50 gives "click
                                        // to a purchase 50 volt button".
                                        String sendEventStr = "click to a purchase " + item.getItemQty() + " volt button";
                                        AppController.getInstance().sendEvent("shop", "action:"+sendEventStr, "label:"+sendEventStr);
                                        // Saves the server's success value under
                                        // PREF_KEY_ITEM_BUY_SEQ.
                                        AppController.coreLogic.setPref("PREF_KEY_ITEM_BUY_SEQ", result);
                                    }
                                }
                            }, AppController.coreLogic.getErrorListener()) {
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            // Every request carries the authorization headers built by coreLogic.
                            return AppController.coreLogic.createBasicAuthHeader();
                        }
                    };

                    // Queued on the app-wide Volley queue; the response and error listeners run
                    // later.
                    AppController.getInstance().addToRequestQueue(jsonObjReq);
                }
            });
        }

		return convertView;
	  }

    /**
     * Holds the row's child views so recycled rows need no findViewById.
     */
    class ViewHolder {

        TextView itemSeqTextView;
        ImageView itemImgImageView;
        TextView itemNameTextView;
        TextView itemPrcTextView;
        LinearLayout itemBuyLinearLayout;
    }

}
