package com.lordavel;

import static com.lordavel.Play.*;
import static org.junit.Assert.*;

import com.game.Engine.Midlet;
import com.lordavel.Other.CGameApp;
import com.lordavel.Other.CIconView;
import com.lordavel.Other.CItem;
import com.lordavel.Other.CList;
import com.lordavel.Other.CResource;
import com.lordavel.Other.CTool;
import com.lordavel.Other.Character;
import com.lordavel.Other.Instance;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The scene's menus (soft left: character, bag, magic, psychic, tasks; soft right: the
 * system menu), played with keys and taps, then the rules they rest on. Taps are at the 903
 * layout's boxes (centred coordinates + (240, 160)).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest {
	// S_CUI frames
	static final int PRO_BASE = 4, PRO_ARM = 5, PRO_CHANGE = 7, TIP_UPGRADE = 9, BAG_PROPERTY_VIEW = 15,
			BAG_SPECIAL_VIEW = 16, BAG_SELECT = 22, MAGIC_VIEW = 25, MAGIC_UPGRADE = 26, PSYCHIC_INFO = 28,
			MAIN_TASK = 32, TASK_INTRO = 34, SYSTEM = 35, NATURAL = 36, SAVE = 39, LOAD = 40, HELP = 43, ABOUT = 44;
	// taps: the touch bar's 菜单 and 系统, the tabs, the bottom 确定
	static final String MENU = "tap:30,18 ", SYS = "tap:448,18 ", OK = "tap:36,302 ";
	static final String[] TAB = { "tap:49,17 ", "tap:144,17 ", "tap:239,17 ", "tap:334,17 ", "tap:429,17 " };

	void scene() throws Exception {
		Play.start();
		play(SCENE);
	}

	/** The text of the last dialog. */
	static String said() {
		return app().m_MsgBox.m_saying;
	}

	static int count(int item) {
		CItem it = CResource.getItem(item);
		return it.m_Count - it.m_Equip;
	}

	@Test
	public void characterEquipWithPreviewChangeRemoveAndRefusal() throws Exception {
		scene();
		Character hero = party(0);
		play(MENU + "key:FIRE key:RIGHT key:RIGHT");
		assertEquals(PRO_BASE, frame());
		play("wait:40");
		assertTrue("the empty slot's info does not scroll", (Short) field(app().m_UI, "m_rollStrPos") == 0);
		play("key:LEFT wait:40");
		assertTrue("the worn cloth's info scrolls", (Short) field(app().m_UI, "m_rollStrPos") < 0);
		// slot 2, the helmet: 装备, the list, the preview, 确定
		play("key:RIGHT key:FIRE key:FIRE");
		assertEquals(PRO_ARM, frame());
		play("key:FIRE");
		assertEquals(TIP_UPGRADE, frame());
		assertArrayEquals(new int[] { 0, 10, 0, 2, 0, 0, 0, 0 }, (int[]) field(app().m_UI, "m_UpgradeInfo"));
		assertEquals(16, hero.get(8));
		play("key:FIRE");
		assertEquals(PRO_BASE, frame());
		assertEquals(5, hero.m_equip[2]);
		assertEquals(18, hero.get(8));
		assertEquals(50, hero.get(4));
		// taps: the slot again, 卸下, 卸下
		play("tap:88,163 tap:272,268 tap:272,268");
		assertEquals(-1, hero.m_equip[2]);
		assertEquals(16, hero.get(8));
		assertEquals(40, hero.get(4));
		// slot 1 wears cloth: 更换 lists the leather armour, which needs level 4
		play("tap:56,163 tap:56,163");
		assertEquals(PRO_CHANGE, frame());
		play("tap:272,242 tap:272,242 tap:196,80 wait:2");
		assertEquals(CTool.m_TextInfo[14], said());
		play("wait:60");
		assertEquals(PRO_ARM, frame());
		assertEquals(3, hero.m_equip[1]);
	}

	@Test
	public void bagEquipUseSpecialAndSell() throws Exception {
		scene();
		Character hero = party(0), lina = party(1);
		lina.set(1, 30, true);
		// 包裹 (tap to pick, tap to enter), the arm tab: the boots from the bag
		play("key:SOFT_LEFT " + TAB[1] + TAB[1] + "tap:44,50 tap:174,80 tap:174,80 tap:412,108");
		assertEquals(TIP_UPGRADE, frame());
		play(OK + "wait:60");
		assertEquals(34, hero.m_equip[4]);
		assertEquals(CResource.getItem(34).m_Name + CTool.m_TextInfo[1], said());
		// the property tab: a herb on Lina (DOWN marks her)
		play("key:SOFT_RIGHT key:RIGHT key:FIRE key:FIRE key:FIRE");
		assertEquals(BAG_SELECT, frame());
		assertTrue(hero.m_ssign);
		play("key:DOWN key:FIRE wait:20");
		assertEquals(130, lina.get(1));
		assertEquals(4, count(10));
		assertEquals(BAG_PROPERTY_VIEW, frame());
		// the strength fruit (ninth) for good: its list of gains
		play("tap:224,80 tap:224,80 tap:412,108 " + OK + "wait:20");
		assertEquals(28, hero.get(7));
		assertEquals("攻击+3", said());
		assertEquals(0, count(18));
		// the special tab: the letter runs its event, which changes a task, and cannot be sold
		play("key:FIRE wait:20 key:SOFT_RIGHT key:RIGHT key:FIRE key:FIRE key:FIRE wait:40 key:FIRE wait:5");
		assertTrue(logged("event 20") > 0);
		assertEquals(2, CResource.m_TaskTable[1].m_state);
		assertEquals(BAG_SPECIAL_VIEW, frame());
		play("key:FIRE key:DOWN key:FIRE wait:2");
		assertEquals(CTool.m_TextInfo[21], said());
		// the coin sells for a fifth of its price
		play("wait:60 key:RIGHT key:FIRE tap:412,134 tap:412,134 tap:180,218 wait:2");
		assertEquals(20, app().m_Money);
		assertEquals(0, count(33));
	}

	@Test
	public void magicUpgradesForFetchUntilLastLevelOrShort() throws Exception {
		scene();
		Character hero = party(0);
		app().m_fetch = 160;
		play("key:SOFT_LEFT " + TAB[2] + TAB[2]);
		assertEquals(MAGIC_VIEW, frame());
		play("key:FIRE");
		assertEquals(MAGIC_UPGRADE, frame());
		play("key:FIRE wait:2");
		assertEquals(21, hero.m_skill.at(0));
		assertEquals(100, app().m_fetch);
		assertEquals("烈焰斩" + CTool.m_TextInfo[0], said());
		// the passive 坚韧 by taps: its gains change with its level
		play("wait:60 tap:100,98 tap:100,98 " + OK + "wait:60");
		assertEquals(28, hero.m_skill.at(2));
		assertEquals(0, app().m_fetch);
		assertEquals(23, hero.get(8));
		assertEquals(230, hero.get(2));
		play("tap:100,98 wait:2");
		assertEquals(CTool.m_TextInfo[13], said());
		assertEquals(MAGIC_VIEW, frame());
		// 烈焰斩 level 3 costs 150: the money event with m_Result 1
		play("wait:60 key:UP key:UP key:FIRE key:FIRE wait:30");
		assertEquals(1, app().m_Result);
		assertTrue(logged("event " + CTool.m_money_msg_idx) > 0);
		assertTrue(logged("cmd `73 " + CTool.m_TextInfo[28]) > 0);
		assertEquals(21, hero.m_skill.at(0));
		play("key:FIRE wait:30 key:FIRE wait:5");
		assertTrue(logged("event 16") > 0); // the money event tells of fetch
		assertEquals(MAGIC_UPGRADE, frame());
	}

	@Test
	public void psychicShowsCompanionsAndUpgrades() throws Exception {
		scene();
		Character lina = party(1);
		app().m_fetch = 120;
		play("key:SOFT_LEFT " + TAB[3] + TAB[3]);
		assertEquals(PSYCHIC_INFO, frame());
		play("key:DOWN");
		assertEquals(2, (byte) (Byte) field(app().m_UI, "m_psychicSel"));
		play("tap:44,74 tap:148,225");
		assertEquals(MAGIC_UPGRADE, frame());
		play("key:FIRE wait:2");
		assertEquals(24, lina.m_skill.at(0));
		assertEquals(0, app().m_fetch);
		play("wait:60 key:FIRE wait:2");
		assertEquals(CTool.m_TextInfo[13], said());
	}

	@Test
	public void tasksListMainAndLateralWithScrollingIntro() throws Exception {
		scene();
		play("key:SOFT_LEFT key:LEFT key:FIRE");
		assertEquals(MAIN_TASK, frame());
		play("key:DOWN key:FIRE");
		assertEquals("a task in state 0 has no intro", MAIN_TASK, frame());
		play("tap:100,82 tap:100,82");
		assertEquals(TASK_INTRO, frame());
		play("wait:60");
		assertTrue("the long description scrolls", (Short) field(app().m_UI, "m_yRollStrPos") < 0);
		play("key:FIRE tap:112,50 key:FIRE");
		assertEquals(1, (byte) (Byte) field(app().m_UI, "m_taskSel"));
		assertEquals(TASK_INTRO, frame());
		play("wait:60");
		assertEquals("a short one stays", 0, (short) (Short) field(app().m_UI, "m_yRollStrPos"));
	}

	@Test
	public void shorterListAfterALongerOneStaysInsideIt() throws Exception {
		scene();
		play("key:SOFT_LEFT " + TAB[1] + TAB[1]);
		Vector<CItem> many = new Vector<>();
		for (int i = 0; i < 200; i++)
			many.add(CResource.getItem(10));
		// the bag's property view scrolled to its last row, then the bag's own list
		CIconView view = ((CIconView[]) field(app().m_UI, "m_BagViewAry"))[1];
		view.setObject(many);
		view.ymove(-1);
		app().m_UI.updateView(1);
		short rows = (Short) field(view, "m_row");
		assertEquals(rows, field(view, "m_frow"));
		assertEquals((short) 0, field(view, "m_startRow"));
		assertTrue((Short) field(view, "m_sel") < rows * (Short) field(view, "m_col"));
		// the task list with its last item chosen, then three items
		CList list = (CList) field(app().m_UI, "m_TaskListMain");
		list.setObject(many);
		list.setsel(199);
		list.setObject(new Vector<>(many.subList(0, 3)));
		assertEquals(0, list.m_select);
	}

	@Test
	public void systemMenuRowsDoWhatTheySay() throws Exception {
		scene();
		play("key:SOFT_RIGHT");
		assertEquals(SYSTEM, frame());
		play("key:FIRE wait:2");
		assertEquals(SAVE, frame());
		play("key:SOFT_RIGHT wait:2 " + SYS + "tap:240,90 tap:240,90 wait:2");
		assertEquals(LOAD, frame());
		// sound: 关闭 mutes, 开启 plays the track again
		String sound = "key:SOFT_RIGHT key:DOWN key:DOWN key:FIRE wait:20 ";
		play("key:SOFT_RIGHT wait:2 " + sound + "key:DOWN key:FIRE wait:5");
		assertTrue(Midlet.m_Manager.m_sound.getMute());
		assertFalse(Midlet.m_Manager.m_sound.isPlaying());
		play(sound + "key:FIRE wait:5");
		assertFalse(Midlet.m_Manager.m_sound.getMute());
		assertTrue(Midlet.m_Manager.m_sound.isPlaying());
		assertEquals(NATURAL, frame());
		play(SYS + "tap:240,154 tap:240,154 wait:2");
		assertEquals(HELP, frame());
		play("key:SOFT_RIGHT wait:2 key:SOFT_RIGHT key:UP key:UP key:FIRE wait:2");
		assertEquals(ABOUT, frame());
		CGameApp old = app();
		play("key:FIRE wait:2 key:SOFT_RIGHT key:UP key:FIRE wait:5");
		assertNotSame(old, app());
		assertSame(app(), Midlet.m_Manager.getActiveUI());
		assertNull(Instance.m_instance.m_Scene);
	}

	@Test
	public void equipRefusalsAndSwaps() throws Exception {
		Play.start();
		play(NEW_GAME);
		Character hero = party(0), lina = party(1);
		assertEquals(1, hero.equipItem(CResource.getItem(4), true)); // level 4 and up
		assertEquals(2, hero.equipItem(CResource.getItem(9), true)); // Lina's staff
		assertEquals(3, hero.equipItem(CResource.getItem(0), true)); // the one sword is worn
		assertEquals(0, lina.equipItem(CResource.getItem(9), true));
		hero.set(0, 4, true);
		CResource.setGoods(1, 1);
		assertEquals(0, hero.equipItem(CResource.getItem(1), true)); // the iron sword replaces the wooden one
		assertEquals(1, hero.m_equip[0]);
		assertEquals(0, CResource.getItem(0).m_Equip);
		assertEquals(20 + 12, hero.get(7));
		assertEquals(95 + 5, hero.get(11));
		assertEquals(0, hero.equipItem(CResource.getItem(4), true));
		assertEquals(1, CResource.getItem(3).m_Count - CResource.getItem(3).m_Equip);
		assertEquals(8 + 8 + 5, hero.get(8));
		assertEquals(180 + 50, hero.get(2));
		hero.equipItem(CResource.getItem(4), false);
		assertEquals(-1, hero.m_equip[1]);
		assertEquals(180, hero.get(2));
		assertEquals(180, hero.get(1)); // HP follows a lower maximum
	}

	@Test
	public void useTargetsAndEffects() throws Exception {
		Play.start();
		play(NEW_GAME);
		Character hero = party(0), lina = party(1);
		CItem herb = CResource.getItem(10), revive = CResource.getItem(15), bomb = CResource.getItem(16),
				fruit = CResource.getItem(19);
		lina.set(1, 0, true);
		assertTrue(lina.m_dead);
		assertFalse(lina.canUseItem(herb));
		assertTrue(lina.canUseItem(revive));
		assertFalse(hero.canUseItem(revive));
		assertTrue(hero.canUseItem(herb));
		assertFalse(hero.canUseItem(bomb));
		hero.useItem(lina, revive, true);
		assertFalse(lina.m_dead);
		assertEquals(100, lina.get(1));
		hero.useItem(lina, herb, true);
		assertEquals(140, lina.get(1)); // no higher than the maximum
		hero.useItem(hero, fruit, true);
		assertEquals(230, hero.get(2));
		assertEquals(17, hero.get(8));
		assertEquals(200, hero.get(1)); // a higher maximum does not heal
	}

	@Test
	public void saleUseTargetsAndUpgradePrices() throws Exception {
		scene();
		Character hero = party(0), lina = party(1);
		// three herbs sell for a fifth of 20 each; the count stops at the stock
		play("key:SOFT_LEFT key:RIGHT key:FIRE key:RIGHT key:FIRE key:FIRE key:DOWN key:FIRE");
		play("tap:304,144 tap:304,144 tap:304,144 tap:304,144 tap:304,144 tap:304,144 tap:176,144 tap:176,144");
		play("tap:180,218 wait:2");
		assertEquals(12, app().m_Money);
		assertEquals(2, count(10));
		// a revive has no living target
		play("wait:60 tap:149,80 tap:149,80 tap:412,108 " + OK + "wait:2");
		assertEquals(CTool.m_TextInfo[11], said());
		assertEquals(1, count(15));
		// a potion for all marks and heals the whole party
		hero.set(1, 10, true);
		lina.set(1, 10, true);
		play("wait:60 key:SOFT_RIGHT tap:124,80 tap:124,80 tap:412,108");
		assertTrue(hero.m_ssign && lina.m_ssign);
		play(OK + "wait:20");
		assertEquals(160, hero.get(1));
		assertEquals(140, lina.get(1));
		assertEquals(0, count(14));
		// each level costs the next level's price: 60, then 150
		play("wait:60 key:SOFT_RIGHT key:SOFT_RIGHT key:RIGHT key:FIRE");
		app().m_fetch = 59;
		play("key:FIRE key:FIRE wait:30 key:FIRE wait:30 key:FIRE wait:5");
		assertEquals(20, hero.m_skill.at(0));
		app().m_fetch = 60 + 150;
		play("key:FIRE wait:60 key:FIRE key:FIRE wait:2");
		assertEquals(22, hero.m_skill.at(0));
		assertEquals(0, app().m_fetch);
	}
}
