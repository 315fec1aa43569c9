/*
 * Helpers for the MSDL language's quick views: comparators for tree views, a numeric element-type
 * code, and builders for UpdateViewEvent objects tagged LanguageKind.MSDL. The instance methods
 * turn an element into such an event and send it to a view by ID through ViewsUtils, wrapped with
 * the project in a ViewDataContainer and a DVTViewEvent. getElementAtExactCursor resolves the
 * element under the active editor's cursor, and openVerificationHierarchyForElementAtCursor starts
 * from that element. Static members need no instance; getInstance2 creates the shared instance
 * lazily.
 */
package ro.evvono.msdldt.model.reflection.views;

import java.util.Comparator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.views.DVTQuickViewersUtil;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.views.DVTViewEvent;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.UpdateViewEvent;
import ro.evvono.dvt.ui.views.ViewDataContainer;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.VHViewMessages;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.VHViewUtils;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.VerificationHierarchyView;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.msdldt.model.reflection.BlockKind;
import ro.evvono.msdldt.model.reflection.IRfClassType;
import ro.evvono.msdldt.model.reflection.RfBlock;
import ro.evvono.msdldt.model.reflection.RfEnumType;
import ro.evvono.msdldt.model.reflection.RfKind;
import ro.evvono.msdldt.model.reflection.RfLibrary;
import ro.evvono.msdldt.model.reflection.RfMethod;
import ro.evvono.msdldt.model.reflection.RfNamedElement;
import ro.evvono.msdldt.model.reflection.RfManager;
import ro.evvono.msdldt.model.reflection.RfPackage;
import ro.evvono.msdldt.model.reflection.RfProject;
import ro.evvono.msdldt.model.reflection.RfScopeUtil;
import ro.evvono.msdldt.model.reflection.RfStruct;
import ro.evvono.msdldt.model.reflection.util.RfNameTypeScopeHelper;
import ro.evvono.msdldt.model.reflection.util.RfUtils;

public class MSDLQuickViewersUtil extends DVTQuickViewersUtil {

	/**
	 * Created on first call to getInstance2 and shared afterwards.
	 */
	private static MSDLQuickViewersUtil instance;
	private static final Object lock = new Object();
	
	public static MSDLQuickViewersUtil getInstance2() {
		// The outer check skips the lock once the instance exists; the inner check under the lock
		// keeps two racing first callers from creating two instances.
		if (instance == null) {
			synchronized (lock) {
				if (instance == null)
					instance = new MSDLQuickViewersUtil();
			}
		}
		return instance;
	}

    /**
     * The items in a RfOutlineTreeViewer are sorted according to their type.
     *
     * @param labelProvider
     *            the label provider used by the viewer
     * @return the comparator that sorts RfNamedElements by their kind and then by their name or label
     */
    public static Comparator<IDVTElementWrapper> getSortByTypeComparator(final LabelProvider labelProvider) {
        return new Comparator<IDVTElementWrapper>() {
            @Override
            public int compare(IDVTElementWrapper e1, IDVTElementWrapper e2) {
                Object obj1 = e1.getRfElement();
                Object obj2 = e2.getRfElement();
                // Both wrappers are cast to RfTreeElementWrapper before any test, so this
                // comparator accepts only that wrapper type; any other implementation throws
                // ClassCastException.
                String treeName1 =((RfTreeElementWrapper) e1).getTreeName();
                String treeName2 = ((RfTreeElementWrapper) e2).getTreeName();

                // Two string payloads compare lexicographically, before any kind logic runs.
                if ((obj1 instanceof String) && (obj2 instanceof String)) {
                    return ((String)obj1).compareTo((String)obj2);
                }

                if (!(obj1 instanceof RfNamedElement) && !(obj2 instanceof RfNamedElement)) {
                    return 0;
                }

                // When exactly one payload is not a named element, that one sorts first.
                if (!(obj1 instanceof RfNamedElement)) {
                    return -1;
                }

                if (!(obj2 instanceof RfNamedElement)) {
                    return 1;
                }

                int cat1 = RfKind.of((IRfNamedElement)obj1).ordinal();
                int cat2 = RfKind.of((IRfNamedElement)obj2).ordinal();
                // Kinds sort by descending ordinal: if e1 has ordinal 1 and e2 has ordinal 3, the
                // result is 2, so e2 comes first.
                if (cat1 != cat2) {
                    return cat2 - cat1;
                } else {
                    // Within one kind, tree names decide only when both are non-empty; otherwise
                    // the label provider's text for each wrapper is compared.
                    if (treeName1 != null && !treeName1.isEmpty() && treeName2!= null && !treeName2.isEmpty())
                        return treeName1.compareTo(treeName2);
                    return labelProvider.getText(e1).compareTo(labelProvider.getText(e2));
                }
            }
        };
    }

