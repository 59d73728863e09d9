/*
 * Parses a binary animation file into image cut rectangles, frames and actions, then draws frames
 * by blitting those cut regions. loadWithImages loads images and calls fromResource, while
 * fromBytes decodes raw data first; both hand a stream to read and return null if parsing throws.
 * A frame is a list of pieces, each with an image index, a rectangle index, a transform and an
 * offset, plus hit, second and body boxes. An action is a list of frame ids. drawFrame looks a
 * frame up by id, and drawFrameData draws its pieces, mirroring them when flipped.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ActionSet
{
	public byte imageCount;
	public short[] rectCounts;
	public Rect[][] rects;
	public short frameDataCount;
	public SlotBuffer[] frameDataList;
	public short actionCount;
	public ShortBuffers[] actions;
	public int frameWidth;
	public int frameHeight;
	public Image[] images;

	/**
	 * Each image is loaded with type 3. When colour names are given, colorname[i] goes with
	 * imgName[i], so that array needs at least as many entries as imgName.
	 */
	public static ActionSet loadWithImages(String tag, String[] imgName, String[] colorname)
	{
		Image[] imgList = new Image[imgName.length];
		for (int i = 0; i < imgName.length; i++)
			if(colorname == null)
			{
				imgList[i] = GfxUtil.loadImageByType(imgName[i], 3, null);
			}
			else
			{
				imgList[i] = GfxUtil.loadImageByType(imgName[i], 3, colorname[i]);
			}
		return fromResource(tag, imgList);
	}

	/**
	 * Any exception from decoding or parsing is printed and null is returned, so callers must
	 * check the result.
	 */
	public static ActionSet fromBytes(byte[] data, Image[] imageGroup)
	{
		try
		{
			byte[] decodeData = ByteDecoder.decode(data);
			return read(new ByteArrayInputStream(decodeData), imageGroup);
		}
		catch (Exception exception)
		{
			GfxUtil.printError(exception);
		}
		return null;
	}

	/**
	 * The path is resolved as a classpath resource. On any failure the error is printed and null
	 * is returned.
	 */
	public static ActionSet fromResource(String actionsetRawName, Image[] imagegroup)
	{
		try
		{	
			System.out.println("loading actionFile = "+ actionsetRawName);
			return read(GfxUtil.loadStream("".getClass().getResourceAsStream(actionsetRawName)), imagegroup);
		}
		catch (Exception exception)
		{
			GfxUtil.printError(exception);
		}
		return null;
	}

	/**
	 * Layout: image count, each image's cut rectangles, frame data, frame width and height, then
	 * actions; every field is big-endian.
	 */
	private static ActionSet read(InputStream is, Image[] images) throws Exception
	{
		try
		{
			ActionSet actionset = new ActionSet();
			DataInputStream dataStream = new DataInputStream(is);
			actionset.imageCount = dataStream.readByte();//读取图片数量，并判断图片数量是否合法
			// The file's image count must match the images supplied, so images[i] lines up with
			// rects[i].
			if(actionset.imageCount != images.length)
				throw new Exception("Action Image Num Error");
			actionset.rectCounts = new short[actionset.imageCount];
			actionset.rects = new Rect[actionset.imageCount][];
			for (int i = 0; i < actionset.imageCount; i++)//遍历每一张图片，读取其中的切块区域
			{
				actionset.rectCounts[i] = dataStream.readShort();//读取出指定图片中需要截框的图像的数量
				actionset.rects[i] = new Rect[actionset.rectCounts[i]];
				for (int j = 0; j < actionset.rectCounts[i]; j++)
				{
					actionset.rects[i][j] = new Rect();
					actionset.rects[i][j].left = dataStream.readShort();
					actionset.rects[i][j].top = dataStream.readShort();
					// Width and height are single unsigned bytes, so 200 reads as 200 rather than
					// -56; left and top are signed shorts.
					actionset.rects[i][j].width = dataStream.readByte() & 0xff;
					actionset.rects[i][j].height = dataStream.readByte() & 0xff;
				}
			}

			actionset.frameDataCount = dataStream.readShort();
			actionset.frameDataList = new SlotBuffer[actionset.frameDataCount];
			for (int i = 0; i < actionset.frameDataCount; i++)
			{
				// The piece count is an unsigned byte, so a frame holds 0 to 255 pieces.
				short framedata_size = (short)(dataStream.readByte() & 0xff);
				actionset.frameDataList[i] = new SlotBuffer(framedata_size);
				SlotBuffer fd = actionset.frameDataList[i];
				for (int j = 0; j < fd.size; j++)
				{
					// Each piece is read in fixed order: image index (byte), rect index (short),
					// transform (byte), then x and y offsets (shorts).
					fd.imageIds[j] = dataStream.readByte();
					fd.rectIds[j] = dataStream.readShort();
					fd.transforms[j] = dataStream.readByte();
					fd.offsetX[j] = dataStream.readShort();
					fd.offsetY[j] = dataStream.readShort();
				}

				fd.hitFrame = dataStream.readBoolean();
				// The first box is present in the data only on a hit frame; the other
				// two are always read.
				if(fd.hitFrame)
				{
					fd.firstList.left = dataStream.readShort();
					fd.firstList.top = dataStream.readShort();
					fd.firstList.width = dataStream.readShort();
					fd.firstList.height = dataStream.readShort();
				}
				fd.secondList.left = dataStream.readShort();
				fd.secondList.top = dataStream.readShort();
				fd.secondList.width = dataStream.readShort();
				fd.secondList.height = dataStream.readShort();
				fd.box.left = dataStream.readShort();
				fd.box.top = dataStream.readShort();
				fd.box.width = dataStream.readShort();
				fd.box.height = dataStream.readShort();
			}

			// These unsigned-byte sizes are the width used to mirror pieces and boxes when
			// flipped.
			actionset.frameWidth = dataStream.readByte() & 0xff;
			actionset.frameHeight = dataStream.readByte() & 0xff;
			actionset.actionCount = dataStream.readShort();
			actionset.actions = new ShortBuffers[actionset.actionCount];
			for (int i = 0; i < actionset.actionCount; i++)
			{
				// Each action entry is three shorts: a frame id followed by two more values stored
				// per entry.
				short action_size = (short)(dataStream.readByte() & 0xff);
				actionset.actions[i] = new ShortBuffers(action_size);
				ShortBuffers action = actionset.actions[i];
				for (int j = 0; j < action.size; j++)
				{
					action.frameIds[j] = dataStream.readShort();
					action.history[j] = dataStream.readShort();
					action.buffer[j] = dataStream.readShort();
				}

				action.dirty = dataStream.readBoolean();
			}

			dataStream.close();
			is.close();
			// Images are attached only after the whole stream parses, so a failed read leaves no
			// partial set.
			actionset.images = images;
			return actionset;
		}
		catch (Throwable ex)
		{
			throw ex;
		}
		
	}

	/**
	 * After this, Sprite.loadActionSet sees images as null and reloads them.
	 */
	public void releaseImages()
	{
		images = null;
	}

	public void drawFrameData(Graphics graphic, SlotBuffer framedata, int x, int y, boolean flipped)
	{
		if(framedata != null) 
    {
      for (int i = 0; i < framedata.size; i++)
      {
        byte imageIndex = framedata.imageIds[i];
        short rectIndex = framedata.rectIds[i];
        // Pieces whose image or rect index is at or past the loaded counts are skipped rather than
        // drawn.
        if ((imageIndex < imageCount) && (rectIndex < rectCounts[imageIndex]))
        {
          Rect rect = rects[imageIndex][rectIndex];
          int posX = framedata.offsetX[i];
          int t = framedata.transforms[i];
          if(flipped)
          {
          	// When flipped, x is mirrored within the frame width: offset 10, width 20, frame width 64
          	// gives 34.
          	posX = -framedata.offsetX[i]-rect.width+frameWidth;
          	// Mirroring also needs a different transform, which GfxUtil.mapRotation derives from
          	// the stored one.
          	t = GfxUtil.mapRotation(framedata.transforms[i]);
          }
          // x and y are the frame's top-left origin, and the rect supplies the source area within
          // the image.
          GfxUtil.drawTransformed(graphic, images[imageIndex], rect.left, rect.top, rect.width, rect.height, t, x + posX, y + framedata.offsetY[i]);
        }
      }
    }
	}

	/**
	 * frameId indexes frameDataList directly, so an out-of-range id throws.
	 */
	public void drawFrame(Graphics graphic, int frameId, int x, int y, boolean flipped)
	{
		drawFrameData(graphic, frameDataList[frameId], x, y, flipped);
	}

	/**
	 * A flipped box is mirrored like a piece: left 5, width 10, frame width 40 gives left 25.
	 */
	public Rect getFrameBox(SlotBuffer frameData, boolean flipped)
	{
		Rect box = new Rect(frameData.box);
		
		if(flipped)
			box.left = -box.left-box.width+frameWidth;
		
		return box;
	}
}
