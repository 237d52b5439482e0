/*
 * A scrolling list widget for CItem entries with a scrollbar and an optional info strip. The
 * constructor derives row height and visible row count from the list rectangle. setObject, setsel,
 * move and pointerPressed all change the selection and then call callRoll, which recomputes the
 * visible window, the scrollbar thumb and the marquee state. update runs once per frame to turn
 * key states into IDNOTE/IDCHANGE/IDOK/IDCANCEL and to advance the scrolling text, and paint draws
 * the result. callRoll reads m_list, so setObject must run before setsel, move or paint.
 */
package com.lordavel.Other;

import com.game.Engine.Framework;
import com.game.Engine.Graphics;
import com.game.Engine.Image;

import java.util.Vector;

public class CList
{
	/**
	 * Thumb offset inside the scrollbar; 14 is the height of the arrow caps, the same 14 used by
	 * paint and pointerPressed.
	 */
	private short m_slideY = 14;

	public boolean m_showArrow = true;

	/**
	 * The first four are update's return codes; LIST_COL_SPACE is the gap after the 22px icon
	 * column, and ITEM_ADD_H is the extra row gap when not condensed.
	 */
	public static final int IDNOTE = 0, IDCHANGE = 1, IDOK = 2, IDCANCEL = 3, LIST_COL_SPACE = 4, ITEM_ADD_H = 2;

	private static final int DELAY = 5;

	private byte m_frame, m_delay;

	private short m_rollStrW, m_rollStart;

	private byte m_ItemOffset, m_IconOffset;

	private boolean m_condense;

	/**
	 * Visible row count, index of the first visible item, and total item count.
	 */
	private short m_row, m_startRow, m_frow, m_listRowSpace;

	private boolean m_showInfo;

	/**
	 * Each array is an {x, y, width, height} rectangle held by reference, so setY and setRollY
	 * write into the caller's array.
	 */
	private short[] m_infopos, m_pos, m_rollpos;

	private CBaseImage m_rollImg;

	private Image m_cursor;

	private short m_keyRepeat, m_infoDelay, m_rolloffset, m_itemW, m_itemH, m_infoW;

	protected Object m_object;

	public short m_select;

	public void setsel( int i )
	{
		m_select = (short) i;
		// Example with 5 visible rows and 12 items, i = 9: 5 + 9 < 12 fails and 9 >= 5 holds, so
		// the window becomes items 7..11. A small i near the end of a short list leaves the window
		// unchanged.
		if ( m_row + i < m_frow )
		{
			m_startRow = (short) i;
		}
		else if ( i >= m_row )
		{
			m_startRow = (short) ( m_frow - m_row );
		}
		callRoll( 0 );
	}

	private Vector m_list;

	public CList( short[] list, short[] roll, short[] intro, boolean condense )
	{
		m_condense = condense;
		m_pos = list;
		m_rollpos = roll;
		if ( intro != null )
		{
			m_showInfo = true;
			m_infopos = intro;
		}
		m_rollImg = new CBaseImage( "system/13", -4, -1 );
		m_cursor = CResource.appendImage( "system/9" );
		
		// The row height is at least 21 (the icon height), so text taller than the icon grows the
		// row instead.
		int fonth = Info.CHAR_HEIGHT + ( m_condense ? 0 : ITEM_ADD_H );
		m_itemW = (short) ( m_pos[2] - 26 );
		m_itemH = (short) ( 21 > fonth ? 21 : fonth );

		m_row = (short) ( m_pos[3] / m_itemH );
		m_listRowSpace = (short) ( m_condense ? 0 : ITEM_ADD_H );

		// Example: a height of 110 with a row height of 21 gives 5 rows, but 5*21 + 4*2 = 113 >
		// 110, so only 4 rows fit.
		if ( m_row * m_itemH + ( m_row - 1 ) * m_listRowSpace > m_pos[3] )
			m_row--;

		// Shift binds looser than minus, so this is (m_itemH - 21) / 2, which centres the icon;
		// the next line centres the text the same way.
		m_IconOffset = (byte) ( m_itemH - 21 >> 1 );
		m_ItemOffset = (byte) ( m_itemH - Info.CHAR_HEIGHT >> 1 );

	}

