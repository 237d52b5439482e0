/*
 * Runs a turn-based battle. Fighters are registered with appendCharacter, CreateResource loads art
 * and places them, Process advances the fight, and paint draws the scene plus the panel chosen by
 * m_ctrl. Turn order is m_oldSpeedList sorted once by get(9), filtered into m_curSpeedList, whose
 * fighters are pushed into m_speedQueue one every four frames, up to ten. The queue head acts: an
 * ai fighter through enemyControl, a player fighter by becoming m_control, whose input passes
 * through comradeControl to the menu, skill, bag, shop and target handlers. Touch handlers mostly
 * turn taps into key codes. finish settles rewards or defeat, and ReleaseResource frees what
 * CreateResource loaded.
 */
package com.lordavel.Other;

import com.game.Engine.Framework;
import com.game.Engine.Graphics;
import com.game.Engine.Image;

import java.util.Vector;

public class S_Fight extends Framework
{
	/**
	 * Collision indices in the FRAME_MAINMENU_OKCANCEL frame of m_MainMenu. The NUM value is the
	 * count handed to drawRectEx when the menu is painted.
	 */
	static final byte COLLIDE_MAINMENU_OK = 0;
	static final byte COLLIDE_MAINMENU_CANCEL = 1;
	static final byte COLLIDE_MAINMENU_NUM = 2;	

	/**
	 * Values of m_ctrl. They select both the input handler run by comradeControl and the panel
	 * drawn by paint.
	 */
	static final byte CTRL_NOTE = 0;
	static final byte CTRL_SKILL = 1;
	static final byte CTRL_BAG = 2;
	static final byte CTRL_SHOP = 3;
	static final byte CTRL_MENU = 4;
	static final byte CTRL_GETITEM = 5;

	/**
	 * Action numbers of m_MainMenu. ctrlMenu sets the current action from them and dispatches on
	 * it, and action 0 is the kill option.
	 */
	static final byte MENU_NOTE = 0;
	static final byte MENU_ATTACK = 1;
	static final byte MENU_SHOP = 2;
	static final byte MENU_BAG = 3;
	static final byte MENU_SKILL = 4;

	/**
	 * Frame indices of m_MainMenu. The FRAME_ values from FRAME_BACK on index frames of m_UIAnime
	 * instead, so equal numbers here refer to different animations.
	 */
	static final byte FRAME_MAINMENU_OKCANCEL = 0;
	static final byte FRAME_MAINMENU_MENU_BACK = 1; // 宝宝菜单
	static final byte FRAME_BACK = 0; // 主动画底
	static final byte FRAME_MINE = 1; // 主动画宝宝
	static final byte FRAME_ENEMY = 2; // 主动画敌人
	static final byte FRAME_OTHER = 3; // 其它界面
	static final byte FRAME_SKILL_LIST = 4;
	static final byte FRAME_BAG_LIST = 5;
	static final byte FRAME_SHOP_LIST = 6;
	static final byte FRAME_SHOP_BUY_NUM = 7;
	static final byte FRAME_GETITEM = 8;

	/**
	 * Collision indices inside the fighter status frame picked by drawSelCharacter.
	 */
	static final byte MINE_HP_COL_IDX = 0;
	static final byte MINE_MP_COL_IDX = 1;
	static final byte MINE_ANGER_COL_IDX = 2;
	static final byte MINE_NAME_COL_IDX = 3;

	/**
	 * Reference point indices inside FRAME_MINE. They position the bars and the big head image.
	 */
	static final byte MINE_HP_POINT_IDX = 0;
	static final byte MINE_MP_POINT_IDX = 1;
	static final byte MINE_ANGER_POINT_IDX = 2;
	static final byte MINE_HEAD_POINT_IDX = 3;

	/**
	 * Reference point indices inside FRAME_ENEMY, which shows only the HP bar and the head.
	 */
	static final byte ENEMY_HP_POINT_IDX = 0;
	static final byte ENEMY_HEAD_POINT_IDX = 1;

	/**
	 * Collision indices of FRAME_OTHER. UI_TIP_NUM is the count passed to drawRectEx for that
	 * frame's boxes.
	 */
	static final byte UI_TIP_COL_IDX = 0;
	static final byte UI_PROCESS_COL_IDX = 1;
	static final byte UI_TIP_NUM = 2;

	/**
	 * Collision indices of FRAME_SKILL_LIST. Entries from UI_SKILL_OK up to UI_SKILL_COLLIDE_SIZE
	 * are the buttons scanned by TouchSkill.
	 */
	static final byte UI_SKILL_LIST = 0;
	static final byte UI_SKILL_ROLL = 1;
	static final byte UI_SKILL_LIST_INTRO = 2;
	static final byte UI_SKILL_EXPEND_TIP = 3;
	static final byte UI_SKILL_MP_TIP = 4;
	static final byte UI_SKILL_OK = 5;
	static final byte UI_SKILL_CANCEL = 6;
	static final byte UI_SKILL_COLLIDE_SIZE = 7;

	/**
	 * Collision indices of FRAME_BAG_LIST, with the same layout rule as the skill panel: OK and
	 * CANCEL are the last two boxes.
	 */
	static final byte UI_BAG_LIST = 0;
	static final byte UI_BAG_ROLL = 1;
	static final byte UI_BAG_INTRO = 2;
	static final byte UI_BAG_OK = 3;
	static final byte UI_BAG_CANCEL = 4;
	static final byte UI_BAG_COLLIDE_SIZE = 5;

	/**
	 * Collision indices of FRAME_SHOP_LIST. TouchShop treats UI_SHOP_OK and UI_SHOP_CANCEL as
	 * buttons.
	 */
	static final byte UI_SHOP_LIST = 0;
	static final byte UI_SHOP_ROLL = 1;
	static final byte UI_SHOP_INTRO = 2;
	static final byte UI_SHOP_MONEY_TIP = 3;
	static final byte UI_SHOP_OK = 4;
	static final byte UI_SHOP_CANCEL = 5;
	static final byte UI_SHOP_COLLIDE_SIZE = 6;

	/**
	 * Collision indices of the FRAME_SHOP_BUY_NUM quantity picker. drawShopUI fills every
	 * collision from UI_SHOP_BUY_COLLIDE_SIZE to the end of the frame as plain rectangles.
	 */
	static final byte UI_SHOP_BUY_ITEMNAME = 0;
	static final byte UI_SHOP_BUY_NUM = 1;
	static final byte UI_SHOP_BUY_MONEY = 2;
	static final byte UI_SHOP_BUY_UP = 3;
	static final byte UI_SHOP_BUY_DOWN = 4;
	static final byte UI_SHOP_BUY_OK = 5;
	static final byte UI_SHOP_BUY_CANCEL = 6;
	static final byte UI_SHOP_BUY_COLLIDE_SIZE = 7;

	/**
	 * Collision indices of FRAME_GETITEM, the reward panel shown after a win.
	 */
	static final byte UI_GETITEM_TEXT = 0;
	static final byte UI_GETITEM_LIST = 1;
	static final byte UI_GETITEM_ROLL = 2;
	static final byte UI_GETITEM_COLLIDE_SIZE = 3;

	/**
	 * Kinds stored in slot 1 of each m_ShowText entry. TEXT_VIOLE never appears there; drawText
	 * passes it to drawNumber for HP entries whose slot 2 is 1.
	 */
	static final byte TEXT_HP = 0;
	static final byte TEXT_MP = 1;
	static final byte TEXT_ANGER = 2;
	static final byte TEXT_VIOLE = 3;

	/**
	 * Modulus of the m_ud repeat counter in ctrlShop.
	 */
	static final byte DELAY = 3;

	static final int FIGHT_ATTACK = 0;
	static final int FIGHT_SHOP = 1;
	static final int FIGHT_BAG = 2;
	static final int FIGHT_MAGIC = 3;
	static final int FIGHT_NUM = 4;

	/**
	 * Repeat counter for held arrow keys in the quantity picker. ctrlShop resets it to 0 whenever
	 * a non-arrow key is handled.
	 */
	public byte m_ud;

	/**
	 * Its m_CurrentAction is the chosen menu action. ctrlSelTarget still reads it after the menu
	 * closes, to know whether the picked targets are for an attack, a skill or an item.
	 */
	public CAnimation m_MainMenu;
	/**
	 * Cursor cell in the menuGrid of ctrlMenu, column 0..2 and row 0..3.
	 */
	private byte m_menuX;
	private byte m_menuY;

	/**
	 * Player fighter whose orders are being chosen. While it is non-null, Process routes input to
	 * comradeControl; it is null during ai turns and animations.
	 */
	private Character m_control;
	/**
	 * Current panel. changeCtrl updates it together with the tip text, but finish writes
	 * CTRL_GETITEM directly.
	 */
	private byte m_ctrl;

	/**
	 * At most one running screen effect. checkEffect creates and ends it from animation markers.
	 */
	public CEffect m_effect;
	/**
	 * True while anything is still animating. Process re-derives it each busy frame and only
	 * starts the next turn once it is false.
	 */
	public boolean m_doing;
	/**
	 * Upcoming turns, head first. Process refills it, the head acts, and drawSpeedBar shows it as
	 * icons.
	 */
	public CQueue m_speedQueue;
	public CAnimation m_speedTipAni;
	/**
	 * Frame counter cycling 0..3. A new fighter is pushed into m_speedQueue only on 0.
	 */
	public byte m_speedFrame;
	/**
	 * Set to 30 when the queue head is removed and counted down by one per frame. drawSpeedBar
	 * uses it as an offset so the icons slide one 30-pixel slot.
	 */
	public byte m_speedMove;
	public CAnimation m_UIAnime;
	/**
	 * Width of m_TipText cached by setTipText, so drawTipBar can centre the text without measuring
	 * it every frame.
	 */
	public short m_TipTextW;
	public String m_TipText;

	/**
	 * Whether this battle currently holds one increment of m_waitcount. It keeps the increment in
	 * Process paired with exactly one decrement.
	 */
	public boolean m_stop;
	public CAnimation m_KillAnime;
	public CIconView m_ShopView;
	public CIconView m_ItemView;
	public CList m_skillList;
	/**
	 * m_fetch, m_exp, m_gold, m_enemycount and m_enemylevel accumulate from ai fighters killed in
	 * Process and are paid out by finish.
	 */
	public int m_fetch;
	public int m_enemylevel;

	public byte m_enemycount;
	public int m_exp;
	public int m_gold;
	/**
	 * True while the quantity picker is open over the shop list.
	 */
	private boolean m_shopByNum;
	private CBaseImage m_NameImg;

	private int m_count;

	/**
	 * Items dropped by killed ai fighters. finish adds them to the stock and lists them on the
	 * reward panel.
	 */
	public Vector m_goods;
	/**
	 * Set once finish has run its one-time payout or defeat handling. Later calls only run the
	 * reward panel.
	 */
	public boolean m_over;
	/**
	 * Amount being bought, kept within 1..m_maxBuyNum by ctrlShop.
	 */
	public short m_buyNum;
	public CItem m_buyItem;
	public CList m_getItemList;
	public CAnimation m_skillAnime;
	/**
	 * Last frame of m_skillAnime already scanned by checkEffect. -1 forces the first frame to be
	 * scanned.
	 */
	public short m_curFrame;

