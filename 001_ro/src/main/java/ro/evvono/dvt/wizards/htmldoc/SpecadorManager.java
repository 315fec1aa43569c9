/*
 * Generates documentation for a selected element and provides static helpers around that work.
 * generateDocumentation prepares the model for live preview when an element is given, registers
 * the model and element with SpecadorPreviewListener, and then hands off to SpecadorGenerator. The
 * helpers report project natures and feature codes, empty output directories, build diagram
 * hyperlinks and pass messages to HtmlDocBatchUtils. Failures are logged, not thrown.
 */
package ro.evvono.dvt.wizards.htmldoc;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IWorkbenchPart;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.IBuildDoneListener;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.specador.templates.SpecadorCancelException;
import ro.evvono.dvt.specador.templates.SpecadorGenerator;
import ro.evvono.dvt.startup.core.DVTLogger;

public enum SpecadorManager {
	
	INSTANCE;
	
	public static final String DEFAULT_PREF_FILE_NAME = "specador_preferences.xml"; //$NON-NLS-1$
	public static final String DEFAULT_DOCUMENTATION_TITLE = "API Specification"; //$NON-NLS-1$
	public static final String DEFAULT_OVERVIEW_FILE_NAME = "README.txt"; //$NON-NLS-1$
	
	public static final String HTML_DESIGN_FILES_LOCATION = "/resources/specador";//$NON-NLS-1$
	
	private String fCurrentDocumentationLocation = ""; //$NON-NLS-1$
	
	public String getCurrentDocumentationLocation() {
		return fCurrentDocumentationLocation;
	}
	
	public void buildCancelUpdate(String message, IBuildDoneListener.BuildFinishReason reason) {
		
	}
	
	/**
	 * With an element, the model is redirected to the preview listener's temporary directory as
	 * HTML without exported sources. The listener keeps the model and element path, so later build
	 * notifications can regenerate the same page. Without an element, the model is used as given.
	 * SpecadorPreviewListener.createLocation must have run first: a null location makes
	 * getAbsolutePath throw, and that exception is only logged, so nothing is generated.
	 */
	public void generateDocumentation(SpecadorModel model, IRfNamedElement element) {
		
		try {
			
			if (element != null) {
				model.setRawLocation(SpecadorPreviewListener.INSTANCE.getLocation().getAbsolutePath());
				model.setSphinxOutputFormat(SpecadorModel.SphinxOutputFormat.HTML);
				model.setExportSourceCode(false);
				SpecadorPreviewListener.INSTANCE.setModel(model);
				SpecadorPreviewListener.INSTANCE.setElementPath(element);
			}
			
			SpecadorGenerator.INSTANCE.generateDocumentation(model, model.getProgressMonitor(), element);
			
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
	}
	
	public static String getVersion() {
		return HtmlDocBatchUtils.getVersion();
	}
	
	/**
	 * The six nature IDs are checked in a fixed order, so the list follows that order. If a check
	 * throws, the exception is logged and the natures found before it are returned.
	 */
	public static List<String> getProjectNatures(IProject project) {
		List<String> natures = new LinkedList<>();
		
		try {
			
			if (project.hasNature("ro.evvono.vlogdt.VlogNature")) //$NON-NLS-1$
				natures.add("ro.evvono.vlogdt.VlogNature"); //$NON-NLS-1$
			if (project.hasNature("ro.evvono.vhdldt.VhdlNature")) //$NON-NLS-1$
				natures.add("ro.evvono.vhdldt.VhdlNature"); //$NON-NLS-1$
			if (project.hasNature("ro.evvono.edt.enature")) //$NON-NLS-1$
				natures.add("ro.evvono.edt.enature"); //$NON-NLS-1$
			if (project.hasNature("ro.evvono.slndt.slnnature")) //$NON-NLS-1$
				natures.add("ro.evvono.slndt.slnnature"); //$NON-NLS-1$
			if (project.hasNature("ro.evvono.msdldt.msdlnature")) //$NON-NLS-1$
				natures.add("ro.evvono.msdldt.msdlnature"); //$NON-NLS-1$
			if (project.hasNature("ro.evvono.pssdt.pssnature")) //$NON-NLS-1$
				natures.add("ro.evvono.pssdt.pssnature"); //$NON-NLS-1$
			
		}catch(Exception e){
			DVTLogger.INSTANCE.logError(e);
		}
		
		return natures;
	}
	
	/**
	 * Deletes everything inside the directory but keeps the directory itself. Subdirectories are
	 * emptied depth first before Files.delete removes them, because that call refuses non-empty
	 * directories. A null listFiles result leaves nothing to do. The first failure stops the loop,
	 * leaving later entries in place, and is reported through popUp and the log.
	 */
	public static void recursiveClean(File fileXML) {
		File[] children;
		
		try {
			children = fileXML.listFiles();
			
			if (children == null)
				return;
			
			for(File child : children) {
				if(child.isDirectory())
					recursiveClean(child);
				Files.delete(child.toPath());
			}
			
		} catch (Exception e) {
			popUp("Error Cleaning the HTML Documentation Output Directory Content",  //$NON-NLS-1$
					"A problem occurred while cleaning the content of '" + fileXML.toString() + "' directory." +  //$NON-NLS-1$ //$NON-NLS-2$
							"Please check that you have write permissions in the output directory."); //$NON-NLS-1$
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	/**
	 * Only forwards the title and message to HtmlDocBatchUtils.log.
	 */
	public static void popUp(String title, String message) {
		HtmlDocBatchUtils.log(title, message);
	}
	
	public static void maximizeEditor(IWorkbenchPart part) {
		HtmlDocBatchUtils.activatePart(part);
	}
	
	/**
	 * Returns null when a nature check fails, which callers can tell apart from an empty array for
	 * a project with none of the three natures. Codes appear in the order the natures are checked.
	 */
	public static  String[] getFeatures(IProject project) {
		ArrayList<String> featureList = new ArrayList<>();
		
		try {
			if(project.hasNature("ro.evvono.edt.enature")) //$NON-NLS-1$
				featureList.add("F655F7370656361646F72"); //$NON-NLS-1$
			if(project.hasNature("ro.evvono.vlogdt.VlogNature")) //$NON-NLS-1$
				featureList.add("F73765F7370656361646F72"); //$NON-NLS-1$
			if(project.hasNature("ro.evvono.vhdldt.VhdlNature")) //$NON-NLS-1$
				featureList.add("F7668646C5F7370656361646F72"); //$NON-NLS-1$
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}

		return featureList.toArray(new String[featureList.size()]);
	}
	
	/**
	 * The link is computed from the element's own language kind, and null means the element has
	 * none. An empty link is returned without the prefix. Otherwise a generator link "a/b.html"
	 * becomes "/specador_docs/a/b.html" when File.separator is "/".
	 */
	public static String getHyperlinkForDiagrams(IRfNamedElement element, LanguageKind languageKind) {
		
		LanguageKind kind = element.getLanguageKind();
		if(kind == null) {
			return null;
		}
		
		String url = SpecadorGenerator.INSTANCE.getHyperlink(element, kind);
		if(url.isEmpty()) {
			return url;
		}
		
		return File.separator+"specador_docs"+File.separator + url; //$NON-NLS-1$
	}

	public void logError(IProject project, Exception e) {
		// A cancellation is logged by its message only, without the stack trace logged for other
		// exceptions.
		if(e instanceof SpecadorCancelException) {
			DVTLogger.INSTANCE.logError(e.getMessage());
			return;
		}
		DVTLogger.INSTANCE.logError(e);
	}
	
}