	public void release( )
	{
		m_rollImg.Release( );
		m_rollImg = null;
		CResource.removeImage( "system/9" );
		m_cursor = null;
	}

	public void reset( boolean data )
	{
		m_infoDelay = 0;
		m_keyRepeat = 0;
		m_select = 0;
		m_startRow = 0;
		m_slideY = 14;
		m_rolloffset = 0;

		if ( data )
		{
			m_frow = 0;
			m_list = null;
			m_object = null;
		}
		else if ( m_list != null && m_list.size( ) > 0 )
		{
			callRoll( 0 );
		}
	}

	public void setObject( Vector m )
	{
		// A larger list, or a selection past the new end, triggers a full reset; otherwise the
		// current selection and window are kept.
		if ( m_list != null && ( m.size( ) > m_list.size( ) || m_select >= m.size( ) ) )
		{
			reset( true );
		}
		m_list = m;
		m_frow = (short) m_list.size( );
		callRoll( 0 );
	}

	/**
	 * dir 1 means the selection moved up and 2 means down, and they adjust the window by one row
	 * or jump it on wrap-around. 0 only refreshes the state.
	 */
	public void callRoll( int dir )
	{
		m_object = m_list.elementAt( m_select );
		if ( m_frow > m_row )
		{
			switch ( dir )
			{
			case 1:
				if ( m_select < m_startRow )
				{
					m_startRow--;
				}
				else if ( m_select == m_frow - 1 ) // 由0跳到最后一个
				{
					m_startRow = (short) ( m_select + 1 - m_row );
				}
				break;
			case 2:
				if ( m_select - m_startRow > m_row - 1 )
				{
					m_startRow++;
				}
				else if ( m_select == 0 )
				{
					m_startRow = 0;
				}
				break;
			}
		}
		// The info text waits 30 frames before scrolling. A name wider than its cell also waits
		// DELAY*3*2 = 30 frames, and an m_rollStrW of 0 turns its scrolling off.
		m_infoDelay = 30;
		m_rolloffset = 0;
		if ( m_object != null )
		{
			if ( m_showInfo )
			{
				m_infoW = (short) CTool.getStringWidth( ( (CItem) m_object ).m_Info );
			}
			m_rollStrW = (short) CTool.getStringWidth( ( (CItem) m_object ).m_Name );
			if ( m_rollStrW > m_itemW )
				m_delay = DELAY * 3 * 2;
			else
				m_rollStrW = 0;
			m_rollStart = 0;
		}

		m_slideY = 0;
		// The last item pins the thumb above the bottom cap, and other items are spaced linearly.
		// Example: a bar 100 high with a 10px thumb leaves 100 - 38 = 62; 5 items gives 62/4 = 15
		// per step, so select 2 puts it at 14 + 30 = 44.
		if ( m_select == m_frow - 1 )
		{
			m_slideY += m_rollpos[3] - 14 - m_rollImg.m_ClipHeight;
		}
		else
		{
			m_slideY += 14 + ( m_rollpos[3] - ( m_rollImg.m_ClipHeight + 28 ) )
					/ ( m_frow < 0 ? 0 : m_frow - 1 ) * m_select;
		}
	}

