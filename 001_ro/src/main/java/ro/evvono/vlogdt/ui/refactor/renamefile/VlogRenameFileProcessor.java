package ro.evvono.vlogdt.ui.refactor.renamefile;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.reflect.FieldUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.ltk.core.refactoring.CategorizedTextEditGroup;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.GroupCategory;
import org.eclipse.ltk.core.refactoring.GroupCategorySet;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.TextEditChangeGroup;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.RefactoringParticipant;
import org.eclipse.ltk.core.refactoring.participants.SharableParticipants;
import org.eclipse.ltk.core.refactoring.resource.RenameResourceChange;
import org.eclipse.text.edits.MultiTextEdit;

import ro.evvono.dvt.buildconfig.AutoLinkRoot;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.builders.DVTAutoLinkManager;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.ls.views.ViewsManager;
import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.lazy.views.compileorder.CompileOrderView;
import ro.evvono.dvt.resources.properties.PropertiesManager;
import ro.evvono.dvt.resources.properties.PropertyTypes;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.refactor.DVTRefactoringProcessor;
import ro.evvono.dvt.ui.refactor.DVTTextFileChange;
import ro.evvono.vlogdt.parser.VlogFileInstance;
import ro.evvono.vlogdt.ui.refactor.VlogTextFileChange;

/**
 * Processor that implements the renaming of a file.
 *
 */
public class VlogRenameFileProcessor extends DVTRefactoringProcessor {

	/**
	 * Name of the processor
	 */
	private static final String PROCESSOR_NAME = "Rename File Refactoring";
	/**
	 * Name of the root composite change
	 */
	private static final String FILE_COMPOSITE_CHANGE_NAME = "Rename File Changes";

	/**
	 * A set with the style group category of the rename changes
	 */
	protected static final GroupCategorySet RENAME_FILE_CHANGES = new GroupCategorySet(
	        new GroupCategory("ro.evvono.dvt.ui.refactor.rename.RENAME_FILE_CHANGES", "Rename file changes",
	                "Rename file changes"));

	/**
	 * The information required for this operation contained inside a
	 * {@link VlogRenameFileInfo} which is set by the rename wizard.
	 */
	private VlogRenameFileInfo info;

	/**
	 * Simple constructor
	 * 
	 * @param info
	 *            See {@link #info}
	 */
	public VlogRenameFileProcessor(VlogRenameFileInfo info) {
		this.info = info;
	}

	@Override
	public IFile[] getElements() {
		return info.getAffectedFiles();
	}

	@Override
	public String getIdentifier() {
		return getClass().getName();
	}

	@Override
	public String getProcessorName() {
		return PROCESSOR_NAME;
	}

	@Override
	public boolean isApplicable() throws CoreException {
		return true;
	}

	@Override
	public RefactoringStatus checkInitialConditions(IProgressMonitor pm) throws CoreException, OperationCanceledException {
		return new RefactoringStatus();
	}

	@Override
	public RefactoringStatus checkFinalConditions(IProgressMonitor pm, CheckConditionsContext context)
	        throws CoreException, OperationCanceledException {
		return new RefactoringStatus();
	}

	@Override
	public RefactoringParticipant[] loadParticipants(RefactoringStatus status, SharableParticipants sharedParticipants)
	        throws CoreException {
		return new RefactoringParticipant[0];
	}

	@Override
	public Change createChange(IProgressMonitor pm) throws CoreException, OperationCanceledException {
		return createFileRenameCompositeChange(pm, info, new HashMap<>());
	}

