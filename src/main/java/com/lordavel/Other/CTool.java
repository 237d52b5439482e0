/*
 * Static helpers for a game's user interface and data loading. Init loads the shared system
 * images, and the drawing helpers use them. drawString lays out text in rows and reads backslash
 * codes for colour, gold and fetch icons, outline and line breaks; calculateWidth and
 * getStringWidth measure text with similar rules. Command strings are split into rows and tokens,
 * with two static stacks as scratch space. Token vectors are reduced by precedence passes, and
 * getMainExpression resolves parentheses first. Resource files are read in sequence through one
 * static stream: OpenFile must come first, the readers unmask each byte while m_Encrypt is set,
 * and CloseFile turns masking back on.
 */
package com.lordavel.Other;

import com.game.Engine.Font;
import com.game.Engine.Framework;
import com.game.Engine.Graphics;
import com.game.Engine.Image;
import com.game.Engine.Manager;
import com.game.Engine.Midlet;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.Vector;

public class CTool
{

    public CTool()
    {
    }

    /**
     * Must run before any drawing helper. FillRect, drawString, drawChar and drawIcon draw the
     * images created here, and getRandom needs m_Random.
     */
    public static void Init()
    {
        // m_SysFrame below loads the same resource as a separate object. Release frees only this
        // one.
        m_framePic = new CBaseImage("system/8", -2, -2);
        m_Icon = new CBaseImage("system/17", 22, 21);
        m_Gold = CResource.appendImage("system/11");
        m_Fetch = CResource.appendImage("system/5");
        m_bigNumPic = new CBaseImage("system/0", -11, -1);
        m_smallNumPic1 = new CBaseImage("system/12", -11, -1);
        m_smallNumPic2 = new CBaseImage("system/14", -13, -1);
        m_goldNumPic = new CBaseImage("system/15", -10, -1);
        m_NumPic4 = new CBaseImage("system/16", -10, -1);
        m_Random = new Random();
        m_SysTexture = new CBaseImage("system/3", -1, -1);
        m_SysFrame = new CBaseImage("system/8", -2, -2);
    }

    /**
     * Maps a numeric animation name to the sprite image that holds it. A non-numeric name throws
     * NumberFormatException.
     */
    public static String getsp2ImgName(String animeName)
    {
        int val = Integer.parseInt(animeName);
        String imgName = null;
        if(m_Sp2ImageName != null)
        {
            // Each row holds an image id in slot 0 and animation ids after it. The break leaves
            // only the inner loop, so when several rows match, the last one wins. With rows
            // {7,3,4} and {9,4}, "4" gives "sprite/9".
            for(short i = 0; i < m_Sp2ImageName.length; i++)
            {
                for(int j = 1; j < m_Sp2ImageName[i].length; j++)
                    if(m_Sp2ImageName[i][j] == val)
                    {
                        imgName = Integer.toString(m_Sp2ImageName[i][0]);
                        break;
                    }

            }

        }
        // If no row matches, or there is no table, the name itself is used, so "5" gives
        // "sprite/5".
        if(imgName == null)
            imgName = animeName;
        return "sprite/" + imgName;
    }

    /**
     * Clears the split scratch stacks and frees only the frame image. The other images from Init
     * stay loaded.
     */
    public static void Release()
    {
        m_RowBounds.clear();
        m_TokenBounds.clear();
        m_framePic.Release();
    }

    public static int getNextExp(Character c)
    {
        // The value at index 0 selects an m_Exp entry, and the value at index 14 is subtracted
        // from it. With get(0)=3 and get(14)=12 the result is 15-12=3. Once get(0)+1 passes 99 the
        // method returns 1, so the table is read only up to index 98.
        return c.get(0) + 1 <= 99 ? m_Exp[c.get(0)] - c.get(14) : 1;
    }

    public static void drawBar(Graphics g, Image img, int x, int y, 
            int cur, int max, int width)
    {
        // The visible width scales with cur/max. With cur 30, max 120 and width 80, 20 pixels of
        // the image show. A max of 0 throws ArithmeticException.
        int tw = (cur * width) / max;
        g.setClip(x, y, tw, img.getHeight());
        g.drawImage(img, x, y, 18);
        g.setClip(0, 0, Framework.SCREEN_WIDTH, Framework.SCREEN_HEIGHT);
    }