	public int update( )
	{
		// m_frame cycles from 0 to 3, and frame>>1 makes the cursor arrow bob by 0 or 1 pixel.
		m_frame++;
		m_frame %= 4;
		switch ( CInput.getKeyState( ) )
		{
		case CInput.K_DOWN:
		case CInput.K_UP:
			++m_keyRepeat;
			// Holding a key moves on the first frame and then every fifth frame, as m_keyRepeat
			// cycles 1,2,3,4,0.
			m_keyRepeat %= DELAY;
			if ( m_keyRepeat == 1 )
			{
				move( CInput.getKeyState( ) == CInput.K_UP ? -1 : 1 );
				return IDCHANGE;
			}
			break;

		case CInput.K_FIRE:
		case CInput.K_SOFT_LEFT:
			m_keyRepeat = 0;
			CInput.Clear( );
			return IDOK;
		case CInput.K_SOFT_RIGHT:
			m_keyRepeat = 0;
			CInput.Clear( );
			return IDCANCEL;

		default:
			m_keyRepeat = 0;
			break;
		}
		if ( m_object == null )
			return IDNOTE;

		if ( m_showInfo )
		{
			if ( m_infoDelay > 0 )
			{
				m_infoDelay--;

			}
			else
			{
				// Scrolls 2px left per frame and wraps to the right edge of the info box once the
				// text is fully off screen.
				m_rolloffset -= 2;
				if ( m_rolloffset < -m_infoW )
					m_rolloffset = m_infopos[2];
			}
		}
		if ( m_rollStrW != 0 )
		{
			if ( m_delay > 0 )
			{
				m_delay--;
			}
			else
			{
				m_rollStart -= 2;
				if ( m_rollStart < -m_rollStrW )
					m_rollStart = m_itemW;
			}
		}
		return IDNOTE;
	}

	public void move( int offset )
	{
		if ( offset == 0 || m_list == null || m_list.size( ) == 0 )
			return;
		int r = m_list.size( );
		// Wraps at both ends: with 5 items, 0 - 1 + 5 = 4 goes to the last item.
		m_select = (short) ( ( m_select + offset + r ) % r );
		callRoll( offset < 0 ? 1 : 2 );
	}

	public void paint( Graphics g )
	{
		g.setClip( 0, 0, Framework.SCREEN_WIDTH, Framework.SCREEN_HEIGHT );
		CBaseImage.setClip( 0, 0, Framework.SCREEN_WIDTH, Framework.SCREEN_HEIGHT );
		int offsetx = m_pos[0], offsety = m_pos[1];
		CItem item = null;

		// The selected row's position within the visible window, which is used for highlighting.
		int cursel = m_select - m_startRow;
		int arrowY = -1;
		for ( int i = 0; i < m_row; i++ )
		{
			if ( m_list != null )
			{
				if ( ( m_startRow + i ) < m_list.size( ) )
				{
					item = (CItem) m_list.elementAt( m_startRow + i );
				}
				else
					item = null;
			}
			int icony = offsety + m_IconOffset;

			if ( item != null )
			{
				CTool.drawIcon( g, offsetx, icony, item );

				g.setColor( i == cursel ? 0xEFC417 : 0x884702 );
				g.drawRect( offsetx, icony, 22, 21 );

			}

			// The arrow and highlight bar are only drawn in non-condensed mode.
			if ( i == cursel && ! m_condense )
				arrowY = icony + 21 - 5;
			offsetx += 22 + LIST_COL_SPACE;

			if ( i == cursel && ! m_condense )
			{
				g.setColor( 0x673A1E );
				g.fillRect( offsetx, offsety, m_itemW, m_itemH );
			}
			if ( item != null )
			{
				// The name is clipped to its text cell, so only the selected row's marquee offset
				// m_rollStart moves it.
				CBaseImage.setClip( offsetx, offsety, m_itemW, m_itemH );
				g.setClip( offsetx, offsety, m_itemW, m_itemH );
				CTool.drawString( g, item.m_Name, offsetx +
						( i == cursel ? m_rollStart : 0 ), offsety + m_ItemOffset );
				g.setClip( 0, 0, Framework.SCREEN_WIDTH, Framework.SCREEN_HEIGHT );
				CBaseImage.setClip( 0, 0, Framework.SCREEN_WIDTH, Framework.SCREEN_HEIGHT );
			}
			offsety += m_itemH + m_listRowSpace;
			offsetx = m_pos[0];
		}

		if ( arrowY != -1 && m_showArrow )
			g.drawImage( m_cursor, offsetx + 22 - 5 + ( m_frame >> 1 ), arrowY + ( m_frame >> 1 ), 18 );

		// ------------------绘制roll图片
		CBaseImage.setClip( m_rollpos[0], m_rollpos[1] + 14, m_rollpos[2], m_rollpos[3] - 28 );
		// Fills the track between the 14px caps, then draws sprite frames 1, 2 and 3 as the top
		// cap, bottom cap and thumb.
		m_rollImg.DrawTiled( g, m_rollpos[0], m_rollpos[1] + 14, m_rollpos[2], m_rollpos[3] - 28, 0 );

		CBaseImage.setClip( m_rollpos[0], m_rollpos[1], m_rollpos[2], m_rollpos[3] );
		m_rollImg.DrawSprite( g, m_rollpos[0], m_rollpos[1], 1 );
		m_rollImg.DrawSprite( g, m_rollpos[0], m_rollpos[1] + m_rollpos[3] - m_rollImg.m_ClipHeight, 2 );
		m_rollImg.DrawSprite( g, m_rollpos[0], m_slideY + m_rollpos[1], 3 );

		// -------------------绘制说明条

		if ( m_showInfo && m_showArrow )
		{
			g.setClip( m_infopos[0], m_infopos[1], m_infopos[2], m_infopos[3] );
			CBaseImage.setClip( m_infopos[0], m_infopos[1], m_infopos[2], m_infopos[3] );

			// Always shows the selected item, so m_list must be set when the info strip is
			// enabled.
			CItem item2 = (CItem) m_list.elementAt( m_select );
			CTool.drawString( g, item2.m_Name, m_infopos[0], m_infopos[1] );
			CTool.drawString( g, item2.m_Info, m_infopos[0] + m_rolloffset, m_infopos[1] + Info.CHAR_HEIGHT );
		}
		CBaseImage.setClip( 0, 0, Framework.SCREEN_WIDTH, Framework.SCREEN_HEIGHT );
		g.setClip( 0, 0, Framework.SCREEN_WIDTH, Framework.SCREEN_HEIGHT );

	}

