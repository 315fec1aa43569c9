package ro.evvono.dvt.wizards.specador;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.lsp4j.MessageType;

import ro.evvono.dvt.DVTSplashMLT;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.model.IBuildDoneListener;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.specador.LanguageContributor;
import ro.evvono.dvt.specador.templates.SpecadorCancelException;
import ro.evvono.dvt.specador.templates.SpecadorGenerator;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.Utils;

public enum SpecadorManager {

    INSTANCE;

    /**
     * Constants.
     */
    public static final String DEFAULT_PREF_FILE_NAME = "specador_preferences.xml";
    public static final String DEFAULT_DOCUMENTATION_TITLE = "API Specification";
    public static final String DEFAULT_OVERVIEW_FILE_NAME = "README.txt";
    public static final String HTML_DESIGN_FILES_LOCATION = "/resources/specador";
    /**
     * The current location of the documentation files.
     */
    private String fCurrentDocumentationLocation = "";

    public String getCurrentDocumentationLocation() {
        return fCurrentDocumentationLocation;
    }

    /**
     * This does nothing when a build is cancelled or finished.
     */
    public void buildCancelUpdate(String projName, IBuildDoneListener.BuildFinishReason type) {
    }

    /**
     * Generate the documentation for one element.
     *
     * @param documentationModel
     * @param element
     */
    public void generateDocumentation(SpecadorModel documentationModel, IRfNamedElement element) {
        try {
            if (element != null) {
                // Each call writes into a fresh temporary subdirectory. If getLocation fails it
                // returns null and this line throws, which the catch below logs.
                documentationModel.setOutputDirectory(SpecadorPreviewListener.INSTANCE.getLocation().getAbsolutePath());
                documentationModel.setOutputFormat(SpecadorModel.OutputFormat.HTML);
                documentationModel.setOpenAfterGenerate(false);
                documentationModel.initPreview();
                SpecadorPreviewListener.INSTANCE.setModel(documentationModel);
                SpecadorPreviewListener.INSTANCE.setElementPath(element);
            }
            // This runs even when element is null. In that case the preview listener's model and
            // element stay unchanged.
            SpecadorGenerator.generateDocumentation(documentationModel, documentationModel.getDocumentationTarget(), element);
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    /**
     * Get the version number of the plugin.
     *
     * @return
     */
    public static String getVersion() {
        return Utils.getVersion();
    }

    /**
     * Tries to check out the required features.
     *
     * @param project
     * @return
     */
    public static boolean checkLicense(IProject project) {
        String[] features = getFeatures(project);
        // If getFeatures returned null because of a CoreException, that null is passed straight to
        // tryCheckOut.
        return DVTSplashMLT.INSTANCE.tryCheckOut(features);
    }

    /**
     * Gets the project natures in a list.
     *
     * @param project
     * @return
     */
    public static List<String> getProjectNatures(IProject project) {
        // Natures are added in a fixed order, and the result is empty if the first hasNature call
        // throws.
        List<String> nature = new LinkedList<>();
        try {
            if (project.hasNature("ro.evvono.vlogdt.VlogNature")) {
                nature.add("ro.evvono.vlogdt.VlogNature");
            }
            if (project.hasNature("ro.evvono.vhdldt.VhdlNature")) {
                nature.add("ro.evvono.vhdldt.VhdlNature");
            }
            if (project.hasNature("ro.evvono.edt.enature")) {
                nature.add("ro.evvono.edt.enature");
            }
            if (project.hasNature("ro.evvono.slndt.slnnature")) {
                nature.add("ro.evvono.slndt.slnnature");
            }
            if (project.hasNature("ro.evvono.msdldt.msdlnature")) {
                nature.add("ro.evvono.msdldt.msdlnature");
            }
            if (project.hasNature("ro.evvono.pssdt.pssnature")) {
                nature.add("ro.evvono.pssdt.pssnature");
            }

        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }

        return nature;
    }

    /**
     * Recursively deletes every file and directory in the tree represented by the file object.
     *
     * @param fileOBJ
     */
    public static void recursiveClean(File fileOBJ) {
        try {
            final File[] files = fileOBJ.listFiles();
            // listFiles returns null when the path is not a directory or cannot be read, and the
            // method then returns without doing anything.
            if (files == null) {
                return;
            }
            for (final File file : files) {
                if (file.isDirectory()) {
                    // The directory's contents are emptied first, because Files.delete fails on a
                    // directory that is not empty.
                    recursiveClean(file);
                }
                Files.delete(file.toPath());
            }

        } catch (Exception ex) {
            DVTLogger.INSTANCE.logError(ex);
        }
    }

    /**
     * Gets the features names based off the project nature, required for proper license checkout.
     *
     * @param project
     * @return
     */
    public static String[] getFeatures(IProject project) {
        List<String> features = new ArrayList<>();
        try {
            if (project.hasNature("ro.evvono.edt.enature")) {
                // Feature identifiers are passed through unchanged to the license checkout.
                features.add("F655F7370656361646F72");
            }
            if (project.hasNature("ro.evvono.vlogdt.VlogNature")) {
                features.add("F73765F7370656361646F72");
            }
            if (project.hasNature("ro.evvono.vhdldt.VhdlNature")) {
                features.add("F7668646C5F7370656361646F72");
            }
        } catch (CoreException ce) {
            DVTLogger.INSTANCE.logError(ce);
            // Returns null here, whereas an empty array means the project has none of these
            // natures.
            return null;
        }
        return features.toArray(new String[features.size()]);
    }

    /**
     * The langKind parameter is ignored, and the element's own language kind is used.
     */
    public static String getHyperlinkForDiagrams(IRfNamedElement vfRfElement, LanguageKind langKind) {

        LanguageKind lk = vfRfElement.getLanguageKind();
        if (lk == null) {
            return null;
        }
        SpecadorModel documentationModel = LanguageContributor.get(lk).getModel();

        String location = SpecadorGenerator.getHyperlink(vfRfElement, lk);
        // An empty location means there is no hyperlink, so it is returned without the folder
        // prefix.
        if (location.isEmpty()) {
            return location;
        }

        // Return the final form
        return File.separator + documentationModel.getDocumentationFolderName() + File.separator + location;
    }

    public void logError(IProject project, Exception e) {
        if (e instanceof SpecadorCancelException) {
            // A cancellation is logged by message only, without a stack trace.
            DVTLogger.INSTANCE.logError(e.getMessage());
        } else {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    public static void displayFailMessage(String message) {
        LClient.INSTANCE.showPopupMessage(MessageType.Error, message);
    }

}
