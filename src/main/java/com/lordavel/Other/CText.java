/*
 * Drives one dialog at a time: start lays out the box, any choice list and the text, update
 * advances it once per frame, and paint draws it. A boxed dialog first grows out of its centre,
 * then types one character per frame, then waits for a confirm key or, when centred, a timer.
 * Paging needs paint to run between updates, because paint sets m_end and clears m_movie when a
 * page fills. start raises the manager's wait and stop counters and closing lowers them by the
 * same amounts.
 */
package com.lordavel.Other;

import com.game.Engine.Framework;
import com.game.Engine.Graphics;
import com.game.Engine.Image;

import java.util.Vector;

//对话框类
public class CText {
	static final int CENTER_WIDTH = 240;
	static final int EX_DOU_W = 20;
	static final int EX_DOU_H = 20;
	static final int EX_WIDTH = 10;
	static final int EX_HEIGHT = 10;

	private CAnimation m_ArrowAni;/* 箭头动画 */
	public CAnimation m_UIAnime;/* 对话边框界面 */

	public boolean m_close = true;
	private boolean m_running;
	private boolean m_over;
	private boolean m_movie;
	private boolean m_isBox;
	/**对话是否居中显示*/
	public boolean m_center;
	private boolean m_bInfoex;
	public int m_screenx;
	public int m_screeny;
	private int m_width;
	private int m_height;
	private short m_birthX;
	private short m_birthY;
	private short m_birthW;
	private short m_birthH;
	private short m_XStep;
	private short m_YStep;
	private boolean m_birth;
	private byte m_birthcount;

	// 制作对话文本
	public boolean m_FullText;
	public boolean m_FullTextNotWait;
	public int m_fTextMaxLine = -1;
	public int m_fTextPosX = -1;
	public int m_fTextPosY = -1;
	public int m_fTextMaxWidth = -1;
	private boolean m_faceRight;
	private byte m_curMaxLine;

	public String m_saying;
	public short[] m_xoffset;
	private boolean m_offset;
	private int m_use_delay;
	private Image m_face;
	private int m_textCount;
	private int m_delay;
	private int m_start;
	private int m_end;

	// 选项
	private short[] m_choiceStep;// 一次应步长

	private boolean m_virkeyshow;

	public CGameApp m_manager;
	public CList m_choiceList;

	public CText(CGameApp m) {
		m_manager = m;
		m_ArrowAni = new CAnimation();
		m_ArrowAni.CreateAnime("5");
		m_UIAnime = new CAnimation();
		m_UIAnime.CreateAnime("903");
	}

