/*
 * Runs the title screen as a state machine whose current screen is held in m_state. paint draws
 * that screen and Process handles its keys once per tick. pointerPressed never acts directly: it
 * turns a touch into a key with CInput.SetKey, and Process reads that key on its next run, so
 * touch and keypad input follow the same path. CreateResource loads the animations, images, help
 * and about text and save-slot info that every other method reads, and ReleaseResource frees them.
 * The first title visit opens on sound selection, and later visits open on the press-any-key
 * screen; the main menu then leads to new game, load, sound setting, help, about, quit or the web
 * page.
 */
package com.lordavel.Other;

import com.game.Engine.Framework;
import com.game.Engine.Graphics;
import com.game.Engine.Image;
import com.game.Engine.Midlet;
import com.tencent.webnet.WebNetInterface;

public class CTitle extends Framework{

	/**
	 * Number of main menu entries. Each entry i owns three reference points in frame UI_MENU_BACK:
	 * i*3 for the highlight, i*3+1 for the label when unselected and i*3+2 for the label when
	 * selected.
	 */
	static final int ITEM_COUNT = 7;

	/**
	 * Action ids compared against the type of entry i's reference point i*3, not against i itself,
	 * so the animation data decides which action each row performs. COMMEND (7) lies outside 0..6
	 * but can still be matched, because the type comes from data.
	 */
	static final int START = 0;
	static final int CONTINUE = 1;
	static final int SET = 2;
	static final int HELP = 3;
	static final int ABOUT = 4;
	static final int QUIT = 5;
	static final int GOTOURL = 6;
	static final int COMMEND = 7;

	/**
	 * Screen ids stored in m_state; SEL_SOUND below is 0, which is also m_state's default value.
	 */
	static final int MAIN_MENU = 1;
	static final int SET_SOUND = 2;
	static final int STATE_HELP = 3;
	static final int STATE_ABOUT = 4;
	static final int STATE_LOAD = 5;
	static final int STATE_RECOMMEND = 7;
	static final int STATE_PRESS_CONTINUE = 8;

	static final int SEL_SOUND = 0; // 选择声音界面
	static final int COLLIDE_SETSOUND_ANIME = 0;
	static final int COLLIDE_SETSOUND_LEFT = 1;
	static final int COLLIDE_SETSOUND_RIGHT = 2;
	static final int COLLIDE_SETSOUND_OK = 3;
	static final int COLLIDE_SETSOUND_CANCEL = 4;
	static final int COLLIDE_SETSOUND_NUM = 5;
	static final int UI_SOUND_FRAME = 0;
	static final int UI_SET_SOUND_FRAME = 4;
	private CStaticText m_about;
	private CStaticText m_help;
	public Image m_BackImg;
	/**
	 * Counter for the load-screen arrow, cycled 0..5 in Process; paint shifts the arrow by m_frame
	 * >> 1, so it moves 0,0,1,1,2,2 pixels.
	 */
	private byte m_frame;
	private byte m_state;
	/**
	 * One-shot guard, so starting a new game or loading a save is dispatched at most once for each
	 * CreateResource.
	 */
	private boolean m_isTrigger;
	public int m_CurSel = 0;
	private Image m_arrow;
	private CAnimation m_LightAni;
	private String[] m_RecordInfo;
	private byte m_curSelRecord;
	private boolean m_confirm_load;
	/**
	 * Set when the quit prompt is queued; the top of Process then reads m_Result once and either
	 * exits or clears the flag.
	 */
	private boolean m_affirmQuit;
	/**
	 * Static, so it outlives this object: only the first CreateResource goes to sound selection,
	 * and later title visits skip it.
	 */
	public static boolean m_choiceSound = true;
	// 提示
	static final int SOUND_COLLIDE_TIPTEXT = 0;
	static final int SOUND_COLLIDE_OK = 1;
	static final int SOUND_COLLIDE_CANCEL = 2;
	static final int SOUND_COLLIDE_LEN = 3;
	// 帮助信息
	static final int UI_HELP_FRAME = 5;
	static final int COLLIDE_HELP_REG = 0;
	static final int COLLIDE_HELP_ROLL = 1;
	static final int COLLIDE_HELP_CANCEL = 2;
	static final int COLLIDE_HELP_NUM = 3;

