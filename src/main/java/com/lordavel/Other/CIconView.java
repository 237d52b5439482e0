/*
 * Shows a list of CItem objects as a scrollable grid of icon cells, with a cursor, a scroll bar
 * and a two-line description box. The constructor fits as many cells as the view rectangle holds.
 * setObject hands in the list. update is called each frame to turn the CInput key state into
 * cursor moves and return codes, and paint draws the result. m_sel, m_startRow and m_frow are
 * shared by every method. After a selection change, updataRoll refreshes the selected object, the
 * visible window, the slider position and the scrolling description.
 */
package com.lordavel.Other;

import com.game.Engine.Framework;
import com.game.Engine.Graphics;
import com.game.Engine.Image;

import java.util.Vector;

public class CIconView {
	public static final int IDNOTE = 0;			//nothing
	public static final int IDCHANGE = 1; 		//切换
	public static final int IDOK = 2;			//确定
	public static final int IDCANCEL = 3; 		//返回
	
	/**
	 * Frames per key-repeat cycle while an arrow key stays held.
	 */
	private static final int DELAY = 5;
	
	/**
	 * The element at m_sel, or null when the cursor sits on an empty cell past the list end or
	 * there is no list; the description is drawn and scrolled only when it is set.
	 */
	protected Object m_object;          		//当前对象
	public boolean m_showNum = true;			//显示数量
	public boolean m_showArrow = true;			//显示箭头
	
	private Vector m_list;          //显示列表
	/**
	 * Indexes every grid cell, including the empty cells after the last item, so it can exceed the
	 * list size.
	 */
	private short m_sel;            //当前选中项;
	private short m_startRow;       //起始行位置;
	
	private short m_rolloffset;    //文字滚动;  
    private String []m_TipInfo= new String[2]; 
    private short m_infoW;
    /**
     * Cycles 0 to 3, one step per update call.
     */
    private byte m_frame;
    
	private short m_x, m_y;         //位置
	private short m_width, m_height;//大小
	/**
	 * x, y, width and height of the scroll bar; the top and bottom 14 px hold the arrows.
	 */
	private short [] m_rollpos; //滚动条
	/**
	 * x, y, width and height of the description box.
	 */
	private short [] m_intropos;	//介绍
	//滚动条参数
	private CBaseImage m_rollImg;       	//滚动条
	private Image m_cursor;   	//有方向
	private CAnimation m_IconBackAni;
	private short m_IconBackW;
	private short m_IconBackH;
	private short m_row;              //行数
	/**
	 * Total rows the list needs, never fewer than m_row; m_startRow ranges from 0 to m_frow -
	 * m_row.
	 */
	private short m_frow;             //实际行数;
	private short m_col;              //列数;
	private short m_IconFactW;
	private short m_IconFactH;
	private short m_offsetx,m_offsety;
	/**
	 * m_keyRepeat counts frames of a held arrow key; m_infoDelay counts frames left before the
	 * description starts scrolling.
	 */
	private int m_keyRepeat,m_infoDelay;
	/**
	 * Slider top, measured from m_rollpos[1].
	 */
	private short m_slideY;
    //////////////////////////////////////////////////////////////////共有函数
	public CIconView(short[] view, short[] roll, short[] intro)
	{
		//计算参数设置;
		m_x=view[0];
		m_y=view[1];
		m_width=view[2];
		m_height=view[3];
		m_rollpos=roll;
		m_intropos=intro;
		m_rollImg=new CBaseImage("system/13",-4,-1);
		m_cursor =CResource.appendImage("system/9");

		m_IconBackAni = new CAnimation();
		m_IconBackAni.CreateAnime("17");		

		// The first frame's collision rectangle gives the cell background size.
		short[] rect = CTool.getCollideInfo(m_IconBackAni, 0, 0);
		m_IconBackW = rect[2];
		m_IconBackH = rect[3];
		// Each cell is the background plus a 1-px gap. One more row or column is added when the
		// space left after the last gap still fits a background. For example, height 95 with a
		// 23-px background gives 95 / 24 = 3 rows, and 95 - (72 - 1) = 24 ≥ 23 adds a fourth,
		// using 4 * 24 - 1 = 95 px.
		int iw = m_IconBackW + 1;
		int ih = m_IconBackH + 1;
		m_row = (short) (m_height / ih);
		if(m_height - (m_row * ih - 1) >= m_IconBackH)
			m_row += 1;
		m_frow = m_row;
		m_col = (short) (m_width / iw);
		if(m_width - (m_col * iw - 1) >= m_IconBackW)
			m_col += 1;
		
		m_IconFactW=(short)(m_col*iw);
		m_IconFactH=(short)(m_row*ih);
		
		// Half the unused space centres the grid. The shift applies to the difference.
		// m_IconFactW/H include the trailing gap, so after an added row or column the offset can
		// be negative: 95 - 96 = -1 shifts to -1.
		m_offsetx = (short) (m_width - m_IconFactW >> 1);
		m_offsety = (short) (m_height - m_IconFactH >> 1);
		
		// The slider starts just below the 14-px up-arrow strip.
		m_slideY = 14;
	}
	 //资源释放;
	public void release()
	{
		m_rollImg.Release();
		CResource.removeImage("system/9");
		m_cursor = null;
		m_IconBackAni.Release();
		m_IconBackAni = null;
	}
	
