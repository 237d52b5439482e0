/*
 * Parses an animation text file once into a shared copy and plays it per instance. CreateAnime
 * gets that copy through CResource.appendSp2Anime, which calls load on first use, and every later
 * query reads m_Data, so the data fields of a playing instance stay empty. SetAnimation, setLoop
 * and Update move m_CurrentFrame through the current action's row. Render and the point getters
 * turn that step into a frame index through getSequenceFrame. Each CreateAnime needs one Release
 * so the shared count, and the image behind it, can drop.
 */
package com.lordavel.Other;

import java.util.Vector;

import com.game.Engine.Font;
import com.game.Engine.Graphics;
import com.game.Engine.Image;

/**
 * Frames, collision rects, reference points and actions read from /anime/NAME.txt (rows img,
 * frame, part, fill, text, collide, point, action). The parsed data is one CAnimation per name,
 * shared and counted through CResource; each instance made by CreateAnime keeps its own playing
 * state. An action is a sequence of frames, one per Update step: m_CurrentFrame is the step,
 * getSequenceFrame() the frame shown.
 */
public class CAnimation
{
	/**
	 * Row of m_Data.m_Actions being played; getSequenceFrame indexes with it directly, so it must
	 * be below the action count.
	 */
	public int m_CurrentAction;
	public short m_CurrentFrame;
	/** A position the owner keeps with the animation; Render does not read it. */
	public int m_X;
	public int m_Y;

	/**
	 * The shared parsed copy; drawing and queries read it, so they only work between CreateAnime
	 * and Release.
	 */
	private CAnimation m_Data;
	/**
	 * Copied into m_Count by every SetAnimation; CreateAnime sets -1, which means no limit.
	 */
	private int m_Loop;
	/**
	 * Passes left in the current action; Update lowers it at the end of each pass.
	 */
	private int m_Count;
	/**
	 * False until the first stepping Update after SetAnimation, which keeps step 0 for that call.
	 */
	private boolean m_Shown;
	/**
	 * Set when the last pass ends; Update then stops advancing and keeps returning true.
	 */
	private boolean m_End;

	// parsed data (set on the shared copy only)
	String m_Name;
	/**
	 * Kept so removeAnime can drop the image reference that load took.
	 */
	String m_ImgName;
	private Image m_Img;
	/** Per frame the drawn rows {kind 0 part | 1 fill | 2 text, x, y, w, h, sx | colour, sy | text}. */
	private int[][][] m_Draws;
	private String[] m_Texts;
	/** Per frame {x, y, w, h, type}. */
	private short[][][] m_Collides;
	/** Per frame {x, y, type}. */
	private short[][][] m_Points;
	/**
	 * Per action, the frame indices it steps through in order.
	 */
	private short[][] m_Actions;

	public void CreateAnime(String name)
	{
		m_Data = CResource.appendSp2Anime(name);
		// Set before SetAnimation so that m_Count also starts at -1.
		m_Loop = -1;
		SetAnimation(0);
	}

