package com.lordavel;

import static com.lordavel.Play.*;
import static org.junit.Assert.*;

import com.game.Engine.Midlet;
import com.lordavel.Other.CGameApp;
import com.lordavel.Other.CItem;
import com.lordavel.Other.CResource;
import com.lordavel.Other.CTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The merchant's shop, buying by count, and the money event. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopTest {
	static int count() {
		return (Short) field(app().m_UI, "m_businessNum");
	}

	static int[] area(int x, int y, int w, int h) {
		int[] p = new int[w * h];
		Midlet.m_Manager.m_buffer.getPixels(p, 0, w, x, y, w, h);
		return p;
	}

	@Test
	public void merchantSellsByCountAndShortMoneyRunsTheMoneyEvent() throws Exception {
		Play.start();
		play(SCENE); // the opening
		play("hold:RIGHT:40 hold:UP:10 key:FIRE wait:30 key:FIRE wait:3"); // the merchant, event 3
		assertTrue(logged("cmd `21 10 11 12 15 16 3 4 5 34") > 0);
		CGameApp app = app();
		assertEquals(37, frame()); // FRAME_SHOP_FRAME
		CItem herb = CResource.getItem(10);
		assertSame(herb, field(app.m_UI.m_ShopView, "m_object"));
		assertEquals(herb.m_Name, ((String[]) field(app.m_UI.m_ShopView, "m_TipInfo"))[0]);
		// the first cell shows an icon, the thirteenth is empty
		assertNotEquals(area(25, 54, 1, 1)[0], area(325, 54, 1, 1)[0]);
		int[] info = area(12, 242, 452, 22); // the info line of the intro box
		play("wait:40");
		assertFalse("the info scrolls", java.util.Arrays.equals(info, area(12, 242, 452, 22)));

		// the count: up/down by one, left/right by ten, 1 .. 99 less what is held
		app.m_Money = 1000;
		play("key:FIRE wait:2");
		assertEquals(38, frame()); // FRAME_SHOP_BUY
		play("key:DOWN key:RIGHT");
		assertEquals(12, count());
		play("key:LEFT key:UP key:UP");
		assertEquals(1, count());
		CResource.setGoods(10, 95 - herb.m_Count);
		play("key:RIGHT key:DOWN key:DOWN key:DOWN key:DOWN");
		assertEquals(4, count());
		play("key:FIRE wait:2");
		assertEquals(920, app.m_Money);
		assertEquals(99, herb.m_Count);
		assertEquals(CTool.m_TextInfo[5] + herb.m_Name + 4 + CTool.m_TextInfo[23], app.m_MsgBox.m_saying);
		play("wait:50");
		assertEquals(37, frame());

		// too little money: m_TextInfo[17], then the money event; the buy dialog stays
		app.m_Money = 10;
		app.m_Result = -1;
		play("key:RIGHT key:FIRE wait:2 key:FIRE wait:2"); // 回春露, 80
		assertEquals(0, app.m_Result);
		assertTrue(logged("event " + CTool.m_money_msg_idx) > 0);
		assertEquals(CTool.m_TextInfo[17], app.m_MsgBox.m_saying);
		play("wait:30 key:FIRE wait:30");
		assertEquals("钱不够了，去打些妖怪再来吧。", app.m_MsgBox.m_saying);
		play("key:FIRE wait:3");
		assertTrue(app.m_MsgBox.canControl());
		assertEquals(38, frame());
		assertEquals(10, app.m_Money);
		// back leaves the count, then the shop
		play("key:SOFT_RIGHT wait:2");
		assertEquals(37, frame());
		play("key:SOFT_RIGHT wait:2");
		assertTrue(app.m_UI.canControl());
		assertEquals(0, app.m_StopCount);
	}
}
