/*
 * Holds one role's stats, skills, equipment and drops, read by id from a role table that all
 * characters share. Every change goes through set, which keeps each current value within its
 * maximum and keeps m_dead in step with HP. Arms, passive skills and lasting gains all map their
 * (code, amount) pairs through STAT. In battle, createResource must come first, because doAction,
 * update, change and paint use m_fight and the animations, and releaseResource ends that span.
 * Each frame, update advances the action until it lands on the targets and the hold runs out.
 */
package com.lordavel.Other;

import com.game.Engine.Graphics;
import com.game.Engine.Image;

import java.util.Vector;

/**
 * A party member or an enemy, made from its row in /data/role.txt:
 * id "name" stats pro expro elist skills equip grow drops (lists comma-separated, - for none).
 * Stats, get(i): 0 level, 1 HP, 2 max HP, 3 MP, 4 max MP, 5 anger, 6 max anger, 7 attack,
 * 8 defence, 9 speed, 10 crit, 11 hit, 12 dodge, 13 gold given, 14 exp, 15 fetch given.
 * In battle doAction starts an action, update runs it to its landing on m_vector, paint draws it.
 */
public class Character {
	/** Stat codes of arms, lasting gains and passive skills (0 max HP ... 7 hit) as get indices. */
	static final byte[] STAT = { 2, 4, 7, 8, 12, 10, 9, 11 };
	/** Steps from the start of an action to its landing when no effect plays. */
	static final int HIT_STEP = 8;
	/** Steps a hit target, and an action after its landing, hold before standing again. */
	static final int HOLD = 12;
	/** Anger won by a hit, given or taken. */
	static final int ANGER_HIT = 10;
	/** Height of a battle sprite above its m_x, m_y (bottom centre). */
	static final int HEIGHT = 50;

	public CProData m_proData;
	/** The role id of /data/role.txt. */
	public int m_id;
	public String m_name;
	/** Item index worn in each slot, or -1. */
	public short[] m_equip;
	/** Skill item indices; an enemy's 0 is a plain attack. */
	public CIntStack m_skill = new CIntStack(8);
	/** Gain of each stat per level, by stat index. */
	public short[] m_grow;
	/** Drops: pairs of item index and chance in percent; null: none. */
	public short[] m_item;
	public int m_x, m_y;
	public boolean m_ai, m_dead, m_control, m_doing, m_ssign, m_levelup;
	public int m_index, m_serial;
	/** Targets of the action. */
	public Vector m_vector = new Vector();
	public CAnimation m_speedTipAnime;
	public Image m_bigHeadImg;

	private int[] m_stats = new int[16];
	private Object m_ctrl;
	private S_Fight m_fight;
	private CAnimation m_anime;
	/** The action under way: 0 none, 1 attack, 2 skill, 3 item; m_act is its skill or item. */
	private int m_kind;
	private CItem m_act;
	/** Steps since the action started; -1 once it has landed. */
	private int m_step;
	/** Steps left to hold: after a hit taken, or after the action landed. */
	private int m_hold;
	/** True while this character's effect animation plays. */
	private boolean m_effect;

	/**
	 * Shared by all characters; the table is read only when the first one is made.
	 */
	private static String[][] m_roles;

	/** CResource.loadItems must have run: the starting equipment joins the stock. */
	public Character(int id) {
		if (m_roles == null)
			m_roles = CResource.readRows("/data/role.txt");
		String[] r = null;
		// Scans until the id matches; the id must be in the table, since the loop has no other
		// bound.
		for (int i = 0; r == null; i++)
			if (Integer.parseInt(m_roles[i][0]) == id)
				r = m_roles[i];
		m_id = id;
		m_name = r[1];
		short[] s = CResource.shorts(r[2]);
		for (int i = 0; i < s.length; i++)
			m_stats[i] = s[i];
		m_dead = m_stats[1] < 1;
		m_proData = new CProData(CResource.shorts(r[3]), CResource.shorts(r[4]), CResource.shorts(r[5]));
		m_ai = getPro(0) == 1;
		s = CResource.shorts(r[6]);
		for (int i = 0; i < s.length; i++) {
			m_skill.push(s[i]);
			// Each starting skill adds its passive gains on top of the base stats, which is why
			// the stats are copied first.
			addPassive(CResource.getItem(s[i]), 1);
		}
		m_equip = new short[CTool.m_MAXEQUIP];
		s = CResource.shorts(r[7]);
		for (int i = 0; i < m_equip.length; i++) {
			m_equip[i] = -1;
			// s is null when the role wears nothing; otherwise it needs one entry per slot, -1 for
			// an empty one. The copy joins the stock first, so the check of unworn copies in
			// equipItem passes.
			if (s != null && s[i] > -1) {
				CResource.setGoods(s[i], 1);
				equipItem(CResource.getItem(s[i]), true);
			}
		}
		m_grow = CResource.shorts(r[8]);
		m_item = CResource.shorts(r[9]);
	}

