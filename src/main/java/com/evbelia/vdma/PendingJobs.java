/*
 * Shows one of several HTML screens in a WebView and lets those pages read and write app-wide
 * state through the Global application object. onCreate picks a bundled asset page or a remote
 * feed URL from appState.sCurrentCall, then registers WebAppInterface under the name "android" so
 * page scripts can call it. Navigation to bundled assets or to the feed's own scheme, host and
 * port stays in the WebView, and any other link goes to an external app. Files picked through
 * showFileChooser come back in onActivityResult and are resolved into appState.arrFilePaths and
 * appState.arrFileNames, which the save methods later move and reset. Saving a task rebuilds the
 * pending and completed JSON tables and then restarts this activity so the page reloads.
 */
package com.evbelia.vdma;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PendingJobs extends AppCompatActivity {
    WebView webView;
    private ProgressDialog dialog;
    /**
     * Stays empty when sCurrentCall matches none of the seven cases in onCreate, and that empty
     * string is what the WebView is then asked to load; RedirectToTemplatesPage also overwrites
     * it.
     */
    String LoadingUrl = "";
    Intent intent;
    /**
     * Only INTERNET is listed, and this array is all that CheckPermission asks for.
     */
    String[] PERMISSIONS = {
            Manifest.permission.INTERNET
    };
    /**
     * Request code sent with the permission request so a result callback could tell it apart from
     * other requests.
     */
    int PERMISSION_ALL = 1;
    String latitude;
    String longitude;
    String prevLat = "";
    String prevLon = "";
    /**
     * Overwritten for each picked file in onActivityResult, so after a multi-select it holds only
     * the last resolved path; the full set lives in appState.arrFilePaths.
     */
    String sFilePath = "";
    /**
     * Like sFilePath, this keeps only the last file name resolved; each name is also added to
     * appState.arrFileNames in the same order as its path.
     */
    String sFileName = "";
    public static final int progress_sync_masters = 4;

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending_jobs);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("VDMA India Events");
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        // The cast works only when the manifest's application class is Global; each method here
        // reaches shared state the same way.
        Global appState = ((Global) getApplicationContext());
        webView = (WebView) findViewById(R.id.webview_pendingjobs);
        CheckPermission();
        // sCurrentCall must be set before this activity starts, because calling equalsIgnoreCase
        // on a null value throws here before any page loads.
        if (appState.sCurrentCall.equalsIgnoreCase("PendingJobs")) {
            LoadingUrl = "file:///android_asset/Froms/PendingTaskForMe.html";
        }
        else if (appState.sCurrentCall.equalsIgnoreCase("CompletedJobs")) {
            LoadingUrl = "file:///android_asset/Froms/CompletedTask.html";
        }
        else if (appState.sCurrentCall.equalsIgnoreCase("Sites")) {
            // Sites passes only OrgId, while SiteData and QuestionsList load the same page with
            // currentCall added, so the page can tell the three callers apart by the query string.
            LoadingUrl = "file:///android_asset/Froms/SiteList.html?OrgId=" + appState.sOrgId;
        }
        else if (appState.sCurrentCall.equalsIgnoreCase("SiteData")) {
            LoadingUrl = "file:///android_asset/Froms/SiteList.html?OrgId=" + appState.sOrgId + "&currentCall=" + appState.sCurrentCall;
        }
        else if (appState.sCurrentCall.equalsIgnoreCase("QuestionsList")) {
            LoadingUrl = "file:///android_asset/Froms/SiteList.html?OrgId=" + appState.sOrgId + "&currentCall=" + appState.sCurrentCall;
        }
        else if (appState.sCurrentCall.equalsIgnoreCase("PostQuestion")) {
            LoadingUrl = "file:///android_asset/Froms/Sites.html?OrgId=" + appState.sOrgId + "&currentCall=" + appState.sCurrentCall;
        }
        else if (appState.sCurrentCall.equalsIgnoreCase("ActivityFeed")) {
            // Unlike the other branches this one loads a remote page; the parameters are added
            // with '&' straight after whatever GetActivityFeed holds.
            LoadingUrl = appState.GetActivityFeed + "&OrgId=" + appState.sOrgId + "&MemeberId=" + appState.sMemberId + "&Username=" + appState.sUserId;
            // Only spaces are encoded, and replaceAll treats " " as a literal regex. A user id of
            // "A B" becomes "A%20B", while other reserved characters pass through unchanged.
            LoadingUrl = LoadingUrl.replaceAll(" ", "%20");
        }
        webView.loadUrl(LoadingUrl);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // Returning false lets the WebView load the page itself, so asset pages and feed
                // pages keep their back history.
                if (isAppPage(uri)) {
                    return false;
                }
                try {
                    // Anything else is handed to whichever app handles ACTION_VIEW. If none does,
                    // the exception is printed and true is still returned, so the WebView never
                    // loads that URL.
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebContentsDebuggingEnabled(true);
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(false);
        // Enable file system access
        webView.getSettings().setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        // Pages reach this object as window.android. On API 17 and later only methods marked
        // @JavascriptInterface are visible to them.
        webView.addJavascriptInterface(new WebAppInterface(this), "android");

    }

    private boolean isAppPage(Uri uri) {
        String path = uri.getPath();
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return path != null && path.startsWith("/android_asset/") && !path.contains("..");
        }
        Global appState = ((Global) getApplicationContext());
        Uri feed = Uri.parse(appState.GetActivityFeed);
        return feed.getScheme() != null && feed.getScheme().equalsIgnoreCase(uri.getScheme())
                && feed.getHost() != null && feed.getHost().equalsIgnoreCase(uri.getHost())
                && feed.getPort() == uri.getPort();
    }

    public void CheckPermission() {
        if (!hasPermissions(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(
                    this, // Activity
                    PERMISSIONS, // Permission array
                    PERMISSION_ALL // Unique int for identifying request
            );
        }
    }

    /**
     * Returns true at once below Android M, or when context or permissions is null, without
     * checking anything. Otherwise it returns false at the first permission not granted, so true
     * means every listed permission is held.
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
     * Reads the template table stored for one site, sets isFilled to "yes" on rows whose
     * TemplateId equals sTempId and whose isFilled was "no", and writes the whole table back under
     * the same key. For rows {TemplateId "5", isFilled "no"} and {TemplateId "7", isFilled "no"}
     * with sTempId "5", only the first changes. It also replaces appState.jArrayTableData and
     * clears bGetPendingJobs when the table has rows.
     */
    public void CheckAndMarkFilledTemplate(String sTempId, String sSiteId) {
        Global appState = ((Global) getApplicationContext());
        StringBuilder sbTable_SiteTemplateTable = new StringBuilder();
        try {
            String sJsonResultString_SiteTemplateTable = appState.GetContentsGenTable(appState.SiteTemplateConfig + sSiteId);
            if (sJsonResultString_SiteTemplateTable != "") {
                sbTable_SiteTemplateTable.append("{ \"result\": \"success\", \"JsonString\": { \"Table\": [");
                JSONObject jsonObject_SiteTemplateTable = new JSONObject(sJsonResultString_SiteTemplateTable);
                JSONObject jsonObject2_SiteTemplateTable = jsonObject_SiteTemplateTable.getJSONObject("JsonString");
                appState.jArrayTableData = jsonObject2_SiteTemplateTable.getJSONArray("Table");
                if (appState.jArrayTableData.length() > 0) {
                    appState.bGetPendingJobs = false;
                    for (int i = 0; i < appState.jArrayTableData.length(); i++) {
                        try {
                            // getString throws for a row missing TemplateId, isOneTime or
                            // isFilled. The inner catch then drops that row from the rebuilt table
                            // and moves on.
                            JSONObject templateRow = appState.jArrayTableData.getJSONObject(i);
                            String sTempId_SiteTemplateTable = templateRow.getString("TemplateId");
                            String sIsOneTime_SiteTemplateTable = templateRow.getString("isOneTime");
                            String sIsFilled_SiteTemplateTable = templateRow.getString("isFilled");
                            if (sTempId_SiteTemplateTable.equals(sTempId) && sIsFilled_SiteTemplateTable.equalsIgnoreCase("no")) {
                                // put changes the parsed row object in place, so the branch below
                                // appends the marked row itself; both branches add every readable
                                // row, and only the flag differs.
                                templateRow.put("isFilled", "yes");
                                if (i == 0) {
                                    sbTable_SiteTemplateTable.append(templateRow);
                                } else {
                                    sbTable_SiteTemplateTable.append(",");
                                    sbTable_SiteTemplateTable.append(templateRow);
                                }
                            } else {
                                if (i == 0) {
                                    sbTable_SiteTemplateTable.append(templateRow);
                                } else {
                                    sbTable_SiteTemplateTable.append(",");
                                    sbTable_SiteTemplateTable.append(templateRow);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The rebuilt text uses the same result/JsonString/Table envelope it was read
                // from, so an empty source table is written back as "Table": [].
                sbTable_SiteTemplateTable.append("] } }");
                String sNewData_SiteTemplateTable = sbTable_SiteTemplateTable.toString();
                if (sNewData_SiteTemplateTable != "" && sNewData_SiteTemplateTable != null) {
                    appState.InitTableWithThis(appState.SiteTemplateConfig + sSiteId, sNewData_SiteTemplateTable);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins every row of the completed-task table as "{...},{...}" with no surrounding brackets.
     * It returns "" when the table is empty or cannot be parsed, so saveTaskData can prefix more
     * rows and then wrap them. Like the other readers, it replaces appState.jArrayTableData.
     */
    public String getCompletedTaskData() {
        String sCompletedTaskData = "";
        Global appState = ((Global) getApplicationContext());
        try {
            String sJsonResultString = appState.GetContentsGenTable(appState.CompletedTaskData);
            if (sJsonResultString != "") {
                JSONObject jsonObject = new JSONObject(sJsonResultString);
                JSONObject jsonObject2 = jsonObject.getJSONObject("JsonString");
                appState.jArrayTableData = jsonObject2.getJSONArray("Table");
                try {
                    if (appState.jArrayTableData.length() > 0) {
                        for (int i = 0; i < appState.jArrayTableData.length(); i++) {
                            try {
                                JSONObject jobj = appState.jArrayTableData.getJSONObject(i);
                                if (sCompletedTaskData.equals("")) {
                                    sCompletedTaskData = jobj.toString();
                                } else {
                                    sCompletedTaskData = sCompletedTaskData + "," + jobj.toString();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sCompletedTaskData;
    }

    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(PendingJobs.this);
        alertDialog.setTitle("GPS settings");
        alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });
        // Not cancelable and given only a positive button, so the dialog closes only when the user
        // taps Settings and leaves for the location settings screen.
        alertDialog.setCancelable(false);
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

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Asks for content of any MIME type with multi-select allowed. Several picks come back as
     * ClipData and a single pick as getData, and request code 11 is what onActivityResult matches
     * on.
     */
    public void showFileChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(Intent.createChooser(intent, "Choose a file"), 11);
    }

    /**
     * Reads the MediaStore DATA column from the first row of the query. If the query fails, the
     * cursor is null, or the column is absent (so getColumnIndex is -1), the exception is caught
     * and the URI's own string is returned in place of a path.
     */
    public String getRealPathFromURI(Uri contentUri) {
        try {
            Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
            cursor.moveToFirst();
            String document_id = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            cursor.close();
            return document_id;
        } catch (Exception e) {
            e.printStackTrace();
            return String.valueOf(contentUri);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both lists are reset before resultCode is checked, so a cancelled pick also drops files
        // chosen earlier that had not yet been saved.
        if (requestCode == 11) {
            Global appState = ((Global) getApplicationContext());
            appState.arrFilePaths = new ArrayList<>();
            appState.arrFileNames = new ArrayList<>();
            appState.CreateOutputDirectoryOnSdCard();
            if (resultCode == RESULT_OK) {
                String sExternalStorage = String.valueOf(Environment.getExternalStorageDirectory());
                Log.i("EXTERNAL_STORAGE", sExternalStorage);
                String sSecondaryStorage = System.getenv("SECONDARY_STORAGE");
                Log.i("SECONDARY_STORAGE", String.valueOf(sSecondaryStorage));
                int count = 0;
                if (data.getClipData() != null) {
                    count = data.getClipData().getItemCount();
                    for (int i = 0; i < count; i++) {
                        Uri uri = data.getClipData().getItemAt(i).getUri();
                        String strURIData = String.valueOf(uri);
                        // The last '/' segment of the URI string decides the route: if it has a
                        // '.', the decoded path is split at ':'; otherwise the path is looked up
                        // through getRealPathFromURI.
                        String str_Array_UiData[] = appState.split(strURIData, "/");
                        String strlastval = str_Array_UiData[str_Array_UiData.length - 1];
                        if (strlastval.contains(".")) {
                            String strPath = uri.getPath();
                            // A decoded path such as /document/primary:Download/report.pdf splits
                            // into "/document/primary" and "Download/report.pdf", giving the
                            // external-storage root plus "/Download/report.pdf" and the name
                            // "report.pdf".
                            String sCompletePath[] = appState.split(strPath, ":");
                            if (sCompletePath.length >= 2) {
                                if (android.os.Build.VERSION.SDK_INT >= 19) {
                                    // getExternalFilesDirs gives the app folder on each volume,
                                    // with entry 0 on primary storage and entry 1 on removable
                                    // storage when one is mounted. The path prefix is rebuilt from
                                    // those folders.
                                    File[] f = getExternalFilesDirs(null);
                                    if (sCompletePath[0].equalsIgnoreCase("/document/primary")) {
                                        sFilePath = sExternalStorage + "/" + sCompletePath[1];
                                        appState.arrFilePaths.add(sFilePath);
                                    } else if (f.length >= 1) {
                                        if (f.length < 2 || f[1] == null) {
                                            String sSDCardURIData = String.valueOf(f[0]);
                                            String str_SDCardURIData[] = appState.split(sSDCardURIData, "/");
                                            Log.i("-------", String.valueOf(str_SDCardURIData.length));
                                            // With no second volume, the first three segments of
                                            // f[0] are kept. For
                                            // /storage/emulated/0/Android/data/... that gives
                                            // "/storage/emulated/0/" followed by the part after
                                            // the colon.
                                            sFilePath = "/" + str_SDCardURIData[1] + "/" + str_SDCardURIData[2] + "/" + str_SDCardURIData[3] + "/" + sCompletePath[1];
                                            appState.arrFilePaths.add(sFilePath);
                                        } else {
                                            String sSDCardURIData = String.valueOf(f[1]);
                                            String str_SDCardURIData[] = appState.split(sSDCardURIData, "/");
                                            Log.i("-------", String.valueOf(str_SDCardURIData.length));
                                            // With a second volume, only its first two segments
                                            // are kept. For /storage/1234-ABCD/Android/data/...
                                            // that gives "/storage/1234-ABCD/" followed by the
                                            // part after the colon.
                                            sFilePath = "/" + str_SDCardURIData[1] + "/" + str_SDCardURIData[2] + "/" + sCompletePath[1];
                                            appState.arrFilePaths.add(sFilePath);
                                        }
                                    }
                                } else {
                                    if (sCompletePath[0].equalsIgnoreCase("/document/primary")) {
                                        sFilePath = sExternalStorage + "/" + sCompletePath[1];
                                    } else {
                                        // Below API 19, non-primary picks are placed under the
                                        // SECONDARY_STORAGE environment value logged above.
                                        sFilePath = sSecondaryStorage + "/" + sCompletePath[1];
                                    }
                                    appState.arrFilePaths.add(sFilePath);
                                }
                                String sSplitFileName[] = appState.split(sCompletePath[1], "/");
                                sFileName = sSplitFileName[sSplitFileName.length - 1];
                                appState.arrFileNames.add(sFileName);
                            } else {
                                // A path with no ':' goes to appState.addPickedFile as it is, and
                                // this branch adds no name to arrFileNames itself.
                                appState.addPickedFile(strPath);
                            }
                        } else {
                            // Each path and its name are added together, so arrFilePaths and
                            // arrFileNames stay paired by index for the move loops.
                            String filePath = getRealPathFromURI(uri);
                            appState.arrFilePaths.add(filePath);
                            String sSplitFileName[] = appState.split(filePath, "/");
                            sFileName = sSplitFileName[sSplitFileName.length - 1];
                            appState.arrFileNames.add(sFileName);
                        }
                    }
                } else if (data.getData() != null) { //Getting single selected Image from gallery
                    Uri uri = data.getData();
                    String strURIData = String.valueOf(uri);
                    String str_Array_UiData[] = appState.split(strURIData, "/");
                    String strlastval = str_Array_UiData[str_Array_UiData.length - 1];
                    if (strlastval.contains(".")) {
                        String strPath = uri.getPath();
                        String sCompletePath[] = appState.split(strPath, ":");
                        if (sCompletePath.length >= 2) {
                            if (android.os.Build.VERSION.SDK_INT >= 19) {
                                File[] f = getExternalFilesDirs(null);
                                if (sCompletePath[0].equalsIgnoreCase("/document/primary")) {
                                    sFilePath = sExternalStorage + "/" + sCompletePath[1];
                                    appState.arrFilePaths.add(sFilePath);
                                } else if (sCompletePath[0].equalsIgnoreCase("/document/image")) {
                                    sFilePath = sExternalStorage + sCompletePath[0] + "/" + sCompletePath[1];
                                    appState.arrFilePaths.add(sFilePath);
                                } else if (f.length >= 1) {
                                    if (f.length < 2 || f[1] == null) {
                                        String sSDCardURIData = String.valueOf(f[0]);
                                        String str_SDCardURIData[] = appState.split(sSDCardURIData, "/");
                                        Log.i("-------", String.valueOf(str_SDCardURIData.length));
                                        sFilePath = "/" + str_SDCardURIData[1] + "/" + str_SDCardURIData[2] + "/" + str_SDCardURIData[3] + "/" + sCompletePath[1];
                                        appState.arrFilePaths.add(sFilePath);
                                    } else {
                                        String sSDCardURIData = String.valueOf(f[1]);
                                        String str_SDCardURIData[] = appState.split(sSDCardURIData, "/");
                                        Log.i("-------", String.valueOf(str_SDCardURIData.length));
                                        sFilePath = "/" + str_SDCardURIData[1] + "/" + str_SDCardURIData[2] + "/" + sCompletePath[1];
                                        appState.arrFilePaths.add(sFilePath);
                                    }
                                }
                            } else {
                                if (sCompletePath[0].equalsIgnoreCase("/document/primary")) {
                                    sFilePath = sExternalStorage + "/" + sCompletePath[1];
                                } else {
                                    sFilePath = sSecondaryStorage + "/" + sCompletePath[1];
                                }
                                appState.arrFilePaths.add(sFilePath);
                            }
                            String sSplitFileName[] = appState.split(sCompletePath[1], "/");
                            sFileName = sSplitFileName[sSplitFileName.length - 1];
                            appState.arrFileNames.add(sFileName);
                        } else {
                            appState.addPickedFile(strPath);
                        }
                    } else {
                        String filePath = getRealPathFromURI(uri);
                        appState.arrFilePaths.add(filePath);
                        String sSplitFileName[] = appState.split(filePath, "/");
                        sFileName = sSplitFileName[sSplitFileName.length - 1];
                        appState.arrFileNames.add(sFileName);
                    }
                    Log.i("", "");
                }
                // A template id of "-1", set through openFileViewer, moves the files right away
                // and shows one toast per file. Any other id leaves the lists for saveTemplateData
                // or saveSiteTemplateData, which move the files and then reset the lists.
                if (appState.sCurrentTemplateId.equalsIgnoreCase("-1") && appState.arrFileNames.size() > 0) {
                    for (int i = 0; i < appState.arrFileNames.size(); i++) {
                        appState.moveFile(appState.arrFilePaths.get(i), appState.arrFileNames.get(i), appState.outputPath, appState.sCurrentTemplateId);
                        Toast.makeText(this, "Saved Successfully", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView's history. Only when no earlier page is left does it open
        // MenuList and finish this activity, and returning true consumes the key either way.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                intent = new Intent(PendingJobs.this, MenuList.class);
                startActivity(intent);
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.logorightside_menu, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Handles back requests that do not arrive through onKeyDown. It always leaves for
        // MenuList and ignores the WebView's history.
        intent = new Intent(PendingJobs.this, MenuList.class);
        startActivity(intent);
        finish();
    }

    /* Bridge exposed to the web pages as "android" */
    public class WebAppInterface {
        /**
         * Methods of this bridge are called from page script on the WebView's own bridge thread,
         * not on the UI thread.
         */
        Context mContext;
        /**
         * Set when the bridge is built in onCreate, from the outer activity's application context.
         */
        Global appState =((Global) getApplicationContext());
        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        /**
         * A null or empty argument leaves the stored value alone. For example, ("12", "", "u1",
         * null) updates only sOrgId and sLoggedUserId.
         */
        @JavascriptInterface
        public void setGlobalValuesAfterLogin(String sOrgId, String sOrgName, String sUserId, String sUserName) {
            if(sOrgId!= null && !sOrgId.equals("")) {
                appState.sOrgId = sOrgId;
            }
            if(sOrgName!= null && !sOrgName.equals("")) {
                appState.sOrgName = sOrgName;
            }
            if(sUserId!= null && !sUserId.equals("")) {
                appState.sLoggedUserId = sUserId;
            }
            if(sUserName!= null && !sUserName.equals("")) {
                appState.sLoggedUserName = sUserName;
            }
        }
        @JavascriptInterface
        public String getPendingJobsFromMobile() {
            String sPendingJobs = "";
            // Returns the stored pending-jobs text as it is, unparsed, so the page does its own
            // JSON parsing.
            sPendingJobs = appState.GetContentsGenTable(appState.PendingJobs);
            return sPendingJobs;
        }

        @JavascriptInterface
        public String getOrgId() {
            return appState.sOrgId;
        }

        @JavascriptInterface
        public String getLoggedUserId() {
            return appState.sLoggedUserId;
        }

        @JavascriptInterface
        public String getMemberId() {
            return appState.sMemberId;
        }

        @JavascriptInterface
        public String getTemplateData(String sTemplateID) {
            String s = "";
            // The key is the Template prefix followed directly by the id, with no separator.
            s = appState.Template + sTemplateID;
            String sTemplate = appState.GetContentsGenTable(s);
            return sTemplate;
        }
        @JavascriptInterface
        public String getCompletdTaskData() {
            String sCompletedTaskData = "";
           sCompletedTaskData = appState.GetContentsGenTable(appState.CompletedTaskData);
            return sCompletedTaskData;
        }
        @JavascriptInterface
        public String getSitesData() {
            String sSiteData = "";
            sSiteData = appState.GetContentsGenTable(appState.Sites);
            return sSiteData;
        }
        /**
         * "LocalSites" holds site ids separated by '~'. Each id's entry, stored under "LS" plus
         * the id, is joined with commas and wrapped in brackets. A value such as "3~8" gives
         * "[<LS3>,<LS8>]", while a single "3" with no '~', or a value that starts with '~', gives
         * "[]".
         */
        @JavascriptInterface
        public String getLocalSites() {
            String sLSites = "", sLS = "";
            sLS = appState.GetContentsGenTable("LocalSites");
            if (!sLS.trim().equals("")) {
                if (sLS.indexOf("~") > 0) {
                    String[] arrLS = appState.split(sLS, "~");
                    if (arrLS.length > 0) {
                        for (int i = 0; i < arrLS.length; i++) {
                            if (sLSites.equalsIgnoreCase("")) {
                                sLSites = appState.GetContentsGenTable("LS" + arrLS[i]);
                            } else {
                                sLSites = sLSites + "," + appState.GetContentsGenTable("LS" + arrLS[i]);
                            }
                        }
                    }
                }
            }
            sLSites = "[" + sLSites + "]";
            return sLSites;
        }
        /**
         * Unlike setGlobalValuesAfterLogin, this stores every argument as given, null included.
         * getSitesTemplateData later reads sSelectedSiteId.
         */
        @JavascriptInterface
        public void setSelectedSiteId(String sSelectedSiteId, String sSelectedSiteName, String sLocalSiteId) {
            appState.sSelectedSiteId = sSelectedSiteId;
            appState.sSelectedSiteName = sSelectedSiteName;
            appState.sLocalSiteId = sLocalSiteId;
        }
        @JavascriptInterface
        public void postQuestion(String sSelectedSiteId, String sSelectedSiteName) {
            appState.sSelectedSiteId = sSelectedSiteId;
            appState.sSelectedSiteName = sSelectedSiteName;
            // The selection is saved in appState before switching, and this activity finishes so
            // back from the next screen does not return here.
            intent = new Intent(PendingJobs.this, PostQuestion.class);
            startActivity(intent);
            finish();
        }
        @JavascriptInterface
        public void getQuestions(String sSelectedSiteId, String sSelectedSiteName) {
            appState.sSelectedSiteId = sSelectedSiteId;
            appState.sSelectedSiteName = sSelectedSiteName;
            intent = new Intent(PendingJobs.this, QuestionsList.class);
            startActivity(intent);
            finish();
        }

        @JavascriptInterface
        public String getTerminologies() {
            String sTerminologies = "";
            sTerminologies = appState.GetContentsGenTable(appState.Terminologies);
            return sTerminologies;
        }
        @JavascriptInterface
        public String getSiteTemplateConfig(String sSId) {
            String sSiteTemplateConfig = "";
            // The key is SiteTemplateConfig plus the site id, the same key
            // CheckAndMarkFilledTemplate rewrites, so a page reading it after a save sees the
            // updated isFilled flags.
            sSiteTemplateConfig = appState.GetContentsGenTable(appState.SiteTemplateConfig + sSId);
            return sSiteTemplateConfig;
        }

        @JavascriptInterface
        public String getSitesTemplateData() {
            String sSiteTemplate = "";
            // Depends on sSelectedSiteId having been set earlier through setSelectedSiteId,
            // postQuestion or getQuestions; the page passes no site id here.
            sSiteTemplate = appState.GetContentsGenTable(appState.SiteTemplates + appState.sSelectedSiteId);
            return sSiteTemplate;
        }

        @JavascriptInterface
        public String getFilledSitesTemplateData(String sSId, String sTId) {
            String sFSiteTemplate = "";
            // The key joins site and template with '_': site "12" and template "5" read
            // FilledSiteTemplates + "12_5".
            sFSiteTemplate = appState.GetContentsGenTable(appState.FilledSiteTemplates + sSId + "_" + sTId);
            return sFSiteTemplate;
        }
        @JavascriptInterface
        public String getTempColList(String sTempId) {
            String sTempCol = "";
            sTempCol = appState.GetContentsGenTable(appState.TemplateColList + sTempId);
            return sTempCol;
        }
        @JavascriptInterface
        public String getSiteTemplateFormData(String sTeId) {
            String sSiteTemplateData = "";
            sSiteTemplateData = appState.GetContentsGenTable(appState.SiteTemplatesData + sTeId);
            return sSiteTemplateData;
        }
        @JavascriptInterface
        public void generateLocalMobileId() {
            // Must run before saveSiteTemplateData so the saved record carries a fresh id.
            // Otherwise that save reuses whatever sCurrentGuidID already holds.
            appState.sCurrentGuidID = appState.generateGuidID();
            Log.i("Local Mobile Id-", appState.sCurrentGuidID);
        }

        @JavascriptInterface
        public String getCurrentLocalMobileId() {
            return appState.sCurrentGuidID;
        }

        @JavascriptInterface
        public void openFileViewer(String sCurrentTemplateId) {
            // The template id is stored before the chooser opens because onActivityResult reads it
            // to decide between moving files at once ("-1") and keeping them for a later save.
            appState.sCurrentTemplateId = sCurrentTemplateId;
            showFileChooser();
        }

        @JavascriptInterface
        public void openFileViewer_ForSiteOtherDocs(String sCurrentTemplateId) {
            appState.sCurrentTemplateId = sCurrentTemplateId;
            // Stores the template id like openFileViewer but hands picking to
            // SelectionForDocument, finishing this activity.
            intent = new Intent(PendingJobs.this, SelectionForDocument.class);
            startActivity(intent);
            finish();
        }

        public void RedirectToTemplatesPage() {
            LoadingUrl = "file:///android_asset/Froms/SiteEquipment.html";
            webView.loadUrl(LoadingUrl);
        }
        @JavascriptInterface
        public void saveTaskData(String sId, String sTId, String snewData) {
            String sJsonResultString = "";
            String sPendingJobs = "";
            try {
                sJsonResultString = appState.GetContentsGenTable(appState.SavedTaskData);
                // New entries are appended after the existing text with '~' after each one. Saving
                // "A" then "B" leaves "A~B~".
                snewData = sJsonResultString + snewData + "~";
                appState.InitTableWithThis(appState.SavedTaskData, snewData);

                // Completed rows are read before the pending table is parsed, because both reads
                // replace appState.jArrayTableData.
                String sCompletedTaskData = getCompletedTaskData();
                String sPendingJobsJson = appState.GetContentsGenTable(appState.PendingJobs);

                // An empty or unparsable pending table throws here. The save above is already
                // written, but the outer catch skips the rebuild and the toast.
                JSONObject jsonObject_ = new JSONObject(sPendingJobsJson);
                JSONObject jsonObject2 = jsonObject_.getJSONObject("JsonString");
                appState.jArrayTableData = jsonObject2.getJSONArray("Table");

                try {
                    if (appState.jArrayTableData.length() > 0) {
                        // Move the saved task to the completed list, keep the rest as pending
                        for (int i = 0; i < appState.jArrayTableData.length(); i++) {
                            try {
                                JSONObject jobj = appState.jArrayTableData.getJSONObject(i);
                                // Every row whose TaskID equals sTId moves to completed, and all
                                // other rows stay pending. With pending TaskIDs 1, 2 and 3 and
                                // sTId "2", pending keeps 1 and 3 while completed gains 2.
                                if (jobj.getString("TaskID").equals(sTId)) {
                                    if (sCompletedTaskData.equals("")) {
                                        sCompletedTaskData = jobj.toString();
                                    } else {
                                        sCompletedTaskData = sCompletedTaskData + "," + jobj.toString();
                                    }
                                } else {
                                    if (sPendingJobs.equals("")) {
                                        sPendingJobs = jobj.toString();
                                    } else {
                                        sPendingJobs = sPendingJobs + "," + jobj.toString();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (sPendingJobs.equals("")) {
                            // When no pending rows remain, the table is stored as an empty string
                            // rather than an empty JSON table. getCompletedTaskData skips empty
                            // text the same way when it reads the completed table.
                            appState.InitTableWithThis(appState.PendingJobs, "");
                        } else {
                            String sFinalData = "{\"result\":\"success\",\"JsonString\":{\"Table\":[" + sPendingJobs + "]}}";
                            appState.InitTableWithThis(appState.PendingJobs, sFinalData);
                        }
                        if (sCompletedTaskData.equals("")) {
                            appState.InitTableWithThis(appState.CompletedTaskData, "");
                        } else {
                            String sFinalData = "{\"result\":\"success\",\"JsonString\":{\"Table\":[" + sCompletedTaskData + "]}}";
                            appState.InitTableWithThis(appState.CompletedTaskData, sFinalData);
                        }

                        // Restarting this activity reloads the page from the rewritten tables.
                        // This only happens when the pending table had rows.
                        intent = new Intent(PendingJobs.this, PendingJobs.class);
                        startActivity(intent);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Toast.makeText(PendingJobs.this, "Saved Successfully", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        @JavascriptInterface
        public void saveTemplateData(String sId, String sTId, String snewData, String sSId, String sSTName) {
            String sJsonResultString = "";
            try {
                sJsonResultString = appState.GetContentsGenTable(appState.SavedTemplateData);
                snewData = sJsonResultString + snewData + "~";
                appState.InitTableWithThis(appState.SavedTemplateData, snewData);
                // Files picked earlier are moved with the site id and site template name. The
                // lists are then replaced with empty ones, so the same files are not moved again
                // by a later save.
                if (appState.arrFileNames.size() > 0) {
                    for (int i = 0; i < appState.arrFileNames.size(); i++) {
                        appState.moveFile_PendingJobs(appState.arrFilePaths.get(i), appState.arrFileNames.get(i), appState.outputPath, appState.sCurrentTemplateId, sSId, sSTName);
                    }
                    appState.arrFilePaths = new ArrayList<>();
                    appState.arrFileNames = new ArrayList<>();
                }
                Toast.makeText(PendingJobs.this, "Saved Successfully", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        @JavascriptInterface
        public void saveSiteTemplateData(String sId, String sTId, String snewData, String sSId, String sSTName) {
            String sJsonResultString = "";
            try {
                sJsonResultString = appState.GetContentsGenTable(appState.SavedSiteTemplateData);
                // Each entry is prefixed with the current local mobile id and '#'. With id "g1"
                // and data "{...}", the text "g1#{...}~" is appended.
                snewData = sJsonResultString + appState.sCurrentGuidID + "#" + snewData + "~";
                appState.InitTableWithThis(appState.SavedSiteTemplateData, snewData);
                if (appState.arrFileNames.size() > 0) {
                    for (int i = 0; i < appState.arrFileNames.size(); i++) {
                        appState.moveFile(appState.arrFilePaths.get(i), appState.arrFileNames.get(i), appState.outputPath, appState.sCurrentTemplateId);
                    }
                    appState.arrFilePaths = new ArrayList<>();
                    appState.arrFileNames = new ArrayList<>();
                }
                // After saving, the site's template row is marked filled. For the Registration
                // template, RegTempStatus is also set, and getRegTempStatus later returns it.
                CheckAndMarkFilledTemplate(sTId, sSId);
                if(sSTName.trim().equalsIgnoreCase("Registration")){
                    appState.InitTableWithThis(appState.RegTempStatus, "Filled");
                }
                Toast.makeText(PendingJobs.this, "Saved Successfully", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        /**
         * The name is trimmed and compared case-insensitively. Each of the four known names sets
         * its own status key to "Filled" and shows a vote or save toast, while any other name only
         * marks the template and shows "Saved Successfully".
         */
        @JavascriptInterface
        public void CheckAndMarkFilledTemplate_JavaScript(String sTId, String sSId, String sSTName, String sFormDesign) {
            CheckAndMarkFilledTemplate(sTId, sSId);
            if(sSTName.trim().equalsIgnoreCase("Registration")){
                appState.InitTableWithThis(appState.RegTempStatus, "Filled");
                Toast.makeText(PendingJobs.this, "Saved Successfully", Toast.LENGTH_LONG).show();
            }else if(sSTName.trim().equalsIgnoreCase("Panel discussion 1")){
                appState.InitTableWithThis(appState.PD1TempStatus, "Filled");
                Toast.makeText(PendingJobs.this, "Tank You for your Vote", Toast.LENGTH_LONG).show();
            }else if(sSTName.trim().equalsIgnoreCase("Panel discussion 2")){
                appState.InitTableWithThis(appState.PD2TempStatus, "Filled");
                Toast.makeText(PendingJobs.this, "Tank You for your Vote", Toast.LENGTH_LONG).show();
            }else if(sSTName.trim().equalsIgnoreCase("1st VDMA Robotics + Automation Innovation Awards")){
                appState.InitTableWithThis(appState.AwardTempStatus, "Filled");
                Toast.makeText(PendingJobs.this, "Tank You for your Vote", Toast.LENGTH_LONG).show();
            }
            else{
                Toast.makeText(PendingJobs.this, "Saved Successfully", Toast.LENGTH_LONG).show();
            }
        }
        @JavascriptInterface
        public void saveTemplateDataInTempTable(String sSId, String sTId, String snewData) {
            String sJsonResultString = "";
            sJsonResultString = appState.GetContentsGenTable(appState.SavedSiteTemplateData_Tbl);
            // Appends "site#template#data~", so the entry for site "12", template "5" and data
            // "{...}" is "12#5#{...}~".
            snewData = sJsonResultString + sSId + "#" + sTId + "#" + snewData + "~";
            appState.InitTableWithThis(appState.SavedSiteTemplateData_Tbl, snewData);
        }
        @JavascriptInterface
        public String GetTempHTMLPath(String sJFileName, String sideSpecificId) {
            String sJFilePath = "";
            // The key is TemplateHTMLPath followed directly by the file name and the id, with no
            // separator.
            sJFilePath = appState.GetContentsGenTable(appState.TemplateHTMLPath + sJFileName + sideSpecificId);
            return sJFilePath;
        }
        @JavascriptInterface
        public String getRegTempStatus() {
            String sRegTempStatus = "";
            sRegTempStatus = appState.GetContentsGenTable(appState.RegTempStatus);
            return sRegTempStatus;
        }
        @JavascriptInterface
        public String getPD1TempStatus() {
            String sPD1TempStatus = "";
            sPD1TempStatus = appState.GetContentsGenTable(appState.PD1TempStatus);
            return sPD1TempStatus;
        }
        @JavascriptInterface
        public String getPD2TempStatus() {
            String sPD2TempStatus = "";
            sPD2TempStatus = appState.GetContentsGenTable(appState.PD2TempStatus);
            return sPD2TempStatus;
        }
        @JavascriptInterface
        public String getAwardTempStatus() {
            String sAwardTempStatus = "";
            sAwardTempStatus = appState.GetContentsGenTable(appState.AwardTempStatus);
            return sAwardTempStatus;
        }

        /**
         * Maps a page key to a field of the session JSON. Checks are case-insensitive, and an
         * unknown key returns "". "TelephoneNo" and "MobileNo" both return MobileNo.
         */
        @JavascriptInterface
        public String getSessionValueFromAndroid(String sKey) {
            String sReturnValue = "";
            try {
                if (sKey.equalsIgnoreCase("Username")) {
                    // JSONObject.get throws for a missing field, and a null session object throws
                    // too. The empty catch then returns whatever sReturnValue held, which is ""
                    // because at most one key matches.
                    sReturnValue = String.valueOf(appState.jsonObjectSessionValues.get("EmailId"));
                }
                if (sKey.equalsIgnoreCase("FirstName")) {
                    sReturnValue = String.valueOf(appState.jsonObjectSessionValues.get("FirstName"));
                }
                if (sKey.equalsIgnoreCase("LastName")) {
                    sReturnValue = String.valueOf(appState.jsonObjectSessionValues.get("LastName"));
                }
                if (sKey.equalsIgnoreCase("Name")) {
                    // Joins Salutation, FirstName and LastName with single spaces, so with no
                    // salutation stored the call throws and "" is returned.
                    sReturnValue = appState.jsonObjectSessionValues.get("Salutation") + " " + appState.jsonObjectSessionValues.get("FirstName") + " " + appState.jsonObjectSessionValues.get("LastName");
                }
                if (sKey.equalsIgnoreCase("CompanyName")) {
                    sReturnValue = String.valueOf(appState.jsonObjectSessionValues.get("CompanyName"));
                }
                if (sKey.equalsIgnoreCase("Designation")) {
                    sReturnValue = String.valueOf(appState.jsonObjectSessionValues.get("Designation"));
                }
                if (sKey.equalsIgnoreCase("TelephoneNo") || sKey.equalsIgnoreCase("MobileNo")) {
                    sReturnValue = String.valueOf(appState.jsonObjectSessionValues.get("MobileNo"));
                }
            }catch (Exception e){
            }
            return sReturnValue;
        }

    }

}
