/*
 * Keeps a window of visibleCount items out of itemCount, tracked by firstIndex and the focused
 * item focusIndex, and moves it with scroll and scrollBack, which either wrap or stop at the ends.
 * When the window shifts, refreshItems copies the strings or labels in itemArrays into the
 * components whose ids are in itemIndices. drawItemAt and drawItemLogged draw one component inside
 * the rectangle of the slot it currently fills, taken from the components in visibleIds, then put
 * it back.
 */
package app.menu;

import app.pet.RandomSource;
import app.ui.Graphics;

import java.util.Vector;

public class Scroller
{
  /**
   * With 0 the window moves only when focus leaves it; with 1 firstIndex is kept offset items
   * before focusIndex.
   */
  public int scrollMode;
  public int offset;
  public int barSide;
  public int barWidth;
  public int barInset;
  /**
   * Bounds of each visible slot, rebuilt by each draw call; it has 20 entries, so visibleCount
   * must not exceed 20.
   */
  private Rect2[] rects;
  private int orientation;
  public int[] visibleIds;
  public int visibleCount;
  public int firstIndex;
  public int focusIndex;
  public Vector items;
  public int[][][] pageMap;
  /**
   * true lets scrolling past either end wrap around; false stops at the first or last item.
   */
  public boolean wrapAround;
  /**
   * For visible slot k, the ids of the components that receive that item's strings or labels.
   */
  public int[][] itemIndices;
  /**
   * 1 means itemArrays holds a String[] for each item, 2 a Label[]; any other value makes
   * refreshItems do nothing.
   */
  private int itemType;
  private Vector itemArrays;
  public int axis;
  public int itemCount;
  
  /**
   * visibleIds starts as a 100-entry array from emptyArray, and the lookups below stop at the
   * first -1 entry; axis is only stored here.
   */
  public Scroller(int axis)
  {
    this.scrollMode = 0;
    this.offset = 0;
    this.barSide = 0;
    this.barWidth = 10;
    this.barInset = 2;
    this.orientation = -1;
    this.itemIndices = null;
    this.itemType = -1;
    this.itemArrays = new Vector();
    this.items = new Vector();
    this.itemCount = 0;
    this.visibleIds = null;
    this.visibleIds = RandomSource.emptyArray(this.visibleIds, 100);
    this.visibleCount = 0;
    this.rects = new Rect2[20];
    this.firstIndex = 0;
    this.focusIndex = 0;
    this.wrapAround = true;
    this.axis = axis;
    this.orientation = -1;
  }
  
  /**
   * Acts only for orientation 1. Slot k shows item (firstIndex + k) % itemCount, so with 5 items
   * and firstIndex 4 slot 1 shows item 0, and it writes as many values as the shorter of the id
   * and item arrays holds. Type 1 sets displayText on each component's existing label, while type
   * 2 replaces the label. itemCount must be above zero; each caller runs it only when itemCount
   * exceeds 1.
   */
  private void refreshItems(Component root)
  {
    int k;
    int i;
    if (this.orientation == 1)
    {
      int j;
      if (this.itemType == 1) {
        for (k = 0; k < this.visibleCount; k++)
        {
          i = k;
          j = this.itemIndices[i].length > ((String[])this.itemArrays.elementAt((this.firstIndex + i) % this.itemCount)).length ? ((String[])this.itemArrays.elementAt((this.firstIndex + i) % this.itemCount)).length : this.itemIndices[i].length;
          for (int m = 0; m < j; m++)
          {
            RandomSource.findNode(root, itemIndices[i][m]).getLabel().displayText = ((String[])this.itemArrays.elementAt((this.firstIndex + i) % this.itemCount))[m];
          }
        }
      } else if (itemType == 2){
        for (k = 0; k < this.visibleCount; k++)
        {
          i = k;
          j = this.itemIndices[i].length > ((Label[])this.itemArrays.elementAt((this.firstIndex + i) % this.itemCount)).length ? ((Label[])this.itemArrays.elementAt((this.firstIndex + i) % this.itemCount)).length : this.itemIndices[i].length;
          for (int m = 0; m < j; m++)
          {
            RandomSource.findNode(root, itemIndices[i][m]).setLabel(((Label[])this.itemArrays.elementAt((this.firstIndex + i) % this.itemCount))[m]);
          }
        }
      }
    }
  }
  
