/*
 * Models one map actor whose role is chosen by the behavior and typeId fields read from an
 * attribute row in loadFromData. updateBehaviour dispatches on behavior: case 0 goes through
 * updateAction, and for types other than 1 on to updateByType, while case 1 handles exits and
 * transfers. updateBehaviour then calls updateState; the only early return skips it. setOrder
 * picks animations and reports orders to Game2 through setUnitValue. A shadow actor in parent and
 * the selection and attack markers follow the unit until releaseResources frees them. Tile probes
 * through Layout drive movement, and computeDepth and computeReach count 16-pixel steps for
 * drawBeam.
 */
package game;

import app.animation.Layout;

public class Unit extends app.media.Actor{
	
	public short menuKind;
	public short wharfIndex;
	/**
	 * For types 9 and 10: chooseMove sets it to 1, and updateByType moves the unit while it is 1,
	 * then sets it to 2 when blocked.
	 */
	public byte actionState;
	public byte currentOrder;
	/**
	 * Count of clear 16-pixel steps ahead, left by computeReach and drawn by drawBeam as
	 * stackCount × 16 pixels.
	 */
	public int stackCount;
	public int maxStack;
	public byte facing;
	public short destinationMap;
	public short destinationArea;
	public short destinationEvent;
	public short itemCount;
	public short itemGroup;
	public short itemId;
	public boolean shielded;
	public short cooldown;
	/**
	 * Set by advance to the position before the latest step; a shielded behavior-2 unit loads them
	 * from attributes instead.
	 */
	public short lastX;
	public short lastY;
	public short range;
	public short rangeBonus;
	public app.media.Actor selectionMarker;
	public app.media.Actor attackMarker;
	/**
	 * For types 2 and 3, the pixels walked in 4-pixel steps, kept between 0 and 64. For type 8,
	 * the number of pushes, at most 2.
	 */
	private int progress;
	private int tickCounter;
	/**
	 * Random tick count that advanceTimer waits for before reporting a new choice.
	 */
	private int nextThreshold;
	/**
	 * drawBeam draws an outer strip beamWidth + 5 wide and an inner strip beamWidth + 3 wide.
	 */
	private int beamWidth;
	public byte behavior;
	public boolean targetable;
	public byte typeId;
	public byte effectType;
	/**
	 * Indexed by facing to get the party heading that triggers this exit; facing 0 requires
	 * heading 2.
	 */
	public byte directionMap[]={2, 3, 0, 1};
	private byte team = 0;
	public short unitId = -1;
	/**
	 * The one row shown means unit 8, entered while the destination is map 9 and area 2, spawns at
	 * (96, 320) with direction 0.
	 */
	public short spawnTable[] = { 8, 9, 2, 96, 320, 0 }; //rows of six values, matched by unit id and destination
	private int idleCounter = 0;
	private int baseHealth = 52;
	private int baseCost = 48;
	
	/**
	 * Writes three slots for this unit: 1 holds 1 when isAnimated() is true, 0 holds currentOrder
	 * and 2 holds heading.
	 */
	public void syncState(){
		int enabled = isAnimated() ? 1 : 0;
		Game2.getInstance().setUnitValue(unitId, 1, (byte)enabled, true);
		Game2.getInstance().setUnitValue(unitId, 0, currentOrder, true);
		Game2.getInstance().setUnitValue(unitId, 2, heading, true);
	}
	
	public byte getTeam(){
		return this.team;
	}
	
	/**
	 * Creates the marker only once, only for a nonzero effectType and an animated unit, and places
	 * it 40 pixels above. It always ends hidden; refreshSelection shows it again if Game2 reports
	 * the unit selected.
	 */
	public void createSelectionMarker(){
		//create selection marker
		if(effectType != 0){
			if(selectionMarker == null && isAnimated()){
				selectionMarker = new app.media.Actor();	
				selectionMarker.loadMotion(259, false);
				selectionMarker.reset();
				selectionMarker.setAnimation(effectType, (byte)-1, true);
				selectionMarker.setPosition(posX, posY - 40);
				selectionMarker.setTarget(this);
			}
		}
		hideSelection();
	}
	
	public void refreshSelection(){
		if(Game2.getInstance().isUnitSelected(unitId))
			displaySelection();
	}
	
	public void hideSelection(){
		if(selectionMarker != null)
			selectionMarker.disable();
	}
	
	public void hideAttackMarker(){
		if(attackMarker != null)
			attackMarker.disable();
	}
	
	public void displaySelection(){ 
		if(selectionMarker != null)
			selectionMarker.enable();
	}
	
	public void displayAttackMarker(){ 
		if(attackMarker != null)
			attackMarker.enable();
	}
	
