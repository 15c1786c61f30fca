/*
 * Checks the jobs that talk to a local VendorServer: testing a stored, scanned or typed code,
 * sending results, and the about pages. serve starts the server once for the class and repoints
 * ApiClient.serverUrl each time, since some tests switch it to the URL in DOWN. begin saves a code
 * before launching the main screen so its start button finds one. awaitRun then waits for a run to
 * reach the list screen and tells it to stop.
 */
package com.ralralin.tap.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.api.ApiClient;
import app.api.PrefsManager;
import app.check.result.CheckResult;
import app.core.tap.ui.LinkClickSpan;
import app.test.TaskExecutor;
import app.test.TestItem;
import app.test.TestRunner;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ralralin.tap.R;
import com.ralralin.tap.RunSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.VendorServer;

/** The jobs that talk to the vendor's server, against its stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

    /**
     * Nothing is expected to answer at this URL, so requests sent there fail to connect.
     */
    static final String DOWN = "https://127.0.0.1:1";
    /**
     * Shared by all tests in the class: started on first use and never restarted.
     */
    static VendorServer server;
    static String base;

    /** Starts the stand-in once for the class and points the app at it. */
    static void serve() throws Exception {
        if (server == null) {
            server = new VendorServer();
            // start(0) returns the base URL that every later serve() points the client at.
            base = server.start(0);
        }
        ApiClient.serverUrl = base;
    }

    static ScannerActivity begin(String key) throws Exception {
        serve();
        RunSupport.await("no run", () -> TaskExecutor.executor.getActiveCount() == 0);
        // The key is saved before the launch so the start button sees it.
        PrefsManager.getInstance().saveKey(key);
        return ScannerActivityTest.launch(true);
    }

    /** Waits for the run to start on the list screen, then stops it. */
    static void awaitRun(ScannerActivity activity) {
        TestItem first = TestRunner.instance.items.get(0);
        // currentScreen 3 is the list screen; the first item waiting shows the run has started.
        RunSupport.await("the run", () -> activity.currentScreen == 3 && first.status == CheckResult.WAITING);
        TestRunner.instance.cancelled = true;
    }

    static BooleanSupplier toast(String text) {
        // Reads the latest toast each time it is called; comparing from the expected side gives
        // false while no toast has been shown.
        return () -> text.equals(ShadowToast.getTextOfLatestToast());
    }

    static void awaitToast(String text) {
        RunSupport.await(text, toast(text));
    }

    @Test
    public void storedCodeIsChecked() throws Exception {
        ScannerActivity accepted = begin("storedcode42");
        // Registration happens after the launch but before the click, since the code is checked
        // only when Start is pressed.
        server.register("storedcode42");
        accepted.startButton.performClick();
        awaitRun(accepted);

        ScannerActivity refused = begin("storedrefused");
        refused.startButton.performClick();
        // An unregistered stored code sends the screen to screen 2, the scanner, instead of
        // starting a run.
        RunSupport.await("the scanner", () -> refused.currentScreen == 2);
    }

    @Test
    public void scannedCodeIsChecked() throws Exception {
        // Registers camera 0 so Camera.open(0) below returns a camera.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ScannerActivity activity = begin("");
        server.register("scannedcode42");
        activity.startButton.performClick();
        String app = "x:" + activity.getPackageName();
        Camera camera = Camera.open(0);
        BooleanSupplier invalid = toast(activity.getString(R.string.qrcodeinvalid));
        // Dropping the first character of the registered code's text makes the scanner reject it
        // as invalid.
        scan(activity, camera, app.substring(1) + "/sc_scannedcode42", invalid);
        scan(activity, camera, app + "/sc_refusedcode", toast(activity.getString(R.string.tokeninvalid)));
        scan(activity, camera, "no markers here", invalid);
        // Only this scan should lead to a run, and the scanned code is then saved.
        scan(activity, camera, app + "/sc_scannedcode42", () -> activity.currentScreen == 3);
        awaitRun(activity);
        assertEquals("scannedcode42", PrefsManager.getInstance().getSavedKey());
    }

    /** The camera shows a QR code of the text inside the scanner's frame until the outcome holds. */
    static void scan(ScannerActivity activity, Camera camera, String text, BooleanSupplier outcome) throws Exception {
        // The QR code is drawn into one preview frame sized like the camera's preview.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The framing rectangle is null until the scanner view is ready, so this waits for it.
        RunSupport.await("the camera", () -> activity.scannerView.getFramingRectInPreview(size.width, size.height) != null);
        Rect r = activity.scannerView.getFramingRectInPreview(size.width, size.height);
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, r.width(), r.height());
        // An NV21 frame is a full-size luma plane followed by interleaved chroma at quarter size,
        // so it holds width * height * 3 / 2 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // Fills the frame with 255 so the luma plane reads as white around the code.
        Arrays.fill(nv21, (byte) 255);
        for (int y = 0; y < r.height(); y++) {
            for (int x = 0; x < r.width(); x++) {
                // Writes only luma bytes inside the framing rectangle: dark (0) for set QR
                // modules, white (255) otherwise.
                nv21[(r.top + y) * size.width + r.left + x] = (byte) (qr.get(x, y) ? 0 : 255);
            }
        }
        // Feeds the frame again on each poll until the outcome holds, so a frame dropped while the
        // scanner is busy is sent again.
        RunSupport.await(text, () -> {
            if (outcome.getAsBoolean()) {
                return true;
            }
            activity.scannerView.onPreviewFrame(nv21, camera);
            return false;
        });
    }

    @Test
    public void typedCodeIsChecked() throws Exception {
        ScannerActivity activity = begin("");
        server.register("typedcode42");
        // An unregistered code gives the invalid-token toast.
        type(activity, null, "typedrefused");
        awaitToast(activity.getString(R.string.tokeninvalid));
        // A registered code typed while the server cannot be reached gives the unable-to-connect
        // toast instead.
        ApiClient.serverUrl = DOWN;
        type(activity, null, "typedcode42");
        awaitToast(activity.getString(R.string.unabletoconnect));

        // serve() restores the working URL before the last try.
        serve();
        activity.startButton.performClick();
        ArrayList<View> links = new ArrayList<>();
        // After Start with no saved code, the main layout shows the enter-code link, found by its
        // text.
        activity.mainLayout.findViewsWithText(links, activity.getString(R.string.orentercodemanually),
                View.FIND_VIEWS_WITH_TEXT);
        type(activity, links.get(0), "typedcode42");
        awaitRun(activity);
        assertEquals("typedcode42", PrefsManager.getInstance().getSavedKey());
    }

    /** Enters the code in the dialog opened by the link, or by the menu when there is none. */
    static void type(ScannerActivity activity, View link, String code) {
        if (link == null) {
            shadowOf(activity).clickMenuItem(R.id.menu_entercodemanually);
        } else {
            link.performClick();
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ScannerActivityTest.findEditText(dialog.getWindow().getDecorView()).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void resultsAreSent() throws Exception {
        // The code is registered before any send, so the first upload is accepted.
        ScannerActivity activity = begin("sendcode42");
        server.register("sendcode42");
        TestRunner.instance.finished = false;
        shadowOf(activity).clickMenuItem(R.id.menu_send_results_to_server);
        // With the run unfinished, sending stops at this toast.
        awaitToast(activity.getString(R.string.pleaserunalltestsfirst));

        // Running item 1402 finishes the run; adding the activity as a listener lets it react to
        // that and send.
        RunSupport.runOnly(1402);
        TestRunner.instance.listeners.add(activity);
        awaitToast(activity.getString(R.string.tests_saved));
        // After a successful send the saved key is cleared.
        assertEquals("", PrefsManager.getInstance().getSavedKey());
        // The first upload for the code is a JSON object whose "items" array follows the runner's
        // item order.
        JSONArray sent = new JSONObject(server.uploads("sendcode42").get(0)).getJSONArray("items");
        assertEquals(TestRunner.instance.items.size(), sent.length());
        for (int i = 0; i < sent.length(); i++) {
            TestItem item = TestRunner.instance.items.get(i);
            assertEquals(item.getCode(), sent.getJSONObject(i).getInt("code"));
            assertEquals(item.status.getTitle(), sent.getJSONObject(i).getString("status"));
        }

        // An unregistered key makes the send fail and offers a retry.
        PrefsManager.getInstance().saveKey("sendlater42");
        shadowOf(activity).clickMenuItem(R.id.menu_send_results_to_server);
        awaitToast(activity.getString(R.string.tests_saved_failed));
        AlertDialog retry = retryDialog(activity, null);
        // Registering the key before the retry lets the second attempt succeed, leaving one upload
        // for it.
        server.register("sendlater42");
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast(activity.getString(R.string.tests_saved));
        assertEquals(1, server.uploads("sendlater42").size());

        ApiClient.serverUrl = DOWN;
        shadowOf(activity).clickMenuItem(R.id.menu_send_results_to_server);
        awaitToast(activity.getString(R.string.tests_saved_failed_networkerror));
        // Passing the earlier dialog makes the wait ask for a new retry dialog after the network
        // error.
        retryDialog(activity, retry);
    }

    static AlertDialog retryDialog(ScannerActivity activity, Dialog earlier) {
        // The latest dialog must differ from the given one and be showing; with a null earlier,
        // any showing dialog qualifies.
        RunSupport.await("the retry dialog", () -> ShadowDialog.getLatestDialog() != earlier
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.trysendresultsagain),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    @Test
    public void aboutShowsPages() throws Exception {
        ScannerActivity activity = begin("");
        shadowOf(activity).clickMenuItem(R.id.menu_about);
        xa about = RunSupport.screen(xa.class);
        about.findViewById(R.id.textViewAboutPolicy).performClick();
        TextView policy = page(pp.class, "Privacy policy");
        // The policy text carries a clickable LinkClickSpan, and its movement method lets the span
        // receive taps.
        LinkClickSpan link = ((Spanned) policy.getText()).getSpans(0, policy.length(), LinkClickSpan.class)[0];
        assertTrue(policy.getMovementMethod() instanceof LinkMovementMethod);
        link.onClick(policy);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The link opens a page on the server's base URL.
        assertEquals(Uri.parse(base + "/licence.html"), view.getData());

        about.findViewById(R.id.textViewAboutEULA).performClick();
        page(eu.class, "Licence");
    }

    /**
     * The bound accepts pp and its subclasses, such as eu. The content text may not be there yet,
     * so this waits until it starts with the title.
     */
    static TextView page(Class<? extends pp> screen, String title) {
        TextView text = RunSupport.screen(screen).findViewById(R.id.textViewContent);
        RunSupport.await(title, () -> text.getText().toString().startsWith(title));
        return text;
    }
}
