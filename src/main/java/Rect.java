/**
 * A mutable integer rectangle with a cached bottom edge; every constructor and mutator goes
 * through set, which recomputes bottom, so writing y or height directly would leave bottom out of
 * step.
 */
public class Rect {
    
    public int x, y, width, height;
    /**
     * Always y + height.
     */
    public int bottom;
    
    public Rect() {
    }
    
    public Rect(int x, int y, int width, int height) {
	set(x, y, width, height);
    }
    
    public Rect(Rect other) {
	set(other.x, other.y, other.width, other.height);
    }
    
    public final void set(int x, int y, int width, int height) {
	this.x = x;
	this.y = y;
	this.width = width;
	this.height = height;
	this.bottom = y + height;
    }
    
    public final void moveTo(int x, int y) {
	set(x, y, width, height);
    }
    
    /**
     * Edges are exclusive: rectangles that only touch, such as x 0 width 10 and x 10 width 5, do
     * not intersect.
     */
    public final boolean intersects(Rect other) {
	return (x < other.x + other.width && other.x < x + width
		&& y < other.y + other.height && other.y < y + height);
    }
    
    /**
     * Cuts this rectangle down to its overlap with other; false when nothing is left.
     */
    public final boolean clipTo(Rect other) {
	int right = Math.min(x + width, other.x + other.width);
	int bottomEdge = Math.min(y + height, other.y + other.height);
	int left = Math.max(x, other.x);
	int top = Math.max(y, other.y);
	// When the overlap is empty, the rectangle is left unchanged.
	if (right <= left || bottomEdge <= top)
	    return false;
	set(left, top, right - left, bottomEdge - top);
	return true;
    }
}
