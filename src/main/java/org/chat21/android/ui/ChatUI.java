/*
 * A singleton that keeps the application context and the app's chat click callbacks, and starts
 * the chat screens. setContext must be called before either open method, because both build and
 * start their intent from the stored context, which is null until then. The listeners and the
 * groups flag are only stored here, for the screens to read back.
 */
package org.chat21.android.ui;

import android.content.Context;
import android.content.Intent;

import org.chat21.android.core.users.models.IChatUser;
import org.chat21.android.ui.conversations.activities.ConversationListActivity;
import org.chat21.android.ui.conversations.listeners.OnNewConversationClickListener;
import org.chat21.android.ui.messages.activities.MessageListActivity;
import org.chat21.android.ui.messages.listeners.OnMessageClickListener;

/**
 * Opens the chat screens and keeps the app's callbacks for them.
 */
public class ChatUI {

    private static ChatUI instance;

    private Context context;
    private boolean groupsEnabled;
    private OnMessageClickListener onMessageClickListener;
    private OnNewConversationClickListener onNewConversationClickListener;

    private ChatUI() {
    }

    /**
     * Created lazily on the first call. Synchronized, so concurrent first calls share one
     * instance.
     */
    public static synchronized ChatUI getInstance() {
        if (instance == null) {
            instance = new ChatUI();
        }
        return instance;
    }

    /**
     * The screens are opened from the application context, so they start in a new task.
     */
    public void setContext(Context context) {
        // A singleton that keeps the application context does not keep any Activity alive.
        this.context = context.getApplicationContext();
    }

    public void enableGroups(boolean enabled) {
        groupsEnabled = enabled;
    }

    public void setOnMessageClickListener(OnMessageClickListener onMessageClickListener) {
        this.onMessageClickListener = onMessageClickListener;
    }

    public OnMessageClickListener getOnMessageClickListener() {
        return onMessageClickListener;
    }

    public void setOnNewConversationClickListener(OnNewConversationClickListener onNewConversationClickListener) {
        this.onNewConversationClickListener = onNewConversationClickListener;
    }

    public OnNewConversationClickListener getOnNewConversationClickListener() {
        return onNewConversationClickListener;
    }

    public void openConversationsListActivity() {
        Intent intent = new Intent(context, ConversationListActivity.class);
        // Starting an activity from a non-Activity context throws unless FLAG_ACTIVITY_NEW_TASK is
        // set.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void openConversationMessagesActivity(IChatUser recipient) {
        // Passes the recipient's id and full name. The full name may still be null if it was never
        // set.
        openConversationMessagesActivity(recipient.getId(), recipient.getFullName());
    }

    public void openConversationMessagesActivity(String recipientId, String recipientFullName) {
        Intent intent = MessageListActivity.newIntent(context, recipientId, recipientFullName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