	// ---------------------------------------------------------------------------------------
	public boolean pointerPressed( int x, int y )
	{
		if ( m_list == null )
			return false;

		// Touches on the scrollbar caps inject a key state, so the next update moves the selection
		// with the normal repeat logic.
		if ( CTool.isInRect( x, y, m_rollpos[0], m_rollpos[1], 15, 14 ) )
		{
			CInput.SetKey( CInput.K_UP );
		}
		else if ( CTool.isInRect( x, y, m_rollpos[0], m_rollpos[1] + m_rollpos[3] - 14, 15, 14 ) )
		{
			CInput.SetKey( CInput.K_DOWN );
		}
		else if ( CTool.isInRect( x, y, m_pos[0], m_pos[1], m_pos[2], m_pos[3] ) )
		{
			// Map the touch to a row. Touching the selected row again acts as confirm (K_FIRE
			// returns IDOK).
			int row = m_startRow
					+ ( ( y - m_pos[1] ) / ( m_itemH + m_listRowSpace ) );
			// Example: a touch 50px below the top with rows 23 apart gives row 2, which becomes
			// item 5 when m_startRow is 3.
			if ( row == m_select )
				CInput.SetKey( CInput.K_FIRE );
			else if ( row < m_list.size( ) )
			{
				m_select = (short) row;
				callRoll( 0 );
			}

		}
		else
			return false;
		return true;
	}

	// ---------------------------------------------------------------------------------------

	public short getX( )
	{
		return m_pos[0];
	}

	public short getY( )
	{
		return m_pos[1];
	}

	public short getWidth( )
	{
		return m_pos[2];
	}

	public short getHeight( )
	{
		return m_pos[3];
	}

	public void setY( int y )
	{
		m_pos[1] = (short) y;
	}

	public void setRollY( int y )
	{
		m_rollpos[1] = (short) y;
	}
}
