package org.talvevan.ide.tools.liveservice.debug.ui.views;

/**
 * Callbacks for debug session lifecycle: new session by target id, suspend, resume, exit, and a
 * debug context of a launch that has no session.
 */
public interface IDebugContextManagerListener {

	public void handleSession(String targetId);

	public void handleSuspend();

	public void handleResume();

	public void handleExited();

	public void handleOther();
}
