package org.talvevan.ide.tools.liveservice.debug.ui.views;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.swt.widgets.Display;

/**
 * Runs UI updates on the UI thread, at most one per key for each turn of the UI thread: an update
 * scheduled under a key whose earlier update has not run yet replaces it. Live sampling schedules
 * an update per sample, which this keeps from flooding the UI thread.
 */
public class GlobalUIUpdater {
	private static final GlobalUIUpdater INSTANCE = new GlobalUIUpdater();

	private final Map<String, Runnable> pending = new ConcurrentHashMap<>();
	private final AtomicBoolean posted = new AtomicBoolean();

	public static GlobalUIUpdater getInstance() {
		return INSTANCE;
	}

	public void schedule(String key, Runnable update) {
		pending.put(key, update);
		if (posted.compareAndSet(false, true)) {
			Display.getDefault().asyncExec(this::flush);
		}
	}

	private void flush() {
		posted.set(false);
		for (String key : pending.keySet()) {
			Runnable update = pending.remove(key);
			if (update != null) {
				update.run();
			}
		}
	}
}
