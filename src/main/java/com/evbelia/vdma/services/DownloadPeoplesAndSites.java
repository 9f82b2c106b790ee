/*
 * Fetches an organisation's sites, then each site's templates, then each site/template pair's
 * filled data, and hands every JSON reply to global.InitTableWithThis. It runs as an
 * IntentService, so onHandleIntent works on a background thread and only starts downloadData when
 * a network is connected. All inputs (org, user and member ids, URL prefixes) and every output
 * table live on the shared Global application object, so the ids must be set before the service
 * starts. Errors are caught and printed at the run, site and template levels, so one bad site or
 * template does not stop the others.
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

import org.json.JSONArray;
import org.json.JSONObject;

/*
Purpose:
1. Get sites
2. Get templates of these sites
3. Get template data of these templates and their respective sites
*/

public class DownloadPeoplesAndSites extends IntentService {

    public DownloadPeoplesAndSites() {
        // The name passed to IntentService is used for the service's worker thread.
        super("SimpleService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onDestroy() {
        Log.i("-----DownloadPeoplesAndSites Ended-----", "-----DownloadPeoplesAndSites Ended-----");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // Without a connected active network the intent is dropped with no retry; the caller has
        // to start the service again later.
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.
                CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
        final boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        if (isConnected) {
            downloadData();
        }
    }


    public void downloadData() {
        // The cast assumes the app's Application class is Global.
        Global global = (Global) getApplicationContext();
        // With no org id nothing is requested and the pending-jobs flag is left as it was.
        if (global.sOrgId != null && !global.sOrgId.equals("")) {
            try {
                global.bGetPendingJobs = false;
                String vars = "&OrgId=" + global.sOrgId + "&Username=" + global.sLoggedUserId + "&MemberId=" + global.sMemberId;
                String url = global.urlTodownloadSites + vars;
                // Spaces in the ids are encoded so the URL stays valid, e.g. "A B" becomes
                // "A%20B".
                url = url.replaceAll(" ", "%20");
                String sUrlResponse = global.GetURLOutput_ForJSON(url);
                Log.i("---------res---------", sUrlResponse);
                if (sUrlResponse == null || sUrlResponse.equals("")) {
                    return;
                }
                // The raw sites reply is stored before parsing; the code expects it shaped as
                // {"JsonString":{"Table":[...]}}.
                global.InitTableWithThis(global.Sites, sUrlResponse);
                JSONObject SitesJson = new JSONObject(sUrlResponse);
                JSONArray SitesArray = SitesJson.getJSONObject("JsonString").getJSONArray("Table");
                // Download Templates for these sites to display in the templates for each sites
                if (SitesArray.length() > 0) {
                    global.bGetPendingJobs = false;
                    for (int i = 0; i < SitesArray.length(); i++) {
                        try {
                            JSONObject site = SitesArray.getJSONObject(i);
                            // If a row has no SiteId, siteid stays "" and the template request
                            // still goes out with an empty SiteidFromMobile.
                            String siteid = "";
                            if (site.has("SiteId") == true) {
                                try {
                                    siteid = site.optString("SiteId");
                                    Log.i("-----SiteId-----", siteid);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    siteid = site.getString("SiteId");
                                    Log.i("-----SiteId-----", siteid);
                                }
                            }
                            vars = "&OrgId=" + global.sOrgId + "&SiteidFromMobile=" + siteid + "&Username=" + global.sLoggedUserId + "&MemberId=" + global.sMemberId;
                            url = global.urlTodownloadSiteTemplates + vars;
                            sUrlResponse = global.GetURLOutput_ForJSON(url);
                            if (sUrlResponse == null || sUrlResponse.equals("")) {

                            } else {
                                // Templates are cached per site under SiteTemplates plus the site
                                // id, so site "3" gives SiteTemplates + "3".
                                global.InitTableWithThis(global.SiteTemplates + siteid, sUrlResponse);
                            }
                            JSONObject SiteTemplatesJson = new JSONObject(sUrlResponse);
                            JSONArray SiteTemplatesArray = SiteTemplatesJson.getJSONObject("JsonString").getJSONArray("Table");
                            // Download Template Data for each sites and each template
                            for (int j = 0; j < SiteTemplatesArray.length(); j++) {
                                try {
                                    JSONObject template = SiteTemplatesArray.getJSONObject(j);
                                    // A row without TemplateID makes getString throw; the catch
                                    // further down then skips only this template.
                                    String TemplateID = template.getString("TemplateID");
                                    String sUrlResponse1 = template.getString("TemplateJSON");
                                    Log.i("---------res---------", sUrlResponse1);
                                    if (sUrlResponse1 == "" || sUrlResponse1 == null) {

                                    } else {
                                        global.InitTableWithThis(global.SiteTemplatesData + TemplateID, sUrlResponse1);
                                    }

                                    // fill SiteTemplateData
                                    try{
                                    url = global.urlTodownloadSiteTemplatesData + "&OrgIdFrmMobile=" + global.sOrgId +
                                            "&SiteIdFrmMobile=" + siteid + "&TempIdFromMobile=" + TemplateID + "&UserIdFromMobile=" + global.sLoggedUserId;
                                    // One filled-data request goes out per site/template pair, so
                                    // 2 sites with 3 templates each cost 1 + 2 + 6 = 9 requests in
                                    // all.
                                    sUrlResponse1 = global.GetURLOutput_ForJSON(url);
                                    if (sUrlResponse1 == "") {

                                    } else {
                                        JSONObject JSONUrlResponse1 = new JSONObject(sUrlResponse1);

                                        // Filled data is cached only when the server reports
                                        // "success". The key joins siteid and TemplateID with "_",
                                        // so site "3" with template "45" gives
                                        // FilledSiteTemplates + "3_45".
                                        if (JSONUrlResponse1.get("result").equals("success") == true) {

                                            try {
                                                global.InitTableWithThis(global.FilledSiteTemplates
                                                        + siteid + "_" + TemplateID, sUrlResponse1);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    }
                                }catch (Exception e){ e.printStackTrace(); }

                                } catch (Exception e) {
                                    // A failure here skips only the current template; the loop
                                    // goes on with the next one.
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            // A failure for one site, such as an unparsable templates reply, moves
                            // on to the next site.
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                // Catches errors in the sites request or its parsing and ends the run without
                // touching any site.
                e.printStackTrace();
            }
        }
    }
}