	/**
	 * Handles type 1 only; other types go to updateByType. While the order is 1 the unit moves by
	 * alternate frame 0. When party.collidesWith returns false and this unit is the active mission
	 * target, the mission is set to state 2 and then to 3 with missionIndex -1. That result also
	 * hides the selection marker and, for team 1, disables the first TaskData marker aimed at this
	 * unit.
	 */
	public void updateAction(){
		if(typeId == 1){
			Game2 game = Game2.getInstance();
			Party party = Party.getInstance();
			
			if(currentOrder == 1){
				advance(getAltFrame((byte)0));
				if(game.activeMission != null && game.activeMission.target == this 
				&& !party.collidesWith(this, party.motion.getHitBoxes(), motion.getHitBoxes()))
					game.setMissionState(2);
			}				
			// && binds tighter than ||: the test is idle and (not animated, or not focused and no
			// collision).
			if(isIdle() && (!isAnimated() 
			|| game.getFocusedUnit() != this
			&& !party.collidesWith(this, party.motion.getHitBoxes(), motion.getHitBoxes())))
				setMode(0);
			if(game.activeMission != null && game.activeMission.target == this
			&& (!isAnimated() 
			|| !party.collidesWith(this, party.motion.getHitBoxes(), motion.getHitBoxes()))){
				game.missionIndex = -1;
				game.setMissionState(3);
			}
			if(selectionMarker != null
			&& isAnimated() 
			&& selectionMarker.target == this
			&& !party.collidesWith(this, party.motion.getHitBoxes(), motion.getHitBoxes()))
				hideSelection();
			if(TaskData.markers != null
			&& TaskData.markers.size() > 0
			&& getTeam() == 1
			&& !party.collidesWith(this, party.motion.getHitBoxes(), motion.getHitBoxes()))
				for(int i = 0; i < TaskData.markers.size(); i++){
					if(((app.media.Actor)TaskData.markers.elementAt(i)).target == this){
						((app.media.Actor)TaskData.markers.elementAt(i)).disable();
						break;
					}
				}
		}else 
			updateByType();
	}				
	
	/**
	 * The effect depends on behavior and then typeId. Behavior 2 only stores the order. Behavior 3
	 * always animates with -2 and reports slot 0. In behavior 0, types 1 and 18 treat order / 3 as
	 * the order.
	 */
	public void setOrder(byte order){
		
		switch(behavior){
		
		case 0:
			if(typeId == 8){
				setAnimation((byte)0, (byte)-1, false);
				progress = 0;
				currentOrder = order;
			}else if(typeId == 1 || typeId == 18){
				// Example: order 4 gives currentOrder 1, and with heading 1 the animation is 1 × 3
				// + 1 = 4. Heading 3 maps to the same index as heading 1. Orders 6 and above set
				// currentOrder but no animation.
				currentOrder = (byte)(order / 3);
				if(currentOrder == 0){
					if(heading == 3)
						setAnimation((byte)1, (byte)-1, false);
					else
						setAnimation(heading, (byte)-1, false);
				}else if(currentOrder == 1){
					if(heading == 3)
						setAnimation((byte)(currentOrder * 3 + 1), (byte)-1, false);
					else
						setAnimation((byte)(currentOrder * 3 + heading), (byte)-1, false);
				}
			}else{
				setAnimation(order, (byte)-1, false);
				currentOrder = order;	
				Game2.getInstance().setUnitValue(unitId, 0, currentOrder, true);
			}
			break;
			
		case 1:
			// Type 0 uses -2 for orders 1 and 3 and -1 for orders 0 and 2; any other order changes
			// no animation but is still stored below.
			if(typeId == 0)
				switch(order){
				case 0:
					setAnimation(order, (byte)-1, false);
					break;
				case 1:
					setAnimation(order, (byte)-2, false);
					break;
				case 2: 
					setAnimation(order, (byte)-1, false);
					break;
				case 3:
					setAnimation(order, (byte)-2, false);
					break;
				}
			else{
				setAnimation(order, (byte)-1, false);
				
				if(typeId == 3) {
					Game2.getInstance().setUnitValue(unitId, 0, order, true);
				}
			}
			currentOrder = order;
			break;
			
		case 2:
			currentOrder = order;
			break;
			
		case 3:
			setAnimation(order, (byte)-2, false);
			currentOrder = order;
			Game2.getInstance().setUnitValue(unitId, 0, currentOrder, true);
			break;
		}
	}
	
	@Override
	public void advance(int distance){
		lastX = (short)posX;
		lastY = (short)posY;
		super.advance(distance);
	}
	
