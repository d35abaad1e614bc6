/*
 * Runs the voucher flow end to end under Robolectric against the portal that PortalTestSupport
 * sets up. A member's home page enables only the next voucher button. Showing that voucher opens
 * VoucherQrCodeActivity, whose QR image is decoded back to text with ZXing. A merchant then hands
 * that text to ScanQrCodeActivity to redeem it. The helpers share the fields home and root, so
 * open must run before showVoucher and again after any login change to rebuild them; each scan
 * waits for a new dialog whose message starts with the expected answer.
 */
package com.tordeza.merchantapp.shang;

import static com.tordeza.merchantapp.shang.PortalTestSupport.dialogMessage;
import static com.tordeza.merchantapp.shang.PortalTestSupport.page;
import static com.tordeza.merchantapp.shang.PortalTestSupport.pressDialogButton;
import static com.tordeza.merchantapp.shang.PortalTestSupport.startApp;
import static com.tordeza.merchantapp.shang.PortalTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tordeza.merchantapp.IPSstandard.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The member shows a voucher's QR code, the merchant scans it and redeems it. */
@RunWith(RobolectricTestRunner.class)
public class VoucherTest {
    /**
     * Set by each open call: the home activity and the view of its first page, where the voucher
     * buttons, camera button and branch list are found.
     */
    private HomeFragmentActivity home;
    private View root;

    @Before
    public void setUp() throws Exception {
        PortalTestSupport.setUp();
    }

    /**
     * With null credentials no login is made, so the existing session stays: logged out in a new
     * run, or the merchant after loginMerchant.
     */
    private void open(String user, String password) throws Exception {
        home = startApp(user, password);
        root = page(home, 0).getView();
    }

    /**
     * Clicks a voucher button, builds the activity it started from that intent, checks that the
     * discount text uses the intent's percent extra, then decodes the shown QR bitmap and returns
     * its text.
     */
    private String showVoucher(int button) throws Exception {
        root.findViewById(button).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        VoucherQrCodeActivity voucher = Robolectric.buildActivity(VoucherQrCodeActivity.class, intent).setup().get();
        assertEquals("Please scan the voucher to get " + intent.getStringExtra("percent") + "% discount.",
                ((TextView) voucher.findViewById(R.id.tv_)).getText().toString());
        Bitmap qr = ((BitmapDrawable) ((ImageView) voucher.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
        // getPixels fills the array row by row with a stride equal to the width, which is the
        // layout RGBLuminanceSource reads.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
    }

    @Test
    public void memberShowsTheNextVoucher() throws Exception {
        open("member@mail.test", "member123");
        // the portal's current status marks voucher 2 as the member's next one
        waitFor(() -> root.findViewById(R.id.btn_voucher_2).isEnabled() && !root.findViewById(R.id.btn_voucher_1).isEnabled());
        // Voucher 3 is disabled as well, so the next voucher is the only one that can be clicked.
        assertFalse(root.findViewById(R.id.btn_voucher_3).isEnabled());
        assertEquals("IPS Standard:6:201:10:1:VOUCHER", showVoucher(R.id.btn_voucher_2));

        // a company without branches marks it too
        java.lang.reflect.Field data = portal.PortalStandIn.class.getDeclaredField("data");
        data.setAccessible(true);
        ((org.json.JSONObject) data.get(PortalTestSupport.portal)).getJSONObject("company").put("WithBranch", "no");
        open(null, null);
        // Without branches the branch list has no children, yet voucher 2 must still be the only
        // enabled one of the first two.
        assertEquals(0, ((ViewGroup) root.findViewById(R.id.ll_branchListing)).getChildCount());
        waitFor(() -> root.findViewById(R.id.btn_voucher_2).isEnabled() && !root.findViewById(R.id.btn_voucher_1).isEnabled());
    }

    @Test
    public void loggedOutVoucherAsksToLogIn() throws Exception {
        open(null, null);
        // Logged out, voucher 1 is enabled, and clicking it asks the user to log in instead of
        // showing a code; the positive button leads to MemberLoginActivity.
        assertTrue(root.findViewById(R.id.btn_voucher_1).isEnabled());
        root.findViewById(R.id.btn_voucher_1).performClick();
        assertEquals("Please login", dialogMessage());
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(MemberLoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    private void scan(ScanQrCodeActivity scanner, String text, String answer) throws Exception {
        // The latest dialog is captured first, so the wait ends only on a dialog shown after this
        // scan and not on an earlier one whose message could already match.
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // the camera is a device: the run hands the decoded code to the scanner
        scanner.handleResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before && dialogMessage().startsWith(answer));
    }

    @Test
    public void merchantRedeemsTheMembersVoucher() throws Exception {
        open("member@mail.test", "member123");
        waitFor(() -> root.findViewById(R.id.btn_voucher_2).isEnabled());
        String code = showVoucher(R.id.btn_voucher_2);

        // loginMerchant switches the session to the merchant, and open with nulls then rebuilds
        // the home screen under that session.
        PortalTestSupport.loginMerchant(home);
        open(null, null);
        root.findViewById(R.id.btn_qrCamera).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        ScanQrCodeActivity scanner = Robolectric.buildActivity(ScanQrCodeActivity.class, intent).setup().get();

        // Text that is not a voucher is refused, and confirming the refusal leaves the scanner
        // open for another try.
        scan(scanner, "https://example.test/not-a-voucher", "This is not a voucher of IPS Standard.");
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(scanner.isFinishing());

        // The member's real code redeems voucher 2, and confirming the success closes the scanner.
        scan(scanner, code, "success: voucher 2 (10% off) redeemed.");
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(scanner.isFinishing());

        // the same voucher again is refused: the member's next one has moved on
        ScanQrCodeActivity again = Robolectric.buildActivity(ScanQrCodeActivity.class, intent).setup().get();
        scan(again, code, "This voucher is not redeemable now: the member's next voucher is number 3.");

        open(null, null);
        // The home page now enables voucher 3 instead of voucher 2.
        waitFor(() -> root.findViewById(R.id.btn_voucher_3).isEnabled() && !root.findViewById(R.id.btn_voucher_2).isEnabled());
    }
}
