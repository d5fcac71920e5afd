package org.talvevan.ide.tools.liveservice;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.talvevan.ide.tools.logging.Logging;

/**
 * The one thread that samples live data: every POLL_INTERVAL_MS it hands each watched item to its
 * owner's pollItem, so owners read the target while it runs. Items are keyed; adding an item under
 * a key in use replaces the earlier one.
 */
public class PollThread extends Thread {
	private static final long POLL_INTERVAL_MS = 100;
	private static PollThread instance;

	private record WatchItem(Object item, Pollable owner) {
	}

	private final Map<String, WatchItem> items = new ConcurrentHashMap<>();

	private PollThread() {
		super("Live data poll");
		setDaemon(true);
	}

	public static synchronized PollThread getInstance() {
		if (instance == null) {
			instance = new PollThread();
			instance.start();
		}
		return instance;
	}

	public void addWatchItem(String key, Object item, Pollable owner) {
		items.put(key, new WatchItem(item, owner));
	}

	/** Removes the key only while it still watches this item. */
	public void removeWatchItem(String key, Object item) {
		items.computeIfPresent(key, (k, watched) -> watched.item() == item ? null : watched);
	}

	@Override
	public void run() {
		while (true) {
			for (WatchItem watched : items.values()) {
				try {
					watched.owner().pollItem(watched.item());
				} catch (RuntimeException e) {
					Logging.logError("Exception occurred", e, "");
				}
			}
			try {
				Thread.sleep(POLL_INTERVAL_MS);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
