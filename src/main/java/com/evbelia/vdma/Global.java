/*
 * Keeps app-wide session state, table-name keys and server endpoint URLs, and moves data between
 * plain text "tables" on external storage and the server. Each table is a file named after its
 * key, and every write replaces the whole file. Queued records are joined with "~" and their
 * fields with "#". Capture methods such as moveFile and GetMobileInfo add records; the Flush and
 * upload methods later resend each record and rewrite the table with only the records still to
 * retry. GET requests run in an AsyncTask that reads its URL from the URLFormedforAsyncTask field,
 * and the caller waits on it with get(); POSTs send a JSON object's fields form-encoded, and file
 * uploads send one multipart part.
 */
package com.evbelia.vdma;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.UUID;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * As an Application subclass, one instance serves the whole process, so its public fields act as
 * shared state; nothing here survives a restart unless it was written to a table through
 * InitTableWithThis.
 */
public class Global extends Application implements Runnable{
    //Global vaiables

    public String GlobalResponse;
    JSONArray jLocalSiteData;
    JSONObject jsonObjectSessionValues;
    String sDefaultOrgId = "103";
    public boolean showQuestionList = false;
    public boolean showEventDataVDMA = false;
    public boolean isLoginFromMenu = false;
    String sDefaultOrgName = "VDMA";
    String sDefaultUserName = "";
    /**
     * Receives the "Table" array of a JSON reply, set by the JSON fetches while bGetPendingJobs is
     * true and by the two notification downloads; every such call replaces it.
     */
    public JSONArray jArrayTableData;
    ArrayList<JSONObject> jsonLocalSites = new ArrayList<JSONObject>();
    public String sScannedQRCode = "";
    public String sSelectedSiteId = "";
    public String sSelectedSiteName = "";
    public String sLocalSiteId = "";

    String urlforTesting = "";
    public boolean bServiceRunning = false;
    /**
     * The GET tasks read their URL from this field, not from execute() parameters, so it must be
     * set before execute() runs, and each new call overwrites it.
     */
    public String URLFormedforAsyncTask="";
        public String UserToken = "UserToken";
    /**
     * While true, a JSON fetch also requires a JsonString.Table array in the reply; a reply
     * without one throws inside the read and the fetch returns "" instead of the body. The send
     * and flush methods set it to false before fetching, and nothing here sets it back to true.
     */
    public boolean bGetPendingJobs = true;

    public boolean showLogin = true;
    public String sCurrentCall = "";

    public String latitude = "",longitude="";
    /**
     * Filled by GetMobileInfo from Build and the package info, then frozen into the stored
     * mobile-info URL.
     */
    public String sManufacturer = "", sModel = "",sSdkVersion = "",sVersionRelease="", sBrand = "", sDate="", sUserName="",
            sInfralinkitVersion= "";


    //Key values for storing data in to table
    public final String RegTempStatus = "RegTempStatus";
    public final String PD1TempStatus = "PD1TempStatus";
    public final String PD2TempStatus = "PD2TempStatus";
    public final String AwardTempStatus = "AwardTempStatus";
    public final String USERDEVICEID = "USERDEVICEID";
    public final String MOBILEINFO = "MOBILEINFO";
    public final String DeviceIdInfo = "DeviceIdInfo";
    public String NotificationData = "NotificationData";

    public final String STORENAME = "WSPLSETTINGS";
    public final String USERIDPASSWORD = "USERIDPASSWORD";
    public final String LOGINRESPONSE = "LOGINRESPONSE";
    public final String PROCESSING = "Processing";
    public String TodaysDate = "TodaysDate";
    /**
     * Each of these strings names a table: GetContentsGenTable and WriteContentsToFile turn the
     * name into a file "<name>.txt" in the app folder on external storage. Some are used with a
     * suffix, as SiteTemplates plus a site id gives one table per site.
     */
    public String PendingJobs = "PendingJobs";
    public String PeoplesAndSites = "PeoplesAndSites";
    public String Sites = "Sites";
    public String LocalSites = "LocalSites";
    public String SiteTemplates = "SiteTemplates";
    public String SiteTemplatesData = "SiteTemplatesData";
    public String FilledSiteTemplates = "FilledSiteTemplates";
    public String DownloadedPendingJobs = "DownloadedPendingJobs";
    public String TaskDetails = "TaskDetails";
    public String Template = "Template";
    /**
     * Queue of complete request URLs, one per "~"-separated record, that FlushNewSitesAdded sends
     * as GETs.
     */
    public String SavedSites = "SavedSites";
    /**
     * Maps local site ids to server ids as "local#server~" pairs; FlushNewSitesAdded appends to it
     * and getSiteIdForLocalSiteId reads it.
     */
    public String LocalSiteId = "LocalSiteId";
    /**
     * Queue of JSON object records for FlushTaskData; each needs OrgId, TaskId, TaskAssignId,
     * isCompleted, TaskRatings and LoggedUserId, because JSONObject.get throws on a missing key
     * and the record then stays queued.
     */
    public String SavedTaskData = "SavedTaskData";
    public String SavedTemplateData = "SavedTemplateData";
    /**
     * Records of the form "localRecId#json" that FlushSiteTemplateData sends.
     */
    public String SavedSiteTemplateData = "SavedSiteTemplateData";
    /**
     * Records of the form "templateId#statement#recordType" that FlushSiteTemplateData_ToTable
     * sends.
     */
    public String SavedSiteTemplateData_Tbl = "SavedSiteTemplateData_Tbl";
    public String CompletedTaskData = "CompletedTaskData";
    /**
     * Six-field records written by moveFile: guid, file name, copied path, org id, user id and
     * record type.
     */
    public String UploadFilePaths_SiteTemplate = "UploadFilePaths_SiteTemplate";
    /**
     * Eight-field records written by moveFile_PendingJobs: guid, file name, copied path, org id,
     * user id, local record id, assign-to id and template id.
     */
    public String UploadFilePaths_JobTemplate = "UploadFilePaths_JobTemplate";
    /**
     * Eight-field records written by moveFile for record type "-1": local site id, file name,
     * copied path, org id, user id, record type, site id and site name.
     */
    public String UploadFilePaths_SiteOtherDocs = "UploadFilePaths_SiteOtherDocs";
    public String QuestionsList = "QuestionsList";
    /**
     * Records of seven "#"-separated fields in the order uploadQuestions posts them: question
     * text, org id, org name, member id, member name, member user name and site id.
     */
    public String UploadQuestions = "UploadQuestions";
    public final String REGISTRATIONRESPONSE = "REGISTRATIONRESPONSE";
    public String Terminologies = "Terminologies";
    public String SiteTemplateConfig = "SiteTemplateConfig";
    public String TemplateColList = "TemplateColList";
    public String TemplateHTMLPath = "TemplateHTMLPath";

    public boolean bCallFromRegistration = false;
    public boolean bAddedNewSite = false;

    /**
     * Parallel lists filled together by addPickedFile, so the path at index i belongs with the
     * name at index i.
     */
    ArrayList<String> arrFilePaths = new ArrayList<String>();
    ArrayList<String> arrFileNames = new ArrayList<String>();
    /**
     * The documents folder that CreateDirectoryForDocsOnSdCard and CreateOutputDirectoryOnSdCard
     * create; moveFile's parameter of the same name hides this field inside that method.
     */
    String outputPath = Environment.getExternalStorageDirectory() + "/EventLinkitDocuments";


    /**
     * Session values that most request URLs append, chiefly sOrgId, sLoggedUserId and sMemberId;
     * if they are not set before a flush or download runs, those parameters go out empty.
     */
    public String sOrgId = "",
            sOrgName = "",
            sLoggedUserId = "",
            sLoggedUserName = "",
            sMemberId = "",
            sUserId = "",
            sPassword = "",
            sCurrentGuidID = "",sCurrentTemplateId="", sTaskIdJS="",sTaskAssignIdJS="";

        /**
         * Each base URL already carries its EventId query, so callers append further parameters
         * starting with "&".
         */
        public String LoginURL = "https://www.fieldportal.example/UI/Handlers/Login.ashx?EventId=1";

        public String urlTodownloadPendingJobs = "https://www.fieldportal.example/UI/Handlers/PendingTaskForMe.ashx?EventId=1000";
        public String urlTodownloadTemplates = "https://www.fieldportal.example/UI/Handlers/BuidTemplate.ashx?EventId=5";
        public String urlTaskDetails = "https://www.fieldportal.example/UI/Handlers/ServiceRequest.ashx?EventId=1004";
        public String urlSaveTaskDetails = "https://www.fieldportal.example/UI/Handlers/ServiceRequest.ashx?EventId=1005";
        public String urlSaveTemplateDetails = "https://www.fieldportal.example/UI/Handlers/BuidTemplate.ashx?EventId=6";
        public String urlSaveLocationToServer = "https://www.fieldportal.example/UI/Handlers/Home.ashx?EventId=101";


