/*
 * Listens for Firebase instance ID token refreshes and stores each newly issued token through the
 * shared persistence manager.
 */
package ch.quavivel.relaxsounds.service;

import ch.quavivel.relaxsounds.persistence.PersistenceManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        // The callback receives no token, so the current one is read from the instance ID
        // singleton.
        PersistenceManager.getInstance().saveToken(FirebaseInstanceId.getInstance().getToken());
    }
}
