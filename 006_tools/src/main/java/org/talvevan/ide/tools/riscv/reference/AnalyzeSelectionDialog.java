/*
 * Modal dialog that shows the items extracted from selected text as checkboxes, grouped by
 * category: instructions, CSRs, modules, addresses and register assignments. Only non-empty
 * categories get a group, and each group has Select All and Deselect All buttons. All boxes start
 * checked. Each category keeps a map from display text to checkbox and a selected list. okPressed
 * rebuilds the lists from the checkbox states, so callers should read the getters only after the
 * dialog returns OK.
 */
package org.talvevan.ide.tools.riscv.reference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.talvevan.ide.tools.riscv.reference.RiscvReferenceView.AnalyzeResult;
import org.talvevan.ide.tools.riscv.reference.RiscvReferenceView.RegisterAssignment;

/**
 * Dialog for selecting items from extracted analyze results
 * Allows user to select which instructions, CSRs, modules, etc. to keep
 */
public class AnalyzeSelectionDialog extends Dialog
{
  /**
   * Source lists, read only while the dialog area is built.
   */
  private AnalyzeResult result;
  /**
   * Filled by selectAll and by checkbox listeners while the dialog is open, then rebuilt from the
   * checkboxes in okPressed.
   */
  private List<String> selectedInstructions = new ArrayList<>();
  private List<String> selectedCsrs = new ArrayList<>();
  private List<String> selectedModules = new ArrayList<>();
  private List<String> selectedAddresses = new ArrayList<>();
  private List<RegisterAssignment> selectedRegisterAssignments = new ArrayList<>();
  
  /**
   * Keyed by displayed text. With duplicate items only the last checkbox for a text stays in the
   * map, and only mapped boxes are read on OK. Iteration order is HashMap order, not the order of
   * the result lists.
   */
  private Map<String, Button> instructionCheckboxes = new HashMap<>();
  private Map<String, Button> csrCheckboxes = new HashMap<>();
  private Map<String, Button> moduleCheckboxes = new HashMap<>();
  private Map<String, Button> addressCheckboxes = new HashMap<>();
  private Map<String, Button> registerAssignmentCheckboxes = new HashMap<>();
  
  public AnalyzeSelectionDialog(Shell parentShell, AnalyzeResult result)
  {
    super(parentShell);
    this.result = result;
  }
  
  @Override
  protected Control createDialogArea(Composite parent)
  {
    // The cast relies on JFace Dialog building its dialog area as a Composite with a GridLayout.
    Composite container = (Composite) super.createDialogArea(parent);
    GridLayout layout = (GridLayout) container.getLayout();
    layout.marginWidth = 10;
    layout.marginHeight = 10;
    
    // Title label
    Label titleLabel = new Label(container, SWT.NONE);
    titleLabel.setText("Extracted Content from Selected Text");
    titleLabel.setFont(Display.getCurrent().getSystemFont());
    GridData titleData = new GridData(SWT.FILL, SWT.CENTER, true, false);
    titleLabel.setLayoutData(titleData);
    
    // Separator
    Label separator = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);
    separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    
    // Create scrolled composite for content
    ScrolledComposite scrolledComposite = new ScrolledComposite(container, SWT.V_SCROLL | SWT.H_SCROLL);
    // Grabs all spare space in both directions so the scrolled area fills the dialog below the
    // title and separator.
    GridData scrollData = new GridData(SWT.FILL, SWT.FILL, true, true);
    scrolledComposite.setLayoutData(scrollData);
    
    Composite content = new Composite(scrolledComposite, SWT.NONE);
    GridLayout contentLayout = new GridLayout(1, false);
    contentLayout.marginWidth = 5;
    contentLayout.marginHeight = 5;
    content.setLayout(contentLayout);
    
    // Create sections for each category
    if (!result.instructions.isEmpty()) {
      createSelectionGroup(content, "Instructions", result.instructions, instructionCheckboxes, selectedInstructions);
    }
    
    if (!result.csrs.isEmpty()) {
      createSelectionGroup(content, "CSRs", result.csrs, csrCheckboxes, selectedCsrs);
    }
    
