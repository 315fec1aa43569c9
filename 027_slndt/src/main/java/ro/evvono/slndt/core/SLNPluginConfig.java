package ro.evvono.slndt.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.comment.formatter.CommentFormatter;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.codetemplates.ITemplateEditorUI;
import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferences;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.edt.base.model.IEReparseListener;
import ro.evvono.edt.base.model.reflection.views.AbstractCallHierarchyTreeElementWrapper;
import ro.evvono.edt.base.model.reflection.views.AbstractRfTreeElementWrapper;
import ro.evvono.edt.base.ui.editor.IEStyle;
import ro.evvono.slndt.model.reflection.views.CallHierarchyTreeElementWrapper;
import ro.evvono.slndt.model.reflection.views.RfTreeElementWrapper;
import ro.evvono.slndt.templates.TemplateEditorUI;
import ro.evvono.slndt.ui.editor.SLNStyle;
import ro.evvono.slndt.ui.editor.formatter.SLNFormattingPreferences;
import ro.evvono.slndt.ui.syntaxerrors.SyntaxErrorsManager;

public class SLNPluginConfig extends SLNPluginConfigCommon {

    /**
     * Object used for sync block
     */
    private static final Object fSyncInstance = new Object();

    /**
     * The singleton instance hold by the current class
     */
    private static volatile SLNPluginConfig fInstance;

    /**
     * Private so that instances come only from getInstance.
     */
    private SLNPluginConfig() {
    }

    /**
     * Returns the single instance of this class, creating one if needed.
     *
     * @return The unique instance of this class
     */
    public static SLNPluginConfig getInstance() {
        // avoid multiple instance creation
        if (fInstance == null) {
            // enter only if one instance was not previously created to avoid concurrent access
            synchronized (fSyncInstance) {
                // Double-checked locking. fInstance is volatile, so other threads never see a
                // partly constructed instance, and the second check stops two threads from each
                // creating one.
                if (fInstance == null) {
                    // create the SLNDT plugin configuration
                    fInstance = new SLNPluginConfig();
                }
            }
        }
        return fInstance;
    }
    
    @Override
    public String feature() {
        // This is the same string passed to collect().i in SLNDTPlugin.stop.
        return "F736C6E";
    }

    public IPreferenceStore getCombinedPreferenceStore() {
        // Delegates to the plugin, so it fails if the plugin has been stopped, since getDefault is
        // then null.
        return SLNDTPlugin.getDefault().getCombinedPreferenceStore();
    }

    public ITemplateEditorUI getTemplateEditor() {
        return TemplateEditorUI.getDefault();
    }

    public CFPreferences getFormattingPreferences() {
        return SLNFormattingPreferences.getInstance();
    }

    public String getPersistentMarkerID() {
        return "ro.evvono.slndt.PersistentTaskMarker";
    }

    public String getMacroMarkerID() {
        return "ro.evvono.slndt.MacroExpansionMarker";
    }

    public String getEditorID() {
        return "ro.evvono.slndt.ui.editor.SLNEditor";
    }

    public IEReparseListener getSyntaxErrorManager() {
        return SyntaxErrorsManager.getInstance();
    }

    public IEStyle getEStyle() {
        return SLNStyle.getInstance();
    }

    public String getPluginID() {
        return SLNDTPlugin.PLUGIN_ID;
    }

    public AbstractRfTreeElementWrapper createElementTreeWrapper() {
        return new RfTreeElementWrapper();
    }
    
    public AbstractRfTreeElementWrapper createElementTreeWrapper(Object element) {
        return new RfTreeElementWrapper(element);
    }
    
    public AbstractRfTreeElementWrapper createElementTreeWrapper(Object element, boolean countMembers) {
        return new RfTreeElementWrapper(element, countMembers);
    }

    public AbstractCallHierarchyTreeElementWrapper createCallHierarchyElementTreeWrapper(Object codeRef, String label,
            AbstractCallHierarchyTreeElementWrapper.WrapperKind kind, IProject project) {
        // Project is set after construction because the constructor does not take it.
        CallHierarchyTreeElementWrapper wrapper = new CallHierarchyTreeElementWrapper(codeRef, label, kind);
        wrapper.setProject(project);
        return wrapper;
    }

    public AbstractCallHierarchyTreeElementWrapper createCallHierarchyElementTreeWrapper(AbstractCallHierarchyTreeElementWrapper other) {
        return new CallHierarchyTreeElementWrapper(other);
    }

    /**
     * Format the doc comment of the specified element.
     *
     * @param element
     *            the element that should be formatted.
     * @param comment
     *            the comment of the element
     * @param project
     *            the project of the element
     * @param textEditor
     *            the editor that calls the formatting
     * @return the formatted comment, or a pair of empty strings if the
     *         element can't be formatted
     */
    public DVTPair<String, String> getSpecadorFormatting(IRfNamedElement element, String comment, IProject project, IAdaptable textEditor) {
        // A null argument or an empty comment produces a pair of empty strings instead of an
        // exception.
        if (element == null || comment == null || project == null || comment.isEmpty()) {
            return new DVTPair("", "");
        }

        // The formatter needs an ITextEditor. Any other adaptable, or null, gets the empty result.
        if (!(textEditor instanceof ITextEditor)) {
            return new DVTPair("", "");
        }

        // The arguments are in a different order here than in this method's own signature:
        // comment, element, editor.
        return CommentFormatter.INSTANCE.format(comment, element, (ITextEditor)textEditor);
    }
}
