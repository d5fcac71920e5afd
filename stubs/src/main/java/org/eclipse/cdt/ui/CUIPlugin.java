/* Stand-in for CDT UI (org.eclipse.cdt.ui), which no reachable registry serves. */
package org.eclipse.cdt.ui;

import java.io.IOException;

import org.eclipse.cdt.core.ConsoleOutputStream;
import org.eclipse.cdt.core.resources.IConsole;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

public class CUIPlugin {
	private static final CUIPlugin INSTANCE = new CUIPlugin();

	/** Each project's build console is a console of the Console view named after the project, brought to front when used. */
	private final IBuildConsoleManager consoleManager = project -> () -> {
		String name = "CDT Build Console [" + project.getName() + "]";
		IConsoleManager manager = ConsolePlugin.getDefault().getConsoleManager();
		MessageConsole console = null;
		for (org.eclipse.ui.console.IConsole c : manager.getConsoles()) {
			if (c instanceof MessageConsole && c.getName().equals(name)) {
				console = (MessageConsole) c;
			}
		}
		if (console == null) {
			console = new MessageConsole(name, null);
			manager.addConsoles(new org.eclipse.ui.console.IConsole[] { console });
		}
		console.activate();
		MessageConsoleStream stream = console.newMessageStream();
		return new ConsoleOutputStream() {
			@Override
			public void write(int b) throws IOException {
				stream.write(b);
			}

			/** Each piece that make or the compiler wrote reaches the console whole, so the other stream cannot cut its lines. */
			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				stream.write(b, off, len);
			}

			@Override
			public void write(String text) throws IOException {
				stream.print(text);
			}
		};
	};

	public static CUIPlugin getDefault() {
		return INSTANCE;
	}

	public IBuildConsoleManager getConsoleManager() {
		return consoleManager;
	}
}