	// 关于帮助信息
	static final int UI_ABOUT_FRAME = 6;
	static final int COLLIDE_ABOUT_REG = 0;
	static final int COLLIDE_ABOUT_ROLL = 1;
	static final int COLLIDE_ABOUT_CANCEL = 2;
	static final int COLLIDE_ABOUT_NUM = 3;

	// 载入哪个存档(1,2或者3)
	static final int UI_LOADSEL_FRAME = 2;
	// 指向箭头
	static final int POINT_LOADSEL_ARROW = 0;
	static final int COLLIDE_LOADSEL_NUM = 0;

	// 载入界面
    static final int UI_LOAD_FRAME = 1;
    /**
     * Slot boxes use collide indices 0..2, the same numbers as the save-slot index; OK and Cancel
     * follow at 3 and 4.
     */
    static final int COLLIDE_LOAD_ITEM1 = 0;
    static final int COLLIDE_LOAD_ITEMNUM = 3;
    static final int COLLIDE_LOAD_OK = 3;
    static final int COLLIDE_LOAD_CANCEL = 4;
    static final int COLLIDE_LOAD_NUM = 5;

	// 载入提示确认

	static final int UI_CONFIRM_LOAD = 3;
	static final int COLLIDE_CONFIRM_LOAD_TEXT = 0;
	static final int COLLIDE_CONFIRM_LOAD_OK = 1;
	static final int COLLIDE_CONFIRM_LOAD_CANCEL = 2;
	static final int COLLIDE_CONFIRM_LOAD_NUM = 3;
	static final int COLLIDE_CONFIRMLOAD_TEXT = 0;
	static final int COLLIDE_CONFIRMLOAD_OK = 1;
	static final int COLLIDE_CONFIRMLOAD_CANCEL = 2;
	static final int COLLIDE_CONFIRMLOAD_NUM = 3;
	public CAnimation m_UIAnime;

	private boolean m_isQuit;

	private CStaticText m_recommendText;

	private short m_curFrame;

	// 推荐界面

	static final int UI_RECOMMEND_FRAME = 7;
	static final int COLLIDE_RECOMMEND_IMG = 0;
	static final int COLLIDE_RECOMMEND_TEXT = 1;
	static final int COLLIDE_RECOMMEND_ROLL = 2;
	static final int COLLIDE_RECOMMEND_OK = 3;
	static final int COLLIDE_RECOMMEND_CANCEL = 4;
	static final int COLLIDE_RECOMMEND_NUM = 5;
	static final int UI_RECOMMEND_QUIT = 8;
	static final int UI_RECOMMEND_RETURN = 9;

	// 按任意键画面
	static final int UI_PRESS_KEY_FRAME = 10;

	// 主菜单
	static final int COLLIDE_QQ1_ = 0;
	static final int COLLIDE_QQ2_ = 1;
	static final int COLLIDE_QQ3_ = 2;
	static final int COLLIDE_QQ_NUM = 3;

	// 背景
	static final int UI_MENU_BACK = 11;
    static final int UI_MENU_START = 12;

