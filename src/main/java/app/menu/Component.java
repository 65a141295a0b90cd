/*
 * Contract for menu tree nodes, implemented by Panel and Window. Geometry setters take the root so
 * an implementation can re-run snapping against it, and draw and drawLayers carry the highlight
 * and selection flags plus a path array.
 */
package app.menu;

import app.ui.Graphics;

public interface Component {
    void setLeft(int value, Component root);
    void layout(Component root);
    void setLabel(Label label);
    void draw(Graphics g, boolean highlighted, boolean selected, Component root, int[] data);
    void setVisible(boolean visible);
    void drawLayers(boolean highlighted, boolean selected, Component root, int[] data);
    void setTop(int value, Component root);
    int getId();
    void setWidth(int value, Component root);
    int getLeft();
    void setHeight(int value, Component root);
    int getTop();
    int getWidth();
    int getHeight();
    Scroller getScroller();
    Component[] getChildren();
    Label getLabel();
    int getType();
    int getParentId();
    void dispose();
}
