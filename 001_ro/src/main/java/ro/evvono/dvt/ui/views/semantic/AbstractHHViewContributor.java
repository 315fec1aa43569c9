package ro.evvono.dvt.ui.views.semantic;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.ui.actions.history.HistoryItem;

/**
 * A language's part in the hierarchy helper (hid holders) view.
 */
public abstract class AbstractHHViewContributor {

	/**
	 * An entry of the view's history: the path of a hid holder in a project, resolved when the
	 * entry is shown again.
	 *
	 * @param <T> the kind of path
	 */
	public abstract static class HHHistoryItem<T> extends HistoryItem {

		private final T qName;
		private final IProject project;

		public HHHistoryItem(T qName, IProject project) {
			// The label is the path's string form; String.valueOf turns a null path into "null"
			// instead of failing.
			super(String.valueOf(qName));
			// Kept as a path rather than as the hid holder; subclasses resolve it in
			// getHidHolder().
			this.qName = qName;
			this.project = project;
		}

		public T getQName() {
			return qName;
		}

		@Override
		public IProject getProject() {
			return project;
		}

		/**
		 * @return the hid holder the path leads to in the project
		 */
		public abstract IHidHolder getHidHolder();
	}

	public abstract LanguageKind getLanguageKind();

	/**
	 * Opens the view on the hid holder at the editor cursor.
	 */
	public abstract void openViewForElementAtCursor();
}
