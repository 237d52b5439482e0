/*
 * Runs the game's menu overlay as a state machine on m_curFrame, whose values are frame indices in
 * the UI animation loaded from layout "903". start() builds the resources for the screen
 * m_curFrame already names, updata() reads one key state per call and moves between frames through
 * setUIFrame, paint() draws the current frame, and end() frees what start built and returns to
 * FRAME_NATURAL. start and end raise and lower m_waitcount and m_StopCount together, and updata
 * and pointerPressed act only while m_waitcount is 1. Touch handlers find the tapped collide
 * rectangle and mostly inject key codes with CInput.SetKey, which the next updata consumes.
 */
package com.lordavel.Other;

import com.game.Engine.Framework;
import com.game.Engine.Graphics;
import com.game.Engine.Image;
import com.game.Engine.Midlet;
import com.tencent.webnet.WebNetInterface;

import java.util.Vector;

/**
 * One instance serves the game app; m_running tells paint whether to draw an open menu or only the
 * natural-state icon, and canControl reports the reverse.
 */
public class S_CUI {
	/**
	 * Frame indices into m_UIAnime: each value is passed straight to drawFrame, drawRectEx and
	 * getCollideInfo and also serves as the state held in m_curFrame, so every value must match
	 * the frame order in the layout data.
	 */
	static final byte FRAME_MSG_BACK = 0;
	static final byte FRAME_MSG_BACK2 = 1;
	static final byte FRAME_BACK = 2;
	static final byte FRAME_PRO_BACK = 3;
	static final byte FRAME_PRO_BASE = 4;
	static final byte FRAME_PRO_ARM = 5;
	static final byte FRAME_PRO_EQUIP = 6;
	static final byte FRAME_PRO_CHANGE = 7;
	static final byte FRAME_PRO_DEPUS = 8;
	static final byte FRAME_TIP_UPGRADE = 9;
	static final byte FRAME_BAG_BACK = 10;
	static final byte FRAME_BAG_ARM = 11;
	static final byte FRAME_BAG_PROPERTY = 12;
	static final byte FRAME_BAG_SPECIAL = 13;
	static final byte FRAME_BAG_ARM_VIEW = 14;
	static final byte FRAME_BAG_PROPERTY_VIEW = 15;
	static final byte FRAME_BAG_SPECIAL_VIEW = 16;
	static final byte FRAME_BAG_ARM_EQUIP = 17;
	static final byte FRAME_BAG_ARM_SALE = 18;
	static final byte FRAME_BAG_PRO_USE = 19;
	static final byte FRAME_BAG_PRO_SALE = 20;
	static final byte FRAME_BAG_SALE = 21;
	static final byte FRAME_BAG_SELECT = 22;
	static final byte FRAME_BAG_SELECT_CHARACTER_INFO = 23;
	static final byte FRAME_MAGIC_BACK = 24;
	static final byte FRAME_MAGIC_VIEW = 25;
	static final byte FRAME_MAGIC_UPGRADE = 26;
	static final byte FRAME_PSYCHIC_BACK = 27;
	static final byte FRAME_PSYCHIC_INFO = 28;
	static final byte FRAME_PSYCHIC_NOUGHT = 29;
	static final byte FRAME_PSYCHIC_SELECT = 30;
	static final byte FRAME_TASK_BACK = 31;
	static final byte FRAME_MAIN_TASK = 32;
	static final byte FRAME_LATERAL_TASK = 33;
	static final byte FRAME_TASK_INTRO = 34;
	static final byte FRAME_SYSTEM = 35;
	static final byte FRAME_NATURAL = 36;
	static final byte FRAME_SHOP_FRAME = 37;
	static final byte FRAME_SHOP_BUY = 38;
	static final byte FRAME_SAVE = 39;
	static final byte FRAME_LOAD = 40;
	static final byte FRAME_SELBAR = 41;
	static final byte FRAME_SOUND = 42;
	static final byte FRAME_HELP = 43;
	static final byte FRAME_ABOUT = 44;
	/**
	 * Each icon group is three consecutive frames: the plain one, then two blink frames picked as
	 * base1 + (m_frame >> 1). With m_frame in 0..3 that gives base1, base1, base2, base2, so each
	 * group must keep this order.
	 */
	static final byte FRAME_ICON_CURSOR = 45;
	static final byte FRAME_ICON_CURSOR1 = 46;
	static final byte FRAME_ICON_CURSOR2 = 47;
	static final byte FRAME_ICON_ARROW = 48;
	static final byte FRAME_ICON_ARROW1 = 49;
	static final byte FRAME_ICON_ARROW2 = 50;
	static final byte FRAME_BAG_ARROW = 51;
	static final byte FRAME_BAG_ARROW1 = 52;
	static final byte FRAME_BAG_ARROW2 = 53;
	static final byte FRAME_TASK_ARROW = 54;
	static final byte FRAME_TASK_ARROW1 = 55;
	static final byte FRAME_TASK_ARROW2 = 56;

	/**
	 * Animation tick stepped once per updata call and wrapped to 0..DELAY. Code uses m_frame >> 1,
	 * which is 0 or 1, both to pick a blink frame and to nudge the arrow image by one pixel.
	 */
	private byte m_frame;
	/**
	 * Countdown set to 15 after an item is used in FRAME_BAG_SELECT. While it runs ctrlBagSel
	 * ignores keys, and reaching 0 switches to FRAME_BAG_PROPERTY_VIEW.
	 */
	private byte m_ctrlDelay;
	/**
	 * Ticks left before horizontal scrolling starts; updateStrPos sets it to 30.
	 */
	private byte m_rollDelay;
	/**
	 * Horizontal offset added to x when drawing item info or task award text; the ctrl methods
	 * lower it by 2 per tick and wrap it back to the text box width.
	 */
	private short m_rollStrPos;
	/**
	 * Pixel width of the text being scrolled. A value of 0 turns horizontal scrolling off, which
	 * updateStrPos sets for an empty equip slot or an award that fits its box.
	 */
	private short m_rollStrw;
	/**
	 * Screen shown now, FRAME_NATURAL while closed. It selects the branch taken in paint, updata,
	 * pointerPressed, start and end; setUIFrame changes it while open and end resets it.
	 */
	private byte m_curFrame = FRAME_NATURAL;
	/**
	 * Selected equipment slot on the profile screens (0 up to CTool.m_MAXEQUIP - 1) or selected
	 * row 0..5 on the system menu; updateView(3) also reads it as the arming type to list.
	 */
	private short m_curSel;
	private CGameApp m_GameApp;
	public CAnimation m_UIAnime;
	private boolean m_running;
	/**
	 * The five tab top frames in the order of COLLIDE_BACK_PRO..COLLIDE_BACK_TASK (0..4), so
	 * m_frameSqueueSel indexes both this array and the tab rectangles. Shared screens such as
	 * FRAME_TIP_UPGRADE and FRAME_MAGIC_UPGRADE read the entry at m_frameSqueueSel to learn which
	 * tab opened them.
	 */
	private byte[] m_frameSqueue;
	private byte m_frameSqueueSel;
	/**
	 * Arrow image loaded in start and removed in end, whatever screen is open.
	 */
	private Image m_Arrow;
	/**
	 * m_BagFrameSqueue, m_BagCollideFrame and m_BagViewSqueue are parallel three-entry arrays
	 * indexed by m_BagFrameSel: 0 arms, 1 property, 2 special. They give the sub-tab frame, its
	 * tab rectangle on FRAME_BAG_BACK and its item-view frame; m_BagViewAry uses the same index.
	 */
	private byte[] m_BagFrameSqueue;
	private byte m_BagFrameSel;
	private byte[] m_BagCollideFrame;
	private byte[] m_BagViewSqueue;
	/**
	 * Character slot 0..2 where selFighter starts marking targets; it ends up on the first
	 * non-null marked slot.
	 */
	private byte m_useProSel;
	/**
	 * Eight stat changes computed by calculate, created on first use and dropped in end;
	 * drawUpgrade shows entry i at collide COLLIDE_TIP_UPGRADE_HP + i.
	 */
	private int[] m_UpgradeInfo;

	/**
	 * Bar images for the HP, MP and experience rows, in that order, loaded from system/20,
	 * system/21 and system/23.
	 */
	private Image[] m_HpMpImg;
	/**
	 * Name strip cut into 49 by 13 clips; the clip index comes from getExPro(0) of the character
	 * drawn.
	 */
	private CBaseImage m_NameImg;
	/**
	 * Up to three party members. start puts the first character with getPro(2) below 21 in slot 0
	 * and the others, in list order, in slots 1 and 2; unused slots stay null and loops over the
	 * array skip them.
	 */
	private Character[] m_c;
	/**
	 * Head images parallel to m_c, loaded with the character's m_proData.m_Elist[1] as the
	 * resource name; end removes the same names.
	 */
	private Image[] m_headImg;
	/**
	 * Icon view of arming items that fit slot m_curSel, filled by updateView(3) and shown on
	 * FRAME_PRO_ARM and FRAME_TIP_UPGRADE.
	 */
	private CIconView m_BaseEquipView;
	private CIconView[] m_BagViewAry;
	/**
	 * Shop item view; it exists only between start and end of a FRAME_SHOP_FRAME session, which is
	 * why setUIFrame checks it for null.
	 */
	public CIconView m_ShopView;
	/**
	 * Skill list of character 0, with labels built by updateMagic.
	 */
	private CList m_magicList;
	/**
	 * Task lists filled by updateTask from CResource.m_TaskTable, split by m_IsMaster.
	 */
	private CList m_TaskListMain;
	private CList m_TaskListLateral;
	/**
	 * Holds FRAME_MAIN_TASK and FRAME_LATERAL_TASK; m_taskSel, 0 or 1, indexes it and picks which
	 * task list is drawn and driven.
	 */
	private byte[] m_taskFrame;
	private byte m_taskSel;
	/**
	 * Quantity in the sale or buy dialog; setUIFrame resets it to 1 on entry, and ctrlBusiness
	 * keeps it between 1 and the dialog's maximum.
	 */
	private short m_businessNum;
	/**
	 * Key repeat counter 0..2 used by ctrlBusiness; it goes back to 0 on any update without an
	 * arrow key.
	 */
	private byte m_ud;
	/**
	 * Party slot the psychic tab shows, 1 or 2; slot 0 is never shown there. ctrlPsychicInfo,
	 * TouchPsychicInfo and end keep it in that range.
	 */
	private byte m_psychicSel = 1;
	/**
	 * Collide indices of the two head rectangles on FRAME_PSYCHIC_INFO, read as
	 * m_psychicHeadIdx[m_psychicSel - 1] for the selection frame and by head number for the
	 * images.
	 */
	private byte[] m_psychicHeadIdx;
	/**
	 * Selected skill cell 0..7 on the psychic screen; it may point past the character's last
	 * skill, so readers check it against m_skill.size().
	 */
	private byte m_psychicSkillSel = 0;
	/**
	 * Scrolling text box for help or about, built in start and released in end.
	 */
	private CStaticText m_staticText;
	/**
	 * Three slot labels from CGameApp.getRecoidInfo, drawn centred in the slot rows; ctrlSaveLoad
	 * checks how a label ends before saving or loading.
	 */
	private String[] m_recordInfo;
	private byte m_recordSel;
	/**
	 * Step of the save/load dialog: 0 choosing a slot, 1 waiting for the first confirmation, 2
	 * waiting for a second confirmation on save, 3 done so the next update calls end.
	 */
	private byte m_agreeSave;
	/**
	 * Vertical scroll state of the task description: -1 not decided yet, 0 stays still, 1
	 * scrolling. updateStrPos(2) sets it to -1.
	 */
	private byte m_yIsRoll;
	/**
	 * m_yRollDelay delays the vertical scroll start, m_yRollStrH is the value drawString returned
	 * for the description, and m_yRollStrPos is the y offset applied to it.
	 */
	private byte m_yRollDelay;
	private short m_yRollStrH;
	private short m_yRollStrPos;

	/**
	 * COLLIDE_ values index the collide rectangles of one frame in m_UIAnime and POINT_ values
	 * index its reference points. A _NUM value is the count passed to drawRectEx, so the values in
	 * each group must match the layout of their frame.
	 */
	static final byte COLLIDE_MSGBOX_RECT = 0;
	static final byte COLLIDE_MSGBOX_NUM = 1;

	static final byte COLLIDE_BACK_PRO = 0;
	static final byte COLLIDE_BACK_BAG = 1;
	static final byte COLLIDE_BACK_MAGIC = 2;
	static final byte COLLIDE_BACK_PSYCHIC = 3;
	static final byte COLLIDE_BACK_TASK = 4;
	static final byte COLLIDE_BACK_MONEY = 5;
	static final byte COLLIDE_BACK_FETCH = 6;
	static final byte COLLIDE_BACK_OK = 7;
	static final byte COLLIDE_BACK_CANCEL = 8;
	static final byte COLLIDE_BACK_NUM = 9;

	static final byte COLLIDE_PRO_EQUIP_ARM = 0;
	static final byte COLLIDE_PRO_EQUIP_NUM = 1;

	static final byte COLLIDE_PRO_ARM_ARMING = 0;
	static final byte COLLIDE_PRO_ARM_ROLL = 1;
	static final byte COLLIDE_PRO_ARM_NUM = 2;

	static final byte COLLIDE_PRO_CHANGE_HIT1 = 0;
	static final byte COLLIDE_PRO_CHANGE_HIT2 = 0;
	static final byte COLLIDE_PRO_CHANGE_NUM = 2;
	static final byte POINT_PRO_CHANGE_ARROW = 0;

	static final byte COLLIDE_PRO_DEPUS_HIT1 = 1;
	static final byte COLLIDE_PRO_DEPUS_HIT2 = 1;
	static final byte COLLIDE_PRO_DEPUS_NUM = 2;
	static final byte POINT_PRO_DEPUS_ARROW = 0;

	static final byte COLLIDE_PRO_BACK_LEVEL = 0;
	static final byte COLLIDE_PRO_BACK_ICON1 = 1;
	static final byte COLLIDE_PRO_BACK_ICON2 = 2;
	static final byte COLLIDE_PRO_BACK_ICON3 = 3;
	static final byte COLLIDE_PRO_BACK_ICON4 = 4;
	static final byte COLLIDE_PRO_BACK_ICON5 = 5;
	static final byte COLLIDE_PRO_BACK_HEAD = 6;
	static final byte COLLIDE_PRO_BACK_NAME = 7;
	static final byte COLLIDE_PRO_BACK_INTRO = 8;
	static final byte COLLIDE_PRO_BACK_NUM = 9;

	static final byte COLLIDE_BASEPRO_HPNUM = 0;
	static final byte COLLIDE_BASEPRO_HPBAR = 1;
	static final byte COLLIDE_BASEPRO_MPNUM = 2;
	static final byte COLLIDE_BASEPRO_MPBAR = 3;
	static final byte COLLIDE_BASEPRO_EXPNUM = 4;
	static final byte COLLIDE_BASEPRO_EXPBAR = 5;
	static final byte COLLIDE_BASEPRO_ACT = 6;
	static final byte COLLIDE_BASEPRO_HIT = 7;
	static final byte COLLIDE_BASEPRO_EVI = 8;
	static final byte COLLIDE_BASEPRO_AD = 9;
	static final byte COLLIDE_BASEPRO_VIOLENCE = 10;
	static final byte COLLIDE_BASEPRO_SPEED = 11;

	static final byte COLLIDE_TIP_UPGRADE_NAME = 0;
	static final byte COLLIDE_TIP_UPGRADE_HP = 1;
	static final byte COLLIDE_TIP_UPGRADE_MP = 2;
	static final byte COLLIDE_TIP_UPGRADE_ACT = 3;
	static final byte COLLIDE_TIP_UPGRADE_AD = 4;
	static final byte COLLIDE_TIP_UPGRADE_HIT = 5;
	static final byte COLLIDE_TIP_UPGRADE_EVI = 6;
	static final byte COLLIDE_TIP_UPGRADE_VIOLENCE = 7;
	static final byte COLLIDE_TIP_UPGRADE_SPEED = 8;
	static final byte COLLIDE_TIP_UPGRADE_OK = 9;
	static final byte COLLIDE_TIP_UPGRADE_CANCEL = 10;
	static final byte COLLIDE_TIP_UPGRADE_NUM = 11;

	static final byte COLLIDE_BAG_ARM_VIEW_VIEW = 0;
	static final byte COLLIDE_BAG_ARM_VIEW_ROLL = 1;
	static final byte COLLIDE_BAG_ARM_VIEW_INTRO = 2;

	static final byte COLLIDE_BAG_PROPERTY_VIEW_VIEW = 0;
	static final byte COLLIDE_BAG_PROPERTY_VIEW_ROLL = 1;
	static final byte COLLIDE_BAG_PROPERTY_VIEW_INTRO = 2;

	static final byte COLLIDE_BAG_SPECIAL_VIEW_VIEW = 0;
	static final byte COLLIDE_BAG_SPECIAL_VIEW_ROLL = 1;
	static final byte COLLIDE_BAG_SPECIAL_VIEW_INTRO = 2;

	static final byte COLLIDE_BAG_ARM_EQUIP_ARM1 = 0;
	static final byte COLLIDE_BAG_ARM_EQUIP_SALE1 = 1;
	static final byte COLLIDE_BAG_ARM_EQUIP_NUM = 2;

	static final byte COLLIDE_BAG_ARM_EQUIP_ARM2 = 0;
	static final byte COLLIDE_BAG_ARM_EQUIP_SALE2 = 1;
	static final byte COLLIDE_BAG_ARM_SALE_NUM = 2;

	static final byte POINT_BAG_ARM_EQUIP_ARROW = 0;
	static final byte POINT_BAG_ARM_SALE_ARROW = 0;
	static final byte POINT_BAG_PRO_USE_ARROW = 0;
	static final byte POINT_BAG_PRO_SALE_ARROW = 0;

	static final byte COLLIDE_BAG_PRO_USE1 = 0;
	static final byte COLLIDE_BAG_PRO_SALE1 = 1;
	static final byte COLLIDE_BAG_PRO_USE_NUM = 2;

	static final byte COLLIDE_BAG_PRO_USE2 = 0;
	static final byte COLLIDE_BAG_PRO_SALE2 = 1;
	static final byte COLLIDE_BAG_PRO_SALE_NUM = 2;

	static final byte COLLIDE_BAG_SELECT_CHARACTER1 = 0;
	static final byte COLLIDE_BAG_SELECT_CHARACTER2 = 1;
	static final byte COLLIDE_BAG_SELECT_CHARACTER3 = 2;
	static final byte COLLIDE_BAG_SELECT_OK = 3;
	static final byte COLLIDE_BAG_SELECT_CANCEL = 4;
	static final byte COLLIDE_BAG_SELECT_NUM = 5;

	static final byte COLLIDE_BAG_SALE_CAPTION = 0;
	static final byte COLLIDE_BAG_SALE_SALENUM = 1;
	static final byte COLLIDE_BAG_SALE_GOLD = 2;
	static final byte COLLIDE_BAG_SALE_UPARROW = 3;
	static final byte COLLIDE_BAG_SALE_DOWNARROW = 4;
	static final byte COLLIDE_BAG_SALE_OK = 5;
	static final byte COLLIDE_BAG_SALE_CANCEL = 6;
	static final byte COLLIDE_BAG_SALE_NUM = 7;

	static final byte COLLIDE_BAG_BACK_HIT_ARM = 0;
	static final byte COLLIDE_BAG_BACK_HIT_PRO = 1;
	static final byte COLLIDE_BAG_BACK_HIT_SPECIAL = 2;
	static final byte COLLIDE_BAG_BACK_NUM = 3;

