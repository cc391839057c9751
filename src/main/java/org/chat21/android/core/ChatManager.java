package org.chat21.android.core;

import android.content.Context;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.chat21.android.core.users.models.IChatUser;
import org.chat21.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Entry point of the chat. Everything lives in the Realtime Database under /apps/{appId}:
 * <ul>
 * <li>contacts/{uid}: email, firstname, lastname, imageurl, timestamp, uid (written by the app at sign-up)</li>
 * <li>users/{uid}/conversations/{otherUid}: conversation_with, conversation_with_fullname,
 * last_message_text, sender, timestamp (one entry per partner, on both sides)</li>
 * <li>messages/{conversationId}/{pushId}: sender, sender_fullname, recipient, text, timestamp, where the
 * conversation id is the two members' uids, sorted, joined by "-"</li>
 * </ul>
 */
public class ChatManager {

    private static final ChatManager instance = new ChatManager();

    private IChatUser loggedUser;
    private final List<OnChatStartedListener> onChatStartedListeners = new ArrayList<>();

    /**
     * Told when the chat starts for a member (a screen shown before the sign-in finished waits for it).
     */
    public interface OnChatStartedListener {
        void onChatStarted(IChatUser loggedUser);
    }

    public static class Configuration {

        // Read by the app before the chat is started, so the last built configuration is kept here.
        public static String appId;
        public static String firebaseUrl;
        public static String storageBucket;

        private Configuration(Builder builder) {
            appId = builder.appId;
            firebaseUrl = builder.firebaseUrl;
            storageBucket = builder.storageBucket;
        }

        public static class Builder {
            private final String appId;
            private String firebaseUrl;
            private String storageBucket;

            public Builder(String appId) {
                this.appId = appId;
            }

            public Builder firebaseUrl(String firebaseUrl) {
                this.firebaseUrl = firebaseUrl;
                return this;
            }

            public Builder storageBucket(String storageBucket) {
                this.storageBucket = storageBucket;
                return this;
            }

            public Configuration build() {
                return new Configuration(this);
            }
        }
    }

    private ChatManager() {
    }

    public static ChatManager getInstance() {
        return instance;
    }

    /**
     * Starts the chat for the signed-in member. The member's name is read from his contact entry.
     */
    public static void start(Context context, Configuration configuration, final IChatUser currentUser) {
        Log.d(Constants.LOG_TAG, "ChatManager/start/" + currentUser);
        instance.loggedUser = currentUser;
        for (OnChatStartedListener listener : new ArrayList<>(instance.onChatStartedListeners)) {
            listener.onChatStarted(currentUser);
        }

        instance.getAppReference().child("contacts").child(currentUser.getId())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            currentUser.setFullName(getContactFullName(dataSnapshot));
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Log.d(Constants.LOG_TAG, "ChatManager/start/contact not read: " + databaseError.toException());
                    }
                });
    }

    /**
     * Ends the chat session (sign-out): no member is logged in afterwards.
     */
    public void dispose() {
        Log.d(Constants.LOG_TAG, "ChatManager/dispose");
        loggedUser = null;
    }

    public void addOnChatStartedListener(OnChatStartedListener listener) {
        onChatStartedListeners.add(listener);
    }

    public void removeOnChatStartedListener(OnChatStartedListener listener) {
        onChatStartedListeners.remove(listener);
    }

    public IChatUser getLoggedUser() {
        return loggedUser;
    }

    /**
     * /apps/{appId}, in the database the configuration names (the default one without a URL).
     */
    public DatabaseReference getAppReference() {
        DatabaseReference root;
        if (StringUtils.isValid(Configuration.firebaseUrl)) {
            root = FirebaseDatabase.getInstance().getReferenceFromUrl(Configuration.firebaseUrl);
        } else {
            root = FirebaseDatabase.getInstance().getReference();
        }
        return root.child("apps").child(Configuration.appId);
    }

    public static String getConversationId(String userId1, String userId2) {
        return userId1.compareTo(userId2) < 0 ? userId1 + "-" + userId2 : userId2 + "-" + userId1;
    }

    /**
     * "firstname lastname" of a contact entry, or its e-mail when it has no name.
     */
    public static String getContactFullName(DataSnapshot contact) {
        String firstName = contact.child("firstname").getValue(String.class);
        String lastName = contact.child("lastname").getValue(String.class);
        String fullName = ((firstName != null ? firstName : "") + " " + (lastName != null ? lastName : "")).trim();
        return fullName.isEmpty() ? contact.child("email").getValue(String.class) : fullName;
    }

    /**
     * Stores a text message from the logged member to the recipient and updates the conversation
     * entry of both members, in one write.
     */
    public void sendTextMessage(String recipientId, String recipientFullName, String text) {
        String senderId = loggedUser.getId();
        String senderFullName = loggedUser.getFullName();
        if (!StringUtils.isValid(senderFullName)) {
            senderFullName = StringUtils.isValid(loggedUser.getEmail()) ? loggedUser.getEmail() : senderId;
        }
        long timestamp = System.currentTimeMillis();

        DatabaseReference app = getAppReference();
        String conversationId = getConversationId(senderId, recipientId);
        String messageId = app.child("messages").child(conversationId).push().getKey();

        Map<String, Object> message = new HashMap<>();
        message.put("sender", senderId);
        message.put("sender_fullname", senderFullName);
        message.put("recipient", recipientId);
        message.put("text", text);
        message.put("timestamp", timestamp);

        Map<String, Object> update = new HashMap<>();
        update.put("messages/" + conversationId + "/" + messageId, message);
        update.put("users/" + senderId + "/conversations/" + recipientId,
                conversationEntry(recipientId, recipientFullName, senderId, text, timestamp));
        update.put("users/" + recipientId + "/conversations/" + senderId,
                conversationEntry(senderId, senderFullName, senderId, text, timestamp));
        app.updateChildren(update);

        Log.d(Constants.LOG_TAG, "ChatManager/sendTextMessage/" + conversationId + "/" + messageId);
    }

    private static Map<String, Object> conversationEntry(String with, String withFullName, String sender,
                                                         String lastMessageText, long timestamp) {
        Map<String, Object> conversation = new HashMap<>();
        conversation.put("conversation_with", with);
        conversation.put("conversation_with_fullname", withFullName);
        conversation.put("sender", sender);
        conversation.put("last_message_text", lastMessageText);
        conversation.put("timestamp", timestamp);
        return conversation;
    }
}
