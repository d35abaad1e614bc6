/*
 * Checks that a pick in the language activity's radio buttons changes the app's configuration at
 * once. The same pick shows as checked when the activity opens again. MainActivity applies the
 * kept choice at start even after the qualifiers are put back to English.
 */
package com.tordeza.merchantapp.shang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import com.tordeza.merchantapp.IPSstandard.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The language is picked, kept and applied again at the next start. */
@RunWith(RobolectricTestRunner.class)
public class ChangeLanguageTest {

    @Before
    public void setUp() throws Exception {
        PortalTestSupport.setUp();
    }

    /**
     * Reads the language of the first locale in the application's current configuration, which is
     * what a pick changes.
     */
    private String appLanguage() {
        return RuntimeEnvironment.getApplication().getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    @Test
    public void pickedLanguageIsKeptAndApplied() throws Exception {
        ChangeLanguageActivity first = Robolectric.buildActivity(ChangeLanguageActivity.class).setup().get();
        assertTrue(((RadioButton) first.findViewById(R.id.rb_en)).isChecked());
        first.findViewById(R.id.rb_zh).performClick();
        assertEquals("zh", appLanguage());
        first.findViewById(R.id.btn_back).performClick();
        assertTrue(first.isFinishing());

        // A fresh activity shows the earlier pick as checked, so the choice outlives the first
        // activity.
        ChangeLanguageActivity again = Robolectric.buildActivity(ChangeLanguageActivity.class).setup().get();
        assertTrue(((RadioButton) again.findViewById(R.id.rb_zh)).isChecked());
        again.findViewById(R.id.rb_ms).performClick();

        // the next start applies the kept choice
        RuntimeEnvironment.setQualifiers("en");
        // Starting MainActivity after the reset to English must switch the configuration to the
        // kept ms choice.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("ms", appLanguage());
    }
}
