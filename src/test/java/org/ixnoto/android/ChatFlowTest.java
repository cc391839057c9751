package org.ixnoto.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import chat21.android.demo.ChatFragment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.ralbetor.rdchat.R;

import org.ixnoto.android.core.ChatManager;
import org.ixnoto.android.core.users.models.ChatUser;
import org.ixnoto.android.ui.ChatUI;
import org.ixnoto.android.ui.contacts.activites.ContactListActivity;
import org.ixnoto.android.ui.conversations.activities.ConversationListActivity;
import org.ixnoto.android.ui.conversations.listeners.OnNewConversationClickListener;
import org.ixnoto.android.ui.messages.activities.MessageListActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/** Job 24: member A starts a conversation with member B from the contacts and writes; B sees it in his chat page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatFlowTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ChatManager.Configuration configuration;

    @Before
    public void setUp() {
        FirebaseAuth.resetForTests();
        FirebaseDatabase.resetForTests();
        configuration = new ChatManager.Configuration.Builder("testapp").build();
    }

    @Test
    public void aWritesToB_bSeesTheConversation() {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        String uidB = signUp(auth, "b@example.org", "secretB", "Bea");
        String uidA = signUp(auth, "a@example.org", "secretA", "Al");

        // A signs in and starts the chat, as ProfileVoiceAddFormActivity does
        auth.signOut();
        auth.signInWithEmailAndPassword("a@example.org", "secretA");
        startChat(auth);
        ChatUI.getInstance().setContext(app);
        ChatUI.getInstance().setOnNewConversationClickListener(new OnNewConversationClickListener() {
            @Override
            public void onNewConversationClicked() {
                app.startActivity(new Intent(app, ContactListActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });

        ConversationListActivity conversations = Robolectric.buildActivity(ConversationListActivity.class).setup().get();
        idle();
        conversations.findViewById(R.id.chatsdk_button_new_conversation).performClick();
        Intent contactsIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(ContactListActivity.class.getName(), contactsIntent.getComponent().getClassName());

        ContactListActivity contacts = Robolectric.buildActivity(ContactListActivity.class, contactsIntent).setup().get();
        idle();
        ListView contactList = contacts.findViewById(R.id.chatsdk_contact_list);
        assertEquals(1, contactList.getAdapter().getCount());
        assertEquals("Bea", rowText(contactList, 0, android.R.id.text1));
        contactList.performItemClick(null, 0, 0);
        Intent messagesIntent = shadowOf(contacts).getNextStartedActivity();

        MessageListActivity messages = Robolectric.buildActivity(MessageListActivity.class, messagesIntent).setup().get();
        idle();
        assertEquals("Bea", messages.getTitle().toString());
        ((EditText) messages.findViewById(R.id.chatsdk_message_input)).setText("Hi Bea, see https://example.org");
        messages.findViewById(R.id.chatsdk_button_send).performClick();
        idle();
        ListView messageList = messages.findViewById(R.id.chatsdk_message_list);
        assertEquals(1, messageList.getAdapter().getCount());
        assertEquals("Hi Bea, see https://example.org",
                ((TextView) messageList.getAdapter().getView(0, null, messageList)).getText().toString());

        // B signs in on the device; his chat page lists the conversation with A
        auth.signOut();
        auth.signInWithEmailAndPassword("b@example.org", "secretB");
        startChat(auth);
        FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        main.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, ChatFragment.newInstance(2)).commitNow();
        idle();
        ListView conversationList = main.findViewById(R.id.chatsdk_conversation_list);
        assertEquals(1, conversationList.getAdapter().getCount());
        assertEquals("Al", rowText(conversationList, 0, android.R.id.text1));
        assertEquals("Hi Bea, see https://example.org", rowText(conversationList, 0, android.R.id.text2));

        // tapping it opens the messages with A
        conversationList.performItemClick(null, 0, 0);
        Intent replyIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(uidA, replyIntent.getStringExtra("recipient_id"));
    }

    /** What the app's sign-up does: a Firebase account, then the member's contact entry. */
    private String signUp(FirebaseAuth auth, String email, String password, String firstName) {
        auth.createUserWithEmailAndPassword(email, password);
        String uid = auth.getCurrentUser().getUid();
        Map<String, Object> contact = new HashMap<>();
        contact.put("email", email);
        contact.put("firstname", firstName);
        contact.put("imageurl", "");
        contact.put("lastname", "");
        contact.put("timestamp", System.currentTimeMillis());
        contact.put("uid", uid);
        FirebaseDatabase.getInstance().getReference().child("/apps/" + ChatManager.Configuration.appId + "/contacts")
                .child(uid).setValue(contact);
        return uid;
    }

    private void startChat(FirebaseAuth auth) {
        ChatUser user = new ChatUser();
        user.setId(auth.getCurrentUser().getUid());
        user.setEmail(auth.getCurrentUser().getEmail());
        ChatManager.start(app, configuration, user);
        idle();
    }

    private static String rowText(ListView list, int position, int textId) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(textId)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
