/*
 * Builds a completion proposal that registers a class and all its fields with the UVM factory. The
 * static factory asks the inherited getDocumentMirror for an edit covering both the field list and
 * the class model. It copies that edit into the replacement values and records the class so the
 * display and description strings can name it.
 */
package ro.evvono.vlogdt.r2lparser;

import java.util.List;

import org.eclipse.jface.text.BadLocationException;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.ovm.fieldeditor.ClassModel;
import ro.evvono.vlogdt.model.reflection.ovm.fieldeditor.DocumentMirror;
import ro.evvono.vlogdt.model.reflection.ovm.fieldeditor.FERegistrationArea;
import ro.evvono.vlogdt.model.reflection.ovm.fieldeditor.XVMElementModel;

public class R2LFEAllFieldsAndClassProposal extends R2LFEBaseOperationProposal {

	private static final long serialVersionUID = 1L;

	private static final String DISPLAY_FORMAT = "Register class '%s' and all its fields";
	private static final String DESCRIPTION_FORMAT = "Register class '%s' and all its fields with the UVM factory";

	private R2LFEAllFieldsAndClassProposal(RfProject project) {
		super(project);
	}

	/**
	 * Returns null when no mirror can be built, or when building it throws a BadLocationException,
	 * which is logged; callers must check for null before offering the proposal.
	 */
	public static R2LFEAllFieldsAndClassProposal createProposal(FERegistrationArea operationRA, List<? extends XVMElementModel> fields,
			ClassModel clazz) {
		R2LFEAllFieldsAndClassProposal instance = new R2LFEAllFieldsAndClassProposal(operationRA.getProject());

		try {
			DocumentMirror mirror = instance.getDocumentMirror(operationRA, fields, clazz);
			if (mirror == null) {
				return null;
			}

			instance.setReplacementValues(mirror);

			// Unwraps the reflection class from the model, because the two string getters read its
			// name.
			instance.clazz = clazz.getRfClass();

			return instance;

		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	@Override
	public String getDisplayString() {
		return String.format(DISPLAY_FORMAT, clazz.getName());
	}

	@Override
	public String getDescription() {
		return String.format(DESCRIPTION_FORMAT, clazz.getName());
	}

}
