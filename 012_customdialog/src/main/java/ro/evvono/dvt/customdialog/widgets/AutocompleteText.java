package ro.evvono.dvt.customdialog.widgets;

import com.swtxml.tinydom.Tag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.fieldassist.ContentAssistCommandAdapter;
import org.eclipse.ui.texteditor.ITextEditorActionDefinitionIds;

import ro.evvono.dvt.ui.widget.utils.DVTWidgetContentAssistProposalProvider;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Implements a widget which allows the user to add an auto completion drop down
 * list to a text entry field
 */
public class AutocompleteText extends DVTWidget
		implements ContentAssistableTextWidget {
	private Text fText;
	private List<String> fItems;
	private DVTWidgetContentAssistProposalProvider fItemsProposer;
	private TextContentAdapter fContentAdapter;
	private String text;
	/**
	 * Separator used both to split the SWTXML "autocompleteItems" attribute and to join the items
	 * back, so a value like "a;b" becomes two proposals.
	 */
	private static final String ITEM_SEPARATOR = ";";

	/**
	 * Creates a new Autocomplete text widget
	 *
	 * @param parent
	 *            Container's parent
	 * @param style
	 *            Style of the container
	 */
	public AutocompleteText(final Composite parent, final int style) {
		super(parent, style);
		fText = new Text(this, SWT.BORDER);
		fText.setLayoutData(
				new GridData(SWT.FILL, SWT.FILL, true, false));

		fText.addFocusListener(new FocusListener() {
			@Override
			public void focusGained(final FocusEvent e) {
				// Moves the caret to the end of the existing text when focus arrives, so typing
				// appends rather than replacing a selection.
				fText.setSelection(fText.getText().length());
			}

			@Override
			public void focusLost(final FocusEvent e) {
				// Nothing to do here.
			}
		});

		fItems = new ArrayList<>();
		fContentAdapter = new TextContentAdapter();
		// The proposer starts with an empty array; proposals only arrive later through
		// setAutocompleteItems or addProposalsToContentAssist, which push a fresh array each time.
		fItemsProposer = new DVTWidgetContentAssistProposalProvider(
				fItems.toArray(new String[fItems.size()]), false);
		// Content assist opens on the content assist command or automatically on any ASCII letter,
		// digit or '='.
		new ContentAssistCommandAdapter(
				fText, fContentAdapter, fItemsProposer,
				ITextEditorActionDefinitionIds.CONTENT_ASSIST_PROPOSALS,
				getAutoactivationCharacters(), true);
	}

	private char[] getAutoactivationCharacters() {
		String lowercaseLetters = "abcdefghijklmnopqrstuvwxyz";
		String uppercaseLetters = lowercaseLetters.toUpperCase();
		String numbers = "0123456789";
		String allChars = lowercaseLetters + uppercaseLetters + numbers + "=";
		return allChars.toCharArray();
	}

	@Override
	public String getValue() {
		return fText.getText();
	}

	@Override
	public void setValue(final String value) {
		// A null value is ignored and leaves the current text unchanged.
		if (value == null) {
			return;
		}
		fText.setText(value);
		// Keeps the caret at the end after a programmatic change, in line with the focus
		// behaviour.
		fText.setSelection(value.length());
	}

	@Override
	public void init(final Tag tag) {
		// The initial text from the descriptor is applied only when the field is still empty, so a
		// value already set is not overwritten.
		String prevValue = getValue();
		if (prevValue == null || prevValue.isEmpty()) {
			if (text != null) {
				setValue(text);
			}
		}
	}

	@Override
	public void setStringRepresentation(final String value) {
		setValue(value);
	}

	@Override
	public String getStringRepresentation() {
		return getValue();
	}

	@Override
	public void addProposalsToContentAssist(final String[] newProposals) {
		// Proposals accumulate; duplicates are kept and nothing is ever removed.
		fItems.addAll(Arrays.asList(newProposals));
		fItemsProposer
				.setProposals(fItems.toArray(new String[fItems.size()]));
	}

	@Override
	public TextContentAdapter getContentAdapter() {
		return fContentAdapter;
	}

	/**
	 * @return The actual Text widget
	 */
	@Override
	public Text getActualTextWidget() {
		return fText;
	}

	@Override
	public int getCursorPosition() {
		return fText.getCaretPosition();
	}

	/**
	 * Used by SWTXML parser
	 *
	 * @return All the items
	 */
	public String getAutocompleteItems() {
		// Returns "" for no items rather than delegating the join to an empty list.
		if (fItems.isEmpty()) {
			return "";
		}
		return DVTStringUtil.joinIterable(fItems, ITEM_SEPARATOR);
	}

	/**
	 * Used by SWTXML parser
	 *
	 * @param items
	 *            Items for autocompletion
	 */
	public void setAutocompleteItems(final String items) {
		// Appends to the existing items instead of replacing them; a null argument throws.
		// Splitting "a;;b" yields "a", "", "b", so an empty proposal can be added.
		fItems.addAll(Arrays.asList(items.split(ITEM_SEPARATOR)));
		fItemsProposer
				.setProposals(fItems.toArray(new String[fItems.size()]));
	}

	/**
	 * Used by SWTXML parser
	 *
	 * @param initialText
	 *            The initial value
	 */
	public void setText(final String initialText) {
		// Only stored here; it is shown later by init and only if the field is still empty.
		this.text = initialText;
	}

	/**
	 * Used by SWTXML parser
	 *
	 * @return The initial value
	 */
	public String getText() {
		return this.text;
	}
}
