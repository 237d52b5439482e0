/*
 * Acts as the game's engine instance. Init configures the engine manager, builds the quit dialog,
 * starts online-service setup on a worker thread, and registers the welcome, title and game UIs,
 * with the welcome screen made active. SysEvent forwards activity changes and teardown to
 * WebNetInterface only once the static initQQNetOver flag is set, and shows the quit dialog on
 * event 4. loadingstart, loading and loadingend form a cycle: loadingstart loads the
 * progress-screen assets, loading draws one frame per call, and loadingend releases them.
 * getChargeStatus polls the SMS result that the QQGameCenterEvent callback records.
 */
package com.lordavel.Other;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;

import com.game.Engine.EngineParams;
import com.game.Engine.Framework;
import com.game.Engine.Graphics;
import com.game.Engine.IInstance;
import com.game.Engine.Image;
import com.game.Engine.Manager;
import com.game.Engine.Midlet;
import com.lordavel.R;
import com.tencent.webnet.WebNetEvent;
import com.tencent.webnet.WebNetInterface;

public class Instance extends IInstance{
	 
	public Instance(){
		// Each construction replaces the static m_instance, so it always points at the newest
		// object.
		m_instance = this;
	}
	
	@Override
	public void Init(Manager m) {
		m_Manger = m;
		super.m_manager = m;
		EngineParams params = new EngineParams();
		params.property = EngineParams.EP_CREATE_SHORTCUTICON|EngineParams.EP_HIDE_SHORTCUTICON_TIPS|EngineParams.EP_BACKKEY_EXITGAME;
		m.InitEngine(params);
		// Builds the quit dialog before any event 4 can reach SysEvent and call show on it.
		fastQuitInit();
		m.setSingleBufferOn(Framework.SCREEN_WIDTH, Framework.SCREEN_HEIGHT);
		m.setDefaultFontSize(18);
		m.setFPS(24); 
		// Scales the 480x320 layout to the physical screen on each axis separately. A 960x640
		// screen gives 2.0 by 2.0, while 800x480 gives about 1.67 by 1.5.
		float scale_w = (float)m.getPhysicalResolutionWidth()/480.0F;
		float scale_h = (float)m.getPhysicalResolutionHeight()/320.0F;
		 m.setViewPortSize(Framework.SCREEN_WIDTH, Framework.SCREEN_HEIGHT,false);
		m.setViewPortPos(0, 0);
		m.setScaleSize(scale_w,scale_h);
		m.OptimizerBitmap(true);
		// Returns at once because setup runs on a worker thread, so the code below runs before
		// initQQNetOver becomes true.
		this.initQQNet();
		m_Welcome =  new CWelcome();
		m_GameApp = new CGameApp();
		m_Title = new CTitle();
		m.addUI(m_GameApp);
		m.addUI(m_Welcome);
		m.addUI(m_Title);
		// ReadIni runs after the game UI is registered but before the welcome screen becomes
		// active.
		m_GameApp.ReadIni();
		m.changeActiveUI(m_Welcome);
		Intent intent = new Intent("com.tencent.qqgame.gamenotification"); 
        intent.putExtra("KEY_ID", 3); 
        intent.putExtra("KEY_GAME_ID", "10036"); 
        Midlet.instance.sendBroadcast(intent); 
	}
	
	/**
	 * Replaces the game UI with a fresh CGameApp and makes it active. Any exception is swallowed,
	 * leaving whatever partial state was reached.
	 */
	public void reset(){
		try {
			m_Manger.resetAll();
			m_Manger.RemoveUI(m_GameApp);
			System.gc();
			m_GameApp = new CGameApp();
			m_Manger.addUI(m_GameApp);
	    	m_Manger.changeActiveUI(m_GameApp);
		} catch (Exception e) {
		}
	}
	@Override
	public void Release(Manager m) {
	}
	@Override
	public void paint(Graphics g) {
		
	}
	@Override
	public void SysEvent(int event, int type) {
		switch (event) {
		case 2:
			try {
				// Sets the current activity once background initialisation has finished.
				if (Instance.initQQNetOver) {
					WebNetInterface.SetCurActivity(Midlet.instance);
				}
			} catch (Exception e) {
			}
			break;
		// If teardown arrives before the worker thread finishes, Destroy is skipped.
		case 3:
			if (Instance.initQQNetOver) {
				WebNetInterface.Destroy();
			}
			break;
		case 4:
			// back key: ask before quitting
			m_QuitAlertDialog.show();
			break;
		}
	}
	
	
	public boolean 					m_IsEndCreate=true;
	public CGameApp 				m_GameApp;
	public CWelcome 				m_Welcome;
	public CTitle 					m_Title;
	public S_Fight 					m_Fight;
	public CSceneManager 			m_Scene;
	
