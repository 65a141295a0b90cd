package app.media;

import app.pet.RandomSource;

import app.animation.AnimatedSprite;

import app.ui.Graphics;
import app.ui.Image;

/**
 * Provides image adjustment and manipulation methods.
 * 
 */
public class ImageOps
{
  /** combination type: AND the colors */
  public static byte MODE_AND = 0;
  /** combination type: OR the colors */
  public static byte MODE_OR = 1;
  /** combination type: copy the colors */
  public static byte MODE_COPY = 2;

  /**
   * Scales an PixelBuffer to the specified 'percentage'.
   * 
   * @param img_in
   *            source PixelBuffer
   * @param scale
   *            desired scale percent, 1/10th of the original (e.g. 7 => RESIZE
   *            to 70%)
   */
  public static PixelBuffer scale( PixelBuffer img_in, int scale )
  {
    // Scale is in tenths: a 40x30 buffer with scale 7 becomes 28x21.
    int scrnW = ( img_in.width * scale ) / 10;
    int scrnH = ( img_in.height * scale ) / 10;
    int dest[] = new int[scrnW * scrnH];

    for( int y = 0; y < scrnH; ++y ) {
      for( int x = 0; x < scrnW; ++x ) {
        int p = ( y * scrnW ) + x;
        // Nearest-neighbour sampling: destination x maps back by width * x / scrnW, which stays
        // below the source width.
        int x2 = ( img_in.width * x ) / scrnW;
        int y2 = ( img_in.height * y ) / scrnH;
        int p2 = x2 + ( y2 * img_in.width );

        dest[ p ] = img_in.pixels[ p2 ];
      }
    }

    // Replaces the buffer in place; the caller's object is both input and result.
    img_in.setPixels( dest, scrnW, scrnH );
    img_in.offsetX = ( img_in.offsetX * scale ) / 10;
    img_in.offsetY = ( img_in.offsetY * scale ) / 10;

    return img_in;
  }

  /**
   * Resize an PixelBuffer to the specified dimensions
   * 
   * @param img_in
   *            source PixelBuffer
   * @param scrnW
   *            desired image buffer width
   * @param scrnH
   *            desired image buffer height
   */
  public static PixelBuffer resize( PixelBuffer img_in, int scrnW, int scrnH )
  {
    // A zero width or height gives an empty buffer.
    int dest[] = new int[scrnW * scrnH];

    for( int y = 0; y < scrnH; ++y ) {
      for( int x = 0; x < scrnW; ++x ) {
        int p = ( y * scrnW ) + x;
        int x2 = ( img_in.width * x ) / scrnW;
        int y2 = ( img_in.height * y ) / scrnH;
        int p2 = x2 + ( y2 * img_in.width );

        dest[ p ] = img_in.pixels[ p2 ];
      }
    }

    // Both offsets are scaled by their axis' ratio, then divided by 10.
    img_in.offsetX = ( ( ( img_in.offsetX * scrnW ) / img_in.width ) / 10 );
    img_in.offsetY = ( ( ( img_in.offsetY * scrnH ) / img_in.height ) / 10 );
    img_in.setPixels( dest, scrnW, scrnH );

    return img_in;
  }

  /**
   * Recolors all pixels except the transparent 0x00FFFFFF ones. An alpha
   * outside 0..255 leaves the alpha bits cleared.
   * 
   * @param img_in
   *            source PixelBuffer
   * @param a
   *            desired new alpha bits
   * @param r
   *            desired new red bits
   * @param g
   *            desired new green bits
   * @param b
   *            desired new blue bits
   */
  public static PixelBuffer recolor( PixelBuffer img_in, int a, int r, int g,
                                     int b )
  {
    for( int i = 0; i < img_in.pixels.length; i++ ) {
      // Only the exact transparent white 0x00FFFFFF is skipped; every other pixel gets the same
      // flat colour.
      if( img_in.pixels[ i ] != 0xFFFFFF ) {
        if( a >= 0 && a <= 0xFF ) {
          img_in.pixels[ i ] = a << 24 | r << 16 | g << 8 | b;
        } else {
          img_in.pixels[ i ] = r << 16 | g << 8 | b;
        }
      }
    }
    return img_in;
  }

