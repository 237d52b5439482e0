// Stand-in for the engine (a host program, not rebuilt): screens, frame buffer, keys and resources.
package com.game.Engine;

import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayInputStream;
import java.util.Vector;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;

public class Manager {
	public static Midlet m_midp;

	public Sound		m_sound = new Sound();
	public EngineParams	m_params = new EngineParams();
	public Bitmap		m_buffer;			// the frame buffer, setSingleBufferOn
	public Graphics		m_graphics;
	public int			m_fps = 20;
	private Vector		m_UIs = new Vector();
	private Framework	m_activeUI;

	// fully read, so available() is the length; null when missing
	public static InputStream getResourceAsStream(String name) {
		InputStream in = Manager.class.getResourceAsStream(name);
		if (in == null)
			return null;
		try {
			byte[] data = in.readAllBytes();
			in.close();
			return new ByteArrayInputStream(data);
		} catch (IOException e) {
			return null;
		}
	}

	public void InitEngine(EngineParams params) {
		m_params = params;
	}
	public void setSingleBufferOn(int w, int h) {
		m_buffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		m_graphics = new Graphics(new Canvas(m_buffer));
	}
	public void setDefaultFontSize(int size) {
		Font.m_paint.setTextSize(size);
	}
	public void setFPS(int fps) {
		m_fps = fps;
	}
	public int getPhysicalResolutionWidth() {
		return m_midp.getResources().getDisplayMetrics().widthPixels;
	}
	public int getPhysicalResolutionHeight() {
		return m_midp.getResources().getDisplayMetrics().heightPixels;
	}
	// the view always shows the whole buffer scaled to its size
	public void setViewPortSize(int w, int h, boolean b) {
	}
	public void setViewPortPos(int x, int y) {
	}
	public void setScaleSize(float sw, float sh) {
	}
	public void OptimizerBitmap(boolean b) {
	}
	public void showLoading(boolean b) {
	}

	public void addUI(Framework ui) {
		ui.m_Manager = this;
		m_UIs.addElement(ui);
	}
	public void RemoveUI(Framework ui) {
		m_UIs.removeElement(ui);
	}
	public void changeActiveUI(Framework ui) {
		if (m_activeUI != null)
			m_activeUI.ReleaseResource();
		ui.CreateResource();
		m_activeUI = ui;
	}
	public Framework getActiveUI() {
		return m_activeUI;
	}
	public void resetAll() {
		if (m_activeUI != null)
			m_activeUI.ReleaseResource();
		m_activeUI = null;
	}

	// dpad 19..23 as they are, soft keys -6 (left, menu) and -7 (right), else 0
	public int getGameAction(int keyCode) {
		if (keyCode >= KeyEvent.KEYCODE_DPAD_UP && keyCode <= KeyEvent.KEYCODE_DPAD_CENTER)
			return keyCode;
		if (keyCode == KeyEvent.KEYCODE_SOFT_LEFT || keyCode == KeyEvent.KEYCODE_MENU)
			return -6;
		if (keyCode == KeyEvent.KEYCODE_SOFT_RIGHT)
			return -7;
		return 0;
	}
}
