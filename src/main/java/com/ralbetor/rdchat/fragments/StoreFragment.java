/*
 * Shows the store screen: the member's volt balance and VIP status at the top, and one list view
 * that switches between items for sale and the member's item usage history. Both lists are loaded
 * when the activity is created, each into its own LinkedList that its adapter reads, while balance
 * and VIP status are reloaded from member data on every resume. A purchase made in another
 * activity comes back through onActivityResult with REQ_CODE_SHOP; a success result is reported to
 * the server, and on the server's confirmation member data is reloaded, this screen and the main
 * screen's volt counter are updated, and a success alert is shown. Every request carries the basic
 * auth header from AppController.coreLogic and goes through the app's shared Volley queue.
 */
package com.ralbetor.rdchat.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.adapters.StoreShopAdapter;
import com.ralbetor.rdchat.adapters.StoreUsageAdapter;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.constants.RequestCode;
import com.ralbetor.rdchat.models.Item;
import com.ralbetor.rdchat.models.ItemUsageHistory;
import com.ralbetor.rdchat.models.Member;
import com.ralbetor.rdchat.models.RESTResult;
import com.ralbetor.rdchat.util.CustomDialog;
import com.ralbetor.rdchat.util.Utils;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreFragment extends Fragment {
    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Kept from onActivityCreated so response callbacks can reach resources and build alert
     * dialogs.
     */
    private Activity mActivity;

    private ImageView vipRemainImageView;
    private TextView vipRemainTextView;
    private TextView voltCountTextView;

    private RelativeLayout storeShopTitleLayout;
    private RelativeLayout storeUsageTitleLayout;
    private ImageButton storeShopArrow;
    private ImageButton storeUsageArrow;

    private ListView mListView;
    /**
     * Used only as an argument to coreLogic's error listener for the balance request.
     */
    private Dialog mLoadingDialog;

    /**
     * Shared with the adapters; rows are appended in place with addAll, so the adapters show them
     * after notifyDataSetChanged.
     */
    private LinkedList<Item> mDataList;
    private LinkedList<ItemUsageHistory> mDataUsageList;
    private StoreShopAdapter mShopAdapter;
    private StoreUsageAdapter mUsageAdapter;


    /**
     * Holds the latest alert so its button's listener can dismiss it.
     */
    private CustomDialog dialog;
    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static StoreFragment newInstance(int sectionNumber) {
        StoreFragment fragment = new StoreFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("SOME_LOG", "StoreFragment/onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_store2, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle paramBundle) {
        // getView() is available here because onCreateView returned the inflated root.
        super.onActivityCreated(paramBundle);
        Log.d("SOME_LOG", "StoreFragment/onActivityCreated");

        mActivity = getActivity();
        mLoadingDialog = AppController.coreViews.getProgressDialog(mActivity);

        vipRemainImageView = (ImageView) this.getView().findViewById(R.id.store_img_vip_remain_time);
        vipRemainTextView = (TextView) this.getView().findViewById(R.id.store_txt_vip_remain_time);
        voltCountTextView = (TextView) this.getView().findViewById(R.id.store_volt_count);
        storeShopTitleLayout = (RelativeLayout) this.getView().findViewById(R.id.store_shop_title_wrap);
        storeUsageTitleLayout = (RelativeLayout) this.getView().findViewById(R.id.store_usage_title_wrap);
        storeShopArrow = (ImageButton) this.getView().findViewById(R.id.store_shop_arrow);
        storeUsageArrow = (ImageButton) this.getView().findViewById(R.id.store_usage_arrow);
        mListView = (ListView) this.getView().findViewById(R.id.store_list_view);

        // Lists and adapters are created before the requests are queued, because the response
        // listeners append to them.
        mDataList = new LinkedList<>();
        mDataUsageList = new LinkedList<>();
        mShopAdapter = new StoreShopAdapter(this, mDataList);
        mUsageAdapter = new StoreUsageAdapter(this, mDataUsageList);

        mListView.setAdapter(mShopAdapter);

        // Both requests run at the same time; each fills only its own list, so the order in which
        // they return does not matter.
        getItemData();
        getItemUsageHistory();

        storeShopArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swapping the adapter rather than the data keeps both lists loaded, so switching
                // back needs no new request.
                storeShopTitleLayout.setVisibility(View.GONE);
                storeUsageTitleLayout.setVisibility(View.VISIBLE);
                mListView.setAdapter(mUsageAdapter);
            }
        });

        storeUsageArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                storeShopTitleLayout.setVisibility(View.VISIBLE);
                storeUsageTitleLayout.setVisibility(View.GONE);
                mListView.setAdapter(mShopAdapter);
            }
        });
    }

    @Override
    public void onResume() {
        Log.d("SOME_LOG", "StoreFragment/onResume");
        // Runs on every resume, so the balance and VIP status also refresh when the user comes
        // back from another screen.
        getCountData();
        super.onResume();
    }

    private void getCountData() {
        Log.d("SOME_LOG", "StoreFragment/getCountData");

        // get member data
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, "https://api.chat-app.example/member/data", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.d("SOME_LOG", "StoreFragment/getCountData/onResponse = " + response.toString());
                    // Utils.getResponse unwraps the response envelope; its result object is turned
                    // back into a string so Gson can map it onto Member.
                    RESTResult data = Utils.getResponse(response);
                    Gson gson = new Gson();
                    Member memberData = gson.fromJson(data.getResultObject().toString(), Member.class);
                    // Saved both to the local database and to the in-memory globals, so screens
                    // reading either source see the new counts.
                    AppController.dbHelper.saveMember(memberData);
                    AppController.globals.setMember(memberData);

                    // Adding to "" turns the count into text; an int passed straight to setText
                    // would be taken as a string resource id.
                    voltCountTextView.setText("" + memberData.getVoltCount());

                    if(memberData.getItemPremium().equals("Y")){
                        vipRemainImageView.setImageResource(R.drawable.ic_status_member_vip_o_remain_time);
                        // More than 999 remaining days shows the fixed max text instead of a
                        // countdown; e.g. 45 shows "D-45", while 1200 shows the max string.
                        if(memberData.getItemPremiumDday() > 999){
                            vipRemainTextView.setText(mActivity.getResources().getString(R.string.store_txt_status_vip_max));
                        }else {
                            vipRemainTextView.setText("D-" + memberData.getItemPremiumDday());
                        }
                    } else {
                        vipRemainImageView.setImageResource(R.drawable.ic_status_member_vip_x_remain_time);
                        vipRemainTextView.setText(mActivity.getResources().getString(R.string.store_txt_status_vip_default));
                    }
                } catch (Exception e) {
                    // Any parse or view error is only printed, and the views keep their previous
                    // values.
                    e.printStackTrace();
                }
            }
        }, AppController.coreLogic.getErrorListener(mLoadingDialog)) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };
        AppController.getInstance().addToRequestQueue(request);
    }

    private void getItemData() {
        Log.d("SOME_LOG", "StoreFragment/getItemData");

        // This constructor form issues a GET.
        JsonArrayRequest request = new JsonArrayRequest("https://api.chat-app.example/item/lists", new Response.Listener<JSONArray>() {

            public void onResponse(JSONArray response) {
                Log.v("HTTP", "body is " + response.toString());

                List<Item> tempDataList = new LinkedList<>();

                // Each element is parsed inside its own try, so a malformed entry is skipped
                // without losing the others.
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject iObj = response.getJSONObject(i);
                        Gson gson = new Gson();
                        Item aData = gson.fromJson(iObj.toString(), Item.class);

                        //상점 목록에는 Type이 1인것들만 넣어준다.
                        if(aData != null && aData.getItemType() == 1) {
                            tempDataList.add(aData);
                        }
                    } catch (Exception e) {
                        System.out.println(e.getMessage());
                    }
                }
                // Rows are collected first and appended together, so the adapter is notified once
                // per response.
                mDataList.addAll(tempDataList);
                mShopAdapter.notifyDataSetChanged();
            }
        }, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };

        AppController.getInstance().addToRequestQueue(request);
    }


    private void getItemUsageHistory() {
        Log.d("SOME_LOG", "StoreFragment/getItemUsageHistory");

        JsonArrayRequest request = new JsonArrayRequest("https://api.chat-app.example/item/lists/usageHistory", new Response.Listener<JSONArray>() {

            public void onResponse(JSONArray response) {
                Log.v("HTTP", "body is " + response.toString());

                List<ItemUsageHistory> tempDataList = new LinkedList<>();

                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject iObj = response.getJSONObject(i);
                        Gson gson = new Gson();
                        ItemUsageHistory aData = gson.fromJson(iObj.toString(), ItemUsageHistory.class);

                        // Unlike the shop list, every non-null history entry is kept, whatever its
                        // item type.
                        if(aData != null) {
                            tempDataList.add(aData);
                        }
                    } catch (Exception e) {
                        System.out.println(e.getMessage());
                    }
                }
                mDataUsageList.addAll(tempDataList);
                mUsageAdapter.notifyDataSetChanged();
            }
        }, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };

        AppController.getInstance().addToRequestQueue(request);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("SOME_LOG", "StoreFragment/onActivityResult");

        // Results with other request codes skip this block and go straight to the super call.
        if (requestCode == RequestCode.REQ_CODE_SHOP) {
            if (resultCode == Activity.RESULT_OK) {
                // With RESULT_OK, the Intent and its RESULT_CODE extra must be present, since
                // equals is called on RESULT_CODE.
                String RESULT_CODE = data.getStringExtra("RESULT_CODE");
                String ORDER_NO = data.getStringExtra("ORDER_NO");
                String APP_PARAM = data.getStringExtra("APP_PARAM");
                String APP_IN_CRCY_PRC = data.getStringExtra("APP_IN_CRCY_PRC");

                // Only "100" counts as success; any other code with RESULT_OK does nothing and
                // shows no alert.
                if (RESULT_CODE.equals("100")) {
                    //구매 성공
                    // APPS방문자-결제-구매완료 event emit
                    String itemSeq = "";
                    int item_type = 0;
                    int item_qty = 0;
                    int item_period = 0;

                    // If APP_PARAM fails to parse or lacks a key, the values read before the
                    // failure stay, and the rest keep their defaults of "" and 0.
                    try {
                        JSONObject paramObject = new JSONObject(APP_PARAM);
                        itemSeq = paramObject.getString("item_seq");
                        item_type = paramObject.getInt("item_type");
                        item_qty = paramObject.getInt("item_qty");
                        item_period = paramObject.getInt("item_period");
                    } catch (JSONException jException) {
                        jException.printStackTrace();
                    }

                    // e.g. item_qty 50 gives "50 volt purchase completion", sent as both the
                    // action and the label, each with its prefix.
                    String target = item_qty + " volt purchase completion";

                    AppController.getInstance().sendEvent("shop", "action:" + target, "label:" + target);

                    JSONObject param = new JSONObject();

                    try {
                        // seq is taken from the stored PREF_KEY_ITEM_BUY_SEQ preference, and
                        // orderNo from the ORDER_NO extra returned with the result.
                        param.put("seq", AppController.coreLogic.getPref("PREF_KEY_ITEM_BUY_SEQ"));
                        param.put("itemSeq", itemSeq);
                        param.put("orderNo", ORDER_NO);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // PUT with the JSON body; the response's success value, compared as the string
                    // "true", decides between reloading member data and showing the failure alert.
                    JsonObjectRequest request = new JsonObjectRequest(Request.Method.PUT, "https://api.chat-app.example/item/buy/success", param, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            if (Utils.getResponse(response).getSuccess().equals("true")) {
                                getMemberData();
                            } else {
                                alert(getString(R.string.volt_code_buy_fail), mActivity);
                            }
                        }
                    }, errorListener) {
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError{
                            return AppController.coreLogic.createBasicAuthHeader();
                        }
                    };

                    // Access the RequestQueue through your singleton class.
                    AppController.getInstance().addToRequestQueue(request);
                }
            } else {
                // Any result other than RESULT_OK for the shop request, a cancel included, shows
                // the buy-failure alert.
                alert(getString(R.string.volt_code_buy_fail), mActivity);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds a one-button dialog on mActivity and stores it in the dialog field so its button can
     * close it; each new alert replaces the stored dialog.
     */
    public void alert(String message, final Context context) {
        Log.d("SOME_LOG", "StoreFragment/alert");
        dialog = new CustomDialog(mActivity, message, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Same member request as getCountData, but it also updates the main screen's volt counter and
     * ends with the success alert; the shown code calls it only after the server confirms a
     * purchase.
     */
    private void getMemberData(){
        Log.d("SOME_LOG", "StoreFragment/getMemberData");

        // get member data
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, "https://api.chat-app.example/member/data", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.d("SOME_LOG", "StoreFragment/getCountData/onResponse = " + response.toString());
                    RESTResult data = Utils.getResponse(response);
                    Gson gson = new Gson();
                    Member memberData = gson.fromJson(data.getResultObject().toString(), Member.class);
                    AppController.dbHelper.saveMember(memberData);
                    AppController.globals.setMember(memberData);

                    voltCountTextView.setText("" + memberData.getVoltCount());

                    //메인에서 Volt Count TextView
                    TextView mainVoltCountTextView = (TextView) getActivity().findViewById(R.id.main_status_member_volt_count);
                    mainVoltCountTextView.setText("" + memberData.getVoltCount());

                    if(memberData.getItemPremium().equals("Y")){
                        vipRemainImageView.setImageResource(R.drawable.ic_status_member_vip_o_remain_time);
                        if(memberData.getItemPremiumDday() > 999){
                            vipRemainTextView.setText(mActivity.getResources().getString(R.string.store_txt_status_vip_max));
                        }else {
                            vipRemainTextView.setText("D-" + memberData.getItemPremiumDday());
                        }
                    } else {
                        vipRemainImageView.setImageResource(R.drawable.ic_status_member_vip_x_remain_time);
                        vipRemainTextView.setText(mActivity.getResources().getString(R.string.store_txt_status_vip_default));
                    }

                    alert(getString(R.string.volt_code_buy_success), mActivity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Failures are only logged, so no success alert appears.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d("SOME_LOG", "StoreFragment/onErrorResponse : " + volleyError.toString());

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Used by the item list, usage history and purchase confirmation requests; it shows a short
     * toast on mActivity.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            Toast.makeText(mActivity, "Failure payment", Toast.LENGTH_SHORT).show();
        }
    };
}