  /**
   * Combines two images according to the specified mode. The mask is tiled
   * over the image; pixels with zero alpha are left unchanged.
   * 
   * @param dest
   *            image to apply the effect to
   * @param mask
   *            image containing the pattern to combine with the first image
   * @param mode
   *            type of combination to make (use one of the MODE_ values)
   */
  public static PixelBuffer combine( PixelBuffer dest, PixelBuffer mask,
                                     byte mode )
  {
    // AND mode first brightens the image (times 5 plus 5, clamped) so ANDing with the mask does
    // not darken it to near black.
    if( mode == MODE_AND )
      dest = adjustBrightnessContrast( dest, 5, 5 );

    int y2 = 0;
    // The mask row index wraps back to 0 after its last row, tiling the mask vertically.
    for( int y = 0; y < dest.height; ++y, y2 = ( y2 < mask.height - 1 ) ? y2 + 1
        : 0 ) {
      for( int x = 0, x2 = 0; x < dest.width; ++x, x2 = ( x2 < mask.width - 1 ) ? x2 + 1
          : 0 ) {
        int r = dest.pixels[ (dest.width * y) + x ];
        int r2 = mask.pixels[ (mask.width * y2) + x2 ];

        // Arithmetic shift: only a zero alpha byte skips; any set alpha gives a nonzero result.
        if( ( r >> 24 ) == 0 ) continue;

        if( mode == MODE_AND )
          dest.pixels[ (dest.width * y) + x ] = r & r2;
        else if( mode == MODE_OR )
          dest.pixels[ (dest.width * y) + x ] = r | r2;
        else if( mode == MODE_COPY ) dest.pixels[ (dest.width * y) + x ] = r2;
      }
    }

    return dest;
  }

  /**
   * Renders an animation frame into an image with the given offsets and
   * dimensions. The results are rendered into the given image buffer.
   * 
   * @param sprite
   *            animation to use
   * @param index
   *            animation index
   * @param box
   *            [0]=x,[1]=y,[2]=width,[3]=height
   * @param flip
   *            direction to flip
   * @param img_buf
   *            image to draw animation frame into
   */
  public static PixelBuffer drawTo( AnimatedSprite sprite, int index, int[] box,
                                    byte flip, PixelBuffer img_buf )
  {
    // box[2] by box[3] sets the output size; drawing at -box[0], -box[1] makes that point the image's
    // top-left corner.
    Image img = Image.createImage( box[ 2 ], box[ 3 ] );

    sprite.drawParts( img.getGraphics(), index, -box[ 0 ], -box[ 1 ], flip, (Graphics.TOP | Graphics.LEFT) );
    img_buf.offsetX = box[ 0 ];
    img_buf.offsetY = box[ 1 ];

    return toPixels( img, img_buf );
  }

  /**
   * Fills a PixelBuffer with the RGB data of an image. Opaque white becomes
   * transparent white.
   * 
   * @param img
   *            image with the desired RGB data
   * @param img_buf
   *            image buffer to write into
   */
  public static PixelBuffer toPixels( Image img, PixelBuffer img_buf )
  {
    int width = img.getWidth();
    int height = img.getHeight();
    int[] data = new int[width * height];

    img.getRGB( data, 0, width, 0, 0, width, height );
    // Opaque white is treated as background and made fully transparent.
    for( int i = 0; i < data.length; ++i )
      if( data[ i ] == 0xFFFFFFFF ) data[ i ] = 0x00FFFFFF;
    img_buf.setPixels( data, width, height );

    return img_buf;
  }

