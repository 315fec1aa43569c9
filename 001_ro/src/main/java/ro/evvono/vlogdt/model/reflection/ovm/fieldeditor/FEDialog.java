/*
 * Runs a resizable dialog with two checkbox tables: a one-row table for the class and a table of
 * its fields. Checking a row registers or unregisters that element, and selecting a field lets
 * FieldOperationsAndRadixComponent edit its operations and radix, which it writes back through
 * saveElementData. setInput must come before open, because building the widgets calls
 * updateSummary, which walks both input lists; setSelection is optional and chooses the first
 * selected row. fSelection is the state that most handlers share. After each registration change,
 * the class's macro is switched between its single-line and double-line form depending on which
 * rows are checked.
 */
package ro.evvono.vlogdt.model.reflection.ovm.fieldeditor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.utils.DVTColorUtil;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.views.THViewLabelProvider;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmFactory;

@SuppressWarnings("restriction")
public class FEDialog extends TrayDialog {

	/**
	 * Field table; its check boxes mirror each model's registered flag through
	 * FieldEditorCheckStateProvider.
	 */
	private CheckboxTableViewer	fTableViewer;
	/**
	 * Class table, sized for a single row; whether it has a checked row gates the field table, its
	 * two buttons and field registration.
	 */
	private CheckboxTableViewer fClassViewer;
	private Text 				fMessageLabel;
	private Label 				fMacroLabel;
	private Button 				fFixButton;
	/**
	 * Rows of the field table; the select-all and deselect-all handlers act on every element here,
	 * while the summary counts only FieldModel entries.
	 */
	private List<XVMElementModel>	fInput;
	private List<ClassModel> 		fClassInput;	
	/**
	 * Current selection as a list; most readers use only element 0, so callers keep it at zero or
	 * one element.
	 */
	private List<XVMElementModel>	fSelection;
	private String					fClassName;
	private Label					fSummaryLabel;
	private	FEConstants				fConstants;
	private Label					fGUIFilteredIndication;
	private boolean					fHasGUIFilteredElements;
	private Button					fSelectAllFieldsButton;
	private Button					fDeselectAllFieldsButton;
	/**
	 * Holds the operation and radix boxes and calls saveElementData when they change.
	 */
	private FieldOperationsAndRadixComponent fieldOperationAndRadixComponent;
	
	
	private static class FieldEditorLabelProvider extends LabelProvider {
		@Override
		public Image getImage(Object element) 
		{
			// Builds a base icon and then wraps it in overlays, so decorations stack: port at top
			// right, array at bottom right, status at bottom left; a registered array field with
			// severity 3 ends with both the array and error overlays.
			Image result = null;
			
			// main icon
			
			if (element instanceof ClassModel) {				
				
				// An unregistered class gets the gray class icon.
				if (((ClassModel) element).isRegistered()) {
					result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_CLASS);
				} else {						
					result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_CLASS_GRAY);
				}
			} else {
				FieldModel model = (FieldModel)element;
				THViewLabelProvider.getImageForUVMField(model.getReflectField());
				result = THViewLabelProvider.getImageForUVMField(model.getReflectField());
				
				if (RfXvmFactory.isPortForXvmObject(model.getReflectField())){
					result = DVTImages.imageCache.getImage(new DecorationOverlayIcon(result, DVTImages.OVR_TLM_PORTS, IDecoration.TOP_RIGHT));
				}
				
				DataType fieldDataType = model.getReflectField().getDataType();
				if (fieldDataType != null && fieldDataType.getUnpackedDimension() != null && !fieldDataType.getUnpackedDimension().isEmpty()) {
					result = DVTImages.imageCache.getImage(new DecorationOverlayIcon(result, DVTImages.OVR_ARRAY, IDecoration.BOTTOM_RIGHT));
				}
			}
			// decoration			
			if (((XVMElementModel)element).isRegistered()) {
				switch (((XVMElementModel)element).getStatusSeverity()) {
				case 2:
					result = DVTImages.imageCache.getImage(new DecorationOverlayIcon(result, DVTImages.DESC_OVR_WARNING, IDecoration.BOTTOM_LEFT));
					break;
				case 3:
					result = DVTImages.imageCache.getImage(new DecorationOverlayIcon(result, DVTImages.DESC_OVR_ERROR, IDecoration.BOTTOM_LEFT));
					break;
				default:
					break;
				}
			}
			return result;
		}

		@Override
		public String getText(Object element) {
			// A null element or one that is not an XVMElementModel yields an empty label.
			String result = "";
			
			if (element != null && element instanceof XVMElementModel) {
				XVMElementModel xvmElement = (XVMElementModel)element;
				result += xvmElement.getSignature();				
			}
			return result;
		}
	}

	private class FieldEditorCheckStateListener implements ICheckStateListener {
		@Override
		public void checkStateChanged(CheckStateChangedEvent event) 
		{
			// Registration is applied to fSelection rather than to the event's element, so the
			// result depends on the current selection.
			updateOnRegister(event.getChecked(), false);
		}
	}

	/**
	 * Check state comes from the model, so each refresh redraws the boxes from isRegistered; rows
	 * are never grayed.
	 */
	private static class FieldEditorCheckStateProvider implements ICheckStateProvider {
		public boolean isGrayed(Object element) {
			return false;
		}

		public boolean isChecked(Object element) {
			XVMElementModel model = (XVMElementModel)element;
			if (model.isRegistered()) {
				return true;
			}
			return false;
		}
	}

	private static class FieldEditorContentProvider implements IStructuredContentProvider {
		public Object[] getElements(Object inputElement) 
		{
			// The viewer input must be a List; an empty list shows no rows.
			List<?> elements = (List<?>)inputElement;
			
			return elements.toArray();
		}
		public void dispose() { }
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) { }
	}

	public FEDialog(Shell parent, String className, FEConstants constants) 
	{
		super(parent);
		fClassName = className;
		fConstants = constants;
		// The lists are supplied later through setInput, before open.
		setHelpAvailable(false);
	}	

	public void setInput(List<XVMElementModel> input, List<ClassModel> classModel, boolean hasGUIFilteredElements) 
	{
		// Stores the caller's lists as given; registration changes made in the dialog alter the
		// models inside them.
		fClassInput = classModel;
		fInput = input;
		fHasGUIFilteredElements = hasGUIFilteredElements;
	}

	public void setSelection(XVMElementModel selection) 
	{
		// Replaces any earlier selection with a one-element list; setData later selects this
		// element in the field table.
		fSelection = new ArrayList<XVMElementModel>();
		fSelection.add(selection);
	}

	@Override
	protected void configureShell(Shell shell) 
	{
		super.configureShell(shell);
		// A prefix of "uvm" gives the title "UVM Field Editor ".
		shell.setText( fConstants.prefix.toUpperCase() + " Field Editor " );
		// Only methodology values 0 and 1 set a window icon. Other values leave the shell's default
		// icon.
		if (fConstants.methodology == 0) {
			shell.setImage( DVTImages.imageCache.getImage(DVTImages.OVM_FIELD_REGISTERED) );
		} else if (fConstants.methodology == 1) {
			shell.setImage( DVTImages.imageCache.getImage(DVTImages.UVM_FIELD_REGISTERED) );
		}
	}

	@Override
	protected boolean isResizable() 
	{
		return true;
	}

	@Override
	public int open()
	{
		// Without a class list the dialog is never created and 7 is returned instead of a dialog
		// result.
		if (fClassInput == null) {
			return 7;
		}
		return super.open();
	}
	
	@Override
	public boolean close() 
	{
		// Cancel always closes; any other close is refused, with an error naming the selected
		// field, while isValid is false.
		if (getReturnCode() == CANCEL) {
			return super.close();
		}
		if (!isValid()) {
			FEUtils.showError(getShell(), "Invalid input", "Please select at least a flag for field '" + fSelection.get(0).getName() + "'");
			return false;
		}
		return super.close();
	}

	private boolean isValid() 
	{
		// False only when exactly one element is selected and it is registered, not corrupted and
		// has no flags; a null, empty or multi-element selection counts as valid.
		return		(fSelection == null) 
				||	(fSelection.size() != 1) 
				||	(!fSelection.get(0).isRegistered()) 
				||	(fSelection.get(0).isCorrupted()) 
				||	(fSelection.get(0).hasAnyFlags());
	}

	private boolean isClassChecked() 
	{	
		// True when the class row is checked, meaning the class is registered.
		if (fClassViewer.getCheckedElements() !=null && fClassViewer.getCheckedElements().length >0){
			return true;
		}	
		return false;
		
	}
	
	private void setData() 
	{
		// Must run after all widgets exist. Setting a preset selection on the viewer notifies its
		// selection listener, which runs updateOnSelectionChange; without one, that method is
		// called directly with an empty selection so the prompt shows and the boxes are cleared.
		fClassViewer.setInput(fClassInput); 
		fTableViewer.setInput(fInput);
		if (fSelection != null) {		
			fTableViewer.setSelection(new StructuredSelection(fSelection), true);
		} else {
			updateOnSelectionChange(new StructuredSelection());
		}
		// Fields stay disabled until the class is registered.
		fTableViewer.getTable().setEnabled(isClassChecked());
		fSelectAllFieldsButton.setEnabled(isClassChecked());
		fDeselectAllFieldsButton.setEnabled(isClassChecked());
	}

	private void updateOnSelectionChange(StructuredSelection selection) 
	{	
		// Checks the outgoing selection first; if it is invalid, fSelection is kept and the error
		// is shown, though the viewer's own selection has already moved.
		if (!isValid()) {
				FEUtils.showError(getShell(), "Invalid input", "Please select at least a flag for field '" + fSelection.get(0).getName() + "'");
				return;
		}		
			fSelection = selection.toList();
						
		// An empty selection disables the boxes, shows the prompt in red (severity 3) and clears
		// the macro label.
		if (fSelection.isEmpty()) {
			enableBoxes(false);
			setMessageLabel(3, "Please select fields from the list on the left.");
			setMacroLabel(3, "");
		} else if (fSelection.size() == 1) {
			// Clearing the other table's selection keeps at most one element selected across both
			// tables.
			XVMElementModel selModel = fSelection .get(0);			
			if (selModel instanceof FieldModel){
				fClassViewer.setSelection(null);			
			} else if (selModel instanceof ClassModel) {
				fTableViewer.setSelection(null);
			}
			// Rewraps the same element as a one-element list.
			setSelection(selModel);
			// A field selected while the class is unchecked returns here, leaving the boxes and
			// labels as they were.
			if (!isClassChecked() && selModel instanceof FieldModel) {
				return;
			}
			if (selModel instanceof FieldModel) {
				// Boxes open only for a registered, non-corrupted field; a class selection always
				// closes them.
				enableBoxes(selModel.isRegistered() && !selModel.isCorrupted());
			}
			else{
				enableBoxes(false);
			}
			// The button under the macro label is enabled only when the element's status equals
			// 12.
			fFixButton.setEnabled(selModel.getStatus() == 12);
			setMessageLabel(selModel.getStatusSeverity(), selModel.getStatusMessage());
			setMacroLabel(selModel.getStatusSeverity(), selModel.getEditorMacroName());
		}
	}

	private void setMessageLabel(int severity, String message) 
	{
		// Severity 1, 2 and 3 color the message green, yellow and red; any other severity leaves
		// the previous text and color untouched.
		switch (severity) {
		case 1: 
			DVTColorUtil.INSTANCE.setBackground(fMessageLabel, DVTUiUtils.COLOR_GREEN);
			fMessageLabel.setText(message); 
			break;
		case 2: 
			DVTColorUtil.INSTANCE.setBackground(fMessageLabel, DVTUiUtils.COLOR_YELLOW);
			fMessageLabel.setText(message); 
			break;
		case 3: 
			DVTColorUtil.INSTANCE.setBackground(fMessageLabel, DVTUiUtils.COLOR_RED);
			fMessageLabel.setText(message); 
			break;
		default:
			break;
		}
	}

	private void setMacroLabel(int severity, String macroName) 
	{
		// An empty macro name takes the parent's background; otherwise the color follows severity
		// like the message, and unknown severities keep the previous color.
		fMacroLabel.setText(macroName);
		if (macroName.equals("")){
			DVTColorUtil.INSTANCE.setBackground(fMacroLabel, DVTColorUtil.INSTANCE.getBackground(fMacroLabel.getParent()));
		} else {
			switch (severity) {
				case 1: 
					DVTColorUtil.INSTANCE.setBackground(fMacroLabel, DVTUiUtils.COLOR_GREEN);
					break;
				case 2: 
					DVTColorUtil.INSTANCE.setBackground(fMacroLabel, DVTUiUtils.COLOR_YELLOW);
					break;
				case 3: 
					DVTColorUtil.INSTANCE.setBackground(fMacroLabel, DVTUiUtils.COLOR_RED);
					break;
			default:
				break;
			}
		}
	}

	public void saveElementData(String fieldsOperation, String fieldRadix) {
		// Each flag i is set exactly when its name appears among the comma-separated parts. With
		// flagNames {"A","B","C"}, "A,C" sets operations 0 and 2 and clears 1; parts are compared
		// exactly, so " C" would not match.
		List<String> fieldsOperationList = Arrays.asList(fieldsOperation.split(","));
		// Nothing is saved for an empty selection or a selected class; the registered flag is
		// copied from the field table's check box.
		if (!fSelection.isEmpty() && !(fSelection.get(0) instanceof ClassModel)) {
			fSelection.get(0).setRegistered(fTableViewer.getChecked(fSelection.get(0)));
			for (int i = 0; i < fConstants.flagNames.length; ++i) {
				fSelection.get(0).setOperation(i, fieldsOperationList.contains(fConstants.flagNames[i]));
			}
			boolean radixSet = false;
			// The radix becomes the index of the first matching format name; if none matches,
			// including an empty string, the radix is cleared.
			for (int i = 0; i < fConstants.formatNames.length; ++i) {
				if (fConstants.formatNames[i].equals(fieldRadix)) {
					fSelection.get(0).setRadix(i);
					radixSet = true;
					break;
				}
			}
			if (!radixSet) {
				fSelection.get(0).clearRadix();
			}
		}
	}

	private void updateSummary() 
	{
		// Counts only FieldModel rows, and errors and warnings only among registered ones. Five
		// fields, three registered, one of them severity 3, give "[3/5 fields registered]  [1
		// errors]  [0 warnings]".
		int total = 0, registered = 0, errors = 0, warnings = 0;
		
		for (XVMElementModel model : fInput) {
			if (!(model instanceof FieldModel)) {
				continue;
			}
			total++;
			if (model.isRegistered()) {
				registered++;
				if (model.getStatusSeverity() == 3) errors++;
				if (model.getStatusSeverity() == 2) warnings++;
			}
		}
		
		for (XVMElementModel model : fClassInput) {
			if (!(model instanceof ClassModel)) {
				continue;
			}
			model.getStatusSeverity();
		}		
		
		fSummaryLabel.setText("Class " + fClassName
							+ "  [" + registered + "/" + total + " fields registered]"
							+ "  [" + errors + " errors]"
							+ "  [" + warnings + " warnings]");
	}

	private void updateOnRegister(boolean newState, boolean fix) 
	{
		// Applies newState to each selected element. When the second argument is true, a field's
		// operations and radix are saved before performRegistration and put back afterwards.
		for (XVMElementModel model : fSelection) {
			Set<String>	operations = new HashSet<String>();
			String 		radix = "";
			
			if (fix && model instanceof FieldModel) {
				operations.addAll(((FieldModel)model).getOperations());
				radix = ((FieldModel)model).getRadix();
			}
			// A field is registered only while the class is checked; otherwise the refresh below
			// redraws its box from the unchanged model.
			if (isClassChecked() || model instanceof ClassModel){				
				model.performRegistration(newState);				
			}
			// when fixing, restore the operations and radix that re-registration cleared
			if (fix && model instanceof FieldModel) {				
				((FieldModel)model).setOperations(operations);
				((FieldModel)model).setRadix(radix);
			}		
			// Toggling the class also enables or disables the field table and its two buttons.
			if( (!fix) && (model instanceof ClassModel)) {
				fTableViewer.getTable().setEnabled(isClassChecked());
				fSelectAllFieldsButton.setEnabled(isClassChecked());
				fDeselectAllFieldsButton.setEnabled(isClassChecked());
			}
			// With one selected element, the boxes follow the new state for a field and stay
			// closed for a class.
			if (fSelection.size() == 1 && !fix) {
				if (fSelection.get(0) instanceof FieldModel) {
					enableBoxes(newState);
				}
				else {
					enableBoxes(false);
				}
			}
		}	

		// Both viewers are refreshed so the check boxes match the models.
		fClassViewer.refresh();
		fTableViewer.refresh();
			
		// Class checked and no field checked gives the single-line macro; class checked and at
		// least one field checked gives the double-line form. Otherwise the choice depends on
		// whether the class declaration has children.
		if (fClassViewer.getCheckedElements() !=null && fClassViewer.getCheckedElements().length == 1 ) {
			if (fTableViewer.getCheckedElements() !=null && fTableViewer.getCheckedElements().length ==0 ) {
				ClassModel singleClass 		= (ClassModel) fClassViewer.getCheckedElements()[0];				
				singleClass.makeSingleLineMacro();
			}
			
			else {
				
				if ((fTableViewer.getCheckedElements() !=null && fTableViewer.getCheckedElements().length >0  )) {
					ClassModel singleClass 		= (ClassModel) fClassViewer.getCheckedElements()[0];
					singleClass.makeDoubleLineMacro();
				}
			}
		} 
		else {
			// Assumes that row 0 of the class table is a ClassModel.
			ClassModel singleClass 		= (ClassModel) fClassViewer.getElementAt(0);
			if (singleClass.getRfClass().getDeclaration().getChildren() != null 
				&& !singleClass.getRfClass().getDeclaration().getChildren().isEmpty()) {
			
				singleClass.makeDoubleLineMacro();
			}
			else {
				singleClass.makeSingleLineMacro();
			}
		}
		
		// Reselects in the viewer that owns the element; this notifies its selection listener, so
		// updateOnSelectionChange refreshes the labels and boxes.
		if (!fSelection.isEmpty()) {
			
			if (fSelection.get(0) instanceof ClassModel) {
				 fClassViewer.setSelection(new StructuredSelection(fSelection));
			}else {
				fTableViewer.setSelection(new StructuredSelection(fSelection));
			}
			
		}

		updateSummary();
	}

	private void enableBoxes(boolean isEnabled) 
	{
		// Disabled boxes are still cleared, because both strings stay empty.
		String selectedFields = "";
		String selectedRadix = "";
		
		fieldOperationAndRadixComponent.setEnabled(isEnabled);
		
		// When the boxes are disabled they are still cleared, with empty operation and radix
		// strings. When enabled, they show the selected field's operations joined by commas, for
		// example operations 0 and 2 give "OP0,OP2" in flagNames order.
		if(isEnabled) {
			for (int i = 0; i < fConstants.flagNames.length; ++i) {
				if (fSelection.get(0).hasOperation(i)) {
					if (selectedFields.isEmpty()) {
						selectedFields = fConstants.flagNames[i];
					} else {
						selectedFields += "," + fConstants.flagNames[i];
					}
				}
			}
			
			// A radix index of -1 means no radix, which leaves the field empty. Any other index
			// must be within formatNames.
			if (fSelection.get(0).getRadixIndex() != -1) {
				// Requires a non-empty fSelection whenever isEnabled is true.
				selectedRadix = fConstants.formatNames[fSelection.get(0).getRadixIndex()];
			}
		}
		
		fieldOperationAndRadixComponent.setOperationsFields(selectedFields);
		fieldOperationAndRadixComponent.setRadixField(selectedRadix);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// Builds the summary, the main area and the message area in that order, then calls setData
		// last because it needs every widget; the width hint is 700 pixels.
		Composite ancestor = (Composite)super.createDialogArea(parent);
		Composite composite = new Composite(ancestor, SWT.NONE);
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		layoutData.widthHint = 700;
		composite.setLayoutData(layoutData);
		composite.setLayout(new GridLayout());
		createSummaryGroup(composite);
		createMainArea(composite);
		createMessageArea(composite);
		setData();
		return ancestor;
	}

	private void createMainArea(Composite parent) 
	{
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Two columns: the class and field groups on the left and the operations and radix
		// component on the right.
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;		
		composite.setLayout(gridLayout);
		createFieldGroup(composite);
		
		fieldOperationAndRadixComponent = 
				new FieldOperationsAndRadixComponent(composite, fConstants, this::saveElementData);
	}

	private void createMessageArea(Composite composite) 
	{
		Composite group = new Composite(composite, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(1).extendedMargins(5, 0, 5, 5).applyTo(group);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).grab(true, false).applyTo(group);
		
		// Read-only text that shows the selected element's status message in its severity color.
		fMessageLabel = new Text(group, SWT.READ_ONLY | SWT.BORDER);
		fMessageLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		DVTColorUtil.INSTANCE.setForeground(fMessageLabel, DVTUiUtils.COLOR_BLACK, true);
	}

	private void createSummaryGroup(Composite parent)
	{
		Composite labelContainer = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).extendedMargins(5, 0, 5, 5).applyTo(labelContainer);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).grab(true, false).applyTo(labelContainer);
		
		fGUIFilteredIndication = new Label(labelContainer, SWT.NONE);
		fGUIFilteredIndication.setImage(DVTImages.imageCache.getImage(DVTImages.GUI_FILTERS_ICON_MINI));
		fGUIFilteredIndication.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		fGUIFilteredIndication.setToolTipText("Content Filters matched!");
		// The filter icon is always shown but is enabled only when setInput reported filtered
		// elements.
		fGUIFilteredIndication.setEnabled(fHasGUIFilteredElements);
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(false, false).applyTo(fGUIFilteredIndication);
		
		fSummaryLabel = new Label(labelContainer, SWT.BORDER);
		fSummaryLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		DVTColorUtil.INSTANCE.setBackground(fSummaryLabel, PlatformUI.getWorkbench().getDisplay().getSystemColor(SWT.COLOR_WHITE), true);
		// Needs both input lists, which is why setInput has to run before open.
		updateSummary();
	}

	private void createFieldGroup(Composite parent) 
	{	
		Composite	fieldComposite	= new Composite(parent, SWT.NONE);
		fieldComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;		
		fieldComposite.setLayout(gridLayout);
		
		Group classGroup = new Group(fieldComposite, SWT.NONE);
		classGroup.setText("Class");		
		classGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));		
		GridLayout classGroupLayout = new GridLayout();
		classGroupLayout.verticalSpacing = 0;
		classGroup.setLayout(classGroupLayout);
		
		// Single-selection check table holding the one class row; the height hint of 25 keeps it
		// one row high.
		Table classTableViewer = new Table(classGroup, SWT.CHECK | SWT.BORDER | SWT.RESIZE | SWT.SINGLE);
		fClassViewer	= new CheckboxTableViewer(classTableViewer);
		GridData classGridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		classGridData.heightHint = 25;
		
		fClassViewer.getTable().setLayoutData(classGridData);
		GridLayout classLayout = new GridLayout(1, false);
		classLayout.marginHeight = 0;
		fClassViewer.getTable().setLayout(classLayout);
		// Both tables send selection changes to updateOnSelectionChange and check changes to
		// updateOnRegister.
		fClassViewer.addSelectionChangedListener(new ISelectionChangedListener() {				
				@Override
				public void selectionChanged(SelectionChangedEvent event) {
					updateOnSelectionChange((StructuredSelection) event.getSelection());
				}
			});
		fClassViewer.setContentProvider(new FieldEditorContentProvider());
		fClassViewer.setCheckStateProvider(new FieldEditorCheckStateProvider());
		fClassViewer.addCheckStateListener(new FieldEditorCheckStateListener());
		fClassViewer.setLabelProvider(new FieldEditorLabelProvider());

		
		Group fieldGroup = new Group(fieldComposite, SWT.NONE);
		fieldGroup.setText("Fields");
		GridData	gridData	= new GridData(SWT.FILL, SWT.FILL, true, true);
		// With a zero height hint and vertical grab, the group fills the remaining space rather
		// than growing with its row count.
		gridData.heightHint		= 0;
		fieldGroup.setLayoutData(gridData);
		GridLayout fieldGroupLayout = new GridLayout();
		fieldGroupLayout.verticalSpacing = 0;
		fieldGroup.setLayout(fieldGroupLayout);

		// The TableViewer only creates a table with scroll bars; the checkbox viewer then wraps
		// that same table.
		TableViewer tableViewer = new TableViewer(fieldGroup, SWT.SINGLE | SWT.CHECK | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		
		fTableViewer = new CheckboxTableViewer(tableViewer.getTable());
		
		fTableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		fTableViewer.getTable().setLayout(new GridLayout(2, false));
		fTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {				
				@Override
				public void selectionChanged(SelectionChangedEvent event) {
					updateOnSelectionChange((StructuredSelection) event.getSelection());
				}
			});
		fTableViewer.setContentProvider(new FieldEditorContentProvider());
		fTableViewer.setCheckStateProvider(new FieldEditorCheckStateProvider());
		fTableViewer.addCheckStateListener(new FieldEditorCheckStateListener());
		fTableViewer.setLabelProvider(new FieldEditorLabelProvider());
		
		Composite selectionComposite = new Composite(fieldGroup, SWT.NONE);
		selectionComposite.setLayoutData( new GridData(SWT.RIGHT, SWT.FILL, true, false) );
		selectionComposite.setLayout(new GridLayout(2, true));
		
		fSelectAllFieldsButton	= new Button(selectionComposite, SWT.NONE);
		fSelectAllFieldsButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false) );
		fSelectAllFieldsButton.setText("Select all");
		fSelectAllFieldsButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// Decided before registering, since the selected field is registered afterwards;
				// the boxes are only ever turned on here, never off.
				boolean enableBoxes = false;
				// the current field becomes registered, so its operation and radix boxes must be enabled
				if (!fSelection.isEmpty() && fSelection.get(0) instanceof FieldModel && !fSelection.get(0).isRegistered()) {
					enableBoxes = true; 
				}				
				// Registers every unregistered input element, whether or not the class is checked.
				for (XVMElementModel element : fInput) {
					if (!element.isRegistered()){
						element.performRegistration(true);
					}
				}
				// With the class checked, registering all fields always calls for the double-line
				// macro.
				if (fClassViewer.getCheckedElements() !=null && fClassViewer.getCheckedElements().length == 1) {
					ClassModel singleClass 		= (ClassModel) fClassViewer.getCheckedElements()[0];
					singleClass.makeDoubleLineMacro();
				} else {
					ClassModel singleClass 		= (ClassModel) fClassViewer.getElementAt(0);
					if (singleClass.getRfClass().getDeclaration().getChildren() != null 
							&& !singleClass.getRfClass().getDeclaration().getChildren().isEmpty()) {
					
						singleClass.makeDoubleLineMacro();
					} else {
						singleClass.makeSingleLineMacro();
					}
				}	
				fTableViewer.refresh();
				updateSummary();
				if (enableBoxes) {
					enableBoxes(enableBoxes);
				}
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}		
		});		
		
		fDeselectAllFieldsButton	= new Button(selectionComposite, SWT.NONE);
		fDeselectAllFieldsButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false) );
		fDeselectAllFieldsButton.setText("Deselect all");
		fDeselectAllFieldsButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// Unregisters every input element; with the class checked, the macro falls back to
				// its single-line form.
				for (XVMElementModel element : fInput) {
					if (element.isRegistered()) {
						element.performRegistration(false);
					}
				}
				if (fClassViewer.getCheckedElements() !=null && fClassViewer.getCheckedElements().length == 1) {
					ClassModel singleClass 		= (ClassModel) fClassViewer.getCheckedElements()[0];
					singleClass.makeSingleLineMacro();
				} else {
					ClassModel singleClass 		= (ClassModel) fClassViewer.getElementAt(0);
					if (singleClass.getRfClass().getDeclaration().getChildren() != null 
							&& !singleClass.getRfClass().getDeclaration().getChildren().isEmpty()) {
					
						singleClass.makeDoubleLineMacro();						
					} else {
						singleClass.makeSingleLineMacro();
					}
				}
				fTableViewer.refresh();
				updateSummary();
				// Boxes are closed when nothing is selected or a field is selected; a selected
				// class leaves them as they were.
				if (fSelection.isEmpty() || (fSelection.get(0) instanceof FieldModel)){
					enableBoxes(false);
				}
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}		
		});	
		
		createMacroLabelGroup(fieldComposite);
	}

	private void createMacroLabelGroup(Composite parent) 
	{	
		Group group = new Group(parent, SWT.NONE);
		group.setText(fConstants.prefix.toUpperCase() + " Registration Macro");
		GridData gd = new GridData( SWT.FILL, SWT.FILL, false, false);
		gd.horizontalSpan = 2;
		group.setLayoutData(gd);
		group.setLayout(new GridLayout(2, false));
		
		fMacroLabel = new Label(group, SWT.BORDER);
		fMacroLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		DVTColorUtil.INSTANCE.setForeground(fMacroLabel, DVTUiUtils.COLOR_BLACK, true);

		fFixButton = new Button(group, SWT.BORDER);		
		fFixButton.setText("Fix");
		// Stays disabled until updateOnSelectionChange finds status 12.
		fFixButton.setEnabled(false);
		
		GridData fixButtonLayoutData = new GridData(SWT.FILL, SWT.CENTER, false, false);
		fixButtonLayoutData.widthHint =100;
		
		fFixButton.setLayoutData(fixButtonLayoutData);
		
		fFixButton.addSelectionListener(new SelectionListener() {			
			public void widgetSelected(SelectionEvent e) {
				// For this push button getSelection returns false, so the element is first
				// unregistered and then registered again, with operations and radix kept across
				// both calls.
				updateOnRegister(((Button)e.getSource()).getSelection(), true);
				updateOnRegister(!((Button)e.getSource()).getSelection(), true);
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}		
		});
	}
}
