/*
 * Plays and draws a frame animation built from several parts. load fills parallel sprite and id
 * arrays from AnimationIndex and fetches the AnimationData tables. setFrame and advance then step
 * through the current animation's steps using tick counters. Each step names a part group:
 * drawFrame and drawParts place each part's sprite region, mirrored by flip, and computeBox and
 * getBounds measure the same groups. load acquires images from ImageCache and data from
 * AnimationStore, and release or unload give them back. The display-mode methods either swap in
 * filtered copies of the cached images or unload and reload the set.
 */
package app.animation;

import app.media.ImageOps;
import app.ui.Graphics;
import app.ui.Image;
import game.TaskData;

public class AnimatedSprite {

	// Transform lookup tables, one per flip mode, indexed by a part's stored transform
	public static final int[] transformsNoFlip = new int[] {0, 5, 3, 6, 2, 4, 1, 7};
	
	public static final int[] transformsFlipX = new int[] {2, 4, 1, 7, 0, 5, 3, 6};
	
	public static final int[] transformsFlipXY = new int[] {3, 6, 0, 5, 1, 7, 2, 4};

	public static final int[] transformsFlipY = new int[] {1, 7, 2, 4, 3, 6, 0, 5};
	
	/**
	 * Parallel to spriteIds: slot i holds the image drawn for every part whose offsets entry names
	 * sprite index i, possibly a filtered copy set by the display-mode methods.
	 */
	private Image[] sprites;
	private int[] spriteIds;
	/**
	 * Null after release or unload, and then setFrame only updates frameIndex.
	 */
	private AnimationData frameData;
	
	/**
	 * Index into AnimationIndex.entries, kept so the display-mode methods can reload the same set
	 * and AnimationStore knows which set to drop.
	 */
	public int levelId;
	public int renderMode = 0;
	
	/**
	 * Ticks left on the current step, loaded from the step's duration entry by setFrame; advance
	 * counts it down before pauseTimer.
	 */
	private int frameTimer;
	/**
	 * Copied into pauseTimer by every setFrame, adding ticks after each step's duration.
	 */
	private int baseDelay;
	private int pauseTimer;
	private int frameIndex;
	private int frameCount;
	protected byte animId;
	/**
	 * What advance does past the last step: 0 or above starts that animation, -2 holds the last
	 * step, -1 restarts at step 0, any other value leaves frameIndex at frameCount.
	 */
	private byte loopMode;
	
	/**
	 * Writes into out the right and bottom edge of the part at partOffset, measured from minX and
	 * minY: the part's position minus the minimum, plus the region's width and height from
	 * offsets. Example: part x 4, minX 2, width 10 gives out[0] 12. computeBox keeps the largest
	 * of these as the group's size, and out is returned so one array can be reused.
	 */
	private int[] computeOffsets(int partOffset, int partId, int partIndex, int minX, int minY, int[] out) {
		// odd transforms are rotated, so width and height swap
		if(this.frameData.partData[partIndex][partOffset + 3] % 2 == 1) {
			out[1] = this.frameData.partData[partIndex][partOffset + 2] - minY + 
				this.frameData.offsets[5 * partId + 3];
			out[0] = this.frameData.partData[partIndex][partOffset + 1] - minX + 
				this.frameData.offsets[5 * partId + 4];
		} else {
			out[0] = this.frameData.partData[partIndex][partOffset + 1] - minX + 
				this.frameData.offsets[5 * partId + 3];
			out[1] = this.frameData.partData[partIndex][partOffset + 2] - minY + 
				this.frameData.offsets[5 * partId + 4];
		}
		
		return out;
	}

	/**
	 * Unlike unload, this releases every sprite id and the animation data outright, with no null
	 * check. Afterwards spriteIds and frameData are null, so load must run before drawing or
	 * measuring again.
	 */
	public void release() {
		for(int i = 0; i < this.spriteIds.length; ++i) {
			this.sprites[i] = null;
			ImageCache.release(this.spriteIds[i]);
		}

		this.spriteIds = null;
		this.frameData = null;
		AnimationStore.unload(this.levelId);
	}

