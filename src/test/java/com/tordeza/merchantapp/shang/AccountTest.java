/*
 * Robolectric tests for the account tab of HomeFragmentActivity, driven through PortalTestSupport
 * helpers. open starts the app with optional credentials, clicks the account button and keeps page
 * 2's view. next follows the last started intent into a real activity built from it. The tests
 * cover browsing services down to their description page, offline listings and refresh, which
 * login screen each login flag opens, and a merchant's voucher list and logout.
 */
package com.tordeza.merchantapp.shang;

import static com.tordeza.merchantapp.shang.PortalTestSupport.goOffline;
import static com.tordeza.merchantapp.shang.PortalTestSupport.item;
import static com.tordeza.merchantapp.shang.PortalTestSupport.page;
import static com.tordeza.merchantapp.shang.PortalTestSupport.pressDialogButton;
import static com.tordeza.merchantapp.shang.PortalTestSupport.pull;
import static com.tordeza.merchantapp.shang.PortalTestSupport.startApp;
import static com.tordeza.merchantapp.shang.PortalTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.tordeza.merchantapp.IPSstandard.R;
import com.tordeza.merchantapp.shang.entity.CompanyDetail;
import com.tordeza.merchantapp.shang.support.MerchantProfile;
import com.tordeza.merchantapp.shang.support.UserProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The account tab. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private HomeFragmentActivity home;
    private View account;

    @Before
    public void setUp() throws Exception {
        PortalTestSupport.setUp();
    }

    /**
     * Each call starts the app again and replaces home and account; these tests pass nulls for the
     * logged-out cases.
     */
    private void open(String user, String password) throws Exception {
        home = startApp(user, password);
        home.findViewById(R.id.btn_account).performClick();
        account = page(home, 2).getView();
    }

    /**
     * Asserts the next started activity is of the given class, then builds it from that same
     * intent, so its extras are exactly what the app sent.
     */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Reads a row's label, the tv field the listing adapters fill with the item name.
     */
    private String name(View item) {
        return ((TextView) item.findViewById(R.id.tv)).getText().toString();
    }

    @Test
    public void servicesOpenTheirSubServicesAndDescriptions() throws Exception {
        open(null, null);
        final RecyclerView services = account.findViewById(R.id.rv);
        // The list is filled from a callback, so the test waits for the count rather than reading
        // it at once.
        waitFor(() -> services.getAdapter().getItemCount() == 2);
        assertEquals("Catering", name(item(services, 0)));
        item(services, 0).performClick();

        RecyclerViewListingActivity listing = next(home, RecyclerViewListingActivity.class);
        assertEquals("Catering", ((TextView) listing.findViewById(R.id.tv_title)).getText().toString());
        final RecyclerView subServices = listing.findViewById(R.id.rv);
        waitFor(() -> subServices.getAdapter().getItemCount() == 2);
        assertEquals("Office Tea", name(item(subServices, 1)));
        // Row 0 of the sub-services is Wedding Cakes; its click should open WebviewActivity with
        // that name and description.
        item(subServices, 0).performClick();

        WebviewActivity page = next(listing, WebviewActivity.class);
        assertEquals("Wedding Cakes", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        WebView wv = page.findViewById(R.id.wv);
        // handed on as it is: '%' and '#' are text, not URL escapes
        assertEquals("<h1>Wedding Cakes</h1><p>Order two weeks ahead: 10% off tier #2.</p>", shadowOf(wv).getLastLoadDataWithBaseURL().data);

        // offline, both lists come from the last answers
        goOffline(home);
        // Rebuilt from the same intent after going offline, so it reads the stored listing for the
        // same service ID.
        RecyclerViewListingActivity offline = Robolectric.buildActivity(RecyclerViewListingActivity.class, listing.getIntent()).setup().get();
        assertEquals("Wedding Cakes", name(item((RecyclerView) offline.findViewById(R.id.rv), 0)));
        // Reopening offline must still show both services from the stored answer.
        open(null, null);
        assertEquals("Delivery", name(item((RecyclerView) account.findViewById(R.id.rv), 1)));
        // a pull with no network stops its spinner, so the list can be pulled again
        SwipeRefreshLayout srl = account.findViewById(R.id.srl);
        pull(srl);
        assertFalse(srl.isRefreshing());
    }

    @Test
    public void loginButtonFollowsTheLoginFlag() throws Exception {
        open(null, null);
        assertEquals(View.VISIBLE, account.findViewById(R.id.btn_login).getVisibility());
        assertEquals(View.GONE, account.findViewById(R.id.btn_logout).getVisibility());
        account.findViewById(R.id.btn_login).performClick();
        assertEquals(MemberLoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // With the company login flag set to "no", the same button leads to the merchant login
        // instead.
        new CompanyDetail(home).setLogin("no");
        account.findViewById(R.id.btn_login).performClick();
        assertEquals(MerchantLoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        account.findViewById(R.id.btn_language).performClick();
        assertEquals(ChangeLanguageActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void merchantSeesRedeemedVouchersAndLogsOut() throws Exception {
        open("merchant@shangbakery.test", "merchant123");
        // Logged in as merchant, the login button is hidden.
        assertEquals(View.GONE, account.findViewById(R.id.btn_login).getVisibility());
        account.findViewById(R.id.btn_voucherRedeemedList).performClick();
        WebviewActivity list = next(home, WebviewActivity.class);
        assertEquals("Voucher Redeem List", ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
        String url = shadowOf((WebView) list.findViewById(R.id.wv)).getLastLoadedUrl();
        // The port differs between runs, hence \d+; the query carries the app ID, the merchant's
        // user ID and the merchant permission.
        assertTrue(url, url.matches("http://127\\.0\\.0\\.1:\\d+/company-voucher\\.php\\?app_id=6&user_id=101&user_permission=merchant"));

        // The member flag is set too, so the test checks that logout clears both profiles.
        new UserProfile(home).setLogin(true);
        account.findViewById(R.id.btn_logout).performClick();
        // Logout waits for a confirmation dialog; the positive button confirms it.
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(new MerchantProfile(home).isLogin());
        assertFalse(new UserProfile(home).isLogin());
        assertEquals(View.VISIBLE, account.findViewById(R.id.btn_login).getVisibility());
        // After logout, the merchant-only voucher button is hidden again.
        assertEquals(View.GONE, account.findViewById(R.id.btn_voucherRedeemedList).getVisibility());
        // the home page drops its edit buttons too
        assertEquals(View.INVISIBLE, page(home, 0).getView().findViewById(R.id.btn_edit_name).getVisibility());
    }
}
