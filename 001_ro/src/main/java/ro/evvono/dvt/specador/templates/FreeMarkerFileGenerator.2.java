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

public enum FreeMarkerFileGenerator {

	INSTANCE;

	/**
	 * Shared by all calls; templates are loaded relative to SpecadorGenerator, and every value
	 * passes through FreeMarkerAdapter.
	 */
	private static final Configuration configuration;

	static {
		configuration = new Configuration(Configuration.VERSION_2_3_26);
		configuration.setObjectWrapper(new FreeMarkerAdapter(Configuration.VERSION_2_3_26));
		configuration.setClassForTemplateLoading(SpecadorGenerator.class, "");
	}

	public static void generateFile(SpecadorModel model, String templateName, File file, SimpleHash freeMakerModel, String logMessage, IProgressMonitor monitor) throws SpecadorCancelException {
		generateFile(model, templateName, file, freeMakerModel, logMessage, monitor, 0);
	}

	/**
	 * A workDone of -1 means no sub-task message and no progress is reported. Template or IO
	 * errors are logged and not rethrown, so only cancellation stops the caller.
	 */
	public static void generateFile(SpecadorModel model, String templateName, File file, SimpleHash freeMakerModel, String logMessage, IProgressMonitor monitor, int workDone) throws SpecadorCancelException {
		if (monitor.isCanceled()) {
			throw new SpecadorCancelException("Documentation generation cancelled!");

		}

		// stop the generation when the license check fails
		if ((monitor != null && monitor.getClass() == SpecadorProgressMonitor.class) && !SpecadorManager.checkLicense(model.getProject())) {
			throw new SpecadorCancelException("Documentation generation cancelled!");
		}

		if (workDone != -1)
			monitor.subTask(SpecadorConstants.getMessage(SpecadorConstants.generateFileMessage, logMessage, file.getName()));

		// The output is rendered fully in memory first, so a failing template never leaves a
		// partly written file.
		StringWriter writer = new StringWriter();

		try {

			Template template = configuration.getTemplate(templateName);
			template.process(freeMakerModel, writer);

			writeFileContent(model, file, writer.toString(), monitor, workDone);

		} catch (IOException | TemplateException e) {
			DVTLogger.INSTANCE.logError("Error while generating file " + file.getName());
			SpecadorManager.INSTANCE.logError(model.getProject(), e);
		}

	}

	/**
	 * Uses the configured FreeMarkerAdapter, so values put into the hash face the same
	 * internal-package rule.
	 */
	public static SimpleHash createDataModel() {
		return new SimpleHash(configuration.getObjectWrapper());
	}

	/**
	 * The file is rewritten only when its content differs, which keeps the timestamps of unchanged
	 * files. Progress is reported even when writing fails.
	 */
	public static boolean writeFileContent(SpecadorModel model, File file, String newContent, IProgressMonitor monitor, int workDone) {
		try {
			String oldContent = readFileContent(model, file);
			if (!oldContent.equals(newContent)) {
				FileUtils.write(file, newContent);
			}
			return true;
		} catch (IOException ioe) {
			SpecadorManager.INSTANCE.logError(model.getProject(), ioe);
			return false;
		} finally {
			if (monitor instanceof SpecadorProgressMonitor && workDone != -1)
				((SpecadorProgressMonitor) monitor).worked(workDone);
		}
	}

	/**
	 * A missing or unreadable file reads as "", so an empty new content never triggers a write in
	 * that case.
	 */
	private static String readFileContent(SpecadorModel model, File file) {
		try {
			if (!file.exists())
				return "";
			return FileUtils.readFileToString(file);
		} catch (Exception e) {
			SpecadorManager.INSTANCE.logError(model.getProject(), e);
			return "";
		}
	}

}
