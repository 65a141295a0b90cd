/*
 * A game actor that plays one of several scripted visual effects chosen by a preset array of
 * shorts. load reads the mode from the first element and copies a mode-specific tail of the preset
 * into data. It renders a frame from the decoder into one or more PixelBuffers and derives
 * variants by copying, recoloring, scaling, resizing, alpha or brightness changes. Each tick,
 * update advances the counters held in data and, in some modes, rebuilds or scrolls a buffer; draw
 * places the buffers relative to the camera using the same counters. Modes 20 and above hand
 * animation and drawing to the decoder instead. Callers load, then show, then call update and draw
 * until update returns false.
 */
package app.media;

import app.animation.Actor;
import app.animation.GameData;
import app.ui.Graphics;

public class AnimatedSprite extends Actor
{
	/**
	 * Selects the branch taken in load, draw and update. Values 0 to 17 are built-in effects, and
	 * values from 20 pick an entry of codes for the decoder.
	 */
	public byte mode;	
	/**
	 * Pre-rendered images; how many there are and what each holds depends on the mode set up in
	 * load.
	 */
	private PixelBuffer[] buffers;
	/**
	 * Tail of the preset: per-effect parameters plus counters that update increments in place, so
	 * draw always sees the current step.
	 */
	private short[] data;
	/**
	 * Only mode 7 sets this pair, which keeps the resized copy centred horizontally and aligned to
	 * the bottom of the original frame.
	 */
	private int offsetX = 0;
	private int offsetY = 0;
	
	/**
	 * Indexed by mode - 20 in load's default branch, so only modes 20 to 34 have an entry.
	 */
	private int codes[] = { 0x106, 0x107, 0x108, 0x109, 0x10A, 0x10B, 0x10C, 0x12B, 0x12C, 0x12D, 0x130, 0x132, 0x133, 0x134, 0x135 };
	
	/**
	 * During load it renders source frames and is released afterwards; in modes 20 and up it stays
	 * loaded as the live animation.
	 */
	public app.animation.AnimatedSprite decoder = new app.animation.AnimatedSprite();

	/**
	 * update calls hide before this, so draw, which needs animated, stops before the nulled
	 * buffers could be read.
	 */
	public void release()
	{
		if( buffers != null )
		{
			for( int i = 0; i < buffers.length; i++ )
			{
				buffers[ i ].clear();
				buffers[ i ] = null;
			}
			buffers = null;
		}
		if( data != null )
		{
			data = null;
		}
	}
	
