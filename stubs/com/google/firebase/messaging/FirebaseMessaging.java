// Stand-in for com.google.firebase:firebase-messaging (not available here): hands out the push
// token, which here is the locally generated token of the Instance-ID stand-in.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        // Never fails; the real call fetches it over the network.
        return Tasks.forResult(FirebaseInstanceId.getInstance().getToken());
    }
}