    /**
     * @param labelProvider
     * @return the comparator that sorts elements by their name
     */
    public static Comparator<IDVTElementWrapper> getSortByNameComparator(LabelProvider labelProvider) {
        return new Comparator<IDVTElementWrapper>() {
            @Override
            public int compare(IDVTElementWrapper o1, IDVTElementWrapper o2) {
                Object obj1 = o1.getRfElement();
                Object obj2 = o2.getRfElement();
                String treeName1 =((RfTreeElementWrapper) o1).getTreeName();
                String treeName2 = ((RfTreeElementWrapper) o2).getTreeName();

                // Tree names take priority here too, but only when both are non-empty.
                if (treeName1 != null && !treeName1.isEmpty() && treeName2!= null && !treeName2.isEmpty())
                    return treeName1.compareTo(treeName2);
                // Next come element names; mixed payloads, or payloads that are neither named
                // elements nor strings, compare equal.
                if (obj1 instanceof RfNamedElement && obj2 instanceof RfNamedElement)
                    return ((RfNamedElement)obj1).getName().compareTo(((RfNamedElement)obj2).getName());

                if ((obj1 instanceof String) && (obj2 instanceof String))
                    return ((String)obj1).compareTo((String)obj2);
                return 0;
            }
        };
    }

    public static int getType(RfNamedElement namedElement) {
        // Order matters: constraint-kind blocks are tested before general blocks, so they get 4096
        // rather than 32; a null or unmatched element yields 0.
        if(namedElement instanceof RfPackage) {
            return 512;
        }
        else if (namedElement instanceof RfBlock && (((RfBlock)namedElement).getKind() == BlockKind.CONSTRAINT)) {
            return 4096;
        }
        else if (namedElement instanceof RfBlock) {
          return 32;
        }
        else if (namedElement instanceof RfLibrary) {
            return 1024;
        }
        else if (namedElement instanceof RfStruct) {
            return 64;
        }
        else if (namedElement instanceof RfMethod) {
            return 4;
        }
        else if (namedElement instanceof RfEnumType) {
            return 2048;
        }
        return 0;
    }

    /**
     * @param source
     * @param project
     * @param updateHistory
     * @return the update event
     */
    public static UpdateViewEvent createViewUpdateEvent(RfNamedElement source, IProject project, int updateHistory) {
        String info = "";
        if (source != null) {
            // Newlines are stripped from the signature so the info text is a single line; without
            // a source, info stays "".
            String sig = source.getSignature();
            info = DVTStringUtil.replaceAll(DVTStringUtil.newlinePattern, sig, "");
        }
        return createViewUpdateEvent(info, source, project, updateHistory);
    }

    /**
     * @param info
     * @param source
     * @param project
     * @param updateHistory
     * @return the update event
     */
    public static UpdateViewEvent createViewUpdateEvent(String info,  RfNamedElement source, IProject project,
            int updateHistory) {

        String projectName = null;
        if (project != null) {
            projectName = project.getName();
        }

        // getType(null) returns 0, so a null source gives type 0 with null name and scope.
        int elementType = getType(source);
        String elementName = null;
        List<RfNameTypeScopeHelper> elementScope = null;
        // Never assigned, so this overload always passes a null type name.
        String typeName = null;
        if (source != null) {
                elementName = source.getName();
                elementScope = RfScopeUtil.getDefOfScopeElement(source.getEnclosingScope());
        }


        return new UpdateViewEvent(info, projectName, elementType, elementName, elementScope, typeName, LanguageKind.MSDL, updateHistory);
    }

    /**
     * @param info
     * @param projectName
     * @param elementName
     * @param elementScope
     * @param elementType
     * @param updateHistory
     * @return the update event
     */
    public static UpdateViewEvent createViewUpdateEvent(String info, String projectName, String elementName, List<RfNameTypeScopeHelper> elementScope,
            int elementType, int updateHistory) {

        // This overload is for callers that already hold the names and scope; it uses the
        // UpdateViewEvent constructor without a type name.
        return new UpdateViewEvent(info, projectName, elementType, elementName, elementScope, LanguageKind.MSDL, updateHistory);
    }

    /**
     * update LayersView
     *
     * @param currentscope
     * @param namedElement
     * @param project
     * @param kind
     * @param sourceViewId
     * @param updateHistory
     * @param setFocus
     */
    public void updateLayersView(RfNamedElement currentscope, RfNamedElement namedElement, IProject project,
            DVTViewEvent.EventKind kind, String sourceViewId, boolean updateHistory, boolean setFocus) {

        // The history flag maps to 1 or 0 here and to 2 or 0 for the type hierarchy view; the int
        // is passed into UpdateViewEvent unchanged.
        UpdateViewEvent updateViewEvent = createViewUpdateEvent(namedElement, project, updateHistory ? 1
                : 0);
        DVTViewEvent viewEvent = new DVTViewEvent(kind, sourceViewId, new ViewDataContainer(project, updateViewEvent));

        ViewsUtils.sendViewEvent("ro.evvono.dvt.ui.views.LayersView", // $NON-NLS-1$
                viewEvent, setFocus);
    }