    /**
     * Slot 0 of m_Apply picks the icon frame, and -1 means there is no icon. The false result
     * tells the caller that nothing was drawn.
     */
    public static boolean drawIcon(Graphics g, int x, int y, CItem item)
    {
        if(item.m_Apply[0] != -1)
        {
            m_Icon.DrawSprite(g, x, y, item.m_Apply[0]);
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Returns the run of digits that starts at start. A '-' is accepted only as the first
     * character. "x-12ab" from 1 gives "-12". A non-digit at start, or a start past the end, gives
     * an empty string.
     */
    public static String CoverTo(StringBuffer string, int start)
    {
        String digits = "";
        for(int i = start; i < string.length(); i++)
        {
            char ch = string.charAt(i);
            // When digits is empty, only '-' can begin the run, so "--3" stops after "-".
            if(ch >= '0' && ch <= '9' || digits.length() == 0 && ch == '-')
            {
                digits += ch;
                continue;
            }
            break;
        }

        return digits;
    }

    /**
     * Draws one of four panel styles, chosen by type. Any other type only sets the clip and resets
     * it. Every path ends with the full-screen clip.
     */
    public static void FillRect(Graphics g, int type, int x, int y, int w, int h)
    {
        g.setClip(x, y, w, h);
        switch(type)
        {
        case 0:
            // CBaseImage keeps its own clip apart from g's, so both are narrowed for the tiling
            // and both are reset afterwards.
            CBaseImage.setClip(x, y, w, h);
            m_SysTexture.DrawTiled(g, x, y, w, h, 0);
            CBaseImage.setClip(0, 0, Framework.SCREEN_WIDTH, Framework.SCREEN_HEIGHT);
            g.setClip(0, 0, Framework.SCREEN_WIDTH, Framework.SCREEN_HEIGHT);
            g.setColor(11310208);
            // The four lines sit one pixel inside the edge and stop short of each other, which
            // leaves the corners cut.
            g.drawLine(x + 2, y + 1, (x + w) - 3, y + 1);
            g.drawLine(x + 1, y + 2, x + 1, (y + h) - 3);
            g.drawLine(x + 2, (y + h) - 2, (x + w) - 3, (y + h) - 2);
            g.drawLine((x + w) - 2, y + 2, (x + w) - 2, (y + h) - 3);
            break;

        case 1:
            g.setClip(0, 0, Framework.SCREEN_WIDTH, Framework.SCREEN_HEIGHT);
            g.setColor(1970445);
            // The fill is inset on each side by the corner sprite size. With a 4-pixel corner and
            // w 100, it is 92 pixels wide.
            g.fillRect(m_SysFrame.m_ClipWidth + x, m_SysFrame.m_ClipHeight + y, w - (m_SysFrame.m_ClipWidth << 1), h - (m_SysFrame.m_ClipHeight << 1));
            int color[] = {
                0, 14336691, 2101252, 0
            };
            // x + tw and y + th are the last column and row inside the box, which is why the lines
            // stop one short of w and h.
            int tw = w - 1;
            int th = h - 1;
            // four nested border lines between the corner sprites
            for(int i = 0; i < 4; i++)
            {
                g.setColor(color[i]);
                g.drawLine(m_SysFrame.m_ClipWidth + x, y + i, (x + tw) - m_SysFrame.m_ClipWidth, y + i);
                g.drawLine(m_SysFrame.m_ClipWidth + x, (y + th) - i, (x + tw) - m_SysFrame.m_ClipWidth, (y + th) - i);
                g.drawLine(x + i, m_SysFrame.m_ClipHeight + y, x + i, (y + th) - m_SysFrame.m_ClipHeight);
                g.drawLine((x + tw) - i, m_SysFrame.m_ClipHeight + y, (x + tw) - i, (y + th) - m_SysFrame.m_ClipHeight);
            }

            CBaseImage.setClip(0, 0, Framework.SCREEN_WIDTH, Framework.SCREEN_HEIGHT);
            // The corner sprites are drawn last, so they cover the ends of the border lines.
            // Frames 0 to 3 go top-left, top-right, bottom-left and bottom-right.
            m_SysFrame.DrawSprite(g, x, y, 0);
            m_SysFrame.DrawSprite(g, (x + w) - m_SysFrame.m_ClipWidth, y, 1);
            m_SysFrame.DrawSprite(g, x, (y + h) - m_SysFrame.m_ClipHeight, 2);
            m_SysFrame.DrawSprite(g, (x + w) - m_SysFrame.m_ClipWidth, (y + h) - m_SysFrame.m_ClipHeight, 3);
            break;

        // Three nested outlines go over a flat fill, each one pixel further in. Their width
        // arguments are w, w-3 and w-5.
        case 2:
            g.setColor(1579032);
            g.fillRect(x, y, w, h);
            g.setColor(1807);
            g.drawRect(x, y, w, h);
            g.setColor(4606030);
            g.drawRect(x + 1, y + 1, w - 3, h - 3);
            g.setColor(467763);
            g.drawRect(x + 2, y + 2, w - 5, h - 5);
            break;

        // Like case 0, but with a flat fill and a dark outer rectangle instead of the tiled
        // texture.
        case 3:
            g.setColor(332844);
            g.fillRect(x, y, w, h);
            g.setColor(0);
            g.drawRect(x, y, w - 1, h - 1);
            g.setColor(7567221);
            g.drawLine(x + 2, y + 1, (x + w) - 3, y + 1);
            g.drawLine(x + 2, (y + h) - 2, (x + w) - 3, (y + h) - 2);
            g.drawLine(x + 1, y + 2, x + 1, (y + h) - 3);
            g.drawLine((x + w) - 2, y + 2, (x + w) - 2, (y + h) - 3);
            g.setColor(657685);
            g.drawRect(x + 2, y + 2, w - 5, h - 5);
            break;
        }
        g.setClip(0, 0, Framework.SCREEN_WIDTH, Framework.SCREEN_HEIGHT);
    }

    /**
     * Accepts an optional leading '-' followed only by digits. An empty string throws at
     * charAt(0), and "-" alone returns true because the loop never runs. getExpression uses this
     * to tell a unary minus from a binary one.
     */
    public static boolean IsNumber(String num)
    {
        int start = 0;
        if(num.charAt(0) == '-')
            start++;
        for(int i = start; i < num.length(); i++)
        {
            char c = num.charAt(i);
            if(c < '0' || c > '9')
                return false;
        }

        return true;
    }

    /**
     * For a positive range, the remainder keeps the sign of nextInt and abs folds it, giving 0 to
     * range-1. For example, -17 % 5 is -2, which becomes 2. A range of 0 throws
     * ArithmeticException.
     */
    public static int getRandom(int range)
    {
        return Math.abs(m_Random.nextInt() % range);
    }

    /**
     * Bits are numbered from the most significant end of each byte. Position 10 reads byte 1 with
     * mask 1<<5. pos must be non-negative and inside the array.
     */
    public static boolean ByPosGetBit(byte Array[], int pos)
    {
        short pos1 = (short)(pos / 8);
        short pos2 = (short)(pos % 8);
        // Reversing the bit index makes position 0 the top bit, so stored bytes read left to
        // right.
        pos2 = (short)(7 - pos2);
        byte val = 1;
        val <<= pos2;
        // For bit 0 of a byte the mask is the byte value -128. The test is against zero, so the
        // sign does not matter.
        return (byte)(Array[pos1] & val) != 0;
    }

    /**
     * Uses the same bit layout as ByPosGetBit. A val of 1 sets the bit, and any other value clears
     * it.
     */
    public static void ByPosSetBit(byte Array[], int pos, int val)
    {
        short pos1 = (short)(pos / 8);
        short pos2 = (short)(pos % 8);
        pos2 = (short)(7 - pos2);
        byte temp = 1;
        temp <<= pos2;
        if(val == 1)
            Array[pos1] |= temp;
        else
            Array[pos1] &= ~temp;
    }

    /**
     * Returns null on failure, but only if Error returns.
     */
    public static Image createImage(String s)
    {
        Image image;
        try
        {
            image = Image.createImage(s);
        }
        catch(Exception e)
        {
            // The exception text usually names its class. If that text contains "java." or
            // "javax.", Error halts the program instead of returning here.
            Error("Image create " + s + " :" + e);
            image = null;
        }
        return image;
    }

    /**
     * Always prints the message. It returns only when the message has no "java." or "javax." in
     * it, or names RecordStoreNotFoundException. Otherwise it hides the loading screen and never
     * returns.
     */
    public static void Error(String s)
    {
        System.out.println(s);
        if(s.indexOf("java.") == -1 && s.indexOf("javax.") == -1)
            return;
        // A missing record store is let through even though its class name contains "javax.".
        if(s.indexOf(".RecordStoreNotFoundException") != -1)
            return;
        Midlet.m_Manager.showLoading(false);
        System.out.println("程序异常，终止运行！！");
        // The loop never exits, so the calling thread stays here. Yielding lets other threads keep
        // running.
        do
            Thread.yield();
        while(true);
    }

    /**
     * Uses strict comparisons, so boxes that only touch do not overlap. (0,0,10,10) against
     * (10,0,5,5) gives false, because 10 < 10 fails.
     */
    public static boolean IntersectRect(int x1, int y1, int width1, int height1, int x2, 
            int y2, int width2, int height2)
    {
        return y2 + height2 > y1 && y2 < y1 + height1 && x2 + width2 > x1 && x2 < x1 + width1;
    }

    /**
     * Draws the image at (x, y), then draws it again at the opposite corner (x+width, y+height)
     * with transform 2. Each call clears the clip first.
     */
    public static void DrawFrame(Graphics g, Image Img, int x, int y, int width, int height)
    {
        g.setClip(0, 0, Framework.SCREEN_WIDTH, Framework.SCREEN_HEIGHT);
        g.drawImage(Img, x, y, 20);
        CAnimation.drawRegion(g, Img, 0, 0, Img.getWidth(), Img.getHeight(), 2, x + width, y + height, 34);
    }

    /**
     * Spaces, the ideographic space and digits are fixed at 8. The full-width slash is
     * UNICHAR_WIDTH minus 4. Every other character uses the font width.
     */
    public static int charWidth(char c)
    {
        int width;
        if(c == ' ' || c == '\u3000')
            width = 8;
        else
        if(c >= '0' && c <= '9')
            width = 8;
        else
        if(c == '\uFF0F')
            width = Info.UNICHAR_WIDTH - 4;
        else
            width = Font.charWidth(c);
        return width;
    }

    /**
     * Differs from charWidth only for '%', which gets 8. This matches drawChar, which draws '%'
     * from the number sprite.
     */
    public static int charWidthEX(char ch)
    {
        int width;
        if(ch == ' ' || ch == '\u3000' || ch == '/')
            width = charWidth(ch);
        else
        if((ch >= '0' && ch <= '9') || ch == '%')
            width = 8;
        else
            width = charWidth(ch);
        return width;
    }

    /**
     * Returns the widest line. Escape pairs are skipped: \" counts as a quote, \n ends a line, \d
     * adds 21 and \e adds 22. Colour and outline codes add nothing. "12\\d" measures 8+8+21=37. A
     * trailing lone backslash throws.
     */
    public static int getStringWidth(String s)
    {
        int w = 0;
        int max_w = 0;
        for(int i = 0; i < s.length(); i++)
            if(s.charAt(i) == '\\')
            {
                // The escape code is consumed here, so the loop skips both characters of the pair.
                i++;
                char tc = s.charAt(i);
                switch(tc)
                {
                case '"':
                    w += charWidth(s.charAt(i));
                    break;

                case 'n':
                    if(max_w < w)
                        max_w = w;
                    w = 0;
                    break;

                case 'd':
                    w += 21;
                    break;

                case 'e':
                    w += 22;
                    break;

                // Digit colour codes and the c, b, f and g codes change appearance only.
                default:
                    break;
                }
            } else
            {
                w += charWidth(s.charAt(i));
            }

        // The last line has no \n after it, so it is compared here.
        if(max_w < w)
            max_w = w;
        return max_w;
    }

    /**
     * Clips to the intersection of the two boxes. (0,0,100,50) with (20,10,50,100) gives right
     * min(100,70)=70 and bottom min(50,110)=50, so the clip is (20,10,50,40). Boxes that do not
     * overlap give a zero or negative size.
     */
    public static void setClipRect(Graphics g, int x, int y, int w, int h, int x2, int y2, 
            int w2, int h2)
    {
        int r = x + w;
        if(r > x2 + w2)
            r = x2 + w2;
        int b = y + h;
        if(b > y2 + h2)
            b = y2 + h2;
        if(x < x2)
            x = x2;
        if(y < y2)
            y = y2;
        g.setClip(x, y, r - x, b - y);
    }

    /**
     * Formats the time in the default time zone as month, the month character, day, then 24-hour
     * HH:MM. The day is not zero-padded.
     */
    public static String getDateString(long time)
    {
        Date date = new Date(time);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        String str = (calendar.get(Calendar.MONTH) + 1) + "\u6708" + calendar.get(Calendar.DAY_OF_MONTH) + " ";
        // HOUR runs from 0 to 11, so adding 12 for PM gives 0 to 23. 2:05 PM becomes "14".
        String hour = String.valueOf(calendar.get(Calendar.HOUR) + (calendar.get(Calendar.AM_PM) != 0 ? 12 : 0));
        String minute = String.valueOf(calendar.get(Calendar.MINUTE));
        // Single-digit values get a leading 0, so 7 becomes "07".
        str += (hour.length() != 1 ? "" : "0") + hour + ":";
        str += (minute.length() != 1 ? "" : "0") + minute;
        return str;
    }

    /**
     * Tests the point against the listed collision boxes in the order given, using centred
     * coordinates. Returns the first box index that contains the point, or -1.
     */
    public static byte checkInRect(CAnimation anime, int x, int y, int frame, byte ary[])
    {
        for(int i = 0; i < ary.length; i++)
            if(isInRect(x, y, getCollideInfo(anime, frame, ary[i])))
                return ary[i];

        return -1;
    }

    /**
     * All four edges are inclusive. A box with left 10 and width 5 accepts x from 10 to 15.
     */
    public static boolean isInRect(int x, int y, int left, int top, int width, int height)
    {
        return x >= left && y >= top && x <= left + width && y <= top + height;
    }

    public static boolean isInRect(int x, int y, short rect[])
    {
        return isInRect(x, y, rect[0], rect[1], rect[2], rect[3]);
    }

    /**
     * With w and h both 0, nothing wraps, and the first line break stops drawing, so only the
     * first line is drawn.
     */
    public static void drawString(Graphics g, String input, int x, int y)
    {
        drawString(g, input, x, y, 0, 0, null);
    }

    /**
     * Draws text and returns the y just below the last row it drew. A positive w or h becomes a
     * right or bottom limit. A w of 0 or less means no wrapping, and an h of 0 or less stops at
     * the first line break. offset gives per-row x shifts and needs an entry for every row
     * reached.
     */
    public static int drawString(Graphics g, String input, int x, int y, int w, int h, short offset[])
    {
        // Centres the rows vertically, with offset.length as the row count, while h is still a
        // height. If CHAR_HEIGHT were 20, two rows in h 60 move y down 10.
        if(offset != null)
            y += (h - Info.CHAR_HEIGHT * offset.length) >> 1;
        // Each call starts in m_COLOR_C, so colour codes do not carry over between calls.
        g.setColor(m_COLOR_C);
        // From here on, w and h are right and bottom coordinates, not sizes.
        if(w > 0)
            w += x;
        if(h > 0)
            h += y;
        int size = input.length();
        boolean tag = false;
        boolean showframe = false;
        int row = 0;
        boolean enter = false;
        int tx = x;
        char code = 0;
        if(offset != null)
        {
            tx += offset[row++];
        }
        for(int i = 0; i < size; i++)
        {
            char ch = input.charAt(i);
            if(ch == '\\')
            {
                // escape sequence: color, icon, outline or line break
                tag = true;
                // The code character is read without a bounds check, so a trailing backslash
                // throws.
                code = input.charAt(i + 1);
                // \0 to \9 pick m_Color entries.
                if(code >= '0' && code <= '9')
                    g.setColor(m_Color[code - '0']);
                else
                    switch(code)
                    {
                    // An escaped quote clears tag, so it falls through and is drawn as a normal
                    // quote character.
                    case '"':
                        tag = false;
                        ch = code;
                        break;

                    case 'c':
                    case 'b':
                        g.setColor(code == 'b' ? m_COLOR_B : m_COLOR_C);
                        break;

                    // \n is handled the same as a raw newline character.
                    case 'n':
                        enter = true;
                        tag = false;
                        break;

                    case 'd':
                        // The icon is drawn at the cursor, which then moves 22 pixels. The fetch
                        // icon below moves it 23.
                        g.drawImage(m_Gold, tx, y + Info.GOLD_TOP_OFFSET, 18);
                        tx += 22;
                        break;

                    case 'e':
                        g.drawImage(m_Fetch, tx, y + Info.FETCH_TOP_OFFSET, 18);
                        tx += 23;
                        break;

                    // \f turns outlined characters on for the rest of the string, and \g turns
                    // them off.
                    case 'g':
                    case 'f':
                        showframe = code == 'f';
                        break;
                    }
                // Skips the code character. Codes that set tag go straight to the next character.
                i++;
                if(tag)
                    continue;
            } else
            if(ch == '\n')
                enter = true;
            // Wraps when a full-width cell would pass the right limit, whatever the actual width
            // of the character.
            if(enter || w > 0 && tx + Info.UNICHAR_WIDTH > w)
            {
                tx = x;
                if(offset != null)
                {
                    tx += offset[row++];
                }
                int ty = y + Info.CHAR_HEIGHT;
                // Stops when the next row would start below the bottom limit. The last row drawn
                // then sets the return value.
                if(h <= 0 || ty > h)
                    break;
                y = ty;
                // On an explicit break the break itself is not drawn. On a wrap, the current
                // character is drawn at the start of the new row.
                if(enter)
                {
                    enter = false;
                    continue;
                }
            }
            // Characters outside the clip are skipped but still advance by charWidthEX, which
            // equals drawChar's advance, so the layout is the same either way.
            if(IntersectRect(tx, y, Info.UNICHAR_WIDTH, Info.CHAR_HEIGHT, g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()))
                tx += drawChar(g, ch, tx, y, showframe);
            else
                tx += charWidthEX(ch);
        }

        return y + Info.CHAR_HEIGHT;
    }

    /**
     * Uses centred coordinates with no extra shift.
     */
    public static void drawRectEx(Graphics g, CAnimation anime, int frame, int start)
    {
        drawRectEx(g, anime, frame, start, true, 0, 0);
    }

    /**
     * Panels are filled before the frame, so the frame is drawn over them; each box's collision
     * type picks the FillRect style. With offset, the frame sits at (240, 160) and boxes use
     * centred coordinates.
     */
    public static void drawRectEx(Graphics g, CAnimation anime, int frame, int start, boolean offset, int x, int y)
    {
        // start skips the first boxes. With start 1, box 0 is not filled.
        int csize = anime.getFrameCollisionCount(frame);
        for(int i = start; i < csize; i++)
        {
            short collide[] = getCollideInfo(anime, frame, i, offset);
            // x and y are added even when offset is true, but the frame then ignores them and
            // stays at (240, 160).
            FillRect(g, anime.getCollidesType(frame, i), collide[0] + x, collide[1] + y, collide[2], collide[3]);
        }

        anime.drawFrame(g, frame, offset ? 240 : x, offset ? 160 : y);
    }

    public static short[] getCollideInfo(CAnimation anime, int frame, int index)
    {
        return getCollideInfo(anime, frame, index, true);
    }

    /**
     * Returns a new array {x, y, width, height}. offset shifts only x and y. A box at (-40,-20) of
     * size 80x30 becomes {200,140,80,30}.
     */
    public static short[] getCollideInfo(CAnimation anime, int frame, int index, boolean offset)
    {
        short temp[] = new short[4];
        temp[0] = anime.getCollidesX(frame, index);
        temp[1] = anime.getCollidesY(frame, index);
        if(offset)
        {
            temp[0] += 240;
            temp[1] += 160;
        }
        temp[2] = anime.getCollidesWidth(frame, index);
        temp[3] = anime.getCollidesHeight(frame, index);
        return temp;
    }

    public static short[] getRefrencePointInfo(CAnimation anime, int frame, int index)
    {
        return getRefrencePointInfo(anime, frame, index, true);
    }

    /**
     * Returns a new array {x, y} for the reference point, with the same optional shift as
     * getCollideInfo.
     */
    public static short[] getRefrencePointInfo(CAnimation anime, int frame, int index, boolean offset)
    {
        short temp[] = {
            anime.getFrameRefrencePointX(frame, index), anime.getFrameRefrencePointY(frame, index)
        };
        if(offset)
        {
            temp[0] += 240;
            temp[1] += 160;
        }
        return temp;
    }

    /**
     * Glyphs overlap by one pixel. If m_ClipWidth is 11, right-aligning "250" starts at x-31 (33
     * minus 2) and places glyphs at x-31, x-21 and x-11, so the last one ends at x.
     */
    public static void drawNumber(Graphics g, CBaseImage pic, String str, int x, int y, boolean left)
    {
        int len = str.length();
        // left false means x is the right edge.
        if(!left)
            x -= pic.m_ClipWidth * len - (len - 1);
        for(int i = 0; i < len; i++)
        {
            char ch = str.charAt(i);
            int frame = ch - '0';
            // Frame 11 is '+', frame 12 is '-', and any other non-digit uses frame 10. The default
            // label sitting before case '-' does not change this.
            if(frame < 0 || frame > 9)
            {
                switch(ch)
                {
                case '+':
                    frame = 11;
                    break;

                default:
                    frame = 10;
                    break;

                case '-':
                    frame = 12;
                    break;
                }
            }
            pic.DrawSprite(g, x, y, frame);
            // Each glyph advances one pixel less than its width.
            x += pic.m_ClipWidth - 1;
        }

    }

    /**
     * Returns the width it advanced. This equals charWidthEX(ch) for every character, which keeps
     * drawString's skipped characters in step.
     */
    public static int drawChar(Graphics g, char ch, int x, int y, boolean showframe)
    {
        int width;
        if(ch == ' ' || ch == '\u3000')
            width = charWidth(ch);
        else
        if(ch == '/')
        {
            width = charWidth(ch);
            g.drawChar(ch, x, y);
        } else
        if((ch >= '0' && ch <= '9') || ch == '%')
        {
            // Digits and '%' come from the number sprite, with '%' as frame 10. They are drawn
            // lower by BIG_NUM_TOP_OFFSET and advance 8.
            m_bigNumPic.DrawSprite(g, x, y + Info.BIG_NUM_TOP_OFFSET, ch == '%' ? 10 : ch - '0');
            width = 8;
        } else
        {
            if(showframe)
            {
                int oldcolor = g.getColor();
                // Draws the character at the eight neighbouring m_pos offsets in the shadow
                // colour, then at m_pos[8]=(0,0) in the original colour. The last pass leaves the
                // text on top and restores the colour.
                for(int i = 0; i < 9; i++)
                {
                    g.setColor(i == 8 ? oldcolor : m_shadowColor);
                    g.drawChar(ch, x + m_pos[i][0], y + m_pos[i][1]);
                }

            } else
            {
                g.drawChar(ch, x, y);
            }
            width = charWidth(ch);
        }
        return width;
    }

    public static int getSign(int number)
    {
        return number > 0 ? 1 : number < 0 ? -1 : 0;
    }

    /**
     * A leading backquote marks a decimal index. Digits are weighted from the right by powers of
     * ten, so "`305" gives 5 + 0 + 300 = 305. "`" alone gives 0, text without the backquote gives
     * -1, and an empty string throws.
     */
    public static int getIndex(String str)
    {
        if(str.charAt(0) == '`')
        {
            int k = 0;
            int val = 0;
            // Stops before index 0, so the backquote itself is never counted.
            for(int i = str.length() - 1; i > 0; i--)
            {
                int cur = str.charAt(i) - '0';
                for(int j = 0; j < k; j++)
                    cur *= 10;

                val += cur;
                k++;
            }

            return val;
        } else
        {
            return -1;
        }
    }

    /**
     * Pushes start-1, then every position of c in [start, end), then end; returns the piece count.
     * When splitting on a space, an unescaped '"' toggles matching, so spaces inside quotes do not
     * split. For "a;b;" on ';' the stack holds -1, 1, 3, 4 and the result is 3.
     */
    private static int find(String str, char c, int start, int end, CIntStack positions)
    {
        boolean outsideQuotes = true;
        positions.clear();
        positions.push(start - 1);
        for(int i = start; i < end; i++)
        {
            char s = str.charAt(i);
            // The i < 1 test keeps a quote at index 0 from reading before the string.
            if(c == ' ' && s == '"' && (i < 1 || str.charAt(i - 1) != '\\'))
                outsideQuotes = !outsideQuotes;
            if(outsideQuotes && s == c)
                positions.push(i);
        }

        positions.push(end);
        return positions.size() - 1;
    }

    /**
     * Sorts in place by ascending m_Index. Each pass swaps position i with any later smaller item,
     * so position i ends up holding the smallest remaining one. Vectors with fewer than two items
     * are left unchanged.
     */
    public static void sortItem(Vector vec)
    {
        int size = vec.size() - 1;
        for(int i = 0; i < size; i++)
        {
            for(int j = i; j < vec.size(); j++)
            {
                // Position i is read again on every step because a swap may have replaced it.
                CItem item = (CItem)vec.elementAt(i);
                CItem item2 = (CItem)vec.elementAt(j);
                if(item.m_Index > item2.m_Index)
                {
                    vec.setElementAt(item2, i);
                    vec.setElementAt(item, j);
                }
            }

        }

    }

    /**
     * Returns the width of each row, using the same escapes, advances and wrap test as drawString.
     * Codes \d and \e add 22 and 23. With width 0, "ab\\ncd" pushes the width of "ab", then the
     * width of "cd".
     */
    public static CIntStack calculateWidth(String input, int width)
    {
        int tx = 0;
        int y = 0;
        int size = input.length();
        boolean tag = false;
        boolean enter = false;
        CIntStack stack = new CIntStack(10);
        for(int i = 0; i < size; i++)
        {
            char ch = input.charAt(i);
            if(ch == '\\')
            {
                tag = true;
                // Colour, outline and unknown codes take no width. Digit codes skip the switch
                // entirely.
                char s = input.charAt(i + 1);
                if(s < '0' || s > '9')
                    switch(s)
                    {
                    case '"':
                        ch = s;
                        tag = false;
                        break;

                    case 'n':
                        enter = true;
                        tag = false;
                        break;

                    case 'd':
                        tx += 22;
                        break;

                    case 'e':
                        tx += 23;
                        break;
                    }
                i++;
                if(tag)
                    continue;
            } else
            if(ch == '\n')
                enter = true;
            if(enter || width > 0 && tx + Info.UNICHAR_WIDTH > width)
            {
                // Empty rows from consecutive breaks are not recorded.
                if(tx > 0)
                    stack.push(tx);
                tx = 0;
                y += Info.CHAR_HEIGHT;
                if(enter)
                {
                    enter = false;
                    continue;
                }
            }
            tx += charWidthEX(ch);
        }

        // The final row is always pushed, even when its width is 0. A string with no breaks
        // therefore yields exactly one entry.
        stack.push(tx);
        return stack;
    }

    /**
     * Clears vec, then appends the pieces. Empty pieces between separators are kept, but an empty
     * piece after the last separator is dropped: "a,,b," gives "a", "", "b". An empty string adds
     * nothing.
     */
    public static void splitString(String str, char split1, Vector vec)
    {
        vec.removeAllElements();
        do
        {
            int temp = str.indexOf(split1);
            if(temp != -1)
            {
                vec.addElement(str.substring(0, temp));
                str = str.substring(temp + 1, str.length());
            } else
            {
                if(str.length() > 0)
                    vec.addElement(str.substring(0, str.length()));
                return;
            }
        } while(true);
    }

    /**
     * Splits rows on split1 and tokens on split2. Only text followed by a split1 becomes a row: "1
     * 2;3;" gives {{"1","2"},{"3"}}, and "1 2" with no ';' gives an empty array. Any exception
     * returns null, and the scratch stacks are then left uncleared.
     */
    public static String[][] splitCommandString(String input, char split1, char split2)
    {
        String object[][];
        try
        {
            // find counts the piece after the last separator too, and the minus 1 drops it.
            int size = find(input, split1, 0, input.length(), m_RowBounds) - 1;
            object = new String[size][];
            for(int i = 0; i < size; i++)
            {
                // Row bounds and token bounds need separate stacks, because find clears the stack
                // it is given while m_RowBounds is still being read.
                int size1 = find(input, split2, m_RowBounds.at(i) + 1, m_RowBounds.at(i + 1), m_TokenBounds);
                object[i] = new String[size1];
                for(int j = 0; j < size1; j++)
                {
                    int s = m_TokenBounds.at(j) + 1;
                    int e = m_TokenBounds.at(j + 1);
                    String str = input.substring(s, e);
                    // e now indexes the token's last character in input.
                    e--;
                    // strip the surrounding quotes of a quoted token
                    if(input.charAt(e) == '"')
                    {
                        // The scan runs backwards for the first unescaped quote. `"a b"` becomes
                        // `a b`. When the quote is not at the start, the text before it is kept,
                        // so `x"a b"` becomes `xa b`. Backslashes are left in the text.
                        int count = 1;
                        for(int k = str.length() - 2; k > -1; k--)
                            if(str.charAt(k) == '"' && (k < 1 || str.charAt(k - 1) != '\\') && --count == 0)
                            {
                                if(k > 0)
                                {
                                    str = str.substring(0, k) + str.substring(k + 1, str.length() - 1);
                                    break;
                                }
                                str = str.substring(1, str.length() - 1);
                                break;
                            }

                    }
                    object[i][j] = str;
                }

            }

            // Clears the stacks so the scratch memory does not keep old positions.
            m_RowBounds.clear();
            m_TokenBounds.clear();
        }
        catch(Exception e)
        {
            object = null;
        }
        return object;
    }

    /**
     * Appends tokens to vec without clearing it. Characters in exceptChar end the current piece
     * and are dropped, so two in a row add an empty string. With UseOperate, each operator
     * character is its own token: "(1+2)*3" gives "(", "1", "+", "2", ")", "*", "3".
     */
    public static void getStringtoVec(String input, String exceptChar, Vector vec, boolean UseOperate)
    {
        int startPos = 0;
        int currentPos = 0;
        boolean isOper = false;
        // A, B and C act as the operators >=, <= and != in getExpression, so these letters always
        // split a token.
        String operate = "+-*/><=!%&|[]()ABC";
        for(int i = 0; i < input.length(); i++)
        {
            char tempChar = input.charAt(i);
            if(exceptChar.indexOf(tempChar) != -1)
            {
                vec.addElement(input.substring(startPos, currentPos));
                startPos = ++currentPos;
                isOper = false;
                continue;
            }
            if(UseOperate)
                if(operate.indexOf(tempChar) != -1)
                {
                    // An operand pending before the operator is emitted first. When two operators
                    // are adjacent, the earlier one is emitted here.
                    if(currentPos > startPos)
                        vec.addElement(input.substring(startPos, currentPos));
                    startPos = currentPos;
                    currentPos++;
                    isOper = true;
                } else
                if(isOper)
                {
                    // The operator held from the previous character becomes a token when an
                    // operand character starts.
                    vec.addElement(input.substring(startPos, currentPos));
                    startPos = currentPos;
                    currentPos++;
                    isOper = false;
                } else
                {
                    currentPos++;
                }
            else
                currentPos++;
        }

        // The last piece is always added, even if it is empty.
        vec.addElement(input.substring(startPos, currentPos));
    }

    /**
     * Reduces the tokens in place, one precedence pass at a time: unary - and !, then * / %, then
     * + -, then > < A B, then = C, then & |. Comparisons and logic give 0 or 1. "2+3*4>10" goes
     * 3*4=12, then 14, then 1. It returns 0 if more than one token remains.
     */
    public static int getExpression(Vector vec)
    {
        int result = 0;
        if(vec.size() > 1)
        {
            for(int i = 0; i < vec.size(); i++)
            {
                String str = (String)vec.elementAt(i);
                // A '-' or '!' is unary at the start of the list or after a non-number. In "3 - 2"
                // the minus follows "3" and stays binary.
                if((str.equals("-") || str.equals("!")) && (i == 0 || !IsNumber((String)vec.elementAt(i - 1))))
                {
                    String str2 = (String)vec.elementAt(i + 1);
                    char tempChar = str.charAt(0);
                    int operand = Integer.parseInt(str2);
                    switch(tempChar)
                    {
                    case '-':
                        result = -operand;
                        break;

                    case '!':
                        result = operand == 0 ? 1 : 0;
                        break;
                    }
                    // The operator token is removed and its operand is replaced by the result. The
                    // loop then moves on to the next token.
                    vec.removeElementAt(i);
                    vec.setElementAt(Long.toString(result), i);
                }
            }

        }
        if(vec.size() > 1)
        {
            for(int i = 0; i < vec.size(); i++)
            {
                String str = (String)vec.elementAt(i);
                // Division or modulo by zero throws ArithmeticException.
                if(str.equals("*") || str.equals("/") || str.equals("%"))
                {
                    int pos = i;
                    char tempChar = str.charAt(0);
                    String str1 = (String)vec.elementAt(pos - 1);
                    int left = Integer.parseInt(str1);
                    String str2 = (String)vec.elementAt(pos + 1);
                    int right = Integer.parseInt(str2);
                    switch(tempChar)
                    {
                    case '*':
                        result = left * right;
                        break;

                    case '/':
                        result = left / right;
                        break;

                    case '%':
                        result = left % right;
                        break;
                    }
                    vec.removeElementAt(pos);
                    vec.removeElementAt(pos);
                    vec.setElementAt(Long.toString(result), pos - 1);
                    // Restarting at the front after each fold makes operators of equal rank
                    // associate left to right.
                    i = -1;
                }
            }

        }
        if(vec.size() > 1)
        {
            for(int i = 0; i < vec.size(); i++)
            {
                String str = (String)vec.elementAt(i);
                if(str.equals("+") || str.equals("-"))
                {
                    int pos = i;
                    char tempChar = str.charAt(0);
                    String str1 = (String)vec.elementAt(pos - 1);
                    int left = Integer.parseInt(str1);
                    String str2 = (String)vec.elementAt(pos + 1);
                    int right = Integer.parseInt(str2);
                    switch(tempChar)
                    {
                    case '+':
                        result = left + right;
                        break;

                    case '-':
                        result = left - right;
                        break;
                    }
                    vec.removeElementAt(pos);
                    vec.removeElementAt(pos);
                    vec.setElementAt(Long.toString(result), pos - 1);
                    i = -1;
                }
            }

        }
        if(vec.size() > 1)
        {
            for(int i = 0; i < vec.size(); i++)
            {
                String str = (String)vec.elementAt(i);
                if(str.equals(">") || str.equals("<") || str.equals("A") || str.equals("B"))
                {
                    int pos = i;
                    char tempChar = str.charAt(0);
                    String str1 = (String)vec.elementAt(pos - 1);
                    int left = Integer.parseInt(str1);
                    String str2 = (String)vec.elementAt(pos + 1);
                    int right = Integer.parseInt(str2);
                    switch(tempChar)
                    {
                    case '>':
                        result = left > right ? 1 : 0;
                        break;

                    case '<':
                        result = left < right ? 1 : 0;
                        break;

                    case 'A':
                        result = left >= right ? 1 : 0;
                        break;

                    case 'B':
                        result = left <= right ? 1 : 0;
                        break;
                    }
                    vec.removeElementAt(pos);
                    vec.removeElementAt(pos);
                    vec.setElementAt(Long.toString(result), pos - 1);
                    i = -1;
                }
            }

        }
        if(vec.size() > 1)
        {
            for(int i = 0; i < vec.size(); i++)
            {
                String str = (String)vec.elementAt(i);
                if(str.equals("=") || str.equals("C"))
                {
                    int pos = i;
                    char tempChar = str.charAt(0);
                    String str1 = (String)vec.elementAt(pos - 1);
                    int left = Integer.parseInt(str1);
                    String str2 = (String)vec.elementAt(pos + 1);
                    int right = Integer.parseInt(str2);
                    switch(tempChar)
                    {
                    case '=':
                        result = left == right ? 1 : 0;
                        break;

                    case 'C':
                        result = left != right ? 1 : 0;
                        break;
                    }
                    vec.removeElementAt(pos);
                    vec.removeElementAt(pos);
                    vec.setElementAt(Long.toString(result), pos - 1);
                    i = -1;
                }
            }

        }
        // & and | share one pass, so "1|0&0" is (1|0)&0 = 0.
        if(vec.size() > 1)
        {
            for(int i = 0; i < vec.size(); i++)
            {
                String str = (String)vec.elementAt(i);
                if(str.equals("&") || str.equals("|"))
                {
                    int pos = i;
                    char tempChar = str.charAt(0);
                    String str1 = (String)vec.elementAt(pos - 1);
                    int left = Integer.parseInt(str1);
                    String str2 = (String)vec.elementAt(pos + 1);
                    int right = Integer.parseInt(str2);
                    switch(tempChar)
                    {
                    case '&':
                        result = left != 0 && right != 0 ? 1 : 0;
                        break;

                    case '|':
                        result = left != 0 || right != 0 ? 1 : 0;
                        break;
                    }
                    vec.removeElementAt(pos);
                    vec.removeElementAt(pos);
                    vec.setElementAt(Long.toString(result), pos - 1);
                    i = -1;
                }
            }

        }
        // The single remaining token must parse as an int.
        if(vec.size() == 1)
        {
            String str = (String)vec.elementAt(0);
            return Integer.parseInt(str);
        } else
        {
            return 0;
        }
    }

    /**
     * Each round searches from the start of the already-changed text, so replaced text is scanned
     * again. Replacing "aa" with "a" in "aaaa" gives "aaa", then "aa", then "a".
     */
    public static String ReplaceStr(String inputstr, String oldstr, String newstr)
    {
        StringBuffer tmp = new StringBuffer(inputstr);
        do
        {
            // The search is repeated here only to decide when to stop. The index is found again on
            // the next line.
            if(tmp.toString().indexOf(oldstr) == -1)
                break;
            int index = tmp.toString().indexOf(oldstr);
            tmp.delete(index, index + oldstr.length());
            tmp.insert(index, newstr);
        } while(true);
        return tmp.toString();
    }

    /**
     * Resolves parentheses from the innermost out, then evaluates the flat list that remains.
     * ["(","1","+","(","2","*","3",")",")"] first becomes ["(","1","+","6",")"], then "7".
     */
    public static int getMainExpression(Vector vec)
    {
        Vector vec1 = new Vector();
        int k = vec.size() - 1;
        do
        {
            // Scanning from the end finds the last "(", which has no "(" after it, so the first
            // ")" after it is its match.
            if(k < 0)
                break;
            String str = (String)vec.elementAt(k);
            int Num = 0;
            if(str.equals("("))
            {
                int result = 0;
                int startPos = k;
                for(int k1 = k + 1; k1 < vec.size(); k1++)
                {
                    String str1 = (String)vec.elementAt(k1);
                    if(str1.equals(")"))
                        break;
                    vec1.addElement(str1);
                    Num++;
                }

                result = getExpression(vec1);
                vec1.removeAllElements();
                // Removes the Num inner tokens plus the ")". The "(" slot then takes the result.
                for(int kk = 0; kk < Num + 1; kk++)
                    vec.removeElementAt(startPos + 1);

                vec.setElementAt(Long.toString(result), startPos);
                // Rescans from the end, because an outer group may now be flat.
                k = vec.size() - 1;
            } else
            {
                k--;
            }
        } while(true);
        return getExpression(vec);
    }

    /**
     * The setting holds until CloseFile turns masking back on.
     */
    public static void setEncrypt(boolean encrypt)
    {
        m_Encrypt = encrypt;
    }

    /**
     * Opens a resource into the one shared stream. Opening another file before CloseFile replaces
     * these references.
     */
    public static boolean OpenFile(String fileName)
    {
        m_Is = Manager.getResourceAsStream(fileName);
        if(m_Is == null)
        {
            return false;
        } else
        {
            // All readers below read through m_Dis.
            m_Dis = new DataInputStream(m_Is);
            return true;
        }
    }

    /**
     * Returns 0 on any failure, including end of stream or no open file.
     */
    public static byte ReadByte()
    {
        byte data;
        try
        {
            data = m_Dis.readByte();
            // resource bytes are XOR-masked unless encryption is switched off
            if(m_Encrypt)
                data ^= 0x4d;
        }
        catch(Exception e)
        {
            data = 0;
        }
        return data;
    }

    /**
     * Same as ReadByte, but maps the unmasked byte to 0–255, so -1 becomes 255. Returns 0 on
     * failure.
     */
    public static short readUnsignedByte()
    {
        short data = 0;
        try
        {
            data = m_Dis.readByte();
            if(m_Encrypt)
                data ^= 0x4d;
            if(data < 0)
                data += 256;
        }
        catch(Exception e) { }
        return data;
    }

    /**
     * Big-endian: the signed high byte times 256 plus the unsigned low byte. Unmasked bytes 0xFF
     * and 0xFE give -256+254 = -2.
     */
    public static short readShort()
    {
        short data = (short)(ReadByte() * 256);
        data = (short)(data + readUnsignedByte());
        return data;
    }

    /**
     * Big-endian signed int. Unmasked bytes 0, 1, 0, 2 give 65536+2 = 65538.
     */
    public static int readInt()
    {
        int data = ReadByte() * 16777216;
        data += readUnsignedByte() * 65536;
        data += readUnsignedByte() * 256;
        data += readUnsignedByte();
        return data;
    }

    /**
     * Skips raw bytes. Failures are ignored.
     */
    public static void skip(int size)
    {
        try
        {
            m_Dis.skipBytes(size);
        }
        catch(Exception e) { }
    }

    /**
     * Fills only the first length entries, each unmasked through ReadByte.
     */
    public static void Read(byte buffer[], int length)
    {
        for(int i = 0; i < length; i++)
            buffer[i] = ReadByte();

    }

    /**
     * Reads a signed 2-byte length, then that many unmasked bytes decoded as standard UTF-8. A
     * length of zero or less, or a failed decode, returns null.
     */
    public static String readUTF()
    {
        // Unlike DataInputStream.readUTF, the length here is signed and the bytes are unmasked.
        int length = readShort();
        String s = null;
        if(length > 0)
        {
            byte buffer[] = new byte[length];
            Read(buffer, length);
            try
            {
                s = new String(buffer, 0, length, "UTF-8");
            }
            catch(Exception exception) { }
        }
        return s;
    }

    /**
     * Converts only the first row of a command array. The string must end with ';', so "1 2 3;"
     * gives {1,2,3}. Values wrap on the cast, so 40000 becomes -25536.
     */
    public static short[] readShortArray()
    {
        String rows[][] = ReadCommandArray();
        if(rows != null)
        {
            String s[] = rows[0];
            short n[] = new short[s.length];
            for(int i = 0; i < s.length; i++)
                n[i] = (short)Integer.parseInt(s[i]);

            return n;
        } else
        {
            return null;
        }
    }

    /**
     * Same as readShortArray, but keeps full int values.
     */
    public static int[] readIntArray()
    {
        String rows[][] = ReadCommandArray();
        if(rows != null)
        {
            String s[] = rows[0];
            int n[] = new int[s.length];
            for(int i = 0; i < s.length; i++)
                n[i] = Integer.parseInt(s[i]);

            return n;
        } else
        {
            return null;
        }
    }

    public static String[][] ReadCommandArray()
    {
        String string = readUTF();
        // Rows are split on ';' and tokens on spaces, and a quoted token keeps its spaces.
        return string == null || string.length() <= 0 ? null : splitCommandString(string, ';', ' ');
    }

    /**
     * Returns the first row's values as Integer objects. The Vector is empty rather than null when
     * nothing is read.
     */
    public static Vector ReadShortArrayToVec()
    {
        Vector vec = new Vector();
        String object[][] = ReadCommandArray();
        if(object != null)
        {
            int size = object[0].length;
            for(int i = 0; i < size; i++)
            {
                int value = Integer.parseInt(object[0][i]);
                vec.addElement(new Integer(value));
            }

            return vec;
        } else
        {
            return vec;
        }
    }

    /**
     * Consumes the same layout as readUTF, a short length and then the bytes, without decoding
     * them.
     */
    public static void skipUTF()
    {
        int length = readShort();
        if(length > 0)
            skip(length);
    }

    /**
     * Gives the bytes readable without blocking, as reported by the stream. Returns 0 when no file
     * is open.
     */
    public static int getLength()
    {
        int length = 0;
        try
        {
            length = m_Is.available();
        }
        catch(Exception exception) { }
        return length;
    }

    /**
     * Reads straight from m_Dis, so these bytes are not unmasked, unlike readUTF(). A single read
     * call may fill less than length, and the rest of the buffer stays zero.
     */
    public static String readUTF(int length)
    {
        String s = null;
        try
        {
            byte buffer[] = new byte[length];
            m_Dis.read(buffer, 0, length);
            s = new String(buffer, 0, length, "UTF-8");
        }
        catch(Exception exception) { }
        return s;
    }

    /**
     * Appends lines split on "\r\n" to vec. Trimmed lines that end up empty are dropped, so "a
     * \r\n\r\nb" gives "a", "b". A lone '\n' does not split.
     */
    public static void readLine(String input, Vector vec)
    {
        if(input.length() <= 0)
            return;
        String str = input;
        do
        {
            int pos = str.indexOf("\r\n");
            if(pos != -1)
            {
                // Lines before a CRLF are trimmed. The final piece is added as it is.
                String ts = str.substring(0, pos).trim();
                if(ts.length() > 0)
                    vec.addElement(ts);
                str = str.substring(pos + 2, str.length());
            } else
            {
                if(str.length() > 0)
                    vec.addElement(str);
                return;
            }
        } while(true);
    }

    /**
     * Masking is reset before the close, so it is restored even if closing throws. The stream
     * fields are then left as they were.
     */
    public static void CloseFile()
    {
        try
        {
            m_Encrypt = true;
            m_Dis.close();
            m_Dis = null;
            m_Is = null;
        }
        catch(Exception e) { }
    }

    public static byte TEXT_LEFT = 9;
    public static byte TEXT_TOP = 4;
    /**
     * \b selects m_COLOR_B and \c selects m_COLOR_C. drawString also starts each call in
     * m_COLOR_C.
     */
    public static int m_COLOR_B;
    public static int m_COLOR_C;
    /**
     * Indexed by the \0 to \9 colour codes in drawString.
     */
    public static int m_Color[] = new int[10];
    /**
     * Colour of the eight outline passes in drawChar when \f is on.
     */
    public static int m_shadowColor;
    public static CBaseImage m_framePic;
    /**
     * Icons drawn for the \d and \e codes.
     */
    public static Image m_Gold;
    public static Image m_Fetch;
    /**
     * Sprite holding digit glyphs 0–9 and '%' as frame 10, used by drawChar.
     */
    public static CBaseImage m_bigNumPic;
    public static CBaseImage m_smallNumPic1;
    public static CBaseImage m_smallNumPic2;
    public static CBaseImage m_goldNumPic;
    public static CBaseImage m_NumPic4;
    public static short m_FIGHT_X;
    public static short m_FIGHT_Y;
    public static short m_FIGHT_X_OFFSET;
    public static short m_FIGHT_Y_OFFSET;
    public static short m_FIGHT_X2;
    public static short m_FIGHT_Y2;
    public static short m_FIGHT_X_OFFSET2;
    public static short m_FIGHT_Y_OFFSET2;
    public static int m_CurCOLOR = 0x795f3c;
    /**
     * Scratch stacks shared by every splitCommandString call. They are cleared after a successful
     * split and by Release.
     */
    private static CIntStack m_RowBounds = new CIntStack(10);
    private static CIntStack m_TokenBounds = new CIntStack(10);
    public static short m_effectEx[];
    public static final byte TILED_SIZE = 16;
    public static final byte RELIVE_EVENT_ID = 9;
    public static final byte KILL_EVENT_ID = 10;
    public static int m_fTextMaxLine;
    public static int m_fTextPosX;
    public static int m_fTextPosY;
    public static int m_fTextMaxWidth;
    public static String m_TipString[];
    public static Vector m_study_vector;
    public static String m_Equip_Name[] = null;
    public static Random m_Random;
    public static String m_TextInfo[] = null;
    public static byte m_InfoDelay;
    static final int m_MAX_PLAYER = 3;
    public static byte m_fight_lose_idx;
    public static byte m_fight_kill_idx;
    public static byte m_money_msg_idx;
    public static byte m_titleEffectIdx;
    public static byte m_EnemyAttackExpress;
    public static byte m_MineAttackExpress;
    public static byte m_MAXEQUIP;
    private static InputStream m_Is;
    private static DataInputStream m_Dis;
    /**
     * Starts true and is reset to true by each CloseFile, so masking is on unless setEncrypt turns
     * it off.
     */
    private static boolean m_Encrypt = true;
    /**
     * Eight neighbour offsets, then (0,0) last. drawChar draws the last entry in the text colour
     * over the outline.
     */
    public static final int m_pos[][] = {
        {
            -1, -1
        }, {
            0, -1
        }, {
            1, -1
        }, {
            -1, 0
        }, {
            1, 0
        }, {
            -1, 1
        }, {
            0, 1
        }, {
            1, 1
        }, {
            0, 0
        }
    };
    public static CBaseImage m_Icon;
    public static Midlet _Midlet;
    public static short m_RightHeadIdx[] = null;
    public static short m_levelupGetItem[][] = null;
    public static byte m_plui[][] = null;
    public static byte m_COMRADE_CRUELIDX = 0;
    public static byte m_COMRADE_MISSIDX = 0;
    public static byte m_ENEMY_CRUELIDX = 0;
    public static byte m_ENEMY_MISSIDX = 0;
    public static byte m_SpriteHeight;
    public static byte m_SpriteSpeed;
    public static byte m_SpriteRange;
    /**
     * Rows of image id followed by animation ids, read by getsp2ImgName.
     */
    public static short m_Sp2ImageName[][] = null;
    public static boolean m_SelectSound = false;
    public static String m_ExpressList[];
    public static int m_LevelCtrl = 0;
    // experience needed for each level, indexed by level
    public static final int m_Exp[] = {
        0,
        5, 10, 15, 20, 25, 30, 35, 40, 45, 50,
        120, 140, 160, 180, 200, 220, 240, 260, 280, 300,
        600, 700, 800, 900, 1000, 1100, 1200, 1300, 1400, 1500,
        2300, 2600, 2900, 3200, 3500, 3800, 4100, 4400, 4700, 5000,
        8000, 8500, 9000, 9500, 10000, 10500, 11000, 11500, 12000, 12500,
        16000, 17000, 18000, 19000, 20000, 21000, 22000, 23000, 24000, 25000,
        40000, 43000, 46000, 49000, 52000, 55000, 58000, 61000, 64000, 67000,
        100000, 105000, 110000, 115000, 120000, 125000, 130000, 135000, 140000, 145000,
        230000, 240000, 250000, 260000, 270000, 280000, 290000, 300000, 310000, 320000,
        500000, 550000, 600000, 650000, 700000, 750000, 800000, 850000, 900000, 999999
    };
    public static CBaseImage m_SysTexture;
    public static CBaseImage m_SysFrame;

    static 
    {
        // If CHAR_HEIGHT were 16, each line takes 18 pixels, so 310/18 = 17, giving 16.
        m_fTextMaxLine = 310 / (Info.CHAR_HEIGHT + 2) - 1;
        // The subtraction binds tighter than the shift, so this is half the width left after
        // fitting whole cells. With a width of 480 and cells of 22, 21 cells fill 462, leaving 18,
        // so the result is 9.
        m_fTextPosX = Framework.SCREEN_WIDTH - (Framework.SCREEN_WIDTH / Info.UNICHAR_WIDTH) * Info.UNICHAR_WIDTH >> 1;
        m_fTextPosY = 5;
        m_fTextMaxWidth = -1;
        m_study_vector = new Vector();
    }
}
