/*
 * A growable stack of ints that also offers indexed read, write and removal. An empty pop or peek
 * returns 0. clear reallocates the array at the capacity given to the constructor.
 */
package com.lordavel.Other;

public class CIntStack
{
	private int[] m_stack;
	private int m_index;
	private int m_capacity;

	public CIntStack(int capacity)
	{
		m_capacity = capacity;
		init();
	}

	public void init()
	{
		m_stack = new int[m_capacity];
	}

	public void setCapacity(int capacity)
	{
		int oldCapacity = m_stack.length;
		if(capacity > oldCapacity)
		{
			int[] oldData = m_stack;
			// Growth is half again plus one, or the requested size if larger: capacity 4 grows to
			// 7 on the fifth push.
			int newCapacity = (oldCapacity * 3 / 2) + 1;
			if(newCapacity < capacity)
				newCapacity = capacity;
			m_stack = new int[newCapacity];

			System.arraycopy(oldData, 0, m_stack, 0, oldData.length);
		}
	}

	public void push(int value)
	{
		setCapacity(m_index + 1);
		m_stack[m_index++] = value;
	}

	public void remove(int idx)
	{
		if(idx < 0 || idx > m_stack.length - 1)
			return;

		// Later entries shift down one place and the freed top slot is zeroed.
		for(int i = idx; i < m_index - 1; i++)
			m_stack[i] = m_stack[i + 1];

		m_stack[--m_index] = 0;
	}

	public int pop()
	{
		return (m_index > 0) ? m_stack[--m_index] : 0;
	}
	public int peek()
	{
		return (m_index > 0) ? m_stack[m_index-1] : 0;
	}

	public int at(int i)
	{
		return m_stack[i];
	}
	
	public void set(int idx,int val)
	{
		m_stack[idx] = val;
	}

	public int size()
	{
		return m_index;
	}

	public void clear()
	{
		m_index = 0;
		m_stack = null;
		init();
	}
}
