// Stand-in for the engine (a host program, not rebuilt): the activity that runs the frames.
package com.game.Engine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public class Midlet extends Activity {
	public static Midlet	instance;
	public static Manager	m_Manager;

	private IInstance		m_inst;
	private View			m_view;
	private Handler			m_handler;
	private final Runnable	m_loop = new Runnable() {
		public void run() {
			if (isFinishing())
				return;
			step();
			m_handler.postDelayed(this, 1000 / m_Manager.m_fps);
		}
	};

	protected Midlet(IInstance inst) {
		m_inst = inst;
	}

	public static void exit() {
		instance.finish();
	}
	public static void platformRequest(String url) {
		instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	protected void onCreate(Bundle state) {
		super.onCreate(state);
		instance = this;
		Manager.m_midp = this;
		m_Manager = new Manager();
		m_view = new View(this) {
			protected void onDraw(Canvas c) {
				if (m_Manager.m_buffer != null)
					c.drawBitmap(m_Manager.m_buffer, null, new Rect(0, 0, getWidth(), getHeight()), null);
			}
			public boolean onTouchEvent(MotionEvent e) {
				if (e.getAction() == MotionEvent.ACTION_DOWN)
					touch((int)(e.getX() * Framework.SCREEN_WIDTH / getWidth()), (int)(e.getY() * Framework.SCREEN_HEIGHT / getHeight()));
				return true;
			}
		};
		setContentView(m_view);
		m_inst.Init(m_Manager);
		m_handler = new Handler(Looper.getMainLooper());
		m_handler.post(m_loop);
	}

	// one frame: active UI Process, its paint into the buffer, then the instance's paint
	public void step() {
		Framework ui = m_Manager.getActiveUI();
		if (ui != null)
			ui.Process();
		ui = m_Manager.getActiveUI();
		if (ui != null)
			ui.paint(m_Manager.m_graphics);
		m_inst.paint(m_Manager.m_graphics);
		m_view.invalidate();
	}

	// a tap in buffer coordinates (480x320)
	public void touch(int x, int y) {
		Framework ui = m_Manager.getActiveUI();
		if (ui != null)
			ui.pointerPressed(x, y);
	}

	public boolean onKeyDown(int keyCode, KeyEvent e) {
		return key(keyCode, e, true) || super.onKeyDown(keyCode, e);
	}
	public boolean onKeyUp(int keyCode, KeyEvent e) {
		return key(keyCode, e, false) || super.onKeyUp(keyCode, e);
	}
	// digits, star and pound reach the UI as their characters
	private boolean key(int keyCode, KeyEvent e, boolean down) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((m_Manager.m_params.property & EngineParams.EP_BACKKEY_EXITGAME) == 0)
				return false;
			if (down && e.getRepeatCount() == 0)
				m_inst.SysEvent(4, 0);
			return true;
		}
		int code = keyCode;
		if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9)
			code = '0' + keyCode - KeyEvent.KEYCODE_0;
		else if (keyCode == KeyEvent.KEYCODE_STAR)
			code = '*';
		else if (keyCode == KeyEvent.KEYCODE_POUND)
			code = '#';
		Framework ui = m_Manager.getActiveUI();
		if (ui != null) {
			if (down)
				ui.keyPressed(code);
			else
				ui.keyReleased(code);
		}
		return true;
	}

	protected void onResume() {
		super.onResume();
		m_inst.SysEvent(2, 0);
	}
	protected void onDestroy() {
		m_handler.removeCallbacks(m_loop);
		m_inst.SysEvent(3, 0);
		m_inst.Release(m_Manager);
		super.onDestroy();
	}
}
