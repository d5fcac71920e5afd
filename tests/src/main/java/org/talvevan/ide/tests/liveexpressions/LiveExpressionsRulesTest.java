/*
 * Checks the Live Watch model and its helpers without a debug session. Expression trees built by
 * hand are searched by gdb variable name, and C names and number formats are checked. gdb MI
 * change lists and hand-made telnet replies go through LiveDate.saveData, and the stored values
 * are read back or exported through SaveCSVAction to a temporary file. One test answers telnet
 * reads late from a loopback server thread, and one drives the path field of the settings dialog's
 * file chooser. LiveDate's result map is static and shared, so each sample is saved under a fresh
 * id from getRequestId, and the CSV tests give their expressions names of their own.
 */
package org.talvevan.ide.tests.liveexpressions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.dsf.mi.service.command.output.MIOOBRecord;
import org.eclipse.cdt.dsf.mi.service.command.output.MIOutput;
import org.eclipse.cdt.dsf.mi.service.command.output.MIParser;
import org.eclipse.cdt.dsf.mi.service.command.output.MIResultRecord;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarUpdateInfo;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.talvevan.ide.tools.liveexpressions.ArrayBlock;
import org.talvevan.ide.tools.liveexpressions.ArrayExpression;
import org.talvevan.ide.tools.liveexpressions.Common;
import org.talvevan.ide.tools.liveexpressions.Expression;
import org.talvevan.ide.tools.liveexpressions.LiveExpressions;
import org.talvevan.ide.tools.liveexpressions.actions.SaveCSVAction;
import org.talvevan.ide.tools.liveexpressions.dialog.LiveWatchSettingDialog;
import org.talvevan.ide.tools.liveexpressions.livewatch.LiveDate;
import org.talvevan.ide.tools.liveservice.telnet.TelnetClient;
import org.talvevan.ide.tools.liveservice.telnet.TelnetData;
import org.talvevan.ide.tests.binaryanalyzer.BinaryAnalyzerTest;
import org.talvevan.ide.tests.gcov.GcovHexDumpTest;

/** The rules under the Live Watch view: finding a node by gdb name, C names, number formats, the CSV export, the telnet channel. */
public class LiveExpressionsRulesTest {

	/**
	 * Gives the node its text as its gdb variable name and links it under the parent, setting the
	 * parent's child count to the number of children linked so far; with a null parent the node
	 * stands alone.
	 */
	private static Expression node(String gdbName, Expression parent) {
		Expression expr = new Expression(gdbName, parent);
		expr.setGdbVarName(gdbName);
		if (parent != null) {
			parent.addChildExpression(expr);
			parent.setNumChildren(parent.getExpressions().size());
		}
		return expr;
	}

	@Test
	void findsStructMembersByPathAndArrayElementsThroughTheirBlock() {
		Expression sample = node("var1", null);
		Expression history = node("var1.history", sample);
		Expression last = node("var1.history.last", history);
		assertSame(sample, sample.findExpression("var1"));
		assertSame(last, sample.findExpression("var1.history.last"));
		// A path that only starts with an existing node's name, or a different root name, yields
		// null rather than a partial match.
		assertNull(sample.findExpression("var1.missing"));
		assertNull(sample.findExpression("var2"));

		// 250 elements stand in blocks of 100: element 250 is the 51st of the third block
		ArrayExpression array = new ArrayExpression("big", null);
		array.setGdbVarName("var3");
		// 251 children are indices 0 to 250, so the loop below makes three blocks starting at 0,
		// 100 and 200.
		array.setNumChildren(251);
		Expression element = null;
		for (int from = 0; from <= 200; from += 100) {
			ArrayBlock block = new ArrayBlock("[" + from + ".." + (from + 99) + "]", array, from, from + 99);
			array.addChildExpression(block);
			// The i <= 250 bound stops the third block at element 250, although its label reads
			// 200..299; "var3.300" then falls in that label's range yet has no element, and the
			// lookup must return null.
			for (int i = from; i < from + 100 && i <= 250; i++) {
				// Elements get no parent through node and are linked to their block instead, so
				// the search has to descend through the block to reach them.
				Expression child = node("var3." + i, null);
				block.addChildExpression(child);
				element = i == 250 ? child : element;
			}
		}
		assertSame(element, array.findExpression("var3.250"));
		assertNull(array.findExpression("var3.300"));
	}

