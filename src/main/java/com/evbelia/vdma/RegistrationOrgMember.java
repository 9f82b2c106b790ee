/*
 * Registration screen for an organisation member, plus a data download for an organisation whose
 * ids come from a scanned QR code. On creation, if the Global application object holds a scanned
 * code, its last two dash-separated parts become the org and member ids, and DownloadData fetches
 * sites, per-site templates, the registration response and terminologies for that org.
 * DownloadData then opens MenuList when the sites entry and the registration response have been
 * stored. Pressing Save runs RegisterUser, which copies the form into the s* fields, checks
 * required fields in a fixed order and posts the values as JSON. On a success reply it stores
 * login, registration and credential entries on the application object and opens Login. Both tasks
 * show a non-cancelable progress dialog and report through showToastAtCenter, which posts to the
 * UI thread so background code can call it.
 */
package com.evbelia.vdma;

import android.Manifest;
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
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity that hosts the form and both background tasks; the view fields and the s* strings are
 * shared between the UI thread and RegisterUser, which fills the strings from the views on each
 * Save.
 */
public class RegistrationOrgMember extends AppCompatActivity {

    Button btnSave,btnClose;

    /**
     * Form inputs, bound once in onCreate and read later by RegisterUser when Save is pressed.
     */
    EditText etTitle, etFirstName,etLastName,etEmailId, etPassword,etConfirmPassword,etMobileNo,etJobTitle, etAddress1, etAddress2, etAddress3,
            etSkill,etFees,etCompanyName;

    CheckBox chkHelpOthers;

    /**
     * Trimmed copies of the form values, refreshed on each Save; sName joins title, first and last
     * name with single spaces, so "Mr", "Raj", "Kumar" gives "Mr Raj Kumar". sCompanyName has no
     * initial value and is null until the first Save copies it.
     */
    String  sName ="", sTitle="", sFirstName="", sLastName="", sEmailId= "", sPassword="", sConfPassword="",
            sMobNo="", sCompanyName;

    /**
     * sWillingToHelp holds "YES" or "NO" and is sent as IsWillingToHelp; the other strings start
     * empty and are overwritten on each Save.
     */
    String sJobtitle="", sAddr1 ="", sAddr2="", sAddr3="", sSkill="", sFees="", sWillingToHelp="NO";


    Intent intent;

    /**
     * Hold the parsed reply of a successful registration: jsonArray is the "response" array and
     * jsonObject its first element, from which Userid and Password are read.
     */
    JSONArray jsonArray;
    JSONObject jsonObject, jobj;

    /**
     * Requested together in CheckPermission under the one request code PERMISSION_ALL.
     */
    String[] PERMISSIONS = {Manifest.permission.INTERNET, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    int PERMISSION_ALL = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("VDMA India Events");
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        // The permission request is asynchronous, so onCreate goes on to bind the form without
        // waiting for the user's answer.
        CheckPermission();

        // The application object carries the shared URLs, ids, location and stored tables used by
        // both tasks.
        final Global application = (Global) getApplicationContext();

        etTitle = (EditText) findViewById(R.id.etTitle);
        etFirstName =  (EditText) findViewById(R.id.etFirstName);
        etLastName =  (EditText) findViewById(R.id.etLastName);
        etEmailId =  (EditText) findViewById(R.id.etEmail);
        etPassword =  (EditText) findViewById(R.id.etPassword);
        etConfirmPassword =  (EditText) findViewById(R.id.etConfPassword);
        etMobileNo =  (EditText) findViewById(R.id.etMobileNo);
        etJobTitle =  (EditText) findViewById(R.id.etJobtitle);
        etAddress1 =  (EditText) findViewById(R.id.etaddr1);
        etAddress2 =  (EditText) findViewById(R.id.etaddr2);
        etAddress3 =  (EditText) findViewById(R.id.etaddr3);
        etSkill =  (EditText) findViewById(R.id.etskill);
        etFees = (EditText) findViewById(R.id.etFees);
        chkHelpOthers = (CheckBox) findViewById(R.id.chkwilling);
        etCompanyName = (EditText) findViewById(R.id.etCompanyName);


        // Sets only the starting value; RegisterUser reads the checkbox again on every Save before
        // sending.
        if(chkHelpOthers.isChecked() == true)
        {
            sWillingToHelp = "YES";
        }

        // When a scanned code is present the org data download starts at once; the form below is
        // still bound and usable.
        if(application.sScannedQRCode != "")
        {
            try
            {

                // Only the last two parts of the split are used: if the split gives ["X", "15",
                // "204"], the org id is "15" and the member id "204". With fewer than two parts
                // the negative index throws, the catch below logs it, and no download starts.
                String [] sOrgidMemberid =  application.split(application.sScannedQRCode, "-");

                application.sOrgId = sOrgidMemberid[sOrgidMemberid.length - 2];
                application.sMemberId = sOrgidMemberid[sOrgidMemberid.length - 1];

                // Started after the ids are stored, because DownloadData reads application.sOrgId
                // in its background method.
                new RegistrationOrgMember.DownloadData(RegistrationOrgMember.this).execute();

            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        btnSave = (Button) findViewById(R.id.btnSave);
        // Each press starts a new RegisterUser task; all validation happens inside the task.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                new RegistrationOrgMember.RegisterUser(RegistrationOrgMember.this).execute();

            }
        });

