/*
 * Robolectric tests of the SIM check, item 1602. Each test fakes the active subscriptions on the
 * shadow SubscriptionManager, hands 1602 to RunSupport.runOnly, and takes the opened
 * SimCheckActivity. It then waits on the item's status or on the screen's text. One SIM and two
 * SIMs must give Ok with one message per SIM and close the screen. SIMs that vanish must show
 * insert prompts for both slots, leave the item WAITING, and end as Skipped once Skip is pressed.
 */
package app.check.telephony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.widget.TextView;

import app.check.result.CheckResult;
import app.check.result.OkResult;
import app.check.result.SkippedResult;
import app.test.TestItem;
import app.test.TestRunner;

import com.ralralin.tap.ApplicationTApp;
import com.ralralin.tap.R;
import com.ralralin.tap.RunSupport;
import com.ralralin.tap.ui.SimCheckActivity;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

@RunWith(RobolectricTestRunner.class)
public class SimCheckTest {

    /**
     * Builds a subscription for one slot. The id is slot + 1, the display name is "SIM" + slot and
     * the number is "+10" + slot, so slot 0 gives SIM0 and +100.
     */
    static SubscriptionInfo sim(int slot, String carrier) {
        return SubscriptionInfoBuilder.newBuilder().setId(slot + 1).setSimSlotIndex(slot).setDisplayName("SIM" + slot)
                .setCarrierName(carrier).setNumber("+10" + slot).buildSubscriptionInfo();
    }

    static SubscriptionManager subscriptions() {
        return (SubscriptionManager) ApplicationTApp.instance.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
    }

    static SimCheckActivity run(SubscriptionInfo... sims) {
        // The fake SIMs are set before the run starts, so the screen sees them on its first read.
        shadowOf(subscriptions()).setActiveSubscriptionInfos(sims);
        RunSupport.runOnly(1602);
        return RunSupport.screen(SimCheckActivity.class);
    }

    @Test
    public void oneSimWithCarrierPasses() {
        SimCheckActivity screen = run(sim(0, "Carrier"));
        TestItem item = TestRunner.instance.findByCode(1602);
        RunSupport.awaitStatus(item, OkResult.class);
        // Each message joins "Sim" with the slot index, then the display name, carrier and number.
        // So sim(0, "Carrier") gives "Sim0: SIM0 Carrier +100".
        assertEquals(Arrays.asList("Sim0: SIM0 Carrier +100"), item.status.messages);
        RunSupport.await("the screen to close", screen::isFinishing);
        // Each test stops the screen's refreshTimer itself once its checks are done.
        screen.refreshTimer.cancel();
    }

    @Test
    public void twoSimsAreBothReported() {
        SimCheckActivity screen = run(sim(0, "One"), sim(1, "Two"));
        TestItem item = TestRunner.instance.findByCode(1602);
        RunSupport.awaitStatus(item, OkResult.class);
        // One message per SIM, in slot order: slot 1 gives "+101" as its number.
        assertEquals(Arrays.asList("Sim0: SIM0 One +100", "Sim1: SIM1 Two +101"), item.status.messages);
        RunSupport.await("the screen to close", screen::isFinishing);
        screen.refreshTimer.cancel();
    }

    /** The SIMs leave their slots while the screen is up: the next poll asks for them; Skip ends it. */
    @Test
    public void noSimAsksToInsertOneAndSkips() {
        // Two SIMs with empty carriers start the run. The list is emptied right after, so the
        // screen's later refresh finds none.
        SimCheckActivity screen = run(sim(0, ""), sim(1, ""));
        shadowOf(subscriptions()).setActiveSubscriptionInfoList(Collections.emptyList());
        TextView slot1 = screen.findViewById(R.id.textViewInfo1);
        RunSupport.await("the insert prompt", () -> slot1.getText().toString().equals(screen.getString(R.string.insertsimcard1)));
        assertEquals(screen.getString(R.string.insertsimcard0),
                ((TextView) screen.findViewById(R.id.textViewInfo0)).getText().toString());
        TestItem item = TestRunner.instance.findByCode(1602);
        // With no SIM found, the status stays the shared WAITING instance until the user acts.
        assertSame(CheckResult.WAITING, item.status);
        screen.findViewById(R.id.buttonSkip).performClick();
        RunSupport.awaitStatus(item, SkippedResult.class);
        // Skip both stores the result and finishes the screen.
        assertTrue(screen.isFinishing());
        screen.refreshTimer.cancel();
    }
}
