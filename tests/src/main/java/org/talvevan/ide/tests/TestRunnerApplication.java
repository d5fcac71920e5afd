/*
 * Test runner: starts the IDE workbench as the product does, then runs the JUnit 5 tests of this
 * bundle on the UI thread, closes the workbench and exits non-zero when a test failed or none ran.
 * The last line printed is "N passed, N failed".
 */
package org.talvevan.ide.tests;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.ide.application.IDEApplication;
import org.eclipse.ui.intro.IIntroManager;
import org.junit.platform.engine.TestExecutionResult;
import org.junit.platform.engine.discovery.DiscoverySelectors;
import org.junit.platform.engine.support.descriptor.MethodSource;
import org.junit.platform.launcher.Launcher;
import org.junit.platform.launcher.TestExecutionListener;
import org.junit.platform.launcher.TestIdentifier;
import org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder;
import org.junit.platform.launcher.core.LauncherFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.event.EventConstants;
import org.osgi.service.event.EventHandler;

@SuppressWarnings("restriction")
public class TestRunnerApplication implements IApplication {

	private final AtomicInteger passed = new AtomicInteger();
	private final AtomicInteger failed = new AtomicInteger();

	@Override
	public Object start(IApplicationContext context) throws Exception {
		// The workbench announces the end of its startup (after the first window opened and the
		// advisor's postStartup ran) through the event admin; the tests start after that.
		Hashtable<String, Object> topic = new Hashtable<>();
		topic.put(EventConstants.EVENT_TOPIC, "org/eclipse/e4/ui/LifeCycle/appStartupComplete");
		ServiceRegistration<EventHandler> registration = FrameworkUtil.getBundle(getClass()).getBundleContext()
				.registerService(EventHandler.class, event -> PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
					try {
						runTests();
					} finally {
						PlatformUI.getWorkbench().close();
					}
				}), topic);
		// Printed last, after the platform has stopped its bundles and logged what they log.
		Runtime.getRuntime().addShutdownHook(new Thread(
				() -> System.out.println(passed.get() + " passed, " + failed.get() + " failed")));
		try {
			new IDEApplication().start(context);
		} finally {
			registration.unregister();
		}
		return failed.get() > 0 || passed.get() == 0 ? Integer.valueOf(1) : IApplication.EXIT_OK;
	}

	private void runTests() {
		// the first start of the test workspace shows the welcome page, maximized: like a user, the tests close it
		IIntroManager intro = PlatformUI.getWorkbench().getIntroManager();
		intro.closeIntro(intro.getIntro());
		Bundle bundle = FrameworkUtil.getBundle(getClass());
		LauncherDiscoveryRequestBuilder request = LauncherDiscoveryRequestBuilder.request();
		List<String> names = new ArrayList<>();
		Enumeration<URL> entries = bundle.findEntries("/", "*Test.class", true);
		for (URL entry : entries == null ? Collections.<URL>emptyList() : Collections.list(entries)) {
			names.add(entry.getPath().substring(1).replace(".class", "").replace('/', '.'));
		}
		Collections.sort(names);
		String only = System.getProperty("test.only");
		for (String name : names) {
			if (only != null && !name.matches(only)) {
				continue;
			}
			try {
				request.selectors(DiscoverySelectors.selectClass(bundle.loadClass(name)));
			} catch (ClassNotFoundException e) {
				System.out.println("FAILED to load " + name + ": " + e);
				failed.incrementAndGet();
			}
		}
		// JUnit finds its engine through the context class loader; the tests then run with the
		// platform's own (the one through which libraries such as script engines are found).
		ClassLoader previous = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
		Launcher launcher;
		try {
			launcher = LauncherFactory.create();
		} finally {
			Thread.currentThread().setContextClassLoader(previous);
		}
		launcher.execute(request.build(), new TestExecutionListener() {
			@Override
			public void executionFinished(TestIdentifier test, TestExecutionResult result) {
				if (!test.isTest() && result.getStatus() == TestExecutionResult.Status.SUCCESSFUL) {
					return;
				}
				String name = test.getSource().filter(MethodSource.class::isInstance).map(MethodSource.class::cast)
						.map(m -> m.getClassName() + "." + m.getMethodName()).orElse(test.getUniqueId());
				if (result.getStatus() == TestExecutionResult.Status.SUCCESSFUL) {
					passed.incrementAndGet();
					System.out.println("PASSED " + name);
					return;
				}
				failed.incrementAndGet();
				System.out.println("FAILED " + name);
				result.getThrowable().ifPresent(t -> {
					StringWriter trace = new StringWriter();
					t.printStackTrace(new PrintWriter(trace));
					System.out.println(trace);
				});
			}
		});
	}

	@Override
	public void stop() {
		// the workbench closes itself once the tests ran
	}
}