	/**
	 * Leaves frameIndex, timers and frameCount as they were for the previous animation until the
	 * next setFrame; setAnimationReset restarts at step 0 instead.
	 */
	public void setAnimation(byte anim, byte loop) {
		this.animId = anim;
		this.loopMode = loop;
	}

	/**
	 * Scale 1 replaces each slot with an alpha-100 copy of the cached image. Any other value
	 * unloads the set on the first pass, and later passes find spriteIds null and do nothing.
	 * Scale 0 then reloads with wideFrames false, which also restarts at step 0; other values
	 * leave the set unloaded.
	 */
	public void applyScale(int scale) {
		for(int spriteIndex = 0; spriteIndex < this.sprites.length; ++spriteIndex) {
			if(scale == 1) {
				this.sprites[spriteIndex] = ImageOps.withAlpha(ImageCache.acquire(this.spriteIds[spriteIndex]), 100);
			} else {
				this.unload();
			}
		}

		if(scale == 0) {
			this.load(this.levelId, false);
		}
	}

	/**
	 * The old id is released, outright or only if unused as ifUnused says, before the new id is
	 * acquired into the same slot, so every part naming sprite index idx draws the new image.
	 */
	public void replaceSprite(int idx, int spriteId, boolean ifUnused) {
		this.sprites[idx] = null;
		if(!ifUnused) {
			ImageCache.release(this.spriteIds[idx]);
		} else {
			ImageCache.releaseIfUnused(this.spriteIds[idx]);
		}

		this.spriteIds[idx] = spriteId;
		this.sprites[idx] = ImageCache.acquire(this.spriteIds[idx]);
	}

	/**
	 * The current step's part group is the entry after its duration: frameIndex*4+1 for wide
	 * frames, frameIndex*2+1 otherwise. Example: step 3 with two-entry steps reads entry 7.
	 */
	public void drawFrame(Graphics g, int x, int y, byte flip) {
		if(this.frameData.wideFrames) {
			this.drawParts(g, this.frameData.frames[this.animId][(this.frameIndex << 2) + 1], x, y, flip, Graphics.TOP | Graphics.LEFT);
		} else {
			this.drawParts(g, this.frameData.frames[this.animId][(this.frameIndex << 1) + 1], x, y, flip, Graphics.TOP | Graphics.LEFT);
		}

	}
	
