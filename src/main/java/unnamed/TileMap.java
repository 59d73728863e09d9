/*
 * Loads a binary tile map and draws it in one of two modes: mode 0 is a grid of cells with a base
 * tile and an overlay tile, and mode 1 is a list of freely placed sprites in two layers. Both
 * modes keep a per-cell flag grid for walkability queries. The caller sets the view size in the
 * constructor, loads a map, and then sets the view position each frame. Each frame it calls paint
 * for the lower layer and then paintUpperLayer for the upper layer. In mode 0, paint can keep an
 * off-screen image of the tiles around the view, which wraps like a ring and is refreshed only for
 * columns and rows that scroll into view. Shake offsets are computed in paint and reused by the
 * later draws in the same frame.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMap {
	public byte mode;
	public short tileWidth;
	public short tileHeight;
	public short cols;
	public short rows;
	public short mapPixelWidth;
	public short mapPixelHeight;
	int backgroundColor;
	Image[] tileImages;
	/**
	 * Low nibble picks the image for the base tile, high nibble the image for the overlay tile.
	 */
	private byte[][] tileImageIds;
	private byte[][] baseTiles;
	private byte[][] overlayTiles;
	/**
	 * Bits 0-2 are the base frame, bit 3 is blocked, bits 4-6 are the overlay frame, and bit 7
	 * puts the overlay above the base layer.
	 */
	private byte[][] tileFlags;
	private byte[] lowerSpriteIds;
	private short[] lowerSpriteX;
	private short[] lowerSpriteY;
	private byte[] upperSpriteIds;
	private short[] upperSpriteX;
	private short[] upperSpriteY;
	private int[] objectIds;
	private String[] objectNames;
	private short viewWidth;
	private short viewHeight;
	private short viewX;
	private short viewY;
	private boolean useCache = true;
	/**
	 * Forces a full repaint of the cache on the next mode 0 paint; set by every initCache call
	 * that gets past its early return.
	 */
	private boolean cacheDirty = true;
	private Image cacheImage;
	private Graphics cacheGraphics;
	/**
	 * Cache size in tiles. Tile column j lives in cache slot j % cacheCols, so cacheWidth is a
	 * whole number of tile slots.
	 */
	private int cacheCols;
	private int cacheRows;
	private int cacheWidth;
	private int cacheHeight;
	/**
	 * Tile range currently held in the cache, inclusive on both ends.
	 */
	private int cachedLeft;
	private int cachedTop;
	private int cachedRight;
	private int cachedBottom;
	public int shakeFrames;
	private int shakeAmount;
	private int shakeOffsetX;
	private int shakeOffsetY;
	
	public TileMap(int width, int height) {
		viewWidth  = (short)width;
		viewHeight = (short)height;
	}
	
	public void resetShake() {
		shakeFrames = 0;
	}
	
	/**
	 * Any exception while reading or decoding is only printed, so a failed load leaves the
	 * previous map's fields partly or wholly in place.
	 */
	public void loadMap(String mapName, boolean useCache) {
		String s = "/map" + mapName;
		System.out.println("Load Map = " + s);
		try {
			InputStream in = getClass().getResourceAsStream(s);
			loadMapData(ByteDecoder.decode(GfxUtil.readAll(in)), useCache);
		} catch(Exception e) {
			e.printStackTrace();
		}
		resetShake();
	}
	
	/**
	 * Layout: mode, image names, tile size, grid size, background colour, then mode-specific data,
	 * then id/name object pairs. An IOException partway through skips initCache and leaves earlier
	 * fields already replaced.
	 */
	public void loadMapData(byte[] data, boolean useCache) {
		this.useCache = useCache;
		ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
		DataInputStream dataStream = new DataInputStream(byteStream);
		try {
			mode = dataStream.readByte();
			
			byte imageCount = dataStream.readByte();
			tileImages = new Image[imageCount];
			for(int i = 0; i < imageCount; i++) {
				String s = dataStream.readUTF();
				// Keeps the text up to and including one character after the first dot, so
				// "tiles.png" becomes "tiles.p". With no dot, only the first character is kept.
				s = s.substring(0, s.indexOf('.') + 2);
				tileImages[i] = loadTileImage(s);
			}
			
			tileWidth = dataStream.readShort();
			tileHeight = dataStream.readShort();
			
			cols = dataStream.readShort();
			rows = dataStream.readShort();

			backgroundColor = dataStream.readInt();
			
			if(mode == 0) {
				tileImageIds = new byte[cols][rows];
				baseTiles = new byte[cols][rows];
				overlayTiles = new byte[cols][rows];
				tileFlags = new byte[cols][rows];
				// Cells are stored column by column, four bytes each.
				for(int j = 0;j<cols;j++) {
					for(int k = 0; k < rows; k++) {
						tileImageIds[j][k] = dataStream.readByte();						
						baseTiles[j][k] = dataStream.readByte();
						overlayTiles[j][k] = dataStream.readByte();
						tileFlags[j][k] = dataStream.readByte();
					}
				}
			} else if(mode == 1) {
				tileFlags = new byte[cols][rows];
				for(int j = 0; j < cols; j++) {
					for(int k = 0;k<rows;k++) {
						tileFlags[j][k] = dataStream.readByte();
					}
				}
				
				// Sprite counts are read unsigned (0-255), while the image count and object count
				// are signed bytes.
				int spriteCount = dataStream.readByte() & 255;
				lowerSpriteIds = new byte[spriteCount];
				lowerSpriteX = new short[spriteCount];
				lowerSpriteY = new short[spriteCount];
				for(int i = 0; i < spriteCount; i++) {
					lowerSpriteIds[i] = dataStream.readByte();
					lowerSpriteX[i] = dataStream.readShort();
					lowerSpriteY[i] = dataStream.readShort();
				}
				
				spriteCount = dataStream.readByte() & 255;
				upperSpriteIds = new byte[spriteCount];
				upperSpriteX = new short[spriteCount];
				upperSpriteY = new short[spriteCount];
				for(int i = 0; i < spriteCount; i++) {
					upperSpriteIds[i] = dataStream.readByte();
					upperSpriteX[i] = dataStream.readShort();
					upperSpriteY[i] = dataStream.readShort();
				}
			}
			
			byte objectCount = dataStream.readByte();
			objectIds = new int[objectCount];
			objectNames = new String[objectCount];
			for(int i = 0; i < objectCount; i++) {
				objectIds[i] = dataStream.readInt();
				objectNames[i] = dataStream.readUTF();
			}
			
			// Stored as short, so products above 32767 wrap.
			mapPixelWidth = (short)(tileWidth * cols);
			mapPixelHeight = (short)(tileHeight * rows);

			initCache();
			
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if(byteStream != null)
					byteStream.close();
				if(dataStream != null)
					dataStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		resetShake();
	}
	
	/**
	 * Only mode 0 with caching enabled gets an off-screen image; in other cases paint falls back
	 * to direct drawing or sprites.
	 */
	private void initCache() {
		if(!useCache || mode != 0) {
			return;
		}
		
		// The cache image is kept across maps with the same tile size. A map whose tiles differ
		// from the cache's cells sizes it anew; other loads only mark it dirty.
		if(cacheImage == null || cacheWidth != cacheCols * tileWidth || cacheHeight != cacheRows * tileHeight) {
			// A view starting partway into a tile can touch one more tile than fits exactly, plus
			// another if the size is not a multiple. For example, view 208 and tile 24 give 8+1,
			// then 10; view 176 and tile 16 give 11+1 = 12.
			cacheCols = viewWidth / tileWidth + 1;
			cacheRows = viewHeight / tileHeight + 1;

			if(viewWidth % tileWidth != 0) {
				cacheCols++;
			}
			if(viewHeight % tileHeight != 0) {
				cacheRows++;
			}

			cacheWidth = cacheCols * tileWidth;
			cacheHeight = cacheRows * tileHeight;
			cacheImage = Image.createImage(cacheWidth, cacheHeight);
			cacheGraphics = cacheImage.getGraphics();
		}
		
		cacheDirty = true;
	}
	
	public void setViewPosition(int x, int y) {
		viewX = (short)x;
		viewY = (short)y;
	}
	
	/**
	 * Division truncates toward zero, so x from -15 to -1 with 16-pixel tiles also yields tile 0.
	 */
	public short toTileX(short x) {
		return (short)(x / tileWidth);
	}

	public short toTileY(short y) {
		return (short)(y / tileHeight);
	}
	
	/**
	 * For example, 0x25 gives image index 2 and transform 5.
	 */
	private int getSpriteImageIndex(byte value) {
		return (value & 255) >> 4;
	}
	
	private int getSpriteTransform(byte value) {
		return value & 15;
	}
	
	public void setShake(int frames, int amount) {
		shakeFrames = frames;
		shakeAmount = amount;
	}
	
	/**
	 * Also advances the shake countdown, so it must run once per frame before paintUpperLayer,
	 * which reuses the offsets.
	 */
	public void paint(Graphics graphics, int x, int y) {
		graphics.setClip(x, y, viewWidth, viewHeight);
		if(shakeFrames > 0) {
			// An odd frame count gives +amount and an even one -amount, on both axes. With amount
			// 3 and 4 frames, the offsets go -3, +3, -3, +3, then 0.
			shakeOffsetX = shakeAmount * (-1 + (shakeFrames & 1) * 2);
			shakeOffsetY = shakeAmount * (-1 + (shakeFrames & 1) * 2);
			shakeFrames--;
		} else {
			shakeOffsetX = 0;
			shakeOffsetY = 0;
		}
		
		if(mode == 1) {
			// Mode 1 draws no background fill. Sprites are culled against the view in map
			// coordinates using the untransformed image size.
			int count = lowerSpriteIds.length;
			for(int i = 0; i < count; i++) {
				Image image = tileImages[getSpriteImageIndex(lowerSpriteIds[i])];
				if(GfxUtil.rectsIntersect(viewX, viewY, viewWidth, viewHeight, lowerSpriteX[i], lowerSpriteY[i], image.getWidth(), image.getHeight())) {
					GfxUtil.drawImage(graphics, image, x + (lowerSpriteX[i] - viewX) + shakeOffsetX, y + (lowerSpriteY[i] - viewY) + shakeOffsetY, getSpriteTransform(lowerSpriteIds[i]));
				}
			}
		} else {
			if(!useCache || cacheImage == null) {
				graphics.setColor(backgroundColor);
				graphics.fillRect(x, y, viewWidth, viewHeight);
				paintTileLayer(graphics, x, y, false);
				return;
			} 

			// The cache window always starts at the view's first tile and spans cacheCols by
			// cacheRows tiles.
			int left = (int)viewX / tileWidth;
			int right = left + cacheCols - 1;
			int top = (int)viewY / tileHeight;
			int bottom = top + cacheRows - 1;

			if(cacheDirty) {
				cacheDirty = false;
				cacheGraphics.setColor(backgroundColor);
				cacheGraphics.fillRect(0, 0, cacheWidth, cacheHeight);
				refreshCache(left, top, right, bottom);
				cachedLeft = left;
				cachedRight = right;
				cachedTop = top;
				cachedBottom = bottom;
			}

			// Horizontal scrolling repaints only newly exposed columns over the old row range.
			// With cacheCols 12, going from left 3 to left 5 repaints columns 15-16. A jump wider
			// than the cache is clamped to the new window.
			if(cachedLeft != left) {
				int start, end;
				if(left < cachedLeft) {
					start = left;
					end = cachedLeft - 1;
					if(end > right) {
						end = right;
					}
				} else {
					start = cachedRight + 1;
					end = right;
					if(start < left) {
						start = left;
					}
				}
				refreshCache(start, cachedTop, end, cachedBottom);
				cachedLeft = left;
				cachedRight = right;
			}

			// Runs after the column update and uses the new column range, so the corner cells
			// exposed by a diagonal scroll are painted here.
			if(cachedTop != top) {
				int start, end;
				if(top < cachedTop) {
					start = top;
					end = cachedTop - 1;
					if(end > bottom) {
						end = bottom;
					}
				} else {
					start = cachedBottom + 1;
					end = bottom;
					if(start < top) {
						start = top;
					}
				}
				refreshCache(cachedLeft, start, cachedRight, end);
				cachedTop = top;
				cachedBottom = bottom;
			}

			// The cache image wraps around, so the view may span up to four pieces of it.
			int offsetLeft = viewX % cacheWidth;
			int offsetRight = (viewX + viewWidth) % cacheWidth;
			int offsetTop = viewY % cacheHeight;
			int offsetBottom = (viewY + viewHeight) % cacheHeight;

			graphics.setColor(backgroundColor);
			graphics.fillRect(x, y, viewWidth, viewHeight);

			// When the end offset is past the start, the view does not cross the cache's edge on
			// that axis. For example, cacheWidth 192, viewX 100 and viewWidth 176 give 100 and 84,
			// so the view is split into pieces 92 and 84 pixels wide.
			if(offsetRight > offsetLeft) {
				if(offsetBottom > offsetTop) {
					// The clip set at the start of paint limits this single draw to the view.
					graphics.drawImage(cacheImage, x - offsetLeft + shakeOffsetX, y - offsetTop + shakeOffsetY, 0);
					
				} else {
					graphics.setClip(x + shakeOffsetX, y + shakeOffsetY, viewWidth, cacheHeight - offsetTop);
					graphics.drawImage(cacheImage, x - offsetLeft + shakeOffsetX, y - offsetTop + shakeOffsetY, 0);
					graphics.setClip(x + shakeOffsetX, y + (cacheHeight - offsetTop) + shakeOffsetY, viewWidth, offsetBottom);
					graphics.drawImage(cacheImage, x - offsetLeft + shakeOffsetX, y + (cacheHeight - offsetTop) + shakeOffsetY, 0);
					
				}
			} else if(offsetBottom > offsetTop) {
					graphics.setClip(x + shakeOffsetX, y + shakeOffsetY, cacheWidth - offsetLeft, viewHeight);
					graphics.drawImage(cacheImage, x - offsetLeft + shakeOffsetX, y - offsetTop + shakeOffsetY, 0);
					graphics.setClip(x + (cacheWidth - offsetLeft) + shakeOffsetX, y + shakeOffsetY, offsetRight, viewHeight);
					graphics.drawImage(cacheImage, x + (cacheWidth - offsetLeft) + shakeOffsetX, y - offsetTop + shakeOffsetY, 0);
			} else {
				graphics.setClip(x + shakeOffsetX, y + shakeOffsetY, cacheWidth - offsetLeft, cacheHeight - offsetTop);
				graphics.drawImage(cacheImage, x - offsetLeft + shakeOffsetX, y - offsetTop + shakeOffsetY, 0);
				graphics.setClip(x + (cacheWidth - offsetLeft) + shakeOffsetX, y + shakeOffsetY, offsetRight, cacheHeight - offsetTop);
				graphics.drawImage(cacheImage, x + (cacheWidth - offsetLeft) + shakeOffsetX, y - offsetTop + shakeOffsetY, 0);
				graphics.setClip(x + shakeOffsetX, y + (cacheHeight - offsetTop) + shakeOffsetY, cacheWidth - offsetLeft, offsetBottom);
				graphics.drawImage(cacheImage, x - offsetLeft + shakeOffsetX, y + (cacheHeight - offsetTop) + shakeOffsetY, 0);
				graphics.setClip(x +(cacheWidth - offsetLeft) + shakeOffsetX, y + (cacheHeight - offsetTop) + shakeOffsetY, offsetRight, offsetBottom);
				graphics.drawImage(cacheImage, x + (cacheWidth - offsetLeft) + shakeOffsetX, y + (cacheHeight - offsetTop) + shakeOffsetY, 0);
			}
		}
	}

	/**
	 * Draws the layer that belongs above the base layer: upper sprites in mode 1, or the tiles
	 * whose overlay has bit 7 set in mode 0.
	 */
	public void paintUpperLayer(Graphics graphics, int x, int y) {
		// Uses the shake offsets left by the latest paint call.
		if(mode == 1) {
			int count = upperSpriteIds.length;
			for(int i = 0; i < count; i++) {
				Image image = tileImages[getSpriteImageIndex(upperSpriteIds[i])];
				if(GfxUtil.rectsIntersect(viewX, viewY, viewWidth, viewHeight, upperSpriteX[i], upperSpriteY[i], image.getWidth(), image.getHeight())) {
					GfxUtil.drawImage(graphics, image, x + (upperSpriteX[i] - viewX) + shakeOffsetX, y + (upperSpriteY[i] - viewY) + shakeOffsetY, getSpriteTransform(upperSpriteIds[i]));
				}
			}
		} else {
			paintTileLayer(graphics, x, y, true);
		}
	}

	/**
	 * With justPaintFrontTiles false it draws the base tiles and the overlays that are not in
	 * front; with true it draws only the overlays in front. This lets both passes share the same
	 * visible-range loop.
	 */
	public void paintTileLayer(Graphics graphics, int x, int y, boolean justPaintFrontTiles) {
		short tileX = toTileX(viewX);
		short tileY = toTileY(viewY);
		tileX = tileX < 0 ? 0 : tileX;
		tileY = tileY < 0 ? 0 : tileY;
		// The +1 includes a partly visible last tile. For example, viewX 40, width 176 and
		// 16-pixel tiles give columns 2 through 13, limited by cols.
		int endCol = Math.min((int)cols, toTileX((short)(viewX + viewWidth)) + 1);
		int endRow = Math.min((int)rows, toTileY((short)(viewY + viewHeight)) + 1);
		
		for(int j = tileX; j < endCol; j++) {
			for(int k = tileY; k < endRow; k++) {
				if(j < 0 || k < 0 || j >= cols || k >= rows) {
					continue;
				}

				int xPos = j * tileWidth - viewX + x + shakeOffsetX;
				int yPos = k * tileHeight - viewY + y + shakeOffsetY;

				if(justPaintFrontTiles) {
					// Paint top tiles only with zIndex 1.
					int overlayTileIndex = (overlayTiles[j][k] & 255) - 1;
					if(overlayTileIndex >= 0 && isFlagSet(tileFlags[j][k], (byte) 1)) {
						GfxUtil.drawTile(graphics, tileImages[(tileImageIds[j][k] & 255) >> 4], overlayTileIndex, tileWidth, tileHeight, getFrameIndex(tileFlags[j][k], (byte) 1) , xPos, yPos);
					}
				} else {
					// Paint base tile.
					int tileIndex = (baseTiles[j][k] & 255) - 1;
					if(tileIndex >= 0) {
						GfxUtil.drawTile(graphics, tileImages[(tileImageIds[j][k] & 15)], tileIndex, tileWidth, tileHeight, getFrameIndex(tileFlags[j][k], (byte) 0) , xPos, yPos);
					}
					// Paint overlay if Z-index is not 1.
					tileIndex = (overlayTiles[j][k] & 255) - 1;
					if(tileIndex >= 0 && !isFlagSet(tileFlags[j][k], (byte) 1)) {
						GfxUtil.drawTile(graphics, tileImages[(tileImageIds[j][k] & 255) >> 4], tileIndex, tileWidth, tileHeight, getFrameIndex(tileFlags[j][k], (byte) 1) , xPos, yPos);
					}
				}
			}
		}
	}
	
	// Flag 0 is the blocked bit (bit 3), any other flag is the Z-index bit (bit 7).
	private boolean isFlagSet(byte data, byte flag) {
		if(flag == 0) {
			if((((int)data & 255) >> 3 & 1) == 1) {
				return true;
			}
			return false;
		} else {
			if((((int)data & 255) >> 7 & 1) == 1) {
				return true;
			}
			return false;
		} 
	}
	
	/**
	 * Type 0 gives the base frame (bits 0-2); any other type gives the overlay frame (bits 4-6).
	 */
	private int getFrameIndex(byte data, byte tileType) {
		if(tileType == 0) {
			return data & 7; 
		} else {
			return ((int)data & 255) >> 4 & 7;
		}
	}
	
	public boolean isWalkableAt(int x, int y) {
		// Negative coordinates are rejected before dividing, because truncation would otherwise
		// map -1 to -15 onto column 0.
		return x < 0 || y < 0 ? false : isWalkableTile(x / tileWidth, y / tileHeight);
	}
	
	public boolean isWalkableTile(int col, int row) {
		// tileFlags is allocated in both modes. With zero columns, the third test already returns
		// false, so tileFlags[0] is never read.
		if(col < 0 || row < 0 || col > tileFlags.length - 1 || row > tileFlags[0].length - 1){
			return false;
		}
		
		return !isFlagSet(tileFlags[col][row], (byte) 0);
	}
	
	/**
	 * Toggles bit 3, the same bit that isWalkableTile tests. There is no bounds check, so
	 * out-of-range cells throw ArrayIndexOutOfBoundsException.
	 */
	public void setBlocked(int col, int row, boolean blocked) {
		if(blocked) {
			tileFlags[col][row] = (byte)(tileFlags[col][row] | 8);
		} else {
			tileFlags[col][row] = (byte)(tileFlags[col][row] & ~8);
		}
	}
	
	/**
	 * Repaints the given inclusive tile range into the cache's ring slots. Cells outside the map
	 * are left filled with the background colour, and overlays in front are never cached because
	 * paintUpperLayer draws them every frame.
	 */
	public void refreshCache(int left, int top, int right, int bottom) {
		cacheGraphics.setColor(backgroundColor);
		
		for(int j = left; j <= right; j++) {
			int xPos = (j % cacheCols) * tileWidth;
			
			for(int k = top; k <= bottom; k++) {
				int yPos = (k % cacheRows) * tileHeight;
				// Each slot is cleared under its own clip so a tile draw cannot spill into
				// neighbouring slots that still hold valid tiles.
				cacheGraphics.setClip(xPos, yPos, tileWidth, tileHeight);
				cacheGraphics.fillRect(xPos, yPos, tileWidth, tileHeight);
				
				if(j < 0 || j >= cols || k < 0 || k >= rows) {
					continue;
				}
				
				// Paint base tile.
				int baseTileIndex = (baseTiles[j][k] & 255) - 1;
				if(baseTileIndex >= 0) {
					GfxUtil.drawTile(cacheGraphics, tileImages[(tileImageIds[j][k] & 15)], baseTileIndex, tileWidth, tileHeight, getFrameIndex(tileFlags[j][k], (byte) 0) , xPos, yPos);
				}
				// Paint overlay if Z-index is not 1.
				int topTileIndex = (overlayTiles[j][k] & 255) - 1;
				if(topTileIndex >= 0 && !isFlagSet(tileFlags[j][k], (byte) 1)) {
					GfxUtil.drawTile(cacheGraphics, tileImages[(tileImageIds[j][k] & 255) >> 4], topTileIndex, tileWidth, tileHeight, getFrameIndex(tileFlags[j][k], (byte) 1) , xPos, yPos);
				}
			}
		}
	}
	
	private Image loadTileImage(String s) {
		System.out.println("     " + s);
		return GfxUtil.loadImageByType(s, 2, null);
	}
}
