/*
 * Shows the conversation list fragment as a full screen of its own, titled with the conversations
 * string.
 */
package org.chat21.android.ui.conversations.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ralbetor.rdchat.R;

import org.chat21.android.ui.conversations.fragments.ConversationListFragment;

/**
 * The conversation list on a screen of its own.
 */
public class ConversationListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chatsdk_activity_conversation_list);
        setTitle(R.string.chatsdk_conversations_title);

        // After a recreation the fragment manager restores the fragment it already added, so
        // adding only on a fresh start keeps a single list in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.chatsdk_conversation_list_container, new ConversationListFragment())
                    .commit();
        }
    }
}
