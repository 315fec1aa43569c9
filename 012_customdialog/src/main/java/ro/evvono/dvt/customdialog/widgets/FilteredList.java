/*
 * Wraps a filter list group in a composite whose list selection is redirected to an output field.
 * List items arrive as one semicolon-separated string, are split into an array kept for both the
 * list and the output's content-assist proposals, and are joined back when read. The value is the
 * first selected element's text, or empty when nothing is selected.
 */
package ro.evvono.dvt.customdialog.widgets;

import com.swtxml.tinydom.Tag;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * A FilteredList that redirect selection to output
 *
 *
 */
public class FilteredList extends DVTRedirectedOutputWidget
{
	private static final String LIST_ITEM_SEPARATOR = ";";
	private FilterListGroup fList;
	private String fQuestion;
	/**
	 * Assigned only by setListItems.
	 */
	private String[] fListItems;


	/**
	 * Constructor. Uses a FilterListGroup whose selection is redirected to the output
	 * @param parent the parent composite
	 * @param seed style bits
	 */
	public FilteredList(final Composite parent, final int seed)
	{
		super(parent, seed);
		// Zero margins and spacing let the list fill the composite edge to edge.
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		setLayout(layout);

		fList = new FilterListGroup(this, seed);
		redirectListSelectionToOutput(fList);
	}

	@Override
	public String getValue()
	{
		Object[] selection = fList.getSelection();
		// Only the first element counts, so a selection of "a" and "b" yields "a".
		if (selection == null || selection.length == 0)
		{
			return "";
		}
		else
		{
			return selection[0].toString();
		}
	}

	@Override
	public void init(Tag input)
	{
		initOutput();
	}

	@Override
	public void setValue(final String value)
	{
		// The single value becomes a one-element selection.
		fList.setSelection(new String[]
		{
			value
		});
	}

	@Override
	public void setStringRepresentation(String value)
	{
		setValue(value);
	}

	@Override
	public String getStringRepresentation()
	{
		return getValue();
	}

	@Override
	public void appendContentToOuputContentAssist()
	{
		((ContentAssistableTextWidget) fOutput).addProposalsToContentAssist(fListItems);
	}

	public void setQuestion(String question)
	{
		fQuestion = question;
		fList.setText(fQuestion);
	}

	public String getQuestion()
	{
		return fQuestion;
	}

	public void setListItems(String listItems)
	{
		// "a;b" gives two items, and String.split drops trailing empty strings, so "a;b;" also
		// gives two.
		fListItems = listItems.split(LIST_ITEM_SEPARATOR);
		fList.setListElements(fListItems);
	}

	public String getListItems()
	{
		return DVTStringUtil.joinArray(fListItems, LIST_ITEM_SEPARATOR);
	}

}
