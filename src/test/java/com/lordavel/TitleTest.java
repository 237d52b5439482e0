/*
 * Plays the title screen with script strings of keys, taps, waits, back presses and dialog
 * answers, then checks the menu selection, the sound state, the message box and whether the
 * activity is finishing. Each test begins with start(), which launches the activity and runs 60
 * frames up to the sound prompt, or with menu(), which also answers the prompt and passes
 * press-any-key. Small helpers read the selection, the manager's Sound and a copy of the frame
 * buffer. The menu items are numbered 0 to 6, and keys wrap at both ends.
 */
package com.lordavel;

import static com.lordavel.Play.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.graphics.Bitmap;

import com.game.Engine.Midlet;
import com.game.Engine.Sound;
import com.lordavel.Other.CGameApp;
import com.lordavel.Other.CTool;
import com.lordavel.Other.Instance;
import com.tencent.webnet.WebNetInterface;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Everything on the title screen, played through the start activity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TitleTest {
	// a menu item's label: reference point (0, -116 + 38 i) of 902 frame 11, round the screen centre
	static String item(int i) {
		// For i = 3 this gives "tap:240,158 ". The trailing space lets callers append more
		// commands, as in item(3) + "wait:2".
		return "tap:240," + (44 + 38 * i) + " ";
	}

	/**
	 * The activity from the last start(), used to check isFinishing and the activity handed to the
	 * SDK.
	 */
	Start a;

	/**
	 * m_lastWebRequest is static, so each test resets it before any assertion on it.
	 */
	@Before
	public void freshRun() {
		// no web page asked for yet (Play.start() brings the sound prompt again)
		WebNetInterface.m_lastWebRequest = -1;
	}

	Start start() {
		a = Play.start();
		// StartTest shows that 60 frames take the run past the welcome screen to the title's sound
		// prompt.
		Play.frames(60);
		return a;
	}

	/** Starts, answers the sound prompt with soft left and passes press-any-key. */
	Start menu() throws Exception {
		start();
		// SOFT_LEFT answers the prompt with music on. FIRE is the any-key that opens the menu on
		// item 0.
		play("key:SOFT_LEFT wait:2 key:FIRE wait:2");
		return a;
	}

	int sel() {
		// The title's current menu index, 0 to 6 in these tests.
		return Instance.m_instance.m_Title.m_CurSel;
	}

	Sound sound() {
		return Midlet.m_Manager.m_sound;
	}

	static Bitmap screen() {
		// A copy, so frames drawn later into the live buffer leave a saved screen unchanged and
		// sameAs compares two moments.
		return Midlet.m_Manager.m_buffer.copy(Bitmap.Config.ARGB_8888, false);
	}

	@Test
	public void soundPromptSoftLeftPlaysThenAnyKeyOpensMenu() throws Exception {
		start();
		play("key:SOFT_LEFT wait:2");
		assertFalse(sound().getMute());
		assertTrue(sound().isPlaying());
		assertEquals(0, sound().getTrack());
		// Track 0 with loops -1, which repeats forever.
		assertEquals(-1, sound().getLoops());
		play("key:DOWN wait:2"); // press any key: opens the menu, does not move in it
		assertEquals(0, sel());
		play("key:DOWN");
		assertEquals(1, sel());
	}

	@Test
	public void soundPromptTapOffMutesThenTapOpensMenu() throws Exception {
		start();
		play("tap:310,181 wait:2"); // 关闭 (902 frame 0, collide 2)
		assertTrue(sound().getMute());
		assertFalse(sound().isPlaying());
		// A tap anywhere, here near the top-left corner, passes press-any-key. UP from item 0 then
		// wraps to the last item, 6.
		play("tap:10,10 wait:2 key:UP");
		assertEquals(6, sel());
	}

	@Test
	public void menuKeysWrapAndTapSelectsThenConfirms() throws Exception {
		menu();
		play("key:UP");
		assertEquals(6, sel());
		play("key:DOWN");
		assertEquals(0, sel());
		play(item(3));
		assertEquals(3, sel());
		// The first tap on an item only selects it. Help is not open yet, so the touch pad stays
		// hidden.
		assertFalse(app().m_virKey.getVisible());
		play(item(3) + "wait:2"); // the second tap opens Help, which shows the touch pad
		assertTrue(app().m_virKey.getVisible());
		play("key:DOWN"); // scrolls the help text, not the menu
		assertEquals(3, sel());
	}

	@Test
	public void setDialogChangesMute() throws Exception {
		menu();
		// Two DOWNs reach item 2, and FIRE opens the set dialog. wait:20 lets it appear, and the
		// log must hold its command with m_TextInfo[33] as the question and the two choices.
		play("key:DOWN key:DOWN key:FIRE wait:20");
		assertTrue(logged("cmd `91 -1 " + CTool.m_TextInfo[33] + " 开启|关闭") > 0);
		// canControl stays false while the dialog waits for an answer and turns true once a choice
		// is made.
		assertFalse(app().m_MsgBox.canControl());
		play("key:DOWN key:FIRE wait:4"); // 关闭
		assertTrue(app().m_MsgBox.canControl());
		// m_Result is the chosen option's index: 1 for the second option here, and 0 for the first
		// at the next check.
		assertEquals(1, app().m_Result);
		assertTrue(sound().getMute());
		assertFalse(sound().isPlaying());
		// FIRE on item 2 opens the dialog again. With no DOWN, the next FIRE picks the first
		// option.
		play("key:FIRE wait:20 key:FIRE wait:4"); // 开启
		assertEquals(0, app().m_Result);
		assertFalse(sound().getMute());
		assertTrue(sound().isPlaying());
		assertEquals(0, sound().getTrack());
		play("key:DOWN");
		assertEquals(3, sel()); // back in the menu
	}

	@Test
	public void helpAndAboutScrollAndGoBack() throws Exception {
		menu();
		// Three DOWNs reach item 3, which opens Help. The saved screen is the help text scrolled
		// to its top.
		play("key:DOWN key:DOWN key:DOWN key:FIRE wait:2");
		Bitmap help = screen();
		play("key:UP wait:1");
		assertTrue("up at the top stays", help.sameAs(screen()));
		play("key:DOWN wait:1");
		assertFalse("down scrolls", help.sameAs(screen()));
		play("tap:419,49 wait:1"); // the roll bar's up arrow
		// The up arrow undoes the one-step scroll, so the screen matches the saved top again.
		assertTrue(help.sameAs(screen()));
		play("tap:240,286 wait:2 key:DOWN"); // 返回, then the menu moves again
		// Back in the menu on item 3, DOWN moves to 4, which the next FIRE opens as About.
		assertEquals(4, sel());
		play("key:FIRE wait:2");
		Bitmap about = screen();
		assertFalse(about.sameAs(help));
		play("key:DOWN wait:1");
		assertFalse("down scrolls", about.sameAs(screen()));
		play("tap:452,18 wait:2 key:UP"); // the touch pad's 返回
		// About closes with the menu still on item 4, so UP gives 3.
		assertEquals(3, sel());
		play("key:FIRE wait:2 tap:419,259 wait:1"); // help's roll bar down arrow
		assertTrue("still in help", app().m_virKey.getVisible());
		assertFalse("down arrow scrolls", help.sameAs(screen()));
	}

	@Test
	public void quitCancelStaysThenQuitExits() throws Exception {
		menu();
		// Two UPs from 0 wrap to 6 and then to 5, the quit item.
		play("key:UP key:UP key:FIRE wait:20");
		assertEquals(5, sel());
		assertTrue(logged("cmd `91 -1 是否决定退出游戏？ 退出|取消") > 0);
		play("key:DOWN key:FIRE wait:4"); // 取消
		assertEquals(1, app().m_Result);
		// Cancelling leaves the activity running.
		assertFalse(a.isFinishing());
		play("key:UP");
		assertEquals(4, sel());
		// From 4, DOWN returns to 5, and FIRE opens the dialog. The next FIRE picks option 0,
		// which calls finish on the activity.
		play("key:DOWN key:FIRE wait:20 key:FIRE wait:4"); // 退出
		assertTrue(a.isFinishing());
	}

	@Test
	public void webItemStartsWeb() throws Exception {
		menu();
		// The first tap only selects item 6, so no page is requested. The second tap on the
		// selected item asks StartWeb for page 1 with this activity.
		play(item(6));
		assertEquals(-1, WebNetInterface.m_lastWebRequest);
		play(item(6));
		assertEquals(1, WebNetInterface.m_lastWebRequest);
		assertSame(a, WebNetInterface.m_activity);
	}

	@Test
	public void continueShowsThreeEmptySlotsAndBackReturns() throws Exception {
		menu();
		// Each of the three slot lines must end with m_TextInfo[29], the text this test takes as
		// marking an empty slot.
		String[] info = CGameApp.getRecoidInfo();
		for (int i = 0; i < 3; i++)
			assertTrue(info[i].endsWith(CTool.m_TextInfo[29]));
		// DOWN reaches item 1, FIRE opens the slot list, and FIRE again chooses the first slot.
		// The message m_TextInfo[36] then shows while canControl is false.
		play("key:DOWN key:FIRE wait:2 key:FIRE wait:2");
		assertFalse(app().m_MsgBox.canControl());
		assertEquals(CTool.m_TextInfo[36], app().m_MsgBox.m_saying);
		// wait:80 outlasts that message. DOWN and FIRE then choose the second slot, which gives
		// the same message.
		play("wait:80 key:DOWN key:FIRE wait:2");
		assertFalse(app().m_MsgBox.canControl());
		play("wait:80 tap:240,182"); // slot 3 selected by a tap
		assertTrue(app().m_MsgBox.canControl());
		play("tap:240,182 wait:2"); // tapped again: chosen
		assertFalse(app().m_MsgBox.canControl());
		assertEquals(CTool.m_TextInfo[36], app().m_MsgBox.m_saying);
		play("wait:80 tap:310,239 wait:2 key:DOWN"); // 返回
		// Back from the slot list, the menu is still on item 1, so DOWN gives 2.
		assertEquals(2, sel());
	}

	@Test
	public void backKeyAsksBeforeQuitting() throws Exception {
		start();
		// The back key brings up an Android AlertDialog, found through Robolectric's
		// ShadowAlertDialog. In the script, dialog:N presses the button with index N.
		play("back");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		play("dialog:1"); // 取消
		assertFalse(d.isShowing());
		assertFalse(a.isFinishing());
		// The same quit dialog comes up from the menu as from the sound prompt.
		play("key:SOFT_LEFT wait:2 key:FIRE wait:2 back");
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		play("dialog:0"); // 退出
		assertTrue(a.isFinishing());
	}

	@Test
	public void chargeStatusUnpaid() throws Exception {
		// The flag is private and static and so outlives a test within one JVM. It is cleared by
		// reflection before a fresh Instance is asked for its status.
		Field over = Instance.class.getDeclaredField("initQQNetOver");
		over.setAccessible(true);
		over.set(null, false); // a new process
		assertEquals(0, new Instance().getChargeStatus());
		start();
		assertEquals(-1, Instance.m_instance.getChargeStatus());
		assertEquals(-1, Instance.m_instance.getChargeStatus());
	}
}
