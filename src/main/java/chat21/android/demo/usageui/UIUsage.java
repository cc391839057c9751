/*
 * Shows two ways to open chat screens through the ChatUI singleton: the conversation list, and a
 * direct conversation with one fixed recipient.
 */
package chat21.android.demo.usageui;

import org.chat21.android.ui.ChatUI;

public class UIUsage {

    public void showConversationsListActivity() {
        ChatUI.getInstance().openConversationsListActivity();
    }

    public void showDirectConversationActivity() {
        String recipientId = "UID", recipientFullName = "Sample User";
        ChatUI.getInstance().openConversationMessagesActivity(recipientId, recipientFullName);
    }

}
