package ro.evvono.vlogdt.model.reflection.ovm.fieldeditor;

import java.util.function.BiConsumer;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

/**
 * This component encapsulates the controls used to set the field operations
 * and/or the print radix of a XVM field.
 * 
 * The 'listener' is an optional third argument to the constructor. If it is
 * null it is simply not used. If not null, it will be called with the strings
 * of the selected operations and the selected radix after any value is changed
 * by the user. Please note that if any of the values is changed using the
 * public accessors the listener will not be notified.
 */
public class FieldOperationsAndRadixComponent {

    private Button fAllOnButton;

    private Button fAllOffButton;

    private Button[] fOperationButtons;

    private Button[] fRadixButtons;

    private Button fClearButton;
    
    private BiConsumer<String, String> listener;
    
    /**
     * The two-argument constructor builds every control first, so the listener is stored only
     * after construction; nothing fires during construction because no user event can occur before
     * this assignment.
     */
    public FieldOperationsAndRadixComponent(Composite parent, FEConstants fConstants, BiConsumer<String, String> listener) {
        this(parent, fConstants);
        this.listener = listener;
        
    }
    
    /**
     * Constructor
     *
     * @param parent
     * @param fConstants
     */
    public FieldOperationsAndRadixComponent(Composite parent, FEConstants fConstants) {
        Composite bigComposite = new Composite(parent, SWT.NONE);
        
        // Two columns place the operations group and the radix group side by side.
        GridLayout gl = new GridLayout(2, false);
        GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true);

        gl.marginHeight = 0;
        gl.marginWidth = 0;
        bigComposite.setLayout(gl);
        bigComposite.setLayoutData(gd);

        createOperationsGroup(bigComposite, fConstants);
        createRadixGroup(bigComposite, fConstants);