	//运行;
	public void paint(Graphics g)
	{
		g.setClip(0, 0, Framework.SCREEN_WIDTH, Framework.SCREEN_HEIGHT);
		int x2 = m_x + m_offsetx;
		int y2 = m_y + m_offsety;
		int x = x2;
		int y = y2;
		
		int iw = m_IconBackW + 1;
		int ih = m_IconBackH + 1;
		
		// Draws the visible m_row by m_col window starting at m_startRow; cells past the list end
		// get only their background.
		for(int i=0;i<m_row;i++)
		{
			for(int j=0;j<m_col;j++)
			{
				int pos = ((m_startRow+i)*m_col)+j;
				//画背景;
				m_IconBackAni.drawFrame(g, 0, x, y);
				if(m_list!=null&&pos<m_list.size())
				{
					CItem item=(CItem)m_list.elementAt(pos);
					
					CTool.drawIcon(g, x + 2, y + 2, item);
					
					if(m_showNum)
						CTool.drawNumber(g, CTool.m_smallNumPic1, Integer.toString(item.m_Count-item.m_Equip), x + 2, y + 2 + 21 - 7, true);	//显示数量
				}
				
				x+=iw;
			}
			y+=ih;
			x=x2;
		}

		
	//***************画滚动条****************
		CBaseImage.setClip(m_rollpos[0], m_rollpos[1]+14, m_rollpos[2], m_rollpos[3]-28);
		// The track is tiled between the two 14-px arrow strips.
		m_rollImg.DrawTiled(g, m_rollpos[0],  m_rollpos[1]+14,  m_rollpos[2], m_rollpos[3]-28, 0);
		
		CBaseImage.setClip(m_rollpos[0], m_rollpos[1], m_rollpos[2], m_rollpos[3]);
		//上箭头
		m_rollImg.DrawSprite(g,m_rollpos[0], m_rollpos[1], 1);
		//下箭头
		m_rollImg.DrawSprite(g,m_rollpos[0], m_rollpos[1]+m_rollpos[3]- m_rollImg.m_ClipHeight , 2);
		//滚动方
		m_rollImg.DrawSprite(g,m_rollpos[0],  m_slideY+m_rollpos[1], 3);
	
//****************画介绍文字***********
		if(m_object!=null&&m_showArrow)
		{
			// Clipping to the box hides the part of the info line that has scrolled past either
			// edge.
			g.setClip(m_intropos[0],m_intropos[1],m_intropos[2],m_intropos[3]);
			CBaseImage.setClip(m_intropos[0],m_intropos[1],m_intropos[2],m_intropos[3]);
			CTool.drawString(g, m_TipInfo[0], m_intropos[0], m_intropos[1]);
			CTool.drawString(g, m_TipInfo[1], m_intropos[0]+m_rolloffset,m_intropos[1]+Info.CHAR_HEIGHT); //绘制内容;
		}
		
		g.setClip(0, 0, Framework.SCREEN_WIDTH, Framework.SCREEN_HEIGHT);	
		CBaseImage.setClip(0, 0, Framework.SCREEN_WIDTH, Framework.SCREEN_HEIGHT);
		// The cursor is drawn last, over the selected cell, whose row is taken relative to
		// m_startRow.
		if(m_showArrow)
			m_IconBackAni.Render(g, m_sel%m_col*iw + x2, (m_sel/m_col-m_startRow)*ih + y2);
	}

