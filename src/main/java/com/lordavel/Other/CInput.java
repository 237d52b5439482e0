/*
 * Keeps the current key input as a bitmask of the K_ constants in one static field. pressKey
 * receives raw key codes with their press or release. Other code reads getKeyState each frame, and
 * uses SetKey and Clear to inject or consume a key. Through these methods, a press replaces every
 * other bit, so at most one key is set.
 */
package com.lordavel.Other;

import com.game.Engine.Midlet;

public class CInput {
	public static final short K_UP      	= 0x01;
	public static final short K_DOWN    	= 0x02;
	public static final short K_LEFT    	= 0x04;
	public static final short K_RIGHT  	 	= 0x08;
	public static final short K_FIRE    	= 0x10;
	public static final short K_SOFT_LEFT	= 0x20;
	public static final short K_SOFT_RIGHT 	= 0x40;
	public static final short K_NUM0    	= 0x80;
	public static final short K_NUM1    	= 0x100;
	public static final short K_NUM3   		= 0x200;
	public static final short K_NUM7    	= 0x400;
	public static final short K_NUM9    	= 0x800;
	public static final short K_POUND   	= 0x1000;
	public static final short K_STAR    	= 0x2000;
	
	public static int presskey=0;

	public static int getKeyState()
	{
		return presskey;
	}
	public static void Clear()
	{
		presskey=0;
	}
	public static void SetKey(int key)
	{
		Clear();
		presskey |= key;
	}
	public static void pressKey(int keycode, boolean isPress) 
	{
		// -1 marks an unmapped code. Characters are checked first; '*' shares K_NUM1 and '#'
		// shares K_NUM3.
		int key = -1;
		switch (keycode) 
		{
		case '1':
		case '*':
			key = K_NUM1;
			break;
		case '3':
		case '#':
			key = K_NUM3;
			break;
		case '0':
			key = K_NUM0;
			break;
		case '7':
			key = K_NUM7;
			break;
		case '9':
			key = K_NUM9;
			break;
		}
		
		// Only codes with no character match go through the manager's game action; codes still
		// unmapped are ignored.
		if(key == -1)
		switch (Midlet.m_Manager.getGameAction(keycode)) {
		case 19:
			key = K_UP;
			break;
		case 20:
			key = K_DOWN;
			break;
		case 21:
			key = K_LEFT;
			break;
		case 22:
			key = K_RIGHT;
			break;
		case 23:
			key = K_FIRE;
			break;
		case -6:
			key = K_SOFT_LEFT;
			break;
		case -7:
			key = K_SOFT_RIGHT;
			break;
		}
		
		if (key != -1)
		{
			if (isPress) 
			{
				Clear();
				presskey |= key;
			} 
			else
				presskey &= ~key;
		}
	}
}