	// Draws every part of the given frame, mirrored according to flip
	public void drawParts(Graphics g, int partIndex, int x, int y, byte flip, int anchor) {
		// partData[partIndex] is a flat list of four shorts per part: part id, x, y and stored
		// transform. Flip 0 adds the offsets to x and y; 1, 3 and 4 mirror around x, both axes or
		// y; any other flip value draws nothing.
		if(this.frameData.partData[partIndex].length > 0) {
			int i;
			switch(flip) {
			case 0:
				for(i = 0; i < this.frameData.partData[partIndex].length; 
					i += 4) {
					this.drawSprite(g, this.frameData.partData[partIndex][i], 
						x + this.frameData.partData[partIndex][i + 1], y + 
						this.frameData.partData[partIndex][i + 2], transformsNoFlip[this.frameData.partData[partIndex][i + 3]], anchor);
				}
				break;
			// Mirroring in x puts the part's right edge where its left edge was: x minus part x
			// minus the region width, or its height for odd (rotated) transforms. Example: part x
			// 5, width 8, x 100 draws at 87.
			case 1:
				for(i = 0; i < this.frameData.partData[partIndex].length; i += 4) {
					if(this.frameData.partData[partIndex][i + 3] % 2 == 1) {
						this.drawSprite(g, this.frameData.partData[partIndex][i], 
							x - this.frameData.partData[partIndex][i + 1] - 
							this.frameData.offsets[5 * this.frameData.partData[partIndex][i] + 4], 
							y + this.frameData.partData[partIndex][i + 2], 
							transformsFlipX[this.frameData.partData[partIndex][i + 3]], anchor);
					} else {
						this.drawSprite(g, this.frameData.partData[partIndex][i], 
							x - this.frameData.partData[partIndex][i + 1] - 
							this.frameData.offsets[5 * this.frameData.partData[partIndex][i] + 3], 
							y + this.frameData.partData[partIndex][i + 2], 
							transformsFlipX[this.frameData.partData[partIndex][i + 3]], anchor);
					}
				}
				break;
			// Both axes mirror; for rotated parts the height goes with x and the width with y.
			case 3:
				for(i = 0; i < this.frameData.partData[partIndex].length; i += 4) {
					if(this.frameData.partData[partIndex][i + 3] % 2 == 1) {
						this.drawSprite(g, this.frameData.partData[partIndex][i], 
							x - this.frameData.partData[partIndex][i + 1] - 
							this.frameData.offsets[5 * this.frameData.partData[partIndex][i] + 4], 
							y - this.frameData.partData[partIndex][i + 2] - 
							this.frameData.offsets[5 * this.frameData.partData[partIndex][i] + 3], 
							transformsFlipXY[this.frameData.partData[partIndex][i + 3]], anchor);
					} else {
						this.drawSprite(g, this.frameData.partData[partIndex][i], 
							x - this.frameData.partData[partIndex][i + 1] - 
							this.frameData.offsets[5 * this.frameData.partData[partIndex][i] + 3], 
							y - this.frameData.partData[partIndex][i + 2] - 
							this.frameData.offsets[5 * this.frameData.partData[partIndex][i] + 4], 
							transformsFlipXY[this.frameData.partData[partIndex][i + 3]], anchor);
					}
				}
				break;
			// Only y mirrors: x is a plain offset, and y subtracts the height, or the width for
			// rotated parts.
			case 4:
				for(i = 0; i < this.frameData.partData[partIndex].length; i += 4) {
					if(this.frameData.partData[partIndex][i + 3] % 2 == 1) {
						this.drawSprite(g, this.frameData.partData[partIndex][i], 
							x + this.frameData.partData[partIndex][i + 1], 
							y - this.frameData.partData[partIndex][i + 2] -  
							this.frameData.offsets[5 * this.frameData.partData[partIndex][i] + 3], 
							transformsFlipY[this.frameData.partData[partIndex][i + 3]], anchor);
					} else {
						this.drawSprite(g, this.frameData.partData[partIndex][i], 
							x + this.frameData.partData[partIndex][i + 1], 
							y - this.frameData.partData[partIndex][i + 2] - 
							this.frameData.offsets[5 * this.frameData.partData[partIndex][i] + 4], 
							transformsFlipY[this.frameData.partData[partIndex][i + 3]], anchor);
					}
				}
				break;
			}

		}
	}

	/**
	 * partIndex here is a part id: offsets holds five shorts per id (sprite slot, source x, source
	 * y, width, height), and drawImageRegion copies that region with the transform at x, y.
	 */
	public void drawSprite(Graphics g, int partIndex, int x, int y, int mirror, int anchor) {
		g.drawImageRegion(this.sprites[this.frameData.offsets[partIndex * 5]], 
			this.frameData.offsets[partIndex * 5 + 1], 
			this.frameData.offsets[partIndex * 5 + 2], 
			this.frameData.offsets[partIndex * 5 + 3], 
			this.frameData.offsets[partIndex * 5 + 4], mirror, x, y, anchor);
	}

	/**
	 * With the same animation and no reset, the current step and timers are kept; otherwise it
	 * switches and restarts at step 0 with timers reloaded. loopMode is set either way, and the
	 * result is always true.
	 */
	public boolean setAnimationReset(byte anim, byte loop, boolean reset) {
		if(this.animId == anim && !reset) {
			this.animId = anim;
		} else {
			this.animId = anim;
			this.setFrame(0);
		}

		this.loopMode = loop;
		return true;
	}