	private String [] m_UrlText;
	private Image m_UrlImg;
	/**
	 * Clears the whole screen to black, then draws only the screen for m_state; states without a
	 * case stay black.
	 */
	@Override
	public void paint(Graphics g){
		g.setClip(0,0,SCREEN_WIDTH,SCREEN_HEIGHT);
        g.setColor(0);
        g.fillRect(0,0,SCREEN_WIDTH,SCREEN_HEIGHT);
		switch(m_state){
			case SEL_SOUND :
				CTool.drawRectEx(g,m_UIAnime,UI_SOUND_FRAME,3);
				g.setColor(CTool.m_COLOR_C);
				short[] recInfo = CTool.getCollideInfo(m_UIAnime,UI_SOUND_FRAME,SOUND_COLLIDE_TIPTEXT);
				String text = CTool.m_TextInfo[33];
				// The shift binds looser than the subtraction, so this centres the text: a box at
				// x 10 and 200 wide with text 120 wide draws at 10 + 40 = 50.
				CTool.drawString(g,text,recInfo[0] + (recInfo[2] - CTool.getStringWidth(text) >> 1), recInfo[1]);
				break;
			case MAIN_MENU:
				drawBack(g,true);
				// The selected row plays the animated highlight and uses its label point i*3+2;
				// other rows draw highlight frame 0 and use point i*3+1. For example, with
				// m_CurSel 2, row 2 reads points 6 and 8.
				for(int i = 0;i< ITEM_COUNT;i ++){
					short[] recPosInfo = CTool.getRefrencePointInfo(m_UIAnime, UI_MENU_BACK, i * 3);
					if(m_CurSel == i)
						m_LightAni.Render(g,recPosInfo[0],recPosInfo[1]);
					else
						m_LightAni.drawFrame(g,0,recPosInfo[0],recPosInfo[1]);
					recPosInfo = CTool.getRefrencePointInfo(m_UIAnime, UI_MENU_BACK, (i * 3) + (m_CurSel == i ? 2:1));
					m_UIAnime.drawFrame(g,UI_MENU_START + i,recPosInfo[0],recPosInfo[1]);
				}
				break;
			case SET_SOUND:
				drawBack(g,false);
				break;
			case STATE_HELP:
				drawBack(g,false);
				CTool.drawRectEx(g,m_UIAnime,UI_HELP_FRAME,3);
				m_help.paint(g);
				break;
			case STATE_ABOUT:
				drawBack(g,false);
				CTool.drawRectEx(g,m_UIAnime,UI_ABOUT_FRAME,3);
				m_about.paint(g);
				break;
			case STATE_LOAD:
				// The virtual keys are hidden on every load-screen paint, while Process shows them
				// again on each tick.
				Instance.m_instance.m_GameApp.m_virKey.setVisible(false);
				Instance.m_instance.m_GameApp.m_virKey.setShowState(0);
				drawBack(g,false);
				CTool.drawRectEx(g,m_UIAnime,UI_LOAD_FRAME,COLLIDE_LOAD_NUM);
				// The selection frame is drawn at the chosen slot's box, and the arrow is placed
				// relative to that box.
				short[] sel = CTool.getCollideInfo(m_UIAnime,UI_LOAD_FRAME, m_curSelRecord + COLLIDE_LOAD_ITEM1);
				CTool.drawRectEx(g,m_UIAnime,UI_LOADSEL_FRAME, COLLIDE_LOADSEL_NUM, false,sel[0], sel[1]);
				short[] point = CTool.getRefrencePointInfo(m_UIAnime, UI_LOADSEL_FRAME, POINT_LOADSEL_ARROW, false);
				g.drawImage(m_arrow,sel[0] + point[0] + (m_frame >> 1),sel[1] + point[1] + (m_frame >> 1), 18);

				int index = 0;
				// Slot text index runs 0..2 together with collide boxes 0..2, centred both across
				// and down in each box.
				for(int i = COLLIDE_LOAD_ITEM1;i < COLLIDE_LOAD_ITEMNUM;i ++){
					sel = CTool.getCollideInfo(m_UIAnime,UI_LOAD_FRAME, i);
					CTool.drawString(g,m_RecordInfo[index],sel[0] + (sel[2] - CTool.getStringWidth(m_RecordInfo[index]) >> 1),
							sel[1] + (sel[3] - Info.CHAR_HEIGHT >> 1));
					index ++;
				}
				// The confirm dialog is drawn last, so it lies over the slot list.
				if(m_confirm_load){
					CTool.drawRectEx(g,m_UIAnime,UI_CONFIRM_LOAD, COLLIDE_CONFIRM_LOAD_NUM);
					recInfo = CTool.getCollideInfo(m_UIAnime,UI_CONFIRM_LOAD, COLLIDE_CONFIRM_LOAD_TEXT);
					text = CTool.m_TextInfo[34];
					CTool.drawString(g,text,recInfo[0] + (recInfo[2] - CTool.getStringWidth(text) >> 1), recInfo[1]);
				}
				break;
			case STATE_RECOMMEND:
				CTool.drawRectEx(g,m_UIAnime,UI_RECOMMEND_FRAME, COLLIDE_RECOMMEND_NUM);
				// m_isQuit picks which button frame is shown; Process makes the same choice when
				// Cancel arrives.
				CTool.drawRectEx(g,m_UIAnime,m_isQuit?UI_RECOMMEND_RETURN : UI_RECOMMEND_QUIT, 0);
				short [] rec = CTool.getCollideInfo(m_UIAnime,UI_RECOMMEND_FRAME, COLLIDE_RECOMMEND_IMG);
				// Clipping to the image box keeps a large recommendation image from spilling past
				// it. The image is centred in the box, and a null m_UrlImg is passed as it is.
				g.setClip(rec[0],rec[1],rec[2],rec[3]);
				g.drawImage(m_UrlImg, rec[0] + (rec[2] >> 1), rec[1] + (rec[3] >> 1), 9);
				m_recommendText.paint(g);
				break;
			case STATE_PRESS_CONTINUE:
				drawBack(g,false);
				short[] rec3 = CTool.getRefrencePointInfo(m_UIAnime, UI_PRESS_KEY_FRAME, 0);
				m_LightAni.Render(g,rec3[0],rec3[1]);
				m_UIAnime.drawFrame(g,UI_PRESS_KEY_FRAME,240,160);
				break;
			default:
				break;
		}
	}

