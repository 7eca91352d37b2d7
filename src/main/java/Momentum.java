import javax.microedition.lcdui.Graphics;

public final class Momentum extends Sprite
{
	public int maxValue;

	public int value;

	/** Whether the countdown is running. */
	private boolean running;

	// scroll bar
	private short markerOffset, markerSize;

	private Point markerBounds = new Point();

	private boolean vertical;
	public int extent, origin, span;
	
	private Font font;
 
 //Text sub components
	private int stepFixed;
 
	private short stepCount, textWidth;

	private int scrollPos;

 // Text
 	private String text;
 	
 	private boolean wrapping;

	private int mode; // 0=plain, 1=scrolling, 2=wrapped

	private int kind;

	public Momentum( int type, int total )
	{
		super( new Point( 0, 0 ), 0, 9 );

		setTotal( total );

		running = false;

		this.kind = 0;
	}

	public final void setTotal( int value )
	{
		this.maxValue = value;
		this.value = value;
	}

	public final void reset()
	{
		value = maxValue;
		running = false;
	}

	public final boolean isFinished()
	{
		// The value can go below zero because tick subtracts without clamping.
		return ( value <= 0 );
	}

	public final int getElapsed()
	{
		return ( maxValue - value );
	}

	public final int getPercent()
	{
		// Percent is 16.16 fixed point, where 65536 means done. Shifting by 13 before dividing and
		// by 3 after gives more room before int overflow than shifting by 16 first. Example: max
		// 100, value 50 gives 409600/100 = 4096, then 32768 (half). Overrun is clamped to 65536.
		return ( maxValue == 0 ) ? 0 : GameCanvas.clamp( ( ( ( ( maxValue - value ) << 13 ) / maxValue ) << 3 ), 0, 65536 );
	}

	public final void layoutMarker()
	{
		// The marker fills the bar when there is nothing to scroll
		if ( extent > span || span <= 0 )
		{
			markerOffset = 0;
			markerSize = ( short )( vertical ? width : height );
		}
		else
		{
			if ( vertical )
			{
				// Example: width 100, origin 50, span 200 gives an offset of 25.
				markerOffset = ( short )( ( width * origin ) / span );
				markerSize = ( short )( ( width * extent ) / span );
			}
			else
			{
				markerOffset = ( short )( ( height * origin ) / span );
				markerSize = ( short )( ( height * extent ) / span );
			}
		}
	}

	/**
	 * Constructs a scroll bar.
	 */
	public Momentum( int thisID, boolean camera, byte border, byte j )
	{
		super( ( byte )3 );
		this.vertical = false;
		this.kind = 2;
	}

	/**
	 * Constructs a label.
	 */
	private Momentum( int myID, String text, Font myFont, Color c, boolean wrapText, byte animType )
	{
		this.anchor = animType;
		this.font = myFont;
		this.wrapping = wrapText;

		setText( text );

		this.mode = 0;
		this.kind = myID;
	}
	    

	
	public Momentum( int myID, short w, short h, String text, Font myFont, Color color, boolean wrapText, byte animType )
	{
		this( 8, text, myFont, color, true, ( byte )16 );

		// The scroll speed is 12/1000 pixel per unit of t, in 16.16 fixed point: 786432/1000 =
		// 786.
		stepFixed = ( 12 << 16 ) / 1000;
		stepCount = 1000;

		// Starting at -786000 gives a lead-in of 1000 units of t before the text moves.
		scrollPos = -( stepCount * stepFixed );

		myFont.measure( text, null );
		
		textWidth = ( short )Font.lastWidth;
		
		this.mode = 1;
		this.kind = 8;
	}    
	
	/**
     * Constructs a label that wraps its text to the label width.
     */
	public Momentum( int myID, Font myFont, String text, Color c, boolean wrapText, byte animType )
	{
		this( 8, text, myFont, c, true, ( byte )1 );

		lineBreaks = null;
		short totalLines = 0;
		// With zero width no breaks are recorded, so the text stays on one line.
		if ( width != 0 )
		{
			int lineWidth = 0;
			int lastSeenSpace = 0;
			int startLine = 0;
			final int length = this.text.length();

			// Split per line, each character counted as 7 pixels wide
			for ( int i = 0; i < length; i++ )
			{
				final char c2 = this.text.charAt( i );

				if ( c2 == ' ' )
					lastSeenSpace = i;

				// Add this character to the current line while it fits
				if ( lineWidth + 7 <= width && c2 != '\n' )
				{
					lineWidth += 7;
				}
				else
				{
					int breakAt;
                    // Break after the space (but not a linefeed)
					if ( c2 != '\n' && lastSeenSpace > startLine )
					{
						breakAt = lastSeenSpace + 1;
						// Rewinds i so the loop resumes at the character after the space.
						i = breakAt - 1;
					}
					else
						breakAt = i;

					if ( lineBreaks == null )
					{
                        // Init on first line
						lineBreaks = new int[128];
						lineCount = 0;
					}

					// Doubles the capacity when the break array is full.
					if ( lineCount >= lineBreaks.length )
					{
                        // Copy the old line breaks into a new array
						final int[] newBreaks = new int[lineBreaks.length << 1];
						System.arraycopy( lineBreaks, 0, newBreaks, 0, lineBreaks.length );
						lineBreaks = newBreaks;
					}

                    // Mark the beginning of the next line
					lineBreaks[lineCount] = breakAt;
					++lineCount;
					++totalLines;

					lastSeenSpace = breakAt;
					startLine = breakAt;
					// A break inside a word puts this character first on the next line.
					lineWidth = ( breakAt == i && c2 != '\n' ) ? 7 : 0;
				}
			} // for
		} // if width != 0

        // Height covers all wrapped lines
		if ( wrapping )
		{   
			// Breaks separate lines, so the line count is breaks plus one. For example, 2 breaks
			// means 3 lines.
			height = ( font.getHeight() + font.getSpacing() + 3 ) * ( totalLines + 1 );
		}
		this.mode = 2;
		this.kind = 8;

	} // Momentum
	