	public int get(int i) {
		return m_stats[i];
	}

	/**
	 * absolute false adds v. HP, MP and anger stay within 0 and their maximum; HP 0 is dead.
	 */
	public void set(int i, int v, boolean absolute) {
		m_stats[i] = absolute ? v : m_stats[i] + v;
		if (i > 0 && i < 7) {
			// the current value of the pair i belongs to: 1 for 1 and 2, 3 for 3 and 4, 5 for 5 and 6
			int c = i - 1 + (i & 1);
			// The clamp also runs when a maximum changes: HP 30 of 50, with max HP lowered by 30,
			// gives max 20 and HP 20.
			m_stats[c] = Math.max(0, Math.min(m_stats[c], m_stats[c + 1]));
		}
		m_dead = m_stats[1] < 1;
	}

	public int getPro(int i) {
		return m_proData.m_Pro[i];
	}

	public int getExPro(int i) {
		return m_proData.m_ExPro[i];
	}

	public Object getControl() {
		return m_ctrl;
	}

	public void setControl(Object ctrl) {
		m_ctrl = ctrl;
	}

	/**
	 * Puts on (into the slot m_Apply[1], taking off what is there) or takes off an arm, with its
	 * stat gains. 0 done; refused: 1 level below m_Apply[3], 2 m_Apply[2] is neither 0 (anyone)
	 * nor this role's kind getPro(2), 3 every copy held is worn already.
	 */
	public int equipItem(CItem item, boolean on) {
		short[] a = item.m_Apply;
		if (on) {
			if (get(0) < a[CItem.ARMING_LIMIT])
				return 1;
			if (a[CItem.ARMING_PUTON] != 0 && a[CItem.ARMING_PUTON] != getPro(2))
				return 2;
			if (item.m_Count - item.m_Equip < 1)
				return 3;
			// A filled slot is emptied first through this same method, which takes back its gains
			// and its worn count.
			if (m_equip[a[CItem.ARMING_TYPE]] != -1)
				equipItem(CResource.getItem(m_equip[a[CItem.ARMING_TYPE]]), false);
			m_equip[a[CItem.ARMING_TYPE]] = (short) item.m_Index;
		} else {
			m_equip[a[CItem.ARMING_TYPE]] = -1;
		}
		item.m_Equip += on ? 1 : -1;
		// Gains are added when an arm goes on and subtracted the same way when it comes off, so
		// the two cancel.
		addPairs(a, CItem.ARMING_PROPERTYEX, on ? 1 : -1);
		return 0;
	}

	/** Adds sign times the (stat code, amount) pairs of a from index start. */
	private void addPairs(short[] a, int start, int sign) {
		// Pairs are read until fewer than two entries remain: from start, {2, 5, 0, 30} gives
		// attack +5 (STAT[2] = 7) and max HP +30 (STAT[0] = 2).
		for (int i = start; i + 1 < a.length; i += 2)
			set(STAT[a[i]], a[i + 1] * sign, false);
	}

	/** Adds (sign 1) or takes back (-1) the stat gains of a passive skill. */
	private void addPassive(CItem item, int sign) {
		if (item.m_Kind == CItem.ITEM_SKILL && item.m_Apply[CItem.SKILL_TYPE] == CItem.SKILL_TYPE_PASSIVITY)
			addPairs(item.m_Apply, CItem.SKILL_EXPAND, sign);
	}

	/** The skill of item's index (item may be a copy) becomes its next level m_Apply[8]. */
	public void MagicLevelUp(CItem item) {
		for (int i = 0; i < m_skill.size(); i++)
			if (m_skill.at(i) == item.m_Index) {
				CItem next = CResource.getItem(item.m_Apply[CItem.SKILL_NEXT_LEVEL_IDX]);
				// The old level's passive gains are taken back before the new ones are added, so
				// the two levels never stack.
				addPassive(item, -1);
				addPassive(next, 1);
				m_skill.set(i, next.m_Index);
				return;
			}
	}

