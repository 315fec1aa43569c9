package ro.evvono.dvt.customdialog.widgets;

import com.swtxml.tinydom.Tag;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

/**
 * Two check boxes that produce simulator arguments. "Open Wave Viewer" can be used only while
 * "Generate VCD File" is checked.
 */
public class RaWaveViewerArgumentsGroup extends DVTWidget
{
	/** Title for the wave viewer arguments group */
	private static final String WAVE_VIEWER_ARGUMENTS_GROUP_TEXT = "Wave Viewer Arguments:";

	/** Text for the generate vcd file check box */
	private static final String GENERATE_VCD_FILE_CHECK_BOX_TEXT = "Generate VCD File";

	/** Text for the open wave viewer check box */
	private static final String OPEN_WAVE_VIEWER_CHECK_BOX_TEXT = "Open Wave Viewer";

	/** Check box for creating a vcd file */
	private Button generateVcdCheckBox;

	/** Check box for opening the wave viewer */
	private Button openWaveViewerCheckBox;

	/**
	 * Constructor. Initialize graphical elements
	 *
	 * @param parent composite to put the graphical elements in
	 * @param style style bits (unused)
	 */
	public RaWaveViewerArgumentsGroup(Composite parent, int style)
	{
		super(parent, SWT.NONE);

		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		Group optionsGroup = new Group(this, SWT.NONE);
		optionsGroup.setText(WAVE_VIEWER_ARGUMENTS_GROUP_TEXT);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(optionsGroup);
		GridLayoutFactory.fillDefaults().numColumns(2).margins(5, 5).applyTo(optionsGroup);

		generateVcdCheckBox = new Button(optionsGroup, SWT.CHECK);
		generateVcdCheckBox.setText(GENERATE_VCD_FILE_CHECK_BOX_TEXT);
		GridDataFactory.fillDefaults().applyTo(generateVcdCheckBox);

		openWaveViewerCheckBox = new Button(optionsGroup, SWT.CHECK);
		openWaveViewerCheckBox.setText(OPEN_WAVE_VIEWER_CHECK_BOX_TEXT);
		GridDataFactory.fillDefaults().applyTo(openWaveViewerCheckBox);

		generateVcdCheckBox.addSelectionListener(new SelectionListener()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// Unchecking VCD disables the viewer box but keeps its checked state, which is why
				// getValue also tests isEnabled.
				openWaveViewerCheckBox.setEnabled(generateVcdCheckBox.getSelection());
			}

			public void widgetDefaultSelected(SelectionEvent e)
			{
			}
		});
	}

	@Override
	public void init(Tag input)
	{
		// Both boxes are reset on every init. Setting the selection from code fires no selection
		// event, so the viewer box has to be disabled explicitly.
		generateVcdCheckBox.setSelection(false);
		openWaveViewerCheckBox.setEnabled(false);
		openWaveViewerCheckBox.setSelection(false);
	}

	/**
	 * Get the combination of flags for the create vcd and open wave viewer check boxes
	 *
	 * @return return argument based on the configuration taken from the wave viewer check boxes
	 */
	@Override
	public String getValue()
	{
		String returnValue = null;
		boolean generateVcd = generateVcdCheckBox.getSelection();
		// A checked but disabled viewer box, left over from unchecking VCD, is ignored.
		boolean openWaveViewer = openWaveViewerCheckBox.isEnabled() && openWaveViewerCheckBox.getSelection();
		// Both boxes give "+dvt_sim_create_vcd +open_wave_viewer", and VCD alone gives
		// "+dvt_sim_create_vcd". With VCD unchecked the result is null, whatever the viewer box
		// shows.
		if (generateVcd && openWaveViewer)
		{
			returnValue = "+dvt_sim_create_vcd +open_wave_viewer";
		}
		else if (generateVcd)
		{
			returnValue = "+dvt_sim_create_vcd";
		}
		return returnValue;
	}

	@Override
	public void setValue(String value)
	{
	}

	@Override
	public String getStringRepresentation()
	{
		// Nothing is stored, because init resets both boxes each time.
		return null;
	}

	@Override
	public void setStringRepresentation(String value)
	{
	}
}
