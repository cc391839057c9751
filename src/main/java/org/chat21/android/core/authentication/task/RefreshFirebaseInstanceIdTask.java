package org.chat21.android.core.authentication.task;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;

import org.chat21.android.core.ChatManager;
import org.chat21.android.core.Constants;
import org.chat21.android.core.users.models.IChatUser;

import java.util.concurrent.TimeUnit;

/**
 * Registers this device's FCM token for the logged member (for chat pushes): the token is kept
 * under his user node, /apps/{appId}/users/{uid}/instances/{token}. Without a token (no Google
 * services on the device) nothing is stored.
 */
public class RefreshFirebaseInstanceIdTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... params) {
        IChatUser loggedUser = ChatManager.getInstance().getLoggedUser();
        if (loggedUser == null) {
            return null;
        }
        try {
            String token = Tasks.await(FirebaseInstanceId.getInstance().getInstanceId(), 30, TimeUnit.SECONDS).getToken();
            ChatManager.getInstance().getAppReference().child("users").child(loggedUser.getId())
                    .child("instances").child(token).setValue(true);
            Log.d(Constants.LOG_TAG, "RefreshFirebaseInstanceIdTask/token stored for " + loggedUser.getId());
        } catch (Exception e) {
            Log.d(Constants.LOG_TAG, "RefreshFirebaseInstanceIdTask/no token: " + e);
        }
        return null;
    }
}
