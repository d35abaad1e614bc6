/*
 * Drives the merchant's profile editing from the first tab of the home activity. Each test clicks
 * an edit button there, builds the editor from the started intent with openEditor, fills the form,
 * and submits it with submit. submit accepts the portal's success dialog and hands the editor's
 * result back to home. home and root are shared by all steps: setUp signs in as the merchant and
 * keeps page 0's view, and the checks then wait on views under root or on a CompanyDetail read
 * from home. Working hours use the platform time picker dialog, and the theme colour uses a colour
 * picker view driven by a synthetic touch.
 */
package com.tordeza.merchantapp.shang;

import static com.tordeza.merchantapp.shang.PortalTestSupport.dialogMessage;
import static com.tordeza.merchantapp.shang.PortalTestSupport.page;
import static com.tordeza.merchantapp.shang.PortalTestSupport.pressDialogButton;
import static com.tordeza.merchantapp.shang.PortalTestSupport.startApp;
import static com.tordeza.merchantapp.shang.PortalTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.flask.colorpicker.ColorPickerView;
import com.tordeza.merchantapp.IPSstandard.R;
import com.tordeza.merchantapp.shang.entity.CompanyDetail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The merchant edits the company, a branch, the working hours and the theme colour. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {
    /**
     * The home activity signed in as the merchant, the one every editor is started from and
     * returns its result to.
     */
    private HomeFragmentActivity home;
    /**
     * View of page 0. The waits look views up again under it after each submit, so the reloaded
     * values are expected in this same view tree.
     */
    private View root;

    @Before
    public void setUp() throws Exception {
        PortalTestSupport.setUp();
        // the merchant has allowed the app to keep images
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Signing in here makes the merchant's edit buttons visible on the page used by every
        // test.
        home = startApp("merchant@shangbakery.test", "merchant123");
        root = page(home, 0).getView();
    }

    /**
     * Clicks the button, takes the next intent that home started, checks its class, and builds the
     * editor from that intent so its extras reach it. If the click started nothing, the intent is
     * null and getComponent throws.
     */
    private <T extends Activity> T openEditor(View editButton, Class<T> type) {
        editButton.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T editor = Robolectric.buildActivity(type, intent).setup().get();
        return editor;
    }

    // updates, confirms the portal's answer and comes back to the home page, which reloads
    private void submit(Activity editor) throws Exception {
        // The latest dialog is kept before the click, so the wait only accepts a success dialog
        // newer than any from an earlier submit in the same test.
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        editor.findViewById(R.id.tv_update).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before && dialogMessage().startsWith("success"));
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(editor.isFinishing());
        // The result goes back to home as RESULT_OK with an empty intent as data; home's reload
        // after it is what the callers then wait for.
        Intent reload = new Intent();
        shadowOf(home).receiveResult(editor.getIntent(), Activity.RESULT_OK, reload);
    }

    /**
     * Looks up a TextView under root by id; the generic findViewById does the cast.
     */
    private TextView home(int id) {
        return root.findViewById(id);
    }

    /**
     * Replaces the whole text of an EditText in the given activity.
     */
    private void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void merchantEditsACompanyField() throws Exception {
        // The editor opens with the current company name in its single field.
        UpdateProfileActivity editor = openEditor(root.findViewById(R.id.btn_edit_name), UpdateProfileActivity.class);
        assertEquals("Shang Bakery", ((EditText) editor.findViewById(R.id.et)).getText().toString());
        type(editor, R.id.et, "Shang Bakery Muar");
        submit(editor);
        waitFor(() -> home(R.id.tv_name).getText().toString().equals("Shang Bakery Muar"));
    }

    @Test
    public void addressWithTheStateListAndServiceTypes() throws Exception {
        // The service type choices in ll_rb appear some time after the editor opens, so the test
        // waits for all three before using the form.
        final UpdateProfileActivity address = openEditor(root.findViewById(R.id.btn_edit_address), UpdateProfileActivity.class);
        final LinearLayout types = address.findViewById(R.id.ll_rb);
        waitFor(() -> types.getChildCount() == 3);
        // Clicking the state field opens a support-library list dialog, and clicking position 1
        // writes Melaka into the field.
        address.findViewById(R.id.et_state).performClick();
        android.widget.ListView states = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        states.performItemClick(states.getChildAt(1), 1, 1);
        assertEquals("Melaka", ((EditText) address.findViewById(R.id.et_state)).getText().toString());
        type(address, R.id.et_address, "1 Jalan Hang Tuah");
        type(address, R.id.et_postcode, "75300");
        type(address, R.id.et_area, "Melaka");
        submit(address);
        // Home joins address, postcode, area and state with a comma and a space.
        waitFor(() -> home(R.id.tv_address).getText().toString().equals("1 Jalan Hang Tuah, 75300, Melaka, Melaka"));

        // The same editor class serves the service types, and the box at index 1 starts ticked
        // from the saved data.
        final UpdateProfileActivity serviceType = openEditor(root.findViewById(R.id.btn_edit_type), UpdateProfileActivity.class);
        final LinearLayout boxes = serviceType.findViewById(R.id.ll_rb);
        waitFor(() -> boxes.getChildCount() == 3);
        assertTrue(((CheckBox) boxes.getChildAt(1)).isChecked());
        ((CheckBox) boxes.getChildAt(1)).setChecked(false);
        ((CheckBox) boxes.getChildAt(2)).setChecked(true);
        submit(serviceType);
        // After the swap, the chip at index 1 under fbl reads Catering.
        waitFor(() -> ((TextView) ((ViewGroup) root.findViewById(R.id.fbl)).getChildAt(1).findViewById(R.id.tv)).getText().toString().equals("Catering"));
    }

    @Test
    public void coordinatesSocialAndVouchers() throws Exception {
        // The activity itself is the location listener, so a fix is delivered by calling
        // onLocationChanged after the current location button is pressed. This fills the latitude
        // and longitude fields.
        UpdateProfileActivity coordinates = openEditor(root.findViewById(R.id.btn_edit_location), UpdateProfileActivity.class);
        coordinates.findViewById(R.id.btn_currentLocation).performClick();
        Location here = new Location("gps");
        here.setLatitude(2.5);
        here.setLongitude(102.75);
        coordinates.onLocationChanged(here);
        assertEquals("2.5", ((EditText) coordinates.findViewById(R.id.et_latitude)).getText().toString());
        submit(coordinates);
        // Home joins latitude and longitude with a comma and no space: 2.5 and 102.75 give
        // 2.5,102.75.
        waitFor(() -> home(R.id.tv_location).getText().toString().equals("2.5,102.75"));

        UpdateProfileActivity social = openEditor(root.findViewById(R.id.btn_edit_social), UpdateProfileActivity.class);
        type(social, R.id.et_whatsapp, "60111222333");
        type(social, R.id.et_instagram, "shang.muar");
        submit(social);
        // The social handles are checked through a CompanyDetail built on home rather than on the
        // page; the wait ends once it holds the saved Instagram name.
        waitFor(() -> new CompanyDetail(home).getInstagram().equals("shang.muar"));
        assertEquals("60111222333", new CompanyDetail(home).getWhatsapp());

        // The first voucher's button opens an editor holding every voucher field, and the sixth
        // starts at 30, as home shows.
        UpdateProfileActivity vouchers = openEditor(root.findViewById(R.id.btn_edit_voucher_1), UpdateProfileActivity.class);
        assertEquals("30", ((EditText) vouchers.findViewById(R.id.et_voucher_6)).getText().toString());
        type(vouchers, R.id.et_voucher_1, "8");
        submit(vouchers);
        waitFor(() -> home(R.id.tv_voucher_1).getText().toString().equals("8"));
    }

    @Test
    public void pickedLogoIsUploadedAndServedBack() throws Exception {
        // Tapping the image starts an activity for result through a chooser whose inner intent is
        // ACTION_GET_CONTENT.
        UpdateProfileActivity logo = openEditor(root.findViewById(R.id.btn_edit_logo), UpdateProfileActivity.class);
        logo.findViewById(R.id.iv).performClick();
        Intent pick = shadowOf(logo).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // A small 8 by 8 PNG is registered with the content resolver under a content URI and
        // returned as the pick's result, so the editor reads real image bytes.
        Uri image = Uri.parse("content://media/picked/1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(logo.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(logo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        submit(logo);
        // Success is judged by the logo path in CompanyDetail containing /uploads/.
        waitFor(() -> new CompanyDetail(home).getLogo().contains("/uploads/"));
    }

    @Test
    public void merchantEditsABranch() throws Exception {
        // Each branch row carries its own edit buttons. The first row's phone button opens an
        // UpdateBranchActivity filled in with that branch's phone.
        View branch = ((LinearLayout) root.findViewById(R.id.ll_branchListing)).getChildAt(0);
        UpdateBranchActivity editor = openEditor(branch.findViewById(R.id.btn_edit_phone), UpdateBranchActivity.class);
        assertEquals("60123450001", ((EditText) editor.findViewById(R.id.et)).getText().toString());
        type(editor, R.id.et, "60129999999");
        submit(editor);
        // The first branch row is looked up again on every check instead of reusing the row taken
        // above.
        waitFor(() -> {
            View first = ((LinearLayout) root.findViewById(R.id.ll_branchListing)).getChildAt(0);
            return ((TextView) first.findViewById(R.id.tv_phone)).getText().toString().equals("60129999999");
        });
    }

    /**
     * Clicks a time button, sets the time on the latest dialog, and confirms it. The latest dialog
     * has to be the TimePickerDialog, or the cast throws.
     */
    private void pickTime(View button, int hour, int minute) {
        button.performClick();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(hour, minute);
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void merchantEditsWorkingHours() throws Exception {
        UpdateScheduleActivity editor = openEditor(root.findViewById(R.id.btn_edit_workingHour), UpdateScheduleActivity.class);
        // the schedule is read into the form
        assertEquals("8:00 AM", ((TextView) editor.findViewById(R.id.btn_1_1_1)).getText().toString());
        assertEquals("2:00 PM", ((TextView) editor.findViewById(R.id.btn_1_2_1)).getText().toString());
        // The form opens in the selected-hours mode, and Sunday's group is checked on the button
        // tagged no.
        assertTrue(((android.widget.RadioButton) editor.findViewById(R.id.rb_selected)).isChecked());
        RadioGroup sunday = editor.findViewById(R.id.rg_7);
        assertEquals("no", sunday.findViewById(sunday.getCheckedRadioButtonId()).getTag());

        // Turning Sunday on and picking 10:00 and 16:30 fills its first pair of buttons, shown in
        // 12-hour form, so 16:30 reads 4:30 PM.
        sunday.findViewWithTag("yes").performClick();
        pickTime(editor.findViewById(R.id.btn_7_1_1), 10, 0);
        pickTime(editor.findViewById(R.id.btn_7_1_2), 16, 30);
        assertEquals("4:30 PM", ((TextView) editor.findViewById(R.id.btn_7_1_2)).getText().toString());
        // This save is done step by step instead of through submit, and its result is returned as
        // RESULT_CANCELED. The wait below still expects home to show Sunday's new hours.
        editor.findViewById(R.id.tv_update).performClick();
        waitFor(() -> dialogMessage().startsWith("success"));
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(editor.isFinishing());
        shadowOf(home).receiveResult(editor.getIntent(), Activity.RESULT_CANCELED, null);

        // Sunday is the seventh row of the working-hour list. Its hour list must be visible with a
        // single entry showing the range.
        waitFor(() -> {
            View day = ((LinearLayout) root.findViewById(R.id.ll_workingHour)).getChildAt(6);
            LinearLayout hours = day.findViewById(R.id.ll_hour);
            return hours.getVisibility() == View.VISIBLE && hours.getChildCount() == 1
                    && ((TextView) hours.getChildAt(0)).getText().toString().equals("10:00 AM - 4:30 PM");
        });

        // "always", then "close": Home's status follows
        UpdateScheduleActivity always = openEditor(root.findViewById(R.id.btn_edit_workingHour), UpdateScheduleActivity.class);
        // rb_open and rb_close set the whole schedule at once, and home's status line then reads
        // Always Open or Closed.
        always.findViewById(R.id.rb_open).performClick();
        submit(always);
        waitFor(() -> home(R.id.tv_status).getText().toString().equals("Always Open"));
        UpdateScheduleActivity close = openEditor(root.findViewById(R.id.btn_edit_workingHour), UpdateScheduleActivity.class);
        close.findViewById(R.id.rb_close).performClick();
        submit(close);
        waitFor(() -> home(R.id.tv_status).getText().toString().equals("Closed"));
    }

    @Test
    public void merchantChangesTheThemeColour() throws Exception {
        // The picker is laid out to 1200 by 120 so it has a size before a single ACTION_UP at x
        // 650, y 60 picks a colour.
        root.findViewById(R.id.btn_edit_backgroundTheme).performClick();
        final ColorPickerView picker = (ColorPickerView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        picker.layout(0, 0, 1200, 120);
        long now = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 650, 60, 0));
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        // the sixth of twelve hues: cyan
        waitFor(() -> ((ColorDrawable) root.findViewById(R.id.rl_top).getBackground()).getColor() == 0xFF00FFFF);
        // The colour is kept in CompanyDetail as an uppercase hex string without alpha, while the
        // background holds the full ARGB value.
        assertEquals("#00FFFF", new CompanyDetail(home).getThemeBackground());
    }
}
