/*
 * Runs the game loop by mode. Process counts down the delay, runs at most one queued script
 * command, updates the message box and then the current mode. paint draws that mode and puts the
 * message box and touch pad on top. Commands are String arrays queued by AddCommand and
 * TriggerEvent, and runCommand runs one only when m_waitcount and m_delaycount are 0 and the
 * message box is idle. m_waitcount is the shared hold: loading, battles and `103 raise it, and the
 * end of loading lowers it. ReadIni fills CTool and the event table once; cmdSerialize saves or
 * restores the party, money, items and tasks.
 */
package com.lordavel.Other;

import com.game.Engine.Graphics;
import com.game.Engine.Framework;
import com.game.Engine.Manager;
import com.game.Engine.Midlet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Vector;

/**
 * The active screen from the welcome screen on. It drives the title, the scene or the battle,
 * runs the script commands one at a time while m_waitcount is 0, and draws the menus, the message
 * box, the touch pad and the loading screen over them.
 */
public class CGameApp extends Framework {

	static final byte MODE_TITLE = 0;
	static final byte MODE_FIGHT = 1;
	static final byte MODE_SCENE = 2;
	static final byte MODE_LOADING = 3;

	/**
	 * While above 0, runCommand runs nothing; each hold is added and taken back by its owner.
	 */
	public int m_waitcount;
	public int m_StopCount;
	/**
	 * The last menu or choice result; `12 tests it and doSysMenu acts on it.
	 */
	public int m_Result;
	/**
	 * Calls left before runCommand may run again; Process counts it down, and the battle shake
	 * reads its parity.
	 */
	public int m_delaycount;
	/**
	 * Recomputed every Process: true while either the message box or the UI holds control.
	 */
	public boolean m_Stoped;
	public boolean m_vibra;
	/**
	 * Cleared by isScriptRunning once the queue is empty and nothing waits.
	 */
	public boolean m_TriggerNeedStop;
	public int m_Money;
	public int m_fetch;
	public Vector m_playerarray = new Vector();
	/**
	 * Filled from the fight_shop row of ini.txt.
	 */
	public static short[] m_FightShopInfo;
	public CText m_MsgBox;
	public S_CUI m_UI;
	public CVirKey m_virKey;

	private byte m_mode;
	/**
	 * The scene loaded last; cmdSerialize saves it as the current scene.
	 */
	private int m_loadScene;
	/**
	 * Set when the system menu opens, so its result goes to doSysMenu once the UI gives control
	 * back.
	 */
	private boolean m_sysMenu;
	private boolean m_tapped;
	/**
	 * Index 0 is the head; front inserts go before it.
	 */
	private Vector m_command = new Vector();
	/** The event scripts of /data/event.txt, by event id: each a Vector of command rows. */
	private static Vector m_events;

	@Override
	public void CreateResource() {
		m_MsgBox = new CText(this);
		m_UI = new S_CUI(this);
		m_virKey = new CVirKey();
		m_mode = MODE_TITLE;
		Instance.m_instance.m_Title.CreateResource();
	}

	@Override
	public void ReleaseResource() {
		// Mode resources are released before the boxes they are drawn with.
		leaveMode();
		m_MsgBox.release();
		m_UI.release();
	}

	/** Releases what the current mode holds. */
	private void leaveMode() {
		switch (m_mode) {
		case MODE_TITLE:
			Instance.m_instance.m_Title.ReleaseResource();
			break;
		case MODE_FIGHT:
			Instance.m_instance.m_Fight.ReleaseResource();
			Instance.m_instance.m_Fight = null;
			// fall through: the scene stays under the battle
		case MODE_SCENE:
			if (Instance.m_instance.m_Scene != null)
				Instance.m_instance.m_Scene.Release();
			Instance.m_instance.m_Scene = null;
			break;
		}
	}