	//render the actor
	public void draw( Graphics g, int camX, int camY )
	{
		// Each case places a buffer at its world position minus the camera plus the buffer's own
		// offset.
		if( animated && active ) switch( mode )	{		
		case 0:
			// Mode 0 shows only the working image that update rebuilds each tick.
			g.drawRGB( buffers[2].pixels, 0, buffers[2].width, ( ( posX - camX ) + buffers[2].offsetX ), ( ( posY - camY ) + buffers[2].offsetY ), buffers[2].width, buffers[2].height, true );
			break;
		case 1:
			g.drawRGB( buffers[2].pixels, 0, buffers[2].width, ( ( posX - camX ) + buffers[2].offsetX ), ( ( posY - camY ) + buffers[2].offsetY ), buffers[2].width, buffers[2].height, true );
			break;
		case 2: break;
		case 3: break;
		case 4: break;
		case 5: break;
		case 6: break;
		case 7:
			// data[0] is the tick counter and data[2] the blink period; integer division then
			// parity swaps images every data[2] ticks. With data[2]=3, ticks 0 to 2 show the
			// resized copy and ticks 3 to 5 the original. A zero period throws
			// ArithmeticException.
			if( data[ 0 ] / data[ 2 ] % 2 == 0 )
			{
				// The resized copy borrows buffers[0]'s offset plus the centring offsets from
				// load, because resize yields a smaller image at the same anchor.
				g.drawRGB( buffers[ 1 ].pixels, 0, buffers[ 1 ].width, ( ( ( posX - camX ) + buffers[ 0 ].offsetX ) + offsetX ), ( ( ( posY - camY ) + buffers[ 0 ].offsetY ) + offsetY ), buffers[ 1 ].width, buffers[ 1 ].height, true );
			}
			else
			{
				g.drawRGB( buffers[ 0 ].pixels, 0, buffers[ 0 ].width, ( ( posX - camX ) + buffers[ 0 ].offsetX ), ( ( posY - camY ) + buffers[ 0 ].offsetY ), buffers[ 0 ].width, buffers[ 0 ].height, true );
			}
			break;
		case 8:
			g.drawRGB( buffers[ 1 ].pixels, 0, buffers[ 1 ].width, ( ( posX - camX ) + buffers[ 1 ].offsetX ), ( ( posY - camY ) + buffers[ 1 ].offsetY ), buffers[ 1 ].width, buffers[ 1 ].height, true );
			break;
		case 9:
		case 10:
			// Modes 9 and 10 always draw the base image and lay the altered copy over it on even
			// phases, using the same blink rule as mode 7.
			g.drawRGB( buffers[ 0 ].pixels, 0, buffers[ 0 ].width, ( ( posX - camX ) + buffers[ 0 ].offsetX ), ( ( posY - camY ) + buffers[ 0 ].offsetY ), buffers[ 0 ].width, buffers[ 0 ].height, true );
			if( data[ 0 ] / data[ 2 ] % 2 == 0 )
			{
				g.drawRGB( buffers[ 1 ].pixels, 0, buffers[ 1 ].width, ( ( posX - camX ) + buffers[ 1 ].offsetX ), ( ( posY - camY ) + buffers[ 1 ].offsetY ), buffers[ 1 ].width, buffers[ 1 ].height, true );
			}
			break;
		case 11:
		case 14:
			g.setColor( 0xFF00FF );
			//each step holds an (x, y) offset pair for every copy after the first
			for( int i = 1; i < buffers.length; i++ )
			{
				// Heading 1 mirrors the pattern by subtracting the x offset; y is unchanged.
				if( heading == 1 )
				{
					g.drawRGB( buffers[ i ].pixels, 0, buffers[ i ].width, ( ( posX - camX ) + buffers[ i ].offsetX ) - data[ 4 + ( ( i - 1 ) << 1 ) + ( data[ 0 ] * ( buffers.length - 1 ) << 1 ) ], ( ( posY - camY ) + buffers[ i ].offsetY ) + data[ 4 + ( ( i - 1 ) << 1 ) + ( data[ 0 ] * ( buffers.length - 1 ) << 1 ) + 1 ], buffers[ i ].width, buffers[ i ].height, true );
				}
				else
				{
					g.drawRGB( buffers[ i ].pixels, 0, buffers[ i ].width, ( ( posX - camX ) + buffers[ i ].offsetX ) + data[ 4 + ( ( i - 1 ) << 1 ) + ( data[ 0 ] * ( buffers.length - 1 ) << 1 ) ], ( ( posY - camY ) + buffers[ i ].offsetY ) + data[ 4 + ( ( i - 1 ) << 1 ) + ( data[ 0 ] * ( buffers.length - 1 ) << 1 ) + 1 ], buffers[ i ].width, buffers[ i ].height, true );
				}
			}
			break;
		case 12:
			// data[0] is the step and data[1] the step count, so the first table of data[1] pairs
			// starts at data[4] and a second table follows it. buffers[1] is drawn first so
			// buffers[0] lands on top. It is placed at the first-table x plus the second-table x,
			// and at the first-table y minus the second-table y. With data[1]=4 at step 1, the
			// pairs are data[6..7] and data[14..15].
			if( heading == 1 )
			{
				g.drawRGB( buffers[ 1 ].pixels, 0, buffers[ 1 ].width, ( ( posX - camX ) + buffers[ 1 ].offsetX ) - ( data[ 4 + ( data[ 0 ] << 1 ) + ( data[ 1 ] << 1 ) ] + data[ 4 + ( data[ 0 ] << 1 ) ] ), ( ( posY - camY ) + buffers[ 1 ].offsetY ) - data[ 4 + ( data[ 0 ] << 1 ) + ( data[ 1 ] << 1 ) + 1 ] + data[ 4 + ( data[ 0 ] << 1 ) + 1 ], buffers[ 1 ].width, buffers[ 1 ].height, true );
				g.drawRGB( buffers[ 0 ].pixels, 0, buffers[ 0 ].width, ( ( posX - camX ) + buffers[ 0 ].offsetX ) - data[ 4 + ( data[ 0 ] << 1 ) ], ( ( posY - camY ) + buffers[ 0 ].offsetY ) + data[ 4 + ( data[ 0 ] << 1 ) + 1 ], buffers[ 0 ].width, buffers[ 0 ].height, true );
			}
			else
			{
				g.drawRGB( buffers[ 1 ].pixels, 0, buffers[ 1 ].width, ( ( posX - camX ) + buffers[ 1 ].offsetX ) + data[ 4 + ( data[ 0 ] << 1 ) + ( data[ 1 ] << 1 ) ] + data[ 4 + ( data[ 0 ] << 1 ) ], ( ( posY - camY ) + buffers[ 1 ].offsetY ) - data[ 4 + ( data[ 0 ] << 1 ) + ( data[ 1 ] << 1 ) + 1 ] + data[ 4 + ( data[ 0 ] << 1 ) + 1 ], buffers[ 1 ].width, buffers[ 1 ].height, true );
				g.drawRGB( buffers[ 0 ].pixels, 0, buffers[ 0 ].width, ( ( posX - camX ) + buffers[ 0 ].offsetX ) + data[ 4 + ( data[ 0 ] << 1 ) ], ( ( posY - camY ) + buffers[ 0 ].offsetY ) + data[ 4 + ( data[ 0 ] << 1 ) + 1 ], buffers[ 0 ].width, buffers[ 0 ].height, true );
			}
			break;
		case 13:
			// Unlike modes 11 and 14, every buffer including the first has a pair, so each step
			// spans 2*n shorts. With n=2, step 1 and buffer 1 read x at 4 + 2 + 4 = 10.
			for( int i = 0; i < buffers.length; i++ )
			{
				if( heading == 1 )
				{
					g.drawRGB( buffers[ i ].pixels, 0, buffers[ i ].width, ( ( posX - camX ) + buffers[ i ].offsetX ) - data[ 4 + ( i << 1 ) + ( data[ 0 ] * buffers.length << 1 ) ], ( ( posY - camY ) + buffers[ i ].offsetY ) + data[ 4 + ( i << 1 ) + ( data[ 0 ] * buffers.length << 1 ) + 1 ], buffers[ i ].width, buffers[ i ].height, true );
				}
				else
				{
					g.drawRGB( buffers[ i ].pixels, 0, buffers[ i ].width, ( ( posX - camX ) + buffers[ i ].offsetX ) + data[ 4 + ( i << 1 ) + ( data[ 0 ] * buffers.length << 1 ) ], ( ( posY - camY ) + buffers[ i ].offsetY ) + data[ 4 + ( i << 1 ) + ( data[ 0 ] * buffers.length << 1 ) + 1 ], buffers[ i ].width, buffers[ i ].height, true );
				}
			}
			break;
		case 15:
			//each step holds a frame index followed by its x and y offset
			int startIndex = 4 + ( 3 * data[ 0 ] );
			if( heading == 1 )
			{
				g.drawRGB( buffers[ data[ startIndex ] ].pixels, 0, buffers[ data[ startIndex ] ].width, ( ( posX - camX ) + buffers[ data[ startIndex ] ].offsetX ) - data[ startIndex + 1 ], ( ( posY - camY ) + buffers[ data[ startIndex ] ].offsetY ) + data[ startIndex + 2 ], buffers[ data[ startIndex ] ].width, buffers[ data[ startIndex ] ].height, true );
			}
			else
			{
				g.drawRGB( buffers[ data[ startIndex ] ].pixels, 0, buffers[ data[ startIndex ] ].width, ( ( posX - camX ) + buffers[ data[ startIndex ] ].offsetX ) + data[ startIndex + 1 ], ( ( posY - camY ) + buffers[ data[ startIndex ] ].offsetY ) + data[ startIndex + 2 ], buffers[ data[ startIndex ] ].width, buffers[ data[ startIndex ] ].height, true );
			}
			break;
		case 16:
			//clear the alpha of every pixel that is neither pure white nor fully transparent black, band by band
			for( int f = 0; f < data[ 2 ]; f++ )
			{
				for( int p = 0; p < buffers[ 0 ].width * data[ 0 ]; p++ )
				{
					if( buffers[ 0 ].pixels[ ( data[ 1 ] * f * buffers[ 0 ].width ) + p ] != 0x00FFFFFF && buffers[ 0 ].pixels[ ( data[ 1 ] * f * buffers[ 0 ].width ) + p ] != 0x00000000 ) 
					{
						buffers[ 0 ].pixels[ ( data[ 1 ] * f * buffers[ 0 ].width ) + p ] = buffers[ 0 ].pixels[ ( data[ 1 ] * f * buffers[ 0 ].width ) + p ] & 0x00FFFFFF;
					}
				}
			}
			g.drawRGB( buffers[ 0 ].pixels, 0, buffers[ 0 ].width, ( ( posX - camX ) + buffers[ 0 ].offsetX ), ( ( posY - camY ) + buffers[ 0 ].offsetY ), buffers[ 0 ].width, buffers[ 0 ].height, true );
			break;
		case 17:
			// data[3] shifts both images down by the same amount; the overlay follows the mode 7
			// blink rule.
			g.drawRGB( buffers[ 0 ].pixels, 0, buffers[ 0 ].width, ( ( posX - camX ) + buffers[ 0 ].offsetX ), ( ( posY - camY ) + buffers[ 0 ].offsetY ) + data[ 3 ], buffers[ 0 ].width, buffers[ 0 ].height, true );
			if( data[ 0 ] / data[ 2 ] % 2 == 0 )
			{
				g.drawRGB( buffers[ 1 ].pixels, 0, buffers[ 1 ].width, ( ( posX - camX ) + buffers[ 1 ].offsetX ), ( ( posY - camY ) + buffers[ 1 ].offsetY ) + data[ 3 ], buffers[ 1 ].width, buffers[ 1 ].height, true );
			}
			break;
		// Modes 20 and up pass the world position and heading to the decoder, which draws its
		// current frame.
		default: decoder.drawFrame( g, posX, posY, heading ); break;
		}
	}	
	
