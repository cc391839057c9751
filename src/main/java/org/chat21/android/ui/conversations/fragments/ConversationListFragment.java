/*
 * Shows the logged member's conversations as two-line rows, with the partner's full name above the
 * last message text, sorted by descending timestamp. onStart subscribes a value listener to
 * users/<id>/conversations under the chat app reference. If no member is logged yet, it waits for
 * the chat-started callback to subscribe instead, and onStop removes whichever listener is pending
 * or attached. Each database change refills the shared conversations list in place, and the
 * SimpleAdapter built in onCreateView reads that same list, so notifying it redraws the rows.
 * Tapping a row opens the message screen with that partner, and the new-conversation button defers
 * to a listener set on ChatUI or else opens the contact list.
 */
package org.chat21.android.ui.conversations.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.fragment.app.Fragment;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.ralbetor.rdchat.R;

import org.chat21.android.core.ChatManager;
import org.chat21.android.core.Constants;
import org.chat21.android.core.users.models.IChatUser;
import org.chat21.android.ui.ChatUI;
import org.chat21.android.ui.contacts.activites.ContactListActivity;
import org.chat21.android.ui.conversations.listeners.OnNewConversationClickListener;
import org.chat21.android.ui.messages.activities.MessageListActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The logged member's conversations, newest first: the partner's name and the last message.
 */
public class ConversationListFragment extends Fragment {

    /**
     * Shared by the listener and the adapter; because it is final, it is always cleared and
     * refilled, which keeps the adapter's reference valid.
     */
    private final List<Map<String, Object>> conversations = new ArrayList<>();
    private SimpleAdapter adapter;
    private DatabaseReference conversationsReference;

    private final ValueEventListener conversationsListener = new ValueEventListener() {
        @Override
        @SuppressWarnings("unchecked")
        public void onDataChange(DataSnapshot dataSnapshot) {
            // Each snapshot carries every conversation, so the list is rebuilt from scratch rather
            // than merged.
            conversations.clear();
            for (DataSnapshot conversation : dataSnapshot.getChildren()) {
                // Each child's value is read as a field map: rows show conversation_with_fullname
                // and last_message_text, and clicks read conversation_with.
                conversations.add((Map<String, Object>) conversation.getValue());
            }
            Collections.sort(conversations, new Comparator<Map<String, Object>>() {
                @Override
                public int compare(Map<String, Object> a, Map<String, Object> b) {
                    // The arguments are swapped to sort newest first, so a timestamp of 200 comes
                    // before 100, and entries whose timestamp() is 0 sink to the end.
                    return Long.compare(timestamp(b), timestamp(a));
                }
            });
            // adapter exists here because the listener is only attached from onStart, which runs
            // after onCreateView.
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            // Only logs the error; the rows keep whatever was last shown.
            Log.d(Constants.LOG_TAG, "ConversationListFragment/onCancelled: " + databaseError.toException());
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chatsdk_fragment_conversation_list, container, false);

        ListView listView = (ListView) view.findViewById(R.id.chatsdk_conversation_list);
        listView.setEmptyView(view.findViewById(R.id.chatsdk_conversation_empty));
        // The two keys fill text1 and text2 of the platform two-line row, in that order.
        adapter = new SimpleAdapter(getActivity(), conversations, android.R.layout.simple_list_item_2,
                new String[]{"conversation_with_fullname", "last_message_text"},
                new int[]{android.R.id.text1, android.R.id.text2});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same sorted list the adapter draws, so the row tapped is
                // the conversation read.
                Map<String, Object> conversation = conversations.get(position);
                startActivity(MessageListActivity.newIntent(getActivity(),
                        (String) conversation.get("conversation_with"),
                        (String) conversation.get("conversation_with_fullname")));
            }
        });

        view.findViewById(R.id.chatsdk_button_new_conversation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener registered on ChatUI takes over the button; without one, the contact
                // list opens.
                OnNewConversationClickListener listener = ChatUI.getInstance().getOnNewConversationClickListener();
                if (listener != null) {
                    listener.onNewConversationClicked();
                } else {
                    startActivity(new Intent(getActivity(), ContactListActivity.class));
                }
            }
        });
        return view;
    }

    /** The chat may start after this page is shown (the member's chat sign-in finishes later). */
    private final ChatManager.OnChatStartedListener onChatStartedListener = new ChatManager.OnChatStartedListener() {
        @Override
        public void onChatStarted(IChatUser loggedUser) {
            // Removes itself first, so a later chat start cannot subscribe a second time.
            ChatManager.getInstance().removeOnChatStartedListener(this);
            listenToConversations(loggedUser);
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // A null user means the chat sign-in has not finished yet.
        IChatUser loggedUser = ChatManager.getInstance().getLoggedUser();
        if (loggedUser == null) {
            Log.d(Constants.LOG_TAG, "ConversationListFragment/onStart: the chat is not started yet");
            // Returning here leaves conversationsReference null, so onStop has only this listener
            // to remove.
            ChatManager.getInstance().addOnChatStartedListener(onChatStartedListener);
            return;
        }
        listenToConversations(loggedUser);
    }

    private void listenToConversations(IChatUser loggedUser) {
        conversationsReference = ChatManager.getInstance().getAppReference()
                .child("users").child(loggedUser.getId()).child("conversations");
        // The listener fires once with the current data and again after every change under this
        // node.
        conversationsReference.addValueEventListener(conversationsListener);
    }

    @Override
    public void onStop() {
        // Covers a chat that never started while the page was visible, so a late start cannot
        // subscribe after onStop.
        ChatManager.getInstance().removeOnChatStartedListener(onChatStartedListener);
        if (conversationsReference != null) {
            conversationsReference.removeEventListener(conversationsListener);
            // Cleared so that a repeated onStop does nothing and the next onStart builds a fresh
            // reference.
            conversationsReference = null;
        }
        super.onStop();
    }

    private static long timestamp(Map<String, Object> conversation) {
        Object timestamp = conversation.get("timestamp");
        // Any value that is not a Long, including a missing one, counts as 0.
        return timestamp instanceof Long ? (Long) timestamp : 0L;
    }
}
