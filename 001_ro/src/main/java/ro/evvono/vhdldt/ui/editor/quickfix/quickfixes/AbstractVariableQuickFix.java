/*
 * Abstract base for variable quick fixes that hands its marker and text viewer to the base quick
 * fix and gives subclasses three fixed category names.
 */
package ro.evvono.vhdldt.ui.editor.quickfix.quickfixes;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.ITextViewer;

public abstract class AbstractVariableQuickFix extends BaseAbstractQuickFix {
	/**
	 * These protected constants are visible only to this package and its subclasses.
	 */
	protected static final String TYPE_NAME_CATEGORY = "typeName";
	protected static final String DIRECTION_CATEGORY = "direction";
	protected static final String INITIAL_VALUE_CATEGORY = "initialValue";
	
	protected AbstractVariableQuickFix(IMarker marker, ITextViewer viewer) {
		super(marker, viewer);
	}
}
