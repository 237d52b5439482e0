// Stand-in for the engine (a host program, not rebuilt): J2ME-style drawing over an android Canvas.
package com.game.Engine;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

public class Graphics {
	public static final int HCENTER	= 1;
	public static final int LEFT	= 2;
	public static final int RIGHT	= 4;
	public static final int VCENTER	= 8;
	public static final int TOP		= 16;
	public static final int BOTTOM	= 32;

	private Canvas m_canvas;
	private Paint m_paint = new Paint();
	private int m_color;
	private int m_clipX, m_clipY, m_clipW, m_clipH;
	private int m_tx, m_ty;

	public Graphics(Canvas c) {
		m_canvas = c;
		c.save();
		setClip(0, 0, c.getWidth(), c.getHeight());
		setColor(0);
	}

	// replaces the clip (not intersected with the old one)
	public void setClip(int x, int y, int w, int h) {
		m_canvas.restore();
		m_canvas.save();
		m_canvas.translate(m_tx, m_ty);
		m_canvas.clipRect(x, y, x + w, y + h);
		m_clipX = x;
		m_clipY = y;
		m_clipW = w;
		m_clipH = h;
	}
	// moves the origin of later drawing, as J2ME's translate
	public void translate(int x, int y) {
		m_tx += x;
		m_ty += y;
		setClip(m_clipX, m_clipY, m_clipW, m_clipH);
	}
	public int getClipX() {
		return m_clipX;
	}
	public int getClipY() {
		return m_clipY;
	}
	public int getClipWidth() {
		return m_clipW;
	}
	public int getClipHeight() {
		return m_clipH;
	}

	public void setColor(int rgb) {
		m_color = rgb & 0xFFFFFF;
		m_paint.setColor(0xFF000000 | m_color);
	}
	public int getColor() {
		return m_color;
	}

	public void fillRect(int x, int y, int w, int h) {
		if (w > 0 && h > 0)
			m_canvas.drawRect(x, y, x + w, y + h, m_paint);
	}
	// the outline covers w + 1 by h + 1 pixels
	public void drawRect(int x, int y, int w, int h) {
		if (w < 0 || h < 0)
			return;
		fillRect(x, y, w + 1, 1);
		fillRect(x, y + h, w + 1, 1);
		fillRect(x, y, 1, h + 1);
		fillRect(x + w, y, 1, h + 1);
	}
	// both end points included
	public void drawLine(int x1, int y1, int x2, int y2) {
		if (x1 == x2 || y1 == y2) {
			fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1) + 1, Math.abs(y2 - y1) + 1);
		} else {
			m_canvas.drawLine(x1 + 0.5f, y1 + 0.5f, x2 + 0.5f, y2 + 0.5f, m_paint);
			m_canvas.drawPoint(x2 + 0.5f, y2 + 0.5f, m_paint);
		}
	}

	// (x, y) is the character's top-left; default font size
	public void drawChar(char c, int x, int y) {
		Paint p = Font.m_paint;
		p.setColor(0xFF000000 | m_color);
		m_canvas.drawText(String.valueOf(c), x, y - p.getFontMetrics().ascent, p);
	}

	public void drawImage(Image img, int x, int y, int anchor) {
		drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), 0, x, y, anchor);
	}

	// transform as J2ME Sprite: 0 none, 1 mirror+rot180, 2 mirror, 3 rot180,
	// 4 mirror+rot270, 5 rot90, 6 rot270, 7 mirror+rot90 (all clockwise)
	public void drawRegion(Image img, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
		float[] m;
		switch (transform) {
		case 1:  m = new float[] { 1, 0, 0, 0, -1, h }; break;
		case 2:  m = new float[] { -1, 0, w, 0, 1, 0 }; break;
		case 3:  m = new float[] { -1, 0, w, 0, -1, h }; break;
		case 4:  m = new float[] { 0, 1, 0, 1, 0, 0 }; break;
		case 5:  m = new float[] { 0, -1, h, 1, 0, 0 }; break;
		case 6:  m = new float[] { 0, 1, 0, -1, 0, w }; break;
		case 7:  m = new float[] { 0, -1, h, -1, 0, w }; break;
		default: m = new float[] { 1, 0, 0, 0, 1, 0 }; break;
		}
		int dw = transform < 4 ? w : h;
		int dh = transform < 4 ? h : w;
		if ((anchor & HCENTER) != 0)
			x -= dw / 2;
		else if ((anchor & RIGHT) != 0)
			x -= dw;
		if ((anchor & VCENTER) != 0)
			y -= dh / 2;
		else if ((anchor & BOTTOM) != 0)
			y -= dh;
		Matrix mat = new Matrix();
		mat.setValues(new float[] { m[0], m[1], m[2] + x, m[3], m[4], m[5] + y, 0, 0, 1 });
		m_canvas.save();
		m_canvas.concat(mat);
		m_canvas.drawBitmap(img.m_bitmap, new Rect(sx, sy, sx + w, sy + h), new Rect(0, 0, w, h), null);
		m_canvas.restore();
	}
}
