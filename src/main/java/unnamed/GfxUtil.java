/*
 * Static drawing and resource helpers for a game on the MIDP Graphics and Image classes. Sprite
 * drawing funnels through drawTransformed, which clips to one region of a sheet and draws it
 * flipped or turned through DirectGraphics; drawTile, drawImage, drawNineSlice, drawDigits and
 * drawNumber each work out that region and call it. loadImageByType maps a type code to a resource
 * path, rebuilds image bytes from a length-prefixed, chunked resource, optionally overlays palette
 * bytes, and caches character images. shakeTick, advanced by tick(), drives wobbling text; one
 * time-seeded Random serves the random helpers. Image drawing leaves the clip on the last region
 * drawn.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GfxUtil {
	public static int v = 3;
	/**
	 * 20 is Graphics.TOP | Graphics.LEFT, so every x and y passed with it is a top-left corner.
	 */
	public static int anchor = 20;

	//PNG文件头（尾为IEND数据块数据）
	public static final byte[] pngHeader = {
			(byte)0x89,0x50,0x4e,0x47,0x0d,0x0a,0x1a,0xa,
			0,0,0,0x0d,'I','H','D','R'
	};
	/**
	 * Each loaded image is rebuilt as the 16 header bytes, the resource body, then these 12
	 * trailer bytes, which end the array.
	 */
	public static final byte[] pngTrailer = {
			0,0,0,0,'I','E','N','D',(byte)0xae,0x42,0x60,(byte)0x82
	};
	
	/**
	 * Advanced once per tick() call; drawWobblyString adds it to each character index, so the wave
	 * moves only if tick() is called each frame.
	 */
	public static int shakeTick = 0;
	
	/**
	 * Seeded from the clock, so sequences differ between runs; shared by randomInRange and
	 * nextRandom.
	 */
	public static Random random = new Random(System.currentTimeMillis());
	// tick计算函数
	public static void tick() {
		shakeTick++;
	}
	// 镜像转换
	public static int mapRotation(int rotation) {
		// Swaps 0 with 2 and 1 with 3, which in drawTransformed's codes toggles a horizontal flip
		// (plain with mirrored, vertical flip with 180 turn); any other value maps to 0.
		int rot = 0;
		switch(rotation) {
			case 0:
				rot = 2;
				break;
			case 1:
				rot = 3;
				break;
			case 2:
				rot = 0;
				break;
			case 3:
				rot = 1;
				break;
		}
		return rot;
	}
	// 镜像转换绘制
	public static void drawTransformed(Graphics g, Image image, int pX, int pY,
			int w, int h, int rotation, int x, int y) {
		// Codes 5 and 6 turn the region a quarter, so its on-screen box is h wide and w tall.
		if(rotation < 4) {
			g.setClip(x, y, w, h);
		}
		else {
			g.setClip(x, y, h, w);
		}
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		// Each case offsets the whole image so the chosen region lands at x, y after the
		// transform; e.g. flipping a 64-wide image horizontally with w 16 and pX 0 moves the
		// region to column 64 - 16 - 0 = 48, so the image is drawn at x - 48.
		switch (rotation) {
			case 1:
				dg.drawImage(image, x - pX, y - (image.getHeight() - h - pY), anchor, 
						DirectGraphics.FLIP_VERTICAL);
				break;
			case 2:
				dg.drawImage(image, x - (image.getWidth() - w - pX), y - pY, anchor, 
						DirectGraphics.FLIP_HORIZONTAL);
				break;
			case 3:
				dg.drawImage(image, x-(image.getWidth() - w - pX), y - (image.getHeight() - h - pY), anchor,
						DirectGraphics.ROTATE_180);
				break;
			case 5:
				dg.drawImage(image, x-(image.getHeight() - h - pY), y - pX, anchor, 
						DirectGraphics.ROTATE_270);
				break;
			case 6:
				dg.drawImage(image, x - pY, y - (image.getWidth() - w - pX), anchor, 
						DirectGraphics.ROTATE_90);
				break;
			// Code 0, code 4 and any unknown code draw the region untransformed.
			default:
				g.drawImage(image, x - pX, y - pY, anchor);
		}
		dg = null;
	}
	// 瓦片绘制函数
	public static void drawTile(Graphics g, Image image, int tileIndex,
			int tileWidth, int tileHeight, int rotation, int x, int y) {
		// Tiles are numbered row by row; with a 64-wide image and 16-wide tiles, tileLine is 4, so
		// tile 5 is column 1, row 1, at pX 16 and pY tileHeight.
		int tileLine = image.getWidth() / tileWidth;
		drawTransformed(g, image, tileIndex % tileLine * tileWidth,
				tileIndex / tileLine * tileHeight, tileWidth,
				tileHeight, rotation, x, y);
	}
	// 普通绘制函数
	public static void drawImage(Graphics g, Image image, int x, int y, int rotate) {
		// Rotation 0 clips to the full image and draws it directly; other codes go through
		// drawTransformed with the whole image as the region.
		if(rotate == 0) {
			g.setClip(x, y, image.getWidth(), image.getHeight());
		    g.drawImage(image, x, y, anchor);
		}
		else {
			drawTransformed(g, image, 0, 0, image.getWidth(), 
					image.getHeight(), rotate, x, y);
		}
	}
	// 取随机数
	public static int randomInRange(int i, int j) {
		// The result starts at i and stops short of j, so i is inclusive and j exclusive in either
		// direction.
		if(j == i)
			return i;
		// E.g. i 10 and j 3 give 10 minus 0 to 6, that is 4 to 10.
		if(j < i) {
			return (i - Math.abs(random.nextInt()) % (i - j));
		}
		else
			return (i + Math.abs(random.nextInt()) % (j - i));
	}
	public static int nextRandom() {
		return random.nextInt();
	}
	// Image加载函数
	public static  Image loadImage(String name) {
		try {
			return Image.createImage(name);
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	public static String[] split(String original, char separator) {
		Vector nodes = new Vector();
		int index = original.indexOf(separator);

		int startIndex = 0;
		// An empty string gives null rather than an empty array; otherwise every separator splits,
		// so "a,,b," on ',' gives a, an empty string, b and an empty string.
		if(original.length() == 0)
			return null;
		while (index >= 0) {
			nodes.addElement(original.substring(startIndex, index));
			startIndex = index + 1;
			index = original.indexOf(separator, startIndex);
		}
		nodes.addElement(original.substring(startIndex));
		String[] result = new String[nodes.size()];
		nodes.copyInto(result);
		return result;
	}


    // 绘制外描边字符串
	public static void drawOutlinedString(Graphics graphics, String text, 
                                          int x, int y, int strClr, int outClr, byte outlineStyle) {
        // A negative outClr skips the outline; style 0 draws the text one pixel off in each of the
        // four directions, style 1 once down-right as a shadow, and other styles draw no outline.
        if(outClr >= 0) {
        	graphics.setColor(outClr);
        	if(outlineStyle == 0) {
        		graphics.drawString(text, x, y - 1, GfxUtil.anchor);
        		graphics.drawString(text, x, y + 1, GfxUtil.anchor);
        		graphics.drawString(text, x - 1, y, GfxUtil.anchor);
        		graphics.drawString(text, x + 1, y, GfxUtil.anchor);
        	
        	}
        	else if(outlineStyle == 1) {
        		graphics.drawString(text, x + 1, y + 1, GfxUtil.anchor);
        	}
     
        }
        // The main text is drawn last so it sits over the outline copies.
        graphics.setColor(strClr);
        graphics.drawString(text, x, y, GfxUtil.anchor);
    }
	// 绘制普通描边
	public static void drawString(Graphics graphics, String text, int x,
			int y, int strClr, int outClr) {
		drawOutlinedString(graphics, text, x, y, strClr, outClr, (byte)0);
	}
	// 绘制抖动描边
	public static void drawWobblyString(Graphics graphics, String text,
			int x, int y, int strClr, int outClr, int rangeY, byte outlineStyle) {
		if(rangeY == 0) {
			drawOutlinedString(graphics, text, x, y, strClr, outClr, outlineStyle);
		}
		else {
			Font font = graphics.getFont();
		    int offX = 0;
		    // Characters cycle through up, level, down, level; (i + shakeTick) & 3 picks the slot,
		    // so neighbouring characters differ by one step and the pattern shifts by one each
		    // tick.
		    int offsets[] = {-rangeY,  0, rangeY,  0};

		    for(int i = 0; i < text.length(); i++)
		    {
		        // Each character is placed at the width of the text before it, so proportional
		        // fonts keep their spacing.
		        offX = font.substringWidth(text, 0, i);
		        drawOutlinedString(graphics, text.substring(i, i + 1), x + offX, y +
		        offsets[(i + shakeTick) & 3], strClr, outClr, outlineStyle);
		    }
		}
	}
	public static void drawWobblyString(Graphics graphics, String text,
			int x, int y, int strClr, int outClr, int rangeY) {
		drawWobblyString(graphics, text, x, y, strClr, outClr, rangeY, (byte)0);
	}
	
	public static boolean enabled = true;
	public static String punctuation = ",.!\"\'?";
	public static int counter = 0;
	// PLTE数据块类型
	public static final byte[] plteTag = {'P', 'L', 'T', 'E'};
	

	public static void printMemory() {
		System.out.println("FreeMemory = " + Runtime.getRuntime().freeMemory());
	}
	public static void collectGarbage() {
		System.gc();
	}
	/**
	 * Touching edges count as intersecting.
	 */
	public static boolean rectsIntersect(int aX, int aY, int aWidth, int aHeight, 
			int bX, int bY, int bWidth, int bHeight)
	{
		// E.g. a at x 0 with width 10 and b at x 10 still intersect, since bX <= aX + aWidth.
		return bY + bHeight >= aY && bY <= aY + aHeight && bX + bWidth >= aX && bX <= aX + aWidth;
	}
	public static byte[] readAll(InputStream stream) throws IOException {
		int len = 0;
		byte data[] = new byte[64];
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// Reads in 64-byte steps until end of stream, then closes both the buffer and the given
		// stream.
		while((len = stream.read(data)) != -1) {
			output.write(data, 0, len);
		}
		byte d[] = output.toByteArray();
		output.close();
		stream.close();
		return d;
	}
	
	// Reads an action-set resource whole and hands it to the reader decoded.
	public static InputStream loadStream(InputStream stream) throws IOException {
		return new ByteArrayInputStream(ByteDecoder.decode(readAll(stream)));
	}

	public static void printError(Exception e) {
		e.printStackTrace();
	}
	
	public static Hashtable imageCache = new Hashtable();
	
	public static Image loadResourceImage(String fileName) {
    Image img = null;
    try {
      // Resource layout: a 4-byte big-endian body length n, then the n body bytes in 100-byte
      // chunks in reverse order, the short final chunk first.
      InputStream is = "".getClass().getResourceAsStream(fileName);//图片文件路径
      byte temp[] = new byte[4];
      is.read(temp);
      int n = ((temp[0] & 255) << 24) + ((temp[1] & 255) << 16)
              + ((temp[2] & 255) << 8) + ((temp[3] & 255) << 0);
      // arr holds header, body and trailer; header and trailer are copied in now and the body is
      // filled from the back.
      byte[] arr = new byte[pngHeader.length + n + pngTrailer.length];
      System.arraycopy(pngHeader, 0, arr, 0, pngHeader.length);
      System.arraycopy(pngTrailer, 0, arr, arr.length - pngTrailer.length,
              pngTrailer.length);
      // Trace for n 250: down 2, rest 50, s starts at 266; the 50 bytes go to 216, then 100 to 116
      // and 100 to 16, just after the header.
      int down = n / 100;
      int rest = n % 100;
      int s = pngHeader.length + n;

      if (rest != 0) {
          s = s - rest;
          is.read(arr, s, rest);
      }
      for (int i = down - 1; i >= 0; i--) {
          s = s - 100;
          is.read(arr, s, 100);
      }
      is.close();
      byte[] buffer = null;
      img = Image.createImage(arr, 0, arr.length);
    } catch (IOException e) {
      // rethrow lets the IOException leave this method unchecked; loadImageByType catches it as an
      // Exception.
      throw rethrow(e);
    }
    return img;
  }
	
	
  public static Image loadResourceImageWithPalette(String fileName,
                                                   String palletName) {
    Image img = null;
    try {
      InputStream is = "".getClass().getResourceAsStream(fileName);//图片文件路径
      byte temp[] = new byte[4]; // 读取4字节的表达图片信息的字节数
      is.read(temp);
      int n = ((temp[0] & 255) << 24) + ((temp[1] & 255) << 16)
              + ((temp[2] & 255) << 8) + ((temp[3] & 255) << 0);

      byte[] arr = new byte[pngHeader.length + n + pngTrailer.length];
      System.arraycopy(pngHeader, 0, arr, 0, pngHeader.length);
      System.arraycopy(pngTrailer, 0, arr, arr.length - pngTrailer.length,
              pngTrailer.length);
      int down = n / 100;
      int rest = n % 100;
      int s = pngHeader.length + n;

      if (rest != 0) {
          s = s - rest;
          is.read(arr, s, rest);
      }
      for (int i = down - 1; i >= 0; i--) {
          s = s - 100;
          is.read(arr, s, 100);
      }
      is.close();
      byte[] buffer = null;

      // The palette resource minus its first 4 bytes is copied over arr from offset 41, so it must
      // fit inside the rebuilt image bytes.
      buffer = readAll("".getClass().getResourceAsStream(palletName));
      System.arraycopy(buffer, 4, arr, 41, buffer.length - 4);
      img = Image.createImage(arr, 0, arr.length);
    } catch (IOException e) {
      throw rethrow(e);
    }
    return img;
  }
  // 填充矩形框的函数
  public static void fillBox (Graphics graphics, int x, int y,
          int w, int h, int fillColor,
          int boundColor, boolean drawBox) {

      // A negative boundColor fills the whole box; otherwise the fill is inset one pixel and the
      // border is drawn around it.
      if(boundColor < 0)
      {
          graphics.setColor(fillColor);
          graphics.fillRect(x, y, w, h);
      }
      else
      {

          graphics.setColor(fillColor);
          graphics.fillRect(x + 1, y + 1, w - 2, h - 2);

          graphics.setColor(boundColor);
          if(drawBox)
          {
              graphics.drawRect(x, y, w - 1, h - 1);
          }
          else
          {

              // The four one-pixel edges stop short of the corners, so the four corner pixels stay
              // unpainted.
              graphics.fillRect(x + 1, y,
                                    w - 2, 1);

              graphics.fillRect(x + 1, y + h - 1,
                                    w - 2, 1);

              graphics.fillRect(x, y + 1,
                                    1, h - 2);

              graphics.fillRect(x + w - 1, y + 1,
                                    1, h - 2);
          }
          
      }
      
  }
  // 按类型加载图片
  public static Image loadImageByType(String path, int type, String pathPal) {
		Image image = null;
		if (path != null) {
			// Both paths are lowercased, so a palette name of "null" in any case counts as no
			// palette below, and cache keys ignore case.
			path = path.toLowerCase();
		}
		if (pathPal != null) {
			pathPal = pathPal.toLowerCase();
		}
		try {
			String pathRealImg = null;
			String pathRealPal = null;
			// Type 2 only prefixes "/map", adding no slash or suffix; a type outside 0 to 4 leaves
			// pathRealImg null.
			switch (type) {
				case 0: // root
					pathRealImg = "/" + path + ".p";
					break;
				case 1: // 普通界面图片
					pathRealImg = "/ui/" + path + ".p";
					break;
				case 2: // 地图元件
					pathRealImg = "/map" + path;
					break;

				case 3: // 角色
					pathRealImg = "/action/" + path + ".p";
					break;

				case 4: // 表情
					pathRealImg = "/face/" + path + ".p";
					break;
			}
			// Palette folders differ from image folders for types 1 and 4.
			if (pathPal != null && !pathPal.equals("null")) {
				switch (type) {
					case 0: // root
						pathRealPal = "/" + pathPal + ".pt";
						break;
					case 1: // 普通界面图片
						pathRealPal = "/gameRes/" + pathPal + ".pt";
						break;
					case 2: // 地图元件
						pathRealPal = "/map" + pathPal + ".pt";
						break;

					case 3: // 角色
						pathRealPal = "/action/" + pathPal + ".pt";
						break;

					case 4: // 表情
						pathRealPal = "/Ui/" + pathPal + ".pt";
						break;
				}
			}
		
			
	
			// The key joins image and palette paths, so one image under two palettes is cached
			// twice.
			String key = pathRealImg;
			if (pathPal != null && !pathPal.equals("null")) {
				key = pathRealImg + pathRealPal;
			}
			if (imageCache.containsKey(key)) {
				image = (Image)imageCache.get(key);
			}
			else {
				if (pathPal != null && !pathPal.equals("null")) {
					image = loadResourceImageWithPalette(pathRealImg, pathRealPal);
				}
				else {
					image = loadResourceImage(pathRealImg);
				}

				// Only type 3 images are cached; other types are reloaded on every call.
				if (type == 3) { // 只缓存角色图片
					imageCache.put(key, image);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(path + "这个资源有问题");
			// Any failure, including an IOException passed on by rethrow, yields a blank 2 by 2
			// image, so callers get an image even on failure.
			image = Image.createImage(2, 2);
		}
		return image;
	}
  // 九宫格绘制函数, 直接以切割宽度作为参数传入
  public static void drawNineSlice(Graphics graphics,
	      Image sprite, int pieceWidth, int pieceHeight, int colorFill,
	      int x, int y, int width, int height) {
	  // The clip is set to the whole box before the fill because each drawTransformed call below
	  // replaces the clip.
	  graphics.setClip(x, y, width, height);
	  graphics.setColor(colorFill);
	  // Borders are tiled whole pieces, pieceWidth across and pieceHeight down; the corners are drawn
	  // last so they cover any tile that runs past the edge.
	  graphics.fillRect(x + pieceWidth, y + pieceHeight, width - pieceWidth * 2, height - pieceHeight * 2);
	  // Each side gets width / pieceWidth - 1 edge tiles; e.g. width 50 and pieceWidth 16 give 2
	  // tiles at x + 16 and x + 32, and the right corner at x + 34 overlaps the second.
	  int j = 0;
	  
	  // Sprite column from pieceWidth holds the edge tile and column 0 the corner tile, both flipped
	  // or turned for each side.
	  for(j = 0; j < width/pieceWidth - 1; j++)
	  {
		  // Top edge uses code 0, bottom code 3 (turned 180), left code 6 and right code 5, the
		  // two quarter turns.
		  drawTransformed(graphics, sprite, pieceWidth, 0, pieceWidth, 
				  pieceHeight, 0, x + pieceWidth + pieceWidth*j, y);
		  drawTransformed(graphics, sprite, pieceWidth, 0, pieceWidth, 
				  pieceHeight, 3, x + pieceWidth + pieceWidth*j, y + height - pieceHeight);
	  }
	 	
	 	
	 	for(j = 0; j < height/pieceHeight - 1; j++) {
	 		drawTransformed(graphics, sprite, pieceWidth, 0, pieceWidth, 
	 				pieceHeight, 6, x, y + pieceHeight + j*pieceHeight);
	 		drawTransformed(graphics, sprite, pieceWidth, 0, pieceWidth, 
	 				pieceHeight, 5, x + width - pieceWidth, y + pieceHeight + j*pieceHeight);
	 	}
	 	
	 	// Corner codes 0, 2, 1 and 3 give top-left plain, top-right mirrored, bottom-left flipped
	 	// vertically and bottom-right turned 180.
	 	drawTransformed(graphics, sprite, 0, 0, pieceWidth, 
	 			pieceHeight, 0, x, y);
	 	drawTransformed(graphics, sprite, 0, 0, pieceWidth, 
	 			pieceHeight, 2, x + width - pieceWidth, y);
	 	drawTransformed(graphics, sprite, 0, 0, pieceWidth, 
	 			pieceHeight, 1, x, y + height - pieceHeight);
	 	drawTransformed(graphics, sprite, 0, 0, pieceWidth, 
	 			pieceHeight, 3, x + width - pieceWidth, y + height - pieceHeight);
  }
 
  public static int digitCount(int num)
  {
      // Counts the minus sign too, so -12 gives 3.
      String text = "" + num;
      return text.length();
  }
  
  
  /**
   * Digit sprites sit side by side at charsWidth each, offset by firstCell cells; negative numbers
   * draw as 0.
   */
  public static void drawDigits(Graphics graphics,Image sprite,
          int charsWidth, int firstCell, int num, int x, int y)
  {
      if(num < 0)
          num = 0;
      String n = "" + num;

      int len = n.length();

      for(int k = 0; k < len; k++)
      {
          // Digit d uses cell d + firstCell; e.g. '7' with firstCell 1 and charsWidth 8 reads from
          // pX 64.
          drawTransformed(graphics, sprite,
        		  		  (n.charAt(k) - '0')*charsWidth + firstCell*charsWidth, 0, 
        		  		  charsWidth, sprite.getHeight(), 
                          0, x + k*charsWidth, y);
      }
  }

  public static void drawNumber(Graphics graphics, Image sprite, 
          int charsWidth, int hiNum, int lowNum, int x, int y)
  {
      
      // Cell 0 is drawn as a separator at x, with hiNum ending at its left and lowNum starting at
      // its right.
      drawTransformed(graphics, sprite, 0, 0, charsWidth, sprite.getHeight(), 
              0, x, y);
      // E.g. hiNum 12, lowNum 30, charsWidth 8 and x 100: hiNum's two digits start at 84, the
      // separator sits at 100 and lowNum starts at 108.
      drawDigits(graphics, sprite, charsWidth, 1, hiNum,
      x - digitCount(hiNum) * charsWidth, y);
      drawDigits(graphics, sprite, charsWidth, 1, lowNum, x + charsWidth, y);
      
  }

  // 不声明地重新抛出受检异常
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The cast to T is not checked at run time, so the original Throwable is thrown as is; the
      // RuntimeException return type only lets callers write throw rethrow(e) so the compiler sees
      // the method end.
      throw (T) thrown;
  }
}
