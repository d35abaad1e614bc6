/*
 * Checks the app's launch path under Robolectric. MainActivity is built and run until it is
 * finishing, the intent it started must target HomeFragmentActivity, and that same intent then
 * builds the home screen. The home screen must show Bakery as the store tab label, and each bottom
 * tab button moves the view pager: stores to page 1, account to 2 and home back to 0.
 */
package com.tordeza.merchantapp.shang;

import static com.tordeza.merchantapp.shang.PortalTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.tordeza.merchantapp.IPSstandard.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        PortalTestSupport.setUp();
    }

    @Test
    public void startLoadsTheCompanyAndTheTabsSwitchThePager() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The started intent is read only after MainActivity is finishing, so the hand-off to the
        // next screen has already been recorded by then.
        waitFor(() -> main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(HomeFragmentActivity.class.getName(), next.getComponent().getClassName());

        HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class, next).setup().get();
        ViewPager vp = home.findViewById(R.id.vp);
        assertEquals("Bakery", ((TextView) home.findViewById(R.id.tv_bottom_Stores)).getText().toString());
        home.findViewById(R.id.btn_stores).performClick();
        assertEquals(1, vp.getCurrentItem());
        // Besides moving the pager, a tab click marks its button as selected, which is checked
        // here for the stores button.
        assertTrue(home.findViewById(R.id.btn_stores).isSelected());
        home.findViewById(R.id.btn_account).performClick();
        assertEquals(2, vp.getCurrentItem());
        home.findViewById(R.id.btn_home).performClick();
        assertEquals(0, vp.getCurrentItem());
    }
}
