/*
 * Finds the line a Verilog file instance was included from, so an editor action can jump to that
 * include site. If the including instance resolves to a file in the workspace project, the result
 * is that file at the including line. Otherwise the code looks in the project's
 * source-to-build-file mapping: first the top-file map, keyed by invocation number and including
 * line, then the library map, keyed by invocation number and parser path. Subclasses supply
 * resolveBuildFile to turn a mapped build path into a workspace file. Each failed lookup returns
 * null instead of throwing.
 */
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

public abstract  class GoToIncludeActionCommon extends TextEditorAction {

	protected GoToIncludeActionCommon(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
	}

	public DestinationFileLine getDestinationFileLine(VlogFileInstance vlogFileInstance, IProject project, RfProject rfProject) {
		VlogIncludingScope scope = vlogFileInstance.getIncludingScope();
		// With no including scope, or with a scope inside an encrypted region, there is nothing to
		// navigate to.
		if ((scope == null) || scope.isInsideEncrypted()) {
			return null;
		}

		VlogFileInstance includingFileInstance = scope.getIncludingInstance();
		if (includingFileInstance == null) {
			return null;
		}
		// The including instance counts as inside the project when RfUtils.getFile finds a
		// workspace file for it in this project.
		if (!isOutsideProject(includingFileInstance, project)) {

			IFile destFile = RfUtils.getFile(includingFileInstance, project);
			return new DestinationFileLine(destFile, scope.getIncludingLine());
		} else {

			SourceFileToBuildFileMapping sourceFileToBuildFileMapping = rfProject.getSourceFileToBuildFileMapping();
			if (sourceFileToBuildFileMapping == null) {
				return null;
			}

			Map<Integer, Map<Integer, BuildFilePathLine>> allMap = sourceFileToBuildFileMapping.getIncludedTopFilesMap();

			Map<Integer, BuildFilePathLine> includeMap = allMap.get(vlogFileInstance.getInvocNumber());
			if (includeMap == null) {
				return null;
			}

			BuildFilePathLine destAfterIncludeMapping = includeMap.get(scope.getIncludingLine());
			// A hit here means the include sits in a top file; a miss falls through to the library
			// map below.
			if (destAfterIncludeMapping != null) {

				IFile buildFile = resolveBuildFile(project, destAfterIncludeMapping);

				if (buildFile == null) {
					return null;
				}
				return new DestinationFileLine(buildFile, destAfterIncludeMapping.getBuildFileLine());
			}

			// this is not included in a top file, it must be included in a lib
			Map<Integer, Map<String, BuildFilePathLine>> tmpHash = sourceFileToBuildFileMapping.getIncludedLibrariesMap();
			Map<String, BuildFilePathLine> mapInfoLine = tmpHash.get(vlogFileInstance.getInvocNumber());
			if (mapInfoLine == null) {
				return null;
			}

			// Unlike the top-file map, the inner key here is the included instance's own parser
			// path string, not a line number.
			BuildFilePathLine destInfoLine = mapInfoLine.get(vlogFileInstance.getParserPath().path);
			if (destInfoLine == null) {
				return null;
			}

			IFile buildFile = resolveBuildFile(project, destInfoLine);
			if (buildFile == null) {
				return null;
			}

			return new DestinationFileLine(buildFile, destInfoLine.getBuildFileLine());

		}
	}

	protected boolean isOutsideProject(VlogFileInstance vlogFileInstance, IProject project) {
		IFile destFile = RfUtils.getFile(vlogFileInstance, project);
		if(destFile == null){
			return true;
		}
		return false;
	}
	
	/**
	 * Resolve the build file referenced by the given build file path line
	 */
	protected abstract IFile resolveBuildFile(IProject project, BuildFilePathLine line);

	/**
	 * Holds the navigation target: a file and a line, both fixed at construction.
	 */
	public static class DestinationFileLine {

		private IFile file;
		private int line;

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
			// Equality compares the files by getLocation() and then the line numbers, while
			// hashCode hashes the IFile object itself.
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

}
