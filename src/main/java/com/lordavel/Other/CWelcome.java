/*
 * Shows a splash image and, after SHOW_FRAMES calls of Process, makes the game app the active UI;
 * a key or a tap cuts the wait short.
 */
package com.lordavel.Other;

import com.game.Engine.Framework;
import com.game.Engine.Graphics;
import com.game.Engine.Image;

/**
 * The splash shown at start, for a moment or until a key or a tap; then CGameApp takes over.
 */
public class CWelcome extends Framework {
	static final int SHOW_FRAMES = 48;

	private Image m_img;
	private int m_count;

	@Override
	public void CreateResource() {
		m_img = CResource.appendImage("welcome");
		m_count = 0;
	}

	@Override
	public void ReleaseResource() {
		CResource.removeImage("welcome");
		m_img = null;
	}

	@Override
	public void Process() {
		if (++m_count > SHOW_FRAMES)
			m_Manager.changeActiveUI(Instance.m_instance.m_GameApp);
	}

	@Override
	public void paint(Graphics g) {
		g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		g.drawImage(m_img, 240, 160, 9);
	}

	@Override
	public void keyPressed(int keyCode) {
		// Setting the count to SHOW_FRAMES makes the next Process raise it to 49, past 48, so the
		// switch comes on the very next frame.
		m_count = SHOW_FRAMES;
	}

	@Override
	public void pointerPressed(int x, int y) {
		m_count = SHOW_FRAMES;
	}
}
