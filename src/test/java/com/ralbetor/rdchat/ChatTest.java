/*
 * Robolectric scenarios that drive the app end to end against the backend AppTest starts. member
 * creates accounts, startAs opens the app as one of them, and each step waits with idleUntil or
 * next for Firebase and server answers before it asserts on views. The first test sends a message
 * as ann, restarts the chat session as bob, and checks his conversation list and the link in the
 * message. Two tests drive the random-chat dialog: one where no member fits, and one that opens a
 * chat and fills the roster. The last pays volts on a profile and checks that a second chat costs
 * nothing. The private helpers host fragments, switch main-screen pages, open the random-chat
 * dialog and render list rows.
 */
package com.ralbetor.rdchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.auth.FirebaseAuth;
import com.ralbetor.rdchat.activities.MainActivity;
import com.ralbetor.rdchat.activities.PeopleProfilePreviewActivity;
import com.ralbetor.rdchat.fragments.ChatListFragment;
import com.ralbetor.rdchat.fragments.FeedSection4Fragment;
import com.ralbetor.rdchat.fragments.RosterFragment;

import org.chat21.android.core.ChatManager;
import org.chat21.android.ui.contacts.activites.ContactListActivity;
import org.chat21.android.ui.messages.activities.MessageListActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

import chat21.android.demo.ChatFragment;

/** Conversations and messages, random chat, and a chat paid in volts on a profile (the chat opens). */
public class ChatTest extends AppTest {

    @Test
    public void aMemberWritesToAnotherAndTheOthersConversationListShowsIt() {
        Store.Member ann = member("ann@example.com", "ann", "F", 1995);
        Store.Member bob = member("bob@example.com", "bob", "M", 1994);

        MainActivity annsMain = startAs(ann);
        // Page 1 of the main pager holds the ChatFragment whose view contains the conversation
        // list controls.
        View chatPage = page(annsMain, 1, ChatFragment.class).getView();
        chatPage.findViewById(R.id.chatsdk_button_new_conversation).performClick();
        // The new-conversation tap is expected to start the contact list, so the next started
        // activity is cast to it.
        ContactListActivity contacts = (ContactListActivity) next(annsMain);
        ListView contactList = contacts.findViewById(R.id.chatsdk_contact_list);
        // Two contacts exist but only one row is expected, so the list is waited on until the
        // contacts arrive from Firebase.
        idleUntil(() -> contactList.getAdapter().getCount() == 1);
        assertEquals("bob\n", texts(row(contactList, 0)));
        // A null view is enough because the click listeners read only the position.
        contactList.performItemClick(null, 0, 0);

        MessageListActivity messages = (MessageListActivity) next(contacts);
        // The title comes from the full-name extra set by the contact tap.
        assertEquals("bob", messages.getTitle().toString());
        ((EditText) messages.findViewById(R.id.chatsdk_message_input)).setText("Hi bob, see https://example.org");
        messages.findViewById(R.id.chatsdk_button_send).performClick();
        ListView messageList = messages.findViewById(R.id.chatsdk_message_list);
        // The row appears only after the database listener reports the sent message.
        idleUntil(() -> messageList.getAdapter().getCount() == 1);
        assertEquals("Hi bob, see https://example.org\n", texts(row(messageList, 0)));

        // bob starts the app on his phone: a new process holds no chat session
        FirebaseAuth.getInstance().signOut();
        // Disposing the chat manager forces startAs(bob) through a fresh chat sign-in, like a new
        // process.
        ChatManager.getInstance().dispose();
        MainActivity bobsMain = startAs(bob);
        ListView conversations = page(bobsMain, 1, ChatFragment.class).getView().findViewById(R.id.chatsdk_conversation_list);
        // This row can only come from bob's users/<uid>/conversations node, so it checks that
        // sending also wrote the recipient's conversation.
        idleUntil(() -> conversations.getAdapter().getCount() == 1);
        // The two lines are the partner's full name and the last message text, as the fragment's
        // SimpleAdapter maps them.
        assertEquals("ann\nHi bob, see https://example.org\n", texts(row(conversations, 0)));
        conversations.performItemClick(null, 0, 0);
        MessageListActivity reply = (MessageListActivity) next(bobsMain);
        assertEquals("ann", reply.getTitle().toString());
        ListView replyList = reply.findViewById(R.id.chatsdk_message_list);
        idleUntil(() -> replyList.getAdapter().getCount() == 1);

        // the link in the message opens in the browser
        TextView message = (TextView) row(replyList, 0);
        ((Spanned) message.getText()).getSpans(0, message.length(), ClickableSpan.class)[0].onClick(message);
        // The span's click falls back to URLSpan, which starts an ACTION_VIEW intent carrying the
        // link's URL.
        Intent browser = shadowOf(reply).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org", browser.getDataString());
    }

    @Test
    public void aRandomChatThatNoMemberFitsAsksToChangeTheConditions() {
        // carl is the only other member, so the filters chosen below match nobody.
        Store.Member ann = member("ann@example.com", "ann", "F", 1995);
        member("carl@example.com", "carl", "M", 1960);

        MainActivity main = startAs(ann);
        Dialog dialog = randomChatDialog(main);
        dialog.findViewById(R.id.rd_gender1).performClick();
        dialog.findViewById(R.id.rd_age1).performClick();
        dialog.findViewById(R.id.rb_location2).performClick();
        // The right button submits the three chosen filters to the server.
        dialog.findViewById(R.id.custom_dialog_button_right).performClick();

        // The toast arrives only after the server answers, hence the wait.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.toast_random_change_condition), ShadowToast.getTextOfLatestToast());
        // The dialog stays open so the member can change the conditions and try again.
        assertTrue(dialog.isShowing());
    }