	/**
	 * 99 minus the count already held, so a purchase never lifts the stack above 99.
	 */
	public short m_maxBuyNum;
	/**
	 * How many consecutive candidates are highlighted as targets.
	 */
	private byte m_selnum;
	/**
	 * First highlighted target. Null means the player is not picking targets, which sends
	 * CTRL_NOTE input to ctrlSelMine instead of ctrlSelTarget.
	 */
	private Character m_selfighter;
	/**
	 * m_comrade and m_enemy count controllable living fighters per side. Process ends the battle
	 * when either reaches 0.
	 */
	private byte m_comrade;
	private byte m_enemy;
	/**
	 * Candidate targets for the current action, rebuilt by the getFighter overload that filters by
	 * side and death.
	 */
	private Vector m_vfighter;
	/**
	 * Floating numbers as int arrays: 0 value, 1 kind, 2 variant, 3 x, 4 y, 5 vertical speed, 6 x
	 * step. A slot 6 of -1 or more draws left to right.
	 */
	public Vector m_ShowText;
	/**
	 * Cycles 0..3 in Process while m_bGlint is set; paint reads its upper bit.
	 */
	public short m_glintPhase;
	public boolean m_bGlint;
	public CBaseImage m_MpPic;
	public CBaseImage m_HpPic;
	/**
	 * Bar images for HP, MP and anger, loaded from system/20..22 and removed by the matching loop
	 * in ReleaseResource.
	 */
	public Image[] m_HpMpPic;
	public CBaseImage m_ExpendPic;
	/**
	 * Fill colour used by paint during a flash, set by the glint markers in checkEffect.
	 */
	public int m_curColor;
	public CBaseImage m_violePic;
	public Image m_backImg;
	public byte m_speedCurIdx;

	public Image m_selImg;
	public Vector m_fighterQueue = new Vector();
	public boolean m_canKill = true;
	/**
	 * Background image index. It must be set before CreateResource and returns to -1 after
	 * release.
	 */
	public short m_backIdx = -1;
	private int m_nframe;
	/**
	 * When set together with m_esign, paint draws m_skillAnime at the 240,160 origin.
	 */
	public boolean m_effect_center;

	/**
	 * Request for Process to reorder m_fighterQueue by y, so fighters lower on screen are painted
	 * later.
	 */
	public boolean m_needsort;
	/**
	 * Living controllable fighters in speed order, cycled by m_speedCurIdx to feed m_speedQueue.
	 */
	public Character[] m_curSpeedList;
	/**
	 * Every fighter sorted by get(9), largest first. Killed ai fighters are nulled out, and player
	 * fighters stay so a revived one keeps its place.
	 */
	public Character[] m_oldSpeedList;
	/**
	 * Event triggered when the reward panel is confirmed, if it is not 0.
	 */
	public short m_FightLastID;
	/**
	 * Sum of player levels from appendCharacter, turned into an average by CreateResource. Process
	 * gives rewards only for ai fighters less than 11 levels below it.
	 */
	public short m_levaverage;
	/**
	 * True while m_skillAnime should be updated and scanned for markers each busy frame.
	 */
	public boolean m_esign;
	/**
	 * When set, CreateResource raises m_waitcount as the battle starts.
	 */
	public boolean m_stopScript;
	public String m_mapimage;

	/**
	 * 释放资源
	 */
	public void ReleaseResource()
	{
		// Resets all per-battle state so the same object can host another battle after new
		// appendCharacter calls and CreateResource.
		m_levaverage = 0;

		if (null != m_skillAnime)
		{
			m_skillAnime.Release();
			m_skillAnime = null;
		}
		// Released without a null check, so this requires CreateResource to have run first.
		m_NameImg.Release();
		m_NameImg = null;

		// Drops the shared animations and images that CreateResource registered under "11" and
		// "12".
		CResource.removeAnime("11");
		CResource.removeImage("sprite/11");

		CResource.removeAnime("12");
		CResource.removeImage("sprite/12");

		m_speedTipAni.Release();
		m_speedTipAni = null;
		m_MainMenu.Release();
		m_MainMenu = null;
		m_KillAnime.Release();
		m_KillAnime = null;
		m_UIAnime.Release();
		m_UIAnime = null;

		m_ExpendPic.Release();
		m_ExpendPic = null;
		int i;
		// Same three names as the m_HpMpPic loading loop in CreateResource.
		for (i = 0; i < 3; i++)
		{
			CResource.removeImage("system/" + (i + 20));
		}
		m_HpMpPic = null;
		m_TipText = null;

		m_violePic.Release();
		m_violePic = null;

		m_HpPic.Release();
		m_HpPic = null;

		m_MpPic.Release();
		m_MpPic = null;

		m_ItemView.release();
		m_ItemView = null;
		m_skillList.release();
		m_skillList = null;
		m_getItemList.release();
		m_getItemList = null;
		m_ShopView.release();
		m_ShopView = null;

		m_ShowText = null;

		m_vfighter = null;
		m_oldSpeedList = null;
		m_curSpeedList = null;
		m_goods = null;
		m_gold = 0;
		m_fetch = 0;
		m_exp = 0;
		m_enemycount = 0;
		m_enemylevel = 0;
		m_stop = false;
		CResource.removeImage("system/4");
		m_selImg = null;
		CResource.removeImage("mappic/" + m_backIdx);
		m_backImg = null;
		m_backIdx = -1;
		m_nframe = 0;
		// Fighters flagged by finish as levelled up get HP and MP refilled through fillHPMP before
		// their resources go.
		for (i = 0; i < m_fighterQueue.size(); ++i)
		{
			Character fighter = (Character) m_fighterQueue.elementAt(i);
			if (fighter.m_levelup)
			{
				Instance.m_instance.m_GameApp.fillHPMP(fighter);
				fighter.m_levelup = false;
			}
			fighter.releaseResource();
		}
		// The next battle starts from an empty queue, and m_index values restart at 0 in
		// appendCharacter.
		m_fighterQueue.removeAllElements();
		m_selfighter = null;
		m_comrade = 0;
		m_enemy = 0;

		m_over = false;

		m_ctrl = 0;
		m_buyItem = null;
		if ( m_effect!= null)
		{
			m_effect.Release();
			 m_effect= null;
		}

		m_speedQueue = null;
	}

	public void setTipText(String tipStr)
	{
		m_TipText = tipStr;
		// A null tip gives width 0, and drawTipBar then draws no text.
		m_TipTextW = (tipStr == null) ? 0 : (short) CTool.getStringWidth(tipStr);
	}

	/**
	 * 创建资源
	 */
	public void CreateResource()
	{
		// Raised here and lowered in finish, so scripts wait for the battle.
		if (m_stopScript)
		{
			Instance.m_instance.m_GameApp.m_waitcount++;
		}

		// The first Process call takes the busy branch and updates every fighter once before any
		// turn is picked.
		m_doing = true;

		m_NameImg = new CBaseImage("system/1", 49, 13);

		m_MainMenu = new CAnimation();
		m_MainMenu.CreateAnime("1");

		m_KillAnime = new CAnimation();
		m_KillAnime.CreateAnime("2");

		m_speedTipAni = new CAnimation();
		m_speedTipAni.CreateAnime("3");


		m_UIAnime = new CAnimation();
		m_UIAnime.CreateAnime("901");

		CResource.appendSp2Anime("11");
		CResource.appendImage("sprite/11", true);
		CResource.appendSp2Anime("12");
		CResource.appendImage("sprite/12", true);
		CResource.appendSp2Anime("11");
		CResource.appendSp2Anime("12");
		m_speedQueue = new CQueue();

		m_skillList = new CList(CTool.getCollideInfo(m_UIAnime, FRAME_SKILL_LIST,
				UI_SKILL_LIST), CTool.getCollideInfo(m_UIAnime, FRAME_SKILL_LIST, UI_SKILL_ROLL),
				CTool.getCollideInfo(m_UIAnime, FRAME_SKILL_LIST, UI_SKILL_LIST_INTRO), false);
		
		m_ItemView = new CIconView(CTool.getCollideInfo(m_UIAnime, FRAME_BAG_LIST, UI_BAG_LIST),
				CTool.getCollideInfo(m_UIAnime, FRAME_BAG_LIST, UI_BAG_ROLL), CTool.getCollideInfo(
						m_UIAnime, FRAME_BAG_LIST, UI_BAG_INTRO));

		m_getItemList = new CList(CTool.getCollideInfo(m_UIAnime, FRAME_GETITEM, UI_GETITEM_LIST),
				CTool.getCollideInfo(m_UIAnime, FRAME_GETITEM, UI_GETITEM_ROLL), null, true);

		m_ShopView = new CIconView(CTool.getCollideInfo(m_UIAnime, FRAME_SHOP_LIST, UI_SHOP_LIST),
				CTool.getCollideInfo(m_UIAnime, FRAME_SHOP_LIST, UI_SHOP_ROLL),
				CTool.getCollideInfo(m_UIAnime, FRAME_SHOP_LIST, UI_SHOP_INTRO));
		m_ShopView.m_showNum = false;

		// Shop stock is the id list in m_FightShopInfo, each id resolved to a CItem through
		// CResource.getItem.
		short[] shopi = Instance.m_instance.m_GameApp.m_FightShopInfo;

		Vector vec = new Vector();
		int i = 0;
		for (; i < shopi.length; ++i)
		{
			vec.addElement(CResource.getItem(shopi[i]));
		}
		m_ShopView.setObject(vec);

		m_ShowText = new Vector();
		m_goods = new Vector();
		// The kill button is placed at reference point 0 of the main menu. paint adds the 240,160
		// origin.
		m_KillAnime.m_X = m_MainMenu.getFrameRefrencePointX(0);
		m_KillAnime.m_Y = m_MainMenu.getFrameRefrencePointY(0);
		m_vfighter = new Vector();
		m_selImg = CResource.appendImage("system/4");
		// Uses m_backIdx as set by the caller; ReleaseResource removes the same name.
		m_backImg = CResource.appendImage("mappic/" + m_backIdx);
		m_HpPic = new CBaseImage("system/6", -15, -1);
		m_MpPic = new CBaseImage("system/7", -12, -1);
		m_violePic = new CBaseImage("system/10", -14, -1);

		m_HpMpPic = new Image[3];
		for (i = 0; i < 3; i++)
		{
			m_HpMpPic[i] = CResource.appendImage("system/" + (i + 20));
		}
		m_ExpendPic = new CBaseImage("system/19", -1, -2);
		
		// Each fighter loads its resources with this battle as owner and is copied into the speed
		// list.
		m_oldSpeedList = new Character[m_fighterQueue.size()];
		for (int ii = 0; ii < m_fighterQueue.size(); ++ii)
		{
			Character cc = (Character) m_fighterQueue.elementAt(ii);
			cc.createResource(this);
			m_oldSpeedList[ii] = cc;

		}
		// sort by speed, fastest first
		for (int ii = 0; ii < m_oldSpeedList.length - 1; ++ii)
		{
			for (int j = ii + 1; j < m_oldSpeedList.length; ++j)
			{
				// Exchange sort: after pass ii, slot ii holds the largest get(9) value of the
				// rest.
				if (m_oldSpeedList[ii].get(9) < m_oldSpeedList[j].get(9))
				{
					Character cc = m_oldSpeedList[ii];
					m_oldSpeedList[ii] = m_oldSpeedList[j];
					m_oldSpeedList[j] = cc;
				}
			}
		}
		// Must come before setCharPro, which overwrites m_comrade and m_enemy with the number of
		// fighters it placed per side, dead or not.
		updateSpeedList();
		setCharPro(true);
		setCharPro(false);
		// Turns the level sum into an average, e.g. levels 10 and 14 over two player fighters give
		// 12. With m_comrade 0 the integer division throws ArithmeticException.
		m_levaverage /= m_comrade;
	}