	public void release() {
		m_manager = null;
		m_UIAnime.Release();
		m_UIAnime = null;
		m_ArrowAni.Release();
		m_ArrowAni = null;
	}
	public boolean canControl() {
		return !(m_running);
	}
	/**
	 * Ignored while a dialog is running. A delay of 0 falls back to CTool.m_InfoDelay. isInfo
	 * gives a centred box where '|' marks line breaks; otherwise a non-null select builds a choice
	 * list, and center or the full-text fields pick the layout.
	 */
	public void start(int face, String info, String select, boolean center,
			boolean isBox, boolean isInfo, int delay) {
		if (!m_running) {
			if (!m_FullTextNotWait)
				m_manager.m_waitcount++;
			m_manager.m_StopCount++;
			m_isBox = isBox;
			m_saying = info;
			m_center = center;
			m_over = false;
			m_birth = m_isBox && !m_FullText;
			m_use_delay = (delay == 0) ? CTool.m_InfoDelay : delay;
			m_delay = 0;
			m_movie = true;
			m_running = true;
			m_textCount = 0;
			m_bInfoex = isInfo;
			m_end = m_start = 0;

			if (m_bInfoex == true) {
				m_saying = CTool.ReplaceStr(m_saying, "|", "\\n");
				m_width = CENTER_WIDTH;
				CIntStack stack = CTool.calculateWidth(m_saying, m_width);
				m_xoffset = new short[stack.size()];
				for (int i = 0; i < stack.size(); i++)
					m_xoffset[i] = (short) ((m_width - stack.at(i)) >> 1);
				m_width += 9 + 9;
				// The last line needs only the character height, not a full line step: three
				// 20-pixel lines with 18-pixel characters give 60+8-2 = 66.
				m_height = Info.TEXT_LINE_HEIGHT * m_xoffset.length + 8
						- (Info.TEXT_LINE_HEIGHT - Info.CHAR_HEIGHT);
				m_screenx = (Framework.SCREEN_WIDTH - m_width) >> 1;
				m_screeny = (Framework.SCREEN_HEIGHT - m_height) >> 1;
				m_curMaxLine=(byte)stack.size();
			} else {
				//建立选择项
				if (select != null) {
					m_choiceStep = new short[2];
					CItem item;
					Vector vec = new Vector();
					int w, p;
					int maxw = 0, i;
					boolean isbreak = false;

					// Splits select on '|' into items; the piece after the last '|' is added only
					// when non-empty, so "a|b" yields two items and "a|" yields one.
					while (true) {
						p = select.indexOf("|");
						if (p == -1) {
							p = select.length();
							if (p == 0) {
								break;
							}
							isbreak = true;
						}
						item = new CItem(-1, 0,
								select.substring(0, p), "", 0, null,
								new short[] { -1 });
						w = CTool.getStringWidth(item.m_Name);
						if (w > maxw)
							maxw = w;
						vec.addElement(item);
						if (isbreak)
							break;
						select = select.substring(p + 1, select.length());
					}

					// 选项框外加的宽度
					w = EX_DOU_W + 15 + 4;
					maxw += 30;
					if (maxw + w > 384)
						maxw = 384 - w;
					if (vec.size() > 4)
						p = 4;
					else
						p = vec.size();
					i = ((Info.CHAR_HEIGHT + 2) * p) + 6;
					p = ((Framework.SCREEN_WIDTH - (maxw + w)) >> 1) + EX_WIDTH;
					w = (Framework.SCREEN_HEIGHT - (i + EX_DOU_H)) >> 1;
					w += EX_HEIGHT;
					short[] rc = { (short) p, (short) w, (short) maxw, (short) i };
					short[] rc_sr = { (short) (p + maxw + 4), (short) w, 15,
							(short) i };
					m_choiceList = new CList(rc, rc_sr, null, false);
					m_choiceList.setObject(vec);
					// Splits the framed list height into five growth steps, quotient and
					// remainder. The growth animation adds the quotient each frame, so a height of
					// 87 shows 19, 36, 53, 70 and 87.
					m_choiceStep[0] = (short) ((m_choiceList.getHeight() + EX_DOU_H) / 5);
					m_choiceStep[1] = (short) ((m_choiceList.getHeight() + EX_DOU_H) % 5);
				}

				m_offset = !m_FullText && !m_bInfoex && !m_center && face == -1;

				// Each line is centred within the widest line, and the box is that width plus 9
				// pixels of padding on each side.
				if (center) {
					int maxw = 0;
					m_width = CENTER_WIDTH;
					CIntStack stack = CTool.calculateWidth(m_saying, m_width);
					m_xoffset = new short[stack.size()];
					for (int i = 0; i < stack.size(); i++)
						if (stack.at(i) > maxw)
							maxw = stack.at(i);
					for (int i = 0; i < stack.size(); i++)
						m_xoffset[i] = (short) ((maxw - stack.at(i)) >> 1);
					m_width = maxw + 9 + 9;
					m_height = Info.TEXT_LINE_HEIGHT * (m_xoffset.length) + 8
							- (Info.TEXT_LINE_HEIGHT - Info.CHAR_HEIGHT);
					m_screenx = (Framework.SCREEN_WIDTH - m_width) >> 1;
					m_screeny = (Framework.SCREEN_HEIGHT - m_height) >> 1;
					m_end = m_saying.length();
					m_curMaxLine=(byte)stack.size(); 
				} else {
					// Ordinary dialogs show three lines per page; full-text mode uses its own
					// field when positive, else the CTool default.
					m_curMaxLine =(byte) (m_FullText ? ((m_fTextMaxLine > 0 ? m_fTextMaxLine
								: CTool.m_fTextMaxLine)) : 3);
					m_width = Framework.SCREEN_WIDTH;
					m_height = Info.TEXT_LINE_HEIGHT * m_curMaxLine+ 8- (Info.TEXT_LINE_HEIGHT - Info.CHAR_HEIGHT);
					if (!m_FullText) {
						short[] pos = CTool.getCollideInfo(m_UIAnime,
								(m_offset ? 1 : 0), 0);
						m_screenx = pos[0];
						m_screeny = pos[1];
						m_width = pos[2];
						m_height = pos[3];
					} else {
						m_screenx = (m_fTextPosX > 0) ? m_fTextPosX
								: CTool.m_fTextPosX;
						m_screeny = (m_fTextPosY > 0) ? m_fTextPosY
								: CTool.m_fTextPosY;
					}
				}
				//显示头像
				m_face = (face == -1) ? null : CResource.getImage(
						String.valueOf(face), false);
			}
			m_end = m_saying.length();
			// Growth starts from a remainder-sized box at the centre and after five steps matches
			// the full box: a 205-pixel width gives a step of 20, starting 100 pixels in and 5
			// wide. Boxes under 11 pixels on either side skip it.
			if (m_birth) {
				if (m_width < 11 || m_height < 11) {
					m_birth = false;
				} else {
					m_birthcount = 0;
					m_birthX = (short) (m_screenx + (m_XStep = (short) (m_width / 10))
							* 5);
					m_birthY = (short) (m_screeny + (m_YStep = (short) (m_height / 10))
							* 5);
					m_birthW = (short) (m_width - (m_XStep * 10));
					m_birthH = (short) (m_height - (m_YStep * 10));
				}
			}
			m_virkeyshow = m_manager.m_virKey.getVisible();
			
			//隐藏软体按钮
			if (center || m_choiceList == null || m_bInfoex) {
				m_manager.m_virKey.setVisible(false);
			}
		}
	}