  /**
   * Only drops the references it holds; nothing is disposed.
   */
  public void release()
  {
    if (this.items != null) {
      this.items = null;
    }
    if (this.visibleIds != null) {
      this.visibleIds = null;
    }
    if (this.pageMap != null) {
      this.pageMap = null;
    }
    if (this.itemArrays != null) {
      this.itemArrays = null;
    }
    if (this.itemIndices != null) {
      this.itemIndices = null;
    }
    if (this.rects != null) {
      this.rects = null;
    }
  }
  
  /**
   * Any value other than 1 becomes -1.
   */
  public void setOrientation(int orientation)
  {
    if ((orientation == 1) || (orientation == -1)) {
      this.orientation = orientation;
    } else {
      this.orientation = -1;
    }
  }
  
  /**
   * Moves focus forward by step; with one item or none both indices reset to 0.
   */
  public void scroll(int step, Component root)
  {
    if (this.itemCount <= 1)
    {
      this.focusIndex = 0;
      this.firstIndex = 0;
    }
    else if (this.wrapAround)
    {
      if (this.scrollMode == 0)
      {
        this.focusIndex += step;
        // Passing the end wraps focus with a modulo: 5 items, focus 4 and step 1 give 0. The
        // window then starts at focus if focus is outside it.
        if (this.focusIndex >= this.itemCount)
        {
          this.focusIndex %= this.itemCount;
          if ((this.focusIndex >= this.firstIndex + this.visibleCount) || (this.focusIndex < this.firstIndex)) {
            this.firstIndex = this.focusIndex;
          }
          refreshItems(root);
        }
        else if (this.focusIndex >= this.firstIndex + this.visibleCount)
        {
          // Focus ran past the window: the window moves by the same step but stops once its last
          // slot holds the last item, so 3 visible of 8 clamps firstIndex to 5.
          this.firstIndex += step;
          if (this.firstIndex + this.visibleCount >= this.itemCount) {
            this.firstIndex = (this.itemCount - this.visibleCount);
          }
          refreshItems(root);
        }
      }
      else
      {
        if (this.scrollMode == 1)
        {
          this.focusIndex += step;
          if (this.focusIndex >= this.itemCount) {
            this.focusIndex %= this.itemCount;
          }
          // keep the focused item at a fixed distance from the first visible one
          this.firstIndex = ((this.focusIndex - this.offset < 0) ? this.itemCount + (this.focusIndex - this.offset) : this.focusIndex - this.offset);
          // A negative difference wraps once: focus 1, offset 2 and 5 items give firstIndex 4. In
          // this mode refreshItems runs on every step.
          refreshItems(root);
        }
      }
    }
    else
    {
      this.focusIndex += step;
      // Past the end focus stops on the last item and the window shows the last visibleCount
      // items: with 8 items and 3 visible, focus 9 becomes 7 and firstIndex 5.
      if (this.focusIndex >= this.itemCount)
      {
        this.focusIndex = (this.itemCount - 1);
        if (this.itemCount >= this.visibleCount) {
          this.firstIndex = (this.itemCount - this.visibleCount);
        }
        refreshItems(root);
      }
      else if (this.focusIndex >= this.firstIndex + this.visibleCount)
      {
        this.firstIndex += step;
        refreshItems(root);
      }
    }
  }
  
