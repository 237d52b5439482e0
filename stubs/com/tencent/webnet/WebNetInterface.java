// Stand-in for the SMS-billing and community SDK: billing stays unpaid (SendSMSCB is never
// called, no SMS is ever reported as sent) and the community site opens no page.
package com.tencent.webnet;

import android.app.Activity;
import android.content.Context;

public class WebNetInterface {
	public static Context		m_context;
	public static WebNetEvent	m_event;
	public static Activity		m_activity;
	public static int			m_lastWebRequest = -1;	// the last StartWeb page, -1 none

	public static void Init(Context context, WebNetEvent event) {
		m_context = context;
		m_event = event;
	}
	public static void SetCurActivity(Activity activity) {
		m_activity = activity;
	}
	public static void Destroy() {
		m_context = null;
		m_event = null;
		m_activity = null;
	}
	public static void StartWeb(Activity activity, int page) {
		m_activity = activity;
		m_lastWebRequest = page;
	}
}
