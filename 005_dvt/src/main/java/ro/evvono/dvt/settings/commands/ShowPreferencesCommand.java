/*
 * Handles an Eclipse command whose parameter selects what to show, using the values that
 * ShowPreferencesParams offers. "unsaved" renders the preferences manager's unsaved preferences as
 * sorted text in a string editor. "user" opens the user preference file, and "common" opens each
 * common preference file, each in a workbench editor. Files that are missing or are directories
 * are skipped. Failures to open an editor or to serialize the properties are logged, not thrown,
 * and any other parameter value does nothing.
 */
package ro.evvono.dvt.settings.commands;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

import ro.evvono.dvt.settings.DVTSFiles;
import ro.evvono.dvt.settings.DVTSPreferencesManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.utils.StringEditorUtils;

/**
 * Shows the unsaved, user or common preferences.
 */
public class ShowPreferencesCommand extends AbstractHandler {

    /**
     * Constructor.
     */
    public ShowPreferencesCommand() {
        // Nothing to do!
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
     */
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // The value is the right-hand side of the ShowPreferencesParams map, so picking the label
        // "User" arrives here as "user".
        final String parameter = event.getParameter(ShowPreferencesParams.PARAMETER_ID);
        // Without a parameter there is nothing to choose, so the command returns before doing any
        // work.
        if (parameter == null || parameter.isEmpty()) {
            return null;
        }
        if (parameter.equals("unsaved")) {
            final String propertiesString = propertiesToString(DVTSPreferencesManager.INSTANCE.getUnsavedPreferences());
            StringEditorUtils.INSTANCE.openString("Unsaved Preferences", propertiesString);
        } else if (parameter.equals("user")) {
            final File file = DVTSFiles.PREFERENCES.getUserFile(true);
            // A null file means no user preference file is available, and nothing is opened.
            if (file != null) {
                openFile(file);
            }
        } else if (parameter.equals("common")) {
            final List<File> files = DVTSFiles.PREFERENCES.getCommonFiles(true);
            // A null list opens nothing; otherwise each common file gets its own editor, in list
            // order.
            if (files != null) {
                for (File file : files) {
                    openFile(file);
                }
            }
        }
        return null;
    }

    /**
     * Opens a file in a text editor.
     * @param file a file.
     */
    private void openFile(File file) {
        // Wrapping the java.io.File in an EFS store lets the IDE open files that live outside the
        // workspace.
        final IFileStore localFileStore = EFS.getLocalFileSystem().fromLocalFile(file);
        // Directories and paths that do not exist return silently, so a preference file that has
        // not been created yet opens nothing.
        if (localFileStore.fetchInfo().isDirectory() || !localFileStore.fetchInfo().exists()) {
            return; // Sanity, the provided file must be an existing regular file.
        }
        try {
            // The editor opens in the active page of the active workbench window.
            IDE.openEditorOnFileStore(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
                    localFileStore);
        } catch (PartInitException e) {
            // Only this file's failure is logged, so in the common loop the remaining files still
            // get opened.
            DVTLogger.INSTANCE.logError(e);
        }
    }

    /**
     * Converts a {@link Properties} object to a string. Lines will be sorted.
     * @param properties a properties object.
     * @return the properties as a string.
     */
    private String propertiesToString(Properties properties) {
        try {
            final StringWriter stringWriter = new StringWriter();
            // store writes every entry in escaped .properties form, plus a leading timestamp
            // comment line starting with '#', which then takes part in the sort like any other
            // line.
            properties.store(stringWriter, null);
            // \R matches any line-break sequence, so platform separators split cleanly. Each line
            // starts with its key, so sorting whole lines orders by key: "b=2" and "a=1" become
            // "a=1\nb=2".
            final String[] lines = stringWriter.toString().split("\\R");
            Arrays.sort(lines);
            return String.join("\n", lines);
        } catch (IOException e) {
            DVTLogger.INSTANCE.logError(e);
            // On failure the editor shows this fixed message instead of the preferences.
            return "An error has occurred, see the log for more information!";
        }
    }

}
