/*
 * Keeps one static list of sprites and paints or moves them layer by layer. refreshVisibility
 * flags each layer that holds a visible sprite and records the lowest and highest such layer in
 * bounds. paint and dispatchInput then walk those layers in ascending order and act on every
 * stored sprite of a flagged layer, in slot order. bounds must exist, through initBounds, before
 * setFlagCount runs with a positive count, and visible must be longer than the highest layer used.
 */
import javax.microedition.lcdui.Graphics;

public class SpriteSet
{

    public static int       count       = 0;
    /**
     * Number of slots usable by addItem; the items array only grows.
     */
    public static int       capacity;
    public static int       flagCount   = 0;
    public static Rect      clipRect;
    public static Sprite[   ] items;
    public static boolean[ ] visible;
    /**
     * Lowest and highest visible layer from the last refreshVisibility.
     */
    public static int[      ] bounds;

    public static final void initBounds( )
    {
        bounds = new int[2];
    }

    public static final void setup( final Rect rect, final int itemCapacity, final int flags )
    {
        clipRect = rect;
        setCapacity( itemCapacity );
        setFlagCount( flags );
    }

    /**
     * Grows items while keeping existing sprites in their slots. A smaller capacity keeps the
     * larger array but limits addItem.
     */
    public static final void setCapacity( final int putcapacity )
    {
        capacity = putcapacity;

        if( items == null )
        {
            items = new Sprite[capacity];
        }
        else if( items.length < capacity )
        {
            final Sprite[] spriteArray = new Sprite[capacity];

            for( int i = 0; i < capacity; i++ )
            {
                if( i < items.length )
                    spriteArray[i] = items[i];
                else
                    spriteArray[i] = null;
            }

            items = spriteArray;
            GameManager.collectGarbage( );
        }
    }

    public static final void setFlagCount( final int newFlagCount )
    {
        flagCount = newFlagCount;

        // A flag count of zero or less leaves visible and bounds untouched.
        if( flagCount > 0 )
        {
            if( visible == null )
            {
                visible = new boolean[flagCount];
            }
            else if( visible.length < flagCount )
            {
                // A new array is only allocated when the old one is too short; otherwise the old
                // one is reused and cleared.
                visible = new boolean[flagCount];
            }
            for( int i = 0; i < visible.length; i++ )
                visible[i] = false;

            bounds[0] = 0;
            bounds[1] = 0;
        }
    }

    public static final void refreshVisibility( )
    {
        for( int i = 0; i < visible.length; i++ )
        {
            visible[i] = false;
            bounds[0] = 0;
            bounds[1] = 0;
        }

        if( count <= 0 )
            return;

        for( int i = 0; i < count; i++ )
        {
            if( items[i].visible )
            {
                final int layer = items[i].layer;

                // bounds start at 0, so the lower bound never rises above 0: with layers 2 and 5
                // visible, bounds become 0 and 5.
                if( layer < bounds[0] )
                    bounds[0] = layer;
                else if( layer > bounds[1] )
                    bounds[1] = layer;

                visible[layer] = true;
            }
        }
    }

    public static final void addItem( final Sprite item )
    {
        if( items == null || count >= capacity )
        {
            return;
        }
        items[count] = item;
        // groupId records the slot, which later addItem calls reuse after clearItems.
        item.groupId = count;
        count++;
    }

    public static final void clearItems( )
    {
        for( int i = 0; i < count; i++ )
        {
            items[i] = null;
        }
        // Later addItem calls fill slots from 0 again.
        count = 0;
    }

    public static final void dispatchInput( final int dx, final int dy )
    {
        if( dx == 0 && dy == 0 )
        {
            return;
        }

        refreshVisibility( );

        for( int j, l = bounds[0]; l <= bounds[1]; l++ )
        {
            if( visible[l] )
            {
                for( j = 0; j < count; j++ )
                {
                    // A null slot ends the scan, so sprites must be packed from slot 0.
                    if( items[j] == null )
                    {
                        break;
                    }
                    if( items[j].layer == l )
                    {
                        items[j].position.move( dx, dy );
                    }
                }
            }
        }
    }

    public static final void paint( final Graphics g )
    {
        if( bounds == null )
        {
            bounds = new int[2];
            bounds[0] = 0;
            bounds[1] = 0;
        }
        refreshVisibility( );

        // Any exception from a sprite ends painting for this pass without being reported.
        try
        {
            for( int j, l = bounds[0]; l <= bounds[1]; l++ )
            {
                if( visible[l] )
                {
                    for( j = 0; j < count; j++ )
                    {
                        if( items[j] == null )
                        {
                            break;
                        }
                        if( items[j].layer == l )
                        {
                            // The sprite's own visible flag is not checked here, only its layer's
                            // flag.
                            items[j].paint( g );
                        }
                    }
                }
            }
        }
        catch( final Exception exception )
        {
        }
    }
}
