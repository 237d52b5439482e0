/*
 * Fixed pixel sizes for placing text and icons; each offset centres its image in an 18-pixel line,
 * for example (18 - 16) / 2 = 1.
 */
package com.lordavel.Other;

/**
 * Text metrics for the font size 18 that Instance sets.
 */
public class Info
{
	public static final int CHAR_HEIGHT = 18;
	public static final int UNICHAR_WIDTH = 18;
	public static final int TEXT_LINE_HEIGHT = 22;
	/** The gold and fetch icons (20x16) and the big digits (8x14) sit centred in an 18-pixel line. */
	public static final int GOLD_TOP_OFFSET = 1;
	public static final int FETCH_TOP_OFFSET = 1;
	public static final int BIG_NUM_TOP_OFFSET = 2;
}