	private void updateSpeedList()
	{
		// With either side empty the old lists stay as they are, and finish handles the end of the
		// battle.
		if (m_comrade < 1 || m_enemy < 1)
			return;

		m_speedFrame = 0;
		Character resumeFrom = null;
		int i;
		// Looks for the first queued fighter still alive and controllable, so the rotation resumes
		// from it instead of restarting.
		if (m_speedQueue.size() > 0)
		{
			for (i = 0; i < m_speedQueue.size(); ++i)
			{
				resumeFrom = (Character) m_speedQueue.at(i);
				if ((!resumeFrom.m_dead) && (resumeFrom.m_control))
				{
					break;
				}
			}

		}

		// Process refills the queue from the rebuilt list, starting at m_speedCurIdx.
		m_speedQueue.clear();

		// Sized from the side counts and filled in m_oldSpeedList order, so the speed order
		// carries over.
		m_curSpeedList = new Character[m_comrade + m_enemy];
		int ii = 0;
		for (i = 0; i < m_oldSpeedList.length; ++i)
		{
			if (m_oldSpeedList[i] != null)
			{
				Character fighter = m_oldSpeedList[i];
				if (fighter.m_dead)
				{
					// Dead ai fighters leave the rotation for good. Dead player fighters stay in
					// m_oldSpeedList and re-enter it once revived.
					if (fighter.m_ai)
					{
						m_oldSpeedList[i] = null;
					}
				}
				else
				{
					if (fighter.m_control)
					{
						m_curSpeedList[ii++] = fighter;
					}
				}
			}
		}
		// If B was first valid in the old queue and the new list is A, B, C, m_speedCurIdx becomes
		// 1 and Process pushes B next. Without a match the rotation starts at 0.
		if (resumeFrom != null)
		{
			for (i = 0; i < m_curSpeedList.length; ++i)
			{
				if (m_curSpeedList[i] == resumeFrom)
				{
					m_speedCurIdx = (byte) i;
					return;
				}
			}
		}
		m_speedCurIdx = 0;

	}

	private void setCharPro(boolean ai)
	{
		// Places one side's fighters. ex and ey track the current column base, tx and ty the slot
		// being generated, and oper is the x direction: 1 for the ai side, -1 for the player side.
		int ex, ey, tx = 0, ty = 0, oper;

		if (ai)
		{
			ex = CTool.m_FIGHT_X;
		}
		else
		{
			ex = SCREEN_WIDTH - CTool.m_FIGHT_X;
		}
		ey = CTool.m_FIGHT_Y;

		if (ai)
		{
			oper = 1;
		}
		else
		{
			oper = -1;
		}
		Vector vec = new Vector();

		int sideCount = 0;
		for (int i = 0; i < m_fighterQueue.size(); ++i)
		{
			Character f = (Character) m_fighterQueue.elementAt(i);
			if (f.m_ai == ai)
			{
				sideCount++;
			}
		}
		// At least three slots are generated so the index table below can always use slots 0..2.
		int slotCount = sideCount;

		if (slotCount < 3)
		{
			slotCount = 3;
		}

		for (int i = 0; i < slotCount; ++i)
		{
			// Slot pattern of period 5: case 0 starts a new column, cases 1 and 2 step from the
			// previous slot by the offsets, case 3 shifts the base by m_FIGHT_X2 and drops by
			// m_FIGHT_Y2, and case 4 steps by the second offsets.
			switch (i % 5)
			{
			case 0:

				if (i != 0)
				{
					ex += CTool.m_FIGHT_X_OFFSET * oper;
				}
				tx = ex;
				ty = ey;
				break;
			case 1:
			case 2:
				tx += CTool.m_FIGHT_X_OFFSET * oper;
				ty += CTool.m_FIGHT_Y_OFFSET;
				break;
			case 3:
				ex = ex + CTool.m_FIGHT_X2 * oper;
				tx = ex;
				ty = ey + CTool.m_FIGHT_Y2;
				break;
			case 4:
				tx = tx + CTool.m_FIGHT_X_OFFSET2 * oper;
				ty += CTool.m_FIGHT_Y_OFFSET2;
				break;
			}
			vec.addElement(new int[]
			{ tx, ty });
		}

		// Sorts slots by y ascending, so slot 0 is the topmost.
		for (int i = 0; i < vec.size() - 1; ++i)
		{
			for (int j = i + 1; j < vec.size(); ++j)
			{
				int[] t1 = (int[]) vec.elementAt(i);
				int[] t2 = (int[]) vec.elementAt(j);
				if (t1[1] > t2[1])
				{
					vec.setElementAt(t2, i);
					vec.setElementAt(t1, j);
				}
			}
		}
		byte index[];
		// Maps fighter order to slots. One fighter takes slot 1; two take slots 0 and 2; three or
		// more player fighters take 1, 0, 2 and then slot n for the nth; three or more ai fighters
		// fill slots in y order.
		switch (sideCount)
		{
		case 1:
			index = new byte[1];
			index[0] = 1;
			break;
		case 2:
			index = new byte[2];
			index[1] = 2;
			break;
		default:
			if (ai)
			{
				index = new byte[1];
			}
			else
			{
				index = new byte[3];
				index[0] = 1;

				index[2] = 2;
			}

			break;
		}

		int cur = 0;
		for (int i = 0; i < m_fighterQueue.size(); ++i)
		{
			Character f = (Character) m_fighterQueue.elementAt(i);
			if (f.m_ai == ai)
			{
				int[] t1;

				// Past the table a fighter takes the slot matching its own order, so a sixth
				// player fighter lands in slot 5.
				if (cur < index.length)
				{
					t1 = (int[]) vec.elementAt(index[cur]);
				}
				else
				{
					t1 = (int[]) vec.elementAt(cur);
				}

				f.m_x = (short) t1[0];
				f.m_y = (short) t1[1];
				cur++;
			}
		}
		if (ai)
		{
			m_enemy = (byte) cur;
		}
		else
		{
			m_comrade = (byte) cur;
		}

		// The new positions change the painting order, so Process re-sorts m_fighterQueue.
		m_needsort = true;
	}

	public void keyPressed(int key)
	{
		if (!Instance.m_instance.m_GameApp.m_MsgBox.canControl() || m_control != null)
		{
			return;
		} 
	}

	public void appendCharacter(Character c)
	{
		// m_index is the position at append time. selectFighter, getRandomTarget and enemyControl
		// use it as the fighter's identity even after the queue is reordered.
		c.m_index = m_fighterQueue.size();
		if (!c.m_dead)
		{
			if (c.m_ai)
			{
				m_enemy++;
			}
			else
			{
				m_comrade++;
			}
		}
		m_fighterQueue.addElement(c);
		if (!c.m_ai)
		{
			// Every player fighter's get(0) is summed, dead or not.
			m_levaverage += c.get(0);
		}
	}

	private boolean getFighter(Vector vector, boolean ai, boolean dead)
	{
		// Refills vector in queue order with fighters of the given side and dead flag, and reports
		// whether any matched.
		vector.removeAllElements();
		for (int i = 0; i < m_fighterQueue.size(); ++i)
		{
			Character fighter = (Character) m_fighterQueue.elementAt(i);
			if (fighter.m_ai == ai && fighter.m_dead == dead)
			{
				vector.addElement(fighter);
			}
		}
		return vector.size() > 0;
	}

	private int getRandomTarget(boolean ai)
	{
		// Skips count living fighters of the side and returns the m_index of the next one, or -1
		// if count runs past the last. With living A, B, C and count 1, B's index is returned.
		int count = CTool.getRandom(ai ? m_enemy : m_comrade);
		for (int i = 0; i < m_fighterQueue.size(); ++i)
		{
			Character fighter = (Character) m_fighterQueue.elementAt(i);
			if (fighter.m_ai == ai && !fighter.m_dead)
			{
				if (count-- <= 0)
				{
					return fighter.m_index;
				}
			}
		}
		return -1;
	}

	private void selectFighter(int index, boolean dead)
	{
		for (int i = 0; i < m_fighterQueue.size(); ++i)
		{
			Character fighter = (Character) m_fighterQueue.elementAt(i);
			// index -1 means all player fighters, -2 all ai fighters, otherwise the fighter with
			// that m_index. A match is marked only if its dead flag equals dead, and every other
			// fighter is cleared, so -3 clears all marks.
			if (index == -1 && !fighter.m_ai || index == -2 && fighter.m_ai || index == fighter.m_index)
			{
				if (fighter.m_dead == dead)
				{
					fighter.m_ssign = true;
				}
			}
			else
			{
				fighter.m_ssign = false;
			}
		}
	}

	public void selFighter(int num, int pos)
	{
		// Marks num consecutive candidates from pos, wrapping, without clearing older marks, so
		// callers clear first with selectFighter(-3, false). With 3 candidates, num 2 and pos 2,
		// candidates 2 and 0 are marked and 2 becomes m_selfighter.
		m_selnum = (byte) num;
		for (int i = 0; i < num; ++i)
		{
			Character f = (Character) m_vfighter.elementAt(pos++);
			if (i == 0)
				m_selfighter = f;
			f.m_ssign = true;
			pos %= m_vfighter.size();
		}
		setTipText(m_selfighter.m_name);
	}

	/**
	 * Copies up to num candidates from start, wrapping, and stops on returning to the start so
	 * nobody is added twice. With 3 candidates, num 5 and start 1, the result is 1, 2, 0.
	 */
	public void getFighter(Vector vec, int num, int start)
	{
		vec.removeAllElements();
		int pos = start;
		for (int i = 0; i < num; ++i)
		{
			vec.addElement(m_vfighter.elementAt(pos++));
			pos %= m_vfighter.size();
			if (pos == start)
				break;
		}
	}

	private void ctrlBagUI()
	{
		// Result 2 is treated as confirm and 3 as cancel. A confirm with nothing selected is
		// handled as cancel.
		int result = m_ItemView.update();
		if (result == 2)
		{
			if (null == m_ItemView.m_object)
			{
				result = 3;
			}
			else
			{
				CItem item = (CItem) m_ItemView.m_object;

				// PROPERTY_TYPE picks the candidates: ATTACK living ai fighters, RESUME living
				// player fighters, RELIVE dead player fighters.
				switch (item.m_Apply[CItem.PROPERTY_TYPE])
				{
				case CItem.PROPERTY_TYPE_ATTACK:
					getFighter(m_vfighter, true, false);
					break;
				case CItem.PROPERTY_TYPE_RESUME:
					getFighter(m_vfighter, false, false);
					break;
				case CItem.PROPERTY_TYPE_RELIVE:
					getFighter(m_vfighter, false, true);
					break;
				}
				if (m_vfighter.size() > 0)
				{
					// PROPERTY_TARGET_NUM is the target count. Below 1 every candidate is targeted.
					int num = item.m_Apply[CItem.PROPERTY_TARGET_NUM];
					if (num < 1)
					{
						num = m_vfighter.size();
					}
					selFighter(num, 0);
					// CTRL_NOTE with m_selfighter set hands the next keys to ctrlSelTarget, which
					// applies the item.
					changeCtrl(CTRL_NOTE);
				}
				else
				{
					Instance.m_instance.m_GameApp.cmdText(-1, CTool.m_TextInfo[11], null, true,
							0);
					// No valid target: a message is shown and the bag stays open.
					changeCtrl(CTRL_BAG);
				}
			}
		}
		if (result == 3)
		{
			changeCtrl(CTRL_MENU);
		}
	}

