package com.evbelia.vdma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.evbelia.vdma.services.DownloadPeoplesAndSites;
import com.evbelia.vdma.services.UploadService;

import com.google.firebase.iid.FirebaseInstanceId;

import fieldportal.FieldPortalServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

public class SyncTest extends AppTestBase {

    private String file(String name) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), "EventLinkitDocuments/" + name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), ("content of " + name).getBytes());
        return f.getPath();
    }

    @Test
    public void uploadSendsEverythingQueuedAndEmptiesTheTables() throws Exception {
        FieldPortalServer server = server();
        session();
        g.InitTableWithThis(g.UploadQuestions, "Is parking free?#103#VDMA#2#Ravi Iyer#ravi@member.example#501~");
        g.InitTableWithThis(g.DeviceIdInfo, g.SendUserDeviceURL + "&deviceid=token-1&username=Ravi&uid=ravi@member.example&OrgId=103&MemberId=2");
        g.GetMobileInfo();
        g.InitTableWithThis(g.SavedSiteTemplateData, "rec-1#{\"OrgId\":\"103\",\"SiteId\":\"501\",\"TemplateID\":\"602\",\"TemplateName\":\"Feedback\","
                + "\"Templatevalues\":\"{\\\"Rating\\\":\\\"5\\\"}\",\"sDate\":\"2026-12-12\",\"SiteName\":\"Hall A\"}~");
        g.InitTableWithThis(g.SavedTemplateData, "{\"OrgId\":\"103\",\"TemplateAssignTo\":\"801\",\"TemplateID\":\"603\",\"Templatevalues\":\"{\\\"Status\\\":\\\"ok\\\"}\",\"TaskID\":\"701\"}~");
        g.InitTableWithThis(g.SavedTaskData, "{\"OrgId\":\"103\",\"TaskId\":\"701\",\"TaskAssignId\":\"801\",\"isCompleted\":\"true\",\"TaskRatings\":\"4\",\"LoggedUserId\":\"ravi@member.example\"}~");
        g.InitTableWithThis(g.SavedSiteTemplateData_Tbl, "602#INSERT INTO Feedback VALUES (5)#site~");
        g.InitTableWithThis(g.UploadFilePaths_SiteOtherDocs, "ls-1#plan.pdf#" + file("plan.pdf") + "#103#ravi@member.example#-1#501#Hall A~");
        g.InitTableWithThis(g.UploadFilePaths_SiteTemplate, "rec-1#photo.jpg#" + file("photo.jpg") + "#103#ravi@member.example#602~");
        g.InitTableWithThis(g.UploadFilePaths_JobTemplate, "rec-2#stand.txt#" + file("stand.txt") + "#103#ravi@member.example#rec-2#801#603~");

        NotificationManager nm = (NotificationManager) g.getSystemService(Context.NOTIFICATION_SERVICE);
        boolean[] shown = new boolean[1];
        UploadService service = Robolectric.buildIntentService(UploadService.class).create().get();
        Thread run = new Thread(() -> ReflectionHelpers.callInstanceMethod(service, "onHandleIntent",
                ReflectionHelpers.ClassParameter.from(Intent.class, new Intent(g, UploadService.class))));
        run.start();
        while (run.isAlive()) {
            shown[0] |= shadowOf(nm).size() > 0;
        }
        assertTrue(shown[0]);
        assertEquals(0, shadowOf(nm).size());

        assertNotNull(server.find("questions", "QuestionText", "Is parking free?"));
        assertEquals("token-1", server.deviceIds.get(0).get("deviceid"));
        assertEquals(1, server.mobileInfo.size());
        assertEquals("rec-1", server.find("records", "TemplateID", "602").get("LocalRecID"));
        assertEquals("801", server.find("records", "TemplateID", "603").get("TemplateAssignTo"));
        assertEquals("true", server.find("tasks", "TaskID", "701").get("isCompleted"));
        assertEquals("INSERT INTO Feedback VALUES (5)", server.tableRows.get(0).get("InsertUpdateStatement"));
        assertEquals(3, server.files.size());
        Map<String, Object> doc = server.files.get(0);
        assertEquals("SiteDocument", doc.get("Kind"));
        assertEquals("content of plan.pdf", new String(Files.readAllBytes(new File((String) doc.get("Path")).toPath())));
        for (String t : new String[]{g.UploadQuestions, g.DeviceIdInfo, g.MOBILEINFO, g.SavedSiteTemplateData, g.SavedTemplateData, g.SavedTaskData,
                g.SavedSiteTemplateData_Tbl, g.UploadFilePaths_SiteOtherDocs, g.UploadFilePaths_SiteTemplate, g.UploadFilePaths_JobTemplate}) {
            assertEquals(t, "", table(t));
        }
    }

    @Test
    public void refusedOrUnsentQuestionStaysQueuedAndGoesOnTheNextRun() throws Exception {
        FieldPortalServer server = server();
        session();
        String question = "Who hosts the dinner?#104#Pune Makers#9#Mira#mira@shah.example#0";
        g.InitTableWithThis(g.UploadQuestions, question + "~");
        upload();
        assertEquals(question + "~", table(g.UploadQuestions));

        server.stop();
        upload();
        assertEquals(question + "~", table(g.UploadQuestions));

        server = server();
        Map<String, String> org = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        org.put("Name", "Pune Makers");
        org.put("EmailId", "hello@pune.example");
        server.answer("Registrationss.ashx", "5", org);
        upload();
        assertEquals("", table(g.UploadQuestions));
        assertEquals("104", server.find("questions", "QuestionText", "Who hosts the dinner?").get("OrgId"));
    }

    @Test
    public void refusedTaskAndFormStayQueuedForTheNextRun() throws Exception {
        server();
        session();
        String unknown = "{\"OrgId\":\"103\",\"TaskId\":\"799\",\"TaskAssignId\":\"899\",\"isCompleted\":\"true\",\"TaskRatings\":\"\",\"LoggedUserId\":\"ravi\"}";
        String known = unknown.replace("799", "701").replace("899", "801");
        g.InitTableWithThis(g.SavedTaskData, unknown + "~" + known + "~");
        String form = "{\"OrgId\":\"103\",\"TemplateAssignTo\":\"899\",\"TemplateID\":\"603\",\"Templatevalues\":\"{}\",\"TaskID\":\"799\"}";
        g.InitTableWithThis(g.SavedTemplateData, form + "~");
        upload();
        assertEquals(unknown + "~", table(g.SavedTaskData));
        assertEquals(form + "~", table(g.SavedTemplateData));
        upload();
        assertEquals(unknown + "~", table(g.SavedTaskData));
    }

    @Test
    public void downloadSyncFillsTheSiteTables() throws Exception {
        server();
        IntentServiceController<DownloadPeoplesAndSites> sync = Robolectric.buildIntentService(DownloadPeoplesAndSites.class, new Intent(g, DownloadPeoplesAndSites.class));
        g.sOrgId = new String(""); // an empty org id read at run time
        sync.create().handleIntent();
        assertEquals("", table(g.Sites));

        session();
        sync.handleIntent();
        assertTrue(table(g.Sites).contains("Hall B"));
        assertTrue(table(g.SiteTemplates + "502").contains("Registration"));
        assertTrue(table(g.SiteTemplatesData + "602").contains("Comment"));
        assertTrue(table(g.FilledSiteTemplates + "501_602").contains("\"result\":\"success\""));
    }

    @Test
    public void refreshedTokenIsSentWithTheSession() throws Exception {
        FieldPortalServer server = server();
        session();
        Intent event = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(g.getPackageName());
        assertEquals(MyFirebaseInstanceIDService.class.getName(), g.getPackageManager().resolveService(event, 0).serviceInfo.name);
        ServiceController<MyFirebaseInstanceIDService> service = Robolectric.buildService(MyFirebaseInstanceIDService.class, event).create().startCommand(0, 1);
        assertEquals("New Token received", ShadowLog.getLogsForTag(MyFirebaseInstanceIDService.TAG).get(0).msg);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        upload();
        Map<String, Object> device = server.deviceIds.get(0);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), device.get("deviceid"));
        assertEquals("103", device.get("OrgId"));
        assertEquals("2", device.get("MemberId"));
        assertEquals("", table(g.DeviceIdInfo));
    }

    @Test
    public void splashSchedulesTheTimerThatStartsBothServices() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        java.util.Timer timer = ReflectionHelpers.getField(splash, "timer");
        SplashScreen.UploadTimerTask task = ReflectionHelpers.getField(splash, "timerTask");
        timer.cancel();
        while (shadowOf(g).getNextStartedService() != null) {
        }
        task.run();
        assertEquals(UploadService.class.getName(), shadowOf(g).getNextStartedService().getComponent().getClassName());
        assertEquals(DownloadPeoplesAndSites.class.getName(), shadowOf(g).getNextStartedService().getComponent().getClassName());
        assertEquals(false, g.bServiceRunning);
    }
}
