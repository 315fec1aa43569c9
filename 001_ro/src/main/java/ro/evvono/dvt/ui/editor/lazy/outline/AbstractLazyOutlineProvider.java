package ro.evvono.dvt.ui.editor.lazy.outline;

import org.eclipse.jface.viewers.LabelProvider;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.views.IOutlineTreeViewProvider;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher;

/**
 * Decides, for one language, which definitions of an editor's file make up its outline and which
 * of them the outline's GUI filters hide.
 */
public abstract class AbstractLazyOutlineProvider {

	/** The editor whose file is outlined. */
	protected final DVTEditor editor;

	/** Gives the labels of the outline elements; each language sets its own. */
	protected IOutlineTreeViewProvider labelProvider;

	protected AbstractLazyOutlineProvider(DVTEditor editor) {
		this.editor = editor;
	}

	/**
	 * @return the file definition to outline, or null to use the one of the editor's file
	 */
	public abstract IRfFileDef getFileDef();

	/**
	 * @return true if the definition is shown in the outline
	 */
	public abstract boolean isOutlineElement(IRfDefElement element);

	/**
	 * @return whether the outline's GUI filters hide the definition
	 */
	public abstract DVTGUIFilterMatcher.GUIFilterResult getFilterResult(IRfDefElement element);

	/**
	 * @return the labels of the outline elements; each language's outline tree view provider is a
	 *         label provider
	 */
	public LabelProvider getLabelProvider() {
		// A labelProvider that is not a LabelProvider makes this cast throw ClassCastException; a
		// null labelProvider comes back as null.
		return (LabelProvider) labelProvider;
	}
}
