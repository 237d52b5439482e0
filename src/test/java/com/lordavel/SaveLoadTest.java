package com.lordavel;

import static com.lordavel.Play.*;
import static org.junit.Assert.*;

import com.lordavel.Other.CGameApp;
import com.lordavel.Other.CResource;
import com.lordavel.Other.CTool;
import com.lordavel.Other.Instance;

import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Saving and loading in three slots, in game and from the title's Continue. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveLoadTest {
	/** From the scene: the system menu's row (0 save, 1 load), then slot, then the first confirmation. */
	void sysMenu(int row, int slot) throws Exception {
		play("key:SOFT_RIGHT wait:3 " + "key:DOWN ".repeat(row) + "key:FIRE wait:3 " + "key:DOWN ".repeat(slot)
				+ "key:FIRE wait:20 key:FIRE wait:5");
	}

	static int[] pos() {
		return (int[]) field(Instance.m_instance.m_Scene, "m_pos");
	}

	/** The scene is back and the player is free: no menu, dialog or script holds the game. */
	static void inScene() {
		assertNotNull(Instance.m_instance.m_Scene);
		assertTrue(app().m_UI.canControl());
		assertTrue(app().m_MsgBox.canControl());
		assertFalse(app().isScriptRunning());
		assertEquals(0, app().m_StopCount);
	}

	@Test
	public void saveIntoEmptySlotAsksOnce() throws Exception {
		Play.start();
		play(SCENE + "hold:RIGHT:5");
		sysMenu(0, 1);
		assertEquals(1, logged("cmd `91 -1 " + CTool.m_TextInfo[38] + " " + CTool.m_TextInfo[43]));
		play("wait:2");
		inScene();
		String[] info = CGameApp.getRecoidInfo();
		assertTrue(info[1], info[1].startsWith("2 艾维尔 Lv1 "));
		assertTrue(info[0].endsWith(CTool.m_TextInfo[29]));
		assertEquals("1", info[3]);
	}

	@Test
	public void saveOverUsedSlotAsksTwice() throws Exception {
		Play.start();
		play(SCENE);
		sysMenu(0, 0);
		party(0).set(0, 5, true);
		sysMenu(0, 0);
		assertEquals(1, logged("cmd `91 -1 " + CTool.m_TextInfo[37] + " " + CTool.m_TextInfo[44]));
		assertTrue(CGameApp.getRecoidInfo()[0].contains("Lv1"));
		play("wait:20 key:FIRE wait:5");
		inScene();
		assertTrue(CGameApp.getRecoidInfo()[0].contains("Lv5"));
	}

	@Test
	public void loadInGameRestoresTheSavedGame() throws Exception {
		Play.start();
		play(SCENE + "hold:RIGHT:5");
		int[] at = pos().clone();
		CResource.setGoods(3, 4);
		int stock = CResource.getItem(3).m_Count;
		sysMenu(0, 2);
		app().AddMoney(500, false);
		party(0).set(0, 3, true);
		CResource.setGoods(3, -4);
		CResource.m_TaskTable[0].m_state = 3;
		play("hold:DOWN:10");
		assertNotEquals(at[1], pos()[1]);
		sysMenu(1, 2);
		play("wait:60");
		inScene();
		assertEquals(0, app().m_Money);
		assertEquals(1, party(0).get(0));
		assertArrayEquals(at, pos());
		assertEquals(stock, CResource.getItem(3).m_Count);
		assertEquals(2, CResource.m_TaskTable[0].m_state);
		assertEquals(1, logged("event 0")); // the opening runs for the new game only
		play("hold:LEFT:5");
		assertEquals(at[0] - 20, pos()[0]);
	}

	@Test
	public void continueAfterRestartGoesOnWhereSaved() throws Exception {
		Start a = Play.start();
		play(SCENE + "hold:UP:5");
		app().AddMoney(321, false);
		int[] at = pos().clone();
		sysMenu(0, 2);
		a.finish();
		Play.start(); // a new process
		play(TITLE_MENU + "key:UP key:FIRE wait:3 key:FIRE wait:3 key:FIRE wait:60"); // 继续, the slot saved last
		inScene();
		assertEquals(321, app().m_Money);
		assertArrayEquals(at, pos());
		assertEquals(2, app().m_playerarray.size());
		assertEquals(1, logged("event 0"));
	}

	@Test
	public void emptySlotOnLoadingSaysSo() throws Exception {
		Play.start();
		play(SCENE);
		sysMenu(1, 1);
		assertFalse(app().m_MsgBox.canControl());
		assertEquals(CTool.m_TextInfo[36], app().m_MsgBox.m_saying);
	}

	@Test
	public void brokenSlotFailsOnTheTitle() throws Exception {
		try (OutputStream out = RuntimeEnvironment.getApplication().openFileOutput("record1", 0)) {
			out.write("broken".getBytes());
		}
		Play.start();
		play(TITLE_MENU + "key:DOWN key:FIRE wait:3 key:DOWN key:FIRE wait:3 key:FIRE wait:3");
		assertEquals(CTool.m_TextInfo[25], app().m_MsgBox.m_saying);
		assertNull(Instance.m_instance.m_Scene);
	}
}
