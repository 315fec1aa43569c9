package ro.evvono.vlogdt.ui.editor.actions;

import java.util.Map;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

import ro.evvono.dvt.utils.BuildFilePathLine;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;
import ro.evvono.vlogdt.parser.VlogFileInstance;
import ro.evvono.vlogdt.parser.VlogIncludingScope;
import ro.evvono.vlogdt.utils.SourceFileToBuildFileMapping;

/**
 * Base for "go to include" actions. It finds where the file shown in the editor was included from.
 * Subclasses decide how a build file path becomes an IFile.
 */
public abstract class GoToIncludeActionCommon extends TextEditorAction {
	protected GoToIncludeActionCommon(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
	}

	/**
	 * Finds the destination location having as reference an instance.
	 * 
	 * @param instance
	 * @param project
	 * @param rfProject
	 * @return the destination location having as reference an instance
	 */
	public DestinationFileLine findDestination(VlogFileInstance instance, IProject project, RfProject rfProject) {
		// Null is returned at every step where the chain breaks, so callers must treat null as
		// "nowhere to jump".
		VlogIncludingScope includingScope = instance.getIncludingScope();
		if (includingScope == null || includingScope.isInsideEncrypted()) {
			// nowhere to go
			return null;
		}
		VlogFileInstance includingInstance = includingScope.getIncludingInstance();
		// the script is not included, therefore it is not possible to jump to it.
		if (includingInstance == null) {
			return null;
		}

		// If the includer has no file in the project, the build file mapping is used instead,
		// keyed first by the invocation number.
		if (isOutsideProject(includingInstance, project)) { // the included file is not in the project
			SourceFileToBuildFileMapping sourceFileToBuild = rfProject.getSourceFileToBuildFileMapping();
			if (sourceFileToBuild == null) {
				return null;
			}
			Map<Integer, BuildFilePathLine> topFiles = sourceFileToBuild.getIncludedTopFilesMap().get(instance.getInvocNumber());
			if (topFiles == null) {
				return null;
			}
			// An inclusion at top level is looked up by the line of the include directive. Its
			// destination line comes from the build file, not from the including scope.
			BuildFilePathLine pathLine = topFiles.get(includingScope.getIncludingLine());
			if (pathLine != null) {
				IFile destFile = resolveFile(project, pathLine);
				if (destFile == null) {
					return null;
				}
				return new DestinationFileLine(destFile, pathLine.getBuildFileLine());
			}

			// Check if the instance is a library
			Map<Integer, Map<String, BuildFilePathLine>> libs = sourceFileToBuild.getIncludedLibrariesMap();
			Map<String, BuildFilePathLine> instanceLibs = libs.get(instance.getInvocNumber());
			if (instanceLibs == null) {
				return null;
			}
			BuildFilePathLine libLine = instanceLibs.get(instance.getParserPath().path);
			if (libLine == null) {
				return null;
			}
			IFile destFile = resolveFile(project, libLine);
			if (destFile == null) {
				return null;
			}
			return new DestinationFileLine(destFile, libLine.getBuildFileLine());
		}

		// The includer is inside the project, so the jump goes to its file at the including line.
		IFile destFile = RfUtils.getFileForInstance(includingInstance, project);
		return new DestinationFileLine(destFile, includingScope.getIncludingLine());
	}

	/** Data holder for destination file and line */
	public static class DestinationFileLine {
		/**
		 * Holds an immutable pair of destination file and line.
		 */
		private IFile file;
		private int line;

		/**
		 * Constructor for data holder
		 */
		public DestinationFileLine(IFile file, int line) {
			this.file = file;
			this.line = line;
		}

		public IFile getFile() {
			return file;
		}

		public int getLine() {
			return line;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// The hash uses the file handle while equals compares file locations, so two handles
			// with the same location but different hash codes would break hash-based collections.
			result = prime * result + ((file == null) ? 0 : file.hashCode());
			result = prime * result + line;
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof DestinationFileLine)) {
				return false;
			}
			DestinationFileLine other = (DestinationFileLine) obj;
			// Two holders are equal only when both files are null or their locations match, and
			// the lines are the same.
			if (file == null) {
				if (other.file != null) {
					return false;
				}
			} else if (!file.getLocation().equals(other.file.getLocation())) {
				return false;
			}
			if (line != other.line) {
				return false;
			}
			return true;
		}
	}

	/**
	 * returns true if no file inside the project corresponds to the instance
	 * 
	 * @param instance
	 * @param iProject
	 */
	protected boolean isOutsideProject(VlogFileInstance instance, IProject iProject) {
		// "Outside" means only that RfUtils finds no workspace file for the instance.
		if (RfUtils.getFileForInstance(instance, iProject) == null) {
			return true;
		}

		return false;
	}

	protected abstract IFile resolveFile(IProject project, BuildFilePathLine filePathLine);
}
