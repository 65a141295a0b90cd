/*
 * Moves a character one tick at a time through updateState, in one of three states: walking to the
 * point given to placeAt, following a target given to followTarget, or patrolling a route table
 * one waypoint after another. The arrived flag gates movement in each state, and moveSpeed sets
 * the step size for walking and following.
 */
package app.animation;

public class Hero extends app.animation.Actor {

  public byte state = -1;
  public static final byte STATE_WALKING   = 0x00;
  public static final byte STATE_FOLLOWING = 0x01;
  public static final byte STATE_PATROLLING = 0x02;

  public int dwell;
  public int routeId;
  private boolean arrived;
  
  private int moveSpeed;
  
  //module for patrolling units
  private int routeIndex;

  /**
   * Each row is one waypoint: columns 0 and 1 are x and y, 2 is the speed toward it, 3 is routeId,
   * 4 is dwell and 5 is the pause ticks.
   */
  private int[][] route;
  private int pauseTicks;
  
  private static Hero instance;
  
  /**
   * Creates the shared instance on first call; the public constructor can still make others.
   */
  public static Hero getInstance() {
    if (instance == null) {
      instance = new Hero();
    }
    return instance;
  }
  
  public Hero() {
    state = STATE_WALKING;
    arrived = true;
    
  }

  public void setMoveSpeed(int speed) {
    this.moveSpeed = speed;  
  }
  
  public void placeAt(int x, int y, int routeId, int dwellTicks, boolean arrived) {
    state = STATE_WALKING;
    this.routeId = routeId;  
    this.dwell = dwellTicks;
    this.arrived = arrived;
    
    // With arrived false, the point goes into stepX/stepY and updateState walks there at
    // moveSpeed.
    if (this.arrived) {
      /*instantly move to position*/
      this.posX = x;
      this.posY = y;
    } else
      /*move towards*/
      setStep(x,y);
  }
  public void followTarget(app.animation.Actor target, int routeId, int dwellTicks, boolean arrived) {
    state = STATE_FOLLOWING;
    this.setTarget(target);
    this.routeId = routeId;
    this.dwell = dwellTicks;
    
    this.arrived = arrived;
    if (this.arrived) {
      this.posX = this.target.posX;
      this.posY = this.target.posY;
    }
  }
  
  public void setArrived(boolean flag) {
    arrived = flag;
  }
  public boolean hasArrived() {
    return arrived;
  }
  public void updateState() {
    switch (state) {
      case STATE_WALKING:
        if (!arrived) {
          if (moveTowards(moveSpeed,stepX,stepY) == true) {
            arrived = true;
          }
        }
        break;
      case STATE_FOLLOWING:
        // Once arrived, the hero copies the target's position every tick instead of stepping.
        if (arrived) {
          posX = target.posX;
          posY = target.posY;
        } else {
          if (this.moveTowards(moveSpeed,target.posX,target.posY) == true) {
            arrived = true;
          }
        }
        break;
      case STATE_PATROLLING:
        if (!arrived) {
          if (pauseTicks > 0) { 
            pauseTicks--;
          } else {
            // On reaching a waypoint, the next row's pause, routeId and dwell are loaded; at the
            // last row arrived turns true and patrolling stops.
            if ((posX == route[routeIndex][0]) && (posY == route[routeIndex][1])) {
              
              if (routeIndex < route.length - 1) {
                routeIndex++;
                pauseTicks = route[routeIndex][5];
                routeId = route[routeIndex][3];
                dwell = route[routeIndex][4];
              } else
                arrived = true;
            } else {
              moveTowards(route[routeIndex][2],route[routeIndex][0],route[routeIndex][1]);
            }
          }
        }
        break;
    }
  }
  
}