	@Override
	public void Process() {
		// The countdown comes before runCommand: a `9 n set on one call lets the next command run
		// n calls later.
		if (m_delaycount > 0)
			m_delaycount--;
		runCommand();
		// `37 0 has handed the game to a fresh CGameApp.
		if (Instance.m_instance.m_GameApp != this)
			return;
		m_MsgBox.update();
		// A text over the whole screen (`74) holds for its own dialog only.
		if (m_MsgBox.canControl())
			m_MsgBox.m_FullText = false;
		m_Stoped = !m_MsgBox.canControl() || !m_UI.canControl();
		switch (m_mode) {
		case MODE_TITLE:
			Instance.m_instance.m_Title.Process();
			break;
		case MODE_LOADING:
			// The scene is built behind the loading screen, which stays up until it shows 100%.
			if (Instance.m_instance.m_Scene == null)
				Instance.m_instance.m_Scene = new CSceneManager(m_loadScene);
			// The hold that loadScene took is handed back only once loading reaches 100.
			if (Instance.m_instance.m_CurProcess >= 100) {
				Instance.m_instance.loadingend();
				m_mode = MODE_SCENE;
				m_waitcount--;
				m_virKey.setVisible(true);
				m_virKey.setShowState(3);
			}
			break;
		case MODE_FIGHT:
			Instance.m_instance.m_Fight.Process();
			break;
		case MODE_SCENE:
			m_UI.updata();
			// Menus and scene input run only while neither the UI nor the message box holds
			// control.
			if (m_UI.canControl() && m_MsgBox.canControl()) {
				if (m_sysMenu) {
					m_sysMenu = false;
					doSysMenu(m_Result);
				} else if (m_StopCount == 0 && !isScriptRunning()) {
					if (CInput.getKeyState() == CInput.K_SOFT_LEFT)
						openUI(S_CUI.FRAME_PRO_BACK);
					else if (CInput.getKeyState() == CInput.K_SOFT_RIGHT) {
						m_sysMenu = true;
						openUI(S_CUI.FRAME_SYSTEM);
					}
				}
				if (m_mode == MODE_SCENE)
					Instance.m_instance.m_Scene.Process();
			}
			break;
		}
		// A tap stands for one press: its key is dropped once this frame has seen it.
		if (m_tapped) {
			m_tapped = false;
			CInput.Clear();
		}
	}

	private void openUI(byte frame) {
		// Input is cleared first, so the key that opened the menu is not read by it.
		CInput.Clear();
		m_UI.setUIFrame(frame);
		m_UI.start();
	}

	/** Acts on the system menu's result: the chosen row's collide type, -1 on cancel. */
	private void doSysMenu(int result) {
		// Result 5 queues `37 0 at the tail; -1 and any other value do nothing.
		switch (result) {
		case 0:
			openUI(S_CUI.FRAME_SAVE);
			break;
		case 1:
			openUI(S_CUI.FRAME_LOAD);
			break;
		case 2:
			openUI(S_CUI.FRAME_SOUND);
			break;
		case 3:
			openUI(S_CUI.FRAME_HELP);
			break;
		case 4:
			openUI(S_CUI.FRAME_ABOUT);
			break;
		case 5:
			AddCommand(new String[] { "`37", "0" }, false);
			break;
		}
	}

	@Override
	public void paint(Graphics g) {
		switch (m_mode) {
		case MODE_TITLE:
			Instance.m_instance.m_Title.paint(g);
			break;
		case MODE_LOADING:
			Instance.m_instance.loading(g);
			break;
		case MODE_FIGHT:
			// The screen shakes while m_vibra is set.
			int shake = m_vibra ? (m_delaycount & 1) * 8 - 4 + CTool.getRandom(3) : 0;
			g.translate(shake, 0);
			Instance.m_instance.m_Fight.paint(g);
			g.translate(-shake, 0);
			break;
		case MODE_SCENE:
			Instance.m_instance.m_Scene.paint(g);
			m_UI.paint(g);
			break;
		}
		// The full clip is restored so that the message box and pad are not cut by a clip the mode
		// left set.
		g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		m_MsgBox.paint(g);
		if (padShown())
			m_virKey.paint(g);
	}

