package ro.evvono.dvt.ui.editor.quickfix.quickfixes;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.ide.IDE;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.quickfix.BCQuickFixUtil;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * Build config content quick fix used to create a new file
 * <p>
 * Example:
 * <pre>
 * {@code
 * -f 1.f
 * }
 * </pre>
 * overlapped to marker error, meaning that the file "1.f" doesn't exist. The
 * quick fix will create the rootPath/1.f file with specific syntax information
 *</p>
 *
 */
public abstract class CreateFileFromBuildConfigQuickFixCommon extends BaseAbstractQuickFix implements ICreateFileQuickFixProposal {

	protected static final String EMPTY = "";

	/** Content used when the new file is an e or SLN file */
	protected static final String newFileContent = new StringBuilder().append("<'").append(System.lineSeparator())
			.append(System.lineSeparator()).append("'>").toString();

	/** The file to be created */
	protected File configFile;

	/** Path of the file to be created */
	Path filePath;

	protected String syntaxName;

	/** The image to be displayed if not null */
	private Image image;

	/** True if there is a template associated with the new file */
	protected boolean hasTemplate;

	/**
	 * Constructor used when directly called from user action or when using a quick
	 * assist provider.
	 */
	protected CreateFileFromBuildConfigQuickFixCommon(IMarker marker, ITextViewer viewer, File configFile, String syntaxName, Image image) {
		super(marker, viewer);
		this.configFile = configFile;
		this.syntaxName = syntaxName;
		this.filePath = new Path(configFile.getAbsolutePath());
		this.image = image;
	}

	@Override
	public void initDocument(IDocument doc) throws Exception {
		// The resource must already be bound, which runFix guarantees by calling bindDocument
		// before initDocument.
		sourceEditor = getOrInitEditor(resource);
		super.initDocument(doc);
	}

	@Override
	public IFile[] getAffectedFiles() throws Exception {
		List<IFile> affected = new ArrayList<>();
		return affected.toArray(new IFile[0]);
	}

	public void touchFile() {
		try {
			if (file != null) {
				file.touch(null);
			}
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
	}

	public void openInEditor(IFile file) {
		try {
			IWorkbenchPage page = DVTUiUtils.getActiveWorkbenchPage();
			IEditorPart part = IDE.openEditor(page, file, true);
			if (!(part instanceof DVTEditor)) {
				return;
			}

			editor = (DVTEditor) part;

			if (editor == null) {
				return;
			}

			document = editor.getDocument();

			editor.doSave(null);

			// Line 1 is the empty line inside the template; an untemplated file starts at offset
			// 0.
			int offset = hasTemplate ? document.getLineOffset(1) : 0;

			editor.setRevision(offset);
			editor.refresh();
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
	}

	@Override
	public void prepareChange(IDocument doc, boolean diffEditor) throws Exception {
		IProject project = file.getProject();
		if (project == null) {
			return;
		}

		if (project.getLocation() == null) {
			return;
		}

		IFile file = DVTFileUtils.getInstance().getFileForLocation(project, filePath.toOSString());

		if (file == null) {
			return;
		}

		// check if file already exists
		if (configFile.exists()) {
			BCQuickFixUtil.getInstance().promptRebuild(project, filePath).thenAccept(answerOk -> {
				if (!answerOk) {
					return;
				}

				openInEditor(file);
			});
			return;
		}

		// if source file is e or SLN, the new file gets a template
		IBuildConfigParserConstants.LanguageSyntax syntax = IBuildConfigParserConstants.LanguageSyntax.from(syntaxName);
		hasTemplate = syntax != null && (LanguageKind.E == syntax.languageKind
				|| LanguageKind.SLN == syntax.languageKind);
	}

	@Override
	public String getDisplayString() {
		return new StringBuilder().append("Create file '").append(filePath.lastSegment()).append("' in '")
				.append(filePath.removeLastSegments(1)).append("'").toString();
	}

	@Override
	public Image getImage() {
		if (image == null) {
			return DVTImages.imageCache.get(DVTImages.OUTLINE_FILE);
		}
		return image;
	}

	public String getDirectory() {
		if (filePath == null) {
			return EMPTY;
		}

		// The directory is used by the sort in BCQuickFixUtilCommon, e.g. "/r/x/1.f" gives "/r/x".
		return filePath.makeAbsolute().removeLastSegments(1).toOSString();
	}

	@Override
	public String getConfigPath() {
		return configFile.getAbsolutePath();
	}

	/**
	 * Initializes Refactor text and file change objects
	 */
	protected abstract void createChange();
}
