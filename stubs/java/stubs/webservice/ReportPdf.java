/*
 * STAND-IN, not part of the app: builds the PDF file that the stand-in web service
 * (WebServiceStandIn) serves behind the link of reports/{rowno}. A plain PDF 1.4 with text only.
 */
package stubs.webservice;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

final class ReportPdf {
    private static final int LINES_PER_PAGE = 60;

    private ReportPdf() {
    }

    /** title in bold, then the header lines, then the rows in a fixed-width font, paged. */
    static byte[] build(String title, List<String> header, List<String> rows) {
        List<List<String>> pages = new ArrayList<>();
        List<String> page = new ArrayList<>(header);
        page.add("");
        for (String row : rows) {
            if (page.size() >= LINES_PER_PAGE) {
                pages.add(page);
                page = new ArrayList<>();
            }
            page.add(row);
        }
        pages.add(page);

        List<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++)
            kids.append(5 + 2 * i).append(" 0 R ");
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica-Bold /Encoding /WinAnsiEncoding >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Courier /Encoding /WinAnsiEncoding >>");
        for (int i = 0; i < pages.size(); i++) {
            StringBuilder s = new StringBuilder("BT\n");
            if (i == 0)
                s.append("/F1 14 Tf 40 800 Td (").append(text(title)).append(") Tj 0 -24 Td\n");
            else
                s.append("40 810 Td\n");
            s.append("/F2 8 Tf 12 TL\n");
            for (String line : pages.get(i))
                s.append('(').append(text(line)).append(") Tj T*\n");
            s.append("ET\n/F2 8 Tf\nBT 500 20 Td (").append(i + 1).append(" / ").append(pages.size()).append(") Tj ET\n");
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R /F2 4 0 R >> >> /Contents "
                    + (6 + 2 * i) + " 0 R >>");
            objects.add("<< /Length " + s.toString().getBytes(StandardCharsets.ISO_8859_1).length + " >>\nstream\n" + s + "endstream");
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, "%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(out.size());
            write(out, (i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n");
        }
        int xref = out.size();
        StringBuilder x = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int off : offsets)
            x.append(String.format("%010d 00000 n \n", off));
        x.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        write(out, x.toString());
        return out.toByteArray();
    }

    /** PDF string text: letters outside WinAnsi are folded to their base letter; \ ( ) escaped. */
    private static String text(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c > 255) {
                c = c == 'ı' ? 'i' : Normalizer.normalize(String.valueOf(c), Normalizer.Form.NFD).charAt(0);
                if (c > 255)
                    c = '?';
            }
            if (c == '\\' || c == '(' || c == ')')
                b.append('\\');
            b.append(c);
        }
        return b.toString();
    }

    private static void write(ByteArrayOutputStream out, String s) {
        out.writeBytes(s.getBytes(StandardCharsets.ISO_8859_1));
    }
}
