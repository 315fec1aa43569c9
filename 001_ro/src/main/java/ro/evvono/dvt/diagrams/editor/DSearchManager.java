package ro.evvono.dvt.diagrams.editor;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ro.evvono.dvt.draw.obj.interaction.DSearchable;

/**
 * Quick search in one diagram editor for the language server: the client asks for a text and then
 * moves through the matches; the highlights are kept on the diagram objects.
 */
public class DSearchManager extends DSearchManagerCommon {

	private final BooleanSupplier cancelled;

	public DSearchManager(DDiagramEditor editor, BooleanSupplier cancelled) {
		this.editor = editor;
		this.cancelled = cancelled;
		// The index starts at -1, before any match.
		this.matches = new ArrayList<>();
		this.currentIndex = -1;
	}

	/**
	 * Searches the diagram for the text (the previous matches are kept when the text is unchanged).
	 */
	public List<DSearchable> search(String text) {
		// Returns the manager's own match list, not a copy.
		setQuery(text);
		return matches;
	}

	public void next() {
		selectNext();
	}

	public void previous() {
		selectPrevious();
	}

	public DDiagramEditor getDiagramEditor() {
		return editor;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public int getMatchCount() {
		return matches.size();
	}

	/**
	 * A null supplier means the search is never cancelled.
	 */
	@Override
	protected boolean isCancelled() {
		return cancelled != null && cancelled.getAsBoolean();
	}

	/**
	 * Interruption is the same condition as cancellation: both come only from the supplier.
	 */
	@Override
	protected boolean isInterrupted() {
		return isCancelled();
	}

	/** The client reads the index with the response, so nothing is pushed here. */
	@Override
	protected void onIndexChanged() {
	}

	/**
	 * Like onIndexChanged, these hooks push nothing to the client.
	 */
	@Override
	protected void onResultsChanged() {
	}

	@Override
	protected void refreshView() {
	}

	@Override
	protected void onSearchFinished() {
	}
}
