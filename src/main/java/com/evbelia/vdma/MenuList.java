/*
 * Main menu screen of the app, built on the shared Global application object. onCreate binds the
 * menu rows, hides most of them, labels them from a stored terminology table, asks for permissions
 * and tries to read the device location. Tapping a row stores a call name in g.sCurrentCall and
 * opens the matching screen, then closes this one. The refresh action runs DownloadData in the
 * background. It fetches pending jobs, then per-job templates, then sites, then per-site
 * templates, filled data, column lists, HTML paths and configs, and finally terminologies. Each
 * response is stored through g.InitTableWithThis under a key built from the table name plus ids.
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
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so one onClick method serves every menu row, telling them apart
 * by view id.
 */
public class MenuList extends AppCompatActivity  implements View.OnClickListener{

    /**
     * Menu rows bound in onCreate; each is clickable, and onCreate hides most of them.
     */
    LinearLayout llMyTeam,llPendingJobs,llCompletedJobs,llDownloadJobs,llAddSites,llPostQuestion,llActivityFeed,llListQuestion,llSites,llFeedback,llsiteData;
    /**
     * Row labels that setTerminologies may overwrite with server-supplied names.
     */
    TextView txtMyTeam,txtPendingJobs,txtCompletedJobs,txtDownload,txtAddSites,txtPostQuestion,txtActivityFeed,txtListQuestion,txtSiteData,txtFeedback;
      /**
       * Assigned only by captureCurrentLocation, and only when a network connection is active.
       */
      LocationUpdate gps;
    JSONArray jsonArray;
    /**
     * Reused for every navigation Intent in onClick and ResetData.
     */
    Intent intent;
    JSONObject jsonObject,jobj;
    /**
     * Checked in order by hasPermissions. INTERNET is a normal permission granted at install, so
     * in practice only the two storage permissions can make the check fail.
     */
    String[] PERMISSIONS = {android.Manifest.permission.INTERNET,android.Manifest.permission.READ_EXTERNAL_STORAGE,android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Request code passed to requestPermissions, which identifies this request in the result
     * callback.
     */
    int PERMISSION_ALL =1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_list);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Vdma India Events");
        getSupportActionBar().setDisplayUseLogoEnabled(true);
         // The application object must be the Global subclass, or this cast throws
         // ClassCastException.
         final Global g = (Global)getApplicationContext();
        // Runs before any view is bound; it touches only network, location and Global fields, not
        // views.
        captureCurrentLocation();
        // Views must be bound before setTerminologies below writes to the TextViews, or those
        // writes would hit null fields.
        llDownloadJobs = (LinearLayout) findViewById(R.id.llDownload);
        llPendingJobs = (LinearLayout) findViewById(R.id.llPendingJobs);
        llCompletedJobs = (LinearLayout) findViewById(R.id.llCompletedJobs);
        llSites = (LinearLayout) findViewById(R.id.llSites);
        llAddSites = (LinearLayout) findViewById(R.id.llAddSites);
        llActivityFeed = (LinearLayout) findViewById(R.id.llActivityFeed);
        llMyTeam = (LinearLayout) findViewById(R.id.llMyTeam);
        llPostQuestion = (LinearLayout) findViewById(R.id.llPostQuestion);
        llFeedback = (LinearLayout) findViewById(R.id.llFeedback);
        llListQuestion = (LinearLayout) findViewById(R.id.llListQuestion);
        llsiteData = (LinearLayout) findViewById(R.id.llSiteData);

        txtFeedback = (TextView) findViewById(R.id.txtFeedback);
        txtMyTeam = (TextView) findViewById(R.id.txtMyTeam);
        txtPendingJobs = (TextView) findViewById(R.id.txtPendingJobs);
        txtCompletedJobs = (TextView) findViewById(R.id.txtCompletedJobs);
        txtDownload = (TextView) findViewById(R.id.txtDownload);
        txtAddSites = (TextView) findViewById(R.id.txtAddSites);
        txtPostQuestion = (TextView) findViewById(R.id.txtPostQuestion);
        txtActivityFeed = (TextView) findViewById(R.id.txtActivityFeed);
        txtListQuestion = (TextView) findViewById(R.id.txtListQuestion);
        txtSiteData = (TextView) findViewById(R.id.txtSiteData);