	/**
	 * Row layout: [0] behavior, [1] motion id, [2] order, [3] and [4] position, [5] enabled when
	 * 1, [6] typeId, and from [7] on, fields for each behavior. typeId and heading are set before
	 * setOrder because setOrder branches on both.
	 */
	public void loadFromData(short actorAttributes[], int id){
		
		unitId = (short)id;
		behavior = (byte)actorAttributes[0];
		motion.load(actorAttributes[1], false);
		motion.reloadSprites();
		typeId = (byte)actorAttributes[6];
		if(behavior == 0
		&& typeId == 1){
			// Example: an order of 4 gives heading 4 % 3 = 1, which setOrder then uses to pick the
			// animation.
			setHeading((byte)(actorAttributes[2] % 3));
		}
		setOrder((byte)actorAttributes[2]);
		posX = actorAttributes[3];
		posY = actorAttributes[4];
		
		if(actorAttributes[5] == 1)
			enable();
		else
			disable();

		switch(behavior){
			
		case 0:
			layer = (byte)actorAttributes[7];
			effectType = (byte)actorAttributes[8];
			createSelectionMarker();
			refreshSelection();
			if(actorAttributes[9] == 0)
				targetable = false;
			else
				targetable = true;
			speed = (byte)actorAttributes[10];
			menuKind = actorAttributes[11];
			wharfIndex = actorAttributes[12];
			progress = 0;
			// First wait for advanceTimer, using the same range it redraws from.
			nextThreshold = app.pet.RandomSource.nextInRange(20, 40);
			actionState = 0;
			
			// These headings are set after setOrder, so they override what the order chose.
			if(typeId == 12)
				heading = 0;
			else if(typeId == 13)
				heading = 1;
			
			if(typeId == 3){
				if(currentOrder == 4)
					heading = 1;
			}else if(typeId == 2){
				if(currentOrder == 5)
					heading = 2;
				else if(currentOrder == 3)
					heading = 0;
			}
			
			// The parent actor is created once and reused. setPosition keeps it at the unit's
			// position, and here it is left disabled.
			if( (typeId == 1 && motion.levelId != 226) || typeId == 2 || typeId == 3 || typeId == 17){
				if(parent == null){
					parent = new app.media.Actor();
					parent.loadMotion(337, false);
				}
				parent.setPosition(posX, posY);
				if(motion.levelId == 4)
					parent.setAnimation((byte)0, (byte)0, shielded);
				else
					parent.setAnimation((byte)1, (byte)0, shielded);
				parent.disable();
			}
			break;
		case 1:
			if(actorAttributes[1] == 320)
				layer = 2;
			else
				layer = 1;
			
			// Animated units loaded in this case join Game2.movers.
			if(isAnimated() && actorAttributes[0] > 0 && actorAttributes[0] <= 3)
				Game2.getInstance().movers.addElement(this);
			
			if(typeId == 3)
				targetable = true; 
			facing = (byte)actorAttributes[7];
			destinationMap = actorAttributes[8];
			destinationArea = actorAttributes[9];
			destinationEvent = actorAttributes[10];
			break;

		case 2:
			// Zero means unshielded; a nonzero value also becomes the cooldown, and the next four
			// attributes fill the remaining fields.
			if(actorAttributes[7] == 0){
				shielded = false;
			}else{
				shielded = true;
				cooldown = actorAttributes[7];
				lastX = actorAttributes[8];
				lastY = actorAttributes[9];
				range = actorAttributes[10];
				rangeBonus = actorAttributes[11];
			}
			break;

		case 3:
			layer = 1;
			itemCount = actorAttributes[7];
			itemGroup = actorAttributes[8];
			// Item groups 9 to 12 are remapped to 1, 0, 2 and 3; any other value is kept as given.
			switch(itemGroup){
			case 9:
				itemGroup = 1;
				break;
			case 10:
				itemGroup = 0;
				break;
			case 11: 
				itemGroup = 2;
				break;
			case 12:
				itemGroup = 3;
				break;
			}
			itemId = actorAttributes[9];
			targetable = true;
			break;
		}
		// New three-entry arrays are allocated on every load, after setOrder has run.
		frames = new short[3];
		altFrames = new short[3];
	}

