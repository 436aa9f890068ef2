// Stand-in for the PDFView library (not served): a plain view that takes the file, counts its
// pages and reports the shown page; it draws nothing.
package com.joanzapata.pdfview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.joanzapata.pdfview.listener.OnPageChangeListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    private static int countPages(File file) {
        try (InputStream in = new FileInputStream(file)) {
            // Pages are counted by matching /Type /Page entries in the raw bytes, where the
            // library decodes the document.
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            for (int n; off < data.length && (n = in.read(data, off, data.length - off)) > 0; ) {
                off += n;
            }
            Matcher m = PAGE.matcher(new String(data, 0, off, StandardCharsets.ISO_8859_1));
            int count = 0;
            while (m.find()) {
                count++;
            }
            return count;
        } catch (IOException e) {
            return 0;
        }
    }

    public class Configurator {
        private final File source;
        private int defaultPage = 1;
        private OnPageChangeListener listener;

        Configurator(File source) {
            this.source = source;
        }

        public Configurator defaultPage(int page) {
            this.defaultPage = page;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The flag is ignored here; the library draws a page minimap when it is true.
         */
        public Configurator showMinimap(boolean show) {
            return this;
        }

        /** Counts the pages now and reports the shown page once the caller's turn is over, as the library's decoding task does. */
        public void load() {
            final int pageCount = countPages(source);
            if (listener != null && pageCount > 0) {
                post(() -> listener.onPageChanged(Math.max(1, Math.min(defaultPage, pageCount)), pageCount));
            }
        }
    }
}