	public void setObject(Vector m)
	{
		// A longer list than before starts again from the first cell, because reset(true) zeroes
		// m_sel and m_startRow before the new list is stored.
		if(m_list!=null&&m.size()>m_list.size())
			reset(true);
		m_list=m;
		// Rounds up: 10 items in 4 columns gives 3 rows. Never fewer than the visible rows. A
		// shorter list keeps the selection and scroll, brought back inside its rows.
		int rows = (m_list.size() + (m_col - 1)) / m_col;
		m_frow = m_row;
		if(rows > m_row)
			m_frow = (short)rows;
		if(m_sel >= m_frow * m_col)
			m_sel = (short)(m_frow * m_col - 1);
		if(m_startRow > m_frow - m_row)
			m_startRow = (short)(m_frow - m_row);
		// Direction 0 refreshes the selected object and slider without scrolling.
		updataRoll(0);
	}
	
	//逻辑;
	public int update()
	{
		m_IconBackAni.Update(true);
		m_frame = (byte) ((++m_frame)%4);
		switch(CInput.getKeyState())
		{
		case CInput.K_UP:
		case CInput.K_DOWN:
			// The counter goes 1, 2, 3, 4, 0, 1, so a held key moves on its first frame and then
			// every fifth frame.
			m_keyRepeat = (++m_keyRepeat) % DELAY;
			if(m_keyRepeat == 1)
			{
				ymove(CInput.getKeyState() == CInput.K_UP ? -1 : 1);
				return IDCHANGE;
			}
			break;
		case CInput.K_LEFT:
		case CInput.K_RIGHT:
			m_keyRepeat = (++m_keyRepeat) % DELAY;
			if(m_keyRepeat == 1)
			{
				xmove(CInput.getKeyState() == CInput.K_LEFT ? -1 : 1);
				return IDCHANGE;
			}
			break;
		case CInput.K_FIRE:
		case CInput.K_SOFT_LEFT:
			// Clearing the input consumes the press, so one press returns IDOK only once.
			m_keyRepeat = 0;
			CInput.Clear();
			return IDOK;	
		case CInput.K_SOFT_RIGHT:
			m_keyRepeat = 0;
			CInput.Clear();
			return IDCANCEL;
		default:
			// Any other state restarts the counter, so the next arrow press moves at once.
			m_keyRepeat = 0;
		}
		
		if(m_object!=null)
        {
			// The text waits m_infoDelay frames, then scrolls 2 px per frame. Once fully off the left,
			// it restarts at the box's right edge.
			if(m_infoDelay>0)
				m_infoDelay--;
			else
			{
				m_rolloffset -= 2;
				if(m_rolloffset < -m_infoW) 
                	m_rolloffset=m_intropos[2];
			}
        }
		
		return IDNOTE;
	}
	
	//行走 1 Y向 -1，+1
	public void ymove(int offset)
	{
		// Wrapping runs over every cell, empty ones included; adding r keeps the dividend
		// non-negative. With 4 columns and 3 rows (r = 12), moving up from cell 1 gives (1 - 4 +
		// 12) % 12 = 9, on the last row.
		int r = m_frow * m_col; 
		if(r == 0)
			return;
		int i = offset * m_col;
		m_sel = (short) ((m_sel + i + r) % r); 
		// updataRoll direction: 1 for up, 2 for down.
		updataRoll(i < 0 ? 1 : 2);
	}
	
	public void xmove(int offset)
	{
		int r = m_frow * m_col; 
		if(r == 0)
			return;
		
		// Moving sideways wraps across rows. With 4 columns, right from cell 3 reaches cell 4 on
		// the next row, so the window may scroll down; a move within a row passes 0.
		int oldRow = m_sel / m_col;
		m_sel = (short) ((m_sel + offset + r) % r); 
		int newRow = m_sel/m_col;
		
		updataRoll(oldRow == newRow ? 0 : (offset < 0 ? 1 : 2));
	}