	public int saveSoundStatus = 0;
	
	public static	boolean			m_EnableContinue = false;
	public Manager 					m_Manger;
	private AlertDialog.Builder 	m_QuitAlertDialog = null;
    public static Instance 			m_instance;
    
    
    /**
     * Holds the progress counter as a byte; loading keeps it between 0 and 108, below the byte
     * limit of 127.
     */
    public byte						m_CurProcess;
    
    /**
     * Holds the per-line x offsets that centre each wrapped line of the current tip.
     */
    private short[]  	m_TipPos;
    
    private boolean           m_LoadIng;
	private boolean           m_LoadOver;
	private Image             m_loadingImg;
	private CAnimation        m_loadAnime;
	private CEffect           m_loadingEffect;
	private CAnimation        m_LightPoint;

    public void fastQuitInit(){
			// Builds the dialog only once. Because AlertDialog.Builder.show creates a new dialog
			// on each call, keeping the builder lets the back key reopen the dialog repeatedly.
			if(m_QuitAlertDialog == null){
				m_QuitAlertDialog=new AlertDialog.Builder(Manager.m_midp);
				m_QuitAlertDialog.setIcon(R.drawable.icon);
				Resources resources =  Manager.m_midp.getResources();
				m_QuitAlertDialog.setTitle(resources.getString(R.string.app_name));
				m_QuitAlertDialog.setMessage("温馨提示:是否退出游戏？");
				m_QuitAlertDialog.setPositiveButton("退出",new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Midlet.exit();
						}
				});
				m_QuitAlertDialog.setNeutralButton("取消",new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}}); 
				}

	}
    

    public boolean loading(Graphics g)
    {
    	// Draws nothing until loadingstart has finished and set m_LoadOver.
    	if (!m_LoadOver)
        { 
        	return false; 
    	}
        // Advances 3 per call, so after 34 calls the counter is 102 and the percentage shows 100.
        m_CurProcess+=3;
        int percent = m_CurProcess;
        if (m_CurProcess > 100) {
        	percent = 100;
		}
        g.setClip(0, 0, Framework.SCREEN_WIDTH, Framework.SCREEN_HEIGHT);
        g.setColor(0);
        g.fillRect(0, 0, Framework.SCREEN_WIDTH, Framework.SCREEN_HEIGHT);
        
        CTool.drawRectEx(g, m_loadAnime, 0,3);
        short[] rect = CTool.getCollideInfo(m_loadAnime, 0, 0);
        
        CTool.drawString(g, CTool.m_TipString[m_tipIndex],rect[0],rect[1], rect[2], rect[3],m_TipPos);
        rect = CTool.getCollideInfo(m_loadAnime, 0, 1);
        g.setClip(rect[0], rect[1], rect[2], rect[3]);
        String percentText = percent+"%";
        // Centres the text: an 80-pixel area with 30-pixel text starts 25 pixels in.
        int left_x = rect[0] + ((rect[2]- CTool.getStringWidth(percentText))>>1);
        CTool.drawString(g, percentText, left_x,rect[1]);
        rect = CTool.getCollideInfo(m_loadAnime, 0, 2);
        // Sets img_clip to the image width left on each side of 100 pixels; a 140-pixel image
        // gives 20.
        int img_clip = (m_loadingImg.getWidth() - 100) >> 1;
        
        // Reveals img_clip+percent pixels of the bar, which is 70 at 50% when img_clip is 20.
        g.setClip(rect[0], rect[1], img_clip+percent, rect[3]);
        g.drawImage(m_loadingImg, rect[0], rect[1], 18);
        
        // Places a clip img_clip wide just past the fill edge, so the end piece moves with the
        // percentage.
        g.setClip(rect[0]+img_clip+percent, rect[1], img_clip, rect[3]);
        
        g.drawImage(m_loadingImg, rect[0]+(img_clip<<1)+percent, rect[1], 20);
        g.setClip(0, 0, Framework.SCREEN_WIDTH, Framework.SCREEN_HEIGHT);
        
        m_LightPoint.Render(g, rect[0]+img_clip+percent, rect[1]+(rect[3]>>1));
        m_LightPoint.Update(true);
        m_loadingEffect.Render(g);
        m_loadingEffect.updata();
        // Clamps the counter so the next += 3 reaches at most 108 and the byte cannot wrap
        // negative.
        if(m_CurProcess>105){
        	 m_CurProcess = 105;
        }
        return true;
    }
    
    
    public void loadingstart()
	{
		if (m_LoadIng)
			return;
		m_LoadIng = true;
		m_CurProcess = 0;
		// Keeps m_LoadOver false until all assets and tip offsets below are ready, so loading
		// never draws a half-built screen.
		m_LoadOver = false;

		m_loadingImg = CResource.appendImage("system/25");
		m_loadAnime = new CAnimation();
		m_loadAnime.CreateAnime("905");
		
		m_LightPoint=new CAnimation();
		m_LightPoint.CreateAnime("16");

		m_loadingEffect = new CEffect((byte)-1, 0, m_loadAnime.getCollidesType(0, 0), true, false, 0, 0);
{
			// Picks one random tip per load screen; loading reuses this index and m_TipPos on
			// every frame.
			m_tipIndex = (byte)CTool.getRandom(CTool.m_TipString.length);
			 String str=CTool.m_TipString[m_tipIndex];
			 short[] rect = CTool.getCollideInfo(m_loadAnime, 0, 0);
			 // centre each wrapped line of the tip text
			 CIntStack cis=CTool.calculateWidth(str,rect[2]);
			 m_TipPos=new short[cis.size()];
			 for(int i=0;i<m_TipPos.length;i++)
			 {
				 // A 200-wide area and a 150-wide line give an offset of 25.
				 m_TipPos[i]=(short)((rect[2]-cis.at(i))>>1);
			 }
		}
		m_LoadOver = true;

	}


    public void loadingend()
    {
    	// Tears down only after a matching loadingstart, and nulls each resource so a second call
    	// does nothing.
    	if (!m_LoadIng)
    			return;
    			m_LoadIng = false;
    			if( m_loadingImg != null )
    			{
    				// Uses the same key that appendImage loaded the image with.
    				CResource.removeImage("system/25");
    				m_loadingImg = null;
    			}
    			if( m_loadAnime != null )
    			{
    				m_loadAnime.Release();
    				m_loadAnime = null;
    			}
    			if( m_loadingEffect != null )
    			{
    				m_loadingEffect.Release();
    				m_loadingEffect = null;
    			}
    			if( m_LightPoint != null )
    			{
    				m_LightPoint.Release();
    				m_LightPoint = null;
    			}
    			
    			
    	m_TipPos=null;

    }
    private byte m_tipIndex;
   
    
    private QQGameCenterEvent m_sms_event = null;
    /**
     * Written by WebNetInterface callbacks and read by getChargeStatus.
     */
    public class QQGameCenterEvent implements WebNetEvent {

		public boolean SendSmsOK = false;
		public boolean isCallBackOver = false;
		@Override
		public boolean SendSMSCB(int msgId, String eventInfo) {
			// Counts only message id 1040 as a successful send. Either way, the callback is marked
			// as done.
			if (msgId == 1040) {
				SendSmsOK = true;
			} else {
				SendSmsOK = false;
			}
			isCallBackOver = true;
			return true;
		}

		@Override
		public boolean SyncMicBlogCB(int msgId, String eventInfo) {
			return false;
		}
	}
	
	/**
	 * Set by the worker thread once WebNetInterface.Init returns; stays false if Init throws.
	 */
	private static boolean initQQNetOver = false;
    
    // 1: SMS sent, 0: failed or unavailable, -1: still waiting for the callback
    @Override
    public int getChargeStatus(){
		// Returns 0 only when there is no event object and setup is also unfinished. initQQNet
		// creates the event before starting the thread, so after Init this check falls through to
		// the callback flags.
		if (this.m_sms_event == null && !initQQNetOver) {
			return 0;
		} else {
			if (m_sms_event.isCallBackOver == false) {
				return -1;
			} else {
				// Clearing the flag consumes the result, so each callback is reported once and
				// later polls return -1.
				m_sms_event.isCallBackOver = false;
				if(m_sms_event.SendSmsOK){
					return 1;
				}
				return 0;
			}
		}
	}
	
	
    public void initQQNet(){
		this.m_sms_event = new QQGameCenterEvent();
		try {
			Thread t = new Thread(){
				public void run(){
					WebNetInterface.Init(Manager.m_midp, m_sms_event);
					Instance.initQQNetOver = true;
				}
			};
			t.start();
		} catch (Exception e) {
		}
	}
    
    
}