        btnClose = (Button) findViewById(R.id.btnClose);
        // Close opens FirstMenu and finishes this activity, so back from FirstMenu does not return
        // to the form.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                intent = new Intent(RegistrationOrgMember.this,FirstMenu.class);
                startActivity(intent);
                finish();

            }
        });

    }

    public void CheckPermission()
    {
        // Requests the whole list only when at least one permission is missing.
        if(!hasPermissions(this, PERMISSIONS)){
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
        }
    }

    /**
     * Returns false at the first permission not granted. Below Android M, or with a null context
     * or null list, it skips the check and returns true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Offers to open the system location settings; with cancel disabled, back and outside taps do
     * not close the dialog.
     */
    public void showSettingsAlert()
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        // Setting Dialog Title
        alertDialog.setTitle("GPS settings");

        // Setting Dialog Message
        alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");

        // On pressing Settings button
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });

        // disabling cancel button
        alertDialog.setCancelable(false);

        // Showing Alert Message
        alertDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflates the menu for the right side of the action bar; returning true makes it show.
        getMenuInflater().inflate(R.menu.logorightside_menu, menu);

        return true;
    }


    /**
     * Background task that validates the form and sends the registration. It is built with this
     * activity so the progress dialog attaches to its window.
     */
    public class RegisterUser extends AsyncTask<Void, Void, Void>{

        public ProgressDialog dialog;
        public RegisterUser(RegistrationOrgMember activity) {
            dialog = new ProgressDialog(activity);
        }

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, so the form is blocked until onPostExecute or the
            // no-connection branch dismisses it.
            dialog.setMessage("Please wait, Registering your account...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            final Global application = (Global) getApplicationContext();

            // Network state is read once, before TurnOnDataConnection is called, so the branch
            // below depends on the state before that call.
            ConnectivityManager connMgr = (ConnectivityManager)getSystemService(getApplicationContext().CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            JSONObject jObjectSave, jsonObject;

            application.TurnOnDataConnection();

            if (networkInfo != null && networkInfo.isConnected())
            {
                // Each value is trimmed, so "  Ann " is checked and sent as "Ann".
                sTitle = etTitle.getText().toString().trim();
                sFirstName = etFirstName.getText().toString().trim();
                sLastName = etLastName.getText().toString().trim();
                sEmailId = etEmailId.getText().toString().trim();
                sPassword = etPassword.getText().toString().trim();
                sConfPassword = etConfirmPassword.getText().toString().trim();
                sMobNo = etMobileNo.getText().toString().trim();
                sJobtitle = etJobTitle.getText().toString().trim();
                sAddr1 = etAddress1.getText().toString().trim();
                sAddr2 = etAddress2.getText().toString().trim();
                sAddr3 = etAddress3.getText().toString().trim();
                sSkill = etSkill.getText().toString().trim();
                sFees = etFees.getText().toString().trim();
                sCompanyName = etCompanyName.getText().toString().trim();
                // Read again here so the value sent matches the checkbox at the moment Save was
                // pressed.
                sWillingToHelp = chkHelpOthers.isChecked() ? "YES" : "NO";

                sName = sTitle + " " + sFirstName + " " + sLastName;

                // Checks run in this order: salutation, first name, last name, email, mobile,
                // password, company, designation, confirm password, then equality. Only the first
                // failing field gets an error, set through runOnUiThread because setError changes
                // a view. Address lines, skill and fees are not required.
                if(sTitle.equalsIgnoreCase(""))
                {
                    RegistrationOrgMember.this.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            etTitle.setError("Please enter salutation");

                        }
                    });

                }
                else if(sFirstName.equalsIgnoreCase(""))
                {
                    RegistrationOrgMember.this.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            etFirstName.setError("Please enter firstname");

                        }
                    });

                }
                else if(sLastName.equalsIgnoreCase(""))
                {
                    RegistrationOrgMember.this.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            etLastName.setError("Please enter lastname");

                        }
                    });

                }
                else if(sEmailId.equalsIgnoreCase(""))
                {
                    RegistrationOrgMember.this.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            etEmailId.setError("Please enter Email Id");

                        }
                    });

                }

                else if(sMobNo.equalsIgnoreCase(""))
                {
                    RegistrationOrgMember.this.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            etMobileNo.setError("Please enter Mobile No");

                        }
                    });

                }
                else if(sPassword.equalsIgnoreCase(""))
                {
                    RegistrationOrgMember.this.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            etPassword.setError("Please enter Password");

                        }
                    });

                }

                else if(sCompanyName.equalsIgnoreCase(""))
                {
                    RegistrationOrgMember.this.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            etCompanyName.setError("Please enter company name");

                        }
                    });

                }
                else if(sJobtitle.equalsIgnoreCase(""))
                {
                    RegistrationOrgMember.this.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            etJobTitle.setError("Please enter designation");

                        }
                    });

                }  else if(sConfPassword.equalsIgnoreCase(""))
                {
                    RegistrationOrgMember.this.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            etConfirmPassword.setError("Please confirm the Password");

                        }
                    });

                }

                else if(!sPassword.trim().equals(sConfPassword.trim()))
                {
                    RegistrationOrgMember.this.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {

                            etPassword.setError("Please enter the same password in both fields");
                            etConfirmPassword.setError("Please enter the same password in both fields");

                        }
                    });

                }
                else
                {
                    try
                    {
                        // Userid and EmailId both carry the email; MemberId and Address go out
                        // empty, and latitude and longitude come from the application object.
                        jObjectSave = new JSONObject();

                        jObjectSave.put("OrgName", application.sDefaultOrgName);

                        jObjectSave.put("Userid", sEmailId);
                        jObjectSave.put("EmailId", sEmailId);
                        jObjectSave.put("Password", sPassword);
                        jObjectSave.put("Salutation", sTitle);
                        jObjectSave.put("FirstName", sFirstName);
                        jObjectSave.put("LastName", sLastName);
                        jObjectSave.put("JobTitle", sJobtitle);
                        jObjectSave.put("Address1", sAddr1);
                        jObjectSave.put("Address2", sAddr2);
                        jObjectSave.put("Address3", sAddr3);
                        jObjectSave.put("Skills", sSkill);
                        jObjectSave.put("MobileNo", sMobNo);

                        jObjectSave.put("MemberId", "");
                        jObjectSave.put("Latitude", application.latitude);
                        jObjectSave.put("Longitude", application.longitude);
                        jObjectSave.put("Address", "");
                        jObjectSave.put("IsWillingToHelp", sWillingToHelp);
                        jObjectSave.put("HelpRate", sFees);
                        jObjectSave.put("CompanyName", sCompanyName);

                        // The OrgId parameter is the default org id, not an id taken from a
                        // scanned code.
                        String sJsonUrl = application.urlRegistrationDetails + "&OrgId=" + application.sDefaultOrgId;

                        Log.i("-----URL-----", sJsonUrl);

                        // Sends the JSON body to the URL and parses the returned string below.
                        String sRespJsonStringForUser = application.function_SendDetailsWithURL(sJsonUrl, jObjectSave.toString());

                        if(sRespJsonStringForUser != "" && sRespJsonStringForUser != null)
                        {
                            jsonObject = new JSONObject(sRespJsonStringForUser);
                            // A reply counts as success only when "result" equals "success"; it
                            // must then have a "response" array whose first element holds Userid
                            // and Password. A missing key throws, and the catch shows a retry
                            // toast.
                            if(jsonObject.get("result").equals("success"))  // Upload Successful
                            {
                                jsonArray = (JSONArray) jsonObject.get("response"); // Entire response

                                // The first array element is turned into a string and parsed again
                                // as its own JSONObject.
                                RegistrationOrgMember.this.jsonObject = new JSONObject(String.valueOf(jsonArray.get(0)));

                                String sUserId = RegistrationOrgMember.this.jsonObject.getString("Userid");
                                String sPassword = RegistrationOrgMember.this.jsonObject.getString("Password");

                                application.InitTableWithThis("LOGINRESPONSE", sRespJsonStringForUser);
                                application.InitTableWithThis("REGISTRATIONRESPONSE", sRespJsonStringForUser);

                                application.InitTableWithThis("USERIDPASSWORD", sUserId + "~" + sPassword);

                                application.InitTableWithThis(application.TodaysDate, application.getDate());

                                // The toast is posted to the UI thread. Login then opens and this
                                // activity finishes, so back does not reopen the form.
                                showToastAtCenter("Registration Successful");


                                Intent intent = new Intent(RegistrationOrgMember.this,Login.class);
                                startActivity(intent);
                                finish();



                            }
                            else  //// Upload Unsuccessful
                            {
                                // Any result other than "success" is reported as a probable
                                // existing email address.
                                showToastAtCenter("Error in registeration...May be email id exists, Please try again using different Email id");


                            }
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        showToastAtCenter("Error in registeration..Please try again");
                    }
                }
            }
            else // if (networkInfo != null && networkInfo.isConnected()) is unsuccessful
            {
                // Here the dialog is dismissed, and the toast shown, only if the dialog is still
                // showing; onPostExecute then finds it already closed.
                if (dialog.isShowing())
                {
                    dialog.dismiss();
                    showToastAtCenter("Please check your internet connection");
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs after every path, including validation failures, where the dialog is still up
            // and must be closed.
            if (dialog.isShowing())
            {
                dialog.dismiss();
            }
        }

    }


    /**
     * Background task that downloads one org's data for the id taken from the scanned code. The
     * progress dialog is attached to the given activity.
     */
    public class DownloadData extends AsyncTask<Void, Void, Void>
    {
        public ProgressDialog dialog;
        public DownloadData(RegistrationOrgMember activity)
        {
            dialog = new ProgressDialog(activity);
        }

        @Override
        protected void onPreExecute()
        {
            dialog.setMessage("Please wait, Downloading data...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            final Global application = (Global) getApplicationContext();

            String siteId;

            String response;

            ConnectivityManager connMgr = (ConnectivityManager)getSystemService(getApplicationContext().CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

            application.TurnOnDataConnection();

            if (networkInfo != null && networkInfo.isConnected())
            {
                // Needs a non-empty org id; otherwise the dialog is closed and a toast says the id
                // is missing.
                if(application.sOrgId != null && !application.sOrgId.equals(""))
                {
                    // bGetPendingJobs is set true before the fetch and set false once the site
                    // table has entries.
                    application.bGetPendingJobs = true;

                    try
                    {
                        application.bGetPendingJobs = true;

                        // Spaces in the URL become %20, so an org id "A B" is sent as
                        // "&OrgId=A%20B".
                        response = application.function_GetURLOutput_JsonData((application.urlTodownloadSitesFromOrgId + "&OrgId=" + application.sOrgId).replaceAll(" ", "%20"));
                        Log.i("---------res---------", response);

                        if(response != "" && response != null)
                        {
                            // Stored under the key in application.Sites; onPostExecute reads this
                            // same key to decide where to go next.
                            application.InitTableWithThis(application.Sites, response);
                        }
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }

                    try
                    {
                        // Walks each site object in jArrayTableData and reads its SiteId for the
                        // per-site template request.
                        if (application.jArrayTableData.length() > 0)
                        {
                            application.bGetPendingJobs = false;

                            for (int i = 0; i < application.jArrayTableData.length(); i++)
                            {
                                try
                                {
                                    siteId = application.jArrayTableData.getJSONObject(i).getString("SiteId");

                                    response = application.function_GetURLOutput_JsonData((application.urlTodownloadSiteTemplatesFromOrgId + "&OrgId=" + application.sOrgId + "&SiteidFromMobile=" + siteId));

                                    if(response != "" && response != null)
                                    {
                                        // Each site's reply is stored under SiteTemplates plus its
                                        // id, so site "7" uses the key SiteTemplates followed by
                                        // "7".
                                        application.InitTableWithThis(application.SiteTemplates + siteId, response);
                                    }

                                    // The reply is read as {"JsonString": {"Table": [...]}}, and
                                    // each row's TemplateJSON is stored under SiteTemplatesData
                                    // plus its TemplateID. A failure for one site is caught inside
                                    // the loop, so the remaining sites are still fetched.
                                    JSONObject jobj = new JSONObject(response);


                                    JSONArray templates = jobj.getJSONObject("JsonString").getJSONArray("Table");

                                    for (int j = 0; j < templates.length(); j++)
                                    {
                                        JSONObject oneObject = templates.getJSONObject(j);

                                        String templateId = oneObject.getString("TemplateID");
                                        String templateJson = oneObject.getString("TemplateJSON");


                                        Log.i("---------res---------", templateJson);

                                        if(templateJson != "" && templateJson != null)
                                        {
                                            application.InitTableWithThis(application.SiteTemplatesData + templateId, templateJson);
                                        }
                                    }
                                }
                                catch (Exception ex)
                                {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        // An error outside the per-site try returns early and skips the
                        // registration response and terminology downloads; onPostExecute still
                        // runs and makes its own check.
                        ex.printStackTrace();
                        return null;
                    }

                    try
                    {
                        response = application.function_GetURLOutput_JsonData((application.urlToGetRegisterOrgRespFromOrgId + "&OrgIdFromMobile=" + application.sOrgId).replaceAll(" ", "%20"));
                        Log.i("---------res---------", response);

                        if(response != "" && response != null)
                        {
                            // Stored under the same two keys that RegisterUser uses after a
                            // successful registration.
                            application.InitTableWithThis("REGISTRATIONRESPONSE", response);
                            application.InitTableWithThis("LOGINRESPONSE", response);
                        }
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }

                    try
                    {
                        response = application.function_GetURLOutput_JsonData((application.urlToDownloadTerminologies + "&OrgId=" + application.sOrgId).replaceAll(" ", "%20"));
                        Log.i("---------res---------", response);

                        if(response != "" && response != null)
                        {
                            // Stored under the key in application.Terminologies.
                            application.InitTableWithThis(application.Terminologies, response);
                        }
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }

                    // Shown once the sequence ends, even if single requests failed and were only
                    // logged.
                    showToastAtCenter("Download Successful");
                }
                else
                {
                    if (dialog.isShowing())
                    {
                        dialog.dismiss();
                    }

                    showToastAtCenter("Org Id not available");
                }
            }
            else // if (networkInfo != null && networkInfo.isConnected()) is unsuccessful
            {
                if (dialog.isShowing())
                {
                    dialog.dismiss();
                }
                showToastAtCenter("Please check your internet connection");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Navigation depends on the stored entries, not on a result from doInBackground, which
            // always returns null.
            final Global application = (Global) getApplicationContext();

            if (dialog.isShowing())
            {
                dialog.dismiss();
            }

            String sResult,chk = "";

            sResult = application.GetContentsGenTable(application.Sites);
            chk = application.GetContentsGenTable("REGISTRATIONRESPONSE");

            // MenuList opens only when both the sites entry and the registration response read
            // above pass this check. Otherwise the form stays open and a toast reports missing
            // data.
            if(sResult != "" && chk!= "")
            {
                intent = new Intent(RegistrationOrgMember.this,MenuList.class);
                startActivity(intent);
                finish();

            }
            else
            {
                showToastAtCenter("Data not present for the given Org id");
            }


        }

    }

    @Override
    public void onBackPressed() {

        // Back behaves like Close: it opens FirstMenu and finishes this screen.
        intent = new Intent(RegistrationOrgMember.this,FirstMenu.class);
        startActivity(intent);
        finish();
    }

    // After having response from server, it appears as toast
    public void showToastAtCenter(final String displayText)
    {
        // Runs the toast on the UI thread so both background tasks can call this; it is centred
        // and shown for the long duration.
        RegistrationOrgMember.this.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Toast toast = Toast.makeText(RegistrationOrgMember.this, displayText, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }


}
