/*
 * Shows a member roster in a ListView filled from a web API. onCreateView creates an empty
 * LinkedList and hands it to RosterAdapter, and onActivityCreated then calls GetRosterData, which
 * queues a Volley JsonArrayRequest with basic-auth headers. On success, each JSON object is mapped
 * to RosterInfo with Gson and appended to the same list the adapter holds, and then the adapter is
 * told to redraw. Failures are only logged.
 */
package com.ralbetor.rdchat.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.Gson;
import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.adapters.RosterAdapter;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.models.RosterInfo;

import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RosterFragment extends Fragment {
    private static final String ARG_SECTION_NUMBER = "section_number";
    private RosterAdapter mRosterAdapter;
    private LinkedList<RosterInfo> mDataList;
    private ListView rosterListView;

    public static RosterFragment newInstance(int sectionNumber) {
        RosterFragment fragment = new RosterFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        Log.d("SOME_LOG", "RosterFragment/onCreateView");

        View rootView = inflater.inflate(R.layout.view_listview_age, container, false);

        rosterListView = (ListView) rootView.findViewById(R.id.listView);

        // Set Data (mDataList)
        mDataList = new LinkedList<>();
        // Adapter And Listener
        mRosterAdapter = new RosterAdapter(getActivity(), mDataList);
        // The adapter keeps this same mDataList, so rows appended later by rosterListListener
        // appear once notifyDataSetChanged runs.
        rosterListView.setAdapter(mRosterAdapter);
        rosterListView.setOnItemClickListener(new ListViewItemClickListener());

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Load roster data; the response listener refreshes the adapter
        GetRosterData();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    // ListView Item Click Listener ...
    private class ListViewItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ListView listView = (ListView)parent;
            // Change an icon of selected Item
            ((ImageView) view.findViewById(R.id.iv_check)).setVisibility(View.VISIBLE);
            // Select a current item.
            RosterInfo item = (RosterInfo) listView.getItemAtPosition(position);
        }
    }

    // ************ Volley And API Part ************ //
    // Http Response Listener
    Response.Listener<JSONArray> rosterListListener = new Response.Listener<JSONArray>() {
        @Override
        public void onResponse(JSONArray response) {
            // Elements are converted one at a time. An element whose getJSONObject call throws
            // JSONException is printed and skipped, so the rest still load. For example, a
            // three-element response whose second element fails adds two rows.
            for (int i = 0; i < response.length(); i++) {
                try {
                    mDataList.add(convertModel(response.getJSONObject(i)));
                } catch (JSONException e) {
                    System.out.println(e.getMessage());
                }
            }
            // This is called once after the loop, not once per item, so the list redraws a single
            // time per response.
            mRosterAdapter.notifyDataSetChanged();
        }
    };
    // Http Response Error Listener
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // No message is shown to the user, and the list keeps whatever it already held.
            Log.e("SOME_LOG", "RosterFragment/GetRosterData failed", error);

        }
    };
    public void GetRosterData() {
        String api = "member/roster/mbrSeq/";
        // The member's sequence number is appended to the path, so AppController.globals must
        // already hold a member when this runs. For example, mbrSeq 42 gives a URL ending in
        // member/roster/mbrSeq/42.
        String tempUrl = "https://api.service.example/" + api + AppController.globals.getMember().getMbrSeq();
        JsonArrayRequest req = new JsonArrayRequest(tempUrl,
                rosterListListener,
                errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley calls this when it sends the request, so each roster request carries the
                // header map built by AppController.coreLogic.
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };
        // add the request object to the queue to be executed
        AppController.getInstance().addToRequestQueue(req);
    }
    // JSON -> Model
    private final RosterInfo convertModel(JSONObject obj) throws JSONException {
        // Gson copies values from the object's JSON text into RosterInfo fields whose names match
        // the JSON keys.
        Gson gson = new Gson();
        return gson.fromJson(obj.toString(), RosterInfo.class);
    }
}
