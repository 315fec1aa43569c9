package ro.evvono.edt.base.ui.editor.hyperlink;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.hyperlink.DVTHyperlinkMessages;
import ro.evvono.dvt.utils.DVTStringBuilder;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.utils.EDTFileUtils;

/**
 * Implements hyperlinks on file included with the <CODE>import</CODE> keyword.
 */
public class ImportHyperlinkDetector implements IHyperlinkDetector {
	
	private ITextEditor editor;
	private IEPluginConfig pluginConfig;
	private DVTStringBuilder buffer;

	public ImportHyperlinkDetector(IEPluginConfig pluginConfig, ITextEditor editor) {
		this.editor = editor;
		this.pluginConfig = pluginConfig;
	}

	/**
	 * Its text is built from the raw import target, not the resolved path. It has no model
	 * element.
	 */
	static class ImportHyperlink extends ActionHyperlink {

		private String target;

		public ImportHyperlink(IRegion region, String target, IAction action) {
			super(region, action);
			this.target = target;
		}

		@Override
		public String getHyperlinkText() {
			return DVTHyperlinkMessages.getMessage(DVTHyperlinkMessages.jumpToFile, target);
		}

		@Override
		public IRfNamedElement getElement() {
			return null;
		}

	}

	@Override
	public IHyperlink[] detectHyperlinks(ITextViewer textViewer, IRegion region, boolean canShowMultipleHyperlinks) {
		// Returning null means no hyperlink at this position.
		if (region == null || editor == null)
			return null;

		IDocument doc = textViewer.getDocument();

		IFile file = null;
		IProject project = null;
		IEditorInput input = editor.getEditorInput();
		if (input == null)
			return null;
		
		file = input.getAdapter(IFile.class);
		if (file == null)
			return null;

		project = file.getProject();
		if (project == null)
			return null;

		return buildHyperlinks(doc, file, project, region);
	}

	public IHyperlink[] buildHyperlinks(IDocument doc, IFile file, IProject project, IRegion region) {
		IRegion importRegion = findImportRegion(doc, region.getOffset());
		if (importRegion != null && importRegion.getLength() != 0) {
			// The buffer was filled by findImportRegion just above.
			String target = this.buffer.toString();

			// Relative import paths are resolved against the directory of the current file.
			final String dirPath = file.getLocation().removeLastSegments(1).toOSString();

			final IProject targetProject = project;

			// try resolve system variables in provided path
			final String resolvedTarget = DVTUtilsCommon.INSTANCE.replaceAllSystemVariables(target,
					DVTUtilsCommon.ReplaceSysvarsPolicy.REPLACE_WITH_EMPTY,
					pluginConfig.getEModelManager().getModel().getEProject(project));

			String path = resolvedTarget;
			if (path == null) {
				path = target;
			}

			String lastSegment = Path.fromOSString(path).lastSegment();
			// A last segment without a dot gets ".e" unless the path still contains "$". For
			// example, "lib/util" becomes "lib/util.e", while "lib/util.e" stays the same.
			if (lastSegment != null && lastSegment.indexOf('.') < 0 && path.indexOf('$') < 0) {
				path += ".e";
			}

			final String finalPath = path;

			Action action = new Action() {
				@Override
				public void run() {
					EDTFileUtils.getInstance2().onEModelUpdate(pluginConfig.getEModelManager(), targetProject, dirPath,
							finalPath, 1, null);
				}

				@Override
				public String getPath() {
					// Absolute paths are returned as they are. A relative path is first tried next
					// to the current file, then through the project file search.
					IPath p = Path.fromOSString(finalPath);

					// Return absolute path
					if (p.isAbsolute()) {
						return finalPath;
					} else {

						/* Check if is on this File system location. */
						IPath tempPath = Path.fromOSString(dirPath).append(finalPath);
						if (tempPath.toFile().exists()) {
							return tempPath.toOSString();
						}

						// otherwise let the file utilities resolve the path
						return EDTFileUtils.getInstance2().findFileInProjectPaths(pluginConfig.getEModelManager(), targetProject,
								dirPath, finalPath, 1, null);
					}
				}

				@Override
				public int getLine() {
					return 1;
				}
			};
			return new IHyperlink[] {
					new ImportHyperlink(importRegion, target, action),
				};
		}
		return null;

	}

	/**
	 * Returns the region of the file name around offset, or null when no "import" appears before
	 * it back to the previous ';'. The name stops at whitespace, ';', ',' or '(' on the left, and
	 * at whitespace, ';', ',' or ')' on the right.
	 */
	private IRegion findImportRegion(IDocument document, int offset) {

		buffer = new DVTStringBuilder();

		// Find file name

		int i = offset;
		char ch;

		try {

			while (i >= 0) {
				ch = document.getChar(i);

				if (Character.isWhitespace(ch) || ch == ';' || ch == ',' || ch == '(') {
					break;
				}

				// Prepending keeps the name in reading order. The character at offset is added
				// here, which is why the forward scan skips it.
				buffer.prepend(ch);

				i--;
			}
			int fileNameStart = i;

			// Find import keyword

			DVTStringBuilder sb = new DVTStringBuilder();
			i--;
			boolean isImport = false;

			while (i >= 0) {
				ch = document.getChar(i);

				if (ch == ';') {
					break;
				}

				sb.prepend(ch);

				// sb keeps only its six leftmost characters, a window that moves backward. Reading
				// backward over "import a", it equals "import" once the 'i' is prepended.
				if (sb.getCharCount() > 6) {
					sb.removeLastChar();
				}

				if (sb.toString().equals("import")) {
					isImport = true;
					break;
				}

				i--;
			}

			if (!isImport) {
				return null;
			}
			int fileNameEnd = offset;
			int size = document.getLength();
			i = offset;
			while (i < size) {
				ch = document.getChar(i);

				if (Character.isWhitespace(ch) || ch == ';' || ch == ',' || ch == ')') {
					break;
				}

				if (i != offset)
					buffer.append(ch);
				i++;
			}
			fileNameEnd = i;

			// fileNameStart is the delimiter before the name. Example: in "import foo;" with
			// offset 8, the start is 6 and the end is 10, giving Region(7, 3). Equal bounds give
			// an empty region, which buildHyperlinks treats as no link.
			if (fileNameStart == fileNameEnd)
				return new Region(fileNameStart, 0);
			else
				return new Region(fileNameStart + 1, fileNameEnd - fileNameStart - 1);

		} catch (Exception e) {
		    // Errors from document access are logged, and the method returns null.
		    DVTLogger.INSTANCE.logError(e);
		}

		return null;
	}
	

}