	/** The menus span the screen with touch boxes for every key: the touch pad yields to them. */
	private boolean padShown() {
		return m_UI.canControl();
	}

	@Override
	public void keyPressed(int keyCode) {
		CInput.pressKey(keyCode, true);
	}

	@Override
	public void keyReleased(int keyCode) {
		CInput.pressKey(keyCode, false);
	}

	@Override
	public void pointerPressed(int x, int y) {
		// Set even when the tap is taken by the pad, so that Process clears the key it produced.
		m_tapped = true;
		// The pad gets the tap first, then an open message box, then the current mode.
		if (padShown() && m_virKey.pointerPressed(x, y))
			return;
		if (!m_MsgBox.canControl()) {
			m_MsgBox.pointerPressed(x, y);
			return;
		}
		switch (m_mode) {
		case MODE_TITLE:
			Instance.m_instance.m_Title.pointerPressed(x, y);
			break;
		case MODE_FIGHT:
			Instance.m_instance.m_Fight.pointerPressed(x, y);
			break;
		case MODE_SCENE:
			if (!m_UI.canControl())
				m_UI.pointerPressed(x, y);
			else
				// The touch bar's two boxes stand for the soft keys.
				switch (CTool.checkInRect(m_UI.m_UIAnime, x, y, S_CUI.FRAME_NATURAL, new byte[] { 0, 1 })) {
				case 0:
					CInput.SetKey(CInput.K_SOFT_LEFT);
					break;
				case 1:
					CInput.SetKey(CInput.K_SOFT_RIGHT);
					break;
				}
			break;
		}
	}

	/** True while a script holds the game: commands queued or waiting, or an event stops it. */
	public boolean isScriptRunning() {
		// The trigger stop clears itself once the queue and the waits have drained, so it only
		// lasts while a script is running.
		if (m_TriggerNeedStop && m_command.size() == 0 && m_waitcount == 0)
			m_TriggerNeedStop = false;
		return m_command.size() > 0 || m_waitcount > 0 || m_TriggerNeedStop;
	}

	public void AddCommand(String[] cmd, boolean front) {
		if (front)
			m_command.insertElementAt(cmd, 0);
		else
			m_command.addElement(cmd);
	}

	/** Puts the event's whole command list at the head of the queue, in order. */
	public void TriggerEvent(int id) {
		// Ids outside the table, or ids with no # header, are ignored.
		if (id < 0 || id >= m_events.size() || m_events.elementAt(id) == null)
			return;
		Vector ev = (Vector) m_events.elementAt(id);
		Log.i("event " + id);
		// Inserted at the front from last to first, so the event's first command runs first and
		// ahead of what was queued: event {a, b} on queue {x} gives {a, b, x}.
		for (int i = ev.size() - 1; i >= 0; i--)
			AddCommand((String[]) ev.elementAt(i), true);
	}