	/** Whether a property item can act on this character: revive the dead, heal or gain the living. */
	public boolean canUseItem(CItem item) {
		switch (item.m_Apply[CItem.PROPERTY_TYPE]) {
		case CItem.PROPERTY_TYPE_ATTACK:
			return false;
		case CItem.PROPERTY_TYPE_RELIVE:
			return m_dead;
		default:
			return !m_dead;
		}
	}

	/**
	 * A property item's (type, amount) pairs act on target: an attack item takes the amounts off,
	 * heal and revive add them (type PRO_ADD_HP, MP, ANGER), a lasting gain adds to a stat for
	 * good (stat codes as arms). quiet (the bag) shows no numbers.
	 */
	public void useItem(Character target, CItem item, boolean quiet) {
		short[] a = item.m_Apply;
		for (int i = CItem.PROPERTY_EX; i + 1 < a.length; i += 2) {
			if (a[CItem.PROPERTY_TYPE] == CItem.PROPERTY_TYPE_ADDPRO) {
				target.set(STAT[a[i]], a[i + 1], false);
			} else {
				// Type code 0, 1 or 2 maps to stat 1 + 2 * type, that is HP, MP or anger; an
				// attack item makes the amount negative.
				int d = a[CItem.PROPERTY_TYPE] == CItem.PROPERTY_TYPE_ATTACK ? -a[i + 1] : a[i + 1];
				// quiet calls set directly because change goes on to showText, which needs the
				// m_fight that exists only between createResource and releaseResource.
				if (quiet)
					target.set(1 + 2 * a[i], d, false);
				else
					target.change(1 + 2 * a[i], d, 0);
			}
		}
	}

	/** Takes the battle sprite, speed-bar icon and head image; the living get control. */
	public void createResource(S_Fight fight) {
		m_fight = fight;
		m_anime = new CAnimation();
		m_anime.CreateAnime(Integer.toString(m_proData.m_Elist[0]));
		m_speedTipAnime = new CAnimation();
		m_speedTipAnime.CreateAnime("3");
		m_speedTipAnime.SetAnimation(getPro(1));
		m_bigHeadImg = CResource.appendImage(Integer.toString(m_proData.m_Elist[1]));
		m_control = !m_dead;
		setAnime(m_dead ? 5 : 0);
	}

	public void releaseResource() {
		m_anime.Release();
		m_anime = null;
		m_speedTipAnime.Release();
		m_speedTipAnime = null;
		CResource.removeImage(Integer.toString(m_proData.m_Elist[1]));
		m_bigHeadImg = null;
		m_fight = null;
	}

	/** Sprite action: 0 standing, 1 attack, 2 skill, 3 item, 4 hurt, 5 dead; only standing loops. */
	public void setAnime(int n) {
		m_anime.setLoop(n == 0 ? -1 : 1);
		m_anime.SetAnimation(n);
	}

	public void AnimeUpdata() {
		m_anime.Update(true);
		m_speedTipAnime.Update(true);
	}

	/**
	 * Starts an action on m_vector: 1 attack, 2 the skill idx (its cost paid now from MP or
	 * anger, m_Apply[5]), 3 the item idx (one taken from the stock).
	 */
	public void doAction(int kind, int idx) {
		m_kind = kind;
		// A plain attack has no item, so m_act stays null and update treats it as an action
		// without an effect.
		m_act = kind == 1 ? null : CResource.getItem(idx);
		m_step = 0;
		m_doing = true;
		// Costs are paid when the action starts, before anything lands: 80 MP less a 12-MP skill
		// leaves 68.
		if (kind == 2)
			set(m_act.m_Apply[CItem.SKILL_EXPEND_TYPE] == CItem.EXPEND_MP ? 3 : 5, -m_act.m_Apply[CItem.SKILL_EXPEND], false);
		else if (kind == 3)
			CResource.setGoods(idx, -1);
		setAnime(kind);
	}

