package ro.evvono.dvt.ui.editor.lazy.outline;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.widgets.Composite;

import ro.evvono.dvt.ui.editor.DVTEditor;

/**
 * Outline page of a language editor. There is no window here: the page keeps its editor, the
 * language's outline provider and the filter and sorting actions the language creates, and
 * refreshes its state when the outline preferences change.
 */
public abstract class DVTLazyOutlinePage {

	protected DVTEditor editor;
	protected AbstractLazyOutlineProvider provider;
	protected IPropertyChangeListener propertyChangeListener;
	protected Composite parent;
	protected Action categorySelectAction;
	protected Action lexicalSortingAction;
	protected Action categorySortingAction;

	/**
	 * Refreshing is on from the start; setUpdating(false) turns update into a no-op until it is
	 * turned back on.
	 */
	private boolean fUpdating = true;

	public DVTLazyOutlinePage(DVTEditor editor) {
		this.editor = editor;
	}

	protected abstract AbstractLazyOutlineProvider createOutlineProvider();

	protected abstract void createLanguageSpecificActions();

	public void createControl(Composite parent) {
		this.parent = parent;
		// A provider set before createControl is kept; one is created only when none exists yet.
		if (provider == null) {
			provider = createOutlineProvider();
		}
		// Called on every createControl, so a second call creates the language actions again.
		createLanguageSpecificActions();
	}

	/**
	 * A listener that refreshes the outline when its element filters change.
	 */
	protected IPropertyChangeListener createPropertyChangeListener() {
		return event -> {
			// Only the outline preference change refreshes the page; every other property is
			// ignored.
			if ("outline.prefs_changed".equals(event.getProperty())) {
				update(false);
			}
		};
	}

	/**
	 * Refreshes the outline: gets the language's provider back if the page has none. With no view
	 * there is nothing to re-sort, so sort changes nothing here.
	 */
	public void update(boolean sort) {
		if (!fUpdating) {
			return;
		}
		// After dispose the editor is null, so a disposed page gets no new provider.
		if (provider == null && editor != null) {
			provider = createOutlineProvider();
		}
	}

	/**
	 * Turns refreshing on or off; while it is off, update does nothing.
	 */
	public void setUpdating(boolean updating) {
		fUpdating = updating;
	}

	/**
	 * The label provider of the outline: the language's outline tree view provider, which is a
	 * label provider; null when there is none.
	 */
	public LabelProvider getLabelProvider() {
		return provider != null && provider.labelProvider instanceof LabelProvider ? (LabelProvider) provider.labelProvider : null;
	}

	public DVTEditor getEditor() {
		return editor;
	}

	public void setEditor(DVTEditor editor) {
		this.editor = editor;
	}

	public void dispose() {
		// Clearing the editor stops later updates from creating a provider again.
		editor = null;
		provider = null;
		parent = null;
	}
}
