/*
 * Carries a request to refresh an inspect view, adding a target file URI with an offset and a list
 * of editor contents to the shared base event. Most constructors pass their arguments straight to
 * the base class, which fixes the event type, payload, language and project. The diagram and
 * bit-field constructors also fill in the URI and offset, and the bit-field one derives them from
 * a register block's named element. Equality adds the editor contents to the base comparison,
 * while the URI and offset play no part in it.
 */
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
    private String fileUri;
    private int offset;
    private List<InspectViewEditorContent> editorContents;

    /**
     * The bit-field model brings no project of its own, so the project is taken from the
     * language-server manager.
     */
    public InspectViewUpdateEvent(BitFieldModel payload) {
        super(payload);
        project = LSManager.INSTANCE.getIProject();
    }

    public InspectViewUpdateEvent(Collection<FSMTransition> fsmTransitions, Collection<InspectViewGoToInfo> goToInfos,
            IProject project, LanguageKind lang, InspectViewUpdateEventCommon.TYPE type) {
        super(fsmTransitions, goToInfos, project, lang, type);
    }

    public InspectViewUpdateEvent(Collection<InspectViewGoToInfo> goToInfos, IProject project, LanguageKind lang,
            InspectViewUpdateEventCommon.TYPE type) {
        super(goToInfos, project, lang, type);
    }

    public InspectViewUpdateEvent(IDVTElementWrapper selectionWrapper, SelectionChangedEvent selectionEvent) {
        super(selectionWrapper, selectionEvent);
    }

    public InspectViewUpdateEvent(IFile file, InspectViewUpdateEventCommon.TYPE type, int index) {
        super(file, type, index);
    }

    public InspectViewUpdateEvent(IFile file, InspectViewUpdateEventCommon.TYPE type) {
        super(file, type);
    }

    public InspectViewUpdateEvent(IFolder payLoad) {
        super(payLoad);
    }

    public InspectViewUpdateEvent(IProject payLoad) {
        super(payLoad);
    }

    public InspectViewUpdateEvent(Map<String, Object> payLoad, IProject project, boolean prMarker) {
        super(payLoad, project, prMarker);
    }

    public InspectViewUpdateEvent(Object payload, LanguageKind lang, int index, String label, IProject project,
            TYPE type) {
        super(payload, lang, index, label, project, type);
    }

    /**
     * The base gives this payload the BROWSER_DIAGRAM type with no project, and the caller
     * supplies the file location directly.
     */
    public InspectViewUpdateEvent(JavascriptDiagramPayload payload, String fileUri, int offset) {
        super(payload);
        this.fileUri = fileUri;
        this.offset = offset;
    }

    /**
     * Delegates to the single-model constructor for payload and project, then records the
     * selection that triggered the event.
     */
    public InspectViewUpdateEvent(BitFieldModel model, IXXVMRegBlock regBlock, SelectionChangedEvent event) {
        this(model);
        this.selection = event;
        // Each missing link in the chain of register block, named element, resource and location
        // stops here, leaving fileUri null and offset 0. Otherwise the URI is built from the
        // resource's OS path and the offset is the element's own offset.
        if (regBlock == null) {
            return;
        }
        IRfNamedElement rfElement = regBlock.getNamedElement();
        if (rfElement == null) {
            return;
        }
        IResource resource = rfElement.getFileAdapter();
        if (resource == null) {
            return;
        }
        IPath path = resource.getLocation();
        if (path == null) {
            return;
        }
        this.fileUri = LSUtils.INSTANCE.convertFilePathToFileURI(path.toOSString());
        this.offset = rfElement.getOffset();
    }

    public String getFileUri() {
        return fileUri;
    }

    public void setFileUri(String fileUri) {
        this.fileUri = fileUri;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public List<InspectViewEditorContent> getEditorContents() {
        return editorContents;
    }

    public void setEditorContents(List<InspectViewEditorContent> editorContents) {
        this.editorContents = editorContents;
    }

    /**
     * Only base fields are hashed; because equals also requires the base to be equal, equal events
     * still produce the same hash.
     */
    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof InspectViewUpdateEvent == false) {
            return false;
        }
        InspectViewUpdateEvent other = (InspectViewUpdateEvent) obj;

        // Editor contents must both be null or be equal lists, compared element by element in
        // order, before the base comparison runs.
        if (this.editorContents == null && other.getEditorContents() != null
                || (this.editorContents != null && !this.editorContents.equals(other.getEditorContents()))) {
            return false;
        }
        return super.equals(obj);
    }

	/**
	 * Kept separately from fileUri and editorContents; neither uri nor contents takes part in
	 * equals or hashCode.
	 */
	private String uri;

	private List<InspectViewEditorContent> contents;

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public List<InspectViewEditorContent> getContents() {
		return contents;
	}

	public void setContents(List<InspectViewEditorContent> contents) {
		this.contents = contents;
	}
}
