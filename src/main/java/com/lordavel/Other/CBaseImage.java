/*
 * Loads an image once through CResource and draws one cell of it, either once or tiled. The
 * constructor works out the cell size and the column count. DrawTiled finds the source cell from
 * its number and intersects the target with the static clip before drawing. The static clip starts
 * as the whole screen and is shared by every instance until setClip changes it.
 */
package com.lordavel.Other;

import com.game.Engine.Framework;
import com.game.Engine.Graphics;
import com.game.Engine.Image;

/**
 * An image cut in equal cells, numbered row by row, shared through CResource. Drawing is cut to
 * the class's own clip (setClip), which is kept apart from the Graphics clip: each draw sets the
 * Graphics clip to that clip within the cell and puts the previous Graphics clip back after.
 */
public class CBaseImage
{
	private String m_Name;
	private Image m_Img;
	private int m_Cols;
	public int m_ClipWidth;
	public int m_ClipHeight;

	/**
	 * The static clip is never reset by drawing, so each setClip holds for every later draw of
	 * every instance.
	 */
	private static int m_cx, m_cy, m_cw = Framework.SCREEN_WIDTH, m_ch = Framework.SCREEN_HEIGHT;

	/**
	 * w, h above 0 give the cell size; below 0, -w columns and -h rows ("system/0", -11, -1 is
	 * a row of 11 cells).
	 */
	public CBaseImage(String name, int w, int h)
	{
		m_Name = name;
		m_Img = CResource.appendImage(name);
		// For example, a 110-pixel-wide image with w -11 gives cells 10 pixels wide.
		m_ClipWidth = w > 0 ? w : m_Img.getWidth() / -w;
		m_ClipHeight = h > 0 ? h : m_Img.getHeight() / -h;
		// Cell n is found at column n % m_Cols and row n / m_Cols.
		m_Cols = m_Img.getWidth() / m_ClipWidth;
	}

	public static void setClip(int x, int y, int w, int h)
	{
		m_cx = x;
		m_cy = y;
		m_cw = w;
		m_ch = h;
	}

	/** Draws the cell with its top-left at (x, y). */
	public void DrawSprite(Graphics g, int x, int y, int cell)
	{
		DrawTiled(g, x, y, m_ClipWidth, m_ClipHeight, cell);
	}

	/** Repeats the cell over the rectangle, cut at its right and bottom edges. */
	public void DrawTiled(Graphics g, int x, int y, int w, int h, int cell)
	{
		int l = Math.max(x, m_cx);
		int t = Math.max(y, m_cy);
		int r = Math.min(x + w, m_cx + m_cw);
		int b = Math.min(y + h, m_cy + m_ch);
		// When the rectangle lies outside the clip, nothing is drawn and the Graphics clip is left
		// untouched.
		if (r <= l || b <= t)
			return;
		int ox = g.getClipX(), oy = g.getClipY(), ow = g.getClipWidth(), oh = g.getClipHeight();
		g.setClip(l, t, r - l, b - t);
		// Tiles start at (x, y), not at the clip, so the pattern stays fixed to the rectangle
		// while the clip cuts off what lies outside it.
		for (int ty = y; ty < b; ty += m_ClipHeight)
			for (int tx = x; tx < r; tx += m_ClipWidth)
				g.drawRegion(m_Img, cell % m_Cols * m_ClipWidth, cell / m_Cols * m_ClipHeight, m_ClipWidth, m_ClipHeight, 0, tx, ty, 18);
		g.setClip(ox, oy, ow, oh);
	}

	public void Release()
	{
		// Drops one reference; CResource keeps the image while other holders remain.
		CResource.removeImage(m_Name);
		m_Img = null;
	}
}
