// Stand-in for the SMS-billing and community SDK: the callbacks the game gives it.
package com.tencent.webnet;

public interface WebNetEvent {
	boolean SendSMSCB(int msgId, String eventInfo);
	boolean SyncMicBlogCB(int msgId, String eventInfo);
}
