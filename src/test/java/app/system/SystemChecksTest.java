/*
 * Runs the system items under Robolectric and checks the text, messages or status each one ends
 * with. The device is shaped through Robolectric shadows: an added system feature, Build tags, and
 * the biometric manager and prompt. The fingerprint tests share fingerprintScreen, which declares
 * the fingerprint feature, starts item 1408 and returns its started tb screen. Biometric shadow
 * settings are therefore made before calling it.
 */
package app.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricManager;
import android.widget.TextView;

import app.check.result.CheckResult;
import app.check.result.NotApplicableResult;
import app.check.result.OkResult;
import app.check.result.SkippedResult;
import app.test.TestItem;
import app.test.TestRunner;

import com.ralralin.tap.ApplicationTApp;
import com.ralralin.tap.R;
import com.ralralin.tap.RunSupport;
import com.ralralin.tap.ui.tb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class SystemChecksTest {

    static String text(TestItem item) {
        return item.status.getText();
    }

    @Test
    public void systemInfoListsScreenLanguageAndBuild() {
        TestItem item = RunSupport.runOnly(1402);
        RunSupport.awaitStatus(item, OkResult.class);
        String text = text(item);
        // Lines end in CR LF. The expected values are those this Robolectric environment supplies:
        // width 320, language en, model robolectric, SDK 35.
        assertTrue(text, text.contains("Current width : 320\r\n"));
        assertTrue(text, text.contains("Current language : en\r\n"));
        assertTrue(text, text.contains("Build.MODEL : robolectric\r\n"));
        assertTrue(text, text.contains("Build.VERSION.SDK_INT : 35\r\n"));
    }

    @Test
    public void systemFeaturesAreListed() {
        FeatureInfo feature = new FeatureInfo();
        feature.name = PackageManager.FEATURE_NFC;
        // The feature is added to the list getSystemAvailableFeatures returns, and its name must
        // appear as one whole message.
        shadowOf(ApplicationTApp.instance.getPackageManager()).addSystemAvailableFeature(feature);
        TestItem item = RunSupport.runOnly(1404);
        RunSupport.awaitStatus(item, OkResult.class);
        assertTrue(item.status.messages.contains(PackageManager.FEATURE_NFC));
    }

    @Test
    public void rootIsReportedAsFound() {
        TestItem item = RunSupport.runOnly(1406);
        RunSupport.awaitStatus(item, OkResult.class);
        assertEquals("not rooted", text(item));
        // After the tags change to test-keys the item is rerun. Its new text is read through the
        // object from the first run and must now say rooted.
        ShadowBuild.setTags("test-keys");
        RunSupport.runOnly(1406);
        RunSupport.awaitStatus(item, OkResult.class);
        assertEquals("rooted", text(item));
    }

    static tb fingerprintScreen() {
        shadowOf(ApplicationTApp.instance.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        RunSupport.runOnly(1408);
        return RunSupport.screen(tb.class);
    }

    static ShadowBiometricManager biometrics() {
        // Shadow.extract gives the ShadowBiometricManager of the application's BiometricManager.
        return Shadow.extract(ApplicationTApp.instance.getSystemService(BiometricManager.class));
    }

    @Test
    public void fingerprintPassesOnAuthentication() {
        tb screen = fingerprintScreen();
        // The session can only be authenticated once the screen has shown a prompt, so the test
        // waits for the shadow's current prompt first.
        RunSupport.await("the prompt", () -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        // The item is looked up by code because fingerprintScreen returns only the screen.
        TestItem item = TestRunner.instance.findByCode(1408);
        RunSupport.awaitStatus(item, OkResult.class);
        RunSupport.await("the screen to close", screen::isFinishing);
    }

    @Test
    public void fingerprintWithoutEnrollmentShowsHintThenSkips() {
        // With no fingerprint enrolled, the screen must show the enrol hint and keep the item at
        // the exact WAITING constant until Skip is pressed.
        biometrics().setAuthenticatorType(BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED);
        tb screen = fingerprintScreen();
        assertEquals(screen.getString(R.string.pleaseenrollatleastonefingerprint),
                ((TextView) screen.findViewById(R.id.test_instruction)).getText().toString());
        TestItem item = TestRunner.instance.findByCode(1408);
        assertSame(CheckResult.WAITING, item.status);
        screen.findViewById(R.id.buttonSkip).performClick();
        RunSupport.awaitStatus(item, SkippedResult.class);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void fingerprintWithoutHardwareIsNotApplicable() {
        // With authentication refused, the screen still starts but must end the item N/A and
        // finish.
        biometrics().setCanAuthenticate(false);
        tb screen = fingerprintScreen();
        RunSupport.awaitStatus(TestRunner.instance.findByCode(1408), NotApplicableResult.class);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void fingerprintWithoutFeatureIsNotApplicableWithoutScreen() {
        // The feature is cleared explicitly, so the item must end N/A without starting any
        // activity.
        shadowOf(ApplicationTApp.instance.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, false);
        TestItem item = RunSupport.runOnly(1408);
        RunSupport.awaitStatus(item, NotApplicableResult.class);
        assertNull(shadowOf(ApplicationTApp.instance).getNextStartedActivity());
    }
}
