/*
 * Drives the catalogue screens under Robolectric against the portal that PortalTestSupport sets
 * up. A visitor goes from the category list on the home activity's second page to a category's
 * product listing and then to a product, and a signed-in merchant adds, renames and deletes
 * categories and products. Each test starts the app through startApp and reaches the list through
 * storesList. Every click that opens a screen is followed by next, which reads the recorded intent
 * and builds that activity by hand. Edits go through save, which answers the editor's dialogs and
 * hands its result to the screen that opened it, and the offline tests check the kept lists and
 * the refresh spinners.
 */
package com.tordeza.merchantapp.shang;

import static com.tordeza.merchantapp.shang.PortalTestSupport.dialogMessage;
import static com.tordeza.merchantapp.shang.PortalTestSupport.goOffline;
import static com.tordeza.merchantapp.shang.PortalTestSupport.item;
import static com.tordeza.merchantapp.shang.PortalTestSupport.page;
import static com.tordeza.merchantapp.shang.PortalTestSupport.pressDialogButton;
import static com.tordeza.merchantapp.shang.PortalTestSupport.pull;
import static com.tordeza.merchantapp.shang.PortalTestSupport.snackbarText;
import static com.tordeza.merchantapp.shang.PortalTestSupport.startApp;
import static com.tordeza.merchantapp.shang.PortalTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tordeza.merchantapp.IPSstandard.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Browsing the catalogue, and the merchant editing it. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
    /**
     * Set by each test from startApp and read by storesList, so storesList may only be called
     * after the test has started the app.
     */
    private HomeFragmentActivity home;

    @Before
    public void setUp() throws Exception {
        // Runs the shared portal setup before every test, then grants storage permission so image
        // steps do not stop at a permission request. The merchant category test revokes it again
        // on its own.
        PortalTestSupport.setUp();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Takes the view of the fragment on page 1 of the home activity, clicks the stores tab, and
     * returns the RecyclerView inside that view; the tests then wait on this list for its item
     * count.
     */
    private RecyclerView storesList() throws Exception {
        View stores = page(home, 1).getView();
        home.findViewById(R.id.btn_stores).performClick();
        return stores.findViewById(R.id.rv);
    }

    /**
     * Reads the label of a list row from its tv view. A row without one gives null from
     * findViewById, and the cast line throws.
     */
    private String name(View item) {
        return ((TextView) item.findViewById(R.id.tv)).getText().toString();
    }

    /**
     * Takes the next intent the given activity started, asserts that it targets the expected
     * class, and builds and sets up that activity with the same intent so its extras arrive. Each
     * call uses up one recorded intent, so calls must follow the clicks in order. If nothing was
     * started, intent is null and getComponent throws.
     */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void browseTheCatalogue() throws Exception {
        // Null user and password start the app as a visitor.
        home = startApp(null, null);
        final RecyclerView categories = storesList();
        assertEquals("Bakery", ((TextView) page(home, 1).getView().findViewById(R.id.tv_title)).getText().toString());
        // A visitor sees two categories, while the merchant tests below wait for three because the
        // merchant's list starts with an add tile.
        waitFor(() -> categories.getAdapter().getItemCount() == 2);
        // Edit buttons stay hidden for a visitor.
        assertEquals(View.GONE, item(categories, 0).findViewById(R.id.btn_edit).getVisibility());
        // Row 1 is the Cakes category, as the listing's title asserted next shows.
        item(categories, 1).performClick();

        StoresListingActivity listing = next(home, StoresListingActivity.class);
        assertEquals("Cakes", ((TextView) listing.findViewById(R.id.tv_title)).getText().toString());
        final RecyclerView products = listing.findViewById(R.id.rv);
        waitFor(() -> products.getAdapter().getItemCount() == 1);
        assertEquals("Cheese Cake", name(item(products, 0)));
        item(products, 0).performClick();

        final ProductDetailActivity product = next(listing, ProductDetailActivity.class);
        waitFor(() -> ((TextView) product.findViewById(R.id.tv_title_1)).getText().toString().equals("Cheese Cake"));
        assertEquals("Baked cheese cake.", ((TextView) product.findViewById(R.id.tv_desc)).getText().toString());
        // The WhatsApp button opens a send link with the shop's phone and the URL-encoded product
        // name, so the space in the name becomes %20.
        product.findViewById(R.id.btn_whatsapp).performClick();
        assertEquals("https://api.whatsapp.com/send?phone=60123456789&text=Cheese%20Cake",
                shadowOf(product).getNextStartedActivity().getDataString());
        // Sharing goes through a chooser, so the real send intent sits in EXTRA_INTENT, and its
        // stream extra must hold a Uri for the product image.
        product.findViewById(R.id.btn_share).performClick();
        Intent share = shadowOf(product).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotNull((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void listsComeFromTheLastAnswerWhenOffline() throws Exception {
        home = startApp(null, null);
        final RecyclerView categories = storesList();
        waitFor(() -> categories.getAdapter().getItemCount() == 2);
        item(categories, 0).performClick();
        final StoresListingActivity online = next(home, StoresListingActivity.class);
        // Opening the listing while online lets its answer be kept before the network goes away.
        waitFor(() -> ((RecyclerView) online.findViewById(R.id.rv)).getAdapter().getItemCount() == 2);

        // After goOffline a fresh start shows the no-connection toast, yet it still fills the
        // category list from the answer kept earlier.
        goOffline(home);
        home = startApp(null, null);
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        // Row 0 is Bread here because a visitor's list has no add tile in front.
        assertEquals("Bread", name(item(storesList(), 0)));
        // Rebuilds the listing from the online listing's own intent, so it asks for the same
        // category and falls back to the same kept answer.
        StoresListingActivity offline = Robolectric.buildActivity(StoresListingActivity.class, online.getIntent()).setup().get();
        assertEquals("Wholemeal Bread", name(item((RecyclerView) offline.findViewById(R.id.rv), 1)));
    }

    @Test
    public void offlinePullsStopTheirSpinnersAndKeepTheAddEntry() throws Exception {
        home = startApp("merchant@shangbakery.test", "merchant123");
        final RecyclerView categories = storesList();
        // Three rows for the merchant: the add tile plus the two categories.
        waitFor(() -> categories.getAdapter().getItemCount() == 3);
        item(categories, 1).performClick();
        StoresListingActivity listing = next(home, StoresListingActivity.class);
        final RecyclerView products = listing.findViewById(R.id.rv);
        // Three products likewise: the add tile plus the two products of the first category.
        waitFor(() -> products.getAdapter().getItemCount() == 3);

        goOffline(home);
        SwipeRefreshLayout srl = listing.findViewById(R.id.srl);
        // A pull with no network must end its refresh and leave every row, the add tile included,
        // as it was.
        pull(srl);
        assertFalse(srl.isRefreshing());
        assertEquals(3, products.getAdapter().getItemCount());
        // The same check for the category list on the home page's second tab.
        SwipeRefreshLayout stores = page(home, 1).getView().findViewById(R.id.srl);
        pull(stores);
        assertFalse(stores.isRefreshing());
        assertEquals(3, categories.getAdapter().getItemCount());
    }

    // saves the editor, confirms the portal's answer and hands the result back
    private void save(Activity editor, int button, Activity back) throws Exception {
        // The latest dialog is kept before the click so that the wait below only accepts a newer
        // success dialog. Without it, a success dialog left over from the previous save in the
        // same test would end the wait at once.
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        editor.findViewById(button).performClick();
        // Delete asks for confirmation first, and the positive button accepts it.
        if (button == R.id.btn_delete) {
            assertEquals("Delete this item?", dialogMessage());
            pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        }
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before && dialogMessage().startsWith("success"));
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Once the success dialog is accepted the editor must be finishing. Its result is then
        // handed to the opener by hand with receiveResult, as RESULT_OK, using the editor's intent
        // as the request.
        assertTrue(editor.isFinishing());
        shadowOf(back).receiveResult(editor.getIntent(), Activity.RESULT_OK, null);
    }

    @Test
    public void merchantAddsEditsAndDeletesACategory() throws Exception {
        home = startApp("merchant@shangbakery.test", "merchant123");
        final RecyclerView categories = storesList();
        waitFor(() -> categories.getAdapter().getItemCount() == 3);
        // the add tile comes first for the merchant
        item(categories, 0).findViewById(R.id.btn_add).performClick();
        // A new category has nothing to delete, so its delete button is gone.
        ImageStoreUpdateActivity add = next(home, ImageStoreUpdateActivity.class);
        assertEquals(View.GONE, add.findViewById(R.id.btn_delete).getVisibility());
        // without storage permission the picture asks for it first
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the permission denied, tapping the picture must request it; the test reads the
        // first permission of the last request.
        add.findViewById(R.id.iv).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(add).getLastRequestedPermission().requestedPermissions[0]);
        // Saving with an empty name shows a snackbar and keeps the editor open.
        add.findViewById(R.id.tv_update).performClick();
        assertEquals("Please fill in Name", snackbarText(add));
        assertFalse(add.isFinishing());
        ((EditText) add.findViewById(R.id.et_name)).setText("Pastries");
        // After the result reaches home, the new category is expected at index 3, after the add
        // tile and the two existing ones.
        save(add, R.id.tv_update, home);
        waitFor(() -> categories.getAdapter().getItemCount() == 4 && name(item(categories, 3)).equals("Pastries"));

        // Editing opens the same editor class, filled in from the chosen row.
        item(categories, 3).findViewById(R.id.btn_edit).performClick();
        ImageStoreUpdateActivity edit = next(home, ImageStoreUpdateActivity.class);
        assertEquals("Pastries", ((EditText) edit.findViewById(R.id.et_name)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_name)).setText("Pastry");
        save(edit, R.id.tv_update, home);
        waitFor(() -> name(item(categories, 3)).equals("Pastry"));

        item(categories, 3).findViewById(R.id.btn_edit).performClick();
        // Deleting goes through the same editor, this time with the delete button and its
        // confirmation.
        save(next(home, ImageStoreUpdateActivity.class), R.id.btn_delete, home);
        // Back to three rows: the add tile and the two original categories.
        waitFor(() -> categories.getAdapter().getItemCount() == 3);
    }

    @Test
    public void merchantAddsEditsAndDeletesAProduct() throws Exception {
        home = startApp("merchant@shangbakery.test", "merchant123");
        // Opens the Cakes listing straight from an intent with CategoryID and title extras,
        // without going through the home page. The controller is kept so the listing can be paused
        // and resumed later.
        Intent cakes = new Intent(home, StoresListingActivity.class).putExtra("CategoryID", "2").putExtra("title", "Cakes");
        ActivityController<StoresListingActivity> controller = Robolectric.buildActivity(StoresListingActivity.class, cakes).setup();
        final StoresListingActivity listing = controller.get();
        final RecyclerView products = listing.findViewById(R.id.rv);
        // Two rows: the add tile and Cheese Cake.
        waitFor(() -> products.getAdapter().getItemCount() == 2);

        item(products, 0).findViewById(R.id.btn_add).performClick();
        ImageStoreUpdateActivity add = next(listing, ImageStoreUpdateActivity.class);
        ((EditText) add.findViewById(R.id.et_name)).setText("Chocolate Cake");
        ((EditText) add.findViewById(R.id.et_desc)).setText("Dark chocolate.");
        save(add, R.id.tv_update, listing);
        // Each save is followed by a pause and resume of the listing before the wait. The new
        // product is expected at index 2, after the add tile and Cheese Cake.
        controller.pause().resume();
        waitFor(() -> products.getAdapter().getItemCount() == 3 && name(item(products, 2)).equals("Chocolate Cake"));

        item(products, 2).findViewById(R.id.btn_edit).performClick();
        ImageStoreUpdateActivity edit = next(listing, ImageStoreUpdateActivity.class);
        assertEquals("Dark chocolate.", ((EditText) edit.findViewById(R.id.et_desc)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_name)).setText("Chocolate Fudge Cake");
        save(edit, R.id.tv_update, listing);
        controller.pause().resume();
        waitFor(() -> name(item(products, 2)).equals("Chocolate Fudge Cake"));

        item(products, 2).findViewById(R.id.btn_edit).performClick();
        save(next(listing, ImageStoreUpdateActivity.class), R.id.btn_delete, listing);
        controller.pause().resume();
        waitFor(() -> products.getAdapter().getItemCount() == 2);
    }
}
