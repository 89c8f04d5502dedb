/*
 * Renders byte strings with a strip-image font: each glyph is drawn by clipping to one cell and
 * shifting the whole image so that glyph's column lands at the pen. Printable ASCII glyphs use
 * per-font pairs in glyphInfo, and 22 extra characters use a row of the static xPositions and
 * advanceTable picked in the constructor. drawLines wraps text with findWrapIndex, or reads breaks
 * that splitLines cached earlier, copies each line into lineBuffer and hands it to drawText.
 * drawText also handles newline, tab spreading and centring, using measureLine and countTabs.
 * initClip must run before drawText, which reuses the shared static clip.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BitmapFont
{
    public Image     image			= null;
    /**
     * Pairs per glyph starting at byte 32: index (c-32)*2 is the glyph's x in the image and the
     * next entry is its advance. Index 0 doubles as lineHeight, since the space glyph is never
     * drawn.
     */
    public short[   ] glyphInfo	= null;

    /**
     * Copied from glyphInfo[0]; every row step, wrap step and clip cell uses it.
     */
    public int         lineHeight;

    /**
     * Line start indexes filled by splitLines. Index 99 is reserved for the text length in cached
     * mode, so at most 99 starts fit.
     */
    public short[    ] lineStarts	= null;
    /**
     * Holds one NUL-terminated line for drawText, so a copied line must stay under 100 bytes
     * including the terminator.
     */
    public byte[     ] lineBuffer	= null;
    /**
     * True when drawLines reads breaks from lineStarts instead of wrapping as it draws.
     */
    public boolean	  cachedLayout	= false;

    /**
     * Shared scratch rectangle for drawText; it stays null until initClip runs.
     */
    public static Rect	clip;

    public static final void initClip( )
    {
        clip = new Rect( );
    }

    public static short[    ] widthTable;
    public static short[    ] offsetTable;

    /**
     * Per-font row of x positions inside the image for the 22 extra characters, in the order of
     * the lookup string in drawText.
     */
    public static final int[][ ] xPositions =
    {
        {
            420, 422, 427, 433, 439, 444, 449, 455, 461, 467, 472, 477, 482,
            487, 492, 497, 502, 505, 510, 515, 520, 525
        }, {
            402, 403, 407, 413, 419, 425, 431, 437, 443, 448, 453, 458, 463,
            468, 473, 478, 483, 485, 490, 495, 500, 505
        }
    };

    /**
     * Advance widths for the same 22 characters; the row is picked together with the xPositions
     * row.
     */
    public static final int[][ ] advanceTable =
    {
        {
            2, 5, 6, 6, 5, 5, 6, 6, 6, 5, 5, 5, 5, 5, 5, 5, 3, 5, 5, 5, 5, 5
        }, {
            1, 4, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 2, 5, 5, 5, 5, 5
        }
    };

    private int[             ] glyphOffsets;
    private int[             ] glyphAdvances;
	
    /**
     * xOffsetIndex selects row 0 or 1 of both extra-glyph tables. glyphInfo must be non-empty,
     * since its first entry becomes lineHeight.
     */
    public BitmapFont( final int imageIndex, final short[ ] glyphInfo, final int xOffsetIndex)
    {
        image		= ResourceLoader.frameImages[imageIndex];
        this.glyphInfo	= glyphInfo;
        lineHeight	= this.glyphInfo[0];
        lineStarts	= new short[100];
        lineBuffer   = new byte[100 ];
        this.glyphOffsets   = xPositions[xOffsetIndex ];
        this.glyphAdvances = advanceTable[xOffsetIndex];
    }
	
	/**
	 * Draws b from (x, y) relative to clipRect, keeping each glyph inside clipRect. Bytes are only
	 * handled while the current row overlaps clipRect vertically.
	 */
	public static final void drawText( final Graphics g, final byte[ ] b, final int x, final int y, final Rect clipRect, final BitmapFont font )
	{
		if( font.image == null || font.glyphInfo == null )
			return;

		// Cleared at the first tab, so only one tab in the whole call gets the remainder, not one
		// per line.
		boolean flag		= true;
		int penY		= clipRect.y + y;
		int penX		= clipRect.x + x;
		final int length	= ByteStrings.length( b );
		int glyphId		= 0;
		int lineStart		= 0;

		for(int idx=0; idx < length; ++idx )
		{
			if( penY + font.lineHeight >= clipRect.y && penY <= clipRect.bottom )
			{
				glyphId = b[idx];
				
				// Byte -96 (0xA0) is drawn as a plain space.
				if( glyphId == -96 )
					glyphId = 32;
				
				final int glyphOffset = (glyphId - 32) * 2;
				
				// Only bytes with a glyphInfo pair take this branch. Control bytes and bytes above
				// 127, which are negative here, fall through to the cases below.
				if( glyphOffset >= 0 && glyphOffset < font.glyphInfo.length )
				{					
					final short advanceWidth = font.glyphInfo[ glyphOffset + 1 ];
					
					// Spaces only advance the pen; glyphInfo[0] is the line height, not a source
					// x.
					if( glyphId != 32 )
					{
						clip.set( penX, penY, advanceWidth, font.lineHeight );

						if( clip.clipTo( clipRect ) )
						{
							g.setClip( clip.x, clip.y, clip.width, clip.height );
							// The image is shifted left by the glyph's source x, so only that
							// glyph shows through the clip cell.
							g.drawImage( font.image, penX - font.glyphInfo[glyphOffset], penY, Graphics.TOP | Graphics.LEFT );
						}
					}
					
					// One spacing pixel follows each glyph, matching measureLine.
					penX += advanceWidth + 1;
					
				}
				else if( glyphId == 10 )
				{
					penX = clipRect.x + x;
					penY += font.lineHeight;
					// Tab spreading and centring measure the row from here.
					lineStart = idx + 1;
				}
				else if( glyphId == 9 )
				{
					// Tabs share the free width of the row. With space 100, text 70 and 4 tabs,
					// each tab adds 7 and the first adds 2 more. The current tab lies inside the
					// counted range, so tabCount is at least 1.
					final int textWidth = measureLine( b, lineStart, font );
					final int tabCount = countTabs( b, lineStart, font );
					final int space = clipRect.width - x;
					
					penX += ( space - textWidth ) / tabCount;

					// the remainder goes to the first tab only
					if( flag )
					{
						penX += ( space - textWidth ) % tabCount;
						flag = false;
					}
				}
				else if( glyphId == 13 )
				{
					// A carriage return centres the rest of the row: with space 120 and text 60,
					// the pen moves 30 right. Less than 2 pixels of slack leaves the pen where it
					// is.
					final int textWidth = measureLine( b, lineStart, font );
					final int space  = clipRect.width - x;
					
					if( space - textWidth > 1 )
						penX += ( space - textWidth ) / 2;
				}
				else
				{
					final String s = "\u00a1\u00bf\u00c1\u00c4\u00c8\u00c9\u00d3\u00da\u00df\u00e0\u00e1\u00e4\u00e7\u00e8\u00e9\u00ea\u00ed\u00f3\u00f6\u00f9\u00fa\u00fc";
					// The byte is looked up as an unsigned character in the 22-entry extra table.
					final int charIndex = s.indexOf( ( char )( glyphId & 255 ) );
					
					if( charIndex != -1 )
					{						
						final int width = font.glyphAdvances[charIndex];
						clip.set( penX, penY, width, font.lineHeight );
						
						if( clip.clipTo( clipRect ) )
						{
							g.setClip( clip.x, clip.y, clip.width, clip.height );
							g.drawImage( font.image, penX - font.glyphOffsets[charIndex], penY, Graphics.TOP | Graphics.LEFT );
						}
						
						penX += width + 1;
					}
					else
					{
						// Unknown bytes are reported on the console and take no width.
						System.out.println( "Char not found :- " + ( char )glyphId + ", " +
													( glyphId & 255 ) );
					}
				}
			}
		}
	}

    // startLine -1 only caches the line breaks, -2 draws from the cached ones.
    // Returns bit 1 when the text starts above the rect and bit 2 when it runs past its bottom.
    public static final byte drawLines( final Graphics g, final byte[ ] b, final int x, final int y, final Rect rect,
                                 final int startLine, final BitmapFont font )
    {
        final int maxWidth = rect.width - x;
        int posY = y;
        int posX = x;
        int length = 0;
        boolean isStartTab = false;
        boolean hasBackground = false;
        int lineIndex = 0;
        final int   carriageReturn = 13;
        final int   backSpace = 8;
        int lineStart = 0;
        int lineEnd = 0;
        int lastLineLeft = 0;
        byte result = 0;

        lineIndex = Math.abs( posY / font.lineHeight );

        if( startLine == -1 )
        {
            splitLines( b, rect.width, font );
            lastLineLeft = 0;
            font.cachedLayout = true;
            // The text length goes in the reserved slot, and mode -2 stops at it.
            font.lineStarts[99] = ( short )ByteStrings.length( b );
            return 0;
        }

        if( startLine == -2 )
        {
            font.cachedLayout = true;
            length = font.lineStarts[99];
            lineStart = font.lineStarts[0];
            posY = posY % font.lineHeight;
        }
        else
        {
            font.cachedLayout = false;
            length = ByteStrings.length( b );
        }

        // When more than a row lies above the top, drawing starts at a stored break; lineStarts is
        // read here even outside cached mode.
        if( posY < -font.lineHeight )
            lineStart = font.lineStarts[lineIndex];
        else
            lineStart = 0;

        // A leading 13 and/or 8, in either order, are flags for the whole text and are skipped. 13
        // centres every line, and 8 draws a black band behind the text with an outline.
        if( b[0] == carriageReturn )
        {
            isStartTab = true;

            if( lineStart == 0 )
                lineStart++;

            if( b[1] == backSpace )
            {
                hasBackground = true;

                if( lineStart == 1 )
                    lineStart++;
            }
        }
        else if( b[0] == backSpace )
        {
            hasBackground = true;

            if( lineStart == 0 )
                lineStart++;

            if( b[1] == carriageReturn )
            {
                isStartTab = true;

                if( lineStart == 1 )
                    lineStart++;
            }
        }

        final Rect clip = new Rect( );

        // Adds half a row of black padding above the first line.
        if( hasBackground )
        {
            g.setColor( 0 );
            clip.set( rect.x + posX, rect.y + posY, rect.width, font.lineHeight / 2 );

            if( clip.clipTo( rect ) )
            {
                g.setClip( clip.x, clip.y, clip.width, clip.height );
                g.fillRect( rect.x + posX, rect.y + posY, rect.width, font.lineHeight / 2 );
            }

            posY += font.lineHeight / 2;
        }

        do
        {
            // Each line's width budget is the rect width minus the x offset.
            if( !font.cachedLayout )
            {
                lastLineLeft = rect.width - posX;
                lineEnd = findWrapIndex( b, lineStart, lastLineLeft, font );
            }
            else
            {
                lineStart = font.lineStarts[lineIndex];
                lineIndex++;
                // Each cached start follows the previous break byte, so the line ends one byte
                // before the next start.
                lineEnd = font.lineStarts[lineIndex] - 1;
            }

            System.arraycopy( b, lineStart, font.lineBuffer, 0, lineEnd - lineStart );
            // The NUL ends the line for drawText, measureLine and countTabs.
            font.lineBuffer[lineEnd - lineStart] = 0;

            if( hasBackground )
            {
                g.setColor( 0 );
                clip.set( rect.x + posX, rect.y + posY, rect.width, font.lineHeight );

                if( clip.clipTo( rect ) )
                {
                    g.setClip( clip.x, clip.y, clip.width, clip.height );
                    g.fillRect( rect.x + posX, rect.y + posY, rect.width, font.lineHeight );
                }
            }

            if( isStartTab )
                ByteStrings.insertChar( font.lineBuffer, 0, ( byte )carriageReturn );

            drawText( g, font.lineBuffer, posX, posY, rect, font );

            // Skips the break byte, a space or newline, that ended the line.
            lineStart = lineEnd;
            lineStart++;
            posY += font.lineHeight;
        }
        while( posY <= rect.height && lineEnd < length );

        if( hasBackground )
        {
            g.setColor( 0 );
            clip.set( rect.x + posX, rect.y + posY, rect.width, font.lineHeight / 2 );

            if( clip.clipTo( rect ) )
            {
                g.setClip( clip.x, clip.y, clip.width, clip.height );
                g.fillRect( rect.x + posX, rect.y + posY, rect.width, font.lineHeight / 2 );
            }

            posY += font.lineHeight / 2;
            // Draws the closing band, then a light outline around everything drawn from y to the
            // final posY.
            g.setColor( 240, 240, 240 );
            clip.set( rect.x + x, rect.y + y, rect.width, posY );

            if( clip.clipTo( rect ) )
            {
                g.setClip( clip.x, clip.y, clip.width + 1, clip.height + 1 );
                g.drawRect( rect.x, rect.y, rect.width, posY );
            }
        }

        if( y < 0 )
            result |= 1;

        // posY already includes the row after the last line drawn.
        if( posY > rect.height )
            result |= 2;

        return result;
    }

    /**
     * Pixel width from index start of b up to the next newline or NUL. ASCII glyphs count their
     * advance plus one spacing pixel; extra glyphs count only their advance.
     */
    public static final int measureLine( final byte[] b, final int start, final BitmapFont font )
    {
        int w = 0;
        final int tab = 0;
        int lastGlyph = 0;
        int lastSpace = 32;
        final int charIndex = 0;
        final int glyphOffset = 0;
        final int len = ByteStrings.length( b );
        for( int i = start; i < len; ++i )
        {
            lastGlyph = b[i];
            if( lastGlyph == -96 )
                lastGlyph = 32;

            // Bytes with no glyph pair, such as 9 and 13, add nothing unless they are extra
            // characters.
            final int tmp = ( lastGlyph - 32 ) * 2;
            if( tmp >= 0 && tmp < font.glyphInfo.length )
            {
                w += font.glyphInfo[tmp + 1] + 1;
            }
            else
            {
                if( lastGlyph == 10 || lastGlyph == 0 )
                    return w;

                String s = "\u00a1\u00bf\u00c1\u00c4\u00c8\u00c9\u00d3\u00da\u00df\u00e0\u00e1\u00e4\u00e7\u00e8\u00e9\u00ea\u00ed\u00f3\u00f6\u00f9\u00fa\u00fc";
                final int charIndex2 = s.indexOf( ( char )( lastGlyph & 255 ) );
                if( charIndex2 != -1 )
                    w += font.glyphAdvances[charIndex2];
            }
        }
        return w;
    }

    /**
     * Fills font.lineStarts with the start of each wrapped line for width x, skipping the leading
     * 13/8 flags the way drawLines does. The last entry is one past the final break, so each line
     * ends one byte before the next entry.
     */
    public static final void splitLines( final byte [ ] b, final int x, final BitmapFont font )
    {
        int lineStart = 0;
        int lineEnd = 0;
        int lineIndex = 0;
        final int   carriageReturn = 13;
        final int   backSpace = 8;

        if( b[0] == carriageReturn )
        {
            if( lineStart == 0 )
                lineStart++;

            if( b[1] == backSpace )
            {
                if( lineStart == 1 )
                    lineStart++;
            }
        }
        else if( b[0] == backSpace )
        {
            if( lineStart == 0 )
                lineStart++;

            if( b[1] == carriageReturn )
            {
                if( lineStart == 1 )
                    lineStart++;
            }
        }

        do
        {
            final int currentX = x;
            lineEnd = findWrapIndex( b, lineStart, currentX, font );

            System.arraycopy( b, lineStart, font.lineBuffer, 0, lineEnd - lineStart );

            font.lineBuffer[lineEnd - lineStart] = 0;
            // Needs fewer than 100 lines, because drawLines then writes the length into slot 99.
            font.lineStarts[lineIndex++] = ( short )lineStart;
            lineStart = lineEnd;
            lineStart++;
        }
        while( lineEnd < ByteStrings.length( b ) );

        font.lineStarts[lineIndex++] = ( short )lineStart;
    }

    /**
     * Counts tabs from index start of b up to the next newline or NUL.
     */
    public static final int countTabs( final byte[] b, final int start, final BitmapFont font )
    {
        int tabCount = 0;
        final int len = ByteStrings.length( b );

        for( int i = start, limit = len; i < limit; ++i )
        {
            final byte c = b[i];
            if( c == 9 )
                tabCount++;
            else
            {
                if( c == 10 || c == 0 )
                    return tabCount;
            }
        }
        return tabCount;
    }

    /**
     * Returns where the line from start ends: at a newline or NUL, at the end of b, or at the last
     * space before the width passed maxWidth minus 4. With no earlier space, a long word runs past
     * the width.
     */
    public static final int findWrapIndex( final byte[] b, int start, final int maxWidth, final BitmapFont font )
    {
        final int actualWidth = maxWidth - 4;
        int w = 0;
        int i = 0;
        byte c = 0;
        final int len = ByteStrings.length( b );
        int lastSpace = -1;

        for( i = start; i < len; i++ )
        {
            c = b[i];
            if( c == -96 )
            {

                c = 32;
            }
            int glyphId = c - 32;
            int tmp = glyphId * 2;
            int charIndex = -1;
            if( glyphId >= 0 && tmp < font.glyphInfo.length
                    || ( charIndex = "\u00a1\u00bf\u00c1\u00c4\u00c8\u00c9\u00d3\u00da\u00df\u00e0\u00e1\u00e4\u00e7\u00e8\u00e9\u00ea\u00ed\u00f3\u00f6\u00f9\u00fa\u00fc"
                    .indexOf( ( char )( c & 255 ) ) ) != -1 )
            {
                if( charIndex != -1 )
                {
                    w += font.glyphAdvances[charIndex];
                }
                else
                {
                    w += font.glyphInfo[tmp + 1];
                }

                // The overflow test runs before this glyph is recorded as a space, so a space that
                // overflows breaks at the previous space.
                if( w > actualWidth && lastSpace != -1 )
                {
                    return lastSpace;
                }

                if( c == 32 )
                {
                    lastSpace = i;
                }

                // Adds a gap pixel after each glyph once some width exists. With budget 36 and
                // 5-pixel glyphs, w reaches 41 on the seventh glyph, and the line breaks at the
                // last space.
                if( w > 0 )
                {
                    w++;
                }
            }
            else if( c == 10 || c == 0 )
            {
                return i;
            }
        }
        return i;
    }
}