	static final byte COLLIDE_SHOP_VIEW = 0;
	static final byte COLLIDE_SHOP_ROLL = 1;
	static final byte COLLIDE_SHOP_INTRO = 2;
	static final byte COLLIDE_SHOP_GOLD = 3;
	static final byte COLLIDE_SHOP_OK = 4;
	static final byte COLLIDE_SHOP_CANCEL = 5;
	static final byte COLLIDE_SHOP_NUM = 6;

	static final byte COLLIDE_SHOP_BUY_CAPTION = 0;
	static final byte COLLIDE_SHOP_BUY_BUYNUM = 1;
	static final byte COLLIDE_SHOP_BUY_NEEDGOLD = 2;
	static final byte COLLIDE_SHOP_BUY_UPARROW = 3;
	static final byte COLLIDE_SHOP_BUY_DOWNARROW = 4;
	static final byte COLLIDE_SHOP_BUY_OK = 5;
	static final byte COLLIDE_SHOP_BUY_CANCEL = 6;
	static final byte COLLIDE_SHOP_BUY_NUM = 7;

	static final byte COLLIDE_MAGIC_BACK_NUM = 0;

	static final byte COLLIDE_MAGIC_VIEW_VIEW = 0;
	static final byte COLLIDE_MAGIC_VIEW_ROLL = 1;
	static final byte COLLIDE_MAGIC_VIEW_INTRO = 2;

	static final byte COLLIDE_MAGIC_UPGRADE_TIP1 = 0;
	static final byte COLLIDE_MAGIC_UPGRADE_TIP2 = 1;
	static final byte COLLIDE_MAGIC_UPGRADE_FETCH = 2;
	static final byte COLLIDE_MAGIC_UPGRADE_OK = 3;
	static final byte COLLIDE_MAGIC_UPGRADE_CANCEL = 4;
	static final byte COLLIDE_MAGIC_UPGRADE_NUM = 5;

	static final byte COLLIDE_PSYCHIC_BACK_NUM = 0;

	static final byte COLLIDE_PSYCHIC_INFO_HEAD1 = 0;
	static final byte COLLIDE_PSYCHIC_INFO_HEAD2 = 1;
	static final byte COLLIDE_PSYCHIC_INFO_NAME = 2;
	static final byte COLLIDE_PSYCHIC_INFO_LEVEL = 3;
	static final byte COLLIDE_PSYCHIC_INFO_HPNUM = 4;
	static final byte COLLIDE_PSYCHIC_INFO_HPBAR = 5;
	static final byte COLLIDE_PSYCHIC_INFO_MPNUM = 6;
	static final byte COLLIDE_PSYCHIC_INFO_MPBAR = 7;
	static final byte COLLIDE_PSYCHIC_INFO_EXPNUM = 8;
	static final byte COLLIDE_PSYCHIC_INFO_EXPBAR = 9;
	static final byte COLLIDE_PSYCHIC_INFO_ACT = 10;
	static final byte COLLIDE_PSYCHIC_INFO_HIT = 11;
	static final byte COLLIDE_PSYCHIC_INFO_EVI = 12;
	static final byte COLLIDE_PSYCHIC_INFO_AD = 13;
	static final byte COLLIDE_PSYCHIC_INFO_VIOLENCE = 14;
	static final byte COLLIDE_PSYCHIC_INFO_SPEED = 15;
	/**
	 * The eight skill cells are collides 16..23, so a cell number is the collide minus
	 * COLLIDE_PSYCHIC_INFO_SKILL_START, giving the 0..7 range that COLLIDE_PSYCHIC_INFO_SKILL_NUM
	 * = 8 wraps.
	 */
	static final byte COLLIDE_PSYCHIC_INFO_SKILL_START = 16;
	static final byte COLLIDE_PSYCHIC_INFO_SKILL_END = 23;
	static final byte COLLIDE_PSYCHIC_INFO_SKILL_NUM = 8;
	static final byte COLLIDE_PSYCHIC_INFO_INFO = 24;

	static final byte COLLIDE_TASK_BACK_MAIN = 0;
	static final byte COLLIDE_TASK_BACK_LATERAL = 1;
	static final byte COLLIDE_TASK_BACK_NUM = 2;

	static final byte COLLIDE_MAIN_TASK_VIEW = 0;
	static final byte COLLIDE_MAIN_TASK_ROLL = 1;
	static final byte COLLIDE_MAIN_TASK_NUM = 2;

	static final byte COLLIDE_LATERAL_TASK_VIEW = 0;
	static final byte COLLIDE_LATERAL_TASK_ROLL = 1;
	static final byte COLLIDE_LATERAL_TASK_NUM = 2;

	static final byte COLLIDE_TASK_INTRO_INFO = 0;
	static final byte COLLIDE_TASK_INTRO_AWARD = 1;
	static final byte COLLIDE_TASK_INTRO_NUM = 2;

	/**
	 * System menu rows are collides 0..5; ctrlSys wraps m_curSel within COLLIDE_SYSTEM_ITEM_NUM,
	 * and OK and Cancel follow at 6 and 7.
	 */
	static final byte COLLIDE_SYSTEM_SEL = 0;
	static final byte COLLIDE_SYSTEM_ITEM_NUM = 6;
	static final byte COLLIDE_SYSTEM_OK = 6;
	static final byte COLLIDE_SYSTEM_CANCEL = 7;
	static final byte COLLIDE_SYSTEM_QQ1 = 8;
	static final byte COLLIDE_SYSTEM_QQ2 = 9;
	static final byte COLLIDE_SYSTEM_QQ3 = 10;
	static final byte COLLIDE_SYSTEM_NUM = 11;

	static final byte COLLIDE_NATURAL_OK = 0;
	static final byte COLLIDE_NATUAL_CANCEL = 1;
	static final byte COLLIDE_NATURAL_NUM1 = 2;
	static final byte COLLIDE_NATURAL_NUM9 = 3;

	static final byte COLLIDE_SOUND_AINME = 0;
	static final byte COLLIDE_SOUND_LEFTARROW = 1;
	static final byte COLLIDE_SOUND_RIGHTARROW = 2;
	static final byte COLLIDE_SOUND_OK = 3;
	static final byte COLLIDE_SOUND_CANCEL = 4;
	static final byte COLLIDE_SOUND_NUM = 5;

	static final byte COLLIDE_HELP_TEXTRECT = 0;
	static final byte COLLIDE_HELP_ROLL = 1;
	static final byte COLLIDE_HELP_OK = 2;
	static final byte COLLIDE_HELP_CANCEL = 3;
	static final byte COLLIDE_HELP_NUM = 4;

	static final byte COLLIDE_ABOUT_TEXTRECT = 0;
	static final byte COLLIDE_ABOUT_ROLL = 1;
	static final byte COLLIDE_ABOUT_OK = 2;
	static final byte COLLIDE_ABOUT_CANCEL = 3;
	static final byte COLLIDE_ABOUT_NUM = 4;

	static final byte COLLIDE_SAVELOAD_ITEM1 = 0;
	static final byte COLLIDE_SAVELOAD_ITEM2 = 1;
	static final byte COLLIDE_SAVELOAD_ITEM3 = 2;
	static final byte COLLIDE_SAVELOAD_OK = 3;
	static final byte COLLIDE_SAVELOAD_CANCEL = 4;
	static final byte COLLIDE_SAVELOAD_NUM = 5;

	static final byte COLLIDE_FRAME_SELBAR_NUM = 0;
	static final byte POINT_FRAME_SELBAR_ARROW = 0;

	static final byte COLLIDE_BAG_SEL_CHARINFO_NAME = 0;
	static final byte COLLIDE_BAG_SEL_CHARINFO_HPNUM = 1;
	static final byte COLLIDE_BAG_SEL_CHARINFO_HPBAR = 2;
	static final byte COLLIDE_BAG_SEL_CHARINFO_MPNUM = 3;
	static final byte COLLIDE_BAG_SEL_CHARINFO_MPBAR = 4;

	static final byte POINT_BAG_SEL_CHARINFO_ARROW = 0;

	static final byte POINT_PRO_EQUIP_ARROW = 0;

	/**
	 * m_frame counts 0..DELAY, so with DELAY = 3 each blink frame shows for two updates.
	 */
	static final byte DELAY = 3;
	/**
	 * Number of stats compared in calculate, and the size of m_UpgradeInfo.
	 */
	static final byte PRO_COUNT = 8;
	/**
	 * Result codes compared with the return of CIconView.update and CList.update; with IDNOTE
	 * ctrlTask reads left and right keys itself.
	 */
	static final int IDNOTE = 0;
	static final int IDCHANGE = 1;
	static final int IDOK = 2;
	static final int IDCANCEL = 3;

	/**
	 * Loads the UI layout once; every frame and rectangle lookup in this class goes through
	 * m_UIAnime until release frees it.
	 */
	public S_CUI(CGameApp gameApp) {
		m_GameApp = gameApp;
		m_UIAnime = new CAnimation();
		m_UIAnime.CreateAnime("903");
	}

	public void release() {
		m_UIAnime.Release();
		m_UIAnime = null;
	}

	/**
	 * True while no menu is open.
	 */
	public boolean canControl() {
		return !m_running;
	}

	/**
	 * Closed: draws only the natural-state icon at (240, 160), and only when m_StopCount is 0 and
	 * the player is under C_Manual control. Open: draws by m_curFrame; the default branch covers
	 * all tab screens, drawing the shared back frame, the money and fetch totals, the tab page and
	 * the tab arrow.
	 */
	public void paint(Graphics g) {
		if (!m_running) {
			if (m_curFrame == FRAME_NATURAL && m_GameApp.m_StopCount == 0 && Instance.m_instance.m_Scene.m_Player.getControl() instanceof C_Manual) {
				m_UIAnime.drawFrame(g, FRAME_NATURAL, 240, 160);
			}
		} else {
			switch (m_curFrame) {
			case FRAME_SYSTEM:
				drawMenu(g);
				break;
			case FRAME_SHOP_FRAME:
			case FRAME_SHOP_BUY:
				drawShop(g);
				break;
			case FRAME_SAVE:
			case FRAME_LOAD:
				drawSaveOrLoad(g);
				break;
			case FRAME_SOUND:

				// Nothing is drawn for FRAME_SOUND; its choice is shown by the commands setUIFrame
				// queues.
				break;
			case FRAME_HELP:
			case FRAME_ABOUT:
				CTool.drawRectEx(g, m_UIAnime, m_curFrame, m_curFrame == FRAME_HELP ? COLLIDE_HELP_NUM
						: COLLIDE_ABOUT_NUM);
				m_staticText.paint(g);
				break;
			default: {
				CTool.drawRectEx(g, m_UIAnime, FRAME_BACK, COLLIDE_BACK_NUM);
				short[] collide = CTool.getCollideInfo(m_UIAnime, FRAME_BACK, COLLIDE_BACK_MONEY);
				CTool.drawNumber(g, CTool.m_NumPic4, Integer.toString(m_GameApp.m_Money), collide[0], collide[1], true);
				collide = CTool.getCollideInfo(m_UIAnime, FRAME_BACK, COLLIDE_BACK_FETCH);
				CTool.drawNumber(g, CTool.m_NumPic4, Integer.toString(m_GameApp.m_fetch), collide[0], collide[1], true);
				// tabCollide is the FRAME_BACK collide of the active tab; COLLIDE_BACK_PRO..TASK
				// are 0..4. The tab arrow animates only on a tab's top frame.
				int tabCollide = -1;
				boolean animateArrow = false;
				switch (m_curFrame) {
				case FRAME_PRO_BACK:
				case FRAME_PRO_BASE:
				case FRAME_PRO_ARM:
				case FRAME_PRO_EQUIP:
				case FRAME_PRO_CHANGE:
				case FRAME_PRO_DEPUS:
					drawPro(g);
					tabCollide = 0;
					animateArrow = m_curFrame == FRAME_PRO_BACK;
					break;
				// The upgrade tip can be opened from the profile tab or the bag tab, so the marked
				// tab comes from m_frameSqueue.
				case FRAME_TIP_UPGRADE:
					drawUpgrade(g);
					if (m_frameSqueue[m_frameSqueueSel] == FRAME_PRO_BACK) {
						tabCollide = 0;
					} else {
						tabCollide = 1;
					}
					animateArrow = false;
					break;
				case FRAME_BAG_BACK:
				case FRAME_BAG_ARM:
				case FRAME_BAG_PROPERTY:
				case FRAME_BAG_SPECIAL:
				case FRAME_BAG_ARM_VIEW:
				case FRAME_BAG_PROPERTY_VIEW:
				case FRAME_BAG_SPECIAL_VIEW:
				case FRAME_BAG_ARM_EQUIP:
				case FRAME_BAG_ARM_SALE:
				case FRAME_BAG_PRO_USE:
				case FRAME_BAG_PRO_SALE:
				case FRAME_BAG_SALE:
				case FRAME_BAG_SELECT:
					drawBag(g);
					tabCollide = 1;
					animateArrow = m_curFrame == FRAME_BAG_BACK;
					break;
				case FRAME_MAGIC_BACK:
				case FRAME_MAGIC_VIEW:
					drawMagic(g);
					tabCollide = 2;
					animateArrow = m_curFrame == FRAME_MAGIC_BACK;
					break;
				// The skill upgrade dialog can be opened from the magic or the psychic tab, so the
				// marked tab comes from m_frameSqueue as well.
				case FRAME_MAGIC_UPGRADE:
					drawMagicUpgrade(g);
					if (m_frameSqueue[m_frameSqueueSel] == FRAME_MAGIC_BACK) {
						tabCollide = 2;
					} else {
						tabCollide = 3;
					}
					animateArrow = false;
					break;
				case FRAME_PSYCHIC_BACK:
				case FRAME_PSYCHIC_INFO:
					drawPsychic(g);
					tabCollide = 3;
					animateArrow = m_curFrame == FRAME_PSYCHIC_BACK;
					break;
				case FRAME_TASK_BACK:
				case FRAME_MAIN_TASK:
				case FRAME_LATERAL_TASK:
				case FRAME_TASK_INTRO:
					drawTask(g);
					tabCollide = 4;
					animateArrow = m_curFrame == FRAME_TASK_BACK;
					break;
				}
				collide = CTool.getCollideInfo(m_UIAnime, FRAME_BACK, tabCollide);
				// Example: on FRAME_BAG_BACK with m_frame 3 the arrow frame is FRAME_ICON_ARROW1 +
				// 1; on any inner screen the static FRAME_ICON_ARROW is drawn.
				m_UIAnime.drawFrame(g, animateArrow ? FRAME_ICON_ARROW1 + (m_frame >> 1) : FRAME_ICON_ARROW, collide[0],
						collide[1]);
			}
				break;
			}
		}
	}

	/**
	 * Draws the profile tab for character 0: head, level, the equipment slots, then either the
	 * candidate view (FRAME_PRO_ARM and FRAME_TIP_UPGRADE) or the stats page with any change,
	 * equip or remove prompt, and last the slot cursor. drawUpgrade calls it as a background.
	 */
	private void drawPro(Graphics g) {
		CTool.drawRectEx(g, m_UIAnime, FRAME_PRO_BACK, COLLIDE_PRO_BACK_NUM);
		short[] collide = CTool.getCollideInfo(m_UIAnime, FRAME_PRO_BACK, COLLIDE_PRO_BACK_HEAD);
		// The head image is clipped to its rectangle, then the clip goes back to the full screen
		// before anything else is drawn.
		g.setClip(collide[0], collide[1], collide[2], collide[3]);
		g.drawImage(m_headImg[0], collide[0], collide[1], 18);
		g.setClip(0, 0, Framework.SCREEN_WIDTH, Framework.SCREEN_HEIGHT);
		collide = CTool.getCollideInfo(m_UIAnime, FRAME_PRO_BACK, COLLIDE_PRO_BACK_LEVEL);
		CTool.drawNumber(g, CTool.m_NumPic4, Integer.toString(m_c[0].get(0)), collide[0], collide[1], true);
		for (int i = 0; i < CTool.m_MAXEQUIP; i++) {
			// Slot i uses collide i + 1, so slot 0 sits in COLLIDE_PRO_BACK_ICON1; each slot is a
			// black box with a grey border, holding an icon when m_equip[i] is not -1.
			collide = CTool.getCollideInfo(m_UIAnime, FRAME_PRO_BACK, i + 1);
			g.setColor(0);
			g.fillRect(collide[0], collide[1], collide[2], collide[3]);
			g.setColor(0xA8ACAB);
			g.drawRect(collide[0], collide[1], collide[2] - 1, collide[3] - 1);
			if (m_c[0].m_equip[i] != -1) {
				CTool.drawIcon(g, collide[0] + 1, collide[1] + 1, CResource.getItem(m_c[0].m_equip[i]));
			}
		}
		// Only on FRAME_PRO_BASE and only for a filled slot, the intro box shows the item name on
		// the first line and its info one line lower, shifted by m_rollStrPos so long text
		// scrolls.
		if (m_curFrame == FRAME_PRO_BASE) {
			if (m_c[0].m_equip[m_curSel] != -1) {
				collide = CTool.getCollideInfo(m_UIAnime, FRAME_PRO_BACK, COLLIDE_PRO_BACK_INTRO);
				CItem item = CResource.getItem(m_c[0].m_equip[m_curSel]);
				g.setColor(CTool.m_COLOR_C);
				setclip(g, collide);
				CTool.drawString(g, item.m_Name, collide[0], collide[1]);
				CTool.drawString(g, item.m_Info, collide[0] + m_rollStrPos, collide[1] + Info.CHAR_HEIGHT);
				// setclip sets both the Graphics clip and CBaseImage's clip, so both are reset
				// here.
				CBaseImage.setClip(0, 0, Framework.SCREEN_WIDTH, Framework.SCREEN_HEIGHT);
				g.setClip(0, 0, Framework.SCREEN_WIDTH, Framework.SCREEN_HEIGHT);
			}
		}
		if (m_curFrame == FRAME_PRO_ARM || m_curFrame == FRAME_TIP_UPGRADE) {
			m_BaseEquipView.paint(g);
		} else {
			m_UIAnime.drawFrame(g, FRAME_PRO_BASE, 240, 160);
			StringBuffer sb = new StringBuffer();
			int[][] info = new int[3][];
			// Each row holds the get index of the current value, the maximum, the number collide
			// and the bar collide. Example: the HP row draws a bar of get(1) against get(2) and
			// the text get(1)/get(2); the experience row takes CTool.m_Exp[get(0)] as its maximum,
			// get(0) being the level drawn above.
			info[0] = new int[] { 1, m_c[0].get(2), COLLIDE_BASEPRO_HPNUM, COLLIDE_BASEPRO_HPBAR };
			info[1] = new int[] { 3, m_c[0].get(4), COLLIDE_BASEPRO_MPNUM, COLLIDE_BASEPRO_MPBAR };
			info[2] = new int[] { 14, CTool.m_Exp[m_c[0].get(0)], COLLIDE_BASEPRO_EXPNUM, COLLIDE_BASEPRO_EXPBAR };
			for (int i = 0; i < info.length; i++) {
				collide = CTool.getCollideInfo(m_UIAnime, FRAME_PRO_BASE, info[i][3]);
				CTool.drawBar(g, m_HpMpImg[i], collide[0], collide[1], m_c[0].get(info[i][0]), info[i][1], collide[2]);
				sb.append(m_c[0].get(info[i][0])).append("/").append(info[i][1]);
				collide = CTool.getCollideInfo(m_UIAnime, FRAME_PRO_BASE, info[i][2]);
				CTool.drawNumber(g, CTool.m_smallNumPic1, sb.toString(), collide[0] + collide[2], collide[1], false);
				sb.delete(0, sb.length());
			}
			// Six stat indices for the collides ACT, HIT, EVI, AD, VIOLENCE and SPEED in that
			// order; get(7) is printed in COLLIDE_BASEPRO_ACT and get(9) in COLLIDE_BASEPRO_SPEED.
			// drawPsychic uses the same table.
			int[] info1 = new int[] { 7, 11, 12, 8, 10, 9 };
			for (int i = 0; i < info1.length; i++) {
				collide = CTool.getCollideInfo(m_UIAnime, FRAME_PRO_BASE, i + COLLIDE_BASEPRO_ACT);
				CTool.drawNumber(g, CTool.m_smallNumPic1, Integer.toString(m_c[0].get(info1[i])), collide[0] + collide[2], collide[1],
						false);
			}
			// Only the three prompt frames set point; on any other frame no arrow is drawn.
			short[] point = null;
			switch (m_curFrame) {
			case FRAME_PRO_CHANGE:
				CTool.drawRectEx(g, m_UIAnime, FRAME_PRO_CHANGE, COLLIDE_PRO_CHANGE_NUM);
				point = CTool.getRefrencePointInfo(m_UIAnime, FRAME_PRO_CHANGE, POINT_PRO_CHANGE_ARROW);

				break;
			case FRAME_PRO_EQUIP:
				CTool.drawRectEx(g, m_UIAnime, FRAME_PRO_EQUIP, COLLIDE_PRO_EQUIP_NUM);
				point = CTool.getRefrencePointInfo(m_UIAnime, FRAME_PRO_EQUIP, POINT_PRO_EQUIP_ARROW);

				break;
			case FRAME_PRO_DEPUS:
				CTool.drawRectEx(g, m_UIAnime, FRAME_PRO_DEPUS, COLLIDE_PRO_DEPUS_NUM);
				point = CTool.getRefrencePointInfo(m_UIAnime, FRAME_PRO_DEPUS, POINT_PRO_DEPUS_ARROW);

				break;
			default:

				break;
			}
			if (point != null) {
				// The arrow moves one pixel right and down on the second half of each m_frame
				// cycle.
				g.drawImage(m_Arrow, point[0] + (m_frame >> 1), point[1] + (m_frame >> 1), 18);
			}
		}
		// The slot cursor blinks only while choosing a slot on FRAME_PRO_BASE and is static under
		// the prompts and the candidate view.
		collide = CTool.getCollideInfo(m_UIAnime, FRAME_PRO_BACK, m_curSel + 1);
		if (m_curFrame == FRAME_PRO_BASE) {
			m_UIAnime.drawFrame(g, FRAME_ICON_CURSOR1 + (m_frame >> 1), collide[0], collide[1]);
		} else {
			m_UIAnime.drawFrame(g, FRAME_ICON_CURSOR, collide[0], collide[1]);
		}
	}

