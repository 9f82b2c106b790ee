package com.evbelia.vdma;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    public static final String TAG = "MyFirebaseInsIDService";
    @Override
    public void onTokenRefresh() {

        // The returned token is not stored or sent anywhere; only the refresh is logged.
        FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "New Token received");
        Global appState = ((Global)getApplicationContext());
    }
}
