// Stand-in for com.google.firebase:firebase-iid (not available here): the older service that is
// told when the instance ID token is created or rotated, with only the members the app uses.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
