/*
 * Lists files, folders or both under a root directory, chosen by Ant include and exclude patterns,
 * in a filterable list, and returns the selection as one joined string. The setters store the
 * root, patterns, hidden-file flag, output form and timeout, and must run before init for their
 * values to affect the scan. init scans on a background thread under a cancellable progress dialog
 * with a time limit. A finished scan fills the list, a cancel shows a single notice entry, and any
 * other outcome shows a timeout warning and leaves the list as it was.
 */
package ro.evvono.dvt.customdialog.widgets;

import com.swtxml.tinydom.Tag;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.tools.ant.DirectoryScanner;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.TimeoutUtils;

public class DirectoryFilesListing extends DVTWidget {

	/**
	 * Set inside the background runnable and read afterwards on the UI thread. It is reset at the
	 * start of each scan.
	 */
	private AtomicBoolean fListingCancelled = new AtomicBoolean(false);
	/**
	 * Holds the boolean that runWithTimeout returns. It stays false when pmd.run throws before
	 * that assignment.
	 */
	private boolean fDidFinishScanning;
	enum FileType { DIR, FILE };

	private FilterListGroup fFilteredList;

	private static final int DEFAULT_TIMEOUT_SECONDS = 10;

	//XML output options
	private static final String DISPLAY_FILE_BASENAME = "basename";
	private static final String DISPLAY_FILE_FULLNAME = "fullname";
	private static final String DISPLAY_FILE_FULLPATH = "fullpath";
	private static final String DISPLAY_FILE_RELATIVEPATH = "relativepath";

	//XML attributes
	private File fRootDirectory;
	private String fQuestion;
	private String[] fIncludePaths;
	private String[] fExcludePaths;

	public DirectoryFilesListing(Composite parent, int style) {
		super(parent, style);

		// this is the most compact layout
		final GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		this.setLayout(gridLayout);

		fFilteredList = new FilterListGroup(this, style);
	}


	@Override
	public void init(final Tag tree) {
		updateList();
	}

	@Override
	public String getValue() {
		Object[] selection = fFilteredList.getSelection();
		if(selection == null) return "";

		List<String> result = new ArrayList<String>();
		for(Object selectionObject : selection) {
			String p = selectionObject.toString();

			File f = new File(p);
			// Each selected entry is shaped by the output option. For "src/a.tar.gz", basename
			// gives "a.tar", fullname gives "a.tar.gz", and fullpath gives the root joined with
			// the entry, made absolute. Relativepath falls to the else branch and returns
			// "src/a.tar.gz". In basename, dotIndex > 0 keeps a name such as ".project" whole.
			if(fOutputOption.equalsIgnoreCase(DISPLAY_FILE_BASENAME)) {
				int dotIndex = f.getName().lastIndexOf('.');
				if(dotIndex > 0) {
					result.add(f.getName().substring(0, dotIndex));
				} else {
					result.add(f.getName());
				}
			} else if(fOutputOption.equalsIgnoreCase(DISPLAY_FILE_FULLNAME)) {
				result.add(f.getName());
			} else if(fOutputOption.equalsIgnoreCase(DISPLAY_FILE_FULLPATH)) {
				File file = new File(fRootDirectory + File.separator + p);
				result.add(file.getAbsolutePath());
			} else {
				result.add(p);
			}
		}

		// Entries are joined with the widget's "listSeparator" parameter.
		return DVTStringUtil.joinIterable(result, Container.getStringParameter(this, "listSeparator"));
	}

	@Override
	public void setValue(String string) {
		// nop. read-only list
	}

	@Override
	public void setStringRepresentation(String string) {
		fFilteredList.setStringRepresentation(string);
	}

	@Override
	public String getStringRepresentation() {
		return fFilteredList.getStringRepresentation();
	}

