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
	 * colorname, when given, must have at least as many entries as imgName.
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

	public static ActionSet fromBytes(byte[] data, Image[] imageGroup)
	{
		try
		{
			// The bytes are decoded before parsing, so the data is not in the raw layout that read
			// expects.
			byte[] decodeData = ByteDecoder.decode(data);
			return read(new ByteArrayInputStream(decodeData), imageGroup);
		}
		catch (Exception exception)
		{
			GfxUtil.printError(exception);
		}
		return null;
	}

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
	private static ActionSet read(InputStream is, Image[] imgtemp) throws Exception
	{
		try
		{
			ActionSet actionset = new ActionSet();
			DataInputStream dis1 = new DataInputStream(is);
			actionset.imageCount = dis1.readByte();//读取图片数量，并判断图片数量是否合法
			// The file's image count must match the images supplied, so images[i] lines up with
			// rects[i].
			if(actionset.imageCount != imgtemp.length)
				throw new Exception("Action Image Num Error");
			actionset.rectCounts = new short[actionset.imageCount];
			actionset.rects = new Rect[actionset.imageCount][];
			for (int i = 0; i < actionset.imageCount; i++)//遍历每一张图片，读取其中的切块区域
			{
				actionset.rectCounts[i] = dis1.readShort();//读取出指定图片中需要截框的图像的数量
				actionset.rects[i] = new Rect[actionset.rectCounts[i]];
				for (int j = 0; j < actionset.rectCounts[i]; j++)
				{
					actionset.rects[i][j] = new Rect();
					actionset.rects[i][j].left = dis1.readShort();
					actionset.rects[i][j].top = dis1.readShort();
					// Width and height are stored as unsigned bytes, so 0 to 255.
					actionset.rects[i][j].width = dis1.readByte() & 0xff;
					actionset.rects[i][j].height = dis1.readByte() & 0xff;
				}
			}

			actionset.frameDataCount = dis1.readShort();
			actionset.frameDataList = new SlotBuffer[actionset.frameDataCount];
			for (int i = 0; i < actionset.frameDataCount; i++)
			{
				// Counts read as unsigned bytes, so at most 255 parts per frame and 255 frames per
				// action.
				short framedata_size = (short)(dis1.readByte() & 0xff);
				actionset.frameDataList[i] = new SlotBuffer(framedata_size);
				SlotBuffer fd = actionset.frameDataList[i];
				for (int j = 0; j < fd.size; j++)
				{
					fd.imageIds[j] = dis1.readByte();
					fd.rectIds[j] = dis1.readShort();
					fd.transforms[j] = dis1.readByte();
					fd.offsetX[j] = dis1.readShort();
					fd.offsetY[j] = dis1.readShort();
				}

				fd.hitFrame = dis1.readBoolean();
				// The first box is present in the data only on a hit frame; the other
				// two are always read.
				if(fd.hitFrame)
				{
					fd.firstList.left = dis1.readShort();
					fd.firstList.top = dis1.readShort();
					fd.firstList.width = dis1.readShort();
					fd.firstList.height = dis1.readShort();
				}
				fd.secondList.left = dis1.readShort();
				fd.secondList.top = dis1.readShort();
				fd.secondList.width = dis1.readShort();
				fd.secondList.height = dis1.readShort();
				fd.box.left = dis1.readShort();
				fd.box.top = dis1.readShort();
				fd.box.width = dis1.readShort();
				fd.box.height = dis1.readShort();
			}

			actionset.frameWidth = dis1.readByte() & 0xff;
			actionset.frameHeight = dis1.readByte() & 0xff;
			actionset.actionCount = dis1.readShort();
			actionset.actions = new ShortBuffers[actionset.actionCount];
			for (int i = 0; i < actionset.actionCount; i++)
			{
				short action_size = (short)(dis1.readByte() & 0xff);
				actionset.actions[i] = new ShortBuffers(action_size);
				ShortBuffers action = actionset.actions[i];
				for (int j = 0; j < action.size; j++)
				{
					action.frameIds[j] = dis1.readShort();
					action.history[j] = dis1.readShort();
					action.buffer[j] = dis1.readShort();
				}

				action.dirty = dis1.readBoolean();
			}

			dis1.close();
			is.close();
			actionset.images = imgtemp;
			return actionset;
		}
		catch (Throwable ex)
		{
			throw ex;
		}
		
	}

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
        // Parts that point outside the loaded images or rectangles are skipped, not drawn.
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
          	t = GfxUtil.mapRotation(framedata.transforms[i]);
          }
          GfxUtil.drawTransformed(graphic, images[imageIndex], rect.left, rect.top, rect.width, rect.height, t, x + posX, y + framedata.offsetY[i]);
        }
      }
    }
	}

	public void drawFrame(Graphics graphic, int frameId, int x, int y, boolean flipped)
	{
		drawFrameData(graphic, frameDataList[frameId], x, y, flipped);
	}

	public Rect getFrameBox(SlotBuffer frameData, boolean flipped)
	{
		Rect box = new Rect(frameData.box);
		
		// The box is mirrored the same way parts are mirrored in drawFrameData.
		if(flipped)
			box.left = -box.left-box.width+frameWidth;
		
		return box;
	}
}
