/*
 * Drives the package project wizard as a user would. The dialog opens without blocking, a board is
 * chosen in the tree and Next pressed, then the project name and the package configuration widgets
 * are set and Finish pressed. The new project's files, managed build options, settings file and
 * launch file are then checked. press sends Selection to buttons matched by their button id data,
 * and widget finds configuration controls by the key at the end of their data string. Two smaller
 * tests exercise the searchable example combo and a one-level cascade choice on their own shells.
 */
package org.talvevan.ide.tests.project;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;
import org.talvevan.ide.composite.CascadeChoice;
import org.talvevan.ide.composite.ComboSearch;
import org.talvevan.ide.pack.source.repository.Conf;
import org.talvevan.ide.tests.TestPackages;
import org.talvevan.ide.tests.binaryanalyzer.BinaryAnalyzerTest;
import org.talvevan.ide.wizard.ui.ProjectWizardPage2;

/** File > New > Project… > the package project wizard, run on the test packages, creates the project the choices describe. */
public class ProjectWizardTest {

	/**
	 * Every button carrying this id gets the event, not just the first one found.
	 */
	private static void press(WizardDialog dialog, int buttonId) {
		for (Button button : BinaryAnalyzerTest.find(dialog.getShell(), Button.class, new ArrayList<>())) {
			if (Integer.valueOf(buttonId).equals(button.getData())) {
				button.notifyListeners(SWT.Selection, new Event());
			}
		}
	}

	/** The configuration widget of a package's configuration key (its data is "prefix,type,key"). */
	private static <T extends Control> T widget(WizardDialog dialog, Class<T> type, String key) {
		// Callers pass "type,key"; for data "prefix,choice,nuclei_core", the key
		// "choice,nuclei_core" matches because the data ends with ",choice,nuclei_core".
		return BinaryAnalyzerTest.find(dialog.getShell(), type, new ArrayList<>()).stream()
				.filter(c -> String.valueOf(c.getData()).endsWith("," + key)).findFirst().orElseThrow();
	}

	@Test
	void finishCreatesTheRiscvProjectOfTheBoardExampleAndChoices() throws Exception {
		TestPackages.install();
		INewWizard wizard = (INewWizard) PlatformUI.getWorkbench().getNewWizardRegistry()
				.findWizard("myplugintest.wizards.SampleNewWizard").createWizard();
		wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		// A non-blocking open lets the test keep driving the dialog on the same thread.
		dialog.setBlockOnOpen(false);
		dialog.open();

		// the board page: vendor > SoC > board > package
		Tree tree = BinaryAnalyzerTest.find(dialog.getShell(), Tree.class, new ArrayList<>()).get(0);
		// QEMU vendor, then its first SoC, first board and first package version.
		TreeItem board = Arrays.stream(tree.getItems()).filter(i -> i.getText().equals("QEMU")).findFirst().orElseThrow()
				.getItem(0).getItem(0).getItem(0);
		assertEquals("bsp-qemu-virt-rv  @1.0.0", board.getText());
		tree.setSelection(board);
		// The event carries the item because tree selection listeners read event.item, and
		// setSelection alone sends no event.
		Event event = new Event();
		event.item = board;
		tree.notifyListeners(SWT.Selection, event);
		press(dialog, IDialogConstants.NEXT_ID);

		// the configuration page: name, example, toolchain and the packages' configuration
		BinaryAnalyzerTest.find(dialog.getShell(), Text.class, new ArrayList<>()).get(0).setText("wizcount");
		Combo core = widget(dialog, Combo.class, "choice,nuclei_core");
		core.select(Arrays.asList(core.getItems()).indexOf("RV64IMAC (lp64)"));
		core.notifyListeners(SWT.Selection, new Event());
		// counter_limit 7 appears as COUNTER_LIMIT=7 in the defines checked below.
		widget(dialog, Text.class, "text,counter_limit").setText("7");
		press(dialog, IDialogConstants.FINISH_ID);

		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("wizcount");
		assertTrue(project.getFile("application/src/main.c").exists());
		assertTrue(project.getFile("SDK/Common/Source/tiny.c").exists());
		assertTrue(project.getFile("SDK/SoC/virt-rv/Common/Source/startup.S").exists());
		assertTrue(project.getFile("SDK/SoC/virt-rv/Board/qemu-virt-rv/Source/ram.ld").exists());
		IConfiguration debug = ManagedBuildManager.getBuildInfo(project).getDefaultConfiguration();
		String option = "ilg.gnumcueclipse.managedbuild.cross.riscv.option.";
		assertEquals(option + "target.arch.rv64i", debug.getToolChain().getOption(option + "target.isa.base").getValue());
		assertEquals(option + "abi.integer.lp64", debug.getToolChain().getOption(option + "target.abi.integer").getValue());
		// The RV64IMAC choice shows up both in the ISA options and in the core define.
		assertEquals(List.of("__IDE_RV_CORE=rv64imac", "SOC_VIRT_RV", "BOARD_QEMU_VIRT_RV", "SDK_TINY=1", "COUNTER_LIMIT=7"),
				Arrays.stream(debug.getTools()).filter(t -> t.getName().equals("GNU RISC-V Cross C Compiler")).findFirst()
						.orElseThrow().getOption(option + "c.compiler.defs").getValue());
		String settings = Files.readString(project.getFile("wizcount.nuproject").getLocation().toFile().toPath());
		assertTrue(settings.contains("bsp-qemu-virt-rv") && settings.contains("app-counter"), settings);
		String launch = Files.readString(project.getFile("wizcount_debug_qemu.launch").getLocation().toFile().toPath());
		// The launch file names the chosen core and the Debug binary named after the project.
		assertTrue(launch.contains("value=\"rv64imac\"") && launch.contains("value=\"Debug/wizcount.elf\""), launch);
	}

