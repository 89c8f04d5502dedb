/**
 * A mutable integer x, y pair: the copy constructor takes another point's values, set overwrites
 * both and move adds a delta.
 */
public class Point {
    
    public int x, y;
    
    public Point() {
    }
    
    public Point(int x, int y) {
	this.x = x;
	this.y = y;
    }
    
    public Point(Point other) {
	this(other.x, other.y);
    }
    
    public final void set(int x, int y) {
	this.x = x;
	this.y = y;
    }
    
    public final void move(int dx, int dy) {
	x += dx;
	y += dy;
    }
}
