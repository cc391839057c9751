/*
 * Shows the messages of one conversation and sends new text messages. newIntent packs the
 * recipient's id and full name as extras. onCreate closes the screen at once if no member is
 * logged; otherwise it builds the list, the send button and the reference to
 * messages/<conversation id>, with the id from ChatManager.getConversationId for the two members.
 * onStart attaches a value listener there and onStop detaches it, and each change refills the
 * shared messages list and scrolls to the last row. Each row is one TextView, aligned to the end
 * for the logged member's own messages, with web links turned into spans that call the app's
 * OnMessageClickListener or else open the URL.
 */
package org.chat21.android.ui.messages.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.ralbetor.rdchat.R;

import org.chat21.android.core.ChatManager;
import org.chat21.android.core.Constants;
import org.chat21.android.core.users.models.IChatUser;
import org.chat21.android.ui.ChatUI;
import org.chat21.android.ui.messages.listeners.OnMessageClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The messages between the logged member and one recipient, oldest first (mine on the right),
 * with a box to send a text. Links in messages go to the app's OnMessageClickListener.
 */
public class MessageListActivity extends AppCompatActivity {

    /**
     * Extra keys are private so that callers go through newIntent; readers elsewhere must use the
     * same string, as ChatTest does with "recipient_id".
     */
    private static final String EXTRA_RECIPIENT_ID = "recipient_id";
    private static final String EXTRA_RECIPIENT_FULLNAME = "recipient_fullname";

    private String recipientId;
    private String recipientFullName;
    private IChatUser loggedUser;

    private final List<Map<String, Object>> messages = new ArrayList<>();
    private ArrayAdapter<Map<String, Object>> adapter;
    private ListView listView;
    private EditText messageInput;
    private DatabaseReference messagesReference;

    public static Intent newIntent(Context context, String recipientId, String recipientFullName) {
        Intent intent = new Intent(context, MessageListActivity.class);
        intent.putExtra(EXTRA_RECIPIENT_ID, recipientId);
        intent.putExtra(EXTRA_RECIPIENT_FULLNAME, recipientFullName);
        return intent;
    }

    private final ValueEventListener messagesListener = new ValueEventListener() {
        @Override
        @SuppressWarnings("unchecked")
        public void onDataChange(DataSnapshot dataSnapshot) {
            // Each snapshot holds the whole conversation, so the list is rebuilt rather than
            // appended to.
            messages.clear();
            // push ids sort in the order the messages were sent
            for (DataSnapshot message : dataSnapshot.getChildren()) {
                // Each value is a map whose sender and text fields getView reads.
                messages.add((Map<String, Object>) message.getValue());
            }
            adapter.notifyDataSetChanged();
            // Selects the last index, which is the newest message.
            listView.setSelection(messages.size() - 1);
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Log.d(Constants.LOG_TAG, "MessageListActivity/onCancelled: " + databaseError.toException());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chatsdk_activity_message_list);

        recipientId = getIntent().getStringExtra(EXTRA_RECIPIENT_ID);
        recipientFullName = getIntent().getStringExtra(EXTRA_RECIPIENT_FULLNAME);
        // Falls back to the id when no full name was passed.
        setTitle(recipientFullName != null ? recipientFullName : recipientId);

        loggedUser = ChatManager.getInstance().getLoggedUser();
        // Without a logged member there is no id for the conversation path or for telling the
        // sides apart, so the screen closes, and messagesReference stays null for onStart and
        // onStop.
        if (loggedUser == null) {
            Log.d(Constants.LOG_TAG, "MessageListActivity/onCreate: the chat is not started");
            finish();
            return;
        }

        listView = (ListView) findViewById(R.id.chatsdk_message_list);
        adapter = new ArrayAdapter<Map<String, Object>>(this, R.layout.chatsdk_row_message, messages) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses convertView when one is given; the row layout's root must be a TextView
                // for this cast.
                TextView textView = (TextView) (convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.chatsdk_row_message, parent, false));
                Map<String, Object> message = getItem(position);
                // The comparison is String.equals against the sender field, so a missing sender
                // counts as the other side's message.
                boolean mine = loggedUser.getId().equals(message.get("sender"));
                textView.setGravity(mine ? Gravity.END : Gravity.START);
                textView.setText(linkify((String) message.get("text")));
                // Without LinkMovementMethod, taps never reach the spans' onClick.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                return textView;
            }
        };
        listView.setAdapter(adapter);

        messageInput = (EditText) findViewById(R.id.chatsdk_message_input);
        findViewById(R.id.chatsdk_button_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, and blank or empty input sends nothing.
                String text = messageInput.getText().toString().trim();
                if (text.isEmpty()) {
                    return;
                }
                // Nothing is added to the list here; the new row appears when messagesListener
                // receives the database change.
                ChatManager.getInstance().sendTextMessage(recipientId, recipientFullName, text);
                messageInput.setText("");
            }
        });

        // The path is built only after loggedUser is known to be non-null.
        messagesReference = ChatManager.getInstance().getAppReference().child("messages")
                .child(ChatManager.getConversationId(loggedUser.getId(), recipientId));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // messagesReference is null only when onCreate closed the screen early.
        if (messagesReference != null) {
            messagesReference.addValueEventListener(messagesListener);
        }
    }

    @Override
    protected void onStop() {
        if (messagesReference != null) {
            messagesReference.removeEventListener(messagesListener);
        }
        super.onStop();
    }

    /**
     * The text with its web links as spans that call the app's OnMessageClickListener.
     */
    private static SpannableString linkify(String text) {
        // A null text becomes an empty string, so Linkify and the spans always get a string.
        SpannableString spannable = new SpannableString(text != null ? text : "");
        Linkify.addLinks(spannable, Linkify.WEB_URLS);
        for (URLSpan span : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            spannable.removeSpan(span);
            spannable.setSpan(new MessageLinkSpan(span.getURL()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * Extends URLSpan so that getURL and the default browser behaviour stay available to the
     * fallback and to listeners.
     */
    private static class MessageLinkSpan extends URLSpan {

        MessageLinkSpan(String url) {
            super(url);
        }

        @Override
        public void onClick(View widget) {
            // The listener is looked up at click time, so one registered after the text was drawn
            // still receives the tap.
            OnMessageClickListener listener = ChatUI.getInstance().getOnMessageClickListener();
            if (listener != null) {
                listener.onMessageLinkClick((TextView) widget, this);
            } else {
                // URLSpan's own click starts an ACTION_VIEW intent for the URL, which ChatTest
                // checks.
                super.onClick(widget);
            }
        }
    }
}