        // The system permission dialog is shown asynchronously, so onCreate carries on without
        // waiting for the answer.
        CheckPermission();
        llDownloadJobs.setOnClickListener(this);
        llPendingJobs.setOnClickListener(this);
        llCompletedJobs.setOnClickListener(this);
        llSites.setOnClickListener(this);
        llAddSites.setOnClickListener(this);
        llActivityFeed.setOnClickListener(this);
        llMyTeam.setOnClickListener(this);
        llPostQuestion.setOnClickListener(this);
        llFeedback.setOnClickListener(this);
        llListQuestion.setOnClickListener(this);

        llsiteData.setOnClickListener(this);
        // Eight rows are hidden here. llSites and llFeedback keep their layout visibility, and
        // llsiteData is decided by the flag below.
        llMyTeam.setVisibility(View.GONE);
        llPendingJobs.setVisibility(View.GONE);
        llCompletedJobs.setVisibility(View.GONE);
        llDownloadJobs.setVisibility(View.GONE);
        llAddSites.setVisibility(View.GONE);
        llPostQuestion.setVisibility(View.GONE);
        llActivityFeed.setVisibility(View.GONE);
        llListQuestion.setVisibility(View.GONE);

        if(g.showEventDataVDMA)
        {
            llsiteData.setVisibility(View.VISIBLE);
        }
        else
        {
            llsiteData.setVisibility(View.GONE);
        }