	/**
	 * Reads layer-0 tile at distance along direction: 0 is +y, 1 is +x, 2 is -y and 3 is -x. An
	 * unknown direction reads as tile 0. Example: direction 1 at distance 16 reads (posX + 16,
	 * posY).
	 */
	public boolean checkTerrainStep(byte direction, int distance, byte expected){ 
		boolean result = false;
		byte tile;
		
		switch(direction){
		case 0:
			tile = Layout.getInstance().getTile(0, posX, posY + distance);
			break;
		case 1:
			tile = Layout.getInstance().getTile(0, posX + distance, posY);
			break;
		case 2:
			tile = Layout.getInstance().getTile(0, posX, posY - distance);
			break;
		case 3:
			tile = Layout.getInstance().getTile(0, posX - distance, posY);
			break;
		default:
			tile = 0;
		}
		if(tile == expected)
			result = true;
		
		return result;
	}
	
	@Override
	public void setPosition(int x, int y){
		super.setPosition(x, y);
		if(parent != null)
			parent.setPosition(x, y);
	}

	/**
	 * Like checkTerrainStep, but measured from the hit box edge. Sideways probes add half of box
	 * [2], and the -y probe adds box [3]. Example: width 16, direction 1, distance 4 reads posX +
	 * 12.
	 */
	public boolean checkTerrainSized(byte direction, int distance, byte expected){
		boolean result = false;
		byte tile;
		
		switch(direction){
		case 0:
			tile = Layout.getInstance().getTile(0, posX, posY + distance);
			break;
		case 1:
			tile = Layout.getInstance().getTile(0, posX + distance + motion.getHitBoxes()[2] / 2, posY);
			break;
		case 2:
			tile = Layout.getInstance().getTile(0, posX, posY - motion.getHitBoxes()[3] - distance);
			break;
		case 3:
			tile = Layout.getInstance().getTile(0, posX - distance - motion.getHitBoxes()[2] / 2, posY);
			break;
		default:
			tile = 0;
		}
		
		if(tile == expected)
			result = true;
		
		return result;
	}
	
	/**
	 * Coordinates are shifted by originX and originY and lifted by anchor [3]. Example: stackCount
	 * 3 and beamWidth 2 give strips 7 and 5 wide and 48 long; direction 0 draws one step more,
	 * making them 64 long.
	 */
	public void drawBeam(app.ui.Graphics graphics, int originX, int originY){
		switch (getDirection()) {
		case 0:	
			graphics.setColor(65280);
			graphics.fillRect(posX - originX - (beamWidth + 5) / 2, posY - motion.getAnchors()[3] - originY + 20, beamWidth + 5, (stackCount + 1) << 4);
			graphics.setColor(16777215);
			graphics.fillRect(posX - originX - (beamWidth + 3) / 2, posY - motion.getAnchors()[3] - originY + 20, beamWidth + 3, (stackCount + 1) << 4);
			break;
		case 1: 
			graphics.setColor(65280);
			graphics.fillRect(posX - originX + 7, posY - motion.getAnchors()[3] - originY - (beamWidth + 5) / 2 + 13, stackCount << 4, beamWidth + 5);		
			graphics.setColor(16777215);
			graphics.fillRect(posX - originX + 7, posY - motion.getAnchors()[3] - originY - (beamWidth + 3) / 2 + 13, stackCount << 4, beamWidth + 3);
			break;
		case 2: 
			graphics.setColor(65280);
			graphics.fillRect(posX - originX - (beamWidth + 5) / 2, posY - motion.getAnchors()[3] - originY - (stackCount << 4) + 8, beamWidth + 5, stackCount << 4);	
			graphics.setColor(16777215);
			graphics.fillRect(posX - originX - (beamWidth + 3) / 2, posY - motion.getAnchors()[3] - originY - (stackCount << 4) + 8, beamWidth + 3, stackCount << 4);
			break;
		case 3: 
			graphics.setColor(65280);
			graphics.fillRect(posX - originX - 8 - (stackCount << 4), posY - motion.getAnchors()[3] - originY - (beamWidth + 5) / 2 + 13, stackCount << 4, beamWidth + 5);	
			graphics.setColor(16777215);
			graphics.fillRect(posX - originX - 8 - (stackCount << 4), posY - motion.getAnchors()[3] - originY - (beamWidth + 3) / 2 + 13, stackCount << 4, beamWidth + 3);
			break;
		default:
		}
	}
	