	/** Parses the file into this (the shared copy); the img row's image is appended here. */
	void load(String name)
	{
		// The key under which Release later removes the shared copy.
		m_Name = name;
		if (!CTool.OpenFile("/anime/" + name + ".txt"))
			throw new RuntimeException("missing /anime/" + name + ".txt");
		Vector lines = new Vector();
		CTool.readLine(CTool.readUTF(CTool.getLength()), lines);
		CTool.CloseFile();
		Vector frames = new Vector();
		Vector actions = new Vector();
		Vector texts = new Vector();
		// The current frame's lists of draws, collides and points; part, fill, text, collide and
		// point rows must come after a frame row.
		Vector[] f = null;
		for (int i = 0; i < lines.size(); i++)
		{
			// Only the first command of the split line is used: r[0] is the row kind and the rest
			// are its values. Rows of other kinds are skipped.
			String[] r = CTool.splitCommandString((String) lines.elementAt(i), ';', ' ')[0];
			String k = r[0];
			if (k.equals("img"))
			{
				m_ImgName = r[1];
				m_Img = CResource.appendImage(r[1]);
			}
			else if (k.equals("frame"))
			{
				f = new Vector[] { new Vector(), new Vector(), new Vector() };
				frames.addElement(f);
			}
			else if (k.equals("part") || k.equals("fill"))
			{
				int[] d = new int[7];
				d[0] = k.equals("part") ? 0 : 1;
				for (int j = 1; j < r.length; j++)
					d[j] = Integer.parseInt(r[j], d[0] == 1 && j == 5 ? 16 : 10);
				f[0].addElement(d);
			}
			else if (k.equals("text"))
			{
				// The string is stored apart and the row keeps its index in slot 6; the colour is
				// hex in slot 5, and width and height are 0.
				texts.addElement(r[4]);
				f[0].addElement(new int[] { 2, Integer.parseInt(r[1]), Integer.parseInt(r[2]), 0, 0,
						Integer.parseInt(r[3], 16), texts.size() - 1 });
			}
			else if (k.equals("collide"))
				f[1].addElement(shorts(r));
			else if (k.equals("point"))
				f[2].addElement(shorts(r));
			else if (k.equals("action"))
				actions.addElement(shorts(r));
		}
		// The vectors are turned into arrays here so that drawing and collision lookups can index
		// them directly.
		int n = frames.size();
		m_Draws = new int[n][][];
		m_Collides = new short[n][][];
		m_Points = new short[n][][];
		for (int i = 0; i < n; i++)
		{
			f = (Vector[]) frames.elementAt(i);
			f[0].copyInto(m_Draws[i] = new int[f[0].size()][]);
			f[1].copyInto(m_Collides[i] = new short[f[1].size()][]);
			f[2].copyInto(m_Points[i] = new short[f[2].size()][]);
		}
		m_Texts = new String[texts.size()];
		texts.copyInto(m_Texts);
		// With no action rows, one default action plays every frame in file order, so 3 frames
		// give action 0 = {0, 1, 2}.
		if (actions.size() == 0)
		{
			short[] all = new short[n];
			for (int i = 0; i < n; i++)
				all[i] = (short) i;
			actions.addElement(all);
		}
		actions.copyInto(m_Actions = new short[actions.size()][]);
	}

	/**
	 * Parses every token after the row kind, so "collide 1 2 3 4 0" gives {1, 2, 3, 4, 0}; each
	 * value is cast to short.
	 */
	private static short[] shorts(String[] r)
	{
		short[] s = new short[r.length - 1];
		for (int i = 0; i < s.length; i++)
			s[i] = (short) Integer.parseInt(r[i + 1]);
		return s;
	}

	public void Release()
	{
		// Drops one reference on the shared copy. The playing state stays, but the instance cannot
		// draw until CreateAnime is called again.
		CResource.removeAnime(m_Data.m_Name);
		m_Data = null;
	}

	/** Starts the action from its first step, with the loop count last set (default -1). */
	public void SetAnimation(int action)
	{
		m_CurrentAction = action;
		m_CurrentFrame = 0;
		// Every start restores the full pass count from m_Loop.
		m_Count = m_Loop;
		m_Shown = false;
		m_End = false;
	}

	/** n passes of the action, then it stops on its last step; -1 repeats forever. */
	public void setLoop(int n)
	{
		// Resets the passes left, so a call made mid-action counts n passes from there; clearing
		// m_End lets a finished action step again.
		m_Loop = m_Count = n;
		m_End = false;
	}

	/**
	 * With step true, moves to the next step of the action; the first call after SetAnimation
	 * (or CreateAnime) keeps the first step, so every step is shown for one call. At the end of a
	 * pass it starts again or, after the last pass, stays on the last step. Step false holds.
	 * Returns true once the last pass is over (the call after its last step was shown).
	 */
	public boolean Update(boolean step)
	{
		if (step)
		{
			// The step only advances after the first shown step and before the end; reaching the
			// row length means a pass is over.
			if (m_Shown && !m_End && ++m_CurrentFrame == m_Data.m_Actions[m_CurrentAction].length)
			{
				// With setLoop(2) and 3 steps: 0, 1, 2, count 2 to 1 and back to 0; then 0, 1, 2,
				// count 1 to 0, so it ends. An n of 0 or 1 gives one pass.
				if (m_Loop < 0 || --m_Count > 0)
					m_CurrentFrame = 0;
				else
				{
					// Steps back inside the row so that getSequenceFrame stays valid while it
					// holds on the last step.
					m_CurrentFrame--;
					m_End = true;
				}
			}
			m_Shown = true;
		}
		return m_End;
	}