	/**
	 * AnimationIndex.entries[levelId] holds the data id at index 0 and one sprite id per slot
	 * after it, which is why both arrays have length minus one. Each sprite id is acquired from
	 * ImageCache, and step 0 of the current animId is selected. Always returns true.
	 */
	public boolean load(int levelId, boolean wideFrames) {
		this.spriteIds = new int[AnimationIndex.entries[levelId].length - 1];
		this.sprites = new Image[AnimationIndex.entries[levelId].length - 1];

		for(int i = 0; i < this.sprites.length; ++i) {
			if(this.spriteIds[i] != -1) {
				this.spriteIds[i] = AnimationIndex.entries[levelId][i + 1];
				this.sprites[i] = ImageCache.acquire(this.spriteIds[i]);
			}
		}

		this.levelId = levelId;
		this.frameData = AnimationStore.load(AnimationIndex.entries[levelId][0]);
		// Sets the step stride used by every frames lookup: four entries per step when true, two
		// when false.
		this.frameData.wideFrames = wideFrames;
		this.setFrame(0);
		return true;
	}

	/**
	 * frame indexes the same first dimension of frames that animId does, so the result covers
	 * every step of that animation; an out-of-range index gives null.
	 */
	public int[] getBounds(int frame, byte mirror) {
		int[] bounds;
		if(frame >= 0 && frame < this.frameData.frames.length) {
			// compute initial bounding box from the first step whose part group has parts
			int[] firstBox = null;
			for(int i = 1; firstBox == null && i < this.frameData.frames[frame].length; 
				i += this.frameData.wideFrames ? 4 : 2) {
				firstBox = this.computeBox(this.frameData.frames[frame][i], mirror);
			}
			// maxRight and maxBottom are edges, not sizes, so later boxes are compared by x plus
			// width and y plus height; the final array turns them back into sizes.
			int minX = firstBox[0];
			int startX = firstBox[0];
			int maxRight = firstBox[2] + startX;
			int minY = firstBox[1];
			int startY = firstBox[1];
			int maxBottom = firstBox[3] + startY;
			
			if(this.frameData.wideFrames) {
				// Example: seed box {0, 0, 10, 5} and a later box {-2, 3, 4, 8} give minX -2,
				// maxRight 10, minY 0, maxBottom 11, so the result is {-2, 0, 12, 11}.
				for(int i = 1; i != this.frameData.frames[frame].length / 4; ++i) {
					int[] box = this.computeBox(this.frameData.frames[frame][(i << 2) + 1], mirror);
					if(box != null) {
						if(minX > box[0]) {
							minX = box[0];
						}

						if(maxRight < box[0] + box[2]) {
							maxRight = box[0] + box[2];
						}

						if(minY > box[1]) {
							minY = box[1];
						}

						if(maxBottom < box[1] + box[3]) {
							maxBottom = box[1] + box[3];
						}
					}
				}
			} else {
				for(int i = 1; i != this.frameData.frames[frame].length / 2; ++i) {
					int[] box = this.computeBox(this.frameData.frames[frame][(i << 1) + 1], mirror);
					if(box != null) {
						if(minX > box[0]) {
							minX = box[0];
						}

						if(maxRight < box[0] + box[2]) {
							maxRight = box[0] + box[2];
						}

						if(minY > box[1]) {
							minY = box[1];
						}

						if(maxBottom < box[1] + box[3]) {
							maxBottom = box[1] + box[3];
						}
					}
				}
			}

			bounds = new int[] { 
				minX, 
				minY, 
				maxRight - minX, 
				maxBottom - minY 
			};
		} else {
			bounds = null;
		}

		return bounds;
	}

