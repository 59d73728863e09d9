/*
 * Wraps one MIDI Player read from a resource. The constructor realizes it, sets the loop count and
 * prefetches; play starts it; release stops, frees and drops it. Exceptions in the constructor and
 * play are swallowed.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class MidiPlayer
{
	public Player	player;

	public MidiPlayer( String path, int loop )
	{
		try
		{
			player = Manager.createPlayer( "0".getClass().getResourceAsStream( path ), "audio/midi" );
			player.realize();
			// 循环次数, -1为无限循环
			player.setLoopCount( loop );
			// 预取资源
			player.prefetch();
		}
		catch( Exception e )
		{
		}
	}

	// 播放
	public void play()
	{
		try
		{
			player.start();
		}
		catch( Exception e )
		{
		}
	}
	
	// 释放
	public void release()
	{
		try
		{
			if( player.getState() == Player.STARTED )
			{
				player.stop();
			}
			player.deallocate();
			player.close();
			player = null;
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}
}
