/*
 * Takes the text selected in the active workbench part, scans it for RISC-V addresses,
 * instructions, CSR names, module keywords and register assignments, and hands it to the RISC-V
 * reference view. execute drives the flow. getSelectedText tries the part's text selection first
 * and then searches its widgets. parseTextContent builds an AnalyzeResult, and showAnalyzeResult
 * opens the view on the UI thread and passes it the original text. A separate report dialog lays
 * out chosen items as a table beside a detail pane, taking descriptions and CSR field breakdowns
 * from an AnalysisReportGenerator through createDetailCard. No state is kept between calls; each
 * method works only on its arguments and the widgets it creates.
 */
package org.talvevan.ide.tools.riscv.reference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * 分析文本处理器
 */
public class AnalyzeTextHandler extends AbstractHandler {

	/**
	 * Runs once per command invocation and always returns null as the handler result. It does
	 * nothing when there is no active part or when the selection is null or only whitespace.
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// The checked variant throws ExecutionException instead of returning null when no
		// workbench window is active, so getActivePage is never called on a null window.
		IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
		IWorkbenchPart part = window.getActivePage().getActivePart();

		if (part != null) {
			String selectedText = getSelectedText(part);

			// Because of the trim check, a selection made only of spaces or line breaks never
			// triggers parsing or opens the view.
			if (selectedText != null && !selectedText.trim().isEmpty()) {
				// 自动分析选中的文本
				RiscvReferenceView.AnalyzeResult result = parseTextContent(selectedText);

				// 打开参考窗口并显示分析结果
				showAnalyzeResult(result);
			}
		}

		return null;
	}

	/**
	 * 获取选中的文本
	 */
	private String getSelectedText(IWorkbenchPart part) {
		// 方法1: 尝试通过 SelectionProvider
		try {
			// Text editors publish an ITextSelection through their site. Other selection kinds,
			// such as structured selections, are skipped so that the widget fallback below can
			// run.
			ISelectionProvider provider = part.getSite().getSelectionProvider();
			if (provider != null) {
				org.eclipse.jface.viewers.ISelection selection = provider.getSelection();
				if (selection instanceof org.eclipse.jface.text.ITextSelection) {
					String text = ((org.eclipse.jface.text.ITextSelection) selection).getText();
					if (text != null && !text.trim().isEmpty()) {
						return text;
					}
				}
			}
		} catch (Exception e) {
			// 忽略
		}

		// 方法2: 尝试通过 Widget
		try {
			// Reached when the provider is missing, returns a non-text selection, or its text is
			// blank. Exceptions on either route are swallowed, so the caller just sees null.
			String widgetText = getSelectedTextFromWidget(part);
			if (widgetText != null && !widgetText.trim().isEmpty()) {
				return widgetText;
			}
		} catch (Exception e) {
			// 忽略
		}

		return null;
	}

	/**
	 * 从部件中获取选中的文本
	 */
	private String getSelectedTextFromWidget(IWorkbenchPart part) {
		// 尝试从各种可能的部件类型中获取选中文本
		try {
			// 通过适配器获取内部的 Control
			Control control = part.getAdapter(Control.class);
			// The adapter may be null for parts that expose no Control. In that case, or when the
			// control tree holds no selected text, the reflective field search below is tried.
			if (control != null) {
				// 检查各种类型
				String result = findSelectedTextInControl(control);
				if (result != null && !result.isEmpty()) {
					return result;
				}
			}
		} catch (Exception e) {
			// 忽略
		}

		// 通过反射查找内部的 StyledText 或 SourceViewer
		String[] fieldNames = { "styledText", "fTextWidget", "textWidget", "viewer", "fViewer", "sourceViewer" };
		// Field names are tried in array order, and the first field holding a StyledText or
		// SourceViewer with a non-empty selection wins.
		for (String fieldName : fieldNames) {
			try {
				// getDeclaredField only sees fields declared on the part's runtime class, not
				// inherited ones. A missing name throws NoSuchFieldException, which moves on to
				// the next name.
				java.lang.reflect.Field field = part.getClass().getDeclaredField(fieldName);
				// Required to read non-public fields. If access is refused, the generic catch
				// below absorbs the exception and the loop continues.
				field.setAccessible(true);
				Object obj = field.get(part);

				if (obj instanceof StyledText) {
					String text = ((StyledText) obj).getSelectionText();
					if (text != null && !text.isEmpty()) {
						return text;
					}
				} else if (obj instanceof org.eclipse.jface.text.source.SourceViewer) {
					// A SourceViewer is unwrapped to its StyledText, which can be null, so it is
					// checked before its selection is read.
					StyledText textWidget = ((org.eclipse.jface.text.source.SourceViewer) obj).getTextWidget();
					if (textWidget != null) {
						String text = textWidget.getSelectionText();
						if (text != null && !text.isEmpty()) {
							return text;
						}
					}
				}
			} catch (NoSuchFieldException e) {
				// 字段不存在，继续尝试下一个
			} catch (Exception e) {
				// 忽略
			}
		}

		return null;
	}