	private void drawBack(Graphics g,boolean drawBackFrame) {
		g.drawImage(m_BackImg,240,160,9);
		if(drawBackFrame){
			CTool.drawRectEx(g,m_UIAnime, UI_MENU_BACK,3);
		}
	}

	@Override
	public void CreateResource() {
        m_curFrame = -1;
        m_isTrigger = true;
		m_UIAnime = new CAnimation();
		m_UIAnime.CreateAnime("902");
		m_LightAni = new CAnimation();
		m_LightAni.CreateAnime("15");
		m_BackImg = CResource.appendImage("0");
		// help.bin is read with encryption off and holds two strings in fixed order, help then
		// about. Encryption is switched back on afterwards for later reads.
		CTool.setEncrypt(false);
		CTool.OpenFile("/bin/help.bin");
		String help = CTool.readUTF();
		String about = CTool.readUTF();
		CTool.CloseFile();
		CTool.setEncrypt(true);
		m_help = new CStaticText(CTool.getCollideInfo(m_UIAnime, UI_HELP_FRAME, COLLIDE_HELP_REG),
				CTool.getCollideInfo(m_UIAnime, UI_HELP_FRAME, COLLIDE_HELP_ROLL));
		m_about = new CStaticText(CTool.getCollideInfo(m_UIAnime, UI_ABOUT_FRAME,
				COLLIDE_ABOUT_REG),CTool.getCollideInfo(m_UIAnime, UI_ABOUT_FRAME,
				COLLIDE_ABOUT_ROLL));
		m_help.setText(help);
		m_about.setText(about);
		m_RecordInfo = CGameApp.getRecoidInfo();
		// The last record-info entry is the saved slot index parsed as an integer. It seeds both
		// the menu cursor and the load cursor, and a non-numeric entry throws
		// NumberFormatException.
		m_curSelRecord = (byte) (m_CurSel = Integer.parseInt(m_RecordInfo[m_RecordInfo.length - 1]));
		m_arrow = CResource.appendImage("system/9");
		// m_state is still 0 on a fresh object, so setState(SEL_SOUND) returns early; this is
		// harmless because SEL_SOUND has no entry action.
		if(m_choiceSound)
		{
			setState(SEL_SOUND);
			m_choiceSound = false;
		}
		else
		{
			setState(STATE_PRESS_CONTINUE);
		}
	}
	@Override
	public void ReleaseResource() {
		m_LightAni.Release();
		m_LightAni = null;
		m_UIAnime.Release();
		m_UIAnime = null;
		CResource.removeImage("0");
		m_BackImg = null;
		m_help.release();
		m_help = null;
		m_about.release();
		m_about = null;
		m_RecordInfo = null;
		CResource.removeImage("system/9");
		m_arrow = null;
		if(m_UrlImg != null)
		{
			CResource.removeImage(m_UrlText[2]);
			m_UrlImg = null;
		}
		if(m_recommendText != null)
		{
			m_recommendText.release();
			m_recommendText =null;
		}
		m_UrlText = null;
	}

