package ro.evvono.dvt.customdialog.widgets;

import com.swtxml.tinydom.Tag;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Widget to enter additional arguments
 */
public class RaAdditionalArgsText extends DVTWidget
{
	private Text additionalArgsText;

	/**
	 * Constructor. Initialize graphical elements
	 *
	 * @param parent composite to put the graphical elements in
	 * @param style style bits (unused)
	 */
	public RaAdditionalArgsText(final Composite parent, final int style)
	{
		// The style argument is ignored and SWT.NONE is always used.
		super(parent, SWT.NONE);

		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		additionalArgsText = new Text(this, SWT.V_SCROLL | SWT.H_SCROLL);
		// Grabs space in both directions so the field grows with the dialog.
		GridDataFactory.fillDefaults().grab(true, true).applyTo(additionalArgsText);
	}

	/**
	 * Nothing to initialize
	 */
	@Override
	public void init(Tag input)
	{
	}

	@Override
	public String getValue()
	{
		return additionalArgsText.getText();
	}

	/**
	 * Sets the text of the arguments field
	 *
	 * @param value text for the arguments field
	 */
	@Override
	public void setValue(final String value)
	{
		additionalArgsText.setText(value);
	}

	@Override
	public String getStringRepresentation()
	{
		// The representation is the raw text, so storing and restoring returns the same string.
		return getValue();
	}

	@Override
	public void setStringRepresentation(String representation)
	{
		setValue(representation);
	}
}
