/*
 * Builds a completion proposal that registers every given field of a class with the UVM factory,
 * but not the class itself. The static factory asks the inherited getDocumentMirror for an edit
 * over the fields, passing null for the class model. It copies the result into the replacement
 * values and keeps the RfClass only to name it in the strings.
 */
package ro.evvono.vlogdt.r2lparser;

import java.util.List;

import org.eclipse.jface.text.BadLocationException;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.ovm.fieldeditor.DocumentMirror;
import ro.evvono.vlogdt.model.reflection.ovm.fieldeditor.FERegistrationArea;
import ro.evvono.vlogdt.model.reflection.ovm.fieldeditor.XVMElementModel;

public class R2LFEAllFieldsProposal extends R2LFEBaseOperationProposal {

	private static final long serialVersionUID = 1L;

	private static final String DISPLAY_FORMAT = "Register all fields of class '%s'";
	private static final String DESCRIPTION_FORMAT = "Register all fields of class '%s' with the UVM factory";

	private R2LFEAllFieldsProposal(RfProject project) {
		super(project);
	}

	/**
	 * Yields null if the mirror is null or a BadLocationException is thrown, which is logged; the
	 * class arrives as an RfClass, so it is stored as is.
	 */
	public static R2LFEAllFieldsProposal createProposal(FERegistrationArea operationRA, List<? extends XVMElementModel> fields,
			RfClass clazz) {
		R2LFEAllFieldsProposal instance = new R2LFEAllFieldsProposal(operationRA.getProject());

		try {
			DocumentMirror mirror = instance.getDocumentMirror(operationRA, fields, null);
			if (mirror == null) {
				return null;
			}

			instance.setReplacementValues(mirror);

			instance.clazz = clazz;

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