	//load a preset
	public void load( short[] args )
	{
		// The layout for most modes: args[1] and args[2] position, args[3] the decoder resource,
		// args[4] the frame, and args[5] both heading and the flag passed to computeBox and
		// drawTo. Mode-specific parameters follow, and the rest is copied into data.
		mode = ( byte ) args[ 0 ];
		
		switch( mode )
		{
		case 0:
			// Mode 0 copies args[0..2], so data[0] holds the mode, data[1] is the tick counter and
			// data[2] the total length. Position comes from args[3] and args[4].
			data = new short[ 3 ]; System.arraycopy( args, 0, data, 0, data.length ); setPosition( args[ 3 ], args[ 4 ] );
			buffers = new PixelBuffer[ 3 ];
			decoder = new app.animation.AnimatedSprite();
			int[] box;
			// Each source frame is a (resource, frame, flag) triple at args[5 + 3i]; the decoder
			// is released after each render before the next load.
			for( int i = 0; i < 2; i++ )
			{
				decoder.load( args[ 5 + ( 3 * i ) ], false );
				box = decoder.computeBox( args[ 6 + ( 3 * i ) ], ( byte ) args[ 7 + ( 3 * i ) ] );
				buffers[ i ] = new PixelBuffer();
				buffers[ i ] = ImageOps.drawTo( decoder, args[ 6 + ( 3 * i ) ], box, ( byte ) args[ 7 + ( 3 * i ) ], buffers[ i ] );
				decoder.release();
			}
			// buffers[2] is the working image that update rebuilds each tick from frames 0 and 1.
			buffers[ 2 ] = buffers[ 0 ].copy();
			break;
		case 1:
			// In data, [0] is the counter, [1] the end tick, [2] a tile index, [3] the combine
			// mode passed to ImageOps.combine, and [4] the scroll direction read by update.
			data = new short[ args.length - 6 ]; heading = (byte) args[5]; System.arraycopy( args, 6, data, 0, data.length ); setPosition( args[ 1 ], args[ 2 ] );
			buffers = new PixelBuffer[ 3 ];
			decoder = new app.animation.AnimatedSprite();
			decoder.load( args[ 3 ], false );
			box = decoder.computeBox( args[ 4 ], ( byte ) args[ 5 ] );
			buffers[ 0 ] = new PixelBuffer();
			buffers[ 0 ] = ImageOps.drawTo( decoder, args[ 4 ], box, ( byte ) args[ 5 ], buffers[ 0 ] );
			decoder.release();
			buffers[ 1 ] = new PixelBuffer();
			// The overlay is a 16x16 tile from GameData, which update scrolls four pixels per
			// tick.
			buffers[ 1 ].setPixels( GameData.tiles[ data[ 2 ] ], 16, 16 );
			buffers[ 2 ] = buffers[ 0 ].copy();
			break;
		case 2: break;
		case 3: break;
		case 4: break;
		case 5: break;
		case 6: break;
		case 7:
			data = new short[ args.length - 6 ]; heading = (byte) args[5]; System.arraycopy( args, 6, data, 0, data.length ); setPosition( args[ 1 ], args[ 2 ] );
			buffers = new PixelBuffer[ 2 ];
			decoder = new app.animation.AnimatedSprite();
			decoder.load( args[ 3 ], false );
			box = decoder.computeBox( args[ 4 ], ( byte ) args[ 5 ] );
			buffers[ 0 ] = new PixelBuffer();
			buffers[ 0 ] = ImageOps.drawTo( decoder, args[ 4 ], box, ( byte ) args[ 5 ], buffers[ 0 ] );
			buffers[ 1 ] = buffers[ 0 ].copy();
			// Target size is box size times args[9]/args[10] and args[11]/args[12]. For a 40x40
			// box at 3/4 and 1/2 this gives 30x20, so offsetX = 5 centres it and offsetY = 20
			// aligns the bottom edges.
			int scaleX = ( box[ 2 ] * args[9] ) / args[10];
			int scaleY = ( box[ 3 ] * args[11] ) / args[12];
			offsetX = (box[ 2 ] - scaleX ) / 2;
			offsetY = (box[ 3 ] - scaleY );
			buffers[ 1 ] = ImageOps.resize( buffers[ 1 ], scaleX, scaleY );
			decoder.release();
			break;
		case 8:
			data = new short[ args.length - 6 ]; heading = (byte) args[5]; System.arraycopy( args, 6, data, 0, data.length ); setPosition( args[ 1 ], args[ 2 ] );
			buffers = new PixelBuffer[ 2 ];
			decoder = new app.animation.AnimatedSprite();
			decoder.load( args[ 3 ], false );
			box = decoder.computeBox( args[ 4 ], ( byte ) args[ 5 ] );
			buffers[ 0 ] = new PixelBuffer();
			buffers[ 0 ] = ImageOps.drawTo( decoder, args[ 4 ], box, ( byte ) args[ 5 ], buffers[ 0 ] );
			decoder.release();
			buffers[ 1 ] = buffers[ 0 ].copy();
			// When data[4] is 1, the first stage's scale and offset, data[5..7], are applied now;
			// update keeps applying later stages.
			if ( data[ 4 ] == 1 )
			{
				buffers[ 1 ] = ImageOps.scale( buffers[ 1 ], data[ 5 ] ); buffers[ 1 ] = ImageOps.adjustBrightnessContrast( buffers[ 1 ], 1, 50 );
				buffers[ 1 ].offsetX += data[ 6 ]; buffers[ 1 ].offsetY += data[ 7 ];
			}
			break;
		case 9:
			data = new short[ args.length - 10 ]; heading = (byte) args[5]; System.arraycopy( args, 10, data, 0, data.length ); setPosition( args[ 1 ], args[ 2 ] );
			buffers = new PixelBuffer[ 2 ];
			decoder = new app.animation.AnimatedSprite();
			decoder.load( args[ 3 ], false );
			box = decoder.computeBox( args[ 4 ], ( byte ) args[ 5 ] );
			buffers[ 0 ] = new PixelBuffer();
			buffers[ 0 ] = ImageOps.drawTo( decoder, args[ 4 ], box, ( byte ) args[ 5 ], buffers[ 0 ] );
			buffers[ 1 ] = buffers[ 0 ].copy();
			// args[6..9] are the four recolor parameters, so data starts at args[10].
			buffers[ 1 ] = ImageOps.recolor( buffers[ 1 ], args[ 6 ], args[ 7 ], args[ 8 ], args[ 9 ] );
			buffers[ 1 ] = ImageOps.adjustBrightnessContrast( buffers[ 1 ], 1, 50 );
			decoder.release();
			break;
		case 10:
			data = new short[ args.length - 7 ]; heading = (byte) args[5]; System.arraycopy( args, 7, data, 0, data.length ); setPosition( args[ 1 ], args[ 2 ] );
			buffers = new PixelBuffer[ 2 ];
			decoder = new app.animation.AnimatedSprite();
			decoder.load( args[ 3 ], false );
			box = decoder.computeBox( args[ 4 ], ( byte ) args[ 5 ] );
			buffers[ 0 ] = new PixelBuffer();
			buffers[ 0 ] = ImageOps.drawTo( decoder, args[ 4 ], box, ( byte ) args[ 5 ], buffers[ 0 ] );
			buffers[ 1 ] = buffers[ 0 ].copy();
			// args[6] is the alpha given to the overlay copy, so data starts at args[7].
			buffers[ 1 ] = ImageOps.setAlpha( buffers[ 1 ], args[ 6 ] );
			decoder.release();
			break;
		case 11:
		case 14:
			// args[6] is the buffer count n, and each extra copy takes four parameter shorts at
			// args[7 + 4(i-1)]. With n=3 the parameters fill args[7..14] and data starts at
			// args[15]. In data, [0] is the step, [1] the step count, [2] the sub-tick, [3] ticks
			// per step, and offsets start at [4].
			data = new short[ args.length - 7 - ( ( ( args[ 6 ] - 1 ) << 2 ) ) ]; heading = (byte) args[ 5 ]; System.arraycopy( args, 7 + ( ( args[ 6 ] - 1 ) << 2 ), data, 0, data.length ); setPosition( args[ 1 ], args[ 2 ] );
			buffers = new PixelBuffer[ args[ 6 ] ];
			decoder = new app.animation.AnimatedSprite();
			decoder.load( args[ 3 ], false );
			box = decoder.computeBox( args[ 4 ], ( byte ) args[ 5 ] );
			buffers[ 0 ] = new PixelBuffer();
			buffers[ 0 ] = ImageOps.drawTo( decoder, args[ 4 ], box, ( byte ) args[ 5 ], buffers[ 0 ] );
			// Mode 11 recolors with all four parameters; mode 14 passes only the first two to
			// adjustBrightnessContrast.
			if( args[ 0 ] == 11 )
			{
				for( int i = 1; i < buffers.length; i++ )
				{
					buffers[ i ] = buffers[ 0 ].copy();
					buffers[ i ] = ImageOps.recolor( buffers[ i ], args[ 7 + ( ( i - 1 ) << 2 ) ], args[ 8 + ( ( i - 1 ) << 2 ) ], args[ 9 + ( ( i - 1 ) << 2 ) ], args[ 10 + ( ( i - 1 ) << 2 )] );
				}
			}
			else
			{
				for( int i = 1; i < buffers.length; i++ )
				{
					buffers[ i ] = buffers[ 0 ].copy();
					buffers[ i ] = ImageOps.adjustBrightnessContrast( buffers[ i ], args[ 7 + ( ( i - 1 ) << 2 ) ], args[ 8 + ( ( i - 1 ) << 2 )] );
				}
			}
			decoder.release();
			break;
		case 12:
			heading = (byte) args[ 5 ];
			// args[7 + i] gives each buffer its alpha, and data always starts at args[9].
			data = new short[ args.length - 9 ]; System.arraycopy( args, 9, data, 0, data.length ); setPosition( args[ 1 ], args[ 2 ] );
			buffers = new PixelBuffer[ args[ 6 ] ];
			decoder = new app.animation.AnimatedSprite();
			decoder.load( args[ 3 ], false );
			box = decoder.computeBox( args[ 4 ], ( byte ) args[ 5 ] );
			buffers[ 0 ] = new PixelBuffer();
			buffers[ 0 ] = ImageOps.drawTo( decoder, args[ 4 ], box, ( byte ) args[ 5 ], buffers[ 0 ] );
			for( int i = 1; i < buffers.length; i++ )
			{
				buffers[ i ] = buffers[ 0 ].copy();
			}
			for( int i = 0; i < buffers.length; i++ )
			{
				buffers[ i ] = ImageOps.setAlpha( buffers[ i ], args[ 7 + i ] );
			}
			decoder.release();
			break;
		case 13:
			heading = (byte) args[ 5 ];
			// One alpha per buffer follows the count, so with n buffers data starts at args[7 +
			// n].
			data = new short[ args.length - 7 - args[ 6 ] ]; System.arraycopy( args, 7 + args[ 6 ], data, 0, data.length ); setPosition( args[ 1 ], args[ 2 ] );
			buffers = new PixelBuffer[ args[ 6 ] ];
			decoder = new app.animation.AnimatedSprite();
			decoder.load( args[ 3 ], false );
			box = decoder.computeBox( args[ 4 ], ( byte ) args[ 5 ] );
			buffers[ 0 ] = new PixelBuffer();
			buffers[ 0 ] = ImageOps.drawTo( decoder, args[ 4 ], box, ( byte ) args[ 5 ], buffers[ 0 ] );
			for( int i = 1; i < buffers.length; i++ )
			{
				buffers[ i ] = buffers[ 0 ].copy();
			}
			for( int i = 0; i < buffers.length; i++ )
			{
				buffers[ i ] = ImageOps.setAlpha( buffers[ i ], args[ 7 + i ] );
			}
			decoder.release();
			break;
		case 15:
			heading = (byte) args[ 5 ];
			// Uses the same parameter layout as mode 11, with each copy recolored; the step table
			// read by draw comes after.
			data = new short[ args.length - 7 - ( ( ( args[ 6 ] - 1 ) << 2 ) ) ]; System.arraycopy( args, 7 + ( ( args[ 6 ] - 1 ) << 2 ), data, 0, data.length ); setPosition( args[ 1 ], args[ 2 ] );
			buffers = new PixelBuffer[ args[ 6 ] ];
			decoder = new app.animation.AnimatedSprite();
			decoder.load( args[ 3 ], false );
			box = decoder.computeBox( args[ 4 ], ( byte ) args[ 5 ] );
			buffers[ 0 ] = new PixelBuffer();
			buffers[ 0 ] = ImageOps.drawTo( decoder, args[ 4 ], box, ( byte ) args[ 5 ], buffers[ 0 ] );
			for( int i = 1; i < buffers.length; i++ )
			{
				buffers[ i ] = buffers[ 0 ].copy();
				buffers[ i ] = ImageOps.recolor( buffers[ i ], args[ 7 + ( ( i - 1 ) << 2 ) ], args[ 8 + ( ( i - 1 ) << 2 ) ], args[ 9 + ( ( i - 1 ) << 2 ) ], args[ 10 + ( ( i - 1 ) << 2 )] );
			}
			decoder.release();
			break;
		case 16:
			data = new short[ args.length - 6 ]; heading = (byte)args[5]; System.arraycopy( args, 6, data, 0, data.length ); setPosition( args[ 1 ], args[ 2 ] );
			buffers = new PixelBuffer[ 1 ];
			decoder = new app.animation.AnimatedSprite();
			decoder.load( args[ 3 ], false );
			box = decoder.computeBox( args[ 4 ], ( byte ) args[ 5 ] );
			buffers[ 0 ] = new PixelBuffer();
			buffers[ 0 ] = ImageOps.drawTo( decoder, args[ 4 ], box, ( byte ) args[ 5 ], buffers[ 0 ] );
			// Replaces data[1] with the band height, e.g. height 64 over 4 bands gives 16. update
			// also ends mode 16 when data[0] passes data[1], so the effect lasts one tick per band
			// row.
			data[ 1 ] = ( short ) ( ( buffers[ 0 ].height / data[ 2 ] ) );
			decoder.release();
			break;
		case 17:
			data = new short[ args.length - 11 ]; heading = (byte)args[5]; System.arraycopy( args, 11, data, 0, data.length ); setPosition( args[ 1 ], args[ 2 ] );
			buffers = new PixelBuffer[ 2 ];
			decoder = new app.animation.AnimatedSprite();
			decoder.load( args[ 3 ], false );
			box = decoder.computeBox( args[ 4 ], ( byte ) args[ 5 ] );
			buffers[ 0 ] = new PixelBuffer();
			buffers[ 0 ] = ImageOps.drawTo( decoder, args[ 4 ], box, ( byte ) args[ 5 ], buffers[ 0 ] );
			// The frame is scaled before the copy so the recolored overlay matches its size.
			buffers[ 0 ] = ImageOps.scale( buffers[ 0 ], args[ 10 ] );
			buffers[ 1 ] = buffers[ 0 ].copy();
			buffers[ 1 ] = ImageOps.recolor( buffers[ 1 ], args[ 6 ], args[ 7 ], args[ 8 ], args[ 9 ] );
			decoder.release();
			break;
		// Modes outside the listed cases load the decoder with codes[mode - 20]; args[2] becomes
		// the heading and args[1] is passed to setAnimationReset.
		default: heading = (byte) args[2]; this.decoder.load( codes[ mode - 20 ], false ); this.decoder.setAnimationReset( ( byte ) args[1], ( byte ) 0, true ); break;
		}
	}
		
