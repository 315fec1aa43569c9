/*
 * Groups Specador helpers: generating documentation for a model, preparing it as an HTML preview
 * through SpecadorPreviewListener, checking the license features that a project's natures require,
 * listing those natures, deleting folder contents and building diagram hyperlinks. Where these
 * methods catch failures, they log them through DVTLogger and return an empty, partial or null
 * result instead of throwing.
 */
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

/**
 * Shared Specador functionality: documentation generation, licensing and project helpers.
 */
public enum SpecadorManager {

  INSTANCE;

  public static final String DEFAULT_PREF_FILE_NAME = "specador_preferences.xml";

  public static final String DEFAULT_DOCUMENTATION_TITLE = "API Specification";

	public static final String DEFAULT_OVERVIEW_FILE_NAME = "README.txt";

  public static final String HTML_DESIGN_FILES_LOCATION = "/resources/specador";

  private String fCurrentDocumentationLocation = "";

  /**
   * @return the current documentation location.
   */
  public String getCurrentDocumentationLocation() {
    return fCurrentDocumentationLocation;
  }

  /**
   * Notification of a build's finish reason.
   */
  public void buildCancelUpdate(String uri, IBuildDoneListener.BuildFinishReason value) {
    // nothing to be done
  }

  /**
   * With a non-null element, the model is first pointed at a new temporary subfolder of the
   * preview location, set to HTML output with no browser, and passed with the element to
   * SpecadorPreviewListener so later builds can regenerate the same preview. With a null element,
   * the model is used as configured. Failures are logged, not rethrown.
   */
  public void generateDocumentation(SpecadorModel model, IRfNamedElement element){
    try {
      if (element != null) {
        // configure the model for the HTML preview output
        model.setLocation(SpecadorPreviewListener.INSTANCE.getLocation().getAbsolutePath());
        model.setOutputFormat(SpecadorModel.OutputFormat.HTML);
        model.setOpenInBrowser(false);
        model.markDefaultsApplied();
        SpecadorPreviewListener.INSTANCE.setModel(model);
        SpecadorPreviewListener.INSTANCE.setElementPath(element);
      }
      SpecadorGenerator.generateDocumentation(model, model.getProgressMonitor(), element);
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
  }

  public static String getVersion(){
    return Utils.getVersion();
  }

  public static boolean checkLicense(IProject project){
    String [] features = getFeatures(project);
    return DVTSplashMLT.INSTANCE.tryCheckOut(features);
  }

  public static List<String> getProjectNatures(IProject project){
    // Natures are checked in a fixed order and only those the project has are added; if a check
    // throws, the error is logged and the natures found so far are returned.
    List<String> lNatures = new LinkedList<>();
    
    try{
      if(project.hasNature("ro.evvono.vlogdt.VlogNature")) {
        lNatures.add("ro.evvono.vlogdt.VlogNature");
      }
      if(project.hasNature("ro.evvono.vhdldt.VhdlNature")){
        lNatures.add("ro.evvono.vhdldt.VhdlNature");
      }
      if(project.hasNature("ro.evvono.edt.enature")){
        lNatures.add("ro.evvono.edt.enature");
      }
      if(project.hasNature("ro.evvono.slndt.slnnature")){
        lNatures.add("ro.evvono.slndt.slnnature");
      }
      if(project.hasNature("ro.evvono.msdldt.msdlnature")){
        lNatures.add("ro.evvono.msdldt.msdlnature");
      }
      if(project.hasNature("ro.evvono.pssdt.pssnature")){
        lNatures.add("ro.evvono.pssdt.pssnature");
      }
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
    return lNatures;
  }

  /**
   * Deletes everything inside the folder depth first, so each subfolder is emptied before
   * Files.delete removes it; the folder itself is kept.
   */
  public static void recursiveClean(File folder) {
    try {
      File[] list = folder.listFiles();
      // listFiles gives null when the path is not a directory or cannot be read, so nothing is
      // deleted.
      if (list == null) {
        return;
      }
      for (File fileDir : list) {
        if (fileDir.isDirectory()) {
          recursiveClean(fileDir);
        }
        // A failed delete is logged and ends the loop at that level, leaving the remaining entries
        // in place.
        Files.delete(fileDir.toPath());
      }
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
  }

  public static void displayFailMessage(String message) {
    LClient.INSTANCE.showPopupMessage(MessageType.Error, message);
  }

  public void logError(IProject project, Exception e) {
    // A cancellation is logged by its message only, without a stack trace.
    if (e instanceof SpecadorCancelException) {
      DVTLogger.INSTANCE.logError(e.getMessage());
    } else {
      DVTLogger.INSTANCE.logError(e);
    }
  }

  /**
   * Get an array of the Specador license features for the
   * languages of the project.
   *
   * @param project the selected project.
   * @return an array of features, or null if the project natures cannot be read.
   */
  public static String [] getFeatures(IProject project){
    // Each matching nature adds one fixed feature string; a project with none of them yields an
    // empty array, and a CoreException yields null.
    List<String> list = new ArrayList<>();
    try {
      if(project.hasNature("ro.evvono.edt.enature")){ list.add("F655F7370656361646F72"); }
      if(project.hasNature("ro.evvono.vlogdt.VlogNature")) { list.add("F73765F7370656361646F72"); }
      if(project.hasNature("ro.evvono.vhdldt.VhdlNature"))  { list.add("F7668646C5F7370656361646F72");}
    } catch (CoreException e) {
      DVTLogger.INSTANCE.logError(e);
      return null;
    }
    return list.toArray(new String[list.size()]);
  }

  public static String getHyperlinkForDiagrams(IRfNamedElement sel, LanguageKind lang) {
    // The language comes from the element itself; an element with no language kind gives null.
    LanguageKind cLang = sel.getLanguageKind();
    
    if (cLang == null) {
      return null;
    }

    SpecadorModel model = LanguageContributor.get(cLang).getModel();

    String diaLoc = SpecadorGenerator.getHyperlink(sel, cLang);

    // An empty hyperlink is returned as it is, without the output folder prefix.
    if (diaLoc.isEmpty()) {
      return diaLoc;
    }

    // Example: output folder "doc" and hyperlink "diagrams/a.html" give "/doc/diagrams/a.html"
    // where the separator is "/".
    return File.separator + model.getOutputFolderName() + File.separator + diaLoc;
  }

}
