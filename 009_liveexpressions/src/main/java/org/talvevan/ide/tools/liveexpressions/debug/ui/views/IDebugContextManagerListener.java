package org.talvevan.ide.tools.liveexpressions.debug.ui.views;

/**
 * Callbacks for debug session lifecycle: new session by target id, suspend, resume, exit.
 */
public interface IDebugContextManagerListener {

	public void handleSession(String targetId);

	public void handleSuspend();

	public void handleResume();

	public void handleExited();
}
