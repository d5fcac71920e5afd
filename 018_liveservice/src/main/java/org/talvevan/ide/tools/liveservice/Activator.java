/*
 * Registers a listener when the bundle starts and removes it when it stops, so each DSF session
 * started in between is passed to GDBLiveDataService.sessionStarted.
 */
package org.talvevan.ide.tools.liveservice;

import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.ui.IStartup;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.talvevan.ide.tools.liveservice.debug.launch.livedata.GDBLiveDataService;

/**
 * Started with the workbench (org.eclipse.ui.startup), so that every debug session started later
 * gets its live-data service.
 */
public class Activator implements BundleActivator, IStartup {
	public static final String PLUGIN_ID = "org.talvevan.ide.tools.liveservice"; //$NON-NLS-1$

	/**
	 * Kept in one field so that stop removes the same listener instance that start added.
	 */
	private final DsfSession.SessionStartedListener sessionListener = GDBLiveDataService::sessionStarted;

	@Override
	public void start(BundleContext context) {
		DsfSession.addSessionStartedListener(sessionListener);
	}

	@Override
	public void stop(BundleContext context) {
		DsfSession.removeSessionStartedListener(sessionListener);
	}

	@Override
	public void earlyStartup() {
	}
}
