/*
 * Runs the second page of a project wizard. Once the board page has picked an SoC and board pair,
 * the page resolves their dependency packages, lists the example apps those packages satisfy, and
 * builds configuration widgets from the configuration entries of the chosen app and the base
 * packages. Control enters through setVisible and then getOf, which builds the base closure, adds
 * an implicit SDK, computes the app list and makes a default pick. After that, every app or
 * version choice goes through selAppChange. That method rebuilds the toolchain combo, the end*
 * package lists, the SetInfo rules and the config widgets. Widget values, toolchain picks and
 * derived choice flags all collect in the shared data map, which getFinalProjectPackageYml returns
 * together with the end* lists.
 */
package org.talvevan.ide.wizard.ui;

import com.vdurmont.semver4j.Semver;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.ui.wizards.NewMakeProjFromExistingPage;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.talvevan.ide.common.PackageString;
import org.talvevan.ide.composite.CascadeChoice;
import org.talvevan.ide.composite.ComboSearch;
import org.talvevan.ide.composite.MultiButton;
import org.talvevan.ide.composite.MultiChoice;
import org.talvevan.ide.composite.MultiRadio;
import org.talvevan.ide.composite.MultiSpinner;
import org.talvevan.ide.composite.Multicheckbox;
import org.talvevan.ide.composite.SwitchButton;
import org.talvevan.ide.handlers.PackageHandler;
import org.talvevan.ide.pack.source.repository.BuildTools;
import org.talvevan.ide.pack.source.repository.Choices;
import org.talvevan.ide.pack.source.repository.Conf;
import org.talvevan.ide.pack.source.repository.ConfigInfo2;
import org.talvevan.ide.pack.source.repository.Dependencie;
import org.talvevan.ide.pack.source.repository.MatchSspBsp;
import org.talvevan.ide.pack.source.repository.PackageYmlIndexDto;
import org.talvevan.ide.pack.source.repository.ProjectPackageYml;
import org.talvevan.ide.pack.source.repository.SetInfo;
import org.talvevan.ide.tools.logging.Logging;
import org.talvevan.ide.util.Const;
import org.talvevan.ide.util.ProjectUtils;
import org.talvevan.ide.wizard.ProjectWizard;
import org.talvevan.ide.wizard.internal.ProcessToolChain;
import org.talvevan.ide.wizard.utils.ConfigTypeHandlers;
import org.talvevan.ide.wizard.utils.ControlValueUpdater;

public class ProjectWizardPage2 extends NewMakeProjFromExistingPage {
	// 包类型及工具链类型常量
	private static final String TYPE_CSP = "csp";
	private static final String TYPE_SSP = "ssp";
	private static final String TYPE_BSP = "bsp";
	private static final String TYPE_OSP = "osp";
	private static final String TYPE_APP = "app";
	private static final String TYPE_MWP = "mwp";
	private static final String TYPE_SDK = "sdk";
	private static final String TYPE_COMMON = "common";
	private static final String TYPE_GCC = "gcc";
	private static final String TYPE_CLANG = "clang";

	/**
	 * Supplies "allList" and "select" through its page data; initializeSelectedPackages reads
	 * both, and isSelectionDifferent rereads "select" on every show.
	 */
	private ProjectWizardPage boardDisplayPage;
	/**
	 * Kept parallel to the items of buildconfigCombo, so item i of the combo describes
	 * buildList.get(i); handleBuildConfigSelection depends on this pairing.
	 */
	private List<BuildTools> buildList = new ArrayList<>();
	private MatchSspBsp matchSspBsp;
	private Composite container;
	private ScrolledComposite scrolledComposite;
	private Composite appVersionComposite;
	/**
	 * Because ComboSearch accepts typing, its text is not always one of its items; the selection
	 * listener checks this against appSelectionList.
	 */
	private ComboSearch appSelCombo;
	private Combo filterCombo;
	private Combo filterComboSecondary;
	private Combo appVersionCombo;
	private Combo buildconfigCombo;
	private Text projectNameText;
	
	/**
	 * Holds the full package index from the board page. It is searched for apps, SDK candidates
	 * and dependency resolution, and is replaced whenever the page reinitializes.
	 */
	private List<PackageYmlIndexDto> allPackagesList = new ArrayList<>();
	/**
	 * Holds the apps that pass the current filter. Only refreshAppSelCombo turns this set into
	 * combo entries.
	 */
	private Set<PackageYmlIndexDto> appSet = new HashSet<>();
	/**
	 * Lists the app's extra dependencies first and then the base closure. Toolchain and SetInfo
	 * ordering are both derived from this order.
	 */
	private List<PackageYmlIndexDto> relatedNpkList = new ArrayList<>();
	/**
	 * Holds the apps whose board, SoC, CSP or SDK dependencies match the base closure; getApp
	 * computes it once per getOf.
	 */
	private List<PackageYmlIndexDto> appList = new ArrayList<>();
	/**
	 * Holds the set-config rules collected by processSetConfig in package priority order;
	 * setting() and triggerDependentConfigs walk it in this order.
	 */
	private List<SetInfo> setInfoList = new ArrayList<>();
	/**
	 * Holds the sorted display strings now shown in appSelCombo, one per app name.
	 */
	private List<String> appSelectionList = new ArrayList<>();
	/**
	 * Static, so every page instance shares one handler.
	 */
	private static PackageHandler<?> packageHandler = new PackageHandler<>();

	public Composite getMainContainer() {
		return container;
	}

	public void initializeSelectedPackages() {
		// Unchecked casts; the page data must hold a List of index entries under "allList" and a
		// MatchSspBsp under "select". This must run before getOf, because getOf reads both fields.
		this.allPackagesList = (List<PackageYmlIndexDto>) boardDisplayPage.getPageData().get("allList");
		this.matchSspBsp = (MatchSspBsp) boardDisplayPage.getPageData().get("select");
	}

	/**
	 * Replaced with the chosen board in initializeAndFetchDependencies. Main-package matching and
	 * SDK path matching compare against it.
	 */
	PackageYmlIndexDto bspYml = new PackageYmlIndexDto();
	ProjectPackageYml endProjectYml = new ProjectPackageYml();

	public ProjectPackageYml getFinalProjectPackageYml() {
        // Fills the derived ".choices" keys in data before the map is attached, so the returned
        // object carries both widget values and choice flags.
        dataByConfnNew();
		endProjectYml.setCsp(endcsp);
		endProjectYml.setSsp(this.endssp);
		endProjectYml.setBsp(this.endbsp);
		endProjectYml.setOsp(this.endosp);
		endProjectYml.setApp(this.endapp);
		endProjectYml.setMwp(this.endmwp);
		endProjectYml.setSdk(this.endsdk);
		endProjectYml.setMap(this.data);
		return endProjectYml;
	}

	/**
	 * Holds the dependency closure of the chosen board and SoC, plus an implicit SDK when one is
	 * added. It stays fixed across app changes and is subtracted from each app's own closure.
	 */
	List<PackageYmlIndexDto> list_of = new ArrayList<>();
	/**
	 * Both maps are LinkedHashMaps, so widget order follows declaration order; appMap holds
	 * app-only entries and noAppMap holds base entries after mergeNamedConfigurations.
	 */
	Map<String, Conf> appMap = new LinkedHashMap<>();
	Map<String, Conf> noAppMap = new LinkedHashMap<>();
	/**
	 * Holds the first package of each type from relatedNpkList, in reverse order; it decides which
	 * package wins a toolchain type or a set-config key.
	 */
	private List<PackageYmlIndexDto> list_dto_reverse = new ArrayList<>();
	/**
	 * Holds the values that config widgets, SetInfo evaluation and toolchain selection share. It
	 * is passed by reference to the type handlers and cleared on every app change.
	 */
	Map<String, Object> data = new HashMap<>();

	public Map<String, Object> getData() {
		return data;
	}

	public void setData(Map<String, Object> data) {
		this.data = data;
	}

	/**
	 * These are the final per-type package lists for the chosen app and its dependencies;
	 * processAndDistributePackages refills them.
	 */
	List<PackageYmlIndexDto> endcsp = new ArrayList<>();
	List<PackageYmlIndexDto> endssp = new ArrayList<>();
	List<PackageYmlIndexDto> endbsp = new ArrayList<>();
	List<PackageYmlIndexDto> endosp = new ArrayList<>();
	List<PackageYmlIndexDto> endapp = new ArrayList<>();
	List<PackageYmlIndexDto> endmwp = new ArrayList<>();
	List<PackageYmlIndexDto> endsdk = new ArrayList<>();
	/**
	 * These lists split the base closure by type; getApp matches app dependencies against bsp,
	 * ssp, csp and sdk.
	 */
	List<PackageYmlIndexDto> csp = new ArrayList<>();
	List<PackageYmlIndexDto> ssp = new ArrayList<>();
	List<PackageYmlIndexDto> bsp = new ArrayList<>();
	List<PackageYmlIndexDto> osp = new ArrayList<>();
	List<PackageYmlIndexDto> app = new ArrayList<>();
	List<PackageYmlIndexDto> mwp = new ArrayList<>();
	List<PackageYmlIndexDto> sdk = new ArrayList<>();

	public ProjectWizardPage2(ProjectWizardPage boardDisplayPage) {
		// The page stays incomplete until a project name and an app are valid.
		setPageComplete(false);
		setTitle("");
		setDescription(Const.resource.getString("Select_Configuration"));
		this.boardDisplayPage = boardDisplayPage;
	}

	@Override
	public void createControl(Composite parent) {
		scrolledComposite = new ScrolledComposite(parent, SWT.V_SCROLL);
		container = new Composite(scrolledComposite, SWT.NONE);
		// These initial sizes are overwritten by updateUILayout the first time the page is shown.
		container.setSize(0, 500);
		scrolledComposite.setMinHeight(555);
		scrolledComposite.setContent(container);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setAlwaysShowScrollBars(false);
		createCommonCom();
	}

	/**
	 * 创建通用UI组件布局
	 * 负责初始化所有主要界面组件：项目名称、过滤器、应用选择、应用版本和构建配置
	 */
	public void createCommonCom() {
		// 初始化容器布局
		initializeContainerLayout();
		
		// 创建主要UI区域
		createProjectNameSection();
		createFilterSection();
		createAppSelectionSection();
		createAppVersionSection();
		createBuildConfigSection();
	}
	
	/**
	 * 初始化容器布局设置
	 */
	private void initializeContainerLayout() {
		// The grid has seven equal columns; every section spans all seven, usually as a 2-column
		// label followed by a 5-column control.
		GridLayout layout = new GridLayout(7, true);
		layout.verticalSpacing = 10;
		layout.horizontalSpacing = 10;
		container.setLayout(layout);
		// The page control is the container, so reinitializePage can dispose and recreate its
		// children without replacing the page control.
		setControl(container);
	}
	
