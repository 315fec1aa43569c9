/*
 * Builds and runs the wizard page for changing a Verilog function's signature: a method-name field
 * on top and an Arguments tab below holding an editable parameter table with Add, Remove, Up and
 * Down buttons. The table rows and the parameter models held by
 * VlogRefactorChangeMethodSignatureInfo are kept in step by index, so each button handler edits
 * both and then calls updateAndValidate. updateAndValidate copies the name into the refactor info,
 * refreshes which buttons are enabled, and turns the shared validation result into a page warning
 * or error. The page begins incomplete and is only marked complete by a validation pass.
 */
package ro.evvono.vlogdt.ui.refactor.changesignature;

import java.util.HashMap;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.ltk.ui.refactoring.RefactoringWizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.refactor.rename.DVTRenamePreferencesPage;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameRefactorInfo;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.ui.editor.utils.VlogRefactorChangeMethodSignatureUtils;
import ro.evvono.vlogdt.ui.editor.utils.VlogRefactorChangeMethodSignatureUtilsCommon;

public class VlogRefactorChangeMethodSignatureWizardPage extends DVTRenamePreferencesPage {

	private static final String ARGUMENTS = "Arguments";

	private static final String DOWN = "Down";

	private static final String UP = "Up";

	private static final String REMOVE = "Remove";

	private static final String ADD = "Add";

	private static final String METHOD_NAME = "Method name:";

	private static final String VALUE_EXPLANATION = "* - the value of new actual arguments to be used in existing function calls";

	/**
	 * Sizes both the header array and the column loops, so it must match the length of
	 * COLUMN_HEADERS.
	 */
	private final int COLUMN_COUNT = 3;

	private final String COLUMN_HEADERS[] = { "Type", "Name", "Value*" };

	private Text fMethodNameText;

	private Table fParametersTable;

	private Composite mainPanel;

	/**
	 * Keyed by button label, so handleButtonActivation and setEnableButtons can only find buttons
	 * registered under ADD, REMOVE, UP or DOWN.
	 */
	private HashMap<String, Button> buttons = new HashMap<>();

	public VlogRefactorChangeMethodSignatureWizardPage(String recipePageTitle, DVTRenameRefactorInfo ri,
			DVTEditor editorMain) {
		super(recipePageTitle, ri, editorMain);
	}

	@Override
	public void createControl(Composite parent) {
		mainPanel = new Composite(parent, SWT.NONE);
		GridLayout generalLayout = new GridLayout(1, false);
		mainPanel.setLayout(generalLayout);

		Composite topComponent = new Composite(mainPanel, SWT.NONE);
		// Each setControl call replaces the page control, so only the final call with mainPanel
		// counts.
		setControl(topComponent);
		topComponent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

		Composite midComponent = new Composite(mainPanel, SWT.NONE);
		setControl(midComponent);
		midComponent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		GridLayout topLayout = new GridLayout(2, false);
		topComponent.setLayout(topLayout);

		GridLayout midLayout = new GridLayout(1, true);
		midComponent.setLayout(midLayout);

		createTopComponent(topComponent);
		createMidComponent(midComponent);

		// Completion stays off until an edit triggers updateAndValidate and the validation does
		// not report an error.
		setPageComplete(false);
		setControl(mainPanel);
	}

	/**
	 * Narrows the inherited info to the change-signature type and yields null for any other kind
	 * of info, which is why every caller here returns early on null.
	 */
	@Override
	public VlogRefactorChangeMethodSignatureInfo getRefactorInfo() {
		DVTRenameRefactorInfo refactorInfo = super.getRefactorInfo();

		if (!(refactorInfo instanceof VlogRefactorChangeMethodSignatureInfo)) {
			return null;
		}

		return (VlogRefactorChangeMethodSignatureInfo) refactorInfo;
	}

