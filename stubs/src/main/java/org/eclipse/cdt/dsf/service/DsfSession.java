/* Stand-in for CDT's DSF (org.eclipse.cdt.dsf), which no reachable registry serves. */
package org.eclipse.cdt.dsf.service;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.cdt.dsf.concurrent.DsfExecutor;

/**
 * A debug session: an id, the executor its services run on, the services registered in it and
 * the model adapters (such as the launch) its owner registers. Listeners learn of each new session
 * on its executor, after the code that started it has finished.
 */
public class DsfSession {

	public interface SessionStartedListener {
		void sessionStarted(DsfSession session);
	}

	private static final AtomicInteger NEXT_ID = new AtomicInteger();
	private static final Map<String, DsfSession> SESSIONS = new ConcurrentHashMap<>();
	private static final List<SessionStartedListener> STARTED_LISTENERS = new CopyOnWriteArrayList<>();

	private final String id;
	private final String ownerId;
	private final DsfExecutor executor;
	private final List<IDsfService> services = new CopyOnWriteArrayList<>();
	private final Map<Class<?>, Object> modelAdapters = new ConcurrentHashMap<>();
	private volatile boolean active = true;

	private DsfSession(DsfExecutor executor, String ownerId) {
		this.id = Integer.toString(NEXT_ID.incrementAndGet());
		this.ownerId = ownerId;
		this.executor = executor;
	}

	public static DsfSession startSession(DsfExecutor executor, String ownerId) {
		DsfSession session = new DsfSession(executor, ownerId);
		SESSIONS.put(session.id, session);
		executor.execute(() -> {
			for (SessionStartedListener listener : STARTED_LISTENERS) {
				listener.sessionStarted(session);
			}
		});
		return session;
	}

	/** Shuts the services down, last registered first, and forgets the session. */
	public static void endSession(DsfSession session) {
		session.active = false;
		SESSIONS.remove(session.id);
		for (int i = session.services.size() - 1; i >= 0; i--) {
			session.services.get(i).shutdown(null);
		}
		session.services.clear();
		session.executor.shutdown();
	}

	public static DsfSession getSession(String sessionId) {
		return sessionId == null ? null : SESSIONS.get(sessionId);
	}

	public static boolean isSessionActive(String sessionId) {
		return getSession(sessionId) != null;
	}

	public static void addSessionStartedListener(SessionStartedListener listener) {
		STARTED_LISTENERS.add(listener);
	}

	public static void removeSessionStartedListener(SessionStartedListener listener) {
		STARTED_LISTENERS.remove(listener);
	}

	public String getId() {
		return id;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public DsfExecutor getExecutor() {
		return executor;
	}

	public boolean isActive() {
		return active;
	}

	public void registerModelAdapter(Class<?> adapterType, Object adapter) {
		modelAdapters.put(adapterType, adapter);
	}

	public Object getModelAdapter(Class<?> adapterType) {
		return modelAdapters.get(adapterType);
	}

	void addService(IDsfService service) {
		services.add(service);
	}

	void removeService(IDsfService service) {
		services.remove(service);
	}

	/** The first registered service of the type, or null. */
	<V> V findService(Class<V> type) {
		for (IDsfService service : services) {
			if (type.isInstance(service)) {
				return type.cast(service);
			}
		}
		return null;
	}
}