	/**
	 * 在控件中查找选中的文本
	 */
	private String findSelectedTextInControl(Control control) {
		// Depth-first search: a control's own selection is checked before its children, and the
		// first non-empty selection found anywhere in the tree is returned.
		if (control instanceof StyledText) {
			String text = ((StyledText) control).getSelectionText();
			if (text != null && !text.isEmpty()) {
				return text;
			}
		}

		// StyledText is itself a Composite, so a StyledText with an empty selection still has its
		// children visited instead of ending the search.
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				String result = findSelectedTextInControl(child);
				if (result != null && !result.isEmpty()) {
					return result;
				}
			}
		}

		return null;
	}

	/**
	 * 解析文本内容
	 */
	private RiscvReferenceView.AnalyzeResult parseTextContent(String text) {
		// Each category is collected independently from the same input, so one word can land in
		// several lists; for example, a CSR name written with a value is recorded both as a CSR
		// and as a register assignment.
		RiscvReferenceView.AnalyzeResult result = new RiscvReferenceView.AnalyzeResult();
		result.originalText = text;

		// 搜索地址 (0x开头后跟十六进制数字)
		Pattern addrPattern = Pattern.compile("0x([0-9A-Fa-f_]+)");
		// Matching runs on the original text, so hex digits of either case are accepted, but only
		// a lowercase 0x prefix matches.
		Matcher addrMatcher = addrPattern.matcher(text);
		while (addrMatcher.find()) {
			// group(0) keeps the 0x prefix, and underscores used as digit separators are removed,
			// so 0x8000_0000 is stored as 0x80000000. An address that occurs twice is added twice.
			String hexAddr = addrMatcher.group(0).replace("_", "");
			result.addresses.add(hexAddr);
		}

		// 搜索常见的RISC-V指令
		String[] commonInstructions = {
				"add", "sub", "and", "or", "xor", "slt", "sltu",
				"addi", "andi", "ori", "xori", "slti", "sltiu",
				"slli", "srli", "srai",
				"lb", "lh", "lw", "lbu", "lhu", "ld",
				"sb", "sh", "sw", "sd",
				"beq", "bne", "blt", "bge", "bltu", "bgeu",
				"jal", "jalr", "j", "ret",
				"auipc", "lui",
				"ecall", "ebreak",
				"nop",
				"csrrw", "csrrs", "csrrc", "csrrwi", "csrrsi", "csrrci",
				"fence", "fence.i",
				"addw", "subw", "sllw", "srlw", "sraw",
				"c.add", "c.addi", "c.addi4spn", "c.lw", "c.sw",
				"c.j", "c.jal", "c.beqz", "c.bnez",
				"flw", "fsw", "fld", "fsd",
				"fmadd", "fmsub", "fnmadd", "fnmsub",
				"fadd", "fsub", "fmul", "fdiv", "fsqrt",
				"fsgnj", "fsgnjn", "fsgnjx",
				"fmin", "fmax",
				"fcvt", "fmv", "fclass",
				"feq", "flt", "fle"
		};

		// Lower-casing once lets the all-lowercase keyword lists below match text in any case,
		// such as ADDI or MStatus.
		String textForMatching = text.toLowerCase();
		for (String instr : commonInstructions) {
			// Word boundaries stop matches inside longer words, but a dot counts as a boundary. As
			// a result, fence.i also records fence, and c.addi also records addi. Each instruction
			// is added at most once, however often it appears.
			Pattern instPattern = Pattern.compile("\\b" + Pattern.quote(instr) + "\\b");
			if (instPattern.matcher(textForMatching).find()) {
				result.instructions.add(instr);
			}
		}

		// 搜索CSR
		String[] commonCSRs = {
				"mstatus", "mie", "mtvec", "mscratch", "mepc", "mcause", "mtval", "mip",
				"pmpcfg0", "pmpcfg1", "pmpcfg2", "pmpcfg3",
				"pmpaddr0", "pmpaddr1", "pmpaddr2", "pmpaddr3",
				"tselect", "tdata1", "tdata2", "tdata3",
				"dcsr", "dpc", "dscratch", "dscratch1",
				"sstatus", "sedeleg", "sideleg", "sie", "stvec",
				"scounteren", "sscratch", "sepc", "scause", "stval", "sip", "satp",
				"mvendorid", "marchid", "mimpid", "mhartid", "mconfigptr",
				"cycle", "time", "instret",
				"hstatus", "hedeleg", "hideleg", "hie", "htimedelta", "htimedeltah", "hcounteren",
				"vsstatus", "vsie", "vstvec", "vsscratch", "vsepc", "vscause", "vstval", "vsip", "vsatp"
		};

		// Same whole-word, case-insensitive test as for instructions. Entries appear in list order
		// rather than text order, once each.
		for (String csr : commonCSRs) {
			Pattern csrPattern = Pattern.compile("\\b" + Pattern.quote(csr) + "\\b");
			if (csrPattern.matcher(textForMatching).find()) {
				result.csrs.add(csr);
			}
		}

		// 搜索常见模块名 (单词边界匹配)
		String[] commonModules = {
				"debug", "plic", "clint", "uart", "gpio", "spi", "i2c",
				"timer", "interrupt", "memory", "cache", "mmu",
				"fpu", "vpu", "dsp", "crypto"
		};

		// Module keywords use the same test, so forms such as timers or uart0 are not recorded,
		// because a word character follows the keyword.
		for (String module : commonModules) {
			Pattern modulePattern = Pattern.compile("\\b" + Pattern.quote(module) + "\\b");
			if (modulePattern.matcher(textForMatching).find()) {
				result.modules.add(module);
			}
		}

		// 搜索寄存器赋值
		// 使用多个模式匹配不同格式的寄存器赋值
		// 1. register 'name' = value
		// 2. reg_name (value)
		// 3. reg_name : value
		// 4. reg_name = value
		// 5. reg_name - value
		String combinedPattern = "(?:register\\s+['\"]?(\\w+)['\"]?\\s*=\\s*([+-]?(?:0x[0-9a-fA-F_]+|0b[01_]+|\\d[\\d_]*))" +
				"|(\\w+)\\s*(?:[:=\\(\\-])\\s*([+-]?(?:0x[0-9a-fA-F_]+|0b[01_]+|\\d[\\d_]*))\\s*\\)?)";
		// Unlike the keyword searches, this pattern runs on the case-preserved text and is
		// case-sensitive, so the keyword register and the 0x and 0b prefixes must be lowercase.
		// Values may be hex, binary or decimal, with underscores and an optional sign, and are
		// kept exactly as written.
		Pattern pattern = Pattern.compile(combinedPattern);
		Matcher matcher = pattern.matcher(text);

		// Matches do not overlap. For register 'mepc' = 0x80000000 the first alternative wins at
		// the earliest position and fills groups 1 and 2, while mstatus = 0x1800 or a0 (42) fill
		// groups 3 and 4.
		while (matcher.find()) {
			String regName = null;
			String regValue = null;

			// A name from the first alternative is accepted as is, with no exclusion list or
			// length limit.
			if (matcher.group(1) != null) {
				// register 'name' = value 格式
				regName = matcher.group(1);
				regValue = matcher.group(2);
			} else if (matcher.group(3) != null) {
				// reg_name (value) 或 reg_name : value 或 reg_name = value 格式
				String potentialName = matcher.group(3);
				// 排除常见的非寄存器名称 (这些通常不是寄存器)
				if (!"address".equalsIgnoreCase(potentialName) &&
						!"data".equalsIgnoreCase(potentialName) &&
						!"expected".equalsIgnoreCase(potentialName) &&
						!"read".equalsIgnoreCase(potentialName) &&
						!"verify".equalsIgnoreCase(potentialName) &&
						!"failed".equalsIgnoreCase(potentialName) &&
						!"bytes".equalsIgnoreCase(potentialName) &&
						!"target".equalsIgnoreCase(potentialName) &&
						!"cpu".equalsIgnoreCase(potentialName) &&
						!"halt".equalsIgnoreCase(potentialName) &&
						!"reset".equalsIgnoreCase(potentialName) &&
						!"writing".equalsIgnoreCase(potentialName) &&
						!"received".equalsIgnoreCase(potentialName) &&
						!"monitor".equalsIgnoreCase(potentialName) &&
						!"command".equalsIgnoreCase(potentialName) &&
						!"downloading".equalsIgnoreCase(potentialName) &&
						potentialName.length() > 1 &&
						potentialName.length() < 20) { // 排除过长的名词
					// A name that passes the filter is paired with its raw value text, for example
					// mstatus with 0x1800. By contrast, address: 0x1000 is dropped by the
					// exclusion list, and a = 5 is dropped because a one-character name fails the
					// length rule.
					regName = potentialName;
					regValue = matcher.group(4);
				}
			}

			// Both parts must be set, so rejected second-alternative matches add nothing. Repeated
			// assignments are kept, one entry per occurrence.
			if (regName != null && regValue != null) {
				result.registerAssignments.add(
						new RiscvReferenceView.RegisterAssignment(regName, regValue));
			}
		}

		return result;
	}

	/**
	 * 在参考视图中显示分析结果
	 */
	private void showAnalyzeResult(RiscvReferenceView.AnalyzeResult result) {
		// 在UI线程中打开参考视图并分析选中文本
		Display.getDefault().asyncExec(() -> {
			// asyncExec runs the block later on the UI thread, so this method returns before the
			// view opens. Any failure, such as a null window or page, is swallowed and nothing is
			// shown.
			try {
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				// showView creates the view if needed and brings it to the front. Only
				// result.originalText is handed to the view here.
				IViewPart view = page.showView("org.talvevan.ide.tools.riscv.reference.view");

				// The instanceof check also covers a null view or one of another type registered
				// under that ID.
				if (view instanceof RiscvReferenceView) {
					((RiscvReferenceView) view).analyzeSelectedText(result.originalText);
				}
			} catch (Exception e) {
				// 忽略异常
			}
		});
	}

	/**
	 * 显示分析报告对话框
	 */
	private void showAnalyzeReportDialog(Shell shell, AnalysisReportGenerator reportGenerator,
			List<String> selectedInstructions, List<String> selectedCsrs,
			List<String> selectedModules, List<RiscvReferenceView.RegisterAssignment> selectedRegisterAssignments) {
		// An anonymous JFace Dialog builds its content in createDialogArea. The four lists become
		// rows of one table, and selecting a row rebuilds the detail card on the right.
		Dialog dialog = new Dialog(shell) {
			private TableViewer tableViewer;

			@Override
			protected Control createDialogArea(Composite parent) {
				// super.createDialogArea supplies a Composite with the standard dialog margins.
				// Its layout is then replaced with a one-column grid.
				Composite container = (Composite) super.createDialogArea(parent);
				container.setLayout(new GridLayout(1, false));

				// 主容器 - 左右分栏
				Composite mainComp = new Composite(container, SWT.NONE);
				mainComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
				mainComp.setLayout(new GridLayout(2, false));

				// 左侧 - 表格视图
				Composite tableComp = new Composite(mainComp, SWT.NONE);
				// The table side does not grab extra width, so resizing the dialog widens only the
				// detail side.
				tableComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
				tableComp.setLayout(new GridLayout(1, false));

				tableViewer = new TableViewer(tableComp,
						SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL);
				tableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
				tableViewer.getTable().setLinesVisible(true);
				tableViewer.getTable().setHeaderVisible(true);

				// 设置列
				String[] columnNames = { "Type", "Name", "Value/Address" };
				int[] columnWidths = { 100, 150, 200 };

				for (int i = 0; i < columnNames.length; i++) {
					TableColumn column = new TableColumn(tableViewer.getTable(), SWT.NONE);
					column.setText(columnNames[i]);
					column.setWidth(columnWidths[i]);
				}

				// 设置内容提供器
				tableViewer.setContentProvider(new IStructuredContentProvider() {
					@Override
					public Object[] getElements(Object inputElement) {
						// The viewer input must be a List; each element becomes one row, a map
						// built further below.
						return ((List<?>) inputElement).toArray();
					}
				});

				// 设置标签提供器
				tableViewer.setLabelProvider(new ITableLabelProvider() {
					@Override
					public String getColumnText(Object element, int columnIndex) {
						@SuppressWarnings("unchecked")
						Map<String, String> row = (Map<String, String>) element;
						// Row maps are keyed type, name and value, matching the three columns by
						// index. Any other index yields an empty string.
						switch (columnIndex) {
							case 0:
								return row.get("type");
							case 1:
								return row.get("name");
							case 2:
								return row.get("value");
						}
						return "";
					}

					@Override
					public org.eclipse.swt.graphics.Image getColumnImage(Object element, int columnIndex) {
						// No icons are shown. The listener and dispose methods do nothing, so
						// label changes are never broadcast and nothing is released.
						return null;
					}

					@Override
					public void addListener(org.eclipse.jface.viewers.ILabelProviderListener listener) {
					}

					@Override
					public void dispose() {
					}

					@Override
					public boolean isLabelProperty(Object element, String property) {
						return false;
					}

					@Override
					public void removeListener(org.eclipse.jface.viewers.ILabelProviderListener listener) {
					}
				});

				// 准备表格数据
				List<Map<String, String>> tableData = new ArrayList<>();

				// 添加指令
				for (String instr : selectedInstructions) {
					// Rows are added in a fixed order: instructions, CSRs, modules, then register
					// assignments, each as a fresh map. Only register assignment rows carry a
					// value.
					Map<String, String> row = new HashMap<>();
					row.put("type", "Instruction");
					row.put("name", instr);
					row.put("value", "");
					tableData.add(row);
				}

				// 添加CSR
				for (String csr : selectedCsrs) {
					Map<String, String> row = new HashMap<>();
					row.put("type", "CSR");
					row.put("name", csr);
					row.put("value", "");
					tableData.add(row);
				}

				// 添加模块
				for (String module : selectedModules) {
					Map<String, String> row = new HashMap<>();
					// Module rows are typed iRegion, so createDetailCard handles them like
					// instruction rows, with no info label and no field table.
					row.put("type", "iRegion");
					row.put("name", module);
					row.put("value", "");
					tableData.add(row);
				}

				// 添加寄存器赋值
				for (RiscvReferenceView.RegisterAssignment regAssign : selectedRegisterAssignments) {
					Map<String, String> row = new HashMap<>();
					row.put("type", "Register Assignment");
					row.put("name", regAssign.name);
					row.put("value", regAssign.value);
					tableData.add(row);
				}

				// setInput hands tableData to the content provider above; refresh then repopulates
				// the rows from it.
				tableViewer.setInput(tableData);
				tableViewer.refresh();

				// 右侧 - 详细卡片视图
				Composite detailComp = new Composite(mainComp, SWT.NONE);
				detailComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
				detailComp.setLayout(new GridLayout(1, false));

				Group detailGroup = new Group(detailComp, SWT.NONE);
				detailGroup.setText("Details");
				detailGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
				detailGroup.setLayout(new GridLayout(1, false));

				// 创建滚动容器用于详细卡片
				ScrolledComposite scrolledComposite = new ScrolledComposite(detailGroup,
						SWT.H_SCROLL | SWT.V_SCROLL);
				scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
				// Expanding in both directions together with setMinSize lets the content fill the
				// viewport. Scroll bars then appear only when the viewport is smaller than the
				// recorded minimum size.
				scrolledComposite.setExpandHorizontal(true);
				scrolledComposite.setExpandVertical(true);

				Composite detailContent = new Composite(scrolledComposite, SWT.NONE);
				detailContent.setLayout(new GridLayout(1, false));

				// 初始显示提示信息
				Label placeholderLabel = new Label(detailContent, SWT.NONE);
				placeholderLabel.setText("Select an item on the left to view details");
				placeholderLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

				scrolledComposite.setContent(detailContent);
				// The minimum size is computed here from the placeholder and recomputed after
				// every new card, so the scroll range follows the current card.
				scrolledComposite.setMinSize(detailContent.computeSize(SWT.DEFAULT, SWT.DEFAULT));

				// 使用数组来包装可变引用
				final Composite[] detailContentRef = new Composite[] { detailContent };
				final ScrolledComposite[] scrolledCompositeRef = new ScrolledComposite[] { scrolledComposite };

				// 添加选择事件监听器
				tableViewer.addSelectionChangedListener(event -> {
					IStructuredSelection selection = (IStructuredSelection) event.getSelection();
					// An empty selection leaves the current card in place.
					if (!selection.isEmpty()) {
						@SuppressWarnings("unchecked")
						Map<String, String> selectedRow = (Map<String, String>) selection.getFirstElement();
						String name = selectedRow.get("name");
						String type = selectedRow.get("type");
						String value = selectedRow.get("value");

						// 清除之前的详细内容
						for (Control child : detailContentRef[0].getChildren()) {
							// Old children, including the initial placeholder label, are disposed
							// first so cards do not stack up below one another.
							child.dispose();
						}

						// 创建新的详细卡片
						createDetailCard(detailContentRef[0], type, name, value, reportGenerator);
						// The new card is laid out before computeSize is called, so the scroller
						// receives the card's real height; the scroller is laid out last.
						detailContentRef[0].layout(true, true);
						scrolledCompositeRef[0].setMinSize(detailContentRef[0].computeSize(SWT.DEFAULT, SWT.DEFAULT));
						scrolledCompositeRef[0].layout(true, true);
					}
				});

				return container;
			}

			@Override
			protected org.eclipse.swt.graphics.Point getInitialSize() {
				return new org.eclipse.swt.graphics.Point(900, 550);
			}
		};
		// create must run before getShell, which returns no shell until then, so the title can be
		// set before open.
		dialog.create();
		dialog.getShell().setText("RISC-V Analysis Report");
		// Dialog blocks on open by default, so this call returns only after the dialog is closed.
		dialog.open();
	}

	/**
	 * 创建详细卡片视图
	 */
	private void createDetailCard(Composite parent, String type, String name, String value,
			AnalysisReportGenerator reportGenerator) {
		// 创建卡片容器 (带边框)
		Composite cardComp = new Composite(parent, SWT.BORDER);
		// Builds one bordered white card in parent. It shows a bold name, an info label for CSR
		// and register rows, the raw value, hex and decimal forms when the value parses, and a
		// field table when the generator returns fields.
		cardComp.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		cardComp.setLayout(new GridLayout(1, false));
		cardComp.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));

		// ========== 顶部 - 名称 ==========
		Composite topHeader = new Composite(cardComp, SWT.NONE);
		topHeader.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		topHeader.setLayout(new GridLayout(2, false));
		topHeader.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));

		// 名称标题 (粗体)
		Label nameTitle = new Label(topHeader, SWT.NONE);
		nameTitle.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		nameTitle.setText(name);
		nameTitle.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));

		// ========== CSR信息 ==========
		if ("CSR".equals(type) || "Register Assignment".equals(type)) {
			// CSR信息标签
			Label csrInfoLabel = new Label(cardComp, SWT.NONE);
			// The info is looked up by name only. A null or empty answer leaves a blank label, so
			// the card keeps the same layout.
			String csrInfo = reportGenerator.getItemInfo(name);
			if (csrInfo != null && !csrInfo.isEmpty()) {
				csrInfoLabel.setText(csrInfo);
			} else {
				csrInfoLabel.setText("");
			}
			csrInfoLabel.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			csrInfoLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		}

		// ========== 中部 - 数值 ==========
		// 数值标签
		Label valueLabel = new Label(cardComp, SWT.NONE);
		valueLabel.setText("Value");
		valueLabel.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		valueLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		// 数值文本框 (只读)
		Text valueText = new Text(cardComp, SWT.BORDER | SWT.READ_ONLY);
		valueText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		// A null or empty value, as on instruction, CSR and module rows, shows N/A and skips the
		// conversion section.
		valueText.setText(value != null && !value.isEmpty() ? value : "N/A");

		// 数值转换信息 (hex和十进制)
		if (value != null && !value.isEmpty()) {
			Composite conversionComp = new Composite(cardComp, SWT.NONE);
			conversionComp.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
			conversionComp.setLayout(new GridLayout(2, true));
			conversionComp.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));

			// Any NumberFormatException, for example from underscores kept in a value such as
			// 0x8000_0000 or from digits beyond the long range, skips both conversion labels. The
			// empty two-column composite still stays in the card.
			try {
				// 尝试将值转换为整数
				String cleanValue = value.trim();
				long numValue;

				// 检查是否已经是十六进制格式
				if (cleanValue.startsWith("0x") || cleanValue.startsWith("0X")) {
					// 已经是十六进制格式
					numValue = Long.parseLong(cleanValue.substring(2), 16);
				} else if (cleanValue.startsWith("0b") || cleanValue.startsWith("0B")) {
					// 二进制格式
					numValue = Long.parseLong(cleanValue.substring(2), 2);
				} else {
					// 先尝试作为十进制，失败后作为十六进制
					try {
						// Unprefixed text is parsed as decimal first, so a value of 10 shows
						// as HEX 0xA and DEC 10.
						numValue = Long.parseLong(cleanValue, 10);
					} catch (NumberFormatException e) {
						numValue = Long.parseLong(cleanValue, 16);
					}
				}

				// 显示Hex值
				Label hexLabel = new Label(conversionComp, SWT.NONE);
				hexLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
				hexLabel.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
				// toHexString prints the two's-complement bits, so a value of -1 shows as HEX
				// 0xFFFFFFFFFFFFFFFF while DEC shows -1.
				hexLabel.setText("HEX 0x" + Long.toHexString(numValue).toUpperCase());

				// 显示十进制值
				Label decLabel = new Label(conversionComp, SWT.NONE);
				decLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
				decLabel.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
				decLabel.setText("DEC " + numValue);

			} catch (NumberFormatException e) {
				// 不是有效的数字，不显示转换信息
			}
		}

		// ========== 底部 - CSR字段表格 ==========
		// 获取字段信息
		if ("CSR".equals(type) || "Register Assignment".equals(type)) {
			// The generator receives the raw value text, which may be empty, and must return a
			// list, since isEmpty is called without a null check. An empty list adds no separator,
			// title or table.
			java.util.List<Map<String, String>> fields = reportGenerator.getCsrFields(name, value);

			if (!fields.isEmpty()) {
				// 分隔线
				Label separatorLabel = new Label(cardComp, SWT.SEPARATOR | SWT.HORIZONTAL);
				separatorLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

				// 字段表格标题
				Label fieldTitleLabel = new Label(cardComp, SWT.NONE);
				fieldTitleLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
				fieldTitleLabel.setText("Field Breakdown");
				fieldTitleLabel.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
				fieldTitleLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

				// 创建字段表格
				Table fieldTable = new Table(cardComp, SWT.BORDER | SWT.FULL_SELECTION);
				fieldTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
				fieldTable.setHeaderVisible(true);
				fieldTable.setLinesVisible(true);
				fieldTable.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));

				// 设置列
				String[] columnTitles = { "Bits", "Name", "Type", "Description", "Value" };
				int[] columnWidths = { 80, 120, 80, 200, 150 };

				for (int i = 0; i < columnTitles.length; i++) {
					TableColumn column = new TableColumn(fieldTable, SWT.NONE);
					column.setText(columnTitles[i]);
					column.setWidth(columnWidths[i]);
				}

				// 添加字段数据
				for (Map<String, String> field : fields) {
					TableItem item = new TableItem(fieldTable, SWT.NONE);
					// Each field map supplies bits, name, type, description and value in column
					// order.
					item.setText(new String[] {
							field.get("bits"),
							field.get("name"),
							field.get("type"),
							field.get("description"),
							field.get("value")
					});
					item.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
				}
			}
		}

		// 卡片底部
		Label bottomSpacer = new Label(cardComp, SWT.NONE);
		// A one-space label adds a blank row at the bottom of the card.
		bottomSpacer.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		bottomSpacer.setText(" ");
		bottomSpacer.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
	}

}
