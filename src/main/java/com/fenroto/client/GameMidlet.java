/*
 * MIDlet entry point that creates the game core and controller on the first startApp call, and
 * whose static exitGame releases any music player and then ends the application.
 */
package com.fenroto.client;

import javax.microedition.midlet.MIDlet;

import unnamed.GameController;
import unnamed.GameCore;

public class GameMidlet extends MIDlet {

	public static GameCore game;
	public static GameMidlet instance;
	public static GameController controller;
	boolean started;

public GameMidlet()
{
	instance = this;
}


public void pauseApp () {
}

public void destroyApp (boolean unconditional) {}

public void startApp()
{
	// startApp can run again after a pause, so the started flag keeps the core and controller from
	// being created twice.
	if(!started){
		started = true;
		game = new GameCore();
		controller = new GameController(instance, game); 
	}
}

public static void exitGame()
{
	if(game.musicPlayer != null){
		game.musicPlayer.release();
		game.musicPlayer = null;
	}
	instance.destroyApp(true);
	instance.notifyDestroyed();
	instance = null;
}


}
