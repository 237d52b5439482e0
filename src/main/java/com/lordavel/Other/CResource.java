/*
 * Keeps static tables by name: m_Images and m_Animes hold the loaded objects, and m_Counts holds
 * their counts under keys prefixed with i or a, so an image and an animation of the same name are
 * counted apart. Loading happens on the first append, and removal only drops the table entry. It
 * also holds the item and task tables filled by loadItems, along with readRows and shorts, the
 * parsers the data files share.
 */
package com.lordavel.Other;

import java.util.Hashtable;
import java.util.Vector;

import com.game.Engine.Image;

/**
 * Images ("/" + name + ".png") and animation data, shared by name and reference counted: each
 * append (or counted get) adds one, each remove takes one away, and at 0 the entry is dropped.
 */
public class CResource
{
	private static Hashtable m_Images = new Hashtable();
	private static Hashtable m_Animes = new Hashtable();
	private static Hashtable m_Counts = new Hashtable();

	public static Image appendImage(String name)
	{
		return getImage(name, true);
	}

	public static Image appendImage(String name, boolean count)
	{
		return getImage(name, count);
	}

	/**
	 * Loads the image on first use; count false leaves its reference count as it is (CText's
	 * faces are never removed). A missing file gives null and nothing is kept.
	 */
	public static Image getImage(String name, boolean count)
	{
		Image img = (Image) m_Images.get(name);
		if (img == null)
		{
			// A missing file is neither cached nor counted.
			img = CTool.createImage("/" + name + ".png");
			if (img == null)
				return null;
			m_Images.put(name, img);
		}
		if (count)
			count("i" + name, 1);
		return img;
	}

	public static void removeImage(String name)
	{
		// Names never loaded are ignored; once the count falls below 1 the image is dropped.
		if (m_Images.containsKey(name) && count("i" + name, -1) < 1)
			m_Images.remove(name);
	}

	/** The shared data of /anime/NAME.txt, loaded on first use and counted. */
	public static CAnimation appendSp2Anime(String name)
	{
		CAnimation a = (CAnimation) m_Animes.get(name);
		if (a == null)
		{
			a = new CAnimation();
			a.load(name);
			m_Animes.put(name, a);
		}
		// Counted on every call, cached or not.
		count("a" + name, 1);
		return a;
	}

	/** At 0 the data is dropped, and with it the reference on its img image. */
	public static void removeAnime(String name)
	{
		CAnimation a = (CAnimation) m_Animes.get(name);
		if (a != null && count("a" + name, -1) < 1)
		{
			m_Animes.remove(name);
			// The image reference taken in load goes with the data.
			if (a.m_ImgName != null)
				removeImage(a.m_ImgName);
		}
	}

	/**
	 * Returns the new count and removes the key at 0 or below, so the next append starts from 1:
	 * two appends give 2, then two removes give 1 and 0.
	 */
	private static int count(String key, int delta)
	{
		Integer c = (Integer) m_Counts.get(key);
		int n = (c == null ? 0 : c.intValue()) + delta;
		if (n < 1)
			m_Counts.remove(key);
		else
			m_Counts.put(key, Integer.valueOf(n));
		return n;
	}

	/** Items, skills and specials by index; m_Count and m_Equip are the stock. */
	public static CItem[] m_ItemTable;
	/** Tasks by position in /data/task.txt. */
	public static CTask[] m_TaskTable;

	/**
	 * (Re)reads both tables: every stock back to its start count, every task to its start state.
	 * item.txt rows: index kind "name" "info" price effect apply count; task.txt rows:
	 * id master "intro" "depic" "award" state npcinfo (triples). Lists are comma-separated, - for none.
	 */
	public static void loadItems()
	{
		String[][] r = readRows("/data/item.txt");
		m_ItemTable = new CItem[r.length];
		for (int i = 0; i < r.length; i++)
		{
			String[] s = r[i];
			CItem item = new CItem(Integer.parseInt(s[0]), Integer.parseInt(s[1]), s[2], s[3], Integer.parseInt(s[4]),
					shorts(s[5]), shorts(s[6]));
			item.m_Count = Short.parseShort(s[7]);
			// Stored by the item's own index, not its row, so indices must be unique and below the
			// row count.
			m_ItemTable[item.m_Index] = item;
		}
		r = readRows("/data/task.txt");
		m_TaskTable = new CTask[r.length];
		for (int i = 0; i < r.length; i++)
		{
			String[] s = r[i];
			CTask t = m_TaskTable[i] = new CTask();
			t.m_ID = Short.parseShort(s[0]);
			t.m_IsMaster = s[1].equals("1");
			t.m_Intro = s[2];
			t.m_Depic = s[3];
			t.m_Award = s[4];
			t.m_state = Byte.parseByte(s[5]);
			short[] n = shorts(s[6]);
			// The NPC list must hold whole groups of CTask.LENGTH; six numbers in groups of three
			// make two rows.
			t.m_NpcInfo = new short[n.length / CTask.LENGTH][CTask.LENGTH];
			for (int j = 0; j < n.length; j++)
				t.m_NpcInfo[j / CTask.LENGTH][j % CTask.LENGTH] = n[j];
		}
	}

	/** The rows of a data file, split into tokens. */
	static String[][] readRows(String name)
	{
		Vector lines = new Vector();
		CTool.OpenFile(name);
		CTool.readLine(CTool.readUTF(CTool.getLength()), lines);
		CTool.CloseFile();
		String[][] r = new String[lines.size()][];
		for (int i = 0; i < r.length; i++)
			r[i] = CTool.splitCommandString((String) lines.elementAt(i), ';', ' ')[0];
		return r;
	}

	/** "1,-2,3" as shorts; "-" is null. */
	static short[] shorts(String s)
	{
		if (s.equals("-"))
			return null;
		String[] p = s.split(",");
		short[] v = new short[p.length];
		for (int i = 0; i < p.length; i++)
			v[i] = Short.parseShort(p[i]);
		return v;
	}

	public static CItem getItem(int idx)
	{
		return m_ItemTable[idx];
	}

	/** Changes the stock of an item, kept within 0..99. */
	public static void setGoods(int idx, int delta)
	{
		CItem item = m_ItemTable[idx];
		// A count of 95 plus 10 gives 99; 3 minus 5 gives 0.
		item.m_Count = (short) Math.max(0, Math.min(99, item.m_Count + delta));
	}

	/** Adds the held items (m_Count above 0) of the given kinds to out, in index order. */
	public static void getGoodsVector(short[] kinds, Vector out)
	{
		for (int i = 0; i < m_ItemTable.length; i++)
			for (int j = 0; j < kinds.length; j++)
				if (m_ItemTable[i].m_Count > 0 && m_ItemTable[i].m_Kind == kinds[j])
					out.addElement(m_ItemTable[i]);
	}

	/** Adds the skill items whose indices skills holds to out, in its order. */
	public static void getMagicVector(CIntStack skills, Vector out)
	{
		for (int i = 0; i < skills.size(); i++)
			out.addElement(m_ItemTable[skills.at(i)]);
	}
}