	private void ctrlSkillUI()
	{
		int result = m_skillList.update();
		switch (result)
		{
		case 2:
			// Reaching case 2 requires a selected skill, since the cast is used without a null
			// check.
			CItem item = (CItem) m_skillList.m_object;
			// The SKILL_EXPEND cost is paid from get(3) when SKILL_EXPEND_TYPE is EXPEND_MP,
			// otherwise from get(5). drawSkillUI shows the same split.
			boolean mp = item.m_Apply[CItem.SKILL_EXPEND_TYPE] == CItem.EXPEND_MP;
			if (item.m_Apply[CItem.SKILL_EXPEND] > (mp ? m_control.get(3) : m_control.get(5)))
			{
				String str = CTool.m_TextInfo[mp ? 9 : 24];
				Instance.m_instance.m_GameApp.cmdText(-1, str, null, true, 0);
			}
			else
			{
				switch (item.m_Apply[CItem.SKILL_TYPE])
				{
				case CItem.SKILL_TYPE_ATTACK:
					getFighter(m_vfighter, true, false);
					break;
				case CItem.SKILL_TYPE_RESUME:
					getFighter(m_vfighter, false, false);
					break;
				}
				// Skills read their target count from SKILL_TARGET_NUM, not PROPERTY_TARGET_NUM as
				// items do. Below 1 means all candidates.
				int num = item.m_Apply[CItem.SKILL_TARGET_NUM];
				if (num < 1)
				{
					num = m_vfighter.size();
				}
				selFighter(num, 0);
				// As with items, m_selfighter is now set, so the next keys pick targets in
				// ctrlSelTarget.
				changeCtrl(CTRL_NOTE);

			}
			break;
		case 3:
			changeCtrl(CTRL_MENU);
			break;
		}
	}

	private void ctrlShop()
	{
		// Two modes: the quantity picker while m_shopByNum is set, the item list otherwise.
		if (m_shopByNum)
		{
			switch (CInput.getKeyState())
			{
			case CInput.K_UP:
			case CInput.K_DOWN:
			case CInput.K_LEFT:
			case CInput.K_RIGHT:
				// only every third repeat of a held key changes the amount
				m_ud = (byte) (++m_ud % DELAY);
				if (m_ud == 1)
				{
					switch (CInput.getKeyState())
					{
					// K_UP lowers the amount by one, K_DOWN raises it by one, K_LEFT lowers it by
					// ten, K_RIGHT raises it by ten. The amount always stays within 1..m_maxBuyNum.
					case CInput.K_UP:
						if (m_buyNum > 1)
						{
							m_buyNum--;
						}
						break;
					case CInput.K_DOWN:
						if (m_buyNum < m_maxBuyNum)
						{
							m_buyNum++;
						}
						break;
					case CInput.K_LEFT:
						if (m_buyNum > 10)
						{
							m_buyNum -= 10;
						}
						break;
					case CInput.K_RIGHT:
						if (m_buyNum < (m_maxBuyNum - 9))
						{
							m_buyNum += 10;
						}
						break;
					}
				}
				// Arrow keys return before the CInput.Clear below, unlike every other key.
				return;
			case CInput.K_FIRE:
			case CInput.K_SOFT_LEFT:
				// Money must cover the total price.
				if (Instance.m_instance.m_GameApp.m_Money >= (m_buyNum * m_buyItem.m_Price))
				{
					// Paid only after the stock is updated. E.g. price 30 and amount 4 need at
					// least 120 money, and AddMoney then receives -120.
					CResource.setGoods(m_buyItem.m_Index, m_buyNum);
					StringBuffer sb = new StringBuffer();
					sb.append(CTool.m_TextInfo[2]).append(m_buyItem.m_Name).append(m_buyNum).append(
							CTool.m_TextInfo[23]);
					Instance.m_instance.m_GameApp.cmdText(-1, sb.toString(), null, true, 0);
					Instance.m_instance.m_GameApp.AddMoney(-(m_buyNum * m_buyItem.m_Price), false);
					m_shopByNum = false;
				}
				else
				{
					// On too little money the picker stays open, the wait is released and the
					// m_money_msg_idx event is triggered with m_Result 0.
					Instance.m_instance.m_GameApp.m_waitcount--;
					Instance.m_instance.m_GameApp.AddCommand(new String[]
					{ "`103" }, true);
					Instance.m_instance.m_GameApp.m_Result = 0;
					Instance.m_instance.m_GameApp.TriggerEvent(CTool.m_money_msg_idx);
					Instance.m_instance.m_GameApp.AddCommand(new String[]
					{ "`73", CTool.m_TextInfo[17] }, true);

				}
				break;
			case CInput.K_SOFT_RIGHT:

				m_shopByNum = false;
				break;
			}
			// Any non-arrow key resets the repeat counter and consumes the key.
			m_ud = 0;
			CInput.Clear();
		}
		else
		{
			int result = m_ShopView.update();

			if (2 == result)
			{
				if (null == m_ShopView.m_object)
				{
					result = 3;
				}
				else
				{
					m_buyItem = (CItem) m_ShopView.m_object;

					// Only items held fewer than 99 times can be bought. Holding 95 allows amounts
					// 1..4, starting at 1.
					if (m_buyItem.m_Count < 99)
					{

						m_shopByNum = true;
						m_maxBuyNum = (short) (99 - m_buyItem.m_Count);

						m_buyNum = 1;
					}
					else
					{
						// At 99 or more the shop only shows a message and the list stays active.
						Instance.m_instance.m_GameApp.cmdText(-1, CTool.m_TextInfo[16], null, true,
								0);
					}
				}
			}

			if (3 == result)
			{
				m_buyItem = null;
				changeCtrl(CTRL_MENU);
			}
		}
	}

	/**
	 * Action menu. Arrows move a cursor over the 3x4 grid in menuGrid, whose cells hold menu
	 * actions. Confirm runs the selected action.
	 */
	private void ctrlMenu()
	{
		// action is the menu action to show, and fallbackX and fallbackY the cell used when the
		// cursor lands on an empty grid cell. Each direction's fallback cell holds that
		// direction's default action, so cursor and highlight stay in step.
		int tx = 0;
		int ty = 0;
		int action = -1;
		byte fallbackX = 1;
		byte fallbackY = 1;
		// Both menu animations advance every frame the menu is open, whatever key is pressed.
		m_MainMenu.Update(true);
		m_KillAnime.Update(true);
		switch (CInput.getKeyState())
		{			
			case CInput.K_UP:	
				ty = -1;
				action = MENU_ATTACK;
				fallbackX = 1;
				fallbackY = 1;
				break;
			case CInput.K_DOWN:				
				ty = 1;
				action = MENU_BAG;
				fallbackX = 1;
				fallbackY = 3;
				break;
			case CInput.K_LEFT:				
				tx = -1;
				action = MENU_SKILL;
				fallbackX = 0;
				fallbackY = 2;
				break;
			case CInput.K_RIGHT:				
				tx = 1;
				action = MENU_SHOP;
				fallbackX = 2;
				fallbackY = 2;
				break;
			case CInput.K_SOFT_LEFT:
			case CInput.K_FIRE:
				// Confirm acts on the highlighted menu action, not on the cursor cell.
				switch (m_MainMenu.m_CurrentAction)
				{
				case 0:
					if (m_canKill)
					{
						// Kill option: control is dropped, the wait is released and the
						// m_fight_kill_idx event runs instead of a normal turn.
						m_control = null;
						changeCtrl(CTRL_NOTE);
						Instance.m_instance.m_GameApp.m_waitcount--;
						Instance.m_instance.m_GameApp.AddCommand(new String[]
						{ "`103" }, true);
						Instance.m_instance.m_GameApp.TriggerEvent(CTool.m_fight_kill_idx);
						m_KillAnime.SetAnimation(0);

					}
					else
					{
						Instance.m_instance.m_GameApp.cmdText(-1, "无法召唤死神", null, true, 0);
					}
					break;
				case MENU_ATTACK:
					// Attack: candidates are the living ai fighters, and the first is highlighted
					// for ctrlSelTarget.
					getFighter(m_vfighter, true, false);
					selFighter(1, 0);
					changeCtrl(CTRL_NOTE);
					break;
				case MENU_SHOP:
					changeCtrl(CTRL_SHOP);
					break;
				case MENU_BAG:
					// The bag lists kind 1 goods minus those of PROPERTY_TYPE_ADDPRO.
					// removeElementAt(i--) rechecks the element that shifted into slot i.
					Vector goods = new Vector();
					short[] kind =
					{ 1 };
					CResource.getGoodsVector(kind, goods);
					for (int i = 0; i < goods.size(); ++i)
					{
						CItem item = (CItem) goods.elementAt(i);
						if (item.m_Apply[CItem.PROPERTY_TYPE] == CItem.PROPERTY_TYPE_ADDPRO)
						{
							goods.removeElementAt(i--);
						}
					}
					if (goods.size() < 1)
					{
						Instance.m_instance.m_GameApp.cmdText(-1, CTool.m_TextInfo[18], null,
								true, 0);
					}
					else
					{
						// Sorted before display, and the bag opens only when something usable is
						// left.
						CTool.sortItem(goods);
						m_ItemView.setObject(goods);
						changeCtrl(CTRL_BAG);
					}
					break;
				case MENU_SKILL:
					// With no skills at all a message is shown and the menu stays.
					if (m_control.m_skill.size() < 1)
					{
						Instance.m_instance.m_GameApp.cmdText(-1, CTool.m_TextInfo[10], null,
								true, 0);
					}
					else
					{
						// Passive skills (SKILL_TYPE_PASSIVITY) are left out of the battle list.
						Vector vmagic = new Vector();
						CResource.getMagicVector(m_control.m_skill, vmagic);
						for (int i = 0; i < vmagic.size(); ++i)
						{
							CItem item = (CItem) vmagic.elementAt(i);
							if (item.m_Apply[CItem.SKILL_TYPE] == CItem.SKILL_TYPE_PASSIVITY)
							{
								vmagic.removeElementAt(i--);
							}
						}
						if (vmagic.size() < 1)
						{
							Instance.m_instance.m_GameApp.cmdText(-1, CTool.m_TextInfo[11],
									null, true, 0);
							changeCtrl(CTRL_MENU);
						}
						else
						{
							// The list is reset before the filtered skills are loaded.
							m_skillList.reset(true);
							m_skillList.setObject(vmagic);
							changeCtrl(CTRL_SKILL);
						}
					}
					break;
				}
				// Clears the key so the confirm is not read again on the next frame.
				CInput.Clear();
				break;
			case CInput.K_SOFT_RIGHT:
				// Back: the fighter is marked again and CTRL_NOTE waits for the next key, which
				// ctrlSelMine turns back into the menu.
				m_control.m_ssign = true;
				changeCtrl(CTRL_NOTE);
				m_KillAnime.SetAnimation(0);
				break;
		}
		if (tx != 0 || ty != 0)
		{
			// Both axes wrap: x in 0..2, y in 0..3. From the bag cell (1,3), down wraps to (1,0),
			// the kill cell.
			m_menuX += tx;
			if (m_menuX < 0)
				m_menuX = 2;
			if (m_menuX > 2)
				m_menuX = 0;
			m_menuY += ty;
			if (m_menuY < 0)
				m_menuY = 3;
			if (m_menuY > 3)
				m_menuY = 0;
			if (m_menuX == 0 && m_menuY == 0)
			{
				m_MainMenu.SetAnimation(MENU_ATTACK);
			}
			// menu layout grid, -1 marks an empty cell
			short[][] menuGrid =
			{
			{ -1, 0, -1 },
			{ -1, 1, -1 },
			{ 4, -1, 2 },
			{ -1, 3, -1 } };
			if (menuGrid[m_menuY][m_menuX] != -1)
			{
				
				// Landing on a filled cell shows its action. From attack (1,1), left hits the
				// empty (0,1) and falls back to skill at (0,2).
				action = menuGrid[m_menuY][m_menuX];

			}
			else
			{
				
				m_menuX = fallbackX;
				m_menuY = fallbackY;

			}

			m_MainMenu.SetAnimation(action);
			// The kill button shows animation 1 while the kill option is highlighted and 0
			// otherwise.
			int killAction = m_MainMenu.m_CurrentAction == 0 ? 1 : 0;
			if (m_KillAnime.m_CurrentAction != killAction)
				m_KillAnime.SetAnimation(killAction);
			CInput.Clear();
		}
	}