        // Both branches call setTerminologies. If the table is still empty after the download
        // attempt, the JSON parse inside setTerminologies throws and is caught there, so the
        // layout's default labels stay.
        if(g.GetContentsGenTable(g.Terminologies).equalsIgnoreCase(""))
        {
            g.downloadTerminologies();
            setTerminologies();
        }
        else
        {
            setTerminologies();
        }

    }

    /**
     * Requests all three permissions whenever at least one is missing; the system prompts only for
     * those not yet granted.
     */
    public void CheckPermission()
    {
        if(!hasPermissions(MenuList.this, PERMISSIONS)){
            ActivityCompat.requestPermissions(MenuList.this, PERMISSIONS, PERMISSION_ALL);
        }
    }

    /**
     * Below API 23 (M), or with a null context or array, it returns true, because permissions were
     * granted at install. Otherwise it returns false at the first denied entry. For example, if
     * READ is granted but WRITE is denied, the loop returns false on the third element.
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
     * The Intents carry no extras, so the chosen row reaches the next screen only through the
     * g.sCurrentCall value set just before starting it.
     */
    @Override
    public void onClick(View v) {

        Global g = (Global)getApplicationContext();
        switch (v.getId())
        {
            // Only records the call name. It starts no screen and no download.
            case R.id.llDownload:
                {
                    g.sCurrentCall ="DownloadJobs";
                }

                break;
            case R.id.llPendingJobs:
                // Pending jobs open only when the PendingJobs table holds data. Otherwise an alert
                // appears whose buttons just close it.
                if(g.GetContentsGenTable(g.PendingJobs).equalsIgnoreCase(""))
                {
                    new AlertDialog.Builder(this)
                            .setTitle("Alert")
                            .setMessage("Please download data first")
                            .setNegativeButton(android.R.string.no, null)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {

                                }
                            }).create().show();
                }
                else
                {
                    g.sCurrentCall ="PendingJobs";
                    intent = new Intent(MenuList.this,PendingJobs.class);
                    startActivity(intent);
                    // Finishing removes the menu from the back stack, so backing out of the next
                    // screen does not return here.
                    finish();
                }
                break;
            case R.id.llCompletedJobs:
                g.sCurrentCall ="CompletedJobs";
                intent = new Intent(MenuList.this,PendingJobs.class);
                startActivity(intent);
                finish();
                break;
            case R.id.llAddSites:
                g.sCurrentCall ="AddSites";
                intent = new Intent(MenuList.this,AddSites.class);
                startActivity(intent);
                finish();
                break;
            case R.id.llPostQuestion:
                g.sCurrentCall ="PostQuestion";
                intent = new Intent(MenuList.this,PendingJobs.class);
                startActivity(intent);
                finish();
                break;
            case R.id.llActivityFeed:
                g.sCurrentCall ="ActivityFeed";
                intent = new Intent(MenuList.this,PendingJobs.class);
                startActivity(intent);
                finish();
                break;
            case R.id.llListQuestion:
                g.sCurrentCall ="QuestionsList";
                intent = new Intent(MenuList.this,PendingJobs.class);
                startActivity(intent);
                finish();
                break;
            case R.id.llSites:
                g.sCurrentCall ="Sites";
                intent = new Intent(MenuList.this,PendingJobs.class);
                startActivity(intent);
                finish();
                break;
            case R.id.llFeedback:
                g.sCurrentCall ="Sites";
                intent = new Intent(MenuList.this,PendingJobs.class);
                startActivity(intent);
                finish();
                break;
            // Leaves g.sCurrentCall at whatever value it already had.
            case R.id.llMyTeam:
                intent = new Intent(MenuList.this,MyTeam.class);
                startActivity(intent);
                finish();
                break;
            case R.id.llSiteData:
                g.sCurrentCall ="SiteData";
                intent = new Intent(MenuList.this,PendingJobs.class);
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * Returning true makes the inflated menu appear in the action bar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menulist_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Global g = (Global)getApplicationContext();
        int id = item.getItemId();
        // Matches the menu item id exactly as spelled in the menu resource.
        if(id==R.id.referesh) {

              // The call name is set before the task starts, so code reading g.sCurrentCall during
              // the download sees "DownloadJobs"; returning true consumes the click.
              g.sCurrentCall = "DownloadJobs";
              new DownloadData(this).execute();

              return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Non-static inner class, so doInBackground can call the activity's getApplicationContext,
     * getSystemService and showToastAtCenter.
     */
    public class DownloadData extends AsyncTask<Void,Void,Void>
    {

        public ProgressDialog dialog;
        public DownloadData(MenuList activity)
        {
            // The dialog needs an activity context to be shown, so it is built from the passed
            // activity.
            dialog = new ProgressDialog(activity);
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage("Please wait, Refreshing data...");
            // Not cancellable, so it stays up until onPostExecute or one of the early failure
            // branches dismisses it.
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Runs on a worker thread; all HTTP calls below are made one after another, and any
            // stage can fail without stopping the later ones.
            final Global g = (Global) getApplicationContext();
            String Final_URL_String="",sResult="";
            boolean isConnectedformDevice = false;
            ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // activeNetwork was captured before this call, so the connectivity decision below uses
            // the state from before any data switch-on.
            g.TurnOnDataConnection();
            if (activeNetwork != null)
            // connected to the internet
            {
                if (activeNetwork.isConnected()) {
                    isConnectedformDevice = true;
                }
            }

            if (isConnectedformDevice == true)
            // connected to the internet
            {

                {
                    // Every request needs an organisation id; without one, nothing is fetched and
                    // an error toast is shown.
                    if(g.sOrgId !=null && !g.sOrgId.equals("")) {
                        try {
                            g.bGetPendingJobs = true;
                            // Spaces become %20, for example an org id "Org 1" becomes "Org%201".
                            // Only this URL and the sites and terminologies URLs get this
                            // replacement.
                            Final_URL_String = (g.urlTodownloadPendingJobs+"&OrgId="+g.sOrgId+"&Username="+g.sLoggedUserId+"&MemberId="+g.sMemberId).replaceAll(" ", "%20");
                            sResult = g.function_GetURLOutput_JsonData(Final_URL_String);
                            Log.i("---------res---------",sResult);

                            // The same pending-jobs response is saved under two tables,
                            // PendingJobs and DownloadedPendingJobs.
                            if(sResult !=""&&sResult !=null) {
                                g.InitTableWithThis(g.PendingJobs, sResult);
                                g.InitTableWithThis(g.DownloadedPendingJobs, sResult);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        // Walks whatever rows g.jArrayTableData holds at this point, reading
                        // TaskID from each. The inner try lets one failed task log its error while
                        // the loop continues. TaskID "42" is stored under g.Template + "42".
                        try {
                            if (g.jArrayTableData.length() > 0) {
                                g.bGetPendingJobs = false;
                                for (int i = 0; i < g.jArrayTableData.length(); i++) {
                                    try {
                                        String taskId  = g.jArrayTableData.getJSONObject(i).getString("TaskID");
                                        Final_URL_String = g.urlTodownloadTemplates + "&OrgId=" + g.sOrgId+"&Username="+g.sLoggedUserId+"&TaskID="+taskId+"&TemplateFor=TaskAssignToMeCompletion&MemberId="+g.sMemberId;
                                        sResult = g.function_GetURLOutput_JsonData(Final_URL_String);
                                        Log.i("---------res---------",sResult);

                                        if(sResult !=""&&sResult !=null) {
                                            g.InitTableWithThis(g.Template+taskId, sResult);
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Sites fetch. It runs even if the pending-jobs or template steps above
                        // failed.
                        try {
                            g.bGetPendingJobs = true;
                            Final_URL_String = (g.urlTodownloadSites+"&OrgId="+g.sOrgId+"&Username="+g.sLoggedUserId+"&MemberId="+g.sMemberId).replaceAll(" ", "%20");
                            sResult = g.function_GetURLOutput_JsonData(Final_URL_String);
                            Log.i("---------res---------",sResult);

                            if(sResult !=""&&sResult !=null) {
                                g.InitTableWithThis(g.Sites, sResult);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // For each row's SiteId, fetches the site's template list and stores it
                        // under g.SiteTemplates + SiteId. The response is then parsed as
                        // JsonString.Table, expecting TemplateID and TemplateJSON in each row.
                        try {
                            if (g.jArrayTableData.length() > 0) {
                                g.bGetPendingJobs = false;
                                for (int i = 0; i < g.jArrayTableData.length(); i++) {
                                    try {
                                        String SiteId  = g.jArrayTableData.getJSONObject(i).getString("SiteId");
                                        Final_URL_String = g.urlTodownloadSiteTemplates + "&OrgId=" + g.sOrgId+"&SiteidFromMobile="+SiteId+"&Username="+g.sLoggedUserId+"&MemberId="+g.sMemberId;
                                        sResult = g.function_GetURLOutput_JsonData(Final_URL_String);

                                        if(sResult !=""&&sResult !=null) {
                                            g.InitTableWithThis(g.SiteTemplates+SiteId, sResult);
                                        }

                                        // Parsed even when the response is empty. The
                                        // JSONException then jumps to the catch for this site,
                                        // skipping its templates and its config fetch.
                                        JSONObject jsonObject = new JSONObject(sResult);
                                        JSONObject jObject = jsonObject.getJSONObject("JsonString");
                                        JSONArray jArrayTableData   = jObject.getJSONArray("Table");

                                        for(int k=0; k < jArrayTableData.length(); k++){
                                            JSONObject template = jArrayTableData.getJSONObject(k);
                                            String siteTempId=template.getString("TemplateID");
                                            String sGetSiteTemplateJsonData = template.getString("TemplateJSON");

                                            Log.i("---------res---------",sGetSiteTemplateJsonData);
                                            if(sGetSiteTemplateJsonData !=""&&sGetSiteTemplateJsonData !=null) {
                                                g.InitTableWithThis(g.SiteTemplatesData+siteTempId, sGetSiteTemplateJsonData);
                                            }

                                            try {
                                                // Filled data is saved only when the response's
                                                // "result" is "success". Site 7 with template 3
                                                // gives key g.FilledSiteTemplates + "7_3".
                                                sResult = g.function_GetURLOutput_JsonData((g.urlTodownloadSiteTemplatesData + "&OrgIdFrmMobile=" + g.sOrgId+"&SiteIdFrmMobile="+SiteId+"&TempIdFromMobile="+siteTempId+"&UserIdFromMobile="+g.sLoggedUserId));

                                                if(sResult !="") {
                                                    JSONObject jObjectJson = new JSONObject(sResult);

                                                    if(jObjectJson.get("result").equals("success") ) {
                                                        g.InitTableWithThis(g.FilledSiteTemplates + SiteId + "_" + siteTempId, sResult);
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            try {
                                                // Column list is keyed by template id alone, so the
                                                // same template on two sites shares one stored
                                                // entry, and the last site fetched wins.
                                                sResult = g.function_GetURLOutput_JsonData((g.urlToGetTemplateColumnList + "&OrgId=" + g.sOrgId+"&SiteId="+SiteId+"&TemplateID="+siteTempId+"&UserId="+g.sLoggedUserId));
                                                if(sResult !="") {
                                                    JSONObject jObjectJson = new JSONObject(sResult);

                                                    if(jObjectJson.get("result").equals("success") ) {
                                                        g.InitTableWithThis(g.TemplateColList + siteTempId, sResult);
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            try {
                                                // Key joins template id then site id with no
                                                // separator, so template 3 on site 7 gives
                                                // g.TemplateHTMLPath + "37".
                                                sResult = g.function_GetURLOutput_JsonData((g.urlToGetHTMLPathOfTemp + "&OrgId=" + g.sOrgId+"&SiteIdFromMobile="+SiteId+"&TempIdFromMobile="+siteTempId+"&UserId="+g.sLoggedUserId));
                                                if(sResult !="") {
                                                    JSONObject jObjectJson = new JSONObject(sResult);

                                                    if(jObjectJson.get("result").equals("success") ) {
                                                        g.InitTableWithThis(g.TemplateHTMLPath + siteTempId+SiteId, sResult);
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }

                                        // Site config is fetched once per site, after all its
                                        // templates, and stored under g.SiteTemplateConfig +
                                        // SiteId.
                                        try {
                                            Final_URL_String = g.urlToGetSiteTemplateConfig + "&OrgId=" + g.sOrgId + "&MemberId=" + g.sMemberId + "&SiteId=" + SiteId+"&Username="+g.sLoggedUserId;
                                            sResult = g.function_GetURLOutput_JsonData(Final_URL_String);
                                            if(sResult !="") {
                                                JSONObject jObjectJson = new JSONObject(sResult);

                                                if(jObjectJson.get("result").equals("success") ) {
                                                    g.InitTableWithThis(g.SiteTemplateConfig + SiteId, sResult);
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            // An exception outside the per-site try ends the task here and skips
                            // the terminologies download. onPostExecute still runs and dismisses
                            // the dialog.
                            return null;
                        }

                        try {
                            // Refreshed terminologies reach the labels only through
                            // setTerminologies, which this class calls from onCreate.
                            Final_URL_String = (g.urlToDownloadTerminologies+"&OrgId="+g.sOrgId+"&Username="+g.sLoggedUserId+"&MemberId="+g.sMemberId).replaceAll(" ", "%20");
                            sResult = g.function_GetURLOutput_JsonData(Final_URL_String);
                            Log.i("---------res---------",sResult);

                            if(sResult !=""&&sResult !=null) {
                                g.InitTableWithThis(g.Terminologies, sResult);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        // The toast helper posts to the UI thread, so it can be called from this
                        // worker thread.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        showToastAtCenter("Error in refreshing data");
                    }
                }
            } else {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Reached when there was no active network at the moment the task checked.
                showToastAtCenter("Please check your internet connection");
            }
            return null;
        }

        /**
         * Runs on the UI thread after doInBackground returns on any path. isShowing guards against
         * the dialog having already been dismissed by a failure branch.
         */
        @Override
        protected void onPostExecute(Void result) {

            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Deletes two folders under the external storage root, then opens Login and closes the menu.
     * Storage write permission is needed for the deletions.
     */
    public void ResetData()
    {

        Global g = (Global)getApplicationContext();
        File eventLink = new File(Environment.getExternalStorageDirectory()+"/EventLinkit");
        File docPath = new File(Environment.getExternalStorageDirectory()+"/EventLinkitDocuments");
        g.deleteRecursive(eventLink);
        g.deleteRecursive(docPath);
        intent= new Intent(MenuList.this,Login.class);
        startActivity(intent);
        finish();
    }
    /**
     * Each row of JsonString.Table maps an OldMenu label to a NewMenu text, and OldMenu is matched
     * case-insensitively against fixed labels. For example, {"OldMenu":"pending
     * jobs","NewMenu":"Tasks"} sets txtPendingJobs to "Tasks". Rows with unknown labels are
     * ignored, and the per-row try keeps one bad row from stopping the rest.
     */
    public void setTerminologies()
    {
        Global g = (Global)getApplicationContext();
        try{
            JSONObject jsonObjectMain ;
            String sCursorData= g.GetContentsGenTable(g.Terminologies);

            jsonObjectMain = new JSONObject(sCursorData);
            JSONObject jobj = jsonObjectMain.getJSONObject("JsonString");

            // Overwrites the shared g.jArrayTableData, which DownloadData's loops also read.
            g.jArrayTableData = jobj.getJSONArray("Table");

            if(g.jArrayTableData.length()>0) {
                for (int i = 0; i < g.jArrayTableData.length(); i++) {
                    try {
                        g.bGetPendingJobs = false;
                        JSONObject terminology = g.jArrayTableData.getJSONObject(i);
                        String sOldMenu = terminology.getString("OldMenu");
                        if(sOldMenu.equalsIgnoreCase("Feedback"))
                            txtFeedback.setText(terminology.getString("NewMenu"));
                        else if(sOldMenu.equalsIgnoreCase("Sites"))
                            txtFeedback.setText(terminology.getString("NewMenu"));
                        else if(sOldMenu.equalsIgnoreCase("Where is my team"))
                            txtMyTeam.setText(terminology.getString("NewMenu"));
                        else if(sOldMenu.equalsIgnoreCase("Pending Jobs"))
                            txtPendingJobs.setText(terminology.getString("NewMenu"));
                        else if(sOldMenu.equalsIgnoreCase("Completed Jobs"))
                            txtCompletedJobs.setText(terminology.getString("NewMenu"));
                        else if(sOldMenu.equalsIgnoreCase("Download Data"))
                            txtDownload.setText(terminology.getString("NewMenu"));
                        else if(sOldMenu.equalsIgnoreCase("Add your current location as new site"))
                            txtAddSites.setText(terminology.getString("NewMenu"));
                        else if(sOldMenu.equalsIgnoreCase("Post Question"))
                            txtPostQuestion.setText(terminology.getString("NewMenu"));
                        else if(sOldMenu.equalsIgnoreCase("Activity Feed"))
                            txtActivityFeed.setText(terminology.getString("NewMenu"));
                        else if(sOldMenu.equalsIgnoreCase("List Questions"))
                            txtListQuestion.setText(terminology.getString("NewMenu"));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the toast to the UI thread, so background code can call it; the toast is centred with
     * zero offsets and shown for the long duration.
     */
    public void showToastAtCenter(final String displayText)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast1 = Toast.makeText(MenuList.this, displayText, Toast.LENGTH_LONG);
                toast1.setGravity(Gravity.CENTER, 0, 0);
                toast1.show();
            }
        });
    }

    /**
     * Lint's log-tag length check is suppressed because one tag below is longer than the 23
     * characters that check allows.
     */
    @SuppressLint("LongLogTag")
    public void captureCurrentLocation() {
        Global g = (Global) getApplicationContext();
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = false;

        if (activeNetwork != null) { // connected to the internet
            if (activeNetwork.isConnected()) {
                isConnected = true;
            }
        }

        // Location is read only when online. If canGetLocation is false, g.latitude and
        // g.longitude keep their previous values.
        if (isConnected == true) {

            try {
                gps = new LocationUpdate(MenuList.this.getApplicationContext());
                if (gps.canGetLocation()) {
                    try {
                        // Coordinates are stored as strings on Global so other screens can read
                        // them.
                        g.latitude = String.valueOf(gps.getLatitude());
                        g.longitude = String.valueOf(gps.getLongitude());

                    } catch (Exception e) {
                        Log.i("Error....", e.toString());

                    }
                }
            } catch (Exception e1) {
                Log.i("Exception in Service :  ", "Exception :  " + e1.toString());
            }

        }
        else {
            // try to switch mobile data on through the hidden ConnectivityManager method
            try {
                final ConnectivityManager conman = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                // getDeclaredMethod throws NoSuchMethodException when the platform lacks this
                // method, and setAccessible is needed to call a non-public one. Any failure is
                // only logged.
                Method setMobileDataEnabledMethod = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", boolean.class);
                setMobileDataEnabledMethod.setAccessible(true);
                setMobileDataEnabledMethod.invoke(conman, true);
            } catch (Exception e) {
                Log.i("Exception Occured", "While Enabling Data Connection  " + e.toString());
            }
        }
    }

    /**
     * Offers only a Settings button and cannot be cancelled, so pressing Settings is the only way
     * to close it; that button opens the system location settings.
     */
    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                MenuList.this);

        // Setting Dialog Title
        alertDialog.setTitle("GPS settings");

        // Setting Dialog Message
        alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");

        // On pressing Settings button
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                MenuList.this.startActivity(intent);
            }
        });

        alertDialog.setCancelable(false);

        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * These lifecycle overrides only delegate to the superclass.
     */
    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

    }

    /**
     * Asks for confirmation before leaving; "no" just closes the dialog.
     */
    @Override
    public void onBackPressed() {

        new AlertDialog.Builder(this)
                .setTitle("Really Exit?")
                .setMessage("Are you sure you want to exit?")
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        // MenuList.super reaches AppCompatActivity's method from inside the
                        // anonymous listener. Calling this class's override instead would show the
                        // dialog again rather than finishing.
                        MenuList.super.onBackPressed();
                    }
                }).create().show();



    }
}