    if (!result.modules.isEmpty()) {
      createSelectionGroup(content, "iRegion Modules", result.modules, moduleCheckboxes, selectedModules);
    }
    
    if (!result.addresses.isEmpty()) {
      createSelectionGroup(content, "Hex Addresses", result.addresses, addressCheckboxes, selectedAddresses);
    }
    
    if (!result.registerAssignments.isEmpty()) {
      createRegisterAssignmentGroup(content, "Register Assignments", result.registerAssignments, registerAssignmentCheckboxes, selectedRegisterAssignments);
    }
    
    scrolledComposite.setContent(content);
    scrolledComposite.setExpandHorizontal(true);
    scrolledComposite.setExpandVertical(true);
    // On each resize the content's preferred size becomes the minimum size, so scrollbars appear
    // once the content outgrows the viewport.
    scrolledComposite.addControlListener(new ControlAdapter() {
      public void controlResized(ControlEvent e) {
        Point size = content.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        scrolledComposite.setMinSize(size);
      }
    });
    
    // Select all by default
    selectAll();
    
    return container;
  }
  
  /**
   * Two-column grid: the two buttons take the first row and the checkboxes follow two per row, so
   * 5 items give 3 more rows holding 2, 2 and 1 boxes.
   */
  private void createSelectionGroup(Composite parent, String title, List<String> items,
                                   Map<String, Button> checkboxMap, List<String> selectedList)
  {
    Group group = new Group(parent, SWT.NONE);
    group.setText(title);
    group.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
    GridLayout groupLayout = new GridLayout(2, false);
    groupLayout.marginTop = 5;
    groupLayout.marginBottom = 5;
    group.setLayout(groupLayout);
    
    // Select All / Deselect All buttons
    Button selectAllBtn = new Button(group, SWT.PUSH);
    selectAllBtn.setText("Select All");
    selectAllBtn.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
    // setSelection sends no Selection event, so these buttons change only the boxes and not
    // selectedList; okPressed later reads the boxes directly.
    selectAllBtn.addListener(SWT.Selection, e -> {
      for (Button cb : checkboxMap.values()) {
        cb.setSelection(true);
      }
    });
    
    Button deselectAllBtn = new Button(group, SWT.PUSH);
    deselectAllBtn.setText("Deselect All");
    deselectAllBtn.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
    deselectAllBtn.addListener(SWT.Selection, e -> {
      for (Button cb : checkboxMap.values()) {
        cb.setSelection(false);
      }
    });
    
    // Create checkboxes for each item
    for (String item : items) {
      Button checkbox = new Button(group, SWT.CHECK);
      checkbox.setText(item);
      checkbox.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
      // selectAll reads this value back to fill the lists.
      checkbox.setData("value", item);
      checkboxMap.put(item, checkbox);
      
      // Keeps the list in step while the user clicks; remove drops only the first equal entry.
      checkbox.addListener(SWT.Selection, e -> {
        if (checkbox.getSelection()) {
          selectedList.add(item);
        } else {
          selectedList.remove(item);
        }
      });
    }
  }
  
  /**
   * Same layout as createSelectionGroup, but each box is labelled "name = value" (an assignment
   * named a0 with value 0x10 shows "a0 = 0x10"), and it carries the RegisterAssignment object so
   * OK returns objects rather than labels.
   */
  private void createRegisterAssignmentGroup(Composite parent, String title, List<RegisterAssignment> items,
                                            Map<String, Button> checkboxMap, List<RegisterAssignment> selectedList)
  {
    Group group = new Group(parent, SWT.NONE);
    group.setText(title);
    group.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
    GridLayout groupLayout = new GridLayout(2, false);
    groupLayout.marginTop = 5;
    groupLayout.marginBottom = 5;
    group.setLayout(groupLayout);
    
    // Select All / Deselect All buttons
    Button selectAllBtn = new Button(group, SWT.PUSH);
    selectAllBtn.setText("Select All");
    selectAllBtn.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
    selectAllBtn.addListener(SWT.Selection, e -> {
      for (Button cb : checkboxMap.values()) {
        cb.setSelection(true);
      }
    });
    
    Button deselectAllBtn = new Button(group, SWT.PUSH);
    deselectAllBtn.setText("Deselect All");
    deselectAllBtn.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
    deselectAllBtn.addListener(SWT.Selection, e -> {
      for (Button cb : checkboxMap.values()) {
        cb.setSelection(false);
      }
    });
    
    // Create checkboxes for each assignment
    for (RegisterAssignment assignment : items) {
      String label = assignment.name + " = " + assignment.value;
      Button checkbox = new Button(group, SWT.CHECK);
      checkbox.setText(label);
      checkbox.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
      checkbox.setData("value", assignment);
      checkboxMap.put(label, checkbox);
      
      checkbox.addListener(SWT.Selection, e -> {
        if (checkbox.getSelection()) {
          selectedList.add(assignment);
        } else {
          selectedList.remove(assignment);
        }
      });
    }
  }
  
  /**
   * Checks every mapped box and adds its value once; the programmatic setSelection fires no
   * listener, so nothing is added twice.
   */
  private void selectAll()
  {
    for (Button cb : instructionCheckboxes.values()) {
      cb.setSelection(true);
      selectedInstructions.add((String) cb.getData("value"));
    }
    for (Button cb : csrCheckboxes.values()) {
      cb.setSelection(true);
      selectedCsrs.add((String) cb.getData("value"));
    }
    for (Button cb : moduleCheckboxes.values()) {
      cb.setSelection(true);
      selectedModules.add((String) cb.getData("value"));
    }
    for (Button cb : addressCheckboxes.values()) {
      cb.setSelection(true);
      selectedAddresses.add((String) cb.getData("value"));
    }
    for (Button cb : registerAssignmentCheckboxes.values()) {
      cb.setSelection(true);
      selectedRegisterAssignments.add((RegisterAssignment) cb.getData("value"));
    }
  }
  
  /**
   * The lists must be rebuilt before super.okPressed closes the dialog, because the checkboxes are
   * disposed after that and can no longer be read.
   */
  @Override
  protected void okPressed()
  {
    // Update selected lists before closing
    updateSelectedList(selectedInstructions, instructionCheckboxes);
    updateSelectedList(selectedCsrs, csrCheckboxes);
    updateSelectedList(selectedModules, moduleCheckboxes);
    updateSelectedList(selectedAddresses, addressCheckboxes);
    updateSelectedRegisterAssignments();
    
    super.okPressed();
  }
  
  /**
   * Adds the map key, which is the item text, for each checked box, in HashMap order.
   */
  private void updateSelectedList(List<String> selectedList, Map<String, Button> checkboxMap)
  {
    selectedList.clear();
    for (Map.Entry<String, Button> entry : checkboxMap.entrySet()) {
      if (entry.getValue().getSelection()) {
        selectedList.add(entry.getKey());
      }
    }
  }
  
  /**
   * Reads the stored object rather than the key, because the key is only the display label.
   */
  private void updateSelectedRegisterAssignments()
  {
    selectedRegisterAssignments.clear();
    for (Map.Entry<String, Button> entry : registerAssignmentCheckboxes.entrySet()) {
      if (entry.getValue().getSelection()) {
        selectedRegisterAssignments.add((RegisterAssignment) entry.getValue().getData("value"));
      }
    }
  }
  
  // Getters for selected items
  public List<String> getSelectedInstructions() {
    // Returns the internal list itself; its contents match the checkboxes only after OK.
    return selectedInstructions;
  }
  
  public List<String> getSelectedCsrs() {
    return selectedCsrs;
  }
  
  public List<String> getSelectedModules() {
    return selectedModules;
  }
  
  public List<String> getSelectedAddresses() {
    return selectedAddresses;
  }
  
  public List<RegisterAssignment> getSelectedRegisterAssignments() {
    return selectedRegisterAssignments;
  }
  
  @Override
  protected Point getInitialSize()
  {
    // Fixed starting size in pixels; content larger than this scrolls.
    return new Point(600, 500);
  }
}