	public void update() {
		if (m_running == true) {
			// Widens the box by one step on each side per frame; the sixth call ends growth before
			// paint, so paint sees five growth frames.
			if (m_birth) {
				m_birthX -= m_XStep;
				m_birthY -= m_YStep;
				m_birthW += m_XStep << 1;
				m_birthH += m_YStep << 1;
				m_birthcount++;
				if (m_choiceList != null)
					m_choiceStep[1] += m_choiceStep[0];
				if (m_birthcount > 5)
					m_birth = false;
			} else {
				if (m_movie == false) {
					if (m_center == true) {
						// A centred dialog needs no key: it closes after m_use_delay+1 frames.
						if (++m_delay > m_use_delay)
							m_over = true;
					} else {
						switch (CInput.getKeyState()) {
						case CInput.K_FIRE:
						case CInput.K_SOFT_LEFT:
							m_movie = true;
							if (m_end >= m_saying.length()) {
								m_over = true;
							} else {
								// The next page starts at the cut paint recorded in m_end; m_end
								// is reset to the full length so paint can find the next cut.
								m_start = m_end;
								m_textCount = m_end;
								m_end = m_saying.length();
							}
							break;
						}
						// Without a list, key state is cleared each waiting frame so it cannot
						// carry over.
						if (m_choiceList != null)
							m_choiceList.update();
						else
							CInput.Clear();
					}
					if (m_over == true) {
						m_manager.m_virKey.setVisible(m_virkeyshow);
						m_face = null;
						if (m_choiceList != null) {
							m_manager.m_Result = m_choiceList.m_select;
							m_choiceList.release();
							m_choiceList = null;
							m_choiceStep = null;
						}
						m_running = false;
						if (!m_FullTextNotWait)
							m_manager.m_waitcount--;
						m_manager.m_StopCount--;
					}
				} else {
					if (!m_center) {
						// K_FIRE while text is typing reveals the whole page at once.
						if (CInput.getKeyState() == CInput.K_FIRE) {
							m_textCount = m_saying.length();
							
							CInput.Clear();
						}
					}
				}
				if (m_movie)
					m_textCount++;
				else
					m_ArrowAni.Update(true);
			}
		}
	}

