/*
 * Shows the regions of one country, picked by the countrySeq extra of the launching intent, and
 * saves the tapped region as the member's city. onCreate sets up the list and then calls
 * getRegionData, which fetches a JSON array whose items regionListListener turns into Region
 * objects with Gson and appends to mDataList, the list behind the adapter. A tap calls update,
 * which posts the country and city codes. The activity then finishes if the reply reports success.
 * Each request shows mLoadingDialog first, and the response listener or the shared error listener
 * dismisses it.
 */
package com.ralbetor.rdchat.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.Gson;
import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.adapters.RegionAdapter;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.models.Region;
import com.ralbetor.rdchat.util.Utils;

import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegionActivity extends Activity {

	private ListView regionListView;
	private LinkedList<Region> mDataList;
	private RegionAdapter mRegionAdapter;
	private TextView tv1;
	private Dialog mLoadingDialog;
	
	/**
	 * Country fields come from the launching intent and are copied back into the result intent, so
	 * the caller gets both country and region together.
	 */
	int countrySeq = 0;
	String countryKo = "";
	String countryEn = "";
	
	/**
	 * Stays null when there are no extras or no PARAM_CHECK key; in that case a toast confirms the
	 * save after a successful update.
	 */
	String paramCheck;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Log.d("SOME_LOG","RegionActivity/onCreate");
        overridePendingTransition(R.anim.slide_in_from_right, 0);
        setContentView(R.layout.view_listview_age);
        
        Bundle extras = getIntent().getExtras();
        
        if(extras != null){
        	 paramCheck = extras.getString("PARAM_CHECK");
        }
        
        LinearLayout layout=(LinearLayout) findViewById(R.id.listview_wrap);
        
        // The list is pushed right by 30% of the screen width; for example, a 1080 px wide screen
        // gives a left margin of 324 px, with a fixed 1 px right margin.
        double margins = getResources().getDisplayMetrics().widthPixels * 0.3;
	    FrameLayout.LayoutParams params =
	    new FrameLayout.LayoutParams(
	            FrameLayout.LayoutParams.MATCH_PARENT,
	            FrameLayout.LayoutParams.MATCH_PARENT);
   
	    params.setMargins((int)margins,0,1,0);
	    layout.setLayoutParams(params);
	    
	    Intent intent = getIntent();
	    
        // Falls back to 0 when the extra is missing, and that 0 is then used in both the region
        // URL and the update body.
        countrySeq = intent.getIntExtra("countrySeq", 0);
        countryKo = intent.getStringExtra("countryKo");
        countryEn = intent.getStringExtra("countryEn");
        
        regionListView = (ListView) findViewById(R.id.listView);
        
        tv1 = (TextView) findViewById(R.id.TextView01);
        tv1.setText(R.string.title_activity_city);
        
        // List
        mDataList = new LinkedList<Region>();

        mRegionAdapter = new RegionAdapter(this, mDataList);
        regionListView.setAdapter(mRegionAdapter);
        regionListView.setOnItemClickListener(new ListViewItemClickListener());
        
        // The dialog must exist before getRegionData runs, because onLoadingShow dismisses nothing
        // and only shows this instance.
        mLoadingDialog = AppController.coreViews.getProgressDialog(this);
        
        getRegionData();
    }
	
	 @Override
    protected void onStart() {
        super.onStart();
        
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }
	
	@Override
	protected void onStop() {
	    super.onStop();
	    GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.slide_out_to_right);
	}
	
	private class ListViewItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, final View clickedView,
				final int position, long id) {
			
			ListView clickedListView = (ListView)parent;
			// Shows the check image in the tapped row's own view, so only the visible row is
			// marked.
			ImageView iv = (ImageView)clickedView.findViewById(R.id.iv_check);
			iv.setVisibility(View.VISIBLE);
			
			Region regionObj = (Region)clickedListView.getItemAtPosition(position);
			
			Intent changeIntent = new Intent();
			changeIntent.putExtra("regionSeq", regionObj.getRegionSeq());
			changeIntent.putExtra("regionKo", regionObj.getRegionKo());
			changeIntent.putExtra("regionEn", regionObj.getRegionEn());
			
			changeIntent.putExtra("countrySeq", countrySeq);
	    	changeIntent.putExtra("countryKo", countryKo);
	    	changeIntent.putExtra("countryEn", countryEn);
			
			// The request is only queued here; setResult below runs at once, so the result is
			// already in place when the success handler later calls finish.
			update(regionObj.getRegionSeq());
			
	        // Result code 100 carries the region fields plus the country fields received at start.
	        setResult(100,changeIntent);
	    }
	}
	
	private void update(int cityCode) {
    	onLoadingShow();
    	
        JSONObject jsonobjectParam = new JSONObject();
        // A put failure is only printed; the request is still sent with whatever keys were added.
        try {
        	jsonobjectParam.put("ctryCd", countrySeq);
        	jsonobjectParam.put("cityCd",cityCode);
        	
        } catch (Exception e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.POST, 
                "https://api.chatservice.example/member/profile", 
                jsonobjectParam,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    	onLoadingHide();
                    	
                    	JSONObject jsonObject;
	                       try{
	                	       Log.d("SOME_LOG","onResponse = "+response.toString());
	                	       
	                	       jsonObject = response;
	                	       
	                    	   // A reply without a "success" key throws inside the try and is only
	                    	   // printed, so the activity stays open with the dialog already
	                    	   // hidden.
	                    	   if(jsonObject.getString("success").equals("Y")){
	                    		   if(Utils.isNull(paramCheck)){
		                    		   Toast.makeText(getApplicationContext(), getString(R.string.toast_success_save), Toast.LENGTH_LONG).show();
	                    		   }
	                               finish();
	                               overridePendingTransition(0, R.anim.slide_out_to_right);
	                    	   }
	                    	   
	                       }catch(Exception e){
	                    	   e.printStackTrace();
	                       }
                    }
                }, 
                AppController.coreLogic.getErrorListener(mLoadingDialog)
                ) {
            
            @Override
    		public Map<String, String> getHeaders() throws AuthFailureError {
            	return AppController.coreLogic.createBasicAuthHeader();            	
            }
        };

        
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }
	
	private void onLoadingShow() {
		mLoadingDialog.show();
    }

    private void onLoadingHide() {
    	mLoadingDialog.dismiss();
    }
	
	
	// 목록 데이터 요청
	public void getRegionData() {
		onLoadingShow();
		
        String url = "https://api.chatservice.example/member/region/countrySeq/"+countrySeq;
        // With no body given, this request is a GET; the country code is part of the path.
        JsonArrayRequest jsArrRequest = new JsonArrayRequest(
        		url,
                regionListListener,
                AppController.coreLogic.getErrorListener(mLoadingDialog)
                
        ) {
            
            @Override
    		public Map<String, String> getHeaders() throws AuthFailureError {
            	return AppController.coreLogic.createBasicAuthHeader();            	
            }
        };
        
        AppController.getInstance().addToRequestQueue(jsArrRequest);
        
	}
	
	// 목록 데이터 리스너
	Response.Listener<JSONArray> regionListListener = new Response.Listener<JSONArray>() {
		@Override
		public void onResponse(JSONArray response) {
			for (int i = 0; i < response.length(); i++) {
				try {
					mDataList.add(convertModel(response.getJSONObject(i)));
				} catch (JSONException e) {
					System.out.println(e.getMessage());
				}
			}
			mRegionAdapter.notifyDataSetChanged();
			onLoadingHide();
		}
	};
	
	// 목록 데이터 -> Model 객체 변환
	private final Region convertModel(JSONObject obj) throws JSONException {
		// Gson fills Region from the item's JSON text, matching keys to field names.
		return new Gson().fromJson(obj.toString(), Region.class);
	}
}
