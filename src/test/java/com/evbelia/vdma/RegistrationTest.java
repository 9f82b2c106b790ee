/*
 * Robolectric tests of the member and organisation registration forms, mostly run against the
 * FieldPortalServer. A completed member form stores the answer and opens Login, an already
 * registered email is refused, field checks stop a submit before anything reaches the server, and
 * with no network nothing is stored. The org form creates an org and its member and opens the
 * menu. memberForm fills the fixed fields and takes the email and both passwords from each test.
 */
package com.evbelia.vdma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import fieldportal.FieldPortalServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RegistrationTest extends AppTestBase {

    /**
     * Returns a new activity with every field typed but not submitted, so a caller can change a
     * field before clicking save.
     */
    private RegistrationOrgMember memberForm(String email, String password, String confirm) {
        RegistrationOrgMember a = Robolectric.buildActivity(RegistrationOrgMember.class).setup().get();
        type(a, R.id.etTitle, "Dr");
        type(a, R.id.etFirstName, "Mira");
        type(a, R.id.etLastName, "Shah");
        type(a, R.id.etEmail, email);
        type(a, R.id.etPassword, password);
        type(a, R.id.etConfPassword, confirm);
        type(a, R.id.etMobileNo, "9811111111");
        type(a, R.id.etJobtitle, "Buyer");
        type(a, R.id.etCompanyName, "Shah Tools");
        return a;
    }

    @Test
    public void memberRegistrationStoresTheAnswerAndOpensLogin() throws Exception {
        FieldPortalServer server = server();
        RegistrationOrgMember a = memberForm("mira@shah.example", "pw9", "pw9");
        a.findViewById(R.id.btnSave).performClick();
        assertEquals(Login.class.getName(), nextStarted(a));
        assertNotNull(server.find("members", "Userid", "mira@shah.example"));
        assertTrue(table(g.LOGINRESPONSE).contains("\"Name\":\"Mira Shah\""));
        // The same answer is stored under both the login and registration keys, credentials are
        // joined with "~", and TodaysDate holds the value of getDate.
        assertEquals(table(g.LOGINRESPONSE), table(g.REGISTRATIONRESPONSE));
        assertEquals("mira@shah.example~pw9", table(g.USERIDPASSWORD));
        assertEquals(g.getDate(), table(g.TodaysDate));
    }

    @Test
    public void registeredEmailIsRefused() throws Exception {
        server();
        RegistrationOrgMember a = memberForm("ravi@member.example", "pw9", "pw9");
        a.findViewById(R.id.btnSave).performClick();
        // Waits for any toast, then checks only the start of its text.
        assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error in registeration"));
        assertEquals("", table(g.LOGINRESPONSE));
    }

    @Test
    public void fieldsAreCheckedBeforeAnythingIsSent() throws Exception {
        FieldPortalServer server = server();
        RegistrationOrgMember a = memberForm("new@member.example", "pw9", "pw8");
        a.findViewById(R.id.btnSave).performClick();
        // With mismatched passwords the confirm field gets an error, and the password field shows
        // the same-password message.
        assertTrue(waitFor(() -> error(a, R.id.etConfPassword) != null));
        assertEquals("Please enter the same password in both fields", error(a, R.id.etPassword).toString());

        RegistrationOrgMember b = memberForm("new@member.example", "pw9", "pw9");
        // With the last name cleared, the email field gets no error and no member is created on
        // the server.
        type(b, R.id.etLastName, "");
        b.findViewById(R.id.btnSave).performClick();
        assertTrue(waitFor(() -> error(b, R.id.etLastName) != null));
        assertNull(error(b, R.id.etEmail));
        assertNull(server.find("members", "Userid", "new@member.example"));
    }

    @Test
    public void noNetworkIsToldAndNothingIsStored() {
        // No server is started here, only the network is switched off.
        noNetwork();
        RegistrationOrgMember a = memberForm("mira@shah.example", "pw9", "pw9");
        a.findViewById(R.id.btnSave).performClick();
        assertTrue(waitFor(() -> ShadowToast.showedToast("Please check your internet connection")));
        assertEquals("", table(g.LOGINRESPONSE));
    }

    @Test
    public void orgRegistrationCreatesOrgAndMemberAndOpensMenu() throws Exception {
        FieldPortalServer server = server();
        RegistrationOrg a = Robolectric.buildActivity(RegistrationOrg.class).setup().get();
        type(a, R.id.etOrgName, "Pune Makers");
        type(a, R.id.etOrgaddr1, "1 Fort Road");
        type(a, R.id.etOrgState, "Maharashtra");
        type(a, R.id.etOrgCity, "Pune");
        type(a, R.id.etOrgMobileNo, "9822222222");
        type(a, R.id.etOrgEmailId, "hello@pune.example");
        type(a, R.id.etOrgPassword, "pm1");
        // Clears earlier starts so the null peek below really shows the click started nothing at
        // once.
        shadowOf(a).clearNextStartedActivities();
        a.findViewById(R.id.btnOrgSave).performClick();
        // Straight after the click only the wait toast is shown. The menu is seen later through
        // nextStarted.
        assertEquals("Please Wait...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).peekNextStartedActivity());
        assertEquals(MenuList.class.getName(), nextStarted(a));
        assertNotNull(server.find("orgs", "OrgName", "Pune Makers"));
        // The session org id equals the OrgId the server gave the member registered with the org's
        // email.
        assertEquals(String.valueOf(server.find("members", "Userid", "hello@pune.example").get("OrgId")), g.sOrgId);
        assertEquals("hello@pune.example~pm1", table(g.USERIDPASSWORD));
    }

    @Test
    public void orgRegistrationNeedsItsFields() throws Exception {
        FieldPortalServer server = server();
        RegistrationOrg a = Robolectric.buildActivity(RegistrationOrg.class).setup().get();
        type(a, R.id.etOrgName, "Pune Makers");
        type(a, R.id.etOrgaddr1, "1 Fort Road");
        // Only name and address are filled, so the state field gets its error and no org reaches
        // the server.
        a.findViewById(R.id.btnOrgSave).performClick();
        assertEquals("Please Enter State", error(a, R.id.etOrgState).toString());
        assertNull(server.find("orgs", "OrgName", "Pune Makers"));
    }
}
