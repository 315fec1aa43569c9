package ro.evvono.dvt.specador.templates;

import freemarker.template.Configuration;
import freemarker.template.SimpleHash;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.specador.SpecadorProgressMonitor;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.wizards.specador.SpecadorManager;
import ro.evvono.dvt.wizards.specador.SpecadorModel;

/**
 * Main class for FreeMarker templates processing
 * 
 */
public enum FreeMarkerFileGenerator {
	// singleton implementation
	INSTANCE;

	/** The Free marker config. */
	private static final Configuration templateConfiguration;
	static {
		// Templates are parsed against the 2.3.26 feature level, and the adapter wraps data-model
		// objects with the same level, so both must change together.
		templateConfiguration = new Configuration(Configuration.VERSION_2_3_26);
		templateConfiguration.setObjectWrapper(new FreeMarkerAdapter(Configuration.VERSION_2_3_26));
		// Template names are resolved as classpath resources relative to the package of
		// SpecadorGenerator.
		templateConfiguration.setClassForTemplateLoading(SpecadorGenerator.class, ""); //$NON-NLS-1$
	}
	 /**
	  * Convenience overload that passes zero work units, so a subtask is still shown but the
	  * progress bar does not advance.
	  */
	 public static void generateFile(SpecadorModel model, String templateName, File output, SimpleHash dataModel, String taskDescription,
             IProgressMonitor progressMonitor) throws SpecadorCancelException {
    	 generateFile(model, templateName, output, dataModel, taskDescription, progressMonitor, 0);
     }
	/**
	 * Generate file.
	 *
	 * @param templateName,
	 *            required name of the processed template
	 * @param output
	 *            required generated file
	 * @param dataModel,
	 *            required dataModel to process the specified template
	 * @param taskDescription
	 *            for logging
	 */
	public static void generateFile(SpecadorModel model, String templateName, File output, SimpleHash dataModel, String taskDescription,
			IProgressMonitor progressMonitor, int workUnits) throws SpecadorCancelException {
		// Cancellation is checked before any template work, so a cancelled run writes no further
		// files.
		if (progressMonitor.isCanceled()) {
			throw new SpecadorCancelException("Documentation generation cancelled!"); //$NON-NLS-1$
		}
		// The license check runs only when the monitor is exactly a SpecadorProgressMonitor, not a
		// subclass. A failed check aborts the run the same way cancellation does.
		if (progressMonitor != null && progressMonitor.getClass() == SpecadorProgressMonitor.class) {
			//checkLicense
			if (!SpecadorManager.checkLicense(model.getProject())) {
				throw new SpecadorCancelException("Documentation generation cancelled!"); //$NON-NLS-1$			
			}
		}
		
		// A work-unit count of -1 suppresses both the subtask label here and the progress update
		// in writeFileContent.
		if (workUnits != -1) {
			progressMonitor.subTask(SpecadorConstants.getMessage(SpecadorConstants.generateFileMessage, taskDescription, output.getName()));
		}

		// The whole template is rendered in memory first, so a template error leaves the existing
		// output file untouched.
		StringWriter stringWriter = new StringWriter();
		try {
			Template template = templateConfiguration.getTemplate(templateName);
			template.process(dataModel, stringWriter);
			writeFileContent(model, output, stringWriter.toString(), progressMonitor, workUnits);
		} catch (IOException | TemplateException e) {
			DVTLogger.INSTANCE.logError("Error while generating file " + output.getName());
			SpecadorManager.INSTANCE.logError(model.getProject(), e);
		}
	}

	/**
	 * Create data model (SimpleHash) .
	 *
	 * @return the simple hash
	 */
	public static SimpleHash createDataModel() {

		// Data models must share the configuration's object wrapper so model objects are exposed
		// through FreeMarkerAdapter.
		return new SimpleHash(templateConfiguration.getObjectWrapper());
	}

	/**
	 * File writer (only if the content has changed).
	 *
	 * @param outputFile
	 *            the output file
	 * @param content
	 *            the file content
	 * @param progressMonitor
	 *            the counters for progress bar
	 * @param workUnits
	 *            the work units
	 * @return boolean, indicating file writing succeeded or not
	 */
	public static boolean writeFileContent(SpecadorModel model, File outputFile, String content, IProgressMonitor progressMonitor, int workUnits) {
		// Returns true both when the file was written and when it was left unchanged. It returns
		// false only on a write failure.
		try {
			String oldFileContent = readFileOrEmpty(model, outputFile);
			// Skipping identical content keeps the file's timestamp, so unchanged pages do not
			// look modified.
			if (!oldFileContent.equals(content)) {
				FileUtils.write(outputFile, content);
			}
			return true;
		} catch (IOException e) {
			SpecadorManager.INSTANCE.logError(model.getProject(), e);
		}finally{
			if( progressMonitor instanceof SpecadorProgressMonitor && workUnits != -1 ){
				((SpecadorProgressMonitor) progressMonitor).worked(workUnits);
			}
		}
		return false;
	}

	/**
	 * Read file's content. If the file doesn`t exists, return an empty String.
	 *
	 * @param file
	 *            the file
	 * @return the file's content
	 */
	private static String readFileOrEmpty(SpecadorModel model, File file) {
		// A missing file and an unreadable file both give "", so the caller rewrites the file in
		// either case.
		try {
			if (!file.exists()) {
				return ""; //$NON-NLS-1$
			}
			return FileUtils.readFileToString(file);
		} catch (Exception e) {
			SpecadorManager.INSTANCE.logError(model.getProject(), e);
		}
		return ""; //$NON-NLS-1$
	}


}