	/**
	 * Works like checkTerrainStep, but first scans Game2.objects of other types that have hit
	 * boxes. The first object whose box contains the probe point gets this unit as its target, and
	 * the method returns false, which ends computeReach.
	 */
	public boolean checkUnitBlocked(byte direction, int distance, byte expected){
		boolean result = false;
		byte tile;
		
		switch(direction){
		case 0:
			tile = Layout.getInstance().getTile(0, posX, posY + distance);
			for(int i = 0; i < Game2.getInstance().objects.length; i++)
				if(Game2.getInstance().objects[i].typeId != typeId)
					if(Game2.getInstance().objects[i].motion.getHitBoxes() != null)
						if(app.pet.RandomSource.containsPoint(posX, posY + distance, Game2.getInstance().objects[i].posX, Game2.getInstance().objects[i].posY, Game2.getInstance().objects[i].motion.getHitBoxes())) {
							Game2.getInstance().objects[i].setTarget(this);
							return result;
						}
			break;
		case 1:
			tile = Layout.getInstance().getTile(0, posX + distance, posY);
			for(int i = 0; i < Game2.getInstance().objects.length; i++)
				if(Game2.getInstance().objects[i].typeId != typeId)
					if(Game2.getInstance().objects[i].motion.getHitBoxes() != null)
						if(app.pet.RandomSource.containsPoint(posX + distance, posY, Game2.getInstance().objects[i].posX, Game2.getInstance().objects[i].posY, Game2.getInstance().objects[i].motion.getHitBoxes())) {
							Game2.getInstance().objects[i].setTarget(this);
							return result;
						}
			break;
		case 2:
			tile = Layout.getInstance().getTile(0, posX, posY - distance);
			for(int i = 0; i < Game2.getInstance().objects.length; i++)
				if(Game2.getInstance().objects[i].typeId != typeId)
					if(Game2.getInstance().objects[i].motion.getHitBoxes() != null)
						if(app.pet.RandomSource.containsPoint(posX, posY - distance, Game2.getInstance().objects[i].posX, Game2.getInstance().objects[i].posY, Game2.getInstance().objects[i].motion.getHitBoxes())) {
							Game2.getInstance().objects[i].setTarget(this);
							return result;
						}
			break;
		case 3:
			tile = Layout.getInstance().getTile(0, posX - distance, posY);
			for(int i = 0; i < Game2.getInstance().objects.length; i++)
				if(Game2.getInstance().objects[i].typeId != typeId)
					if(Game2.getInstance().objects[i].motion.getHitBoxes() != null)
						if(app.pet.RandomSource.containsPoint(posX - distance, posY, Game2.getInstance().objects[i].posX, Game2.getInstance().objects[i].posY, Game2.getInstance().objects[i].motion.getHitBoxes())) {
							Game2.getInstance().objects[i].setTarget(this);
							return result;
						}
			break;
		default:
			tile = 0;
		}
		if(tile == expected)
			result = true;
		
		return result;
}

	@Override
	public void enable(){
		super.enable();
		displaySelection();
		disposeLinked();
		displayAttackMarker();
	}
	
	public void setTeam(byte team) {
		this.team = team;
	}
	
	/**
	 * Created only once, for an animated unit, with animation 7 placed offset pixels above; it
	 * always ends hidden.
	 */
	public void createAttackMarker(int offset){
		//create attack marker
		if(attackMarker == null && isAnimated()){
			attackMarker = new app.media.Actor();
			attackMarker.loadMotion(259, false);
			attackMarker.reset();
			attackMarker.setAnimation((byte)7, (byte)-1, true);
			attackMarker.setPosition(posX, posY - offset);
			attackMarker.setTarget(this);
		}
		hideAttackMarker();
	}
	
	public void animateSprite(){
		if(motion != null)
			motion.advance();
	}
	
	/**
	 * Afterwards motion is null and unitId is -1, so methods that read motion must not be called
	 * on this unit.
	 */
	public void releaseResources(){
		
		disposeLinked();
		
		//free shadow
		if(parent != null){
			parent.motion.release();
			parent = null;
		}
		
		//free sprite and reference
		motion.release();
		motion = null;
		
		//free selection marker
		if(selectionMarker != null){
			selectionMarker.motion.release();
			selectionMarker = null;
		}
		
		//free attack marker
		if(attackMarker != null){
			attackMarker.motion.release();
			attackMarker = null;
		}
		
		unitId = -1;
	}
	
