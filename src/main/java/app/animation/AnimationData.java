/*
 * Holds one set's region offsets, frame steps, part layouts, hit boxes and anchors.
 */
package app.animation;

public class AnimationData {
	public int spriteCount;
	public short[][] hitBoxes;
	public short[][] anchors;

	public short[] offsets;
	public short[][] frames;
	public short[][] partData;
	
	public boolean wideFrames;
}