	private void updateList() {
		if(fFilteredList == null) return;

		// try to find the directory
		if(fRootDirectory == null)
			setRootDirectory("");

		// A missing root returns without scanning, and the list keeps its contents.
		if (!fRootDirectory.exists()) {
			return;
		}

		DirectoryScanner ds = new DirectoryScanner();
		ds.setBasedir(fRootDirectory);
		ds.setIncludes(fIncludePaths);
		ds.setExcludes(fExcludePaths);
		ds.setMaxLevelsOfSymlinks(1);

		// Both flags are reset so a previous scan's outcome cannot carry over.
		fDidFinishScanning = false;
		fListingCancelled.set(false);
		ProgressMonitorDialog pmd = new ProgressMonitorDialog(DVTUiUtils.getActiveWorkbenchShell());

		try {
			// Runs forked and cancellable; pmd.run blocks until the runnable ends. The limit is
			// passed in milliseconds, so the default 10 seconds becomes 10000.
			pmd.run(true, true, monitor -> {
				monitor.beginTask("List directory's children...", IProgressMonitor.UNKNOWN);
				fDidFinishScanning = TimeoutUtils.INSTANCE.runWithTimeout(fTimeoutSeconds * 1000L, monitor, () -> ds.scan());
				if(monitor.isCanceled()) {
					fListingCancelled.set(true);
				}
			});
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		String[] elements;
		if (fDidFinishScanning) {
			ArrayList<String> visibleFiles = new ArrayList<>();
			// Files are added before directories when both types are enabled.
			if(fFileTypes.contains(FileType.FILE))
				collect(visibleFiles, ds.getIncludedFiles());
			if(fFileTypes.contains(FileType.DIR))
				collect(visibleFiles, ds.getIncludedDirectories());
			elements = visibleFiles.toArray(new String[visibleFiles.size()]);
		} else {
			if (fListingCancelled.get()) {
				elements = new String[] { "Operation canceled by user" };
				fFilteredList.setListElements(elements);
				return;
			}
			// Reached when the scan neither finished nor was cancelled. The warning is shown and
			// the list is left unchanged.
			MessageDialog dialog = new MessageDialog(
					DVTUiUtils.getActiveWorkbenchShell(),
					"Directory Files Listing", null,
					"Too many files! Timed out after " + fTimeoutSeconds + " seconds.\n\n"
							+ "You can change the timeout interval by modifying the 'timeoutSeconds' parameter.", 
					MessageDialog.WARNING, new String[] { "Ok" }, 0);
			dialog.open();
			return;
		}

		fFilteredList.setListElements(elements);
	}

	/**
	 * Candidate names are relative to the root, so the hidden check resolves each one against it.
	 */
	private void collect(List<String> result, String[] candidates) {
		for(String incFileName : candidates) {
			File file = new File(fRootDirectory, incFileName);
			// filter hidden files
			if(!fShowHiddenFiles && file.isHidden())
				continue;

			result.add(incFileName);
		}
	}

	/**
	 * Defaults: hidden files are excluded, fullname output, a 10-second limit, and files only.
	 */
	private boolean fShowHiddenFiles = false;
	private String fOutputOption = DISPLAY_FILE_FULLNAME;
	private int fTimeoutSeconds = DEFAULT_TIMEOUT_SECONDS;
	private EnumSet<FileType> fFileTypes = EnumSet.of(FileType.FILE);

	public void setRootDirectory(String rootDirectory) {
		// Variables are expanded before the absolute check, so a variable may expand to an
		// absolute path. A relative result is placed under the project location when a project
		// exists. If canonicalisation fails, the non-canonical file is kept.
		rootDirectory = resolveEnvVars(rootDirectory);
		if(!new File(rootDirectory).isAbsolute() && getProject() != null) {
			fRootDirectory = new File(getProject().getLocation().toOSString(), rootDirectory);
		} else {
			fRootDirectory = new File(rootDirectory);
		}
		try {
			fRootDirectory = fRootDirectory.getCanonicalFile();
		} catch (IOException e) {
		}
	}

	private String resolveEnvVars(String string) {
		String result = DVTUtilsCommon.INSTANCE.replaceAllSystemVariables(
				string,
				DVTUtilsCommon.ReplaceSysvarsPolicy.LEAVE_UNREPLACED,
				(envVarName) -> BuildConfigManager.getEnvVarByPolicy(getProject(), envVarName, 
						BuildConfigManagerCommon.EnvVarReplacementPriorityPolicy.LAST_INVOCATION));

		// Falls back to the input string when replacement yields null.
		if(result != null) return result;

		return string;
	}

	public String getRootDirectory() {
		return fRootDirectory.getAbsolutePath();
	}

	public void setQuestion(String question) {
		fQuestion = question;
		fFilteredList.setText(fQuestion);
	}

	public String getQuestion() {
		return fQuestion;
	}

	public void setOutputOption(String option) {
		// Case is ignored, matching the comparisons in getValue. An unknown option is dropped and
		// the previous one is kept.
		if(	option.equalsIgnoreCase(DISPLAY_FILE_BASENAME) ||
				option.equalsIgnoreCase(DISPLAY_FILE_FULLNAME) ||
				option.equalsIgnoreCase(DISPLAY_FILE_FULLPATH) ||
				option.equalsIgnoreCase(DISPLAY_FILE_RELATIVEPATH)
				) {
			fOutputOption = option;
		}
	}
	public String getOutputOption() {
		return fOutputOption;
	}

	public void setShowHiddenFiles(boolean showHiddenFiles) {
		fShowHiddenFiles = showHiddenFiles;
	}

	public boolean getShowHiddenFiles() {
		return fShowHiddenFiles;
	}

	public void setIncludePaths(String[] includePaths) {
		fIncludePaths = includePaths;
		// A null or empty array becomes "*", which in Ant matches only entries directly in the
		// root. A given array is not copied: its entries are overwritten in place with their
		// resolved values.
		if(fIncludePaths == null || fIncludePaths.length == 0)
			fIncludePaths = new String[] { "*" };
		for(int j=0; j < fIncludePaths.length; j++) {
			fIncludePaths[j] = resolveEnvVars(fIncludePaths[j]);
		}
	}

	public String[] getIncludePaths() {
		return fIncludePaths;
	}

	public void setExcludePaths(String[] excludePaths) {
		// Null becomes an empty array. Exclude patterns, unlike includes, are not
		// variable-resolved.
		if(excludePaths == null) {
			fExcludePaths = new String[] {};
			return;
		}
		fExcludePaths = excludePaths;
	}

	public String[] getExcludePaths() {
		return fExcludePaths;
	}

	public String getTimeoutSeconds() {
		return ""+fTimeoutSeconds;
	}

	public void setTimeoutSeconds(String timeout) {
		// A non-numeric string makes parseInt throw. A negative value falls back to 10, and zero
		// is kept as is.
		int to = Integer.parseInt(timeout);
		if(to < 0)
			to = DEFAULT_TIMEOUT_SECONDS;
		fTimeoutSeconds = to;
	}

	public String[] getFileType() {
		List<String> result = new ArrayList<>();
		for(FileType fileType : fFileTypes) {
			result.add(fileType.name());
		}
		return result.toArray(new String[result.size()]);
	}

	public void setFileType(String[] fileTypeStrings) {
		// Names must match the constants exactly ("DIR" or "FILE"), or valueOf throws.
		// EnumSet.copyOf throws on an empty list, and duplicates collapse into one entry.
		List<FileType> fileTypes = new ArrayList<>();
		for(String fileTypeString :fileTypeStrings)
			fileTypes.add(FileType.valueOf(fileTypeString));

		fFileTypes = EnumSet.copyOf(fileTypes);
	}
}
