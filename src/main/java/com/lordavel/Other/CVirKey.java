/*
 * Draws the touch buttons of the groups set in the show state and turns a tap on one of them into
 * its key in CInput; while hidden it neither draws nor takes taps.
 */
package com.lordavel.Other;

import com.game.Engine.Graphics;

/**
 * The touch pad: buttons drawn over the game whose taps become CInput keys. The show state picks
 * the groups: 1 the arrows, 2 OK, 4 the two soft keys (0 none, 3 arrows and OK, 7 all).
 */
public class CVirKey {
	/**
	 * x, y, w, h, group, key of each button: the arrows a column at the left edge above the message
	 * box, OK the bottom right corner, the soft keys the top corners, where the scene, the title's
	 * help and the battle leave room (the menus hide the pad).
	 */
	static final short[][] BUTTONS = {
		{ 4, 104, 26, 28, 1, CInput.K_UP }, { 4, 136, 26, 28, 1, CInput.K_DOWN },
		{ 4, 168, 26, 28, 1, CInput.K_LEFT }, { 4, 200, 26, 28, 1, CInput.K_RIGHT },
		{ 420, 276, 56, 40, 2, CInput.K_FIRE },
		{ 4, 4, 48, 28, 4, CInput.K_SOFT_LEFT }, { 428, 4, 48, 28, 4, CInput.K_SOFT_RIGHT } };
	/**
	 * WORDS[i] is the label drawn on BUTTONS[i], so both arrays must keep the same order.
	 */
	static final String[] WORDS = { "上", "下", "左", "右", "确定", "菜单", "返回" };

	private boolean m_visible = true;
	private int m_showState = 0;

	public void setVisible(boolean visible) {
		m_visible = visible;
	}

	public boolean getVisible() {
		return m_visible;
	}

	public void setShowState(int state) {
		m_showState = state;
	}

	public void paint(Graphics g) {
		if (!m_visible)
			return;
		for (int i = 0; i < BUTTONS.length; i++) {
			short[] b = BUTTONS[i];
			if ((m_showState & b[4]) == 0)
				continue;
			CTool.FillRect(g, 3, b[0], b[1], b[2], b[3]);
			// The shift binds after the minus, so the label is centred: on OK, 56 wide, a label 36
			// wide starts (56 - 36) >> 1 = 10 pixels in.
			CTool.drawString(g, WORDS[i], b[0] + (b[2] - CTool.getStringWidth(WORDS[i]) >> 1),
					b[1] + (b[3] - Info.CHAR_HEIGHT >> 1));
		}
	}

	/** Sets the key of the shown button under (x, y); true when one was hit. */
	public boolean pointerPressed(int x, int y) {
		if (!m_visible)
			return false;
		for (int i = 0; i < BUTTONS.length; i++) {
			short[] b = BUTTONS[i];
			// The first shown button under the point wins; a tap on the area of a hidden group
			// falls through and returns false.
			if ((m_showState & b[4]) != 0 && CTool.isInRect(x, y, b[0], b[1], b[2], b[3])) {
				CInput.SetKey(b[5]);
				return true;
			}
		}
		return false;
	}
}
