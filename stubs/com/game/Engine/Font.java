// Stand-in for the engine (a host program, not rebuilt): the default font (size set by Manager.setDefaultFontSize).
package com.game.Engine;

import android.graphics.Paint;

public class Font {
	static final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public static int charWidth(char c) {
		return Math.round(m_paint.measureText(String.valueOf(c)));
	}
}