	/** Runs the command at the head of the queue when nothing waits. */
	private void runCommand() {
		// At most one command per Process; an open dialog blocks the queue, so a `73 holds the
		// next command until it closes.
		if (m_waitcount != 0 || m_delaycount != 0 || m_command.size() == 0 || !m_MsgBox.canControl())
			return;
		String[] cmd = (String[]) m_command.elementAt(0);
		// Removed before running, so an event a command triggers goes ahead of the rest of the
		// queue.
		m_command.removeElementAt(0);
		StringBuffer sb = new StringBuffer("cmd");
		for (int i = 0; i < cmd.length; i++)
			sb.append(' ').append(cmd[i]);
		Log.i(sb.toString());
		switch (CTool.getIndex(cmd[0])) {
		case 7: // new game in scene n
			Instance.m_instance.m_Title.ReleaseResource();
			m_playerarray.removeAllElements();
			CResource.loadItems();
			m_playerarray.addElement(new Character(1));
			m_playerarray.addElement(new Character(2));
			m_Money = m_fetch = 0;
			// loadScene raises the hold, so event 0, queued at the head, runs only after loading
			// ends.
			loadScene(Integer.parseInt(cmd[1]));
			TriggerEvent(0);
			break;
		case 9: // wait n frames; the dead of the party come back with at least hp, mp, anger
			m_delaycount = Integer.parseInt(cmd[1]);
			for (int i = 0; i < m_playerarray.size(); i++) {
				// Stats 1, 3 and 5 are raised to the given floors: `9 30 100 0 0 takes a member
				// whose stat 1 is 40 up to 100. Every member's dead flag is cleared.
				Character c = (Character) m_playerarray.elementAt(i);
				for (int j = 0; j < 3; j++)
					if (c.get(1 + j * 2) < Integer.parseInt(cmd[2 + j]))
						c.set(1 + j * 2, Integer.parseInt(cmd[2 + j]), true);
				c.m_dead = false;
			}
			break;
		case 12: // if the last result is r, run event id
			if (m_Result == Integer.parseInt(cmd[1]))
				TriggerEvent(Integer.parseInt(cmd[2]));
			break;
		case 20: { // battle: background, can summon death, stops the script, follow-up event, enemies
			S_Fight f = new S_Fight();
			f.m_backIdx = Short.parseShort(cmd[1]);
			f.m_canKill = cmd[2].equals("1");
			f.m_stopScript = cmd[3].equals("1");
			f.m_FightLastID = Short.parseShort(cmd[4]);
			for (int i = 0; i < m_playerarray.size(); i++)
				f.appendCharacter((Character) m_playerarray.elementAt(i));
			for (int i = 5; i < cmd.length; i++)
				f.appendCharacter(new Character(Integer.parseInt(cmd[i])));
			// A battle holds one wait until it is left; a script-stopping one takes it itself.
			if (!f.m_stopScript)
				m_waitcount++;
			// The battle shares this screen's manager.
			f.m_Manager = m_Manager;
			Instance.m_instance.m_Fight = f;
			f.CreateResource();
			m_mode = MODE_FIGHT;
			break;
		}
		case 21: { // shop with the goods of these item indices
			openUI(S_CUI.FRAME_SHOP_FRAME);
			Vector goods = new Vector();
			for (int i = 1; i < cmd.length; i++)
				goods.addElement(CResource.getItem(Integer.parseInt(cmd[i])));
			m_UI.m_ShopView.setObject(goods);
			break;
		}
		case 22: // task id takes state s
			// The task is chosen by its row in task.txt, not by its id.
			CResource.m_TaskTable[Integer.parseInt(cmd[1])].m_state = Byte.parseByte(cmd[2]);
			break;
		case 23: // n of item idx join the bag
			// setGoods keeps the stock within 0..99.
			CResource.setGoods(Integer.parseInt(cmd[1]), Integer.parseInt(cmd[2]));
			break;
		case 24: // money
			AddMoney(Integer.parseInt(cmd[1]), true);
			break;
		case 38: // death takes the enemies of the battle: the last command of the kill or lose event
			for (int i = 0; i < Instance.m_instance.m_Fight.m_fighterQueue.size(); i++) {
				Character c = (Character) Instance.m_instance.m_Fight.m_fighterQueue.elementAt(i);
				if (c.m_ai && !c.m_dead)
					c.change(1, -c.get(1), 0);
			}
			// The battle shows them fall before it ends, so the `103 queued after the event hands
			// the battle's wait back before the end releases it.
			Instance.m_instance.m_Fight.m_doing = true;
			break;
		case 37: // mode: 0 back to the title, 2 back to the scene
			// Only a battle is left for the scene; a `37 2 outside a battle does nothing.
			if (Integer.parseInt(cmd[1]) == MODE_SCENE && m_mode == MODE_FIGHT) {
				Instance.m_instance.m_Fight.ReleaseResource();
				Instance.m_instance.m_Fight = null;
				m_mode = MODE_SCENE;
				m_virKey.setShowState(3);
			} else if (Integer.parseInt(cmd[1]) == MODE_TITLE) {
				Instance.m_instance.reset();
			}
			break;
		case 74: // a text over the whole screen, with no box
			m_MsgBox.m_FullText = true;
			// fall through
		case 73:
			cmdText(-1, cmd[1], null, false, 0);
			break;
		case 91:
			// Arguments are the face, the text and the choice string.
			cmdText(Integer.parseInt(cmd[1]), cmd[2], cmd[3], false, 0);
			break;
		case 103:
			// Adds one hold; the command queue stays stopped until something lowers it.
			m_waitcount++;
			break;
		}
	}

