// Stand-in for the engine (a host program, not rebuilt): the flags handed to Manager.InitEngine.
package com.game.Engine;

public class EngineParams {
	public static final int EP_CREATE_SHORTCUTICON		= 1;
	public static final int EP_HIDE_SHORTCUTICON_TIPS	= 2;
	public static final int EP_BACKKEY_EXITGAME			= 4;

	public int property;
}
