package app.media;

/**
 * Contains a buffer of pixels for holding in-progress image data
 */
public class PixelBuffer
{
    /**
     * Row-major ARGB data, width * height entries; pixelCount mirrors its length.
     */
    public int[] pixels;
    public int width;
    public int height;
    public int offsetX;
    public int offsetY;
    public int pixelCount;

    /**
     * Clears the pixel buffer
     */
    public void clear()
    {
        pixels = null;
        pixelCount = 0;
    }

    /**
     * Set the pixels and size of the pixel buffer
     * 
     * @param data
     *            raw pixel data in ARGB format
     * @param size_x
     *            desired image buffer width
     * @param size_y
     *            desired image buffer height
     */
    public void setPixels( int[] data, int size_x, int size_y )
    {
        // The array is kept by reference, not copied, so later edits to data change this buffer.
        pixels = data;
        width = size_x;
        height = size_y;
        // Throws NullPointerException when data is null, after pixels, width and height are
        // already set.
        pixelCount = data.length;
    }

    /**
     * Make a deep copy of the pixel buffer
     */
    public PixelBuffer copy()
    {
        PixelBuffer copy = new PixelBuffer();

        // Fresh array, so edits to the copy never reach this buffer.
        copy.pixels = new int[pixels.length];
        System.arraycopy( pixels, 0, copy.pixels, 0, copy.pixels.length );
        copy.width = width;
        copy.height = height;
        copy.pixelCount = pixels.length;
        copy.offsetX = offsetX;
        copy.offsetY = offsetY;

        return copy;
    }
}
