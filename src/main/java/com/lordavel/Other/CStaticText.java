/*
 * Shows text in a clipped rectangle, scrolled one row at a time, with a scroll bar beside it.
 * setText derives the number of scroll positions, update moves m_select on up/down and returns
 * IDOK or IDCANCEL on confirm or back keys, callRoll places the thumb after each change, and paint
 * draws from that shared state. pointerPressed turns taps on the bar's end arrows into up/down
 * keys for update to handle.
 */
package com.lordavel.Other;

import com.game.Engine.Framework;
import com.game.Engine.Graphics;

//对话界面滚动窗口
public class CStaticText {
	/**
	 * Scrollable text pane with a scroll bar whose two end arrows are each 14 pixels tall.
	 * m_keyRepeat holds the key-repeat phase.
	 */
	public static final int DELAY = 3;
	private String m_text;
	private short m_frow;
	private short m_select;
	private short m_rowEx;
	/** 标识 */
	public static final int IDNOTE = 0;
	/** 确定 */
	public static final int IDOK = 1;
	/** 取消 */
	public static final int IDCANCEL = 2;
	private short m_slideY = 14;

	// 中间位置 X,Y... 大小 W,H
	private short[] m_pos;
	private short[] m_rollpos;
	private CBaseImage m_rollImg;
	private short m_MaxRow;
	private byte m_keyRepeat;

	public CStaticText(short[] pos, short rollpos[]) {
		m_pos = pos;
		m_rollpos = rollpos;
		m_rollImg = new CBaseImage("system/13", -4, -1);
		// Visible rows, rounded down. A 100-pixel height with an 18-pixel char height gives 5 rows.
		m_MaxRow = (short) (m_pos[3] / Info.CHAR_HEIGHT);
	}

	public void reset() {
		m_text = null;
		m_frow = 0;
		m_select = 0;
		m_rowEx = 0;
	}

	public void release() {
		m_rollImg.Release();
		m_rollImg = null;
	}

	public void setText(String text) {
		reset();
		m_text = text;
		// Wrapped line count plus one. m_rowEx is the number of scroll positions, never below 1,
		// so m_select stays in 0..m_rowEx-1; eight lines in five visible rows give m_frow 9 and
		// positions 0..3.
		m_frow = (short) (CTool.calculateWidth(m_text, m_pos[2]).size() + 1);
		m_rowEx = (short) (m_frow - m_MaxRow);
		if (m_rowEx < 1)
			m_rowEx = 1;
		callRoll();
	}

	public void paint(Graphics g) {
		g.setClip(m_pos[0], m_pos[1], m_pos[2], m_pos[3]);
		CBaseImage.setClip(m_pos[0], m_pos[1], m_pos[2], m_pos[3]);
		// Text is drawn m_select rows higher and the clip height grows by the same amount, so the
		// row at m_select lands at the top.
		CTool.drawString(g, m_text, m_pos[0] + 1, m_pos[1] - (m_select)
				* Info.CHAR_HEIGHT, m_pos[2], m_pos[3] + (m_select)
				* Info.CHAR_HEIGHT, null);
		CBaseImage.setClip(m_rollpos[0], m_rollpos[1] + 14, m_rollpos[2],
				m_rollpos[3] - 28);
		m_rollImg.DrawTiled(g, m_rollpos[0], m_rollpos[1] + 14, m_rollpos[2],
				m_rollpos[3] - 28, 0);
		CBaseImage.setClip(m_rollpos[0], m_rollpos[1], m_rollpos[2],
				m_rollpos[3]);
		m_rollImg.DrawSprite(g, m_rollpos[0], m_rollpos[1], 1);
		m_rollImg.DrawSprite(g, m_rollpos[0],
				(m_rollpos[1] + m_rollpos[3] - m_rollImg.m_ClipHeight), 2);
		m_rollImg.DrawSprite(g, m_rollpos[0], m_slideY + m_rollpos[1],
				3);
		CBaseImage.setClip(0, 0, Framework.SCREEN_WIDTH, Framework.SCREEN_HEIGHT);
	}

	public void callRoll() {
		// The last position pins the thumb just above the lower arrow; others are spread evenly by
		// integer division. With a 100-pixel bar, a 10-pixel thumb and four positions, position 1
		// gives 62/3*1+14 = 34.
		m_slideY = 0;
		if (m_select == m_rowEx - 1)
			m_slideY += (m_rollpos[3] - 14) - m_rollImg.m_ClipHeight;
		else
			m_slideY += (((m_rollpos[3] - ((2 * 14) + m_rollImg.m_ClipHeight)) / (m_frow < m_MaxRow ? 0
					: m_rowEx - 1)) * m_select) + 14;
	}

	public int update() {
		int idResult = IDNOTE;
		switch (CInput.getKeyState()) {
		case CInput.K_UP:
			// The first press acts at once, then acts again every DELAY frames while the key is
			// held. m_keyRepeat cycles 1, 2, 0.
			m_keyRepeat += 1;
			m_keyRepeat %= DELAY;
			if (m_keyRepeat == 1) {
				if (m_rowEx > 0 && m_select > 0)
					m_select -= 1;
				callRoll();
			}
			return IDNOTE;
		case CInput.K_DOWN:
			m_keyRepeat += 1;
			m_keyRepeat %= DELAY;
			if (m_keyRepeat == 1) {
				if (m_rowEx > 0 && m_select < m_rowEx - 1)
					m_select += 1;
				callRoll();
			}
			return IDNOTE;
		case CInput.K_FIRE:
		case CInput.K_SOFT_LEFT:
			idResult = IDOK;
			CInput.Clear();
			break;
		case CInput.K_SOFT_RIGHT:
			idResult = IDCANCEL;
			CInput.Clear();
			break;
		}
		// Any other key resets the repeat phase, so the next up/down press acts at once.
		m_keyRepeat = 0;
		return idResult;
	}

	public void pointerPressed(int x, int y) {
		if (CTool.isInRect(x, y, m_rollpos[0], m_rollpos[1], 15, 14))
			CInput.SetKey(CInput.K_UP);
		else if (CTool.isInRect(x, y, m_rollpos[0], m_rollpos[1]
				+ m_rollpos[3] - 14, 15, 14))
			CInput.SetKey(CInput.K_DOWN);
	}
}
