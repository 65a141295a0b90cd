package app.media;

import app.pet.PurchaseScene;

import app.pet.RandomSource;

import app.animation.AnimatedSprite;

import app.animation.Layout;

import app.ui.Graphics;

/**
 * A in-game actor capable of moving about the gameState and interacting with the
 * player.
 */
public class Actor extends app.animation.Actor
{
  /** parent actor, if any */
  public Actor parent = null;
  /** sticker motion controller */
  public AnimatedSprite motion = new AnimatedSprite();
  /** is actor locked? */
  public boolean locked = false;
  /** does actor have a shadow? */
  protected boolean shadow;

  /**
   * returns current actor direction.
   */
  public byte getDirection()
  {
    // The heading value is taken from the motion sprite's animation.
    return motion.getAnimation();
  }

  /**
   * sets the motion animation and the heading.
   */
  public void setMotion( byte anim, byte loop, byte heading )
  {
    motion.setAnimation( anim, loop );
    setHeading( heading );
  }

  /**
   * advances actor motion based on the current heading.
   * 
   * @param pixels
   *            amount of movement allowed
   */
  public void advance( int pixels )
  {
    // Headings: 0 is +y, 1 is +x, 2 is -y, 3 is -x; any other value does not move.
    switch( heading ) {
    case 0:
      moveY( pixels );
      break;

    case 1:
      moveX( pixels );
      break;

    case 2:
      moveY( -pixels );
      break;

    case 3:
      moveX( -pixels );
      break;
    }
    // The parent is snapped to this actor's position after each move.
    if( parent != null ) parent.setPosition( posX, posY );
  }

  /**
   * moves the actor in the given direction.
   * 
   * @param direction
   *            direction to move in
   * @param pixels
   *            amount of movement allowed
   */
  public void move( int direction, int pixels )
  {
    switch( direction ) {
    case 0:
      moveY( pixels );
      break;

    case 1:
      moveX( pixels );
      break;

    case 2:
      moveY( -pixels );
      break;

    case 3:
      moveX( -pixels );
      break;
    }
    if( parent != null ) parent.setPosition( posX, posY );
  }

  /**
   * replaces the motion sprite.
   */
  public void replaceSprite( int slot, int spriteId, boolean ifUnused )
  {
    motion.replaceSprite( slot, spriteId, ifUnused );
  }

  /**
   * paints the current sprite frame relative to the camera.
   * 
   * @param g
   *            graphics context
   * @param camX
   *            x camera view
   * @param camY
   *            y camera view
   */
  public void paint( Graphics g, int camX, int camY )
  {
    if( !animated ) return;

    // Heading 3 draws with flip 1; shadows below use 3 and 4 in the same way.
    if( this.heading == 3 ) {
      motion.drawFrame( g, posX - camX, posY - camY, (byte)1 );
    } else {
      motion.drawFrame( g, posX - camX, posY - camY, (byte)0 );
    }
  }

  /**
   * sets whether internally drawn actors should use shadows.
   * 
   * @param shadow
   *            use shadows?
   */
  public void setShadow( boolean shadow )
  {
    this.shadow = shadow;
  }

  /**
   * sets the motion sprite's animation and loop; reset restarts an animation already set.
   */
  public boolean setAnimation( byte anim, byte loop, boolean reset )
  {
    return motion.setAnimationReset( anim, loop, reset );
  }

  /**
   * loads the given animation set into the motion sprite.
   * 
   * @return true once it is loaded.
   */
  public boolean loadMotion( int animationId, boolean wideFrames )
  {
    return motion.load( animationId, wideFrames );
  }

  /**
   * applies the given scale to the motion sprite.
   * 
   * @param scale
   *            scale mode passed to AnimatedSprite.applyScale
   */
  public void applyScale( int scale )
  {
    motion.applyScale( scale );
  }

  /**
   * paints the actor shadow.
   * 
   * @param g
   *            graphics context
   * @param camX
   *            x camera view
   * @param camY
   *            y camera view
   */
  public void paintShadow( Graphics g, int camX, int camY )
  {
    if( !shadow ) return;

    if( this.heading == 3 )
      motion.drawFrame( g, posX - camX, posY - camY, (byte)3 );
    else
      motion.drawFrame( g, posX - camX, posY - camY, (byte)4 );
  }

  /**
   * advances the motion sprite while the actor is animated.
   */
  public boolean advanceMotion()
  {
    // Non-animated actors report false without advancing the motion sprite.
    if( !animated ) return false;

    return motion.advance();
  }

  /**
   * sets motion to specified mode.
   */
  public void setMode( int mode )
  {
    motion.setRenderMode( mode );
  }

  /**
   * returns whether the motion sprite is on its last frame.
   */
  public boolean isLastFrame()
  {
    return motion.isLastFrame();
  }

  /*
   * enables all maintenance on this actor.
   */
  public void enable()
  {
    // Blocking, animation and activity are always toggled together; disable reverses all three.
    setBlocking( true );
    setAnimated( true );
    setActive( true );
  }

  /*
   * disables all maintenance on this actor.
   */
  public void disable()
  {
    setBlocking( false );
    setAnimated( false );
    setActive( false );
  }

  /**
   * disables the parent actor, if any.
   */
  public void disposeLinked()
  {
    if( parent != null ) parent.disable();
  }

  /**
   * activates the actor when its motion is empty or it is in view.
   */
  public void updateState()
  {
    // Actors with empty motion always stay active; others are active only while a hit box is
    // within the camera view.
    if( motion.isEmpty() ) {
      setActive( true );
    } else {
      if( RandomSource.isVisible( Layout.getInstance().originX, Layout.getInstance().originY,
                          PurchaseScene.getScreenWidth(),
                          PurchaseScene.getScreenHeight(), posX,
                          posY, motion.getHitBoxes() ) ) {
        setActive( true );
      } else {
        setActive( false );
      }
    }
  }

  public void reset()
  {
    motion.reloadSprites();
  }

  public boolean isIdle()
  {
    return ( motion.renderMode == 1 );
  }

}