	/**
	 * Uses the if-unused variants and does nothing once spriteIds is null, so the display-mode
	 * loops can call it on each pass; the sprites array stays, with null slots.
	 */
	public void unload() {
		if(this.spriteIds != null) {
			for(int i = 0; i < this.spriteIds.length; ++i) {
				this.sprites[i] = null;
				ImageCache.releaseIfUnused(this.spriteIds[i]);
			}

			this.spriteIds = null;
			this.frameData = null;
			AnimationStore.unloadIfUnused(this.levelId);
		}
	}

	/**
	 * Acts only on a change. Mode 1 swaps each slot for a level-adjusted copy; any other mode
	 * unloads, and mode 0 reloads with wideFrames false at step 0.
	 */
	public void setRenderMode(int mode) {
		if(this.renderMode != mode) {
			this.renderMode = mode;

			for(int i = 0; i < this.sprites.length; ++i) {
				if(mode == 1) {
					this.sprites[i] = ImageOps.adjustLevels(ImageCache.acquire(this.spriteIds[i]), 100, 120, 0, 0);
				} else {
					this.unload();
				}
			}

			if(mode == 0) {
				this.load(this.levelId, false);
			}
		}
	}

	/**
	 * Left and top start as the smallest part offsets, and width and height as the largest edges
	 * from computeOffsets. For flip 1, 3 or 4, the left and/or top are recomputed as the smallest
	 * mirrored positions, matching drawParts, while the size is unchanged. Returns {left, top,
	 * width, height}, or null for an empty group.
	 */
	public int[] computeBox(int partIndex, byte flip) {
		int minX;
		int minY;
		int top;
		short partId;
		int[] box;
		if(this.frameData.partData[partIndex].length <= 0) {
			box = null;
		} else {
			partId = this.frameData.partData[partIndex][0];
			minX = this.frameData.partData[partIndex][1];
			minY = this.frameData.partData[partIndex][2];

			for(int i = 0; i < this.frameData.partData[partIndex].length; i += 4) {
				partId = this.frameData.partData[partIndex][i];
				if(this.frameData.partData[partIndex][i + 1] < minX) {
					minX = this.frameData.partData[partIndex][i + 1];
				}

				if(this.frameData.partData[partIndex][i + 2] < minY) {
					minY = this.frameData.partData[partIndex][i + 2];
				}
			}

			int[] computed = this.computeOffsets(0, this.frameData.partData[partIndex][0], partIndex, 
					minX, minY, new int[2]);
			int width = computed[0];
			int height = computed[1];

			for(int i = 0; i < this.frameData.partData[partIndex].length; 
				i += 4) {
				computed = this.computeOffsets(i, this.frameData.partData[partIndex][i], 
					partIndex, minX, minY, computed);
				width = computed[0] > width ? computed[0] : width;
				height = computed[1] > height ? computed[1] : height;
			}

			// Example for flip 1: one part at x 5, width 8 gives left -13, the offset drawParts
			// draws it at.
			switch(flip) {
			case 1:
				partId = this.frameData.partData[partIndex][0];
				if(this.frameData.partData[partIndex][3] % 2 == 1) {
					minX = -this.frameData.partData[partIndex][1] - 
						this.frameData.offsets[partId * 5 + 4];
				} else {
					minX = -this.frameData.partData[partIndex][1] - 
						this.frameData.offsets[partId * 5 + 3];
				}

				for(int i = 0; i < this.frameData.partData[partIndex].length; i += 4) {
					partId = this.frameData.partData[partIndex][i];
					if(this.frameData.partData[partIndex][i + 3] % 2 == 1) {
						if(-this.frameData.partData[partIndex][i + 1] - 
							this.frameData.offsets[partId * 5 + 4] < minX) {
							minX = -this.frameData.partData[partIndex][i + 1] - 
								this.frameData.offsets[partId * 5 + 4];
						}
					} else if(-this.frameData.partData[partIndex][i + 1] - 
						this.frameData.offsets[partId * 5 + 3] < minX) {
						minX = -this.frameData.partData[partIndex][i + 1] - 
							this.frameData.offsets[partId * 5 + 3];
					}
				}
				// Only x mirrors, so top stays at the unflipped minimum y.
				top = minY;
				break;
			case 3:
				partId = this.frameData.partData[partIndex][0];
				if(this.frameData.partData[partIndex][3] % 2 == 1) {
					minX = -this.frameData.partData[partIndex][1] - 
						this.frameData.offsets[partId * 5 + 4];
					top = -this.frameData.partData[partIndex][2] - 
						this.frameData.offsets[partId * 5 + 3];
				} else {
					minX = -this.frameData.partData[partIndex][1] - 
						this.frameData.offsets[partId * 5 + 3];
					top = -this.frameData.partData[partIndex][2] - 
						this.frameData.offsets[partId * 5 + 4];
				}

				for(int i = 0; i < this.frameData.partData[partIndex].length; i += 4) {
					partId = this.frameData.partData[partIndex][i];
					if(this.frameData.partData[partIndex][i + 3] % 2 == 1) {
						if(-this.frameData.partData[partIndex][i + 1] - 
							this.frameData.offsets[partId * 5 + 4] < minX) {
							minX = -this.frameData.partData[partIndex][i + 1] - 
								this.frameData.offsets[partId * 5 + 4];
						}

						if(-this.frameData.partData[partIndex][i + 2] - 
							this.frameData.offsets[partId * 5 + 3] < top) {
							top = -this.frameData.partData[partIndex][i + 2] - 
								this.frameData.offsets[partId * 5 + 3];
						}
					} else {
						if(-this.frameData.partData[partIndex][i + 1] - 
							this.frameData.offsets[partId * 5 + 3] < minX) {
							minX = -this.frameData.partData[partIndex][i + 1] - 
								this.frameData.offsets[partId * 5 + 3];
						}

						if(-this.frameData.partData[partIndex][i + 2] - 
							this.frameData.offsets[partId * 5 + 4] < top) {
							top = -this.frameData.partData[partIndex][i + 2] - 
								this.frameData.offsets[partId * 5 + 4];
						}
					}
				}
				break;
			case 4:
				partId = this.frameData.partData[partIndex][0];
				if(this.frameData.partData[partIndex][3] % 2 == 1) {
					top = -this.frameData.partData[partIndex][2] - 
						this.frameData.offsets[partId * 5 + 3];
				} else {
					top = -this.frameData.partData[partIndex][2] - 
						this.frameData.offsets[partId * 5 + 4];
				}

				for(int i = 0; i < this.frameData.partData[partIndex].length; i += 4) {
					partId = this.frameData.partData[partIndex][i];
					if(this.frameData.partData[partIndex][i + 3] % 2 == 1) {
						if(-this.frameData.partData[partIndex][i + 2] - 
							this.frameData.offsets[partId * 5 + 3] < top) {
							top = -this.frameData.partData[partIndex][i + 2] - 
								this.frameData.offsets[partId * 5 + 3];
						}
					} else if(-this.frameData.partData[partIndex][i + 2] - 
						this.frameData.offsets[partId * 5 + 4] < top) {
						top = -this.frameData.partData[partIndex][i + 2] - 
							this.frameData.offsets[partId * 5 + 4];
					}
				}
				break;
			// Flip 0 and any value not handled above keep the unflipped left and top.
			default:
				top = minY;
				break;
			}

			box = new int[] { minX, top, width, height };
		}

		return box;
	}