	public final void tick( int t )
	{
		switch ( kind )
		{
			case 0 :
			{
				// The countdown only moves after startAnimation has set running.
				if ( running )
				value -= t;
			}
			break;
				
			case 8 :
			{
				scroll( t );
			}
			break;
		}
	}

	public final void update()
	{
	}

	public final void scroll( int t )
	{
		if ( !animating )
		{
			return;
		}
		// Text that fits the width never scrolls.
		if ( textWidth < width )
		{
			return;
		}

		scrollPos += t * stepFixed;
		int endWidth = textWidth - width;
		// The end point is the overflow width in 16.16 plus the same 1000-unit pause.
		int coord = ( endWidth << 16 ) + ( stepCount * stepFixed ); 
		// restart once the text has scrolled past its end
		if( scrollPos > coord  )
		{
			scrollPos = -( stepCount * stepFixed );
		}
	}

	/** A set of line breaks. */
	private int[] lineBreaks;

	/** A count of the number of line breaks in use. */
	private int lineCount;
	
    /*********************************************************************************
	 * Label
	 **********************************************************************************/

	/**
	 * Returns the label text.
	 */
	public final String getText()
	{
		return text;
	}

	/**
	* @param _text the text to set
	*/
	public final void setText( String _text )
	{
		// This runs from the private constructor before mode is assigned, so mode is 0 there. Mode
		// 2 matches no case and leaves the text unchanged.
		switch ( mode )
		{
			case 0 :
				storeText( _text );
				break;
				
			case 1:
			{
				storeText( _text );
				textWidth = ( short )GameCanvas.measureString( font, _text );
			}
			break; 
		}
	}

	/**
	 * Sets the internal text.
	 */
	private void storeText( String _text )
	{

		// A null text is stored as an empty string.
		text = _text != null ? _text : "";

		if ( wrapping )
		{
			height = font.getHeight();
		}
	}

	boolean animating;

	public final void startAnimation()
	{
		switch (kind)
		{
		case 0 :
			{
				running = true;
			}
			break;
		    	
		   default:
			   animating = true;
		}
	}

	public final void setWidth( int width )
	{
		switch ( this.mode )
		{
			case 0 :
				applyWidth( width );
			   break;

			case 1 :
				applyWidth( width );
				break;
		}
	}

	/**
	 * Sets the internal width.
	 */
	private void applyWidth( int width )
	{
		this.width = width;

		if ( wrapping )
			height = font.getHeight();
	}
	
	private void paintText( Painter g )
	{		
		final int LCDUIanchor = GameCanvas.getAnchor( anchor );
		if ( Settings.displayMode == 1 )
		{
		 	font = GameCanvas.fontTitle;
			font.setStyle(0);
			font.drawText( g.graphics, text, position.x + g.translateX, position.y + g.translateY, LCDUIanchor );
			return;
		}
		font = GameCanvas.fontTitle;
		font.drawText( g.graphics, text, position.x + g.translateX, position.y + g.translateY, LCDUIanchor );
		
	}

	public final void paint( Painter g )
	{
		switch ( kind )
		{
			case 6 :
				return;
				
			case 7 :
				return;
				
			case 2 :
			{
				int x = getX( 0 );
				int y = getY( 0 );
				markerBounds.set( width, height );

				if ( vertical )
				{
					x += markerOffset;
					markerBounds.x = markerSize;

					// Keeps a marker at least 7 pixels long, shifted back 2 pixels.
					if ( markerBounds.x < 7 )
					{
						markerBounds.x = GameCanvas.min( 7, ( width - markerOffset ) + 4 );
						x -= 2;
					}
				}
				else
				{
					markerBounds.y = markerSize;
					if ( markerBounds.y < 7 )
					{
						markerBounds.y = GameCanvas.min( 7, ( height - markerOffset ) + 4 );
						y -= 2;
					}
					y += markerOffset;
				}

				g.setColor( 0xFFFFFF );


				if ( vertical )
				{
					g.fillRect( x, y, markerBounds.x, height );
				}
				else
				{
					g.fillRect( x, y, width, markerBounds.y );
				}

			}
			return;

			case 8 :
			{
				switch ( mode )
				{
					case 0 :
					case 2 :
					{ 
						paintText( g );
					}
					break;

					case 1 :
					{ 
						// Text that fits is drawn statically, without clipping.
						if ( textWidth < width )
						{
							paintText( g );
							return;
						}

						final int x = getX( 0 ) - 4;
			            final int y = getY( 0 );

			            // The clip is widened past the label so the scrolled text's edges still
			            // draw.
			            g.pushClip( x, y - 2, width + 20, height + 4 );

						// Shifted left by the scroll, which holds still during the lead-in and at the end.
						font.drawText( g.graphics, text, x - GameCanvas.clamp( scrollPos >> 16, 0, textWidth - width ) + g.translateX, y + g.translateY, 0 );
	    									
						g.popClip();

					}
					break;
				}
			}
		}
	}
}