	private void ctrlSelMine()
	{
		int key = CInput.getKeyState();
		// Only K_FIRE reacts here. Process injects K_FIRE when a player's turn starts, so the menu
		// opens at once with the cursor on attack.
		if (key == CInput.K_FIRE)
		{
			changeCtrl(CTRL_MENU);
			m_menuX = 1;
			m_menuY = 1;
			m_control.m_ssign = false;
			m_MainMenu.SetAnimation(MENU_ATTACK);
		}
	}

	private void ctrlSelTarget()
	{
		// Position of the current highlight among the candidates, 0 if it is not found.
		int pos = 0;
		for (int i = 0; i < m_vfighter.size(); ++i)
		{
			Character f = (Character) m_vfighter.elementAt(i);
			if (f.equals(m_selfighter))
			{
				pos = i;
				break;
			}
		}

		switch (CInput.getKeyState())
		{
		case CInput.K_UP:
		case CInput.K_DOWN:
			// Clears every mark, moves one step with wrap-around and re-marks m_selnum candidates.
			// With 4 candidates, up from position 0 goes to 3.
			selectFighter(-3, false);
			if (m_vfighter.size() > 0)
			{
				if (CInput.getKeyState() == CInput.K_UP)
				{
					if (--pos < 0)
					{
						pos = m_vfighter.size() - 1;
					}
				}
				else
				{
					pos++;
					pos %= m_vfighter.size();
				}

			}
			selFighter(m_selnum, pos);
			break;
		case CInput.K_FIRE:
			// The m_selnum targets from pos, without repeats, become the fighter's target list.
			getFighter(m_control.m_vector, m_selnum, pos);

			switch (m_MainMenu.m_CurrentAction)
			{
			case MENU_ATTACK:
			case MENU_SKILL:
				selectFighter(-3, false);
				m_selfighter = null;

				if (m_MainMenu.m_CurrentAction == MENU_ATTACK)
				{
					// Action 1 is a plain attack; action 2 carries the skill index.
					m_control.doAction(1, 0);
				}
				else
				{
					m_control.doAction(2, ((CItem) m_skillList.m_object).m_Index);
				}
				// The turn is used: the head leaves m_speedQueue, the speed bar slides, and
				// Process stops routing input because m_control is null.
				m_speedQueue.del(0);
				m_speedMove = 30;
				m_control = null;
				return;
			case MENU_BAG:
				CItem item = (CItem) m_ItemView.m_object;
				boolean usable = false;
				// Items aimed at the ai side (PROPERTY_TYPE_ATTACK) skip this check. Others need at
				// least one chosen target that canUseItem accepts.
				if (item.m_Apply[CItem.PROPERTY_TYPE] != CItem.PROPERTY_TYPE_ATTACK)
				{
					for (int i = 0; i < m_control.m_vector.size(); ++i)
					{
						Character fighter = (Character) m_control.m_vector.elementAt(i);
						if (fighter.canUseItem(item))
						{
							usable = true;
							break;
						}
					}
				}
				else
				{
					usable = true;
				}
				if (usable)
				{
					selectFighter(-3, false);
					m_selfighter = null;
					// Action 3 applies the item to the chosen targets.
					m_control.doAction(3, item.m_Index);
					// An item with PROPERTY_BOUT zero does not use up the turn. The fighter stays
					// at the head of m_speedQueue and takes control again on the next idle frame.
					if (item.m_Apply[CItem.PROPERTY_BOUT] != 0)
					{
						m_speedQueue.del(0);
						m_speedMove = 30;
					}
					m_control = null;
				}
				else
				{
					// No chosen target can use the item: marks and targets are cleared and the bag
					// reopens with a message.
					selectFighter(-3, false);
					m_selfighter = null;
					m_control.m_vector.removeAllElements();
					Instance.m_instance.m_GameApp.cmdText(-1, CTool.m_TextInfo[11], null, true,
							0);
					changeCtrl(CTRL_BAG);
				}
				break;
			}
			return;
		case CInput.K_SOFT_RIGHT:
			selectFighter(-3, false);
			// Cancel drops the highlight, which also sends the next CTRL_NOTE keys to ctrlSelMine
			// if the menu is left again.
			m_selfighter = null;
			changeCtrl(CTRL_MENU);
			setTipText(m_control.m_name);
			break;
		}
	}

	private void comradeControl()
	{
		// Input is ignored while the message box does not allow control.
		if (Instance.m_instance.m_GameApp.m_MsgBox.canControl())
		{
			switch (m_ctrl)
			{
			case CTRL_NOTE:
				// In CTRL_NOTE a key is handled only when one is pressed, and it is consumed
				// afterwards.
				if (CInput.getKeyState() != 0)
				{
					if (m_selfighter == null)
					{
						ctrlSelMine();
					}
					else
					{
						ctrlSelTarget();
					}
					CInput.Clear();
				}
				break;
			case CTRL_SKILL:
				ctrlSkillUI();
				break;
			case CTRL_BAG:
				ctrlBagUI();
				break;
			case CTRL_SHOP:
				ctrlShop();
				break;
			case CTRL_MENU:
				ctrlMenu();
				break;
			}
		}
	}

	/**
	 * The ai turn. Skills are used round-robin through m_serial. An entry of 0 means a plain
	 * attack (action 1) on a random player fighter; otherwise the skill (action 2) aims at the
	 * side its SKILL_TYPE selects.
	 */
	private void enemyControl(Character control)
	{
		int action = 1;
		int index = 0;
		int target = -1;
		CItem magic = null;

		boolean ai = false;
		if (control.m_skill.size() != 0)
		{
			// m_serial walks the skill list with wrap-around. With 3 entries and m_serial 2, entry
			// 2 is used and m_serial becomes 0.
			index = control.m_skill.at(control.m_serial);
			control.m_serial++;
			control.m_serial %= control.m_skill.size();
			if (index > 0)
			{
				magic = CResource.getItem(index);
				switch (magic.m_Apply[CItem.SKILL_TYPE])
				{
				case CItem.SKILL_TYPE_ATTACK:
					// The assignment inside the call also records the side that getFighter below
					// collects candidates from: attack skills aim at player fighters and resume
					// skills at the ai side.
					target = getRandomTarget(ai = false);
					break;
				case CItem.SKILL_TYPE_RESUME:
					target = getRandomTarget(ai = true);
					break;
				}
				action = 2;
			}
		}
		if (index == 0)
			target = getRandomTarget(ai = false);
		control.m_vector.removeAllElements();
		// SKILL_TARGET_NUM gives how many targets a skill takes. Below 1 it takes every candidate.
		// Targets run consecutively from the random pick.
		int num = action == 2 ? magic.m_Apply[CItem.SKILL_TARGET_NUM] : 1;
		getFighter(m_vfighter, ai, false);
		// Locates the random pick among the candidates, so the consecutive targets start from it.
		int pos = -1;
		for (int i = 0; i < m_vfighter.size(); ++i)
		{
			Character f = (Character) m_vfighter.elementAt(i);
			if (f.m_index == target)
			{
				pos = i;
				break;
			}
		}
		if (num < 1)
			num = m_vfighter.size();
		getFighter(control.m_vector, num, pos);
		control.doAction(action, index);
		// Keeps Process in the busy branch until the action's animations finish.
		m_doing = true;
	}

	private void changeCtrl(byte ctrl)
	{
		// Changing to the current value does nothing, so the tip text is not reset.
		if (m_ctrl != ctrl)
		{

			m_ctrl = ctrl;
			switch (m_ctrl)
			{
			case CTRL_SKILL:
				setTipText(CTool.m_TextInfo[41]);
				break;
			case CTRL_BAG:
				setTipText(CTool.m_TextInfo[39]);
				break;
			case CTRL_SHOP:
				setTipText(CTool.m_TextInfo[40]);
				break;
			case CTRL_MENU:
				// CTRL_MENU requires m_control to be set. CTRL_NOTE and CTRL_GETITEM keep the
				// existing tip.
				setTipText(m_control.m_name);
				break;
			}
			Instance.m_instance.m_GameApp.m_virKey
					.setShowState(m_ctrl == CTRL_MENU ? 0 : 7);
		}
	}

