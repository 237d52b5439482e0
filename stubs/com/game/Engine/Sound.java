// Stand-in for the engine (a host program, not rebuilt): the music device; keeps its state, plays no audio.
package com.game.Engine;

public class Sound {
	private boolean m_mute;
	private boolean m_playing;
	private int m_track = -1;
	private int m_loops;

	public void setMute(boolean mute) {
		m_mute = mute;
		if (mute)
			m_playing = false;
	}
	public boolean getMute() {
		return m_mute;
	}
	// loops -1 repeats forever
	public void play(int track, int loops) {
		m_track = track;
		m_loops = loops;
		m_playing = !m_mute;
	}
	// plays the last track again (silent while muted)
	public void rePlay() {
		if (m_track >= 0)
			play(m_track, m_loops);
	}
	public boolean isPlaying() {
		return m_playing;
	}
	public int getTrack() {
		return m_track;
	}
	public int getLoops() {
		return m_loops;
	}
}
