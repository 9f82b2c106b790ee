/*
 * Signs a user in and then opens MenuList, either online through the login URL or offline by
 * replaying the login response saved in the general table under LOGINRESPONSE. onCreate picks the
 * route: when the screen is reached from the menu, or no stored response exists, it shows the form
 * with the last user id filled in; otherwise it calls OfflineLogin at once with the stored
 * "user~password" pair. The submit button runs UserLogin, which copies fields from the first
 * element of the response array into the Global application object, saves the response, credential
 * pair and date, and on success lets onPostExecute start DownloadData. DownloadData fills the
 * general table with pending jobs, sites, site templates and terminologies for the organisation,
 * member and user that the login placed in Global. All state shared between screens lives in
 * Global, while the activity fields jsonObject, jsonArray and jobj are overwritten by whichever
 * login path runs.
 */
package com.evbelia.vdma;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.evbelia.vdma.services.DownloadPeoplesAndSites;
import com.evbelia.vdma.services.UploadService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Login screen activity; its fields are shared by onCreate, OfflineLogin and the inner AsyncTask
 * classes, which run their background work against the outer instance.
 */
public class Login extends AppCompatActivity {
    /**
     * Bound only in the onCreate branches that show the form, so the submit listener reads them
     * only after one of those branches has run.
     */
    EditText etUsername, etPassword;
    Button btSubmit;
    Intent intent;
    /**
     * Scratch parse results, overwritten by each login path: jsonObject holds the whole response,
     * jsonArray its "response" array, and jobj the first element of that array.
     */
    JSONObject jobj, jsonObject;
    JSONArray jsonArray;
    /**
     * The single permission asked for at start-up; PERMISSION_ALL is only the request code handed
     * to requestPermissions.
     */
    String[] PERMISSIONS = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
    int PERMISSION_ALL = 1;


    /**
     * Set by StartUploadService; each call replaces both references with new objects.
     */
    private Timer timer;
    private UploadTimerTask timerTask;
    /**
     * Filled from LOGINRESPONSE in onCreate's non-menu branch; stays empty until then.
     */
    String storedLoginResponse="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById call below, otherwise the lookups
        // return null.
        setContentView(R.layout.activity_login);


        //to add logo to action bar
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Login");
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        // hasPermissions reports true below API 23, so the runtime request is only made on devices
        // that grant permissions at runtime.
        if (!hasPermissions(this, PERMISSIONS)) {
            //ask for permissions
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
        }

        // Get the application context
        Global global = (Global) getApplicationContext();

        // The button is bound in every branch because the listener is attached after the branches,
        // unconditionally.
        btSubmit = (Button) findViewById(R.id.btsubmit);


        // Coming from the menu forces the form even when a stored response exists; clearing the
        // flag makes the next creation fall back to the stored-response check.
        if (global.isLoginFromMenu) {
            global.isLoginFromMenu = false;
            // Resets the Processing entry of the general table to an empty value before the form
            // is used.
            global.InitTableWithThis("Processing", "");

            // showLogin true marks that the form is on screen; bGetPendingJobs starts false here
            // and DownloadData switches it around its list downloads.
            global.showLogin = true;
            global.bGetPendingJobs = false;

            //Turn on data connectivity if disabled
            global.TurnOnDataConnection();

            etUsername = (EditText) findViewById(R.id.txtUsername);
            etPassword = (EditText) findViewById(R.id.txtPassword);


            // The pair is stored as username + "~" + password by UserLogin. indexOf must be
            // greater than zero, so a value starting with "~" is ignored; for "anna~secret" only
            // "anna" is put in the username box and the cursor moves to the password box.
            String sUserPass = global.GetContentsGenTable("USERIDPASSWORD");
            if (sUserPass.indexOf("~") > 0) {
                String[] a = global.split(sUserPass, "~");
                try {
                    etUsername.setText(a[0]);
                } catch (Exception ex) {
                    Log.i("Error Setting LoginId", ex.toString());
                }
                etPassword.requestFocus();
            }
        } else {
            storedLoginResponse=global.GetContentsGenTable("LOGINRESPONSE");

            // A stored response counts as usable unless it is empty or the literal text "null".
            if (!storedLoginResponse.equals("") && !storedLoginResponse.equals(null) && !storedLoginResponse.equals("null")) {

                // showLogin false records that the form is skipped in favour of an offline login.
                global.showLogin = false;
                //Log in offline with the stored credentials
                String sLastUserPass = global.GetContentsGenTable("USERIDPASSWORD");
                if (sLastUserPass != "") {

                    // The stored pair is split back into user and password and passed to
                    // OfflineLogin, which on success starts MenuList and finishes this activity.
                    String[] credentials = global.split(sLastUserPass, "~");

                    OfflineLogin(credentials[0], credentials[1]);
                } else {
                    // No stored pair: the same form setup as the menu path is used.
                    global.InitTableWithThis("Processing", "");

                    global.showLogin = true;
                    global.bGetPendingJobs = false;

                    //Turn on data connectivity if disabled
                    global.TurnOnDataConnection();

                    etUsername = (EditText) findViewById(R.id.txtUsername);
                    etPassword = (EditText) findViewById(R.id.txtPassword);
                    String sUserPass = global.GetContentsGenTable("USERIDPASSWORD");
                    if (sUserPass.indexOf("~") > 0) {
                        String[] a = global.split(sUserPass, "~");

                        try {
                            etUsername.setText(a[0]);
                        } catch (Exception ex) {
                            Log.i("Error Setting LoginId", ex.toString());
                        }
                        etPassword.requestFocus();
                    }
                }
            } else {
                // No stored response either: same form setup as the menu path.
                global.InitTableWithThis("Processing", "");

                global.showLogin = true;
                global.bGetPendingJobs = false;

                //Turn on data connectivity if disabled
                global.TurnOnDataConnection();

                etUsername = (EditText) findViewById(R.id.txtUsername);
                etPassword = (EditText) findViewById(R.id.txtPassword);
                String sUserPass = global.GetContentsGenTable("USERIDPASSWORD");
                if (sUserPass.indexOf("~") > 0) {
                    String[] a = global.split(sUserPass, "~");

                    try {
                        etUsername.setText(a[0]);
                    } catch (Exception ex) {
                        Log.i("Error Setting LoginId", ex.toString());
                    }
                    etPassword.requestFocus();
                }
            }
        }