	/**
	 * Re-entering the current state does nothing, so entry actions run only on a real change.
	 * STATE_RECOMMEND reads the news file and STATE_PRESS_CONTINUE restarts the highlight loop.
	 */
	private void setState(int state) {
		if(m_state == state)
			return;
		m_state = (byte) state;
		switch (state) {
			case MAIN_MENU:
				break;
			case SET_SOUND:
				break;
			case STATE_HELP:
				break;
			case STATE_ABOUT:
				break;
			case STATE_RECOMMEND:{
				// /news layout: one byte count, then count groups of three UTF strings, namely
				// display text, a URL for platformRequest and an image name.
				if(CTool.OpenFile("/news"))
				{
					m_recommendText = new CStaticText(CTool.getCollideInfo(m_UIAnime, UI_RECOMMEND_FRAME, COLLIDE_RECOMMEND_TEXT),
							CTool .getCollideInfo(m_UIAnime, UI_RECOMMEND_FRAME, COLLIDE_RECOMMEND_ROLL));
					m_UrlText = new String[3];
					CTool.setEncrypt(false);
					int count = CTool.ReadByte();
					String [] text = new String[count*3];
					for(int i = 0;i< text.length;i ++)
						text[i] = CTool.readUTF();
					// Picks one group at random; with count 4, getRandom might give 2, and the
					// group then starts at string 6.
					int rand = CTool.getRandom(count) * 3;
					for(int i = 0;i< 3;i ++)
						m_UrlText[i] = text[rand + i];
					// Any name containing ".png" loses its last four characters, and ".png" is
					// added back when loading, so "ad.png" and "ad" both load "/ad.png".
					if(m_UrlText[2].indexOf(".png")!=-1)
						m_UrlText[2] = m_UrlText[2].substring(0,m_UrlText[2] .length() - 4);
					// If the image fails to load, m_UrlImg stays null and the text is still shown.
					try
					{
						m_UrlImg = Image.createImage("/" + m_UrlText[2] + ".png");
					}catch(Exception exe)
					{
					}
					m_recommendText.setText(m_UrlText[0]);
				}else
				{
					// Without the news file this screen has nothing to show, so a quit prompt is
					// raised instead, unless one is already pending.
					if(!m_affirmQuit)
						Instance.m_instance.m_GameApp.cmdText(-1, "是否决定退出游戏？","退出|取消",false,0);
				}
				}
				break;
			case STATE_PRESS_CONTINUE:
				// Animation 1 of the highlight loops without end (-1) behind the press-any-key
				// label.
				m_LightAni.SetAnimation(1);
				m_LightAni.setLoop(-1);
				break;
			case STATE_LOAD:
				break;
			default:
				break;
		}
	}