	private void createMidComponent(Composite midComponent) {
		TabFolder tabs = new TabFolder(midComponent, SWT.NONE);
		tabs.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		TabItem parametersTabItem = new TabItem(tabs, SWT.NONE);
		parametersTabItem.setText(ARGUMENTS);
		Composite parametersTabComponent = createParametersTabComponent(tabs, parametersTabItem);
		createParametersTable(parametersTabComponent);
		createParameterControlComponent(parametersTabComponent);
		createValueExplanationLabel(midComponent);
	}

	private void createValueExplanationLabel(Composite component) {
		Label explanationLabel = new Label(component, SWT.NONE);
		explanationLabel.setText(VALUE_EXPLANATION);
	}

	private void createParameterControlComponent(Composite parametersTabComponent) {
		Composite parametersControlsComponent = new Composite(parametersTabComponent, SWT.NONE);
		parametersControlsComponent.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, false, false, 1, 1));
		parametersControlsComponent.setLayout(new GridLayout(1, true));

		addParameterControlButton(parametersControlsComponent, ADD, event -> handleAdd());
		// addParameterControlButton creates each button disabled. Add is switched on here and
		// never touched again, while the other three follow the selection.
		buttons.get(ADD).setEnabled(true);
		addParameterControlButton(parametersControlsComponent, REMOVE, event -> handleRemove());
		addParameterControlButton(parametersControlsComponent, UP, event -> handleUp());
		addParameterControlButton(parametersControlsComponent, DOWN, event -> handleDown());
		// Runs only after all four buttons are in the map, because setEnableButtons looks up
		// REMOVE, UP and DOWN without null checks.
		handleButtonActivation();
	}

	private void addParameterControlButton(Composite parametersControlsComponent, String buttonText,
			Listener buttonListener) {
		Button addParamButton = new Button(parametersControlsComponent, SWT.PUSH);
		addParamButton.setEnabled(false);
		addParamButton.setText(buttonText);
		addParamButton.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, true, 1, 1));
		addParamButton.addListener(SWT.Selection, buttonListener);

		buttons.put(buttonText, addParamButton);
	}

	private void createParametersTable(Composite parametersTabComponent) {
		fParametersTable = new Table(parametersTabComponent,
				SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);

		fParametersTable.setHeaderVisible(true);
		fParametersTable.setTopIndex(25);
		fParametersTable.setLinesVisible(true);
		fParametersTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		for (int i = 0; i < COLUMN_COUNT; i++) {
			TableColumn column = new TableColumn(fParametersTable, SWT.NONE);
			column.setText(COLUMN_HEADERS[i]);
		}

		// Without change-signature info, the table keeps its headers but gets no rows and no
		// selection listener.
		VlogRefactorChangeMethodSignatureInfo refactorInfo = getRefactorInfo();
		if (refactorInfo == null) {
			return;
		}

		fParametersTable.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Routes single clicks and default selection (double-click or Enter) to the same
				// button refresh.
				widgetDefaultSelected(e);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				VlogRefactorChangeMethodSignatureWizardPage.this.handleButtonActivation();
			}
		});

		// Rows are built in model order, which sets up the invariant that row i matches
		// getParameterModel(i) for the move and remove handlers.
		for (VlogRefactorChangeMethodSignatureParameterModel param : refactorInfo.getOriginalParameterModels()) {
			TableItem item = new TableItem(fParametersTable, SWT.NONE);
			item.setText(0, param.getType());
			item.setText(1, param.getName());
			// An empty default value is shown as a dash.
			item.setText(2, param.getDefaultValue().equals("") ? "-" : param.getDefaultValue());
			item.addListener(SWT.KeyUp, event -> updateAndValidate());
		}

		packTableColumns();
		if (fParametersTable.getItemCount() > 0) {
			// Selecting the first row means Remove and Down are available right away when the page
			// opens with parameters.
			fParametersTable.select(0);
		}
	}

	private void packTableColumns() {
		for (int i = 0; i < COLUMN_COUNT; i++) {
			TableColumn column = fParametersTable.getColumn(i);
			column.pack();
			// pack() fits the column to its header and cells, and the extra 30 pixels leave
			// padding.
			column.setWidth(column.getWidth() + 30);
		}
	}

	private Composite createParametersTabComponent(TabFolder tabs, TabItem parametersTabItem) {
		Composite parametersTabComponent = new Composite(tabs, SWT.NONE);
		setControl(parametersTabComponent);
		parametersTabComponent.setBounds(parametersTabItem.getBounds());
		parametersTabComponent.setLayout(new GridLayout(2, false));
		parametersTabItem.setControl(parametersTabComponent);
		parametersTabItem.setToolTipText(ARGUMENTS);
		return parametersTabComponent;
	}

	/**
	 * Clearing the error message is a side effect of every call, including the button-state
	 * refreshes made on each table selection. Returns false for an empty table or when nothing is
	 * selected (index -1).
	 */
	private boolean performInitialCheck(int itemCount, int tableIndex) {
		setErrorMessage(null);

		if (itemCount == 0) {
			return false;
		}

		if (tableIndex == -1) {
			return false;
		}

		return true;
	}

	private void handleDown() {
		final int itemCount = fParametersTable.getItemCount();
		final int tableIndex = fParametersTable.getSelectionIndex();

		if (!performInitialCheck(itemCount, tableIndex)) {
			return;
		}

		VlogRefactorChangeMethodSignatureInfo refactorInfo = getRefactorInfo();
		if (refactorInfo == null) {
			return;
		}

		// This relies on row i matching getParameterModel(i). Both neighbours must exist, so Down on
		// the last row does nothing.
		VlogRefactorChangeMethodSignatureParameterModel firstParamModel = refactorInfo.getParameterModel(tableIndex);
		if (firstParamModel == null) {
			return;
		}
		VlogRefactorChangeMethodSignatureParameterModel secondParamModel = refactorInfo.getParameterModel(tableIndex + 1);
		if (secondParamModel == null) {
			return;
		}
		// The table rows and the reordered flags are only touched once both slots report a
		// successful set.
		boolean firstSet = refactorInfo.setParameterModel(tableIndex, secondParamModel);
		boolean secondSet = refactorInfo.setParameterModel(tableIndex + 1, firstParamModel);

		if (!firstSet || !secondSet) {
			return;
		}

		// firstParamModel now sits at tableIndex + 1. Example: a parameter declared at index 2
		// moved from row 1 to row 2 gives 2 != 2, so the flag is cleared because it is back at its
		// declared place.
		firstParamModel.setReordered(firstParamModel.getDeclarationIndex() != tableIndex + 1);
		secondParamModel.setReordered(secondParamModel.getDeclarationIndex() != tableIndex);

		TableItem[] items = fParametersTable.getItems();
		for (int i = 0; i < COLUMN_COUNT; i++) {
			// Swaps the two rows column by column through a temporary, so the table mirrors the
			// model swap.
			String nextString = items[tableIndex + 1].getText(i);

			items[tableIndex + 1].setText(i, items[tableIndex].getText(i));
			items[tableIndex].setText(i, nextString);
		}

		// The selection follows the moved parameter, so pressing Down again keeps moving the same
		// one.
		fParametersTable.setSelection(tableIndex + 1);
		updateAndValidate();
	}

	private void handleUp() {
		final int itemCount = fParametersTable.getItemCount();
		final int tableIndex = fParametersTable.getSelectionIndex();

		if (!performInitialCheck(itemCount, tableIndex)) {
			return;
		}

		VlogRefactorChangeMethodSignatureInfo refactorInfo = getRefactorInfo();
		if (refactorInfo == null) {
			return;
		}

		// Mirror of handleDown using row tableIndex - 1. On row 0 the index -1 lookup must yield
		// null to stop the move; normally Up is already disabled there.
		VlogRefactorChangeMethodSignatureParameterModel firstParamModel = refactorInfo.getParameterModel(tableIndex);
		if (firstParamModel == null) {
			return;
		}
		VlogRefactorChangeMethodSignatureParameterModel secondParamModel = refactorInfo.getParameterModel(tableIndex - 1);
		if (secondParamModel == null) {
			return;
		}
		boolean firstSet = refactorInfo.setParameterModel(tableIndex, secondParamModel);
		boolean secondSet = refactorInfo.setParameterModel(tableIndex - 1, firstParamModel);

		if (!firstSet || !secondSet) {
			return;
		}

		// Example: a parameter declared at 0 moved from row 1 to row 0 gives 0 != 0, so it is no
		// longer marked reordered.
		firstParamModel.setReordered(firstParamModel.getDeclarationIndex() != tableIndex - 1);
		secondParamModel.setReordered(secondParamModel.getDeclarationIndex() != tableIndex);

		TableItem[] items = fParametersTable.getItems();
		for (int i = 0; i < COLUMN_COUNT; i++) {
			String prevString = items[tableIndex - 1].getText(i);

			items[tableIndex - 1].setText(i, items[tableIndex].getText(i));
			items[tableIndex].setText(i, prevString);
		}

		fParametersTable.setSelection(tableIndex - 1);
		updateAndValidate();
	}

	private void handleRemove() {
		final int itemCount = fParametersTable.getItemCount();
		final int tableIndex = fParametersTable.getSelectionIndex();

		if (!performInitialCheck(itemCount, tableIndex)) {
			return;
		}

		VlogRefactorChangeMethodSignatureInfo refactorInfo = getRefactorInfo();
		if (refactorInfo == null) {
			return;
		}

		// The row is removed before the model is marked deleted. getParameterModel(tableIndex) still
		// finds this parameter, because it is not flagged yet.
		fParametersTable.remove(tableIndex);

		VlogRefactorChangeMethodSignatureParameterModel nonDeleted = refactorInfo.getParameterModel(tableIndex);
		if (nonDeleted == null) {
			return;
		}
		// The parameter model stays in the info's list, flagged as deleted, so later index lookups
		// see one fewer parameter, matching the shortened table.
		nonDeleted.setDeleted(true);

		// Select the desired item
		if (fParametersTable.getItemCount() == 0) {
			updateAndValidate();
			return;
		}

		if (tableIndex == 0) {
			fParametersTable.setSelection(0);
			updateAndValidate();
			return;
		}

		// After a removal the row above becomes selected. Example: removing row 2 of 4 selects row
		// 1, while removing row 0 keeps row 0, which is the former second row.
		fParametersTable.setSelection(tableIndex - 1);
		updateAndValidate();
	}

	private void handleAdd() {
		VlogRefactorChangeMethodSignatureParameterDialog parameterDialog = new VlogRefactorChangeMethodSignatureParameterDialog(
				getShell());

		int status = parameterDialog.open();
		// The data is read before the status check, but it is only used when the dialog closes
		// with OK.
		VlogRefactorChangeMethodSignatureParameterModel param = parameterDialog.getParameterData();

		if (status != Window.OK) {
			return;
		}

		final TableItem item = new TableItem(fParametersTable, SWT.NONE);
		item.setText(0, param.getType());
		item.setText(1, param.getName());
		// The raw default value is shown here, with no dash substitution as in the initial rows.
		item.setText(2, param.getDefaultValue());
		packTableColumns();
		// With declaration index -1, the reorder checks in handleUp and handleDown always mark
		// this parameter reordered, since no row index equals -1.
		param.setDeclarationIndex(-1);
		fParametersTable.select(fParametersTable.getItemCount() - 1);

		VlogRefactorChangeMethodSignatureInfo refactorInfo = getRefactorInfo();
		if (refactorInfo == null) {
			return;
		}
		// The model is appended to match the row just added at the end of the table, which keeps
		// row i aligned with model i.
		refactorInfo.getParameterModels().add(param);
		updateAndValidate();
	}

	private void createTopComponent(Composite topComponent) {
		createMethodNameLabel(topComponent);
		createMethodNameText(topComponent);
	}

	private void createMethodNameLabel(Composite topComponent) {
		Label methodNameLabel = new Label(topComponent, SWT.NONE);
		methodNameLabel.setText(METHOD_NAME);
		methodNameLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
	}

	private void createMethodNameText(Composite topComponent) {
		VlogRefactorChangeMethodSignatureInfo refactorInfo = getRefactorInfo();
		if (refactorInfo == null) {
			return;
		}

		// The name field is only created for RfFunction elements; otherwise fMethodNameText stays
		// null.
		IRfNamedElement namedElement = getRefactorInfo().getElement();
		if (!(namedElement instanceof RfFunction)) {
			return;
		}

		RfFunction function = (RfFunction) namedElement;

		fMethodNameText = new Text(topComponent, SWT.BORDER);
		fMethodNameText.setEnabled(function.getFunctionKind() != 2);
		fMethodNameText.setText(refactorInfo.getName());
		fMethodNameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		// Each edit of the name pushes it into the search text and revalidates at once.
		fMethodNameText.addModifyListener(e -> {
			refactorInfo.setSearchText(fMethodNameText.getText());
			updateAndValidate();
		});
	}

	/**
	 * Reports whether the table has rows and a selected row, using the same rules as the button
	 * handlers.
	 */
	private boolean checkIfParamsSelected() {
		final int itemCount = fParametersTable.getItemCount();
		final int tableIndex = fParametersTable.getSelectionIndex();

		if (!performInitialCheck(itemCount, tableIndex)) {
			return false;
		}

		return true;
	}

	private void setEnableButtons(boolean isEnabled) {
		buttons.get(REMOVE).setEnabled(isEnabled);
		buttons.get(UP).setEnabled(isEnabled);
		buttons.get(DOWN).setEnabled(isEnabled);
	}

	@Override
	protected void updateAndValidate() {
		IWizard wizard = getWizard();

		if (!(wizard instanceof RefactoringWizard)) {
			return;
		}

		RefactoringWizard refactoringWizard = (RefactoringWizard) wizard;
		// The help button is turned off on every validation pass.
		refactoringWizard.setHelpAvailable(false);

		String methodTextValue = fMethodNameText.getText();

		VlogRefactorChangeMethodSignatureInfo refactorInfo = getRefactorInfo();
		if (refactorInfo == null) {
			return;
		}

		refactorInfo.setSearchText(methodTextValue);

		handleButtonActivation();

		// Resets to an optimistic state before validating: no messages, page complete, and no
		// forced preview. A valid result leaves it that way.
		setMessage(null);
		setErrorMessage(null);
		setPageComplete(true);
		refactoringWizard.setForcePreviewReview(false);

		VlogRefactorChangeMethodSignatureUtilsCommon.ChangeMethodSignatureWizardState validation = VlogRefactorChangeMethodSignatureUtils.INSTANCE
				.validateRename(methodTextValue, refactorInfo);

		if (validation.isValid()) {
			return;
		}

		String message = validation.getMessage();
		int messageType = validation.getSeverity();

		switch (messageType) {
		// A warning keeps the page completable but forces the user through the preview before
		// finishing.
		case IMessageProvider.WARNING:
			setMessage(message, IMessageProvider.WARNING);
			refactoringWizard.setForcePreviewReview(true);
			return;
		// An error blocks completion until a later edit validates cleanly.
		case IMessageProvider.ERROR:
			setErrorMessage(message);
			setPageComplete(false);
			return;
		// Any other severity leaves the page complete with no message shown.
		default:
		}
	}

	private void handleButtonActivation() {
		// Starts with all three buttons enabled and then switches them off rule by rule. Example:
		// with 3 rows and row 2 selected, Remove and Up stay on and Down goes off. With 1 row,
		// only Remove stays on.
		setEnableButtons(true);
		if (!checkIfParamsSelected()) {
			setEnableButtons(false);
		}

		final int selectionIndex = fParametersTable.getSelectionIndex();
		final int itemCount = fParametersTable.getItemCount();

		if (itemCount < 2) {
			buttons.get(UP).setEnabled(false);
			buttons.get(DOWN).setEnabled(false);
		}

		if (selectionIndex == 0) {
			buttons.get(UP).setEnabled(false);
		}

		// With an empty table, both the selection index and itemCount - 1 are -1, so Down is
		// disabled here as well.
		if (selectionIndex == itemCount - 1) {
			buttons.get(DOWN).setEnabled(false);
		}
	}

}
