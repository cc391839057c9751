/*
 * Fetches the country list once from the member country endpoint and shows it in a list view. Rows
 * are labelled in Korean or English to match the app language. A tap opens RegionActivity for that
 * country. The list and its adapter share one ArrayList: the response callback appends to it and
 * then tells the adapter to redraw. The PARAM_CHECK extra from the starting intent is read in
 * onCreate and handed on unchanged with every region request.
 */
package com.ralbetor.rdchat.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.Gson;
import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.constants.RequestCode;
import com.ralbetor.rdchat.models.Country;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The country list before RegionActivity. A tap opens the regions of that country; the region
 * picked there (result 100 with the region and country extras) goes back to this screen's caller.
 */
public class CountryActivity extends AppCompatActivity {

    /**
     * This is the adapter's backing list, filled only by getCountryData's response, so rows appear
     * in the order the server sends them.
     */
    private ArrayList<Country> mDataList;
    private ArrayAdapter<Country> mCountryAdapter;

    /**
     * This is null when the caller passes no PARAM_CHECK extra. It is only carried through to
     * RegionActivity.
     */
    String paramCheck;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("SOME_LOG", "CountryActivity/onCreate");
        setContentView(R.layout.view_listview_age);

        paramCheck = getIntent().getStringExtra("PARAM_CHECK");

        TextView tvTitle = (TextView) findViewById(R.id.TextView01);
        tvTitle.setText(R.string.title_activity_country);

        mDataList = new ArrayList<Country>();
        // getView reuses the default one-line text row and overwrites its text, so a row never
        // shows Country.toString().
        mCountryAdapter = new ArrayAdapter<Country>(this, android.R.layout.simple_list_item_1, mDataList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                Country country = getItem(position);
                // Any language other than "ko", including null, falls back to the English name.
                row.setText("ko".equals(AppController.coreLogic.getLanguage()) ? country.getCountryKo() : country.getCountryEn());
                return row;
            }
        };

        ListView countryListView = (ListView) findViewById(R.id.listView);
        countryListView.setAdapter(mCountryAdapter);
        countryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mDataList directly, which matches the row because the
                // adapter wraps the same list.
                Country country = mDataList.get(position);
                Intent intent = new Intent(CountryActivity.this, RegionActivity.class);
                intent.putExtra("countrySeq", country.getCountrySeq());
                intent.putExtra("countryKo", country.getCountryKo());
                intent.putExtra("countryEn", country.getCountryEn());
                intent.putExtra("PARAM_CHECK", paramCheck);
                // It is started for a result so onActivityResult can catch the region pick under
                // REQ_CODE_REGION.
                startActivityForResult(intent, RequestCode.REQ_CODE_REGION);
            }
        });

        // The request is asynchronous, so the list stays empty until the response arrives.
        getCountryData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picked region (and its country) goes back to the caller as it came.
        if (requestCode == RequestCode.REQ_CODE_REGION && resultCode == 100) {
            // Any other result code, such as a cancelled region screen, leaves this screen open so
            // another country can be picked.
            setResult(100, data);
            finish();
        }
    }

    public void getCountryData() {
        JsonArrayRequest request = new JsonArrayRequest("https://api.chatservice.example/member/country",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Each element is parsed on its own. An element that isn't a JSON object
                        // is logged and skipped, and the rest still load.
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                mDataList.add(new Gson().fromJson(response.getJSONObject(i).toString(), Country.class));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // A single notify after the loop redraws the list once rather than once
                        // for each item.
                        mCountryAdapter.notifyDataSetChanged();
                    }
                }, AppController.coreLogic.getErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Every request carries the basic auth header built by coreLogic.
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };
        // The request runs on the app-wide Volley queue. Its listener is called back on the main
        // thread, which allows the adapter to be touched there.
        AppController.getInstance().addToRequestQueue(request);
    }
}
