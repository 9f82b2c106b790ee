/*
 * Pushes locally held data to the server when a network is connected, while a notification icon is
 * shown. Each step is a call on the shared Global application object, made in a fixed order on the
 * IntentService worker thread. Any error handling is left to those Global methods.
 */
package com.evbelia.vdma.services;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;

import com.evbelia.vdma.Global;

public class UploadService extends IntentService {

    boolean NeedToRestartService = false;

    public UploadService() {
        super("SimpleService");
    }

    String sCurrentDate = "", sCurrentTime = "";
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onDestroy() {
        Log.i("UploadService Ended", "-------------Service Ended-------------");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Global global = (Global) getApplicationContext();

        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.
                CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

        if (isConnected) {
            // The icon is shown before the first upload and cancelled only after the last call
            // below returns.
            global.ShowNotificationIcon(getApplicationContext());
            // The calls run one after another, each starting only when the one before it returns.
            global.uploadQuestions();
            global.sendDeviceIdToServer();
            global.sendMobileInfoToServer();
            global.FlushTemplateData();
            global.FlushSiteTemplateData();
            global.FlushSiteTemplateData_ToTable();
            global.FlushTaskData();
            global.uploadSiteOtherDocuments();
            // The same upload routine runs twice, first for "SiteTemplateFiles" and then for
            // "JobTemplateFiles".
            global.UploadTemplateFiles("SiteTemplateFiles");
            global.UploadTemplateFiles("JobTemplateFiles");
            global.CancelNotificationIcon(getApplicationContext());
        }
    }

}
