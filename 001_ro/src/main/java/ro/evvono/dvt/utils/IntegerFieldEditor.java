package ro.evvono.dvt.utils;

import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Integer field editor whose text box is given a width in characters, like the string field editor,
 * and whose value must parse as an integer inside an optional valid range.
 */
public class IntegerFieldEditor extends StringFieldEditor
{
	/**
	 * With the default range, negative numbers are rejected until setValidRange is called.
	 */
	private int minValidValue = 0;

	private int maxValidValue = Integer.MAX_VALUE;

	public IntegerFieldEditor(String name, String labelText, int width, Composite parent)
	{
		super(name, labelText, width, parent);
		// With empty text not allowed, an empty box fails the parse below and shows the error.
		setEmptyStringAllowed(false);
		setErrorMessage("Value must be an Integer");
	}

	public void setValidRange(int min, int max)
	{
		minValidValue = min;
		maxValidValue = max;
		setErrorMessage("Value must be an Integer between " + min + " and " + max);
	}

	@Override
	protected boolean checkState()
	{
		Text text = getTextControl();
		if (text == null)
		{
			return false;
		}
		// The text is trimmed, so " 12 " is valid; doStore and getIntValue trim too.
		String value = text.getText().trim();
		if (value.isEmpty() && isEmptyStringAllowed())
		{
			clearErrorMessage();
			return true;
		}
		try
		{
			// parseInt rejects decimals and values outside int, such as "3000000000".
			int number = Integer.parseInt(value);
			if (number >= minValidValue && number <= maxValidValue)
			{
				clearErrorMessage();
				return true;
			}
		}
		catch (NumberFormatException e)
		{
			// falls through to the error message
		}
		showErrorMessage();
		return false;
	}

	@Override
	protected void doLoad()
	{
		Text text = getTextControl();
		if (text != null)
		{
			text.setText(String.valueOf(getPreferenceStore().getInt(getPreferenceName())));
			// oldValue is the value a later edit is compared with when a change is reported.
			oldValue = text.getText();
		}
	}

	@Override
	protected void doLoadDefault()
	{
		Text text = getTextControl();
		if (text != null)
		{
			text.setText(String.valueOf(getPreferenceStore().getDefaultInt(getPreferenceName())));
		}
		// Unlike doLoad, loading the default runs validation and reports the change.
		valueChanged();
	}

	@Override
	protected void doStore()
	{
		Text text = getTextControl();
		if (text != null)
		{
			// Text that does not parse throws NumberFormatException here.
			getPreferenceStore().setValue(getPreferenceName(), Integer.parseInt(text.getText().trim()));
		}
	}

	public int getIntValue() throws NumberFormatException
	{
		// No range check is made here; only parsing can fail.
		return Integer.parseInt(getStringValue().trim());
	}
}
