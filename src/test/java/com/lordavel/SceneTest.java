package com.lordavel;

import static com.lordavel.Play.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;

import com.game.Engine.Midlet;
import com.lordavel.Other.CGameApp;
import com.lordavel.Other.CSceneManager;
import com.lordavel.Other.CTool;
import com.lordavel.Other.C_Manual;
import com.lordavel.Other.Instance;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A new game, its scene, talking, the touch bar, the menus and back to the title. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SceneTest {
	static final int BAR = 0xff05142c; // the touch bar's box (903 frame 36)

	static int px(int x, int y) {
		return Midlet.m_Manager.m_buffer.getPixel(x, y);
	}

	@Test
	public void newGameSceneTalkMenusAndBackToTitle() throws Exception {
		Play.start();
		play(TITLE_MENU + "key:FIRE wait:5"); // sound on, any key, Start
		int p = Instance.m_instance.m_CurProcess;
		assertTrue("loading " + p, p > 0 && p < 100);
		Bitmap b = Midlet.m_Manager.m_buffer;
		int text = 0;
		for (int y = 210; y < 254; y++) // the tip's box (905 collide 0)
			for (int x = 40; x < 440; x++)
				if (b.getPixel(x, y) != b.getPixel(40, 240))
					text++;
		assertTrue("a tip", text > 200);

		play("wait:45");
		CGameApp app = app();
		CSceneManager scene = Instance.m_instance.m_Scene;
		assertEquals(2, app.m_playerarray.size());
		assertSame(app.m_playerarray.elementAt(0), scene.m_Player);
		int[] pos = (int[]) field(scene, "m_pos");
		// the opening runs: the player stands still, the touch bar is hidden
		play("hold:RIGHT:5");
		assertEquals(240, pos[0]);
		assertNull(scene.m_Player.getControl());
		assertNotEquals(BAR, px(8, 20));
		// its choice: the second answer goes on with event 6 (`12 1 6)
		play("key:FIRE wait:5 key:FIRE wait:40 key:DOWN key:FIRE wait:30");
		assertEquals(1, app.m_Result);
		assertTrue(logged("cmd `12 1 6") > 0);
		assertEquals("那就先在村里转转吧。", app.m_MsgBox.m_saying);
		play("key:FIRE wait:3");
		assertTrue(scene.m_Player.getControl() instanceof C_Manual);
		assertEquals(BAR, px(8, 20));

		// 4 px a frame; a tap on the touch pad's arrow is one step
		play("hold:UP:5");
		assertEquals(240, pos[1]);
		play("tap:17,214 wait:3"); // 右
		assertEquals(244, pos[0]);
		// the pad's 确定 beside the chief: his text, and the player waits
		play("tap:448,296 wait:2 hold:LEFT:3");
		assertEquals("村长：年轻人，妖怪就在村子东边，小心行事。", app.m_MsgBox.m_saying);
		assertEquals(244, pos[0]);
		assertNotEquals(BAR, px(8, 20));
		play("wait:40 key:FIRE wait:3");
		assertTrue(app.m_MsgBox.canControl());

		// soft keys, then the touch bar's boxes: main menu and system menu
		play("key:SOFT_LEFT wait:2");
		assertEquals(3, frame()); // FRAME_PRO_BACK
		play("key:SOFT_RIGHT wait:2 key:SOFT_RIGHT wait:2");
		assertEquals(35, frame()); // FRAME_SYSTEM
		play("key:SOFT_RIGHT wait:2");
		assertTrue(app.m_UI.canControl());
		assertEquals(-1, app.m_Result);
		play("tap:30,18 wait:2");
		assertEquals(3, frame());
		play("tap:444,302 wait:2 tap:448,18 wait:2"); // 返回, then the bar's 系统
		assertEquals(35, frame());
		// the system menu's last row (返回标题) gives `37 0: a fresh CGameApp in the title
		play("key:UP key:FIRE wait:3");
		assertTrue(logged("cmd `37 0") > 0);
		assertNotSame(app, Instance.m_instance.m_GameApp);
		assertSame(Instance.m_instance.m_GameApp, Midlet.m_Manager.getActiveUI());
		assertNull(Instance.m_instance.m_Scene);
		assertNotNull(Instance.m_instance.m_Title.m_UIAnime);
	}

	/** The opening's narration (`74) over the whole scene, then its choice in a box. */
	@Test
	public void openingNarrationFillsTheScreenThenTheChoiceHasItsBox() throws Exception {
		Play.start();
		play(NEW_GAME);
		CGameApp app = app();
		assertEquals("多年以来，村子一直平安无事。直到某天夜里，山中的妖怪出现了……", app.m_MsgBox.m_saying);
		assertTrue(app.m_MsgBox.m_FullText);
		int ground = px(300, 200);
		assertEquals("no box", ground, px(300, 290));
		int text = 0;
		for (int x = 0; x < 480; x++)
			for (int y = 5; y < 30; y++)
				if (px(x, y) != ground)
					text++;
		assertTrue("text at the top", text > 100);
		play("key:FIRE wait:5 key:FIRE wait:40");
		assertEquals("村长请你去山里看看，你答应吗？", app.m_MsgBox.m_saying);
		assertFalse(app.m_MsgBox.m_FullText);
		assertNotEquals("a box", ground, px(300, 290));
	}

	@Test
	public void scriptRowsAndExpressionsParse() {
		assertArrayEquals(new String[][] { { "a b", "c" }, { "`73", "d" } },
				CTool.splitCommandString("\"a b\" c;`73 d;", ';', ' '));
		Vector<String> tokens = new Vector<>();
		CTool.getStringtoVec("3 + 4 * (2 - 1)", " ", tokens, true);
		assertEquals(7, CTool.getMainExpression(tokens));
	}
}
