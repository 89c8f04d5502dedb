/*
 * Draws an image, or a rectangle cut from one, onto a Graphics, and each constructor adds the new
 * sprite to SpriteSet. bounds marks the part of the image that is shown and position marks where
 * its corner goes on screen. paint clips to that area and draws only when it meets
 * SpriteSet.clipRect. initClipRect must run before any paint, because paint reuses the static
 * clipRect.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {
    
    public Rect bounds;
    public Point position;
    public static Rect clipRect;
    public Image image;
    public int anchorX = 0;
    public int anchorY = 0, layer = -1;
    public int groupId = -1;
    public boolean visible = true;
    
    public Sprite(Image source, Point position, int layer) {
	image = source;
	bounds = new Rect(0, 0, image.getWidth(), image.getHeight());
	if (position == null)
	    this.position = new Point(0, 0);
	else
	    this.position = new Point(position);
	this.layer = layer;
	SpriteSet.addItem(this);
    }
    
    /**
     * A null bounds means the whole image; a null position means (0, 0).
     */
    public Sprite(Image source, Point position, Rect bounds, int layer) {
	image = source;
	if (bounds == null)
	    this.bounds = new Rect(0, 0, image.getWidth(),
				   image.getHeight());
	else
	    this.bounds = new Rect(bounds);
	if (position == null)
	    this.position = new Point(0, 0);
	else
	    this.position = new Point(position);
	this.layer = layer;
	SpriteSet.addItem(this);
    }
    
    public Sprite(Image source, int layer) {
	image = source;
	this.position = new Point(0, 0);
	this.bounds = new Rect(0, 0, image.getWidth(), image.getHeight());
	this.layer = layer;
	SpriteSet.addItem(this);
    }
    
    public static final void initClipRect() {
	clipRect = new Rect();
    }
    
    public final void paint(Graphics g) {
	if (!visible)
	    return;
	if (image == null)
	    return;
	clipRect.set(position.x, position.y, bounds.width, bounds.height);
	if (clipRect.intersects(SpriteSet.clipRect)) {
	    g.setClip(clipRect.x, clipRect.y, clipRect.width,
		      clipRect.height);
	    // Offsetting by bounds puts its corner at position: bounds (16,0,16,16) at (40,10) draws
	    // the image at (24,10), clipped to (40,10,16,16).
	    g.drawImage(image, position.x - bounds.x, position.y - bounds.y,
			Graphics.LEFT | Graphics.TOP);
	}
    }
}
