package ro.evvono.vlogdt.r2lparser;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.ovm.fieldeditor.ClassModel;
import ro.evvono.vlogdt.model.reflection.ovm.fieldeditor.DocumentMirror;
import ro.evvono.vlogdt.model.reflection.ovm.fieldeditor.FERegistrationArea;
import ro.evvono.vlogdt.model.reflection.ovm.fieldeditor.XVMElementModel;

/**
 * Base for proposals whose replacement comes from a DocumentMirror; subclasses must set clazz
 * before display or signature methods run.
 */
public abstract class R2LFEBaseOperationProposal extends R2LFEBaseProposal {

	private static final long serialVersionUID = 1L;

	protected RfClass clazz;

	protected int replacementOffset;

	protected int replacementLength;

	protected int cursorOffset;

	protected R2LFEBaseOperationProposal(RfProject project) {
		super(project);
	}

	protected DocumentMirror getDocumentMirror(FERegistrationArea operationRA, List<XVMElementModel> fields, ClassModel clazz)
			throws BadLocationException {
		// A null field list becomes an empty list so the mirror always gets a non-null list.
		List<XVMElementModel> fieldsList = fields != null ? fields : new ArrayList<XVMElementModel>();
		List<ClassModel> classList = new ArrayList<ClassModel>();

		if (clazz != null) {
			classList.add(clazz);

			// Side effect: records the class model's RfClass on this proposal.
			this.clazz = clazz.getRfClass();
		}

		return operationRA.createDocumentMirror(fieldsList, classList, false);
	}

	protected void setReplacementValues(DocumentMirror mirror) throws BadLocationException {
		replacementString = mirror.formatText();
		replacementOffset = mirror.getStartOffset();
		replacementLength = mirror.getLength();
		// Cursor ends after the inserted text, counted from the replacement offset.
		cursorOffset = replacementString.length();
	}

	@Override
	public String getSignature(RfTypesResolver resolver) {
		return clazz.getSignature();
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.get(DVTImages.XVM_COMPONENT_INSTANCE);
	}

	public int getReplacementOffset() {
		return replacementOffset;
	}

	public int getReplacementLength() {
		return replacementLength;
	}

	public int getCursorOffset() {
		return cursorOffset;
	}

}