        Dialog.applyDialogFont(bigComposite);
    }
    
    /**
     * Return the selected field operations, separated by commas
     *
     * @return
     */
    public String getSelectedOperationFields() {
        // Joins the labels of checked boxes in button order with no spaces. For example, checked
        // labels "A" and "C" give "A,C"; with nothing checked the result is the empty string.
        String selectedOperationFields = "";
        for (int i = 0; i < fOperationButtons.length; i++) {
            if (fOperationButtons[i].getSelection() == true) {
                if (selectedOperationFields.isEmpty()) {
                    selectedOperationFields = fOperationButtons[i].getText();
                } else {
                    selectedOperationFields = selectedOperationFields + "," + fOperationButtons[i].getText();
                }
            }
        }
        return selectedOperationFields;
    }

    /**
     * Return the selected radix field
     *
     * @return
     */
    public String getSelectedRadixField() {
        // Radio buttons in one composite allow a single selection, so the first selected one is
        // returned; the result is empty when none is selected, such as after Clear.
        for (int i = 0; i < fRadixButtons.length; i++) {
            if (fRadixButtons[i].getSelection() == true) {
                return fRadixButtons[i].getText();
            }
        }
        return "";
    }

    /**
     * Set the operation fields for this component.
     *
     * @param operationFields
     */
    public void setOperationsFields(String operationFields) {
        // Every checkbox is cleared first, so names absent from the string end up unselected. An
        // empty string splits to one empty token that matches no button, leaving all operations
        // off.
        this.setAllOperations(false);

        // Tokens are matched exactly against button text, so spaces around commas or unknown names
        // are ignored silently. For "a, b" only "a" matches, because the second token is " b".
        for (String operationField : operationFields.split(",")) {
            for (int j = 0; j < fOperationButtons.length; j++) {
                if (fOperationButtons[j].getText().equals(operationField)) {
                    fOperationButtons[j].setSelection(true);
                    break;
                }
            }
        }
    }

    /**
     * Set the radix field for this component.
     *
     * @param radixField
     */
    public void setRadixField(String radixField) {
        for (int i = 0; i < fRadixButtons.length; i++) {
            // Matching by exact text selects at most the buttons whose label equals the argument;
            // an unknown or empty value deselects all radio buttons, the same state the Clear
            // button produces.
            fRadixButtons[i].setSelection(fRadixButtons[i].getText().equals(radixField));
        }
    }

    public void setEnabled(boolean isEnabled) {
        for (int i = 0; i < fOperationButtons.length; i++) {
            fOperationButtons[i].setEnabled(isEnabled);
        }
        for (int i = 0; i < fRadixButtons.length; i++) {
            fRadixButtons[i].setEnabled(isEnabled);
        }

        fAllOffButton.setEnabled(isEnabled);
        fAllOnButton.setEnabled(isEnabled);
        fClearButton.setEnabled(isEnabled);
    }

    /**
     * Set the state of all field operation check-boxes
     *
     * @param isOn
     */
    private void setAllOperations(boolean isOn) {
        for (int i = 0; i < fOperationButtons.length; i++) {
            fOperationButtons[i].setSelection(isOn);
        }
    }

    /**
     * Clear all radix options.
     */
    private void clearPrintRadix() {
        for (int i = 0; i < fRadixButtons.length; i++) {
            fRadixButtons[i].setSelection(false);
        }
    }

    /**
     * Create the group for selecting field operations
     *
     * @param parent
     */
    private void createOperationsGroup(Composite parent, FEConstants fConstants) {
        Group group = new Group(parent, SWT.NONE);
        group.setText("Field Operations");
        group.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        group.setLayout(new GridLayout());

        createOperationCheckBoxes(group, fConstants);
        createOperationButtons(group);

        Dialog.applyDialogFont(group);
    }

    /**
     * Buttons for Operation group creation.
     *
     * @param parent
     */
    private void createOperationButtons(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayoutData(new GridData(GridData.FILL, SWT.BOTTOM, true, false));
        GridLayout gl = new GridLayout(2, true);
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        composite.setLayout(gl);

        fAllOnButton = new Button(composite, SWT.PUSH);
        fAllOnButton.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        fAllOnButton.setText("All on");
        fAllOnButton.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                // The selection state is changed before notification, so the listener sees the
                // updated strings.
                setAllOperations(true);
                notifyListener();
            }

            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }
        });

        fAllOffButton = new Button(composite, SWT.PUSH);
        fAllOffButton.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        fAllOffButton.setText("All off");
        fAllOffButton.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                setAllOperations(false);
                notifyListener();
            }

            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }
        });
    }

    /**
     * Check-boxes for the Operation group creation.
     *
     * @param parent
     */
    private void createOperationCheckBoxes(Composite parent, FEConstants fConstants) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        GridLayout gl = new GridLayout();
        gl.marginHeight = 0;
        gl.marginWidth = 0;

        composite.setLayout(gl);

        // The array length follows flagNames, while tooltips are read from
        // flagDescriptions at the same index, so the tooltip array must be at least as
        // long.
        fOperationButtons = new Button[fConstants.flagNames.length];

        for (int i = 0; i < fConstants.flagNames.length; i++) {
            fOperationButtons[i] = new Button(composite, SWT.CHECK);
            fOperationButtons[i].setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false));
            fOperationButtons[i].setText(fConstants.flagNames[i]);
            fOperationButtons[i].setToolTipText(FEConstants.flagDescriptions[i]);
            fOperationButtons[i].addSelectionListener(new SelectionListener() {
                public void widgetSelected(SelectionEvent e) {
                    notifyListener();
                }

                public void widgetDefaultSelected(SelectionEvent e) {
                    widgetSelected(e);
                }
            });
        }
    }

    /**
     * Create the group for selecting print radix
     *
     * @param parent
     */
    private void createRadixGroup(Composite parent, FEConstants fConstants) {
        Group group = new Group(parent, SWT.NONE);
        group.setText("Print Radix");
        group.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        group.setLayout(new GridLayout());

        createRadixCheckBoxes(group, fConstants);
        createDefaultButton(group);

        Dialog.applyDialogFont(group);
    }

    /**
     * Create the Clear group.
     *
     * @param parent
     */
    private void createDefaultButton(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout gl = new GridLayout();
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        composite.setLayout(gl);
        composite.setLayoutData(new GridData(GridData.FILL, SWT.BOTTOM, true, false));

        fClearButton = new Button(composite, SWT.PUSH);
        fClearButton.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

        fClearButton.setText("Clear");
        fClearButton.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
                // Radio buttons cannot be deselected by clicking, so this is the user's only way
                // to return to an empty radix.
                clearPrintRadix();
                notifyListener();
            }

            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }

        });
    }

    /**
     * Creates the Radix radio-buttons.
     *
     * @param parent
     */
    private void createRadixCheckBoxes(Composite parent, FEConstants fConstants) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout gl = new GridLayout();
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        composite.setLayout(gl);
        composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

        // The array length follows formatNames, and formatDescriptions is indexed in parallel,
        // so it must have at least as many entries.
        fRadixButtons = new Button[fConstants.formatNames.length];

        for (int i = 0; i < fConstants.formatNames.length; i++) {
            // SWT.RADIO buttons sharing this composite are mutually exclusive, which is why a
            // dedicated Clear button is needed to reach the state with no radix selected.
            fRadixButtons[i] = new Button(composite, SWT.RADIO);
            fRadixButtons[i].setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false));
            fRadixButtons[i].setText(fConstants.formatNames[i]);
            fRadixButtons[i].setToolTipText(FEConstants.formatDescriptions[i]);
            fRadixButtons[i].addSelectionListener(new SelectionListener() {
                public void widgetSelected(SelectionEvent e) {
                    notifyListener();
                }

                public void widgetDefaultSelected(SelectionEvent e) {
                    widgetSelected(e);
                }
            });
        }
    }
    
    /**
     * Provide the data after the selection status changed.
     */
    private void notifyListener() {
        // The listener is optional; changes made through the public setters never reach here.
        if (listener != null) {
            listener.accept(getSelectedOperationFields(), getSelectedRadixField());
        }
    }
}