        public String urlTodownloadSites = "https://www.fieldportal.example/UI/Handlers/Site.ashx?EventId=1001";
        public String urlTodownloadSiteTemplates = "https://www.fieldportal.example/UI/Handlers/Site.ashx?EventId=1014";
        public String urlTodownloadSiteTemplatesData = "https://fieldportal.example/UI/Handlers/Site.ashx?EventId=1023";
        public String urlSaveSiteTemplateDetails = "https://www.fieldportal.example/UI/Handlers/Site.ashx?EventId=1016";
        public String urlUploadTemplateFiles = "https://www.fieldportal.example/UI/Handlers/Site.ashx?EventId=1016";
        public String urlUploadJobTemplateFiles = "https://www.fieldportal.example/UI/Handlers/BuidTemplate.ashx?EventId=12";
        public String urlUploadSiteOtherDocs = "https://www.fieldportal.example/UI/Handlers/Site.ashx?EventId=1018";
        public String urlSaveSiteForOrg = "https://www.fieldportal.example/UI/Handlers/Site.ashx?EventId=1017";
        public String SendUserDeviceURL = "https://www.fieldportal.example/UI/Handlers/Home.ashx?EventId=211";
        public String MobileInfoURL =  "https://www.fieldportal.example/UI/Handlers/Home.ashx?EventId=210";
        public String GetSitePeopleData = "https://fieldportal.example/UI/Handlers/SitePeopleOnMap.ashx?EventId=1000";
        public String urlTodownloadPendingJobsFromNotification = "https://www.fieldportal.example/UI/Handlers/Task.ashx?EventId=1003";
        public String urlTodownloadTemplatesFromNotification = "https://www.fieldportal.example/UI/Handlers/Site.ashx?EventId=1019";
        public String GetActivityFeed = "https://fieldportal.example/UI/ActivityFeed.html?EventId=1000&pageIndex=0&isFromAndroid=yes";
        public String urlPostQuestion = "https://www.fieldportal.example/UI/Handlers/FAQ.ashx?EventId=1001&isFromAndroid=yes";
        public String urlGetAllQuestions = "https://fieldportal.example/UI/Handlers/FAQ.ashx?EventId=1000";
        public String urlRegistrationDetails = "https://www.fieldportal.example/UI/Handlers/Members.ashx?EventId=1000";

    public String urlToDownloadQuestions = "https://fieldportal.example/UI/Handlers/FAQ.ashx?EventId=1003";


    public String urlToDownloadTerminologies = "https://www.fieldportal.example/UI/Handlers/Terminologiess.ashx?EventId=1000";
    public String urlToRegisterOrg = "https://www.fieldportal.example/UI/Handlers/Registrationss.ashx?EventId=5";
    public String urlToGetSiteTemplateConfig = "https://fieldportal.example/UI/Handlers/SiteTemplateConfiguration.ashx?EventID=1003";
    public String urlTodownloadSitesFromOrgId = "https://www.fieldportal.example/UI/Handlers/Site.ashx?EventId=1021";
    public String urlTodownloadSiteTemplatesFromOrgId = "https://www.fieldportal.example/UI/Handlers/Site.ashx?EventId=1014";
    public String urlToGetRegisterOrgRespFromOrgId = "https://www.fieldportal.example/UI/Handlers/Registrationss.ashx?EventId=6";
    public String urlToGetTemplateColumnList = "https://www.fieldportal.example/UI/Handlers/BuidTemplate.ashx?EventId=18";
    public String urlToSaveTempDataInTempTable = "https://www.fieldportal.example/UI/Handlers/BuidTemplate.ashx?EventId=14";
    public String urlToGetHTMLPathOfTemp = "https://www.fieldportal.example/UI/Handlers/Site.ashx?EventId=1024";

    /**
     * Copy of the last GET URL, assigned together with URLFormedforAsyncTask.
     */
    String sLastUrlAsync = "";



