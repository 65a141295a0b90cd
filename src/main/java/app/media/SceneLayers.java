/*
 * Keeps the scene's sprites in three lists chosen by each sprite's layer field, and each frame
 * updates and draws them around a tile map. update runs the focus hero, centres and clamps the map
 * on it, sorts each list by posY and advances every sprite's motion. render paints middle shadows,
 * the map, front sprites, middle sprites, map layer 3 and finally the layer 0 sprites, all offset
 * by the map origin. setMap and setFocus must be called before update or render, and again after
 * clear.
 */
package app.media;

import app.pet.PurchaseScene;
import app.animation.Actor;
import app.animation.GameData;
import app.ui.Graphics;

import java.util.Vector;

public class SceneLayers {

  private Vector middleSprites;
  private Vector rearSprites;
  private Vector frontSprites; 
  private app.animation.Hero focus;
  private app.animation.Layout map;
  
  public SceneLayers() {
    middleSprites = new Vector();
    rearSprites = new Vector();
    frontSprites = new Vector();
  }
  
  public void clear() {
    map = null;
    focus = null;
    middleSprites.removeAllElements();
    rearSprites.removeAllElements();
    frontSprites.removeAllElements();
  }
  
  // layer 0: rear, 1: middle, 2: front
  public void addSprite(app.animation.Actor sprite) {
    // A layer outside 0–2 puts the sprite in no list; duplicates are not checked, so adding a
    // sprite twice lists it twice.
    switch (sprite.layer) {
      case 0:
        rearSprites.addElement(sprite);
        break;
      case 1:
        middleSprites.addElement(sprite);
        break;
      case 2:
        frontSprites.addElement(sprite);
        break;
    }
  }
  
  public void setSpriteLayer(app.animation.Actor sprite, int layer) {
    // Removal uses the sprite's current layer field, so this must run before the field changes.
    removeSprite(sprite);
    sprite.layer = layer;
    // A layer outside 0–2 leaves the sprite in no list until it is set again.
    switch (layer) {
      case 0:
        rearSprites.addElement(sprite);
        break;
      case 1:
        middleSprites.addElement(sprite);
        break;
      case 2:
        frontSprites.addElement(sprite);
        break;
    }
  }
  
  public void setFocus(app.animation.Hero focus) {
    this.focus = focus;
  }
  
  public void setMap(app.animation.Layout map) {
    this.map = map;
  }
  