	/** Shows the loading screen and builds scene n behind it. */
	private void loadScene(int n) {
		m_mode = MODE_LOADING;
		m_loadScene = n;
		// Released by Process once loading reaches 100%; the pad stays hidden until then.
		m_waitcount++;
		m_virKey.setVisible(false);
		Instance.m_instance.loadingstart();
	}

	public void cmdText(int face, String text, String select, boolean center, int delay) {
		m_MsgBox.start(face, text, select, center, true, false, delay);
	}

	public void cmdInfoEx(String text) {
		m_MsgBox.start(-1, text, null, false, true, true, 0);
	}

	public void exit() {
		Midlet.exit();
	}

	/** Raises the level by one and keeps the surplus experience; nextExp is getNextExp, below 1. */
	public boolean LevelUp(Character c, int nextExp) {
		// Here set with true assigns and false adds, as fillHPMP and the level step show: stat 14
		// becomes -nextExp, so a nextExp of -15 leaves 15. Always returns true.
		c.set(14, -nextExp, true);
		c.set(0, 1, false);
		for (int i = 0; i < c.m_grow.length; i++)
			c.set(i, c.m_grow[i], false);
		return true;
	}

	public void fillHPMP(Character c) {
		// Stat 1 is set to stat 2, and stat 3 to stat 4.
		c.set(1, c.get(2), true);
		c.set(3, c.get(4), true);
	}

	public void AddMoney(int delta, boolean show) {
		// Money never goes below 0; the text shown carries the change, not the total.
		m_Money += delta;
		if (m_Money < 0)
			m_Money = 0;
		if (show)
			cmdText(-1, "\\d" + delta, null, true, 0);
	}

	public void AddFetch(int delta, boolean show) {
		m_fetch += delta;
		if (m_fetch < 0)
			m_fetch = 0;
		if (show)
			cmdText(-1, "\\e" + delta, null, true, 0);
	}

