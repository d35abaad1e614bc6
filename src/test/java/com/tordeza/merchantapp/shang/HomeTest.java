/*
 * Checks what the first page of the home activity shows for a visitor and for a merchant: company
 * details, the flyer, working hours, branches, edit buttons, and the intents behind the contact
 * and share buttons. Each test starts the app through open, which keeps home and root, and reads
 * views under root. One test changes the company through ShangAPI directly and then refreshes the
 * page fragment to show the reload. Others feed permission answers straight into the fragment, or
 * call the tabs' HTTP callbacks after the activity is destroyed, where none of the calls may
 * throw.
 */
package com.tordeza.merchantapp.shang;

import static com.tordeza.merchantapp.shang.PortalTestSupport.dialogMessage;
import static com.tordeza.merchantapp.shang.PortalTestSupport.page;
import static com.tordeza.merchantapp.shang.PortalTestSupport.pressDialogButton;
import static com.tordeza.merchantapp.shang.PortalTestSupport.startApp;
import static com.tordeza.merchantapp.shang.PortalTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.tordeza.merchantapp.IPSstandard.R;
import com.tordeza.merchantapp.shang.PortalTestSupport.Answer;
import com.tordeza.merchantapp.shang.support.ShangAPI;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home page shows the company, and contacts and shares it. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Set by open; a second open replaces it.
     */
    private HomeFragmentActivity home;
    private View root;

    @Before
    public void setUp() throws Exception {
        PortalTestSupport.setUp();
    }

    /**
     * Starts the app as the given user, with null for a visitor, and keeps page 0's view. Calling
     * it again replaces both fields.
     */
    private void open(String user, String password) throws Exception {
        home = startApp(user, password);
        root = page(home, 0).getView();
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsTheCompany() throws Exception {
        open(null, null);
        assertEquals("Shang Bakery", text(root, R.id.tv_name));
        assertEquals("Bakery & Cafe", text(root, R.id.tv_company));
        // Two service type chips sit under fbl.
        assertEquals(2, ((ViewGroup) root.findViewById(R.id.fbl)).getChildCount());
        assertEquals("Fresh bread and cakes baked every morning.", text(root, R.id.tv_desc));
        assertEquals("12 Jalan Bakri, 84000, Muar, Johor", text(root, R.id.tv_address));
        assertEquals("2.0442,102.5689", text(root, R.id.tv_location));
        assertEquals("60123456789", text(root, R.id.tv_phone));
        assertEquals("hello@shangbakery.test", text(root, R.id.tv_email));
        assertEquals("www.shangbakery.test", text(root, R.id.tv_website));
        // The website's QR image must have a drawable once the page is filled.
        assertNotNull(((ImageView) root.findViewById(R.id.iv_websiteQrCode)).getDrawable());
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_big_voucher).getVisibility());
        assertEquals("5", text(root, R.id.tv_voucher_1));
        assertEquals("30", text(root, R.id.tv_voucher_6));
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_tnc).getVisibility());
        assertEquals("One voucher per visit.", text(root, R.id.tv_tnc));
        assertEquals(2, ((LinearLayout) root.findViewById(R.id.ll_branchListing)).getChildCount());

        // the flyer pops up
        Dialog flyer = ShadowDialog.getLatestDialog();
        assertNotNull(flyer.findViewById(R.id.iv));
        // The flyer's close button dismisses the dialog.
        flyer.findViewById(R.id.btn_close).performClick();
        assertFalse(flyer.isShowing());

        // pull to refresh reloads what the merchant changed meanwhile
        PortalTestSupport.loginMerchant(home);
        // update_field names the field to change, and company carries its new value.
        RequestParams params = new RequestParams();
        params.put("update_field", "company");
        params.put("company", "Shang Bakery & Cafe");
        // Answer is the callback and is awaited, so the portal holds the new name before the page
        // is refreshed.
        Answer update = new Answer();
        ShangAPI.getInstance(home).getCustomerUpdateAPI(null, params, update);
        update.await();
        ((SwipeRefreshLayout.OnRefreshListener) page(home, 0)).onRefresh();
        // The page fragment is itself the refresh listener, so the onRefresh call above reloads it
        // as a swipe would, and the new name shows.
        waitFor(() -> text(root, R.id.tv_name).equals("Shang Bakery & Cafe"));

        // a pull with no network stops its spinner, so the page can be pulled again
        PortalTestSupport.goOffline(home);
        // After goOffline the pull must end with the spinner stopped.
        SwipeRefreshLayout srl = root.findViewById(R.id.srl);
        PortalTestSupport.pull(srl);
        assertFalse(srl.isRefreshing());
    }

    @Test
    public void workingHoursAndStatusFollowTheSchedule() throws Exception {
        open(null, null);
        LinearLayout days = root.findViewById(R.id.ll_workingHour);
        // Seven rows, Monday first. Monday has two time ranges, the first 8:00 AM - 12:00 PM.
        assertEquals(7, days.getChildCount());
        View monday = days.getChildAt(0);
        assertEquals("Monday :", text(monday, R.id.tv_days));
        assertEquals(2, ((LinearLayout) monday.findViewById(R.id.ll_hour)).getChildCount());
        assertEquals("8:00 AM - 12:00 PM", ((TextView) ((LinearLayout) monday.findViewById(R.id.ll_hour)).getChildAt(0)).getText().toString());
        View sunday = days.getChildAt(6);
        // Sunday is closed: its status text shows and its hour list is gone.
        assertEquals(View.VISIBLE, sunday.findViewById(R.id.tv_status).getVisibility());
        assertEquals(View.GONE, sunday.findViewById(R.id.ll_hour).getVisibility());
        // "selected" hours: no overall status
        assertEquals(View.GONE, root.findViewById(R.id.tv_status).getVisibility());
    }

    @Test
    public void branchesShowAndHideWithMore() throws Exception {
        open(null, null);
        // btn_more shows and hides the branch area.
        View more = root.findViewById(R.id.btn_more);
        View branches = root.findViewById(R.id.ll_more);
        assertTrue(more.isEnabled());
        assertEquals(View.GONE, branches.getVisibility());
        more.performClick();
        assertEquals(View.VISIBLE, branches.getVisibility());
        more.performClick();
        // The second click hides the branch area only after the main looper is run forward a
        // second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, branches.getVisibility());

        // Each branch row has its own more button and hidden area, and the second row holds the
        // second branch's address and phone.
        View branch = ((LinearLayout) root.findViewById(R.id.ll_branchListing)).getChildAt(1);
        assertEquals("88 Jalan Sulaiman, Batu Pahat", text(branch, R.id.tv_address));
        assertEquals("60123450002", text(branch, R.id.tv_phone));
        branch.findViewById(R.id.btn_more).performClick();
        assertEquals(View.VISIBLE, branch.findViewById(R.id.ll_more).getVisibility());
        // edit buttons are the merchant's only
        assertEquals(View.GONE, branch.findViewById(R.id.btn_edit_phone).getVisibility());
    }

    @Test
    public void editButtonsShowForAMerchantOnly() throws Exception {
        open(null, null);
        // For a visitor the name's edit button is INVISIBLE while the others are GONE, so the name
        // keeps the button's space in its layout.
        assertEquals(View.GONE, root.findViewById(R.id.btn_edit_address).getVisibility());
        assertEquals(View.INVISIBLE, root.findViewById(R.id.btn_edit_name).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.btn_qrCamera).getVisibility());

        // A second open signs in as the merchant and replaces home and root.
        open("merchant@shangbakery.test", "merchant123");
        assertEquals(View.VISIBLE, root.findViewById(R.id.btn_edit_address).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.btn_edit_name).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.btn_qrCamera).getVisibility());
        View branch = ((LinearLayout) root.findViewById(R.id.ll_branchListing)).getChildAt(0);
        assertEquals(View.VISIBLE, branch.findViewById(R.id.btn_edit_phone).getVisibility());
    }

    @Test
    public void contactAndShare() throws Exception {
        open(null, null);
        // Both permissions are granted up front, so the call and the image shares lead straight to
        // their intents.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Calling asks for confirmation first, then starts ACTION_CALL on the shop's phone.
        root.findViewById(R.id.btn_call).performClick();
        assertEquals("Call this number?", dialogMessage());
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:60123456789", call.getDataString());

        // The email is opened through a chooser, so its intent is read from EXTRA_INTENT.
        root.findViewById(R.id.btn_email).performClick();
        Intent email = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:hello@shangbakery.test", email.getDataString());

        root.findViewById(R.id.btn_website).performClick();
        assertEquals("http://www.shangbakery.test", shadowOf(home).getNextStartedActivity().getDataString());

        // The map also goes through a chooser, and its geo URI uses the coordinates both as the
        // point and as the query.
        root.findViewById(R.id.btn_location).performClick();
        Intent map = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("geo:2.0442,102.5689?q=2.0442,102.5689", map.getDataString());

        // The three arrays line up by index. Each button sends ACTION_SEND to the app package in
        // the same slot with the text in the same slot: the phone for WhatsApp and the handle for
        // the others.
        int[] buttons = {R.id.btn_whatsapp, R.id.btn_wechat, R.id.btn_line, R.id.btn_facebook};
        String[] apps = {"com.whatsapp", "com.tencent.mm", "jp.naver.line.android", "com.facebook.katana"};
        String[] texts = {"60123456789", "shangbakery", "shangbakery", "shangbakery"};
        for (int i = 0; i < buttons.length; i++) {
            root.findViewById(buttons[i]).performClick();
            Intent share = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals(apps[i], share.getPackage());
            assertEquals(texts[i], share.getStringExtra(Intent.EXTRA_TEXT));
        }

        // With no Telegram app present, the button shows a toast instead of starting an intent.
        root.findViewById(R.id.btn_telegram).performClick();
        assertEquals("Telegram not Installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void permissionAnswersGoBackToWhatAskedForThem() throws Exception {
        open(null, null);
        // Permission answers are delivered straight to the page fragment, as the platform would do
        // after a request.
        Fragment tab = page(home, 0);
        // a branch's call asks for the call permission; once granted, that branch is called
        View branch = ((LinearLayout) root.findViewById(R.id.ll_branchListing)).getChildAt(0);
        // The branch call asks for confirmation first, then needs the permission. After the answer
        // is fed in, a second confirmation calls the first branch's number, not the shop's.
        branch.findViewById(R.id.btn_call).performClick();
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        tab.onRequestPermissionsResult(1234, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("tel:60123450001", shadowOf(home).getNextStartedActivity().getDataString());

        // a storage request that is dismissed answers with empty arrays: taken as refused
        root.findViewById(R.id.btn_whatsapp).performClick();
        // The page answers with its dialog asking the user to allow sharing the image.
        tab.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertEquals("Please allow permission to share image.", dialogMessage());
    }

    @Test
    public void answersThatComeAfterTheTabsAreLeftAreDropped() throws Exception {
        // The activity is built and its pager adapter kept, then it is paused, stopped and
        // destroyed before any answer arrives.
        ActivityController<HomeFragmentActivity> left = Robolectric.buildActivity(HomeFragmentActivity.class).setup();
        HomeFragmentActivity.VpAdapter tabs = (HomeFragmentActivity.VpAdapter) left.get().getVp().getAdapter();
        left.pause().stop().destroy();
        // Each of the three pages is cast to ShangAPI.HttpPostCallback and sent a success and then
        // a failure by hand. The test passes only if none of these calls throws after destroy.
        for (int i = 0; i < 3; i++) {
            ShangAPI.HttpPostCallback tab = (ShangAPI.HttpPostCallback) tabs.getItem(i);
            tab.onSuccess(200, null, "{\"result\":\"success\"}", null);
            tab.onFailure(0, null, null, new java.io.IOException("timed out"));
        }
    }
}