	/**
	 * Only display mode 1 acts, making every slot a grayscale copy; unlike refresh, other modes
	 * change nothing.
	 */
	public void reloadSprites() {
		if(TaskData.displayMode == 1) {
			for(int i = 0; i < this.sprites.length; ++i) {
				this.sprites[i] = ImageOps.toGrayscale(ImageCache.acquire(this.spriteIds[i]));
			}
		}

	}

	/**
	 * Loads the step's duration, recounts the steps, resets pauseTimer and spends one tick at
	 * once. With pauseTimer 0, a duration d lasts d calls of advance, counting the call that
	 * entered the step; d 0 lasts one call.
	 */
	public void setFrame(int frame) {
		this.frameIndex = frame;
		if(this.frameData != null && this.frameData.frames != null) {
			if(this.frameData.wideFrames) {
				this.frameTimer = this.frameData.frames[this.animId][this.frameIndex << 2];
				this.frameCount = this.frameData.frames[this.animId].length / 4;
			} else {
				this.frameTimer = this.frameData.frames[this.animId][this.frameIndex << 1];
				this.frameCount = this.frameData.frames[this.animId].length / 2;
			}

			this.pauseTimer = this.baseDelay;
			if(this.frameTimer > 0) {
				--this.frameTimer;
			} else if(this.pauseTimer > 0) {
				--this.pauseTimer;
			}

		}
	}

