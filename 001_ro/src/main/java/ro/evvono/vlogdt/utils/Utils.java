/*
 * Vlog-side singleton helper that persists an RfProject model by Java serialization, hands out a
 * shared temp directory and a parser set from outside, and routes document events to the highlight
 * managers. Callers reach it through getInstance; the parser must be supplied via setParser before
 * createVlogParser returns anything but null. Loading and saving go through the same object-stream
 * format: saveProject writes the project followed by the root list, and loadProject reads back the
 * first object and re-initialises it against the given IProject. Parser-path and file-def updates
 * feed the inactive-code, preprocessor and generated-code background managers for the given
 * document.
 */
package ro.evvono.vlogdt.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.highlight.InactiveCodeManager;
import ro.evvono.dvt.ls.highlight.PVlogCodeManager;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTConnectPositionToDocumentProvider;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.utils.DVTDeleteOnExit;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.vlogdt.core.VlogPlugin;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.views.VlogQuickViewersUtil;
import ro.evvono.vlogdt.parser.VlogSVlog;
import ro.evvono.vlogdt.ui.preferences.PrefConst;

public class Utils extends UtilsCommon {
	private static Utils instance;
	private VlogSVlog parser;

	/**
	 * Lazily builds the shared instance on first call; the method is synchronized, so concurrent
	 * first calls create a single object.
	 */
	public synchronized static Utils getInstance() {
		if (instance == null) {
			instance = new Utils();
		}
		return instance;
	}

	public IResource getProjectFile(IRfSingleLangProject project, String fileName) {
		return project.getProject().getFile(fileName);
	}

	/**
	 * Returns null when the file is missing, unreadable or not an RfProject, since every exception
	 * is logged at debug level and swallowed. Only the first serialized object is read; the root
	 * list written after it by saveProject is left in the stream.
	 */
	public RfProject loadProject(IProject project, String filePath) {
		RfProject deserializedProject = null;
		try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(filePath));
				ObjectInputStream ois = new ObjectInputStream(bis)) {
			deserializedProject = (RfProject) ois.readObject();
			// Deserialization does not restore the link to the live IProject, so init must run
			// before the model is used.
			deserializedProject.init(project, null, true);
			DVTLogger.INSTANCE.logDebug("RfProject.initRfDM() from:" + filePath);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logDebug("RfProject.initRfDM()" + e.getMessage());
		}
		return deserializedProject;
	}

	/**
	 * Writes two objects in a fixed order, the project then uRoots; readers must consume them in
	 * that order.
	 */
	public void saveProject(RfProject rfProject, String path, List<String> uRoots) {
		try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(path));
				ObjectOutputStream oos = new ObjectOutputStream(bos);) {
			oos.writeObject(rfProject);
			oos.writeObject(uRoots);
			DVTLogger.INSTANCE.logDebug("RfProject.writeRfDM() in:" + path);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError("RfProject.writeRfDM()", e);
		}
	}

	/*
	 * ====================File paths and sub-paths
	 */
	private IPath tempPath = null;

	/**
	 * The directory is created once and cached, so later calls return the same path. It is
	 * registered for deletion on exit; if creation fails, a fixed path under /tmp is used instead
	 * and is not registered.
	 */
	public IPath getTempPath() {
		if (tempPath == null) {
			String tmpPath;
			try {
				Path p = Files.createTempDirectory("__vlog__");
				DVTDeleteOnExit.INSTANCE.registerPath(p);
				tmpPath = p.toFile().getAbsolutePath();
			} catch (IOException e) {
				// fall-back in case we cannot create a temp folder
				tmpPath = "/tmp/__vlog__";
			}

			tempPath = org.eclipse.core.runtime.Path.fromOSString(tmpPath);
		}
		return tempPath;
	}

	public void setParser(VlogSVlog parser) {
		this.parser = parser;
	}

	@Override
	public VlogSVlog createVlogParser(IProject project) {
		return parser;
	}

	/**
	 * Reparse is scheduled for the currently active editor, not for the given project.
	 */
	public void scheduleReparse(RfProject owningProject) {
		VlogQuickViewersUtil.getInstance().scheduleReparseIfNonTop(LSEditorsManager.INSTANCE.getActiveEditor());
	}

	public void onPathChanged(final String newParserPath) {
	}

	public static void onProjectChanged(final RfProject project) {

	}

	/**
	 * @return the line (1-based) of the offset in the file's document, -1 if the file has no
	 *         document or the offset is outside it
	 */
	public int getLineAt(RfFileDef fileDef, int offset) {
		return DVTDocumentUtils.getOneBasedLineNumber(fileDef.getDocument(), offset);
	}

	public void onFileOpened(final RfFileDef fileDef, final DVTEditor editor) {
	}

	public void onEditorOpened(final DVTEditor dvtEditor) {

	}

	@Override
	protected String getFunctionDescription(final RfFunction m) {
		return m.getFullNameLabel();
	}

	/**
	 * Format: [Name](FileURI#Line,Column)
	 */
	@Override
	protected String getGoToDescription(final GoToInfo gotoInfo) {
		StringBuilder description = new StringBuilder();
		description.append("[").append(gotoInfo.text).append("](");
		String localFolder = LSUtils.INSTANCE.convertFilePathToFileURI(gotoInfo.filePath);
		description.append(localFolder).append("#").append(gotoInfo.line).append(",").append("0").append(")");
		return description.toString();
	}

	public static boolean isConfigEnabled() {
		// Reads the insert-named-arguments code-assist preference from the plugin's LSP preference
		// store.
		return PrefConst.getCaInsertNamedArguments(VlogPlugin.getInstance().getLspStore());
	}

	@Override
	protected void onDocumentConnected(final IDocument doc, final RfFileDef rf, final DVTConnectPositionToDocumentProvider dvtConnectPositionToDocumentProvider) {
	}

	@Override
	protected void onFileDefUpdated(IDocument doc, RfFileDef fileDef) {
		// Uses the file's canonical parser path so inactive-code ranges are keyed to the same path
		// the managers see.
		InactiveCodeManager.INSTANCE.inactiveCodeBackground(doc, fileDef.getParserPath().getCanonicalPath(), LanguageKind.VLOG);
	}

	@Override
	protected void addFileFoldings(IDocument doc, RfFileDef fileDef) {
		// do nothing
	}

	@Override
	public void updateParserPath(IDocument doc, ParserPath parserPath) {
		// A null document or path skips preprocessor highlighting entirely.
		if (doc == null || parserPath == null) {
			return;
		}

		// @preproc code Highlighting
		PVlogCodeManager.INSTANCE.preprocCodeBackground(doc, parserPath);

	}

    @Override
    public void updateParserPathForProject(IDocument doc, ParserPath parserPath, IProject project) {
            PVlogCodeManager.INSTANCE.generatedCodeBackground(doc, parserPath);
    }
    
	public void runAsync(Runnable r) {
	}
}