        // Each tap starts a fresh UserLogin; the username and password arrive in doInBackground as
        // params[0] and params[1].
        btSubmit.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("LongLogTag")
            @Override
            public void onClick(View v) {
                String username = etUsername.getText().toString();
                String password = etPassword.getText().toString();
                new UserLogin(Login.this).execute(username, password);
            }
        });
    }

    /**
     * Returns false at the first permission not granted. Below API 23, or with a null context or
     * null array, nothing is checked and true is returned.
     */
    public static boolean hasPermissions(Context context, String... permissions) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Runs UploadTimerTask on a new Timer thread, first after 30 000 ms and then every 60 000 ms.
     */
    public void StartUploadService() {
        //Timer functionality every minute
        timer = new Timer();
        timerTask = new UploadTimerTask();
        timer.schedule(timerTask, 30000, 60000);
    }

    /**
     * Rebuilds the session from the stored LOGINRESPONSE without sending a login request. Only a
     * response whose result is "success" leads to MenuList; any JSON error or missing key is
     * printed and the activity stays open.
     */
    public void OfflineLogin(String username, String password) {
        Global global = (Global) getApplicationContext();
        String loginResponse = global.GetContentsGenTable("LOGINRESPONSE");
        if (loginResponse != "" && loginResponse != null) {
            try {
                // Set before parsing, so Global holds these credentials even when the stored
                // response turns out not to parse.
                global.sUserId = username;
                global.sPassword = password;

                //To reset Registration template if other user login after login
                setRegTempStatus(username);

                jsonObject = new JSONObject(loginResponse);

                // Expected shape: {"result":"success","response":[{...user fields...}]}; only the
                // first element of the array is read.
                if (jsonObject.get("result").equals("success")) {
                    jsonArray = (JSONArray) jsonObject.get("response");
                    // The first element is turned back into text and parsed again into its own
                    // JSONObject.
                    jobj = new JSONObject(String.valueOf(jsonArray.get(0)));
                    global.sOrgId = String.valueOf(jobj.get("OrgId"));
                    global.sOrgName = String.valueOf(jobj.get("OrgName"));
                    global.sLoggedUserId = String.valueOf(jobj.get("Userid"));
                    global.sLoggedUserName = String.valueOf(jobj.get("Name"));
                    global.sMemberId = String.valueOf(jobj.get("MemberId"));

                    // Each flag is parsed in its own try, so a missing key leaves the earlier
                    // Global value and does not stop the login. parseBoolean gives true only for
                    // "true" in any case; any other text gives false.
                    try {
                        global.showQuestionList = Boolean.parseBoolean(String.valueOf(jobj.get("isRegistered")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        global.showEventDataVDMA = Boolean.parseBoolean(String.valueOf(jobj.get("showEventDataVDMA")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // A new object replaces the previous session values. JobTitle is stored as
                    // Designation, Userid as EmailId and Phone1 as MobileNo. A missing key here
                    // throws from get and is caught by the outer catch, which aborts the login.
                    global.jsonObjectSessionValues = new JSONObject();
                    global.jsonObjectSessionValues.put("Salutation", String.valueOf(jobj.get("Salutation")));
                    global.jsonObjectSessionValues.put("FirstName", String.valueOf(jobj.get("FirstName")));
                    global.jsonObjectSessionValues.put("LastName", String.valueOf(jobj.get("LastName")));
                    global.jsonObjectSessionValues.put("Designation", String.valueOf(jobj.get("JobTitle")));
                    global.jsonObjectSessionValues.put("CompanyName", String.valueOf(jobj.get("CompanyName")));
                    global.jsonObjectSessionValues.put("EmailId", String.valueOf(jobj.get("Userid")));
                    global.jsonObjectSessionValues.put("MobileNo", String.valueOf(jobj.get("Phone1")));


                    //Check for an active connection
                    final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                    // The network state is read before TurnOnDataConnection runs, so a connection
                    // switched on by that call is not seen by the check below.
                    final NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                    //To turn on data connection
                    global.TurnOnDataConnection();

                    if (activeNetwork != null && activeNetwork.isConnected()) {

                        try {
                            // The pending-jobs value is read but its result is not kept.
                            global.GetContentsGenTable(global.PendingJobs);

                            String sites = global.GetContentsGenTable(global.Sites);
                            String terminologies = global.GetContentsGenTable(global.Terminologies);

                            // DownloadData is started only when the sites or terminologies entry
                            // is still empty; any failure in this block is swallowed, and the
                            // login goes on.
                            if (sites.equalsIgnoreCase("") || terminologies.equalsIgnoreCase("")) {
                                new DownloadData(this).execute();
                            }
                        } catch (Exception e) {

                        }
                    }

                    // MenuList opens whether or not a download was started; finish removes Login
                    // from the back stack.
                    intent = new Intent(this, MenuList.class);
                    startActivity(intent);
                    finish();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * Posts the toast to the UI thread, which lets the background tasks call this from
     * doInBackground. The toast is long and centred.
     */
    public void showToastAtCenter(final String displayText) {

        this.runOnUiThread(new Runnable() {
            public void run() {
                Toast toast = Toast.makeText(Login.this, displayText, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }


    /**
     * Online or cached login started by the submit button. The progress dialog covers the whole
     * run, and bLoggedIn tells onPostExecute whether a login succeeded so that it starts
     * DownloadData.
     */
    public class UserLogin extends AsyncTask<String, Void, Void> {
        public ProgressDialog dialog;
        boolean bLoggedIn = false;

        public UserLogin(Login login) {
            // The dialog is built on the activity passed in; everything else in the task uses the
            // outer Login instance.
            dialog = new ProgressDialog(login);
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage("Please wait, Processing Login...");
            // Not cancelable, so the user cannot dismiss it and submit again while a login is
            // running.
            dialog.setCancelable(false);
            dialog.show();
        }

        @SuppressLint("LongLogTag")
        @Override
        protected Void doInBackground(String... params) {
            // Three routes: online with the stored response reused for the same credentials,
            // online with a fresh request, or offline from the stored response.
            Global global = (Global) getApplicationContext();

            try {
                String username = params[0];
                String password = params[1];
                Log.i("Got values of username and password...", "2");

                //The stored login response stands only for the credentials of the last login
                boolean isLastLogin = (username + "~" + password).equals(global.GetContentsGenTable("USERIDPASSWORD"));

                //to reset data if other user login after login
                setRegTempStatus(username);

                //Check for an active connection
                final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                final NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                //Turn on data connection
                global.TurnOnDataConnection();
                if (activeNetwork != null && activeNetwork.isConnected()) {

                    // The password is URL-encoded as UTF-8; the username is appended as typed.
                    String sLoginURL = global.LoginURL + "&username=" + username + "&password=" + URLEncoder.encode(password, "UTF-8");
                    String sLoginResponse = "";

                    //Compare with the credentials of the last login
                    String sUserPass = global.GetContentsGenTable("USERIDPASSWORD");
                    // With a stored pair, typing the same trimmed user and password reuses
                    // LOGINRESPONSE and sends no request; otherwise the URL is fetched. A failed
                    // fetch is logged and leaves the response empty.
                    if (!sUserPass.trim().equals(null) && sUserPass.trim() != "") {

                        String[] a = global.split(sUserPass, "~");
                        //Same credentials as last time: reuse the stored login response
                        if (a[0].trim().equals(username) && a[1].trim().equals(password)) {
                            sLoginResponse = global.GetContentsGenTable("LOGINRESPONSE");
                        } else {
                            try {
                                sLoginResponse = global.function_GetURLOutput_JsonData(sLoginURL);
                            } catch (Exception e) {
                                Log.i("Error in GetURLOutput--sLoginURL", e.toString());
                            }
                        }
                    } else {
                        try {
                            sLoginResponse = global.function_GetURLOutput_JsonData(sLoginURL);
                        } catch (Exception e) {
                            Log.i("Error in GetURLOutput--sLoginURL", e.toString());
                        }
                    }

                    // The directory is created whatever the response is.
                    global.CreateDirectoryOnSdCard();

                    // A response is accepted unless it is null, blank or the literal "error";
                    // otherwise the else branch falls back to the stored response.
                    if (sLoginResponse != null && sLoginResponse.trim() != "" && !sLoginResponse.trim().equals("error")) {
                        //Save UserName and Password if saved from resp
                        global.sUserId = username;
                        global.sPassword = password;
                        // Shown when the JSON parses but its result is not "success".
                        String sloginValid = "Invalid Login";
                        jsonObject = new JSONObject(sLoginResponse);
                        if (jsonObject.get("result").equals("success")) {
                            jsonArray = (JSONArray) jsonObject.get("response");
                            jobj = new JSONObject(String.valueOf(jsonArray.get(0)));
                            global.sOrgId = String.valueOf(jobj.get("OrgId"));
                            global.sOrgName = String.valueOf(jobj.get("OrgName"));
                            global.sLoggedUserId = String.valueOf(jobj.get("Userid"));
                            global.sLoggedUserName = String.valueOf(jobj.get("Name"));
                            global.sMemberId = String.valueOf(jobj.get("MemberId"));

                            try {
                                global.showQuestionList = Boolean.parseBoolean(String.valueOf(jobj.get("isRegistered")));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                global.showEventDataVDMA = Boolean.parseBoolean(String.valueOf(jobj.get("showEventDataVDMA")));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            global.jsonObjectSessionValues = new JSONObject();
                            global.jsonObjectSessionValues.put("Salutation", String.valueOf(jobj.get("Salutation")));
                            global.jsonObjectSessionValues.put("FirstName", String.valueOf(jobj.get("FirstName")));
                            global.jsonObjectSessionValues.put("LastName", String.valueOf(jobj.get("LastName")));
                            global.jsonObjectSessionValues.put("Designation", String.valueOf(jobj.get("JobTitle")));
                            global.jsonObjectSessionValues.put("CompanyName", String.valueOf(jobj.get("CompanyName")));
                            global.jsonObjectSessionValues.put("EmailId", String.valueOf(jobj.get("Userid")));
                            global.jsonObjectSessionValues.put("MobileNo", String.valueOf(jobj.get("Phone1")));

                            //Updating table with response received after successful login
                            global.InitTableWithThis("LOGINRESPONSE", sLoginResponse);
                            global.InitTableWithThis("USERIDPASSWORD", username + "~" + password);
                            global.InitTableWithThis(global.TodaysDate, global.getDate());

                            // bLoggedIn is set before finish so onPostExecute still starts
                            // DownloadData on the finishing activity.
                            intent = new Intent(Login.this, MenuList.class);
                            bLoggedIn = true;
                            startActivity(intent);
                            finish();

                        } else {
                            // Dismissed here so the toast is not hidden behind the dialog;
                            // onPostExecute dismisses it only if it is still showing.
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            showToastAtCenter(sloginValid);
                        }
                    } else {
                        // After a failed request the stored response is used only when isLastLogin
                        // is true, so a cached response is applied only to the credentials it was
                        // saved with.
                        String sLoginRespo = global.GetContentsGenTable("LOGINRESPONSE");
                        if (sLoginRespo != "" && sLoginRespo != null && isLastLogin) {
                            //Save UserName and Password if saved from resp
                            global.sUserId = username;
                            global.sPassword = password;
                            String sloginValid = "Invalid Login";
                            jsonObject = new JSONObject(sLoginRespo);
                            if (jsonObject.get("result").equals("success")) {
                                jsonArray = (JSONArray) jsonObject.get("response");
                                jobj = new JSONObject(String.valueOf(jsonArray.get(0)));
                                global.sOrgId = String.valueOf(jobj.get("OrgId"));
                                global.sOrgName = String.valueOf(jobj.get("OrgName"));
                                global.sLoggedUserId = String.valueOf(jobj.get("Userid"));
                                global.sLoggedUserName = String.valueOf(jobj.get("Name"));
                                global.sMemberId = String.valueOf(jobj.get("MemberId"));

                                try {
                                    global.showQuestionList = Boolean.parseBoolean(String.valueOf(jobj.get("isRegistered")));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    global.showEventDataVDMA = Boolean.parseBoolean(String.valueOf(jobj.get("showEventDataVDMA")));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                global.jsonObjectSessionValues = new JSONObject();
                                global.jsonObjectSessionValues.put("Salutation", String.valueOf(jobj.get("Salutation")));
                                global.jsonObjectSessionValues.put("FirstName", String.valueOf(jobj.get("FirstName")));
                                global.jsonObjectSessionValues.put("LastName", String.valueOf(jobj.get("LastName")));
                                global.jsonObjectSessionValues.put("Designation", String.valueOf(jobj.get("JobTitle")));
                                global.jsonObjectSessionValues.put("CompanyName", String.valueOf(jobj.get("CompanyName")));
                                global.jsonObjectSessionValues.put("EmailId", String.valueOf(jobj.get("Userid")));
                                global.jsonObjectSessionValues.put("MobileNo", String.valueOf(jobj.get("Phone1")));

                                // Only the date is rewritten; the stored response and pair are
                                // kept as they are, since they already match.
                                global.InitTableWithThis(global.TodaysDate, global.getDate());

                                intent = new Intent(Login.this, MenuList.class);
                                bLoggedIn = true;
                                startActivity(intent);
                                finish();
                            } else {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                showToastAtCenter(sloginValid);
                            }
                        } else {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            // Neither a usable response nor matching stored credentials.
                            showToastAtCenter("Please check username and password");
                        }
                    }
                } else {
                    //No connectivity: log in with the stored login response
                    global.sUserId = username;
                    global.sPassword = password;

                    String sLoginRespo = global.GetContentsGenTable("LOGINRESPONSE");
                    // Same gate as the online fallback: the stored response, and typed credentials
                    // equal to the stored pair.
                    if (sLoginRespo != "" && sLoginRespo != null && isLastLogin) {
                        String sloginValid = "Invalid Login";
                        jsonObject = new JSONObject(sLoginRespo);
                        if (jsonObject.get("result").equals("success")) {
                            jsonArray = (JSONArray) jsonObject.get("response");
                            jobj = new JSONObject(String.valueOf(jsonArray.get(0)));
                            global.sOrgId = String.valueOf(jobj.get("OrgId"));
                            global.sOrgName = String.valueOf(jobj.get("OrgName"));
                            global.sLoggedUserId = String.valueOf(jobj.get("Userid"));
                            global.sLoggedUserName = String.valueOf(jobj.get("Name"));
                            global.sMemberId = String.valueOf(jobj.get("MemberId"));

                            try {
                                global.showQuestionList = Boolean.parseBoolean(String.valueOf(jobj.get("isRegistered")));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                global.showEventDataVDMA = Boolean.parseBoolean(String.valueOf(jobj.get("showEventDataVDMA")));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            global.jsonObjectSessionValues = new JSONObject();
                            global.jsonObjectSessionValues.put("Salutation", String.valueOf(jobj.get("Salutation")));
                            global.jsonObjectSessionValues.put("FirstName", String.valueOf(jobj.get("FirstName")));
                            global.jsonObjectSessionValues.put("LastName", String.valueOf(jobj.get("LastName")));
                            global.jsonObjectSessionValues.put("Designation", String.valueOf(jobj.get("JobTitle")));
                            global.jsonObjectSessionValues.put("CompanyName", String.valueOf(jobj.get("CompanyName")));
                            global.jsonObjectSessionValues.put("EmailId", String.valueOf(jobj.get("Userid")));
                            global.jsonObjectSessionValues.put("MobileNo", String.valueOf(jobj.get("Phone1")));

                            global.InitTableWithThis(global.TodaysDate, global.getDate());

                            intent = new Intent(Login.this, MenuList.class);
                            bLoggedIn = true;
                            startActivity(intent);
                            finish();

                        } else {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            showToastAtCenter(sloginValid);
                        }
                    } else {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        showToastAtCenter("Please check username and password");
                    }
                }
            } catch (Exception e) {
                // Catches JSON errors, missing keys and encoding failures from any route and shows
                // a generic toast; the dialog is closed in onPostExecute.
                Log.i("Error in Connecting URL", e.getMessage());
                showToastAtCenter("Error in Login..Please try again");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            if (bLoggedIn) {
                new DownloadData(Login.this).execute();
            }
        }
    }

    /**
     * Downloads organisation data in a fixed order: pending jobs, a template for each task, sites,
     * then for each site its templates with their filled data, column list and HTML path, then the
     * site config, and finally terminologies. Each request has its own catch, so one failure is
     * logged and the rest continue. An exception that escapes the site loop's outer try returns
     * early and skips terminologies and the final toast.
     */
    public class DownloadData extends AsyncTask<Void, Void, Void> {

        public ProgressDialog dialog;

        /**
         * The argument is not kept; the task works on the outer Login instance.
         */
        public DownloadData(Login login) {
        }

        @Override
        protected void onPreExecute() {
            showToastAtCenter("Please wait, Downloading data...");
        }

        @Override
        protected Void doInBackground(Void... params) {

            Global global = (Global) getApplicationContext();

            //Check for an active connection
            final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            final NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            //Turn on data connection
            global.TurnOnDataConnection();
            // Needs an active network and a non-empty sOrgId, which the login paths set from
            // OrgId.
            if (activeNetwork != null && activeNetwork.isConnected()) {

                if (global.sOrgId == null || global.sOrgId.equals("")) {
                    showToastAtCenter("Org Id not available");
                } else {
                    //To download Pending Jobs
                    global.bGetPendingJobs = true;
                    String sURL = "";
                    String response = "";
                    String sTaskId = "";
                    String sSiteId;
                    String sTempId = "";
                    sURL = global.urlTodownloadPendingJobs + "&OrgId=" + global.sOrgId + "&Username=" + global.sLoggedUserId + "&MemberId=" + global.sMemberId;
                    try {
                        // Spaces become %20 before the request; the pending-jobs URL contains
                        // names and ids that may hold spaces.
                        sURL = sURL.replaceAll(" ", "%20");

                        response = global.function_GetURLOutput_JsonData(sURL);
                        Log.i("---------res---------", response);
                        if (response != "" && response != null) {
                            // The same response is kept under two keys, PendingJobs and
                            // DownloadedPendingJobs.
                            global.InitTableWithThis(global.PendingJobs, response);
                            global.InitTableWithThis(global.DownloadedPendingJobs, response);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        //To download templates of task Assigned to me
                        if (global.jArrayTableData.length() > 0) {
                            global.bGetPendingJobs = false;
                            for (int i = 0; i < global.jArrayTableData.length(); i++) {
                                try {
                                    sTaskId = global.jArrayTableData.getJSONObject(i).getString("TaskID");
                                    sURL = global.urlTodownloadTemplates + "&OrgId=" + global.sOrgId + "&Username=" + global.sLoggedUserId + "&TaskID=" + sTaskId + "&TemplateFor=TaskAssignToMeCompletion&MemberId=" + global.sMemberId;
                                    response = global.function_GetURLOutput_JsonData(sURL);
                                    Log.i("---------res---------", response);
                                    if (response != "" && response != null) {
                                        global.InitTableWithThis(global.Template + sTaskId, response);
                                    }

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    //To download Sites
                    try {
                        // bGetPendingJobs is switched back to true before the sites list is
                        // downloaded.
                        global.bGetPendingJobs = true;
                        sURL = global.urlTodownloadSites + "&OrgId=" + global.sOrgId + "&Username=" + global.sLoggedUserId + "&MemberId=" + global.sMemberId;
                        sURL = sURL.replaceAll(" ", "%20");
                        response = global.function_GetURLOutput_JsonData(sURL);
                        Log.i("---------res---------", response);
                        if (response != "" && response != null) {
                            global.InitTableWithThis(global.Sites, response);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        //To download templates of all downloaded sites
                        if (global.jArrayTableData.length() > 0) {
                            global.bGetPendingJobs = false;
                            for (int i = 0; i < global.jArrayTableData.length(); i++) {
                                try {
                                    sSiteId = global.jArrayTableData.getJSONObject(i).getString("SiteId");
                                    sURL = global.urlTodownloadSiteTemplates + "&OrgId=" + global.sOrgId + "&SiteidFromMobile=" + sSiteId + "&Username=" + global.sLoggedUserId + "&MemberId=" + global.sMemberId;
                                    response = global.function_GetURLOutput_JsonData(sURL);
                                    if (response != "" && response != null) {
                                        // Stored under SiteTemplates + SiteId, e.g. site "5" under
                                        // SiteTemplates + "5".
                                        global.InitTableWithThis(global.SiteTemplates + sSiteId, response);
                                    }
                                    // Parsed even when not stored. Expected shape:
                                    // {"JsonString":{"Table":[{"TemplateID":..,"TemplateJSON":..},..]}};
                                    // a parse failure skips the rest of this site, its config
                                    // included.
                                    JSONObject jObject = new JSONObject(response);
                                    JSONObject jsonResponse = jObject.getJSONObject("JsonString");
                                    JSONArray jArrayTemplatesList = jsonResponse.getJSONArray("Table");
                                    for (int j = 0; j < jArrayTemplatesList.length(); j++) {
                                        JSONObject jsonArrayTemplatesList = jArrayTemplatesList.getJSONObject(j);
                                        sTempId = jsonArrayTemplatesList.getString("TemplateID");

                                        String response2 = jsonArrayTemplatesList.getString("TemplateJSON");
                                        Log.i("---------res---------", response2);
                                        if (response2 != "" && response2 != null) {
                                            // The template body comes straight from the list, with
                                            // no extra request, and is stored under
                                            // SiteTemplatesData + TemplateID.
                                            global.InitTableWithThis(global.SiteTemplatesData + sTempId, response2);
                                        }

                                        try {
                                            // Filled data is stored only when result is "success",
                                            // under FilledSiteTemplates + site + "_" + template;
                                            // site "5" with template "9" gives FilledSiteTemplates
                                            // + "5_9".
                                            String sURLTemp = global.urlTodownloadSiteTemplatesData + "&OrgIdFrmMobile=" + global.sOrgId + "&SiteIdFrmMobile=" + sSiteId + "&TempIdFromMobile=" + sTempId + "&UserIdFromMobile=" + global.sLoggedUserId;

                                            String response3 = global.function_GetURLOutput_JsonData(sURLTemp);
                                            if (response3 != "") {
                                                JSONObject userInfo = new JSONObject(response3);
                                                if (userInfo.get("result").equals("success")) {
                                                    try {
                                                        global.InitTableWithThis(global.FilledSiteTemplates + sSiteId + "_" + sTempId, response3);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }


                                        try {
                                            String sURLTemp = global.urlToGetTemplateColumnList + "&OrgId=" + global.sOrgId + "&SiteId=" + sSiteId + "&TemplateID=" + sTempId + "&UserId=" + global.sLoggedUserId;

                                            String response4 = global.function_GetURLOutput_JsonData(sURLTemp);
                                            if (response4 != "") {
                                                JSONObject userInfo = new JSONObject(response4);
                                                if (userInfo.get("result").equals("success")) {
                                                    try {
                                                        // Keyed by template id only, so when one template
                                                        // appears under several sites the last site
                                                        // processed wins.
                                                        global.InitTableWithThis(global.TemplateColList + sTempId, response4);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }

                                        try {
                                            String sURLTemp = global.urlToGetHTMLPathOfTemp + "&OrgId=" + global.sOrgId + "&SiteIdFromMobile=" + sSiteId + "&TempIdFromMobile=" + sTempId + "&UserId=" + global.sLoggedUserId;

                                            String response5 = global.function_GetURLOutput_JsonData(sURLTemp);
                                            if (response5 != "") {
                                                JSONObject userInfo = new JSONObject(response5);
                                                if (userInfo.get("result").equals("success")) {
                                                    try {
                                                        // Also keyed by template id alone; last write wins,
                                                        // as with the column list.
                                                        global.InitTableWithThis(global.TemplateHTMLPath + sTempId, response5);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }

                                    try {
                                        // One config request per site, made after all of its
                                        // templates; stored under SiteTemplateConfig + SiteId when
                                        // result is "success".
                                        String sURLTemp = global.urlToGetSiteTemplateConfig + "&OrgId=" + global.sOrgId + "&MemberId=" + global.sMemberId + "&SiteId=" + sSiteId + "&Username=" + global.sLoggedUserId;

                                        String response6 = global.function_GetURLOutput_JsonData(sURLTemp);
                                        if (response6 != "") {
                                            JSONObject userInfo = new JSONObject(response6);
                                            if (userInfo.get("result").equals("success")) {
                                                try {
                                                    global.InitTableWithThis(global.SiteTemplateConfig + sSiteId, response6);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }

                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // Leaves the whole task at once, so terminologies are not downloaded and
                        // no success toast is shown.
                        return null;
                    }

                    //To download Terminologies
                    try {
                        // Terminologies are downloaded last, with spaces escaped like the other
                        // list URLs.
                        sURL = global.urlToDownloadTerminologies + "&OrgId=" + global.sOrgId + "&Username=" + global.sLoggedUserId + "&MemberId=" + global.sMemberId;
                        sURL = sURL.replaceAll(" ", "%20");
                        response = global.function_GetURLOutput_JsonData(sURL);
                        Log.i("---------res---------", response);
                        if (response != "" && response != null) {
                            global.InitTableWithThis(global.Terminologies, response);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Reached whenever the site loop did not return early; failures caught inside
                    // single requests do not prevent this toast.
                    showToastAtCenter("Download Successful");
                }
            } else {
                //No connectivity, show connection message
                showToastAtCenter("Please check your internet connection");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }

    /**
     * Sends the Firebase instance token with user and organisation details to SendUserDeviceURL.
     * It returns the server reply, or an empty string when building the URL fails.
     */
    public class RegisterUser extends AsyncTask<String, String, String> {

        @SuppressLint("LongLogTag")
        @Override
        protected String doInBackground(String... params) {
            String sURL = "", strRes = "";
            Global global = (Global) getApplicationContext();

            try {
                // A null token is not stored, but it is still concatenated into the URL as the
                // text "null".
                String sGCMDeviceId = FirebaseInstanceId.getInstance().getToken();
                if (sGCMDeviceId != "" && sGCMDeviceId != null) {
                    global.InitTableWithThis("USERDEVICEID", sGCMDeviceId);
                }

                Log.i("GCM Channel ", "GCM Channel Obtained");


                //Assign Global @ Constructor
                sURL = global.SendUserDeviceURL + "&deviceid=" + sGCMDeviceId + "&username=" + global.sLoggedUserName + "&uid=" + global.sUserId + "&date=" + global.getDate() + "&OrgId=" + global.sOrgId + "&MemberId=" + global.sMemberId;
                // replace swaps every space, not just the first.
                sURL = sURL.replace(" ", "%20");

            } catch (Exception e) {
                Log.i("Error in Register User..", e.toString());
                return strRes;
            }

            try {

                // The password parameter is appended only for the request, so the URL kept in
                // DeviceIdInfo does not contain it.
                strRes = global.function_GetURLOutput_JsonData(sURL + global.getPasswordParameter());
                // A reply of "Saved", in any case, clears DeviceIdInfo; any other reply keeps the
                // URL there.
                if (strRes.equalsIgnoreCase("Saved")) {
                    global.InitTableWithThis("DeviceIdInfo", "");
                } else {
                    global.InitTableWithThis("DeviceIdInfo", sURL);
                }


            } catch (Exception e) {
                Log.i("Read TimeOut ", "Exception :  " + e.toString());
            }
            return strRes;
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

    /**
     * Custom TimerTask for service
     */
    public class UploadTimerTask extends TimerTask {

        @Override
        public void run() {

            Global global = (Global) getApplicationContext();
            try {
                //Added check for running of Upload service
                if (global.bServiceRunning) {
                    //If service is already running do not start service
                    return;
                }
                global.bServiceRunning = true;

                //To start Upload Service here
                startService(new Intent(Login.this, UploadService.class));

                startService(new Intent(Login.this, DownloadPeoplesAndSites.class));

                global.bServiceRunning = false;

            } catch (Exception e) {
            }
        }
    }

    /**
     * Compares the previously stored username, ignoring case, with the new one; when they differ,
     * the four template status entries are set back to NotFilled. Stored "anna~x" with "ANNA"
     * resets nothing, with "ben" resets all four. Without a stored pair nothing is reset.
     */
    public void setRegTempStatus(String usernameFromCurrentLogin) {

        Global global = (Global) getApplicationContext();
        try {
            String sUserPass = global.GetContentsGenTable("USERIDPASSWORD");

            if (sUserPass.indexOf("~") > 0) {
                String[] a = global.split(sUserPass, "~");

                if (!a[0].equalsIgnoreCase(usernameFromCurrentLogin)) {

                    global.InitTableWithThis("RegTempStatus", "NotFilled");
                    global.InitTableWithThis("PD1TempStatus", "NotFilled");
                    global.InitTableWithThis("PD2TempStatus", "NotFilled");
                    global.InitTableWithThis("AwardTempStatus", "NotFilled");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the menu that shows the logo on the right of the action bar.
        getMenuInflater().inflate(R.menu.logorightside_menu, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Asks before leaving; No just closes the dialog, while Yes calls
        // Login.super.onBackPressed, which goes past this override to the default back handling.
        new AlertDialog.Builder(this).setTitle("Really Exit?").setMessage("Are you sure you want to exit?")
                .setNegativeButton(android.R.string.no, null).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                Login.super.onBackPressed();
            }
        }).create().show();
    }
}