	/**
	 * displayMode 1 swaps every slot for a grayscale copy. Otherwise the first pass unloads the
	 * set, and mode 0 reloads it with wideFrames false at step 0.
	 */
	public void refresh() {
		for(int i = 0; i < this.sprites.length; ++i) {
			if(TaskData.displayMode == 1) {
				this.sprites[i] = ImageOps.toGrayscale(ImageCache.acquire(this.spriteIds[i]));
			} else {
				this.unload();
			}
		}

		if(TaskData.displayMode == 0) {
			this.load(this.levelId, false);
		}

	}

	public boolean isAtFrame(int frame) {
		return this.frameIndex == frame;
	}

	// Returns true only when the animation ran past its last frame
	public boolean advance() {
		boolean done = true;
		// Each call is one tick: frameTimer runs out first, then pauseTimer, and only then does
		// frameIndex move on.
		if(this.frameTimer > 0) {
			--this.frameTimer;
		} else if(this.pauseTimer > 0) {
			--this.pauseTimer;
		} else {
			++this.frameIndex;
			// A loopMode of 0 or more chains into that animation with loopMode -1, so the new
			// animation then repeats; -2 steps back to hold the last step with its timer reloaded.
			if(this.frameIndex >= this.frameCount) {
				if(this.loopMode >= 0) {
					this.setAnimationReset(this.loopMode, (byte) -1, true);
				} else if(this.loopMode == -2) {
					--this.frameIndex;
					this.setFrame(this.frameIndex);
				} else if(this.loopMode == -1) {
					this.setFrame(0);
				}
				return done;
			}

			this.setFrame(this.frameIndex);
		}
		
		return false;
	}

	/**
	 * Also true once frameIndex has run past the end.
	 */
	public boolean isLastFrame() {
		return this.frameIndex >= this.frameCount - 1;
	}

	/**
	 * pauseTimer may still hold ticks before advance moves on.
	 */
	public boolean isFrameDone() {
		return this.frameTimer == 0;
	}

	public byte getAnimation() {
		return this.animId;
	}

	public int getFrameIndex() {
		return this.frameIndex;
	}

	public boolean isEmpty() {
		return this.frameData == null || this.frameData.hitBoxes == null;
	}

	/**
	 * Hit boxes are stored per part group and found through the current step's group entry, so
	 * steps that share a group share boxes.
	 */
	public short[] getHitBoxes() {
		return this.frameData.hitBoxes == null ? null : 
			(this.frameData.wideFrames ? 
					this.frameData.hitBoxes[this.frameData.frames[this.animId][(this.frameIndex << 2) + 1]] :
					this.frameData.hitBoxes[this.frameData.frames[this.animId][(this.frameIndex << 1) + 1]]);
	}

	/**
	 * Same lookup as getHitBoxes, for anchors.
	 */
	public short[] getAnchors() {
		return this.frameData.anchors == null ? null : 
			(this.frameData.wideFrames ?
				this.frameData.anchors[this.frameData.frames[this.animId][(this.frameIndex << 2) + 1]] :
				this.frameData.anchors[this.frameData.frames[this.animId][(this.frameIndex << 1) + 1]]);
	}
}
