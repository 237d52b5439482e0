/*
 * Draws a field of 16 squares whose places are worked out from the tick alone, so Render can run
 * any number of times between updata calls. The constructor seeds Random with the type, so the
 * same type always gives the same squares. updata advances the tick, and Render places each square
 * at its start plus speed times tick, wrapped round the screen.
 */
package com.lordavel.Other;

import java.util.Random;

import com.game.Engine.Framework;
import com.game.Engine.Graphics;

/**
 * A screen effect of filled squares, the type picking the look: type % 3 the motion (0 falling,
 * 1 rising, 2 bursting from the centre), type % 9 the colour and type % 4 the size. A pass lasts
 * LIFE updates; a looping effect goes on, another draws nothing once its pass is over. Squares
 * wrap round the 480x320 screen, offset by (x, y).
 */
public class CEffect
{
	private static final int LIFE = 30;
	private static final int[] COLOR = { 0xFFFFFF, 0xFFD040, 0xFF4040, 0x40C0FF, 0x60FF60, 0xC060FF, 0xFF8020,
			0x80FFFF, 0xFF80C0 };

	private int m_Type;
	private boolean m_Loop;
	private int m_X, m_Y;
	private int m_Tick;
	/** Per square: x, y, vx, vy. */
	private int[] m_squares;

	/** kind, n and b do not change the look. */
	public CEffect(byte kind, int n, int type, boolean loop, boolean b, int x, int y)
	{
		m_Type = type;
		m_Loop = loop;
		m_X = x;
		m_Y = y;
		Random r = new Random(type);
		m_squares = new int[16 * 4];
		for (int i = 0; i < m_squares.length; i += 4)
		{
			// Speed is 2 to 6; the >>> 1 clears the sign bit so the modulo cannot be negative.
			int s = 2 + (r.nextInt() >>> 1) % 5;
			m_squares[i] = (r.nextInt() >>> 1) % Framework.SCREEN_WIDTH;
			m_squares[i + 1] = (r.nextInt() >>> 1) % Framework.SCREEN_HEIGHT;
			// Horizontal drift of -1, 0 or 1, since nextInt % 2 keeps the sign.
			m_squares[i + 2] = r.nextInt() % 2;
			// Falling effects move toward larger y; the others move up.
			m_squares[i + 3] = type % 3 == 0 ? s : -s;
			if (type % 3 == 2)
			{
				// Bursts start at the screen centre with both speeds in -5..5.
				m_squares[i] = 240;
				m_squares[i + 1] = 160;
				m_squares[i + 2] = r.nextInt() % 6;
				m_squares[i + 3] = r.nextInt() % 6;
			}
		}
	}

	public void updata()
	{
		m_Tick++;
	}

	public void Render(Graphics g)
	{
		if (!m_Loop && m_Tick >= LIFE)
			return;
		// A burst restarts every LIFE ticks, so a looping burst fires again from the centre;
		// falling and rising effects run on and wrap.
		int t = m_Type % 3 == 2 ? m_Tick % LIFE : m_Tick;
		int size = 4 + m_Type % 4;
		g.setColor(COLOR[m_Type % COLOR.length]);
		// The double modulo keeps negative sums on screen: x 10, vx -1 and t 30 give (-20 % 480 +
		// 480) % 480 = 460.
		for (int i = 0; i < m_squares.length; i += 4)
			g.fillRect(m_X + ((m_squares[i] + m_squares[i + 2] * t) % Framework.SCREEN_WIDTH + Framework.SCREEN_WIDTH) % Framework.SCREEN_WIDTH,
					m_Y + ((m_squares[i + 1] + m_squares[i + 3] * t) % Framework.SCREEN_HEIGHT + Framework.SCREEN_HEIGHT) % Framework.SCREEN_HEIGHT, size, size);
	}

	public void Release()
	{
		// After this the effect must not be drawn, since Render reads m_squares.
		m_squares = null;
	}
}
