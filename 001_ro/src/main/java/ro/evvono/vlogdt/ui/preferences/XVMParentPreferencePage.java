package ro.evvono.vlogdt.ui.preferences;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

import ro.evvono.vlogdt.core.VlogPlugin;
import ro.evvono.vlogdt.model.reflection.ovm.fieldeditor.FEConstants;
import ro.evvono.vlogdt.model.reflection.ovm.fieldeditor.FieldOperationsAndRadixComponent;

/**
 * Field editor operation & radix preferences page parent.
 * 
 */
public abstract class XVMParentPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
	/**
	 * Field operations component.
	 */
	private FieldOperationsAndRadixComponent fieldOperationsAndRadixComponent;
	
	/**
	 * Field editor constants.
	 */
	private FEConstants fConstants;
	
	/**
	 * Methodology the preferences of this page belong to
	 */
	private int methodology;
	
	/**
	 * Constructor. Initialize the methodology of this page
	 */
	public XVMParentPreferencePage(int methodology) {		
		// Use the vlogdt core plugin preference store
		setPreferenceStore(VlogPlugin.getInstance().getPreferenceStore());
		// Set methodology
		this.methodology = methodology;
	}

	/**
	 * default method
	 * @param workbench
	 */
	public void init(IWorkbench workbench) {
		
	}

	/** 
	 * Create page contents 
	 * */
	protected Control createContents(Composite parent) {
		// Initialize information
		initializeDialogUnits(parent);
		// The same store is fetched again in performDefaults and performOk rather than through
		// getPreferenceStore.
		IPreferenceStore preferenceStore = VlogPlugin.getInstance().getPreferenceStore();
		// Constants depend on the methodology passed to the constructor, so each subclass page
		// shows its own set.
		fConstants = FEConstants.forMethodology( this.methodology );
		
		// Create field operations component
		fieldOperationsAndRadixComponent = new FieldOperationsAndRadixComponent(parent, fConstants);
		// Operations and radix are kept under separate per-methodology preference names and loaded
		// into the component independently.
		fieldOperationsAndRadixComponent.setOperationsFields(PrefConst.getFieldOperations(preferenceStore,this.methodology));
		fieldOperationsAndRadixComponent.setRadixField(PrefConst.getFieldRadix(preferenceStore, this.methodology));
		
		// Returns the parent rather than a new composite, so the component's controls sit directly
		// in the page area.
		return parent;
	}
	
	/** {@inheritDoc} */
	protected void performDefaults() {
		// The store entries are reset first so that the component is refreshed from the restored
		// defaults.
		super.performDefaults();
		// Set default values to the preference store
		IPreferenceStore preferenceStore = VlogPlugin.getInstance().getPreferenceStore();
		// Resetting writes to the store immediately, even if the dialog is later cancelled.
		preferenceStore.setToDefault( PrefConst.getFieldOperationsKey(this.methodology) );
		preferenceStore.setToDefault( PrefConst.getFieldRadixKey(this.methodology) );
		// Set default values to the page and refresh visual components
		fieldOperationsAndRadixComponent.setOperationsFields( PrefConst.getFieldOperations(preferenceStore,this.methodology) );
		// Assumes createContents already ran; otherwise the component field is still null.
		fieldOperationsAndRadixComponent.setRadixField( PrefConst.getFieldRadix(preferenceStore,this.methodology) );
	}
	
	/** 
	 * Stores the values of the controls back to the preference store.
	 * 
	 * @see org.eclipse.jface.preference.IPreferencePage#performOk()
	 */
	public boolean performOk() {
		// Get preference store
		IPreferenceStore preferenceStore = VlogPlugin.getInstance().getPreferenceStore();
		// Store the two values
		preferenceStore.setValue( PrefConst.getFieldOperationsKey(this.methodology), fieldOperationsAndRadixComponent.getSelectedOperationFields());
		// Both values are taken from the component's current selection, so whatever the user chose
		// replaces the stored operations and radix for this methodology.
		preferenceStore.setValue( PrefConst.getFieldRadixKey(this.methodology), fieldOperationsAndRadixComponent.getSelectedRadixField());
		// Save changes and return
		return super.performOk();		
	}
}
