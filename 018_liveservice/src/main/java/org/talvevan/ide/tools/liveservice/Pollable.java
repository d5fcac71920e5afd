package org.talvevan.ide.tools.liveservice;

/**
 * The owner of items watched by the PollThread: it is called back with each item on every poll.
 */
public interface Pollable {
	void pollItem(Object item);
}