	public void paint(Graphics g) {
		if (m_running == true || m_close == false) {
			g.setClip(0, 0, Framework.SCREEN_WIDTH, Framework.SCREEN_HEIGHT);
			if (m_isBox && !m_FullText) {
				if (m_birth) {
					if (m_saying.length() != 0)
						CTool.FillRect(g, ((m_center || m_bInfoex) ? 1 : 0),
								m_birthX, m_birthY, m_birthW, m_birthH);
					if (m_choiceList != null)
						CTool.FillRect(g, 1, m_choiceList.getX() - EX_WIDTH,
								m_choiceList.getY() - EX_HEIGHT,
								m_choiceList.getWidth() + EX_DOU_W + 15 + 4,
								m_choiceStep[1]);
					return;
				} else {
					if (m_saying.length() != 0) {
						if (m_center || m_bInfoex)
							CTool.FillRect(g, ((m_center || m_bInfoex) ? 1 : 0),
									m_screenx, m_screeny, m_width, m_height);
						else
							CTool.drawRectEx(g, m_UIAnime, m_offset ? 1 : 0, 1);
					}
				}
			}
			int x, y, wlimit = 0;
			int i;
			int chw;
			int line = 0;
			if (m_face != null) {
				short[] pos = CTool.getRefrencePointInfo(m_UIAnime,
						m_offset ? 1 : 0, m_faceRight ? 2 : 1);
				g.drawImage(m_face, pos[0], pos[1], (m_faceRight ? 4 : 2) | 0x20);
			}
			if (m_center || m_bInfoex) {
				x = m_screenx + 9;
				y = m_screeny + 4;
			} else if (m_FullText) {
				x = m_screenx;
				y = m_screeny;
			} else {
				short[] pos = CTool.getCollideInfo(m_UIAnime,
						m_offset ? 1 : 0, 0);
				x = pos[0];
				y = pos[1];
				wlimit = pos[2];
			}
			if (m_choiceList != null) {
				CTool.FillRect(g, 1, m_choiceList.getX() - EX_WIDTH,
						m_choiceList.getY() - EX_HEIGHT,
						m_choiceList.getWidth() + EX_DOU_W + 15 + 4,
						m_choiceList.getHeight() + EX_DOU_H);
				m_choiceList.paint(g);
			}
			g.setColor(CTool.m_COLOR_C);
			int ch;
			int tx = x;
			boolean framed=false;
			if (m_center || m_bInfoex)
				tx += m_xoffset[0];
			i = 0;
			// 已绘制的字符数
			int drawcount = m_start;
			int j;
			for (j = 0; j < m_end; j++) {
				ch = m_saying.charAt(j);
				// A backslash starts a two-character escape: a digit picks a palette colour, b and
				// c fixed colours, d and e an icon counted as one character, f and g toggle framed
				// drawing, n breaks the line; a backslash before a quote draws the quote.
				if (ch == '\\') {
					ch = m_saying.charAt(j + 1);
					if (ch >= '0' && ch <= '9') {
						g.setColor(CTool.m_Color[ch - '0']);
					} else {
						switch (ch) {
						case 'b':
						case 'c':
							g.setColor(ch == 'b' ? CTool.m_COLOR_B
									: CTool.m_COLOR_C);
							break;
						case 'd':
							if (j >= m_start) {
								g
										.drawImage(CTool.m_Gold, tx,
												Info.GOLD_TOP_OFFSET + y, 18);
								drawcount++;
								tx += 22;
								j++;
								continue;
							}
							break;
						case 'e':
							if (j >= m_start) {
								g
										.drawImage(CTool.m_Fetch, tx,
												Info.FETCH_TOP_OFFSET + y, 18);
								drawcount++;
								tx += 23;
								j++;
								continue;
							}
							break;
						case 'f':
							framed=true;
							break;
						case 'g':
							framed=false;
							break;
						case 'n':
							i++;
							if (j >= m_start) {
								line++;
								if (line >= m_curMaxLine) {
									m_movie = false;
									// On a full page the next page begins at the escape's letter,
									// which the next pass skips as part of the escape.
									m_end = j + 1;
									continue;
								}
								tx = x;
								if (m_center || m_bInfoex)
									tx += m_xoffset[i];
								y += Info.TEXT_LINE_HEIGHT;
							}
							break;
						}
					}
					// Extends the range so the escape's second character stays inside it.
					if (j >= m_end - 1)
						m_end++;
					j++;
					if (ch != '"')
						continue;
					ch = m_saying.charAt(j);
				}
				if (j >= m_start) {
					// Centred and info boxes wrap at the box width minus padding; full-text mode
					// uses its own width, else the CTool default, else the box width when that
					// default is -1; others use the layout width.
					int limit = (m_center || m_bInfoex) ? m_width - 9
							: (m_FullText ? (m_fTextMaxWidth > 0 ? m_fTextMaxWidth
									: CTool.m_fTextMaxWidth)
									: wlimit);
					if (m_FullText && !m_center && !m_bInfoex && limit == -1)
						limit = m_width - 9;
					chw = CTool.charWidthEX((char) ch);
					// A character that would cross the limit starts a new line; if that overflows
					// the page, it becomes the first character of the next page.
					if (tx + chw > x + limit) {
						i++;
						line++;
						if (line >= m_curMaxLine) {
							m_movie = false;
							m_end = j;
							break;
						}
						tx = x;
						if (m_center || m_bInfoex) {
							tx += m_xoffset[line];
						}
						y += Info.TEXT_LINE_HEIGHT;
					}
					
					tx += CTool.drawChar(g, (char)ch, tx, y + 1, framed);
					drawcount++;
				}
				if (drawcount >= m_textCount)
					break;
			}
			if (m_movie == true && j >= m_saying.length())
				m_movie = false;
			// The continue arrow marks a page waiting for a key; centred dialogs and choice lists
			// show none, and info boxes place it at the bottom-right corner.
			if (!m_movie && !m_center && m_choiceList == null) {
				if (!m_bInfoex) {
					short[] pos = CTool.getRefrencePointInfo(m_UIAnime,
							m_offset ? 1 : 0, 0);
					m_ArrowAni.Render(g, pos[0], pos[1]);
				} else 
					m_ArrowAni.Render(g, m_screenx + m_width - 9, m_screeny + m_height-4);
			}
		}
	}

	/**
	 * Touches are ignored for centred dialogs and during growth; otherwise they go to the choice
	 * list or act as a confirm key.
	 */
	public void pointerPressed(int x, int y) {
		if (!m_center) {
			if (!m_birth) {
				if (m_choiceList != null) {
					m_choiceList.pointerPressed(x, y);
				} else {
					CInput.SetKey(CInput.K_FIRE);
				}
			}
		}
	}
}
