/*
 * Builds an HTML test report from the latest TestRunner results, renders it to report.pdf in the
 * app's files directory, then opens it in a PDF viewer. Header placeholders are filled first. Then
 * come passed rows from getOkItems and failed rows from every item whose status is not an
 * OkResult. PdfConverter gets a callback that runs once the file is written and launches the
 * viewer through a FileProvider URI with read permission granted. Errors while building are
 * printed; errors while opening are shown as a toast.
 */
package app.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.print.PdfConverter;
import android.widget.Toast;

import app.test.TestItem;
import app.test.TestRunner;
import app.check.result.OkResult;

import androidx.core.content.FileProvider;

import com.ralralin.tap.ui.ScannerActivity;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ReportPdfExporter {

    public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Each row is a flex line with the test key on the left and its status title on the right;
     * both placeholders are swapped by literal replace.
     */
    public static String rowTemplate = "<div style=\"width:100%; display: flex; flex-direction: row; flex-wrap: nowrap; justify-content: space-between;\">   <div style=\"text-align: left;float:left;\">%testname%</div>   <div style=\"text-align: right;float:right;\">%result%</div></div>";

    public static String reportTemplate = """
            <!DOCTYPE html>
            <html>
                <head>
                    <meta charset="UTF-8">
                        <title>Example</title>
                    </head>
                    <body>
                        <h1>Report for %phonemodel%</h1>
                        <h3>Date %datetime%</h2>
                        <h3>Scan %scanid%</h2>
                        <h2>Passed:</h2>
            %rows_passed%
                        <h2>NOT passed:</h2>
            %rows_notpassed%
                    </body>
                </html>""";

    /**
     * The name is fixed, so each export overwrites the previous report in the files directory.
     */
    public static String reportFileName = "report.pdf";

    public static void exportReport(final Activity activity) {
        try {
            File dir = activity.getApplicationContext().getFilesDir();
            final File reportFile = new File(dir, reportFileName);

            final String date = dateFormat.format(TestRunner.lastRunDate);
            final String savedKey = PrefsManager.getInstance().getSavedKey();
            // The model heading gets the session id and the date gets lastRunDate. The scan line
            // gets the key stored by PrefsManager, which is empty if none was saved.
            String report = reportTemplate.replace("%phonemodel%", TestRunner.sessionId)
                    .replace("%datetime%", date)
                    .replace("%scanid%", savedKey);

            StringBuilder sb = new StringBuilder();

            ArrayList<TestItem> items = TestRunner.instance.getOkItems();
            String rows_passed;
            // An empty passed list prints a dash. An empty failed list below inserts nothing,
            // which leaves that section blank.
            if (items.size() == 0)
                rows_passed = "-\n";
            else {
                for (TestItem item : items) {
                    String rowStr = rowTemplate.replace("%testname%", item.getKey())
                            .replace("%result%", item.status.getTitle());
                    sb.append(rowStr);
                }
                rows_passed = sb.toString();
            }

            report = report.replace("%rows_passed%", rows_passed);

            sb = new StringBuilder();
            // Collect the items whose result is not OK
            TestRunner runner = TestRunner.instance;
            items = new ArrayList<>();
            for (TestItem item : runner.items) {
                // Items are split only by type: an item counts as not passed unless its status is
                // an OkResult.
                if (!(item.status instanceof OkResult)) {
                    items.add(item);
                }
            }
            for (TestItem item : items) {
                String rowStr = rowTemplate.replace("%testname%", item.getKey())
                        .replace("%result%", item.status.getTitle());
                sb.append(rowStr);
            }

            report = report.replace("%rows_notpassed%", sb.toString());
            Runnable openReport = new Runnable() {
                @Override
                public void run() {
                    try {
                        final Uri uri = FileProvider.getUriForFile(activity, "com.ralralin.tap.TapFileProvider", reportFile);

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, "application/pdf");
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The read grant on the content URI lets the external viewer open a file
                        // kept in private app storage.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        ScannerActivity.showToast(activity, e.getMessage(), Toast.LENGTH_LONG);
                    }
                }
            };
            PdfConverter.getInstance().convert(activity, report, reportFile, openReport);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
