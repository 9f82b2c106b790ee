/*
 * Registers an organization: the screen checks runtime permissions, collects the form fields,
 * checks the required ones and sends them as a JSON request through Global.SendDetailsWithURL. The
 * reply is handled in its onPostExecute override, which parses it and on success fills the shared
 * Global application state and its local tables, then opens MenuList and closes this screen. The
 * Close button asks for confirmation before leaving.
 */
package com.evbelia.vdma;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegistrationOrg extends AppCompatActivity {
    /**
     * Bound in onCreate; saveData copies their text into the matching s* strings below.
     */
    EditText etName,etAddress1,etAddress2,etAddress3,etState,etCity,
            etMobileNo,etPhoneNo,etEmailId,etPassword;
    Button btnSave,btnClose;
    /**
     * The reply callback reads sEmailId and sPassword when the answer arrives, so it uses the
     * values from the most recent saveData call.
     */
    String sName=""  ,sAddr1="",sAddr2="",sAddr3="",sState="",sCity="",sMobileNo=""
            ,sPhoneNo="",sEmailId="",sPassword="";
    /**
     * Filled only inside the reply callback: jsonArray takes the "response" array and jsonObject
     * its first element.
     */
    JSONArray jsonArray;
    JSONObject jsonObject;
    JSONObject jobj;
    /**
     * Checked by hasPermissions and requested together by CheckPermission; PERMISSION_ALL is the
     * request code passed with them.
     */
    String[] PERMISSIONS = {Manifest.permission.INTERNET,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE };
    int PERMISSION_ALL = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_org);

        // requestPermissions only starts the system prompt, so onCreate carries on binding
        // controls without waiting for the user's answer.
        CheckPermission();

        //Map Controls
        etName=(EditText)findViewById(R.id.etOrgName);
        // These lookups need setContentView to have run first, or findViewById finds nothing.
        etAddress1=(EditText)findViewById(R.id.etOrgaddr1);
        etAddress2=(EditText)findViewById(R.id.etOrgaddr2);
        etAddress3=(EditText)findViewById(R.id.etOrgaddr3);
        etState=(EditText)findViewById(R.id.etOrgState);
        etCity=(EditText)findViewById(R.id.etOrgCity);
        etMobileNo=(EditText)findViewById(R.id.etOrgMobileNo);
        etPhoneNo=(EditText)findViewById(R.id.etOrgPhoneNo);
        etEmailId=(EditText)findViewById(R.id.etOrgEmailId);
        etPassword=(EditText)findViewById(R.id.etOrgPassword);

        btnSave=(Button)findViewById(R.id.btnOrgSave);
        btnClose=(Button)findViewById(R.id.btnOrgClose);

        //btnsave click
        btnSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                saveData();
            }
        });

        //Close button click
        btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // The negative button has no listener, so pressing it only dismisses the dialog.
                new AlertDialog.Builder(RegistrationOrg.this)
                        .setTitle("Really Exit?")
                        .setMessage("Are you sure you want to exit?")
                        .setNegativeButton(android.R.string.no, null)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                // Runs the default back handling of the superclass, which finishes
                                // this activity.
                                RegistrationOrg.super.onBackPressed();
                            }
                        }).create().show();
            }
        });
    }

    //Check required permission
    public void CheckPermission(){
        if(!hasPermissions(this, PERMISSIONS)){
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL );
        }
    }

    /**
     * Returns true without checking below API 23, or when context or permissions is null;
     * otherwise it returns false at the first permission not granted. For example, INTERNET
     * granted but READ_EXTERNAL_STORAGE denied gives false on the second entry.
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
     * Offers a jump to the system location settings; the Settings button starts that screen and no
     * other button is set.
     */
    public void showSettingsAlert(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(RegistrationOrg.this);

        // Setting Dialog Title
        alertDialog.setTitle("GPS settings");

        // Setting Dialog Message
        alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");

        // On pressing Settings button
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });

        // With cancelable off, the back key cannot dismiss the dialog, so only the Settings button
        // closes it.
        alertDialog.setCancelable(false);

        // Showing Alert Message
        alertDialog.show();
    }

    public void saveData(){
        // The cast requires the application class to be Global.
        final Global appState = (Global) getApplicationContext();
        // Shown before validation, so it also appears when a field is missing and nothing is sent.
        Toast.makeText(RegistrationOrg.this, "Please Wait...", Toast.LENGTH_LONG).show();

        //Get Control Values
        sName=etName.getText().toString();
        sAddr1=etAddress1.getText().toString();
        sAddr2=etAddress2.getText().toString();
        sAddr3=etAddress3.getText().toString();
        sState=etState.getText().toString();
        sCity=etCity.getText().toString();
        sMobileNo=etMobileNo.getText().toString();
        sPhoneNo=etPhoneNo.getText().toString();
        sEmailId=etEmailId.getText().toString();
        sPassword=etPassword.getText().toString();

        //Validation for controls
        if (sName.equalsIgnoreCase("")) {
            etName.setError("Please Enter Name");
        }
        else if (sAddr1.equalsIgnoreCase("")) {
            etAddress1.setError("Please enter Address");
        }
        else if(sState.equalsIgnoreCase("")){
            etState.setError("Please Enter State");
        }
        else if(sCity.equalsIgnoreCase("")){
            etCity.setError("Please enter City");
        }
        else if(sMobileNo.equalsIgnoreCase("")){
            etMobileNo.setError("Please enter Mobile No");
        }
        else if(sEmailId.equalsIgnoreCase("")){
            etEmailId.setError("Please enter Email Id");
        }
        else if(sPassword.equalsIgnoreCase("")){
            etPassword.setError("Please enter Password");
        }
        else {
            try {
                //Map required parameter to json object
                JSONObject jsonrequest = new JSONObject();
                // The key names and the fixed OprFlag "0" make up the request body the server
                // receives.
                jsonrequest.put("Name", sName);
                jsonrequest.put("Address1", sAddr1);
                jsonrequest.put("Address2", sAddr2);
                jsonrequest.put("Address3", sAddr3);
                jsonrequest.put("PhoneNo", sPhoneNo);
                jsonrequest.put("MobileNo", sMobileNo);
                jsonrequest.put("EmailId", sEmailId);
                jsonrequest.put("State", sState);
                jsonrequest.put("City", sCity);
                jsonrequest.put("Password", sPassword);
                jsonrequest.put("OprFlag", "0");

                //Call URL to save
                String url = appState.urlToRegisterOrg;
                Log.i("-----URL-----",url);
                //The answer is handled when it comes, so the screen does not wait for it
                new Global.SendDetailsWithURL() {
                    @Override
                    protected void onPostExecute(String strresultData) {
                        try {
                            Log.i("-----Result-----", strresultData);
                            // An empty reply skips both the success path and the error toast, so
                            // the user sees no result message.
                            if((strresultData!="")&&(strresultData!=null)) {
                                //Get values from result data
                                JSONObject jobj = new JSONObject(strresultData);
                                // Any result other than "success" shows the email hint; a reply
                                // without a "result" key throws and reaches the catch below.
                                if(jobj.get("result").equals("success"))
                                {
                                    appState.bCallFromRegistration=true;
                                    // The cast expects "response" to be a JSON array; its first
                                    // element is turned back into text and parsed as an object.
                                    jsonArray = (JSONArray) jobj.get("response");
                                    jsonObject = new JSONObject(String.valueOf(jsonArray.get(0)));

                                    //Store values in global variables
                                    appState.sOrgId=String.valueOf(jsonObject.get("OrgId"));
                                    appState.sOrgName=String.valueOf(jsonObject.get("OrgName"));
                                    appState.sLoggedUserId=String.valueOf(jsonObject.get("Userid"));
                                    appState.sLoggedUserName=String.valueOf(jsonObject.get("Name"));
                                    appState.sMemberId=String.valueOf(jsonObject.get("MemberId"));

                                    //Save Response in local database
                                    appState.InitTableWithThis("LOGINRESPONSE", strresultData);
                                    appState.InitTableWithThis("REGISTRATIONRESPONSE", strresultData);

                                    //Store User Id and Password in local database
                                    String sMixData = sEmailId + "~" + sPassword;
                                    appState.InitTableWithThis("USERIDPASSWORD", sMixData);
                                    //StoreDate
                                    appState.InitTableWithThis(appState.TodaysDate, appState.getDate());

                                    Toast.makeText(RegistrationOrg.this, "Registration Successful", Toast.LENGTH_LONG).show();

                                    //Redirect to main menu
                                    Intent ii = new Intent(RegistrationOrg.this, MenuList.class);
                                    startActivity(ii);
                                    // Finishing removes registration from the back stack, so going
                                    // back from MenuList does not return here.
                                    finish();
                                }
                                else
                                    Toast.makeText(RegistrationOrg.this, "Error in registeration..Please check emailid and try again", Toast.LENGTH_LONG).show();

                            }
                        } catch (Exception ex) {
                            // Catches JSON parsing errors, missing keys and wrong casts in the
                            // reply.
                            ex.printStackTrace();
                            Toast.makeText(RegistrationOrg.this, "Error in registeration..Please try again", Toast.LENGTH_LONG).show();
                        }
                    }
                }.execute(url, jsonrequest.toString());
            } catch (Exception ex) {
                // Catches errors raised while building the request before it is sent, such as a
                // JSONException from put.
                ex.printStackTrace();
                Toast.makeText(RegistrationOrg.this, "Error in registeration..Please try again", Toast.LENGTH_LONG).show();
            }
        }
    }

}
