package ro.evvono.dvt.customdialog.widgets;

import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.swt.widgets.Text;

/**
 * Interface for widgets which allows to add content assist proposals on a
 * text content adapter
 */
public interface ContentAssistableTextWidget {

	/**
	 * Adds multiple proposals to a content assist container
	 *
	 * @param newProposals
	 *            The items to be added
	 */
	void addProposalsToContentAssist(String[] newProposals);

	/**
	 * @return The content assist adapter for the actual text widget
	 */
	TextContentAdapter getContentAdapter();

	/**
	 * Returns the actual SWT text widget
	 *
	 * @return The actual text widget
	 */
	Text getActualTextWidget();

	/**
	 * @return Current position of the cursor in the widget
	 */
	int getCursorPosition();
}
