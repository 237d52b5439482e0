/*
 * The engine's Midlet base is handed a new Instance at launch.
 */
package com.lordavel;

import com.game.Engine.Midlet;
import com.lordavel.Other.Instance;

/** The launcher activity: hands the engine the game. */
public class Start extends Midlet {
	public Start() {
		super(new Instance());
	}
}
