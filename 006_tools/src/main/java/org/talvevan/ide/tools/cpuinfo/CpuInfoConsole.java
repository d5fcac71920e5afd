/*
 * Echoes commands and their raw replies into one named Eclipse message console. getStream finds an
 * existing console by name or creates and registers one, then caches a single stream in static
 * fields; echo normalises the reply text and prints it below the command.
 */
package org.talvevan.ide.tools.cpuinfo;

import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;
import org.talvevan.ide.tools.logging.Logging;

/**
 * Simple console sink for displaying commands and their raw responses.
 */
public final class CpuInfoConsole {

    /**
     * The name is the lookup key in getStream; changing it leads to a new console being created
     * rather than an existing one being reused.
     */
    private static final String CONSOLE_NAME = "Example CPU Info";
    private static MessageConsole console;
    private static MessageConsoleStream stream;

    private CpuInfoConsole() {
        // Utility
    }

    /**
     * Synchronized so that concurrent first calls create only one console and stream. When
     * ConsolePlugin is unavailable it returns null without caching anything, so the next call
     * tries again.
     */
    private static synchronized MessageConsoleStream getStream() {
        if (stream == null) {
            ConsolePlugin plugin = ConsolePlugin.getDefault();
            if (plugin == null) {
                return null;
            }

            IConsoleManager manager = plugin.getConsoleManager();
            for (IConsole existing : manager.getConsoles()) {
                if (CONSOLE_NAME.equals(existing.getName()) && existing instanceof MessageConsole) {
                    console = (MessageConsole) existing;
                    break;
                }
            }

            if (console == null) {
                console = new MessageConsole(CONSOLE_NAME, null);
                manager.addConsoles(new IConsole[] { console });
            }

            stream = console.newMessageStream();
        }
        return stream;
    }

    /**
     * Print a command and its response to the console.
     */
    public static void echo(String command, String output) {
        try {
            MessageConsoleStream s = getStream();
            if (s == null) {
                return;
            }

            StringBuilder sb = new StringBuilder();
            sb.append("> ").append(command).append('\n');
            if (output == null) {
                sb.append("<error: no response>\n");
            } else if (!output.isEmpty()) {
                // Escape sequences written out as backslash-letter pairs become real newlines. The
                // backslash-r backslash-n pair is replaced first; otherwise replacing backslash-n
                // alone would leave a literal backslash-r behind.
                String cleaned = output
                        .replace("\\r\\n", "\n")
                        .replace("\\n", "\n");
                // CRLF is replaced before a lone CR so that one line break does not become two.
                cleaned = cleaned
                        .replace("\r\n", "\n")
                        .replace("\r", "\n");
                // Every double quote is removed, including any inside the reply; if nothing
                // remains, only the command line is printed.
                cleaned = cleaned.replace("\"", "").trim();
                if (!cleaned.isEmpty()) {
                    sb.append(cleaned).append('\n');
                }
            }

            s.print(sb.toString());
        } catch (Exception e) {
            Logging.logError("Failed to write to console", e, "CpuInfoConsole");
        }
    }
}