    /**
     * Acts only when there is no active, connected network; it then calls the hidden
     * ConnectivityManager method setMobileDataEnabled(true) through reflection. Any failure, such
     * as the method being absent or access being refused, is logged and swallowed, so callers get
     * no sign of whether data was turned on.
     */
    public void TurnOnDataConnection() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            try {
                ConnectivityManager dataManager;
                dataManager  = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                // getDeclaredMethod plus setAccessible reach the method even though it is not part
                // of the public API.
                Method dataMtd = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", boolean.class);
                dataMtd.setAccessible(true);
                dataMtd.invoke(dataManager, true);
            } catch (Exception ex) {
                Log.i("Exception Occured", "While Enabling Data Connection  " + ex.toString());
            }
        }
    }




    @SuppressLint("LongLogTag")
    public String GetContentsGenTable(String sTable) {
        String sResponse = "", sGenTblFileName = sTable+".txt";
        try {
            File file = new File(Environment.getExternalStorageDirectory() + "/EventLinkit/"+ sGenTblFileName );
            // Callers treat "" as an empty table or queue, so a missing file and an empty one look
            // the same.
            if (!file.exists()) {
                return "";
            }
            FileInputStream is = new FileInputStream(file);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String str;

            while ((str = reader.readLine()) != null) {
                sResponse = sResponse + str;
            }
            reader.close();
        } // End try block
        catch(Exception e)
        {
            Log.i("Exception GetContentsGenTable "+sTable,e.toString());
        }
        return sResponse;
    }

    /**
     * Blocking GET whose reply is parsed as JSON. It returns the task's re-serialized JSON text,
     * "" when the body could not be read or parsed, or "error" when the URL cannot be built or the
     * wait itself throws.
     */
    public String GetURLOutput_ForJSON(String sURL) {
        String sResponse = "";
        try
        {
            // Only spaces are escaped; every other reserved character in a parameter value goes
            // out as it is.
            sURL = sURL.replaceAll(" ", "%20");
            URLFormedforAsyncTask = sLastUrlAsync = sURL;
            // keep the password out of the log
            Log.i("Url Formed" ,""+URLFormedforAsyncTask.replaceAll("(?i)password=[^&]*", "password=***"));
            // The URL fields are assigned first because the task reads them when it runs; get()
            // then blocks the calling thread until doInBackground returns.
            GlobalResponse =  (new GetUrlOutputUsingAsyncTask_ForJSON().execute()).get();
            Log.i("GlobalResponse", "Response Obtained : " + GlobalResponse);
        }//End try block
        catch(Exception e)
        {
            Log.i("Exception Occured ","In GetUrlOutput For AsyncTask "+e.toString());
            GlobalResponse   =  "error";
        }
        sResponse   =   GlobalResponse;
        Log.i("String Returned","From GetUrlOutput"+sResponse);
        return sResponse;
    }

    @SuppressLint("LongLogTag")
    public String function_GetURLOutput_JsonData(String sURL) {
        String sResponse = "";

        try
        {
            URL address             = new URL(sURL);
            URLConnection u         = address.openConnection();
            BufferedReader reader   = null;
            String line             = "";
            try {
                // Connect and each read are limited to 5 seconds; a timeout ends in one of the
                // handlers above.
                u.setConnectTimeout(5000);
                u.setReadTimeout(5000);
                reader = new BufferedReader(new InputStreamReader(u.getInputStream()), 1000000);
            } catch (Exception e1) {
                Log.i("Error " + e1.toString(), "");
            }
            try {
                JSONObject jObject = null;
                StringBuilder builder = new StringBuilder();

                while ((line = reader.readLine()) != null)
                    builder.append(line);
                reader.close();
                // The body must be one JSON object; it is parsed and serialized again, so the
                // returned text is the object's compact form, not the raw body. A non-JSON body
                // throws here and the method returns "".
                jObject = new JSONObject(builder.toString());
                String value = jObject.toString();
                // With bGetPendingJobs on, a reply lacking JsonString.Table throws here, and that
                // skips the response assignment below.
                if (bGetPendingJobs) {
                    JSONObject jsonobj = jObject.getJSONObject("JsonString");
                    jArrayTableData = jsonobj.getJSONArray("Table");
                }

                if (value != null) {
                    // If the text contains "<!DOCTYPE", everything from the marker on is cut and
                    // the rest trimmed: with the marker at index 20, only characters 0 to 19 are
                    // kept.
                    int index = value.indexOf("<!DOCTYPE");
                    Log.i("index -- ", String.valueOf(index));
                    if (index >= 0)
                        sResponse = value.substring(0, index).trim();
                    else
                        sResponse = value;
                    Log.i("sResponse here ==== ", sResponse);

                } else
                    return "error";
            } catch (Exception e) {
                Log.i("Read TimeOut ", "Exception :  " + e.toString());
            }

        }// End try block
        catch(Exception e)
        {
            Log.i("Error in readContents!!!!","");
            return "error";
        }
        return sResponse;
    }

    /**
     * Plain-text counterpart of GetURLOutput_ForJSON, with the same URL hand-off and the same
     * blocking wait; the task keeps only the first line of the body.
     */
    public String GetURLOutput(String sURL) {
        String sResponse = "";
        try
        {
            sURL = sURL.replaceAll(" ", "%20");
            URLFormedforAsyncTask = sLastUrlAsync = sURL;
            // keep the password out of the log
            Log.i("Url Formed" ,""+URLFormedforAsyncTask.replaceAll("(?i)password=[^&]*", "password=***"));
            GlobalResponse =  (new GetUrlOutputUsingAsyncTask().execute()).get();
            Log.i("GlobalResponse", "Response Obtained : " + GlobalResponse);
        }//End try block
        catch(Exception e)
        {
            Log.i("Exception Occured ","In GetUrlOutput For AsyncTask "+e.toString());
            GlobalResponse   =  "error";
        }
        sResponse   =   GlobalResponse;
        Log.i("String Returned","From GetUrlOutput"+sResponse);
        return sResponse;
    }

    @SuppressLint("LongLogTag")
    public String function_GetURLOutput(String sURL) {
        // keep the password out of the log
        Log.i("Url Formed : ", "\t" + String.valueOf(sURL).replaceAll("(?i)password=[^&]*", "password=***"));
        String sResponse = "";

        try
        {
            URL address             = new URL(sURL);
            URLConnection u         = address.openConnection();
            BufferedReader reader   = null;
            try{
                u.setConnectTimeout(5000);
                u.setReadTimeout(5000);
                reader  = new BufferedReader(new InputStreamReader(u.getInputStream()), 25000);
            }
            catch(Exception e1)
            {
                Log.i("Error "+e1.toString(),"");
            }
            try
            {
                // Lines go into a fixed array of 10000 slots, and the loop stops after it stores
                // the null that ends the stream; only str[0] is used afterwards.
                String str[]=new String[10000];
                int i=0;
                while( (str[i++] = reader.readLine()) != null ) {
                }

                // Trace: a body of "Saved<!DOCTYPE html>" followed by more lines gives str[0] =
                // "Saved<!DOCTYPE html>", the marker is found at index 5, and the result is
                // "Saved".
                String value = str[0];
                if(value!=null){
                    sResponse = str[0];
                    int index = value.indexOf("<!DOCTYPE");
                    Log.i("index -- ", String.valueOf(index));
                    if(index>=0)
                        sResponse = value.substring(0, index).trim();
                    Log.i("sResponse here ==== ", sResponse);

                }
                else
                    return "error";
            }
            catch(Exception e)
            {
                Log.i("Read TimeOut ","Exception :  " + e.toString());
            }

        }// End try block
        catch(Exception e)
        {
            Log.i("Error in readContents!!!!","");
            return "error";
        }
        return sResponse;
    }

    /*
    * For getting GlobalResponse of ASyncTask GetUrlOutputUsingAsyncTask
    */
    public class GetUrlOutputUsingAsyncTask extends AsyncTask<String, String, String> {

        /**
         * Takes no parameters and reads URLFormedforAsyncTask when it runs on the background
         * thread, so the field's value at that moment decides what is fetched.
         */
        @Override
        @SuppressLint("LongLogTag")
        protected String doInBackground(String... params) {
            String sResponse = "";

            try
            {
                Log.i("Url Formed : ", "\t" + urlforTesting);
                String sURL = URLFormedforAsyncTask;
                URL oURL = new URL(sURL);

                URLConnection u = oURL.openConnection();
                BufferedReader reader =null;

                try{
                    u.setConnectTimeout(5000);
                    u.setReadTimeout(5000);
                    reader = new BufferedReader(new InputStreamReader(u.getInputStream()),25000);
                }
                catch(Exception e1)
                {
                    Log.i("Error "+e1.toString(),"");
                }
                try
                {
                    String str[]=new String[10000];
                    int i=0;

                    while( (str[i++] = reader.readLine()) != null ) {
                    }

                    String value = str[0];
                    // A null first line means an empty body and yields "error". An unreadable
                    // connection ends in the read handler and yields "".
                    if(value!=null){
                        sResponse=value;
                        int index = value.indexOf("<!DOCTYPE");
                        Log.i("index -- ",String.valueOf(index));
                        if(index>=0)
                            sResponse = value.substring(0,index).trim();
                        Log.i("sResponse here ==== ",sResponse);
                    }
                    else
                    {
                        return "error";
                    }

                }
                catch(Exception e){
                    Log.i("Read TimeOut ", "Exception :  " + e.toString());
                }

            }// End try block
            catch(Exception e)
            {
                Log.i("Error in readContents!!!!","");
                return "error";
            }

            return sResponse;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Both callbacks only call super, so callers get the result only by calling get() on the
         * task.
         */
        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
        }

    }
    /***********************************************************************************/

    /*
 * For getting GlobalResponse of ASyncTask GetUrlOutputUsingAsyncTask_ForJSON
 */
    public class GetUrlOutputUsingAsyncTask_ForJSON extends AsyncTask<String, String, String> {

        @Override
        @SuppressLint("LongLogTag")
        protected String doInBackground(String... params) {
            String sResponse = "";

            try
            {
                Log.i("Url Formed : ", "\t" + urlforTesting);
                String sURL = URLFormedforAsyncTask;
                URL oURL = new URL(sURL);

                URLConnection u = oURL.openConnection();
                BufferedReader reader =null;
                String line;

                try{
                    u.setConnectTimeout(5000);
                    u.setReadTimeout(5000);
                    reader = new BufferedReader(new InputStreamReader(u.getInputStream()),1000000);
                }
                catch(Exception e1)
                {
                    Log.i("Error "+e1.toString(),"");
                }
                try
                {
                    JSONObject jObject = null;
                    StringBuilder builder = new StringBuilder();

                    // Lines are joined with no newline, which JSON parsing does not need.
                    while( (line = reader.readLine()) != null )
                        builder.append(line);
                    reader.close();
                    jObject = new JSONObject(builder.toString());
                    String value = jObject.toString();
                    // jArrayTableData is set on the background thread before the result is
                    // returned, so a caller that has finished get() sees the new array.
                    if(bGetPendingJobs) {
                        JSONObject jsonobj = jObject.getJSONObject("JsonString");
                        jArrayTableData = jsonobj.getJSONArray("Table");
                    }

                    if(value != null)
                    {
                        int index = value.indexOf("<!DOCTYPE");
                        Log.i("index -- ",String.valueOf(index));
                        if(index>=0)
                            sResponse = value.substring(0,index).trim();
                        else
                            sResponse = value;
                        Log.i("sResponse here ==== ",sResponse);

                    }
                    else
                    {
                        return "error";
                    }

                }
                catch(Exception e){
                    Log.i("Read TimeOut ", "Exception :  " + e.toString());
                }

            }// End try block
            catch(Exception e)
            {
                Log.i("Error in readContents!!!!","");
                return "error";
            }

            return sResponse;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
        }

    }
    /***********************************************************************************/


    @Override
    public void run()
    {
    }

    /**
     * Splits on a separator compared without regard to case, and returns null for null input.
     * Trace: "a~b~" with "~" gives ["a","b"]; "a~~b" keeps the empty middle piece and gives
     * ["a","","b"]; "abc" has no separator and gives ["abc"]. A leading separator yields an empty
     * first element.
     */
    public String[] split(String original, String separator) {
        Vector<String> nodes = new Vector<String>();

        if(original!=null){
            int maxReturn ;
            // Parse nodes into vector
            maxReturn       = original.length();
            // The index only decides whether any separator is present at all; the loop below finds
            // each one again.
            int index       = original.toLowerCase().indexOf(separator.toLowerCase());

            if ( index != -1 ){
                int oldIndex = 0;

                // Every position is tested; on a match, the text since the previous cut becomes a
                // node and the next piece starts just after the separator.
                for ( int i = 0; i < maxReturn ; i ++ ){

                    if( (separator.length() + i) <= maxReturn )
                    {
                        String temp = original.substring(i,(separator.length())+i);

                        if( temp.equalsIgnoreCase(separator) )
                        {
                            String ss           = original.substring( oldIndex, i);
                            oldIndex            = separator.length() + i;
                            nodes.addElement(ss);
                        }

                    }
                }

                String ss       = original.substring( oldIndex, maxReturn);

                // A trailing separator adds no empty last element: for "a~b~" the final piece ""
                // is skipped, while for "a~b" the final "b" is added.
                if( !original.toLowerCase().endsWith( separator.toLowerCase() ) )
                {
                    nodes.addElement(ss);
                }

            }
            else {
                nodes.addElement(original);
            }

            // Parse vector into string[]

            String[] sections = new String[nodes.size()];
            for (int i = 0; i < sections.length; i++)
                sections[i] = nodes.elementAt(i).toString();
            return sections;
        }
        else
            return null;
    }

    /** Adds a picked file under its own path, named by the path's last segment; a path that can't be split adds nothing. */
    public void addPickedFile(String sPath) {
        try {
            String[] arrPath = split(sPath, "/");
            // Trace: "/storage/pics/a.png" splits into "", "storage", "pics" and "a.png", so the
            // stored name is "a.png".
            String sName = arrPath[arrPath.length - 1];
            arrFilePaths.add(sPath);
            arrFileNames.add(sName);
        } catch (Exception e) {
        }
    }

    /**
     * Checks the app's private files directory through getFileStreamPath, not the external folder
     * that the tables use.
     */
    public boolean fileExistance(String fname){
        File file = getBaseContext().getFileStreamPath(fname);
        if(file.exists())
            return true;
        return false;
    }

    /**
     * Replaces the table's whole content; passing "" empties it, which is how the queues are
     * cleared.
     */
    public void InitTableWithThis(String KeyName, String sTxt) {
        WriteContentsToFile(KeyName,sTxt);
    }

    /**
     * Makes sure the folder exists, creates the file if needed, and then writes through a
     * non-appending FileOutputStream, which truncates the file so sTxt replaces the earlier
     * content. The default charset is used, as in GetContentsGenTable. Failures are only logged,
     * so callers cannot tell whether the write happened.
     */
    public void WriteContentsToFile(String KeyName, String sTxt) {
        String sGenTblFileName = KeyName+".txt";
        CreateDirectoryOnSdCard();
        try {
            File file3 = new File(Environment.getExternalStorageDirectory() + "/EventLinkit/" + sGenTblFileName);
            // create the file in which we will write the contents
            file3.createNewFile();

            FileOutputStream osw = new FileOutputStream(file3);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(osw);
            myOutWriter.append(sTxt);
            myOutWriter.close();
            osw.close();
        }
        catch(Exception e)
        {
            Log.i("Exception Occured", "Exception Occured while data to text file   " +e.toString());
        }
    }

    public void CreateDirectoryOnSdCard(){
        try		// Try block for Exception
        {
            // mkdir creates only the last folder level and its result is not checked, so the
            // external storage root must already exist.
            File myNewFolder = new File(Environment.getExternalStorageDirectory() + "/EventLinkit/");
            if(!myNewFolder.exists())
                myNewFolder.mkdir();

        }// End try block
        catch(Exception e)
        {
            Log.i("Exception Occured ", "Exception occured in CreateDirectoryOnSdCard()   " +e.toString());
        }
    }

    public void CreateDirectoryForDocsOnSdCard(){
        try		// Try block for Exception
        {
            File myNewFolder = new File(Environment.getExternalStorageDirectory() + "/EventLinkitDocuments/");
            if(!myNewFolder.exists())
                myNewFolder.mkdir();

        }// End try block
        catch(Exception e)
        {
            Log.i("Exception Occured ", "Exception occured in CreateDirectoryOnSdCard()   " +e.toString());
        }
    }

    /**
     * Year-month-day pattern; GetMobileInfo sends this value as the date parameter.
     */
    public String getDate(){
        SimpleDateFormat dateFormatDate = new SimpleDateFormat("yyyy-MM-dd");
        String sDate = dateFormatDate.format(new Date());
        return sDate;
    }

    public String getDateMMDDYYYY(){
        SimpleDateFormat dateFormatDate = new SimpleDateFormat("MM-dd-yyyy");
        String sDate = dateFormatDate.format(new Date());
        return sDate;
    }


    /**
     * "kk" is the hour from 1 to 24, shown with an AM/PM marker, so one in the afternoon shows as
     * "13:05 PM" and the midnight hour shows as 24.
     */
    public String getTime(){
        SimpleDateFormat dateTime = new SimpleDateFormat("kk:mm a");
        String sTime = dateTime.format(new Date());
        return sTime;
    }

    /**
     * Adds seconds and milliseconds; it is used in the upload success log.
     */
    public String getTimeWithSec(){
        SimpleDateFormat dateTime = new SimpleDateFormat("kk:mm:ss.SSS");
        String sTime = dateTime.format(new Date());
        return sTime;
    }

    /**
     * Returns a random version-4 UUID as a 36-character hyphenated string.
     */
    public String generateGuidID(){
        String SystemGUID = UUID.randomUUID().toString();
        return SystemGUID;
    }

    /**
     * Each SavedSites record is a complete request URL sent as a GET, and the table is then
     * rewritten with only the records to retry. A "success" reply appends "LocalSiteId#SiteId~" to
     * the LocalSiteId table, so local 7 and server 120 give "7#120~". "Record Already Present"
     * drops the record without a mapping; any other result, an empty reply or an exception keeps
     * it.
     */
    public void FlushNewSitesAdded(){
        try {
            String sResultData = "";
            String sData = GetContentsGenTable(SavedSites);
            if(!(sData == "" || sData == null)){
                // The flush runs only if a "~" appears after the first character, so text with no
                // separator is left untouched and not rewritten.
                if(sData.indexOf("~") > 0)
                {
                    // Site replies carry no JsonString.Table; with the flag on, each fetch would
                    // end in the read handler and return "".
                    bGetPendingJobs = false;
                    String[] records = split(sData,"~");
                    for (int i = 0; i < records.length; i++){
                        try {
                            if ((records[i] != "" && records[i] != null)) {
                                String sURL = records[i];
                                sURL = sURL.replaceAll(" ", "%20");
                                Log.i("-----URL-----", sURL);
                                String sResult =GetURLOutput_ForJSON(sURL);
                                Log.i("-----Result-----", sResult);
                                if(!(sResult == "" || sResult == null)){
                                    JSONObject jsonobj = new JSONObject(sResult);
                                    if(jsonobj.get("result").equals("success")){
                                        String sLcoalId = GetContentsGenTable(LocalSiteId);
                                        // A reply without LocalSiteId or SiteId throws here, and
                                        // the catch below keeps the record.
                                        String sNewLcoalId = jsonobj.get("LocalSiteId")+"#"+jsonobj.get("SiteId")+"~";
                                        sNewLcoalId = sLcoalId + sNewLcoalId;
                                        InitTableWithThis(LocalSiteId, sNewLcoalId);
                                    }else{
                                        if(! jsonobj.get("result").equals("Record Already Present"))
                                            sResultData = sResultData + records[i] + "~";
                                    }
                                }
                                else
                                    sResultData = sResultData + records[i] + "~";
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            sResultData = sResultData + records[i] + "~";
                        }
                    }
                    // Written once after every record has been tried; when all of them succeed
                    // this is "" and the queue is emptied.
                    InitTableWithThis(SavedSites, sResultData);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends each SavedTaskData JSON record as a form POST, with OrgId taken from the record and
     * the user and member ids from the session. A reply that parses but is not "success" keeps the
     * record. A non-JSON reply, such as "false : 500" from SendDetailsWithURL, throws on parsing
     * and is kept by the catch. An empty reply keeps nothing.
     */
    public void FlushTaskData(){
        try {
            String sResultData = "";
            String sData = GetContentsGenTable(SavedTaskData);
            if(!(sData == "" || sData == null)){
                if(sData.indexOf("~") > 0){
                    String[] records = split(sData,"~");
                    for (int i = 0; i < records.length; i++){
                        try {
                            if ((records[i] != "" && records[i] != null)) {

                                JSONObject jsonobj = new JSONObject(records[i]);
                                    String sURL = urlSaveTaskDetails + "&OrgId=" + jsonobj.get("OrgId") + "&Username="+sLoggedUserId+"&MemberId="+ sMemberId;
                                Log.i("-----URL-----", sURL);

                                JSONObject jsonobj1 = new JSONObject();
                                jsonobj1.put("TaskId", jsonobj.get("TaskId"));
                                jsonobj1.put("TaskAssignId", jsonobj.get("TaskAssignId"));
                                jsonobj1.put("isCompleted", jsonobj.get("isCompleted"));
                                jsonobj1.put("TaskRatings", jsonobj.get("TaskRatings"));
                                jsonobj1.put("LoggedUserId", jsonobj.get("LoggedUserId"));

                                // execute().get() blocks until the POST finishes or its 15-second
                                // connect or read limit ends it.
                                String sResult = (new SendDetailsWithURL().execute(sURL, jsonobj1.toString()).get());
                                Log.i("-----Result-----", sResult);
                                if(!(sResult == "" || sResult == null)){
                                    JSONObject jsonobj2 = new JSONObject(sResult);
                                    if(!jsonobj2.get("result").equals("success"))
                                        sResultData = sResultData + records[i] + "~";
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            sResultData = sResultData + records[i] + "~";
                        }
                    }
                    InitTableWithThis(SavedTaskData, sResultData);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same queue pattern as FlushTaskData for SavedTemplateData. OrgId and TemplateAssignTo go
     * into the URL, and TemplateAssignTo is also sent in the body.
     */
    public void FlushTemplateData(){
        try {
            String sResultData = "";
            String sData = GetContentsGenTable(SavedTemplateData);
            if(!(sData == "" || sData == null)){
                if(sData.indexOf("~") > 0){
                    String[] records = split(sData,"~");
                    for (int i = 0; i < records.length; i++){
                        try {
                            if ((records[i] != "" && records[i] != null)) {

                                JSONObject jsonobj = new JSONObject(records[i]);
                                    String sURL = urlSaveTemplateDetails + "&OrgId=" + jsonobj.get("OrgId") + "&TemplateAssignTo=" + jsonobj.get("TemplateAssignTo") + "&Username=" + sLoggedUserId+"&MemberId="+ sMemberId;
                                Log.i("-----URL-----", sURL);

                                JSONObject jsonobj1 = new JSONObject();
                                jsonobj1.put("TemplateID", jsonobj.get("TemplateID"));
                                jsonobj1.put("Templatevalues", jsonobj.get("Templatevalues"));
                                jsonobj1.put("TemplateAssignTo", jsonobj.get("TemplateAssignTo"));
                                jsonobj1.put("TaskID", jsonobj.get("TaskID"));

                                String sResult = (new SendDetailsWithURL().execute(sURL, jsonobj1.toString()).get());
                                Log.i("-----Result-----", sResult);
                                if(!(sResult == "" || sResult == null)){
                                    JSONObject jsonobj2 = new JSONObject(sResult);
                                    if(!jsonobj2.get("result").equals("success"))
                                        sResultData = sResultData + records[i] + "~";
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            sResultData = sResultData + records[i] + "~";
                        }
                    }
                    InitTableWithThis(SavedTemplateData, sResultData);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each record is "localRecId#json", and the local id is sent as LocalRecID. Records without
     * "#" are neither sent nor kept, so the rewrite at the end drops them.
     */
    public void FlushSiteTemplateData(){
        try {
            String sResultData = "";
            String sData = GetContentsGenTable(SavedSiteTemplateData);
            if(!(sData == "" || sData == null)){
                if(sData.indexOf("~") > 0){
                    String[] records = split(sData,"~");
                    for (int i = 0; i < records.length; i++){
                        try {
                            if ((records[i] != "" && records[i] != null)) {
                                if (records[i].contains("#")) {
                                    // The JSON must hold no "#", because split cuts at every one
                                    // and only the second piece is parsed.
                                    String[] myVal = split(records[i], "#");
                                    JSONObject jsonobj1 = new JSONObject(myVal[1]);
                                        String sURL = urlSaveSiteTemplateDetails+"&OrgId="+jsonobj1.get("OrgId")+"&TemplateAssignTo=&SiteId="+jsonobj1.get("SiteId")+"&LocalRecID="+myVal[0]+"&LoginId="+sLoggedUserId+"&MemberId="+ sMemberId;

                                    Log.i("-----URL-----", sURL);

                                    JSONObject jsonobj = new JSONObject();
                                    jsonobj.put("TemplateID", jsonobj1.get("TemplateID"));
                                    jsonobj.put("TemplateName", jsonobj1.get("TemplateName"));
                                    jsonobj.put("Templatevalues", jsonobj1.get("Templatevalues"));
                                    // Assign-to and task id are sent empty and RecID as "0" for
                                    // every site template record.
                                    jsonobj.put("TemplateAssignTo", "");
                                    jsonobj.put("TaskID", "");
                                    jsonobj.put("sDate", jsonobj1.get("sDate"));
                                    jsonobj.put("SiteName", jsonobj1.get("SiteName"));
                                    jsonobj.put("RecID", "0");

                                    String sResult = (new SendDetailsWithURL().execute(sURL, jsonobj.toString()).get());
                                    Log.i("-----Result-----", sResult);
                                    if(!(sResult == "" || sResult == null)){
                                        JSONObject jsonobj2 = new JSONObject(sResult);
                                        if(!jsonobj2.get("result").equals("success"))
                                            sResultData = sResultData + records[i] + "~";
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            sResultData = sResultData + records[i] + "~";
                        }
                    }
                    InitTableWithThis(SavedSiteTemplateData, sResultData);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each record supplies the template id, statement and record type; org, login and member come
     * from the session, not from the record. Records without "#" are dropped on the rewrite.
     */
    public void FlushSiteTemplateData_ToTable(){
        try {
            String sResultData = "";
            String sData = GetContentsGenTable(SavedSiteTemplateData_Tbl);
            if(!(sData == "" || sData == null)){
                if(sData.indexOf("~") > 0){
                    String[] records = split(sData,"~");
                    for (int i = 0; i < records.length; i++){
                        try {
                            if ((records[i] != "" && records[i] != null)) {
                                if (records[i].contains("#")) {
                                    String[] myVal = split(records[i], "#");

                                    String sURL = urlToSaveTempDataInTempTable+"&OrgId="+ sOrgId + "&LoginId=" + sLoggedUserId + "&MemberId=" + sMemberId;
                                    Log.i("-----URL-----", sURL);

                                    JSONObject jsonobj1 = new JSONObject();
                                    jsonobj1.put("TemplateID", myVal[0]);
                                    jsonobj1.put("InsertUpdateStatement", myVal[1]);
                                    jsonobj1.put("RecordType", myVal[2]);

                                    String sResult = (new SendDetailsWithURL().execute(sURL, jsonobj1.toString()).get());
                                    Log.i("-----Result-----", sResult);
                                    if (!(sResult == "" || sResult == null)) {
                                        JSONObject jsonobj2 = new JSONObject(sResult);
                                        if (!jsonobj2.get("result").equals("success"))
                                            sResultData = sResultData + records[i] + "~";
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            sResultData = sResultData + records[i] + "~";
                        }
                    }
                    InitTableWithThis(SavedSiteTemplateData_Tbl, sResultData);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts each queued question's seven fields. A non-success reply, an empty reply or a reply
     * that fails to parse keeps the record. An exception raised before the reply is checked, such
     * as one from a record with fewer than seven fields, is only logged, and that record is not
     * kept.
     */
    public void uploadQuestions(){
        try {
            String sResult = "";
            String sResultData = "";
            String sData = GetContentsGenTable(UploadQuestions);
            if(!(sData == "" || sData == null)){
                if(sData.indexOf("~") > 0){
                    String[] records = split(sData,"~");
                    for (int i = 0; i < records.length; i++){
                        if (records[i].contains("#")) {
                            String[] myVal = split(records[i], "#");
                            try {
                                String sURL = urlPostQuestion;

                                JSONObject jsonobj2 = new JSONObject();
                                jsonobj2.put("QuestionText", myVal[0]);
                                jsonobj2.put("MobileOrgId", myVal[1]);
                                jsonobj2.put("MobileOrgName", myVal[2]);
                                jsonobj2.put("MobileMemberId", myVal[3]);
                                jsonobj2.put("MobileMemberName", myVal[4]);
                                jsonobj2.put("MobileMemberUserName", myVal[5]);
                                jsonobj2.put("MobileSiteId", myVal[6]);

                                sResult = (new SendDetailsWithURL().execute(sURL, jsonobj2.toString()).get());
                                try {
                                    Log.i("-----Result-----", sResult);
                                    if (!(sResult == "" || sResult == null)) {
                                        JSONObject jsonobj1 = new JSONObject(sResult);
                                        if (!jsonobj1.get("result").equals("success"))
                                            sResultData = sResultData + records[i] + "~";
                                    }
                                    else
                                        sResultData = sResultData + records[i] + "~";
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    sResultData = sResultData + records[i] + "~";
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Log.i("Result---------", sResult);
                        }
                    }
                    InitTableWithThis(UploadQuestions, sResultData);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Each eight-field record written by moveFile is passed field by field to
     * UploadFile_SiteOtherDocs. A record is kept unless the returned message equals "ok" ignoring
     * case, so "OK" clears it while "error" or "Exception : ..." keeps it.
     */
    public void uploadSiteOtherDocuments(){
        try {
            String sResultData = "";
            String sData = GetContentsGenTable(UploadFilePaths_SiteOtherDocs);
            if(!(sData == "" || sData == null)){
                if(sData.indexOf("~") > 0){
                    String[] records = split(sData,"~");
                    for (int i = 0; i < records.length; i++){
                        if (records[i].contains("#")) {
                            String[] myVal = split(records[i], "#");

                            String sMethodCall = UploadFile_SiteOtherDocs(myVal[0], myVal[1], myVal[2], myVal[3], myVal[4], myVal[5], myVal[6], myVal[7]);
                            Log.i("Result---------", sMethodCall);
                            if(!sMethodCall.equalsIgnoreCase("ok"))
                                sResultData = sResultData + records[i] + "~";
                        }
                    }
                    InitTableWithThis(UploadFilePaths_SiteOtherDocs, sResultData);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * "SiteTemplateFiles", in any case, selects the site template queue with six-field records;
     * any other value selects the job template queue with eight-field records. The same test picks
     * the table that is written back.
     */
    public void UploadTemplateFiles(String sRecType) {
        try {
            String sData = "";
            String sResultData = "";
            if(sRecType.equalsIgnoreCase("SiteTemplateFiles"))
                sData = GetContentsGenTable(UploadFilePaths_SiteTemplate);
            else
                sData = GetContentsGenTable(UploadFilePaths_JobTemplate);
            if(!(sData == "" || sData == null)){
                if(sData.indexOf("~") > 0){
                    String[] records = split(sData,"~");
                    for (int i = 0; i < records.length; i++){
                        if (records[i].contains("#")) {
                            String[] myVal = split(records[i], "#");
                            String sMethodCall = "";
                            if(sRecType.equalsIgnoreCase("SiteTemplateFiles"))
                                sMethodCall = UploadFile(myVal[0], myVal[1], myVal[2], myVal[3], myVal[4], myVal[5], sRecType, "", "");
                            else
                                sMethodCall = UploadFile(myVal[0], myVal[1], myVal[2], myVal[3], myVal[4], myVal[5], sRecType, myVal[6], myVal[7]);
                            Log.i("Result---------", sMethodCall);
                            if(!sMethodCall.equalsIgnoreCase("ok"))
                                sResultData = sResultData + records[i] + "~";
                        }
                    }
                    if(sRecType.equalsIgnoreCase("SiteTemplateFiles"))
                        InitTableWithThis(UploadFilePaths_SiteTemplate, sResultData);
                    else
                        InitTableWithThis(UploadFilePaths_JobTemplate, sResultData);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronous form POST of a JSON object's fields. It has three outcomes: the reply
     * re-serialized as JSON on HTTP 200, "false : <code>" for any other status, or "Exception:
     * <message>" when anything throws.
     */
    public String function_SendDetailsWithURL(String sURL, String sJson) {
        try {
            URL url = new URL(sURL);
            JSONObject jsonObject = new JSONObject(sJson);
            HttpURLConnection conn;

            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            // getPostDataString builds the body, so {"TemplateID":"4"} is sent as "TemplateID=4".
            writer.write(getPostDataString(jsonObject));

            writer.flush();
            writer.close();
            os.close();

            int responseCode=conn.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(
                                conn.getInputStream()));
                StringBuffer sb = new StringBuffer("");
                String line="";
                while((line = in.readLine()) != null) {
                    sb.append(line);
                }
                // On status 200 the reply must be a JSON object; a non-JSON body throws here and
                // the method returns the "Exception: " text.
                String responseOutput = new JSONObject(sb.toString()).toString();
                in.close();
                return responseOutput;
            }
            // Callers that parse this as JSON fail, so "false : 404" counts as not sent.
            return "false : "+responseCode;
        } catch (Exception e) {
            return "Exception: " + e.getMessage();
        }
    }

    /**
     * Static, so it holds no reference to the application object and can use only static members
     * such as getPostDataString. params[0] is the URL and params[1] is the JSON text of the fields
     * to post. Results match function_SendDetailsWithURL.
     */
    public static class SendDetailsWithURL extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            String responseOutput = "";
            try {
                URL url = new URL(params[0]);
                JSONObject jsonObject = new JSONObject(params[1]);

                HttpURLConnection conn;

                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);


                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(getPostDataString(jsonObject));

                writer.flush();
                writer.close();
                os.close();

                int responseCode=conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(
                                    conn.getInputStream()));
                    StringBuffer sb = new StringBuffer("");
                    String line="";
                    while((line = in.readLine()) != null) {
                        sb.append(line);
                    }
                    jsonObject = new JSONObject(sb.toString());
                    responseOutput = jsonObject.toString();
                    in.close();
                } else {
                    responseOutput = "false : "+responseCode;
                }

            } catch (Exception e) {
                responseOutput = "Exception: " + e.getMessage();
            }
            return responseOutput;
        }

        /**
         * The empty callback means callers get the result only through get().
         */
        @Override
        protected void onPostExecute(String result) {
        }
    }

    /**
     * Joins key=value pairs with "&", both URL-encoded as UTF-8, in the order keys() yields them.
     * {"QuestionText":"Is it on?","MobileSiteId":"3"} becomes
     * "QuestionText=Is+it+on%3F&MobileSiteId=3", possibly with the pairs in the other order.
     * Values go through toString, so nested objects are sent as their JSON text and a JSON null
     * becomes "null".
     */
    public static String getPostDataString(JSONObject params) throws Exception {

        StringBuilder result = new StringBuilder();
        boolean first = true;
        Iterator<String> itr = params.keys();
        while(itr.hasNext()){
            String key= itr.next();
            Object value = params.get(key);
            if (first){
                first = false ;
            }else{
                result.append("&");
            }
            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(value.toString(), "UTF-8"));
        }
        return result.toString();
    }

    /**
     * Creates the same documents folder as CreateDirectoryForDocsOnSdCard.
     */
    public void CreateOutputDirectoryOnSdCard() {
        try        // Try block for Exception
        {
            File myNewFolder = new File(Environment.getExternalStorageDirectory() + "/EventLinkitDocuments/");
            if (!myNewFolder.exists())
                myNewFolder.mkdir();

        }// End try block
        catch (Exception e) {
            Log.i("Exception Occured ", "Exception occured in CreateDirectoryOnSdCard()   " + e.toString());
        }
    }

    /**
     * Copies inputPath to outputPath/inputFile, leaving the source in place, and then appends an
     * upload record. Record type "-1" goes to the site other-docs queue as eight fields; any other
     * type goes to the site template queue as six fields. The queue is read before the copy and
     * written only after both streams close, so a failed copy adds no record. Exceptions are only
     * logged.
     */
    public void moveFile(String inputPath, String inputFile, String outputPath, String sRecType) {
        InputStream in = null;
        OutputStream out = null;
        try {
            split(inputFile, ".");
            String sData = "";
            if(sRecType.equalsIgnoreCase("-1")){
                sData = GetContentsGenTable(UploadFilePaths_SiteOtherDocs);
            }
            else
                sData = GetContentsGenTable(UploadFilePaths_SiteTemplate);
            //create output directory if it doesn't exist
            File dir = new File (outputPath);
            // mkdirs creates every missing level of the destination path.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            outputPath = outputPath+"/"+inputFile;
            in = new FileInputStream(inputPath);
            out = new FileOutputStream(outputPath);
            if(sRecType.equalsIgnoreCase("-1")){
                // The site id is sSelectedSiteId unless it is "" or "-1"; otherwise it comes from
                // the LocalSiteId mapping, which stays "" until FlushNewSitesAdded has recorded
                // the server id. Trace: selected "-1", local "7" and mapping "7#120~" give "120".
                sData += sLocalSiteId+"#"+inputFile+"#"+outputPath+"#"+ sOrgId +"#"+ sLoggedUserId +"#"+ sRecType + "#" + ((!(sSelectedSiteId.equals("")) && !sSelectedSiteId.equals("-1")) ? sSelectedSiteId : getSiteIdForLocalSiteId(sLocalSiteId)) +"#"+ sSelectedSiteName + "~";
            }
            else
                sData += sCurrentGuidID+"#"+inputFile+"#"+outputPath+"#"+ sOrgId +"#"+ sLoggedUserId +"#"+ sRecType + "~";

            // Copies in 1 KB chunks until read returns -1 at end of file.
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            in = null;

            // write the output file
            out.flush();
            out.close();
            out = null;

            if(sRecType.equalsIgnoreCase("-1"))
                InitTableWithThis(UploadFilePaths_SiteOtherDocs, sData);
            else
                InitTableWithThis(UploadFilePaths_SiteTemplate, sData);
        } catch (FileNotFoundException fnfe) {
            Log.e("tag",fnfe.getMessage());
        } catch (Exception e) {
            Log.e("tag",e.getMessage());
        }

    }

    /**
     * Copies the file like moveFile and appends an eight-field record to the job template queue.
     * The destination name is inputFile plus "." plus its own last dot-separated piece:
     * "photo.jpg" becomes "photo.jpg.jpg", and "scan" becomes "scan.scan". The record stores that
     * destination path.
     */
    public void moveFile_PendingJobs(String inputPath, String inputFile, String outputPath, String sLocalRecId, String sTemplateAssignTo, String sTemplateId) {

        InputStream in = null;
        OutputStream out = null;
        try {
            String[] myVal = split(inputFile, ".");
            String sData = "";
            sData = GetContentsGenTable(UploadFilePaths_JobTemplate);
            //create output directory if it doesn't exist
            File dir = new File (outputPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String outputPath1 = outputPath+"/"+inputFile+"."+myVal[myVal.length-1];
            outputPath = outputPath1;
            in = new FileInputStream(inputPath);
            out = new FileOutputStream(outputPath);
            // Field order here matches what UploadTemplateFiles reads for job records.
            sData += sCurrentGuidID+"#"+inputFile+"#"+outputPath+"#"+ sOrgId +"#"+ sLoggedUserId +"#"+ sLocalRecId + "#" + sTemplateAssignTo + "#" + sTemplateId + "~";

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            in = null;

            // write the output file
            out.flush();
            out.close();
            out = null;
            InitTableWithThis(UploadFilePaths_JobTemplate, sData);
        } catch (FileNotFoundException fnfe) {
            Log.e("tag",fnfe.getMessage());
        } catch (Exception e) {
            Log.e("tag",e.getMessage());
        }

    }


    /**
     * Posts one file as a single multipart part to the site-template or job-template endpoint
     * chosen by sRecType. It returns the HTTP reason phrase, such as "OK"; "error" when the file
     * does not exist; or an "Exception :" message when anything throws. Callers count only "ok",
     * ignoring case, as success.
     */
    public String UploadFile(String sRecId, String sImageName, String sFilePath, String sOrgId12, String sUserName, String sTemplateId, String sRecType, String sModuleRecId, String sOtherModRecId) {
        FileInputStream infileStream    = null;
        HttpURLConnection conn          = null;
        String responseMessage          = "error";
        try  {
            if (new File(sFilePath).exists()) {
                // open a URL connection to the Servlet
                infileStream            = new FileInputStream(new File(sFilePath));
                String urlString        = "";
                if(sRecType.equalsIgnoreCase("SiteTemplateFiles"))
                    urlString        = urlUploadTemplateFiles + "&LocalRecID="+sRecId+"&OrgId="+sOrgId12+"&LoginId="+sUserName+"&TemplateId="+sTemplateId+"&FilesFromMobile=true"+"&MemberId="+ sMemberId;
                else
                    urlString        = urlUploadJobTemplateFiles + "&LocalRecID="+sRecId+"&OrgId="+sOrgId12+"&Username="+sUserName+"&TemplateId="+sTemplateId+"&FilesFromMobile=true"+"&TemplateAssignTo="+sModuleRecId+"&TaskId="+sOtherModRecId+"&MemberId="+ sMemberId;
                URL url                 = new URL(urlString);
                Log.i("Upload File URL----", urlString);
                conn                    = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Connection", "Keep-Alive");
                // The boundary is the fixed text "*****"; every delimiter line written below must
                // use it, and the last one ends with "--".
                conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + "*****");
                conn.setRequestProperty("uploaded_file", "Temp.png");
                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                dos.writeBytes("--" + "*****" + "\r\n");
                dos.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";filename=\"" + sImageName + "\"" + "\r\n");
                dos.writeBytes("\r\n");
                // create a buffer of maximum size
                int bytesAvailable  = infileStream.available();
                int maxBufferSize   = 1024 * 1024;
                int bufferSize      = Math.min(bytesAvailable, maxBufferSize);
                byte[] buffer       = new byte[bufferSize];
                // read file and write it into form...
                int bytesRead       = infileStream.read(buffer, 0, bufferSize);
                while (bytesRead > 0)
                {
                    dos.write(buffer, 0, bufferSize);
                    bytesAvailable  = infileStream.available();
                    bufferSize      = Math.min(bytesAvailable, maxBufferSize);
                    bytesRead       = infileStream.read(buffer, 0, bufferSize);
                }
                // send multipart form data necesssary after file data...
                dos.writeBytes("\r\n");
                dos.writeBytes("--" + "*****" + "--" + "\r\n");

                // getResponseCode sends the request and waits for the reply before the message is
                // read.
                conn.getResponseCode();
                responseMessage     = conn.getResponseMessage();
                // Success means "ok" appears anywhere in the lowercased message, so "OK" matches
                // at index 0.
                int iLength         = responseMessage.toLowerCase().indexOf("ok");
                if (iLength < 0)
                    iLength         = responseMessage.indexOf("Ok");
                if (iLength < 0)
                    iLength         = responseMessage.indexOf("ok");
                if (iLength >= 0) {
                    // A successful upload empties the PROCESSING table.
                    InitTableWithThis(PROCESSING, "");
                    Log.i("File Upload Status", "Uploaded sucessfullyTime - " + getTimeWithSec());
                    infileStream.close();
                    dos.close();
                    return responseMessage;
                }
                // close streams
                infileStream.close();
                dos.flush();
                dos.close();
            }else
                return "error";
        } catch(Exception e) {
            return "Exception :  " + e.toString()+  "File could not be saved. Pls try again later" ;
        }
        return responseMessage;
    }

    /**
     * Same multipart upload as UploadFile, to the site other-docs endpoint, with a fixed template
     * name and the site id and name as parameters. It returns the same kinds of messages.
     */
    public String UploadFile_SiteOtherDocs(String sRecId, String sImageName, String sFilePath, String sOrgId12, String sUserName, String sTemplateId, String sSiteId, String sSiteName) {
        FileInputStream infileStream    = null;
        HttpURLConnection conn          = null;
        String responseMessage          = "error";
        try  {
            if (new File(sFilePath).exists()) {
                // open a URL connection to the Servlet
                infileStream            = new FileInputStream(new File(sFilePath));
                String urlString        = urlUploadSiteOtherDocs + "&LocalRecID="+sRecId+"&OrgId="+sOrgId12+"&Username="+sUserName+"&TemplateId="+sTemplateId+"&TemplateName=Other Documents&FilesFromMobile=true&SiteId="+sSiteId+"&SiteName="+sSiteName+"&MemberId="+ sMemberId;
                // Spaces become %20 so the fixed "Other Documents" and site names with spaces form
                // a valid URL; other characters are not encoded.
                urlString = urlString.replaceAll(" ", "%20");
                URL url                 = new URL(urlString);
                Log.i("Upload File URL----",urlString);
                conn                    = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + "*****");
                conn.setRequestProperty("uploaded_file", "Temp.png");
                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                dos.writeBytes("--" + "*****" + "\r\n");
                dos.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";filename=\"" + sImageName + "\"" + "\r\n");
                dos.writeBytes("\r\n");
                // create a buffer of maximum size
                int bytesAvailable = infileStream.available();
                int maxBufferSize = 1024*1024;
                int bufferSize = Math.min(bytesAvailable, maxBufferSize);
                byte[] buffer = new byte[bufferSize];
                // read file and write it into form...
                int bytesRead = infileStream.read(buffer, 0, bufferSize);
                while (bytesRead > 0)
                {
                    dos.write(buffer, 0, bufferSize);
                    bytesAvailable = infileStream.available();
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    bytesRead = infileStream.read(buffer, 0, bufferSize);
                }
                // send multipart form data necesssary after file data...
                dos.writeBytes("\r\n");
                dos.writeBytes("--" + "*****" + "--" + "\r\n");

                conn.getResponseCode();
                responseMessage         = conn.getResponseMessage();
                int iLength = responseMessage.toLowerCase().indexOf("ok");
                if (iLength < 0)
                    iLength             = responseMessage.indexOf("Ok");
                if (iLength < 0)
                    iLength             = responseMessage.indexOf("ok");
                if (iLength >= 0) {
                    InitTableWithThis(PROCESSING, "");
                    Log.i("File Upload Status", "Uploaded sucessfullyTime - " + getTimeWithSec());
                    infileStream.close();
                    dos.close();
                    return responseMessage;
                }
                // close streams
                infileStream.close();
                dos.flush();
                dos.close();
            }else
                return "error";
        } catch(Exception e) {
            return "Exception :  " + e.toString()+  "File could not be saved. Pls try again later" ;
        }
        return responseMessage;
    }

    /**
     * Scans the "local#server~" pairs and returns the server part of the first exact match, or ""
     * when nothing matches or the table is empty. Trace: list "7#120~9#133~" and id "9" give
     * "133". indexOf("#") > 0 skips pairs whose local part is empty.
     */
    public String getSiteIdForLocalSiteId(String sLocalSiteId){
        String sLSiteId = "";
        String sLocalSiteList = GetContentsGenTable(LocalSiteId);
        if(sLocalSiteList != ""){
            if(sLocalSiteList.indexOf("~") > 0){
                String[] arrLocalSiteList = split(sLocalSiteList, "~");
                for (int c = 0; c < arrLocalSiteList.length; c++){
                    if(arrLocalSiteList[c].indexOf("#") > 0){
                        String[] arr = split(arrLocalSiteList[c], "#");
                        if(arr[0].equals(sLocalSiteId))
                            return sLSiteId = arr[1];
                    }
                }
            }
        }
        return sLSiteId;
    }

    /**
     * Takes a snapshot of device details and session ids and stores them as one GET URL in the
     * MOBILEINFO table, which sendMobileInfoToServer sends later. The session fields must be set
     * first, because their values are frozen into the stored text. Values are not URL-encoded;
     * spaces become %20 only when the URL is sent.
     */
    public void GetMobileInfo(){
        sManufacturer = Build.MANUFACTURER;
        sModel = Build.MODEL;
        sSdkVersion = Build.VERSION.SDK;
        sVersionRelease = Build.VERSION.RELEASE;
        sBrand = Build.BRAND;
        try {
            // If the package lookup fails, the previous version string is kept.
            sInfralinkitVersion = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        sDate = getDate();
        sUserName = sLoggedUserName;
        InitTableWithThis(MOBILEINFO, MobileInfoURL + "&platform=android&manufacturer="+ sManufacturer +"&model="+ sModel +"&sdkversion="+ sSdkVersion +"&versionrelease="+ sVersionRelease+"&brand="+sBrand+"&username="+sLoggedUserName+"&uid="+sUserId+
                "&infralinkitversion="+ sInfralinkitVersion+ "&date="+sDate+ "&OrgId="+sOrgId+"&MemberId="+ sMemberId);
    }

    /** The session's password as a URL parameter, encoded; it is added when a request is sent, not kept with its URL. */
    public String getPasswordParameter() throws UnsupportedEncodingException {
        return "&password=" + URLEncoder.encode(sPassword == null ? "" : sPassword, "UTF-8");
    }

    /**
     * Sends the stored MOBILEINFO URL, adding the password parameter unless the URL already has
     * one. A {"result":"Saved"} reply empties the table, and any other JSON reply writes the same
     * data back. An empty reply or an exception leaves the table as it was.
     */
    public void sendMobileInfoToServer(){
        // The reply has no JsonString.Table, so the flag must be off or the fetch would return "".
        bGetPendingJobs = false;
        String sData = GetContentsGenTable(MOBILEINFO);
        if(!(sData == "" || sData == null)){
            try {
                String sURL = sData;
                // The check is case-insensitive, so a stored "&Password=" also counts as present.
                if (!sURL.toLowerCase().contains("&password="))
                    sURL = sURL + getPasswordParameter();
                sURL = sURL.replaceAll(" ", "%20");
                String sResult  = GetURLOutput_ForJSON(sURL);
                Log.i("Result---------", sResult);
                if(!(sResult == "" || sResult == null)){
                    JSONObject jsonobj1 = new JSONObject(sResult);
                    if(jsonobj1.get("result").equals("Saved"))
                        InitTableWithThis(MOBILEINFO, "");
                    else
                        InitTableWithThis(MOBILEINFO, sData);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same send-and-clear cycle as sendMobileInfoToServer, using the URL stored in the
     * DeviceIdInfo table.
     */
    public void sendDeviceIdToServer(){
        bGetPendingJobs = false;
        String sData = GetContentsGenTable(DeviceIdInfo);
        if(!(sData == "" || sData == null)){
            try {
                String sURL = sData;
                if (!sURL.toLowerCase().contains("&password="))
                    sURL = sURL + getPasswordParameter();
                sURL = sURL.replaceAll(" ", "%20");
                String sResult  = GetURLOutput_ForJSON(sURL);
                Log.i("Result---------", sResult);
                if(!(sResult == "" || sResult == null)){
                    JSONObject jsonobj1 = new JSONObject(sResult);
                    if(jsonobj1.get("result").equals("Saved"))
                        InitTableWithThis(DeviceIdInfo, "");
                    else
                        InitTableWithThis(DeviceIdInfo, sData);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches one job by id and rebuilds the PendingJobs table as
     * {"result":"success","JsonString":{"Table":[...]}}, with the stored rows first and the
     * fetched rows after them. Rows are not de-duplicated: stored [A,B] plus fetched [C] give
     * [A,B,C], and a job fetched twice appears twice. bGetPendingJobs is left as it is.
     */
    public void downloadPendingJobFromNotification(String sJobId) {

        StringBuilder sb = new StringBuilder();
        try {
            String sURL = urlTodownloadPendingJobsFromNotification+"&OrgId="+sOrgId+"&Username="+sLoggedUserId+"&JobId="+sJobId+"&MemberId="+ sMemberId;
            sURL = sURL.replaceAll(" ", "%20");
            String sResponse = GetURLOutput_ForJSON(sURL);
            Log.i("---------res---------", sResponse);
            if (sResponse != "" && sResponse != null) {
                // This header text is also compared against the buffer below to tell whether any
                // row has been added yet, so both copies must stay identical.
                sb.append("{ \"result\": \"success\", \"JsonString\": { \"Table\": [");

                String sLocalPendingJobs = GetContentsGenTable(PendingJobs);
                if(!(sLocalPendingJobs == "" || sLocalPendingJobs == null)){
                    try {
                        JSONObject jsn = new JSONObject(sLocalPendingJobs);
                        JSONObject jsonobj = jsn.getJSONObject("JsonString");
                        JSONArray jsonArr = jsonobj.getJSONArray("Table");
                        for (int j = 0; j < jsonArr.length(); j++) {
                            if(j == 0)
                                sb.append(jsonArr.getJSONObject(j));
                            else{
                                sb.append(",");
                                sb.append(jsonArr.getJSONObject(j));
                            }
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
                try {
                    JSONObject jsonobjp;
                    jsonobjp = new JSONObject(sResponse);
                    JSONObject jsonobj = jsonobjp.getJSONObject("JsonString");
                    jArrayTableData = jsonobj.getJSONArray("Table");
                    for(int i = 0; i < jArrayTableData.length(); ++i) {
                        // The buffer equals the bare header only when no stored row was added, so
                        // the first fetched row then goes in without a leading comma.
                        if(sb.toString().equalsIgnoreCase("{ \"result\": \"success\", \"JsonString\": { \"Table\": ["))
                            sb.append(jArrayTableData.getJSONObject(i));
                        else{
                            sb.append(",");
                            sb.append(jArrayTableData.getJSONObject(i));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sb = sb.append("] } }");
                String sJobsInfo = sb.toString();
                if(!(sJobsInfo == "" || sJobsInfo == null)){
                    InitTableWithThis(PendingJobs, sJobsInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same merge as downloadPendingJobFromNotification, but into the per-site table, so site "12"
     * uses "SiteTemplates12". Each fetched row's TemplateJSON is also saved to its own table,
     * "SiteTemplatesData" plus its TemplateID. A row missing either key throws, which stops the
     * loop; rows merged before it are still written.
     */
    public void downloadTemplateFromNotification(String sSiteId, String sTemplateId){
        StringBuilder sb = new StringBuilder();
        try {
            String sURL = urlTodownloadTemplatesFromNotification+"&OrgId="+sOrgId+"&Username="+sLoggedUserId+"&SiteIdFromMobile="+sSiteId+"&TempIdFromMobile="+sTemplateId+"&MemberId="+ sMemberId;
            sURL = sURL.replaceAll(" ", "%20");
            String sResponse = GetURLOutput_ForJSON(sURL);
            Log.i("---------res---------", sResponse);
            if (sResponse != "" && sResponse != null) {
                sb.append("{ \"result\": \"success\", \"JsonString\": { \"Table\": [");

                String sResponseTable = GetContentsGenTable(SiteTemplates+sSiteId);
                if(!(sResponseTable == "" || sResponseTable == null)){
                    try {
                        JSONObject jsn = new JSONObject(sResponseTable);
                        JSONObject jsonobj = jsn.getJSONObject("JsonString");
                        JSONArray jsonArr = jsonobj.getJSONArray("Table");
                        for (int j = 0; j < jsonArr.length(); j++) {
                            if(j == 0)
                                sb.append(jsonArr.getJSONObject(j));
                            else{
                                sb.append(",");
                                sb.append(jsonArr.getJSONObject(j));
                            }
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
                try {
                    JSONObject jsonobjp;
                    jsonobjp = new JSONObject(sResponse);
                    JSONObject jsonobj = jsonobjp.getJSONObject("JsonString");
                    jArrayTableData = jsonobj.getJSONArray("Table");
                    for(int i = 0; i < jArrayTableData.length(); ++i) {
                        JSONObject joObject = jArrayTableData.getJSONObject(i);
                        String sTemplateID = joObject.getString("TemplateID");
                        String sTemplateJSON = joObject.getString("TemplateJSON");
                        if(!(sTemplateJSON == "" || sTemplateJSON == null))
                            InitTableWithThis(SiteTemplatesData+sTemplateID, sTemplateJSON);
                        if(sb.toString().equalsIgnoreCase("{ \"result\": \"success\", \"JsonString\": { \"Table\": [")){
                            sb.append(jArrayTableData.getJSONObject(i));
                        }
                        else{
                            sb.append(",");
                            sb.append(jArrayTableData.getJSONObject(i));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sb = sb.append("] } }");
                String sTemplateInfo = sb.toString();
                if(!(sTemplateInfo == "" || sTemplateInfo == null)){
                    InitTableWithThis(SiteTemplates+sSiteId, sTemplateInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes children first, because File.delete removes a directory only when it is empty; the
     * results of delete are not checked.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()){
            for (File child : fileOrDirectory.listFiles()){
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }


    /**
     * On API 26 and above a notification needs a channel, so that branch creates one and posts
     * with id 1; older versions post with id 0 through the compat builder. Either notification
     * opens MenuList when tapped. FLAG_UPDATE_CURRENT replaces the extras of an existing pending
     * intent with request code 0.
     */
    public void ShowNotificationIcon(Context ctx){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            Intent intent = new Intent(ctx, MenuList.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            PendingIntent pIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            String id = "my_channel_01";
            CharSequence name = "TreeAM Surveyor";
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel mChannel=null;

            Notification notification=null;

            mChannel = new NotificationChannel(id, name, importance);

            notification  = new Notification.Builder(ctx)
                    .setContentTitle("VDMA")
                    .setContentText("Please wait, Uploading data")
                    .setSmallIcon(R.drawable.upload)
                    .setChannelId(id)
                    .setContentIntent(pIntent)
                    .build();


            NotificationManager manager;
            manager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // The channel is created before notify so the notification has a channel to post to;
            // creating a channel with an existing id is allowed.
            manager.createNotificationChannel(mChannel);
            manager.notify(1,notification);

        }else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.upload)
                    .setContentTitle("VDMA")
                    .setContentText("Please wait, Uploading data");

            Intent notificationIntent = new Intent(ctx, MenuList.class);

            PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(intent);

            NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(0, builder.build());
        }
    }

    /**
     * Cancels both ids, so the notification is removed whichever branch of ShowNotificationIcon
     * posted it.
     */
    public void CancelNotificationIcon(Context ctx){

            ((NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
            ((NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(0);

    }

    /**
     * Stores any non-empty reply as the Terminologies table unchanged. The flag is left alone, so
     * while bGetPendingJobs is true a reply without JsonString.Table comes back as "" and nothing
     * is stored.
     */
    public void downloadTerminologies(){
        try {
            String sURL = urlToDownloadTerminologies+"&OrgId="+sOrgId+"&Username="+sLoggedUserId+"&MemberId="+ sMemberId;
            sURL = sURL.replaceAll(" ", "%20");
            String sResponse = GetURLOutput_ForJSON(sURL);
            Log.i("---------res---------", sResponse);
            if (sResponse != "" && sResponse != null) {
                InitTableWithThis(Terminologies, sResponse);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
