/*
 * Plays one action of an ActionSet and reports animation timing. load builds a comma-separated tag
 * and image list and fetches the set through loadActionSet, which caches sets in
 * GfxUtil.imageCache. setAction picks an action and restarts it. Each tick calls nextFrame, which
 * advances the frame once frameDelay ticks have passed. isHitFrame and isLastFrame are true only
 * on the tick before an advance. updateBox sets drawX and drawY, which draw uses to place the
 * frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite
{
	
	int tickCount = 0;
	ActionSet actionSet;
	int  spriteId;
	byte frameIndex;
	byte actionIndex;
	int baseX;
	int baseY;
	int frameWidth;
	int frameHeight;
	int drawX;
	int drawY;
	int boxWidth;
	int boxHeight;
	/**
	 * Static and shared by all sprites. With 2, the counter goes 0, 1, 2 and the frame advances on
	 * the third nextFrame call.
	 */
	static int frameDelay = 2;
	int delayCounter;
	boolean paused;
	boolean flipped;
	int showStatus;
	/**
	 * When split returns null, the whole string is used as a single entry. The image name list is
	 * indexed like the tags.
	 */
	void load(String prefix, String tags, String imageName)//根据资源名字和标签加载资源
	{
		String[] allTags = GfxUtil.split(tags, ',');//按逗号拆分标签
		if(allTags == null)
		{
			allTags = new String[1];
			allTags[0] = tags;
		}

		if(imageName == null)//未设置图片名时不传图片名
			actionSet = loadActionSet(prefix, allTags, null);
		else
		{
			String[] imgNames = GfxUtil.split(imageName, ',');
			if(imgNames == null)
			{
				imgNames = new String[1];
				imgNames[0] = imageName;
			}
			actionSet = loadActionSet(prefix, allTags, imgNames);//同时提供标签与图片名
		}
		
		// The frame size is taken from the action set's frame width and height.
		frameWidth = actionSet.frameWidth;
		frameHeight = actionSet.frameHeight;
	}

	/**
	 * The action is stored as a byte, so values above 127 wrap.
	 */
	void setAction(int action)
	{
		actionIndex = (byte)action;
		frameIndex = 0;
		delayCounter = 0;
		paused = false;
	}

	/**
	 * Indices reset so a later setAction or nextFrame starts from frame 0.
	 */
	void release()
	{
		if(actionSet != null)
		{
			actionSet.releaseImages();
			actionSet = null;
		}
		actionIndex = 0;
		frameIndex = 0;
		delayCounter = 0;
	}

	/**
	 * Failures such as a missing set or a bad index are printed with the sprite id, action and
	 * frame instead of being thrown.
	 */
	void drawFrame(Graphics g, int x, int y, boolean flipped)
	{
		try
		{
			short frameId = actionSet.actions[actionIndex].frameIds[frameIndex];
			actionSet.drawFrame(g, frameId, x, y, flipped);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.out.println("sprID="+spriteId);
			System.out.println("currentAction="+actionIndex);
			System.out.println("currentFrame="+frameIndex);
		}
	}
	
	public Rect currentBox()
	{
		short currentFrame = actionSet.actions[actionIndex].frameIds[frameIndex];
		return actionSet.getFrameBox(actionSet.frameDataList[currentFrame], flipped);
	}
	
	void drawCentered(Graphics g, boolean flipped)
	{
		try
		{
			// The sprite is centred horizontally on drawX and stands on drawY, as half the frame
			// width and the frame height are subtracted.
			drawFrame(g, drawX-(actionSet.frameWidth>>1), drawY-actionSet.frameHeight, flipped);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.out.println(spriteId);
			System.out.println(actionIndex);
			System.out.println(frameIndex);
		}
	}

	void draw(Graphics g)
	{
		drawCentered(g, flipped);
	}

	/**
	 * The path is "/action/" plus the lowercased prefix plus ".an", so "Hero" gives
	 * "/action/hero.an". A cached set whose images were released gets them reloaded by tag with
	 * type 3.
	 */
	static ActionSet loadActionSet(String prefix, String[] tags, String[] imageName)
	{
		String fullName = new StringBuffer().append("/action/").append(prefix.toLowerCase()).append(".an").toString();
		ActionSet actionsetTemp;
		if(GfxUtil.imageCache.containsKey(fullName+imageName))
		{
			actionsetTemp = (ActionSet)GfxUtil.imageCache.get(fullName+imageName);
			if(actionsetTemp.images == null)
			{
				actionsetTemp.images = new Image[tags.length];
				for(int i = 0; i < tags.length; i++)
				{
					if(imageName == null)
						actionsetTemp.images[i] = GfxUtil.loadImageByType(tags[i], 3, null);
					else
						actionsetTemp.images[i] = GfxUtil.loadImageByType(tags[i], 3, imageName[i]);
				}
			}
		}
		else
		{
			actionsetTemp = ActionSet.loadWithImages(fullName, tags, imageName);//按标签与图片名加载动作集
			GfxUtil.imageCache.put(fullName, actionsetTemp);
		}
		return actionsetTemp;
	}

	/**
	 * This always reads frame 0's box. The draw anchor is the base position plus the box offset,
	 * so baseX 100 and left -8 give drawX 92.
	 */
	void updateBox()
	{
		int frameId = 0;
		boxWidth = actionSet.frameDataList[frameId].box.width;
		boxHeight = actionSet.frameDataList[frameId].box.height;
		drawX = baseX+actionSet.frameDataList[frameId].box.left;
		drawY = baseY+actionSet.frameDataList[frameId].box.top;
	}

	/**
	 * Collision uses the base position and the full frame size, not the frame's box.
	 */
	boolean collidesWith(int x, int y, int w, int h)
	{
		return GfxUtil.rectsIntersect(baseX, baseY, actionSet.frameWidth, actionSet.frameHeight, x, y, w, h);
	}

	void nextFrame()
	{
		short frameNum = 0;
		try
		{
			frameNum = actionSet.actions[actionIndex].size;
			// The index wraps to 0 if it runs past the action's length, as after switching to a
			// shorter action.
			if(frameIndex>frameNum - 1)
			{
				frameIndex = 0;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.out.println("sprID=" + spriteId);
			System.out.println("currentAction=" + actionIndex);
			System.out.println("currentFrame=" + frameIndex);
		}
		if(frameNum > 1)
		{
			if(delayCounter < frameDelay)
			{
				delayCounter++;
			}
			else
			{
				delayCounter = 0;
				// In a 4-frame action, index 3 wraps to 0 and the others step up by one.
				frameIndex = frameIndex < frameNum - 1 ? ++frameIndex : 0;
			}
		}
		else
		{
			// A single-frame action pins the counter at frameDelay, so isHitFrame and isLastFrame
			// can be true on every tick.
			frameIndex = 0;
			delayCounter = frameDelay;
		}
	  
	}
	/**
	 * This is true only while delayCounter equals frameDelay, which is the tick before the next
	 * advance, so a hit frame is reported once per frame cycle.
	 */
	public boolean isHitFrame()
	{
		if(delayCounter == frameDelay)
		{
			int frameId = actionSet.actions[actionIndex].frameIds[frameIndex];
			return actionSet.frameDataList[frameId].hitFrame;
		}
		return false;
	}

	public boolean isLastFrame()
	{
		int frameNum = actionSet.actions[actionIndex].size;
	    if ((delayCounter == frameDelay) && (frameIndex == (frameNum - 1))) {
	      return true;
	    }
	    return false;
	}
	
	public int countHitFrames()
	{
		int num = 0;
		int frameNum = actionSet.actions[actionIndex].size;
		for(int i = 0; i < frameNum; i++)
		{
			int frameId = actionSet.actions[actionIndex].frameIds[i];
			if(actionSet.frameDataList[frameId].hitFrame)
				num++;
		}
		return num;
	}
	
	/**
	 * The array is sized by countHitFrames, so both must see the same action.
	 */
	public int[] getHitFrameIndices()
	{
		int cnt = 0;
		int[] res = new int[countHitFrames()];
		int frameNum = actionSet.actions[actionIndex].size;
		for(int i = 0; i < frameNum; i++)
		{
			int frameId = actionSet.actions[actionIndex].frameIds[i];
			if(actionSet.frameDataList[frameId].hitFrame)
				res[cnt++] = i;
		}
		return res;
	}

}
