// Stand-in for the engine (a host program, not rebuilt): a UI screen the Manager runs.
package com.game.Engine;

public abstract class Framework {
	public static final int SCREEN_WIDTH	= 480;
	public static final int SCREEN_HEIGHT	= 320;

	public Manager m_Manager;

	public abstract void paint(Graphics g);
	public abstract void Process();
	public abstract void CreateResource();
	public abstract void ReleaseResource();

	public void pointerPressed(int x, int y) {
	}
	public void keyPressed(int keyCode) {
	}
	public void keyReleased(int keyCode) {
	}
}
