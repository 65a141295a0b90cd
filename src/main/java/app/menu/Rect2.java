/*
 * Mutable rectangle stored as left, top, width and height. contains treats both edges as inside,
 * so a box 10 wide at left 0 accepts x from 0 to 10 inclusive.
 */
package app.menu;

public class Rect2 {
    public int left;
    public int top;
    public int width;
    public int height;

    public Rect2() {
        this.left = 0;
        this.top = 0;
        this.width = 0;
        this.height = 0;
    }

    public Rect2(int x, int y, int w, int h) {
        this.left = x;
        this.top = y;
        this.width = w;
        this.height = h;
    }

    public boolean contains(int x, int y) {
        return x >= this.left && x <= this.left + this.width && y >= this.top && y <= this.top + this.height;
    }
}