  /**
   * Every list element is cast to app.media.Actor, so anything else stored here throws
   * ClassCastException.
   */
  public void render(Graphics graphics) {
    app.media.Actor unit;
    int numObjects;
    int i;
    int x;
    int y;
    
    numObjects = middleSprites.size();
    
    x = map.originX;
    y = map.originY;

    // Shadows of every middle sprite, active or not, are painted before map.render and so lie
    // beneath it.
    for (i = 0; i < numObjects; i++) {
      unit = ((app.media.Actor)middleSprites.elementAt(i));
      unit.paintShadow(graphics, x, y);
    }
    
    map.render(graphics);
    
    
    numObjects = frontSprites.size();
    // Front sprites are painted before middle ones, so middle sprites cover them.
    for (i = 0; i < numObjects; i++) {
      unit = ((app.media.Actor)frontSprites.elementAt(i));
      if (unit.isActive()) {
        unit.paint(graphics, x, y);
      }    
    }
    
    game.Party party = game.Game2.getInstance().party;
    // When party.formStates[2] is 2, inactive middle units still get their beams and markers, and
    // the party is skipped in the loop and drawn last so nothing covers it.
    if (party.formStates[2] == 2) {
  
      numObjects = middleSprites.size();
      for (i = 0; i < numObjects; i++) {
        unit = ((app.media.Actor)middleSprites.elementAt(i));
    
        if (unit.isActive()) {
          if (!(unit instanceof game.Party)) {
            unit.paint(graphics, x, y);
          }
        } else {
          if (unit instanceof game.Unit) {
            game.Unit mobile = ((game.Unit) unit);
            
            if (mobile.typeId == 14) {
              mobile.drawBeam(graphics, x, y);
            }
            
            // Only one marker is painted per unit; the selection marker wins when both are
            // animated.
            if ((mobile.selectionMarker != null) && (mobile.selectionMarker.isAnimated())) {
              mobile.selectionMarker.paint(graphics, x, y);
            } else if ((mobile.attackMarker != null) && (mobile.attackMarker.isAnimated())) {
              mobile.attackMarker.paint(graphics, x, y);
            }
          }
        }
      }
      
      // the party is drawn last, after its parent when the tile under it is not of kind 1
      boolean isWalkable = app.animation.Layout.getInstance().getTile(0, party.posX, party.posY) != 1;
      
      if (isWalkable && party.parent != null && party.isAnimated()) {
        party.parent.paint(graphics, x, y);
      }
      party.paint(graphics, x, y);
    } else {
      numObjects = middleSprites.size();
      for (i = 0; i < numObjects; i++) {
        unit = ((app.media.Actor)middleSprites.elementAt(i));
    
        if (unit.isActive()) {
          // An active, animated unit that has a parent gets the parent painted first, beneath it.
          if ((unit.parent != null) && (unit.isAnimated())) {
            unit.parent.paint(graphics, x, y);
          }
          unit.paint(graphics, x, y);
        }
        // Beams and markers are drawn even for inactive units on this path.
        if (unit instanceof game.Unit) {
          game.Unit mobile = ((game.Unit) unit);
          
          if (mobile.typeId == 14) {
            mobile.drawBeam(graphics, x, y);
          }
          
          if ((mobile.selectionMarker != null) && (mobile.selectionMarker.isAnimated())) {
            mobile.selectionMarker.paint(graphics, x, y);
          } else if ((mobile.attackMarker != null) && (mobile.attackMarker.isAnimated())) {
            mobile.attackMarker.paint(graphics, x, y);
          }
        }
      }
    }
  
    // Map layer 3 and then the layer 0 list come last, so both are drawn over everything painted
    // earlier here.
    map.renderLayer(graphics, 3);
    
    numObjects = rearSprites.size();
    i = 0;
    for (; i < numObjects; i++) {
      unit = ((app.media.Actor)rearSprites.elementAt(i));
      if (unit.isActive()) {
        unit.paint(graphics, x, y);
      }
    }
  }

  /**
   * Needs focus and map set. The hero's state advances before the view is centred, so the view
   * follows the position from this tick.
   */
  public void update() 
  {
    app.media.Actor unit;
    int i, k;
    Object swap;
    
    focus.updateState();
    map.setCenter(focus.posX, focus.posY);
    
    map.clampView();
    
    // Bubble sort by posY that swaps only on strictly greater, so equal rows keep their order:
    // posY 40, 10, 25 becomes 10, 25, 40. render then paints higher posY later, on top.
    for (i = 0; i < rearSprites.size(); i++)
      for (k = 0; k < (rearSprites.size()-i-1); k++)
        if(    ((Actor)rearSprites.elementAt(k)).posY > 
            ((Actor)rearSprites.elementAt(k+1)).posY   )
        {
          swap = rearSprites.elementAt(k);
          rearSprites.setElementAt( rearSprites.elementAt(k+1),k);
          rearSprites.setElementAt(swap,k+1);
        }

    for (i = 0; i < rearSprites.size(); i++)
    {
      unit = ((app.media.Actor)rearSprites.elementAt(i));
      unit.advanceMotion();
    }
    
    /*middle sprites*/
    for (i = 0; i < middleSprites.size(); i++)
      for (k = 0; k < (middleSprites.size()-i-1); k++)
        if(    ((Actor)middleSprites.elementAt(k)).posY > 
            ((Actor)middleSprites.elementAt(k+1)).posY   )
        {
          swap = middleSprites.elementAt(k);
          middleSprites.setElementAt( middleSprites.elementAt(k+1),k);
          middleSprites.setElementAt(swap,k+1);
        }

    for (i = 0; i < middleSprites.size(); i++)
    {
      unit = ((app.media.Actor)middleSprites.elementAt(i));
      unit.advanceMotion();
      
      // Advances the selection marker when it is active, otherwise an active attack marker;
      // isActive decides here, while render tests isAnimated.
      if ((middleSprites.elementAt(i) instanceof game.Unit)) {
        if ((((game.Unit)middleSprites.elementAt(i)).selectionMarker != null) && (((game.Unit)middleSprites.elementAt(i)).selectionMarker.isActive()))
        {
          ((game.Unit)middleSprites.elementAt(i)).selectionMarker.advanceMotion();
        } else if ((((game.Unit)middleSprites.elementAt(i)).attackMarker != null) && (((game.Unit)middleSprites.elementAt(i)).attackMarker.isActive()))
        {
          ((game.Unit)middleSprites.elementAt(i)).attackMarker.advanceMotion();
        }
      }
    }

    /*front sprites*/
    for (i = 0; i < frontSprites.size(); i++)
      for (k = 0; k < (frontSprites.size()-i-1); k++)
        if(    ((Actor)frontSprites.elementAt(k)).posY > 
            ((Actor)frontSprites.elementAt(k+1)).posY   )
        {
          swap = frontSprites.elementAt(k);
          frontSprites.setElementAt( frontSprites.elementAt(k+1),k);
          frontSprites.setElementAt(swap,k+1);
        }

    for (i = 0; i < frontSprites.size(); i++)
    {
      unit = ((app.media.Actor)frontSprites.elementAt(i));
      unit.advanceMotion();
    }

  }
  
