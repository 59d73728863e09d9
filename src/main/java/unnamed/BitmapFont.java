/*
 * Renders text from a bitmap font that is loaded as one byte array, where each supported
 * character's record is found by its position in a fixed character string. Callers run loadFont
 * first, then cacheText or cacheShadowText, which unpack glyph bits into ARGB images held in a
 * static Hashtable shared by all instances. Only after that do drawText or drawShadowText draw,
 * since they just look glyphs up in the cache. Cache keys include the current colour, and the
 * shadow colour for shadowed glyphs, so after setColor or setColors the text must be cached again
 * before it is drawn.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BitmapFont {
    /**
     * Raw bytes of the font resource; stays null until loadFont reads it.
     */
    byte[] fontData;//字体数据 的字节数组
    public static int glyphWidth = 12;//字符宽度
    public static int glyphHeight = 12;//字符高度
    /**
     * Computed by the constructor and 0 before any BitmapFont exists, so glyphs can only be cached
     * after construction.
     */
    static int glyphBytes = 0;//每个字符在字体数据中所占的字节数量
    int shadowColor = 0xFF012F3E;//阴影颜色
    int color = 0xFFB2E05E;//字体颜色

    /**
     * Static, so every instance fills and clears the same table; keys hold the colour as a decimal
     * int, giving each colour its own copy of a glyph.
     */
    static Hashtable glyphCache = new Hashtable();//缓存的glyph,key是color+glyph，value是Image

    //构造函数初始化
    public BitmapFont() {
        // Each row takes whole bytes, plus a 2-byte header per record. For 12x12, 12/8 is 1 and
        // the remainder 4 adds 1, so a row is 2 bytes; 12 rows make 24 bytes, plus 2 gives 26.
        glyphBytes = 2 + (glyphWidth / 8 + (glyphWidth % 8 != 0 ? 1 : 0)) * glyphHeight;
    }

    //加载字体数据
    public void loadFont(String fontPath) {
        DataInputStream fontStream;
        ByteArrayOutputStream bos;
        fontStream = new DataInputStream(fontPath.getClass().getResourceAsStream(fontPath));
        bos = new ByteArrayOutputStream();
        try {
            int c;
            // Copies one byte at a time until read returns -1 at the end of the stream.
            while ((c = fontStream.read()) != -1) {
                bos.write(c);
            }
            fontData = bos.toByteArray();
            bos.close();
            fontStream.close();

        } catch (IOException ex) {
            // If reading fails, fontData keeps whatever value it had before.
            ex.printStackTrace();
        }
    }

    //加载并创建字符串text中所有glyph的cache
    public void cacheText(String text) {
        for (int i = 0; i < text.length(); i++) {
            cacheGlyph(text.charAt(i));
        }
    }

    //加载并创建字符串text中所有有阴影的glyph的cache
    public void cacheShadowText(String text) {
        for (int i = 0; i < text.length(); i++) {
            cacheShadowGlyph(text.charAt(i));
        }
    }

    //从缓存中取出字符，没有则返回null
    public Image getGlyph(char ch) {

        // Gives null for any character that was not cached in the current colour; drawText passes
        // the result straight to drawImage.
        if (glyphCache.containsKey(color + "key" + ch)) {
            return (Image) glyphCache.get(color + "key" + ch);
        } else {
            return null;
        }
    }

    //从缓存中取出有阴影的字符，没有则返回null
    public Image getShadowGlyph(char ch) {
        // The key holds both colours, apart, so no other pair and no plain glyph shares it.
        if (glyphCache.containsKey(color + "," + shadowColor + "key" + ch)) {
            return (Image) glyphCache.get(color + "," + shadowColor + "key" + ch);
        } else {
            return null;
        }
    }

    //创建单个无阴影的glyph的cache
    public void cacheGlyph(char ch) {
        byte glyphBuffer[];
        int pixels[];
        int glyphIndex = -1;

        if (glyphCache.containsKey(color + "key" + ch)) {
            return;
        }
        //找到字符在字符集位图中的位置
        for (int i = 0; i < "\u89d2\u8272\u72b6\u6001\u88c5\u5907\u6280\u80fd\u4f7f\u7528\u7269\u54c1\u67e5\u770b\u4efb\u52a1\u63d0\u793a\u7cfb\u7edf\u83dc\u5355\u751f\u547d\uff1a\u9b54\u6cd5\u7b49\u7ea7\u7ecf\u9a8c\u91d1\u94b1\u653b\u51fb\u9632\u5fa1\u901f\u5ea6\u66b4\u4e3b123\u8fd4\u56de\u786e\u5b9a\u63090\u952e\u5207\u6362\u540d\u79f0\u6d88\u8017 456789\u9053\u5177\u6570\u91cf\u695a\u5929\u6b4c\u83ab\u5fc3\u6e58\u94c3".length(); i++) {
            if (ch == "\u89d2\u8272\u72b6\u6001\u88c5\u5907\u6280\u80fd\u4f7f\u7528\u7269\u54c1\u67e5\u770b\u4efb\u52a1\u63d0\u793a\u7cfb\u7edf\u83dc\u5355\u751f\u547d\uff1a\u9b54\u6cd5\u7b49\u7ea7\u7ecf\u9a8c\u91d1\u94b1\u653b\u51fb\u9632\u5fa1\u901f\u5ea6\u66b4\u4e3b123\u8fd4\u56de\u786e\u5b9a\u63090\u952e\u5207\u6362\u540d\u79f0\u6d88\u8017 456789\u9053\u5177\u6570\u91cf\u695a\u5929\u6b4c\u83ab\u5fc3\u6e58\u94c3".charAt(i)) {
                glyphIndex = i;//glyphIndex表示字符在字体资源中的索引
            }
        }
        // A character outside the set is printed to the console and gets no cache entry.
        if (glyphIndex == -1) {
            System.out.println("这个字不存在:" + ch);
            return;
        }
        //将字体数据读出
        glyphBuffer = new byte[glyphBytes - 2];
        // Skips the record's 2 leading bytes. Record n starts at n * glyphBytes.
        System.arraycopy(fontData, glyphIndex * glyphBytes + 2, glyphBuffer, 0, glyphBytes - 2);

        pixels = new int[glyphWidth * glyphHeight];
        int pointerMask = 0x80;
        int x = 0;
        int index = 0;
        //根据掩码pointerMask读取data,将字符画到缓冲帧里面
        for (int i = 0; i < glyphBuffer.length; i++) {
            for (int k = 0; k < 8; k++) {
                if (glyphWidth % 8 != 0 && x == glyphWidth) {
                    x = 0;
                    break;
                }
                // Bits are read most significant first, so bit 7 is the leftmost pixel; an unset
                // bit becomes 0, which is fully transparent once alpha is processed.
                if ((glyphBuffer[i] & (pointerMask >> k)) != 0) {
                    pixels[index] = color;//字体颜色
                } else {
                    pixels[index] = 0;
                }
                index++;
                x++;
            }
        }
        // Passing true makes the alpha byte count; the default colours have alpha 0xFF, so glyph
        // pixels are opaque.
        Image image = Image.createRGBImage(pixels, glyphWidth, glyphHeight, true);
        glyphCache.put(color + "key" + ch, image);
    }

    //创建单个有阴影的glyph的cache
    public void cacheShadowGlyph(char ch) {
        byte glyphBuffer[];
        int pixels[];
        int glyphIndex = -1;

        if (glyphCache.containsKey(color + "," + shadowColor + "key" + ch)) {
            return;
        }
        //找到字符在字符集位图中的位置
        for (int i = 0; i < "\u89d2\u8272\u72b6\u6001\u88c5\u5907\u6280\u80fd\u4f7f\u7528\u7269\u54c1\u67e5\u770b\u4efb\u52a1\u63d0\u793a\u7cfb\u7edf\u83dc\u5355\u751f\u547d\uff1a\u9b54\u6cd5\u7b49\u7ea7\u7ecf\u9a8c\u91d1\u94b1\u653b\u51fb\u9632\u5fa1\u901f\u5ea6\u66b4\u4e3b123\u8fd4\u56de\u786e\u5b9a\u63090\u952e\u5207\u6362\u540d\u79f0\u6d88\u8017 456789\u9053\u5177\u6570\u91cf\u695a\u5929\u6b4c\u83ab\u5fc3\u6e58\u94c3".length(); i++) {
            if (ch == "\u89d2\u8272\u72b6\u6001\u88c5\u5907\u6280\u80fd\u4f7f\u7528\u7269\u54c1\u67e5\u770b\u4efb\u52a1\u63d0\u793a\u7cfb\u7edf\u83dc\u5355\u751f\u547d\uff1a\u9b54\u6cd5\u7b49\u7ea7\u7ecf\u9a8c\u91d1\u94b1\u653b\u51fb\u9632\u5fa1\u901f\u5ea6\u66b4\u4e3b123\u8fd4\u56de\u786e\u5b9a\u63090\u952e\u5207\u6362\u540d\u79f0\u6d88\u8017 456789\u9053\u5177\u6570\u91cf\u695a\u5929\u6b4c\u83ab\u5fc3\u6e58\u94c3".charAt(i)) {
                glyphIndex = i;//glyphIndex表示字符在字体资源中的索引
            }
        }
        if (glyphIndex == -1) {
            System.out.println("这个字不存在:" + ch);
            return;
        }
        //将字体数据读出
        glyphBuffer = new byte[glyphBytes - 2];
        System.arraycopy(fontData, glyphIndex * glyphBytes + 2, glyphBuffer, 0, glyphBytes - 2);

        //缓冲区域增加阴影的边框，宽和高各增加2，所以pixels数组大小为(glyphWidth+2)*(glyphHeight+2)
        pixels = new int[(glyphWidth + 2) * (glyphHeight + 2)];
        int pointerMask = 0x80;
        int x = 0;
        int index = 0;//缓冲帧数组的索引
        //初始化缓冲帧为透明
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0;
        }
        //根据掩码pointerMask读取data,将阴影画到缓冲帧里面
        for (int i = 0; i < glyphBuffer.length; i++) {
            for (int k = 0; k < 8; k++) {
                if (glyphWidth % 8 != 0 && x == glyphWidth) {
                    x = 0;
                    break;
                }
                if ((glyphBuffer[i] & (pointerMask >> k)) != 0) {
                    // index counts only real pixels, because padding bits break out before it
                    // increments, so index / glyphWidth is the row and index % glyphWidth is the
                    // column; +1 moves past the border. For example, index 13 at width 12 gives
                    // row 1, column 1, so _y=2 and _x=2.
                    int _y = (index / glyphWidth + 1);
                    int _x = (index % glyphWidth + 1);
                    if (_y - 1 > -1) {
                        pixels[(_y - 1) * (glyphWidth + 2) + _x] = shadowColor;//上有阴影
                    }
                    if (_y + 1 < glyphWidth + 2) {
                        pixels[(_y + 1) * (glyphWidth + 2) + _x] = shadowColor;//下有阴影
                    }
                    if (_x - 1 > -1) {
                        pixels[(_y) * (glyphWidth + 2) + _x - 1] = shadowColor;//左有阴影
                    }
                    if (_x + 1 < glyphHeight + 2) {
                        pixels[(_y) * (glyphWidth + 2) + _x + 1] = shadowColor;//右有阴影
                    }
                }
                index++;
                x++;
            }
        }
        // Reset so the second pass walks the bits again from the first pixel.
        index = 0;
        x = 0;
        //根据掩码pointerMask读取data,将字符画到缓冲帧里面
        for (int i = 0; i < glyphBuffer.length; i++) {
            for (int k = 0; k < 8; k++) {
                if (glyphWidth % 8 != 0 && x == glyphWidth) {
                    x = 0;
                    break;
                }
                if ((glyphBuffer[i] & (pointerMask >> k)) != 0) {
                    int _y = (index / glyphWidth + 1);
                    int _x = (index % glyphWidth + 1);
                    pixels[_y * (glyphWidth + 2) + _x] = color;//字体颜色
                }
                index++;
                x++;
            }
        }
        // The image is two pixels larger each way, which drawShadowText makes up for by drawing
        // one pixel up and to the left.
        Image image = Image.createRGBImage(pixels, glyphWidth + 2, glyphHeight + 2, true);
        glyphCache.put(color + "," + shadowColor + "key" + ch, image);
    }

    //改变字体的颜色
    public void setColor(int _color) {
        // The colour is part of the cache key, so glyphs must be cached again before they can be
        // drawn in the new colour.
        color = _color;
    }

    //设置字体的颜色和阴影颜色
    public void setColors(int _color, int _shadowcolor) {
        color = _color;
        shadowColor = _shadowcolor;
    }

    //画出正常的字体
    public void drawText(Graphics g, String str, int x, int y) {
        // The clip covers the text plus a one-pixel margin on each side for the shadow border; 3
        // characters at width 12 give a 38 by 14 clip at (x-1, y-1).
        g.setClip(x - 1, y - 1, str.length() * (glyphWidth + 0) + 2, glyphHeight + 2);
        for (int i = 0; i < str.length(); i++) {
            // Anchor 0 counts as top-left, and glyphs are placed glyphWidth apart with no extra
            // spacing.
            g.drawImage(getGlyph(str.charAt(i)), x + i * (glyphWidth + 0), y, 0);
        }
    }

    //画出有阴影的字体
    public void drawShadowText(Graphics g, String str, int x, int y) {
        g.setClip(x - 1, y - 1, str.length() * (glyphWidth + 0) + 2, glyphHeight + 2);
        for (int i = 0; i < str.length(); i++) {
            // The -1 shift puts the glyph body at (x, y), the same place drawText uses, with the
            // border inside the clip margin.
            g.drawImage(getShadowGlyph(str.charAt(i)), x - 1 + i * (glyphWidth + 0), y - 1, 0);
        }
    }

    //清除缓存
    public void clearCache() {
        // Removes the cached glyphs of all instances and colours.
        glyphCache.clear();
    }

    //返回字符串占用的像素宽度
    public int getTextWidth(String str) {
        // Uses the same advance as drawing and leaves out the shadow border; 5 characters at width
        // 12 give 60.
        return str.length() * (glyphWidth + 0);
    }
}
