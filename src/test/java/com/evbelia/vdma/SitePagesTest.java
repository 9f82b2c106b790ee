/*
 * Robolectric tests of the PendingJobs activity, which shows a WebView whose page depends on the
 * current call, and of the WebAppInterface it registers under the JavaScript name "android". They
 * check the URL loaded for each call, link and back-key handling, and how saved site forms, tasks
 * and picked files are queued in stored tables and then uploaded. They also check what the read
 * methods return, and that the bundled pages and forms.js call only methods marked for the bridge.
 * open sets the org, member, user and call before building the activity, so every URL and table
 * lookup sees those values.
 */
package com.evbelia.vdma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import fieldportal.FieldPortalServer;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SitePagesTest extends AppTestBase {

    /**
     * Two pending tasks that share template 603; completing 701 must leave only 702 pending.
     */
    private static final String TASKS = "{\"result\":\"success\",\"JsonString\":{\"Table\":["
            + "{\"TaskID\":701,\"TaskAssignId\":801,\"TaskName\":\"Check stand 12\",\"TemplateID\":603},"
            + "{\"TaskID\":702,\"TaskAssignId\":802,\"TaskName\":\"Count visitors\",\"TemplateID\":603}]}}";

    /**
     * Sets the session values and the call first, because the page is chosen and loaded during
     * setup.
     */
    private PendingJobs open(String call) {
        g.sOrgId = "103";
        g.sMemberId = "2";
        g.sUserId = "ravi@member.example";
        g.sCurrentCall = call;
        return Robolectric.buildActivity(PendingJobs.class).setup().get();
    }

    private static WebView web(PendingJobs a) {
        return (WebView) a.findViewById(R.id.webview_pendingjobs);
    }

    /**
     * Fetches the object registered under "android", the same instance the page scripts call.
     */
    private static PendingJobs.WebAppInterface bridge(PendingJobs a) {
        return (PendingJobs.WebAppInterface) shadowOf(web(a)).getJavascriptInterface("android");
    }

    @Test
    public void eachCallLoadsItsPage() {
        // Each row is a call name and the URL it must load; org 103 and member 2 from open appear
        // in the query strings.
        String[][] pages = {
                {"Sites", "file:///android_asset/Froms/SiteList.html?OrgId=103"},
                {"SiteData", "file:///android_asset/Froms/SiteList.html?OrgId=103&currentCall=SiteData"},
                {"QuestionsList", "file:///android_asset/Froms/SiteList.html?OrgId=103&currentCall=QuestionsList"},
                {"PostQuestion", "file:///android_asset/Froms/Sites.html?OrgId=103&currentCall=PostQuestion"},
                {"PendingJobs", "file:///android_asset/Froms/PendingTaskForMe.html"},
                {"CompletedJobs", "file:///android_asset/Froms/CompletedTask.html"},
                {"ActivityFeed", "https://fieldportal.example/UI/ActivityFeed.html?EventId=1000&pageIndex=0&isFromAndroid=yes"
                        + "&OrgId=103&MemeberId=2&Username=ravi@member.example"}};
        for (String[] page : pages) {
            // The call name is the assertion message, so a failure names the page.
            assertEquals(page[0], page[1], shadowOf(web(open(page[0]))).getLastLoadedUrl());
        }
    }

    @Test
    public void backGoesToMenuAndOutsideLinksLeaveTheApp() {
        PendingJobs a = open("Sites");
        WebView web = web(a);
        // Asset pages and the portal's own pages stay in the WebView (false), while any other link
        // is handed to an ACTION_VIEW intent (true).
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/Froms/SiteList.html?OrgId=103"));
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://fieldportal.example/UI/ActivityFeed.html?x=1"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.vdma.example/programme.pdf"));
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.vdma.example/programme.pdf", view.getDataString());
        // With three history entries, one back key steps to the previous page, and onBackPressed
        // then leaves for the menu.
        shadowOf(web).pushEntryToHistory("file:///android_asset/Froms/SiteList.html?OrgId=103");
        shadowOf(web).pushEntryToHistory("file:///android_asset/Froms/Sites.html?SiteId=501");
        shadowOf(web).pushEntryToHistory("file:///android_asset/Froms/Sites.html?SiteId=501&TemplateId=602");
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("file:///android_asset/Froms/Sites.html?SiteId=501", web.getUrl());
        a.onBackPressed();
        assertEquals(MenuList.class.getName(), nextStarted(a));
    }

    @Test
    public void savingASiteFormQueuesItWithItsOwnFilesAndMarksItFilled() throws Exception {
        FieldPortalServer server = server();
        // Site 501 has a one-time form 601 and a repeatable form 602, both unfilled.
        g.InitTableWithThis(g.SiteTemplateConfig + "501", "{\"result\":\"success\",\"JsonString\":{\"Table\":["
                + "{\"TemplateId\":601,\"TemplateName\":\"Registration\",\"isOneTime\":\"yes\",\"isFilled\":\"no\"},"
                + "{\"TemplateId\":602,\"TemplateName\":\"Feedback\",\"isOneTime\":\"no\",\"isFilled\":\"no\"}]}}");
        PendingJobs a = open("Sites");
        PendingJobs.WebAppInterface android = bridge(a);
        android.setSelectedSiteId("501", "Hall A", "");
        // Ties the next picked file to form 601; the result arrives with request code 11.
        android.openFileViewer("601");
        a.onActivityResult(11, Activity.RESULT_OK, new Intent().setData(picked("stand.jpg")));
        // The local id is generated and read back before saving, so the record and its queued file
        // carry the same id.
        android.generateLocalMobileId();
        String id = android.getCurrentLocalMobileId();
        String record = "{\"OrgId\":\"103\",\"SiteId\":\"501\",\"TemplateID\":\"601\",\"TemplateName\":\"Registration\","
                + "\"Templatevalues\":\"{\\\"Company\\\":\\\"Iyer\\\"}\",\"sDate\":\"2026-12-12\",\"SiteName\":\"Hall A\"}";
        android.saveSiteTemplateData(id, "601", record, "501", "Registration");
        android.CheckAndMarkFilledTemplate_JavaScript("601", "501", "Registration", "");

        // Each saved record is stored as id, "#", the record JSON and a "~" terminator.
        assertEquals(id + "#" + record + "~", table(g.SavedSiteTemplateData));
        File moved = new File(Environment.getExternalStorageDirectory(), "EventLinkitDocuments/stand.jpg");
        assertTrue(moved.exists());
        // Queue entry format: id#name#moved path#org#empty field#template~. The file itself is
        // moved into EventLinkitDocuments on external storage.
        String queued = id + "#stand.jpg#" + moved.getPath() + "#103##601~";
        assertEquals(queued, table(g.UploadFilePaths_SiteTemplate));
        String config = android.getSiteTemplateConfig("501");
        // Only the one-time form 601 is marked filled, 602 keeps "no", and RegTempStatus becomes
        // "Filled".
        assertTrue(config.contains("{\"TemplateId\":601,\"TemplateName\":\"Registration\",\"isOneTime\":\"yes\",\"isFilled\":\"yes\"}"));
        assertTrue(config.contains("\"TemplateId\":602,\"TemplateName\":\"Feedback\",\"isOneTime\":\"no\",\"isFilled\":\"no\""));
        assertEquals("Filled", table(g.RegTempStatus));

        // The second save under a new id had no file picked, so the queue is unchanged, and the
        // upload sends one file tagged with the first id and form 601.
        android.generateLocalMobileId();
        android.saveSiteTemplateData(android.getCurrentLocalMobileId(), "602", record.replace("601", "602"), "501", "Feedback");
        assertEquals(queued, table(g.UploadFilePaths_SiteTemplate));
        upload();
        assertEquals(1, server.files.size());
        assertEquals(id, server.files.get(0).get("LocalRecID"));
        assertEquals("601", server.files.get(0).get("TemplateId"));
    }

    @Test
    public void savingATaskMovesItToCompletedAndSendsItsFileUnderTheTask() throws Exception {
        FieldPortalServer server = server();
        // Preloads the pending task table that the save is expected to rewrite.
        g.InitTableWithThis(g.PendingJobs, TASKS);
        PendingJobs a = open("PendingJobs");
        PendingJobs.WebAppInterface android = bridge(a);
        android.openFileViewer("603");
        a.onActivityResult(11, Activity.RESULT_OK, new Intent().setData(picked("stand.txt")));
        android.generateLocalMobileId();
        String form = "{\"OrgId\":\"103\",\"TemplateAssignTo\":\"801\",\"TemplateID\":\"603\",\"Templatevalues\":\"{}\",\"TaskID\":\"701\"}";
        String task = "{\"OrgId\":\"103\",\"TaskId\":\"701\",\"TaskAssignId\":\"801\",\"isCompleted\":\"true\",\"TaskRatings\":\"\",\"LoggedUserId\":\"ravi\"}";
        // The form is saved under assignment 801 and task 701 before the task record itself.
        android.saveTemplateData("id-1", "603", form, "801", "701");
        android.saveTaskData("id-1", "701", task);
        assertEquals(form + "~", table(g.SavedTemplateData));
        assertEquals(task + "~", table(g.SavedTaskData));
        // Task 701 moves from pending to completed, 702 stays, and the activity restarts
        // PendingJobs.
        assertTrue(android.getPendingJobsFromMobile().contains("Count visitors"));
        assertFalse(android.getPendingJobsFromMobile().contains("Check stand 12"));
        assertTrue(android.getCompletdTaskData().contains("Check stand 12"));
        assertEquals(PendingJobs.class.getName(), nextStarted(a));
        // The upload sends the picked file as a JobFile carrying task, assignment and template
        // ids, then empties the job upload queue.
        upload();
        assertEquals(1, server.files.size());
        Map<String, Object> file = server.files.get(0);
        assertEquals("JobFile", file.get("Kind"));
        assertEquals("701", file.get("TaskId"));
        assertEquals("801", file.get("TemplateAssignTo"));
        assertEquals("603", file.get("TemplateId"));
        assertEquals("", table(g.UploadFilePaths_JobTemplate));
    }

    @Test
    public void readMethodsReturnTheirTables() {
        // Plain text values, so each getter is shown to return its table verbatim; site 501 is
        // chosen through setSelectedSiteId.
        g.InitTableWithThis(g.Sites, "sites");
        g.InitTableWithThis(g.SiteTemplates + "501", "forms of 501");
        g.InitTableWithThis(g.SiteTemplatesData + "602", "form 602");
        g.InitTableWithThis(g.FilledSiteTemplates + "501_602", "records");
        g.InitTableWithThis(g.TemplateColList + "602", "columns");
        g.InitTableWithThis(g.Template + "701", "task form");
        PendingJobs.WebAppInterface android = bridge(open("Sites"));
        android.setSelectedSiteId("501", "Hall A", "");
        assertEquals("sites", android.getSitesData());
        assertEquals("forms of 501", android.getSitesTemplateData());
        assertEquals("form 602", android.getSiteTemplateFormData("602"));
        assertEquals("records", android.getFilledSitesTemplateData("501", "602"));
        assertEquals("columns", android.getTempColList("602"));
        assertEquals("task form", android.getTemplateData("701"));
        assertEquals("103", android.getOrgId());
    }

    @Test
    public void chosenFilesGoToGlobalAndOtherDocumentsAreQueued() throws Exception {
        PendingJobs a = open("Sites");
        g.sSelectedSiteId = "501";
        g.sSelectedSiteName = "Hall A";
        g.sCurrentTemplateId = "602";
        // With template 602 the pick fills only the name and path lists, and the other-documents
        // queue stays empty.
        a.onActivityResult(11, Activity.RESULT_OK, new Intent().setData(picked("agenda.pdf")));
        assertEquals(1, g.arrFileNames.size());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Download/agenda.pdf").getPath(), g.arrFilePaths.get(0));
        assertEquals("", table(g.UploadFilePaths_SiteOtherDocs));
        // A file on another volume gets a path under that volume's root.
        a.onActivityResult(11, Activity.RESULT_OK, new Intent().setData(pickedElsewhere("plan.pdf")));
        assertEquals("[" + volumeRoot(a) + "/Download/plan.pdf]", g.arrFilePaths.toString());
        File plain = new File(Environment.getExternalStorageDirectory(), "Download/plain.pdf");
        // A file URI is used as is; after each pick the lists hold only that pick.
        a.onActivityResult(11, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(plain)));
        assertEquals("[plain.pdf]", g.arrFileNames.toString());
        assertEquals("[" + plain.getPath() + "]", g.arrFilePaths.toString());

        // Template "-1" marks other documents: both files of a multi-pick are queued, each entry
        // ending with -1, the site id and the site name.
        g.sCurrentTemplateId = "-1";
        a.onActivityResult(11, Activity.RESULT_OK, several(picked("a.txt"), picked("b.txt")));
        assertEquals("[a.txt, b.txt]", g.arrFileNames.toString());
        String queued = table(g.UploadFilePaths_SiteOtherDocs);
        assertTrue(queued.contains("#a.txt#") && queued.contains("#b.txt#") && queued.endsWith("#-1#501#Hall A~"));
    }

    @Test
    public void pagesAreInTheApkAndCallOnlyTheBridge() throws Exception {
        // Every page must include forms.js.
        for (String page : new String[]{"SiteList.html", "Sites.html", "PendingTaskForMe.html", "CompletedTask.html"}) {
            try (InputStream in = g.getAssets().open("Froms/" + page)) {
                assertTrue(page, new Scanner(in).useDelimiter("\\A").next().contains("<script src=\"forms.js\">"));
            }
        }
        Set<String> bridge = new HashSet<>();
        // Collects the names of @JavascriptInterface methods, the only ones a page script can
        // reach through the bridge.
        for (Method m : PendingJobs.WebAppInterface.class.getMethods()) {
            if (m.isAnnotationPresent(JavascriptInterface.class)) {
                bridge.add(m.getName());
            }
        }
        String script;
        try (InputStream in = g.getAssets().open("Froms/forms.js")) {
            script = new Scanner(in).useDelimiter("\\A").next();
        }
        // Each "android.name(" call in forms.js must name a bridge method. The count above 15
        // shows the pattern actually matched.
        Matcher call = Pattern.compile("android\\.(\\w+)\\(").matcher(script);
        int calls = 0;
        while (call.find()) {
            assertTrue(call.group(1), bridge.contains(call.group(1)));
            calls++;
        }
        assertTrue(calls > 15);
    }
}
