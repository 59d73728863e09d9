/*
 * Draws a scrolling list of TextWidget rows with an optional side scrollbar, and moves a cursor
 * through it. setItems must run before anything else: it builds one widget per string, measures
 * rows and resets cursor and firstVisible. paint and paintText draw the visibleCount rows starting
 * at firstVisible, layering row background, marker, cursor highlight and text; paintText also
 * draws a right-aligned value per row. handleInput moves cursor and firstVisible together so the
 * cursor row stays in view.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ListMenu
{
	int			x;
	int			y;
	int			width;														// 实际
	int			itemHeight;
	int			totalWidth;
	int			height;
	int			textColor     = 0x653D03;
	int			borderColor   = 0x012F3E;
	int			visibleCount;													// 展示几行
	int			cursor        = 0;										// 所选行号
	int			totalItems;													// 最大选项
	int			firstVisible  = 0;										// 首个展示
	int			margin        = 5;
	int			rowPadding    = 4;
	boolean		drawScrollbar = true;
	int			scrollbarWidth = 5;								// 滚动条
	int			highlightColor = 0xFA9120;
	int			rowColor      = 0xFBBE63;
	boolean		drawRowBg     = true;
	
	TextWidget[]		items;
	int			textMode      = 0;										// 显示模式

	boolean		drawMarker    = true;									// 标志
	boolean 	useBitmapFont    = false;									// 精灵文字
	BitmapFont	bitmapFont;
	boolean		alignLeft    = false;									// 布局

	void setItems( String[] texts, int rows, int menuWidth, boolean spriteText )
	{
		this.items = null;

		this.items = new TextWidget[texts.length];

		this.useBitmapFont = spriteText;

		bitmapFont = ((BitmapFont) null);

		if( this.useBitmapFont )
		{
			bitmapFont = new BitmapFont();
			bitmapFont.loadFont( "/zz.bin" );
		}

		int i = 0;
		while( i < this.items.length )
		{
			this.items[i] = new TextWidget();
			// Text narrower than the inner width (under 90 px when menuWidth is 100 and margin is
			// 5) gets a static widget; longer text is wrapped in a side-scrolling one.
			if( this.items[i].measureText( texts[i] ) < menuWidth - this.margin * 2 )
			{
				this.items[i].setStaticMode( this.textMode, this.textColor, this.borderColor );
				this.items[i].setText( texts[i], menuWidth - this.margin * 2 );
			}
			else
			{
				this.items[i].setScrollSideMode( this.textMode, this.textColor, this.borderColor, menuWidth - this.margin * 2, 0 );
				this.items[i].scrollOffset = 0;
				this.items[i].wrapText( texts[i], menuWidth - this.margin * 2 );
			}
			++i;
		}

		// 一次显示几个
		this.visibleCount = rows;

		// 边框
		this.width = menuWidth;
		// Leaves room for the scrollbar on the right: menuWidth 100 with scrollbarWidth 5 gives
		// 113.
		this.totalWidth = ( this.drawScrollbar ? menuWidth + 8 + this.scrollbarWidth : menuWidth );
		if( this.useBitmapFont )
		{
			this.itemHeight = BitmapFont.glyphHeight;
		}
		else
		{
			if( this.items.length != 0 )
			{
				this.itemHeight = this.items[0].getTotalHeight();
			}
			else
			{
				this.itemHeight = GameCore.smallFont.getHeight();
			}
		}
		
		// Each row takes itemHeight plus padding above and below; itemHeight 12, rowPadding 4 and
		// 5 rows give 100.
		this.height = visibleCount * ( itemHeight + rowPadding * 2 );

		// 行标
		cursor = 0;

		// 首行
		firstVisible = 0;

		// 最大
		totalItems = texts.length;
	}

	void setPosition( int x, int y )
	{
		this.x = x;
		this.y = y;
	}

	void setItemHeight( int itemHeight )
	{
		// setItems overwrites itemHeight, so call this after it.
		this.itemHeight = itemHeight;
		this.height = visibleCount * ( itemHeight + rowPadding * 2 );
	}

	void paint( Graphics g )
	{
		// 边框
		g.setClip( x - 1, y - 1, totalWidth + 2, height + 2 );

		// 可见
		for( int i = 0; i < visibleCount; ++i )
		{
			// 当前行对应的项
			int start = i + firstVisible;

			// 行背景
			if( drawRowBg )
			{
				// Row i occupies a band starting at y + i*(itemHeight + 2*rowPadding) + rowPadding
				// - 2, itemHeight + 4 tall; with y 50, itemHeight 12, rowPadding 4 and i 1 it
				// starts at 72. The clip adds one pixel on each side. Rows past the last item
				// still get this background, so the menu keeps its full height.
				g.setClip( x - 1, y - 1 + i * ( itemHeight + rowPadding * 2 ) + rowPadding - 2, width + 2, itemHeight + 4 + 2 );

				g.setColor( rowColor );

				g.fillRect( x, y + i * ( itemHeight + rowPadding * 2 ) + rowPadding - 2, width, itemHeight + 4 );
			}

			// 标志
			if( ( drawMarker ) && ( start < items.length ) )
			{
				// The 7 px marker sits at x+10 and is centred in the band by (itemHeight + 6 - 7)
				// / 2, which is 5 for itemHeight 12.
				g.setClip( x - 1, y - 1 + i * ( itemHeight + rowPadding * 2 ) + rowPadding - 2, width + 2, itemHeight + 4 + 2 );

				g.setColor( 0x834E1B );

				// 小点
				g.fillRect( x + 10, y + i * ( itemHeight + rowPadding * 2 ) + rowPadding - 2 + ( itemHeight + 6 - 7 ) / 2, 7, 7 );
			}

			// 选定行
			if( cursor == start )
			{
				// The highlight is painted over the plain background, and the marker is redrawn on
				// top in a brighter colour.
				g.setClip( x - 1, y - 1 + i * ( itemHeight + rowPadding * 2 ) + rowPadding - 2, width + 2, itemHeight + 4 + 2 );

				g.setColor( highlightColor );

				g.fillRect( x, y + i * ( itemHeight + rowPadding * 2 ) + rowPadding - 2, width, itemHeight + 4 );

				if( ( drawMarker ) && ( start < items.length ) )
				{
					g.setClip( x - 1, y - 1 + i * ( itemHeight + rowPadding * 2 ) + rowPadding - 2, width + 2, itemHeight + 4 + 2 );

					g.setColor( 0xEE7500 );

					// 高亮标志
					g.fillRect( x + 10, y + i * ( itemHeight + rowPadding * 2 ) + rowPadding - 2 + ( itemHeight + 6 - 7 ) / 2, 7, 7 );
				}

			}

			// 绘制文字
			if( useBitmapFont )
			{
				if( start <= items.length - 1 )
				{
					// Centers text inside the margins; alignLeft instead left-aligns it, shifted
					// right past the marker.
					int textX = x + ( width - 2 * margin - bitmapFont.getTextWidth( this.items[start].lines[0] ) ) / 2 + margin;

					// Text starts rowPadding below the row's top, 2 px inside the band.
					int textY = rowPadding + y + i * ( itemHeight + rowPadding * 2 );

					if( alignLeft )
					{
						textX = x + margin;

						if( drawMarker )
						{
							// Skips past the marker, which ends at x+17, putting text at x+32 with
							// margin 5.
							textX = x + margin + 7 + 20;
						}

					}

					// 文字颜色,加上不透明alpha
					int fg = textColor - 16777216;
					// Both colours are 24-bit, so subtracting 0x1000000 gives the same value with
					// the top byte set: 0x653D03 becomes 0xFF653D03.
					int bg = borderColor - 16777216;

					bitmapFont.setColors( fg, bg );
					bitmapFont.cacheShadowText( this.items[start].lines[0] );
					bitmapFont.drawShadowText( g, this.items[start].lines[0], textX, textY );
				}

			}
			else
			{
				if( start <= items.length - 1 )
				{
					int textY = rowPadding + y + i * ( itemHeight + rowPadding * 2 );

					// Centring example: width 100, margin 5 and text 40 px wide give x + 30.
					int textX = x + ( width - 2 * margin - this.items[start].measureText( this.items[start].lines[0] ) ) / 2 + margin;

					if( alignLeft )
					{
						textX = x + margin;

						if( drawMarker )
						{
							textX = x + margin + 7 + 20;
						}

					}

					// Only displayMode 0 uses the centred or alignLeft position; other modes start
					// at the left indent, past the marker when it is drawn.
					if( this.items[start].displayMode == 0 )
					{
						this.items[start].drawLines( g, textX, textY );
					}
					else
					{
						int indentX = x + margin;
						if( drawMarker )
						{
							indentX = x + margin + 7 + 20;
						}

						this.items[start].drawLines( g, indentX, textY );
					}
				}
			}
		}

		// 滚动条
		if( ( drawScrollbar ) && ( totalItems != 0 ) )
		{
			// Guarded by totalItems != 0 because the thumb size divides by it. The track runs from
			// y+12 to y+height-12, leaving room for the arrows.
			g.setClip( x + width + scrollbarWidth - 1, y - 1, 10, height + 2 );

			// 背景条
			g.setColor( 0x6E374D );

			g.fillRect( x + width + scrollbarWidth, y + 12, 8, height - 24 );

			// 所在条
			g.setColor( 0xFA9120 );

			// The thumb height is the track split evenly by item count, and its offset follows
			// cursor, not firstVisible; with height 100 and 10 items the track is 76, the thumb 7,
			// and cursor 3 puts it at y+33.
			g.fillRect( x + width + scrollbarWidth, y + ( height - 24 ) / totalItems * cursor + 12, 8, ( height - 24 ) / totalItems );

			// The last item adds the division remainder, 76 % 10 = 6 in that example, so the thumb
			// reaches the track's end at y+88.
			if( cursor == totalItems - 1 )
			{
				g.fillRect( x + width + scrollbarWidth, y + ( height - 24 ) / totalItems * cursor + 12, 8, ( height - 24 ) / totalItems + ( height - 24 ) % totalItems );
			}

			g.setColor( 0xEE7500 );

			// Up arrow above the track and down arrow below it.
			g.fillTriangle( x + width + scrollbarWidth + 4, y + 2, x + width + scrollbarWidth - 1, y + 10, x + width + scrollbarWidth + 9, y + 10 );

			g.fillTriangle( x + width + scrollbarWidth - 1, y + height - 10, x + width + scrollbarWidth + 9, y + height - 10, x + width + scrollbarWidth + 4, y + height - 4 );
		}
	}

	void paintAt( Graphics g, int x, int y )
	{
		// The new position stays in effect for later paint calls.
		setPosition( x, y );
		paint( g );
	}

	void handleInput()
	{
		// With no items there is no cursor row to touch.
		if( items.length == 0 )
		{
			return;
		}

		if( KeyState.latchUp() )
		{
			// The row being left stops scrolling and rewinds before the cursor moves.
			items[cursor].scrollSpeed = 0;
			items[cursor].scrollOffset = 0;

			--cursor;
			if( cursor < 0 )
			{
				// Moving up from the first row wraps to the last and shows the final page; with 8
				// items and 5 visible, firstVisible becomes 3.
				cursor = totalItems - 1;

				if( totalItems >= visibleCount )
				{
					firstVisible = ( totalItems - visibleCount );
				}

			}
			else if( cursor < firstVisible )
			{
				--firstVisible;
			}

		}
		else if( KeyState.latchDown() )
		{
			items[cursor].scrollSpeed = 0;
			items[cursor].scrollOffset = 0;

			++cursor;
			if( cursor > totalItems - 1 )
			{
				// Moving down from the last row wraps back to the top page.
				cursor = 0;

				firstVisible = 0;
			}
			else if( cursor > firstVisible + visibleCount - 1 )
			{
				++firstVisible;
			}

		}

		// A selected displayMode 3 row that is not yet scrolling starts at speed 20 from offset 0;
		// this runs on every call, even without a key press.
		if( ( items[cursor].displayMode != 3 ) || ( items[cursor].scrollSpeed != 0 ) )
		{
			return;
		}

		items[cursor].scrollSpeed = 20;
		items[cursor].scrollOffset = 0;
	}

	/**
	 * Same layout as paint, plus one value string per visible item, right-aligned to x +
	 * totalWidth - rightMargin; values needs an entry for every item index shown.
	 */
	void paintText( Graphics g, int rightMargin, String[] values )
	{
		// 边框
		g.setClip( x - 1, y - 1, totalWidth + 2, height + 2 );

		for( int i = 0; i < visibleCount; ++i )
		{
			int start = i + firstVisible;

			if( drawRowBg )
			{
				g.setClip( x - 1, y - 1 + i * ( itemHeight + rowPadding * 2 ) + rowPadding - 2, width + 2, itemHeight + 4 + 2 );

				g.setColor( rowColor );

				// 行背景
				g.fillRect( x, y + i * ( itemHeight + rowPadding * 2 ) + rowPadding - 2, width, itemHeight + 4 );
			}

			if( ( drawMarker ) && ( start < items.length ) )
			{
				// 类型标志
				g.setClip( x - 1, y - 1 + i * ( itemHeight + rowPadding * 2 ) + rowPadding - 2, width + 2, itemHeight + 4 + 2 );

				g.setColor( 0x834E1B );

				// 小点
				g.fillRect( x + 10, y + i * ( itemHeight + rowPadding * 2 ) + rowPadding - 2 + ( itemHeight + 6 - 7 ) / 2, 7, 7 );
			}

			// 选定行
			if( cursor == start )
			{
				g.setClip( x - 1, y - 1 + i * ( itemHeight + rowPadding * 2 ) + rowPadding - 2, width + 2, itemHeight + 4 + 2 );

				g.setColor( highlightColor );

				// 高亮行背景
				g.fillRect( x, y + i * ( itemHeight + rowPadding * 2 ) + rowPadding - 2, width, itemHeight + 4 );

				if( ( drawMarker ) && ( start < items.length ) )
				{
					// 类型标志
					g.setClip( x - 1, y - 1 + i * ( itemHeight + rowPadding * 2 ) + rowPadding - 2, width + 2, itemHeight + 4 + 2 );

					g.setColor( 0xEE7500 );

					// 标志框
					g.fillRect( x + 10, y + i * ( itemHeight + rowPadding * 2 ) + rowPadding - 2 + ( itemHeight + 6 - 7 ) / 2, 7, 7 );
				}

			}

			// 绘制文字
			if( useBitmapFont )
			{
				// 菜单项
				if( start <= items.length - 1 )
				{
					int textX = x + ( width - 2 * margin - bitmapFont.getTextWidth( this.items[start].lines[0] ) ) / 2 + margin;

					int textY = rowPadding + y + i * ( itemHeight + rowPadding * 2 );

					if( alignLeft )
					{
						// 左边
						textX = x + margin;

						if( drawMarker )
						{
							textX = x + margin + 7 + 20;
						}

					}

					// 文字颜色,加上不透明alpha
					int fg = textColor - 16777216;
					int bg = borderColor - 16777216;

					bitmapFont.setColors( fg, bg );
					bitmapFont.cacheShadowText( this.items[start].lines[0] );
					bitmapFont.drawShadowText( g, this.items[start].lines[0], textX, textY );
					// 右对齐的数值
					bitmapFont.cacheShadowText( values[start] );
					// The value width is taken as length times glyphWidth: totalWidth 113,
					// rightMargin 10 and "250" with 6 px glyphs start it at x+85.
					bitmapFont.drawShadowText( g, values[start], x + totalWidth - values[start].length() * BitmapFont.glyphWidth - rightMargin, textY );
				}

			}
			else
			{
				// 菜单项
				if( start <= items.length - 1 )
				{
					int textY = rowPadding + y + i * ( itemHeight + rowPadding * 2 );
					int textX = x + ( width - 2 * margin - this.items[start].measureText( this.items[start].lines[0] ) ) / 2 + margin;

					if( alignLeft )
					{
						textX = x + margin;
						if( drawMarker )
						{
							textX = x + margin + 7 + 20;
						}
					}

					if( this.items[start].displayMode == 0 )
					{
						this.items[start].drawLines( g, textX, textY );
					}
					else
					{
						int indentX = x + margin;
						if( drawMarker )
						{
							indentX = x + margin + 7 + 20;
						}

						this.items[start].drawLines( g, indentX, textY );
					}

					// textMode 0 draws the value in plain textColor; other modes outline it in
					// borderColor through GfxUtil.
					if( textMode == 0 )
					{
						g.setColor( textColor );

						// 右对齐的数值
						g.drawString( values[start], x + totalWidth - GameCore.smallFont.stringWidth( values[start] ) - rightMargin, textY, 0 );
					}
					else
					{
						// 描边文字
						GfxUtil.drawString( g, values[start], x + totalWidth - GameCore.smallFont.stringWidth( values[start] ) - rightMargin, textY, textColor, borderColor );
					}

				}

			}

		}

		// 滚动条
		if( ( drawScrollbar ) && ( totalItems != 0 ) )
		{
			g.setClip( x + width + scrollbarWidth - 1, y - 1, 10, height + 2 );

			// 背景条
			g.setColor( 0x6E374D );

			g.fillRect( x + width + scrollbarWidth, y + 12, 8, height - 24 );

			// 所在条
			g.setColor( 0xFA9120 );

			g.fillRect( x + width + scrollbarWidth, y + ( height - 24 ) / totalItems * cursor + 12, 8, ( height - 24 ) / totalItems );

			if( cursor == totalItems - 1 )
			{
				g.fillRect( x + width + scrollbarWidth, y + ( height - 24 ) / totalItems * cursor + 12, 8, ( height - 24 ) / totalItems + ( height - 24 ) % totalItems );
			}

			g.setColor( 0xEE7500 );

			g.fillTriangle( x + width + scrollbarWidth + 4, y + 2, x + width + scrollbarWidth - 1, y + 10, x + width + scrollbarWidth + 9, y + 10 );

			g.fillTriangle( x + width + scrollbarWidth - 1, y + height - 10, x + width + scrollbarWidth + 9, y + height - 10, x + width + scrollbarWidth + 4, y + height - 4 );
		}
	}

	void paintTextAt( Graphics g, int x, int y, int rightMargin, String[] values )
	{
		setPosition( x, y );
		paintText( g, rightMargin, values );
	}
}
