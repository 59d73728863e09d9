/*
 * Lays out and animates text drawn with GameCore.smallFont on a fixed character grid. wrapText or
 * setText fills lines, and drawLines or drawLineRange then render them through drawText and
 * drawChar, with inline "<hex>" tags and '^' switching colors during drawing. displayMode selects
 * static (0), typewriter reveal (1), upward scroll (2) or sideways scroll (3). The set*Mode
 * methods select it and reset its counters, and they should run before wrapText, which handles
 * mode 3 differently. The draw calls themselves advance the reveal and scroll counters, so each
 * draw also steps the animation.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class TextWidget {
  /**
   * Every character uses this one glyph's width as its cell, so narrower glyphs are centered in
   * drawChar; the value is read from GameCore.smallFont when the class initializes.
   */
  public static final int CHAR_WIDTH = GameCore.smallFont.charWidth('\u9177');
  
  public static final int FONT_HEIGHT = GameCore.smallFont.getHeight();
  
  public int currentColor = 16777215;
  
  public String text;
  
  public String[] lines;
  
  public int defaultColor = 16777215;
  
  public int outlineColor = 0;
  
  public int width = 0;
  
  public int contentHeight = 0;
  
  public int charSpacing = 0;
  
  public int lineSpacing = 0;
  
  /**
   * The constructor, setText and wrapText recompute this from charSpacing and lineSpacing, so a
   * spacing change takes effect only at the next of those calls.
   */
  public int charAdvance = 0;
  
  public int lineHeight = 0;
  
  public int viewHeight = 22;
  
  public int effectMode = 0;
  
  public int displayMode = 0;
  
  /**
   * revealTicks counts draw calls toward revealInterval, revealIndex is the character index
   * reached in line revealLine, and revealWidth is that line's clip width in pixels.
   */
  public int revealTicks = 0;
  
  public int revealInterval = 3;
  
  public int revealIndex = 0;
  
  public int revealWidth = 0;
  
  public int revealLine = 0;
  
  public int scrollWindowHeight = 0;
  
  public int scrollWindowWidth = 0;
  
  public int scrollSpeed = 15;
  
  /**
   * Kept in tenths of a pixel: positions use scrollOffset / 10, so the default speed of 15 moves
   * text 1.5 pixels per draw call.
   */
  public int scrollOffset = 0;
  
  public int shownIndex = 0;
  
  public TextWidget() {
    this.charAdvance = this.charSpacing + CHAR_WIDTH;
    this.lineHeight = this.lineSpacing + FONT_HEIGHT;
  }
  
  /**
   * Stores the string as one unwrapped line and leaves contentHeight unchanged, so only
   * getTotalHeight reflects this text.
   */
  public void setText(String str, int width) {
    this.text = str;
    String[] lines = new String[1];
    lines[0] = str;
    this.charAdvance = this.charSpacing + CHAR_WIDTH;
    this.lineHeight = this.lineSpacing + FONT_HEIGHT;
    this.width = width;
    this.lines = lines;
  }
  
  // Splits the text into lines of the given width. "<rrggbb>" sets a hex color,
  // '^' restores the default color; each line starts with its active color tag.
  public String[] wrapText(String text, int width) {
    int pos;
    int colorTagStart;
    this.text = text;
    // In sideways mode the text stays on one line, and width becomes its measured pixel length,
    // which drawLines uses as the scroll end; contentHeight is not updated.
    if (this.displayMode == 3) {
      String[] lines = new String[1];
      lines[0] = text;
      this.charAdvance = this.charSpacing + CHAR_WIDTH;
      this.lineHeight = this.lineSpacing + FONT_HEIGHT;
      this.width = measureText(text);
      this.lines = lines;
      return lines;
    } 
    this.charAdvance = this.charSpacing + CHAR_WIDTH;
    this.lineHeight = this.lineSpacing + FONT_HEIGHT;
    this.width = width;
    int lineStart = pos = 0;
    int lineWidth = 0;
    Vector lineList = new Vector();
    // The hex is not padded, so a default of 0xFF becomes "<ff>"; parseInt in drawText reads
    // either form back.
    String colorTag = "<" + Integer.toString(this.defaultColor, 16) + ">";
    String currentColorTag = colorTag;
    String prevColorTag = colorTag;
    int colorTagEnd = colorTagStart = 0;
    boolean inColorTag = false;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '<') {
        inColorTag = true;
        colorTagStart = i;
        continue;
      } 
      if (text.charAt(i) == '>') {
        inColorTag = false;
        colorTagEnd = i;
        currentColorTag = text.substring(colorTagStart, colorTagEnd + 1);
        colorTagStart = 0;
        colorTagEnd = 0;
        continue;
      } 
      if (text.charAt(i) == '^') {
        currentColorTag = colorTag;
        continue;
      } 
      // Only characters outside a tag add width; tag characters and '^' stay in the line text but
      // take no space.
      if (!inColorTag) {
        lineWidth += this.charAdvance;
        boolean lineOverflow = false;
        // With a width of 60 and a charAdvance of 12, the fifth character brings lineWidth to 60
        // and forces a break, so that character starts the next line and each full line holds 4
        // characters.
        if (lineWidth >= width)
          lineOverflow = true; 
        boolean forceBreak = false;
        if (text.charAt(i) == '\n')
          forceBreak = true; 
        if (lineOverflow || forceBreak) {
          pos = i;
          lineList.addElement((new StringBuffer())
              .append(prevColorTag).append(text.substring(lineStart, pos)).toString());
          lineStart = i;
          // A newline is dropped, and the next line starts at width 0. An overflow break keeps its
          // character, so the next line starts at one advance.
          if (text.charAt(pos) == '\n')
            lineStart++; 
          lineWidth = this.charAdvance;
          if (text.charAt(pos) == '\n')
            lineWidth = 0; 
          // The color in force at the break becomes the next line's prefix, so colors carry across
          // wrapped lines.
          prevColorTag = currentColorTag;
          continue;
        } 
      } 
    } 
    // Appends the text after the last break, or the whole text when no break occurred; an empty
    // string yields no lines and a contentHeight of 0.
    if (pos < text.length()) {
      if (text.charAt(pos) == '\n')
        pos++; 
      lineList.addElement((new StringBuffer()).append(prevColorTag)
          .append(text.substring(pos, text.length())).toString());
    } 
    String[] lines = new String[lineList.size()];
    for (int j = 0; j < lineList.size(); j++) {
      lines[j] = (String)lineList.elementAt(j);
      if (j != lineList.size() - 1 && 
        lines[j].charAt(0) == '\n')
        lines[j] = lines[j].substring(1, lines[j].length()); 
    } 
    this.contentHeight = lines.length * (this.lineSpacing + FONT_HEIGHT);
    this.lines = lines;
    return lines;
  }
  
  /**
   * Draws one line from x, moving one charAdvance per visible character. With applyEffects it also
   * steps the reveal state and stops at revealIndex. In modes 2 and 3 without effects no clip is
   * set here, so the clip set by drawLines applies.
   */
  public void drawText(Graphics g, String text, int x, int y, boolean applyEffects) {
    int drawX = x;
    if (applyEffects) {
      // In reveal mode the clip grows to revealWidth, so only characters already revealed are
      // visible.
      g.setClip(x - 2, y - 1, this.revealWidth + 2, FONT_HEIGHT + 2);
    } else if (this.displayMode == 0) {
      g.setClip(x - 1, y - 1, this.width + 2, FONT_HEIGHT + 2);
    } 
    // Lines wrapped outside mode 3 start with a color tag and take this path; text with no '<' or
    // '^' uses the plain loop below.
    if (text.indexOf('<') != -1 || text.indexOf('^') != -1) {
      int colorStart = 0, colorEnd = 0;
      boolean inColorTag = false;
      for (int i = 0; i < text.length(); i++) {
        if (text.charAt(i) == '<') {
          inColorTag = true;
          colorStart = i;
          continue;
        } 
        if (text.charAt(i) == '>') {
          inColorTag = false;
          colorEnd = i;
          String parsedColor = text.substring(colorStart + 1, colorEnd);
          // currentColor persists after the call, so a later line without tags keeps the last
          // color. Tag content that isn't hex makes parseInt throw a NumberFormatException, which
          // is not caught here.
          this.currentColor = Integer.parseInt(parsedColor, 16);
          // A tag is revealed in one step: for "<ff0000>" at index 0, colorEnd is 7 and
          // revealIndex jumps from 0 to 8, the first visible character.
          if (applyEffects && this.revealIndex < colorEnd) {
            int tagLength = colorEnd - colorStart;
            this.revealIndex += tagLength + 1;
            if (colorEnd == text.length() - 1) {
              this.revealLine++;
              this.revealWidth = 0;
              this.revealIndex = 0;
            } 
          } 
          colorStart = 0;
          colorEnd = 0;
          continue;
        } 
        if (text.charAt(i) == '^') {
          this.currentColor = this.defaultColor;
          if (applyEffects)
            if (this.revealIndex <= i) {
              this.revealIndex++;
              if (i == text.length() - 1) {
                this.revealLine++;
                this.revealWidth = 0;
                this.revealIndex = 0;
              } 
            } else {
              continue;
            }  
          continue;
        } 
        if (!inColorTag) {
          drawChar(g, text.charAt(i), drawX, y);
          drawX += this.charAdvance;
          // Typewriter reveal: drawing stops at revealIndex, which advances one character every
          // revealInterval calls. When the last character is reached, revealLine moves on to the
          // next line.
          if (applyEffects && 
            i == this.revealIndex) {
            this.revealTicks++;
            if (this.revealTicks == this.revealInterval) {
              this.revealWidth += this.charAdvance;
              this.revealIndex++;
              this.revealTicks = 0;
              if (i == text.length() - 1) {
                this.revealLine++;
                this.revealWidth = 0;
                this.revealIndex = 0;
              } 
            } 
            break;
          } 
        } 
      } 
    } else {
      for (int i = 0; i < text.length(); i++) {
        drawChar(g, text.charAt(i), drawX, y);
        drawX += this.charAdvance;
        if (applyEffects && 
          i == this.revealIndex) {
          this.revealWidth = drawX;
          this.revealTicks++;
          if (this.revealTicks == this.revealInterval) {
            this.revealIndex++;
            this.revealTicks = 0;
            if (i == text.length() - 1) {
              this.revealLine++;
              this.revealWidth = 0;
              this.revealIndex = 0;
            } 
          } 
          break;
        } 
      } 
    } 
  }
  
  public void drawChar(Graphics g, char ch, int x, int y) {
    // Centers each glyph in its fixed cell: with a CHAR_WIDTH of 12 and a glyph 6 wide, x moves
    // right by 3. MIDP treats anchor 0 as top-left.
    x += (CHAR_WIDTH - GameCore.smallFont.charWidth(ch)) / 2;
    // Mode 1 draws a one-pixel shadow down and to the right. Mode 2 draws a four-way outline. Both
    // use outlineColor, and the main glyph is drawn on top.
    if (this.effectMode == 1) {
      g.setColor(this.outlineColor);
      g.drawChar(ch, x + 1, y + 1, 0);
    } else if (this.effectMode == 2) {
      g.setColor(this.outlineColor);
      g.drawChar(ch, x + 1, y, 0);
      g.drawChar(ch, x - 1, y, 0);
      g.drawChar(ch, x, y + 1, 0);
      g.drawChar(ch, x, y - 1, 0);
    } 
    g.setColor(this.currentColor);
    g.drawChar(ch, x, y, 0);
  }
  
  /**
   * mode becomes effectMode. Both branches store baseColor as the default and current color, and
   * outlineColor is replaced only when mode is nonzero.
   */
  public void setStaticMode(int mode, int baseColor, int outlineColor) {
    this.displayMode = 0;
    this.effectMode = mode;
    if (this.effectMode == 0) {
      this.currentColor = this.defaultColor = baseColor;
    } else {
      this.defaultColor = this.currentColor = baseColor;
      this.outlineColor = outlineColor;
    } 
  }
  
  public void setRevealMode(int mode, int baseColor, int outlineColor, int interval) {
    this.displayMode = 1;
    this.effectMode = mode;
    if (this.effectMode == 0) {
      this.currentColor = this.defaultColor = baseColor;
    } else {
      this.defaultColor = this.currentColor = baseColor;
      this.outlineColor = outlineColor;
    } 
    // interval counts draw calls per revealed character. Because revealTicks is incremented before
    // the equality check, an interval of 0 or less never matches and the reveal never advances.
    this.revealInterval = interval;
    this.revealTicks = 0;
    this.revealIndex = 0;
    this.revealWidth = 0;
    this.revealLine = 0;
  }
  
  public void setScrollUpMode(int mode, int baseColor, int outlineColor, int windowHeight) {
    this.displayMode = 2;
    this.effectMode = mode;
    if (this.effectMode == 0) {
      this.currentColor = this.defaultColor = baseColor;
    } else {
      this.defaultColor = this.currentColor = baseColor;
      this.outlineColor = outlineColor;
    } 
    this.scrollWindowHeight = windowHeight;
    // Starts the text one window below its position: a windowHeight of 80 gives an offset of -800,
    // so lines are drawn 80 pixels lower and scroll up into view; scrollSpeed keeps its earlier
    // value.
    this.scrollOffset = -this.scrollWindowHeight * 10;
  }
  
  public void setScrollSideMode(int mode, int baseColor, int outlineColor, int windowWidth, int speed) {
    this.displayMode = 3;
    this.effectMode = mode;
    if (this.effectMode == 0) {
      this.currentColor = this.defaultColor = baseColor;
    } else {
      this.defaultColor = this.currentColor = baseColor;
      this.outlineColor = outlineColor;
    } 
    this.scrollWindowWidth = windowWidth;
    // The line starts one window width to the right; call wrapText afterwards so the text is kept
    // on one line and measured.
    this.scrollOffset = -this.scrollWindowWidth * 10;
    this.scrollSpeed = speed;
  }
  
  /**
   * Counts only visible characters, so "<ff0000>ab^c" measures 3 × charAdvance; newlines count as
   * characters.
   */
  public int measureText(String text) {
    int length = 0;
    boolean inColorTag = false;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '<') {
        inColorTag = true;
        continue;
      } 
      if (text.charAt(i) == '>') {
        inColorTag = false;
        continue;
      } 
      if (!inColorTag && 
        text.charAt(i) != '^')
        length += this.charAdvance; 
    } 
    return length;
  }
  
  public void drawLines(Graphics g, int x, int y) {
    if (this.displayMode == 2) {
      // Scrolling advances once per call, before drawing. With 60 pixels of text, the restart
      // comes once the offset exceeds 600, after the last line has moved 60 pixels up.
      this.scrollOffset += this.scrollSpeed;
      if (this.scrollOffset > this.contentHeight * 10)
        this.scrollOffset = -this.scrollWindowHeight * 10; 
    } else if (this.displayMode == 3) {
      this.scrollOffset += this.scrollSpeed;
      if (this.scrollOffset > this.width * 10)
        this.scrollOffset = -this.scrollWindowWidth * 10; 
    } 
    for (int i = 0; i < this.lines.length; i++) {
      if (this.displayMode == 0) {
        drawText(g, this.lines[i], x, y + this.lineHeight * i, false);
        continue;
      } 
      if (this.displayMode == 1) {
        // Lines before revealLine are already fully revealed. The current line is revealed and
        // nothing after it is drawn.
        boolean applyEffects = (i == this.revealLine);
        drawText(g, this.lines[i], x, y + this.lineHeight * i, applyEffects);
        if (!applyEffects)
          continue; 
        return;
      } 
      if (this.displayMode == 2) {
        // The clip spans scrollWindowHeight from y - 1 and is set again for each line, because
        // drawText sets none in this mode.
        g.setClip(x - 1, y - 1, this.width + 2, this.scrollWindowHeight);
        drawText(g, this.lines[i], x, y + this.lineHeight * i - this.scrollOffset / 10, false);
        continue;
      } 
      if (this.displayMode == 3) {
        g.setClip(x - 1, y - 1, this.scrollWindowWidth + 2, FONT_HEIGHT + 2);
        drawText(g, this.lines[0], x - this.scrollOffset / 10, y, false);
      } 
    } 
  }
  
  public void drawLineRange(Graphics g, int x, int y, int start, int count) {
    if (count + start > this.lines.length - 1)
      count = this.lines.length - start; 
    boolean applyEffects = false;
    for (int i = start; i < start + count; i++) {
      if (this.displayMode == 0) {
        drawText(g, this.lines[i], x, y + this.lineHeight * (i - start), false);
        continue;
      } 
      if (this.displayMode == 1) {
        applyEffects = (i == this.revealLine);
        drawText(g, this.lines[i], x, y + this.lineHeight * (i - start), applyEffects);
        if (!applyEffects)
          continue; 
        return;
      } 
    } 
  }
  
  /**
   * lines is null until setText or wrapText has run, so calling this earlier throws a
   * NullPointerException.
   */
  public int getTotalHeight() {
    return this.lines.length * this.lineHeight;
  }
}
