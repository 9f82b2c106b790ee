package com.evbelia.vdma;

import static org.junit.Assert.assertEquals;

import android.view.MenuItem;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

public class StartTest extends AppTestBase {

    private String startAfterSplash() {
        return nextStarted(Robolectric.buildActivity(SplashScreen.class).setup().get());
    }

    @Test
    public void withoutStoredAnswerSplashLeadsToFirstMenu() {
        assertEquals(FirstMenu.class.getName(), startAfterSplash());
    }

    @Test
    public void storedLoginRestoresSessionAndLeadsToLogin() {
        g.InitTableWithThis(g.LOGINRESPONSE, "{\"result\":\"success\",\"response\":[{\"OrgId\":103,\"OrgName\":\"VDMA\","
                + "\"Userid\":\"ann@example.org\",\"Name\":\"Ann Lee\",\"MemberId\":7,\"Password\":\"pw\",\"showEventDataVDMA\":\"true\"}]}");
        assertEquals(Login.class.getName(), startAfterSplash());
        assertEquals("103", g.sOrgId);
        assertEquals("7", g.sMemberId);
        assertEquals("ann@example.org", g.sLoggedUserId);
        assertEquals(true, g.showEventDataVDMA);
    }

    @Test
    public void badStoredAnswerLeadsToFirstMenu() {
        g.InitTableWithThis(g.REGISTRATIONRESPONSE, "{\"result\":\"Invalid Login\"}");
        assertEquals(FirstMenu.class.getName(), startAfterSplash());
    }

    @Test
    public void firstMenuOpensRegistrationAndLogin() {
        FirstMenu menu = Robolectric.buildActivity(FirstMenu.class).setup().get();
        menu.findViewById(R.id.llRegister).performClick();
        assertEquals(RegistrationOrgMember.class.getName(), nextStarted(menu));

        menu = Robolectric.buildActivity(FirstMenu.class).setup().get();
        MenuItem login = new RoboMenuItem(R.id.login);
        menu.onOptionsItemSelected(login);
        assertEquals(Login.class.getName(), nextStarted(menu));
    }
}
