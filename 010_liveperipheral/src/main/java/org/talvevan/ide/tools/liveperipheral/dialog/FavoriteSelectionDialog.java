/*
 * Lets the user type a new group name or pick an existing favorites group, excluding "Live", to
 * add one tree node to, and enables OK only when that name is acceptable. Every combo edit re-runs
 * validate(), which checks the node's path against the chosen group's stored paths and shows the
 * reason in the title area when OK is disabled. create() must finish before validate() first runs,
 * because the OK button and combo exist only after super.create(). okPressed() copies the combo
 * text into fSelection before the dialog closes, and getListId() returns that copy afterwards.
 */
package org.talvevan.ide.tools.liveperipheral.dialog;

import java.util.List;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.talvevan.ide.tools.liveperipheral.model.TreeNode;
import org.talvevan.ide.tools.liveperipheral.state.Favorites;

/**
 * An Eclipse dialog serving for user to either create a new Peripherals Group
 * Configuration (list) or select an existing one.
 * <p>
 * Storing a node to favorites means nothing more than to associate a node's
 * <i>absolute path</i> to a <i>group id</i> that describes the Group
 * Configuration it belongs to.
 * </p>
 * <p>
 * This dialog tries to provide a simple validation for user before adding a
 * node to an existing or new group.
 * </p>
 */
public class FavoriteSelectionDialog extends TitleAreaDialog
{
	private static final String SHELL_TITLE = "Add to Group";

	private static final String DIALOG_TITLE = "Create new or select an existing group to add the selected node to.";

	private static final String LBL_LIST_SELECTION = "Group name:";

	private Favorites fFavorites;

	private TreeNode fNodeToAdd;

	private Combo fComboListSelection;

	/**
	 * Null until OK is pressed, so getListId() returns null after Cancel.
	 */
	private String fSelection;

	/**
	 * @param parentShell The parent shell
	 * @param nodeToAdd The Peripheral Node describing a peripheral.
	 * @param favorites The favorites handling object.
	 */
	public FavoriteSelectionDialog(Shell parentShell, TreeNode nodeToAdd, Favorites favorites)
	{
		super(parentShell);
		fFavorites = favorites;
		fNodeToAdd = nodeToAdd;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.eclipse.jface.dialogs.TitleAreaDialog#create()
	 */
	@Override
	public void create()
	{
		super.create();
		getShell().setText(SHELL_TITLE);
		setTitle(DIALOG_TITLE);
		setMessage(""); //$NON-NLS-1$
		// Sets the OK state for the first item selected in createDialogArea, because the modify
		// listener is attached after that selection and did not fire for it.
		validate();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.eclipse.jface.dialogs.Dialog#createDialogArea(
	 * org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite dlgArea = (Composite) super.createDialogArea(parent);

		Composite baseComposite = new Composite(dlgArea, SWT.NONE);
		GridLayoutFactory.swtDefaults().numColumns(4).applyTo(baseComposite);

		GridDataFactory.fillDefaults().grab(true, false).applyTo(baseComposite);

		new Label(baseComposite, SWT.NONE).setText(LBL_LIST_SELECTION);
		fComboListSelection = new Combo(baseComposite, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).span(1, 1).applyTo(fComboListSelection);
		// filter out the reserved name "Live"
		fComboListSelection.setItems(
				fFavorites.getFavorites().keySet().stream().filter(k -> !"Live".equals(k)).toArray(String[]::new));
		// If no groups remain after filtering, the combo text stays empty and validate() disables
		// OK.
		fComboListSelection.select(0);
		fComboListSelection.addModifyListener(new ModifyListener()
		{
			@Override
			public void modifyText(ModifyEvent e)
			{
				validate();
			}
		});

		return dlgArea;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	@Override
	protected void okPressed()
	{
		fSelection = fComboListSelection.getText();
		super.okPressed();
	}

	/**
	 * @return returns the list id selected or created for node to be added to.
	 */
	public String getListId()
	{
		return fSelection;
	}

	/**
	 * This method tries to validate a potential selected or newly added
	 * Peripherals Group Configuration (names are used as group ids).
	 */
	private void validate()
	{
		Button okBtn = getButton(OK);
		boolean valid = true;

		String selectedListId = fComboListSelection.getText();
		// An empty name disables OK without setting any error message.
		if (selectedListId != null && !selectedListId.isEmpty())
		{
			List<String> selectedList = fFavorites.getFavorites(selectedListId);
			// A null list means no group has this name yet, so the name is accepted as a new group
			// with no error unless it is the reserved name.
			if (selectedList != null)
			{
				if ("Live".equals(selectedListId)) //$NON-NLS-1$
				{
					setErrorMessage("'Live' is a reserved group name. Please choose a different group name.");
					valid = false;
				}
				else if (Favorites.isFavorite(fNodeToAdd.getPath(), selectedList))
				{
					setErrorMessage("The selected node is already in this group.");
					valid = false;
				}
				else
				{
					// Looks for a stored path in the group that encloses the node's path, since
					// such a parent favorite already covers this node.
					String ancestor = Favorites.findAncestor(fNodeToAdd.getPath(), selectedList);
					if (ancestor != null)
					{
						setErrorMessage(
								"'" + fNodeToAdd.getPath() + "' is indirectly included by parent favorite '" + ancestor + "'."); //$NON-NLS-1$
						valid = false;
					}
					else
					{
						setErrorMessage(null);
					}
				}
			}
			else if ("Live".equals(selectedListId)) //$NON-NLS-1$
			{
				setErrorMessage("'Live' is a reserved group name. Please choose a different group name.");
				valid = false;
			}
			else
			{
				setErrorMessage(null);
			}
		}
		else
		{
			valid = false;
		}

		okBtn.setEnabled(valid);
	}
}
