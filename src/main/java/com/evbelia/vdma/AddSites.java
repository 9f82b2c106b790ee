/*
 * Lets the user name a new site and send it, with the device's latest location, to a server URL
 * held in the shared Global object. A LocalBroadcastManager receiver copies latitude and longitude
 * from LocationMonitoringService broadcasts into Global fields. The save button reads those
 * fields, builds a query string and calls the server only when a network is connected. The service
 * is started on every resume and stopped in onDestroy, where the receiver is also unregistered. On
 * a "success" reply the screen sets a flag in Global and returns to MenuList.
 */
package com.evbelia.vdma;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evbelia.vdma.services.LocationMonitoringService;

import java.net.URLEncoder;
import java.util.UUID;

import org.json.JSONObject;

public class AddSites extends AppCompatActivity {
    EditText etSiteName;
    Button bSave;
    String url="",res="";
    String siteId="",sLocalSitesId="",sLocalSites="";
    TextView txtOrgName;
    /**
     * Kept in a field so onDestroy can unregister the same receiver instance that onCreate
     * registered.
     */
    BroadcastReceiver locationReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_sites);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.drawable.infralinkit);
        getSupportActionBar().setTitle("VDMA");
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        final Global appState = ((Global)getApplicationContext());

        // keep the latest location reported by the monitoring service
        LocalBroadcastManager.getInstance(this).registerReceiver(
                locationReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        try{
                            // Both extras go into the application-wide Global object, so any
                            // screen that reads latitude or longitude sees the last broadcast
                            // value; a missing extra is stored as null.
                            appState.latitude = intent.getStringExtra("extra_latitude");
                            appState.longitude =intent.getStringExtra("extra_longitude");
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                    }
                }, new IntentFilter(LocationMonitoringService.ACTION_LOCATION_BROADCAST)
        );

        etSiteName=(EditText)findViewById(R.id.txtSiteName) ;
        txtOrgName=(TextView)findViewById(R.id.txtOrgName) ;
        txtOrgName.setText(appState.sOrgName);
        bSave=(Button)findViewById(R.id.btSave);
        bSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appState.bGetPendingJobs=false;
                sLocalSites=appState.GetContentsGenTable("LocalSites");
                String siteName=etSiteName.getText().toString();

                // equalsIgnoreCase("") matches only the empty string, so a name made only of
                // spaces still passes this check.
                if(siteName.equalsIgnoreCase("")){
                    etSiteName.setError("Please enter the site name");
                }else{
                    try {

                        // The save stops here with a toast until a location broadcast has filled
                        // both fields, so the user has to retry later.
                        if(appState.latitude=="" || appState.longitude==""){
                            Log.i("---------", "Error in capturing location");
                            Toast.makeText(AddSites.this,"Cannot get current loation, Please try again later",Toast.LENGTH_LONG).show();
                            return;
                        }

                        // A new random UUID is made on each tap, so two saves of the same name
                        // send two different localSiteId values.
                        String uniqueID = UUID.randomUUID().toString();
                        String siteData=appState.GetContentsGenTable(appState.LocalSites);
                        JSONObject siteObject = new JSONObject();
                        siteObject.put("SiteId", "");
                        siteObject.put("SiteName", siteName);
                        siteObject.put("LocalSiteId", uniqueID);
                        siteObject.put("Latitude", appState.latitude);
                        siteObject.put("Longitude", appState.longitude);
                        String siteJson=siteObject.toString();

                        // Only the site name is URL-encoded as UTF-8; the coordinates, ids and
                        // user values are appended as they are. For example, "North Gate" is sent
                        // as "North+Gate".
                        url = appState.urlSaveSiteForOrg + "&OrgId=" + appState.sOrgId + "&SiteNameFromMobile=" + URLEncoder.encode(siteName, "UTF-8") + "&LatFromMobile=" + appState.latitude
                                + "&LonFromMobile=" + appState.longitude + "&localSiteId=" +uniqueID+ "&Username=" + appState.sLoggedUserId + "&MemberId=" + appState.sMemberId;

                        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo netInfo= conMgr.getActiveNetworkInfo();
                        if (netInfo != null && netInfo.isConnected()) {
                            // The reply must parse as a JSON object with a "result" key; any value
                            // other than "success" is only logged.
                            res = appState.GetURLOutput_ForJSON(url);
                            if (res == "" || res == null) {
                                Log.i("---------", "Error in saving data");
                                return;
                            }
                            // Malformed reply text makes the JSONObject constructor throw, which
                            // lands in the catch below and shows the error toast.
                            JSONObject jsonRootObject = new JSONObject(res);

                            String result = jsonRootObject.get("result").toString();
                            if (result.equals("success")) {

                                // The flag is set in Global before leaving, so the next screen can
                                // read it after MenuList starts.
                                appState.bAddedNewSite = true;
                                etSiteName.setText("");
                                Toast.makeText(AddSites.this,"Site Save Successfully",Toast.LENGTH_LONG).show();
                                Intent intent = new Intent(AddSites.this, MenuList.class);
                                startActivity(intent);
                                finish();
                            }
                            else{
                                Log.i("---------","Error in saving data");
                            }
                        } else {
                            Toast.makeText(AddSites.this,"Plese check your internet connection",Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception err) {
                        err.printStackTrace();
                        Toast.makeText(AddSites.this,"Error in saving site, Please try again",Toast.LENGTH_LONG).show();
                    }
                }
            }
        });


    }

    /**
     * Appends str plus a "~" terminator to the SavedSites table and writes the whole table back.
     * For example, an existing "a~" and str "b" give "a~b~".
     */
    public void saveSitesLocally(String str){
        Global appState = ((Global)getApplicationContext());
        String appendData = appState.GetContentsGenTable(appState.SavedSites);
        appendData+=str+"~";
        appState.InitTableWithThis(appState.SavedSites,appendData);

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume. Starting a service that is already running delivers another start
        // request and does not create a second instance.
        startService(new Intent(this, LocationMonitoringService.class));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    public void onDestroy() {

        // Stopped before super so the location service and its receiver end together with this screen.
        stopService(new Intent(this, LocationMonitoringService.class));
        LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver);
        super.onDestroy();
    }
    @Override
    public void onBackPressed() {
       // Back opens MenuList and finishes this screen instead of returning to whatever was below
       // it on the back stack.
       Intent intent = new Intent(this, MenuList.class);
        startActivity(intent);
        finish();
    }
}