	/**
	 * Behavior 0 goes through updateAction. Behavior 1 handles triggers. Other behaviors only
	 * reach updateState.
	 */
	public void updateBehaviour(){
		switch(behavior){
		case 0:
			updateAction();
			break;
		case 1: 
			if(typeId == 0){
				// Type 0 cycles its orders. It goes from 0 to 1 when the party overlaps and from 1
				// to 2 on the last frame. It goes from 2 to 3 when the party leaves, then from 3
				// back to 0 on the last frame.
				if(currentOrder == 0
				&& app.pet.RandomSource.intersects(Party.getInstance().posX, 
				Party.getInstance().posY, posX, posY, 
				Party.getInstance().motion.getHitBoxes(), motion.getHitBoxes())) { 
					setOrder((byte)1);
				}else if(currentOrder == 2
				&& !app.pet.RandomSource.intersects(Party.getInstance().posX, 
				Party.getInstance().posY, posX, posY, 
				Party.getInstance().motion.getHitBoxes(), motion.getHitBoxes())) {
					setOrder((byte)3);
				}else if(currentOrder == 1 && motion.isLastFrame()) 
					setOrder((byte)2);
				else if(currentOrder == 3 && motion.isLastFrame()) 
					setOrder((byte)0);
			}
			// These units act as exits and send the game to state 9. Levels 320 and 310 skip the
			// facing check; the others need the party heading to equal directionMap[facing].
			if((typeId == 0 && motion.isLastFrame())
			|| typeId == 1
			|| (typeId == 3
			&& currentOrder == 2)) {
				// This return also skips the updateState call at the end.
				if(motion.levelId == 320 && !isAnimated())
					return;
				if(
					(Party.getInstance().heading == directionMap[facing]
						&& motion.levelId != 320 && motion.levelId != 310
					|| motion.levelId == 320
					|| motion.levelId == 310)
				&& app.pet.RandomSource.intersects(Party.getInstance().posX, Party.getInstance().posY, posX, posY, 
				Party.getInstance().motion.getHitBoxes(), motion.getAnchors())) {
					Game2.getInstance().destinationMap = destinationMap;
					Game2.getInstance().destinationArea = destinationArea;
					Game2.getInstance().destinationEvent = destinationEvent;
					Game.getInstance().changeState((byte)9);
				}
			}else if(typeId == 2){
				if(
					(Party.getInstance().heading == directionMap[facing]
					&& motion.levelId != 320
				|| motion.levelId == 320)
				&& app.pet.RandomSource.intersects(Party.getInstance().posX, Party.getInstance().posY, posX, posY, 
				Party.getInstance().motion.getHitBoxes(), motion.getAnchors())) {
					// The scan runs before the destination is overwritten, so rows match the
					// destination that was current when the party arrived.
					for( int i = 0; i < spawnTable.length/6; i++){
						if(spawnTable[i * 6] == unitId 
						&& spawnTable[i * 6 + 1] == Game2.getInstance().destinationMap
						&& spawnTable[i * 6 + 2] == Game2.getInstance().destinationArea){
							Game2.getInstance().spawnX = spawnTable[i * 6 + 3];
							Game2.getInstance().spawnY = spawnTable[i * 6 + 4];
							Game2.spawnDirection = (byte)spawnTable[i * 6 + 5];
							break;
						}
					}
					Game2.getInstance().destinationMap = destinationMap;
					Game2.getInstance().destinationArea = destinationArea;
					Game2.getInstance().destinationEvent = -1;
					Game.getInstance().changeState((byte)9);
				}
			}else if(typeId == 4){
				// Excluding party states 9 and 10 keeps the trigger from restarting on each update
				// while the party is already in those states.
				if(Party.getInstance().actionState != 9
				&& Party.getInstance().actionState != 10
				&& app.pet.RandomSource.intersects(Party.getInstance().posX, Party.getInstance().posY, posX, posY, 
				Party.getInstance().motion.getHitBoxes(), motion.getAnchors())){
					Party.getInstance().setPosition(posX, posY);
					Party.getInstance().parent.setPosition(posX, posY);
					Party.getInstance().setState((byte)9, heading);
					Game2.getInstance().destinationEvent = destinationEvent;
				}
			}
			break;
		}
		
		updateState();
	}
	
