package ro.evvono.dvt.customdialog;

import static ro.evvono.dvt.customdialog.DVTCustomDialogSnapshotUtils.getDateFormat;
import static ro.evvono.dvt.customdialog.DVTCustomDialogSnapshotUtils.getSnapshotFromRoot;
import static ro.evvono.dvt.customdialog.DVTCustomDialogSnapshotUtils.getSnapshotString;
import static ro.evvono.dvt.customdialog.DVTCustomDialogSnapshotUtils.getUserDefinedSnapshotName;
import static ro.evvono.dvt.customdialog.DVTCustomDialogSnapshotUtils.isTimestampSnapshotNameFor;
import static ro.evvono.dvt.customdialog.DVTCustomDialogSnapshotUtils.loadFromSnapshot;
import static ro.evvono.dvt.utils.Utils.pasteFromClipboard;

import com.swtxml.resources.IDocumentResource;
import com.swtxml.swt.SwtXmlParser;
import com.swtxml.tinydom.ITagVisitor;
import com.swtxml.tinydom.Tag;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.xml.sax.InputSource;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.customdialog.DVTDialogSerdes2.SnapshotFileType;
import ro.evvono.dvt.customdialog.core.DVTDialogSnapshotXMLParser1;
import ro.evvono.dvt.customdialog.core.DVTSnapshot;
import ro.evvono.dvt.customdialog.widgets.Container;
import ro.evvono.dvt.customdialog.widgets.DVTWidget;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.Utils;

/**
 * A dialog built from a Custom DVT dialog XML descriptor
 */
public class DVTCustomDialog extends Dialog
{

	private static final String DELETE_SNAPSHOT_MESSAGE_FORMAT = "Are you sure you want to delete the {0} snapshot?";

	private static final String DELETE_SNAPSHOT_TITLE = "Delete Snapshot";

	private static final String OVERWRITE_SNAPSHOT_MESSAGE = "You are about to overwrite the entire "
	    + "snapshots file because it contains an error. Are you sure you want to continue?";

	private static final String OVERWRITE_SNAPSHOT_TITLE = "Overwrite Snapshot File";

	private static final String SAME_SNAPSHOT_MESSAGE = "Are you sure you want to undo the changes "
	    + "you made in the dialog?";

	private static final String SAME_SNAPSHOT_TITLE = "Same snapshot selected";

	private static final String UNABLE_TO_PASTE_MESSAGE = "The selected Clipboard content could not be loaded "
	    + "into your dialog";

	private static final String UNABLE_TO_PASTE_TITLE = "Unable to paste";

	private static final String OLD_SNAPSHOT_DETECTED_MESSAGE = "An earlier version of Custom Dialog snapshot file "
	    + "has been detected.\n" + "After your first run/save you will upgrade to the new version";

	private static final String OLD_SNAPSHOT_DETECTED_TITLE = "Old Custom Dialog Snapshot detected";

	private static final String SNAPSHOTS_XML_EXTENSION = "snapshots.xml";

	private static final String USE_XML_SNAPSHOTS_SYS_VAR = "DVT_CUSTOM_DIALOG_OVERRIDE_USE_XML_SNAPSHOTS";

	private static final int RESTORE_DEFAULTS_ID = 1025;

	private static final String SNAPSHOT_LABEL = "Snapshot: ";

	public static final String DEFAULT = "default";

	public static final String DVT_CUSTOM_DIALOG_KEY = "dvt_custom_dialog_key";

	private static final String ID = "id";
	
	private static final String DEFAULT_TITLE = "Custom DVT Run Dialog";

	private static final String READ_ONLY_INDICATIOR = DVTPlugin.getInstance().getPreferenceStore().getString("readOnlyDecorator");

	/** The root tag of dialog. */
	private Tag fRoot;

	/** The snapshots list */
	private Combo fSnapshotsCombo;

	private MenuItem fSaveMenuItem;

	private MenuItem fDeleteMenuItem;

	/** the string to be appended to the launch configuration name on the title bar */
	private String fTitleContribution;

	private IProject fProject;

	/** the serializer for dialog settings; uses either the old or the new snapshot file format */
	private IDVTDialogSerdes fDialogSerdes;

	private DVTSnapshot fDefaultSnapshot;

	/** the translation of each snapshot in the {@link #fSnapshotsCombo} to a {@link DVTSnapshot} object */
	private Map<String, DVTSnapshot> fSnapshotsLabelMap;

	private File fDialogFile;

	private DocumentResource fDocumentResource;

	/** the parser of the dialog controls */
	private SwtXmlParser fParser;

	private IDVTResultBuilder fResultBuilder;

	/** the result of the dialog as a command line */
	private String fResult;

	/**
	 * the status of the serialization. If false then important and maybe expensive code is not run during dialog open
	 * and ok pressed of the dialog.
	 */
	private boolean fEnableSerdes;

	/**
	 * whether the save functionality should be enabled (depends on model and dialog state)
	 */
	private boolean fEnableSave;

	/**
	 * whether the delete functionality should be enabled (depends on model and dialog state)
	 */
	private boolean fEnableDelete;

	/**
	 * the name of the snapshot that was used before doing any action. This field is updated only after a successful
	 * operation; in case of failure the last successfully used entity is recorded.
	 */
	protected String fPreviousSnapshotName;

	private String fSaveText;

