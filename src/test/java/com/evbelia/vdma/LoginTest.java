/*
 * Robolectric tests that drive the Login activity through its username and password form, mostly
 * against a FieldPortalServer started by server(), then check which activity starts next and what
 * the stored tables read through table() contain. They cover a successful login and its downloads,
 * a refused password, offline logins answered from the stored login answer, automatic login at
 * start from stored credentials, and the splash path that sends the device token. loginWith builds
 * a new activity for every attempt, so each form starts empty while stored tables and session
 * fields carry over between attempts in one test.
 */
package com.evbelia.vdma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.firebase.iid.FirebaseInstanceId;

import fieldportal.FieldPortalServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

    /**
     * Builds and sets up a new Login, types both fields and clicks submit, then returns the
     * activity so the caller can ask nextStarted what it launched.
     */
    private Login loginWith(String user, String password) {
        Login a = Robolectric.buildActivity(Login.class).setup().get();
        type(a, R.id.txtUsername, user);
        type(a, R.id.txtPassword, password);
        a.findViewById(R.id.btsubmit).performClick();
        return a;
    }

    @Test
    public void loginOpensMenuAndDownloadsTheTables() throws Exception {
        server();
        Login a = loginWith("ravi@member.example", "ravi2");
        assertEquals(MenuList.class.getName(), nextStarted(a));
        assertEquals("2", g.sMemberId);
        // The menu is asserted before the downloads are checked, so the test polls until the
        // terminology table is non-empty before reading the other tables.
        assertTrue(waitFor(() -> !table(g.Terminologies).isEmpty()));
        assertTrue(table(g.PendingJobs).contains("\"TaskID\":701"));
        // Per-item tables are a base name plus the item's id, e.g. Template plus task 701, and
        // FilledSiteTemplates plus "501_602", which is site and form joined by an underscore.
        assertTrue(table(g.Template + "701").contains("Stand check"));
        assertTrue(table(g.Sites).contains("Hall B"));
        assertTrue(table(g.SiteTemplates + "501").contains("Feedback"));
        assertTrue(table(g.SiteTemplatesData + "602").contains("Rating"));
        assertTrue(table(g.FilledSiteTemplates + "501_602").contains("\"result\":\"success\""));
        assertTrue(table(g.TemplateColList + "602").contains("\"ColumnName\":\"Comment\""));
        assertTrue(table(g.SiteTemplateConfig + "501").contains("\"isOneTime\":\"yes\""));
        assertTrue(table(g.Terminologies).contains("Give feedback"));
        // Credentials are stored as user and password joined by "~".
        assertEquals("ravi@member.example~ravi2", table(g.USERIDPASSWORD));
    }

    @Test
    public void wrongPasswordIsInvalidLoginAndDownloadsNothing() throws Exception {
        server();
        loginWith("ravi@member.example", "wrong");
        assertTrue(waitFor(() -> ShadowToast.showedToast("Invalid Login")));
        // A refused login leaves the stored answer empty, so a later offline login has nothing to
        // match against.
        assertEquals("", table(g.LOGINRESPONSE));
        // Waits for the progress dialog to close before asserting that the download toast never
        // appeared.
        assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        assertFalse(ShadowToast.showedToast("Please wait, Downloading data..."));
    }

    @Test
    public void withoutServerTheStoredAnswerLogsInOnlyTheLastCredentials() throws Exception {
        // The server is kept so it can be stopped partway through the test.
        FieldPortalServer server = server();
        assertEquals(MenuList.class.getName(), nextStarted(loginWith("ravi@member.example", "ravi2")));
        String stored = table(g.LOGINRESPONSE);
        // Cleared so the final check for "103" proves the offline login set the org id again.
        g.sOrgId = "";
        server.stop();
        g.isLoginFromMenu = true;
        // With the server stopped, a wrong password gives the check-credentials toast rather than
        // the "Invalid Login" toast of a running server.
        Login a = loginWith("ravi@member.example", "guess");
        assertTrue(waitFor(() -> ShadowToast.showedToast("Please check username and password")));
        // This second refusal happens with no network at all; the wait includes the dialog
        // closing, so the org id is read only after the attempt has ended.
        noNetwork();
        g.isLoginFromMenu = true;
        a = loginWith("ravi@member.example", "guess2");
        assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast().equals("Please check username and password")
                && !ShadowDialog.getLatestDialog().isShowing()));
        assertEquals("", g.sOrgId);

        g.isLoginFromMenu = true;
        // Only the credentials of the last successful login pass offline: the menu opens, the org
        // id comes back as "103" and the stored answer is left unchanged.
        a = loginWith("ravi@member.example", "ravi2");
        assertEquals(MenuList.class.getName(), nextStarted(a));
        assertEquals("103", g.sOrgId);
        assertEquals(stored, table(g.LOGINRESPONSE));
    }

    @Test
    public void storedCredentialsLogInAtStart() throws Exception {
        server();
        assertEquals(MenuList.class.getName(), nextStarted(loginWith("ravi@member.example", "ravi2")));
        g.sOrgId = "";
        // A new Login with nothing typed starts the menu by itself from the stored credentials and
        // restores the password field.
        Login a = Robolectric.buildActivity(Login.class).setup().get();
        assertEquals(MenuList.class.getName(), nextStarted(a));
        assertEquals("103", g.sOrgId);
        assertEquals("ravi2", g.sPassword);
    }

    @Test
    public void startWithStoredAnswerSendsTheDeviceToken() throws Exception {
        FieldPortalServer server = server();
        assertEquals(MenuList.class.getName(), nextStarted(loginWith("ravi@member.example", "ravi2")));
        // The splash screen leads to Login, and the device token is then expected on the server.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals(Login.class.getName(), nextStarted(splash));
        String token = FirebaseInstanceId.getInstance().getToken();
        assertTrue(waitFor(() -> !server.deviceIds.isEmpty()));
        // The server receives the token, member id "2" and the password, while the local
        // DeviceIdInfo keeps no password and MOBILEINFO carries the member id as "&MemberId=2".
        assertEquals(token, server.deviceIds.get(0).get("deviceid"));
        assertEquals("2", server.deviceIds.get(0).get("MemberId"));
        assertEquals("ravi2", server.deviceIds.get(0).get("password"));
        assertFalse(table(g.DeviceIdInfo).contains("password"));
        assertEquals(token, table(g.USERDEVICEID));
        assertTrue(table(g.MOBILEINFO).contains("&MemberId=2"));
    }
}
