/*
 * When Firebase issues a new instance ID token, builds a device registration URL from the token
 * and user fields held in Global, then stores it in the DeviceIdInfo table.
 */
package com.evbelia.vdma;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    public static final String TAG = "MyFirebaseInsIDService";
    @Override
    public void onTokenRefresh() {

        String token = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "New Token received");
        Global appState = ((Global)getApplicationContext());
        String sURL = appState.SendUserDeviceURL + "&deviceid=" + token + "&username=" + appState.sLoggedUserName + "&uid=" + appState.sUserId + "&date=" + appState.getDate() + "&OrgId=" + appState.sOrgId + "&MemberId=" + appState.sMemberId;
        // Only spaces are escaped as "%20"; the token, names and date are otherwise stored
        // unencoded.
        appState.InitTableWithThis(appState.DeviceIdInfo, sURL.replace(" ", "%20"));
    }
}
