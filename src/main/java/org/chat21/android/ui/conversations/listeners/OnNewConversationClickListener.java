package org.chat21.android.ui.conversations.listeners;

/**
 * Called when the member taps "new conversation" in the conversation list.
 */
public interface OnNewConversationClickListener {
    void onNewConversationClicked();
}
