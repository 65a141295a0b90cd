/*
 * Holds a sprite's position, flags and frame tables, with helpers that move it directly or one
 * step per call toward a goal, and lets one actor trail another. Callers repeat moveTowards each
 * tick until it returns true. Trailing needs setTarget first: beginTracking seeds a history of
 * dist+1 target states and parks this actor at the oldest one. Each later followTrail call pushes
 * the target's current state in and moves this actor to the entry dist steps back.
 */
package app.animation;

import app.pet.RandomSource;

public class Actor {

  protected boolean blocking;
  protected boolean active;
  protected boolean animated;
  protected byte speed;
  public int posX;
  public int posY;
  /**
   * Goal point that Hero's walking state steps toward; it is set through setStep.
   */
  public int stepX;
  public int stepY;
  public int boundW;
  public int boundH;
  public byte tileKind;
  public byte heading;
  public byte zoneCode;
  public short[] frames;
  public short[] altFrames;
  public int layer;
  
  public Actor target;
  
  /*trail*/
  private short dist = 10;/*pixels behind target to follow*/
  private boolean tracking = false;
  /**
   * Rows are past target states, with row 0 newest and row dist oldest; the columns are x, y,
   * animation frame and heading. beginTracking allocates it and also sets tracking, which
   * followTrail checks before touching it.
   */
  private int[][]history;
  
  public void setStep(int stepX, int stepY) {
    this.stepX = stepX;
    this.stepY = stepY;
  }
  
  public boolean isBlocking()
  {
    return blocking;
  }

  public boolean isAnimated()
  {
    return animated;
  }

  public byte getSpeed()
  {
    return speed;
  }
  
  public boolean isActive()
  {
    return active;
  }

  public int getPosX()
  {
    return posX;
  }

  public int getPosY()
  {
    return posY;
  }

  /**
   * Returns true only when already at (x, y) on entry. If the distance left is under speed it
   * snaps onto the point but still returns false, so the true comes on the next call. Otherwise
   * each axis gets its share of speed, truncated by integer division: with a distance of 50 from
   * (0,0) to (30,40) and speed 5, the step is (3,4).
   */
  public boolean moveTowards(int speed, int x, int y)
  {
    int distance;
    
    if (posX == x && posY == y)
    {
      return true;
    }
    else
    {
      distance = RandomSource.distance( posX, posY, x,y );
      
      if (distance < speed)  
      {
        posX = x;
        posY = y;
      }
      else
      {
        moveX( ((x - posX) * speed) / distance );
        moveY( ((y - posY) * speed) / distance );
      }
    }
    
    return false;
  }

  public short getFrame(byte i)
  {
    return frames[i];
  }

  public boolean stepXTowards(int speed, int x)
  {
    int distance;
    
    if (posX == x)
    {
      return true;
    }
    else
    {
      distance = RandomSource.distance( posX, posY, x, posY );
      
      if (distance < speed)
      {
        posX = x;
      }
    }
    
    return false;
  }

  public boolean stepYTowards(int speed, int y)
  {
    int distance;
    
    if (posY == y)
    {
      return true;
    }
    else
    {
      distance = RandomSource.distance( posX, posY, posX, y );
      
      if (distance < speed)
      {
        posY = y;
      }
    }
    
    return false;
  }

  public short getAltFrame(byte i)
  {
    return altFrames[i];
  }

  //assign a frame to one index
  public void setFrame(byte i, short frm)
  {
    frames[i] = frm;
  }

  public void setAltFrame(byte i, short frm)
  {
    altFrames[i] = frm;
  }

  //copy frames to altFrames
  public void copyFrames()
  {
    byte i;
    for (i = 0; i < frames.length; i++)
      setAltFrame(i,getFrame(i));
  }

  public void setPosition(int x, int y)
  {
    posX = x;
    posY = y;
  }

  public void setPosX(int x)
  {
    posX = x;
  }
  
  public void setPosY(int y)
  {
    posY = y;
  }
  public void setBound(int w, int h)
  {
    boundW = w;
    boundH = h;
  }
  
  public void moveBy(int xDiff, int yDiff)
  {
    posX += xDiff;
    posY += yDiff;
  }
  
  public void moveX(int xDiff)
  {
    posX += xDiff;
  }
  public void moveY(int yDiff)
  {
    posY += yDiff;
  }
  
  public void setBlocking(boolean value)
  {
    blocking = value;
  }

  public void setAnimated(boolean value)
  {
    animated = value;
  }

  public void setActive(boolean value)
  {
    active = value;
  }
  
  public void setTileKind(byte value)
  {
    tileKind = value;
  }

  public void setTarget(Actor target)
  {
    this.target = target;
  }

  public void setHeading(byte heading)
  {
    this.heading = heading;
  }

  public boolean isTracking()
  {
    return tracking;
  }

  /*
   * byte = frame;  -1 for not defined
   */
  public void beginTracking(byte frame)
  {
    tracking = true;
    // Every row starts as the target's current state, so the first dist followTrail calls place
    // this actor from these seeded rows.
    history = new int[dist+1][4];
    int k;
    for (k = 0; k < dist+1; k++)
    {
      history[k][0] = target.posX;
      history[k][1] = target.posY; 
      history[k][3] = target.heading;
    }
    
    if (frame >= 0)
      for (k = 0; k < dist+1; k++)
        history[k][2] = frame; 

    // offset the oldest entry against the target's heading
    switch (target.heading)
    {
    case 0:
      history[dist][1] -= dist;
      break;
    case 1:
      history[dist][0] -= dist;
      break;
    case 2:
      history[dist][1] += dist;
      break;
    case 3:
      history[dist][0] += dist;
      break;
    }
    
    // Starts the actor on the offset oldest row: a target at (50, 80) with heading 2 gives (50,
    // 90). A heading outside 0–3 leaves the actor on the target.
    setPosition(history[dist][0], history[dist][1]);
  }

  /**
   * Runs only while tracking and while the target's speed is nonzero. The frame comes from the
   * target parameter's animId, but position and heading come from the target field.
   */
  public void followTrail(AnimatedSprite target, AnimatedSprite tracker)
  {
    if ((tracking) && (this.target.speed != 0))
    {
      history[0][0] = this.target.posX;
      history[0][1] = this.target.posY;
          
      history[0][2] = target.animId;
      history[0][3] = this.target.heading;
      
      /*move back 1 index*/
      for (short k = dist; k > 0; k--)
      {
        history[k][0] = history[k-1][0];
        history[k][1] = history[k-1][1];
        history[k][2] = history[k-1][2];
        history[k][3] = history[k-1][3];
        
        // the oldest entry places this actor
        if ((k % dist)==0)
        {
          setPosition(history[k][0], history[k][1]);
          
          // Heading 3 is passed to setAnimationReset as 1, while the heading itself is stored
          // unchanged.
          if (history[k][3] == 3)
            tracker.setAnimationReset( (byte)history[k][2],(byte)1,false);
          else
            tracker.setAnimationReset( (byte)history[k][2],(byte)history[k][3],false);
          setHeading((byte)history[k][3]);
        }
      }
    }
  }
}