	public void updateByType(){
		switch(typeId){
		
		case 1:
			if(currentOrder == 1){
				advance(getAltFrame((byte)0));
				if(Game2.getInstance().activeMission != null && Game2.getInstance().activeMission.target.equals(this) 
				&& !Party.getInstance().collidesWith(this, Party.getInstance().motion.getHitBoxes(), motion.getHitBoxes()))
					Game2.getInstance().setMissionState(2);
			}
			if((isIdle() && !isAnimated())
			|| !Party.getInstance().collidesWith(this, Party.getInstance().motion.getHitBoxes(), motion.getHitBoxes()))
				setMode(0);
			if(Game2.getInstance().activeMission != null
			&& Game2.getInstance().activeMission.target.equals(this)
			&& (!isAnimated() 
			|| !Party.getInstance().collidesWith(this, Party.getInstance().motion.getHitBoxes(), motion.getHitBoxes()))){
				Game2.missionIndex = -1;
				Game2.getInstance().setMissionState(3);
			}
			if(selectionMarker != null
			&& isAnimated() 
			&& selectionMarker.target.equals(this)
			&& !Party.getInstance().collidesWith(this, Party.getInstance().motion.getHitBoxes(), motion.getHitBoxes()))
				hideSelection();
			if(TaskData.markers != null
			&& TaskData.markers.size() > 0
			&& getTeam() == 1
			&& !Party.getInstance().collidesWith(this, Party.getInstance().motion.getHitBoxes(), motion.getHitBoxes()))
				for(int i = 0; i < TaskData.markers.size(); i++){
					if(((app.media.Actor)TaskData.markers.elementAt(i)).target.equals(this)){
						((app.media.Actor)TaskData.markers.elementAt(i)).disable();
						break;
					}
				}	
			break;
		case 2:
			// When the timer fires, one of orders 0, 1, 2, 3 or 5 is chosen. Orders 3 and 0 face
			// heading 0, orders 5 and 2 face heading 2, and order 1 faces 3 or 1 at random.
			if(advanceTimer()){
				int choice = app.pet.RandomSource.nextInt(5);			
				setOrder(new byte[]{0, 1, 2, 3, 5}[choice]);
				
				if(currentOrder == 3 
				|| currentOrder == 0)
					setHeading((byte)0);
				else if(currentOrder == 5 
				|| currentOrder == 2)
					setHeading((byte)2);
				else if(app.pet.RandomSource.nextInt(2) == 0)
					setHeading((byte)3);
				else
					setHeading((byte)1);
			}
			// Order 3 walks 16 steps of 4 pixels up to progress 64, then switches to order 0.
			// Order 5 walks back to 0, then switches to order 2.
			if(currentOrder == 3){
				if(progress >= 64) 
					setOrder((byte)0);
				else{
					advance(4);
					progress += 4;
				}
			}else if(currentOrder == 5){
				if(progress <= 0)
					setOrder((byte)2);
				else{
					advance(4);
					progress -= 4;
				}
			}
			break;
			
		case 3:
			if(advanceTimer()){
				int choice = app.pet.RandomSource.nextInt(4);			
				setOrder(new byte[]{0, 1, 2, 4}[choice]);
				
				if(currentOrder == 0)
					setHeading((byte)0);
				else if(currentOrder == 2)
					setHeading((byte)2);
				else if(app.pet.RandomSource.nextInt(2) == 0)
					setHeading((byte)3);
				else
					setHeading((byte)1);
			}
			// Heading 1 walks out to progress 64 and ends in order 0; heading 3 walks back to 0
			// and ends in order 2.
			if(currentOrder == 4){
				if(heading == 1){
					if(progress >= 64) 
						setOrder((byte)0);
					else{
						advance(4);
						progress += 4;
					}
				}else if(heading == 3){
					if(progress <= 0)
						setOrder((byte)2);
					else{
						advance(4);
						progress -= 4;
					}
				}
			}
			break;
		case 4:
		case 5:
		case 6:
		case 7:
		case 15:
			if(attackMarker != null
			&& isAnimated() 
			&& attackMarker.target.equals(this)
			&& (currentOrder != 0 
			|| !Party.getInstance().collidesWith(this, Party.getInstance().motion.getHitBoxes(), motion.getHitBoxes())))
				displayAttackMarker();
			// When the order-1 animation ends, the unit switches to order 2 and records it. Types
			// 6 and 7 pass false and roll nextInt(2), so stamina rises by 1 on about half of these
			// ends, and a popup record {amount, x, y - 20, 0} is queued.
			if(currentOrder == 1 && motion.isLastFrame()){
				setOrder((byte)2);
				if(typeId == 6 
				|| typeId == 7)
				Game2.getInstance().setUnitValue(unitId, 0, currentOrder, false);
				else
				Game2.getInstance().setUnitValue(unitId, 0, currentOrder, true);
				if(typeId == 7
				|| typeId == 6){
					int amount = app.pet.RandomSource.nextInt(2);
					if(amount > 0){
						Party.getInstance().gainStamina(amount);
						int[] stats = { amount, getPosX(), getPosY() - 20, 0};
						Party.getInstance().events.addElement(stats);
					}
				}
				TaskData.inProgress = false;
			}
			break;
		case 8:
			// Pushes at most two 8-pixel steps while the tile ahead is 0, reporting the position
			// after each step. The type-8 branch of setOrder resets progress to 0.
			if(currentOrder == 1){
				if(progress < 2 && checkTerrainSized(heading, 8, (byte)0)){
					progress++;
					advance(8);
					sendPosition();
				}else
					setOrder((byte)0);
			}
			break;
		case 9:
		case 10:
			// Moves 4 pixels and drags the target along while the tile ahead is 2, or 1 on levels
			// 302 and 298. Otherwise it reports its position and stops.
			if(actionState == 1){
				if((checkTerrainSized(heading, 4, (byte)1) && (motion.levelId == 302 || motion.levelId == 298)) 
				|| checkTerrainSized(heading, 4, (byte)2)){
					advance(4);
					((app.media.Actor)target).advance(4);
				}else{
					sendPosition();
					actionState = 2;
					setOrder((byte)0);
				}
			}		
			break;	
		case 12:
			// Patrols on headings 0 and 2, reversing when the tile ahead is not 0. If the unit's
			// box contains the party's point, it puts the party in state 8 unless the party is
			// already in it.
			if(isAnimated()) {
				if(app.pet.RandomSource.containsPoint(Party.getInstance().posX, Party.getInstance().posY, posX, posY, motion.getHitBoxes())) {
					if(Party.getInstance().actionState != 8)
					Party.getInstance().setState((byte)8, heading);
				}else if(checkTerrainSized(heading, 4, (byte)0))
					advance(4);
				else if(heading == 2)
					heading = 0;
				else
					heading = 2;
			}
			break;
		case 13:
			// Same as type 12 but horizontal, on headings 1 and 3.
			if(isAnimated()) {
				if(app.pet.RandomSource.containsPoint(Party.getInstance().posX, Party.getInstance().posY, posX, posY, motion.getHitBoxes())) {
					if(Party.getInstance().actionState != 8)
					Party.getInstance().setState((byte)8, heading);
				}else if(checkTerrainSized(heading, 4, (byte)0))
					advance(4);
				else if(heading == 3)
					heading = 1;
				else
					heading = 3;
			}
			break;
		case 14:
			// beamWidth counts 0..4 and wraps, which makes the drawn beam pulse.
			computeReach();
			if(beamWidth < 4)
				beamWidth++;
			else
				beamWidth = 0;
			break;
		case 16:
			if(app.pet.RandomSource.containsPoint(Party.getInstance().posX, Party.getInstance().posY, posX, posY, motion.getHitBoxes()) 
			&& Party.getInstance().actionState != 5)
				Party.getInstance().setState((byte)5, Party.getInstance().heading);
			break;
		}
	}
	
