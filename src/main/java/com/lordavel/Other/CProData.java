/*
 * Holds the three short arrays of a role as given; readers index them by the slots listed in the
 * class comment.
 */
package com.lordavel.Other;

/**
 * The fixed data of a role from /data/role.txt: m_Pro {1 enemy, speed-bar action in animation
 * "3", kind: below 21 a hero, else a companion or an enemy}, m_ExPro {name-plate cell in system/1},
 * m_Elist {battle sprite animation name, head image name}.
 */
public class CProData {
	public short[] m_Pro;
	public short[] m_ExPro;
	public short[] m_Elist;

	public CProData(short[] pro, short[] expro, short[] elist) {
		m_Pro = pro;
		m_ExPro = expro;
		m_Elist = elist;
	}
}