	@Test
	void aLongerNumberedVariableIsNotFoundInTheShorterOne() {
		Expression sample = node("var1", null);
		// "var1" is a string prefix of "var10", and the lookup must not take that prefix as a
		// match.
		assertNull(sample.findExpression("var10"));
	}

	@Test
	void legalCNames() {
		assertTrue(Common.isLegalCVariableName("counter"));
		assertTrue(Common.isLegalCVariableName("_last1"));
		assertFalse(Common.isLegalCVariableName("3counter"));
		assertFalse(Common.isLegalCVariableName("sample.last"));
		assertFalse(Common.isLegalCVariableName("history[0]"));
		// A null name gives false rather than an exception.
		assertFalse(Common.isLegalCVariableName(null));
	}

	@Test
	void aChosenNumberFormatBecomesCurrentAndGivesGdbsFormatName() {
		LiveExpressions model = new LiveExpressions();
		Expression expr = new Expression("counter", null);
		// Index i holds the format string expected after format number i is passed, so formats 0
		// and 5 both give "NATURAL.Format" and format 6 gives "natural".
		String[] names = { "NATURAL.Format", "HEX.Format", "DECIMAL.Format", "OCTAL.Format", "BINARY.Format", "NATURAL.Format", "natural" };
		for (int format = 0; format < names.length; format++) {
			model.updateNumberFormat(format, LiveExpressions.POLLTHREAD_AUTOUPDATE, expr);
			assertEquals(names[format], expr.getFormat());
			assertEquals(format, model.getNumberFormat());
		}
		// The auto-update mode passed with each format call is kept by the model.
		assertEquals(LiveExpressions.POLLTHREAD_AUTOUPDATE, model.getAutoUpdate());
	}

	@Test
	void aChangedMemberIsRecordedInItsOwnType() {
		Expression sample = node("var1", null);
		sample.setType("struct sample");
		Expression last = node("var1.last", sample);
		last.setType("unsigned char");
		// gdb shows a char as its number followed by its escaped character, here 200 and '\310',
		// for the member var1.last.
		MIVarUpdateInfo update = new MIVarUpdateInfo(new MIOutput((MIResultRecord) MIParser.parse(
				"^done,changelist=[{name=\"var1.last\",value=\"200 '\\\\310'\",in_scope=\"true\",type_changed=\"false\"}]"),
				new MIOOBRecord[0]));
		int requestId = LiveDate.getRequestId();
		// The update is saved against the struct root, so the change is found by its member's gdb
		// name.
		LiveDate.saveData(requestId, update, sample, 32);
		assertEquals("200", LiveDate.getResultMap().get(requestId).getValue());
		// Only the number 200 is kept as the value, and the hex is the one byte 0xc8 (200) of the
		// member's unsigned char type, not a width taken from the struct.
		assertEquals("0xc8", LiveDate.getResultMap().get(requestId).getHexdata());
	}

	@Test
	void samplesKeepTheSignOfTheirType() {
		Expression flags = new Expression("flags", null);
		flags.setType("uint32_t");
		int requestId = LiveDate.getRequestId();
		// For the unsigned type, the all-ones reply reads as 2^32 - 1 = 4294967295 rather than -1.
		LiveDate.saveData(requestId, reply("ffffffff"), flags, 32);
		assertEquals("4294967295", LiveDate.getResultMap().get(requestId).getValue());

		Expression offset = node("var2", null);
		offset.setType("long");
		MIVarUpdateInfo update = new MIVarUpdateInfo(new MIOutput((MIResultRecord) MIParser.parse(
				"^done,changelist=[{name=\"var2\",value=\"-5\",in_scope=\"true\",type_changed=\"false\"}]"),
				new MIOOBRecord[0]));
		requestId = LiveDate.getRequestId();
		LiveDate.saveData(requestId, update, offset, 32);
		// A long of -5 is shown in 32-bit two's complement: 2^32 - 5 = 4294967291 = 0xfffffffb.
		assertEquals("0xfffffffb", LiveDate.getResultMap().get(requestId).getHexdata());
	}