    /**
     * Creates the UpdateViewEvent and notifies the type hierarchy view.
     *
     * @param namedElement
     * @param project
     * @param kind
     * @param sourceViewId
     * @param updateHistory
     * @param setFocus
     */
    public void updateTypeHierarchyViewer(RfNamedElement namedElement, IProject project, DVTViewEvent.EventKind kind, String sourceViewId, boolean updateHistory,
            boolean setFocus) {

        try {

            // A member of a class type is replaced by its enclosing class; any other element that
            // is not a class type returns without sending an event.
            if (!(namedElement instanceof IRfClassType) && namedElement.getEnclosingScope() instanceof IRfClassType) {
                namedElement = namedElement.getEnclosingScope();
            }

            if (!(namedElement instanceof IRfClassType))
                return;

            UpdateViewEvent updateViewEvent = createViewUpdateEvent(namedElement, project, updateHistory ? 2
                    : 0);
            ViewDataContainer dataContainer = new ViewDataContainer(project, updateViewEvent);

            ViewsUtils.sendViewEvent("ro.evvono.dvt.ui.views.TypeHierarchyView", // $NON-NLS-1$
                    new DVTViewEvent(kind, sourceViewId, dataContainer), setFocus);
        } catch (Exception e) {
            // Failures are logged and not rethrown, so callers get no signal that the view was not
            // updated.
            DVTLogger.INSTANCE.logError(e);
        }
    }

    public void openVerificationHierarchyForElementAtCursor() {

        IRfNamedElement namedElement = getElementAtExactCursor();
        if (namedElement == null) {
            // With nothing under the cursor, status 2 with the MSDL pop-up text is shown; a
            // missing project returns without a message.
            VHViewUtils.showStatus(2, VHViewMessages.fVHPopUpDialogTextMSDL);
            return;
        }

        IRfSingleLangProject rfProject = namedElement.getRfProject();
        if (rfProject == null) {
            return;
        }

        updateVerificationHierarchyViewer(namedElement, rfProject.getProject(), true);
    }

    /**
     * @param namedElement
     * @param project
     * @param updateHistory
     */
    public void updateVerificationHierarchyViewer(IRfNamedElement namedElement, final IProject project, final boolean updateHistory) {

        // Null arguments return without showing a status.
        if (namedElement == null || project == null) {
            return;
        }

        String componentName =  null;

        // A null component name shows the same MSDL status message instead of opening the view.
        if (componentName == null) {
            VHViewUtils.showStatus(2, VHViewMessages.fVHPopUpDialogTextMSDL);
            return;
        }

        // The history item is built from the project name and component name; a null parse result
        // shows the status message.
        HistoryItem vhHistoryItem = VHHistoryItem.parseHistoryItem(project.getName(), componentName, LanguageKind.MSDL);
        if (vhHistoryItem == null) {
            VHViewUtils.showStatus(2, VHViewMessages.fVHPopUpDialogTextMSDL);
            return;
        }

        // The view is looked up by ID and cast through Object; if it cannot be obtained, nothing
        // happens.
        final VerificationHierarchyView view = (VerificationHierarchyView) (Object) ViewsUtils.getViewById("ro.evvono.dvt.ui.views.VerificationHierarchyView", true); //$NON-NLS-1$
        if (view == null)
            return;

        // The view receives the history item together with the caller's history flag.
        view.setHistoryItem(vhHistoryItem, updateHistory);
    }

    public IRfNamedElement getElementAtExactCursor() {

        // Each lookup step returns null on a miss, so the result is null when there is no editor,
        // no file-backed input, no project, no document, no RfProject or no element at the offset.
        IEditorPart editor = DVTFileUtils.getInstance().getActiveEditor();
        if (editor == null) {
            return null;
        }

        IEditorInput input = editor.getEditorInput();
        if (input == null) {
            return null;
        }

        IFile file = input.getAdapter(IFile.class);
        if (file == null) {
          return null;
        }

        IProject project = file.getProject();
        if (project == null) {
            return null;
        }

        // The active editor is cast to ITextEditor here and to DVTEditor below, so any other
        // editor type throws ClassCastException.
        IDocument document = DVTFileUtils.getInstance().getDocument2((ITextEditor)editor);
        if (document == null) {
            return null;
        }

        // The RfProject is only checked for presence; the element itself is resolved by RfUtils
        // from the file, document and offset.
        RfProject rfProject = RfManager.getInstance().getRfProject(project);

        if (rfProject == null) {
            return null;
        }

        int offset = ((DVTEditor)editor).getCursor();

        // The lookup gives an element together with its scope; only the element is returned.
        IRfNamedElementAndScope namedElementAndScope = RfUtils.getRfElement(file, document, offset);
        if (namedElementAndScope != null) {
            return namedElementAndScope.getIRfNamedElement();
        }
        return null;
    }
}
