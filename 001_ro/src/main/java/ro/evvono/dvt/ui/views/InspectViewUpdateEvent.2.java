package ro.evvono.dvt.ui.views;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.SelectionChangedEvent;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.bitfield.BitFieldModel;
import ro.evvono.dvt.diagrams.fsm.model.FSMTransition;
import ro.evvono.dvt.diagrams.javascript.JavascriptDiagramPayload;
import ro.evvono.dvt.interpreter.IXXVMRegBlock;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.extendedDataTypes.InspectViewEditorContent;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

public class InspectViewUpdateEvent extends InspectViewUpdateEventCommon {

	private String uri;
	private int offset;
	private List<InspectViewEditorContent> contents;

	public InspectViewUpdateEvent(BitFieldModel bitField) {
		super(bitField);
		// Bit-field events take their project from the language server manager instead of a caller
		// argument.
		this.project = LSManager.INSTANCE.getIProject();
	}

	public InspectViewUpdateEvent(Collection<FSMTransition> transitions, Collection<InspectViewGoToInfo> allPaths, IProject project, LanguageKind lang, TYPE type) {
		super(transitions, allPaths, project, lang, type);
	}

	public InspectViewUpdateEvent(Collection<InspectViewGoToInfo> allPaths, IProject project, LanguageKind lang, TYPE type) {
		super(allPaths, project, lang, type);
	}

	public InspectViewUpdateEvent(IDVTElementWrapper lastSelectedWrapper, SelectionChangedEvent selectionEvent) {
		super(lastSelectedWrapper, selectionEvent);
	}

	public InspectViewUpdateEvent(IFile currentSelectedFile, TYPE type, int id) {
		super(currentSelectedFile, type, id);
	}

	public InspectViewUpdateEvent(IFile currentSelectedFile, TYPE type) {
		super(currentSelectedFile, type);
	}

	public InspectViewUpdateEvent(IFolder currentSelectedFolder) {
		super(currentSelectedFolder);
	}

	public InspectViewUpdateEvent(IProject currentSelectedProject) {
		super(currentSelectedProject);
	}

	public InspectViewUpdateEvent(Map<String, Object> compDefinedParams, IProject selectedProject, boolean isModifyComponent) {
		super(compDefinedParams, selectedProject, isModifyComponent);
	}

	public InspectViewUpdateEvent(Object element, LanguageKind lang, int bitWidth, String fileName, IProject project,
			TYPE jsonObjectUpdate) {
		super(element, lang, bitWidth, fileName, project, jsonObjectUpdate);
	}

	public InspectViewUpdateEvent(JavascriptDiagramPayload root, String uri, int index) {
		super(root);
		this.uri = uri;
		offset = index;
	}

	/**
	 * Constructor
	 * 
	 * @param model
	 * @param selectedItem
	 * @param event
	 */
	public InspectViewUpdateEvent(BitFieldModel model, IXXVMRegBlock selectedItem, SelectionChangedEvent event) {
		// Builds on the bit-field constructor, then fills uri and offset from the selected
		// register block's source file. Each null along the way stops early and leaves uri null
		// and offset 0.
		this(model);
		selectionEvent = event;
		if (selectedItem == null) return;

		IRfNamedElement selectedElement = selectedItem.getRfElement();
		if (selectedElement == null) return;

		IResource file = selectedElement.getFileAdapter();
		if (file == null) return;

		IPath location = file.getLocation();
		if (location == null) return;

		// The OS path is converted to a file URI.
		this.uri = LSUtils.INSTANCE.convertFilePathToFileURI(location.toOSString());
		this.offset = selectedElement.getOffset();

	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public List<InspectViewEditorContent> getContents() {
		return contents;
	}

	public void setContents(List<InspectViewEditorContent> contents) {
		this.contents = contents;
	}

	@Override
	public int hashCode() {
		// Hashing is delegated to the superclass, so contents do not affect it. That stays
		// consistent with equals, which only adds a contents check.
		return super.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof InspectViewUpdateEvent) {
			InspectViewUpdateEvent other = (InspectViewUpdateEvent) obj;
			// True only when obj is this very instance, so equals holds only for identity. The
			// contents comparison and the superclass call run only then.
			if (other == obj) {
				if ((contents == null && other.getContents() != null) || (contents != null && !contents.equals(other.getContents()))) {
					return false;
				}
				return super.equals(obj);
			}
		}
		return false;
	}

}
