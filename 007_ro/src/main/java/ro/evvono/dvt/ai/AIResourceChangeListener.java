/*
 * Forwards workspace and file-buffer events to the AI side. For each post-change delta, a file
 * changed or removed at a location ending with AIUtils.PROTECT_DIR makes its project's protect
 * rules be reparsed. Content saves of JSON or script files and skill files are sent to the AI core
 * instead. Separately, a model configuration buffer turning clean is reported to the core as well.
 * Core notifications run only once the AIManager future completes, so they may arrive after the
 * event was handled.
 */
package ro.evvono.dvt.ai;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.filebuffers.IFileBuffer;
import org.eclipse.core.filebuffers.IFileBufferListener;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

import ro.evvono.dvt.ai.model.params.OnDidSaveUserFileParams;
import ro.evvono.dvt.startup.core.DVTLogger;

public enum AIResourceChangeListener implements IResourceChangeListener, IFileBufferListener {

    INSTANCE;
    
    /**
     * Each entry is matched as a suffix of the file name, so any name ending in .json qualifies,
     * such as settings.json; .jsonc is listed on its own because a .jsonc name does not end with
     * .json.
     */
    private static final List<String> AI_FILE_EXTENSIONS = Arrays.asList(".jsonc", ".json", ".js", ".ts");
    /**
     * Matched as suffixes of the full path in dirtyStateChanged, so a buffer at /w/mymodels.json
     * also matches models.json, since no separator is required before it.
     */
    private static final List<String> AI_MODEL_CONFIG_FILES = Arrays.asList("models.jsonc", "models.json", "models.js",
            "models.ts");

    private static final String SKILL_FILE_NAME = "SKILL.md";
    
    @Override
    public void resourceChanged(IResourceChangeEvent event) {
        try {
            // Only POST_CHANGE events are handled; pre-close, pre-delete and build events return
            // at once.
            if (event.getType() != IResourceChangeEvent.POST_CHANGE) {
                return;
            }

            IResourceDelta delta = event.getDelta();
            if (delta == null) {
                return;
            }

            delta.accept(new IResourceDeltaVisitor() {                               
                @Override
                public boolean visit(IResourceDelta delta) throws CoreException {
                    // Folders and projects return true so that the visitor goes on into their
                    // children to reach the files.
                    if (!(delta.getResource() instanceof IFile)) {
                        return true;
                    }

                    IFile file = (IFile) delta.getResource();
                    int kind = delta.getKind();
                    int flags = delta.getFlags();

                    boolean fileWasDeleted = (kind == IResourceDelta.REMOVED);
                    // A CHANGED delta counts only when the CONTENT flag is set, so a marker or
                    // property change alone is ignored.
                    boolean fileContentChanged = (kind == IResourceDelta.CHANGED) && ((flags & IResourceDelta.CONTENT) != 0);
                    if ((fileWasDeleted || fileContentChanged) && file.getLocation() != null
                            && file.getLocation().toOSString().endsWith(AIUtils.PROTECT_DIR)) {
                        // Passing fileContentChanged means that a removal reparses without
                        // recording the file's time and size or showing the invalid environment
                        // variable warning, while a content change does both.
                        AIProtectManager.INSTANCE.parseProtectFile(fileContentChanged,
                                file.getProject());
                        return false; // stop visiting
                    }
                    
                    if (fileContentChanged) {
                        if (AI_FILE_EXTENSIONS.stream().anyMatch(file.getName()::endsWith)
                                || file.getName().equalsIgnoreCase(AIResourceChangeListener.SKILL_FILE_NAME)) {
                            AIManager.getInstance().thenAccept(aiManager -> {
                                aiManager.getHost().getCore()
                                        .onDidSaveUserFile(new OnDidSaveUserFileParams(file.getLocation().toOSString()));
                            });
                            return false;
                        }
                    }

                    return true;
                }
            });
        } catch (CoreException e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }
	
    /*
     * Notifies the AI core when a model configuration file buffer is saved.
     */
    @Override
    public void dirtyStateChanged(IFileBuffer buffer, boolean isDirty) {
        // Acts only when the buffer turns clean, as after a save.
        if (isDirty) {
            return;
        }

        if (buffer.getLocation() == null) {
            return;
        }

        String path = buffer.getLocation().toOSString();
        if (AI_MODEL_CONFIG_FILES.stream().anyMatch(path::endsWith)) {
            AIManager.getInstance().thenAccept(aiManager -> {
                aiManager.getHost().getCore()
                        .onDidSaveUserFile(new OnDidSaveUserFileParams(path));
            });
        }
    }

    /**
     * The remaining buffer callbacks are empty; this listener reacts only to dirty-state
     * transitions.
     */
    @Override
    public void stateValidationChanged(IFileBuffer buffer, boolean isStateValidated) {
    }

    @Override
    public void bufferCreated(IFileBuffer buffer) {
    }

    @Override
    public void bufferDisposed(IFileBuffer buffer) {
    }

    @Override
    public void bufferContentAboutToBeReplaced(IFileBuffer buffer) {
    }

    @Override
    public void bufferContentReplaced(IFileBuffer buffer) {
    }

    @Override
    public void stateChanging(IFileBuffer buffer) {
    }

    @Override
    public void underlyingFileMoved(IFileBuffer buffer, IPath path) {
    }

    @Override
    public void underlyingFileDeleted(IFileBuffer buffer) {
    }

    @Override
    public void stateChangeFailed(IFileBuffer buffer) {
    }
}