	public void Process()
	{
		int i;
		m_speedTipAni.Update(true);
		// Refills the queue on frame 0 of every four while it holds fewer than 10 entries. With 4
		// fighters and m_speedCurIdx 3, fighter 3 is pushed and the index wraps to 0.
		if (m_speedFrame == 0)
		{
			if (m_speedQueue.size() < 10)
			{
				m_speedQueue.push(m_curSpeedList[m_speedCurIdx++]);
				m_speedCurIdx %= m_curSpeedList.length;
			}
		}

		if (m_speedMove > 0)
		{
			m_speedMove--;
		}
		m_speedFrame++;
		m_speedFrame %= 4;

		// Fighter animations keep running even while the game is stopped.
		for (i = 0; i < m_fighterQueue.size(); ++i)
		{
			((Character) m_fighterQueue.elementAt(i)).AnimeUpdata();
		}

		if (Instance.m_instance.m_GameApp.m_Stoped)
		{
			return;
		}

		// Busy branch: a player is choosing, or something from an earlier action is still
		// animating.
		if (m_control != null || m_doing)
		{
			Instance.m_instance.m_GameApp.m_virKey.setVisible((m_control != null));
			if (m_control != null)
			{

				comradeControl();
			}
			// Recomputed each frame from the fighters and the floating text.
			m_doing = false;

			for (i = 0; i < m_fighterQueue.size(); ++i)
			{
				Character fighter = (Character) m_fighterQueue.elementAt(i);
				fighter.update();
				if (fighter.m_doing)
				{
					m_doing = true;
				}
			}
			if (m_esign)
			{

				m_skillAnime.Update(true);

				checkEffect(m_skillAnime);

			}

			if (m_effect != null)
			{
				m_effect.updata();
			}
			if (m_bGlint)
			{
				m_glintPhase++;
				m_glintPhase %= 4;
			}

			// Each text moves by its x step, its speed drops by 2 and y moves up by the speed.
			// With speed 10 it rises 8, 6, 4, 2, then falls until it passes the screen bottom and
			// is removed.
			if (m_ShowText.size() != 0)
			{
				for (int ii = 0; ii < m_ShowText.size(); ++ii)
				{
					int[] ta = (int[]) m_ShowText.elementAt(ii);
					ta[3] += ta[6];
					ta[5] -= 2;
					ta[4] -= ta[5];
					if (ta[4] > SCREEN_HEIGHT)
					{
						m_ShowText.removeElementAt(ii--);
					}
				}
				m_doing = true;
			}
			// m_stop pairs the m_waitcount changes, so the counter goes up once when activity
			// starts and down once when it ends.
			if (m_doing && !m_stop)
			{

				m_stop = true;
				Instance.m_instance.m_GameApp.m_waitcount++;
			}
			if (!m_doing && m_stop)
			{
				m_stop = false;
				Instance.m_instance.m_GameApp.m_waitcount--;
			}
			if (m_needsort)
			{
				m_needsort = false;
				// Exchange sort by ascending m_y, so fighters lower on screen are painted later
				// and overlap those above.
				for (i = 0; i < m_fighterQueue.size() - 1; ++i)
				{
					for (int j = i; j < m_fighterQueue.size(); ++j)
					{
						Character f_i = (Character) m_fighterQueue.elementAt(i);
						Character f_j = (Character) m_fighterQueue.elementAt(j);
						if (f_i.m_y > f_j.m_y)
						{
							m_fighterQueue.setElementAt(f_i, j);
							m_fighterQueue.setElementAt(f_j, i);
						}
					}
				}
			}
		}
		else
		{
			// Idle branch: nothing animates and nobody is choosing, so deaths, revivals and the
			// next turn are handled here.
			if (m_control == null && !m_doing)
			{
				boolean updatalist = false;
				// The index advances only at the bottom, because a removed ai fighter shifts the
				// next fighter into slot i.
				for (i = 0; i < m_fighterQueue.size();)
				{
					Character fighter = (Character) m_fighterQueue.elementAt(i);

					if (fighter.m_control && fighter.m_dead)
					{
						fighter.m_control = false;

						if (fighter.m_ai)
						{
							// Rewards only count if the level is within 10 of the player average:
							// with average 20, level 10 pays and level 9 does not.
							if (m_levaverage - fighter.get(0) < 11)
							{
								m_exp += fighter.get(14);
								m_gold += fighter.get(13);
								m_fetch += fighter.get(15);
								m_enemycount++;
								m_enemylevel += fighter.get(0);

							}

							// m_item holds pairs of item id and threshold. The item drops when
							// CTool.getRandom(100) is below the threshold.
							for (int j = 0; (fighter.m_item != null) && (j < fighter.m_item.length); j += 2)
							{
								if (CTool.getRandom(100) < fighter.m_item[j + 1])
								{
									CItem item = CResource.getItem(fighter.m_item[j]);
									m_goods.addElement(item);
								}

							}
							fighter.releaseResource();

							m_enemy--;
							m_fighterQueue.removeElementAt(i);
							updatalist = true;
							continue;
						}
						else
						{
							// Dead player fighters stay in the queue with animation 5 and can be
							// revived.
							fighter.setAnime(5);
							m_comrade--;
							updatalist = true;
						}
					}

					// A revived player fighter regains control and animation 0 and is counted
					// again.
					if (!fighter.m_control && !fighter.m_dead)
					{
						fighter.m_control = true;
						if (!fighter.m_ai)
						{
							fighter.setAnime(0);
							m_comrade++;
							updatalist = true;
						}
					}
					i++;
				}
				if (updatalist)
				{
					updateSpeedList();
				}
				// A new turn starts only when m_delaycount is 0.
				if (Instance.m_instance.m_GameApp.m_delaycount == 0)
				{
					if (m_comrade > 0 && m_enemy > 0)
					{
						if (m_speedQueue.size() > 0)
						{
							Character control = (Character) m_speedQueue.at(0);
							if (control.m_ai)
							{
								// An ai turn runs and is popped at once. A player's entry stays at
								// the head until ctrlSelTarget pops it.
								enemyControl(control);
								m_speedQueue.del(0);
								m_speedMove = 30;
							}
							else
							{
								m_control = control;

								m_control.m_ssign = true;
								setTipText(control.m_name);
								// The injected K_FIRE makes ctrlSelMine open the menu on the next
								// frame.
								CInput.SetKey(CInput.K_FIRE);

							}
						}
						m_count = 0;
					}
					else
					{
						// Called again on every idle frame afterwards; m_over guards the one-time
						// part.
						finish();
					}
				}
			}
		}
	}

	public void createEffect(String name)
	{
		m_skillAnime = new CAnimation();
		m_skillAnime.CreateAnime(name);
		// Plays once, and m_curFrame -1 makes checkEffect scan the first frame's markers.
		m_skillAnime.setLoop(1);
		m_curFrame = -1;
	}

	public void checkEffect(CAnimation anime){
		
		// Markers are handled once per frame change, not every tick.
		if(m_curFrame != anime.m_CurrentFrame){
		
			m_curFrame = anime.m_CurrentFrame;
			
			int s = anime.getCurrentFrameRefrencePointCount();
			
			if(s > 0){
			
				int curframe = anime.getSequenceFrame();
				for( int i=0; i<s; i++ ){
				
					int t = anime.getFrameRefrencePointType( curframe,i );
					
					// Types 20 to 28 start a CEffect of that type and release any running one
					// first; type 29 ends it.
					if( t>19 && t<29 ){
						
						if( m_effect!= null ){
							m_effect.Release();
							 m_effect= null;
						}
						m_effect = new CEffect((byte)0,0,t,false,false,0,0);
					}else{
						
						switch(t){
						case 1:   //屏幕抖动
							Instance.m_instance.m_GameApp.m_vibra = true;
							break;
							
						case 9:		//屏幕抖动停止
							Instance.m_instance.m_GameApp.m_vibra = false;
							break;
							
						case 10:		//全屏闪红
							m_curColor = 0xFF0000;
							m_bGlint = true;
							break;
							
						case 11:	//全屏闪白
							m_curColor = 0xFFFFFF;
							m_bGlint = true;
							break;
							
						case 12:		//全屏闪黑
							m_curColor = 0;
							m_bGlint = true;
							break;
							
						case 19:		//停止闪光
							m_bGlint = false;
							m_glintPhase=0;
							break;
							
						case 29:
							if( m_effect != null ){
								m_effect.Release();
								m_effect = null;
							}
							break;	
						}
					}
				}
			}
		}
	}

	private void finish()
	{

		// One-time part: the outcome is fixed, the tip is cleared and the wait released.
		if (!m_over)
		{
			m_over = true;
			setTipText(null);
			Instance.m_instance.m_GameApp.m_waitcount--;

			// The wait is handed back after the lose event, or held for the reward screen of a win.
			if (m_canKill || m_comrade != 0)
			{
				Instance.m_instance.m_GameApp.AddCommand(
						new String[]
						{ "`103" }, true);
			}

			if (m_comrade != 0)
			{
				StringBuffer sb = new StringBuffer();
				// Each dropped item is added once, and repeated drops appear as separate entries.
				for (int j = 0; j < m_goods.size(); j++)
				{
					CItem item = (CItem) m_goods.elementAt(j);
					CResource.setGoods(item.m_Index, 1);
				}
				Instance.m_instance.m_GameApp.AddMoney(m_gold, false);
				Instance.m_instance.m_GameApp.AddFetch(m_fetch, false);
				if (m_goods.size() > 0)
				{
					m_getItemList.setObject(m_goods);
				}
				for (int i = 0; i < m_fighterQueue.size(); ++i)
				{
					Character f = (Character) m_fighterQueue.elementAt(i);
					// Every living player fighter receives the whole m_exp total through set(14,
					// ...), not a share of it.
					if (!f.m_ai && m_exp > 0 && !f.m_dead)
					{
						f.set(14, m_exp, false);
						int e;
						// Levels up repeatedly while getNextExp stays below 1, so one large gain
						// can give several levels. The m_levelup flag also makes ReleaseResource
						// refill HP and MP.
						while ((e = CTool.getNextExp(f)) < 1)
						{
							if (Instance.m_instance.m_GameApp.LevelUp(f, e))
							{
								f.m_levelup = true;
							}
						}
						if (f.m_levelup)
						{
							sb.delete(0, sb.length());
							sb.append(f.m_name).append(CTool.m_TextInfo[6]);
							Instance.m_instance.m_GameApp.AddCommand(new String[]
							{ "`73", sb.toString() }, true);
						}
					}
				}
			}
			else
			{
				if (m_canKill)
				{
					Instance.m_instance.m_GameApp.TriggerEvent(CTool.m_fight_lose_idx);
				}
				else
				{
					Instance.m_instance.m_GameApp.AddCommand(new String[]
					{ "`9", "9", "1", "1", "1" }, true);
					Instance.m_instance.m_GameApp.AddCommand(
							new String[]
							{ "`37", "2" }, true);
				}

				Instance.m_instance.m_GameApp.AddCommand(
						new String[]
						{ "`73", CTool.m_TextInfo[8] }, true);
			}
			// 1 for a win, 0 for a loss.
			Instance.m_instance.m_GameApp.m_Result = (m_comrade > 0) ? 1 : 0;
		}
		else if (m_comrade != 0)
		{
			// After a win, later calls open the reward panel, whose confirm releases the wait and
			// runs the m_FightLastID event.
			if (m_ctrl == CTRL_NOTE)
			{
				m_ctrl = CTRL_GETITEM;
			}
			if (m_ctrl == CTRL_GETITEM)
			{
				if (m_getItemList.update() == 2)
				{
					Instance.m_instance.m_GameApp.m_waitcount--;

					if (m_FightLastID != 0)
					{
						Instance.m_instance.m_GameApp.TriggerEvent(m_FightLastID);
					}

					Instance.m_instance.m_GameApp.AddCommand(new String[]
					{ "`9", "9", "1", "1", "1" }, true);
					Instance.m_instance.m_GameApp.AddCommand(new String[]
					{ "`37", "2" }, true);
				}
			}
		}
	}

