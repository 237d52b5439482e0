/*
 * Robolectric tests that load the game, play key, tap and wait scripts through Play, and read
 * battle state, some of it from private fields. They check turn order, targeting, skills, items,
 * the shop, rewards, levelling and the ways a battle ends. Each test starts from a fresh run in
 * the scene with a fixed random seed, walks into a monster's trigger, and then waits frame by
 * frame with until. The helper methods wrap the menu and dialog checks so that each test reads as
 * a short script.
 */
package com.lordavel;

import static com.lordavel.Play.*;
import static org.junit.Assert.*;

import com.lordavel.Other.CGameApp;
import com.lordavel.Other.CInput;
import com.lordavel.Other.CResource;
import com.lordavel.Other.CTool;
import com.lordavel.Other.Character;
import com.lordavel.Other.Instance;
import com.lordavel.Other.CVirKey;
import com.lordavel.Other.S_Fight;

import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Battles from the scene's monsters (event 11, and the boss's event 13). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FightTest {
	/** Event 11: can summon death, does not stop the script, follow-up event 12, slime and wolf. */
	static final String MONSTER = "hold:RIGHT:75 hold:DOWN:15 key:FIRE wait:30 key:FIRE";
	/** Event 13: cannot summon death, stops the script, the boss. */
	static final String BOSS = "hold:LEFT:40 hold:DOWN:20 key:FIRE wait:30 key:FIRE";

	@Before
	public void freshRun() throws Exception {
		Play.start();
		play(SCENE);
		// The seed is set after the scene loads, so the hit, damage and crit rolls repeat from run
		// to run and fixed expected values stay stable.
		CTool.m_Random = new Random(8);
	}

	void walk(String way) throws Exception {
		play(way);
		until(() -> fight() != null);
	}

	static void until(BooleanSupplier done) {
		// Runs at most 600 frames; on failure the message shows the wait count, the battle and the
		// open dialog.
		for (int i = 0; i < 600 && !done.getAsBoolean(); i++)
			Play.frames(1);
		assertTrue("W=" + app().m_waitcount + " fight=" + fight() + " say=" + saying(), done.getAsBoolean());
	}

	static S_Fight fight() {
		return Instance.m_instance.m_Fight;
	}

	static Character fighter(String name) {
		for (Object o : fight().m_fighterQueue)
			if (((Character) o).m_name.equals(name))
				return (Character) o;
		return null;
	}

	static int ctrl() {
		// m_ctrl is the battle's private state byte; the tests read 4 as the open menu and 5 as
		// the end after the rewards.
		return (Byte) field(fight(), "m_ctrl");
	}

	static Character control() {
		return (Character) field(fight(), "m_control");
	}

	/** A party member holds the battle menu. */
	static boolean menuOpen() {
		return fight() != null && control() != null && ctrl() == 4 && app().m_MsgBox.canControl();
	}

	static Character menu() {
		until(FightTest::menuOpen);
		return control();
	}

	/** Frames until a dialog is open; its text. */
	static String say() {
		until(() -> saying() != null);
		return saying();
	}

	static String saying() {
		// canControl() true is read as no dialog being open.
		return app().m_MsgBox.canControl() ? null : app().m_MsgBox.m_saying;
	}

	/** Closes dialogs with FIRE until none is open (centred ones close by themselves). */
	void talk() throws Exception {
		for (int i = 0; i < 60 && !app().m_MsgBox.canControl(); i++)
			play(app().m_MsgBox.m_center ? "wait:5" : "key:FIRE wait:5");
	}

	void tap(int x, int y) throws Exception {
		play("tap:" + x + "," + y + " wait:2");
	}

	/** Taps the touch pad's button of key. */
	void pad(int key) throws Exception {
		// The key's button is looked up in BUTTONS and tapped at its centre: OK at {420, 276, 56,
		// 40} is tapped at (448, 296).
		for (short[] b : (short[][]) field(null, CVirKey.class, "BUTTONS"))
			if (b[5] == key)
				tap(b[0] + b[2] / 2, b[1] + b[3] / 2);
	}

	/** Attacks the first enemy at each party turn until the battle is over. */
	void fightOn() throws Exception {
		for (int i = 0; i < 30 && !fight().m_over; i++) {
			until(() -> fight().m_over || menuOpen());
			if (!fight().m_over)
				play("key:FIRE wait:2 key:FIRE wait:2");
		}
	}

	/**
	 * Closes the dialogs that follow until the battle is left and the script is over; the scene
	 * takes keys again and the wait count is as before.
	 */
	void backInScene() throws Exception {
		for (int i = 0; i < 100 && (fight() != null || app().isScriptRunning() || !app().m_MsgBox.canControl()); i++)
			play(app().m_MsgBox.canControl() || app().m_MsgBox.m_center ? "wait:5" : "key:FIRE wait:5");
		assertNull(fight());
		assertEquals(0, app().m_waitcount);
		// The scene's position array is read once and updated in place, so pos[1] after the UP
		// hold shows the move, which C_Manual makes by subtracting its speed.
		int[] pos = (int[]) field(Instance.m_instance.m_Scene, "m_pos");
		int y = pos[1];
		play("hold:UP:2");
		assertTrue(pos[1] < y);
	}

	@Test
	public void speedBarFillsFastestFirstEnemiesAttackOrCast() throws Exception {
		walk(MONSTER);
		Character wolf = fighter("野狼"), slime = fighter("史莱姆");
		slime.m_serial = 2; // its next turn is its third entry, the skill 毒液 (5 MP)
		until(() -> wolf.m_doing); // speed 15: the first turn, an attack on a party member
		assertFalse(party(0).m_doing || party(1).m_doing || slime.m_doing);
		assertFalse(((Character) wolf.m_vector.elementAt(0)).m_ai);
		assertSame(party(1), menu()); // 莉娜 14 before 艾维尔 12
		until(() -> fight().m_speedQueue.size() == 10); // filled one every 4 frames
		for (int i = 0; i < 10; i++)
			assertSame(fight().m_curSpeedList[(i + 1) % 4], fight().m_speedQueue.at(i));
		play("key:FIRE wait:2 key:DOWN wait:2 key:FIRE"); // attack the wolf
		assertSame(party(0), menu());
		play("key:FIRE wait:2 key:DOWN wait:2 key:FIRE");
		// 15 is 5 below the slime's starting MP of 20, so the poison skill was paid.
		until(() -> slime.get(3) == 15); // its own turn, 毒液 paid
	}

	@Test
	public void attackChoosesTargetWithTaps() throws Exception {
		walk(MONSTER);
		Character lina = menu();
		tap(240, 127); // 攻击
		Object first = field(fight(), "m_selfighter");
		pad(CInput.K_DOWN); // the next enemy
		Character target = (Character) field(fight(), "m_selfighter");
		assertNotSame(first, target);
		assertTrue(target.m_ai);
		int shown = fight().m_ShowText.size();
		pad(CInput.K_FIRE);
		assertSame(target, lina.m_vector.elementAt(0));
		until(() -> fight().m_ShowText.size() > shown);
		// A target at a full 40 HP that is hit for 12 is left with 28, and 28 - 40 = -12 is the
		// value shown.
		int[] row = (int[]) fight().m_ShowText.lastElement();
		assertEquals(target.get(1) - target.get(2), row[0]); // the damage rises over it, or 0 for a miss
	}

	@Test
	public void skillsPayTheirCostOrSayWhatIsShort() throws Exception {
		// Five MP is short of the 12 that the heal costs, so the first choice must be refused with
		// text 9.
		party(1).set(3, 5, true);
		party(1).m_skill.push(25); // 怒雷击 costs 50 anger
		walk(MONSTER);
		Character lina = menu();
		play("key:LEFT wait:2 key:FIRE wait:2 key:FIRE wait:2"); // 技能, 治愈术: 12 MP
		assertEquals(CTool.m_TextInfo[9], say());
		talk();
		play("key:DOWN wait:2 key:FIRE wait:2");
		// Text 24 is the shortfall of anger for the 50-anger skill pushed above.
		assertEquals(CTool.m_TextInfo[24], say());
		talk();
		lina.set(3, 80, true);
		play("key:UP wait:2 key:FIRE wait:2 key:FIRE wait:2"); // 治愈术 on the first party member
		// 80 - 12 = 68: the cost is paid when the action starts, before the effect plays.
		assertEquals(68, lina.get(3));
		until(() -> fight().m_skillAnime != null);
		until(() -> !lina.m_doing);
		// By the time the caster is done, the effect animation has been released.
		assertNull(fight().m_skillAnime);
	}

	@Test
	public void battleBagWithTaps() throws Exception {
		walk(MONSTER);
		menu();
		tap(240, 187); // 物品
		Object view = fight().m_ItemView;
		java.util.Vector list = (java.util.Vector) field(view, "m_list");
		assertEquals(8, list.size()); // properties held, without 力量果 and 生命果 (lasting gains)
		// Cells are 25 pixels apart; +12 aims at the middle of the first cell, and x + 5 * 25 at
		// the sixth.
		int x = (Short) field(view, "m_x") + (Short) field(view, "m_offsetx") + 12;
		int y = (Short) field(view, "m_y") + (Short) field(view, "m_offsety") + 12;
		tap(x + 5 * 25, y); // 还魂丹: revives, but nobody is dead
		tap(160, 279); // 使用
		assertEquals(CTool.m_TextInfo[11], say());
		talk();
		tap(x, y); // 草药
		tap(160, 279);
		pad(CInput.K_FIRE); // on the first party member
		// One of the five herbs held was used.
		assertEquals(4, CResource.getItem(10).m_Count);
		until(() -> fight().m_ShowText.size() > 0 && ((int[]) fight().m_ShowText.lastElement())[0] == 100);
	}

	@Test
	public void battleShopCountsAndRunsTheMoneyEvent() throws Exception {
		walk(MONSTER);
		menu();
		play("key:RIGHT wait:2 key:FIRE wait:2 key:FIRE wait:2 key:DOWN wait:3"); // 商店, 草药, count 2
		assertEquals(2, fight().m_buyNum);
		assertEquals(94, fight().m_maxBuyNum); // 5 held, 99 at most
		play("key:FIRE wait:2");
		assertEquals(CTool.m_TextInfo[17], say());
		talk();
		assertEquals(1, logged("event 7"));
		assertEquals(1, app().m_waitcount); // the battle holds its wait again
		app().m_Money = 100;
		play("key:FIRE wait:2");
		// Two herbs at 20 each: 100 - 40 = 60 money, and 5 + 2 = 7 held.
		assertEquals(60, app().m_Money);
		assertEquals(7, CResource.getItem(10).m_Count);
	}

	@Test
	public void summonDeathRunsTheKillEventThenWins() throws Exception {
		walk(MONSTER);
		menu();
		tap(240, 94); // 召唤死神
		until(() -> fight().m_over);
		assertEquals(1, logged("event 10"));
		assertEquals("莉娜" + CTool.m_TextInfo[6], say());
		talk();
		until(() -> ctrl() == 5);
		// The money is only 25 before the follow-up event; event 12 adds the other 500 seen at the
		// end.
		assertEquals(25, app().m_Money);
		play("key:FIRE");
		talk();
		backInScene();
		assertEquals(1, logged("event 12"));
		assertEquals(525, app().m_Money);
	}

	@Test
	public void winPaysDropsAndLevelsUpThenTheScriptGoesOn() throws Exception {
		party(1).set(1, 50, true);
		walk(BOSS);
		Character boss = fighter("哥布林头目");
		// With the boss at 1 HP, the first hit ends the battle.
		boss.set(1, 1, true);
		int revive = CResource.getItem(15).m_Count;
		fightOn();
		say();
		talk(); // the level-up texts
		until(() -> ctrl() == 5);
		assertEquals(120, app().m_Money);
		assertEquals(20, app().m_fetch);
		assertEquals(revive + 1, CResource.getItem(15).m_Count); // dropped at 100 %
		assertEquals(4, party(0).get(0)); // 30 exp: 5, 10 and 15 to levels 2, 3 and 4
		assertEquals(0, party(0).get(14));
		assertEquals(1, logged("cmd `73 艾维尔" + CTool.m_TextInfo[6]));
		play("key:FIRE");
		backInScene();
		// HP equal to max HP shows the level-up refill, since party(1) was set to 50 HP before the
		// battle.
		assertEquals(party(1).get(2), party(1).get(1)); // levelled: HP filled
		assertEquals(1, logged("cmd `73 头目的吼声还在山谷中回荡……"));
	}

	@Test
	public void lossRunsTheLoseEventBackToTheTitle() throws Exception {
		// Both party members at 1 HP lose the first exchange; the monster battle allows death, so
		// the lose event sends the game back to the title with a new CGameApp.
		party(0).set(1, 1, true);
		party(1).set(1, 1, true);
		walk(MONSTER);
		fightOn();
		CGameApp old = app();
		assertEquals(CTool.m_TextInfo[8], say());
		talk();
		assertEquals(1, logged("event 8"));
		assertEquals(1, logged("cmd `37 0"));
		assertNotSame(old, app());
		assertNull(fight());
		assertNull(Instance.m_instance.m_Scene);
		assertEquals(0, app().m_waitcount);
	}

	@Test
	public void lossWithoutDeathLeavesForTheScene() throws Exception {
		party(0).set(1, 1, true);
		party(1).set(1, 1, true);
		walk(BOSS);
		menu();
		// UP selects summon death, which the boss battle refuses; DOWN moves back to attack for
		// fightOn.
		play("key:UP wait:2 key:FIRE wait:2");
		assertEquals("无法召唤死神", say());
		talk();
		play("key:DOWN wait:2");
		fightOn();
		assertEquals(CTool.m_TextInfo[8], say());
		talk();
		backInScene();
		assertEquals(0, logged("event 8"));
		assertEquals(1, logged("cmd `73 头目的吼声还在山谷中回荡……"));
		// Losing here leaves both party members alive again.
		assertFalse(party(0).m_dead || party(1).m_dead);
	}

	@Test
	public void damageAndMiss() throws Exception {
		walk(MONSTER);
		Character lina = menu(), slime = fighter("史莱姆");
		// Hit 100 and dodge 0 make every roll of 0..99 a hit, and crit 0 never crits, so the loss
		// is d plus at most d / 10.
		lina.set(11, 100, true);
		lina.set(10, 0, true);
		slime.set(12, 0, true);
		int d = lina.get(7) - slime.get(8);
		int hp = attack(lina, slime);
		assertTrue(hp - slime.get(1) >= d && hp - slime.get(1) <= d + d / 10);
		lina.set(10, 100, true); // crit: doubled
		hp = attack(lina, slime);
		assertTrue(hp - slime.get(1) >= 2 * d && hp - slime.get(1) <= 2 * (d + d / 10));
		assertEquals(1, ((int[]) fight().m_ShowText.lastElement())[2]);
		lina.set(11, 0, true); // hit - dodge 0: a miss
		hp = attack(lina, slime);
		// No roll is below 0, so the HP is unchanged and the text shows 0.
		assertEquals(hp, slime.get(1));
		assertEquals(0, ((int[]) fight().m_ShowText.lastElement())[0]);
	}

	/** t's HP before c attacks it; the battle menu stays open meanwhile. */
	static int attack(Character c, Character t) {
		int hp = t.get(1);
		c.m_vector.removeAllElements();
		c.m_vector.addElement(t);
		// doAction is called directly, skipping the menu, and frames run until the hold after
		// landing ends.
		c.doAction(1, 0);
		until(() -> !c.m_doing);
		return hp;
	}

	@Test
	public void turnOrderFollowsSpeed() throws Exception {
		party(0).set(9, 20, true);
		walk(MONSTER);
		// Speed 20 puts party(0) ahead of the wolf's 15 and party(1)'s 14; the slime comes last.
		assertArrayEquals(new Object[] { party(0), fighter("野狼"), party(1), fighter("史莱姆") }, fight().m_curSpeedList);
		assertSame(party(0), menu());
		assertFalse(fighter("野狼").m_doing);
	}

	@Test
	public void rewardsAgainstTheLevelGap() throws Exception {
		party(0).set(0, 12, true);
		party(1).set(0, 12, true);
		walk(MONSTER);
		menu();
		// UP and FIRE choose summon death, which ends the battle at once.
		play("key:UP wait:2 key:FIRE");
		until(() -> fight().m_over);
		assertEquals(15, fight().m_gold); // the wolf (level 2, gap 10) pays, the slime (level 1, gap 11) does not
		assertEquals(5, fight().m_exp);
		assertEquals(2, fight().m_fetch);
	}

	@Test
	public void levelUpKeepsTheSurplus() throws Exception {
		Character c = party(0);
		int attack = c.get(7);
		c.set(14, 8, true);
		// At level 1 the next level needs 5 exp, so 8 exp leaves 3 over.
		assertTrue(app().LevelUp(c, CTool.getNextExp(c)));
		assertEquals(2, c.get(0));
		assertEquals(3, c.get(14));
		// Attack grows by the role's per-level gain for stat 7.
		assertEquals(attack + c.m_grow[7], c.get(7));
	}
}
