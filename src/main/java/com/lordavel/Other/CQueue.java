/*
 * Wraps a Vector; at and del take any index, so callers can also read or remove items in the
 * middle.
 */
package com.lordavel.Other;

import java.util.Vector;

/**
 * First in, first out: push adds at the tail, at(0) is the head.
 */
public class CQueue
{
	private Vector m_vec = new Vector();

	public void push(Object o)
	{
		m_vec.addElement(o);
	}

	public Object at(int i)
	{
		return m_vec.elementAt(i);
	}

	public void del(int i)
	{
		m_vec.removeElementAt(i);
	}

	public int size()
	{
		return m_vec.size();
	}

	public void clear()
	{
		m_vec.removeAllElements();
	}
}
