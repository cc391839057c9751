/*
 * Shows a live list of contacts. onCreate finishes at once when no member is logged in. Otherwise
 * it binds a SimpleAdapter to the contacts list and resolves the contacts node. onStart attaches
 * the value listener and onStop detaches it, so updates arrive only while the screen is visible.
 * Each snapshot rebuilds the whole list without the logged member. A tap opens that member's
 * conversation and closes this screen.
 */
package org.chat21.android.ui.contacts.activites;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.ralbetor.rdchat.R;

import org.chat21.android.core.ChatManager;
import org.chat21.android.core.Constants;
import org.chat21.android.core.users.models.IChatUser;
import org.chat21.android.ui.messages.activities.MessageListActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's members (/apps/{appId}/contacts) other than the logged one; tapping one opens the
 * conversation with him.
 */
public class ContactListActivity extends AppCompatActivity {

    /**
     * Each row holds "uid" and "fullname". The adapter reads this same list object, so it must be
     * changed in place and never replaced.
     */
    private final List<Map<String, Object>> contacts = new ArrayList<>();
    private SimpleAdapter adapter;
    private DatabaseReference contactsReference;
    private IChatUser loggedUser;

    private final ValueEventListener contactsListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // A value event carries the whole contacts node every time, so the list is rebuilt
            // from scratch; appending would duplicate rows.
            contacts.clear();
            for (DataSnapshot contact : dataSnapshot.getChildren()) {
                // loggedUser is set in onCreate before onStart attaches this listener, so it is
                // not null here.
                if (contact.getKey().equals(loggedUser.getId())) {
                    continue;
                }
                Map<String, Object> row = new HashMap<>();
                row.put("uid", contact.getKey());
                row.put("fullname", ChatManager.getContactFullName(contact));
                contacts.add(row);
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Log.d(Constants.LOG_TAG, "ContactListActivity/onCancelled: " + databaseError.toException());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chatsdk_activity_contact_list);
        setTitle(R.string.chatsdk_contacts_title);

        loggedUser = ChatManager.getInstance().getLoggedUser();
        // Null when the chat was never started or was ended with dispose.
        if (loggedUser == null) {
            Log.d(Constants.LOG_TAG, "ContactListActivity/onCreate: the chat is not started");
            finish();
            // Returning early leaves contactsReference null, which onStart and onStop check.
            return;
        }

        ListView listView = (ListView) findViewById(R.id.chatsdk_contact_list);
        listView.setEmptyView(findViewById(R.id.chatsdk_contact_empty));
        // The app keeps members' e-mails encoded, so a row shows the name alone.
        adapter = new SimpleAdapter(this, contacts, android.R.layout.simple_list_item_1,
                new String[]{"fullname"}, new int[]{android.R.id.text1});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes contacts directly, because the adapter shows that list in
                // the same order.
                Map<String, Object> contact = contacts.get(position);
                startActivity(MessageListActivity.newIntent(ContactListActivity.this,
                        (String) contact.get("uid"), (String) contact.get("fullname")));
                // Finishing here means Back from the conversation skips the contact list.
                finish();
            }
        });

        contactsReference = ChatManager.getInstance().getAppReference().child("contacts");
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (contactsReference != null) {
            contactsReference.addValueEventListener(contactsListener);
        }
    }

    @Override
    protected void onStop() {
        if (contactsReference != null) {
            // Removed in onStop to match the add in onStart, so each visible period has exactly
            // one listener.
            contactsReference.removeEventListener(contactsListener);
        }
        super.onStop();
    }
}
