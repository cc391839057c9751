/*
 * Fills a grid with one page of people, taken from an authenticated Volley request that returns a
 * JSON array. onActivityCreated creates the LinkedList shared with PeopleGridListAdapter and
 * requests page pg. The success listener turns each element into a People object with Gson and
 * appends it. A failure is only logged and leaves the grid as it is.
 */
package com.ralbetor.rdchat.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.Gson;
import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.adapters.PeopleGridListAdapter;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.models.People;

import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PeopleBestFragment extends Fragment {
	private static final String SUB_ARG_SECTION_NUMBER = "sub_section_number";
	/**
	 * Page number placed in the request path. It is 1 when the first request is made.
	 */
	private int pg = 1; //페이지초기화용

	private GridView mGridView;
	private PeopleGridListAdapter mAdapter;
	/**
	 * Backing list shared with the adapter, so appending to it and calling notifyDataSetChanged
	 * updates the grid.
	 */
	private LinkedList<People> mDataList;

	public static PeopleBestFragment newInstance(int sectionNumber) {
		PeopleBestFragment fragment = new PeopleBestFragment();
		Bundle args = new Bundle();
		args.putInt(SUB_ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("SOME_LOG","PeopleBestFragment/onCreateView");
		//gridview
		View rootView = inflater.inflate(R.layout.activity_people_best, container, false);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mGridView = (GridView) getView().findViewById(R.id.people_grid_view);

		mDataList = new LinkedList<People>();
		mAdapter = new PeopleGridListAdapter(this, mDataList);
		mGridView.setAdapter(mAdapter);
		// The request is made only after mDataList and the adapter exist, because the success
		// listener appends to that list.
		getList(pg);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the grid on return, so any change made to the shared list while paused is shown.
		mAdapter.notifyDataSetChanged();
	}

	private void getList(int pg) {
		// The {0,number,#} pattern writes the page number without grouping separators, e.g. 1000
		// as "1000".
		String requestUrl = MessageFormat.format("https://api.chatservice.example/people/bests/{0,number,#}", pg);

		JsonArrayRequest jsObjRequest = new JsonArrayRequest(requestUrl, successListener, errorListener) {
			public Map<String, String> getHeaders() throws AuthFailureError {
				//set basic auth
				return AppController.coreLogic.createBasicAuthHeader();
			}
		};

		AppController.getInstance().addToRequestQueue(jsObjRequest);
	}

	Response.Listener<JSONArray> successListener = new Response.Listener<JSONArray>() {
		@Override
		public void onResponse(JSONArray response) {
			Log.v("HTTP", "body is " + response.toString());
			// Elements that throw JSONException are logged and skipped. The rest are appended
			// after the existing items in server order.
			List<People> pArray = new LinkedList<People>();
			for (int i = 0; i < response.length(); i++) {
				try {
					JSONObject jObject = response.getJSONObject(i);
					People pList = convertModel(jObject);
					pArray.add(pList);
				} catch (JSONException ex) {
					System.out.println(ex.getMessage());
				}
			}
			mDataList.addAll(pArray);
			mAdapter.notifyDataSetChanged();
		}
	};

	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// The failure is only logged through VolleyLog. The list and the grid are left
			// unchanged.
			VolleyLog.d("onErrorResponse", error.toString());
		}
	};

	private final People convertModel(JSONObject jObject) {
		// Gson maps JSON keys onto People fields by name. A new Gson instance is built on each
		// call.
		Gson gson = new Gson();
		return gson.fromJson(jObject.toString(), People.class);
	}
}
