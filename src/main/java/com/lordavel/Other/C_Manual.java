/*
 * Moves a position by SPEED for one arrow key per call; the caller bounds the result.
 */
package com.lordavel.Other;

/**
 * The player's key control in a scene: while the player's control is a C_Manual, the arrow keys
 * move the player.
 */
public class C_Manual {
	static final int SPEED = 4;		//每帧移动像素

	/**
	 * Moves the point pos {x, y} by SPEED in the direction of the arrow key held.
	 */
	public void update(int pos[]) {
		// Only one key state is read, so there is no diagonal step and other keys leave the
		// position as it is.
		switch (CInput.getKeyState()) {
		case CInput.K_UP:
			pos[1] -= SPEED;
			break;
		case CInput.K_DOWN:
			pos[1] += SPEED;
			break;
		case CInput.K_LEFT:
			pos[0] -= SPEED;
			break;
		case CInput.K_RIGHT:
			pos[0] += SPEED;
			break;
		}
	}
}
