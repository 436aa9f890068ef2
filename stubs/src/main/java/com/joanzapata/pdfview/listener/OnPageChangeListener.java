// Stand-in for the PDFView library (not served): the page-change callback.
package com.joanzapata.pdfview.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