	@Test
	void theExampleComboKeepsAnItemTypedWholeAndBrowsesByKey() {
		Shell shell = new Shell(PlatformUI.getWorkbench().getDisplay());
		try {
			ComboSearch combo = new ComboSearch(shell, SWT.BORDER);
			combo.setItems(new String[] { "gcc", "gdb", "gprof" });
			shell.open();
			// The combo's first child is its text field, and the shell's first child shell is the
			// drop-down popup holding the list; the test relies on that structure.
			Text text = (Text) combo.getChildren()[0];
			Shell popup = shell.getShells()[0];
			org.eclipse.swt.widgets.List list = (org.eclipse.swt.widgets.List) popup.getChildren()[0];
			text.setText("gdb");
			Event enter = new Event();
			enter.keyCode = SWT.CR;
			// Enter on a text equal to an item keeps that item as the combo's text.
			text.notifyListeners(SWT.KeyDown, enter);
			assertEquals("gdb", combo.getText());

			// an arrow key moves the open list's selection, which the list reports as a selection
			text.notifyListeners(SWT.MouseDown, new Event());
			// A selection alone, as an arrow key makes it, must neither close the popup nor change
			// the text; only the mouse release commits gprof.
			list.setSelection(2);
			list.notifyListeners(SWT.Selection, new Event());
			assertTrue(popup.isVisible());
			assertEquals("gdb", combo.getText());
			list.notifyListeners(SWT.MouseUp, new Event());
			assertEquals("gprof", combo.getText());
		} finally {
			shell.dispose();
		}
	}

	@Test
	void aCascaderPathOfOneLevelReachesThePage() {
		List<String> values = new ArrayList<>();
		// The override records each changeConfig call as "config=value" instead of applying it.
		ProjectWizardPage2 page = new ProjectWizardPage2(null) {
			@Override
			public void changeConfig(String config, Object value) {
				values.add(config + "=" + value);
			}
		};
		Conf conf = new Conf();
		// The cascade has a plain leaf "qemu" and a branch fpga > n300; the default ["qemu"] is a
		// path of one level.
		conf.setCascader_param(List.of("qemu", Map.of("fpga", List.of("n300"))));
		conf.setDefault_value("[\"qemu\"]");
		Shell shell = new Shell(PlatformUI.getWorkbench().getDisplay());
		try {
			// Building the choice alone reports the default path to the page once, as
			// board=[qemu].
			new CascadeChoice(page, shell, "board", conf);
			assertEquals(List.of("board=[qemu]"), values);
		} finally {
			shell.dispose();
		}
	}
}
