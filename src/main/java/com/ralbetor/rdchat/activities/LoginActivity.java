package com.ralbetor.rdchat.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.ralbetor.rdchat.R;

import org.ixnoto.android.core.ChatManager;
import org.ixnoto.android.core.users.models.ChatUser;
import org.ixnoto.android.core.users.models.IChatUser;

/**
 * Entry for members without a valid session (after the tutorial, logout or deactivation).
 */
public class LoginActivity extends AppCompatActivity {

    public interface OnUserLookUpComplete {
        void onUserRetrievedSuccess(IChatUser user);

        void onUserRetrievedError(Exception e);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
    }

    /**
     * Reads the chat contact of a Firebase uid (written at chat sign-up) and hands it back as a
     * chat user.
     */
    public static void lookUpContactById(final String userId, final OnUserLookUpComplete onUserLookUpComplete) {
        ChatManager.getInstance().getAppReference().child("contacts").child(userId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (!dataSnapshot.exists()) {
                            onUserLookUpComplete.onUserRetrievedError(new Exception("no contact for " + userId));
                            return;
                        }
                        IChatUser user = new ChatUser(userId, ChatManager.getContactFullName(dataSnapshot));
                        user.setEmail(dataSnapshot.child("email").getValue(String.class));
                        onUserLookUpComplete.onUserRetrievedSuccess(user);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        onUserLookUpComplete.onUserRetrievedError(databaseError.toException());
                    }
                });
    }
}
