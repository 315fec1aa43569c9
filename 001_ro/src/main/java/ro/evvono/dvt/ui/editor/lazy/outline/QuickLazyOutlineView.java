package ro.evvono.dvt.ui.editor.lazy.outline;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.viewers.LabelProvider;

import ro.evvono.dvt.core.IPluginConfig;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;

/**
 * Quick outline (the outline popup) of a language editor. There is no popup here: the view keeps
 * its editor, the language's outline provider and the filter and sorting actions the language
 * creates, and refreshes its state when the outline preferences change.
 */
public abstract class QuickLazyOutlineView {

	protected DVTEditor editor;
	protected AbstractLazyOutlineProvider provider;
	protected IPluginConfig pluginConfig;
	protected IPropertyChangeListener propertyChangeListener;
	protected Action categorySelectAction;
	protected Action lexicalSortingAction;
	protected Action categorySortingAction;

	/** The tree of the popup; there is none here. */
	protected LazyTree fLazyTree;

	private boolean fUpdating = true;

	public QuickLazyOutlineView(DVTEditor editor) {
		this.editor = editor;
		// Called from the constructor, before subclass fields are set, so createProvider must not
		// rely on them.
		provider = createProvider();
		propertyChangeListener = event -> {
			// Only the outline preference change refreshes the view; every other property is
			// ignored.
			if ("outline.prefs_changed".equals(event.getProperty())) {
				update(false);
			}
		};
	}

	protected abstract AbstractLazyOutlineProvider createProvider();

	protected abstract void createLanguageSpecificActions();

	public LazyTree getLazyTree() {
		return fLazyTree;
	}

	/**
	 * The label provider of the outline: the language's outline tree view provider, which is a
	 * label provider; null when there is none.
	 */
	public LabelProvider getLabelProvider() {
		return provider != null && provider.labelProvider instanceof LabelProvider ? (LabelProvider) provider.labelProvider : null;
	}

	/**
	 * Turns refreshing on or off; while it is off, update does nothing.
	 */
	public void setUpdating(boolean updating) {
		fUpdating = updating;
	}

	/**
	 * Refreshes the outline: gets the language's provider back if the view has none. With no popup
	 * there is nothing to re-sort, so sort changes nothing here.
	 */
	public void update(boolean sort) {
		if (!fUpdating) {
			return;
		}
		// After dispose the editor is null, so a disposed view gets no new provider.
		if (provider == null && editor != null) {
			provider = createProvider();
		}
	}

	public void dispose() {
		editor = null;
		provider = null;
	}
}