	/** Reads the settings, texts and event scripts into CTool's statics, once per run. */
	public void ReadIni() {
		// m_events is the once-only guard and is only set near the end.
		if (m_events != null)
			return;
		String[][] rows = CResource.readRows("/data/ini.txt");
		for (int i = 0; i < rows.length; i++) {
			String[] row = rows[i];
			// Keys starting with color are read as hex, the rest as decimal.
			int v = Integer.parseInt(row[1], row[0].startsWith("color") ? 16 : 10);
			if (row[0].equals("color_b"))
				CTool.m_COLOR_B = v;
			else if (row[0].equals("color_c"))
				CTool.m_COLOR_C = v;
			else if (row[0].equals("color_shadow"))
				CTool.m_shadowColor = v;
			else if (row[0].equals("colors"))
				for (int j = 1; j < row.length; j++)
					CTool.m_Color[j - 1] = Integer.parseInt(row[j], 16);
			else if (row[0].equals("info_delay"))
				CTool.m_InfoDelay = (byte) v;
			else if (row[0].equals("fight_lose"))
				CTool.m_fight_lose_idx = (byte) v;
			else if (row[0].equals("fight_kill"))
				CTool.m_fight_kill_idx = (byte) v;
			else if (row[0].equals("money_msg"))
				CTool.m_money_msg_idx = (byte) v;
			else if (row[0].equals("max_equip"))
				CTool.m_MAXEQUIP = (byte) v;
			else if (row[0].equals("fight_pos")) {
				CTool.m_FIGHT_X = Short.parseShort(row[1]);
				CTool.m_FIGHT_Y = Short.parseShort(row[2]);
				CTool.m_FIGHT_X_OFFSET = Short.parseShort(row[3]);
				CTool.m_FIGHT_Y_OFFSET = Short.parseShort(row[4]);
				CTool.m_FIGHT_X2 = Short.parseShort(row[5]);
				CTool.m_FIGHT_Y2 = Short.parseShort(row[6]);
				CTool.m_FIGHT_X_OFFSET2 = Short.parseShort(row[7]);
				CTool.m_FIGHT_Y_OFFSET2 = Short.parseShort(row[8]);
			} else if (row[0].equals("fight_shop")) {
				m_FightShopInfo = new short[row.length - 1];
				for (int j = 1; j < row.length; j++)
					m_FightShopInfo[j - 1] = Short.parseShort(row[j]);
			}
		}
		Vector lines = new Vector();
		readLines("/data/text.txt", lines);
		CTool.m_TextInfo = new String[lines.size()];
		lines.copyInto(CTool.m_TextInfo);
		lines.removeAllElements();
		readLines("/data/tip.txt", lines);
		CTool.m_TipString = new String[lines.size()];
		lines.copyInto(CTool.m_TipString);
		// A #n row opens event n and the following rows are its commands until the next header;
		// the file must start with a header, and unused ids stay null.
		rows = CResource.readRows("/data/event.txt");
		m_events = new Vector();
		Vector ev = null;
		for (int i = 0; i < rows.length; i++) {
			String[] row = rows[i];
			if (row[0].startsWith("#")) {
				int id = Integer.parseInt(row[0].substring(1));
				// setSize grows the table so ids can come in any order.
				if (m_events.size() <= id)
					m_events.setSize(id + 1);
				m_events.setElementAt(ev = new Vector(), id);
			} else
				ev.addElement(row);
		}
		// Called after every table is filled.
		CTool.Init();
	}

	/** Reads a plain-text data file into its lines. */
	private static void readLines(String name, Vector lines) {
		CTool.OpenFile(name);
		CTool.readLine(CTool.readUTF(CTool.getLength()), lines);
		CTool.CloseFile();
	}

