package com.lordavel;

import static org.junit.Assert.*;

import com.game.Engine.Midlet;
import com.lordavel.Other.CWelcome;
import com.lordavel.Other.Instance;
import com.tencent.webnet.WebNetInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
	@Test
	public void startShowsWelcomeThenTitleSoundPrompt() throws Exception {
		Play.start();
		Play.frames(2);
		assertTrue(Midlet.m_Manager.getActiveUI() instanceof CWelcome);
		Play.frames(60);
		assertSame(Instance.m_instance.m_GameApp, Midlet.m_Manager.getActiveUI());
		assertNotNull(Instance.m_instance.m_Title.m_UIAnime);
		// the sound prompt's text box shows the question in the text colour
		int px = Midlet.m_Manager.m_buffer.getPixel(240, 160);
		// getPixel returns ARGB, so any colour other than opaque black at the buffer centre, (240,
		// 160), passes, including a transparent one.
		assertNotEquals(0xff000000, px);
	}

	@Test
	public void resumeHandsTheSdkTheActivityOnceItIsReady() throws Exception {
		// setup() drives the activity through create, start and resume, so Midlet.onCreate has
		// already built the manager and posted the frame loop.
		ActivityController<Start> c = Robolectric.buildActivity(Start.class).setup();
		// Polls the private static Instance.initQQNetOver, read with a null target because it is
		// static, every 10 ms for at most 500 tries, about 5 s; the loop ends without failing if
		// the flag never turns true.
		for (int i = 0; i < 500 && !(Boolean) Play.field(null, Instance.class, "initQQNetOver"); i++)
			Thread.sleep(10);
		// Cleared so that the assertion can pass only if the pause and resume below set the
		// activity again.
		WebNetInterface.m_activity = null;
		c.pause().resume();
		assertSame(c.get(), WebNetInterface.m_activity);
	}
}
