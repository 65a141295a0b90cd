/*
 * Implements the app's Graphics drawing API on an Android Canvas. It turns anchor-based image and
 * text placement, eight sprite transforms and clip changes into Canvas calls. Stroke and fill
 * paints share one color, and fontPaint comes from TypefaceCache. attachCanvas saves a base canvas
 * state. setClip later restores to that save count and reapplies the translation tracked in
 * inverseTranslateX/Y before setting the new clip, so translate and setClip depend on that saved
 * state. When recorder is non-null, several calls are forwarded to it instead of drawing.
 */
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

public class CanvasPainter
        extends Graphics {
    private static final DashPathEffect dashEffect = new DashPathEffect(new float[]{5.0f, 5.0f}, 0.0f);
    private static final Matrix identityMatrix = new Matrix();
    public FontPaint fontPaint;
    public Paint strokePaint = new Paint();
    public Paint fillPaint = new Paint();
    private Font font;
    private int lastFlag = 0;
    /**
     * Current clip in translated coordinates, null until attachCanvas runs. translate, clipRect
     * and setClip update it, and the getClip methods read it.
     */
    private Rect clipRect;
    private Canvas canvas;
    private Rect tempClip = new Rect();
    private Rect tempClip2 = new Rect();
    /**
     * -1 means no explicit size; attachCanvas then takes the canvas size from the platform
     * BitmapGraphics.
     */
    public int clipWidth = -1;
    public int clipHeight = -1;
    /**
     * Negated sum of all translate calls; setClip negates it again to reapply the translation
     * after restoring the base state.
     */
    private int inverseTranslateX = 0;
    private int inverseTranslateY = 0;
    private int leftInset = 0;
    private int topInset = 0;
    private Graphics recorder = null;
    /**
     * Bounds that setClip clamps every requested clip to.
     */
    private int canvasWidth;
    private int canvasHeight;
    /**
     * When set, transforms 3, 5 and 6 first stretch x by 0.1 percent.
     */
    private boolean flipCorrection = false;
    /**
     * Save count taken in attachCanvas; setClip restores to it before each new clip.
     */
    private int baseSaveCount;

    public CanvasPainter() {
        strokePaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Sets both canvas and clip size, so a later attachCanvas uses these values instead of the
     * platform graphics size. No canvas is attached yet.
     */
    public CanvasPainter(int width, int height) {
        this();
        canvasWidth = width;
        clipWidth = width;
        canvasHeight = height;
        clipHeight = height;
    }

    /**
     * Clips to the bitmap and turns on antialiasing for both paints, unlike the other
     * constructors. clipWidth stays -1, so attachCanvas takes its size from the platform graphics,
     * not from the bitmap.
     */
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
    public void setColor(int rgb) {
        // The color is forced opaque, so 0x80FF0000 becomes 0xFFFF0000. drawStringRegion copies
        // this color to the font paint at draw time.
        strokePaint.setColor(rgb | 0xFF000000);
        fillPaint.setColor(rgb | 0xFF000000);
    }

    @Override
    public void translate(int x, int y) {
        if (recorder != null) {
            recorder.translate(x, y);
        } else {
            canvas.translate(x, y);
        }
        super.translate(x, y);
        clipRect.offset(-x, -y);
        inverseTranslateX -= x;
        inverseTranslateY -= y;
    }

    @Override
    public void clipRect(int x, int y, int width, int height) {
        canvas.clipRect(x, y, x + width, y + height);
        this.clipRect = canvas.getClipBounds();
        if (recorder != null) {
            recorder.setClip(clipRect.left, clipRect.top, clipRect.right - clipRect.left, clipRect.bottom - clipRect.top);
        }
    }

    @Override
    public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        canvas.drawRoundRect(new RectF(x, y, x + width, y + height), arcWidth, arcHeight, strokePaint);
    }

    /**
     * Must run before drawing, because it sets clipRect, baseSaveCount and the default font that
     * other methods rely on. The clip bounds are read before the matrix is reset so the same area
     * can be clipped again. The cast requires the platform graphics to be a BitmapGraphics.
     */
    public void attachCanvas(Canvas canvas) {
        this.canvas = canvas;
        Rect rect = this.canvas.getClipBounds();
        BitmapGraphics bitmapGraphics = (BitmapGraphics) Platform.getEnvironment().getGraphics();
        if ((this.clipWidth == -1)) {
            this.canvasWidth = bitmapGraphics.getWidth();
            this.canvasHeight = bitmapGraphics.getHeight();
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
    public void drawImage(Image image, int x, int y, int anchor) {
        if (recorder != null) {
            recorder.drawImage(image, x, y, anchor);
            return;
        }
        if (anchor == 0) {
            anchor = TOP | LEFT;
        }
        if ((anchor & RIGHT) != 0) {
            x -= image.getWidth();
        } else if ((anchor & HCENTER) != 0) {
            x -= image.getWidth() / 2;
        }
        if ((anchor & BOTTOM) != 0) {
            y -= image.getHeight();
        } else if ((anchor & VCENTER) != 0) {
            y -= image.getHeight() / 2;
        }
        // Upscaled bitmaps are drawn back at their logical size.
        int scale = 1;
        if (image instanceof BitmapImage) {
            scale = ((BitmapImage) image).scale;
        }
        // The matrix first shrinks by 1/scale, then moves, so a scale-3 60x30 bitmap covers 20x10
        // on screen at x, y.
        Matrix matrix = new Matrix();
        matrix.postScale(1.0f / scale, 1.0f / scale);
        matrix.postTranslate(x, y);
        // Mutable images are cast to PlaceholderImage and immutable ones to BitmapImage; any other
        // Image type fails the cast.
        if (image.isMutable()) {
            Bitmap bitmap = ((PlaceholderImage) image).getBitmap();
            this.canvas.drawBitmap(bitmap, matrix, this.strokePaint);
            return;
        }
        Bitmap bitmap = ((BitmapImage) image).getBitmap();
        this.canvas.drawBitmap(bitmap, matrix, this.strokePaint);
    }

    @Override
    public void drawImageRegion(Image image, int srcX, int srcY, int width, int height, int transform, int destX, int destY, int anchor) {
        int badAnchor = 0;
        if (width <= 0) return;
        if (height <= 0) {
            return;
        }
        if (image == null) {
            throw new NullPointerException();
        }
        if (srcX < 0 || srcY < 0) {
            throw new IllegalArgumentException("Area out of Image: x:" + srcX + " y:" + srcY);
        }
        if (image.isMutable()) {
            if (image.getGraphics() == this) {
                throw new IllegalArgumentException("Image is source and target");
            }
        }
        Matrix matrix = new Matrix();
        // shiftX: horizontal offset, shiftY: vertical offset of the source region after the transform
        int shiftX = 0;
        int shiftY = 0;
        // Transforms 0 to 7. shiftX and shiftY shift the rotated or mirrored bitmap so that the chosen
        // source region starts at the destination. Transforms 4 to 7 swap width and height.
        switch (transform) {
            case 0: {
                // Translating by destX-srcX puts source column srcX at destX: srcX 16, destX 50
                // shifts by 34.
                shiftY = -srcY;
                shiftX = -srcX;
                break;
            }
            case 1: {
                matrix.preScale(-1.0f, 1.0f);
                matrix.preRotate(-180.0f);
                shiftY = height + srcY;
                shiftX = -srcX;
                break;
            }
            case 2: {
                // Mirroring maps x to -x, so with the translate of destX+width+srcX, srcX 16,
                // width 8 and destX 50 put source x 16 at 58 and x 24 at 50.
                matrix.preScale(-1.0f, 1.0f);
                shiftY = -srcY;
                shiftX = width + srcX;
                break;
            }
            case 3: {
                if (this.flipCorrection) {
                    matrix.preScale(1.001f, 1.0f);
                }
                matrix.preRotate(180.0f);
                shiftY = height + srcY;
                shiftX = width + srcX;
                break;
            }
            case 4: {
                matrix.preScale(-1.0f, 1.0f);
                matrix.preRotate(-270.0f);
                shiftY = -srcX;
                shiftX = -srcY;
                // Swapping here means the anchor and clip code below use the rotated size.
                int swap = width;
                width = height;
                height = swap;
                break;
            }
            case 5: {
                if (this.flipCorrection) {
                    matrix.preScale(1.001f, 1.0f);
                }
                matrix.preRotate(90.0f);
                shiftY = -srcX;
                shiftX = height + srcY;
                int swap = width;
                width = height;
                height = swap;
                break;
            }
            case 6: {
                if (this.flipCorrection) {
                    matrix.preScale(1.001f, 1.0f);
                }
                matrix.preRotate(270.0f);
                shiftY = width + srcX;
                shiftX = -srcY;
                int swap = width;
                width = height;
                height = swap;
                break;
            }
            case 7: {
                matrix.preScale(-1.0f, 1.0f);
                matrix.preRotate(-90.0f);
                shiftY = width + srcX;
                shiftX = height + srcY;
                int swap = width;
                width = height;
                height = swap;
                break;
            }
            default:
                // Values outside 0 to 7 throw before any anchor handling.
                throw new IllegalArgumentException("Bad transform");
        }
        if (anchor == 0) {
            anchor = TOP | LEFT;
        }
        // Validate the anchor and move the destination point to the top-left corner.
        if ((anchor & BASELINE) != 0) {
            // BASELINE is never a valid image anchor.
            badAnchor = 1;
        }
        if ((anchor & TOP) != 0) {
            if ((anchor & (BOTTOM | VCENTER)) != 0) {
                badAnchor = 1;
            }
        } else if ((anchor & BOTTOM) != 0) {
            if ((anchor & VCENTER) != 0) {
                badAnchor = 1;
            } else {
                destY -= height;
            }
        } else {
            if ((anchor & VCENTER) != 0) {
                // The unsigned shift subtracts (height-1)/2, so heights 9 and 10 both give 4,
                // while drawImage would subtract 5 for height 10.
                destY -= height - 1 >>> 1;
            } else {
                badAnchor = 1;
            }
        }
        if ((anchor & LEFT) != 0) {
            if ((anchor & (RIGHT | HCENTER)) != 0) {
                badAnchor = 1;
            }
        } else if ((anchor & RIGHT) != 0) {
            if ((anchor & HCENTER) != 0) {
                badAnchor = 1;
            } else {
                destX -= width;
            }
        } else {
            if ((anchor & HCENTER) != 0) {
                destX -= width - 1 >>> 1;
            } else {
                badAnchor = 1;
            }
        }
        // Errors from both axes are collected first and then thrown once.
        if (badAnchor != 0) {
            throw new IllegalArgumentException("Bad Anchor");
        }
        int scale = 1;
        if (image instanceof BitmapImage) {
            scale = ((BitmapImage) image).scale;
        }
        // save and restore keep this clip and translation from leaking into later drawing. Because
        // the exception is caught and printed, restore still runs when drawing fails.
        this.canvas.save();
        try {
            if (scale != 1) {
                // preScale shrinks the source before the rotation, so the shift values, computed
                // in logical pixels, still line up for upscaled bitmaps.
                matrix.preScale(1.0f / scale, 1.0f / scale);
            }
            this.canvas.clipRect(destX, destY, destX + width, destY + height, Region.Op.INTERSECT);
            this.canvas.translate(destX + shiftX, destY + shiftY);
            Bitmap bitmap = image.isMutable() ? ((PlaceholderImage) image).getBitmap() : ((BitmapImage) image).getBitmap();
            this.canvas.drawBitmap(bitmap, matrix, null);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        this.canvas.restore();
    }

    @Override
    public void setFont(Font font) {
        this.font = font;
        this.fontPaint = TypefaceCache.getFontPaint(font);
    }

    @Override
    public void drawString(String string, int x, int y, int anchor) {
        this.drawStringRegion(string, 0, string.length(), x, y, anchor);
    }

    @Override
    public void drawStringRegion(String string, int offset, int len, int x, int y, int anchor) {
        if (anchor == 0) {
            anchor = TOP | LEFT;
        }
        if ((anchor & TOP) != 0) {
            y -= this.fontPaint.metrics.ascent;
        } else if ((anchor & BOTTOM) != 0) {
            y -= this.fontPaint.metrics.descent;
        }
        if ((anchor & HCENTER) != 0) {
            // Alignment measures only the substring that is drawn.
            x = (int)(x - this.fontPaint.paint.measureText(string, offset, len + offset) / 2.0f);
        } else if ((anchor & RIGHT) != 0) {
            x = (int)(x - this.fontPaint.paint.measureText(string, offset, len + offset));
        }
        this.fontPaint.paint.setColor(this.strokePaint.getColor());
        if (this.recorder != null) {
            this.recorder.drawStringRegion(string, offset, len, x, y, anchor);
            return;
        }
        this.canvas.drawText(string, offset, len + offset, x, y, this.fontPaint.paint);
    }

    public void setFlipCorrection(boolean enabled) {
        this.flipCorrection = enabled;
    }

    @Override
    public void drawRGB(int[] rgbBuffer, int offset, int scanlength, int x, int y, int width, int height, boolean processAlpha) {
        Bitmap bitmap;
        if (rgbBuffer == null) {
            throw new NullPointerException();
        }
        if (width <= 0) return;
        if (height <= 0) {
            return;
        }
        // Samples a few pixels; uniform non-opaque data is drawn as a plain filled rectangle.
        int length = rgbBuffer.length;
        int first = rgbBuffer[0];
        int half = rgbBuffer[length / 2];
        int third = rgbBuffer[length / 3];
        int quarter = rgbBuffer[length / 4];
        int fiveEighths = rgbBuffer[length * 5 / 8];
        int fourFifths = rgbBuffer[length * 4 / 5];
        if ((first >> 24 & 255) != 255 && first == half && half == third && third == quarter && quarter == fiveEighths && fiveEighths == fourFifths) {
            int oldColor = this.fillPaint.getColor();
            this.fillPaint.setColor(first);
            this.fillRect(x, y, width, height);
            this.fillPaint.setColor(oldColor);
            return;
        }
        // Before API 21, the int-array drawBitmap overload draws directly, using scanlength as the
        // stride only when it is at least width. Only this path passes processAlpha on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            int stride = width;
            if (scanlength >= width) {
                stride = scanlength;
            }
            this.canvas.drawBitmap(rgbBuffer, offset, stride, x, y, width, height, processAlpha, this.strokePaint);
            return;
        }
        // Later versions copy the region into a temporary ARGB_8888 bitmap, draw it with no paint,
        // and recycle it at once.
        bitmap = Bitmap.createBitmap(rgbBuffer, offset, scanlength, width, height, Bitmap.Config.ARGB_8888);
        this.canvas.drawBitmap(bitmap, x, y, null);
        bitmap.recycle();
    }

    @Override
    public void drawLine(int x1, int y1, int x2, int y2) {
        if (recorder != null) {
            recorder.drawLine(x1, y1, x2, y2);
            return;
        }
        if (x1 > x2) {
            x1 += 1;
        } else {
            x2 += 1;
        }
        if (y1 > y2) {
            y1 += 1;
        } else {
            y2 += 1;
        }
        this.canvas.drawLine(x1, y1, x2, y2, this.strokePaint);
    }

    @Override
    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        RectF rectF = new RectF(x, y, x + width, y + height);
        this.canvas.drawArc(rectF, -startAngle, -arcAngle, true, this.fillPaint);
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

    public Canvas getCanvas() {
        return this.canvas;
    }

    @Override
    public void drawRect(int x, int y, int width, int height) {
        if (recorder != null) {
            recorder.drawRect(x, y, width, height);
            return;
        }
        this.canvas.drawRect(x, y, x + width, y + height, this.strokePaint);
    }

    @Override
    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        RectF rectF = new RectF(x, y, x + width, y + height);
        this.canvas.drawRoundRect(rectF, arcWidth, arcHeight, this.fillPaint);
    }

    @Override
    public void fillRect(int x, int y, int width, int height) {
        if (recorder != null) {
            recorder.fillRect(x, y, width, height);
            return;
        }
        this.canvas.drawRect(x, y, x + width, y + height, this.fillPaint);
    }

    @Override
    public void setClip(int x, int y, int width, int height) {
        // clippedHeight holds the clamped height and stays 0 when the clip falls below the canvas.
        int clippedHeight = 0;
        // Clamp the requested clip to the canvas bounds.
        if (x < 0) {
            width += x;
            x = 0;
        }
        if (y < 0) {
            height += y;
            y = 0;
        }
        if (width < 0) {
            width = 0;
        }
        if (height < 0) {
            height = 0;
        }
        if (x + width > this.canvasWidth) {
            width = this.canvasWidth - x;
            if (width < 0) {
                x = this.canvasWidth;
                width = 0;
            }
        }
        if (y + height > this.canvasHeight && (height = this.canvasHeight - y) < 0) {
            y = this.canvasHeight;
        } else {
            clippedHeight = height;
        }
        // Only a changed clip does any work. The canvas is restored to the base state from
        // attachCanvas, a new save is pushed, the translation is reapplied and the clip is set.
        // The new clip therefore replaces, rather than intersects, any clip set through clipRect.
        if (x != this.clipRect.left || x + width != this.clipRect.right || y != this.clipRect.top || y + clippedHeight != this.clipRect.bottom) {
            if (this.recorder != null) {
                this.recorder.setClip(x, y, width, clippedHeight);
            }
            this.clipRect.left = x;
            this.clipRect.top = y;
            this.clipRect.right = width + x;
            this.clipRect.bottom = y + clippedHeight;
            this.canvas.restoreToCount(this.baseSaveCount);
            this.canvas.save();
            this.canvas.translate(-inverseTranslateX, -inverseTranslateY);
            this.canvas.clipRect(this.clipRect);
        }
    }
}