  /**
   * Adjusts an image to grayscale.
   * 
   * @param src_image
   *            image to use
   */
  public static Image toGrayscale( Image src_image )
  {
    PixelBuffer img_buf = new PixelBuffer();
    img_buf.setPixels( RandomSource.getPixels( src_image ), src_image.getWidth(), src_image.getHeight() );

    for( int y = 0; y < img_buf.height; ++y ) {
      for( int x = 0; x < img_buf.width; ++x ) {
        int a_in = img_buf.pixels[ (img_buf.width * y) + x ];
        int r_in = ( a_in >> 16 ) & 0xFF;
        int g_in = ( a_in >> 8 ) & 0xFF;
        int b_in = ( a_in ) & 0xFF;

        // Luma weights 0.299, 0.587, 0.114 add to 1, so c stays within 0..255.
        int c = (int) ( ( g_in * 0.587 ) + ( 0.299 * r_in ) + ( 0.114 * b_in ) );
        // Alpha is kept from the source pixel; c fills red, green and blue.
        img_buf.pixels[ (img_buf.width * y) + x ] = c | ( ( a_in >> 24 ) << 24 )
          | ( c << 16 ) | ( c << 8 );
      }
    }

    src_image = RandomSource.createImage( img_buf.pixels, img_buf.width, img_buf.height, true );
    img_buf.clear();

    return src_image;
  }

  /**
   * Returns a copy of the image with the given alpha applied.
   */
  public static Image withAlpha( Image src_image, int alpha )
  {
    PixelBuffer img_buf = new PixelBuffer();
    img_buf.setPixels( RandomSource.getPixels( src_image ), src_image.getWidth(), src_image.getHeight() );
    setAlpha( img_buf, alpha );
    src_image = RandomSource.createImage( img_buf.pixels, img_buf.width, img_buf.height, true );
    img_buf.clear();
    return src_image;
  }

  /**
   * Returns a copy of the image brightened by a fixed amount.
   */
  public static Image adjustLevels( Image src_image, int rslow, int rshigh,
                                    int rhslow, int rhshigh )
  {
    PixelBuffer img_buf = new PixelBuffer();
    img_buf.setPixels( RandomSource.getPixels( src_image ), src_image.getWidth(), src_image.getHeight() );
    // The level arguments are ignored; every call adds 50 to each channel.
    adjustBrightnessContrast( img_buf, 1, 50 );
    src_image = RandomSource.createImage( img_buf.pixels, img_buf.width, img_buf.height, true );
    return src_image;
  }

  /**
   * Out-of-range alpha leaves the image unchanged; transparent white and 0x000000 pixels keep
   * their alpha.
   */
  public static PixelBuffer setAlpha( PixelBuffer image, int alpha )
  {
    if( alpha >= 0 && alpha <= 0xFF ) {
      for( int i = 0; i < image.pixelCount; i++ )
        if( image.pixels[ i ] != 0xFFFFFF && image.pixels[ i ] != 0x000000 ) {
          image.pixels[ i ] = ( ( alpha << 24 ) | ( image.pixels[ i ] & 0x00FFFFFF ) );
        }
    }
    return image;
  }

  /**
   * Adjust brightness and contrast levels.
   * 
   * @param img_buf
   *            img buffer to use
   * @param mult
   *            multiplier for brightness level (contrast)
   * @param add
   *            brightness to add (brightness)
   */
  public static PixelBuffer adjustBrightnessContrast( PixelBuffer img_buf,
                                                      int mult, int add )
  {
    for( int y = 0; y < img_buf.height; ++y ) {
      for( int x = 0; x < img_buf.width; ++x ) {
        int a_in = img_buf.pixels[ (img_buf.width * y) + x ];
        int r_in = ( a_in >> 16 ) & 0xFF;
        int g_in = ( a_in >> 8 ) & 0xFF;
        int b_in = ( a_in ) & 0xFF;

        // Example: channel 40 with mult 5 and add 5 gives 205; 60 gives 305, clamped to 255.
        r_in = ( ( r_in * mult ) + add );
        g_in = ( ( g_in * mult ) + add );
        b_in = ( ( b_in * mult ) + add );

        if( r_in > 255 ) r_in = 0xFF;
        else if( r_in < 0 ) r_in = 0;
        if( g_in > 255 ) g_in = 0xFF;
        else if( g_in < 0 ) g_in = 0;
        if( b_in > 255 ) b_in = 0xFF;
        else if( b_in < 0 ) b_in = 0;

        img_buf.pixels[ (img_buf.width * y) + x ] = ( ( a_in >> 24 ) << 24 )
          | ( r_in << 16 ) | ( g_in << 8 ) | ( b_in );
      }
    }
    return img_buf;
  }

}