  /**
   * Draws the layers of one component inside the rectangle of the slot it occupies.
   */
  public void drawItemAt(int componentId, boolean highlightFocus, int[] pathIds, boolean refresh, Component root)
  {
    // The rectangles are rebuilt from the current bounds of the visibleIds components, before any
    // component is moved.
    if (this.rects != null)
    {
      this.rects = new Rect2[20];
      for (int i = 0; i < this.visibleCount; i++)
      {
        Component child = RandomSource.findNode(root, this.visibleIds[i]);
        Rect2 rect = new Rect2(child.getLeft(), child.getTop(), child.getWidth(), child.getHeight());
        this.rects[i] = rect;
      }
    }
    // position of the component among the visible ids, -1 if absent
    int i = 0;
    while (true)
    {
      if ((i >= this.visibleIds.length) || (this.visibleIds[i] == -1))
      {
        i = -1;
        break;
      }
      if (this.visibleIds[i] == componentId) {
        break;
      }
      i++;
    }
    // slots holds the visible position for each draw slot; the loop below stops at the first -1
    // entry that emptyArray leaves.
    int[] slots = RandomSource.emptyArray(null, 50);
    int m;
    int j;
    // With orientation 1 slot m pairs with visible position m, so each component draws in its own
    // place.
    if (this.orientation == 1) {
      for (m = 0; m < this.visibleCount; m++) {
        slots[m] = m;
      }
    } else if (this.orientation == -1) {
      for (m = 0; m < this.visibleCount; m++) {
        // With orientation -1 the slots count from firstIndex modulo the item count (the slot
        // count when there are fewer items), so a window past the last item wraps to item 0.
        slots[m] = ((this.firstIndex + m) % Math.max(this.itemCount, this.visibleCount));
      }
    }
    // Each slot whose value equals the component's position draws it: with firstIndex 2, 5 items
    // and 3 slots the slots hold 2, 3, 4, so the component at position 3 draws in the rectangle of
    // slot 1.
    for (j = 0; (j < slots.length) && (slots[j] != -1); j++) {
      if (i == slots[j])
      {
        Component child = RandomSource.findNode(root, componentId);
        int dx = child.getLeft() - this.rects[j].left;
        int dy = child.getTop() - this.rects[j].top;
        int width = child.getWidth();
        int height = child.getHeight();
        // dx and dy are the gap to the slot rectangle; moving by their negation and resizing puts
        // the component over the slot, and the later calls with dx, dy and the saved size put it
        // back.
        RandomSource.moveBy(child, -dx, -dy, root);
        child.setWidth(this.rects[j].width, root);
        child.setHeight(this.rects[j].height, root);
        child.drawLayers(refresh, refresh, root, pathIds);
        RandomSource.moveBy(child, dx, dy, root);
        child.setWidth(width, root);
        child.setHeight(height, root);
      }
    }
  }
  
