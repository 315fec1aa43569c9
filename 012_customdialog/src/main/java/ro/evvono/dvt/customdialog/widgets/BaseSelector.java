package ro.evvono.dvt.customdialog.widgets;

import com.swtxml.tinydom.Tag;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Abstract base class for selector widgets backed by a filtered list
 */
public abstract class BaseSelector extends DVTRedirectedOutputWidget {
	/**
	 * List
	 */
	private FilterListGroup fFilteredList;
	/**
	 * Selection value
	 */
	private String fValue;
	/**
	 * Translates elements to string labels
	 */
	private ILabelProvider fLabelProvider;
	private String fQuestion;

	public BaseSelector(final Composite parent, final int style) {
		super(parent, style);

		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		// Zero margins and spacing so the list fills the selector without extra border.
		setLayout(gridLayout);

		fLabelProvider = getLabelProvider();
		// The label provider must exist before the list is built, because labels are used both for
		// display and for matching values.
		fFilteredList = new FilterListGroup(this, style, fLabelProvider);

		// getDefaultElements is called from the constructor, so subclasses must not rely on their
		// own fields being initialised at that point.
		fFilteredList.setListElements(getDefaultElements());

		fFilteredList.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				updateValueFromSelection();
			}
		});

		fFilteredList.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				updateValueFromSelection();
			}

		});

		// List selections are also forwarded to the output widget.
		redirectListSelectionToOutput(fFilteredList);
	}

	@Override
	public void init(final Tag tag) {
		Object[] elements = computeElements();
		fFilteredList.setListElements(elements);

		// The value defaults to the label of the last element; an empty array from computeElements
		// leaves it as "".
		fValue = elements.length == 0 ? "" //$NON-NLS-1$
				: fLabelProvider.getText(elements[elements.length - 1]);
		setSelectionFromValue();

		// Runs after the selection is set so the output sees the initial value.
		initOutput();
	}

	@Override
	public void setValue(final String value) {
		fValue = value;
		setSelectionFromValue();
	}

	/**
	 * Set a new sorting strategy
	 *
	 * @param comparator
	 *            The new comparator
	 */
	public void setComparator(final Comparator<?> comparator) {
		fFilteredList.setComparator(comparator);
	}

	/**
	 * Set the selection from the value given field
	 */
	private void setSelectionFromValue() {
		// A null value clears the selection; a value matching no label leaves the current
		// selection as it is.
		if (fValue == null) {
			fFilteredList.setSelection(new Object[] {});
			return;
		}

		Object[] elements = fFilteredList.getListElements();
		if (elements == null) {
			return;
		}
		for (Object element : elements) {
			// Matching is by label text and only the first element with an equal label is
			// selected.
			if (fValue.equals(fLabelProvider.getText(element))) {
				fFilteredList.setSelection(new Object[] { element });
				return;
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
	public String getValue() {
		return fValue;
	}

	/**
	 * @return The elements to display
	 */
	public abstract Object[] computeElements();

	/**
	 * Update the value according to the current selection
	 */
	private void updateValueFromSelection() {
		// Leaves "" when the list is empty or nothing is selected.
		fValue = ""; //$NON-NLS-1$
		if (fFilteredList.isEmpty()) {
			return;
		}

		Object[] selection = fFilteredList.getSelection();
		if (selection.length == 0) {
			return;
		}

		// Labels are joined with the field separator; for "a", "b" and separator " " the loop
		// builds "a b " and the trailing separator is cut to "a b".
		for (Object selectionItem : selection) {
			fValue += fLabelProvider.getText(selectionItem)
					+ getFieldSeparator();
		}
		fValue = fValue.substring(0,
				fValue.length() - getFieldSeparator().length());
	}

	@Override
	public void appendContentToOuputContentAssist() {
		// computeElements is called again, so proposals reflect the current elements, not the
		// displayed list; fOutput must implement ContentAssistableTextWidget or the cast throws.
		List<Object> elements = Arrays.asList(computeElements());
		List<String> labels = elements.stream().map((element) -> getLabelProvider().getText(element))
				.collect(Collectors.toList());
		((ContentAssistableTextWidget) fOutput)
				.addProposalsToContentAssist(labels.toArray(new String[elements.size()]));
	}

	/**
	 * Question displayed above the list
	 *
	 * @param question The question
	 */
	public void setQuestion(final String question) {
		fQuestion = question;
		fFilteredList.setText(fQuestion);
	}

	public String getQuestion() {
		return fQuestion;
	}

	/**
	 * Custom minimum height for the list
	 *
	 * @param minHeight The height
	 */
	public void setMinHeight(final int minHeight) {
		fFilteredList.setMinHeight(minHeight);
	}

	public int getMinHeight() {
		return fFilteredList.getMinHeight();
	}

	/**
	 * Custom minimum width for the list
	 *
	 * @param minWidth The width
	 */
	public void setMinWidth(final int minWidth) {
		try {
			fFilteredList.setMinWidth(minWidth);
		} catch (Exception e) {
			// Ignore this
		}
	}

	public int getMinWidth() {
		return fFilteredList.getMinWidth();
	}

	/**
	 * Default separator between multiple selected labels is a single space.
	 */
	private String fFieldSeparator = " ";

	public void setFieldSeparator(final String value) {
		fFieldSeparator = value;
	}

	public String getFieldSeparator() {
		return fFieldSeparator;
	}

	/**
	 * Get the default elements of the list
	 *
	 * @return All elements of the list
	 */
	protected abstract Object[] getDefaultElements();

	/**
	 * Create a label provider
	 *
	 * @return The label provider
	 */
	protected abstract ILabelProvider getLabelProvider();
}
