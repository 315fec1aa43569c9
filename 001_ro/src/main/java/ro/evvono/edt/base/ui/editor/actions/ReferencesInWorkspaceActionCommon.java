/*
 * Supplies the shared base for the reference actions, adding a static mapping from a
 * reflection-model element kind to the integer search-type constant passed to the query provider.
 */
package ro.evvono.edt.base.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.ui.search.BaseReferencesInWorkspaceAction;
import ro.evvono.edt.base.model.reflection.RfArg;
import ro.evvono.edt.base.model.reflection.RfEnum;
import ro.evvono.edt.base.model.reflection.RfEvent;
import ro.evvono.edt.base.model.reflection.RfField;
import ro.evvono.edt.base.model.reflection.RfMacro;
import ro.evvono.edt.base.model.reflection.RfMethod;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfType;
import ro.evvono.edt.base.model.reflection.RfVar;

/**
 * Common base for the actions used to find the references of the currently selected/hovered element.
 */
public class ReferencesInWorkspaceActionCommon extends BaseReferencesInWorkspaceAction {

	public ReferencesInWorkspaceActionCommon(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
	}
	
	/**
	 * The instanceof checks run in order, so an element that matches several of these types gets
	 * the constant of the first match. A null element, or one of any unlisted kind, falls through
	 * to 9.
	 */
	public static int getSearchTypeConstant(RfNamedElement elem) {
		if (elem instanceof RfType) {
			return 0;
		} else if (elem instanceof RfEvent) {
			return 3;
		} else if (elem instanceof RfMacro) {
			return 5;
		} else if (elem instanceof RfField) {
			return 2;
		} else if (elem instanceof RfMethod) {
			return 1;
		} else if (elem instanceof RfArg) {
			return 11;
		} else if (elem instanceof RfVar) {
			return 10;
		} else if (elem instanceof RfEnum) {
			return 12;
		} else if (elem instanceof RfStruct) {
			return 13;
		} else {
			// any other element
			return 9;
		}
	}

}