	public void reset(boolean data)
	{
		m_sel = 0;
		m_startRow = 0;
		m_rolloffset = 0;
    	m_infoW = 0;
    	m_keyRepeat = 0;
    	m_infoDelay = 0;

		// True drops the list and object. False keeps them and, for a non-empty list, refreshes
		// for cell 0.
		if(data)
		{
			m_list=null;
	    	m_object=null;
		}
		else
			if(m_list!=null&&m_list.size()>0)
				updataRoll(0);
		
		// m_frow is rebuilt afterwards because the list may have just been dropped.
		m_frow = m_row;
		if(m_list != null)
		{
			int rows = (m_list.size() + (m_col - 1)) / m_col;
			if(rows > m_row)
				m_frow = (short)rows;
		}
	}
	
	private void updataRoll(int dir)
	{	
		m_object = (m_list == null || m_sel >= m_list.size() ? null : m_list.elementAt(m_sel));    //所显示实体对象；
    	
		int tr = m_sel / m_col;
		// The window scrolls only when there are more rows than fit.
		if(m_frow > m_row)
		switch(dir)
		{
		case 1:
			// Moving up: scroll one row when the cursor leaves the top. If it wrapped to the last
			// row, jump so that row is at the bottom.
			if(tr < m_startRow)
				m_startRow--;
			else if(tr == m_frow - 1)
				m_startRow = (short) (tr + 1 - m_row);
			break;
		case 2:
			// Moving down: scroll one row when the cursor leaves the bottom. If it wrapped to row
			// 0, jump to the top.
			if(tr - m_startRow > m_row - 1)
				m_startRow++;
			else if(tr == 0)
				m_startRow = 0;
			break;
		}
			
		// The slider steps evenly per row, and the last row is pinned to the bottom. With bar
		// height 100, slider height 10 and 4 rows, the step is (100 - 38) / 3 = 20, so row 1 sits
		// at 34. Row 3 sits at 100 - 14 - 10 = 76, not at the 74 the truncated step would give.
		m_slideY = 0;
		if(tr == m_frow - 1)
			m_slideY += (m_rollpos[3] - 14 - m_rollImg.m_ClipHeight);
		else
			m_slideY += 14 + ((m_rollpos[3] -(28+m_rollImg.m_ClipHeight)) / (m_frow < 0 ? 0 : m_frow - 1)) * tr;
		
        // A new selection restarts the description: 30 frames of pause, then scrolling from offset
        // 0.
        if(m_object!=null){
            CItem item = (CItem)m_object;
            m_TipInfo[0]=item.m_Name;
            m_TipInfo[1]=item.m_Info;
            
            m_infoW=(short)CTool.getStringWidth(item.m_Info);
            m_infoDelay = 30;
            m_rolloffset =0;
        }
	}
	
	public void pointerPressed(int x, int y)
	{
		// Taps on the 14-px arrow strips are turned into key presses for the next update.
		if(CTool.isInRect(x, y, m_rollpos[0], m_rollpos[1], 15, 14))
		{
			CInput.SetKey(CInput.K_UP);
			return;
		}
		else if(CTool.isInRect(x, y, m_rollpos[0], m_rollpos[1] + m_rollpos[3] - 14, 15, 14))
		{
			CInput.SetKey(CInput.K_DOWN);
			return;
		}
		
		int tx = m_x + m_offsetx;
		int ty = m_y + m_offsety;
		// Cell hits use a fixed 25 by 24 px pitch.
		int tw = m_col * 25;
		int th = m_row * 24;
		
		if(CTool.isInRect(x, y, tx, ty, tw, th))
		{
			int sel = (x - tx) / 25;
			sel += ((y - ty) / 24 + m_startRow) * m_col;
			// Tapping another cell selects it; tapping the selected cell again injects K_FIRE, so
			// the next update returns IDOK.
			if(m_sel != sel)
			{
				m_sel = (short)sel;
				updataRoll(0);
			}
			else
				CInput.SetKey(CInput.K_FIRE);
		}
	}
}
