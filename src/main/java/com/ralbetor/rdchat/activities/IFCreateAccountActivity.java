/*
 * Chooses one of three paths from the stored member and the current Firebase Auth user. With no
 * chat uid, an account is created. With a uid but no signed-in user, it signs in. Otherwise the
 * chat starts at once. Account creation chains asynchronous steps: Auth sign-up, a contacts entry
 * under the chat app reference, then a profile POST with stage 2, each run only after the previous
 * one succeeded. startChat reads the current Auth user, so it must follow a completed sign-up or
 * sign-in.
 */
package com.ralbetor.rdchat.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.gson.Gson;
import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.models.Member;
import com.ralbetor.rdchat.util.Utils;

import org.chat21.android.core.ChatManager;
import org.chat21.android.core.users.models.ChatUser;
import org.chat21.android.core.users.models.IChatUser;
import org.chat21.android.ui.ChatUI;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The chat-account entry for a member with a complete profile (from ShareActivity, and from
 * LoginActivity after a login): creates the member's chat account when he has none yet (as
 * SplashActivity does), signs it in, starts the chat and goes on to MainActivity.
 */
public class IFCreateAccountActivity extends AppCompatActivity {

    /**
     * This shared Auth instance's current user is the state that every path reads.
     */
    private FirebaseAuth mAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("SOME_LOG", "IFCreateAccountActivity/onCreate");

        mAuth = FirebaseAuth.getInstance();
        // Precondition: a member must already be stored in globals before this screen starts.
        Member member = AppController.globals.getMember();

        if (Utils.isNull(member.getFirebaseChatUid())) {
            createChatAccount(member);
        } else if (mAuth.getCurrentUser() == null) {
            signIn(member);
        } else {
            startChat();
        }
    }

    /** Firebase Auth user, then the chat contact entry, then the uid saved in the profile. */
    private void createChatAccount(final Member member) {
        // The member's e-mail and stored password become the Auth credentials. Passing this
        // activity ties the listener to its lifecycle.
        mAuth.createUserWithEmailAndPassword(member.getEmail(), member.getPwd())
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (!task.isSuccessful()) {
                            Toast.makeText(IFCreateAccountActivity.this, "Authentication failed." + task.getException(), Toast.LENGTH_SHORT).show();
                            finish();
                            return;
                        }
                        // After a successful sign-up the new user is the current user, so the uid
                        // is present here.
                        final String uid = mAuth.getCurrentUser().getUid();

                        // The contact record uses the nickname as firstname, leaves the image and
                        // last name empty, and stores the timestamp in milliseconds since the
                        // epoch.
                        Map<String, Object> contactValues = new HashMap<>();
                        contactValues.put("email", member.getEmail());
                        contactValues.put("firstname", member.getNinm());
                        contactValues.put("imageurl", "");
                        contactValues.put("lastname", "");
                        contactValues.put("timestamp", new Date().getTime());
                        contactValues.put("uid", uid);

                        // The record is keyed by uid, so LoginActivity.lookUpContactById can read
                        // it back from the uid alone.
                        ChatManager.getInstance().getAppReference().child("contacts").child(uid)
                                .setValue(contactValues, new DatabaseReference.CompletionListener() {
                                    @Override
                                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                        if (databaseError != null) {
                                            Toast.makeText(IFCreateAccountActivity.this, "Saving user on contacts failed." + databaseError.toException(), Toast.LENGTH_SHORT).show();
                                            finish();
                                            return;
                                        }
                                        // The uid goes onto the member only after the contact
                                        // write succeeds, and is then saved to the server profile.
                                        member.setFirebaseChatUid(uid);
                                        updateProfile(member);
                                    }
                                });
                    }
                });
    }

    private void updateProfile(Member member) {
        JSONObject jobj = null;
        try {
            // The whole member is serialised with Gson and then stage is set to 2. A conversion
            // failure is only logged.
            jobj = new JSONObject(new Gson().toJson(member));
            jobj.put("stage", 2);
        } catch (Exception e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "https://api.chatapp.example/member/profile", jobj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Only a success value of exactly "Y" starts the chat. Anything else,
                        // including a missing field, closes the screen without entering the app.
                        if ("Y".equals(response.optString("success"))) {
                            startChat();
                        } else {
                            finish();
                        }
                    }
                }, AppController.coreLogic.getErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };
        AppController.getInstance().addToRequestQueue(request);
    }

    /** Without a chat sign-in the member still enters the app, as from SplashActivity. */
    private void signIn(Member member) {
        mAuth.signInWithEmailAndPassword(member.getEmail(), member.getPwd())
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            startChat();
                        } else {
                            Log.d("SOME_LOG", "IFCreateAccountActivity/signIn/failed : " + task.getException());
                            moveToMain();
                        }
                    }
                });
    }

    private void startChat() {
        // This is non-null because each caller runs only once a signed-in Auth user exists: the
        // onCreate else branch, after sign-up, or after a successful sign-in.
        FirebaseUser user = mAuth.getCurrentUser();
        IChatUser chatUser = new ChatUser();
        chatUser.setId(user.getUid());
        chatUser.setEmail(user.getEmail());

        // The chat's app id, database URL and storage bucket all come from string resources.
        ChatManager.Configuration chatOptions = new ChatManager.Configuration.Builder(getString(R.string.chat_firebase_appId))
                .firebaseUrl(getString(R.string.chat_firebase_url))
                .storageBucket(getString(R.string.chat_firebase_storage_bucket))
                .build();
        // The chat is started before MainActivity opens, using the signed-in user's id and e-mail.
        ChatManager.start(this, chatOptions, chatUser);
        ChatUI.getInstance().setContext(this);

        moveToMain();
    }

    private void moveToMain() {
        // finish takes this screen off the back stack, so Back from MainActivity doesn't return
        // here.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
