package ro.evvono.dvt.wizards.newfile;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Creates a new file with given content in a workspace folder (a path that starts with the project
 * name). Where the content pattern is the file name pattern, that pattern in the content is
 * replaced by the name of the new file.
 */
public class NewFileWithCustomContentWizard extends Wizard implements INewWizard {

	private final String fContent;

	private IPath fContainerPath;

	private final FormatNewFileContentPatternType fPatternType;

	private final IOperationType fOperationType;

	private String fFileName;

	private IFile fCreatedFile;

	public NewFileWithCustomContentWizard(String content, IPath containerPath,
			FormatNewFileContentPatternType patternType, IOperationType operationType, String fileName) {
		fContent = content;
		fContainerPath = containerPath;
		fPatternType = patternType;
		fOperationType = operationType;
		fFileName = fileName;
		setWindowTitle(operationType != null ? operationType.getPattern() : "New File");
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		setNeedsProgressMonitor(true);
	}

	public void setContainerPath(IPath containerPath) {
		fContainerPath = containerPath;
	}

	public void setFileName(String fileName) {
		fFileName = fileName;
	}

	public IOperationType getOperationType() {
		return fOperationType;
	}

	/**
	 * @return the content the new file gets
	 */
	public String getFileContent() {
		String content = fContent == null ? "" : fContent;
		if (fPatternType != null && fPatternType.getPattern() != null && fFileName != null) {
			content = content.replace(fPatternType.getPattern(), fFileName);
		}
		return content;
	}

	@Override
	public boolean performFinish() {
		if (fContainerPath == null || fFileName == null || fFileName.isEmpty()) {
			return false;
		}
		IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(fContainerPath.append(fFileName));
		if (file.exists()) {
			return false;
		}
		try {
			file.create(new ByteArrayInputStream(getFileContent().getBytes(StandardCharsets.UTF_8)), true,
					new NullProgressMonitor());
			fCreatedFile = file;
			return true;
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
			return false;
		}
	}

	/**
	 * @return the file made by {@link #performFinish()}, or null before
	 */
	public IFile getCreatedFile() {
		return fCreatedFile;
	}
}