  /**
   * Removes the sprite from the list named by its current layer field, so that field must still
   * match. removeElement drops only the first occurrence.
   */
  public void removeSprite(app.animation.Actor sprite) {
    switch (sprite.layer) {
      case 0:
        rearSprites.removeElement(sprite);
        break;
      case 1:
        middleSprites.removeElement(sprite);
        break;
      case 2:
        frontSprites.removeElement(sprite);
        break;
    }
  }

  /**
   * Draws only active game.Unit sprites whose typeId is 0, between the background with map layers
   * 1 and 2 and map layer 3, using the map origin as offset. Front sprites go before middle ones,
   * and layer 0 sprites after layer 3.
   */
  public void renderBackdrop(Graphics g)
  {
    int i;
    game.Game2.getInstance().renderBackground(g);
    
    map.renderLayer(g,1);
    map.renderLayer(g,2);

    /*front*/
    for (i = 0; i < frontSprites.size(); i++)
    {
      if (((app.media.Actor)frontSprites.elementAt(i)).isActive() &&
          (frontSprites.elementAt(i) instanceof game.Unit))
        {
        if (((game.Unit)frontSprites.elementAt(i)).typeId == 0)
        {
          ((app.media.Actor)frontSprites.elementAt(i)).paint(g,map.originX,map.originY);
        }
      }
    }
    
    /*middle*/
    for (i = 0; i < middleSprites.size(); i++)
    {
      if (((app.media.Actor)middleSprites.elementAt(i)).isActive() &&
          (middleSprites.elementAt(i) instanceof game.Unit))
      {
        if (((game.Unit)middleSprites.elementAt(i)).typeId == 0)
        {
          ((app.media.Actor)middleSprites.elementAt(i)).paint(g,map.originX,map.originY);
        }
      }
    }

    map.renderLayer(g,3);
    
    for (i = 0; i < rearSprites.size(); i++)
    {
      if (((app.media.Actor)rearSprites.elementAt(i)).isActive() &&
          (rearSprites.elementAt(i) instanceof game.Unit))
      {
        if (((game.Unit)rearSprites.elementAt(i)).typeId == 0)
        {
          ((app.media.Actor)rearSprites.elementAt(i)).paint(g,map.originX,map.originY);
        }
      }
    }
  }
  
  /**
   * Tiles the screen with GameData.tile. Integer division drops partial tiles: a 250-pixel width
   * with 16-pixel tiles gives 15 columns and leaves 10 pixels uncovered.
   */
  public void drawGrid(Graphics g) {
    for (int i=0; i < PurchaseScene.getScreenWidth()/GameData.tile.getWidth(); i++) {
      for (int j=0; j < PurchaseScene.getScreenHeight()/GameData.tile.getHeight(); j++) {
        g.drawImage(GameData.tile, GameData.tile.getWidth()*i, GameData.tile.getHeight()*j, Graphics.TOP | Graphics.LEFT);
      }
    }
  }
  
}
