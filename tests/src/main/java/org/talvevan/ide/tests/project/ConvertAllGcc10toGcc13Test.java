/*
 * Drives the convert-all window. The test creates two GCC 10 projects, one GCC 13 project, one GCC
 * 10 project whose conversion cannot add the link flag, and one plain C project. It then runs the
 * convert-all command and reads the window's static table by reflection, with rows keyed by
 * project name. After checking the listed flags, it checks three rows (including the GCC 13 one
 * and the broken one), fires the convert button and compares each row's status column with what is
 * saved in each project's .cproject. The GCC 10 fixtures and the checks come from
 * ConvertGcc10toGcc13Test.
 */
package org.talvevan.ide.tests.project;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.Test;
import org.talvevan.ide.project.convertall.ConvertAllGcc10toGcc13UI;
import org.talvevan.ide.tests.binaryanalyzer.LaunchSelectionTest;

/** The workspace's projects listed in a table, the checked GCC 10 ones converted. */
public class ConvertAllGcc10toGcc13Test {

	@Test
	void checkedGcc10ProjectsConverted() throws Exception {
		IProject first = ConvertGcc10toGcc13Test.gcc10Project("gcc10AllA");
		IProject second = ConvertGcc10toGcc13Test.gcc10Project("gcc10AllB");
		// A GCC 13 project is the GCC 10 configuration with only the command prefix swapped.
		IProject gcc13 = ConvertGcc10toGcc13Test.project("gcc13All",
				ConvertGcc10toGcc13Test.configuration("Debug", "rv32i", "single", "", "").replace("riscv-nuclei-elf-", "riscv64-unknown-elf-"));
		// a GCC 10 project whose C++ linker has no extra flags: adding the link flag fails
		IProject broken = ConvertGcc10toGcc13Test.project("gcc10AllBroken", ConvertGcc10toGcc13Test.configuration("Debug", "rv32i", "single", "bv", "")
				.replace(ConvertGcc10toGcc13Test.option("cpp.linker.other", "string", "-nostartfiles"), ""));
		LaunchSelectionTest.cProject("plainAll");
		// The table is read right after the command returns, so the command must have filled it by
		// then.
		PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand("org.talvevan.ide.project.convert.commands.convertAllGcc10toGcc13", null);
		// table is a static field, so it is read with a null instance.
		Field field = ConvertAllGcc10toGcc13UI.class.getDeclaredField("table");
		field.setAccessible(true);
		Table table = (Table) field.get(null);
		// Keyed by column 0, the project name. toMap would throw on two rows with the same name.
		Map<String, TableItem> rows = Arrays.stream(table.getItems()).collect(Collectors.toMap(i -> i.getText(0), i -> i));
		// Before any conversion, column 3 of a GCC 10 row is empty, while columns 1 and 2 are
		// "true".
		assertEquals(List.of("true", "true", ""), List.of(rows.get("gcc10AllA").getText(1), rows.get("gcc10AllA").getText(2), rows.get("gcc10AllA").getText(3)));
		assertEquals("true", rows.get("gcc10AllB").getText(1));
		assertEquals("false", rows.get("gcc13All").getText(1));
		// a project without managed build information is listed as not GCC 10
		assertEquals("false", rows.get("plainAll").getText(1));

		// gcc10AllB stays unchecked, and gcc13All is checked although it is not GCC 10, so that
		// both the skipped case and the rejected case can be seen.
		for (String name : List.of("gcc10AllA", "gcc13All", "gcc10AllBroken")) {
			rows.get(name).setChecked(true);
		}
		// The button is reached by position: the second child of the second child of the table's
		// grandparent. The text check that follows catches a layout where that position holds
		// something else.
		Button convert = (Button) ((Composite) table.getParent().getParent().getChildren()[1]).getChildren()[1];
		assertEquals("Convert To GCC13", convert.getText());
		// A MouseDown event is fired directly instead of a click, so the conversion must be
		// listening for MouseDown.
		convert.notifyListeners(SWT.MouseDown, new Event());

		assertEquals("success", rows.get("gcc10AllA").getText(3));
		ConvertGcc10toGcc13Test.assertConverted(first);
		// An unchecked row keeps an empty status, and its .cproject keeps the GCC 10 prefix.
		assertEquals("", rows.get("gcc10AllB").getText(3));
		assertEquals("riscv-nuclei-elf-", ConvertGcc10toGcc13Test.value(ConvertGcc10toGcc13Test.saved(second, "Debug"), "command.prefix"));
		assertEquals("project is not a GCC 10 project", rows.get("gcc13All").getText(3));
		// The broken project is reported as failed, yet it is still listed as GCC 10 and its
		// .cproject already holds the new prefix.
		assertEquals("convert failed", rows.get("gcc10AllBroken").getText(3));
		assertEquals("true", rows.get("gcc10AllBroken").getText(1));
		assertEquals("riscv64-unknown-elf-", ConvertGcc10toGcc13Test.value(ConvertGcc10toGcc13Test.saved(broken, "Debug"), "command.prefix"));
		// The window is closed before the last check, which shows that closing it does not touch
		// the GCC 13 project's prefix.
		table.getShell().close();
		assertEquals("riscv64-unknown-elf-", ConvertGcc10toGcc13Test.value(ConvertGcc10toGcc13Test.saved(gcc13, "Debug"), "command.prefix"));
	}
}