	/** The frame index at the current step. */
	public int getSequenceFrame()
	{
		// Action row first, then step, giving the frame index used by drawFrame and the point
		// getters.
		return m_Data.m_Actions[m_CurrentAction][m_CurrentFrame];
	}

	public void Render(Graphics g, int x, int y)
	{
		drawFrame(g, getSequenceFrame(), x, y);
	}

	public void drawFrame(Graphics g, int frame, int x, int y)
	{
		// Rows are drawn in file order, so later rows paint over earlier ones.
		int[][] d = m_Data.m_Draws[frame];
		for (int i = 0; i < d.length; i++)
		{
			int[] r = d[i];
			if (r[0] == 0)
			{
				// Part row: slots 5 and 6 are the source position in the img image, 3 and 4 the
				// size, 1 and 2 the offset from (x, y); no transform.
				g.drawRegion(m_Data.m_Img, r[5], r[6], r[3], r[4], 0, x + r[1], y + r[2], 18);
				continue;
			}
			// Fill and text rows both keep their colour in slot 5.
			g.setColor(r[5]);
			if (r[0] == 1)
				g.fillRect(x + r[1], y + r[2], r[3], r[4]);
			else
			{
				String s = m_Data.m_Texts[r[6]];
				int tx = x + r[1];
				// Characters are drawn one at a time and advanced by Font.charWidth, so the text
				// runs on a single line from the row's offset.
				for (int j = 0; j < s.length(); j++)
				{
					g.drawChar(s.charAt(j), tx, y + r[2]);
					tx += Font.charWidth(s.charAt(j));
				}
			}
		}
	}

	public static void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h, int transform, int x, int y, int anchor)
	{
		g.drawRegion(img, sx, sy, w, h, transform, x, y, anchor);
	}

	/**
	 * Takes a frame index, not a step; pass getSequenceFrame() for the frame shown now.
	 */
	public int getFrameCollisionCount(int frame)
	{
		return m_Data.m_Collides[frame].length;
	}

	public short getCollidesX(int frame, int i)
	{
		return m_Data.m_Collides[frame][i][0];
	}

	public short getCollidesY(int frame, int i)
	{
		return m_Data.m_Collides[frame][i][1];
	}

	public short getCollidesWidth(int frame, int i)
	{
		return m_Data.m_Collides[frame][i][2];
	}

	public short getCollidesHeight(int frame, int i)
	{
		return m_Data.m_Collides[frame][i][3];
	}

	public int getCollidesType(int frame, int i)
	{
		return m_Data.m_Collides[frame][i][4];
	}

	public short getFrameRefrencePointX(int frame, int i)
	{
		// Offsets are relative to the point the frame is drawn at, like draw offsets.
		return m_Data.m_Points[frame][i][0];
	}

	public short getFrameRefrencePointY(int frame, int i)
	{
		return m_Data.m_Points[frame][i][1];
	}

	public int getFrameRefrencePointType(int frame, int i)
	{
		return m_Data.m_Points[frame][i][2];
	}

	/** Point i of the frame shown now. */
	public short getFrameRefrencePointX(int i)
	{
		return getFrameRefrencePointX(getSequenceFrame(), i);
	}

	public short getFrameRefrencePointY(int i)
	{
		return getFrameRefrencePointY(getSequenceFrame(), i);
	}

	public int getCurrentFrameRefrencePointCount()
	{
		// Point count of the frame at the current step, the bound for i in the one-argument
		// getters.
		return m_Data.m_Points[getSequenceFrame()].length;
	}
}
