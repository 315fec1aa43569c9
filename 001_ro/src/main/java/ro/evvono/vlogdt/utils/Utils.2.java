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
import ro.evvono.vlogdt.core.VlogPlugin;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.views.VlogQuickViewersUtil;
import ro.evvono.vlogdt.parser.VlogSVlog;
import ro.evvono.vlogdt.ui.preferences.PrefConst;

/**
 * Shared singleton for the Verilog side: loads and saves the project model and keeps a parser and
 * a temp directory.
 */
public class Utils extends UtilsCommon {

    private static Utils instance = null;
    private VlogSVlog parser;
    private IPath tempPath;

    public synchronized static Utils getInstance() {
        if (instance == null) {
            instance = new Utils();
        }
        return instance;
    }

    public IResource getFileResource(IRfSingleLangProject project, String path) {
        return project.getProject().getFile(path);
    }

    /**
     * Any read or cast failure is only logged at debug level and gives null. The file must start
     * with an RfProject, as saveRfProject writes it.
     */
    public RfProject loadRfProject(IProject project, String path) {
        RfProject result = null;
        try {
            try (BufferedInputStream file = new BufferedInputStream(new FileInputStream(path)); ObjectInputStream input = new ObjectInputStream(file)) {
                result = (RfProject) input.readObject();
                result.init(project, null, true);
                DVTLogger.INSTANCE.logDebug("RfProject.initRfDM() from:" + path);
            }
        } catch (Exception ex) {
            DVTLogger.INSTANCE.logDebug("RfProject.initRfDM()" + ex.getMessage());
        }
        return result;
    }

    public void saveRfProject(RfProject rfProject, String path, List<String> modifiedFiles) {
        // Writes the project followed by the modified-files list; loadRfProject reads back only
        // the first object.
        try (BufferedOutputStream file = new BufferedOutputStream(new FileOutputStream(path)); ObjectOutputStream output = new ObjectOutputStream(file)) {
            output.writeObject(rfProject);
            output.writeObject(modifiedFiles);
            DVTLogger.INSTANCE.logDebug("RfProject.writeRfDM() in:" + path);
        } catch (Exception ex) {
            DVTLogger.INSTANCE.logError("RfProject.writeRfDM()", ex);
        }
    }

    public void scheduleReparse(RfProject project) {
        VlogQuickViewersUtil.getInstance().scheduleReparseIfNonTop(LSEditorsManager.INSTANCE.getActiveEditor());
    }

    public IPath getTempPath() {
        // Created once on first use and registered for deletion at exit. If creation fails, it
        // falls back to a fixed "/tmp/__vlog__" path, which is not removed.
        if (tempPath == null) {
            String tmpPathName = null;
            try {
                Path p = Files.createTempDirectory("__vlog__");
                DVTDeleteOnExit.INSTANCE.registerPath(p);

                tmpPathName = p.toFile().getAbsolutePath();
            } catch (IOException e) {
                tmpPathName = "/tmp/__vlog__";
            }
            tempPath = org.eclipse.core.runtime.Path.fromOSString(tmpPathName);
        }
        return tempPath;
    }

    public void setParser(VlogSVlog parser) {
        this.parser = parser;
    }

    @Override
    public VlogSVlog getParser(IProject project) {
        return this.parser;
    }

    @Override
    protected String getFunctionLabel(RfFunction function) {
        return function.getFullNameLabel();
    }

    @Override
    protected String getGoToLabel(GoToInfo i) {
        return new StringBuilder().append('[').append(i.text).append("](").append(
                LSUtils.INSTANCE.convertFilePathToFileURI(i.filePath)).append('#').append(
                i.line).append(",0)").toString();
    }

    public static boolean isPreferenceEnabled() {
        return PrefConst.isPreferenceEnabled(VlogPlugin.getDefault().getPreferences());
    }

    public static void onProjectChanged(RfProject oldProject) {

    }

    @Override
    protected void onDocumentConnect(IDocument document, RfFileDef file, DVTConnectPositionToDocumentProvider documentProvider) {

    }

    public void onStringEvent(String path) {

    }

    public void onFileDefEditor(RfFileDef file, DVTEditor editor) {

    }

    public void onEditorChanged(DVTEditor editor) {

    }

    @Override
    protected void markInactiveCode(IDocument document, RfFileDef file) {
        InactiveCodeManager.INSTANCE.inactiveCodeBackground(document, file.getParserPath().getCanonicalPath(), LanguageKind.VLOG);
    }

    @Override
    protected void onDocumentDef(IDocument document, RfFileDef fileDef) {
    }

    @Override
    public void preprocessDocument(IDocument document, ParserPath path) {
        // Skips preprocessing when either the document or the path is missing.
        if (document == null || path == null) {
            return;
        }
        PVlogCodeManager.INSTANCE.preprocCodeBackground(document, path);
    }

    @Override
    public void generateDocumentCode(IDocument document, ParserPath path, IProject eclipseProject) {
        PVlogCodeManager.INSTANCE.generatedCodeBackground(document, path);
    }

    public void runLater(Runnable runnable) {

    }
}
