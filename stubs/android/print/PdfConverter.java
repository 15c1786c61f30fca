// Stand-in for the HTML-to-PDF renderer the report uses; the PDF is written with Apache PDFBox.
package android.print;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Stands in for the unserved HTML-to-PDF renderer: writes the report's text lines (headings and
 * "name result" rows) to a PDF with PDFBox, then runs the follow-up on the main thread.
 */
public class PdfConverter {

    private static PdfConverter instance;

    public static synchronized PdfConverter getInstance() {
        if (instance == null) {
            instance = new PdfConverter();
        }
        return instance;
    }

    public void convert(Context context, String html, File file, Runnable then) throws IOException {
        // Headings, paragraphs and rows (a block of blocks) end a line; other tags are dropped.
        String text = html.replaceAll("(?s)<head>.*</head>", "")
                .replaceAll("(?i)</h\\d>|</p>|<br\\s*/?>|</div>\\s*</div>", "\n")
                .replaceAll("<[^>]*>", " ");
        ArrayList<String> lines = new ArrayList<>();
        for (String line : text.split("\n")) {
            // Helvetica only holds Latin-1 glyphs.
            line = line.trim().replaceAll("\\s+", " ").replaceAll("[^\\x20-\\x7e\\xa0-\\xff]", "?");
            if (!line.isEmpty()) {
                lines.add(line);
            }
        }
        try (PDDocument doc = new PDDocument()) {
            PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
            for (int i = 0; i == 0 || i < lines.size(); i += 48) {
                PDPage page = new PDPage(PDRectangle.A4);
                doc.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    cs.beginText();
                    cs.setFont(font, 11);
                    cs.setLeading(16);
                    cs.newLineAtOffset(50, 790);
                    for (String line : lines.subList(i, Math.min(i + 48, lines.size()))) {
                        cs.showText(line);
                        cs.newLine();
                    }
                    cs.endText();
                }
            }
            doc.save(file);
        }
        new Handler(Looper.getMainLooper()).post(then);
    }
}
