/*
 * Holds one game entry's index, kind, name, description, price and two short arrays, set once by
 * the constructor. Its byte constants come in groups, and values repeat across groups:
 * ITEM_ARMING, ITEM_FRAME, EXPEND_ANGER, ADD_HP and EFFECT_SPRITENAME are all 0. A value therefore
 * means something only within its own group. The class itself reads none of the constants.
 */
package com.lordavel.Other;

/**
 * One item, skill or special entry. m_Count and m_Equip start at 0. The icon view shows m_Count -
 * m_Equip.
 */
public class CItem {
	/**
	 * m_Apply and m_Effect keep the caller's arrays rather than copies, so later changes to those
	 * arrays show through here.
	 */
	public short[] m_Apply;				//物品使用效果
	public short[] m_Effect;			//物品使用效果
	public short m_Count;				//物品数量
	public short m_Equip;				//已装备数量
	public int m_Index;					//基本物品索引
	/**
	 * Holds one of the ITEM_ kinds; the constructor narrows its int argument to a byte.
	 */
	public byte m_Kind;					//物品种类
	public String m_Name;				//名字
	public String m_Info;				//介绍
	public int m_Price;					//贩卖、购买价钱
	
	///*******************************************************
	public static final byte ITEM_ARMING 	= 0x00;		//装备		
	public static final byte ITEM_PROPERTY 	= 0x01;		//道具
	public static final byte ITEM_SKILL 	= 0x02;		//技能
	public static final byte ITEM_SPECIAL 	= 0x03;		//特殊
	public static final byte ITEM_FRAME		= 0x00;		//框
	///*******************************************************	
	public static final byte EXPEND_ANGER	= 0x00;		//消耗怒气
	public static final byte EXPEND_MP		= 0x01;		//消耗魔量
	///*******************************************************
	public static final byte ARMING_TYPE 	= 1;		//装备类型
	public static final byte ARMING_PUTON	= 2;
	public static final byte ARMING_LIMIT	= 3;		//限制级别
	public static final byte ARMING_PROPERTYEX	= 4;	//额外带属性
	///*******************************************************	
	public static final byte ADD_HP			= 0x00;		//生命
	public static final byte ADD_MP			= 0x01;		//魔力
	public static final byte ADD_ATTACK		= 0x02;		//攻击	累加
	public static final byte ADD_RECOVERY	= 0x03;		//防御	累加
	public static final byte ADD_EVI		= 0x04;		//天灵
	public static final byte ADD_CRUEL		= 0x05;		//地暴
	public static final byte ADD_SPEED		= 0x06;		//攻速
	public static final byte ADD_HIT		= 0x07;		//准确
	///*******************************************************	
	public static final byte PROPERTY_TYPE				= 0x01;		//道具类型
	public static final byte PROPERTY_BOUT				= 0x02;		//道具回合
	public static final byte PROPERTY_TARGET_NUM		= 0x03;		//累计作用对象
	public static final byte PROPERTY_EX					= 0x04;		//附加属性
	///*******************************************************
	public static final byte PROPERTY_TYPE_ATTACK		= 0x00;		//攻击
	public static final byte PROPERTY_TYPE_RESUME		= 0x01;		//回复
	public static final byte PROPERTY_TYPE_RELIVE		= 0x02;		//复活
	public static final byte PROPERTY_TYPE_ADDPRO		= 0x03;		//加属性
	///*******************************************************
	public static final byte PRO_ADD_HP			= 0x00;		//生命
	public static final byte PRO_ADD_MP			= 0x01;		//魔力
	public static final byte PRO_ADD_ANGER		= 0x02;		//怒气
	///*******************************************************
	public static final byte PRO_EX_IDX			= 0x00;		//附加属性物品索引
	public static final byte PRO_Ex_EFFECT		= 0x01;		//附加属性效果
	public static final byte PRO_EX_DOUBLE		= 0x02;		//附加是否双倍
	public static final byte PRO_EX_EXPRESS		= 0x03;		//附加是否代表情
	public static final byte PRO_EX_NUM			= 0x04;
	///*******************************************************
	public static final byte SKILL_TYPE					= 0x01;		//技能类型
	public static final byte SKILL_TARGET_NUM		= 0x02;		//技能作用数量
	public static final byte SKILL_DOUBLE				= 0x04;		//技能可否双倍
	public static final byte SKILL_EXPAND			= 0x0A;		//技能拓展	
	///*******************************************************
	public static final byte SKILL_ATTACK				= 0x03;		//技能攻击加成		1:1
	public static final byte SKILL_EXPRESSION	= 0x07;		//技能是否带表情	0:不带表情	1:带绝技表情	
	public static final byte SKILL_NEXT_LEVEL_IDX	= 0x08;		//下一等级物品索引
	public static final byte SKILL_CURLEVEL		= 0x09;	//当前技能等级	
	///*******************************************************
	public static final byte SKILL_EXPEND_TYPE	= 0x05;		//技能消耗种类	(0:怒气	1:蓝量)
	public static final byte SKILL_EXPEND				= 0x06;		//技能消耗	
	///*******************************************************
	public static final byte SKILL_TYPE_ATTACK			= 0x00;		//攻击
	public static final byte SKILL_TYPE_RESUME			= 0x01;		//回复
	public static final byte SKILL_TYPE_PASSIVITY		= 0x02;		//被动
	///*******************************************************
	public static final byte SKILL_EFFECT_SPRITENAME		= 0;		//技能效果精灵名
	public static final byte SKILL_EFFECT_PLAYPOS			= 1;		//技能帧
	///********************************************************	
	public static final byte EFFECT_POSTION_ROLE			= 0;		//位置为角色;
	public static final byte EFFECT_POSTION_SCREEN		= 1;		//位置为屏幕...
	public static final byte EFFECT_SPRITENAME				= 0;		//技能效果精灵名
	public static final byte EFFECT_PLAYPOS					= 1;		//播放帧
	public static final byte EFFECT_ITERATIVE					= 2;		//是否叠加特效	实时
	///*******************************************************
	static final byte SPECIAL_TRIGGER	= 1;		//触发主线时商城购买标记
	static final byte SPECIAL_SALE			= 2;		//消除宠物标记
	///*******************************************************	
	public CItem(int index, int kind, String name, String info, int price, short[] effect, short[] apply)
	{
		m_Index = index;
		m_Kind = (byte)kind;
		m_Name = name;
		m_Info = info;
		m_Price = price;
		m_Effect = effect;			//物品使用效果
		m_Apply = apply;			//物品使用效果
	}
}
