package org.ixnoto.android.core.authentication.task;

import android.os.AsyncTask;
import android.util.Log;

import org.ixnoto.android.core.ChatManager;
import org.ixnoto.android.core.Constants;
import org.ixnoto.android.core.users.models.IChatUser;

/**
 * Meant to register this device's FCM token for the logged member (for chat pushes). The token comes
 * from Firebase Instance ID, which this build does not hold yet, so for now it only logs.
 */
public class RefreshFirebaseInstanceIdTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... params) {
        IChatUser loggedUser = ChatManager.getInstance().getLoggedUser();
        Log.d(Constants.LOG_TAG, "RefreshFirebaseInstanceIdTask/no instance id source for " + loggedUser);
        return null;
    }
}