	private void drawSkillUI(Graphics g)
	{
		CTool.drawRectEx(g, m_UIAnime, FRAME_OTHER, UI_TIP_NUM);
		drawTipBar(g);
		CTool.drawRectEx(g, m_UIAnime, FRAME_SKILL_LIST, UI_SKILL_COLLIDE_SIZE);

		m_skillList.paint(g);// 绘制技能列表

		short[] collide;

		CItem item = (CItem) m_skillList.m_object;
		collide = CTool.getCollideInfo(m_UIAnime, FRAME_SKILL_LIST, UI_SKILL_EXPEND_TIP);
		// Sprite frame 1 for anger costs, 0 otherwise.
		m_ExpendPic.DrawSprite(g, collide[0], collide[1],
				item.m_Apply[CItem.SKILL_EXPEND_TYPE] == CItem.EXPEND_ANGER ? 1 : 0);
		collide = CTool.getCollideInfo(m_UIAnime, FRAME_SKILL_LIST, UI_SKILL_MP_TIP);
		StringBuffer sb = new StringBuffer();
		// Shows cost over the current value, e.g. "12/40" for a 12-point skill with 40 available.
		sb.append(item.m_Apply[CItem.SKILL_EXPEND]).append("/").append(
				m_control.get(item.m_Apply[CItem.SKILL_EXPEND_TYPE] == CItem.EXPEND_ANGER ? 5 : 3));

		// Centred vertically: the top offset is half of the box height minus the digit height.
		CTool.drawNumber(g, CTool.m_smallNumPic1, sb.toString(), collide[0], collide[1]
				+ ((collide[3] - (CTool.m_smallNumPic1.m_ClipHeight) >> 1)), true);

	}

	private void drawSpeedBar(Graphics g, short[] collide)
	{
		if (m_comrade < 1 || m_enemy < 1)
			return;

		// Icons are drawn right to left, 30 apart, shifted left by m_speedMove. Right after a pop,
		// the remaining icons start where they were and slide one pixel per frame back into place.
		int x = (collide[0] + collide[2]) - m_speedMove;
		for (int i = 0; i < m_speedQueue.size(); i++)
		{
			((Character) m_speedQueue.at(i)).m_speedTipAnime.Render(g, x, collide[1]);
			x -= 30;
		}
		m_speedTipAni.Render(g, collide[0] + collide[2], collide[1]);

	}

	private void drawBagUI(Graphics g)
	{
		CTool.drawRectEx(g, m_UIAnime, FRAME_BAG_LIST, UI_BAG_COLLIDE_SIZE);
		m_ItemView.paint(g);
	}

	private void drawShopUI(Graphics g)
	{

		CTool.drawRectEx(g, m_UIAnime, FRAME_SHOP_LIST, UI_SHOP_COLLIDE_SIZE);
		m_ShopView.paint(g);
		short[] collide = CTool.getCollideInfo(m_UIAnime, FRAME_SHOP_LIST, UI_SHOP_MONEY_TIP);
		String str = Integer.toString(Instance.m_instance.m_GameApp.m_Money);

		// Text width counts 6 per character minus 1 per gap: "1500" gives 24 - 3 = 21, centred in
		// the box.
		CTool.drawNumber(g, CTool.m_smallNumPic1, str, collide[0]
				+ ((collide[2] - (str.length() * 6 - (str.length() - 1))) >> 1),
				collide[1], true);
		if (m_shopByNum)
		{

			// The extra collisions of the picker frame are filled as rectangles, with each
			// collision's type as the fill value.
			int csize = m_UIAnime.getFrameCollisionCount(FRAME_SHOP_BUY_NUM);

			for (int i = UI_SHOP_BUY_COLLIDE_SIZE; i < csize; ++i)
			{
				collide = CTool.getCollideInfo(m_UIAnime, FRAME_SHOP_BUY_NUM, i);
				CTool.FillRect(g, m_UIAnime.getCollidesType(FRAME_SHOP_BUY_NUM, i), collide[0],
						collide[1], collide[2], collide[3]);
			}
			m_UIAnime.drawFrame(g, FRAME_SHOP_BUY_NUM, 240, 160);
			StringBuffer sb = new StringBuffer();
			collide = CTool.getCollideInfo(m_UIAnime, FRAME_SHOP_BUY_NUM, UI_SHOP_BUY_ITEMNAME);
			sb.append(CTool.m_TextInfo[35]).append(m_buyItem.m_Name);
			str = sb.toString();
			CTool.drawString(g, str, collide[0] + ((collide[2]- CTool.getStringWidth(str)) >> 1) ,
					collide[1]);

			sb.delete(0, sb.length());
			// Shows the amount against the maximum, e.g. "3/96", and below it the total price of
			// that amount.
			sb.append(m_buyNum).append('/').append(m_maxBuyNum);
			collide = CTool.getCollideInfo(m_UIAnime, FRAME_SHOP_BUY_NUM, UI_SHOP_BUY_NUM);
			CTool.drawNumber(g, CTool.m_smallNumPic1, sb.toString(), collide[0] + ((collide[2]
					- (sb.length() * 6 - (sb.length() - 1))) >> 1),
					collide[1], true);

			collide = CTool.getCollideInfo(m_UIAnime, FRAME_SHOP_BUY_NUM, UI_SHOP_BUY_MONEY);
			str = Integer.toString((m_buyItem.m_Price * m_buyNum));
			CTool.drawNumber(g, CTool.m_smallNumPic1, str, collide[0]
					+ ((collide[2] - (str.length() * 6 - (str
							.length() - 1))) >> 1), collide[1], true);
		}

	}

	private void drawTipBar(Graphics g)
	{
		if (m_TipText != null)
		{
			short[] collide = CTool.getCollideInfo(m_UIAnime, FRAME_OTHER, UI_TIP_COL_IDX);
			g.setColor(CTool.m_COLOR_C);

			CTool.drawString(g, m_TipText, collide[0]
					+ ((collide[2] - m_TipTextW) >> 1), collide[1]);
		}
		drawSpeedBar(g, CTool.getCollideInfo(m_UIAnime, FRAME_OTHER, UI_PROCESS_COL_IDX));
	}

	private void drawSelCharacter(Graphics g)
	{
		// A fighter being targeted takes precedence over the acting fighter.
		Character curfighter = m_control;
		if (m_selfighter != null)
		{
			curfighter = m_selfighter;
		}
		int uiframe = FRAME_OTHER;
		int uihp = ENEMY_HP_POINT_IDX;
		g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		if (curfighter != null)
		{

			CTool.drawRectEx(g, m_UIAnime, FRAME_BACK, 0);

			int point_idx;
			// ai fighters use the enemy frame, which shows only the HP bar and the head.
			if (curfighter.m_ai)
			{
				uiframe = FRAME_ENEMY;
				point_idx = ENEMY_HEAD_POINT_IDX;
				uihp = ENEMY_HP_POINT_IDX;
			}
			else
			{
				uiframe = FRAME_MINE;
				point_idx = MINE_HEAD_POINT_IDX;

			}
			short[] RefrencePoint = CTool.getRefrencePointInfo(m_UIAnime, uiframe, point_idx);
			g.drawImage(curfighter.m_bigHeadImg, RefrencePoint[0], RefrencePoint[1],
					33);
			m_UIAnime.drawFrame(g, uiframe, 240, 160);
		}
		drawTipBar(g);
		if (curfighter != null)
		{

			short[] RefrencePoint = CTool.getRefrencePointInfo(m_UIAnime, uiframe, uihp);

			CTool.drawBar(g, m_HpMpPic[0], RefrencePoint[0], RefrencePoint[1], curfighter.get(1),
					curfighter.get(2), m_HpMpPic[0].getWidth());
			short[] collide = CTool.getCollideInfo(m_UIAnime, uiframe, MINE_HP_COL_IDX);
			StringBuffer sb = new StringBuffer();
			sb.append(curfighter.get(1)).append("/").append(curfighter.get(2));

			int len = ((collide[2] - (sb.length() * 6 - (sb
					.length() - 1))) >> 1);
			// Clamped so text wider than its box starts at the box edge instead of left of it.
			len = len < 0 ? 0 : len;
			CTool.drawNumber(g, CTool.m_smallNumPic1, sb.toString(), collide[0] + len, collide[1],
					true);
			if (uiframe == FRAME_MINE)
			{
				sb.delete(0, sb.length());
				RefrencePoint = CTool.getRefrencePointInfo(m_UIAnime, uiframe, MINE_MP_POINT_IDX);
				// Player fighters also show get(3) against get(4) and get(5) against get(6).
				CTool.drawBar(g, m_HpMpPic[1], RefrencePoint[0], RefrencePoint[1], curfighter
						.get(3), curfighter.get(4), m_HpMpPic[1].getWidth());
				collide = CTool.getCollideInfo(m_UIAnime, FRAME_MINE, MINE_MP_COL_IDX);
				sb.append(curfighter.get(3)).append("/").append(curfighter.get(4));
				len = ((collide[2] - (sb.length() * 6 - (sb
						.length() - 1))) >> 1);

				len = len < 0 ? 0 : len;

				CTool.drawNumber(g, CTool.m_smallNumPic1, sb.toString(), collide[0] + len,
						collide[1], true);

				RefrencePoint = CTool
						.getRefrencePointInfo(m_UIAnime, uiframe, MINE_ANGER_POINT_IDX);
				CTool.drawBar(g, m_HpMpPic[2], RefrencePoint[0], RefrencePoint[1], curfighter.get(5),
						curfighter.get(6), m_HpMpPic[2].getWidth());
				sb.delete(0, sb.length());
				collide = CTool.getCollideInfo(m_UIAnime, FRAME_MINE, MINE_ANGER_COL_IDX);
				sb.append(curfighter.get(5)).append("/").append(curfighter.get(6));
				len = (collide[2] - (sb.length() * 6 - (sb.length() - 1))) >> 1;
				len = len < 0 ? 0 : len;
				CTool.drawNumber(g, CTool.m_smallNumPic1, sb.toString(), collide[0] + len,
						collide[1], true);
			}
		}
	}


	private void drawText(Graphics g)
	{
		if (m_ShowText.size() != 0)
		{
			g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			for (int i = 0; i < m_ShowText.size(); ++i)
			{
				int[] ta = (int[]) m_ShowText.elementAt(i);
				// HP entries with variant 1 use the m_violePic digits and the TEXT_VIOLE suffix.
				switch (ta[1])
				{
				case TEXT_HP:
					if (ta[2] == 1)
					{
						drawNumber(g, m_violePic, ta[0], ta[3], ta[4],TEXT_VIOLE ,ta[6]>-1);
						
					}
					else
					{
						drawNumber(g, m_HpPic, ta[0], ta[3], ta[4],TEXT_HP ,ta[6]>-1);
						
					}
					
					break;
				case TEXT_MP:
					drawNumber(g, m_MpPic, ta[0], ta[3], ta[4],TEXT_MP,ta[6]>-1);
					break;
				case TEXT_ANGER:					
					drawNumber(g, m_violePic, ta[0], ta[3], ta[4],TEXT_ANGER ,ta[6]>-1);
					break;
				}
			}
		}
	}

	private void drawGetItemUI(Graphics g)
	{
		CTool.drawRectEx(g, m_UIAnime, FRAME_GETITEM, UI_GETITEM_COLLIDE_SIZE);
		g.setColor(CTool.m_COLOR_C);
		short[] collide = CTool.getCollideInfo(m_UIAnime, FRAME_GETITEM, UI_GETITEM_TEXT);
		CTool.drawString(g, CTool.m_TextInfo[7], collide[0], collide[1]);
		// Lines go down by Info.CHAR_HEIGHT or by the name image height for each living fighter.
		collide[1] += Info.CHAR_HEIGHT;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < m_fighterQueue.size(); ++i)
		{
			Character fighter = (Character) m_fighterQueue.elementAt(i);
			if (!fighter.m_dead)
			{
				m_NameImg.DrawSprite(g, collide[0], collide[1], fighter.getExPro(0));
				// Each living fighter is shown with the whole m_exp, matching what finish gives
				// each of them.
				CTool.drawNumber(g, CTool.m_smallNumPic2, Integer.toString(m_exp), collide[0]
						+ m_NameImg.m_ClipWidth, collide[1] + (m_NameImg.m_ClipHeight - 7 >> 1),
						true);
				collide[1] += m_NameImg.m_ClipHeight;
			}
		}
		CTool.drawString(g, CTool.m_TextInfo[45], collide[0], collide[1]);
		collide[1] += Info.CHAR_HEIGHT;
		sb.append(m_gold).append("\\d ");

