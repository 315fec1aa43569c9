package ro.evvono.dvt.customdialog.widgets;

import com.swtxml.tinydom.Tag;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import ro.evvono.dvt.debug.DebugPreferences;

public class RaRunModeCheckBox extends DVTWidget
{
	/** Label for the run mode check box */
	private static final String RUN_MODE_CHECK_BOX_TEXT = "Run Mode";

	/** Check box for run mode */
	private Button runModeCheckBox;

	/**
	 * Constructor. Initialize graphical elements
	 *
	 * @param parent composite to put the graphical elements in
	 * @param style style bits (unused)
	 */
	public RaRunModeCheckBox(Composite parent, int style)
	{
		super(parent, SWT.NONE);

		runModeCheckBox = new Button(this, SWT.CHECK);
		runModeCheckBox.setText(RUN_MODE_CHECK_BOX_TEXT);
	}

	/**
	 * Set the value of the check box from the launch run mode
	 */
	@Override
	public void init(Tag input)
	{
		// The initial state comes from the debug preferences, not from the tag.
		runModeCheckBox.setSelection(DebugPreferences.INSTANCE.isRunMode());
	}

	/**
	 * Return "+dvt_sim_run_mode" only if the check box is selected
	 */
	@Override
	public String getValue()
	{
		// Returns null, not an empty string, when the box is unchecked.
		if (!runModeCheckBox.getSelection())
		{
			return null;
		}
		return "+dvt_sim_run_mode";
	}

	/**
	 * Not used
	 */
	@Override
	public void setValue(String value)
	{
	}

	@Override
	public String getStringRepresentation()
	{
		// Nothing is stored. The state is set only through init.
		return null;
	}

	@Override
	public void setStringRepresentation(String value)
	{
	}
}