	/**
	 * OpenOCD's telnet port answers the first read only after the reader gave up on it, and the answer to its resend
	 * follows: neither is taken for the next read.
	 */
	@Test
	void aReplyThatCameTooLateIsNotTakenForTheNextRead() throws Exception {
		// Port 0 takes a free port on the loopback address, with a backlog of one connection.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try (Socket socket = server.accept();
						BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
						PrintStream out = new PrintStream(socket.getOutputStream(), true)) {
					// the first read, its resend and the next one, then the port closes
					for (long delay = 400, reads = 0; reads < 3; delay = 0, reads++) {
						// Each line the client sends is a read command of the form "mbatch <id>
						// r:0x<address>:4:1"; the matcher takes the id and the address from it.
						String line = in.readLine();
						Matcher read = Pattern.compile("mbatch (\\d+) r:0x(\\w+):4:1").matcher(line);
						read.matches();
						// The loop's update sets delay to 0, so only the first answer is held back
						// for 400 ms.
						Thread.sleep(delay);
						// The server echoes the command, then answers with the address digits as
						// data, so the hex of a reply shows which read it belongs to.
						out.print(line + "\r\nmbatch(" + read.group(1) + "): 0:" + read.group(2) + "\r\n");
					}
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}).start();
			TelnetClient client = TelnetClient.getInstance(server.getInetAddress().getHostAddress(), server.getLocalPort(),
					ResourcesPlugin.getWorkspace().getRoot().getProject("lateReply"));
			String first = TelnetClient.readCommand(1, "0x80100000", 4);
			client.sendCommand(first);
			// With the first answer held for 400 ms, the 150 ms waits run out and the call throws;
			// the server counts the resend as its second read.
			assertThrows(RuntimeException.class, () -> client.getResponseWithRetries(150, 2, first));
			// After this pause, the late answer and the resend's answer both sit unread in the
			// stream before the next command goes out.
			Thread.sleep(400);
			String next = TelnetClient.readCommand(2, "0x80100004", 4);
			client.sendCommand(next);
			// 80100004 shows that the reply to id 2 was taken and the stale 80100000 answers to id
			// 1 were passed over.
			assertEquals("80100004", client.getResponseWithRetries(1000, 1, next).getHexdata());
		}
	}

	/** A reply of the telnet channel: the bytes read, or a failed read (null). */
	private static TelnetData reply(String hex) {
		TelnetData reply = new TelnetData();
		// Status "-1" marks a failed read and "0" a good one; the value and hex both carry the
		// reply's hex text.
		reply.setStatus(hex == null ? "-1" : "0");
		reply.setHexdata(hex);
		reply.setValue(hex);
		return reply;
	}

	@Test
	void csvHoldsTheSamplesOfTheExpressionAtItsAddress() throws Exception {
		Expression watched = new Expression("csvwatched", null);
		watched.setType("unsigned int");
		watched.setAddress("0x80100000");
		Expression elsewhere = new Expression("csvwatched", null);
		elsewhere.setType("unsigned int");
		elsewhere.setAddress("0x80100004");
		// The bytes are read low byte first: "2a000000" is 0x2a = 42, and "2b000000" below is 43.
		LiveDate.saveData(LiveDate.getRequestId(), reply("2a000000"), watched, 32);
		// This sample has the same name at another address and must not appear in the export of
		// watched.
		LiveDate.saveData(LiveDate.getRequestId(), reply("07000000"), elsewhere, 32);
		// A failed read is left out, so the expected file is the header plus the two good samples.
		LiveDate.saveData(LiveDate.getRequestId(), reply(null), watched, 32);
		LiveDate.saveData(LiveDate.getRequestId(), reply("2b000000"), watched, 32);

		File csv = File.createTempFile("livewatch", ".csv");
		SaveCSVAction.saveTableToCSV(watched, csv.getPath());
		List<String> lines = Files.readAllLines(csv.toPath());
		csv.delete();
		assertEquals(3, lines.size(), lines.toString());
		assertEquals("requestId,Expression,Value,Hexdata,Address,Time (s)", lines.get(0));
		// The export counts time from the first sample, so the first data row shows 00.000.
		assertTrue(lines.get(1).endsWith(",0x80100000, 00.000"), lines.get(1));
		// A row holds the request id, the name, the decimal value, the hex with a leading space,
		// the address, and the seconds with a leading space.
		assertTrue(lines.stream().anyMatch(line -> line.matches("\\d+,csvwatched,42, 2a000000,0x80100000, 00\\.\\d{3}")), lines.toString());
		assertTrue(lines.stream().anyMatch(line -> line.matches("\\d+,csvwatched,43, 2b000000,0x80100000, 00\\.\\d{3}")), lines.toString());
	}

	@Test
	void csvQuotesACharValueThatIsAComma() throws Exception {
		Expression comma = new Expression("csvcomma", null);
		comma.setType("char");
		comma.setAddress("0x80100008");
		// The byte 0x2c (44) is the comma character for a char.
		LiveDate.saveData(LiveDate.getRequestId(), reply("2c"), comma, 32);

		File csv = File.createTempFile("livewatch", ".csv");
		SaveCSVAction.saveTableToCSV(comma, csv.getPath());
		List<String> lines = Files.readAllLines(csv.toPath());
		csv.delete();
		assertEquals(2, lines.size(), lines.toString());
		// The comma value is quoted, so the row still splits into its six columns.
		assertTrue(lines.get(1).matches("\\d+,csvcomma,\",\", 2c,0x80100008, 00\\.000"), lines.get(1));
	}

	@Test
	void aSavePathTypedByHandIsCheckedWithoutAWarningAtEachKey() throws Exception {
		Display display = Display.getCurrent();
		Shell parent = new Shell(display);
		List<String> warnings = new ArrayList<>();
		try {
			// The chooser shell opens as a child of parent, so the first shell of parent is the
			// dialog.
			new LiveWatchSettingDialog(new LiveExpressions(), GcovHexDumpTest.project("lwSettings"), null).openChooseFileShell(parent);
			Shell dialog = parent.getShells()[0];
			// The path field is the one whose default text ends in the project's Debug folder.
			Text path = BinaryAnalyzerTest.find(dialog, Text.class, new ArrayList<>()).stream()
					.filter(t -> t.getText().endsWith("/Debug")).findFirst().orElseThrow();
			Button save = BinaryAnalyzerTest.find(dialog, Button.class, new ArrayList<>()).stream()
					.filter(b -> b.getText().trim().equals("Save")).findFirst().orElseThrow();
			// a warning that opens is recorded and closed
			display.asyncExec(() -> {
				// Queued to run on a later dispatch after the path is typed, it looks at every
				// open shell for one titled Warning.
				for (Shell shell : display.getShells()) {
					if ("Warning".equals(shell.getText())) {
						warnings.add(shell.getText());
						shell.close();
					}
				}
			});
			// "/t" is a path still being typed, which does not exist.
			path.setText("/t");
			// Dispatching until the queue is empty lets the queued warning check run.
			while (display.readAndDispatch()) {
				// the recording runs
			}
			// A path that does not exist opens no warning; it disables Save and is reported in the
			// field's tooltip instead.
			assertEquals(List.of(), warnings);
			assertFalse(save.getEnabled());
			assertEquals("Data Save Path does not exists.", path.getToolTipText());
			// The temporary directory exists, so Save is enabled again.
			path.setText(System.getProperty("java.io.tmpdir"));
			assertTrue(save.getEnabled());
		} finally {
			// Disposing a shell also disposes its child shells, which closes the dialog.
			parent.dispose();
		}
	}
}
