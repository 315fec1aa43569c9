/*
 * Shared base for the add-port quick fixes. initWizardInput takes the direction from the first
 * IHid element that is one of the container's local ports, and defaults it to "in". The type is
 * looked up from the def element. createTextChange runs the add-port algorithm and keeps only the
 * inserts that fall in the current file strictly inside the target's declaration, combining them
 * into one MultiTextEdit.
 */
package ro.evvono.vhdldt.ui.editor.quickfix.quickfixes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.link.LinkedModeModel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.MultiTextEdit;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.refactor.DVTTextFileChange;
import ro.evvono.dvt.ui.refactor.connect.TextChange;
import ro.evvono.vhdldt.model.reflection.RfPort;
import ro.evvono.vhdldt.ui.editor.quickfix.util.VhdlQuickFixUtil;
import ro.evvono.vhdldt.ui.refactor.VhdlTextFileChange;
import ro.evvono.vhdldt.ui.refactor.addport.VhdlRefactorAddPortAlgorithm;
import ro.evvono.vhdldt.ui.refactor.designelement.VhdlRefactorAddWizardInput;

public abstract class AddPortQuickFixCommon extends BaseAddQuickFix {

	/**
	 * IHid set whose elements getPortDirection checks against the container's local ports.
	 */
	protected Set<IHid> hids;
	/**
	 * Filled in initWizardInput; getPortDirection calls contains on it, so it must be non-null
	 * before that call.
	 */
	protected Collection<? extends IRfPortElement> localPorts;

	protected AddPortQuickFixCommon(IMarker proposalMarker, ITextViewer editor, IRfInstanceElement instanceElement, Set<IHid> hids, IRfDesignElement designElement,
			IRfDesignElement containerElement) {
		super(proposalMarker, editor);
		this.instanceElement = instanceElement;
		this.hids = hids;
		this.designElement = designElement;
		this.containerElement = containerElement;

		this.names = new LinkedHashSet<String>();
		this.linkedModel = new LinkedModeModel();
		this.linkedRegions = new ArrayList<>();
		this.parameters = new ArrayList<>();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected DVTTextFileChange createTextChange() throws Exception {
		textChange = new VhdlTextFileChange(file.getProjectRelativePath().toOSString(), file);
		textChange.setEdit(new MultiTextEdit());

		List<TextChange> changes = collectChanges(wizardInput.getName(), wizardInput.getMode(), wizardInput.getType());
		// A null list means the algorithm reported no inputs, and createTextChange returns null.
		if (changes == null) {
			return null;
		}

		for(TextChange change : changes) {
			InsertEdit addEdits = new InsertEdit(change.offset, change.text);
			textChange.addEdit(addEdits);
		}

		return textChange;
	}

	private List<TextChange> collectChanges(String portName, String portDirection, String portDataType) {
		List<TextChange> changes = new ArrayList<>();

		VhdlRefactorAddPortAlgorithm algorithm = new VhdlRefactorAddPortAlgorithm(wizardInput, project);

		Set connectElements = algorithm.getInputs();
		if (connectElements == null) {
			return null;
		}

		for(Iterator iterator = algorithm.createTextChanges(connectElements, new NullProgressMonitor()).iterator(); iterator.hasNext();) {
			TextChange change = (TextChange) iterator.next();
			IFile changeFile = change.file;

			// Edits for other files, or with no file, are dropped, as are all edits when the
			// design element has no declaration.
			if (changeFile != null && changeFile.equals(file)) {
				IRfDefElement declaration = designElement.getDeclaration();

				// only edits strictly inside the target's declaration are kept
				if (declaration != null) {
					// The bounds are exclusive: for a declaration spanning 100 to 400, an edit at
					// 100 or 400 is dropped and one at 101 is kept.
					if ((change.offset > declaration.getStartOffset()) && (change.offset < declaration.getEndOffset())) {
						changes.add(change);
					}
				}
			}
		}

		return changes;
	}

	/**
	 * Returns the direction of the first element in hids that is both a port and one of
	 * localPorts, or "in" when none matches. For a non-local port followed by a local port with
	 * direction "out", the result is "out".
	 */
	protected String getPortDirection() {
		String portDirection = "in";
		IRfNamedElement modulePort = null;

		for(IHid hid : hids) {
			modulePort = hid.getElement();

			if (modulePort == null) {
				continue;
			}

			if (modulePort instanceof IRfPortElement) {
				if (localPorts.contains(modulePort)) {
					// The cast requires every matching local port to be an RfPort.
					RfPort item = (RfPort) modulePort;
					portDirection = item.getDirection();
					// A matching port with a null or empty direction yields "in" and still ends
					// the search.
					if (portDirection == null || portDirection.isEmpty()) {
						portDirection = "in";
					}

					break;
				}
			}
		}
		return portDirection;
	}

	@Override
	public void initWizardInput() {
		String portName = sourcePath;
		String portDirection = "in";

		// The direction lookup runs only when the container has local ports; otherwise the
		// direction stays "in".
		localPorts = containerElement.getLocalPorts();
		if (localPorts != null && !localPorts.isEmpty()) {
			portDirection = getPortDirection();
		}

		String portDataType = VhdlQuickFixUtil.getInstance().getTypeName(defElement.getNamedElement(), sourcePath);

		// Direction and type are recorded in that order, and the LinkedHashSet drops a repeated
		// value.
		names.add(portDirection);
		names.add(portDataType);

		// Description starts empty; unlike the generic fix, no default value is passed.
		wizardInput = new VhdlRefactorAddWizardInput(designElement, portName, portDirection, portDataType, "");
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.get(DVTImages.OUTLINE_INOUT_PORT);
	}

	@Override
	public String getDisplayString() {
		return "Add port '" + sourcePath + "' to '" + designElement.getName() + "'";
	}

	@Override
	public String getQuickFixCategory() {
		return "QuickFixCategory_" + this.toString();
	}

	@Override
	protected void setFinished(boolean finished) {
		// Stores the flag in hasMultipleDeclarations, which the subclass's isEnabled and
		// finishChange read.
		this.hasMultipleDeclarations = finished;
	}

}