	/**
	 * Creates a composite change to perform the rename file operation.
	 * 
	 * @param pm
	 *            the pm used to signal cancellation.
	 * @param info
	 *            the information about the change.
	 * @param textChangesMap
	 *            the map of existing text changes to be merged in
	 * @return the created composite change
	 */
	public static CompositeChange createFileRenameCompositeChange(IProgressMonitor pm, VlogRenameFileInfo info,
	        Map<IFile, DVTTextFileChange> textChangesMap) {
		/*
		 * First we create a new composite change for the references changes
		 * which we will fill with properly formatted change objects.
		 */
		CompositeChange fileRenameRootChange = new CompositeChange(FILE_COMPOSITE_CHANGE_NAME);
		// The resource rename is added first, so it is performed before the include text edits
		// that follow it.
		fileRenameRootChange.add(new VlogRenameResourceChange(info));
		/*
		 * For the file we will not do a lot of processing work, but rather
		 * carefully update all includes that partially resolve to the file to
		 * match the new full path of the file. So the text will likely remain
		 * the same. TODO: since you may be in a buildConfig you may be dealing
		 * with multiple dirs, multiple file names (which match), multiple paths
		 * (for fullPath), etc... we will do a refactor only on the current
		 * buildConfig (validation informs the user about this when the rename
		 * wizard is invoked).
		 */
		String projectRelativeNewName = info.computeIncludePath(pm);
		try {
			for (Map.Entry<IFile, Set<RenameFileMatch>> entry : info.getMatchResult().getMatches().entrySet()) {
				// On cancel the change built so far is returned, holding the rename and only the
				// files already processed.
				if (pm.isCanceled()) {
					return fileRenameRootChange;
				}
				VlogTextFileChange fileChange = null;
				// Files that already have a change in the map reuse it, so edits from another
				// refactoring land in the same text change.
				if (textChangesMap.containsKey(entry.getKey())) {
				    fileChange = (VlogTextFileChange) textChangesMap.get(entry.getKey());
				}
				createChangesFor(entry.getKey(), entry.getValue(), fileRenameRootChange, projectRelativeNewName, pm, fileChange, info.getNewName());
			}
		} catch (CoreException | BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return fileRenameRootChange;
	}

	/**
	 * Go through all the matches found in the file and creates the text
	 * replacements for that specific file's change.
	 * 
	 * @param file
	 *            the file to compute the changes for
	 * @param matches
	 *            the list of matches from the matchResult object
	 * @param rootChange
	 *            the root of all changes in this refactoring
	 * @param projectRelativeNewName
	 *            the new name which is interpreted from the actual relative
	 *            path found in syntax array
	 * @param pm
	 *            the pm to use
	 * @param textFileChange
	 *            an existing change to add the edits to, or null to create a
	 *            new one
	 * @param newName user provided new name from wizard
	 * @throws CoreException
	 *             if the creation of the {@link VlogTextFileChange} object
	 *             fails.
	 * @throws BadLocationException
	 *             if a match refers to an invalid location in the file.
	 */
	private static void createChangesFor(IFile file, Set<RenameFileMatch> matches, CompositeChange rootChange,
	        String projectRelativeNewName, IProgressMonitor pm, VlogTextFileChange textFileChange, String newName) throws CoreException,
	        BadLocationException {
		// A change passed in by the caller already belongs to another composite and must not be
		// added to this root again.
		boolean shouldCreateNewComposite = textFileChange == null;
		/*
		 * Creates the change description for this file.
		 */
		if (textFileChange == null) {
			textFileChange = new VlogTextFileChange(file.getName(), file);
			textFileChange.setEdit(new MultiTextEdit());
		}
		/*
		 * Records whether any valid modification was made.
		 */
		boolean hasChanges = false;
		/*
		 * Now go through each match found.
		 */
		for (RenameFileMatch match : matches) {
			if (pm.isCanceled()) {
				break;
			}
			/*
			 * Reuse the code in the match to give us the change description.
			 */
			CategorizedTextEditGroup group = match.getChange(textFileChange, projectRelativeNewName, newName);
			if (group != null) {
				/*
				 * For the change to appear in the preview inside the change
				 * group a TextEditchangeGroup must be created containing the
				 * CategorizedTextEditGroup.
				 */
				TextEditChangeGroup textEditChangeGroup = new TextEditChangeGroup(textFileChange, group);
				textFileChange.addTextEditChangeGroup(textEditChangeGroup);
				/*
				 * Now the second text group which is completely empty is
				 * inserted to serve as the category box.
				 */
				textEditChangeGroup = new TextEditChangeGroup(textFileChange,
						new CategorizedTextEditGroup("", RENAME_FILE_CHANGES));
				textFileChange.addTextEditChangeGroup(textEditChangeGroup);
				hasChanges = true;
			}
		}

		// Files in which no match produced an edit are left out, so the preview holds no empty
		// changes.
		if (hasChanges && shouldCreateNewComposite) {
			rootChange.add(textFileChange);
		}
	}

	/**
	 * This class provides a handler for renaming the file and renaming the
	 * include statements in various files.
	 *
	 */
	private static class VlogRenameResourceChange extends RenameResourceChange {

		/**
		 * The information structure containing information about the action.
		 */
		private VlogRenameFileInfo info;
		/**
		 * The read only field from eclipse...
		 * 
		 * @see RenameResourceChange#fReadOnly
		 */
		private boolean readOnly;

		/**
		 * Constructor. Initializes the super class with what it needs.
		 * 
		 * @param info
		 *            see {@link #info}
		 */
		public VlogRenameResourceChange(VlogRenameFileInfo info) {
			super(info.getFullPath(), info.getNewName());
			this.info = info;

			IFile oldFileResource = info.getFile3();
			// The read-only state is captured now so isValid can tell if it changed before the
			// rename runs.
			this.readOnly = (oldFileResource == null ? false : oldFileResource.isReadOnly());
		}

		/**
		 * Returns a pretty name for the change. Used by eclipse to inform the
		 * user about the change being done.
		 */
		@Override
		public String getName() {
			return String.format("Rename '%s' to '%s'", info.getFileName(), info.getNewName());
		}

		@Override
		public RefactoringStatus isValid(IProgressMonitor pm) throws CoreException, OperationCanceledException {
			/**
			 * Workaround for the read-only check that Eclipse implements in
			 * {@link RenameResourceChange#isValid(IProgressMonitor)} which
			 * returns an error when the file is read only and cannot be
			 * renamed. This read only parameter is private so we will change
			 * it via reflection.
			 */

			/*
			 * Fetch current read only status (a file property could have
			 * changed between the validation from the wizard page and the
			 * actual change creation).
			 */
			IFile fileToRename = info.getFile3();
			boolean currentReadOnly = (fileToRename == null ? false : fileToRename.isReadOnly());
			/*
			 * If a change is recorded, use reflection to update the read only
			 * field.
			 */
			if (currentReadOnly != readOnly) {
				try {
					// The private super field is overwritten so the parent check uses the current
					// state; if the write fails, the stale value is used.
					FieldUtils.writeField(this, "fReadOnly", currentReadOnly, true);
				} catch (IllegalAccessException e) {
					DVTLogger.INSTANCE.logError(e);
				}
			}

			return super.isValid(pm);
		}

		@Override
		public Change perform(IProgressMonitor pm) throws CoreException {
			/*
			 * If the file is a linked file we need to do a somewhat far more complex move in order to have the autoTree
			 * structure associated with it updated.
			 */
			if (info.getFile3().isLinked()) {
				performRelinking(pm);
			} else {
				super.perform(pm);
			}
			/*
			 * Update compilation unit with the new name.
			 */
			updateCompilationUnit();

			// The undo change is built from the reversed info, so undo runs the same relinking and
			// model update in reverse.
			return new VlogRenameResourceChange(info.reverse());
		}

		/**
		 * Performs a complex refresh of an existing linked resource.
		 * 
		 * @param pm
		 *            the progress monitor to use
		 * @throws CoreException
		 *             in case of access errors.
		 */
		private void performRelinking(IProgressMonitor pm) throws CoreException {
			/*
			 * Get the singleton for auto-link operations..
			 */
			DVTAutoLinkManager manager = DVTAutoLinkManager.getInstance();
			/*
			 * Extract the current project
			 */
			IProject project = info.getProject();
			/*
			 * Fast link of operations are usually performed inside a workspace operation. We need to do the same
			 */
			IWorkspaceRunnable action = monitor -> {
				/*
				 * Actually perform the renaming of the file system resoure.
				 */
				if (!info.getOsFile().renameTo(info.getNewOsFile())) {
					throw new CoreException(new Status(IStatus.ERROR, ResourcesPlugin.PI_RESOURCES,
					        "Could not rename " + info.getOsFile() + " to " + info.getNewOsFile()));
				}
				/*
				 * This class will perform the operation of relinking 
				 */
				DVTAutoLinkManager.IAutoLinkOperation operation = linksMap -> {
					/*
					 * Remove current link.
					 */
					manager.fastRemoveLink(project, info.getFile3(), linksMap);
					/*
					 * Create link.
					 */
					Map<String, AutoLinkRoot> autoLinkedRoots = BuildConfigManager.getAutoLinkRoots(project);
					// The new link is created after the file system rename has succeeded.
					manager.createAutoLink(project, info.getNewPath(), autoLinkedRoots, linksMap, false);
					/*
					 * Refresh the renamed file.
					 */
					info.getNewFile().refreshLocal(IResource.DEPTH_ONE, null);
				};
				/*
				 * This routine executes the operation. Eventually the roots which receive write events will need to be rebuilt. 
				 */
				manager.modifyWorkspaceOperation(project, PROCESSOR_NAME, operation, false);
			};
			/*
			 * Actually execute the operation inside a workspace operation.
			 */
			ResourcesPlugin.getWorkspace().run(action, pm);
		}

		/**
		 * Updates the name of the compilation unit.
		 */
		private void updateCompilationUnit() {
			/*
			 * Prepare the path for the new file name.
			 */
			ParserPath oldParserPath = info.getParserPath();
			ParserPath newParserPath = info.getNewParserPath();
			/*
			 * Update the file instance's file path.
			 */
			for (VlogFileInstance fileInstance : info.getFileInstances2()) {
				fileInstance.setFileName(newParserPath);
			}
			/*
			 * Update the hash with the new key name
			 */
			info.getRfProject().updateParserPath(oldParserPath, newParserPath);
			/*
			 * Update the quick views: the compile order view, as the language server's file rename
			 * refreshes it
			 */
			ViewPart compileOrderView = ViewsManager.INSTANCE.getViewByID("ro.evvono.dvt.ui.views.CompileOrderView");
			if (compileOrderView != null) {
				((CompileOrderView) compileOrderView).onBuildEvent(BuildEvents.INCREMENTAL_BUILD);
			}
			/*
			 * Change the $unit to the new name if need be
			 */
			String qName = PropertiesManager.getProperty(info.getFile3(), PropertyTypes.IMPORTED_FILE_KEY);
			// The imported-file session property is copied to the new resource only if the old one
			// had it.
			if (qName != null) {
				PropertiesManager.setSessionProperty(info.getNewFile(), PropertyTypes.IMPORTED_FILE_KEY, qName);
			}

		}

	}
}