	//access
	public boolean isMode( final byte mode ) { return ( this.mode == mode && blocking ); }	
	/**
	 * Delegates to the decoder, so it reflects only the decoder animation used by modes 20 and up.
	 */
	public boolean hasCode( int code ) { return decoder.isAtFrame( code ); }	
	//processing
	public void show() { setBlocking( true ); setAnimated( true ); }
	/**
	 * Clearing blocking makes update return false, and clearing animated stops draw.
	 */
	public void hide() { setBlocking( false ); setAnimated( false ); }
	// Modes 0-17 end when update hides them; the decoder's animation runs only in modes 20 and above.
	public boolean isFinished() { return mode < 18 ? !blocking : decoder.isLastFrame(); }
	
	//advance the effect by one step; returns false when inactive or finished
	public boolean update()
	{
		// A hidden actor does no work, and update reports false so callers can stop ticking it.
		if( !blocking ) return false;
		
		switch( mode )
		{
		case 0:
			// Three phases by data[1] against data[2]. With data[2]=20, ticks 0 to 3 flash frame
			// 0, ticks 4 to 15 alternate both frames (the bound is (20 << 2)/5 = 16), and later
			// ticks flash frame 1.
			if( data[1] < data[2] / 5 )
			{
				buffers[2] = buffers[0].copy();
				// Odd ticks scale and brighten strongly and even ticks brighten mildly, giving a
				// pulse; each tick starts from a fresh copy so the effects never compound.
				if( (data[1] % 2) == 1 ) buffers[2] = ImageOps.adjustBrightnessContrast( ImageOps.scale( buffers[2], 6 ), 5, 1 );
				else buffers[2] = ImageOps.adjustBrightnessContrast( buffers[2], 2, 1 );
			}
			else if( data[1] < ( data[2] << 2 ) / 5 )
			{
				// data[1] % 4 in {1, 2} picks frame 0 and other values pick frame 1, so the frames
				// swap every two ticks.
				if( ( data[1] % 4 == 1 ) || ( data[1] % 4 == 2 ) ) buffers[2] = buffers[0].copy();
				else buffers[2] = buffers[1].copy();
				if( (data[1] % 2) == 1 ) buffers[2] = ImageOps.adjustBrightnessContrast( ImageOps.scale( buffers[2], 8 ), 8, 1 );
				else buffers[2] = ImageOps.adjustBrightnessContrast( ImageOps.scale( buffers[2], 4 ), 4, 1 );
			}
			else
			{
				buffers[2] = buffers[1].copy();
				if( (data[1] % 2) == 1 ) buffers[2] = ImageOps.adjustBrightnessContrast( ImageOps.scale( buffers[2], 6 ), 5, 1 );
				else buffers[2] = ImageOps.adjustBrightnessContrast( buffers[2], 2, 1 );
			}
			// The counter runs from its start up to data[2], and the effect ends on the tick after
			// that.
			if( data[1] < data[2] ) data[1]++;
			else { hide(); release(); return false; }
			break;
		case 1:
			// Each case wraps the tile by four pixels so the rows or columns leaving one edge
			// reappear at the opposite edge; the tile must be at least four pixels along the
			// scroll axis.
			switch( data[ 4] )
			{			
			case 0: //y-, shift image by 4 pixels upward
				int[] temp = new int[ 4 ];
				for( int x = 0; x < buffers[ 1 ].width; x++ )
				{
					// Saves the top four rows of this column before they are overwritten, then
					// writes them to the bottom.
					for( int y = 0; y < 4; y++ ) temp[ y ] = buffers[ 1 ].pixels[ ( y * buffers[ 1 ].width ) + x ];
					for( int y = 0; y < buffers[ 1 ].height - 4; y++ )
					{
						buffers[ 1 ].pixels[ ( y * buffers[ 1 ].width ) + x ] = buffers[ 1 ].pixels[ ( ( y + 4 ) * buffers[ 1 ].width ) + x ];
					}
					for( int y = 0; y < 4; y++ ) buffers[ 1 ].pixels[ ( ( buffers[ 1 ].height + y - 4 ) * buffers[ 1 ].width ) + x ] = temp[ y ];
				}
				break;
			case 1: //y+, shift image by 4 pixels downward
				temp = new int[ 4 ];
				for( int x = 0; x < buffers[ 1 ].width; x++ )
				{
					for( int y = 0; y < 4; y++ ) temp[ y ] = buffers[ 1 ].pixels[ ( ( buffers[ 1 ].height - 4 + y ) * buffers[ 1 ].width ) + x ];
					// Runs bottom-up so each source row is read before the shift overwrites it.
					for( int y = buffers[ 1 ].height - 1; y > 3; y-- )
					{
						buffers[ 1 ].pixels[ ( y * buffers[ 1 ].width ) + x ] = buffers[ 1 ].pixels[ ( y - 4 ) * buffers[ 1 ].width + x ];
					}
					for( int y = 0; y < 4; y++ ) buffers[ 1 ].pixels[ ( y * buffers[ 1 ].width ) + x ] = temp[ y ];
				}
				break;
			case 2: //x-, shift image by 4 pixels to the left
				temp = new int[ 4 ];
				for( int y = 0; y < buffers[ 1 ].height; y++ )
				{
					for( int x = 0; x < 4; x++ ) temp[ x ] = buffers[ 1 ].pixels[ ( y * buffers[ 1 ].height ) + x ];
					for( int x = 0; x < buffers[ 1 ].width - 4; x++ )
					{
						buffers[ 1 ].pixels[ ( y * buffers[ 1 ].height ) + x ] = buffers[ 1 ].pixels[ ( y * buffers[ 1 ].height ) + x + 4 ];
					}
					for( int x = 0; x < 4; x++ ) buffers[ 1 ].pixels[ ( y * buffers[ 1 ].height ) + x + buffers[ 1 ].width - 4 ] = temp[ x ];
				}
				break;
			case 3: //x+, shift image by 4 pixels to the right
				temp = new int[ 4 ];
				for( int y = 0; y < buffers[ 1 ].height; y++ )
				{
					for( int x = 0; x < 4; x++ ) temp[ x ] = buffers[ 1 ].pixels[ ( y * buffers[ 1 ].height ) + buffers[ 1 ].width - 4 + x ];
					// Runs right to left for the same reason as the downward shift.
					for( int x = buffers[ 1 ].width - 1; x > 3; x-- )
					{
						buffers[ 1 ].pixels[ ( y * buffers[ 1 ].height ) + x ] = buffers[ 1 ].pixels[ ( y * buffers[ 1 ].height ) + x - 4 ];
					}
					for( int x = 0; x < 4; x++ ) buffers[ 1 ].pixels[ ( y * buffers[ 1 ].height ) + x ] = temp[ x ];
				}
				break;
			}
			//set image to render: base image combined with the overlay
			buffers[ 2 ] = buffers[ 0 ].copy();
			// Rebuilt from a fresh copy of the base each tick so overlays never accumulate.
			buffers[ 2 ] = ImageOps.combine( buffers[ 2 ], buffers[ 1 ], ( byte ) data[ 3 ] );
			//when done; end
			if( data[ 0 ] < data[ 1 ] ) data[ 0 ]++;
			else { hide(); release(); return false; }
			break;
		case 2: break;
		case 3: break;
		case 4: break;
		case 5: break;
		case 6: break;
		case 8:			
			// data[2] is the current stage and data[3] the stage count, so each stage lasts
			// data[1]/data[3] ticks. With data[1]=30 and data[3]=3, stage 1 applies while data[0]
			// < 10. Each stage's scale and offsets are the triple at data[5 + 3(stage-1)].
			if( data[ 0 ] < ( ( data[ 1 ] / data[ 3 ] ) * data[ 2 ] ) )
			{
				// With data[4] equal to 1, each tick restarts from the base image; otherwise
				// scaling and offsets build up on the previous result.
				if ( data[ 4 ] == 1 ) buffers[ 1 ] = buffers[ 0 ].copy();
				buffers[ 1 ] = ImageOps.adjustBrightnessContrast( ImageOps.scale( buffers[ 1 ], data[ ( ( data[ 2 ] - 1 ) * 3 ) + 5 ] ), 1, 50 );
				buffers[ 1 ].offsetX += data[ ( ( data[ 2 ] - 1 ) * 3 ) + 6 ];
				buffers[ 1 ].offsetY += data[ ( ( data[ 2 ] - 1 ) * 3 ) + 7 ];
			}
			else data[ 2 ]++;
			if( data[ 0 ] < data[ 1 ] ) data[0]++;
			else { hide(); release(); return false; }
			break;
		case 7:
		case 9:
		case 10:
		case 16:
		case 17:
			// Plain countdown modes: draw reads data[0] for blinking and for mode 16's growing
			// rows.
			if( data[ 0 ] < data[ 1 ] ) data[ 0 ]++;
			else { hide(); release(); return false; }
			break;
		case 11:
		case 14:
		case 12:
		case 13:
		case 15:
			// data[2] counts 0 to data[3], so each step lasts data[3]+1 ticks, and the effect ends
			// when step data[0] reaches data[1]. With data[3]=2 and data[1]=3 that takes 9 ticks.
			if( data[ 2 ] < data[ 3 ] ) data[ 2 ]++;
			else
			{
				data[ 2 ] = 0;
				data[ 0 ]++;
				if( data[ 0 ] >= data[ 1 ] ) { data[0] = 0; hide(); release(); return false; }
			}
			break;
		// Modes 20 and up step the decoder's own animation; isFinished checks its last frame.
		default: decoder.advance(); break;
		}
		
		return true;
	}
}
