// Stand-in for the engine (a host program, not rebuilt): the game's entry object.
package com.game.Engine;

public abstract class IInstance {
	public Manager m_manager;

	public abstract void Init(Manager m);
	public abstract void Release(Manager m);
	public abstract void paint(Graphics g);
	// event 2 resume, 3 destroy, 4 back key
	public abstract void SysEvent(int event, int type);

	public int getChargeStatus() {
		return 0;
	}
}
