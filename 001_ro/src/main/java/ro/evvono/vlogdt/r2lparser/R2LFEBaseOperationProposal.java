/*
 * Subclasses call getDocumentMirror to have a registration area build a mirror from type and class
 * models, then pass that mirror to setReplacementValues to record the text and range to replace.
 * getDocumentMirror also sets clazz when a class model is given, and getSignature reads that
 * field.
 */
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
 * Base for proposals whose replacement comes from a DocumentMirror over a registration area,
 * recording where and how much text to replace. Subclasses must set clazz before display or
 * signature methods run.
 */
public abstract class R2LFEBaseOperationProposal extends R2LFEBaseProposal {

	private static final long serialVersionUID = 1L;

	protected int replacementOffset;
	protected int replacementLength;
	protected int cursorOffset;
	protected RfClass clazz;

	protected R2LFEBaseOperationProposal(RfProject project) {
		super(project);
	}

	/**
	 * A null tm becomes an empty list, and copying into a new ArrayList lets the wildcard list be
	 * passed as List<XVMElementModel>.
	 */
	protected DocumentMirror getDocumentMirror(FERegistrationArea area, List<? extends XVMElementModel> tm, ClassModel cm) throws BadLocationException {
		List<XVMElementModel> typeModels = null;
		
		if (tm != null) {
			typeModels = new ArrayList<>(tm);
		}
		else {
			typeModels = new ArrayList<>();
		}
		
		List<ClassModel> classModels = new ArrayList<>();
		if (cm != null) {
			classModels.add(cm);
			// clazz changes only when cm is non-null; otherwise it keeps its earlier value, and
			// getSignature throws NullPointerException while it is still null.
			clazz = cm.getRfClass();
		}

		return area.buildMirror( typeModels, classModels, false);
	}

	protected void setReplacementValues(DocumentMirror fm) throws BadLocationException {
		replacementString = fm.getFormattedText();
		replacementOffset = fm.getStartOffset();
		replacementLength = fm.getLength();
		// The cursor offset is the formatted text's length, so a 12-character replacement gives
		// 12, its end counted from the start of the text.
		cursorOffset = replacementString.length();
	}

	@Override
	public String getSignature(RfTypesResolver tr) {
		return clazz.getSignature();
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.XVM_COMPONENT_INSTANCE);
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
