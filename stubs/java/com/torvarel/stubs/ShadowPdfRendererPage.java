/*
 * ShadowPdfRendererPage: the page half of the plain stand-in for the framework's PDF page renderer
 * under Robolectric (see ShadowPdfRenderer). A page knows only its index and its size in points;
 * rendering paints a white sheet with a few grey text-like bars, not the PDF's content.
 */
package com.torvarel.stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/** Robolectric shadow of {@link PdfRenderer.Page}. */
@Implements(PdfRenderer.Page.class)
public class ShadowPdfRendererPage {
    private int index;
    private int width;
    private int height;
    private boolean closed;

    /** The inner class's constructor takes its renderer first; the size comes from its shadow. */
    @Implementation
    protected void __constructor__(PdfRenderer renderer, int index) {
        ShadowPdfRenderer owner = Shadow.extract(renderer);
        int[] size = owner.pageSize(index);
        this.index = index;
        this.width = size[0];
        this.height = size[1];
    }

    @Implementation
    protected int getIndex() {
        return index;
    }

    @Implementation
    protected int getWidth() {
        return width;
    }

    @Implementation
    protected int getHeight() {
        return height;
    }

    /**
     * Paints the page into {@code clip} (the whole bitmap when null), or through {@code transform}
     * from page points when one is given, as the real renderer does.
     */
    @Implementation
    protected void render(Bitmap bitmap, Rect clip, Matrix transform, int renderMode) {
        if (closed) throw new IllegalStateException("Already closed");
        if (renderMode != PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY
                && renderMode != PdfRenderer.Page.RENDER_MODE_FOR_PRINT) {
            throw new IllegalArgumentException("Unsupported render mode");
        }
        Canvas canvas = new Canvas(bitmap);
        Rect dest = clip != null ? clip : new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.clipRect(dest);
        if (transform != null) {
            canvas.concat(transform);
        } else {
            canvas.translate(dest.left, dest.top);
            canvas.scale(dest.width() / (float) width, dest.height() / (float) height);
        }
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, width, height, paint);
        paint.setColor(Color.LTGRAY);
        float margin = width * 0.08f;
        canvas.drawRect(margin, height * 0.07f, width * 0.55f, height * 0.10f, paint);
        for (int i = 0; i < 12; i++) {
            float top = height * (0.18f + i * 0.055f);
            float right = width - margin - (i % 3) * width * 0.12f;
            canvas.drawRect(margin, top, right, top + height * 0.018f, paint);
        }
    }

    @Implementation
    protected void close() {
        closed = true;
    }

    /** Skips the real finalizer, which expects state the real constructor would have set up. */
    @Implementation
    protected void finalize() {}
}