	/**
	 * Draws the bag tab: back frame, the sub-tab frame and item view picked by m_BagFrameSel, the
	 * sub-tab arrow, then whichever dialog m_curFrame names on top. drawUpgrade also calls it as
	 * background for an equip tried from the bag.
	 */
	private void drawBag(Graphics g) {
		CTool.drawRectEx(g, m_UIAnime, FRAME_BAG_BACK, COLLIDE_BAG_BACK_NUM);
		m_UIAnime.drawFrame(g, m_BagFrameSqueue[m_BagFrameSel], 240, 160);
		m_BagViewAry[m_BagFrameSel].paint(g);
		short[] collide = CTool.getCollideInfo(m_UIAnime, FRAME_BAG_BACK, m_BagCollideFrame[m_BagFrameSel]);
		// The sub-tab arrow blinks only at sub-tab level, where left and right switch sub-tabs.
		if (m_curFrame == FRAME_BAG_PROPERTY || m_curFrame == FRAME_BAG_SPECIAL || m_curFrame == FRAME_BAG_ARM) {
			m_UIAnime.drawFrame(g, FRAME_BAG_ARROW1 + (m_frame >> 1), collide[0], collide[1]);
		} else {
			m_UIAnime.drawFrame(g, FRAME_BAG_ARROW, collide[0], collide[1]);
		}
		switch (m_curFrame) {
		case FRAME_BAG_ARM_EQUIP:
			drawBagArmAndPro(g, FRAME_BAG_ARM_EQUIP, COLLIDE_BAG_ARM_EQUIP_NUM, POINT_BAG_ARM_EQUIP_ARROW);
			break;
		case FRAME_BAG_ARM_SALE:
			drawBagArmAndPro(g, FRAME_BAG_ARM_SALE, COLLIDE_BAG_ARM_SALE_NUM, POINT_BAG_ARM_SALE_ARROW);
			break;
		case FRAME_BAG_PRO_USE:
			drawBagArmAndPro(g, FRAME_BAG_PRO_USE, COLLIDE_BAG_PRO_USE_NUM, POINT_BAG_PRO_USE_ARROW);
			break;
		case FRAME_BAG_PRO_SALE:
			drawBagArmAndPro(g, FRAME_BAG_PRO_SALE, COLLIDE_BAG_PRO_SALE_NUM, POINT_BAG_PRO_SALE_ARROW);
			break;
		case FRAME_BAG_SALE:
			// Sale dialog: pos maps the current view frame back to its m_BagViewAry index, the
			// same mapping ctrlBusiness uses to find the item being sold.
			CTool.drawRectEx(g, m_UIAnime, FRAME_BAG_SALE, COLLIDE_BAG_SALE_NUM);
			int pos = -1;
			switch (m_BagViewSqueue[m_BagFrameSel]) {
			case FRAME_BAG_ARM_VIEW:
				pos = 0;
				break;
			case FRAME_BAG_PROPERTY_VIEW:
				pos = 1;
				break;
			case FRAME_BAG_SPECIAL_VIEW:
				pos = 2;
				break;
			}
			CItem item = (CItem) m_BagViewAry[pos].m_object;
			collide = CTool.getCollideInfo(m_UIAnime, FRAME_BAG_SALE, COLLIDE_BAG_SALE_CAPTION);
			StringBuffer sb = new StringBuffer(CTool.m_TextInfo[22]);
			sb.append(item.m_Name);
			String str = sb.toString();
			sb.delete(0, sb.length());
			// a - b >> 1 parses as (a - b) >> 1, so x is the box left plus half the spare width,
			// centring the caption.
			CTool.drawString(g, str, collide[0] + (collide[2] - CTool.getStringWidth(str) >> 1), collide[1]);
			collide = CTool.getCollideInfo(m_UIAnime, FRAME_BAG_SALE, COLLIDE_BAG_SALE_SALENUM);
			// Shows quantity/maximum, the maximum being the copies not equipped (m_Count -
			// m_Equip).
			sb.append(m_businessNum).append("/").append(item.m_Count - item.m_Equip);
			str = sb.toString();
			sb.delete(0, sb.length());
			// Digits are taken as 6 pixels wide with one pixel of overlap, so n characters are 6n
			// - (n - 1) wide; "3/10" is 24 - 3 = 21 pixels.
			CTool.drawNumber(g, CTool.m_smallNumPic2, str,
					collide[0] + (collide[2] - (str.length() * 6 - (str.length() - 1)) >> 1), collide[1], true);
			collide = CTool.getCollideInfo(m_UIAnime, FRAME_BAG_SALE, COLLIDE_BAG_SALE_GOLD);
			// Sale price is a fifth of m_Price per unit, divided before multiplying: m_Price 99
			// and 3 units give 19 * 3 = 57. ctrlBusiness pays out with the same formula; the gold
			// digits are centred as 7 pixels wide.
			str = Integer.toString(item.m_Price / 5 * m_businessNum);
			CTool.drawNumber(g, CTool.m_NumPic4, str, collide[0] + (collide[2] - (str.length() * 7 - (str.length() - 1)) >> 1),
					collide[1], true);
			break;
		case FRAME_BAG_SELECT:
			CTool.drawRectEx(g, m_UIAnime, FRAME_BAG_SELECT, COLLIDE_BAG_SELECT_NUM);
			sb = new StringBuffer();
			// temp holds two groups of four for the HP and MP rows: number collide, get index of
			// the current value, get index of the maximum, bar collide. For j = 1, val = 4 gives
			// MPNUM, get(3), get(4) and MPBAR.
			byte[] temp = new byte[] { 1, 1, 2, 2, 3, 3, 4, 4 };
			for (int i = 0; i < m_c.length; i++) {
				if (m_c[i] != null) {
					// Party slot i uses collide i of FRAME_BAG_SELECT; the character info frame is
					// drawn there and its own collides, read with the false flag, are added to
					// that slot origin.
					collide = CTool.getCollideInfo(m_UIAnime, FRAME_BAG_SELECT, i + COLLIDE_BAG_SELECT_CHARACTER1);
					m_UIAnime.drawFrame(g, FRAME_BAG_SELECT_CHARACTER_INFO, collide[0], collide[1]);
					short[] collide1 = CTool.getCollideInfo(m_UIAnime, FRAME_BAG_SELECT_CHARACTER_INFO,
							COLLIDE_BAG_SEL_CHARINFO_NAME, false);
					m_NameImg.DrawSprite(g, collide[0] + collide1[0] + (collide1[2] - m_NameImg.m_ClipWidth >> 1), collide[1]
							+ collide1[1], m_c[i].getExPro(0));
					for (int j = 0; j < 2; j++) {
						int val = j << 2;
						collide1 = CTool.getCollideInfo(m_UIAnime, FRAME_BAG_SELECT_CHARACTER_INFO, temp[val + 3], false);
						CTool.drawBar(g, m_HpMpImg[j], collide[0] + collide1[0], collide[1] + collide1[1], m_c[i].get(temp[val + 1]),
								m_c[i].get(temp[val + 2]), collide1[2]);
						collide1 = CTool.getCollideInfo(m_UIAnime, FRAME_BAG_SELECT_CHARACTER_INFO, temp[val], false);
						sb.append(m_c[i].get(temp[val + 1])).append("/").append(m_c[i].get(temp[val + 2]));
						CTool.drawNumber(g, CTool.m_smallNumPic2, sb.toString(), collide[0] + collide1[0] + collide1[2],
								collide[1] + collide1[1], false);
						sb.delete(0, sb.length());
					}
					// An arrow marks every character that selFighter flagged with m_ssign, so an
					// item with several targets shows several arrows.
					if (m_c[i].m_ssign) {
						collide1 = CTool.getRefrencePointInfo(m_UIAnime, FRAME_BAG_SELECT_CHARACTER_INFO, POINT_BAG_SEL_CHARINFO_ARROW, false);
						g.drawImage(m_Arrow, collide[0] + collide1[0] + (m_frame >> 1), collide[1] + collide1[1] + (m_frame >> 1),
								18);
					}
				}
			}
			break;
		}
	}

	/**
	 * Draws one two-option prompt frame and its blinking selection arrow at the frame's reference
	 * point.
	 */
	private void drawBagArmAndPro(Graphics g, int frame, int collidenum, int pArrow) {
		CTool.drawRectEx(g, m_UIAnime, frame, collidenum);
		short[] point = CTool.getRefrencePointInfo(m_UIAnime, frame, pArrow);
		g.drawImage(m_Arrow, point[0] + (m_frame >> 1), point[1] + (m_frame >> 1), 18);
	}

	/**
	 * Draws the skill upgrade dialog over the magic or psychic tab, whichever m_frameSqueue says
	 * opened it. The current skill comes from the magic list or from the selected psychic skill
	 * cell, and the shown level, info and fetch cost all come from the next-level item that
	 * m_Apply[SKILL_NEXT_LEVEL_IDX] names; the dialog is opened only when that index is not -1.
	 */
	private void drawMagicUpgrade(Graphics g) {
		if (m_frameSqueue[m_frameSqueueSel] == FRAME_MAGIC_BACK) {
			drawMagic(g);
		} else {
			drawPsychic(g);
		}
		CTool.drawRectEx(g, m_UIAnime, FRAME_MAGIC_UPGRADE, COLLIDE_MAGIC_UPGRADE_NUM);
		CItem item = null;
		if (m_frameSqueue[m_frameSqueueSel] == FRAME_MAGIC_BACK) {
			item = (CItem) m_magicList.m_object;
		} else {
			item = CResource.getItem(m_c[m_psychicSel].m_skill.at(m_psychicSkillSel));
		}
		CItem nextItem = CResource.getItem(item.m_Apply[CItem.SKILL_NEXT_LEVEL_IDX]);
		short[] collide = CTool.getCollideInfo(m_UIAnime, FRAME_MAGIC_UPGRADE, COLLIDE_MAGIC_UPGRADE_TIP1);
		setclip(g, collide);
		String name;
		// The name is cut at its first space, which drops the level suffix updateMagic appends
		// after two spaces: a list label "Name  3级" becomes "Name".
		if (item.m_Name.indexOf(' ') != -1) {
			name = item.m_Name.substring(0, item.m_Name.indexOf(' '));
		} else {
			name = item.m_Name;
		}
		StringBuffer sb = new StringBuffer(name);
		sb.append(CTool.m_TextInfo[46]).append(nextItem.m_Apply[CItem.SKILL_CURLEVEL]).append(CTool.m_TextInfo[47]);
		CTool.drawString(g, sb.toString(), collide[0], collide[1]);
		collide = CTool.getCollideInfo(m_UIAnime, FRAME_MAGIC_UPGRADE, COLLIDE_MAGIC_UPGRADE_TIP2);
		setclip(g, collide);
		CTool.drawString(g, nextItem.m_Info, collide[0] + m_rollStrPos, collide[1]);
		CBaseImage.setClip(0, 0, Framework.SCREEN_WIDTH, Framework.SCREEN_HEIGHT);
		g.setClip(0, 0, Framework.SCREEN_WIDTH, Framework.SCREEN_HEIGHT);
		collide = CTool.getCollideInfo(m_UIAnime, FRAME_MAGIC_UPGRADE, COLLIDE_MAGIC_UPGRADE_FETCH);
		CTool.drawNumber(g, CTool.m_NumPic4, Integer.toString(nextItem.m_Price), collide[0], collide[1], true);
	}

	private void drawMagic(Graphics g) {
		CTool.drawRectEx(g, m_UIAnime, FRAME_MAGIC_BACK, COLLIDE_MAGIC_BACK_NUM);
		m_magicList.paint(g);
	}

	/**
	 * Clips both the Graphics and CBaseImage to a collide rectangle; callers reset both to the
	 * full screen afterwards, since CBaseImage keeps its own clip.
	 */
	private void setclip(Graphics g, short[] collide) {
		g.setClip(collide[0], collide[1], collide[2], collide[3]);
		CBaseImage.setClip(collide[0], collide[1], collide[2], collide[3]);
	}

