/*
 * Calls ShangAPI methods directly, against the portal that PortalTestSupport resets before each
 * test, and waits on an Answer for each result. Tests check the raw JSON handed to the callback,
 * the typed object it carries, and what the call stored in the profile, company and offline-data
 * classes, read back through fresh instances. Several calls in one test share portal and profile
 * state, so later checks rely on what earlier calls stored.
 */
package com.tordeza.merchantapp.shang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.loopj.android.http.RequestParams;
import com.tordeza.merchantapp.shang.PortalTestSupport.Answer;
import com.tordeza.merchantapp.shang.entity.AllCategory;
import com.tordeza.merchantapp.shang.entity.AllProduct;
import com.tordeza.merchantapp.shang.entity.CompanyDetail;
import com.tordeza.merchantapp.shang.entity.ServiceListing;
import com.tordeza.merchantapp.shang.support.MerchantProfile;
import com.tordeza.merchantapp.shang.support.ShangAPI;
import com.tordeza.merchantapp.shang.support.UserProfile;
import com.tordeza.merchantapp.shang.util.Obj_OfflineData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** ShangAPI against the portal stand-in: the calls no screen makes, and the parsing the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class ShangApiTest {
    private Activity activity;
    private ShangAPI api;

    @Before
    public void setUp() throws Exception {
        PortalTestSupport.setUp();
        // A bare Activity is enough as the Context; setUp has just cleared the ShangAPI singleton,
        // so getInstance binds to this activity.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        api = ShangAPI.getInstance(activity);
    }

    @Test
    public void callsNoScreenMakesReachThePortalAndHandItsAnswerOn() throws Exception {
        Answer category = new Answer();
        api.getCategoryDetailAPI("2", category);
        // The detail answer wraps the category in a "list" object; id "2" is the seeded Cakes
        // category.
        assertEquals("Cakes", new JSONObject(category.await().response).getJSONObject("list").getString("Name"));

        Answer facebookLogin = new Answer();
        // A Facebook login with an empty first argument and id fb-101 stores user ID 101 in
        // MerchantProfile.
        api.getFacebookLoginAPI("", "fb-101", facebookLogin);
        assertTrue(facebookLogin.await().success);
        assertEquals("101", new MerchantProfile(activity).getUserID());

        Answer facebookRegister = new Answer();
        api.getFacebookRegisterAPI("fb-300", "New Member", "new@mail.test", facebookRegister);
        assertTrue(facebookRegister.await().success);
        UserProfile up = new UserProfile(activity);
        assertTrue(up.isLogin());
        assertEquals("new@mail.test", up.getEmail());
        assertEquals("1", up.getNextRedeemable());

        Answer again = new Answer();
        api.getFacebookRegisterAPI("fb-301", "Someone", "new@mail.test", again);
        assertFalse(again.await().success);
        // The repeated email fails even with a different Facebook id, and the refusal text is in
        // the response's result field.
        assertEquals("This email has been registered.", new JSONObject(again.response).getString("result"));

        Answer joinUs = new Answer();
        api.getJoinUsAPI("60111111111", "shop@mail.test", joinUs);
        // Only the start of the result is checked, so any text after "success" is accepted.
        assertTrue(new JSONObject(joinUs.await().response).getString("result").startsWith("success"));

        Answer token = new Answer();
        api.getKeepTokenAPI("device-token-1", token);
        assertEquals("success", new JSONObject(token.await().response).getString("result"));
    }

    @Test
    public void companyDetailIsKeptFieldByField() throws Exception {
        Answer answer = new Answer();
        // Besides handing a CompanyDetail to the callback, the call stores each field, which a new
        // CompanyDetail reads back below.
        api.getCompanyDetailAPI(null, answer);
        assertTrue(answer.await().object instanceof CompanyDetail);

        CompanyDetail cd = new CompanyDetail(activity);
        assertEquals("Shang Bakery", cd.getCompany());
        assertEquals("Bakery", cd.getTitle());
        assertEquals("60123456789", cd.getWhatsapp());
        // List fields are stored as JSON text, not as parsed lists.
        assertEquals("[\"Bakery\",\"Cafe\"]", cd.getType());
        assertEquals("[\"5\",\"10\",\"15\",\"20\",\"25\",\"30\"]", cd.getVoucherArray());
        assertEquals(2, new JSONArray(cd.getBranchArray()).length());
        // The schedule is a JSON object keyed by day numbers as strings; day "7" is closed in the
        // seed data.
        assertEquals("close", new JSONObject(cd.getScheduleTimeArray()).getJSONObject("7").getString("Status"));
        assertEquals("yes", cd.getWithCategory());
        assertEquals("yes", cd.getLogin());
        // The flyer URL points at the local portal; its port changes between runs, so only the
        // address prefix is checked.
        assertTrue(cd.getFlyer().startsWith("http://127.0.0.1:"));
    }

    @Test
    public void listsAreDecodedAndKeptForOffline() throws Exception {
        Answer categories = new Answer();
        api.getAllCategoryAPI(null, categories);
        AllCategory allCategory = (AllCategory) categories.await().object;
        assertEquals(2, allCategory.getList().size());
        assertEquals("Bread", ((AllCategory.AllCategory_Item) allCategory.getList().get(0)).getName());
        // Although the first item is Bread, the offline copy also holds Cakes, so the whole
        // category list was kept.
        assertTrue(Obj_OfflineData.getInstance(activity).getOfflineCategoryListing().contains("Cakes"));

        Answer products = new Answer();
        api.getAllProductAPI(null, "1", products);
        AllProduct allProduct = (AllProduct) products.await().object;
        assertEquals(2, allProduct.getList().size());
        // Offline product listings are stored per category id, here "1".
        assertTrue(Obj_OfflineData.getInstance(activity).getOfflineProductListing("1").contains("Butter Loaf"));

        Answer product = new Answer();
        // The product detail is looked up by category "2" and product "3"; the parsed item is
        // handed on as the callback's object.
        api.getProductDetailAPI(null, "2", "3", product);
        assertEquals("Baked cheese cake.", ((AllProduct.AllProduct_Item) product.await().object).getDescription());

        Answer services = new Answer();
        api.getServiceDetailAPI(null, "1", services);
        ServiceListing listing = (ServiceListing) services.await().object;
        assertEquals(2, listing.getList().size());
        assertEquals("Wedding Cakes", ((ServiceListing.ServiceListing_Item) listing.getList().get(0)).getName());
    }

    @Test
    public void loginKeepsAMemberOrAMerchantProfileByPermission() throws Exception {
        Answer member = new Answer();
        api.getLoginAPI("member@mail.test", "member123", member);
        // Which profile class the callback receives, and which one reports a login, depends on the
        // account's permission as returned by the portal.
        assertTrue(member.await().object instanceof UserProfile);
        assertTrue(new UserProfile(activity).isLogin());
        assertEquals("2", new UserProfile(activity).getNextRedeemable());
        assertFalse(new MerchantProfile(activity).isLogin());

        Answer merchant = new Answer();
        api.getLoginAPI("shangbakery", "merchant123", merchant);
        assertTrue(merchant.await().object instanceof MerchantProfile);
        MerchantProfile mp = new MerchantProfile(activity);
        assertTrue(mp.isLogin());
        // The merchant account's customer ID is 6 and a session token is stored for it.
        assertEquals("6", mp.getCustomerID());
        assertFalse(mp.getToken().isEmpty());
    }

    @Test
    public void failuresHandOnThePortalsResult() throws Exception {
        Answer wrongPassword = new Answer();
        api.getLoginAPI("member@mail.test", "wrong", wrongPassword);
        assertFalse(wrongPassword.await().success);
        // The portal replied, so the failure carries its reply text and no Throwable.
        assertNull(wrongPassword.throwable);
        assertEquals("Invalid user name or password.", new JSONObject(wrongPassword.response).getString("result"));

        // a merchant-only change without a merchant's session
        RequestParams params = new RequestParams();
        params.put("update_field", "company");
        params.put("company", "Not Allowed");
        Answer update = new Answer();
        api.getCustomerUpdateAPI(null, params, update);
        // The portal refuses the change with a session message instead of applying it.
        assertEquals("Session expired, please login again.", new JSONObject(update.await().response).getString("result"));

        Answer missing = new Answer();
        // Product 99 does not exist, so the call fails and the portal's result text says so.
        api.getProductDetailAPI(null, "1", "99", missing);
        assertFalse(missing.await().success);
        assertEquals("Product not found.", new JSONObject(missing.response).getString("result"));
    }
}
