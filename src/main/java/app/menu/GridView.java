/*
 * Lays out and paints a grid of cells kept row-major in cells, showing a window of visibleRows by
 * visibleColumns that starts at firstRow and firstColumn. buildCells creates the cells and links
 * each one to its neighbours, with linkRows and linkColumns rewriting the links at row and column
 * ends. moveCursorByDir follows those links, and setCursor scrolls the window so the cursor stays
 * visible. draw paints the fill, the background, the cells in the window and the cursor icon,
 * while drawLayers only updates the indicators.
 */
package app.menu;

import app.ui.Graphics;

public class GridView
  implements Component
{
  private int rows;
  private int columns;
  private int spacingY;
  private int spacingX;
  private int cellHeight;
  private int cellWidth;
  private int cursorOffsetY;
  private int cursorOffsetX;
  /**
   * Column and row of the top-left cell of the visible window; draw, indexAt and the scroll
   * methods all offset positions by them.
   */
  private int firstColumn;
  /**
   * While this is 0, getWidth counts every column but draw paints no cell, because the last
   * visible column comes out as firstColumn - 1; setVisibleColumns must run before cells show.
   */
  private int visibleColumns;
  private int firstRow;
  private int visibleRows;
  private int type;
  private int top;
  private int left;
  private String label;
  private int parentId;
  private int id;
  public int fillColor;
  /**
   * Index into cells: its row is cursor / columns and its column is cursor % columns; -1 stands
   * for no cell.
   */
  private int cursor;
  /**
   * Cell (row, column) sits at columns * row + column, the formula draw uses.
   */
  Frame[] cells;
  public Indicator cursorIcon;
  public Indicator background;
  public boolean cursorShown;
  public boolean enabled;
  /**
   * wrapRows and wrapColumns are read by linkRows and linkColumns, where nonzero turns wrapping
   * on; pageRows and pageColumns equal to 1 make the scroll methods jump by whole pages. All four
   * stay 0 until their setters run.
   */
  private int wrapRows;
  private int pageColumns;
  private int wrapColumns;
  private int pageRows;
  
  public GridView()
  {
    this.enabled = true;
    
    this.label = "";
    this.top = 0;
    this.left = 0;
    this.rows = 0;
    this.columns = 0;
    this.spacingY = 0;
    this.spacingX = 0;
    this.cellHeight = 0;
    this.cellWidth = 0;
    this.cursorOffsetY = 0;
    this.cursorOffsetX = 0;
    this.firstColumn = 0;
    this.visibleColumns = 0;
    this.firstRow = 0;
    this.visibleRows = 0;
    this.type = 2;
    // parentId and id stay -1 until setParentId and setId assign them.
    this.parentId = -1;
    this.id = -1;
    this.cursor = 0;
    // An empty array, so drawLayers and dispose loop zero times before cells is assigned.
    this.cells = new Frame[0];
    this.cursorIcon = null;
    this.cursorShown = false;
    this.enabled = true;
  }
  
  public int getColumns()
  {
    return this.columns;
  }
  
  @Override
  public void setLabel(Label label) {}
  
  @Override
  public void setLeft(int left, Component root)
  {
    this.left = left;
  }
  
  public void setCellWidth(int cellWidth)
  {
    this.cellWidth = cellWidth;
  }
  
  public void attachScroller(Scroller scroller) {}
  
  @Override
  public void layout(Component root) {}
  
  @Override
  public void draw(Graphics graphics, boolean focused, boolean refresh, Component root, int[] data)
  {
    if (this.enabled)
    {
      if (graphics != null)
      {
        // The whole window area is filled with fillColor first, so the background indicator and
        // the cells draw over it.
        graphics.setColor(this.fillColor);
        graphics.fillRect(this.left, this.top, getWidth(), getHeight());
        Rect2 bounds = new Rect2(this.left, this.top, getWidth(), getHeight());
        if ((this.background != null) && (graphics != null)) {
          this.background.draw(graphics, bounds, 0);
        }
        // The window can reach past the grid, for example firstRow 4 with visibleRows 3 in a 5-row
        // grid ends at row 6, so the ends are clamped to the last real row and column before cells
        // is indexed.
        int lastRow = Math.min(getLastVisibleRow(), this.rows - 1);
        int lastColumn = Math.min(getLastVisibleColumn(), this.columns - 1);
        for (int i = this.firstRow; i <= lastRow; i++) {
          for (int j = this.firstColumn; j <= lastColumn; j++)
          {
            // Positions are relative to the window: left 10, spacingX 2, cellWidth 20, firstColumn
            // 1 and j 3 give x = 10 + 2 + 2 * 22 = 56.
            Rect2 cellRect = new Rect2(this.left + this.spacingX + (j - this.firstColumn) * (this.spacingX + this.cellWidth), this.top + this.spacingY + (i - this.firstRow) * (this.spacingY + this.cellHeight), this.cellWidth, this.cellHeight);
            Indicator indicator = this.cells[(this.columns * i + j)].indicator;
            if ((indicator != null) && (graphics != null)) {
              indicator.draw(graphics, cellRect, 0);
            }
          }
        }
        // The cursor rectangle is moved by cursorOffsetX and cursorOffsetY, and it takes the size of
        // the whole grid rather than one cell.
        Rect2 cursorRect = new Rect2(this.left + this.spacingX + (this.cursor % this.columns - this.firstColumn) * (this.spacingX + this.cellWidth) + this.cursorOffsetX, this.top + this.spacingY + (this.cursor / this.columns - this.firstRow) * (this.spacingY + this.cellHeight) + this.cursorOffsetY, getWidth(), getHeight());
        if ((this.cursorShown) && (this.cursorIcon != null) && (graphics != null)) {
          this.cursorIcon.draw(graphics, cursorRect, 0);
        }
      }
    }
  }
  
  @Override
  public void setVisible(boolean visible)
  {
    this.enabled = visible;
  }
  
  @Override
  public void drawLayers(boolean focused, boolean refresh, Component root, int[] data)
  {
    // Unlike draw, this checks neither enabled nor the window: every cell's indicator is updated,
    // visible or not, and the cursor icon only while cursorShown.
    if (this.background != null) {
      this.background.update();
    }
    for (int i = 0; i < this.cells.length; i++) {
      if (this.cells[i].indicator != null) {
        this.cells[i].indicator.update();
      }
    }
    if ((this.cursorShown) && (this.cursorIcon != null)) {
      this.cursorIcon.update();
    }
  }
  
  /**
   * Follows one link stored in the current cell: direction 0 reads getLeft, 1 getTop, 2 getWidth
   * and 3 getHeight, which linkColumns and linkRows set at column and row ends to the cell above,
   * below, to the left and to the right. Returns false and keeps the target at the cursor when the
   * cell's state is not 1, the link points back at the cursor or the direction is outside 0 to 3;
   * setCursor runs in every case, repeating the scroll checks.
   */
  public boolean moveCursorByDir(byte direction)
  {
    boolean moved = true;
    int target = getCursor();
    if (direction == 0)
    {
      if ((this.cells[this.cursor].getState() == 1) && (target != this.cells[this.cursor].getLeft())) {
        target = this.cells[this.cursor].getLeft();
      } else {
        moved = false;
      }
    }
    else if (direction == 1)
    {
      if ((this.cells[this.cursor].getState() == 1) && (target != this.cells[this.cursor].getTop())) {
        target = this.cells[this.cursor].getTop();
      } else {
        moved = false;
      }
    }
    else if (direction == 2)
    {
      if ((this.cells[this.cursor].getState() == 1) && (target != this.cells[this.cursor].getWidth())) {
        target = this.cells[this.cursor].getWidth();
      } else {
        moved = false;
      }
    }
    else if ((direction == 3) && (this.cells[this.cursor].getState() == 1) && (target != this.cells[this.cursor].getHeight()))
    {
      target = this.cells[this.cursor].getHeight();
    }
    else
    {
      moved = false;
    }
    setCursor(target);
    return moved;
  }
  
  /**
   * For every row it finds the first and last cells with state 1 and stores neighbour indices in
   * them. Without wrapRows each end points to itself; with it, the first points to the nearest
   * active cell before it, the last to the nearest active cell after it, both wrapping over the
   * whole grid.
   */
  public void linkRows(Frame[] frames, int columnCount, int rowCount)
  {
    for (int i = 0; i != rowCount; i++)
    {
      // Placeholders: the scan replaces first and last only while each still reports state 0, so
      // the first active cell from each end wins.
      Frame first = new Frame(-1, (byte) 0, 0, 0, 0, 0, 0);
      Frame last = new Frame(-1, (byte) 0, 0, 0, 0, 0, 0);
      int lastPos = -1;
      int firstPos = -1;
      for (int j = 0; j != columnCount; j++)
      {
        if ((first.getState() == 0) && (frames[(i * columnCount + j)].getState() == 1))
        {
          first = frames[(i * columnCount + j)];
          firstPos = i * columnCount + j;
        }
        // The same pass scans from the right end: j 0 checks (i + 1) * columnCount - 1, the last
        // cell of row i.
        if ((last.getState() == 0) && (frames[((i + 1) * columnCount - j - 1)].getState() == 1))
        {
          last = frames[((i + 1) * columnCount - j - 1)];
          lastPos = (i + 1) * columnCount - j - 1;
        }
      }
      if (first.getState() == 1) {
        if (this.wrapRows == 0)
        {
          first.setWidth(firstPos);
          last.setHeight(lastPos);
        }
        else
        {
          // wrap to the nearest active frame before the first one
          int prev = -1;
          // Walks backwards from firstPos, wrapping below 0 to the end of the grid, and reaches
          // firstPos itself last, so a lone active cell links to itself; with 3 columns, 2 rows
          // and firstPos 3 it tries 2, 1, 0, 5, 4, 3.
          for (int n = 0; n != frames.length; n++)
          {
            int pos = firstPos - n - 1;
            if (pos < 0) {
              pos += columnCount * rowCount;
            }
            if ((prev == -1) && (frames[pos].getState() == 1)) {
              prev = pos;
            }
          }
          first.setWidth(prev);
          // wrap to the nearest active frame after the last one
          int next = -1;
          // The same walk forwards from lastPos, wrapping past the end to 0: lastPos 5 in a 6-cell
          // grid tries 0, 1, 2, 3, 4, 5.
          for (int n = 0; n != frames.length; n++)
          {
            int pos = lastPos + n + 1;
            if (pos >= columnCount * rowCount) {
              pos -= columnCount * rowCount;
            }
            if ((next == -1) && (frames[pos].getState() == 1)) {
              next = pos;
            }
          }
          last.setHeight(next);
        }
      }
    }
  }
  
  /**
   * Same linking by column, scanning top to bottom. With wrapColumns set the ends wrap to the
   * nearest active cell in the same column, going past the top or bottom row.
   */
  public void linkColumns(Frame[] frames, int columnCount, int rowCount)
  {
    for (int i = 0; i != columnCount; i++)
    {
      Frame first = new Frame(-1, (byte) 0, 0, 0, 0, 0, 0);
      Frame last = new Frame(-1, (byte) 0, 0, 0, 0, 0, 0);
      int lastPos = -1;
      int firstPos = -1;
      for (int j = 0; j != rowCount; j++)
      {
        // Cells of column i lie columnCount apart: column 1 of a 3-column, 3-row grid is 1, 4, 7.
        if ((first.getState() == 0) && (frames[(i + j * columnCount)].getState() == 1))
        {
          first = frames[(i + j * columnCount)];
          firstPos = i + j * columnCount;
        }
        if ((last.getState() == 0) && (frames[(i + (rowCount - j - 1) * columnCount)].getState() == 1))
        {
          last = frames[(i + (rowCount - j - 1) * columnCount)];
          lastPos = i + (rowCount - j - 1) * columnCount;
        }
      }
      if (first.getState() == 1) {
        if (this.wrapColumns == 0)
        {
          first.setLeft(firstPos);
          last.setTop(lastPos);
        }
        else
        {
          // Steps up one row at a time in the same column, wrapping from row 0 to the bottom row
          // and reaching firstPos itself after rowCount steps. The lookups multiply by the field
          // columns, which buildCells also passes as columnCount.
          int column = firstPos % columnCount;
          int prev = -1;
          for (int n = 0; n != rowCount; n++)
          {
            int row = firstPos / columnCount - 1 - n;
            if (row < 0) {
              row += rowCount;
            }
            if ((prev == -1) && (frames[(this.columns * row + column)].getState() == 1)) {
              prev = this.columns * row + column;
            }
          }
          first.setLeft(prev);
          column = lastPos % columnCount;
          int next = -1;
          for (int n = 0; n != rowCount; n++)
          {
            // Steps down: lastPos 7 with 3 columns and 3 rows tries rows 0, 1, 2 of column 1, that
            // is 1, 4, 7.
            int row = lastPos / columnCount + 1 + n;
            if (row >= rowCount) {
              row -= rowCount;
            }
            if ((next == -1) && (frames[(this.columns * row + column)].getState() == 1)) {
              next = this.columns * row + column;
            }
          }
          last.setTop(next);
        }
      }
    }
  }
  
  /**
   * Cell i gets, in this order, the indices one row up, one row down, one left and one right: with
   * 4 columns cell 5 gets 1, 9, 4, 6. Edge cells get values off the grid or in the next row, such
   * as -3 up for cell 1 or 4 right for cell 3.
   */
  public Frame[] createCells(int columnCount, int rowCount)
  {
    Frame[] frames = new Frame[columnCount * rowCount];
    for (int i = 0; i != columnCount * rowCount; i++) {
      frames[i] = new Frame(i - columnCount, i + columnCount, i - 1, i + 1);
    }
    return frames;
  }
  
  /**
   * The same size as createCells, but each frame comes from the no-argument constructor, with no
   * neighbour indices passed.
   */
  public Frame[] createEmptyCells(int columnCount, int rowCount)
  {
    Frame[] frames = new Frame[columnCount * rowCount];
    for (int i = 0; i != columnCount * rowCount; i++) {
      frames[i] = new Frame();
    }
    return frames;
  }
  
  public int getRows()
  {
    return this.rows;
  }
  
  public void setCellHeight(int cellHeight)
  {
    this.cellHeight = cellHeight;
  }
  
  @Override
  public void setTop(int top, Component root)
  {
    this.top = top;
  }
  
  @Override
  public int getId()
  {
    return this.id;
  }
  
  public void setSpacingX(int spacingX)
  {
    this.spacingX = spacingX;
  }
  
  /**
   * setWidth and setHeight are ignored: the size always comes from the cell, spacing and visible
   * counts, see getWidth and getHeight.
   */
  @Override
  public void setWidth(int width, Component root) {}
  
  /**
   * Returns the cell under the point, or -1 when the point falls in a gap or at the edge of a
   * cell: cellWidth 10 and spacingX 2 give the remainder 4 for x - left = 16, so column 1 of the
   * visible window, which starts at firstRow and firstColumn.
   */
  public int indexAt(int x, int y)
  {
    int index = -1;
    int column;
    // A point left of or above the grid gives a remainder of 0 or less, so it also returns -1.
    if ((x - this.left) % (this.cellWidth + this.spacingX) > this.spacingX) {
      column = (x - this.left) / (this.cellWidth + this.spacingX);
    } else {
      column = -1;
    }
    int row;
    if ((y - this.top) % (this.cellHeight + this.spacingY) > this.spacingY) {
      row = (y - this.top) / (this.cellHeight + this.spacingY);
    } else {
      row = -1;
    }
    if ((column >= 0) && (row >= 0)) {
      // The window-relative column and row become a cells index by adding firstColumn and
      // firstRow.
      index = this.columns * (row + this.firstRow) + column + this.firstColumn;
    }
    return index;
  }
  
  @Override
  public int getLeft()
  {
    return this.left;
  }
  
  public void setSpacingY(int spacingY)
  {
    this.spacingY = spacingY;
  }
  
  @Override
  public void setHeight(int height, Component root) {}
  
  public void setColumns(int columns)
  {
    this.columns = columns;
  }
  
  @Override
  public int getTop()
  {
    return this.top;
  }
  
  public void setRows(int rows)
  {
    this.rows = rows;
  }
  
  @Override
  public int getWidth()
  {
    // The width covers the window only, with a gap before each column and one after the last:
    // cellWidth 20, spacingX 2 and 3 visible columns give 22 * 3 + 2 = 68.
    if ((this.visibleColumns > 0) && (this.visibleColumns <= this.columns)) {
      return (this.cellWidth + this.spacingX) * this.visibleColumns + this.spacingX;
    }
    return (this.cellWidth + this.spacingX) * this.columns + this.spacingX;
  }
  
  /**
   * The count is checked against the current columns, so setColumns must come first; 0, a negative
   * count or more than columns selects all columns.
   */
  public void setVisibleColumns(int visibleColumns)
  {
    if ((visibleColumns > 0) && (visibleColumns <= this.columns)) {
      this.visibleColumns = visibleColumns;
    } else {
      this.visibleColumns = this.columns;
    }
  }
  
  @Override
  public int getHeight()
  {
    if ((this.visibleRows > 0) && (this.visibleRows <= this.rows)) {
      return (this.cellHeight + this.spacingY) * this.visibleRows + this.spacingY;
    }
    return (this.cellHeight + this.spacingY) * this.rows + this.spacingY;
  }
  
  @Override
  public Scroller getScroller()
  {
    return null;
  }
  
  public void setVisibleRows(int visibleRows)
  {
    if ((visibleRows > 0) && (visibleRows <= this.rows)) {
      this.visibleRows = visibleRows;
    } else {
      this.visibleRows = this.rows;
    }
  }
  
  @Override
  public Component[] getChildren()
  {
    return null;
  }
  
  public void setFirstColumn(int firstColumn)
  {
    this.firstColumn = firstColumn;
  }
  
  @Override
  public Label getLabel()
  {
    return null;
  }
  
  public void setFirstRow(int firstRow)
  {
    this.firstRow = firstRow;
  }
  
  @Override
  public int getType()
  {
    return this.type;
  }
  
  /**
   * Makes row the last visible row: visibleRows 3 and row 5 give firstRow 3, showing rows 3 to 5.
   */
  public void ensureRowVisible(int row)
  {
    this.firstRow = (row - this.visibleRows + 1);
  }
  
  @Override
  public int getParentId()
  {
    return this.parentId;
  }
  
  /**
   * Column counterpart: makes column the last visible column.
   */
  public void ensureColumnVisible(int column)
  {
    this.firstColumn = (column - this.visibleColumns + 1);
  }
  
  /**
   * Disposes the icons and each cell, then drops the references; cells becomes null, so draw and
   * drawLayers must not run afterwards.
   */
  @Override
  public void dispose()
  {
    if (this.cursorIcon != null)
    {
      this.cursorIcon.dispose();
      this.cursorIcon = null;
    }
    if (this.background != null)
    {
      this.background.dispose();
      this.background = null;
    }
    int i;
    if (this.cells != null)
    {
      for (i = 0; i < this.cells.length; i++) {
        if (this.cells[i] != null)
        {
          this.cells[i].dispose();
          this.cells[i] = null;
        }
      }
      this.cells = null;
    }
  }
  
  public void setCursorOffsetX(int cursorOffsetX)
  {
    this.cursorOffsetX = cursorOffsetX;
  }
  
  /**
   * With visibleRows 0 this is firstRow - 1, so the window holds no row.
   */
  public int getLastVisibleRow()
  {
    return this.firstRow + this.visibleRows - 1;
  }
  
  public void setCursorOffsetY(int cursorOffsetY)
  {
    this.cursorOffsetY = cursorOffsetY;
  }
  
  public int getLastVisibleColumn()
  {
    return this.firstColumn + this.visibleColumns - 1;
  }
  
  public void setWrapRows(int wrapRows)
  {
    this.wrapRows = wrapRows;
  }
  
  public void setWrapColumns(int wrapColumns)
  {
    this.wrapColumns = wrapColumns;
  }
  
  /**
   * The order matters: createCells gives the default links, then linkRows and linkColumns
   * overwrite the end links of active cells. The array is returned, not stored in cells.
   */
  public Frame[] buildCells()
  {
    Frame[] frames = createCells(getColumns(), getRows());
    linkRows(frames, getColumns(), getRows());
    linkColumns(frames, getColumns(), getRows());
    return frames;
  }
  
  public int getCursor()
  {
    return this.cursor;
  }
  
  public void setPageColumns(int pageColumns)
  {
    this.pageColumns = pageColumns;
  }
  
  /**
   * With pageRows 1 the window jumps by whole pages: cursor row 7 and visibleRows 3 give firstRow
   * 6. Otherwise it scrolls only as far as needed, putting the row at the top when it is above the
   * window and at the bottom when below. columns, and in page mode visibleRows, must be nonzero
   * because they are divisors.
   */
  public void scrollRowIntoView() {
    int i = this.cursor / this.columns;
    if (this.pageRows == 1) {
      this.firstRow = (i / this.visibleRows * this.visibleRows);
    } else if (i < this.firstRow) {
      this.firstRow = i;
    } else if (i > getLastVisibleRow()) {
      ensureRowVisible(i);
    }
  }
  
  public void setPageRows(int pageRows)
  {
    this.pageRows = pageRows;
  }
  
  /**
   * Column counterpart; with pageColumns 1, column 5 and 2 visible columns give firstColumn 4.
   */
  public void scrollColumnIntoView() {
    int i = this.cursor % this.columns;
    if (this.pageColumns == 1) {
      this.firstColumn = (i / this.visibleColumns * this.visibleColumns);
    } else if (i < this.firstColumn) {
      this.firstColumn = i;
    } else if (i > getLastVisibleColumn()) {
      ensureColumnVisible(i);
    }
  }
  
  public void setId(int id)
  {
    this.id = id;
  }
  
  /**
   * With cells null, or an index below -1 or at least cells.length, the cursor stays as it was and
   * no error is raised.
   */
  public void setCursor(int cursor) {
    // Accepts -1 (no cell) as well as the real indices. After a change to a real index both
    // scroll checks run, so the window follows the cursor; -1 leaves the window where it is.
    if ((this.cells != null) && (cursor > -2) && (cursor < this.cells.length)) {
      this.cursor = cursor;
      if (cursor >= 0) {
        scrollRowIntoView();
        scrollColumnIntoView();
      }
    }
  }
  
  public void setParentId(int parentId)
  {
    this.parentId = parentId;
  }
}