		if (m_fetch > 0)
		{
			sb.append(m_fetch).append("\\e");
		}
		CTool.drawString(g, sb.toString(), collide[0], collide[1]);
		collide[1] += Info.CHAR_HEIGHT;
		sb.delete(0, sb.length());
		if (m_goods.size() > 0)
		{

			// The list follows the text above it, so its position moves with the number of
			// fighters shown.
			m_getItemList.setY(collide[1]);
			m_getItemList.setRollY(collide[1]);

			m_getItemList.paint(g);
		}

	}

	public void paint(Graphics g)
	{

		// m_nframe only cycles 0..3 here.
		m_nframe++;
		m_nframe %= 4;

		g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		// m_glintPhase cycles 0..3 in Process, so the flash colour shows for two frames and the
		// background for the next two.
		if (m_bGlint && (m_glintPhase >> 1) == 0)
		{
			g.setColor(m_curColor);
			g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		}
		else
		{
			g.drawImage(m_backImg, 0, 0, 18);
		}
		
		// Painted in m_fighterQueue order, which Process keeps sorted by y.
		for (int i = 0; i < m_fighterQueue.size(); ++i)
		{
			((Character) m_fighterQueue.elementAt(i)).paint(g);
		}

		if (m_esign && m_effect_center)
		{
			m_skillAnime.Render(g, 240, 160);

		}
		if (m_effect != null)
		{
			m_effect.Render(g);
		}
		
		// Full-screen panels for bag, shop and skill hide the status area and floating numbers.
		if (m_ctrl != CTRL_BAG && m_ctrl != CTRL_SHOP && m_ctrl != CTRL_SKILL)
		{
			CTool.drawRectEx(g, m_UIAnime, FRAME_OTHER, UI_TIP_NUM);
			drawSelCharacter(g);
			drawText(g);
		}
		switch (m_ctrl)
		{
		case CTRL_SKILL:
			drawSkillUI(g);
			break;
		case CTRL_BAG:
			drawBagUI(g);
			break;
		case CTRL_SHOP:
			drawShopUI(g);
			break;
		case CTRL_MENU:
			CTool.drawRectEx(g, m_MainMenu, FRAME_MAINMENU_OKCANCEL, COLLIDE_MAINMENU_NUM);
			m_MainMenu.Render(g, 240, 160);
			// The kill button is drawn at its stored offset from the same 240,160 origin as the
			// menu.
			m_KillAnime.Render(g, m_KillAnime.m_X + 240, m_KillAnime.m_Y + 160);
			break;
		case CTRL_GETITEM:
			drawGetItemUI(g);
			break;
		}

		++m_count;
	}
	
	private void drawNumber(Graphics g, CBaseImage img, int val, int x, int y, int ex , boolean left){
	
		String str = Integer.toString(Math.abs(val));
		int length = 0;
		int i;
		// Builds sprite frame indices: 10 or 11 for the sign, then one per digit. -35 as TEXT_HP
		// gives 11, 3, 5.
		if( val != 0 )length += str.length()+1;
		else if( ex == TEXT_HP ) length += 3;
		if( ex == TEXT_VIOLE ) length+=2;
		if( length != 0 ){
			
			byte[] ta = new byte[length];
			i = 0;
			if( val != 0 ){
				
				ta[i++] = (byte)(val<0 ? 11 : 10);
				for( int j=0; j<str.length(); j++ )
					ta[i++] = (byte)((str.charAt(j)-'0'));
			}
			
			// TEXT_VIOLE adds frames 12 and 13. A zero TEXT_HP value draws only 12, 13, 14, and
			// other zero values draw nothing.
			if( ex == TEXT_VIOLE ){
				ta[i++] = 12;
				ta[i++] = 13;
			}else if( val == 0 && ex == TEXT_HP ){
				ta[i++] = 12;
				ta[i++] = 13;
				ta[i++] = 14;
			}
			
			if (null != ta)
			{
				// With left set, frames are drawn left to right from x; otherwise in reverse order
				// leftwards, so the text ends at x.
				int oper = left ? 1 : -1;
				for( i=0; i<ta.length; i++ ){
					img.DrawSprite(g,x,y,left ? ta[i] : ta[ta.length-(i+1)]);
					x += img.m_ClipWidth*oper;
				}
			}
		}
	}
	

	/**
	 * 触摸事件
	 * 
	 * @param cx
	 *            int x坐标
	 * @param cy
	 *            int y坐标
	 */
	public void pointerPressed(int cx, int cy)
	{

		switch (m_ctrl)
		{
		case CTRL_NOTE:
			// Outside target picking, a tap acts like K_FIRE, which opens the menu through
			// ctrlSelMine.
			if (m_selfighter == null)
			{
				CInput.SetKey(CInput.K_FIRE);
			}
			break;
		case CTRL_SKILL:
			TouchSkill(cx, cy);
			break;
		case CTRL_BAG:
			TouchBag(cx, cy);
			break;
		case CTRL_SHOP:
			TouchShop(cx, cy);
			break;
		case CTRL_MENU:
			TouchMenu(cx, cy);
			break;
		case CTRL_GETITEM:
			TouchGetItem(cx,cy);
			break;
		}
	}

	private void TouchGetItem(int cx, int cy)
	{
		short[] rect = CTool.getCollideInfo(m_UIAnime, FRAME_GETITEM, 0);
		if (CTool.isInRect(cx, cy, rect))
		{
			// A tap inside the panel that the list does not consume acts as K_FIRE.
			if (!m_getItemList.pointerPressed(cx, cy))
			{
				if (CTool.isInRect(cx, cy, rect))
				{
					CInput.SetKey(CInput.K_FIRE);
				}
			}
		}		
	}

	private void TouchSkill(int cx, int cy)
	{

		// Collision boxes from UI_SKILL_OK on are buttons: OK sends K_FIRE and the next one sends
		// K_SOFT_RIGHT.
		for (int i = UI_SKILL_OK; i < UI_SKILL_COLLIDE_SIZE; i++)
		{
			short[] rect = CTool.getCollideInfo(m_UIAnime, FRAME_SKILL_LIST, i);
			if (CTool.isInRect(cx, cy, rect))
			{
				CInput.SetKey(i == UI_SKILL_OK ? CInput.K_FIRE : CInput.K_SOFT_RIGHT);
				return;
			}
		}
		m_skillList.pointerPressed(cx, cy);
	}

	private void TouchBag(int cx, int cy)
	{
		// UI_BAG_OK sends K_FIRE and UI_BAG_CANCEL sends K_SOFT_RIGHT. Other taps go to the item
		// view.
		for (int i = UI_BAG_OK; i < UI_BAG_COLLIDE_SIZE; i++)
		{
			short[] rect = CTool.getCollideInfo(m_UIAnime, FRAME_BAG_LIST, i);
			if (CTool.isInRect(cx, cy, rect))
			{
				CInput.SetKey(i == UI_BAG_OK ? CInput.K_FIRE : CInput.K_SOFT_RIGHT);
				return;
			}
		}
		m_ItemView.pointerPressed(cx, cy);
	}

	private void TouchShop(int cx, int cy)
	{
		if (!m_shopByNum)
		{
			// Shop list: the OK and CANCEL boxes become keys, and other taps go to the shop view.
			for (int i = UI_SHOP_OK; i < UI_SHOP_COLLIDE_SIZE; i++)
			{
				short[] rect = CTool.getCollideInfo(m_UIAnime, FRAME_SHOP_LIST, i);
				if (CTool.isInRect(cx, cy, rect))
				{
					CInput.SetKey(i == UI_SHOP_OK ? CInput.K_FIRE : CInput.K_SOFT_RIGHT);
					return;
				}
			}
			m_ShopView.pointerPressed(cx, cy);
		}
		else
		{
			switch (CTool.checkInRect(m_UIAnime, cx, cy, FRAME_SHOP_BUY_NUM, new byte[]
			{ UI_SHOP_BUY_UP, UI_SHOP_BUY_DOWN, UI_SHOP_BUY_OK, UI_SHOP_BUY_CANCEL }))
			{
			// The UP button injects K_UP, which ctrlShop maps to lowering the amount by one, and
			// DOWN raises it.
			case UI_SHOP_BUY_UP:
				CInput.SetKey(CInput.K_UP);
				break;
			case UI_SHOP_BUY_DOWN:
				CInput.SetKey(CInput.K_DOWN);
				break;
			case UI_SHOP_BUY_OK:
				CInput.SetKey(CInput.K_FIRE);
				break;
			case UI_SHOP_BUY_CANCEL:
				CInput.SetKey(CInput.K_SOFT_RIGHT);
				break;

			}
		}
	}

	private void TouchMenu(int cx, int cy)
	{
		// The four boxes of the menu back frame map to actions 1..4, so box 0 is attack. The
		// action is set and confirmed at once.
		for (int i = 0; i < 4; i++)
		{
			short[] rect = CTool.getCollideInfo(m_MainMenu, FRAME_MAINMENU_MENU_BACK, i);
			if (CTool.isInRect(cx, cy, rect))
			{
				m_MainMenu.SetAnimation(i + 1);
				m_KillAnime.SetAnimation(0);
				CInput.SetKey(CInput.K_FIRE);
				return;
			}
		}

		short[] rect = CTool.getCollideInfo(m_KillAnime, 0, 0,
				false);

		// The kill box is offset by the menu back frame's first reference point plus the 240,160
		// origin.
		rect[0] += m_MainMenu.getFrameRefrencePointX(FRAME_MAINMENU_MENU_BACK,
				MENU_ATTACK - 1)
				+ 240;

		rect[1] += m_MainMenu.getFrameRefrencePointY(FRAME_MAINMENU_MENU_BACK,
				MENU_ATTACK - 1)
				+ 160;

		if (CTool.isInRect(cx, cy, rect))
		{
			CInput.SetKey(CInput.K_FIRE);
			m_KillAnime.SetAnimation(1);
			// Highlights the kill option so the injected K_FIRE confirms it in ctrlMenu.
			m_MainMenu.SetAnimation(0);
		}
		else
		{
			switch (CTool.checkInRect(m_MainMenu, cx, cy, FRAME_MAINMENU_OKCANCEL, new byte[]
			{ COLLIDE_MAINMENU_OK, COLLIDE_MAINMENU_CANCEL }))
			{
			case COLLIDE_MAINMENU_OK:
				// OK sends K_SOFT_LEFT, which ctrlMenu handles like K_FIRE. CANCEL sends
				// K_SOFT_RIGHT.
				CInput.SetKey(CInput.K_SOFT_LEFT);
				break;

			case COLLIDE_MAINMENU_CANCEL:
				CInput.SetKey(CInput.K_SOFT_RIGHT);
			default:
				break;
			}

		}
	}
}
