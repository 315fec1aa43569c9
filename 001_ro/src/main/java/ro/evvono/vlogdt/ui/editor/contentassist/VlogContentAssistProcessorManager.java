package ro.evvono.vlogdt.ui.editor.contentassist;

import org.eclipse.core.internal.resources.File;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.ls.LSDocument;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.vlogdt.model.reflection.IRfScope;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.ui.editor.VlogEditor;

public class VlogContentAssistProcessorManager extends VlogContentAssistProcessorManagerCommon {

	public VlogContentAssistProcessorManager(VlogEditor editor, ContentAssistant assistant) {
		super();
		this.contentAssistant = assistant;
		this.editor = editor;
	}

    @Override
    public void addProcessor(IContentAssistProcessor processor) {
        processors.add(processor);
    }

    @Override
    public IRfScope getScope() {
        return scope;
    }

    @Override
    public RfInstance getInstance() {
        return instance;
    }

    @Override
    public RfProject getProject() {
        return project;
    }

    /**
     * Reads the LS preference store, not the LSP store used by the base class.
     */
    @Override
    public IPreferenceStore getPreferenceStore() {
        return DVTPlugin.getInstance().getLsPreferenceStore();
    }

	/**
	 * Returns null unless the editor's document is an LSDocument. A new File handle is created on
	 * every call instead of using the cached one.
	 */
	@Override
	public IFile getFile() {

		if (editor != null && editor.getDocument() instanceof LSDocument) {
			LSDocument document = (LSDocument) editor.getDocument();
			return new File(document.getFilePath(), RfMixedLangManager.BATCH_PROJECT);
		} else {
			return null;
		}
	}

	/**
	 * Only editors backed by an LSDocument get content assist. The file handle is rebuilt from the
	 * document path under the batch project before the scope is resolved, and false means no
	 * assist at this offset.
	 */
	@Override
	public boolean prepareForViewer(ITextViewer viewer, int documentOffset) {
		if (editor != null && editor.getDocument() instanceof LSDocument) {
			document = editor.getDocument();
			if (!(document instanceof LSDocument)) {
				return false;
			}
			file = new File(((LSDocument) document).getFilePath(), RfMixedLangManager.BATCH_PROJECT);

			return resolveScopeAt(documentOffset);
		}
		return false;
	}

    /**
     * The shared hints utility reads the editor's current document in the lookup, so
     * positions are computed against the text being edited. Returns null without an editor.
     */
    @Override
    protected PositionalTooltipsNamedElementAndOffsetWrapper createPositionalWrapper(
            RfProject project, IFile file, VlogEditor editor, int offset, int formatStartOffset) {
        if (editor == null) {
            return null;
        }

        return VlogParameterHintsUtils.getInstance().resolveTooltipTarget(project, file, editor, offset,
                formatStartOffset);
    }

    /**
     * A language server completion request is always an explicit invocation, so keyword proposals
     * are offered whatever the assist level.
     */
    public boolean explicitlyInvoked = true;

    /**
     * Read by the template processor before it proposes templates; the language server offers
     * them in every completion request.
     */
    public boolean templatesEnabled = true;

    /**
     * The language server has no automatic activation levels; 0 is the level of an automatic one.
     */
    public int getAssistLevel() {
        return 0;
    }

    /**
     * A request is canceled once this manager is no longer active.
     */
    public boolean isCanceled() {
        return !active;
    }

    public boolean isSupported() {
        return false;
    }
}
