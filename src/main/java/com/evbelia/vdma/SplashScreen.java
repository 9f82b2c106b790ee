/*
 * Routes the app at launch using a stored login or registration reply, and keeps background sync
 * going. onCreate first schedules UploadTimerTask, which starts UploadService and
 * DownloadPeoplesAndSites after 30 seconds and then every 60 seconds. Three seconds later a posted
 * Runnable parses the stored reply. On success it copies the first user record into the shared
 * Global object and opens Login; when the reply is not a success or cannot be parsed, it opens
 * FirstMenu instead. RegisterUser reads the user fields the Runnable has already copied into
 * Global, so it is started only after those assignments.
 */
package com.evbelia.vdma;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.evbelia.vdma.services.DownloadPeoplesAndSites;
import com.evbelia.vdma.services.UploadService;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashScreen extends Activity {

    private ImageView imgView;
    Intent intent;
    Global appState;
    Handler handler;

    JSONObject jsonObject;
    JSONArray jsonArray;
    JSONObject jobj;
    private Timer timer;
    private UploadTimerTask timerTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);setContentView(R.layout.activity_splash_screen);
        imgView = (ImageView) findViewById(R.id.imgSplashScreen);
        // Global is the application object; the fields written to it here are later read by
        // RegisterUser and by other screens.
        appState = ((Global)getApplicationContext());
        StartUploadService();

        handler = new Handler();
        // Runs on the main thread after a 3000 ms delay, so the splash layout stays on screen for
        // that time.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    String sLoginReponseStr = appState.GetContentsGenTable(appState.LOGINRESPONSE);
                    // When no login reply is stored, the registration reply is used instead; if
                    // both are empty, new JSONObject("") throws and the catch below opens
                    // FirstMenu.
                    if (sLoginReponseStr.equalsIgnoreCase("")) {
                        sLoginReponseStr = appState.GetContentsGenTable(appState.REGISTRATIONRESPONSE);
                    }
                    jsonObject = new JSONObject(sLoginReponseStr);
                    if (jsonObject.get("result").equals("success")) {
                        //Login Successful
                        jsonArray = (JSONArray) jsonObject.get("response");
                        // The first array element is turned back into text and parsed again, so
                        // the array must hold at least one entry; otherwise get(0) throws and
                        // FirstMenu opens.
                        jobj = new JSONObject(String.valueOf(jsonArray.get(0)));

                        appState.sOrgId = String.valueOf(jobj.get("OrgId"));
                        appState.sOrgName = String.valueOf(jobj.get("OrgName"));
                        appState.sLoggedUserId = String.valueOf(jobj.get("Userid"));
                        appState.sLoggedUserName = String.valueOf(jobj.get("Name"));
                        appState.sMemberId = String.valueOf(jobj.get("MemberId"));

                        // Each optional key below has its own try, so a missing key throws only
                        // there and leaves that Global field at its prior value.
                        try {
                            appState.sPassword = String.valueOf(jobj.get("Password"));
                        } catch (Exception e) {}

                        try {
                            appState.sUserId = String.valueOf(jobj.get("Userid"));
                        } catch (Exception e) {}

                        // parseBoolean yields true only for the text "true" in any letter case, so
                        // a value such as "1" sets false.
                        try {
                            appState.showQuestionList = Boolean.parseBoolean(String.valueOf(jobj.get("isRegistered")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            appState.showEventDataVDMA = Boolean.parseBoolean(String.valueOf(jobj.get("showEventDataVDMA")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Device registration is started only when no device id has been stored
                        // yet.
                        String sDeviceIdStr = appState.GetContentsGenTable(appState.USERDEVICEID);
                        if (sDeviceIdStr.trim().equals("") || sDeviceIdStr.trim() == "") {
                            //Send the Device Id to the server
                            new RegisterUser().execute();
                        }

                        if (appState.GetContentsGenTable(appState.MOBILEINFO).equalsIgnoreCase("")) {
                            appState.GetMobileInfo();
                        }

                        // finish() removes the splash from the back stack, so Back from Login does
                        // not return here.
                        intent = new Intent(SplashScreen.this, Login.class);
                        startActivity(intent);
                        finish();
                    } else {
                        intent = new Intent(SplashScreen.this, FirstMenu.class);
                        startActivity(intent);
                        finish();
                    }
                } catch (Exception e) {
                    intent = new Intent(SplashScreen.this, FirstMenu.class);
                    startActivity(intent);
                    finish();
                }
            }
        }, 3000);
    }

    /**
     * The first run comes 30 seconds after onCreate and then every 60 seconds, on the Timer's own
     * background thread rather than the main thread.
     */
    public void StartUploadService() {
        timer = new Timer();
        timerTask = new UploadTimerTask();
        timer.schedule(timerTask, 30*1000, 60*1000);
    }

    public class UploadTimerTask extends TimerTask {
        @Override
        public void run() {
            Global appState = (Global) getApplicationContext();
            try {
                // bServiceRunning skips a run while another is inside this block; it is set before
                // and cleared after the two startService calls, which only hand the intents to the
                // system.
                if (appState.bServiceRunning) return;
                else appState.bServiceRunning = true;
                startService(new Intent(SplashScreen.this, UploadService.class));
                startService(new Intent(SplashScreen.this, DownloadPeoplesAndSites.class));
                appState.bServiceRunning = false;
            } catch (Exception e) {
            }
        }
    }

    public class RegisterUser extends AsyncTask<String, String, String> {

        @Override
        @SuppressLint("LongLogTag")
        protected String doInBackground(String... strings) {
            String result = "";
            Global appState = (Global) getApplicationContext();
            try {
                // getToken can return null before Firebase has issued a token; storing the token
                // under USERDEVICEID makes the splash check skip registration on the next launch.
                String token = FirebaseInstanceId.getInstance().getToken();
                if (token != "" && token != null) {
                    appState.InitTableWithThis(appState.USERDEVICEID, token);
                }
                Log.i("GCM Channel ", "GCM Channel Obtained  " + token);
                // The query carries the token and the user fields that the splash Runnable copied
                // into Global before starting this task; only spaces are escaped, as %20.
                String sURL = appState.SendUserDeviceURL + "&deviceid=" + token + "&username=" + appState.sLoggedUserName + "&uid=" + appState.sUserId + "&date=" + appState.getDate() + "&OrgId=" + appState.sOrgId + "&MemberId=" + appState.sMemberId;

                sURL = sURL.replace(" ", "%20");
                try {
                    // The password parameter is added only to the request, so the URL kept under
                    // DeviceIdInfo below does not include it.
                    result = appState.function_GetURLOutput_JsonData(sURL + appState.getPasswordParameter());
                    // A "Saved" reply clears DeviceIdInfo unless it already equals the token; any
                    // other reply stores the sent URL there.
                    if (result.equalsIgnoreCase("Saved")) {
                        if (!appState.GetContentsGenTable(appState.DeviceIdInfo).equalsIgnoreCase(token)) {
                            appState.InitTableWithThis(appState.DeviceIdInfo, "");
                        }
                    } else {
                        appState.InitTableWithThis(appState.DeviceIdInfo, sURL);
                    }
                } catch (Exception e) {
                    Log.i("Read TimeOut ", "Exception :  " + e.toString());
                }
            } catch (Exception e) {
                Log.i("Error in Register User..", e.toString());
            }

            // Returns the server reply, or "" when the request threw; onPostExecute does nothing
            // with it.
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }
    }
}
