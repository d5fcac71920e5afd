/*
 * Command handler that takes the text selected in the active workbench part and passes it to the
 * RISC-V reference view for analysis. It looks for text in three ways, in order: the part's
 * selection provider as an ITextSelection, then the part's Control adapter searched recursively
 * for a StyledText, then a fixed list of field names read by reflection for a StyledText or
 * SourceViewer. A missing or blank selection shows an information dialog listing the supported
 * input. Otherwise the view is opened and given the trimmed text later on the UI thread, and any
 * failure is reported in an error dialog.
 */
package org.talvevan.ide.tools.riscv.reference;

import java.lang.reflect.Field;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Handler for analyzing RISC-V instructions from selected text
 */
public class AnalyzeInstructionsHandler extends AbstractHandler
{
  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException
  {
    IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
    // The active part is used rather than only the active editor, so text selected in a view can
    // be analyzed too.
    IWorkbenchPart part = window.getActivePage().getActivePart();
    
    // With no active part the command returns quietly, without a message.
    if (part == null) {
      return null;
    }
    
    String selectedText = getSelectedText(part);
    
    // Null means every lookup failed; a selection of only whitespace is treated the same way.
    if (selectedText == null || selectedText.trim().isEmpty()) {
      MessageDialog.openInformation(
        Display.getDefault().getActiveShell(),
        "RISC-V Analyze Instructions",
        "Please select text containing RISC-V instructions to analyze.\n\n" +
        "Supported content:\n" +
        "- Hex machine code: 00000033, 0x00000033, 0x80000000: 00000033\n" +
        "- Assembly mnemonics: add, lw, jal, csrs, ..."
      );
      return null;
    }
    
    String text = selectedText.trim();
    // The analysis is queued with asyncExec so execute returns at once; exceptions from the view
    // are caught inside the runnable because the handler has already returned by the time it runs.
    Display.getDefault().asyncExec(() -> {
      try {
        RiscvReferenceView view = getRiscvReferenceView();
        if (view == null) {
          MessageDialog.openError(getShell(), "RISC-V Analyze Instructions", "Cannot open RISC-V Reference view.");
          return;
        }
        view.analyzeInstructionText(text);
      } catch (Exception ex) {
        MessageDialog.openError(getShell(), "RISC-V Analyze Instructions Error", "Error analyzing instructions: " + ex.getMessage());
      }
    });
    return null;
  }
  
  /**
   * showView opens or activates the view by its id; a part of another type, or any exception,
   * gives null, which the caller reports as "Cannot open".
   */
  private RiscvReferenceView getRiscvReferenceView()
  {
    try {
      IWorkbenchPage page = PlatformUI.getWorkbench()
          .getActiveWorkbenchWindow()
          .getActivePage();
      IViewPart viewPart = page.showView("org.talvevan.ide.tools.riscv.reference.view");
      if (viewPart instanceof RiscvReferenceView) {
        return (RiscvReferenceView) viewPart;
      }
    } catch (Exception ex) {
      // Ignore
    }
    return null;
  }
  
  /**
   * Returns the untrimmed text from the first method that yields non-blank text; each method's
   * exceptions are swallowed so the next one is still tried.
   */
  private String getSelectedText(IWorkbenchPart part)
  {
    try {
      // Try to get selection from the part
      ISelectionProvider provider = part.getSite().getSelectionProvider();
      if (provider != null) {
        ISelection selection = provider.getSelection();
        if (selection instanceof ITextSelection) {
          String text = ((ITextSelection) selection).getText();
          // A provider selection of only whitespace falls through to the widget search instead of
          // ending the lookup.
          if (text != null && !text.trim().isEmpty()) {
            return text;
          }
        }
      }
    } catch (Exception ex) {
      // Ignore
    }
    
    // Try alternative method - get text from widget
    try {
      String text = getSelectedTextFromWidget(part);
      if (text != null && !text.trim().isEmpty()) {
        return text;
      }
    } catch (Exception ex) {
      // Ignore
    }
    
    return null;
  }
  
  /**
   * Try to get selected text from various widget types
   */
  private String getSelectedTextFromWidget(IWorkbenchPart part)
  {
    // Try to get text widget via adapter
    try {
      // The adapter result may be the part's top control; findSelectedTextInControl walks its
      // children.
      Control control = part.getAdapter(Control.class);
      if (control != null) {
        String text = findSelectedTextInControl(control);
        if (text != null && !text.isEmpty()) {
          return text;
        }
      }
    } catch (Exception e) {
      // Ignore
    }
    
    // Try reflection for common text widget fields
    String[] widgetFields = {"styledText", "fTextWidget", "textWidget", "viewer", "fViewer", "sourceViewer"};
    // getDeclaredField only sees fields declared on the part's own class, so a matching field
    // inherited from a superclass throws NoSuchFieldException and the next name is tried.
    for (String fieldName : widgetFields) {
      try {
        Field field = part.getClass().getDeclaredField(fieldName);
        // Needed to read private fields; fields holding values that are neither StyledText nor
        // SourceViewer are ignored.
        field.setAccessible(true);
        Object widget = field.get(part);
        if (widget instanceof StyledText) {
          String text = ((StyledText) widget).getSelectionText();
          if (text != null && !text.isEmpty()) {
            return text;
          }
        } else if (widget instanceof SourceViewer) {
          SourceViewer sourceViewer = (SourceViewer) widget;
          StyledText textWidget = sourceViewer.getTextWidget();
          if (textWidget != null) {
            String text = textWidget.getSelectionText();
            if (text != null && !text.isEmpty()) {
              return text;
            }
          }
        }
      } catch (NoSuchFieldException e) {
        // Field not found, try next
      } catch (Exception e) {
        // Other error, try next
      }
    }
    
    return null;
  }
  
  /**
   * Recursively search for selected text in control hierarchy
   */
  private String findSelectedTextInControl(Control control)
  {
    // Depth-first search where the first non-empty StyledText selection wins; a StyledText with an
    // empty selection is still searched further, because StyledText is a Composite.
    if (control instanceof StyledText) {
      String text = ((StyledText) control).getSelectionText();
      if (!text.isEmpty()) {
        return text;
      }
    }
    
    // Check children if it's a composite
    if (control instanceof Composite) {
      Composite composite = (Composite) control;
      for (Control child : composite.getChildren()) {
        String text = findSelectedTextInControl(child);
        if (text != null && !text.isEmpty()) {
          return text;
        }
      }
    }
    
    return null;
  }
  
  /**
   * Looked up at call time, so the async runnable gets whichever shell is active when it runs.
   */
  private Shell getShell()
  {
    return Display.getDefault().getActiveShell();
  }
}
