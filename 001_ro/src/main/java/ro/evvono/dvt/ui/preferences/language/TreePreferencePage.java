package ro.evvono.dvt.ui.preferences.language;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page that edits a tree of symbols (keywords grouped under a root). There is no window
 * here: the tree is kept as the input of fTreeViewer, which subclasses set in initGUI and
 * performDefaults and read back through its content provider in performOk.
 */
public abstract class TreePreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Created with the page and never replaced; subclasses only change its input.
	 */
	protected final SymbolTreeViewer fTreeViewer = new SymbolTreeViewer();

	/**
	 * Sets the stored tree as the input of fTreeViewer.
	 */
	protected abstract void initGUI();

	@Override
	protected Control createContents(Composite parent) {
		// Only sets the input; no control is made, so null is returned.
		initGUI();
		return null;
	}

	/**
	 * Holds the tree shown by the page and the provider that walks it.
	 */
	public static class SymbolTreeViewer {

		private final TreeViewerContentProvider fContentProvider = new TreeViewerContentProvider();
		private Object fInput;

		public void setInput(Object input) {
			fInput = input;
		}

		public Object getInput() {
			return fInput;
		}

		public TreeViewerContentProvider getContentProvider() {
			return fContentProvider;
		}
	}

	/**
	 * Walks a TreeSymbol tree: the elements of an input are its children.
	 */
	public static class TreeViewerContentProvider {

		public TreeSymbol[] getElements(Object input) {
			// The input itself is not an element: only its children are, so the root symbol is not
			// listed.
			return getChildren(input);
		}

		public TreeSymbol[] getChildren(Object parent) {
			if (parent instanceof TreeSymbol) {
				return ((TreeSymbol) parent).getChildren();
			}
			// Any other input, null included, has no children; an empty array rather than null
			// lets callers iterate without a check.
			return new TreeSymbol[0];
		}
	}
}