	/**
	 * Saves to or loads from slot 0..2, the private file "record" + slot; true on success. The
	 * file: time, the leader's name and level (the slot's text), scene, position, money, fetch,
	 * the party (role id, stats 15..0, equipment, skills), each item's count and worn count, each
	 * task's state. A load that fails leaves the game as it was.
	 */
	public boolean cmdSerialize(int slot, boolean save) {
		// Kept so that a failed load can put back the tables that loadItems replaces.
		CItem[] items = CResource.m_ItemTable;
		CTask[] tasks = CResource.m_TaskTable;
		try {
			if (save) {
				DataOutputStream out = new DataOutputStream(Manager.m_midp.openFileOutput("record" + slot, 0));
				// The leader is element 0; saving needs a built scene for m_pos.
				Character c = (Character) m_playerarray.elementAt(0);
				out.writeLong(System.currentTimeMillis());
				out.writeUTF(c.m_name);
				out.writeInt(c.get(0));
				out.writeInt(m_loadScene);
				out.writeInt(Instance.m_instance.m_Scene.m_pos[0]);
				out.writeInt(Instance.m_instance.m_Scene.m_pos[1]);
				out.writeInt(m_Money);
				out.writeInt(m_fetch);
				out.writeInt(m_playerarray.size());
				for (int i = 0; i < m_playerarray.size(); i++) {
					c = (Character) m_playerarray.elementAt(i);
					out.writeInt(c.m_id);
					// Stats are written from 15 down to 0, and load reads them in the same order.
					for (int j = 15; j >= 0; j--)
						out.writeInt(c.get(j));
					for (int j = 0; j < c.m_equip.length; j++)
						out.writeShort(c.m_equip[j]);
					out.writeInt(c.m_skill.size());
					for (int j = 0; j < c.m_skill.size(); j++)
						out.writeInt(c.m_skill.at(j));
				}
				for (int i = 0; i < items.length; i++) {
					out.writeShort(items[i].m_Count);
					out.writeShort(items[i].m_Equip);
				}
				for (int i = 0; i < tasks.length; i++)
					out.writeByte(tasks[i].m_state);
				out.close();
				return true;
			}
			DataInputStream in = new DataInputStream(Manager.m_midp.openFileInput("record" + slot));
			// Skips the time, name and level, which are only for the slot text.
			in.readLong();
			in.readUTF();
			in.readInt();
			int scene = in.readInt(), x = in.readInt(), y = in.readInt(), money = in.readInt(), fetch = in.readInt();
			// The tables are reset before the counts are read, so the saved counts overwrite the
			// start values.
			CResource.loadItems();
			Vector party = new Vector();
			for (int n = in.readInt(); n > 0; n--) {
				Character c = new Character(in.readInt());
				// The saved stats hold the equipment's and passive skills' gains already.
				for (int j = 15; j >= 0; j--)
					c.set(j, in.readInt(), true);
				for (int j = 0; j < c.m_equip.length; j++)
					c.m_equip[j] = in.readShort();
				// The role's starting skills are replaced by the saved list.
				c.m_skill.clear();
				for (int j = in.readInt(); j > 0; j--)
					c.m_skill.push(in.readInt());
				party.addElement(c);
			}
			for (int i = 0; i < CResource.m_ItemTable.length; i++) {
				CResource.m_ItemTable[i].m_Count = in.readShort();
				CResource.m_ItemTable[i].m_Equip = in.readShort();
			}
			for (int i = 0; i < CResource.m_TaskTable.length; i++)
				CResource.m_TaskTable[i].m_state = in.readByte();
			in.close();
			// The live game is replaced only after every read has passed, so a short file leaves
			// the old party and mode in place.
			leaveMode();
			m_playerarray = party;
			m_Money = money;
			m_fetch = fetch;
			loadScene(scene);
			// Built here so m_pos can be set; Process finds it non-null and only waits for loading
			// to reach 100.
			Instance.m_instance.m_Scene = new CSceneManager(scene);
			Instance.m_instance.m_Scene.m_pos[0] = x;
			Instance.m_instance.m_Scene.m_pos[1] = y;
			return true;
		} catch (Exception e) {
			// Puts back the previous tables, dropping the task states read into the new ones.
			CResource.m_ItemTable = items;
			CResource.m_TaskTable = tasks;
			return false;
		}
	}

	/** The three slots' texts, then the index of the slot saved last ("0" when none is). */
	public static String[] getRecoidInfo() {
		String[] info = new String[4];
		// Stays "0" when no slot can be read.
		info[3] = "0";
		long last = 0;
		for (int i = 0; i < 3; i++) {
			info[i] = (i + 1) + " ";
			try {
				DataInputStream in = new DataInputStream(Manager.m_midp.openFileInput("record" + i));
				long time = in.readLong();
				info[i] += in.readUTF() + " Lv" + in.readInt() + " " + CTool.getDateString(time);
				in.close();
				// The newest time wins; an unreadable slot never counts.
				if (time > last) {
					last = time;
					info[3] = String.valueOf(i);
				}
			} catch (FileNotFoundException e) {
				// A missing file adds a fixed text from CTool.m_TextInfo.
				info[i] += CTool.m_TextInfo[29];
			} catch (IOException e) {
				// a broken file: the slot shows its number only, and loading it fails
			}
		}
		return info;
	}
}
