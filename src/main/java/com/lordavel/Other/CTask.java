/*
 * Plain data holder for a task: an id, a state byte, a master flag, three strings and a short[][]
 * table, with no methods of its own.
 */
package com.lordavel.Other;

public class CTask{	
	public short	m_ID;
	public byte		m_state;
	public boolean	m_IsMaster;
	public String	m_Intro;
	public String	m_Depic;
	public String	m_Award;	
	public short[][] m_NpcInfo;
	
	/** Npc父ID */
	public static final byte NPC_ID = 0; 
	/** 场景的ID */
	public static final byte SCENE_ID = 1;
	/**任务与Npc的关系*/
	public static final byte NPC_TASK_STATE = 2;
	
	/**
	 * Equals the count of index constants above; STATE_NO and STATE_1 below share the value 0.
	 */
	public static final byte LENGTH = 3;

	/**无任务状态*/
	public static final byte STATE_NO = 0;
	public static final byte STATE_1 = 0;
	public static final byte STATE_2 = 1;
	public static final byte STATE_3 = 2;
	public static final byte STATE_4 = 3;

}
