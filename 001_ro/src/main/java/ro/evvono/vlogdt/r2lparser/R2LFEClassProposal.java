/*
 * Builds a completion proposal that registers only the class with the UVM factory. The static
 * factory asks the inherited getDocumentMirror for an edit, passing null fields and the given
 * class model, then copies that edit into the replacement values.
 */
package ro.evvono.vlogdt.r2lparser;

import org.eclipse.jface.text.BadLocationException;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.ovm.fieldeditor.ClassModel;
import ro.evvono.vlogdt.model.reflection.ovm.fieldeditor.DocumentMirror;
import ro.evvono.vlogdt.model.reflection.ovm.fieldeditor.FERegistrationArea;

public class R2LFEClassProposal extends R2LFEBaseOperationProposal {

	private static final long serialVersionUID = 1L;

	private static final String DISPLAY_FORMAT = "Register class '%s'";
	private static final String DESCRIPTION_FORMAT = "Register class '%s' with the UVM factory";

	private R2LFEClassProposal(RfProject project) {
		super(project);
	}

	/**
	 * Returns null when the mirror is null or when a BadLocationException occurs; the exception is
	 * logged first.
	 */
	public static R2LFEClassProposal createProposal(FERegistrationArea operationRA, ClassModel clazz) {
		R2LFEClassProposal instance = new R2LFEClassProposal(operationRA.getProject());

		try {
			DocumentMirror mirror = instance.getDocumentMirror(operationRA, null, clazz);
			if (mirror == null) {
				return null;
			}

			instance.setReplacementValues(mirror);

			return instance;

		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	/**
	 * Both strings format the name held in the inherited clazz field into their fixed templates.
	 */
	@Override
	public String getDisplayString() {
		return String.format(DISPLAY_FORMAT, clazz.getName());
	}

	@Override
	public String getDescription() {
		return String.format(DESCRIPTION_FORMAT, clazz.getName());
	}

}