	/**
	 * One step of the action: its effect (m_Effect {animation name, step it starts on}) starts,
	 * and the action lands when the effect is over, or at HIT_STEP without one; HOLD steps later
	 * the character stands again. m_doing is true until then, and while a hit is shown.
	 */
	public void update() {
		// The end of the hold clears the action; a dead character keeps its last pose.
		if (m_hold > 0 && --m_hold == 0) {
			m_kind = 0;
			if (!m_dead)
				setAnime(0);
		}
		if (m_kind != 0 && m_step >= 0) {
			m_step++;
			short[] e = m_act == null ? null : m_act.m_Effect;
			if (e != null && m_step == e[CItem.EFFECT_PLAYPOS]) {
				m_fight.createEffect(Integer.toString(e[CItem.EFFECT_SPRITENAME]));
				// one target: the effect plays on it (see paint); more: at the screen centre
				m_fight.m_effect_center = m_vector.size() != 1;
				m_fight.m_esign = m_effect = true;
			}
			// Without an effect the action lands on the HIT_STEP-th update; with one, it lands
			// once the effect animation's update reports it done. A plain attack thus lands on
			// update 8, and m_doing turns false on update 20, when the hold of 12 runs out.
			if (e == null ? m_step == HIT_STEP : m_effect && m_fight.m_skillAnime.Update(false)) {
				if (m_effect) {
					m_fight.m_esign = m_effect = false;
					m_fight.m_skillAnime.Release();
					m_fight.m_skillAnime = null;
				}
				land();
				m_step = -1;
				m_hold = HOLD;
			}
		}
		m_doing = m_kind != 0 || m_hold > 0;
	}

	/** The action acts on each target. A heal skill gives m_Apply[3] + attack / 2 HP. */
	private void land() {
		for (int i = 0; i < m_vector.size(); i++) {
			Character t = (Character) m_vector.elementAt(i);
			// A heal skill with 30 in m_Apply[3], cast by a character with attack 21, heals 30 +
			// 21 / 2 = 40 HP.
			if (m_kind == 3)
				useItem(t, m_act, false);
			else if (m_kind == 2 && m_act.m_Apply[CItem.SKILL_TYPE] == CItem.SKILL_TYPE_RESUME)
				t.change(1, m_act.m_Apply[CItem.SKILL_ATTACK] + get(7) / 2, 0);
			else
				attack(t, m_kind == 2 ? m_act.m_Apply[CItem.SKILL_ATTACK] : 0);
		}
	}

	/**
	 * Hits when a roll of 0..99 is below hit - dodge, else a miss shows. Damage: attack + bonus -
	 * defence (at least 1) plus up to a tenth more, doubled by a crit (crit percent).
	 */
	private void attack(Character t, int bonus) {
		// Hit 95 against dodge 10 leaves 85: rolls 0..84 hit and 85..99 miss. Hit - dodge of 0 or
		// less always misses.
		if (CTool.getRandom(100) >= get(11) - t.get(12)) {
			t.showText(0, S_Fight.TEXT_HP, 0);
			return;
		}
		// Attack 20 against defence 8 gives 12, plus 0 or 1 from getRandom(12 / 10 + 1), so 12 or
		// 13, and 24 or 26 on a crit.
		int d = Math.max(1, get(7) + bonus - t.get(8));
		d += CTool.getRandom(d / 10 + 1);
		boolean crit = CTool.getRandom(100) < get(10);
		t.change(1, crit ? -2 * d : -d, crit ? 1 : 0);
		set(5, ANGER_HIT, false);
	}

	/**
	 * Changes HP, MP or anger (stat 1, 3, 5) by d in battle and shows it (variant 1: a crit). A loss
	 * of HP wins anger and hurts, or kills.
	 */
	void change(int i, int d, int variant) {
		set(i, d, false);
		// i >> 1 gives text kind 0, 1 or 2 for HP, MP or anger, the same kind that showText stacks
		// its rows by.
		showText(d, i >> 1, variant);
		if (i == 1 && d < 0) {
			set(5, ANGER_HIT, false);
			setAnime(m_dead ? 5 : 4);
			// The hold keeps the target's m_doing true while the hurt pose shows.
			m_hold = HOLD;
		}
	}

	/** A floating number over the head ({value, kind, variant, x, y, vy, vx}), flying outwards. */
	private void showText(int value, int kind, int variant) {
		// Each kind sits 16 pixels higher than the one before; the sign of the sideways speed
		// depends on m_ai, so the numbers of the two sides fly apart.
		m_fight.m_ShowText.addElement(new int[] { value, kind, variant, m_x, m_y - HEIGHT - kind * 16, 8, m_ai ? -2 : 2 });
	}

	public void paint(Graphics g) {
		m_anime.Render(g, m_x, m_y);
		if (m_ssign)
			g.drawImage(m_fight.m_selImg, m_x, m_y - HEIGHT, 33);
		// With one target m_effect_center is false, so the effect is drawn at each target's feet.
		if (m_effect && !m_fight.m_effect_center)
			for (int i = 0; i < m_vector.size(); i++) {
				Character t = (Character) m_vector.elementAt(i);
				m_fight.m_skillAnime.Render(g, t.m_x, t.m_y);
			}
	}
}