    /**
     * The legacy chat list (not a page of the main screen; hosted in MainActivity as it expects): the
     * random chat picks the one member who fits gender, age band and country, opens the chat with him,
     * and he joins my roster (RosterFragment, also hosted there).
     */
    @Test
    public void aRandomChatOpensWithTheMemberWhoFitsAndHeJoinsTheRoster() {
        Store.Member ann = member("ann@example.com", "ann", "F", 1995);
        Store.Member bob = member("bob@example.com", "bob", "M", 1994);
        // Four other members exist, but the assertions below expect bob alone to be picked, with
        // eric set apart by the location setLocation gives him.
        member("carl@example.com", "carl", "M", 1960);
        member("dana@example.com", "dana", "F", 1995);
        Store.Member eric = member("eric@example.com", "eric", "M", 1995);
        server.store.setLocation(eric, "1", "101", false);

        MainActivity main = startAs(ann);
        // The fragment is hosted over the pager rather than reached as a page.
        ChatListFragment chatList = host(main, ChatListFragment.newInstance(2));
        chatList.getView().findViewById(R.id.new_chat_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rd_gender1).performClick();
        dialog.findViewById(R.id.rd_age1).performClick();
        dialog.findViewById(R.id.rb_location1).performClick();
        // Submitting starts the message screen directly, so next(main) catches it.
        dialog.findViewById(R.id.custom_dialog_button_right).performClick();

        MessageListActivity messages = (MessageListActivity) next(main);
        assertEquals("bob", messages.getTitle().toString());
        // The recipient extra carries bob's Firebase uid rather than his member seq.
        assertEquals(bob.firebaseChatUid, messages.getIntent().getStringExtra("recipient_id"));
        assertFalse(dialog.isShowing());

        RosterFragment roster = host(main, RosterFragment.newInstance(3));
        ListView rosterList = roster.getView().findViewById(R.id.listView);
        // The roster loads asynchronously, so the test waits for its single row.
        idleUntil(() -> rosterList.getAdapter().getCount() == 1);
        assertEquals("bob\n", texts(row(rosterList, 0)));
    }

    /** Once the volts are paid on a member's profile the chat opens with him; after that it opens free. */
    @Test
    public void aPaidChatRequestOpensTheChatAndLaterOpensFree() {
        Store.Member ann = member("ann@example.com", "ann", "F", 1995);
        Store.Member bob = member("bob@example.com", "bob", "M", 1994);
        // ann starts with 50 volts, enough for the chat price read below.
        server.store.addVolts(ann.mbrSeq, 50, "test");

        MainActivity main = startAs(ann);
        Activity profile = start(new Intent(main, PeopleProfilePreviewActivity.class).putExtra("PARAM_MEMBER_SEQ", bob.mbrSeq));
        // The nickname is filled once the profile request is answered, which shows the screen is
        // ready for the chat button.
        idleUntil(() -> "bob".equals(((TextView) profile.findViewById(R.id.people_profile_nickname)).getText().toString()));
        profile.findViewById(R.id.people_profile_chat_button).performClick();
        // The paid chat first shows a confirmation dialog, and its right button accepts the
        // charge.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_button_right).performClick();

        MessageListActivity messages = (MessageListActivity) next(profile);
        assertEquals(bob.firebaseChatUid, messages.getIntent().getStringExtra("recipient_id"));
        // The price is read from the server's own volt data, so a price of 30, for example,
        // expects 20 volts left.
        int price = server.store.voltData(111).get("voltQty").getAsInt();
        assertEquals(50 - price, ann.voltCount);

        // Clearing the dialog record lets the assertNull below prove that the second tap showed no
        // dialog.
        ShadowDialog.reset();
        profile.findViewById(R.id.people_profile_chat_button).performClick();
        messages = (MessageListActivity) next(profile);
        assertEquals(bob.firebaseChatUid, messages.getIntent().getStringExtra("recipient_id"));
        // An unchanged count shows the second chat charged nothing.
        assertEquals(50 - price, ann.voltCount);
        assertNull(ShadowDialog.getLatestDialog());
    }

    // ---- helpers ----

    /** Adds a fragment to the main screen (over its pages) and waits until it has a view. */
    private static <T extends Fragment> T host(MainActivity main, T fragment) {
        // commitNow runs the transaction at once, and android.R.id.content places the fragment
        // over the main screen's pages.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The fragment's view and its loading start by the time it is resumed.
        idleUntil(() -> fragment.isResumed());
        return fragment;
    }


    /** Shows a page of the main screen (1 = chat, 2 = feed) and returns its fragment once it has a view. */
    private static Fragment page(MainActivity main, int position, Class<? extends Fragment> cls) {
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(position);
        // The pager creates page fragments lazily, so the loop polls the fragment manager until
        // one of the class has a view.
        final Fragment[] found = new Fragment[1];
        idleUntil(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (cls.isInstance(f) && f.getView() != null) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        // If several instances match, the last one found with a view is returned.
        return found[0];
    }

    /** The feed page's random-chat button, tapped: the dialog with the three filters. */
    private static Dialog randomChatDialog(MainActivity main) {
        // Page 2 holds the feed fragment whose button opens the dialog.
        page(main, 2, FeedSection4Fragment.class).getView().findViewById(R.id.new_chat_button).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static View row(ListView list, int position) {
        // getView with no convertView inflates a fresh row, so texts can read it without the
        // ListView being laid out.
        return list.getAdapter().getView(position, null, list);
    }
}
