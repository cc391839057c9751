/*
 * Shows the chat's conversation list as one page of the main screen; newInstance is the way to
 * build it, storing the section number in the fragment's arguments bundle under
 * ARG_SECTION_NUMBER.
 */
package chat21.android.demo;

import android.os.Bundle;

import org.chat21.android.ui.conversations.fragments.ConversationListFragment;

/**
 * The main screen's chat page: the chat's conversation list.
 */
public class ChatFragment extends ConversationListFragment {

    private static final String ARG_SECTION_NUMBER = "section_number";

    public static ChatFragment newInstance(int sectionNumber) {
        ChatFragment fragment = new ChatFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }
}