	/**
	 * Draws the psychic tab for party slot m_psychicSel: its stats and selected skill text, or the
	 * empty-slot frame when that slot is null, then both companion heads, the eight skill cells,
	 * the head selection frame and the skill cursor.
	 */
	private void drawPsychic(Graphics g) {
		CTool.drawRectEx(g, m_UIAnime, FRAME_PSYCHIC_BACK, COLLIDE_PSYCHIC_BACK_NUM);
		m_UIAnime.drawFrame(g, FRAME_PSYCHIC_INFO, 240, 160);
		if (m_c[m_psychicSel] != null) {
			short[] collide = CTool.getCollideInfo(m_UIAnime, FRAME_PSYCHIC_INFO, COLLIDE_PSYCHIC_INFO_NAME);
			m_NameImg.DrawSprite(g, collide[0], collide[1], m_c[m_psychicSel].getExPro(0));
			collide = CTool.getCollideInfo(m_UIAnime, FRAME_PSYCHIC_INFO, COLLIDE_PSYCHIC_INFO_LEVEL);
			CTool.drawNumber(g, CTool.m_goldNumPic, Integer.toString(m_c[m_psychicSel].get(0)), collide[0], collide[1], true);
			int[][] info = new int[][] { { 1, m_c[m_psychicSel].get(2), COLLIDE_PSYCHIC_INFO_HPNUM, COLLIDE_PSYCHIC_INFO_HPBAR },
					{ 3, m_c[m_psychicSel].get(4), COLLIDE_PSYCHIC_INFO_MPNUM, COLLIDE_PSYCHIC_INFO_MPBAR },
					{ 14, CTool.m_Exp[m_c[m_psychicSel].get(0)], COLLIDE_PSYCHIC_INFO_EXPNUM, COLLIDE_PSYCHIC_INFO_EXPBAR } };
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < info.length; i++) {
				collide = CTool.getCollideInfo(m_UIAnime, FRAME_PSYCHIC_INFO, info[i][3]);
				CTool.drawBar(g, m_HpMpImg[i], collide[0], collide[1], m_c[m_psychicSel].get(info[i][0]), info[i][1], collide[2]);
				sb.append(m_c[m_psychicSel].get(info[i][0])).append("/").append(info[i][1]);
				collide = CTool.getCollideInfo(m_UIAnime, FRAME_PSYCHIC_INFO, info[i][2]);
				CTool.drawNumber(g, CTool.m_smallNumPic1, sb.toString(), collide[0] + collide[2], collide[1], false);
				sb.delete(0, sb.length());
			}
			int[] info1 = new int[] { 7, 11, 12, 8, 10, 9 };
			for (int i = 0; i < info1.length; i++) {
				collide = CTool.getCollideInfo(m_UIAnime, FRAME_PSYCHIC_INFO, i + COLLIDE_PSYCHIC_INFO_ACT);
				CTool.drawNumber(g, CTool.m_smallNumPic1, Integer.toString(m_c[m_psychicSel].get(info1[i])), collide[0] + collide[2],
						collide[1], false);
			}
			// Skill text appears only on FRAME_PSYCHIC_INFO and only when the selected cell holds
			// a skill; the level suffix is added only for skills with a next level, as in
			// updateMagic.
			if (m_curFrame == FRAME_PSYCHIC_INFO && m_psychicSkillSel < m_c[m_psychicSel].m_skill.size()) {
				collide = CTool.getCollideInfo(m_UIAnime, FRAME_PSYCHIC_INFO, COLLIDE_PSYCHIC_INFO_INFO);
				CItem item = CResource.getItem(m_c[m_psychicSel].m_skill.at(m_psychicSkillSel));
				setclip(g, collide);
				sb.append(item.m_Name).append("  ");
				if (item.m_Apply[CItem.SKILL_NEXT_LEVEL_IDX] > -1) {
					sb.append(item.m_Apply[CItem.SKILL_CURLEVEL]).append("级");
				}
				CTool.drawString(g, sb.toString(), collide[0], collide[1]);
				CTool.drawString(g, item.m_Info, collide[0] + m_rollStrPos, collide[1] + Info.CHAR_HEIGHT);
				g.setClip(0, 0, Framework.SCREEN_WIDTH, Framework.SCREEN_HEIGHT);
				CBaseImage.setClip(0, 0, Framework.SCREEN_WIDTH, Framework.SCREEN_HEIGHT);
			}
		} else {
			m_UIAnime.drawFrame(g, FRAME_PSYCHIC_NOUGHT, 240, 160);
		}
		// Heads of slots 1 and 2 go in the two head rectangles that m_psychicHeadIdx lists.
		for (int i = 0; i < 2; i++) {
			if (m_headImg[i + 1] != null) {
				short[] collide = CTool.getCollideInfo(m_UIAnime, FRAME_PSYCHIC_INFO, m_psychicHeadIdx[i]);
				g.setClip(collide[0], collide[1], collide[2], collide[3]);
				g.drawImage(m_headImg[i + 1], collide[0], collide[1], 18);
			}
		}
		g.setClip(0, 0, Framework.SCREEN_WIDTH, Framework.SCREEN_HEIGHT);
		int pos = 0;
		// Cells 0..7 show the character's skills in order; cells past its last skill, or every
		// cell for an empty slot, stay black boxes. Icons are centred for a 22 by 21 image.
		for (int i = COLLIDE_PSYCHIC_INFO_SKILL_START; i <= COLLIDE_PSYCHIC_INFO_SKILL_END; i++) {
			short[] collide = CTool.getCollideInfo(m_UIAnime, FRAME_PSYCHIC_INFO, i);
			if (m_c[m_psychicSel] != null && pos < m_c[m_psychicSel].m_skill.size()) {
				CTool.drawIcon(g, collide[0] + (collide[2] - 22 >> 1), collide[1] + (collide[3] - 21 >> 1),
						CResource.getItem(m_c[m_psychicSel].m_skill.at(pos)));
			} else {
				g.setColor(0);
				g.fillRect(collide[0], collide[1], collide[2], collide[3]);
			}
			g.setColor(0xA8ACAB);
			g.drawRect(collide[0], collide[1], collide[2] - 1, collide[3] - 1);
			pos++;
		}
		// m_psychicSel is 1 or 2, so subtracting 1 gives head rectangle 0 or 1.
		short[] collide = CTool.getCollideInfo(m_UIAnime, FRAME_PSYCHIC_INFO, m_psychicHeadIdx[m_psychicSel - 1]);
		m_UIAnime.drawFrame(g, FRAME_PSYCHIC_SELECT, collide[0], collide[1]);
		collide = CTool.getCollideInfo(m_UIAnime, FRAME_PSYCHIC_INFO, m_psychicSkillSel + COLLIDE_PSYCHIC_INFO_SKILL_START);
		m_UIAnime.drawFrame(g, m_curFrame == FRAME_PSYCHIC_INFO ? FRAME_ICON_CURSOR1 + (m_frame >> 1) : FRAME_ICON_CURSOR, collide[0],
				collide[1]);
	}

	/**
	 * Draws the task tab: back frame, the main or lateral list frame picked by m_taskSel, then
	 * either that list or the intro of its selected task, and last the list arrow.
	 */
	private void drawTask(Graphics g) {
		CTool.drawRectEx(g, m_UIAnime, FRAME_TASK_BACK, COLLIDE_TASK_BACK_NUM);
		int[] pos = new int[6];
		pos[0] = FRAME_MAIN_TASK;
		pos[1] = COLLIDE_MAIN_TASK_NUM;
		pos[2] = COLLIDE_TASK_BACK_MAIN;
		pos[3] = FRAME_LATERAL_TASK;
		pos[4] = COLLIDE_LATERAL_TASK_NUM;
		pos[5] = COLLIDE_TASK_BACK_LATERAL;
		// pos holds two triples of list frame, collide count and tab collide; m_taskSel 0 reads
		// pos[0..2] and 1 reads pos[3..5].
		int sel = m_taskSel * 3;
		CTool.drawRectEx(g, m_UIAnime, pos[sel], pos[sel + 1]);
		if (m_curFrame == FRAME_TASK_INTRO) {
			CTool.drawRectEx(g, m_UIAnime, FRAME_TASK_INTRO, COLLIDE_TASK_INTRO_NUM);
			CList list = m_taskFrame[m_taskSel] == FRAME_LATERAL_TASK ? m_TaskListLateral : m_TaskListMain;
			CItem item = (CItem) list.m_object;
			CTask task = CResource.m_TaskTable[item.m_Index];
			short[] collide = CTool.getCollideInfo(m_UIAnime, FRAME_TASK_INTRO, COLLIDE_TASK_INTRO_INFO);
			setclip(g, collide);
			// The description wraps inside the box; its top moves by m_yRollStrPos and the height
			// shrinks by the same amount, and the return value is kept in m_yRollStrH so
			// ctrlTaskIntro can tell whether the text overruns the box.
			m_yRollStrH = (short) CTool.drawString(g, task.m_Depic, collide[0], collide[1] + m_yRollStrPos, collide[2], collide[3]
					- m_yRollStrPos, null);
			collide = CTool.getCollideInfo(m_UIAnime, FRAME_TASK_INTRO, COLLIDE_TASK_INTRO_AWARD);
			setclip(g, collide);
			// The award is one line that scrolls sideways by m_rollStrPos.
			CTool.drawString(g, task.m_Award, collide[0] + m_rollStrPos, collide[1]);
			g.setClip(0, 0, Framework.SCREEN_WIDTH, Framework.SCREEN_HEIGHT);
			CBaseImage.setClip(0, 0, Framework.SCREEN_WIDTH, Framework.SCREEN_HEIGHT);
		} else {
			CList list = m_taskFrame[m_taskSel] == FRAME_LATERAL_TASK ? m_TaskListLateral : m_TaskListMain;
			list.paint(g);
		}
		short[] collide = CTool.getCollideInfo(m_UIAnime, FRAME_TASK_BACK, pos[sel + 2]);
		// The list arrow blinks while browsing a list and is static on the intro.
		m_UIAnime.drawFrame(g, (m_curFrame == FRAME_LATERAL_TASK || m_curFrame == FRAME_MAIN_TASK) ? FRAME_TASK_ARROW1 + (m_frame >> 1)
				: FRAME_TASK_ARROW, collide[0], collide[1]);
	}

	/**
	 * Draws the stat-change tip from calculate over the profile or bag tab. Each of the eight
	 * entries in m_UpgradeInfo gets a leading + when it is 0 or more, since negative numbers
	 * already carry a minus: 12 shows "+12", 0 shows "+0".
	 */
	private void drawUpgrade(Graphics g) {
		if (m_frameSqueue[m_frameSqueueSel] == FRAME_PRO_BACK) {
			drawPro(g);
		} else {
			drawBag(g);
		}
		CTool.drawRectEx(g, m_UIAnime, FRAME_TIP_UPGRADE, COLLIDE_TIP_UPGRADE_NUM);
		short[] collide = CTool.getCollideInfo(m_UIAnime, FRAME_TIP_UPGRADE, COLLIDE_TIP_UPGRADE_NAME);
		m_NameImg.DrawSprite(g, collide[0] + (collide[2] - m_NameImg.m_ClipWidth >> 1), collide[1], m_c[0].getExPro(0));
		int pos = 0;
		for (int i = COLLIDE_TIP_UPGRADE_HP; i <= COLLIDE_TIP_UPGRADE_SPEED; i++) {
			collide = CTool.getCollideInfo(m_UIAnime, FRAME_TIP_UPGRADE, i);
			String str = Integer.toString(m_UpgradeInfo[pos++]);
			if (m_UpgradeInfo[pos - 1] > -1) {
				str = "+" + str;
			}
			CTool.drawNumber(g, CTool.m_smallNumPic2, str, collide[0] + collide[2], collide[1], false);
		}
	}

	/**
	 * Draws the system menu with the arrow near the bottom-right corner of row m_curSel, 5 pixels
	 * in from each edge and nudged by the blink offset.
	 */
	private void drawMenu(Graphics g) {
		CTool.drawRectEx(g, m_UIAnime, FRAME_SYSTEM, COLLIDE_SYSTEM_NUM);
		short[] collide = CTool.getCollideInfo(m_UIAnime, FRAME_SYSTEM, COLLIDE_SYSTEM_SEL + m_curSel);
		g.drawImage(m_Arrow, collide[0] + collide[2] - 5 + (m_frame >> 1), collide[1] + collide[3] - 5 + (m_frame >> 1),
				18);
	}

	/**
	 * Draws the shop view and money total, and on FRAME_SHOP_BUY the buy dialog: a caption with
	 * the item name, the quantity centred as in the sale dialog, and the cost m_businessNum *
	 * m_Price that ctrlBusiness compares against m_Money.
	 */
	private void drawShop(Graphics g) {
		CTool.drawRectEx(g, m_UIAnime, FRAME_SHOP_FRAME, COLLIDE_SHOP_NUM);
		m_ShopView.paint(g);
		short[] collide = CTool.getCollideInfo(m_UIAnime, FRAME_SHOP_FRAME, COLLIDE_SHOP_GOLD);
		CTool.drawNumber(g, CTool.m_NumPic4, Integer.toString(m_GameApp.m_Money), collide[0], collide[1], true);
		if (m_curFrame == FRAME_SHOP_BUY) {
			CTool.drawRectEx(g, m_UIAnime, FRAME_SHOP_BUY, COLLIDE_SHOP_BUY_NUM);
			StringBuffer sb = new StringBuffer("\\f");
			CItem item = (CItem) m_ShopView.m_object;
			sb.append(CTool.m_TextInfo[35]).append(item.m_Name).append("\\g");
			collide = CTool.getCollideInfo(m_UIAnime, FRAME_SHOP_BUY, COLLIDE_SHOP_BUY_CAPTION);
			String str = sb.toString();
			CTool.drawString(g, str, collide[0] + (collide[2] - CTool.getStringWidth(str) >> 1), collide[1]);
			collide = CTool.getCollideInfo(m_UIAnime, FRAME_SHOP_BUY, COLLIDE_SHOP_BUY_BUYNUM);
			str = Integer.toString(m_businessNum);
			CTool.drawNumber(g, CTool.m_smallNumPic2, str, collide[0] + (collide[2] - (str.length() * 6 - (str.length() - 1)) >> 1),
					collide[1], true);
			collide = CTool.getCollideInfo(m_UIAnime, FRAME_SHOP_BUY, COLLIDE_SHOP_BUY_NEEDGOLD);
			CTool.drawNumber(g, CTool.m_goldNumPic, Integer.toString(m_businessNum * item.m_Price), collide[0], collide[1], true);
		}
	}

	/**
	 * Hides the virtual keys on every paint, then draws the slot list with FRAME_SAVE's layout for
	 * both save and load, a selection bar placed at the chosen slot, and the three labels centred
	 * in their rows.
	 */
	private void drawSaveOrLoad(Graphics g) {
		Instance.m_instance.m_GameApp.m_virKey.setVisible(false);
		Instance.m_instance.m_GameApp.m_virKey.setShowState(0);
		CTool.drawRectEx(g, m_UIAnime, FRAME_SAVE, COLLIDE_SAVELOAD_NUM);
		short[] collide = CTool.getCollideInfo(m_UIAnime, FRAME_SAVE, COLLIDE_SAVELOAD_ITEM1 + m_recordSel);
		CTool.drawRectEx(g, m_UIAnime, FRAME_SELBAR, COLLIDE_FRAME_SELBAR_NUM, false, collide[0], collide[1]);
		short[] collide1 = CTool.getRefrencePointInfo(m_UIAnime, FRAME_SELBAR, POINT_FRAME_SELBAR_ARROW, false);
		g.drawImage(m_Arrow, collide[0] + collide1[0] + (m_frame >> 1), collide[1] + collide1[1] + (m_frame >> 1),
				18);
		for (int i = 0; i < 3; i++) {
			collide = CTool.getCollideInfo(m_UIAnime, FRAME_SAVE, COLLIDE_SAVELOAD_ITEM1 + i);
			CTool.drawString(g, m_recordInfo[i], collide[0] + (collide[2] - CTool.getStringWidth(m_recordInfo[i]) >> 1), collide[1]
					+ (collide[3] - Info.CHAR_HEIGHT >> 1));
		}
	}

	/**
	 * Opens the menu for the screen already in m_curFrame. It sets virtual key state 7, raises
	 * m_waitcount and m_StopCount that end lowers again, loads the arrow image, then builds only
	 * what that screen needs; any frame not listed, tab frames included, takes the default branch
	 * that builds every tab's state.
	 */
	public void start() {
		m_GameApp.m_virKey.setShowState(7);
		m_running = true;
		m_GameApp.m_waitcount++;
		m_GameApp.m_StopCount++;
		m_Arrow = CResource.appendImage("system/9");
		switch (m_curFrame) {
		case FRAME_HELP:
		case FRAME_ABOUT: {
			// info holds frame, text collide and scroll collide for help, then for about; pos
			// picks the triple.
			byte[] info = new byte[] { FRAME_HELP, COLLIDE_HELP_TEXTRECT, COLLIDE_HELP_ROLL, FRAME_ABOUT, COLLIDE_ABOUT_TEXTRECT,
					COLLIDE_ABOUT_ROLL };
			int pos = m_curFrame == FRAME_HELP ? 0 : 1;
			m_staticText = new CStaticText(CTool.getCollideInfo(m_UIAnime, info[pos * 3], info[pos * 3 + 1]), CTool.getCollideInfo(
					m_UIAnime, info[pos * 3], info[pos * 3 + 2]));
			// help.bin stores the help text first and the about text second, so both are read in
			// that order and one is kept.
			CTool.setEncrypt(false);
			CTool.OpenFile("/bin/help.bin");
			String help = CTool.readUTF();
			String about = CTool.readUTF();
			CTool.CloseFile();
			m_staticText.setText(m_curFrame == FRAME_HELP ? help : about);
		}
			break;
		case FRAME_SYSTEM:
			break;
		case FRAME_SHOP_FRAME: {
			m_ShopView = new CIconView(CTool.getCollideInfo(m_UIAnime, FRAME_SHOP_FRAME, COLLIDE_SHOP_VIEW), CTool.getCollideInfo(
					m_UIAnime, FRAME_SHOP_FRAME, COLLIDE_SHOP_ROLL), CTool.getCollideInfo(m_UIAnime, FRAME_SHOP_FRAME,
					COLLIDE_SHOP_INTRO));
			m_ShopView.m_showNum = false;
		}
			break;
		case FRAME_SAVE:
		case FRAME_LOAD:
			m_recordInfo = CGameApp.getRecoidInfo();
			break;
		default: {
			// Everything built in this branch is released in end's default branch, so a field
			// added here needs a matching release there.
			m_frameSqueue = new byte[] { FRAME_PRO_BACK, FRAME_BAG_BACK, FRAME_MAGIC_BACK, FRAME_PSYCHIC_BACK, FRAME_TASK_BACK };
			m_BagFrameSqueue = new byte[] { FRAME_BAG_ARM, FRAME_BAG_PROPERTY, FRAME_BAG_SPECIAL };
			m_BagCollideFrame = new byte[] { 0, 1, 2 };
			m_BagViewSqueue = new byte[] { FRAME_BAG_ARM_VIEW, FRAME_BAG_PROPERTY_VIEW, FRAME_BAG_SPECIAL_VIEW };
			m_taskFrame = new byte[] { FRAME_MAIN_TASK, FRAME_LATERAL_TASK };
			m_psychicHeadIdx = new byte[] { 0, 1 };
			m_NameImg = new CBaseImage("system/1", 49, 13);
			m_HpMpImg = new Image[3];
			int[] arr = { 20, 21, 23 };
			for (int i = 0; i < 3; i++) {
				m_HpMpImg[i] = CResource.appendImage("system/" + arr[i]);
			}
			m_c = new Character[3];
			// Example of the fill: with characters whose getPro(2) is 30, 10 and 40, the first
			// goes to slot 1, the second to slot 0 and the third to slot 2. Characters beyond the
			// free slots are left out.
			for (int i = 0, n = 1; i < m_GameApp.m_playerarray.size(); i++) {
				Character c = (Character) m_GameApp.m_playerarray.elementAt(i);
				if (c.getPro(2) < 21 && m_c[0] == null) {
					m_c[0] = c;
				} else if (n < 3) {
					m_c[n++] = c;
				}
			}
			m_headImg = new Image[3];
			for (int i = 0; i < 3; i++) {
				if (m_c[i] != null) {
					m_headImg[i] = CResource.appendImage(Integer.toString(m_c[i].m_proData.m_Elist[1]));
				}
			}
			// The candidate view uses FRAME_PRO_ARM's list and scroll rectangles but
			// FRAME_PRO_BACK's intro rectangle.
			m_BaseEquipView = new CIconView(CTool.getCollideInfo(m_UIAnime, FRAME_PRO_ARM, COLLIDE_PRO_ARM_ARMING), CTool.getCollideInfo(
					m_UIAnime, FRAME_PRO_ARM, COLLIDE_PRO_ARM_ROLL), CTool.getCollideInfo(m_UIAnime, FRAME_PRO_BACK,
					COLLIDE_PRO_BACK_INTRO));
			m_BagViewAry = new CIconView[3];
			byte[] temp = new byte[] { COLLIDE_BAG_ARM_VIEW_VIEW, COLLIDE_BAG_ARM_VIEW_ROLL, COLLIDE_BAG_ARM_VIEW_INTRO,
					COLLIDE_BAG_PROPERTY_VIEW_VIEW, COLLIDE_BAG_PROPERTY_VIEW_ROLL, COLLIDE_BAG_PROPERTY_VIEW_INTRO,
					COLLIDE_BAG_SPECIAL_VIEW_VIEW, COLLIDE_BAG_SPECIAL_VIEW_ROLL, COLLIDE_BAG_SPECIAL_VIEW_INTRO };
			for (int i = 0; i < 3; i++) {
				m_BagViewAry[i] = new CIconView(CTool.getCollideInfo(m_UIAnime, m_BagViewSqueue[i], temp[i * 3]), CTool.getCollideInfo(
						m_UIAnime, m_BagViewSqueue[i], temp[i * 3 + 1]), CTool.getCollideInfo(m_UIAnime, m_BagViewSqueue[i],
						temp[i * 3 + 2]));
				m_BagViewAry[i].m_showArrow = false;
			}
			// Fills all three bag views, which must exist before updateView(-1) runs.
			updateView(-1);
			m_magicList = new CList(CTool.getCollideInfo(m_UIAnime, FRAME_MAGIC_VIEW, COLLIDE_MAGIC_VIEW_VIEW), CTool.getCollideInfo(
					m_UIAnime, FRAME_MAGIC_VIEW, COLLIDE_MAGIC_VIEW_ROLL), CTool.getCollideInfo(m_UIAnime, FRAME_MAGIC_VIEW,
					COLLIDE_MAGIC_VIEW_INTRO), false);
			m_magicList.m_showArrow = false;
			updateMagic();
			m_TaskListMain = new CList(CTool.getCollideInfo(m_UIAnime, FRAME_MAIN_TASK, COLLIDE_MAIN_TASK_VIEW), CTool.getCollideInfo(
					m_UIAnime, FRAME_MAIN_TASK, COLLIDE_MAIN_TASK_ROLL), null, false);
			m_TaskListLateral = new CList(
					CTool.getCollideInfo(m_UIAnime, FRAME_LATERAL_TASK, COLLIDE_LATERAL_TASK_VIEW), CTool.getCollideInfo(m_UIAnime,
							FRAME_LATERAL_TASK, COLLIDE_LATERAL_TASK_ROLL), null, false);
			updateTask();
		}
			break;
		}
	}

	/**
	 * Rebuilds both task lists from CResource.m_TaskTable. Only tasks in state 2 or 3 carry their
	 * intro text, wrapped in \f and \g; every other task shows m_TextInfo[42]. apply[0] is 1 for
	 * state 2, 0 for state 3 and -1 otherwise. The task index i is passed as the item index, which
	 * drawTask and ctrlTask use to find the task again.
	 */
	private void updateTask() {
		Vector mvec = new Vector();
		Vector lvec = new Vector();
		CTask[] task = CResource.m_TaskTable;
		StringBuffer sb = new StringBuffer();
		int mainsel = -1;
		int latesel = -1;
		boolean mfind = false;
		boolean lfind = false;
		for (int i = 0; i < task.length; i++) {
			String str;
			if (task[i].m_state == 2 || task[i].m_state == 3) {
				str = sb.append("\\f").append(task[i].m_Intro).append("\\g").toString();
				// str equals the whole buffer, so deleting str.length() characters empties sb for
				// the next task.
				sb.delete(0, str.length());
			} else {
				str = CTool.m_TextInfo[42];
			}
			short[] apply;
			switch (task[i].m_state) {
			case 2:
				apply = new short[] { 1 };
				break;
			case 3:
				apply = new short[1];
				break;
			default:
				apply = new short[] { -1 };
				break;
			}
			CItem item = new CItem(i, 0, str, "", 0, null, apply);
			if (task[i].m_IsMaster) {
				mvec.addElement(item);
				// Initial selection: the first state-2 task stops the search, while a state-3 task
				// moves the selection but lets it go on. States [3, 3, 2, 3] select index 2 and
				// [3, 1, 3] also select 2; with neither state the list starts at 0.
				if (mfind == false) {
					boolean tag = false;
					switch (task[i].m_state) {
					case 2:
						mfind = true;
						tag = true;
						break;
					case 3:
						tag = true;
						break;
					}
					if (tag) {
						mainsel = mvec.size() - 1;
					}
				}
			} else {
				lvec.addElement(item);
				if (lfind == false) {
					boolean tag = false;
					switch (task[i].m_state) {
					case 2:
						lfind = true;
						tag = true;
						break;
					case 3:
						tag = true;
						break;
					}
					if (tag) {
						latesel = lvec.size() - 1;
					}
				}
			}
		}
		if (mainsel == -1) {
			mainsel = 0;
		}
		if (latesel == -1) {
			latesel = 0;
		}
		m_TaskListMain.setObject(mvec);
		m_TaskListMain.setsel(mainsel);
		m_TaskListLateral.setObject(lvec);
		m_TaskListLateral.setsel(latesel);
	}

	/**
	 * Rebuilds the magic list from character 0's skills, copying each skill item under the label
	 * "name  N级", the level shown only when a next level exists. With no skills the list keeps
	 * whatever it held before.
	 */
	private void updateMagic() {
		if (m_c[0].m_skill != null && m_c[0].m_skill.size() != 0) {
			Vector vec = new Vector();
			CIntStack skills = m_c[0].m_skill;
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < skills.size(); i++) {
				CItem item = CResource.getItem(skills.at(i));
				sb.append(item.m_Name).append("  ");
				if (item.m_Apply[CItem.SKILL_NEXT_LEVEL_IDX] > -1) {
					sb.append(item.m_Apply[CItem.SKILL_CURLEVEL]).append("级");
				}
				CItem item2 = new CItem(item.m_Index, item.m_Kind, sb.toString(), item.m_Info, item.m_Price, item.m_Effect, item.m_Apply);
				sb.delete(0, sb.length());
				vec.addElement(item2);
			}
			m_magicList.setObject(vec);
		}
	}

	/**
	 * Refreshes bag views by tag: 0, 1 or 2 rebuild that one sub-tab's goods, -1 and -2 rebuild
	 * all three, and 3 rebuilds the equip candidates for slot m_curSel. Goods are sorted by
	 * CTool.sortItem before a view gets them.
	 */
	public void updateView(int ftag) {
		if (ftag == 0 || ftag == -1 || ftag == -2) {
			Vector goods = new Vector();
			short[] kind = new short[] { CItem.ITEM_ARMING };
			CResource.getGoodsVector(kind, goods);
			CTool.sortItem(goods);// 排序
			m_BagViewAry[0].setObject(goods);
		}
		if (ftag == 1 || ftag == -1 || ftag == -2) {
			Vector goods = new Vector();
			short[] kind = new short[] { CItem.ITEM_PROPERTY };
			CResource.getGoodsVector(kind, goods);
			CTool.sortItem(goods);// 排序
			m_BagViewAry[1].setObject(goods);
		}
		if (ftag == 2 || ftag == -1 || ftag == -2) {
			Vector goods = new Vector();
			short[] kind = new short[] { CItem.ITEM_SPECIAL };
			CResource.getGoodsVector(kind, goods);
			CTool.sortItem(goods);// 排序
			m_BagViewAry[2].setObject(goods);
		}
		if (ftag == 3) {
			Vector goods = new Vector();
			short[] kind = new short[] { CItem.ITEM_ARMING };
			CResource.getGoodsVector(kind, goods);
			if (goods.size() > 0) {
				// Keeps only arming items whose ARMING_TYPE equals the selected slot and that have
				// at least one copy not equipped; i advances only when nothing was removed, so no
				// element is skipped.
				for (int i = 0; i < goods.size();) {
					CItem item = (CItem) goods.elementAt(i);
					if (item.m_Apply[CItem.ARMING_TYPE] != m_curSel || item.m_Count - item.m_Equip < 1) {
						goods.removeElementAt(i);
					} else {
						i++;
					}
				}
			}
			if (goods.size() > 0) {
				CTool.sortItem(goods);
				m_BaseEquipView.setObject(goods);
			} else {
				// With no candidates the view is reset instead of being given an empty vector.
				m_BaseEquipView.reset(true);
			}
		}
	}

	/**
	 * Closes the menu and mirrors start: virtual key state 3, both counters lowered, arrow freed,
	 * then what that screen's branch of start built. The switch must run before m_curFrame returns
	 * to FRAME_NATURAL, since m_curFrame picks the branch.
	 */
	private void end() {
		m_GameApp.m_virKey.setShowState(3); // 状态
		m_running = false;
		m_GameApp.m_waitcount--;
		m_GameApp.m_StopCount--;
		CResource.removeImage("system/9");
		m_Arrow = null;
		switch (m_curFrame) {
		case FRAME_HELP:
		case FRAME_ABOUT:
			m_staticText.release();
			m_staticText = null;
			break;
		case FRAME_SYSTEM:
			break;
		case FRAME_SHOP_FRAME:
			m_ShopView.release();
			m_ShopView = null;
			break;
		case FRAME_SAVE:
		case FRAME_LOAD:
			m_recordInfo = null;
			m_recordSel = 0;
			m_agreeSave = 0;
			break;
		default: {
			m_frameSqueue = null;
			m_BagFrameSqueue = null;
			m_BagCollideFrame = null;
			m_BagViewSqueue = null;
			int[] arr = { 20, 21, 23 };
			for (int i = 0; i < 3; i++) {
				CResource.removeImage("system/" + arr[i]);
			}
			m_HpMpImg = null;
			// Head image names come from m_c, so these removals must come before m_c is cleared.
			for (int i = 0; i < 3; i++) {
				if (m_c[i] != null) {
					CResource.removeImage(Integer.toString(m_c[i].m_proData.m_Elist[1]));
				}
			}
			m_headImg = null;
			// Target marks are cleared so a later session starts with none.
			for (int i = 0; i < m_c.length; i++) {
				if (m_c[i] != null) {
					m_c[i].m_ssign = false;
				}
			}
			m_c = null;
			m_BaseEquipView.release();
			m_BaseEquipView = null;
			m_NameImg.Release();
			m_NameImg = null;
			for (int i = 0; i < m_BagViewAry.length; i++) {
				m_BagViewAry[i].release();
			}
			m_BagViewAry = null;
			m_magicList.release();
			m_magicList = null;
			m_TaskListMain.release();
			m_TaskListMain = null;
			m_TaskListLateral.release();
			m_TaskListLateral = null;
			m_UpgradeInfo = null;
			// Selections return to their start values, m_psychicSel to 1, so the next opening
			// begins on the first sub-tab, list and companion.
			m_BagFrameSel = 0;
			m_frameSqueueSel = 0;
			m_taskFrame = null;
			m_taskSel = 0;
			m_psychicSel = 1;
			m_psychicSkillSel = 0;
		}
			break;
		}
		m_curSel = 0;
		m_curFrame = FRAME_NATURAL;
	}

	/**
	 * Switches screens and runs the entry step of the new frame: re-measuring scroll text,
	 * refreshing views, showing list arrows or resetting the quantity to 1. Asking for the frame
	 * already shown does nothing, so entry steps never repeat.
	 */
	public void setUIFrame(byte frame) {
		if (m_curFrame != frame) {
			int oldframe = m_curFrame;
			m_curFrame = frame;
			switch (m_curFrame) {
			case FRAME_HELP:
			case FRAME_ABOUT:
			case FRAME_NATURAL:
				break;
			case FRAME_PRO_BASE:
				updateStrPos(0);
				break;
			case FRAME_PRO_EQUIP:
				break;
			case FRAME_PRO_ARM:
				// Candidates are rebuilt only when arriving from the equip or change prompt;
				// returning from the upgrade tip keeps the list and its selection.
				switch (oldframe) {
				case FRAME_PRO_EQUIP:
				case FRAME_PRO_CHANGE:
					updateView(3);
					break;
				}
				break;
			case FRAME_PRO_CHANGE:
				break;
			case FRAME_PRO_DEPUS:
				break;
			case FRAME_TIP_UPGRADE:
				break;
			// Entering the bag tab refreshes all three item views.
			case FRAME_BAG_BACK:
				updateView(-1);
				break;
			case FRAME_BAG_ARM:
				break;
			case FRAME_BAG_PROPERTY:
				break;
			case FRAME_BAG_SPECIAL:
				break;
			case FRAME_BAG_ARM_VIEW:
			case FRAME_BAG_PROPERTY_VIEW:
			case FRAME_BAG_SPECIAL_VIEW:
				m_BagViewAry[m_BagFrameSel].m_showArrow = true;
				break;
			case FRAME_BAG_ARM_EQUIP:
				break;
			case FRAME_BAG_ARM_SALE:
				break;
			case FRAME_BAG_PRO_USE:
				m_useProSel = 0;
				break;
			case FRAME_BAG_PRO_SALE:
				break;
			case FRAME_BAG_SALE:
				m_businessNum = 1;
				break;
			case FRAME_BAG_SELECT:
				break;
			case FRAME_MAGIC_BACK:
				break;
			case FRAME_MAGIC_VIEW:
				m_magicList.m_showArrow = true;
				break;
			case FRAME_MAGIC_UPGRADE:
				updateStrPos(1);
				break;
			case FRAME_PSYCHIC_BACK:
				break;
			case FRAME_PSYCHIC_INFO:
				updateStrPos(3);
				break;
			case FRAME_TASK_BACK:
				m_TaskListMain.m_showArrow = false;
				m_TaskListLateral.m_showArrow = false;
				break;
			case FRAME_MAIN_TASK:
			case FRAME_LATERAL_TASK:
				m_TaskListMain.m_showArrow = true;
				m_TaskListLateral.m_showArrow = true;
				break;
			case FRAME_TASK_INTRO:
				updateStrPos(2);
				break;
			case FRAME_SYSTEM:

				break;
			case FRAME_SHOP_FRAME:
				if (m_ShopView != null) {
					m_ShopView.m_showArrow = true;
				}
				break;
			case FRAME_SHOP_BUY:
				m_businessNum = 1;
				break;
			case FRAME_SAVE:
			case FRAME_LOAD:
				break;
			// Sound opens a choice through the command queue. m_waitcount is lowered before the
			// commands are added, and the FRAME_SOUND branch of updata later reads
			// m_GameApp.m_Result, 1 meaning mute.
			case FRAME_SOUND:
				m_GameApp.m_waitcount--;
				m_GameApp.AddCommand(new String[] { "`103" }, true);
				m_GameApp.AddCommand(new String[] { "`91", "-1", CTool.m_TextInfo[33],
						"\u5f00\u542f|\u5173\u95ed" }, true);
				break;
			}
		}
	}

	/**
	 * Measures the text that will scroll on the new screen and restarts horizontal scrolling at
	 * offset 0 after a 30-tick delay. Tag 0 is the selected equip slot's info, 1 the next-level
	 * skill info, 2 the task award plus a vertical scroll reset, 3 the selected psychic skill's
	 * info. With tag 3 and no skill in the cell, the old width is kept.
	 */
	private void updateStrPos(int tag) {
		switch (tag) {
		case 0:
			int idx = m_c[0].m_equip[m_curSel];
			if (idx > -1) {
				CItem item = CResource.getItem(idx);
				m_rollStrw = (short) CTool.getStringWidth(item.m_Info);
			} else {
				m_rollStrw = 0;
			}
			break;
		case 3:
			if (m_c[m_psychicSel] != null && m_psychicSkillSel < m_c[m_psychicSel].m_skill.size()) {
				CItem item = CResource.getItem(m_c[m_psychicSel].m_skill.at(m_psychicSkillSel));
				m_rollStrw = (short) CTool.getStringWidth(item.m_Info);
			}
			break;
		case 1:
			CItem item;
			// Both tabs measure the next-level item that m_Apply[8] points to, as drawMagicUpgrade
			// draws it.
			if (m_frameSqueue[m_frameSqueueSel] == FRAME_MAGIC_BACK) {
				item = CResource.getItem(((CItem) m_magicList.m_object).m_Apply[CItem.SKILL_NEXT_LEVEL_IDX]);
			} else {
				item = CResource.getItem(CResource.getItem(m_c[m_psychicSel].m_skill.at(m_psychicSkillSel)).m_Apply[CItem.SKILL_NEXT_LEVEL_IDX]);
			}
			m_rollStrw = (short) CTool.getStringWidth(item.m_Info);
			break;
		case 2:
			m_yRollStrPos = 0;
			m_yRollDelay = 30;
			CList list = m_taskFrame[m_taskSel] == FRAME_MAIN_TASK ? m_TaskListMain : m_TaskListLateral;
			CItem item1 = (CItem) list.m_object;
			CTask task = CResource.m_TaskTable[item1.m_Index];
			m_rollStrw = (short) CTool.getStringWidth(task.m_Award);
			short[] collide = CTool.getCollideInfo(m_UIAnime, FRAME_TASK_INTRO, COLLIDE_TASK_INTRO_AWARD);
			// An award that fits its box does not scroll: width 0 turns scrolling off.
			if (m_rollStrw < collide[2]) {
				m_rollStrw = 0;
			}
			m_yIsRoll = -1;
			break;
		}
		m_rollStrPos = 0;
		m_rollDelay = 30;
	}

	/**
	 * Runs the save/load dialog in steps held in m_agreeSave. Step 0 moves over three slots and
	 * asks for confirmation; step 1 acts on the answer in m_GameApp.m_Result, 0 meaning yes. For a
	 * slot whose label ends with m_TextInfo[29], save writes at once and load shows
	 * m_TextInfo[36]; for any other slot save asks again (step 2) and load reads it. Any answer
	 * but 0 returns to step 0, and step 3 closes the menu.
	 */
	private void ctrlSaveLoad() {
		switch (m_agreeSave) {
		case 0:
			if (CInput.getKeyState() != 0) {
				switch (CInput.getKeyState()) {
				case CInput.K_UP:
					// Going up from slot 0 wraps to slot 2, and K_DOWN wraps slot 2 to slot 0.
					m_recordSel--;
					// Example: slot 0 moved up becomes -1 and wraps to 2; slot 2 moved down
					// becomes 3 and % 3 gives 0.
					if (m_recordSel < 0) {
						m_recordSel = 2;
					}
					break;
				case CInput.K_DOWN:
					m_recordSel++;
					m_recordSel %= 3;
					break;
				case CInput.K_FIRE:
				case CInput.K_SOFT_LEFT:
					// The `103 and `91 commands put up the confirmation; m_waitcount is lowered
					// first, and step 1 reads the answer once updata runs again.
					m_GameApp.m_waitcount--;
					m_GameApp.AddCommand(new String[] { "`103" }, true);
					m_GameApp.AddCommand(new String[] { "`91", "-1",
							CTool.m_TextInfo[m_curFrame == FRAME_SAVE ? 38 : 34], CTool.m_TextInfo[43] }, true);
					m_agreeSave = 1;
					break;
				case CInput.K_SOFT_RIGHT:
					end();
					break;
				}
				CInput.Clear();
			}
			break;
		case 1:
			if (m_GameApp.m_Result == 0) {
				if (m_recordInfo[m_recordSel].endsWith(CTool.m_TextInfo[29])) {
					if (m_curFrame == FRAME_SAVE) {
						// cmdSerialize's second argument is true for save and false for load.
						m_GameApp.cmdSerialize(m_recordSel, true);
						m_agreeSave = 3;
					} else {
						m_GameApp.cmdText(-1, CTool.m_TextInfo[36], null, true, 0);
						m_agreeSave = 0;
					}
				} else {
					if (m_curFrame == FRAME_SAVE) {
						m_GameApp.m_waitcount--;
						m_GameApp.AddCommand(new String[] { "`103" }, true);
						m_GameApp.AddCommand(new String[] { "`91", "-1", CTool.m_TextInfo[37],
								CTool.m_TextInfo[44] }, true);
						m_agreeSave = 2;
					} else {
						m_GameApp.cmdSerialize(m_recordSel, false);
						m_agreeSave = 3;
					}
				}
			} else {
				m_agreeSave = 0;
			}
			break;
		case 2:
			if (m_GameApp.m_Result == 0) {
				m_GameApp.cmdSerialize(m_recordSel, true);
				m_agreeSave = 3;
			} else {
				m_agreeSave = 0;
			}
			break;
		case 3:
			end();
			break;
		}
	}

	/**
	 * Moves the arrow over six rows with wrap. Confirm stores the row's collide type from the
	 * layout in m_GameApp.m_Result and cancel stores -1; both close the menu so the caller can
	 * read the result.
	 */
	private void ctrlSys() {
		if (CInput.getKeyState() != 0) {
			switch (CInput.getKeyState()) {
			case CInput.K_UP:
				m_curSel--;
				if (m_curSel < 0) {
					m_curSel = COLLIDE_SYSTEM_ITEM_NUM - 1;
				}
				break;
			case CInput.K_DOWN:
				m_curSel++;
				m_curSel %= COLLIDE_SYSTEM_ITEM_NUM;
				break;
			case CInput.K_FIRE:
			case CInput.K_SOFT_LEFT:
				m_GameApp.m_Result = m_UIAnime.getCollidesType(FRAME_SYSTEM, COLLIDE_SYSTEM_SEL + m_curSel);
				end();
				break;
			case CInput.K_SOFT_RIGHT:
				m_GameApp.m_Result = -1;
				end();
				break;
			}
			CInput.Clear();
		}
	}

	// 主要的控制
	private void ctrlMain() {
		// Throughout, K_FIRE and K_SOFT_LEFT both confirm and K_SOFT_RIGHT cancels. The touch
		// handlers send the same codes.
		if (CInput.getKeyState() != 0) {
			// Left and right wrap over the five tabs, for example from profile (0) left to task
			// (4), and show the new tab at once; confirm enters the current tab's first inner
			// screen.
			switch (CInput.getKeyState()) {
			case CInput.K_LEFT:
				m_frameSqueueSel--;
				if (m_frameSqueueSel < 0) {
					m_frameSqueueSel = (byte) (m_frameSqueue.length - 1);
				}
				setUIFrame(m_frameSqueue[m_frameSqueueSel]);
				break;
			case CInput.K_RIGHT:
				m_frameSqueueSel++;
				m_frameSqueueSel %= m_frameSqueue.length;
				setUIFrame(m_frameSqueue[m_frameSqueueSel]);
				break;
			case CInput.K_FIRE:
			case CInput.K_SOFT_LEFT:
				switch (m_curFrame) {
				case FRAME_PRO_BACK:
					setUIFrame(FRAME_PRO_BASE);
					break;
				case FRAME_BAG_BACK:
					setUIFrame(m_BagFrameSqueue[m_BagFrameSel]);
					break;
				case FRAME_MAGIC_BACK:
					setUIFrame(FRAME_MAGIC_VIEW);
					break;
				case FRAME_PSYCHIC_BACK:
					setUIFrame(FRAME_PSYCHIC_INFO);
					break;
				case FRAME_TASK_BACK:
					setUIFrame(FRAME_MAIN_TASK);
					break;
				}
				break;
			case CInput.K_SOFT_RIGHT:
				end();
				break;
			}
			CInput.Clear();
		}
	}

	// 基本属性的遥控
	private void ctrlProBase() {
		// Scrolls the slot info 2 pixels per tick once the delay runs out; when the offset passes
		// -width it restarts at the intro box width, so the text re-enters from the right. Width
		// 100 runs 0, -2 … -102 and then jumps.
		if (m_rollStrw > 0) {
			if (m_rollDelay > 0) {
				m_rollDelay--;
			} else {
				m_rollStrPos -= 2;
				if (m_rollStrPos < -m_rollStrw) {
					m_rollStrPos = CTool.getCollideInfo(m_UIAnime, FRAME_PRO_BACK, COLLIDE_PRO_BACK_INTRO)[2];
				}
			}
		}
		if (CInput.getKeyState() != 0) {
			switch (CInput.getKeyState()) {
			// Left and right wrap over the equip slots and re-measure the new slot's info. Confirm
			// opens the equip prompt for an empty slot (-1) and the change/remove prompt
			// otherwise.
			case CInput.K_LEFT:
				m_curSel--;
				if (m_curSel < 0) {
					m_curSel = (short) (CTool.m_MAXEQUIP - 1);
				}
				updateStrPos(0);
				break;
			case CInput.K_RIGHT:
				m_curSel++;
				m_curSel %= CTool.m_MAXEQUIP;
				updateStrPos(0);
				break;
			case CInput.K_FIRE:
			case CInput.K_SOFT_LEFT:
				setUIFrame(m_c[0].m_equip[m_curSel] == -1 ? FRAME_PRO_EQUIP : FRAME_PRO_CHANGE);
				break;
			case CInput.K_SOFT_RIGHT:
				m_curSel = 0;
				setUIFrame(FRAME_PRO_BACK);
				break;
			}
			CInput.Clear();
		}
	}

	// 装备的遥控
	private void ctrlProArm() {
		// View result IDOK confirms the highlighted item, IDCANCEL backs out. With no item left,
		// confirm also goes back.
		switch (m_BaseEquipView.update()) {
		// calculate opens FRAME_TIP_UPGRADE on success; on failure it shows a message and the
		// candidate view stays open.
		case IDOK:
			if (m_BaseEquipView.m_object != null) {
				calculate((CItem) m_BaseEquipView.m_object);
			} else {
				setUIFrame(FRAME_PRO_BASE);
			}
			break;
		case IDCANCEL:
			setUIFrame(FRAME_PRO_BASE);
			break;
		}
	}

	// 确认升级
	private void ctrlUpgrade() {
		// Answers the upgrade tip. calculate already undid its trial equip, so confirm equips the
		// item for real and cancel only returns to the candidate or bag view. From the profile tab
		// the candidates are rebuilt; from the bag the arms view is refreshed and a message names
		// the item.
		if (CInput.getKeyState() != 0) {
			switch (CInput.getKeyState()) {
			case CInput.K_FIRE:
			case CInput.K_SOFT_LEFT:
				switch (m_frameSqueue[m_frameSqueueSel]) {
				case FRAME_PRO_BACK: {
					m_c[0].equipItem((CItem) m_BaseEquipView.m_object, true);
					updateView(3);
					setUIFrame(FRAME_PRO_BASE);
				}
					break;
				case FRAME_BAG_BACK: {
					CItem item = (CItem) m_BagViewAry[0].m_object;
					m_c[0].equipItem(item, true);
					m_GameApp.cmdText(-1, item.m_Name + CTool.m_TextInfo[1], null,
							true, 0);
					setUIFrame(FRAME_BAG_ARM_VIEW);
					updateView(0);
				}
					break;
				}
				break;
			case CInput.K_SOFT_RIGHT:
				switch (m_frameSqueue[m_frameSqueueSel]) {
				case FRAME_PRO_BACK:
					setUIFrame(FRAME_PRO_ARM);
					break;
				case FRAME_BAG_BACK:
					setUIFrame(FRAME_BAG_ARM_VIEW);
					break;
				}
				break;
			}
			CInput.Clear();
		}
	}

	// 包裹的遥控
	private void ctrlBag() {
		// Left and right wrap over the three sub-tabs, confirm enters the current sub-tab's item
		// view, and cancel goes to FRAME_BAG_BACK, which refreshes the views, and resets the
		// sub-tab to arms.
		if (CInput.getKeyState() != 0) {
			switch (CInput.getKeyState()) {
			case CInput.K_LEFT:
				m_BagFrameSel--;
				if (m_BagFrameSel < 0) {
					m_BagFrameSel = (byte) (m_BagFrameSqueue.length - 1);
				}
				setUIFrame(m_BagFrameSqueue[m_BagFrameSel]);
				break;
			case CInput.K_RIGHT:
				m_BagFrameSel++;
				m_BagFrameSel %= m_BagFrameSqueue.length;
				setUIFrame(m_BagFrameSqueue[m_BagFrameSel]);
				break;
			case CInput.K_FIRE:
			case CInput.K_SOFT_LEFT:
				setUIFrame(m_BagViewSqueue[m_BagFrameSel]);
				break;
			case CInput.K_SOFT_RIGHT:
				setUIFrame(FRAME_BAG_BACK);
				m_BagFrameSel = 0;
				break;
			}
			CInput.Clear();
		}
	}

	// 查找角色
	private boolean selFighter(int num, int pos) {
		// Marks targets for an item: clears every m_ssign, then walks num slots from pos with wrap
		// and marks each non-null one; num below 1 means all three. The first marked slot becomes
		// m_useProSel, and the result is true if any slot was marked. Null slots still use up the
		// count: num 2 from pos 2 checks slots 2 and 0, and with slot 2 empty marks only slot 0.
		if (num < 1)
			num = 3;
		for (int i = 0; i < 3; i++) {
			if (m_c[i] != null) {
				m_c[i].m_ssign = false;
			}
		}
		boolean tag = true;
		for (int i = 0; i < num; i++) {
			if (m_c[pos] != null) {
				m_c[pos].m_ssign = true;
				if (tag) {
					tag = false;
					m_useProSel = (byte) pos;
				}
			}
			pos++;
			pos %= 3;
		}
		return !tag;
	}

	private void ctrlBagView() {
		// IDOK opens the action choice for the highlighted item; property and special items
		// both use FRAME_BAG_PRO_USE. IDCANCEL returns to the tab and resets the view.
		switch (m_BagViewAry[m_BagFrameSel].update()) {
		case IDOK:
			switch (m_BagFrameSqueue[m_BagFrameSel]) {
			case FRAME_BAG_ARM:
				if (m_BagViewAry[0].m_object != null) {
					m_BagViewAry[0].m_showArrow = false;
					setUIFrame(FRAME_BAG_ARM_EQUIP);
				}
				break;
			case FRAME_BAG_PROPERTY:
				if (m_BagViewAry[1].m_object != null) {
					m_BagViewAry[1].m_showArrow = false;
					setUIFrame(FRAME_BAG_PRO_USE);
				}
				break;
			case FRAME_BAG_SPECIAL:
				if (m_BagViewAry[2].m_object != null) {
					m_BagViewAry[2].m_showArrow = false;
					setUIFrame(FRAME_BAG_PRO_USE);
				}
				break;
			}
			break;
		case IDCANCEL:
			setUIFrame(m_BagFrameSqueue[m_BagFrameSel]);
			m_BagViewAry[m_BagFrameSel].m_showArrow = false;
			m_BagViewAry[m_BagFrameSel].reset(false);
			break;
		}
	}

	/**
	 * Up and down toggle between the equip and sale options of an arming item. Confirming equip
	 * runs calculate, which opens the upgrade tip or, on failure, falls back to the arms view;
	 * confirming sale opens the quantity dialog.
	 */
	private void ctrlBagArm() {
		if (CInput.getKeyState() != 0) {
			switch (CInput.getKeyState()) {
			case CInput.K_UP:
			case CInput.K_DOWN:
				setUIFrame(m_curFrame == FRAME_BAG_ARM_EQUIP ? FRAME_BAG_ARM_SALE : FRAME_BAG_ARM_EQUIP);
				break;
			case CInput.K_FIRE:
			case CInput.K_SOFT_LEFT:
				if (m_curFrame == FRAME_BAG_ARM_EQUIP) {
					if (calculate((CItem) m_BagViewAry[0].m_object) == false) {
						setUIFrame(FRAME_BAG_ARM_VIEW);
					}
				} else {
					setUIFrame(FRAME_BAG_SALE);
				}
				break;
			case CInput.K_SOFT_RIGHT:
				m_BagViewAry[0].m_showArrow = true;
				setUIFrame(FRAME_BAG_ARM_VIEW);
				break;
			}
			CInput.Clear();
		}
	}

	/**
	 * Handles use or sale of a property or special item. Using a property item marks targets from
	 * m_useProSel and opens the character select. A special item triggers event m_Apply[1] when
	 * that is not 0, then returns to its view. A special item whose m_Apply[2] is 0 cannot be sold
	 * and shows m_TextInfo[21]; the other sale cases open the quantity dialog.
	 */
	private void ctrlBagPro() {
		if (CInput.getKeyState() != 0) {
			switch (CInput.getKeyState()) {
			case CInput.K_UP:
			case CInput.K_DOWN:
				setUIFrame(m_curFrame == FRAME_BAG_PRO_USE ? FRAME_BAG_PRO_SALE : FRAME_BAG_PRO_USE);
				break;
			case CInput.K_FIRE:
			case CInput.K_SOFT_LEFT:
				if (m_curFrame == FRAME_BAG_PRO_USE) {
					if (m_BagFrameSqueue[m_BagFrameSel] == FRAME_BAG_PROPERTY) {
						CItem item = (CItem) m_BagViewAry[1].m_object;
						selFighter(item.m_Apply[CItem.PROPERTY_TARGET_NUM], m_useProSel);
						setUIFrame(FRAME_BAG_SELECT);
					} else if (m_BagFrameSqueue[m_BagFrameSel] == FRAME_BAG_SPECIAL) {
						CItem item = (CItem) m_BagViewAry[2].m_object;
						if (item.m_Apply[1] != 0) {
							// The event runs through the command queue: m_waitcount is lowered,
							// `103 queued and m_TriggerNeedStop set before TriggerEvent.
							m_GameApp.m_waitcount--;
							m_GameApp.AddCommand(new String[] { "`103" }, true);
							m_GameApp.m_TriggerNeedStop = true;
							m_GameApp.TriggerEvent(item.m_Apply[1]);
						}
						setUIFrame(FRAME_BAG_SPECIAL_VIEW);
					}
				} else {
					if (m_BagFrameSqueue[m_BagFrameSel] == FRAME_BAG_PROPERTY) {
						setUIFrame(FRAME_BAG_SALE);
					} else if (m_BagFrameSqueue[m_BagFrameSel] == FRAME_BAG_SPECIAL) {
						CItem item = (CItem) m_BagViewAry[2].m_object;
						if (item.m_Apply[2] == 0) {
							m_GameApp.cmdText(-1, CTool.m_TextInfo[21], null, true, 0);
							setUIFrame(FRAME_BAG_SPECIAL_VIEW);
						} else {
							setUIFrame(FRAME_BAG_SALE);
						}
					}
				}
				break;
			case CInput.K_SOFT_RIGHT:
				m_BagViewAry[1].m_showArrow = false;
				setUIFrame(FRAME_BAG_PROPERTY_VIEW);
				break;
			}
			CInput.Clear();
		}
	}

	/**
	 * Chooses targets and uses a property item. m_ctrlDelay counts 15 updates after a use, then
	 * returns to the property view. Up and down step to the previous or next non-null slot with
	 * wrap and re-mark targets from there; the do-while stops only when it meets a non-null slot.
	 */
	private void ctrlBagSel() {
		if (m_ctrlDelay > 0) {
			m_ctrlDelay--;
			if (m_ctrlDelay == 0) {
				setUIFrame(FRAME_BAG_PROPERTY_VIEW);
			}
		} else if (CInput.getKeyState() != 0) {
			switch (CInput.getKeyState()) {
			case CInput.K_UP:
			case CInput.K_DOWN:
				do {
					if (CInput.getKeyState() == CInput.K_UP) {
						m_useProSel--;
						if (m_useProSel < 0) {
							m_useProSel = 2;
						}
					} else {
						m_useProSel++;
						m_useProSel %= 3;
					}
				} while (m_c[m_useProSel] == null);
				CItem item = (CItem) m_BagViewAry[1].m_object;
				selFighter(item.m_Apply[CItem.PROPERTY_TARGET_NUM], m_useProSel);
				break;
			case CInput.K_FIRE:
			case CInput.K_SOFT_LEFT:
				// Use is allowed when at least one marked character canUseItem. For items whose
				// type is not PROPERTY_TYPE_ADDPRO, an effect code 5 among the pairs starting at
				// PROPERTY_EX also blocks use; entries are (code, value) pairs, so i steps by 2.
				boolean tag = false;
				item = (CItem) m_BagViewAry[1].m_object;
				for (int i = 0; i < 3; i++) {
					if ((m_c[i] != null) && (m_c[i].m_ssign) && (m_c[i].canUseItem(item))) {
						tag = true;
						break;
					}
				}
				if (tag && item.m_Apply[CItem.PROPERTY_TYPE] != CItem.PROPERTY_TYPE_ADDPRO) {
					short[] apply = item.m_Apply;
					for (int i = CItem.PROPERTY_EX; i < apply.length; i += 2) {
						if (apply[i] == 5) {
							tag = false;
							break;
						}
					}
				}
				// On use every marked character takes the effect, one copy is removed from the
				// goods, all bag views are refreshed and the 15-tick delay starts.
				if (tag) {
					for (int i = 0; i < 3; i++) {
						if ((m_c[i] != null) && (m_c[i].m_ssign)) {
							m_c[i].useItem(m_c[i], item, true);
						}
					}
					CResource.setGoods(item.m_Index, -1);
					updateView(-2);
					m_ctrlDelay = 15;
					if (item.m_Apply[CItem.PROPERTY_TYPE] == CItem.PROPERTY_TYPE_ADDPRO) {
						// For ADDPRO items the message lists each pair as label + value joined by
						// '|': pairs (0, 50) and (2, 5) give str[0]+50|str[2]+5.
						String[] str = { "血上限", "蓝上限", "攻击", "防御", "闪避", "暴击", "速度", "命中" };
						StringBuffer sb = new StringBuffer();
						for (int i = CItem.PROPERTY_EX; i < item.m_Apply.length; i += 2) {
							sb.append(str[item.m_Apply[i]]).append('+').append(item.m_Apply[i + 1]);
							if (i + 2 < item.m_Apply.length) {
								sb.append('|');
							}
						}
						m_GameApp.cmdInfoEx(sb.toString());
					}
				} else {
					m_GameApp.cmdText(-1, CTool.m_TextInfo[11], null, true, 0);
				}
				break;
			case CInput.K_SOFT_RIGHT:
				m_BagViewAry[1].m_showArrow = true;
				setUIFrame(FRAME_BAG_PROPERTY_VIEW);
				break;
			}
			CInput.Clear();
		}
	}

	/**
	 * Confirming a skill with no next level (-1) shows m_TextInfo[13]; otherwise the upgrade
	 * dialog opens. Cancel returns to the tab and resets the list.
	 */
	private void ctrlMagicView() {
		switch (m_magicList.update()) {
		case IDOK: {
			CItem item = (CItem) m_magicList.m_object;
			if (item.m_Apply[CItem.SKILL_NEXT_LEVEL_IDX] == -1) {
				m_GameApp.cmdText(-1, CTool.m_TextInfo[13], null, true, 0);
			} else {
				setUIFrame(FRAME_MAGIC_UPGRADE);
				m_magicList.m_showArrow = false;
			}
		}
			break;
		case IDCANCEL:
			setUIFrame(FRAME_MAGIC_BACK);
			m_magicList.m_showArrow = false;
			m_magicList.reset(false);
			break;
		}
	}

	/**
	 * Scrolls the skill info as ctrlProBase does, wrapping at the info box width. Up and down
	 * toggle the companion: 1 % 2 + 1 = 2 and 2 % 2 + 1 = 1. Left and right wrap over the eight
	 * cells. Confirm opens the upgrade dialog for a skill with a next level, and cancel resets
	 * both selections and returns to the tab.
	 */
	private void ctrlPsychicInfo() {
		if (m_rollStrw > 0) {
			if (m_rollDelay > 0) {
				m_rollDelay--;
			} else {
				m_rollStrPos -= 2;
				if (m_rollStrPos < -m_rollStrw) {
					m_rollStrPos = CTool.getCollideInfo(m_UIAnime, FRAME_PSYCHIC_INFO, COLLIDE_PSYCHIC_INFO_INFO)[2];
				}
			}
		}
		if (CInput.getKeyState() != 0) {
			switch (CInput.getKeyState()) {
			case CInput.K_UP:
			case CInput.K_DOWN:
				m_psychicSel %= 2;
				m_psychicSel += 1;
				break;
			case CInput.K_LEFT:
				m_psychicSkillSel--;
				if (m_psychicSkillSel < 0) {
					m_psychicSkillSel = COLLIDE_PSYCHIC_INFO_SKILL_NUM - 1;
				}
				updateStrPos(3);
				break;
			case CInput.K_RIGHT:
				m_psychicSkillSel++;
				m_psychicSkillSel %= COLLIDE_PSYCHIC_INFO_SKILL_NUM;
				updateStrPos(3);
				break;
			case CInput.K_FIRE:
			case CInput.K_SOFT_LEFT:
				if (m_c[m_psychicSel] != null && m_psychicSkillSel < m_c[m_psychicSel].m_skill.size()) {
					CItem item = CResource.getItem(m_c[m_psychicSel].m_skill.at(m_psychicSkillSel));
					if (item.m_Apply[CItem.SKILL_NEXT_LEVEL_IDX] == -1) {
						m_GameApp.cmdText(-1, CTool.m_TextInfo[13], null, true, 0);
					} else {
						setUIFrame(FRAME_MAGIC_UPGRADE);
						m_magicList.m_showArrow = false;
					}
				}
				break;
			case CInput.K_SOFT_RIGHT:
				m_psychicSkillSel = 0;
				m_psychicSel = 1;
				setUIFrame(FRAME_PSYCHIC_BACK);
				break;
			}
			CInput.Clear();
		}
	}

	/**
	 * Buys the next skill level with fetch. If m_fetch is below the next-level price, a shortage
	 * event runs with m_Result set to 1 (the shop sets 0) and the dialog stays. Otherwise the
	 * price is deducted, the skill levels up on character 0 or the psychic character, the magic
	 * list is rebuilt, a message names the new item and the dialog returns to its tab.
	 */
	private void ctrlMagicUpgrade() {
		if (m_rollStrw > 0) {
			if (m_rollDelay > 0) {
				m_rollDelay--;
			} else {
				m_rollStrPos -= 2;
				if (m_rollStrPos < -m_rollStrw) {
					m_rollStrPos = CTool.getCollideInfo(m_UIAnime, FRAME_PRO_BACK, COLLIDE_PRO_BACK_INTRO)[2];
				}
			}
		}
		if (CInput.getKeyState() != 0) {
			boolean goBack = false;
			switch (CInput.getKeyState()) {
			case CInput.K_FIRE:
			case CInput.K_SOFT_LEFT: {
				CItem item;
				if (m_frameSqueue[m_frameSqueueSel] == FRAME_MAGIC_BACK) {
					item = (CItem) m_magicList.m_object;
				} else {
					item = CResource.getItem(m_c[m_psychicSel].m_skill.at(m_psychicSkillSel));
				}
				CItem nextItem = CResource.getItem(item.m_Apply[CItem.SKILL_NEXT_LEVEL_IDX]);
				if (m_GameApp.m_fetch < nextItem.m_Price) {
					m_GameApp.m_waitcount--;
					m_GameApp.AddCommand(new String[] { "`103" }, true);
					m_GameApp.m_Result = 1;
					m_GameApp.TriggerEvent(CTool.m_money_msg_idx);
					m_GameApp.AddCommand(new String[] { "`73", CTool.m_TextInfo[28] }, true);
				} else {
					m_GameApp.AddFetch(-nextItem.m_Price, false);
					if (m_frameSqueue[m_frameSqueueSel] == FRAME_MAGIC_BACK) {
						m_c[0].MagicLevelUp(item);
					} else {
						m_c[m_psychicSel].MagicLevelUp(item);
					}
					updateMagic();
					goBack = true;
					m_GameApp.cmdText(-1, nextItem.m_Name + CTool.m_TextInfo[0],
							null, true, 0);
				}
			}
				break;
			case CInput.K_SOFT_RIGHT:
				goBack = true;
				break;
			}
			if (goBack) {
				switch (m_frameSqueue[m_frameSqueueSel]) {
				case FRAME_MAGIC_BACK:
					setUIFrame(FRAME_MAGIC_VIEW);
					break;
				case FRAME_PSYCHIC_BACK:
					setUIFrame(FRAME_PSYCHIC_INFO);
					break;
				}
			}
			CInput.Clear();
		}
	}

	/**
	 * Drives the list m_taskSel picks. Confirm opens the intro only for tasks in state 2 or 3, the
	 * ones updateTask gave real text; cancel returns to the tab and resets to the main list.
	 */
	private void ctrlTask() {
		CList list = m_taskFrame[m_taskSel] == FRAME_MAIN_TASK ? m_TaskListMain : m_TaskListLateral;
		int result = list.update();
		switch (result) {
		case IDOK:
			CItem item = (CItem) list.m_object;
			CTask task = CResource.m_TaskTable[item.m_Index];
			if (task.m_state == 2 || task.m_state == 3) {
				setUIFrame(FRAME_TASK_INTRO);
			}
			break;
		case IDCANCEL:
			setUIFrame(FRAME_TASK_BACK);
			m_taskSel = 0;
			break;
		// With IDNOTE, K_LEFT and K_RIGHT switch between the main and lateral lists.
		case IDNOTE:
			if (CInput.getKeyState() == CInput.K_LEFT || CInput.getKeyState() == CInput.K_RIGHT) {
				m_taskSel++;
				m_taskSel %= m_taskFrame.length;
				setUIFrame(m_taskFrame[m_taskSel] == FRAME_MAIN_TASK ? FRAME_LATERAL_TASK : FRAME_MAIN_TASK);
				CInput.Clear();
			}
			break;
		}
	}

	/**
	 * Scrolls the description upward and the award sideways. After the delay, the first tick
	 * decides once: with a box at y 100, height 60 and m_yRollStrH 190, 190 - 100 = 90 > 60 turns
	 * scrolling on. It then moves up 1 pixel per tick, and once m_yRollStrH is above the box top
	 * the offset restarts at the box height. It needs paint to store a fresh m_yRollStrH each
	 * frame.
	 */
	private void ctrlTaskIntro() {
		if (m_yIsRoll != 0) {
			if (m_yRollDelay > 0) {
				m_yRollDelay--;
			} else {
				short[] collide = CTool.getCollideInfo(m_UIAnime, FRAME_TASK_INTRO, COLLIDE_TASK_INTRO_INFO);
				if (m_yIsRoll == -1) {
					m_yIsRoll = (byte) ((m_yRollStrH - collide[1]) > collide[3] ? 1 : 0);
				} else {
					m_yRollStrPos--;
					if (m_yRollStrH < collide[1]) {
						m_yRollStrPos = collide[3];
					}
				}
			}
		}
		if (m_rollStrw > 0) {
			if (m_rollDelay > 0) {
				m_rollDelay--;
			} else {
				m_rollStrPos -= 2;
				if (m_rollStrPos < -m_rollStrw) {
					m_rollStrPos = CTool.getCollideInfo(m_UIAnime, FRAME_TASK_INTRO, COLLIDE_TASK_INTRO_AWARD)[2];
				}
			}
		}
		if (CInput.getKeyState() != 0) {
			switch (CInput.getKeyState()) {
			case CInput.K_FIRE:
			case CInput.K_SOFT_LEFT:
			case CInput.K_SOFT_RIGHT:
				setUIFrame(m_taskFrame[m_taskSel]);
				break;
			}
			CInput.Clear();
		}
	}

	/**
	 * Quantity dialog shared by bag sale and shop buy. The maximum is the unequipped copies for a
	 * sale and 99 minus the copies owned for a purchase.
	 */
	private void ctrlBusiness() {
		if (CInput.getKeyState() != 0) {
			CItem item;
			int max;
			if (m_curFrame == FRAME_BAG_SALE) {
				int pos = -1;
				switch (m_BagViewSqueue[m_BagFrameSel]) {
				case FRAME_BAG_ARM_VIEW:
					pos = 0;
					break;
				case FRAME_BAG_PROPERTY_VIEW:
					pos = 1;
					break;
				case FRAME_BAG_SPECIAL_VIEW:
					pos = 2;
					break;
				}
				item = (CItem) m_BagViewAry[pos].m_object;
				max = item.m_Count - item.m_Equip;
			} else {
				item = (CItem) m_ShopView.m_object;
				max = 99 - item.m_Count;
			}
			switch (CInput.getKeyState()) {
			case CInput.K_UP:
			case CInput.K_DOWN:
			case CInput.K_LEFT:
			case CInput.K_RIGHT:
				// arrow keys stay set, so a held key changes the count every third update
				m_ud++;
				m_ud %= 3;
				if (m_ud == 1) {
					switch (CInput.getKeyState()) {
					case CInput.K_UP:
						// K_UP and K_DOWN step by one, K_LEFT and K_RIGHT by ten. The count never
						// drops below 1 and never rises above max.
						if (m_businessNum > 1) {
							m_businessNum--;
						}
						break;
					case CInput.K_DOWN:
						if (m_businessNum < max) {
							m_businessNum++;
						}
						break;
					case CInput.K_LEFT:
						if (m_businessNum > 10) {
							m_businessNum -= 10;
						}
						break;
					case CInput.K_RIGHT:
						// The +10 step applies only while the result stays at or below max: with
						// max 25, 15 goes to 25 but 16 stays.
						if (m_businessNum < max + 1 - 10) {
							m_businessNum += 10;
						}
						break;
					}
				}
				// Arrow keys return before CInput.Clear and before m_ud is reset, so a held key
				// keeps counting; m_ud goes back to 0 on an update without an arrow key, and the
				// next press acts at once since m_ud then becomes 1.
				return;
			case CInput.K_FIRE:
			case CInput.K_SOFT_LEFT:
			case CInput.K_SOFT_RIGHT: {
				// Sale: confirm removes the goods, pays price / 5 per unit and refreshes the
				// views, while cancel skips that; both go back to the arms view from the arms tab
				// and to the property view otherwise.
				if (m_curFrame == FRAME_BAG_SALE) {
					if (CInput.getKeyState() != CInput.K_SOFT_RIGHT) {
						CResource.setGoods(item.m_Index, -m_businessNum);
						int gold = item.m_Price / 5 * m_businessNum;
						m_GameApp.AddMoney(gold, false);
						StringBuffer sb = new StringBuffer();
						sb.append(CTool.m_TextInfo[22]).append(item.m_Name).append(m_businessNum).append("个\\n").append(
								CTool.m_TextInfo[3]).append(gold).append("\\d");
						m_GameApp.cmdText(-1, sb.toString(), null, true, 0);
						updateView(-2);
					}
					setUIFrame(m_BagFrameSqueue[m_BagFrameSel] == FRAME_BAG_ARM ? FRAME_BAG_ARM_VIEW : FRAME_BAG_PROPERTY_VIEW);
				} else {
					// Buy: if the cost exceeds m_Money the shortage event runs and the dialog
					// stays open; otherwise the goods are added and the money deducted before
					// returning to the shop list.
					boolean b_return = true;
					if (CInput.getKeyState() != CInput.K_SOFT_RIGHT) {
						int gold = item.m_Price * m_businessNum;
						if (gold > m_GameApp.m_Money) {
							m_GameApp.m_waitcount--;
							m_GameApp.AddCommand(new String[] { "`103" }, true);
							m_GameApp.m_Result = 0;
							m_GameApp.TriggerEvent(CTool.m_money_msg_idx);
							m_GameApp.AddCommand(new String[] { "`73", CTool.m_TextInfo[17] }, true);
							b_return = false;
						} else {
							CResource.setGoods(item.m_Index, m_businessNum);
							m_GameApp.AddMoney(-gold, false);
							StringBuffer sb = new StringBuffer();
							sb.append(CTool.m_TextInfo[5]).append(item.m_Name).append(m_businessNum).append(CTool.m_TextInfo[23]);
							m_GameApp.cmdText(-1, sb.toString(), null, true, 0);
						}
					}
					if (b_return) {
						setUIFrame(FRAME_SHOP_FRAME);
					}
				}
			}
				break;
			}
			CInput.Clear();
		}
		m_ud = 0;
	}

	/**
	 * Toggles between the change and remove prompts for a filled slot. Change opens the candidate
	 * list; remove unequips the slot's item with equipItem(..., false).
	 */
	private void ctrlChange() {
		if (CInput.getKeyState() != 0) {
			switch (CInput.getKeyState()) {
			case CInput.K_UP:
			case CInput.K_DOWN:
				setUIFrame(m_curFrame == FRAME_PRO_CHANGE ? FRAME_PRO_DEPUS : FRAME_PRO_CHANGE);
				break;
			case CInput.K_FIRE:
			case CInput.K_SOFT_LEFT:
				if (m_curFrame == FRAME_PRO_CHANGE) {
					setUIFrame(FRAME_PRO_ARM);
				} else {
					m_c[0].equipItem(CResource.getItem(m_c[0].m_equip[m_curSel]), false);
					setUIFrame(FRAME_PRO_BASE);
				}
				break;
			case CInput.K_SOFT_RIGHT:
				setUIFrame(FRAME_PRO_BASE);
				break;
			}
			CInput.Clear();
		}
	}

	/**
	 * Runs only while the menu is open, the message box can take control and m_waitcount is
	 * exactly 1. It advances m_frame and hands the key state to the current frame's handler.
	 */
	public void updata() {
		if (m_running && m_GameApp.m_MsgBox.canControl() && m_GameApp.m_waitcount == 1) {
			m_frame++;
			m_frame %= DELAY + 1;
			switch (m_curFrame) {
			case FRAME_HELP:
			case FRAME_ABOUT:
				switch (m_staticText.update()) {
				case CStaticText.IDOK:
				case CStaticText.IDCANCEL:
					end();
					break;
				}
				break;
			case FRAME_NATURAL:
				break;
			case FRAME_PRO_BACK:
			case FRAME_BAG_BACK:
			case FRAME_MAGIC_BACK:
			case FRAME_PSYCHIC_BACK:
			case FRAME_TASK_BACK:
				ctrlMain();
				break;
			case FRAME_PRO_BASE:
				ctrlProBase();
				break;
			case FRAME_PRO_EQUIP: {
				if (CInput.getKeyState() != 0) {
					switch (CInput.getKeyState()) {
					case CInput.K_FIRE:
					case CInput.K_SOFT_LEFT:
						setUIFrame(FRAME_PRO_ARM);
						break;
					case CInput.K_SOFT_RIGHT:
						setUIFrame(FRAME_PRO_BASE);
						break;
					}
					CInput.Clear();
				}
			}
				break;
			case FRAME_PRO_ARM:
				ctrlProArm();
				break;
			case FRAME_PRO_CHANGE:
			case FRAME_PRO_DEPUS:
				ctrlChange();
				break;
			case FRAME_TIP_UPGRADE:
				ctrlUpgrade();
				break;
			case FRAME_BAG_ARM:
			case FRAME_BAG_PROPERTY:
			case FRAME_BAG_SPECIAL:
				ctrlBag();
				break;
			case FRAME_BAG_ARM_VIEW:
			case FRAME_BAG_PROPERTY_VIEW:
			case FRAME_BAG_SPECIAL_VIEW:
				ctrlBagView();
				break;
			case FRAME_BAG_ARM_EQUIP:
			case FRAME_BAG_ARM_SALE:
				ctrlBagArm();
				break;
			case FRAME_BAG_PRO_USE:
			case FRAME_BAG_PRO_SALE:
				ctrlBagPro();
				break;
			case FRAME_BAG_SALE:
			case FRAME_SHOP_BUY:
				ctrlBusiness();
				break;
			case FRAME_BAG_SELECT:
				ctrlBagSel();
				break;
			case FRAME_MAGIC_VIEW:
				ctrlMagicView();
				break;
			case FRAME_MAGIC_UPGRADE:
				ctrlMagicUpgrade();
				break;
			case FRAME_PSYCHIC_INFO:
				ctrlPsychicInfo();
				break;
			case FRAME_MAIN_TASK:
			case FRAME_LATERAL_TASK:
				ctrlTask();
				break;
			case FRAME_TASK_INTRO:
				ctrlTaskIntro();
				break;
			case FRAME_SYSTEM:
				ctrlSys();
				break;
			case FRAME_SHOP_FRAME:
				switch (m_ShopView.update()) {
				case IDOK:
					if (m_ShopView.m_object != null) {
						setUIFrame(FRAME_SHOP_BUY);
						m_ShopView.m_showArrow = false;
					}
					break;
				case IDCANCEL:
					end();
					break;
				}
				break;
			case FRAME_SAVE:
			case FRAME_LOAD:
				ctrlSaveLoad();
				break;
			case FRAME_SOUND:
				// The sound answer comes from m_Result: 1 mutes, any other value unmutes; the
				// music restarts and the menu closes.
				m_GameApp.m_Manager.m_sound.setMute(m_GameApp.m_Result == 1);
				m_GameApp.m_Manager.m_sound.rePlay();
				end();
				break;
			}
		}
	}

	/**
	 * Tries an arming item on character 0 to measure its effect. It records eight stats and the
	 * current values get(1) and get(3), equips the item and, if equipItem returns 0, stores each
	 * stat's change (attack 40 becoming 52 stores 12). It then puts the slot's old item back, or
	 * unequips the new one if the slot was empty, restores the two current values, opens the tip
	 * and returns true. Codes 1 to 3 show m_TextInfo 14, 15 or 19; every failure returns false.
	 */
	private boolean calculate(CItem item) {
		if (m_UpgradeInfo == null) {
			m_UpgradeInfo = new int[PRO_COUNT];
		}
		int idx = m_c[0].m_equip[item.m_Apply[CItem.ARMING_TYPE]];
		int[] info = { 2, 4, 7, 8, 11, 12, 10, 9 };
		for (int i = 0; i < PRO_COUNT; i++) {
			m_UpgradeInfo[i] = m_c[0].get(info[i]);
		}
		int oldhp = m_c[0].get(1);
		int oldmp = m_c[0].get(3);
		int val = m_c[0].equipItem(item, true);
		if (val == 0) {
			for (int i = 0; i < PRO_COUNT; i++) {
				m_UpgradeInfo[i] = m_c[0].get(info[i]) - m_UpgradeInfo[i];
			}
			if (idx != -1) {
				m_c[0].equipItem(CResource.getItem(idx), true);
			} else {
				m_c[0].equipItem(item, false);
			}
			m_c[0].set(1, oldhp, true);
			m_c[0].set(3, oldmp, true);
			setUIFrame(FRAME_TIP_UPGRADE);
			return true;
		} else if (val > 0 && val < 4) {
			m_GameApp.cmdText(-1, CTool.m_TextInfo[new int[] { 14, 15, 19 }[val - 1]], null, true, 0);
		}
		return false;
	}

	/**
	 * Handles a tap under the same guard as updata. Except in the upgrade tip, the character
	 * select and the skill upgrade, the back frame's OK and Cancel are tested first and become
	 * K_SOFT_LEFT or K_SOFT_RIGHT. Other taps go to the handler for m_curFrame; help, about and
	 * the task intro have none.
	 */
	public void pointerPressed(int x, int y) {
		if (m_running && m_GameApp.m_MsgBox.canControl() && m_GameApp.m_waitcount == 1) {
			if (m_curFrame != FRAME_TIP_UPGRADE && m_curFrame != FRAME_BAG_SELECT && m_curFrame != FRAME_MAGIC_UPGRADE && TouchOkCancel(x, y))
				return;
			switch (m_curFrame) {
			case FRAME_HELP:
			case FRAME_ABOUT:

				break;
			case FRAME_PRO_BACK:
			case FRAME_BAG_BACK:
			case FRAME_MAGIC_BACK:
			case FRAME_PSYCHIC_BACK:
			case FRAME_TASK_BACK:
				TouchMain(x, y);
				break;
			case FRAME_PRO_BASE:
				TouchBasePro(x, y);
				break;
			case FRAME_PRO_EQUIP: {
				TouchEquipPro(x, y);
			}
				break;
			case FRAME_PRO_ARM:
				m_BaseEquipView.pointerPressed(x, y);
				break;
			case FRAME_PRO_CHANGE:
			case FRAME_PRO_DEPUS:
				TouchProChange(x, y);
				break;
			case FRAME_TIP_UPGRADE:
				TouchTipUpgrade(x, y);
				break;
			case FRAME_BAG_ARM:
			case FRAME_BAG_PROPERTY:
			case FRAME_BAG_SPECIAL:
				TouchBag(x, y);
				break;
			case FRAME_BAG_ARM_VIEW:
			case FRAME_BAG_PROPERTY_VIEW:
			case FRAME_BAG_SPECIAL_VIEW:
				TouchBagView(x, y);
				break;
			case FRAME_BAG_ARM_EQUIP:
				TouchBagArmEquip(x, y);
				break;
			case FRAME_BAG_ARM_SALE:
				TouchBagArmSale(x, y);
				break;
			case FRAME_BAG_PRO_USE:
				TouchBagProUse(x, y);
				break;
			case FRAME_BAG_PRO_SALE:
				TouchBagProSale(x, y);
				break;
			case FRAME_BAG_SALE:
				TouchBagSale(x, y);
				break;
			case FRAME_BAG_SELECT:
				TouchBagSelect(x, y);
				break;
			case FRAME_MAGIC_VIEW:
				m_magicList.pointerPressed(x, y);
				break;
			case FRAME_MAGIC_UPGRADE:
				TouchMagicUpgrade(x, y);
				break;
			case FRAME_PSYCHIC_INFO:
				TouchPsychicInfo(x, y);
				break;
			case FRAME_MAIN_TASK:
			case FRAME_LATERAL_TASK:
				TouchTask(x, y);
				break;
			case FRAME_TASK_INTRO:

				break;
			case FRAME_SYSTEM:
				TouchSystem(x, y);
				break;
			case FRAME_SHOP_FRAME:
				TouchShop(x, y);
				break;
			case FRAME_SHOP_BUY:
				TouchShopBuy(x, y);
				break;
			case FRAME_SAVE:
			case FRAME_LOAD:
				TouchSaveLoad(x, y, m_curFrame == FRAME_SAVE);
				break;
			case FRAME_SOUND:
				TouchSound(x, y);
				break;
			}
		}

	}

	/**
	 * OK sends K_FIRE and Cancel K_SOFT_RIGHT; taps elsewhere go to the shop view.
	 */
	private void TouchShop(int x, int y) {
		switch (CTool.checkInRect(m_UIAnime, x, y, FRAME_SHOP_FRAME, new byte[] { COLLIDE_SHOP_OK, COLLIDE_SHOP_CANCEL })) {
		case COLLIDE_SHOP_OK:
			CInput.SetKey(CInput.K_FIRE);
			break;
		case COLLIDE_SHOP_CANCEL:
			CInput.SetKey(CInput.K_SOFT_RIGHT);
			break;
		default:
			m_ShopView.pointerPressed(x, y);
			break;
		}
	}

	/**
	 * The arrows become K_UP and K_DOWN for ctrlBusiness, and OK and Cancel become the soft keys.
	 */
	private void TouchShopBuy(int x, int y) {
		switch (CTool.checkInRect(m_UIAnime, x, y, FRAME_SHOP_BUY, new byte[] { COLLIDE_SHOP_BUY_UPARROW, COLLIDE_SHOP_BUY_DOWNARROW,
				COLLIDE_SHOP_BUY_OK, COLLIDE_SHOP_BUY_CANCEL })) {
		case COLLIDE_SHOP_BUY_UPARROW:
			CInput.SetKey(CInput.K_UP);
			break;
		case COLLIDE_SHOP_BUY_DOWNARROW:
			CInput.SetKey(CInput.K_DOWN);
			break;
		case COLLIDE_SHOP_BUY_OK:
			CInput.SetKey(CInput.K_SOFT_LEFT);
			break;
		case COLLIDE_SHOP_BUY_CANCEL:
			CInput.SetKey(CInput.K_SOFT_RIGHT);
			break;
		}
	}

	/**
	 * A tap on a slot selects it, and a tap on the slot already selected sends K_FIRE to confirm
	 * it.
	 */
	private void TouchSaveLoad(int x, int y, boolean save) {
		switch (CTool.checkInRect(m_UIAnime, x, y, save ? FRAME_SAVE : FRAME_LOAD, new byte[] { COLLIDE_SAVELOAD_ITEM1,
				COLLIDE_SAVELOAD_ITEM2, COLLIDE_SAVELOAD_ITEM3, COLLIDE_SAVELOAD_OK, COLLIDE_SAVELOAD_CANCEL })) {
		case COLLIDE_SAVELOAD_ITEM1:
			if (m_recordSel == 0) {
				CInput.SetKey(CInput.K_FIRE);
			} else {
				m_recordSel = 0;
			}
			break;
		case COLLIDE_SAVELOAD_ITEM2:
			if (m_recordSel == 1) {
				CInput.SetKey(CInput.K_FIRE);
			} else {
				m_recordSel = 1;
			}
			break;
		case COLLIDE_SAVELOAD_ITEM3:
			if (m_recordSel == 2) {
				CInput.SetKey(CInput.K_FIRE);
			} else {
				m_recordSel = 2;
			}
			break;
		case COLLIDE_SAVELOAD_OK:
			CInput.SetKey(CInput.K_SOFT_LEFT);
			break;
		case COLLIDE_SAVELOAD_CANCEL:
			CInput.SetKey(CInput.K_SOFT_RIGHT);
			break;
		}
	}

	private void TouchSound(int x, int y) {
		switch (CTool.checkInRect(m_UIAnime, x, y, FRAME_SOUND, new byte[] { COLLIDE_SOUND_LEFTARROW, COLLIDE_SOUND_RIGHTARROW,
				COLLIDE_SOUND_OK, COLLIDE_SOUND_CANCEL })) {
		case COLLIDE_SOUND_LEFTARROW:
			CInput.SetKey(CInput.K_LEFT);
			break;
		case COLLIDE_SOUND_RIGHTARROW:
			CInput.SetKey(CInput.K_RIGHT);
			break;
		case COLLIDE_SOUND_OK:
			CInput.SetKey(CInput.K_SOFT_LEFT);
			break;
		case COLLIDE_SOUND_CANCEL:
			CInput.SetKey(CInput.K_SOFT_RIGHT);
			break;
		}
	}

	/**
	 * A tap on a row selects it or, when it is already selected, confirms it.
	 */
	private void TouchSystem(int x, int y) {
		for (int i = COLLIDE_SYSTEM_SEL; i < COLLIDE_SYSTEM_ITEM_NUM; i++) {
			if (CTool.isInRect(x, y, CTool.getCollideInfo(m_UIAnime, FRAME_SYSTEM, i))) {
				byte row = (byte) (i - COLLIDE_SYSTEM_SEL);
				if (row != m_curSel) {
					m_curSel = row;
				} else {
					CInput.SetKey(CInput.K_FIRE);
				}
				return;
			}
		}
		// The three link rectangles call WebNetInterface.StartWeb, each with argument 1; the tap
		// then still reaches the OK/Cancel test.
		int[] ary = { 1, 1, 1 };
		for (int i = 0; i < 3; i++) {
			short[] rect = CTool.getCollideInfo(m_UIAnime, FRAME_SYSTEM, i + COLLIDE_SYSTEM_QQ1);
			if (CTool.isInRect(x, y, rect)) {
				WebNetInterface.StartWeb(Midlet.instance, ary[i]);
			}
		}
		// OK sends K_SOFT_LEFT and Cancel K_SOFT_RIGHT. A tap on a row that is already selected
		// sends K_FIRE.
		byte temp = CTool.checkInRect(m_UIAnime, x, y, FRAME_SYSTEM, new byte[] { COLLIDE_SYSTEM_OK, COLLIDE_SYSTEM_CANCEL });
		if (temp != -1) {
			CInput.SetKey(temp == COLLIDE_SYSTEM_OK ? CInput.K_SOFT_LEFT : CInput.K_SOFT_RIGHT);
		}
	}

	/**
	 * A tap on the other tab switches m_taskSel and does nothing more; a tap on the current tab or
	 * elsewhere goes to the shown list.
	 */
	private void TouchTask(int x, int y) {
		byte temp = CTool.checkInRect(m_UIAnime, x, y, FRAME_TASK_BACK, new byte[] { COLLIDE_TASK_BACK_MAIN, COLLIDE_TASK_BACK_LATERAL });
		if (temp != -1) {
			byte tab = (byte) (temp == COLLIDE_TASK_BACK_MAIN ? 0 : 1);
			if (tab != m_taskSel) {
				m_taskSel = tab;
				return;
			}
		}
		if (m_taskSel == 0) {
			m_TaskListMain.pointerPressed(x, y);
		} else {
			m_TaskListLateral.pointerPressed(x, y);
		}
	}

	/**
	 * Tapping a skill cell selects it or, if already selected, confirms it; tapping a head selects
	 * companion 1 or 2.
	 */
	private void TouchPsychicInfo(int x, int y) {
		for (int i = COLLIDE_PSYCHIC_INFO_SKILL_START; i <= COLLIDE_PSYCHIC_INFO_SKILL_END; i++) {
			if (CTool.isInRect(x, y, CTool.getCollideInfo(m_UIAnime, FRAME_PSYCHIC_INFO, i))) {
				byte temp = (byte) (i - COLLIDE_PSYCHIC_INFO_SKILL_START);
				if (temp == m_psychicSkillSel) {
					CInput.SetKey(CInput.K_FIRE);
				} else {
					m_psychicSkillSel = temp;
					updateStrPos(3);
				}
				return;
			}
		}
		byte temp = CTool.checkInRect(m_UIAnime, x, y, FRAME_PSYCHIC_INFO, new byte[] { COLLIDE_PSYCHIC_INFO_HEAD1,
				COLLIDE_PSYCHIC_INFO_HEAD2 });
		if (temp != -1) {
			m_psychicSel = (byte) (temp == COLLIDE_PSYCHIC_INFO_HEAD1 ? 1 : 2);
		}
	}

	private void TouchMagicUpgrade(int x, int y) {
		byte temp = CTool.checkInRect(m_UIAnime, x, y, FRAME_MAGIC_UPGRADE, new byte[] { COLLIDE_MAGIC_UPGRADE_OK,
				COLLIDE_MAGIC_UPGRADE_CANCEL });
		if (temp != -1) {
			CInput.SetKey(temp == COLLIDE_MAGIC_UPGRADE_OK ? CInput.K_SOFT_LEFT : CInput.K_SOFT_RIGHT);
		}
	}

	/**
	 * Tapping an occupied character slot other than the current one re-marks targets from there;
	 * empty slots are ignored, and OK and Cancel send the soft keys.
	 */
	private void TouchBagSelect(int x, int y) {
		byte temp = -1;
		switch (CTool.checkInRect(m_UIAnime, x, y, FRAME_BAG_SELECT, new byte[] { COLLIDE_BAG_SELECT_CHARACTER1,
				COLLIDE_BAG_SELECT_CHARACTER2, COLLIDE_BAG_SELECT_CHARACTER3, COLLIDE_BAG_SELECT_OK, COLLIDE_BAG_SELECT_CANCEL })) {
		case -1:
			return;
		case COLLIDE_BAG_SELECT_CHARACTER1:
			if (m_c[0] != null) {
				temp = 0;
			}
			break;
		case COLLIDE_BAG_SELECT_CHARACTER2:
			if (m_c[1] != null) {
				temp = 1;
			}
			break;
		case COLLIDE_BAG_SELECT_CHARACTER3:
			if (m_c[2] != null) {
				temp = 2;
			}
			break;
		case COLLIDE_BAG_SELECT_OK:
			CInput.SetKey(CInput.K_SOFT_LEFT);
			return;
		case COLLIDE_BAG_SELECT_CANCEL:
			CInput.SetKey(CInput.K_SOFT_RIGHT);
			return;
		}
		if (temp != -1 && temp != m_useProSel) {
			m_useProSel = temp;
			CItem item = (CItem) m_BagViewAry[1].m_object;
			selFighter(item.m_Apply[CItem.PROPERTY_TARGET_NUM], m_useProSel);
		}
	}

	private void TouchBagSale(int x, int y) {
		byte temp = CTool.checkInRect(m_UIAnime, x, y, FRAME_BAG_SALE, new byte[] { COLLIDE_BAG_SALE_UPARROW, COLLIDE_BAG_SALE_DOWNARROW,
				COLLIDE_BAG_SALE_OK, COLLIDE_BAG_SALE_CANCEL });
		switch (temp) {
		case COLLIDE_BAG_SALE_UPARROW:
			CInput.SetKey(CInput.K_UP);
			break;
		case COLLIDE_BAG_SALE_DOWNARROW:
			CInput.SetKey(CInput.K_DOWN);
			break;
		case COLLIDE_BAG_SALE_OK:
			CInput.SetKey(CInput.K_SOFT_LEFT);
			break;
		case COLLIDE_BAG_SALE_CANCEL:
			CInput.SetKey(CInput.K_SOFT_RIGHT);
			break;
		}
	}

	/**
	 * Same pattern as the other option prompts: a tap on the other option switches to it, a tap on
	 * the shown option confirms.
	 */
	private void TouchBagArmSale(int x, int y) {
		byte temp = CTool.checkInRect(m_UIAnime, x, y, FRAME_BAG_ARM_SALE, new byte[] { COLLIDE_BAG_ARM_EQUIP_ARM2,
				COLLIDE_BAG_ARM_EQUIP_SALE2 });
		if (temp != -1) {
			temp = temp == COLLIDE_BAG_ARM_EQUIP_ARM2 ? FRAME_BAG_ARM_EQUIP : FRAME_BAG_ARM_SALE;
			if (temp == m_curFrame) {
				CInput.SetKey(CInput.K_FIRE);
			} else {
				setUIFrame(temp);
			}
		}
	}

	private void TouchBagArmEquip(int x, int y) {
		byte tmp = CTool.checkInRect(m_UIAnime, x, y, FRAME_BAG_ARM_EQUIP, new byte[] { COLLIDE_BAG_ARM_EQUIP_ARM1,
				COLLIDE_BAG_ARM_EQUIP_SALE1 });
		if (tmp != -1) {
			tmp = tmp == COLLIDE_BAG_ARM_EQUIP_ARM1 ? FRAME_BAG_ARM_EQUIP : FRAME_BAG_ARM_SALE;
			if (tmp == m_curFrame) {
				CInput.SetKey(CInput.K_FIRE);
			} else {
				setUIFrame(tmp);
			}
		}
	}

	/**
	 * Collide 0 means use and 1 means sale; tapping the option already shown confirms it.
	 */
	private void TouchBagProUse(int x, int y) {
		byte temp = CTool.checkInRect(m_UIAnime, x, y, FRAME_BAG_PRO_USE, new byte[] { COLLIDE_BAG_PRO_USE1, COLLIDE_BAG_PRO_SALE1 });
		if (temp != -1) {
			temp = temp == COLLIDE_BAG_PRO_USE1 ? FRAME_BAG_PRO_USE : FRAME_BAG_PRO_SALE;
			if (temp == m_curFrame) {
				CInput.SetKey(CInput.K_FIRE);
			} else {
				setUIFrame(temp);
			}
		}
	}

	private void TouchBagProSale(int x, int y) {
		byte temp = CTool.checkInRect(m_UIAnime, x, y, FRAME_BAG_PRO_SALE, new byte[] { COLLIDE_BAG_PRO_USE2, COLLIDE_BAG_PRO_SALE2 });
		if (temp != -1) {
			temp = temp == COLLIDE_BAG_PRO_USE2 ? FRAME_BAG_PRO_USE : FRAME_BAG_PRO_SALE;
			if (temp == m_curFrame) {
				CInput.SetKey(CInput.K_FIRE);
			} else {
				setUIFrame(temp);
			}
		}
	}

	/**
	 * The tab rectangles 0..2 match m_BagFrameSel values, so the hit index is stored directly.
	 * Only the selection changes, not m_curFrame, since all three sub-tab frames share ctrlBag and
	 * drawBag reads m_BagFrameSel.
	 */
	private void TouchBag(int x, int y) {
		byte temp = CTool.checkInRect(m_UIAnime, x, y, FRAME_BAG_BACK, new byte[] { COLLIDE_BAG_BACK_HIT_ARM, COLLIDE_BAG_BACK_HIT_PRO,
				COLLIDE_BAG_BACK_HIT_SPECIAL });
		if (temp != -1) {
			if (temp == m_BagFrameSel) {
				CInput.SetKey(CInput.K_FIRE);
			} else {
				m_BagFrameSel = temp;
			}
		}
	}

	private void TouchTipUpgrade(int x, int y) {
		byte temp = CTool.checkInRect(m_UIAnime, x, y, FRAME_TIP_UPGRADE, new byte[] { COLLIDE_TIP_UPGRADE_OK, COLLIDE_TIP_UPGRADE_CANCEL });
		if (temp != -1) {
			CInput.SetKey(temp == COLLIDE_TIP_UPGRADE_OK ? CInput.K_SOFT_LEFT : CInput.K_SOFT_RIGHT);
		}
	}

	/**
	 * Returns true when the tap hit the back frame's OK or Cancel, so pointerPressed stops there.
	 */
	private boolean TouchOkCancel(int x, int y) {
		byte temp = CTool.checkInRect(m_UIAnime, x, y, FRAME_BACK, new byte[] { COLLIDE_BACK_OK, COLLIDE_BACK_CANCEL });
		if (temp != -1) {
			CInput.SetKey(temp == COLLIDE_BACK_OK ? CInput.K_SOFT_LEFT : CInput.K_SOFT_RIGHT);
			return true;
		}
		return false;
	}

	// 主控的遥控
	private boolean TouchMain(int x, int y) {
		// Tab rectangles 0..4 map to the same m_frameSqueueSel values; tapping the shown tab
		// confirms it and tapping another switches to it.
		switch (CTool.checkInRect(m_UIAnime, x, y, FRAME_BACK, new byte[] { COLLIDE_BACK_PRO, COLLIDE_BACK_BAG, COLLIDE_BACK_MAGIC,
				COLLIDE_BACK_PSYCHIC, COLLIDE_BACK_TASK })) {
		case -1:
			return false;
		case COLLIDE_BACK_PRO:
			m_frameSqueueSel = 0;
			break;
		case COLLIDE_BACK_BAG:
			m_frameSqueueSel = 1;
			break;
		case COLLIDE_BACK_MAGIC:
			m_frameSqueueSel = 2;
			break;
		case COLLIDE_BACK_PSYCHIC:
			m_frameSqueueSel = 3;
			break;
		case COLLIDE_BACK_TASK:
			m_frameSqueueSel = 4;
			break;
		}
		if (m_frameSqueue[m_frameSqueueSel] == m_curFrame) {
			CInput.SetKey(CInput.K_FIRE);
		} else {
			setUIFrame(m_frameSqueue[m_frameSqueueSel]);
		}
		return true;
	}

	// 基本属性的遥控
	private void TouchBasePro(int x, int y) {
		// Icons 1..5 map to slots 0..4; a tap on the selected slot confirms it, a tap on another
		// selects it.
		byte temp = 0;
		switch (CTool.checkInRect(m_UIAnime, x, y, FRAME_PRO_BACK, new byte[] { COLLIDE_PRO_BACK_ICON1, COLLIDE_PRO_BACK_ICON2,
				COLLIDE_PRO_BACK_ICON3, COLLIDE_PRO_BACK_ICON4, COLLIDE_PRO_BACK_ICON5 })) {
		case -1:
			return;
		case COLLIDE_PRO_BACK_ICON1:
			temp = 0;
			break;
		case COLLIDE_PRO_BACK_ICON2:
			temp = 1;
			break;
		case COLLIDE_PRO_BACK_ICON3:
			temp = 2;
			break;
		case COLLIDE_PRO_BACK_ICON4:
			temp = 3;
			break;
		case COLLIDE_PRO_BACK_ICON5:
			temp = 4;
			break;
		}
		if (temp == m_curSel) {
			CInput.SetKey(CInput.K_FIRE);
		} else {
			m_curSel = temp;
		}
	}

	/**
	 * Collide 0 selects the change prompt and collide 1 the remove prompt, both looked up in
	 * FRAME_PRO_CHANGE's layout.
	 */
	private void TouchProChange(int x, int y) {
		byte temp = CTool.checkInRect(m_UIAnime, x, y, FRAME_PRO_CHANGE, new byte[] { COLLIDE_PRO_CHANGE_HIT1, COLLIDE_PRO_DEPUS_HIT1 });
		if (temp != -1) {
			temp = temp == COLLIDE_PRO_CHANGE_HIT1 ? FRAME_PRO_CHANGE : FRAME_PRO_DEPUS;
			if (temp == m_curFrame) {
				CInput.SetKey(CInput.K_FIRE);
			} else {
				setUIFrame(temp);
			}
		}
	}

	/**
	 * A tap on the arm rectangle confirms the equip prompt.
	 */
	private boolean TouchEquipPro(int x, int y) {
		if (CTool.isInRect(x, y, CTool.getCollideInfo(m_UIAnime, FRAME_PRO_EQUIP, COLLIDE_PRO_EQUIP_ARM))) {
			CInput.SetKey(CInput.K_FIRE);
			return true;
		}
		return false;
	}

	/**
	 * Passes the tap to the item view of the current sub-tab, found with the same view-frame
	 * mapping drawBag uses.
	 */
	private boolean TouchBagView(int x, int y) {
		int pos = -1;
		switch (m_BagViewSqueue[m_BagFrameSel]) {
		case FRAME_BAG_ARM_VIEW:
			pos = 0;
			break;
		case FRAME_BAG_PROPERTY_VIEW:
			pos = 1;
			break;
		case FRAME_BAG_SPECIAL_VIEW:
			pos = 2;
			break;
		}
		m_BagViewAry[pos].pointerPressed(x, y);
		return false;
	}
}
