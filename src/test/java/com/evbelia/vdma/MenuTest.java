/*
 * Robolectric tests for screens reached from the menu. They cover joining by a scanned QR code, an
 * org with no sites, refreshing downloads, renaming menu entries from a stored terminology table,
 * adding a site at a place reported by LocationMonitoringService, the questions list and the team
 * list. Most tests start the FieldPortalServer with server() and call session() before building a
 * screen. They then check the stored tables through table() or the server's records through
 * find().
 */
package com.evbelia.vdma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.evbelia.vdma.services.LocationMonitoringService;

import fieldportal.FieldPortalServer;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class MenuTest extends AppTestBase {

    @Test
    public void qrCodeJoinDownloadsTheOrgAndOpensMenu() throws Exception {
        server();
        // RegistrationOrgMember reads this code at setup, so setup alone, with no typing, leads to
        // the menu with member id "2".
        g.sScannedQRCode = "0b7e3f2a-51c4-4c1e-9a7d-2f1e5c9d8a11-103-2";
        RegistrationOrgMember a = Robolectric.buildActivity(RegistrationOrgMember.class).setup().get();
        assertEquals(MenuList.class.getName(), nextStarted(a));
        assertEquals("2", g.sMemberId);
        assertTrue(table(g.Sites).contains("Hall A"));
        assertTrue(table(g.SiteTemplates + "502").contains("Registration"));
        assertTrue(table(g.SiteTemplatesData + "601").contains("Interest"));
        assertTrue(table(g.REGISTRATIONRESPONSE).contains("\"OrgName\":\"VDMA\""));
        assertTrue(table(g.Terminologies).contains("Ask the organisers"));
    }

    @Test
    public void qrCodeOfOrgWithoutSitesIsTold() throws Exception {
        FieldPortalServer server = server();
        Map<String, String> org = new HashMap<>();
        org.put("Name", "Empty Org");
        org.put("EmailId", "empty@org.example");
        // Creates an org with no sites through the server's Registrationss.ashx handler. Its OrgId
        // is then looked up by name, because the server assigns it, and put into the QR code.
        server.answer("Registrationss.ashx", "5", new java.util.TreeMap<>(org));
        String orgId = String.valueOf(server.find("orgs", "OrgName", "Empty Org").get("OrgId"));
        g.sScannedQRCode = "0b7e3f2a-51c4-4c1e-9a7d-2f1e5c9d8a11-" + orgId + "-9";
        Robolectric.buildActivity(RegistrationOrgMember.class).setup();
        assertTrue(waitFor(() -> ShadowToast.showedToast("Data not present for the given Org id")));
    }

    @Test
    public void refreshDownloadsAgain() throws Exception {
        FieldPortalServer server = server();
        session();
        MenuList menu = Robolectric.buildActivity(MenuList.class).setup().get();
        // A case-insensitive map, so the site fields are found whatever case is used to look them
        // up.
        Map<String, String> site = new java.util.TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        site.put("OrgId", "103");
        site.put("SiteNameFromMobile", "Hall C");
        // Hall C is added only after the menu has loaded, so finding it in the Sites table proves
        // the refresh item downloaded again.
        server.answer("Site.ashx", "1017", site);
        menu.onOptionsItemSelected(new RoboMenuItem(R.id.referesh));
        assertTrue(waitFor(() -> table(g.Sites).contains("Hall C")));
    }

    @Test
    public void storedTerminologiesRenameTheEntries() {
        // Stores OldMenu-to-NewMenu pairs directly, with no server, before the menu is built.
        g.InitTableWithThis(g.Terminologies, "{\"result\":\"success\",\"JsonString\":{\"Table\":["
                + "{\"OldMenu\":\"Feedback\",\"NewMenu\":\"Give feedback\"},{\"OldMenu\":\"List Questions\",\"NewMenu\":\"Answers\"}]}}");
        MenuList menu = Robolectric.buildActivity(MenuList.class).setup().get();
        assertEquals("Give feedback", ((TextView) menu.findViewById(R.id.txtFeedback)).getText().toString());
        assertEquals("Answers", ((TextView) menu.findViewById(R.id.txtListQuestion)).getText().toString());
        // Post Question has no pair in the table, so it keeps its own label.
        assertEquals("Post Question", ((TextView) menu.findViewById(R.id.txtPostQuestion)).getText().toString());
    }

    @Test
    public void addSiteSavesThePlaceReportedByTheService() throws Exception {
        FieldPortalServer server = server();
        session();
        // Permission is granted and GPS enabled before AddSites is built, because the service
        // intent is read straight after setup.
        shadowOf(g).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) g.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<AddSites> screen = Robolectric.buildActivity(AddSites.class).setup();
        AddSites a = screen.get();
        Intent started = shadowOf(a).getNextStartedService();
        assertEquals(LocationMonitoringService.class.getName(), started.getComponent().getClassName());
        // The service is built from the intent AddSites sent. The simulated fix at 12.5, 77.25
        // must then show up as latitude "12.5".
        ServiceController<LocationMonitoringService> service = Robolectric.buildService(LocationMonitoringService.class, started).create().startCommand(0, 1);
        Location place = new Location(LocationManager.GPS_PROVIDER);
        place.setLatitude(12.5);
        place.setLongitude(77.25);
        place.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(place);
        assertTrue(waitFor(() -> "12.5".equals(g.latitude)));
        type(a, R.id.txtSiteName, "Food Court");
        a.findViewById(R.id.btSave).performClick();
        // A name plus a fix saves the site and returns to the menu, and the server holds the
        // longitude as the string "77.25".
        assertEquals(MenuList.class.getName(), nextStarted(a));
        Map<String, Object> site = server.find("sites", "SiteName", "Food Court");
        assertEquals("77.25", site.get("Longitude"));

        // After the screen is destroyed, a later fix at 13.5 arrives while the service still runs,
        // yet latitude stays "12.5".
        screen.pause().stop().destroy();
        Location later = new Location(place);
        later.setLatitude(13.5);
        later.setTime(System.currentTimeMillis() + 1000);
        shadowOf(lm).simulateLocation(later);
        ShadowLooper.idleMainLooper();
        assertEquals("12.5", g.latitude);
        service.destroy();
    }

    @Test
    public void addSiteNeedsNameAndPlace() throws Exception {
        FieldPortalServer server = server();
        session();
        // Here no permission is granted and no fix is simulated, so the save can only fail on the
        // missing location.
        AddSites a = Robolectric.buildActivity(AddSites.class).setup().get();
        a.findViewById(R.id.btSave).performClick();
        // An empty name is rejected first, as an error on the name field.
        assertEquals("Please enter the site name", error(a, R.id.txtSiteName).toString());
        type(a, R.id.txtSiteName, "Food Court");
        a.findViewById(R.id.btSave).performClick();
        assertTrue(ShadowToast.showedToast("Cannot get current loation, Please try again later"));
        // The failed save sent nothing to the server.
        assertEquals(null, server.find("sites", "SiteName", "Food Court"));
    }

    @Test
    public void questionsListShowsTheSiteQuestions() throws Exception {
        server();
        session();
        g.sSelectedSiteId = "501";
        QuestionsList a = Robolectric.buildActivity(QuestionsList.class).setup().get();
        RecyclerView list = (RecyclerView) a.findViewById(R.id.recycler_view);
        // RecyclerView creates child views only after measure and layout; without them
        // getChildAt(0) would return null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("When does the keynote start?", ((TextView) list.getChildAt(0).findViewById(R.id.tvQuestionText)).getText().toString());
        assertTrue(table(g.QuestionsList).contains("keynote"));

        // Site 502 has no questions, which shows an alert dialog instead of a list.
        g.sSelectedSiteId = "502";
        Robolectric.buildActivity(QuestionsList.class).setup();
        assertEquals("No questions present", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void myTeamListsMembersAndPlaces() throws Exception {
        server();
        session();
        MyTeam a = Robolectric.buildActivity(MyTeam.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.lvMyTeam);
        // Two team members are listed; each entry is a name followed by latitude and longitude in
        // parentheses.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Asha Rao (12.9716, 77.5946)", list.getAdapter().getItem(0));
        assertFalse(list.getAdapter().isEmpty());
        assertNotNull(list.getAdapter().getItem(1));
    }
}
