/*
 * Runs the portal as a separate Java process on the port the app already uses, starts the app
 * through its launcher with a member login, and checks that the home page shows the company name
 * loaded from that process. The finally block ends the process whether or not the checks pass.
 */
package com.tordeza.merchantapp.shang;

import static com.tordeza.merchantapp.shang.PortalTestSupport.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.tordeza.merchantapp.IPSstandard.R;
import com.tordeza.merchantapp.shang.support.UserProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The portal stand-in started by itself serves the app. */
@RunWith(RobolectricTestRunner.class)
public class PortalStandInStartTest {

    @Before
    public void setUp() throws Exception {
        PortalTestSupport.setUp();
    }

    @Test
    public void standInStartedByItselfServesTheApp() throws Exception {
        // Stops the in-process portal and waits for the new process's first output line, so the
        // port is served before the app starts.
        Process portal = PortalTestSupport.runPortalByItself();
        try {
            HomeFragmentActivity home = PortalTestSupport.startApp("member@mail.test", "member123");
            assertEquals("Shang Bakery", ((TextView) page(home, 0).getView().findViewById(R.id.tv_name)).getText().toString());
            assertTrue(new UserProfile(home).isLogin());
        } finally {
            portal.destroy();
            // Waiting for the process to exit frees the port before the next setUp starts the
            // in-process portal on it again.
            portal.waitFor();
        }
    }
}
