package com.fenroto.client;

import javax.microedition.midlet.MIDlet;

import unnamed.GameController;
import unnamed.GameCore;

/**
 * The first startApp call builds the single GameCore and GameController; later resumes reuse them
 * through the static fields.
 */
public class GameMidlet extends MIDlet {

	public static GameCore state;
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
	if(!started){
		started = true;
		state = new GameCore();
		controller = new GameController(instance, state); 
	}
}

public static void exitGame()
{
	// The MIDI player is released before the MIDlet is destroyed and its field cleared.
	if(state.musicPlayer != null){
		state.musicPlayer.release();
		state.musicPlayer = null;
	}
	instance.destroyApp(true);
	instance.notifyDestroyed();
	instance = null;
}


}
