/*
 * ShadowPdfRenderer: a plain stand-in for the framework's PDF page renderer
 * (android.graphics.pdf.PdfRenderer) under Robolectric, which has no shadow for it and whose real
 * constructor fails there. It does not parse or draw PDF content. It scans the file's text for
 * page objects ("/Type /Page", not "/Pages") and their "/MediaBox [x0 y0 x1 y1]" (inherited from
 * the first MediaBox in the file, else 612x792 points) and hands out pages that draw a blank sheet
 * with a few grey bars (see ShadowPdfRendererPage). Registered in src/test/resources/
 * robolectric.properties; test sources only.
 */
package com.torvarel.stubs;

import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

/** Robolectric shadow of {@link PdfRenderer}: page count and page sizes from a text scan. */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    private static final Pattern OBJECT = Pattern.compile("\\d+\\s+\\d+\\s+obj\\b(.*?)\\bendobj", Pattern.DOTALL);
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s*\\]");

    @RealObject private PdfRenderer realRenderer;
    /** Page sizes in points, {width, height}, in file order. */
    private final List<int[]> sizes = new ArrayList<>();
    private boolean closed;

    /** Reads the whole file through the descriptor and records each page object's size. */
    @Implementation
    protected void __constructor__(ParcelFileDescriptor fd) throws IOException {
        // The stream is left open: closing it would close the caller's descriptor.
        byte[] bytes = new FileInputStream(fd.getFileDescriptor()).readAllBytes();
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF")) throw new IOException("file not in PDF format or corrupted");
        Matcher any = MEDIA_BOX.matcher(text);
        int[] fallback = any.find() ? size(any) : new int[] {612, 792};
        Matcher obj = OBJECT.matcher(text);
        while (obj.find()) {
            String body = obj.group(1);
            if (!PAGE.matcher(body).find()) continue;
            Matcher box = MEDIA_BOX.matcher(body);
            sizes.add(box.find() ? size(box) : fallback);
        }
    }

    private static int[] size(Matcher m) {
        float w = Float.parseFloat(m.group(3)) - Float.parseFloat(m.group(1));
        float h = Float.parseFloat(m.group(4)) - Float.parseFloat(m.group(2));
        return new int[] {Math.round(Math.abs(w)), Math.round(Math.abs(h))};
    }

    @Implementation
    protected int getPageCount() {
        return sizes.size();
    }

    /** Builds a real Page object; its shadow's constructor picks up the size recorded here. */
    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        if (closed) throw new IllegalStateException("Already closed");
        if (index < 0 || index >= sizes.size()) throw new IllegalArgumentException("Invalid page index");
        return Shadow.newInstance(PdfRenderer.Page.class,
                new Class<?>[] {PdfRenderer.class, int.class}, new Object[] {realRenderer, index});
    }

    /** Width and height in points of page {@code index}. */
    int[] pageSize(int index) {
        return sizes.get(index);
    }

    @Implementation
    protected void close() {
        closed = true;
    }

    /** Skips the real finalizer, which expects state the real constructor would have set up. */
    @Implementation
    protected void finalize() {}
}
