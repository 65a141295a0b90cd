package app.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;

import emulator.core.device.Platform;

import app.ui.Font;
import app.ui.Graphics;
import app.ui.Image;

/**
 * Draws onto an Android Canvas. When a recorder is set, most calls go to it instead.
 */
public class CanvasPainter
        extends Graphics {
    private static final DashPathEffect dashEffect = new DashPathEffect(new float[]{5.0f, 5.0f}, 0.0f);
    private static final Matrix identityMatrix = new Matrix();
    public FontPaint fontPaint;
    public Paint strokePaint = new Paint();
    public Paint fillPaint = new Paint();
    private Font style;
    private int lastFlag = 0;
    private Rect clipRect;
    private Canvas canvas;
    private Rect tempClip = new Rect();
    private Rect tempClip2 = new Rect();
    /**
     * -1 means use the shared graphics size when a canvas is attached.
     */
    public int clipWidth = -1;
    public int clipHeight = -1;
    private int translateX2 = 0;
    private int translateY2 = 0;
    private int leftInset = 0;
    private int topInset = 0;
    private Graphics recorder = null;
    private int canvasWidth;
    private int canvasHeight;
    private boolean flipCorrection = false;
    private int baseSaveCount;

    public CanvasPainter() {
        strokePaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    public CanvasPainter(int n, int n2) {
        this();
        canvasWidth = n;
        clipWidth = n;
        canvasHeight = n2;
        clipHeight = n2;
    }

    public CanvasPainter(Bitmap bitmap) {
        canvas = new Canvas(bitmap);
        canvas.clipRect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        recorder = null;
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        attachCanvas(canvas);
    }

    @Override
    public void setColor(int n) {
        // The color is forced opaque, so alpha from the caller is ignored.
        strokePaint.setColor(n | 0xFF000000);
        fillPaint.setColor(n | 0xFF000000);
    }

    @Override
    public void translate(int n, int n2) {
        if (recorder != null) {
            recorder.translate(n, n2);
        } else {
            canvas.translate(n, n2);
        }
        super.translate(n, n2);
        clipRect.offset(-n, -n2);
        // Keeps the inverse of the total translation.
        translateX2 -= n;
        translateY2 -= n2;
    }

    @Override
    public void clipRect(int n, int n2, int n3, int n4) {
        canvas.clipRect(n, n2, n + n3, n2 + n4);
        this.clipRect = canvas.getClipBounds();
        if (recorder != null) {
            recorder.setClip(clipRect.left, clipRect.top, clipRect.right - clipRect.left, clipRect.bottom - clipRect.top);
        }
    }

    @Override
    public void drawRoundRect(int n, int n2, int n3, int n4, int n5, int n6) {
        canvas.drawRoundRect(new RectF(n, n2, n + n3, n2 + n4), n5, n6, strokePaint);
    }

    public void attachCanvas(Canvas canvas) {
        this.canvas = canvas;
        Rect rect = this.canvas.getClipBounds();
        // The cast fails unless the platform graphics is a BitmapGraphics.
        BitmapGraphics bitmapGraphics2 = (BitmapGraphics) Platform.getEnvironment().getGraphics();
        if ((this.clipWidth == -1)) {
            this.canvasWidth = bitmapGraphics2.getWidth();
            this.canvasHeight = bitmapGraphics2.getHeight();
        } else {
            this.canvasWidth = this.clipWidth;
            this.canvasHeight = this.clipHeight;
        }
        // Resets any earlier transform, keeps the canvas's original clip and saves that state, so
        // setClip can return to it: Android P and later refuse Region.Op.REPLACE.
        this.canvas.setMatrix(identityMatrix);
        this.canvas.clipRect(rect);
        this.baseSaveCount = this.canvas.save();
        clipRect = this.canvas.getClipBounds();
        this.setFont(Font.getDefault());
    }

    @Override
    public void drawImage(Image image, int n, int n2, int n3) {
        if (recorder != null) {
            recorder.drawImage(image, n, n2, n3);
            return;
        }
        // An anchor of 0 is treated as 20, which is top and left.
        if (n3 == 0) {
            n3 = 20;
        }
        // Bit 8 aligns right, bit 1 centres horizontally, bit 32 aligns to the bottom and bit 2
        // centres vertically.
        if ((n3 & 8) != 0) {
            n -= image.getWidth();
        } else if ((n3 & 1) != 0) {
            n -= image.getWidth() / 2;
        }
        if ((n3 & 32) != 0) {
            n2 -= image.getHeight();
        } else if ((n3 & 2) != 0) {
            n2 -= image.getHeight() / 2;
        }
        // Upscaled bitmaps are drawn back at their logical size.
        int n5 = 1;
        if (image instanceof BitmapImage) {
            n5 = ((BitmapImage) image).scale;
        }
        Matrix matrix = new Matrix();
        // Scale 3 draws at one third, so a 90 px bitmap covers 30 px.
        float f2 = 1.0f / n5;
        float f3 = 1.0f / n5;
        matrix.postScale(f2, f3);
        matrix.postTranslate((float) n, (float) n2);
        if (image.isMutable()) {
            PlaceholderImage placeholderImage = (PlaceholderImage) image;
            Bitmap bitmap = placeholderImage.getBitmap();
            this.canvas.drawBitmap(bitmap, matrix, this.strokePaint);
            return;
        }
        Bitmap bitmap = ((BitmapImage) image).getBitmap();
        Canvas canvas = this.canvas;
        Bitmap bitmap2 = bitmap;
        Matrix matrix2 = matrix;
        Paint paint = this.strokePaint;
        canvas.drawBitmap(bitmap2, matrix2, paint);
    }

    @Override
    public void drawImageRegion(Image image, int n, int n2, int n3, int n4, int n5, int n6, int n7, int n8) {
        int bl = 0;
        // An empty source region draws nothing, before the null and bounds checks run.
        if (n3 <= 0) return;
        if (n4 <= 0) {
            return;
        }
        if (image == null) {
            throw new NullPointerException();
        }
        if (n < 0 || n2 < 0) {
            throw new IllegalArgumentException("Area out of Image: x:" + n + " y:" + n2);
        }
        if (image.isMutable()) {
            if (image.getGraphics() == this) {
                throw new IllegalArgumentException("Image is source and target");
            }
        }
        Matrix matrix = new Matrix();
        // n9: horizontal offset, n10: vertical offset of the source region after the transform
        int n9 = 0;
        int n10 = 0;
        // Transforms 0 to 7. n9 and n10 shift the rotated or mirrored bitmap so that the chosen
        // source region starts at the destination. Transforms 4 to 7 swap width and height.
        switch (n5) {
            case 0: {
                n10 = -n2;
                n9 = -n;
                break;
            }
            case 1: {
                matrix.preScale(-1.0f, 1.0f);
                matrix.preRotate(-180.0f);
                n10 = n4 + n2;
                n9 = -n;
                break;
            }
            case 2: {
                matrix.preScale(-1.0f, 1.0f);
                n10 = -n2;
                n9 = n3 + n;
                break;
            }
            case 3: {
                if (this.flipCorrection) {
                    // The 1.001 stretch applies only when flip correction is on.
                    matrix.preScale(1.001f, 1.0f);
                }
                matrix.preRotate(180.0f);
                n10 = n4 + n2;
                n9 = n3 + n;
                break;
            }
            case 4: {
                matrix.preScale(-1.0f, 1.0f);
                matrix.preRotate(-270.0f);
                n10 = -n;
                n9 = -n2;
                int n11 = n3;
                n3 = n4;
                n4 = n11;
                break;
            }
            case 5: {
                if (this.flipCorrection) {
                    matrix.preScale(1.001f, 1.0f);
                }
                matrix.preRotate(90.0f);
                n10 = -n;
                n9 = n4 + n2;
                int n12 = n3;
                n3 = n4;
                n4 = n12;
                break;
            }
            case 6: {
                if (this.flipCorrection) {
                    matrix.preScale(1.001f, 1.0f);
                }
                matrix.preRotate(270.0f);
                n10 = n3 + n;
                n9 = -n2;
                int n13 = n3;
                n3 = n4;
                n4 = n13;
                break;
            }
            case 7: {
                matrix.preScale(-1.0f, 1.0f);
                matrix.preRotate(-90.0f);
                n10 = n3 + n;
                n9 = n4 + n2;
                int n14 = n3;
                n3 = n4;
                n4 = n14;
                break;
            }
            default:
                throw new IllegalArgumentException("Bad transform");
        }
        if (n8 == 0) {
            n8 = 20;
        }
        // Validate the anchor and move the destination point to the top-left corner.
        if ((n8 & 64) != 0) {
            bl = 1;
        }
        if ((n8 & 16) != 0) {
            if ((n8 & 34) != 0) {
                bl = 1;
            }
        } else if ((n8 & 32) != 0) {
            if ((n8 & 2) != 0) {
                bl = 1;
            } else {
                n7 -= n4;
            }
        } else {
            if ((n8 & 2) != 0) {
                // Vertical centring uses (h - 1) / 2; for example h = 5 moves up by 2.
                n7 -= n4 - 1 >>> 1;
            } else {
                bl = 1;
            }
        }
        if ((n8 & 4) != 0) {
            if ((n8 & 9) != 0) {
                bl = 1;
            }
        } else if ((n8 & 8) != 0) {
            if ((n8 & 1) != 0) {
                bl = 1;
            } else {
                n6 -= n3;
            }
        } else {
            if ((n8 & 1) != 0) {
                n6 -= n3 - 1 >>> 1;
            } else {
                bl = 1;
            }
        }
        // Any conflicting or incomplete anchor combination is rejected after all bits are checked.
        if (bl != 0) {
            throw new IllegalArgumentException("Bad Anchor");
        }
        int n15 = 1;
        if (image instanceof BitmapImage) {
            n15 = ((BitmapImage) image).scale;
        }
        this.canvas.save();
        try {
            if (n15 != 1) {
                // Pre-scaling maps the upscaled source back to logical pixels before the rotation.
                matrix.preScale(1.0f / n15, 1.0f / n15);
            }
            // Clipping to the destination rectangle hides the rest of the source bitmap.
            this.canvas.clipRect(n6, n7, n6 + n3, n7 + n4, Region.Op.INTERSECT);
            this.canvas.translate(n6 + n9, n7 + n10);
            Bitmap bitmap = image.isMutable() ? ((PlaceholderImage) image).getBitmap() : ((BitmapImage) image).getBitmap();
            this.canvas.drawBitmap(bitmap, matrix, null);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        this.canvas.restore();
    }

    @Override
    public void setFont(Font anchor) {
        this.style = anchor;
        this.fontPaint = TypefaceCache.getFontPaint(anchor);
    }

    @Override
    public void drawString(String string, int n, int n2, int n3) {
        this.drawStringRegion(string, 0, string.length(), n, n2, n3);
    }

    @Override
    public void drawStringRegion(String string, int n, int n2, int n3, int n4, int n5) {
        if (n5 == 0) {
            n5 = 20;
        }
        // Bit 16 means top (baseline moves down by the ascent), and bit 32 means bottom (baseline
        // moves up by the descent).
        if ((n5 & 16) != 0) {
            n4 -= this.fontPaint.metrics.ascent;
        } else if ((n5 & 32) != 0) {
            n4 -= this.fontPaint.metrics.descent;
        }
        if ((n5 & 1) != 0) {
            // Alignment measures only the substring that is drawn.
            n3 = (int)((float)n3 - this.fontPaint.paint.measureText(string, n, n2 + n) / 2.0f);
        } else if ((n5 & 8) != 0) {
            n3 = (int)((float)n3 - this.fontPaint.paint.measureText(string, n, n2 + n));
        }
        this.fontPaint.paint.setColor(this.strokePaint.getColor());
        if (this.recorder != null) {
            this.recorder.drawStringRegion(string, n, n2, n3, n4, n5);
            return;
        }
        this.canvas.drawText(string, n, n2 + n, (float)n3, (float)n4, this.fontPaint.paint);
    }

    public void setFlipCorrection(boolean bl) {
        this.flipCorrection = bl;
    }

    @Override
    public void drawRGB(int[] arrn, int n, int n2, int n3, int n4, int n5, int n6, boolean bl) {
        Bitmap bitmap;
        if (arrn == null) {
            throw new NullPointerException();
        }
        if (n5 <= 0) return;
        if (n6 <= 0) {
            return;
        }
        // Samples a few pixels; uniform non-opaque data is drawn as a plain filled rectangle.
        int n7 = arrn.length;
        int n8 = arrn[0];
        int n9 = arrn[n7 / 2];
        int n10 = arrn[n7 / 3];
        int n11 = arrn[n7 / 4];
        int n12 = arrn[n7 * 5 / 8];
        int n13 = arrn[n7 * 4 / 5];
        if ((n8 >> 24 & 255) != 255 && n8 == n9 && n9 == n10 && n10 == n11 && n11 == n12 && n12 == n13) {
            int n14 = this.fillPaint.getColor();
            this.fillPaint.setColor(n8);
            this.fillRect(n3, n4, n5, n6);
            this.fillPaint.setColor(n14);
            return;
        }
        // Before API 21 the canvas draws the int array directly, with the stride raised to at
        // least the width.
        if (Build.VERSION.SDK_INT < 21) {
            int n14 = n5;
            if (n2 >= n5) {
                n14 = n2;
            }
            this.canvas.drawBitmap(arrn, n, n14, n3, n4, n5, n6, bl, this.strokePaint);
            return;
        }
        bitmap = Bitmap.createBitmap(arrn, n, n2, n5, n6, Bitmap.Config.ARGB_8888);
        this.canvas.drawBitmap(bitmap, (float)n3, (float)n4, null);
        // Recycled immediately because the temporary bitmap is used for only one draw.
        bitmap.recycle();
    }

    @Override
    public void drawLine(int n, int n2, int n3, int n4) {
        if (recorder != null) {
            recorder.drawLine(n, n2, n3, n4);
            return;
        }
        // Extends the end farther along each axis by one pixel so the last pixel is included.
        if (n > n3) {
            n += 1;
        } else {
            n3 += 1;
        }
        if (n2 > n4) {
            n2 += 1;
        } else {
            n4 += 1;
        }
        this.canvas.drawLine((float)n, (float)n2, (float)n3, (float)n4, this.strokePaint);
    }

    @Override
    public void fillArc(int n, int n2, int n3, int n4, int n5, int n6) {
        RectF rectF = new RectF(n, n2, n + n3, n2 + n4);
        // Angles are negated to turn counter-clockwise input into the canvas's clockwise sweep.
        this.canvas.drawArc(rectF, -n5, -n6, true, this.fillPaint);
    }

    @Override
    public int getClipX() {
        return clipRect.left;
    }

    @Override
    public int getClipY() {
        return clipRect.top;
    }

    @Override
    public int getClipWidth() {
        return clipRect.width();
    }

    @Override
    public int getClipHeight() {
        return clipRect.height();
    }

    public Canvas unsupported() {
        return this.canvas;
    }

    @Override
    public void drawRect(int n, int n2, int n3, int n4) {
        if (recorder != null) {
            recorder.drawRect(n, n2, n3, n4);
            return;
        }
        this.canvas.drawRect((float)n, (float)n2, (float)(n + n3), (float)(n2 + n4), this.strokePaint);
    }

    @Override
    public void fillRoundRect(int n, int n2, int n3, int n4, int n5, int n6) {
        RectF rectF = new RectF(n, n2, n + n3, n2 + n4);
        this.canvas.drawRoundRect(rectF, (float)n5, (float)n6, this.fillPaint);
    }

    @Override
    public void fillRect(int n, int n2, int n3, int n4) {
        if (recorder != null) {
            recorder.fillRect(n, n2, n3, n4);
            return;
        }
        this.canvas.drawRect((float)n, (float)n2, (float)(n + n3), (float)(n2 + n4), this.fillPaint);
    }

    @Override
    public void setClip(int n, int n2, int n3, int n4) {
        // n5 holds the clamped height and stays 0 when the clip falls below the canvas.
        int n5 = 0;
        // Clamp the requested clip to the canvas bounds.
        if (n < 0) {
            n3 += n;
            n = 0;
        }
        if (n2 < 0) {
            n4 += n2;
            n2 = 0;
        }
        if (n3 < 0) {
            n3 = 0;
        }
        if (n4 < 0) {
            n4 = 0;
        }
        if (n + n3 > this.canvasWidth) {
            n3 = this.canvasWidth - n;
            if (n3 < 0) {
                n = this.canvasWidth;
                n3 = 0;
            }
        }
        if (n2 + n4 > this.canvasHeight && (n4 = this.canvasHeight - n2) < 0) {
            n2 = this.canvasHeight;
        } else {
            n5 = n4;
        }
        // The canvas clip is replaced only when the clamped rectangle differs from the current
        // one.
        if (n != this.clipRect.left || n + n3 != this.clipRect.right || n2 != this.clipRect.top || n2 + n5 != this.clipRect.bottom) {
            if (this.recorder != null) {
                this.recorder.setClip(n, n2, n3, n5);
            }
            this.clipRect.left = n;
            this.clipRect.top = n2;
            this.clipRect.right = n3 + n;
            this.clipRect.bottom = n2 + n5;
            this.canvas.restoreToCount(this.baseSaveCount);
            this.canvas.save();
            this.canvas.translate(-translateX2, -translateY2);
            this.canvas.clipRect(this.clipRect);
        }
    }
}
