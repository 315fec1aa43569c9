/*
 * Holds the state shared by create-file proposals: the target as a java.io.File and as an absolute
 * Eclipse path, the syntax name and an optional image. prepareChange and applyChange each resolve
 * the target's workspace file and then take one of two paths. If the target already exists on
 * disk, they ask through BCQuickFixUtil whether to rebuild and, when the answer is true, open the
 * existing file. Otherwise they set the template flag from the syntax name. Subclasses then build
 * the actual change, and getParentPath feeds the proposal ordering in BCQuickFixUtilCommon.
 */
package ro.evvono.dvt.ui.editor.quickfix.quickfixes;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ide.IDE;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.quickfix.BCQuickFixUtil;
import ro.evvono.dvt.utils.DVTFileUtils;

public abstract class CreateFileFromBuildConfigQuickFixCommon extends BaseAbstractQuickFix implements ICreateFileQuickFixProposal {
	Path filePath;
	
	protected String syntaxName;
	private Image image;
	protected boolean isDesignFile;
	
	protected static final String EMPTY = "";
	/**
	 * Three lines: the opening line, an empty line where the cursor is placed, and the closing
	 * line.
	 */
	protected static final String FILE_TEMPLATE = EMPTY + "<\'" + System.lineSeparator() + System.lineSeparator() + "\'>"; 
	
	protected CreateFileFromBuildConfigQuickFixCommon(IMarker marker, ITextViewer viewer, File file, String syntaxName, Image image) {
		super(marker, viewer);
		this.configFile = file;
		this.syntaxName = syntaxName;
		// Absolute, so that getParentPath and getDisplayString work on full directories.
		this.filePath = new Path(file.getAbsolutePath());
		this.image = image;
	}
	
	@Override
	public IFile[] getAffectedFiles() throws Exception {
		return new ArrayList<IFile>().toArray(new IFile[0]);
	}

	public void touchResource() {
    	try {
    		 if (resource != null) {
    			 resource.touch(null);
    		 }
    	} catch (Exception e) {
    		DVTLogger.INSTANCE.logError(e);
    	}
	}

	public void openInEditor(IFile resource) {
		try {
	        IEditorPart part = IDE.openEditor(DVTUiUtils.getActiveWorkbenchPage(), resource, true);
	        if (! (part instanceof DVTEditor)) {
	        	return;
	        }
	        
	        this.editor = (DVTEditor) part;
	        if (this.editor == null) {
	            return;
	        }

	        this.document = this.editor.getDocument();
	        this.editor.doSave(null);
	        this.editor.setLastOffset(hasTemplate ? document.getLineOffset(1) : 0);
	        this.editor.reset();
    	} catch (Exception e) {
    		DVTLogger.INSTANCE.logError(e);
    	}
	}
	
	public void applyChange(IDocument document, boolean isPreview) throws Exception {
		IProject project = resource.getProject();
		if (project == null)
			return;
		
        IPath projectPathname = project.getLocation();
        if (projectPathname == null)
        	return;

        // This local shadows the resource field, so the rebuild callback opens the target file,
        // not the marker's file.
        IFile resource = DVTFileUtils.getInstance().getFile(project, filePath.toOSString());

        if (resource == null)
            return;
        
        if (configFile.exists()) {
        	// Nothing is opened unless the future completes with true.
        	BCQuickFixUtil.getInstance().offerRebuild(project, filePath).thenAccept(result -> {
        		if(!result)
        			return;
        		openInEditor(resource);
        	});
        } else {
        	IBuildConfigParserConstants.LanguageSyntax syntax = IBuildConfigParserConstants.LanguageSyntax.from(syntaxName);
        	// Only E and SLN syntaxes count as design files; when from returns null, the flag is
        	// false.
        	isDesignFile = syntax != null && (LanguageKind.E == syntax.languageKind || LanguageKind.SLN == syntax.languageKind);
        }
	}
	
	@Override
	public String getDisplayString() {
		// For /work/src/a.v this reads: Create file 'a.v' in '/work/src'.
		return "Create file '" + filePath.lastSegment() + "' in '" + filePath.removeLastSegments(1) + "'";						
	}

	@Override
	public Image getImage() {
		return (image!=null) ? image : DVTImages.imageCache.getImage(DVTImages.OUTLINE_FILE);
	}

	public String getParentPath() {
    	if (filePath == null)
    		return EMPTY;
		// Compared against the preferred root when proposals are sorted; on a Unix path,
		// /work/src/a.v gives /work/src.
		return filePath.makeAbsolute().removeLastSegments(1).toOSString();
	}

	@Override
	public String getFilePath() {
		return configFile.getAbsolutePath();
	}
	
	protected abstract void updateChange();

	/** The file to be created */
	protected File configFile;

	/** True if there is a template associated with the new file */
	protected boolean hasTemplate;

	@Override
	public void initDocument(IDocument doc) throws Exception {
		// The source editor for the marker's resource is set before the inherited document
		// initialization runs.
		sourceEditor = getOrInitEditor(resource);
		super.initDocument(doc);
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

	@Override
	public void prepareChange(IDocument doc, boolean diffEditor) throws Exception {
		IProject project = file.getProject();
		if (project == null) {
			return;
		}

		if (project.getLocation() == null) {
			return;
		}

		// Same lookup as in applyChange, but it starts from the inherited file's project and
		// prompts through promptRebuild.
		IFile file = DVTFileUtils.getInstance().getFile(project, filePath.toOSString());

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
		// The return above leaves hasTemplate unchanged when the target already exists.
		hasTemplate = syntax != null && (LanguageKind.E == syntax.languageKind
				|| LanguageKind.SLN == syntax.languageKind);
	}

	public String getDirectory() {
		if (filePath == null) {
			return EMPTY;
		}

		return filePath.makeAbsolute().removeLastSegments(1).toOSString();
	}

	public String getConfigPath() {
		return configFile.getAbsolutePath();
	}

	/**
	 * Initializes Refactor text and file change objects
	 */
	protected abstract void createChange();
}