  /**
   * Uses the same placement as drawItemAt, but calls draw with a focus flag instead of drawLayers.
   */
  public void drawItemLogged(Graphics graphics, int componentId, boolean highlightFocus, int[] pathIds, boolean refresh, Component root)
  {
    if (this.rects != null)
    {
      this.rects = new Rect2[20];
      for (int i = 0; i < this.visibleCount; i++)
      {
        Component child = RandomSource.findNode(root, this.visibleIds[i]);
        Rect2 rect = new Rect2(child.getLeft(), child.getTop(), child.getWidth(), child.getHeight());
        this.rects[i] = rect;
      }
    }
    int i = 0;
    while (true)
    {
      if ((i >= this.visibleIds.length) || (this.visibleIds[i] == -1))
      {
        i = -1;
        break;
      }
      if (this.visibleIds[i] == componentId) {
        break;
      }
      i++;
    }
    int[] slots = RandomSource.emptyArray(null, 50);
    int j;
    if (this.orientation == 1) {
      for (j = 0; j < this.visibleCount; j++) {
        slots[j] = j;
      }
    } else if (this.orientation == -1) {
      for (j = 0; j < this.visibleCount; j++) {
        slots[j] = ((this.firstIndex + j) % Math.max(this.itemCount, this.visibleCount));
      }
    }
    for (j = 0; (j < slots.length) && (slots[j] != -1); j++) {
      if (i == slots[j])
      {
        // records the steps reached so a failure can be traced
        StringBuffer trace = new StringBuffer();
        try {
          trace.append("1,");
          trace.append("2,");
          Component child = RandomSource.findNode(root, componentId);
          int dx = child.getLeft() - this.rects[j].left;
          trace.append("3,");
          int dy = child.getTop() - this.rects[j].top;
          trace.append("5,");
          int width = child.getWidth();
          trace.append("6,");
          int height = child.getHeight();
          trace.append("7,");
          RandomSource.moveBy(child, -dx, -dy, root);
          trace.append("8,");
          child.setWidth(this.rects[j].width, root);
          trace.append("a,");
          child.setHeight(this.rects[j].height, root);
          trace.append("b,");
          // The flag is true only when highlightFocus is set, there are items and the slot holds
          // focusIndex. With orientation 1 the slot's item is (firstIndex + slot) % itemCount, so
          // firstIndex 4, 5 items and slot 2 give item 1; with -1 the slot value already is the
          // item index.
          if ((highlightFocus) && (this.itemCount > 0))
          {
            trace.append("c,");
            if (this.orientation == 1)
            {
              trace.append("d,");
              if (this.focusIndex == (this.firstIndex + slots[j]) % this.itemCount)
              {
                trace.append("e,");
                child.draw(graphics, true, refresh, root, pathIds);
              }
              else
              {
                trace.append("f,");
                child.draw(graphics, false, refresh, root, pathIds);
              }
            }
            else if (this.focusIndex == slots[j])
            {
              trace.append("g,");
              child.draw(graphics, true, refresh, root, pathIds);
            }
            else
            {
              trace.append("h,");
              child.draw(graphics, false, refresh, root, pathIds);
            }
          }
          else
          {
            trace.append("i,");
            child.draw(graphics, false, refresh, root, pathIds);
          }
          trace.append("j,");
          RandomSource.moveBy(child, dx, dy, root);
          trace.append("k,");
          child.setWidth(width, root);
          trace.append("l,");
          child.setHeight(height, root);
          trace.append("m,");
        } catch (Exception ex) {
          // Prints the markers appended before the failure to standard output, then the loop goes
          // on to the next slot.
          System.out.println(trace.toString());
        }
      }
    }
  }
  
  /**
   * Mirror of scroll, moving focus back by step; with one item or none both indices reset to 0.
   */
  public void scrollBack(int step, Component root)
  {
    if (this.itemCount <= 1)
    {
      this.focusIndex = 0;
      this.firstIndex = 0;
    }
    else if (this.wrapAround)
    {
      if (this.scrollMode == 0)
      {
        this.focusIndex -= step;
        // Below 0 focus wraps from the end: 5 items and focus -1 give 4. If focus left the window,
        // firstIndex works out to focus - visibleCount + 1, which is 2 with 3 visible, putting
        // focus in the last slot.
        if (this.focusIndex < 0)
        {
          this.focusIndex = (this.itemCount + this.focusIndex % this.itemCount);
          if ((this.focusIndex >= this.firstIndex + this.visibleCount) || (this.focusIndex < this.firstIndex)) {
            this.firstIndex = (this.itemCount - this.visibleCount - (this.itemCount - this.focusIndex - 1));
          }
          refreshItems(root);
        }
        else if (this.focusIndex < this.firstIndex)
        {
          // Focus moved above the window, so the window now starts at focus.
          this.firstIndex = this.focusIndex;
          refreshItems(root);
        }
      }
      else if (this.scrollMode == 1)
      {
        this.focusIndex -= step;
        if (this.focusIndex < 0) {
          this.focusIndex = (this.itemCount + this.focusIndex % this.itemCount);
        }
        // The same offset rule as in scroll, including the single wrap of a negative difference.
        this.firstIndex = ((this.focusIndex - this.offset < 0) ? this.itemCount + (this.focusIndex - this.offset) : this.focusIndex - this.offset);
        refreshItems(root);
      }
    }
    else
    {
      this.focusIndex -= step;
      // Without wrapping, focus and window stop at item 0; moving above the window shifts it back
      // by step, clamped at 0, so firstIndex 1 with step 3 gives 0.
      if (this.focusIndex < 0)
      {
        this.focusIndex = 0;
        this.firstIndex = 0;
        refreshItems(root);
      }
      else if (this.focusIndex < this.firstIndex)
      {
        this.firstIndex = Math.max(this.firstIndex - step, 0);
        refreshItems(root);
      }
    }
  }
}
