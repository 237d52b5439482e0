/*
 * Loads one scene from its text file, then each frame moves the player's map position with the
 * arrow keys or, on FIRE, starts the event of a person close by. The constructor parses the rows
 * and takes every image from CResource, and Release gives back the same names. Process clamps the
 * position before paint scrolls the view from it. Paint draws the background, then the people,
 * then the player, so the player is always on top.
 */
package com.lordavel.Other;

import com.game.Engine.Framework;
import com.game.Engine.Graphics;
import com.game.Engine.Image;

import java.util.Vector;

/**
 * A scene: a background, the player and the people standing in it, read from /scene/<n>.txt.
 * Rows: "bg image;", "player x y image;", "npc id x y event image name;". x, y are map pixels of
 * a figure's bottom centre; images are CResource names.
 */
public class CSceneManager {
	static final int RANGE = 40;		//对话距离

	public Character m_Player;
	// The player's map position is kept here, apart from m_Player.m_x/m_y, which a battle sets.
	int m_pos[] = new int[2];
	private C_Manual m_Manual = new C_Manual();
	private String m_bgName, m_playerImgName;
	private Image m_bg, m_playerImg;
	private Vector m_People = new Vector();		//npc行: npc id x y event image name
	private Image m_PeopleImg[];

	public CSceneManager(int scene) {
		m_Player = (Character) Instance.m_instance.m_GameApp.m_playerarray.elementAt(0);
		CTool.OpenFile("/scene/" + scene + ".txt");
		Vector lines = new Vector();
		CTool.readLine(CTool.readUTF(CTool.getLength()), lines);
		CTool.CloseFile();
		for (int i = 0; i < lines.size(); i++) {
			// Only the first command of a row is used and its words stay strings, so any row that
			// is neither bg nor player is kept whole as a person, with x, y, event, image and name
			// at indices 2 to 6.
			String row[] = CTool.splitCommandString((String) lines.elementAt(i), ';', ' ')[0];
			if (row[0].equals("bg")) {
				m_bgName = row[1];
			} else if (row[0].equals("player")) {
				m_pos[0] = Integer.parseInt(row[1]);
				m_pos[1] = Integer.parseInt(row[2]);
				m_playerImgName = row[3];
			} else {
				m_People.addElement(row);
			}
		}
		m_bg = CResource.appendImage(m_bgName);
		m_playerImg = CResource.appendImage(m_playerImgName);
		m_PeopleImg = new Image[m_People.size()];
		for (int i = 0; i < m_PeopleImg.length; i++)
			m_PeopleImg[i] = CResource.appendImage(((String[]) m_People.elementAt(i))[5]);
	}

	public void Release() {
		CResource.removeImage(m_bgName);
		CResource.removeImage(m_playerImgName);
		for (int i = 0; i < m_PeopleImg.length; i++)
			CResource.removeImage(((String[]) m_People.elementAt(i))[5]);
		m_PeopleImg = null;
	}

	/**
	 * The player moves and talks only while no script runs and no dialog or menu is open.
	 */
	public void Process() {
		CGameApp app = Instance.m_instance.m_GameApp;
		boolean free = !app.isScriptRunning() && app.m_StopCount == 0;
		m_Player.setControl(free ? m_Manual : null);
		if (!free)
			return;
		// A battle or the save screen may have hidden the touch pad.
		app.m_virKey.setVisible(true);
		m_Manual.update(m_pos);
		int w = m_playerImg.getWidth() >> 1;
		// Keeps the figure wholly on the background: with a background 800 wide and a sprite 32
		// wide, x stays in 16..784, and y (the feet) stays between the sprite's height and the
		// bottom edge.
		m_pos[0] = Math.max(w, Math.min(m_pos[0], m_bg.getWidth() - w));
		m_pos[1] = Math.max(m_playerImg.getHeight(), Math.min(m_pos[1], m_bg.getHeight()));
		if (CInput.getKeyState() == CInput.K_FIRE) {
			for (int i = 0; i < m_People.size(); i++) {
				String row[] = (String[]) m_People.elementAt(i);
				// The talk range is a square, not a circle: a person at (300, 200) answers a
				// player at (330, 170), since both gaps are 30 and within RANGE; the first such
				// row in file order wins.
				if (Math.abs(Integer.parseInt(row[2]) - m_pos[0]) <= RANGE
						&& Math.abs(Integer.parseInt(row[3]) - m_pos[1]) <= RANGE) {
					CInput.Clear();
					app.TriggerEvent(Integer.parseInt(row[4]));
					break;
				}
			}
		}
	}

	/**
	 * The view follows the player and stops at the background's edges.
	 */
	public void paint(Graphics g) {
		// The player sits 240 and 160 pixels into the view. The min stops the view at the far edge
		// and the max stops it at 0, so player x 100 gives 100 - 240 = -140, clamped to 0, and a
		// background no wider than the screen is drawn at 0.
		int vx = Math.max(0, Math.min(m_pos[0] - 240, m_bg.getWidth() - Framework.SCREEN_WIDTH));
		int vy = Math.max(0, Math.min(m_pos[1] - 160, m_bg.getHeight() - Framework.SCREEN_HEIGHT));
		g.drawImage(m_bg, -vx, -vy, 18);
		for (int i = 0; i < m_PeopleImg.length; i++) {
			String row[] = (String[]) m_People.elementAt(i);
			int x = Integer.parseInt(row[2]) - vx;
			int y = Integer.parseInt(row[3]) - vy;
			g.drawImage(m_PeopleImg[i], x, y, 33);
			// \f draws the name outlined, so it reads on any background
			CTool.drawString(g, "\\f" + row[6], x - (CTool.getStringWidth(row[6]) >> 1),
					y - m_PeopleImg[i].getHeight() - Info.CHAR_HEIGHT);
		}
		g.drawImage(m_playerImg, m_pos[0] - vx, m_pos[1] - vy, 33);
	}
}
