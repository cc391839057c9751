package com.ralbetor.rdchat.activities;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.models.Member;
import com.ralbetor.rdchat.util.Utils;

import org.chat21.android.ui.ChatUI;

/**
 * The app's bridge to the chat: opens the message screen with the member put in
 * AppController.globals' otherMember. Started as a screen (from the chat list), it does the same
 * and closes.
 */
public class IFConversationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("SOME_LOG", "IFConversationActivity/onCreate/from : " + getIntent().getStringExtra("from"));

        moveToChat(this);
        finish();
    }

    public static void moveToChat(Activity activity) {
        Member otherMember = AppController.globals.getOtherMember();

        // A member without a chat account can't be written to yet.
        if (otherMember == null || Utils.isNull(otherMember.getFirebaseChatUid())) {
            Toast.makeText(activity, R.string.toast_chat_not_possible, Toast.LENGTH_SHORT).show();
            return;
        }

        Log.d("SOME_LOG", "IFConversationActivity/moveToChat/" + otherMember.getFirebaseChatUid());
        // The chat screens are opened from the application context (the same one the chat start gives).
        ChatUI.getInstance().setContext(activity);
        ChatUI.getInstance().openConversationMessagesActivity(otherMember.getFirebaseChatUid(), otherMember.getNinm());
    }
}