	/**
	 * determines the mode of the dialog: backward compatibility mode ON/OFF
	 */
	private boolean fOldVersion;

	/**
	 * the string representation of the default widget values, used by Restore Defaults
	 */
	private String fOldDefaultsStringRepresentation;

	/**
	 * the name of the snapshot file
	 */
	private String fSnapshotFileName;

	/**
	 * whether the snapshot file location has been set in the dialog descriptor
	 */
	private boolean fSetSnapshotFileLocation = false;

	private boolean fNonBlocking;

	/**
	 * Creates a new dialog.
	 * 
	 * @param parentShell
	 *            the parent shell
	 * @param dialogDescriptor
	 *            the dialog descriptor file
	 * @param project
	 *            the associated project
	 * @param enableSerdes
	 *            whether the snapshots are read and saved
	 * @throws IOException
	 *             if the dialog descriptor cannot be read
	 * @throws MalformedURLException
	 *             if the dialog descriptor path cannot be converted to an URL
	 */
	public DVTCustomDialog(Shell parentShell, File dialogDescriptor, IProject project, boolean enableSerdes)
	      throws MalformedURLException, IOException
	{
		super(parentShell);
		fProject = project;
		this.fEnableSerdes = enableSerdes;
		fResultBuilder = new DVTResultBuilder();
		fDialogFile = dialogDescriptor;
		fDocumentResource = new DocumentResource(dialogDescriptor);

		// compute the snapshot file name
		// the snapshot file name is derived from the dialog descriptor
		IPath snapshotsFileNameAsPath = Path.fromOSString(dialogDescriptor.getAbsolutePath());
		// Replaces the descriptor's extension, so "run.xml" gives the snapshots file name
		// "run.snapshots.xml".
		snapshotsFileNameAsPath = snapshotsFileNameAsPath.removeFileExtension();
		snapshotsFileNameAsPath = snapshotsFileNameAsPath.addFileExtension(SNAPSHOTS_XML_EXTENSION);
		fSnapshotFileName = snapshotsFileNameAsPath.lastSegment();

		// see if there is an override for whether to use the new persistence
		String sOldVersion = System.getenv(USE_XML_SNAPSHOTS_SYS_VAR);
		// The variable only forces the old format when it is "false"; "true", any other value or
		// an unset variable all leave the new format selected here.
		if ("true".equalsIgnoreCase(sOldVersion))
			fOldVersion = false;
		else if ("false".equalsIgnoreCase(sOldVersion))
			fOldVersion = true;
		else
			fOldVersion = false;

		// old file format still used for determination; if it exists then the dialog is in compatibility mode
		// or before the first save (the first save determines the mode)
		// the snapshots file is the new format of saving; if no snapshot file exists or if a snapshot file exists
		// and the old file format file doesn't exist then use the new file format
		// of saving (the snapshots file)
		File oldSnapshotFile = null;
		File snapshotFile = null;
		// With no project or no project location both files stay null, which selects the new
		// serializer.
		if (project != null && project.getLocation() != null)
		{
			snapshotFile = new File(project.getLocation().toFile(), ".dvt" + File.separator + fSnapshotFileName);
			oldSnapshotFile = new File(project.getLocation().toFile(), ".dvt" + File.separator
			    + dialogDescriptor.getName() + ".last");
		}
		// Without the override, the new serializer is chosen when the new snapshots file exists,
		// when there is no project location, or when no old ".last" file exists; only an old file
		// with no new file keeps backward compatible mode.
		if (fOldVersion)
			fDialogSerdes = new DVTDialogSerdes(dialogDescriptor.getName(), project);
		else if (((snapshotFile != null && snapshotFile.exists()) || oldSnapshotFile == null || !oldSnapshotFile
		    .exists()))
			fDialogSerdes = new DVTDialogSerdes2(fSnapshotFileName, project);
		else
			fDialogSerdes = new DVTDialogSerdes(dialogDescriptor.getName(), project);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets
	 * .Shell)
	 */
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
	}

	public int open()
	{
		List<DVTSnapshot> snapshots = new ArrayList<DVTSnapshot>();
		if (fEnableSerdes)
		{

			snapshots.addAll(fDialogSerdes.getSnapshots(true));
			for (DVTSnapshot snapshot : snapshots)
				snapshot.setDialogFile(fDialogFile);

			// Checked after reading snapshots, so a cancel raised while reading them aborts the
			// open before any window is created.
			if (fDialogSerdes.isCancelled())
				return CANCEL;

			// The warning shows only when the override did not force the old format but an old
			// ".last" file selected the old serializer.
			if (fOldVersion == false && isBackwardCompatibleMode())
			{
				MessageDialog.openWarning(Utils.getActiveShell(), OLD_SNAPSHOT_DETECTED_TITLE,
				    OLD_SNAPSHOT_DETECTED_MESSAGE);
			}
			// The label map must exist before the dialog area and button bar are built, since both
			// put entries into it and read from it.
			createLabelMap(snapshots);
		}
		return super.open();
	}

	/**
	 * Construct the XML dialog based on the XML file
	 */
	protected final Control createDialogArea(Composite parent)
	{
		// Returns without any controls when this check fails; fRoot then stays null.
		if (!DVTPlugin.getInstance().collect().checkOut())
			return null;

		final Composite composite = (Composite) super.createDialogArea(parent);
		Composite xmlComposite = new Composite(composite, SWT.NONE);
		xmlComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		xmlComposite.setLayout(new GridLayout());
		xmlComposite.setData(DVT_CUSTOM_DIALOG_KEY, this);

		fParser = new SwtXmlParser(xmlComposite, fDocumentResource, this);
		fRoot = fParser.parse();
		
		// Each DVTWidget is initialized from its tag; a failing widget is logged and the rest of
		// the tree is still initialized.
		fRoot.visitDepthFirst(new ITagVisitor[] {new ITagVisitor()
		{
			public void visit(Tag tag)
			{
				Widget w = tag.adaptTo(Widget.class);
				if (w instanceof DVTWidget)
				{
					try
					{
						((DVTWidget) w).init(tag);
					}
					catch (Throwable t)
					{
						DVTLogger.INSTANCE.logError(t);
					}
				}

				if (w instanceof Container)
				{
					String snapshotFileLocation = ((Container) w).getOwnParameter("snapshotFileLocation");
					// Only the first container that has a location takes effect;
					// setSnapshotFileLocation ignores later calls.
					setSnapshotFileLocation(snapshotFileLocation);

				}
			}
		}});
		
		String dialogTitle = fRoot.getAttribute(ID);
		if (dialogTitle == null)
			dialogTitle = DEFAULT_TITLE;
		
		getShell().setText(dialogTitle);

		if (fEnableSerdes)
		{

			if (fOldVersion)
			{
				fOldDefaultsStringRepresentation = fDialogSerdes.getStringRepresentation(fRoot);
				fDialogSerdes.load(fRoot, fDialogFile);
			}
			else
			{
				// The default snapshot is captured from the widget values before load overwrites
				// them with saved values.
				fDefaultSnapshot = getSnapshotFromRoot(fRoot);
				fDialogSerdes.load(fRoot, fDialogFile);
				// In backward compatible mode the old ".last" state becomes a writable local
				// timestamp snapshot, so it is listed and can be saved in the new format.
				if (isBackwardCompatibleMode())
				{
					((DVTDialogSerdes) fDialogSerdes).makeDVTSnapshotForBackwardCompatibility(fRoot);
					DVTSnapshot defaultTimetampSnapshot = ((DVTDialogSerdes) fDialogSerdes)
					    .getDVTSnapshotForBackwardCompatibility();
					defaultTimetampSnapshot.setReadOnly(false);
					defaultTimetampSnapshot.setSnapshotFileType(SnapshotFileType.LOCAL);
					defaultTimetampSnapshot.setDialogFile(fDialogFile);
					fSnapshotsLabelMap.put(defaultTimetampSnapshot.getName(), defaultTimetampSnapshot);
				}
				this.fDefaultSnapshot.setIsTimestamp(false);
				this.fDefaultSnapshot.setName(DEFAULT);
				this.fDefaultSnapshot.setReadOnly(false);
				this.fDefaultSnapshot.setSnapshotFileType(SnapshotFileType.LOCAL);
				this.fDefaultSnapshot.setDialogFile(fDialogFile);

				// Added after load, so "default" is always in the map and the combo can always
				// fall back to it.
				fSnapshotsLabelMap.put(DEFAULT, fDefaultSnapshot);
			}
		}

		return composite;
	}

	/**
	 * get the tag representation of the dialog
	 * 
	 * @return the tag representation of the dialog
	 */
	public Tag getRoot()
	{
		return fRoot;
	}

	/**
	 * get whether backward compatibility is used now
	 * 
	 * @return whether backward compatibility is used now
	 */
	private boolean isBackwardCompatibleMode()
	{
		return fDialogSerdes instanceof DVTDialogSerdes;
	}

	protected void createButtonsForButtonBar(Composite parent)
	{
		super.createButtonsForButtonBar(parent);
		// The snapshot combo and its menu exist only in the new format with snapshots enabled; the
		// old format gets a Restore Defaults button instead.
		if (fEnableSerdes && fOldVersion == false)
		{
			GridLayoutFactory.fillDefaults().numColumns(3).extendedMargins(5, 5, 5, 5).applyTo(parent);
			GridDataFactory.fillDefaults().applyTo(parent);
			Composite c = new Composite(parent, SWT.NONE);
			// Places the snapshot area left of the Cancel button in the button bar.
			c.moveAbove(getButton(IDialogConstants.CANCEL_ID));
			GridDataFactory.fillDefaults().grab(true, false).applyTo(c);
			GridLayoutFactory.fillDefaults().numColumns(2).applyTo(c);
			Composite snapshotComposite = new Composite(c, SWT.NONE);
			GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).applyTo(snapshotComposite);
			GridLayoutFactory.fillDefaults().numColumns(2).extendedMargins(5, 5, 5, 5).applyTo(snapshotComposite);
			Label l = new Label(snapshotComposite, SWT.NONE);
			l.setText(SNAPSHOT_LABEL);
			fSnapshotsCombo = new Combo(snapshotComposite, SWT.READ_ONLY);
			GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).applyTo(fSnapshotsCombo);
			String[] snapshots = fSnapshotsLabelMap.keySet().toArray(new String[fSnapshotsLabelMap.keySet().size()]);
			Arrays.sort(snapshots);
			fSnapshotsCombo.setItems(snapshots);
			String lastSnapshotName = fDialogSerdes.getLastRunSnapshotName();

			boolean found = false;
			// Entries are matched by snapshot name, but the combo shows the label, which may carry
			// a read-only marker or a location suffix.
			for (Entry<String, DVTSnapshot> entry : fSnapshotsLabelMap.entrySet())
			{
				String text = entry.getKey();
				DVTSnapshot snapshot = entry.getValue();
				if (snapshot.getName().equals(lastSnapshotName))
				{
					fSnapshotsCombo.setText(text);
					fPreviousSnapshotName = text;
					fEnableSave = !snapshot.isReadOnly();
					// Delete is enabled only for writable snapshots stored in the location type
					// the serializer currently writes to.
					fEnableDelete = fEnableSave && snapshot.getSnapshotFileType() == fDialogSerdes.getSnapshotFileLocationType();
					found = true;
					break;
				}
			}
			// With no last-run match, "default" is selected and save and delete stay disabled.
			if (!found) // it can only be default
			{
				fSnapshotsCombo.setText(DEFAULT);
				fPreviousSnapshotName = DEFAULT;
				fEnableSave = false;
				fEnableDelete = false;
			}
			fSnapshotsCombo.addSelectionListener(getComboListener());

			// drop-down arrow button that opens the snapshot actions menu
			final Button b = new Button(c, SWT.ARROW | SWT.DOWN | SWT.FLAT);
			b.setLayoutData(new GridData());
			updateActionLabels();
			b.addSelectionListener(getAdvancedButtonListener(b));
		}
		else if (fOldVersion)
			createButton(parent, RESTORE_DEFAULTS_ID, "Restore Defaults", false);
	}

	protected void buttonPressed(int buttonId)
	{
		if (buttonId == RESTORE_DEFAULTS_ID)
		{
			// Restores the widget values captured in createDialogArea before saved values were
			// loaded.
			fDialogSerdes.loadFromString(fRoot, fOldDefaultsStringRepresentation);
		}
		else
			super.buttonPressed(buttonId);
	}

	/**
	 * create the map from visual indicators in snapshot combo box to the actual snapshot objects behind each snapshot
	 * 
	 * @param snapshots
	 *            the snapshot objects including read-only snapshots and the special default snapshot
	 */
	private void createLabelMap(List<DVTSnapshot> snapshots)
	{
		// Labels are the keys; two snapshots with the same label keep only the last one put.
		fSnapshotsLabelMap = new HashMap<String, DVTSnapshot>();
		for (DVTSnapshot snapshot : snapshots)
		{
			String label = getLabelOfSnapshot(snapshot);
			fSnapshotsLabelMap.put(label, snapshot);
		}
	}

	/**
	 * get the label of the given snapshot
	 * 
	 * @param snapshot
	 *            the snapshot whose label is computed
	 * @return the label of the snapshot
	 */
	private String getLabelOfSnapshot(DVTSnapshot snapshot)
	{
		String label = snapshot.getName();
		if (snapshot.isReadOnly())
			label = label + READ_ONLY_INDICATIOR;
		// A snapshot without a file type gets only the name and any read-only marker.
		if (snapshot.getSnapshotFileType() == null)
			return label;
		switch (snapshot.getSnapshotFileType())
		{
		case DEFINED:
			// Defined-location snapshots show the location in brackets after the label.
			return label + "[" + fDialogSerdes.getSnapshotFileLocation() + "]";
		case LOCAL:
			return label;
		default:
			return label + " [" + snapshot.getSnapshotFileType().toString() + "]";
		}
	}

	/**
	 * reload the snapshots from the model and refresh the combo box and the actions
	 * 
	 * @param selectedSnapshotName
	 *            the name of the snapshot to be selected as the current snapshot
	 */
	private void updateModelAndActionLabels(String selectedSnapshotName)
	{
		List<DVTSnapshot> snapshots = fDialogSerdes.getSnapshots(false);
		// The default snapshot is not stored by the serializer, so it is added back here to stay
		// selectable.
		snapshots.add(fDefaultSnapshot);
		for (DVTSnapshot snapshot : snapshots)
			snapshot.setDialogFile(fDialogFile);
		// Falls back to the raw name when no snapshot with that name is found in the list.
		String label = selectedSnapshotName; // if not reset in the for loop
																					// below we then use the argument
		for (DVTSnapshot snapshot : snapshots)
			if (snapshot.getName().equals(selectedSnapshotName))
			{
				label = getLabelOfSnapshot(snapshot);
			}
		createLabelMap(snapshots);

		String[] snapshotNames = fSnapshotsLabelMap.keySet().toArray(new String[fSnapshotsLabelMap.keySet().size()]);
		Arrays.sort(snapshotNames);
		fSnapshotsCombo.setItems(snapshotNames);
		fSnapshotsCombo.setText(label);

		updateActionLabels();
	}

	/**
	 * update the enablement and the text of the actions depending on the current snapshot
	 */
	private void updateActionLabels()
	{
		// The combo text must be a key in the map; an unknown text makes currentSnapshot null and
		// this method fails.
		DVTSnapshot currentSnapshot = this.fSnapshotsLabelMap.get(fSnapshotsCombo.getText());

		String snapshotName = currentSnapshot.getName();
		fEnableDelete = !currentSnapshot.isReadOnly() && currentSnapshot.getSnapshotFileType() == fDialogSerdes.getSnapshotFileLocationType();
		fEnableSave = !currentSnapshot.isReadOnly();

		// "default" can never be saved over or deleted; the default's timestamp snapshots can be
		// deleted but not saved.
		if (snapshotName.equals(DEFAULT))
		{
			fEnableSave = false;
			fEnableDelete = false;
		}
		else if (isTimestampSnapshotNameFor("default", snapshotName))
			fEnableSave = false;

		fSaveText = "Save";
		// A timestamp snapshot saves into its user-defined snapshot when one is found, which the
		// menu text names.
		if (currentSnapshot.isTimestamp())
		{
			String userDefinedSnapshotName = getUserDefinedSnapshotName(currentSnapshot.getName(), fSnapshotsLabelMap.values());
			fSaveText += ((userDefinedSnapshotName == null || userDefinedSnapshotName.isEmpty()) ? ""
			    : (" to " + userDefinedSnapshotName));
		}
	}

	/**
	 * sets the snapshot file location if this feature was used
	 * 
	 * @param snapshotFileLocation
	 *            the snapshot file location (relative or absolute)
	 */
	public void setSnapshotFileLocation(	String snapshotFileLocation)
	{
		if (snapshotFileLocation == null || snapshotFileLocation.isEmpty())
			return;

		// Calls from tag visiting before the constructor has set the serializer are ignored.
		if (fDialogSerdes == null)
			return; // if the serdes has not been initialized yet don't do anything

		if (fSetSnapshotFileLocation)
			return; // this can be set only once

		File file2 = new File(snapshotFileLocation);

		// if this directory doesn't exist then it is not created
		if (file2.isDirectory() && file2.exists())
		{
			fDialogSerdes.setSnapshotFileLocationType(SnapshotFileType.DEFINED);
			fDialogSerdes.setSnapshotFileLocation(snapshotFileLocation);
			List<DVTSnapshot> snapshots = fDialogSerdes.getSnapshots(false);
			for (DVTSnapshot snapshot : snapshots)
				snapshot.setDialogFile(fDialogFile);
			createLabelMap(snapshots);
			fSetSnapshotFileLocation = true;
		}
	}

	private SelectionListener getSaveListener()
	{
		return new SelectionListener()
		{

			public void widgetSelected(SelectionEvent e)
			{
				DVTSnapshot currentSnapshot = getSnapshotFromRoot(fRoot);
				currentSnapshot.setDialogFile(fDialogFile);

				String snapshotComboText = fSnapshotsCombo.getText();
				String snapshotName = fSnapshotsLabelMap.get(snapshotComboText).getName();

				// Saving a timestamp snapshot writes to its user-defined snapshot instead of the
				// timestamp entry.
				if (!fSnapshotsLabelMap.get(snapshotComboText).isTimestamp())
					fDialogSerdes.overwriteSnapshot(currentSnapshot, snapshotName, snapshotName, false, false);
				else
				{
					snapshotComboText = getUserDefinedSnapshotName(snapshotName, fSnapshotsLabelMap.values());
					fDialogSerdes.overwriteSnapshot(currentSnapshot, snapshotComboText, snapshotComboText, false, false);
				}

				// changes in the model must be reflected in this view
				List<DVTSnapshot> snapshots = fDialogSerdes.getSnapshots(false);
				snapshots.add(fDefaultSnapshot);
				for (DVTSnapshot snapshot : snapshots)
					snapshot.setDialogFile(fDialogFile);
				createLabelMap(snapshots);
			}

			public void widgetDefaultSelected(SelectionEvent e)
			{

			}
		};
	}

	private SelectionListener getPasteFromClipboardListener()
	{
		return new SelectionListener()
		{

			public void widgetSelected(SelectionEvent e)
			{
				try
				{
					String s = pasteFromClipboard();
					DVTDialogSnapshotXMLParser1 snapshotSerdes = new DVTDialogSnapshotXMLParser1(null);
					DVTSnapshot snapshot = snapshotSerdes.loadFromString(s);
					snapshot.setDialogFile(fDialogFile);
					if (!snapshotSerdes.getMessages().isEmpty())
					{
						openPasteWarning(snapshotSerdes.getMessages().get(0));
					}
					// A paste may show two warnings: one for parser messages and one if the result
					// could not be applied.
					boolean loaded = loadFromSnapshot(fRoot, fDialogFile, snapshot);
					if (!loaded)
					{
						openPasteWarning(null);
					}

				}
				catch (Exception ex)
				{
					DVTLogger.INSTANCE.logError(ex);
					openPasteWarning(ex.getMessage());
				}
			}

			private void openPasteWarning(String message)
			{
				MessageDialog.openWarning(Utils.getActiveShell(), UNABLE_TO_PASTE_TITLE, UNABLE_TO_PASTE_MESSAGE
				    + ((message == null) ? "" : (" because:\n\n" + message)));
			}

			public void widgetDefaultSelected(SelectionEvent e)
			{

			}
		};
	}

	private SelectionListener getCopyToClipboardListener()
	{
		return new SelectionListener()
		{

			public void widgetSelected(SelectionEvent e)
			{
				ro.evvono.dvt.utils.Utils.copyToClipboard(getSnapshotString(getSnapshotFromRoot(fRoot), fSnapshotsLabelMap.get(
				    fSnapshotsCombo.getText()).getName(), fSnapshotsLabelMap.get(fSnapshotsCombo.getText())
				    .isTimestamp()), DND.CLIPBOARD | DND.SELECTION_CLIPBOARD);

			}

			public void widgetDefaultSelected(SelectionEvent e)
			{

			}
		};
	}

	private SelectionListener getSaveAsListener()
	{
		return new SelectionListener()
		{

			public void widgetSelected(SelectionEvent e)
			{
				Map<String, Boolean> snapshotReadOnlyMap = new TreeMap<String, Boolean>();

				for (Entry<String, DVTSnapshot> entry : fSnapshotsLabelMap.entrySet())
				{
					String label = entry.getKey();
					DVTSnapshot snapshot = entry.getValue();
					// The Save As choices leave out timestamp snapshots and "default"; the
					// read-only flags go to the name dialog.
					if (snapshot.isTimestamp() || label.equals(DEFAULT))
						continue;
					snapshotReadOnlyMap.put(label, snapshot.isReadOnly());
				}

				String defaultName = fSnapshotsCombo.getText();
				// For a timestamp snapshot the suggested name is the label of its user-defined
				// snapshot, when one exists.
				if (fSnapshotsLabelMap.get(defaultName).isTimestamp())
				{
					String userDefinedName = getUserDefinedSnapshotName(fSnapshotsLabelMap.get(defaultName).getName(),
					    fSnapshotsLabelMap.values());
					for (DVTSnapshot snapshot : fSnapshotsLabelMap.values())
					{
						if (snapshot.getName().equals(userDefinedName))
							defaultName = getLabelOfSnapshot(snapshot);
					}
				}

				DVTSnapshotSaveAsDialog dialog = new DVTSnapshotSaveAsDialog(Utils.getActiveShell(), defaultName,
				    snapshotReadOnlyMap);
				if (dialog.open() == Window.OK)
				{
					String name = dialog.getResult();
					// if a snapshot with this label already exists it is overwritten
					if (fSnapshotsLabelMap.containsKey(name))
					{
						String snapshotName = fSnapshotsLabelMap.get(name).getName();
						fDialogSerdes.overwriteSnapshot(getSnapshotFromRoot(fRoot), snapshotName, snapshotName, false, false);
					}
					else
					{
						// The first new snapshot moves from the old format to the new file,
						// carrying over the default's timestamp snapshots first.
						if (isBackwardCompatibleMode()) // if in a mode that provides backward compatibility
						{
							fDialogSerdes = new DVTDialogSerdes2(fSnapshotFileName, fProject);
							for (DVTSnapshot snp : fSnapshotsLabelMap.values())
								if (snp.isTimestamp() && isTimestampSnapshotNameFor(DEFAULT, snp.getName()))
								{
									((DVTDialogSerdes2) fDialogSerdes).saveSnapshot(snp);
									fDialogSerdes.getSnapshots(false);
								}
						}
						fDialogSerdes.appendNewSnapshot(fRoot, name, false, false);
					}
					updateModelAndActionLabels(name);
				}
			}

			public void widgetDefaultSelected(SelectionEvent e)
			{
			}
		};
	}

	private SelectionListener getDeleteListener()
	{
		return new SelectionListener()
		{
			public void widgetSelected(SelectionEvent e)
			{
				String snapshotComboText = fSnapshotsCombo.getText();
				boolean confirm = MessageDialog.openConfirm(Utils.getActiveShell(), DELETE_SNAPSHOT_TITLE,
				    MessageFormat.format(DELETE_SNAPSHOT_MESSAGE_FORMAT, snapshotComboText));
				if (!confirm)
				{
					return;
				}

				// After deletion the selection falls back to "default" and the widgets are reset
				// to the default values.
				fDialogSerdes.remove(fSnapshotsLabelMap.get(snapshotComboText).getName());

				fSnapshotsLabelMap.remove(snapshotComboText);

				updateModelAndActionLabels(DEFAULT);
				fPreviousSnapshotName = DEFAULT;
				loadFromSnapshot(fRoot, fDialogFile, fDefaultSnapshot);
			}

			public void widgetDefaultSelected(SelectionEvent e)
			{

			}
		};
	}

	private SelectionListener getAdvancedButtonListener(final Button b)
	{
		return new SelectionListener()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// The menu is rebuilt on every click, so it reflects the enablement and save text
				// computed last.
				Menu m = new Menu(Utils.getActiveShell(), SWT.POP_UP);
				fSaveMenuItem = new MenuItem(m, SWT.PUSH);
				fSaveMenuItem.setEnabled(fEnableSave);
				fSaveMenuItem.setText(fSaveText);

				fSaveMenuItem.addSelectionListener(getSaveListener());
				MenuItem item = new MenuItem(m, SWT.PUSH);
				item.setText("Save As...");
				item.addSelectionListener(getSaveAsListener());

				fDeleteMenuItem = new MenuItem(m, SWT.PUSH);
				fDeleteMenuItem.setEnabled(fEnableDelete);
				fDeleteMenuItem.setText("Delete");
				fDeleteMenuItem.addSelectionListener(getDeleteListener());
				item = new MenuItem(m, SWT.PUSH);
				item.setText("Copy To Clipboard");
				item.addSelectionListener(getCopyToClipboardListener());
				item = new MenuItem(m, SWT.PUSH);
				item.setText("Paste From Clipboard");
				item.addSelectionListener(getPasteFromClipboardListener());

				Point loc = b.getLocation();
				Rectangle rect = b.getBounds();
				// Positions the menu just below the arrow button's lower left corner, in display
				// coordinates.
				Point mLoc = new Point(loc.x - 1, loc.y + rect.height);
				m.setLocation(Utils.getActiveShell().getDisplay().map(b.getParent(), null, mLoc));
				m.setVisible(true);
			}

			public void widgetDefaultSelected(SelectionEvent e)
			{
			}
		};
	}

	private SelectionListener getComboListener()
	{
		return new SelectionListener()
		{
			public void widgetSelected(SelectionEvent e)
			{
				String snapshotComboText = fSnapshotsCombo.getText();
				// find the snapshot with this text and set this as the current
				// snapshot

				DVTSnapshot currentSnapshot = getSnapshotFromRoot(fRoot);
				currentSnapshot.setDialogFile(fDialogFile);
				DVTSnapshot snapshot = fSnapshotsLabelMap.get(fPreviousSnapshotName);
				// Asks for confirmation only when the same snapshot is picked again and the
				// widgets were changed since it was loaded.
				if (!snapshot.equals(currentSnapshot))
				{
					if (snapshotComboText.equals(fPreviousSnapshotName))
					{

						boolean confirm = MessageDialog.openConfirm(Utils.getActiveShell(), SAME_SNAPSHOT_TITLE,
						    SAME_SNAPSHOT_MESSAGE);
						if (!confirm)
						{
							return;
						}
					}
				}

				boolean loaded = false;
				if (fSnapshotsLabelMap.get(snapshotComboText) != null)
					loaded = loadFromSnapshot(fRoot, fDialogFile, fSnapshotsLabelMap.get(snapshotComboText));

				// if the snapshot could not be loaded then don't change the snapshot at all
				if (!loaded)
				{
					fSnapshotsCombo.setText(fPreviousSnapshotName == null ? DEFAULT : fPreviousSnapshotName);
				}
				else
				// successfully loaded snapshot
				{
					fPreviousSnapshotName = fSnapshotsCombo.getText();
				}
				updateActionLabels();
			}

			public void widgetDefaultSelected(SelectionEvent e)
			{
			}
		};
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.window.Window#isResizable()
	 */
	protected boolean isResizable()
	{
		return true;
	}

	/**
	 * Get the command string resulting from the dialog.
	 * 
	 * @return the command string resulting from the dialog
	 */
	public String getResult()
	{
		return fResult;
	}

	/**
	 * Get the associated project
	 * 
	 * @return the associated project
	 */
	public IProject getProject()
	{
		return fProject;
	}

	/**
	 * get the run configuration string for the new widget state
	 */
	protected void okPressed()
	{

		if (fEnableSerdes) // don't read serdes file if it is not needed
		{
			if (fOldVersion)
				fDialogSerdes.save(fRoot, "", false);
			else
			{
				String snapshotComboText = fSnapshotsCombo.getText();

				DVTSnapshot currentSnapshot = getSnapshotFromRoot(fRoot);
				currentSnapshot.setDialogFile(fDialogFile);

				DVTSnapshot snapshot = fSnapshotsLabelMap.get(snapshotComboText);
				// A snapshots file with parse errors is rewritten whole after confirmation, under
				// a "default" name with a timestamp; declining keeps the dialog open.
				if (!fDialogSerdes.isSnapshotFileParsedCorectly())
				{
					boolean confirmOverwrite = MessageDialog.openConfirm(Utils.getActiveShell(),
					    OVERWRITE_SNAPSHOT_TITLE, OVERWRITE_SNAPSHOT_MESSAGE);
					if (!confirmOverwrite)
						return;
					fDialogSerdes.save(fRoot, DEFAULT + getDateFormat().format(new Date()), true);
				}
				else
				{
					// Pressing OK in backward compatible mode also migrates to the new format
					// before saving.
					if (isBackwardCompatibleMode())
					{
						fDialogSerdes = new DVTDialogSerdes2(fSnapshotFileName, fProject);
						for (DVTSnapshot snp : fSnapshotsLabelMap.values())
							if (snp.isTimestamp() && isTimestampSnapshotNameFor(DEFAULT, snp.getName()))
							{
								((DVTDialogSerdes2) fDialogSerdes).saveSnapshot(snp);
								fDialogSerdes.getSnapshots(false);
							}
					}

					// Unchanged state only records which snapshot was run; changed state goes to
					// handleOk to be stored.
					if (!currentSnapshot.equals(snapshot)) // the dialog state differs from the selected snapshot
					{
						fDialogSerdes.handleOk(fRoot, fSnapshotsLabelMap.get(snapshotComboText), fDefaultSnapshot);
					}
					else
					{
						fDialogSerdes.updateLastRunSnapshot(snapshot.getName());
					}
				}
			}

		}

		fResultBuilder.computeResult(fRoot);
		fResult = fResultBuilder.getResult();
		fTitleContribution = fResultBuilder.getTitleContribution();
		// A non-empty contribution is wrapped as "[text] " for the title bar.
		if (fTitleContribution != null && !fTitleContribution.isEmpty())
			fTitleContribution = "[" + fTitleContribution + "] ";

		super.okPressed();
	}

	public String getTitleContribution()
	{
		return fTitleContribution;
	}

	/**
	 * pass the nonBlocking setting of the attachment to this dialog
	 * 
	 * @param nonBlocking
	 *            whether the attachment is non-blocking
	 */
	public void setNonBlocking(boolean nonBlocking)
	{
		this.fNonBlocking = nonBlocking;
	}

	/**
	 * return the shell style for this dialog
	 * 
	 * @return the shell style for this dialog
	 */
	protected int getShellStyle()
	{
		// Non-blocking dialogs drop the application-modal style so other windows stay usable.
		if (fNonBlocking)
			return SWT.BORDER | SWT.TITLE | SWT.CLOSE | SWT.MODELESS;
		return super.getShellStyle();
	}

	/**
	 * compute the widget for the given path
	 * 
	 * @param dialogRoot
	 *            the current root of the dialog widget tree
	 * @param path
	 *            the path that identifies a swt widget; "/" character is segment separator; one segment is either in the
	 *            form &lt;name of the widget&gt;*number where name of the widget are Java class names like TabFolder,
	 *            TabItem, Group etc. and number is a positive integer giving the index in the children list of the
	 *            parent; any number can be preceded by one or more "*" characters which will be ignored
	 * @return the widget for the given path
	 */
	public Widget getWidgetForPath(Tag dialogRoot, String path)
	{
		if (path == null || path.isEmpty())
			return null;
		// A path of only "/" splits to an empty array, so the length check below returns null for
		// it.
		String[] segments = path.split("/");
		if (segments == null || segments.length == 0)
			return null;

		// Indices are 1-based and never 0 or negative, matching the counter in
		// getWidgetForSegment.
		Pattern indexPattern = Pattern.compile("[1-9][0-9]*");
		Pattern namePattern = Pattern.compile("\\w+");
		// Starts at the third segment, because a path beginning with "/" gives an empty first
		// segment and the second names the outer Composite, e.g. "/Composite/Group*1/Button*2"
		// resolves from "Group*1".
		return getWidgetForSegment(segments, 2, indexPattern, namePattern, dialogRoot);
	}

	/**
	 * for the given path segments compute the corresponding widget; called recursively; skip the first two segments
	 * i.e. skip "" for empty first segment and "Composite" for second segment
	 * 
	 * @param segments
	 *            the list of segments of the path
	 * 
	 * @param segmentIndex
	 *            the current segment for which the {@link Widget} corresponding to this segment is searched for; it is
	 *            incremented on each recursive call
	 * @param indexPattern
	 *            the pattern used to extract the index of a widget in the list of children
	 * @param namePattern
	 *            the pattern used to extract the name of a swt widget e.g. Button
	 * @param root
	 *            the root whose list of children is searched to a widget given by the current segment
	 * @return the widget for the given path
	 */
	private Widget getWidgetForSegment(String[] segments, int segmentIndex, Pattern indexPattern, Pattern namePattern,
	    Tag root)
	{

		// Walks one "/"-separated segment per call; running past the last segment without a match
		// yields null rather than the last widget found.
		if (segmentIndex >= segments.length)
			return null;
		String segment = segments[segmentIndex];
		// Stays -1 when the segment has no number; the counter below starts matching at 1, so -1
		// can never select a child.
		int selectedIndex = -1;
		// take the first index in the segment
		Matcher indexMatcher = indexPattern.matcher(segment);
		// Only the first number in the segment counts, so "Button*2" and "Button**2" both select
		// the second Button.
		while (indexMatcher.find())
		{
			String group = indexMatcher.group();
			selectedIndex = Integer.valueOf(group);
			break;
		}
		String className = null;
		Matcher nameMatcher = namePattern.matcher(segment);
		// Only the first word counts; since \w also matches digits, the segment must start with
		// the class name, not the index.
		while (nameMatcher.find())
		{
			className = nameMatcher.group();
			break;
		}
		// Segments past the second must carry an index; a segment without one ends the search with
		// null.
		if (selectedIndex < 0 && segmentIndex > 1)
		{
			return null;
		}

		if (className == null)
		{
			return null;
		}
		// Counts only siblings of the requested simple class name, so "Group*2" is the second
		// Group child even if other widget types sit between them.
		int i = 0;
		for (Tag child : root.getChildren())
		{
			Widget childWidget = child.adaptTo(Widget.class);
			// Tags that do not adapt to a widget are skipped and do not count toward the index.
			if (childWidget == null)
				continue;
			String childSimpleClassName = childWidget.getClass().getSimpleName();
			if (className.equals(childSimpleClassName))
			{
				i++;
				if (i == selectedIndex)
				{
					// The last segment returns the widget itself; any earlier segment recurses
					// into the matched child's tag.
					if (segmentIndex == segments.length - 1)
					{
						return childWidget;
					}
					else
						return getWidgetForSegment(segments, segmentIndex + 1, indexPattern, namePattern, child);
				}
			}
		}
		return null;
	}

	/**
	 * keeps together the xml document and its {@link InputSource}
	 */
	static class DocumentResource implements IDocumentResource
	{
		/**
		 * the source of the document
		 */
		private InputSource fInputSource;

		/**
		 * the file of the document
		 */
		private File fFile;

		public DocumentResource(File dialogDescriptor) throws MalformedURLException, IOException
		{
			this.fFile = dialogDescriptor;
			// The descriptor stream is opened at construction and read once when the dialog area
			// is parsed.
			fInputSource = new InputSource(fFile.toURI().toURL().openStream());
		}

		public InputStream resolve(String path)
		{
			// Included resources are not resolved; the descriptor has to be self-contained.
			return null;
		}

		public InputSource getInputSource()
		{
			return fInputSource;
		}

		public String getDocumentName()
		{
			return fFile.getName();
		}
	}
}
