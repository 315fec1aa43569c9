/*
 * Base for dialog widgets whose list selection is pushed into another widget, found by a path in
 * the dialog's tag tree. initOutput resolves that target once and caches it in fOutput.
 * redirectListSelectionToOutput then wires a list so that a default selection inserts the chosen
 * item into the target. The output path must be set before initOutput is called. The listeners do
 * nothing while fOutput is still null.
 */
package ro.evvono.dvt.customdialog.widgets;

import com.swtxml.tinydom.Tag;

import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

import ro.evvono.dvt.customdialog.DVTCustomDialog;

public abstract class DVTRedirectedOutputWidget extends DVTWidget {

	public DVTRedirectedOutputWidget(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * Target widget. It stays null until initOutput succeeds, and each listener below checks it
	 * before acting.
	 */
	protected DVTWidget fOutput;

	private String fOuputPath;

	/**
	 * Returns without setting fOutput when there is no root tag or the path does not resolve to a
	 * DVTWidget, so a later call can retry. Once a target is resolved, further calls do nothing.
	 */
	public void initOutput() {
		// output already resolved
		if (fOutput != null)
			return;

		DVTCustomDialog rootDialog = getDialog();
		Tag root = rootDialog.getRoot();
		if (root == null)
			return;

		Widget widgetForPath = rootDialog.getWidgetForPath(root, getOuputPath());
		if (!(widgetForPath instanceof DVTWidget))
			return;

		fOutput = (DVTWidget) widgetForPath;
		
		// The subclass hook runs only on the call that first resolves a content-assist target.
		if(fOutput instanceof ContentAssistableTextWidget) {
			appendContentToOuputContentAssist();
		}
	}

	/**
	 * Called at most once per widget, and only when the resolved target is a
	 * ContentAssistableTextWidget.
	 */
	public abstract void appendContentToOuputContentAssist();

	public void redirectListSelectionToOutput(final FilterListGroup list) {
		list.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				if (fOutput == null)
					return;

				Object[] listSelection = list.getListSelection();
				// Only a single-item selection is inserted. An empty or multiple selection is
				// ignored.
				if (listSelection == null || listSelection.length != 1) {
					return;
				}

				Object selectedItem = listSelection[0];
				if (selectedItem == null) {
					return;
				}

				String insertedItem = selectedItem.toString();

				//TODO: refactor into something clean
				if(fOutput instanceof ContentAssistableTextWidget) {
					ContentAssistableTextWidget caTextWidget = (ContentAssistableTextWidget) fOutput;
					// A content-assist target gets the item inserted at the cursor, and the cursor
					// is moved past it. For example, cursor 3 and item "abc" leave the cursor at
					// 6. The cursor is placed after setFocus.
					int prevCursorPosition = caTextWidget.getCursorPosition();
					TextContentAdapter textContentAdapter = caTextWidget.getContentAdapter();
					Text actualTextWidget = caTextWidget.getActualTextWidget();
					textContentAdapter.insertControlContents(actualTextWidget, insertedItem, prevCursorPosition);
					fOutput.setFocus();
					textContentAdapter.setCursorPosition(actualTextWidget, prevCursorPosition + insertedItem.length());
				} else {
					// Any other target gets the item appended to the end of its current value.
					fOutput.setValue(fOutput.getValue() + insertedItem);
					fOutput.setFocus();
				}
			}
		});

		// block traversal out of the list's parent while an output widget is set
		list.getParent().addTraverseListener(new TraverseListener() {

			@Override
			public void keyTraversed(TraverseEvent event) {
				if (fOutput != null)
					event.doit = false;
			}
		});

	}

	/**
	 * Must be set before initOutput. It is passed unchanged to getWidgetForPath.
	 */
	public void setOuputPath(String ouputPath) {
		fOuputPath = ouputPath;
	}

	public String getOuputPath() {
		return fOuputPath;
	}
}