	/**
	 * 创建项目名称输入区域
	 */
	private void createProjectNameSection() {
		// Sections made here carry a "height" of 1, which counts one row unit in the height sums
		// used for window sizing.
		Composite name_composite = createCompositeWithLayout(7, 1);
		
		// 项目名称标签
		Label projectNameLab = new Label(name_composite, SWT.NONE);
		projectNameLab.setText("Project name:");
		projectNameLab.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 2, 1));
		
		// 项目名称输入框
		projectNameText = new Text(name_composite, SWT.BORDER);
		projectNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 5, 1));
		
		// 添加项目名称变化监听器
		projectNameText.addModifyListener(this::handleProjectNameChange);
	}
	
	/**
	 * 处理项目名称变化事件
	 */
	private void handleProjectNameChange(ModifyEvent e) {
		String projectName = projectNameText.getText();
		// The name is stored even when it is invalid, so data always mirrors the text field.
		data.put("projectName", projectName);
		
		// 验证项目名称的有效性
		if (StringUtils.isBlank(projectName)) {
			// A blank name is checked before existence, so an empty field always shows the name
			// prompt.
			setErrorMessage(Const.resource.getString("Project_Name"));
		} else if (!ProjectUtils.isNotExistProject(projectName)) {
			setErrorMessage("A project with that name already exists in the workspace.");
		} else {
			setErrorMessage(null);
		}
		
		// Completeness also depends on the app and version choices, so it is recomputed in full
		// rather than taken from the name check alone.
		setPageComplete(getCompleteStatus());
	}
	
	/**
	 * 创建过滤器选择区域
	 */
	private void createFilterSection() {
		Composite filter_composite = createCompositeWithLayout(7, 1);
		
		// 项目过滤标签
		Label projectFilterLab = new Label(filter_composite, SWT.NONE);
		projectFilterLab.setText("Project Filter by:");
		projectFilterLab.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 2, 1));
		
		// 主过滤器
		filterCombo = new Combo(filter_composite, SWT.READ_ONLY);
		filterCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 2, 1));
		// Items of the secondary filter are filled only after "category" or "keywords" is picked
		// here.
		filterCombo.setItems(new String[] { "no filter", "category", "keywords" });
		filterCombo.setText("no filter");
		
		// 过滤器标签
		Label filterLab = new Label(filter_composite, SWT.NONE);
		filterLab.setText("Filters:");
		filterLab.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));
		
		// 次级过滤器
		filterComboSecondary = new Combo(filter_composite, SWT.READ_ONLY);
		filterComboSecondary.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 2, 1));
	}
	
	/**
	 * 创建应用选择区域
	 */
	private void createAppSelectionSection() {
		Composite appsle_composite = createCompositeWithLayout(7, 1);
		
		// 应用选择标签
		Label appSelLab = new Label(appsle_composite, SWT.NONE);
		appSelLab.setText("Project Example:");
		appSelLab.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 2, 1));
		
		// 应用选择组合框
		appSelCombo = new ComboSearch(appsle_composite, SWT.BORDER);
		appSelCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 5, 1));
		appSelCombo.addMouseTrackListener(createAppSelComboMouseTrackListener());
	}
	
	/**
	 * 创建应用选择组合框的鼠标事件监听器
	 */
	private MouseTrackListener createAppSelComboMouseTrackListener() {
		return new MouseTrackListener() {
			@Override
			public void mouseHover(MouseEvent e) {
				// 悬停事件
			}
			
			@Override
			public void mouseExit(MouseEvent e) {
				// Clears the hint set on mouse enter, so the message area returns to empty.
				setMessage(null);
			}
			
			@Override
			public void mouseEnter(MouseEvent e) {
				setMessage(Const.resource.getString("Project_Examples"));
			}
		};
	}
	
	/**
	 * 创建应用版本选择区域
	 */
	private void createAppVersionSection() {
		appVersionComposite = createCompositeWithLayout(7, 1);
		
		// 版本标签
		Label appVersionLab = new Label(appVersionComposite, SWT.NONE);
		appVersionLab.setText("Example Version:");
		appVersionLab.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 2, 1));
		
		// 版本选择组合框
		appVersionCombo = new Combo(appVersionComposite, SWT.READ_ONLY);
		appVersionCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 5, 1));
		
		// 默认隐藏版本选择区域
		GridData gd = (GridData) appVersionComposite.getLayoutData();
		// Setting exclude keeps the hidden composite from taking a grid row; setVisible(false)
		// alone would leave an empty gap.
		gd.exclude = true;
		appVersionComposite.setVisible(false);
	}
	
	/**
	 * 创建构建配置选择区域
	 */
	private void createBuildConfigSection() {
		Composite build_composite = createCompositeWithLayout(7, 1);
		
		// 构建工具链标签
		Label buildconfigLab = new Label(build_composite, SWT.NONE);
		buildconfigLab.setText("Toolchain:");
		buildconfigLab.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 2, 1));
		
		// 构建配置组合框
		buildconfigCombo = new Combo(build_composite, SWT.READ_ONLY);
		buildconfigCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 5, 1));
		
		// 添加事件监听器
		buildconfigCombo.addMouseListener(createBuildConfigMouseListener());
		buildconfigCombo.addMouseTrackListener(createBuildConfigMouseTrackListener());
		buildconfigCombo.addSelectionListener(createBuildConfigSelectionListener());
	}
	
	/**
	 * 创建构建配置组合框的鼠标监听器
	 */
	private MouseListener createBuildConfigMouseListener() {
		return new MouseListener() {
			@Override
			public void mouseUp(MouseEvent e) {
				// 鼠标释放事件
			}
			
			@Override
			public void mouseDown(MouseEvent e) {
				// 尚无可选工具链时提示先选择示例
				if (e.button == 1 && buildconfigCombo.getItemCount() == 0) {
					// The combo has no items until selAppChange has built the toolchain list, so a
					// left click on it before any example is chosen only shows this prompt.
					setErrorMessage(Const.resource.getString("Select_Examples"));
				}
			}
			
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// 双击事件
			}
		};
	}
	
	/**
	 * 创建构建配置组合框的鼠标追踪监听器
	 */
	private MouseTrackListener createBuildConfigMouseTrackListener() {
		return new MouseTrackListener() {
			@Override
			public void mouseHover(MouseEvent e) {
				// 悬停事件
			}
			
			@Override
			public void mouseExit(MouseEvent e) {
				setMessage(null);
			}
			
			@Override
			public void mouseEnter(MouseEvent e) {
				setMessage(Const.resource.getString("Select_Toolchain"));
			}
		};
	}
	
	/**
	 * 创建构建配置组合框的选择监听器
	 */
	private SelectionListener createBuildConfigSelectionListener() {
		return new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				handleBuildConfigSelection();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// 默认选择事件，不需要处理
			}
		};
	}
	
	/**
	 * 处理构建配置选择变化
	 */
	private void handleBuildConfigSelection() {
		int index = buildconfigCombo.getSelectionIndex();
		// The bounds check covers an empty combo (index -1) and any index with no matching
		// buildList entry.
		if (index >= 0 && index < buildList.size()) {
			BuildTools buildTools = buildList.get(index);
			data.put("buildconfig.type", buildTools.getType());
			data.put("buildconfig.toolchain_name", buildTools.getToolchain_name());
		}
	}
	
	/**
	 * 创建带布局的Composite组件
	 */
	private Composite createCompositeWithLayout(int columns, int heightData) {
		// Children are always added to the container; the "height" value is what
		// calculateTotalHeight and adjustWindowSize add up.
		Composite composite = new Composite(container, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, columns, 1));
		composite.setLayout(getGridLayout(columns));
		composite.setData("height", heightData);
		return composite;
	}

	@Override
	public void setVisible(boolean visible) {
		// Computed before handleVisibleTrue, because that call reloads matchSspBsp and the
		// comparison would then always be equal.
		boolean isDifferent = isSelectionDifferent();
		
		if (visible == true) {
			handleVisibleTrue(isDifferent);
		} else {
			handleVisibleFalse();
		}
		
		updateUILayout();
		updateWindowTitle();
		
		super.setVisible(visible);
	}
	
	/**
	 * 检查SSP/BSP选择是否与之前不同
	 */
	private boolean isSelectionDifferent() {
		// This is a reference comparison: a new MatchSspBsp object counts as a change even when
		// its content is the same.
		if ((MatchSspBsp) boardDisplayPage.getPageData().get("select") != this.matchSspBsp) {
			return true;
		}
		return false;
	}
	
	/**
	 * 处理页面变为可见时的初始化逻辑
	 */
	private void handleVisibleTrue(boolean isDifferent) {
		// matchSspBsp is null only before the first show, since initializeSelectedPackages sets it
		// from the board page.
		if (this.matchSspBsp == null) {
			initializeFirstPage();
		} else {
			if (isDifferent) {
				reinitializePage();
			}
			// After reinitializePage the widgets are new and have no listeners. The isListening
			// guards keep repeated shows from stacking handlers on widgets that survived.
			addListener();
			setPageComplete(getCompleteStatus());
		}
	}
	
	/**
	 * 初始化第一页（首次显示时）
	 */
	private void initializeFirstPage() {
		initializeSelectedPackages();
		getOf(this.allPackagesList);
		addListener();
	}
	
	/**
	 * 重新初始化页面（当选择发生变化时）
	 */
	private void reinitializePage() {
		// Data is cleared first, then every child is disposed, then the fixed sections are
		// recreated, which replaces the widget fields, and only then are packages reloaded.
		clearAllData();
		clearAllControls();
		createCommonCom();
		initializeSelectedPackages();
		getOf(this.allPackagesList);
	}
	
	/**
	 * 清空所有数据
	 */
	private void clearAllData() {
		endcsp.clear();
		endssp.clear();
		endbsp.clear();
		endosp.clear();
		endapp.clear();
		endmwp.clear();
		endsdk.clear();
		data.clear();
		endProjectYml = new ProjectPackageYml();
	}
	
	/**
	 * 清空所有控制组件
	 */
	private void clearAllControls() {
		Control[] controls = container.getChildren();
		for (Control control : controls) {
			// Disposes every child, the config composites included; createCommonCom then rebuilds
			// the fixed sections.
			control.dispose();
		}
	}
	
	/**
	 * 处理页面变为不可见时的逻辑
	 */
	private void handleVisibleFalse() {
		// Hiding always marks the page incomplete; the next show recomputes the status.
		setPageComplete(false);
	}
	
	/**
	 * 更新UI布局尺寸
	 */
	private void updateUILayout() {
		int totalHeight = calculateTotalHeight();
		int screenHeight = getScreenHeight();
		
		// With the five fixed sections at height 1 and no other height data, totalHeight is 5, so
		// the container becomes 800 by 225.
		container.setSize(800, totalHeight * 45);
		updateShellSize(totalHeight, screenHeight);
		
		container.layout();
		scrolledComposite.setMinHeight(100);
		scrolledComposite.layout();
	}
	
	/**
	 * 计算容器总高度
	 */
	private int calculateTotalHeight() {
		int totalHeight = 0;
		// A Composite without "height" data yields the text "null", which fails this pattern and
		// is skipped.
		Pattern pattern = Pattern.compile("[0-9]*");
		
		for (Control control : container.getChildren()) {
			if (control instanceof Composite) {
				String heightStr = "" + control.getData("height");
				if (pattern.matcher(heightStr).matches()) {
					totalHeight += Integer.parseInt(heightStr);
				}
			}
		}
		
		return totalHeight;
	}
	
	/**
	 * 获取屏幕高度（90%屏幕高度）
	 */
	private int getScreenHeight() {
		GraphicsDevice gd = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
		// Uses AWT to read the default screen's display mode and takes 90% of its height; for a
		// 1080-pixel mode that is 972.
		return (int) (gd.getDisplayMode().getHeight() * 0.9);
	}
	
	/**
	 * 更新Shell尺寸
	 */
	private void updateShellSize(int totalHeight, int screenHeight) {
		// For totalHeight 5, the required height is 350 + 225 = 575. That fits a 972 screen, so
		// the shell is set to 800 by 250 + 225 = 475; otherwise it is capped at the screen value.
		int requiredHeight = 350 + totalHeight * 45;
		if (requiredHeight > screenHeight) {
			getShell().setSize(800, screenHeight);
		} else {
			getShell().setSize(800, 250 + totalHeight * 45);
		}
	}
	
	/**
	 * 更新窗口标题
	 */
	private void updateWindowTitle() {
		ProjectUtils.centerByParentShell(this.getShell());
		
		String title = buildPageTitle();
		setTitle(title);
		
		updateWizardWindowTitle();
	}
	
	/**
	 * 构建页面标题
	 */
	private String buildPageTitle() {
		// Both the SoC and the board entry must carry package info here, since the title is built
		// from their names.
		String socName = this.matchSspBsp.getSsp().getPackageYmlIndex().getPackinfo().getName();
		String boardName = this.matchSspBsp.getBsp().getPackageYmlIndex().getPackinfo().getName();
		return "Create project for SoC:" + socName + ",Board:" + boardName;
	}
	
	/**
	 * 更新向导窗口标题
	 */
	private void updateWizardWindowTitle() {
		ProjectWizard wizard = (ProjectWizard) getWizard();
		PackageYmlIndexDto mainPackage = this.matchSspBsp.getBsp().getMainPackageYmlIndex();
		
		// The wizard's window title changes only when the board has a main package; otherwise it
		// keeps its previous title.
		if (mainPackage != null) {
			String title = Const.resource.getString("Creating_Project") + " using npk "
					+ mainPackage.getPackageYmlIndex().getName() + " @"
					+ mainPackage.getPackageYmlIndex().getVersion();
			wizard.setWindowTitle(title);
		}
	}

	
	/**
	 * 添加各个控件的监听器
	 */
	private void addListener() {
		addFilterComboListener();
		addFilterCombo0Listener();
		addAppSelComboListener();
		addAppVersionComboListener();
	}
	
	/**
	 * 添加主过滤器选择监听器
	 */
	private void addFilterComboListener() {
		// isListening is true once any Selection listener exists, which makes repeated addListener
		// calls harmless.
		if (filterCombo.isListening(SWT.Selection)) {
			return;
		}
		
		filterCombo.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				handleFilterComboSelection();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// 默认选择事件，不需要处理
			}
		});
	}
	
	/**
	 * 处理主过滤器选择发生变化
	 */
	private void handleFilterComboSelection() {
		String filterType = filterCombo.getText();
		
		// The case strings must match the items set in createFilterSection; any other text does
		// nothing.
		switch (filterType) {
			case "no filter":
				handleNoFilter();
				break;
			case "category":
				handleCategoryFilter();
				break;
			case "keywords":
				handleKeywordsFilter();
				break;
		}
	}
	
	/**
	 * 处理"no filter"选项
	 */
	private void handleNoFilter() {
		// Restores the full compatible app list and rebuilds the combo, which also reselects the
		// first entry.
		appSet.clear();
		appSet.addAll(appList);
		refreshAppSelCombo();
	}
	
	/**
	 * 处理"category"过滤器
	 */
	private void handleCategoryFilter() {
		// Only the secondary combo is filled here; the app list stays unchanged until a category
		// is picked there. The set drops duplicates and blank categories.
		Set<String> categories = appList.stream()
				.map(m -> m.getPackageYmlIndex().getCategory())
				.filter(StringUtils::isNotBlank)
				.collect(Collectors.toSet());
		
		String[] categoryArr = categories.toArray(new String[0]);
		Arrays.sort(categoryArr, String.CASE_INSENSITIVE_ORDER);
		filterComboSecondary.setItems(categoryArr);
	}
	
	/**
	 * 处理"keywords"过滤器
	 */
	private void handleKeywordsFilter() {
		// Builds the union of all apps' keyword lists, so a keyword shared by several apps appears
		// once.
		Set<String> keywords = new HashSet<>();
		appList.stream()
				.map(m -> m.getPackageYmlIndex().getKeywords())
				.filter(CollectionUtils::isNotEmpty)
				.forEach(keywords::addAll);
		
		String[] keywordsArr = keywords.toArray(new String[0]);
		Arrays.sort(keywordsArr, String.CASE_INSENSITIVE_ORDER);
		filterComboSecondary.setItems(keywordsArr);
	}
	
	/**
	 * 添加次级过滤器选择监听器
	 */
	private void addFilterCombo0Listener() {
		if (filterComboSecondary.isListening(SWT.Selection)) {
			return;
		}
		
		filterComboSecondary.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				handleFilterComboSecondarySelection();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// 默认选择事件，不需要处理
			}
		});
	}
	
	/**
	 * 处理次级过滤器选择发生变化
	 */
	private void handleFilterComboSecondarySelection() {
		String filterValue = filterComboSecondary.getText();
		String filterType = filterCombo.getText();
		
		// appSet is emptied before the blank check, but for a blank value the combo is not
		// refreshed and keeps its old entries.
		appSet.clear();
		
		if (StringUtils.isBlank(filterValue)) {
			return;
		}
		
		// The primary combo's current text decides how the secondary value is read; with "no
		// filter" selected, appSet stays empty and the combo is cleared.
		if (FILTER_TYPE_CATEGORY.equals(filterType)) {
			appSet.addAll(appList.stream()
					.filter(yml -> StringUtils.isNotBlank(yml.getPackageYmlIndex().getCategory())
							&& yml.getPackageYmlIndex().getCategory().equals(filterValue))
					.collect(Collectors.toSet()));
		} else if (FILTER_TYPE_KEYWORDS.equals(filterType)) {
			appSet.addAll(appList.stream()
					.filter(yml -> CollectionUtils.isNotEmpty(yml.getPackageYmlIndex().getKeywords())
							&& yml.getPackageYmlIndex().getKeywords().contains(filterValue))
					.collect(Collectors.toSet()));
		}
		
		refreshAppSelCombo();
	}
	
	/**
	 * 刷新应用选择组合框
	 */
	private void refreshAppSelCombo() {
		// Clears both the combo and the string list, so the two stay in step; an empty appSet
		// leaves the combo empty and nothing selected.
		appSelCombo.removeAll();
		appSelectionList.clear();
		
		if (CollectionUtils.isEmpty(appSet)) {
			return;
		}
		
		Set<String> appNames = appSet.stream()
				.map(yml -> yml.getPackageYmlIndex().getName())
				.collect(Collectors.toSet());
		
		for (String name : appNames) {
			// For two appSet entries named "demo", one with a description and one without,
			// findBestYmlOption picks the described one, so the name appears once.
			List<PackageYmlIndexDto> applicableList = appSet.stream()
					.filter(yml -> name.equals(yml.getPackageYmlIndex().getName()))
					.collect(Collectors.toList());
			
			if (CollectionUtils.isNotEmpty(applicableList)) {
				PackageYmlIndexDto bestYml = findBestYmlOption(applicableList);
				appSelectionList.add(buildYmlDisplayName(bestYml));
			}
		}
		
		// Sorting uses the full display string, so the order follows descriptions first and names
		// second.
		Collections.sort(appSelectionList);
		appSelectionList.forEach(appSelCombo::add);
		// Picks the first entry and loads its configuration, so changing the filter also changes
		// the chosen app.
		selOne();
	}
	
	/**
	 * 添加应用选择组合框监听器
	 */
	private void addAppSelComboListener() {
		if (appSelCombo.isListening(SWT.Selection)) {
			return;
		}
		
		appSelCombo.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Text typed into ComboSearch that is not an exact entry is ignored.
				if (!appSelectionList.contains(appSelCombo.getText())) {
					return;
				}
				handleAppSelComboSelection();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// 默认选择事件，不需要处理
			}
		});
	}
	
	/**
	 * 处理应用选择组合框选择发生变化
	 */
	private void handleAppSelComboSelection() {
		String selectedText = appSelCombo.getText();
		// Matching is done on the whole display string; entries with the same description and name
		// but different versions all match.
		List<PackageYmlIndexDto> matchingApps = appList.stream()
				.filter(m -> selectedText.equals(buildYmlDisplayName(m)))
				.collect(Collectors.toList());
		
		if (CollectionUtils.isEmpty(matchingApps)) {
			return;
		}
		
		Set<String> versions = matchingApps.stream()
				.map(m -> m.getPackageYmlIndex().getVersion())
				.collect(Collectors.toSet());
		
		// With one distinct version the version row is hidden; with more, the user picks from it.
		if (versions.size() == 1) {
			handleSingleVersion(matchingApps);
		} else {
			handleMultipleVersions(matchingApps, versions);
		}
		
		setPageComplete(getCompleteStatus());
	}
	
	/**
	 * 处理单个版本的情况
	 */
	private void handleSingleVersion(List<PackageYmlIndexDto> matchingApps) {
		setVersionComboVisibility(false);
		PackageYmlIndexDto selectedApp = findBestMatchingApp(matchingApps);
		selAppChange(selectedApp);
	}
	
	/**
	 * 处理多个版本的情况
	 */
	private void handleMultipleVersions(List<PackageYmlIndexDto> matchingApps, Set<String> versions) {
		setVersionComboVisibility(true);
		populateVersionCombo(versions);
		
		// 选择排序后的最后一个版本
		appVersionCombo.select(appVersionCombo.getItemCount() - 1);
		
		// 根据选定的版本找到对应的应用
		String selectedVersion = appVersionCombo.getText();
		List<PackageYmlIndexDto> versionMatchList = matchingApps.stream()
				.filter(m -> selectedVersion.equals(m.getPackageYmlIndex().getVersion()))
				.collect(Collectors.toList());
		
		if (CollectionUtils.isNotEmpty(versionMatchList)) {
			PackageYmlIndexDto selectedApp = findBestMatchingApp(versionMatchList);
			selAppChange(selectedApp);
		}
	}
	
	/**
	 * 设置版本选择组合框的可见性
	 */
	private void setVersionComboVisibility(boolean visible) {
		// Visibility and layout exclusion change together, so the row appears and disappears
		// without leaving a gap.
		GridData gd = (GridData) appVersionComposite.getLayoutData();
		gd.exclude = !visible;
		appVersionComposite.setVisible(visible);
	}
	
	/**
	 * 填充版本选择组合框
	 */
	private void populateVersionCombo(Set<String> versions) {
		appVersionCombo.removeAll();
		TreeSet<String> sortedVersions = new TreeSet<>(versions);
		sortedVersions.forEach(appVersionCombo::add);
	}
	
	/**
	 * 添加应用版本选择组合框监听器
	 */
	private void addAppVersionComboListener() {
		if (appVersionCombo.isListening(SWT.Selection)) {
			return;
		}
		
		appVersionCombo.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				handleAppVersionComboSelection();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// 默认选择事件，不需要处理
			}
		});
	}
	
	/**
	 * 处理应用版本选择变化
	 */
	private void handleAppVersionComboSelection() {
		// The app is found again from both the display text and the chosen version, because one
		// display string can cover several versions.
		String selectedText = appSelCombo.getText();
		String selectedVersion = appVersionCombo.getText();
		
		List<PackageYmlIndexDto> matchingList = appList.stream()
				.filter(m -> selectedText.equals(buildYmlDisplayName(m))
						&& selectedVersion.equals(m.getPackageYmlIndex().getVersion()))
				.collect(Collectors.toList());
		
		if (CollectionUtils.isNotEmpty(matchingList)) {
			PackageYmlIndexDto selectedApp = findBestMatchingApp(matchingList);
			selAppChange(selectedApp);
		}
		
		setPageComplete(getCompleteStatus());
	}

	/**
	 * 构建YAML显示名称
	 */
	private String buildYmlDisplayName(PackageYmlIndexDto yml) {
		// Produces "description  @name", with two spaces before the @. extractAppNameFromDisplay
		// recovers the name by splitting at the last " @"; a null description shows as "null".
		return yml.getPackageYmlIndex().getDescription() + "  @" + yml.getPackageYmlIndex().getName();
	}

	/**
	 * 查找最佳的YAML选项（优先选择有描述的）
	 */
	private PackageYmlIndexDto findBestYmlOption(List<PackageYmlIndexDto> list) {
		// 优先选择有描述的
		return list.stream()
				.filter(m -> StringUtils.isNotBlank(m.getPackageYmlIndex().getDescription()))
				.findFirst()
				.orElse(list.get(0));
	}

	/**
	 * 查找最佳匹配的应用
	 */
	private PackageYmlIndexDto findBestMatchingApp(List<PackageYmlIndexDto> list) {
		// 优先选择主包匹配的应用
		return list.stream()
				.filter(yml -> isMainPackageMatching(yml.getMainPackageYmlIndex()))
				.findFirst()
				.orElse(list.get(0));
	}

	/**
	 * 判断主包是否匹配
	 */
	private boolean isMainPackageMatching(PackageYmlIndexDto mainPackage) {
		// An app with no main package never counts as matching.
		if (mainPackage == null) {
			return false;
		}
		// The app matches when its main package is the board's main package, the board itself, the
		// SoC's main package or the SoC itself.
		return mainPackage.equals(bspYml.getMainPackageYmlIndex())
				|| mainPackage.equals(bspYml)
				|| mainPackage.equals(matchSspBsp.getSsp().getMainPackageYmlIndex())
				|| mainPackage.equals(matchSspBsp.getSsp());
	}

	/**
	 * 获取页面完成状态
	 */
	public Boolean getCompleteStatus() {
		// 验证项目名称
		if (StringUtils.isNotBlank(projectNameText.getText()) 
				&& ProjectUtils.isNotExistProject(projectNameText.getText())) {
			// 验证应用选择
			if (StringUtils.isNotBlank(appSelCombo.getText())) {
				// 验证版本选择
				if (appVersionCombo.getItemCount() == 0 
						|| (appVersionCombo.getItemCount() > 0 && StringUtils.isNotBlank(appVersionCombo.getText()))) {
					// Reached only when the name is non-blank and unused, the app text is
					// non-blank, and the version combo is either empty or has text.
					setErrorMessage(null);
					return true;
				}
			}
		}

		// 设置错误信息
		if (StringUtils.isBlank(projectNameText.getText())) {
			setErrorMessage(Const.resource.getString("Project_Name"));
		} else if (!ProjectUtils.isNotExistProject(projectNameText.getText())) {
			setErrorMessage("A project with that name already exists in the workspace.");
		} else if (StringUtils.isBlank(appSelCombo.getText())) {
			setErrorMessage("Please select an app.");
		}

		// When only the version check fails, none of the branches above sets a message, so any
		// earlier message stays.
		return false;
	}

	/**
	 * 根据包列表初始化应用选择项
	 */
	public void getOf(List<PackageYmlIndexDto> packageList) {
		// 获取依赖包
		initializeAndFetchDependencies();
		
		// 处理SDK包
		processSdkPackage();
		
		// 分配所有包
		distributeAllPackages();
		
		// 获取可用应用列表
		this.appList = getApp();
		
		// 构建应用选择组合框
		buildAppSelectionList();
		
		// 默认选择第一个应用
		selOne();
		
		// The steps must run in this order. processSdkPackage clears the type lists and may extend
		// list_of, distributeAllPackages refills the lists from it, getApp reads bsp, ssp, csp and
		// sdk, and selOne then loads the first app.
		setPageComplete(getCompleteStatus());
	}

	/**
	 * 初始化并获取依赖包
	 */
	private void initializeAndFetchDependencies() {
		// 获取所选的BSP
		bspYml = this.matchSspBsp.getBsp();
		
		// 创建基础源列表
		List<PackageYmlIndexDto> baseSources = createBaseSources();
		
		// 获取依赖包
		list_of.clear();
		// list_of is passed as an accumulator and then replaced by the handler's returned list;
		// the sources are the board followed by the SoC.
		list_of = packageHandler.getDependenciePackageYml(baseSources, allPackagesList, list_of, getShell());
		
		// 处理无依赖情况
		if (CollectionUtils.isEmpty(list_of)) {
			// A null or empty result becomes a new empty list so later streams have something to
			// walk, and the page is marked incomplete.
			list_of = new ArrayList<>();
			setPageComplete(false);
		}
	}
	
	/**
	 * 创建基础源列表
	 */
	private List<PackageYmlIndexDto> createBaseSources() {
		List<PackageYmlIndexDto> sources = new ArrayList<>();
		sources.add(bspYml);
		sources.add(matchSspBsp.getSsp());
		return sources;
	}
	
	/**
	 * 处理SDK包，确保有SDK包可用
	 */
	private void processSdkPackage() {
		// 清空各类型列表
		clearAllPackageLists();
		
		// 检查是否存在SDK包
		boolean hasSdk = list_of.stream().anyMatch(m -> m.getPackageYmlIndex().getType().equals(TYPE_SDK));
		
		// An implicit SDK is added only when the resolved closure has no SDK of its own.
		if (!hasSdk) {
			addImplicitSdk();
		}
	}
	
	/**
	 * 清空所有包列表
	 */
	private void clearAllPackageLists() {
		csp.clear();
		ssp.clear();
		bsp.clear();
		osp.clear();
		app.clear();
		mwp.clear();
		sdk.clear();
	}
	
	/**
	 * 添加隐式SDK包
	 */
	private void addImplicitSdk() {
		List<PackageYmlIndexDto> sdkList = findSdkCandidates();
		
		if (CollectionUtils.isNotEmpty(sdkList)) {
			PackageYmlIndexDto bestSdk = findNewestSdk(sdkList);
			// The SDK is appended to list_of, so it is also sorted into the sdk list and counts
			// when getApp checks sdk- dependencies.
			list_of.add(bestSdk);
		}
	}
	
	/**
	 * 查找SDK候选包
	 */
	private List<PackageYmlIndexDto> findSdkCandidates() {
		return allPackagesList.stream()
				.filter(m -> m.getPackageYmlIndex().getType().equals(TYPE_SDK)
						&& isSdkPathMatching(m))
				.collect(Collectors.toList());
	}
	
	/**
	 * 判断SDK路径是否匹配BSP或SSP
	 */
	private boolean isSdkPathMatching(PackageYmlIndexDto sdk) {
		// An SDK qualifies when its path equals the path of the board's main package or of the
		// SoC's main package.
		String sdkPath = sdk.getPath();
		// 检查SDK是否匹配BSP或SSP
		
		if (bspYml.getMainPackageYmlIndex() != null
				&& bspYml.getMainPackageYmlIndex().getPath().equals(sdkPath)) {
			return true;
		} else if (matchSspBsp.getSsp().getMainPackageYmlIndex() != null
				&& matchSspBsp.getSsp().getMainPackageYmlIndex().getPath().equals(sdkPath)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 查找最新的SDK版本
	 */
	private PackageYmlIndexDto findNewestSdk(List<PackageYmlIndexDto> sdkList) {
		// Versions are compared as NPM-style semver, so 1.10.0 ranks above 1.9.0. The list is
		// never empty here, and the orElse fallback only supplies a value for an empty stream.
		return sdkList.stream().max((sdk1, sdk2) -> {
			Semver v1 = new Semver(sdk1.getPackageYmlIndex().getVersion(), Semver.SemverType.NPM);
			Semver v2 = new Semver(sdk2.getPackageYmlIndex().getVersion(), Semver.SemverType.NPM);
			return v1.compareTo(v2);
		}).orElse(sdkList.get(0));
	}
	
	/**
	 * 分配所有依赖包到对应类型列表
	 */
	private void distributeAllPackages() {
		for (PackageYmlIndexDto yml : list_of) {
			// Each package goes into the list for its type; duplicates by name, version and owner
			// are skipped and unknown types are ignored.
			addPackageByType(yml);
		}
	}
	
	/**
	 * 构建应用选择列表
	 */
	private void buildAppSelectionList() {
		// Works like refreshAppSelCombo, but over the whole appList, and it prefers an app that
		// matches the main package before one with a description.
		appSelCombo.removeAll();
		appSelectionList.clear();
		
		if (CollectionUtils.isEmpty(appList)) {
			return;
		}
		
		Set<String> uniqueAppNames = appList.stream()
				.map(yml -> yml.getPackageYmlIndex().getName())
				.collect(Collectors.toSet());
		
		for (String appName : uniqueAppNames) {
			List<PackageYmlIndexDto> applicableApps = appList.stream()
					.filter(yml -> appName.equals(yml.getPackageYmlIndex().getName()))
					.collect(Collectors.toList());
			
			if (CollectionUtils.isNotEmpty(applicableApps)) {
				PackageYmlIndexDto bestApp = selectBestAppOption(applicableApps);
				appSelectionList.add(buildYmlDisplayName(bestApp));
			}
		}
		
		Collections.sort(appSelectionList);
		appSelectionList.forEach(appSelCombo::add);
	}
	
	/**
	 * 从应用选项中选择最佳选项
	 */
	private PackageYmlIndexDto selectBestAppOption(List<PackageYmlIndexDto> applicableApps) {
		// 优先选择主包匹配的
		return applicableApps.stream()
				.filter(yml -> isMainPackageMatching(yml.getMainPackageYmlIndex()))
				.findFirst()
				.orElseGet(() -> findBestYmlOption(applicableApps));
	}

	/**
	 * 默认选择第一个应用
	 */
	public void selOne() {
		// With no entries nothing is selected and no configuration is loaded.
		if (appSelCombo.getItemCount() == 0) {
			return;
		}
		
		appSelCombo.select(0);
		String selectedText = appSelCombo.getText();
		
		// For "Blink demo  @app-blink" this yields "app-blink"; every entry with that name in
		// allPackagesList becomes a candidate, not just the compatible ones in appList.
		String appName = extractAppNameFromDisplay(selectedText);
		if (appName == null) {
			return;
		}
		
		List<PackageYmlIndexDto> candidates = findAppCandidatesByName(appName);
		if (candidates.isEmpty()) {
			return;
		}
		
		Set<String> versions = candidates.stream()
				.map(dto -> dto.getPackageYmlIndex().getVersion())
				.collect(Collectors.toSet());
		
		PackageYmlIndexDto selectedApp;
		
		// A single distinct version hides the version row and picks directly; more than one shows
		// the row and picks from the last sorted version.
		if (versions.size() == 1) {
			hideVersionCombo();
			selectedApp = selectBestAppForSingleVersion(candidates);
		} else {
			showAndPopulateVersionCombo(versions);
			
			String selectedVersion = appVersionCombo.getText();
			List<PackageYmlIndexDto> versionMatches = candidates.stream()
					.filter(dto -> selectedVersion.equals(dto.getPackageYmlIndex().getVersion()))
					.collect(Collectors.toList());
			
			// If no candidate has the selected version, selectedApp is null and no configuration
			// is loaded.
			selectedApp = selectBestAppForSingleVersion(versionMatches);
		}
		
		if (selectedApp != null) {
			selAppChange(selectedApp);
		}
	}
	
	/**
	 * 从显示名称提取应用名称
	 */
	private String extractAppNameFromDisplay(String displayText) {
		if (displayText == null) {
			return null;
		}
		
		int atIndex = displayText.lastIndexOf(" @");
		// atIndex must be greater than 0, so text with no " @" or with " @" at position 0 gives
		// null; "x  @name" splits at index 2, and substring(4) gives "name".
		return atIndex > 0 ? displayText.substring(atIndex + 2) : null;
	}
	
	/**
	 * 根据应用名称查找候选列表
	 */
	private List<PackageYmlIndexDto> findAppCandidatesByName(String appName) {
		// Matches by name alone, so all versions and owners of that name are returned.
		return allPackagesList.stream()
				.filter(dto -> appName.equals(dto.getPackageYmlIndex().getName()))
				.collect(Collectors.toList());
	}
	
	/**
	 * 隐藏版本选择框
	 */
	private void hideVersionCombo() {
		GridData gd = (GridData) appVersionComposite.getLayoutData();
		gd.exclude = true;
		appVersionComposite.setVisible(false);
	}
	
	/**
	 * 显示并填充版本选择框
	 */
	private void showAndPopulateVersionCombo(Set<String> versions) {
		GridData gd = (GridData) appVersionComposite.getLayoutData();
		gd.exclude = false;
		appVersionComposite.setVisible(true);
		
		appVersionCombo.removeAll();
		TreeSet<String> sortedVersions = new TreeSet<>(versions);
		sortedVersions.forEach(appVersionCombo::add);
		
		// Selects the last item in string order, the same rule handleMultipleVersions uses.
		appVersionCombo.select(appVersionCombo.getItemCount() - 1);
	}
	
	/**
	 * 为单个版本选择最佳应用
	 */
	private PackageYmlIndexDto selectBestAppForSingleVersion(List<PackageYmlIndexDto> candidates) {
		if (candidates.isEmpty()) {
			return null;
		}
		
		// Prefers a candidate whose main package matches the board or SoC; otherwise it takes the
		// first one.
		return findBestMatchingApp(candidates);
	}

	/**
	 * 当选择的应用变化时更新配置
	 */
	public void selAppChange(PackageYmlIndexDto app) {
		if (app == null) {
			// A null app leaves the current configuration and widgets as they are.
			return;
		}
		
		// 初始化应用数据
		List<PackageYmlIndexDto> appOfList = initializeAppData(app);
		
		// 构建构建配置组合框
		buildBuildConfigCombo();
		
		// 处理并分配包
		processAndDistributePackages(appOfList);
		
		// 获取配置映射
		noAppMap = getConf(list_of);
		// noAppMap comes from the base closure and appMap from the app's extra dependencies.
		// buildBuildConfigCombo must run before processSetConfig because it fills
		// list_dto_reverse, and setting() runs last because changeConfig updates the widgets that
		// rebuildUIComponents has just created.
		appMap = getConf(appOfList);
		
		// 合并并存储配置
		mergeAndStoreConfigs(noAppMap, appMap);
		
		// 设置配置
		processSetConfig();
		
		// 合并名称相同的配置
		mergeNamedConfigurations(appMap);
		
		// 重建UI组件
		rebuildUIComponents(noAppMap, appMap);
		
		// 应用配置设置
		setting();
		
		// 调整窗口大小
		adjustWindowSize();
	}
	
	/**
	 * 初始化应用数据
	 */
	private List<PackageYmlIndexDto> initializeAppData(PackageYmlIndexDto app) {
		// Clearing data drops every value from the previous app, including the toolchain keys;
		// projectName and projectExample are stored again at once.
		data.clear();
		data.put("projectName", projectNameText.getText());
		data.put("projectExample", app.getPackageYmlIndex().getName());
		
		List<PackageYmlIndexDto> app_List = new ArrayList<>();
		app_List.add(app);
		
		List<PackageYmlIndexDto> appOfList = packageHandler.getDependenciePackageYml(app_List, allPackagesList, new ArrayList<>(), getShell());
		if (appOfList == null) {
			// A missing dependency has been told to the user; the app adds no packages and the
			// page is incomplete, as for the board at initializeAndFetchDependencies.
			appOfList = new ArrayList<>();
			setPageComplete(false);
		}
		// Removes the base packages by equals, leaving only what the app adds beyond the board and
		// SoC closure.
		appOfList.removeAll(list_of);
		
		// 构建相关NPK列表
		relatedNpkList.clear();
		// App dependencies come first, so when findFirstOfEachType meets a type present on both
		// sides, the app-side package is the one kept.
		relatedNpkList.addAll(appOfList);
		relatedNpkList.addAll(list_of);
		
		return appOfList;
	}
	
	/**
	 * 构建构建配置组合框
	 */
	private void buildBuildConfigCombo() {
		// 获取每种类型的第一个项目
		List<PackageYmlIndexDto> list_dto = findFirstOfEachType(relatedNpkList);
		// If relatedNpkList yields the firsts [app A, sdk S, bsp B], the reversed list is [B, S,
		// A], so B gets the first chance to claim each toolchain type.
		list_dto_reverse = reverseList(list_dto);
		
		List<String> dto = new ArrayList<>();
		buildconfigCombo.removeAll();
		buildList.clear();
		
		// 处理每个包的构建工具
		for (int i = 0; i < list_dto_reverse.size(); i++) {
			processBuildTools(list_dto_reverse.get(i), dto);
		}
		
		// 如果没有可用工具链，添加默认工具链
		if (buildconfigCombo.getItemCount() == 0) {
			// The fixed defaults are used only when no package declared a usable toolchain.
			addDefaultBuildTools();
		}
	}
	
	/**
	 * 处理单个包的构建工具
	 */
	private void processBuildTools(PackageYmlIndexDto dto, List<String> addedTypes) {
		List<BuildTools> bTools = dto.getPackageYmlIndex().getBuildconfig();
		// A package with no build config adds nothing and lets later packages claim types.
		if (CollectionUtils.isEmpty(bTools)) {
			return;
		}
		
		for (int j = 0; j < bTools.size(); j++) {
			BuildTools buildTools = bTools.get(j);
			if (isValidBuildTool(buildTools, addedTypes)) {
				addBuildToolToCombo(buildTools, addedTypes);
			}
		}
	}

	/**
	 * 检查是否为有效的构建工具
	 */
	private boolean isValidBuildTool(BuildTools buildTools, List<String> addedTypes) {
		// A tool is skipped when its type is "common" or already claimed, or when its type or
		// toolchain name is blank; the first package to declare a type keeps it.
		return !buildTools.getType().equals(TYPE_COMMON)
				&& !addedTypes.contains(buildTools.getType())
				&& StringUtils.isNotBlank(buildTools.getToolchain_name())
				&& StringUtils.isNotBlank(buildTools.getType());
	}
	
	/**
	 * 添加构建工具到组合框
	 */
	private void addBuildToolToCombo(BuildTools buildTools, List<String> addedTypes) {
		String displayName = formatToolchainName(buildTools);
		buildconfigCombo.add(displayName);
		addedTypes.add(buildTools.getType());
		buildList.add(buildTools);
		
		// 设置默认选择
		if (buildconfigCombo.getSelectionIndex() == -1 || "gcc".equals(buildTools.getType())) {
			buildconfigCombo.setText(displayName);
			data.put("buildconfig.type", buildTools.getType());
			data.put("buildconfig.toolchain_name", buildTools.getToolchain_name());
		}
	}
	
	/**
	 * 添加默认构建工具
	 */
	private void addDefaultBuildTools() {
		List<BuildTools> defaultTools = createDefaultBuildTools();
		buildList.addAll(defaultTools);
		
		for (BuildTools tool : defaultTools) {
			buildconfigCombo.add(formatToolchainName(tool));
		}
		
		// Only default tools are present at this point, so item 0 is the GCC entry, matching the
		// first element of the list.
		buildconfigCombo.select(0);
		BuildTools firstTool = defaultTools.get(0);
		data.put("buildconfig.type", firstTool.getType());
		data.put("buildconfig.toolchain_name", firstTool.getToolchain_name());
	}
	
	/**
	 * 反转列表顺序
	 */
	private List<PackageYmlIndexDto> reverseList(List<PackageYmlIndexDto> list) {
		List<PackageYmlIndexDto> reversed = new ArrayList<>();
		// Copies the list in reverse order and leaves the input unchanged.
		for (int i = list.size() - 1; i >= 0; i--) {
			reversed.add(list.get(i));
		}
		return reversed;
	}
	
	/**
	 * 处理并分配包到对应类型列表
	 */
	private void processAndDistributePackages(List<PackageYmlIndexDto> appOfList) {
		List<PackageYmlIndexDto> ymlList = new ArrayList<>();
		ymlList.addAll(list_of);
		ymlList.addAll(appOfList);
		// The base and app lists are merged and deduplicated by packageHandler before being split
		// by type.
		ymlList = packageHandler.removeRepeat(ymlList);
		
		// 清空endXxx列表
		clearAllEndPackages();
		
		// 分配到对应类型列表
		distributePackagesByType(ymlList);
	}
	
	/**
	 * 合并并存储配置
	 */
	private void mergeAndStoreConfigs(Map<String, Conf> noAppMap, Map<String, Conf> appMap) {
		// The app's entries override base entries with the same key, and this merged view is
		// stored before mergeNamedConfigurations changes the two maps.
		Map<String, Conf> map = new LinkedHashMap<>();
		map.putAll(noAppMap);
		map.putAll(appMap);
		data.put("yml_conf_data", map);
	}
	
	/**
	 * 处理SetInfo配置
	 */
	private void processSetConfig() {
		setInfoList.clear();
		HashSet<String> setconfSet = new HashSet<>();
		
		// Packages are walked in reversed first-of-type order, so the earliest package to declare
		// a config key owns its rules.
		for (int i = 0; i < list_dto_reverse.size(); i++) {
			List<SetInfo> list = list_dto_reverse.get(i).getPackageYmlIndex().getSetconfig();
			if (CollectionUtils.isEmpty(list)) {
				continue;
			}
			
			processSingleSetInfoList(list, setconfSet);
		}
	}
	
	/**
	 * 处理单个SetInfo列表
	 */
	private void processSingleSetInfoList(List<SetInfo> list, Set<String> confSet) {
		HashSet<String> setconf = new HashSet<>();
		
		for (SetInfo setInfo : list) {
			String config = setInfo.getConfig();
			// Keys are added to confSet only after the whole list is read, so one package may give
			// several rules for the same key, but later packages cannot add rules for that key.
			if (StringUtils.isNotBlank(config) && !confSet.contains(config)) {
				setInfoList.add(setInfo);
				setconf.add(config);
			}
		}
		
		confSet.addAll(setconf);
	}
	
	/**
	 * 合并名称相同的配置
	 */
	private void mergeNamedConfigurations(Map<String, Conf> appMap) {
		// For keys in both maps the app's Conf replaces the base one in noAppMap. LinkedHashMap
		// keeps the key in its original position, and the key is then removed from appMap, so each
		// key gets one widget.
		List<String> duplicateKeys = new ArrayList<>();
		
		for (Map.Entry<String, Conf> entry : appMap.entrySet()) {
			if (noAppMap.containsKey(entry.getKey())) {
				noAppMap.put(entry.getKey(), entry.getValue());
				duplicateKeys.add(entry.getKey());
			}
		}
		
		for (String key : duplicateKeys) {
			appMap.remove(key);
		}
	}
	
	/**
	 * 重建UI组件
	 */
	private void rebuildUIComponents(Map<String, Conf> noAppMap, Map<String, Conf> appMap) {
		// The noApp pass runs first because it disposes both kinds of config composite; the app
		// pass then adds app composites below them.
		buildComponent(noAppMap, TYPE_NO_APP);
		buildComponent(appMap, TYPE_APP);
	}
	
	/**
	 * 调整窗口大小
	 */
	private void adjustWindowSize() {
		GraphicsDevice gd = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
		// Sizes the window from the same height sum as calculateTotalHeight, but compares 350 +
		// num * 45 against 0.9 of the already reduced screen height.
		int screenHeight = (int) (gd.getDisplayMode().getHeight() * 0.9);
		int num = 0;
		
		for (Control control : container.getChildren()) {
			if (control instanceof Composite) {
				String heightText = "" + control.getData("height");
				Pattern pattern = Pattern.compile("[0-9]*");
				if (pattern.matcher(heightText).matches()) {
					num = num + Integer.parseInt(heightText);
				}
			}
		}
		
		container.setSize(800, num * 45);
		
		if (350 + num * 45 > screenHeight * 0.9) {
			getShell().setSize(800, (int) (screenHeight * 0.9));
		} else {
			getShell().setSize(800, 250 + num * 45);
		}
		
		container.layout();
	}

	private void setting() {
		// Rules run in list order. Each one applies when its condition is blank or evaluates true
		// against data, and its value text is resolved against data first.
		for (SetInfo setInfo : setInfoList) {
			try {
				if (StringUtils.isNotBlank(setInfo.getCondition())) {
					if (PackageString.toTranslationVariableToBoolean(setInfo.getCondition(), this.data)) {
						String val = PackageString.toTranslationVariableToString("" + setInfo.getValue(), this.data);
						changeConfig(setInfo.getConfig(), val);
					}
				} else {
					String val = PackageString.toTranslationVariableToString("" + setInfo.getValue(), this.data);
					changeConfig(setInfo.getConfig(), val);
				}
			} catch (Exception e) {
				// A failing rule is logged and skipped, and the remaining rules still run.
				Logging.sys(e);
				Logging.logError("Exception occurred", e, "");
			}
		}
	}

	/**
	 * 改变配置值并触发依赖配置的更新
	 */
	public void changeConfig(String config, Object value) {
		try {
			// dataDto collects the single key and value being changed, and it is later the set of
			// changed keys for dependency checks.
			Map<String, Object> dataDto = new HashMap<>();

			// 检查值是否已经是目标值，如果是则不需要改变
			if (isConfigValueUnchanged(config, value)) {
				return;
			}

			// 检查是否为全局配置
			boolean isPut = false;
			// Global configs are changed through their widget, and ControlValueUpdater reports
			// whether it stored a value in dataDto; all other keys are stored directly.
			if (isGlobalConfig(config)) {
				// 对于全局配置，需要更新对应的UI控件
				isPut = findAndUpdateControl(config, value, dataDto);
			} else {
				// 对于非全局配置，直接放入数据
				isPut = putDirectValue(dataDto, config, value);
			}

			// 如果成功更新，触发依赖配置的变化
			if (isPut) {
				// data is updated before dependents are evaluated, so their conditions and values
				// see the new value.
				data.putAll(dataDto);
				triggerDependentConfigs(dataDto);
			}
		} catch (Exception e) {
			Logging.sys(e);
		}
	}
	
	/**
	 * 检查配置值是否未发生变化
	 */
	private boolean isConfigValueUnchanged(String config, Object value) {
		if (this.data.containsKey(config) && this.data.get(config) != null) {
			if (this.data.get(config).equals(value)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 直接放入值到Map
	 */
	private boolean putDirectValue(Map<String, Object> dataDto, String config, Object value) {
		dataDto.put(config, value);
		return true;
	}
	
	/**
	 * 触发依赖配置的变化
	 */
	private void triggerDependentConfigs(Map<String, Object> dataDto) {
		for (SetInfo info : setInfoList) {
			// Each rule is checked against every changed key and is re-evaluated when it refers to
			// one of them.
			for (String key : dataDto.keySet()) {
				try {
					if (isInfoDependsOnKey(info, key)) {
						evaluateSetInfo(info);
					}
				} catch (Exception e) {
					Logging.sys(e);
				}
			}
		}
	}
	
	/**
	 * 检查SetInfo是否依赖于指定的key
	 */
	private boolean isInfoDependsOnKey(SetInfo info, String key) {
		try {
			// A rule for "b" with value "${a}+1" depends on key "a". A rule never counts as
			// depending on its own config key, which prevents direct self-triggering.
			String keyPlaceholder = "${" + key + "}";
			return !info.getConfig().equals(key)
					&& ((StringUtils.isNotBlank(info.getCondition()) && info.getCondition().contains(keyPlaceholder))
							|| (StringUtils.isNotBlank(info.getValue() + "") && (info.getValue() + "").contains(keyPlaceholder)));
		} catch (Exception e) {
			Logging.sys(e);
			return false;
		}
	}
	
	/**
	 * 评估SetInfo并应用配置变化
	 */
	private void evaluateSetInfo(SetInfo info) {
		try {
			// The value is resolved before the condition check, but it is used only when the
			// condition holds.
			String val = PackageString.toTranslationVariableToString("" + info.getValue(), this.data);
			if (shouldApplySetInfo(info)) {
				changeConfig(info.getConfig(), val);
				System.out.println(info.getConfig() + "----" + val);
			}
		} catch (Exception e) {
			Logging.sys(e);
		}
	}
	
	/**
	 * 检查SetInfo条件是否满足
	 */
	private boolean shouldApplySetInfo(SetInfo info) {
		try {
			// 如果没有条件限制，直接应用
			if (StringUtils.isBlank(info.getCondition())) {
				return true;
			}
			
			// 检查条件是否满足
			return StringUtils.isNotBlank(info.getCondition())
					&& PackageString.toTranslationVariableToBoolean(info.getCondition(), this.data);
		} catch (Exception e) {
			Logging.sys(e);
			return false;
		}
	}

	private void buildComponent(Map<String, Conf> map, String tag) {
		// 清除之前的组件
		for (Control control : container.getChildren()) {
			// The fixed sections never set the default data slot, so only config composites,
			// tagged with noApp or app, get this far.
			if (control.getData() == null) {
				continue;
			}
			
			String tipText = control.getData() + "";
			// The noApp pass removes both kinds of config composite, while the app pass removes
			// only app composites.
			if (TYPE_NO_APP.equals(tag) && (tipText.equals(TYPE_NO_APP) || tipText.equals(TYPE_APP))) {
				control.dispose();
			}
			if (TYPE_APP.equals(tag) && tipText.equals(TYPE_APP)) {
				control.dispose();
			}
		}

		// 为每个配置创建UI组件
		for (Map.Entry<String, Conf> entry : map.entrySet()) {
			Conf conf = entry.getValue();
			
			// 创建配置项容器
			Composite composite = new Composite(container, SWT.NONE);
			// Each composite carries its tag in the default data slot and its key and Conf under
			// named keys.
			composite.setData(tag);
			composite.setData("key", entry.getKey());
			composite.setData("value", conf);

			GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, true, 7, 1);
			composite.setLayoutData(gridData);
			composite.setLayout(getGridLayout(7));
			
			// 处理全局配置的可见性
			if (conf.getGlobal() != null && conf.getGlobal() == false) {
				GridData gd = (GridData) composite.getLayoutData();
				gd.exclude = !gd.exclude;
				composite.setVisible(false);
			}
			
			// 创建类型处理器映射
			Map<String, ConfigTypeHandlers.ConfigTypeHandler> handlerMap = createHandlerMap();
			
			// 根据类型处理器创建UI控件
			ConfigTypeHandlers.ConfigTypeHandler handler = handlerMap.get(conf.getType());
			// A type with no handler leaves an empty, zero-height composite in the grid.
			if (handler != null) {
				handler.handle(composite, entry, tag);
			}
			
			// 应用提示信息
			applyControlTooltips(composite, conf, tag);
		}
	}

	/**
	 * 创建配置类型处理器映射
	 */
	private Map<String, ConfigTypeHandlers.ConfigTypeHandler> createHandlerMap() {
		return ConfigTypeHandlers.createHandlerMap(this, data);
	}
	
	/**
	 * 应用提示信息
	 */
	private void applyControlTooltips(Composite composite, Conf conf, String tag) {
		// Tips go on every child except labels; hints go only on Text fields as placeholder text.
		for (Control control : composite.getChildren()) {
			// 为控件设置工具提示
			if (StringUtils.isNotBlank(conf.getTips())) {
				applyTooltip(control, conf.getTips());
			}
			
			// 为文本框设置提示信息
			if (StringUtils.isNotBlank(conf.getHints()) && control instanceof Text) {
				((Text) control).setMessage(conf.getHints());
			}
		}
	}
	
	/**
	 * 根据控件类型应用提示信息
	 */
	private void applyTooltip(Control control, String tooltipText) {
		// Each custom composite is cast to its own type so that its own setToolTipText is called;
		// any other control except a Label uses the standard method.
		if (control instanceof CascadeChoice) {
			((CascadeChoice) control).setToolTipText(tooltipText);
		} else if (control instanceof MultiButton) {
			((MultiButton) control).setToolTipText(tooltipText);
		} else if (control instanceof Multicheckbox) {
			((Multicheckbox) control).setToolTipText(tooltipText);
		} else if (control instanceof MultiChoice) {
			((MultiChoice) control).setToolTipText(tooltipText);
		} else if (control instanceof MultiRadio) {
			((MultiRadio) control).setToolTipText(tooltipText);
		} else if (control instanceof MultiSpinner) {
			((MultiSpinner) control).setToolTipText(tooltipText);
		} else if (control instanceof SwitchButton) {
			((SwitchButton) control).setToolTipText(tooltipText);
		} else if (!(control instanceof Label)) {
			control.setToolTipText(tooltipText);
		}
	}

	/**
	 * Reorders both lists to follow the order of conf.getChoices() by description and drops items
	 * that match no choice. For choices (n1,"One"),(n2,"Two") and list2 holding "Two","One", list2
	 * becomes One,Two and the result is "[n1,n2]".
	 */
	public String listSort(org.eclipse.swt.widgets.List list1, org.eclipse.swt.widgets.List list2, Conf conf) {
		List<String> listDto1 = new ArrayList<>();
		List<String> listDto2 = new ArrayList<>();
		for (int i = 0; i < conf.getChoices().size(); i++) {
			if (StringUtils.isNotBlank(conf.getChoices().get(i).getDescription())
					&& Arrays.asList(list1.getItems()).contains(conf.getChoices().get(i).getDescription())) {
				listDto1.add(conf.getChoices().get(i).getDescription());
			}
			if (StringUtils.isNotBlank(conf.getChoices().get(i).getDescription())
					&& Arrays.asList(list2.getItems()).contains(conf.getChoices().get(i).getDescription())) {
				listDto2.add(conf.getChoices().get(i).getDescription());
			}
		}
		list1.removeAll();
		for (int i = 0; i < listDto1.size(); i++) {
			list1.add(listDto1.get(i));
		}
		list2.removeAll();
		for (int i = 0; i < listDto2.size(); i++) {
			list2.add(listDto2.get(i));
		}
		StringBuilder joined = new StringBuilder();
		// Names are joined with commas and no spaces, and an empty list2 gives "[]".
		if (list2.getItems() != null && list2.getItems().length > 0) {
			List<String> listDto = Arrays.asList(list2.getItems());
			for (int i = 0; i < conf.getChoices().size(); i++) {
				if (listDto.contains(conf.getChoices().get(i).getDescription())) {
					if (joined.length() > 0) {
						joined.append("," + conf.getChoices().get(i).getName());
					} else {
						joined.append(conf.getChoices().get(i).getName());
					}
				}
			}
		}
		return "[" + joined + "]";
	}

	/**
	 * Two entries count as the same package when name, version and owner match; owner is compared
	 * as text, so two null owners both read "null" and match.
	 */
	public Boolean isRepeat(List<PackageYmlIndexDto> list, PackageYmlIndexDto ymlIndexDto) {
		for (PackageYmlIndexDto yml : list) {
			if (yml.getPackageYmlIndex().getName().equals(ymlIndexDto.getPackageYmlIndex().getName())
					&& yml.getPackageYmlIndex().getVersion().equals(ymlIndexDto.getPackageYmlIndex().getVersion())
					&& (yml.getPackageYmlIndex().getOwner() + "")
							.equals(ymlIndexDto.getPackageYmlIndex().getOwner() + "")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Packages later in the list override earlier ones with the same key, and a package with no
	 * configuration contributes nothing.
	 */
	private Map<String, Conf> getConf(List<PackageYmlIndexDto> list_of) {
		Map<String, Conf> map0 = new LinkedHashMap<>();
		for (int i = 0; i < list_of.size(); i++) {
			LinkedHashMap<String, Conf> mapConf = list_of.get(i).getPackageYmlIndex().getConfiguration();
			if (mapConf != null) {
				map0.putAll(mapConf);
			}
		}
		return map0;
	}

	private List<PackageYmlIndexDto> getApp() {
		List<PackageYmlIndexDto> appListAll = this.allPackagesList.stream().filter(e -> {
			// Starts from every app in the full index, not only those in the resolved closure.
			return e.getPackageYmlIndex().getType().equals("app");
		}).collect(Collectors.toList());
		List<PackageYmlIndexDto> app = new ArrayList<>();
		appLoop : for (PackageYmlIndexDto m : appListAll) {
			// 没有bsp/ssp/csp/sdk依赖的应用直接可用
			List<Dependencie> dependenciesList = m.getPackageYmlIndex().getDependencies();
			// The test is by substring of the dependency name, so any name containing "bsp-",
			// "ssp-", "csp-" or "sdk-" counts.
			List<Dependencie> list = dependenciesList.stream().filter(n -> {
				return n.getName().contains("bsp-") || n.getName().contains("ssp-") || n.getName().contains("csp-") || n.getName().contains("sdk-");
			}).collect(Collectors.toList());
			// An app with none of these dependencies is always listed.
			if (CollectionUtils.isEmpty(list)) {
				app.add(m);
				continue;
			}
			// 按bsp、ssp、csp、sdk的顺序，只检查首个存在的该类依赖是否与已选择的包匹配
			for (Dependencie dependencie : dependenciesList) {
				if (dependencie.getName().contains("bsp-")) {
					for (PackageYmlIndexDto yml : this.bsp) {
						if (packageHandler.isSatisfyDependencie(dependencie, yml)) {
							app.add(m);
							continue appLoop;
						}
					}
					// Only the first bsp- dependency decides, and later bsp- entries and other
					// kinds are not checked; ssp-, csp- and sdk- are looked at only when no bsp-
					// dependency exists.
					continue appLoop;
				}
			}
			for (Dependencie dependencie : dependenciesList) {
				if (dependencie.getName().contains("ssp-")) {
					for (PackageYmlIndexDto yml : this.ssp) {
						if (packageHandler.isSatisfyDependencie(dependencie, yml)) {
							app.add(m);
							continue appLoop;
						}
					}
					continue appLoop;
				}
			}
			for (Dependencie dependencie : dependenciesList) {
				if (dependencie.getName().contains("csp-")) {
					for (PackageYmlIndexDto yml : this.csp) {
						if (packageHandler.isSatisfyDependencie(dependencie, yml)) {
							app.add(m);
							continue appLoop;
						}
					}
					continue appLoop;
				}
			}
			for (Dependencie dependencie : dependenciesList) {
				if (dependencie.getName().contains("sdk-")) {
					for (PackageYmlIndexDto yml : this.sdk) {
						if (packageHandler.isSatisfyDependencie(dependencie, yml)) {
							app.add(m);
							continue appLoop;
						}
					}
					continue appLoop;
				}
			}
		}
		// Duplicates are dropped by packageHandler before the list is returned.
		return packageHandler.removeRepeat(app);
	}

	/**
	 * Derives flag keys for every choice and multicheckbox Conf and writes them into data
	 * alongside the widget values.
	 */
	public void dataByConfnNew() {
		Map<String, Conf> m = new LinkedHashMap<>();
		m.putAll(this.appMap);
		// noAppMap is added last, so it wins on any key present in both maps.
		m.putAll(this.noAppMap);
		for (Map.Entry<String, Conf> entry : m.entrySet()) {
			if (entry.getValue().getType().equals("choice")) {
				List<String> nameList = entry.getValue().getChoices().stream().map(Choices::getName)
						.collect(Collectors.toList());
				// For key "clk" with choices a and b and data clk="b", this stores clk.choices.a =
				// "0" and clk.choices.b = "1" beside the text form of the name list.
				data.put(entry.getKey() + ".choices", ArrayUtils.toString(nameList));
				for (String choiceName : nameList) {
					data.put(entry.getKey() + ".choices." + choiceName, "0");
					if (data.containsKey(entry.getKey()) && data.get(entry.getKey()).equals(choiceName)) {
						data.put(entry.getKey() + ".choices." + choiceName, "1");
					}
				}
				if (CollectionUtils.isNotEmpty(entry.getValue().getChoices())) {
					for (Choices choices : entry.getValue().getChoices()) {
						if (CollectionUtils.isNotEmpty(choices.getInfo())) {
							for (ConfigInfo2 configInfo : choices.getInfo()) {
								// Each info entry of a choice is written as
								// key.choices.name.info.infoName, whether or not that choice is
								// selected.
								data.put(entry.getKey() + ".choices." + choices.getName() + ".info."
										+ configInfo.getName(), configInfo.getValue());
							}
						}
					}
				}
			}
			if (entry.getValue().getType().equals("multicheckbox")) {
				if (CollectionUtils.isNotEmpty(entry.getValue().getChoices())) {
					List<String> nameList = entry.getValue().getChoices().stream().map(Choices::getName)
							.collect(Collectors.toList());
					data.put(entry.getKey() + ".choices", ArrayUtils.toString(nameList));
					// Unlike the choice case, the per-choice flags are written only when data
					// already holds a value for the key.
					if (data.containsKey(entry.getKey()) && data.get(entry.getKey()) != null) {
						// A stored value such as "[a, c]" has its brackets stripped and is split
						// on commas; each part is trimmed, so a and c get "1" and all other
						// choices get "0".
						String[] arr = data.get(entry.getKey()).toString().replace("[", "").replace("]", "").split(",");
						for (String choiceName : nameList) {
							data.put(entry.getKey() + ".choices." + choiceName, "0");
							for (int i = 0; i < arr.length; i++) {
								if (choiceName.equals(arr[i].trim())) {
									data.put(entry.getKey() + ".choices." + choiceName, "1");
								}
							}
						}
					}

					if (CollectionUtils.isNotEmpty(entry.getValue().getChoices())) {
						for (Choices choices : entry.getValue().getChoices()) {
							if (CollectionUtils.isNotEmpty(choices.getInfo())) {
								for (ConfigInfo2 configInfo : choices.getInfo()) {
									data.put(entry.getKey() + ".choices." + choices.getName() + ".info."
											+ configInfo.getName(), configInfo.getValue());
								}
							}
						}
					}
				}
			}
		}
	}

	public boolean isCPP() {
		// Always true.
		return true;
	}

	public IConfiguration[] getSelectedConfigurations() {
		// Uses a fixed RISC-V ELF project type id and returns all of its extension configurations.
		IProjectType projectType = ManagedBuildManager
				.getExtensionProjectType("ilg.gnumcueclipse.managedbuild.cross.riscv.target.rvelf");

		return projectType.getConfigurations();
	}

	public IConfiguration[] getSelectedConfigurations(String ProjectType) {

		IProjectType projectType = ManagedBuildManager.getExtensionProjectType(ProjectType);

		return projectType.getConfigurations();
	}

	public IToolChain getToolChain(String toolchainName) {
		// The project type id comes from the toolchain name, and the toolchain of the first
		// configuration of the resulting type is returned, with the fixed RISC-V ELF type as the
		// other branch.
		String ProjectType = ProcessToolChain.getprojectTypeID(toolchainName);
		if (ProjectType != "") {
			return getSelectedConfigurations(ProjectType)[0].getToolChain();
		} else {
			return getSelectedConfigurations()[0].getToolChain();
		}

	}

	public IToolChain getToolChain() {
		return getSelectedConfigurations()[0].getToolChain();
	}

	protected IProjectType getProjectType() {
		// The project type whose configurations getSelectedConfigurations returns.
		return ManagedBuildManager.getExtensionProjectType("ilg.gnumcueclipse.managedbuild.cross.riscv.target.rvelf");
	}

	public void convertProject(IProject project, IProgressMonitor monitor, String projectID, String typeId,
			IProjectType type) throws CoreException, BuildException {
		IConfiguration defaultCfg = null;
		// When the managed project cannot be created the method does nothing further.
		IManagedProject newManagedProject = ManagedBuildManager.createManagedProject(project, type);
		if (newManagedProject != null) {

			// Now create the configurations
			IConfiguration[] selectedConfigs = getSelectedConfigurations(typeId);
			for (int i = 0; i < selectedConfigs.length; i++) {
				IConfiguration config2 = selectedConfigs[i];
				// The random suffix keeps each new configuration id distinct from the template id
				// it was copied from.
				int id = ManagedBuildManager.getRandomNumber();
				IConfiguration newConfig = newManagedProject.createConfiguration(config2, config2.getId() + "." + id);
				newConfig.setArtifactName(newManagedProject.getDefaultArtifactName());

			}

			// Set the default one
			IConfiguration newConfigs[] = newManagedProject.getConfigurations();
			for (int i = 0; i < newConfigs.length; i++) {
				// The first supported configuration becomes the default, and the next block falls
				// back to the first one when none is supported.
				if (newConfigs[i].isSupported()) {
					defaultCfg = newConfigs[i];
					break;
				}
			}

			// Fallback to the first config
			if (defaultCfg == null && newConfigs.length > 0) {
				defaultCfg = newConfigs[0];
			}

			// Set the selected configuration
			if (defaultCfg != null) {
				ManagedBuildManager.setDefaultConfiguration(project, defaultCfg);
				ManagedBuildManager.setSelectedConfiguration(project, defaultCfg);
			}

			// Set the version for this project
			ManagedBuildManager.setNewProjectVersion(project);

			// Runs after the configurations and project version are set.
			ProjectUtils.modifyFile(project);

			return;
		}
	}

	public GridLayout getGridLayout(int num) {
		// Equal-width columns with zero margins let nested composites line up with the container's
		// seven-column grid.
		GridLayout layout = new GridLayout(num, true);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		return layout;
	}

	// 过滤类型常量
	private static final String FILTER_TYPE_CATEGORY = "category";
	private static final String FILTER_TYPE_KEYWORDS = "keywords";

	// 配置项类型常量
	private static final String TYPE_NO_APP = "noApp";

	/**
	 * 根据类型将包添加到相应列表
	 */
	private void addPackageByType(PackageYmlIndexDto yml) {
		// Deduplicates by name, version and owner through isRepeat; types outside the known
		// constants are dropped.
		String type = yml.getPackageYmlIndex().getType();
		switch (type) {
			case TYPE_CSP:
				if (!isRepeat(csp, yml)) {
					csp.add(yml);
				}
				break;
			case TYPE_SSP:
				if (!isRepeat(ssp, yml)) {
					ssp.add(yml);
				}
				break;
			case TYPE_BSP:
				if (!isRepeat(bsp, yml)) {
					bsp.add(yml);
				}
				break;
			case TYPE_OSP:
				if (!isRepeat(osp, yml)) {
					osp.add(yml);
				}
				break;
			case TYPE_APP:
				if (!isRepeat(app, yml)) {
					app.add(yml);
				}
				break;
			case TYPE_MWP:
				if (!isRepeat(mwp, yml)) {
					mwp.add(yml);
				}
				break;
			case TYPE_SDK:
				if (!isRepeat(sdk, yml)) {
					sdk.add(yml);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 清空所有end类型列表
	 */
	private void clearAllEndPackages() {
		endcsp.clear();
		endssp.clear();
		endbsp.clear();
		endosp.clear();
		endapp.clear();
		endmwp.clear();
		endsdk.clear();
	}

	/**
	 * 根据类型将包分配到endXxx列表
	 */
	private void distributePackagesByType(List<PackageYmlIndexDto> ymlList) {
		// Mirrors addPackageByType but fills the end* lists; callers must clear those lists first.
		for (PackageYmlIndexDto yml : ymlList) {
			String type = yml.getPackageYmlIndex().getType();
			switch (type) {
				case TYPE_CSP:
					if (!isRepeat(endcsp, yml)) {
						endcsp.add(yml);
					}
					break;
				case TYPE_SSP:
					if (!isRepeat(endssp, yml)) {
						endssp.add(yml);
					}
					break;
				case TYPE_BSP:
					if (!isRepeat(endbsp, yml)) {
						endbsp.add(yml);
					}
					break;
				case TYPE_OSP:
					if (!isRepeat(endosp, yml)) {
						endosp.add(yml);
					}
					break;
				case TYPE_APP:
					if (!isRepeat(endapp, yml)) {
						endapp.add(yml);
					}
					break;
				case TYPE_MWP:
					if (!isRepeat(endmwp, yml)) {
						endmwp.add(yml);
					}
					break;
				case TYPE_SDK:
					if (!isRepeat(endsdk, yml)) {
						endsdk.add(yml);
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * 从包列表中获取每种类型的第一个项目
	 */
	private List<PackageYmlIndexDto> findFirstOfEachType(List<PackageYmlIndexDto> list) {
		// Keeps the first package seen for each type, preserving the input order.
		List<PackageYmlIndexDto> result = new ArrayList<>();
		Set<String> foundTypes = new HashSet<>();
		for (PackageYmlIndexDto yml : list) {
			String type = yml.getPackageYmlIndex().getType();
			if (!foundTypes.contains(type)) {
				result.add(yml);
				foundTypes.add(type);
			}
		}
		return result;
	}

	/**
	 * 创建默认构建工具列表
	 */
	private List<BuildTools> createDefaultBuildTools() {
		List<BuildTools> defaultTools = new ArrayList<>();
		// Both defaults share the same cross prefix and differ only in name and type.
		defaultTools.add(createBuildTool("RISC-V GCC/Newlib", "riscv64-unknown-elf-", "gcc"));
		defaultTools.add(createBuildTool("RISC-V Clang/Newlib", "riscv64-unknown-elf-", "clang"));
		return defaultTools;
	}

	/**
	 * 创建单个构建工具
	 */
	private BuildTools createBuildTool(String toolchainName, String crossPrefix, String type) {
		BuildTools tool = new BuildTools();
		tool.setToolchain_name(toolchainName);
		tool.setCross_prefix(crossPrefix);
		tool.setType(type);
		return tool;
	}

	/**
	 * 格式化工具链名称显示
	 */
	private String formatToolchainName(BuildTools tool) {
		// For type "gccbe" the shown tool suffix is "gcc"; otherwise the type itself is appended,
		// so prefix "riscv64-unknown-elf-" with type clang shows "(riscv64-unknown-elf-clang)".
		if (tool.getType().equals("gccbe")) {
			return tool.getToolchain_name() + " (" + tool.getCross_prefix() + "gcc)";
		}
		return tool.getToolchain_name() + " (" + tool.getCross_prefix() + tool.getType() + ")";
	}

	/**
	 * 检查配置是否为全局配置
	 */
	private boolean isGlobalConfig(String config) {
		// A key counts as global when either map holds it with global null or true; keys in
		// neither map are not global.
		return (appMap.containsKey(config) && isConfigGlobal(appMap.get(config)))
				|| (noAppMap.containsKey(config) && isConfigGlobal(noAppMap.get(config)));
	}

	/**
	 * 判断配置是否为全局配置
	 */
	private boolean isConfigGlobal(Conf conf) {
		// A missing global flag counts as global.
		return conf.getGlobal() == null || conf.getGlobal() == true;
	}

	/**
	 * 查找并更新控制组件
	 */
	private boolean findAndUpdateControl(String config, Object value, Map<String, Object> dataDto) {
		// The matching control is looked up inside the container, and the return value tells
		// changeConfig whether dataDto was filled.
		return ControlValueUpdater.updateControlValue(container, config, value, dataDto);
	}

}
