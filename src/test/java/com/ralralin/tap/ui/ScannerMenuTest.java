/*
 * Exercises the main screen's menu items for sharing the report, giving feedback and opening the
 * about screen. Each test launches through ScannerRunTest.launch and reads what was started from
 * the shadow application's queue of started intents. Where an intent must find no activity,
 * checkActivities(true) is switched on so starting it fails.
 */
package com.ralralin.tap.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Paint;
import android.net.Uri;
import android.widget.TextView;

import app.check.result.CheckResult;
import app.test.TestItem;
import app.test.TestRunner;

import com.ralralin.tap.R;
import com.ralralin.tap.RunSupport;

import java.io.File;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScannerMenuTest {

    /**
     * The Robolectric application; its shadow holds the queue of started intents read by each
     * test.
     */
    final Application app = RuntimeEnvironment.getApplication();

    static String pdfText(File file) throws Exception {
        try (PDDocument doc = Loader.loadPDF(file)) {
            // PDFBox extracts the report text; carriage returns are dropped so the assertions can
            // use "\n" alone.
            return new PDFTextStripper().getText(doc).replace("\r", "");
        }
    }

    @Test
    public void shareWritesReportAndViewsIt() throws Exception {
        TestRunner runner = TestRunner.instance;
        // Every item is skipped except item 3, so the report has exactly one passed entry.
        for (TestItem item : runner.items) {
            item.status = CheckResult.SKIPPED;
        }
        TestItem passed = runner.items.get(3);
        passed.status = CheckResult.OK;
        runner.finished = false;
        ScannerActivity activity = ScannerRunTest.launch().get();
        shadowOf(activity).clickMenuItem(R.id.menu_share_results);
        // With the run unfinished, sharing only shows this toast and starts nothing.
        assertEquals("please run all tests first", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        runner.finished = true;
        shadowOf(activity).clickMenuItem(R.id.menu_share_results);
        Intent[] view = new Intent[1];
        // The report is written before the viewer starts, so the wait polls the started-intent
        // queue and keeps the first intent it finds.
        RunSupport.await("the viewer", () -> (view[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, view[0].getAction());
        assertEquals("application/pdf", view[0].getType());
        assertEquals(Uri.parse("content://com.ralralin.tap.TapFileProvider/files/report.pdf"), view[0].getData());
        // The read grant lets the viewer open the provider URI.
        assertTrue((view[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        String text = pdfText(new File(app.getFilesDir(), "report.pdf"));
        // Passed items come first with their "Ok" title, then the not-passed ones, beginning with
        // item 0 as skipped.
        assertTrue(text, text.contains("Passed:\n" + passed.getKey() + " Ok\nNOT passed:\n"
                + runner.items.get(0).getKey() + " skipped\n"));

        // Nothing passed, and no PDF viewer is installed.
        passed.status = CheckResult.SKIPPED;
        // With activity checking on, no activity resolves the PDF view intent, so starting the
        // viewer fails.
        shadowOf(app).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.menu_share_results);
        // The second toast of the test is the error; no viewer is started.
        RunSupport.await("the error toast", () -> ShadowToast.shownToastCount() == 2);
        assertNull(shadowOf(app).getNextStartedActivity());
        text = pdfText(new File(app.getFilesDir(), "report.pdf"));
        // With nothing passed, the report shows a single "-" under "Passed:" but is still
        // rewritten.
        assertTrue(text, text.contains("Passed:\n-\nNOT passed:\n"));
    }

    @Test
    public void feedbackOpensStoreOrWebPage() {
        ScannerActivity activity = ScannerRunTest.launch().get();
        shadowOf(activity).clickMenuItem(R.id.menu_feedback);
        // Without activity checking, the store intent is started as it is.
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.ralralin.tap", store.getDataString());

        // No store app: only a browser answers.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ralralin.tap"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the web URL has a resolver, so with checking on the store intent fails and the
        // screen must fall back to the web page.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(app).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.menu_feedback);
        assertEquals(web.getData(), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void aboutShowsTwoLinksAndUpClosesIt() {
        ScannerActivity activity = ScannerRunTest.launch().get();
        shadowOf(activity).clickMenuItem(R.id.menu_about);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The about screen is built from the very intent the menu started.
        xa about = Robolectric.buildActivity(xa.class, intent).setup().get();
        // links[i] pairs with pages[i]; each link must be underlined and open its page.
        int[] links = {R.id.textViewAboutEULA, R.id.textViewAboutPolicy};
        Class<?>[] pages = {eu.class, pp.class};
        for (int i = 0; i < 2; i++) {
            TextView link = about.findViewById(links[i]);
            assertTrue((link.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
            link.performClick();
            assertEquals(pages[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        // The Up item finishes the about screen.
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }
}