	@Override
	public void Process() {
		Instance.m_instance.m_GameApp.m_virKey.setVisible(false);
		// While the message box holds control, no title logic runs, so dialog answers in m_Result
		// are read only once it returns control.
		if(!Instance.m_instance.m_GameApp.m_MsgBox.canControl())
			return;
		// m_Result 0 exits the app; any other value cancels the quit and the menu carries on.
		if(m_affirmQuit){
			if(Instance.m_instance.m_GameApp.m_Result == 0){
				Instance.m_instance.m_GameApp.exit();
			}else{
				m_affirmQuit = false;
			}
		}
		switch (m_state) {
			case SEL_SOUND :{
				// 2 means no choice yet. K_SOFT_LEFT turns sound on and K_SOFT_RIGHT mutes, and music
				// starts only when sound is on.
				byte bResult = 2;
				switch(CInput.getKeyState()){
					case CInput.K_SOFT_LEFT:
						bResult = 0;
						break;
					case CInput.K_SOFT_RIGHT:
						bResult = 1;
						break;
					default:
						break;
				}
				if(bResult!=2){
					m_Manager.m_sound.setMute(bResult!=0);
					if(bResult ==0){
						m_Manager.m_sound.play(0,-1);
					}
					setState(STATE_PRESS_CONTINUE);
					CInput.Clear();
				}
			}
				break;
			case MAIN_MENU:{
				Instance.m_instance.m_GameApp.m_virKey.setVisible(false);
				Instance.m_instance.m_GameApp.m_virKey.setShowState(0);
				m_LightAni.Update(true);
				switch(CInput.getKeyState()){
					case CInput.K_UP:
						// Cursor wraps both ways: up from 0 gives 6, down from 6 gives 7 % 7 = 0.
						m_CurSel--;
						if(m_CurSel<0)
							m_CurSel = ITEM_COUNT - 1;
						CInput.Clear();
						break;
					case CInput.K_DOWN:
						m_CurSel++;
						m_CurSel %= ITEM_COUNT;
						CInput.Clear();
						break;
					case CInput.K_FIRE:
						// The action comes from the type of the selected row's reference point, as
						// described at START.
						switch(m_UIAnime.getFrameRefrencePointType(UI_MENU_BACK, m_CurSel * 3)){
							case START:{
								// Queues the new-game command only once, so a repeated fire cannot
								// start the game twice.
								if(m_isTrigger){
									m_isTrigger = false;
									Instance.m_instance.m_GameApp.AddCommand(new String[]{"`7","0"},false);
								}
							}
								break;
							case CONTINUE:
								setState(STATE_LOAD);
								break;
							// Queues a two-choice sound prompt and moves to SET_SOUND, which
							// applies m_Result on the next tick on which control is returned.
							case SET:{
								Instance.m_instance.m_GameApp.AddCommand(new String[]{"`91","-1",
										CTool.m_TextInfo[33],"开启|关闭"},true);
								setState(SET_SOUND);
							}
								break;
							case HELP:
								setState(STATE_HELP);
								break;
							case ABOUT:
								setState(STATE_ABOUT);
								break;
							case QUIT:{
								m_affirmQuit = true;
								Instance.m_instance.m_GameApp.AddCommand(new String[]{"`91","-1",
										"是否决定退出游戏？","退出|取消"},true);
							}
								break;
							case GOTOURL:
							case COMMEND:
								GotoUrl();
								break;
							default:
								break;
						}
						// After QUIT or SET the virtual keys use show state 0, and after any other
						// action state 7.
						if((m_UIAnime.getFrameRefrencePointType(UI_MENU_BACK, m_CurSel * 3) == QUIT)
								|| (m_UIAnime.getFrameRefrencePointType(UI_MENU_BACK, m_CurSel * 3)== SET))
							Instance.m_instance.m_GameApp.m_virKey.setShowState(0);
						else
							Instance.m_instance.m_GameApp.m_virKey.setShowState(7);
						CInput.Clear();
						break;
					default:
						break;
				}
			}
				break;
			case SET_SOUND:
				// m_Result 1 mutes; any other value unmutes and starts track 0 looping. The menu
				// follows either way.
				m_Manager.m_sound.setMute(Instance.m_instance.m_GameApp.m_Result ==1);
				if(m_Manager.m_sound.getMute()){
					m_Manager.m_sound.setMute(true);
				}else{
					m_Manager.m_sound.setMute(false);
					m_Manager.m_sound.play(0,-1);
				}
				setState(CTitle.MAIN_MENU);
				break;
			case STATE_HELP:
				Instance.m_instance.m_GameApp.m_virKey.setVisible(true);
				switch(m_help.update()){
					case CStaticText.IDOK:
					case CStaticText.IDCANCEL:
						setState(CTitle.MAIN_MENU);
						break;
					default:
						break;
				}
				break;
			case STATE_ABOUT:
				Instance.m_instance.m_GameApp.m_virKey.setVisible(true);
				switch(m_about.update()){
					case CStaticText.IDOK:
					case CStaticText.IDCANCEL:
						setState(CTitle.MAIN_MENU);
						break;
					default:
						break;
				}
				break;
			case STATE_LOAD:{
				Instance.m_instance.m_GameApp.m_virKey.setVisible(true);
				// With the confirm dialog open, fire or left soft key loads the slot and the right
				// soft key closes the dialog; any of these keys closes it.
				if(m_confirm_load){
					if(CInput.getKeyState()!=0){
						switch(CInput.getKeyState()){
							case CInput.K_FIRE:
							case CInput.K_SOFT_LEFT:{
								// A failed cmdSerialize shows text 25 and leaves m_isTrigger set
								// so the player can retry; a successful call clears it, which
								// blocks a second load.
								if(m_isTrigger){
									if(!Instance.m_instance.
											m_GameApp.cmdSerialize(m_curSelRecord,false)){
										Instance.m_instance.m_GameApp.cmdText(-1,CTool.m_TextInfo[25],null,true,0);
									}else{
										m_isTrigger = false;
									}
								}
								m_confirm_load = false;
							}
								break;
							case CInput.K_SOFT_RIGHT:
								m_confirm_load = false;
								break;
							default:
								break;
						}
						CInput.Clear();
					}
				}else{
					// Arrow animation advances only while the slot list has focus, not while the
					// dialog is open.
					m_frame ++;
					m_frame %= 6;

					if(CInput.getKeyState()!=0){
						switch(CInput.getKeyState()){
							case CInput.K_UP:
								// m_curSelRecord is a byte, so up from 0 gives -1, which wraps to
								// 2; down from 2 gives 3 % 3 = 0.
								m_curSelRecord--;
								if(m_curSelRecord<0)
									m_curSelRecord = 2;
								break;
							case CInput.K_DOWN:
								m_curSelRecord++;
								m_curSelRecord%= 3;
								break;
							case CInput.K_FIRE:
							case CInput.K_SOFT_LEFT:
							{
								// A slot whose text ends with text 29 gets message 36 and no
								// confirm dialog.
								if(m_RecordInfo[m_curSelRecord].endsWith(CTool.m_TextInfo[29]))
									Instance.m_instance.m_GameApp.cmdText(-1,CTool.m_TextInfo[36],null,true,0);
								else
									m_confirm_load = true;
							}
								break;
							case CInput.K_SOFT_RIGHT:
								setState(MAIN_MENU);
								break;
							default:
								break;
						}
						CInput.Clear();
					}
				}
			}
				break;
			case STATE_RECOMMEND:
				// OK opens the URL from the chosen group and then exits even if platformRequest
				// throws.
				switch(m_recommendText.update()){
					case CStaticText.IDOK:
						try {
							Midlet.platformRequest(m_UrlText[1]);
						} catch (Exception e) {
						}
						Instance.m_instance.m_GameApp.exit();
						break;
					case CStaticText.IDCANCEL:
						if(!m_isQuit)   //true is exit
							setState(MAIN_MENU);
						else
							Instance.m_instance.m_GameApp.exit();
						break;
					default:
						break;
				}
				break;
			case STATE_PRESS_CONTINUE:{
				m_LightAni.Update(true);
				if(CInput.getKeyState()!=0){
					setState(CTitle.MAIN_MENU);
					CInput.Clear();
				}
			}
				break;
			default:
				break;
		}
	}
	private void GotoUrl() {
		WebNetInterface.StartWeb (Midlet.instance,1);
	}
	@Override
	public void pointerPressed(int x, int y) {
		if(!Instance.m_instance.m_GameApp.m_MsgBox.canControl())
			return;
		switch(m_state){
			case SEL_SOUND:
				TouchSelSound(x,y);
				break;
			case MAIN_MENU:
				TouchMainMenu(x,y);
				break;
			case STATE_HELP:
				TouchHelp(x,y);
				break;
			case STATE_ABOUT:
				TouchAbout(x,y);
				break;
			case STATE_LOAD:
				TouchLoad(x,y);
				break;
			case STATE_RECOMMEND:
				TouchRecommend(x,y);
				break;
			case STATE_PRESS_CONTINUE:
				// Any tap injects K_FIRE, so Process sees a nonzero key and leaves this screen.
				CInput.SetKey(CInput.K_FIRE);
				break;
			default:
				break;
		}
	}
	/**
	 * A row's hit box is collide box 0 of its label frame, moved to the label point the row uses
	 * now, so the box follows the label when it changes on selection.
	 */
	private void TouchMainMenu(int x, int y) {
		for(int i = 0;i<ITEM_COUNT;i++){
			short[] recPosInfo = CTool.getRefrencePointInfo(m_UIAnime, UI_MENU_BACK,
					(i * 3) + (m_CurSel == i ? 2:1));
			short[] touchRect = CTool.getCollideInfo(m_UIAnime, UI_MENU_START + i, 0, false);
			touchRect[0] += recPosInfo[0];
			touchRect[1] += recPosInfo[1];
			if(CTool.isInRect(x,y,touchRect)){
				// Tapping the selected item sends K_FIRE to activate it. Tapping any other item
				// only selects it.
				if(m_CurSel == i){
					CInput.SetKey(CInput.K_FIRE);
				}else{
					m_CurSel = i;
				}
				return;
			}
		}
		for(int i = 0;i<COLLIDE_QQ_NUM;i++){
			short[] touchRect = CTool.getCollideInfo(m_UIAnime, UI_MENU_BACK,
					COLLIDE_QQ1_ + i );
			CTool.isInRect(x,y,touchRect);
		}
	}
	private void TouchRecommend(int x, int y) {
		// OK maps to K_SOFT_LEFT and Cancel to K_SOFT_RIGHT, which Process handles. Other taps
		// scroll the text.
		int hit = CTool.checkInRect(m_UIAnime,x,y,UI_RECOMMEND_FRAME,new byte[]{COLLIDE_RECOMMEND_OK,COLLIDE_RECOMMEND_CANCEL});
		switch(hit){
			case COLLIDE_RECOMMEND_OK:
				CInput.SetKey(CInput.K_SOFT_LEFT);
				break;
			case COLLIDE_RECOMMEND_CANCEL:
				CInput.SetKey(CInput.K_SOFT_RIGHT);
				break;
			default:
				m_recommendText.pointerPressed(x,y);
				break;
		}
	}
	/**
	 * Inside the confirm dialog only OK and Cancel respond. Otherwise OK and Cancel are tested
	 * first, then the three slot boxes; a tap on the selected slot acts as fire and a tap on
	 * another slot selects it.
	 */
	private void TouchLoad(int x, int y) {
		if(m_confirm_load){
			int hit = CTool.checkInRect(m_UIAnime,x,y,UI_CONFIRM_LOAD,new byte[]{COLLIDE_CONFIRM_LOAD_OK,COLLIDE_CONFIRM_LOAD_CANCEL});
			if(hit!=-1){
				switch(hit){
					case COLLIDE_CONFIRM_LOAD_OK:
						CInput.SetKey(CInput.K_SOFT_LEFT);
						break;
					case COLLIDE_CONFIRM_LOAD_CANCEL:
						CInput.SetKey(CInput.K_SOFT_RIGHT);
						break;
					default:
						break;
				}
			}
		}else{
			int hit = CTool.checkInRect(m_UIAnime,x,y,UI_LOAD_FRAME,new byte[]{COLLIDE_LOAD_OK,COLLIDE_LOAD_CANCEL});
			if(hit == -1){
				for(int i = COLLIDE_LOAD_ITEM1;i<COLLIDE_LOAD_ITEMNUM;i++){
					short[]touchRect = CTool.getCollideInfo(m_UIAnime,UI_LOAD_FRAME,i);
					if(CTool.isInRect(x,y,touchRect)){
						if(m_curSelRecord == i){
							CInput.SetKey(CInput.K_FIRE);
						}else{
							m_curSelRecord = (byte) i;
						}
						return;
					}
				}
			}else{
				switch(hit){
					case COLLIDE_LOAD_OK:
						CInput.SetKey(CInput.K_SOFT_LEFT);
						break;
					case COLLIDE_LOAD_CANCEL:
						CInput.SetKey(CInput.K_SOFT_RIGHT);
						break;
					default:
						break;
				}
			}
		}
	}
	/**
	 * Cancel becomes K_SOFT_RIGHT. checkInRect returns -1 when nothing is hit, and such taps go to
	 * the text for scrolling.
	 */
	private void TouchAbout(int x, int y) {
		switch(CTool.checkInRect(m_UIAnime,x,y,UI_ABOUT_FRAME,new byte[]{COLLIDE_ABOUT_CANCEL})){
			case -1:
				m_about.pointerPressed(x,y);
				break;
			case COLLIDE_ABOUT_CANCEL:
				CInput.SetKey(CInput.K_SOFT_RIGHT);
				break;
			default:
				break;
		}
	}
	/**
	 * Same handling as TouchAbout, for the help text.
	 */
	private void TouchHelp(int x, int y) {
		switch(CTool.checkInRect(m_UIAnime,x,y,UI_HELP_FRAME,new byte[]{COLLIDE_HELP_CANCEL})){
			case -1:
				m_help.pointerPressed(x,y);
				break;
			case COLLIDE_HELP_CANCEL:
				CInput.SetKey(CInput.K_SOFT_RIGHT);
				break;
			default:
				break;
		}
	}
	/**
	 * Maps the OK and Cancel boxes to the two soft keys that SEL_SOUND reads in Process; other
	 * taps are ignored.
	 */
	private void TouchSelSound(int x, int y) {
		switch(CTool.checkInRect(m_UIAnime,x,y,UI_SOUND_FRAME,new byte[]{SOUND_COLLIDE_OK,SOUND_COLLIDE_CANCEL})){
			case SOUND_COLLIDE_OK:
				CInput.SetKey(CInput.K_SOFT_LEFT);
				break;
			case SOUND_COLLIDE_CANCEL:
				CInput.SetKey(CInput.K_SOFT_RIGHT);
				break;
			default:
				break;
		}
	}
}