	/**
	 * Type 9 moves along x: heading 1 if the tile to the +x side is passable, otherwise heading 3.
	 * Other types probe -y and choose order 2 with heading 2, or order 1 with heading 0.
	 * actionState 1 starts the movement in updateByType.
	 */
	public void chooseMove(){
		if(typeId == 9){
			setOrder((byte)1);
			if(checkTerrainSized((byte)1, 4, (byte)1) &&
			(motion.levelId == 302 
			|| motion.levelId == 298))
				setHeading((byte)1);
			else if(checkTerrainSized((byte)1, 4, (byte)2)) 
				setHeading((byte)1);
			else
				setHeading((byte)3);
		}else{
			if(checkTerrainSized((byte)2, 4, (byte)1) && 
			(motion.levelId == 302 
			|| motion.levelId == 298)){
				setOrder((byte)2);
				setHeading((byte)2);
			}else if(checkTerrainSized((byte)2, 4, (byte)2)){
				setOrder((byte)2);
				setHeading((byte)2);
			}else{
				setOrder((byte)1);
				setHeading((byte)0);
			}
		}
		actionState = 1;
	}
	
	/**
	 * Example: tiles 16 and 32 pixels ahead are 0 and tile 48 is not, so maxStack becomes 2.
	 * stackCount is reset afterwards.
	 */
	public void computeDepth(){
		
		stackCount = 0;
		while(checkTerrainStep(getDirection(), (stackCount + 1) * 16, (byte)0)){
			stackCount++;
		}
		maxStack = stackCount;
		stackCount = 0;
	}
	
	/**
	 * Unlike computeDepth, the count stays in stackCount for drawBeam and also stops at another
	 * unit.
	 */
	public void computeReach(){
		
		stackCount = 0;
		while(checkUnitBlocked(getDirection(), (stackCount + 1) * 16, (byte)0)){
			stackCount++;
		}
	}
	
	/**
	 * Example: with a threshold of 25, the 25th call returns true and draws a new threshold.
	 */
	public boolean advanceTimer(){
		boolean ready = false;
		tickCounter++;
		if(tickCounter >= nextThreshold){
			tickCounter = 0;
			nextThreshold = app.pet.RandomSource.nextInRange(20, 40);
			ready = true;
		}
		return ready;
	}
	
	public void sendPosition(){ 
		Game2.getInstance().setUnitCoordinate(unitId, 0, posX); //posX
		Game2.getInstance().setUnitCoordinate(unitId, 1, posY); //posY
	}
}
