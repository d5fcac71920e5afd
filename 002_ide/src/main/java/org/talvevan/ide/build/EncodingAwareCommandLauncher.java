/*
 * Runs a build command's output through two pump threads that re-encode it line by line before it
 * reaches the console streams. waitAndRead starts one thread per child stream, polls the progress
 * monitor until both threads finish, and then joins them. Each thread splits its bytes on newlines
 * and hands every line to writeLine. writeLine passes ASCII lines through unchanged; other lines
 * are decoded strictly as UTF-8, or with the source charset if that fails, and then encoded to the
 * target charset. The two pumps share only the immutable charset fields.
 */
package org.talvevan.ide.build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

import org.eclipse.cdt.core.CommandLauncher;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Command launcher that transcodes child process output line by line from the
 * source charset to the target charset. Lines that are valid UTF-8 are decoded
 * as UTF-8, others with the source charset.
 */
public class EncodingAwareCommandLauncher extends CommandLauncher {

	private static final int BUFFER_SIZE = 4096;
	/**
	 * Upper bound in milliseconds that each pump thread is waited for after the poll loop ends, so
	 * the call returns even if a stream stays open.
	 */
	private static final long JOIN_TIMEOUT = 2000;

	private final Charset sourceCharset;
	private final Charset targetCharset;

	public EncodingAwareCommandLauncher(Charset sourceCharset, Charset targetCharset) {
		this.sourceCharset = sourceCharset;
		this.targetCharset = targetCharset;
	}

	@Override
	public int waitAndRead(OutputStream output, OutputStream err, IProgressMonitor monitor) {
		// With no charset to convert, or two identical charsets, the inherited copy loop is used
		// unchanged.
		if (sourceCharset == null || targetCharset == null || sourceCharset.equals(targetCharset)) {
			return super.waitAndRead(output, err, monitor);
		}

		Process process = fProcess;
		if (process == null) {
			return -1;
		}

		// Both streams are drained at the same time, because reading them one after the other
		// could stall the child once the unread pipe fills.
		Thread outThread = pump(process.getInputStream(), output);
		Thread errThread = pump(process.getErrorStream(), err);
		boolean cancelled = false;

		// Polls every 50 ms. Cancelling destroys the process, which lets the pumps reach end of
		// stream; the method returns 1 after a cancel and 0 otherwise.
		while (outThread.isAlive() || errThread.isAlive()) {
			if (monitor != null && monitor.isCanceled()) {
				process.destroy();
				cancelled = true;
				break;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
				break;
			}
		}

		join(outThread);
		join(errThread);
		return cancelled ? 1 : 0;
	}

	private Thread pump(final InputStream in, final OutputStream out) {
		Thread thread = new Thread(() -> {
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			byte[] buffer = new byte[BUFFER_SIZE];
			try {
				int n;
				while ((n = in.read(buffer)) >= 0) {
					for (int i = 0; i < n; i++) {
						byte b = buffer[i];
						// Each byte is appended before the newline test, so the '\n', and any '\r'
						// before it, stays in the emitted line.
						line.write(b);
						if (b == '\n') {
							writeLine(line.toByteArray(), out);
							line.reset();
						}
					}
				}
				// Output that ends without a newline is still emitted at end of stream.
				if (line.size() > 0) {
					writeLine(line.toByteArray(), out);
				}
			} catch (IOException ignored) {
			} finally {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}, "Build output transcoding");
		// Daemon, so a pump still blocked on read does not keep the JVM alive after the timed join
		// gives up.
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	private void writeLine(byte[] raw, OutputStream out) throws IOException {
		// Bytes with the high bit set read as negative, so a line of pure ASCII is copied as-is
		// without decoding.
		if (isAscii(raw)) {
			out.write(raw);
		} else {
			String text = decode(raw);
			out.write(text.getBytes(targetCharset));
		}
		// Flushing after every line makes output appear while the command is still running.
		out.flush();
	}

	private String decode(byte[] raw) {
		// A fresh decoder is made on every call because CharsetDecoder is stateful and both pumps
		// call this at once. REPORT turns invalid UTF-8 into an exception, which selects the
		// source charset instead.
		CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder()
				.onMalformedInput(CodingErrorAction.REPORT)
				.onUnmappableCharacter(CodingErrorAction.REPORT);
		try {
			return decoder.decode(ByteBuffer.wrap(raw)).toString();
		} catch (CharacterCodingException ex) {
			return new String(raw, sourceCharset);
		}
	}

	private static boolean isAscii(byte[] bytes) {
		for (byte b : bytes) {
			if (b < 0) {
				return false;
			}
		}
		return true;
	}

	private static void join(Thread thread) {
		try {
			thread.join(JOIN_TIMEOUT);
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
		}
	}
}
