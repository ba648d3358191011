// Stand-in for android-pdf-viewer's PDFView (com.github.barteksc.pdfviewer): draws no pages; load() reads the
// document, counts its page objects (PdfRenderer counts none under Robolectric) and reports the first page to the
// page-change listener.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private int pageCount;
    private int currentPage;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromUri(Uri uri) {
        return new Configurator(uri);
    }

    public Configurator fromFile(File file) {
        return new Configurator(Uri.fromFile(file));
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public final class Configurator {
        private final Uri uri;
        private OnPageChangeListener onPageChangeListener;

        private Configurator(Uri uri) {
            this.uri = uri;
        }

        public Configurator onPageChange(OnPageChangeListener onPageChangeListener) {
            this.onPageChangeListener = onPageChangeListener;
            return this;
        }

        public void load() {
            currentPage = 0;
            pageCount = 0;
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                // Only uncompressed page objects are counted, so a file that keeps them in
                // compressed object streams gives 0 pages; android-pdf-viewer counts pages through
                // Pdfium.
                Matcher matcher = PAGE.matcher(out.toString("ISO-8859-1"));
                while (matcher.find()) pageCount++;
            } catch (Exception e) {
                return;
            }
            // This runs inside load(), whereas the library opens the document on a background task
            // before reporting.
            if (onPageChangeListener != null && pageCount > 0) onPageChangeListener.onPageChanged(currentPage, pageCount);
        }
    }
}
