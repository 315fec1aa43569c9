/*
 * Renders a FreeMarker template with a data map into a report file. templateConfig is not created
 * here, so it must be assigned before setTemplate, which sets where templates load from and stores
 * templatePath. generateReport then fetches the template by file name, processes the data and
 * writes to the path getReportFileName builds from templatePath, an output directory and an index.
 * The static prepareOutputFile and ensureReportFile ready the output directory and clear any old
 * report file, logging each problem through a supplied consumer.
 */
package ro.evvono.dvt.main;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;
import freemarker.template.TemplateExceptionHandler;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * Abstract class for storing the basic elements of a template report generator.
 */
public abstract class AbstractReportGenerator {
  
  protected Configuration templateConfig;
  
  protected String templatePath;
  
  protected String outputDirectory;
  
  protected String customOutputDirectory;
  
  /**
   * Index 0 means the report file name gets no number.
   */
  public boolean generate(Map<String, Object> data, boolean useCustomOutputDirectory) {
    return generateReport(0, data, useCustomOutputDirectory);
  }
  
  public boolean generateReport(int index, Map<String, Object> data, boolean useCustomOutputDirectory) {
    // Invoke freemarker engine with custom report template
    boolean success = true;
    Template template = null;
    File f = new File(templatePath);
    try {
      //... get the template
      template = templateConfig.getTemplate(f.getCanonicalFile().getName());
    } catch (IOException e) {
      DVTLogger.INSTANCE.logError("ERROR: Can't read template '" + f.getAbsolutePath() + "': " + e.getMessage());
      success = false;
    }
    
    // A failed lookup has already been logged, so the method stops before any output file is
    // opened.
    if (template == null) {
      return false;
    }
    
    // Remove stacktrace from output:
    template.setTemplateExceptionHandler(TemplateExceptionHandler.RETHROW_HANDLER);
    
    // FileOutputStream truncates an existing report. A template error is raised as
    // TemplateException and logged with its FreeMarker instruction stack rather than written into
    // the report. Either failure makes the method return false.
    try (OutputStream file = new BufferedOutputStream(new FileOutputStream(getReportFileName(index, useCustomOutputDirectory)));
        Writer out = new BufferedWriter(new OutputStreamWriter(file));) {
      template.process(data, out);
      out.flush();
    } catch (TemplateException e) {
      DVTLogger.INSTANCE.logError("ERROR: Custom report template has errors:\n" + e.getMessage() + "\n" + e.getFTLInstructionStack());
      success = false;
    } catch (IOException e) {
      DVTLogger.INSTANCE.logError("ERROR: Can't write custom report: " + e.getMessage());
      success = false;
    }
    return success;
  }
  
  public abstract Map<String, Object> getReportData();
  
  public String getReportFileName(boolean useCustomOutputDirectory) {
    return getReportFileName(0, useCustomOutputDirectory);
  }
  
  /**
   * Sets the template path from which the templateConfig is initialized.
   * 
   * If the clazz param is not null then a call to
   * {@link Configuration#setClassForTemplateLoading(Class, String)} is
   * performed. If clazz is null, the parent of the given templatePath will be
   * set as templateConfig loading path.
   * 
   * @param templatePath
   *          - the path of the templateConfig
   * @param clazz
   *          - the concrete class
   */
  public void setTemplate(String templatePath, Class<?> clazz) {
    try {
      // With a class given, templates come through that class rather than the file system;
      // otherwise the canonical parent directory of templatePath becomes the loading directory. An
      // IOException is only logged, and templatePath is stored either way because generateReport
      // and getReportFileName read it.
      if (clazz != null) {
        templateConfig.setClassForTemplateLoading(clazz, "");
      } else {
        File f = new File(templatePath);
        if (f.getCanonicalFile().getParentFile() == null) {
          throw new IOException("Can't find parent directory of the template file: " + f.getName() + "!");
        }
        
        templateConfig.setDirectoryForTemplateLoading(f.getCanonicalFile().getParentFile());
      }
    } catch (IOException e) {
      DVTLogger.INSTANCE.logError("ERROR: Can't write custom report: " + e.getMessage());
    }
    this.templatePath = templatePath;
  }
  
  /**
   * @param index
   *            the report index to be appended to the NAME of the file, 0 not
   *            printed
   * @param useCustomOutputDirectory
   *            whether to use the custom output directory, if one is set
   * @return the path of the report file
   */
  public String getReportFileName(int index, boolean useCustomOutputDirectory) {
    IPath destinationOutputDir = null;
    // The custom directory is used only when requested and set; a null outputDirectory becomes an
    // empty path, which leaves the file name relative.
    if (useCustomOutputDirectory && customOutputDirectory != null) {
      destinationOutputDir = Path.fromOSString(customOutputDirectory);
    } else {
      destinationOutputDir = Path.fromOSString(outputDirectory == null ? "" : outputDirectory);
    }
    
    IPath tmp = Path.fromOSString(templatePath);
    String extension = tmp.getFileExtension();
    String endString = "";
    String outputFileName;
    // The template's last extension is dropped; without one, a report suffix is added. For
    // "/t/report.html.ftl", index 0 gives "report.html" and index 2 gives "report2.html". For
    // "/t/report", index 0 gives "report.custom.report" and index 3 gives "report.custom3.report".
    if (index == 0) {
      if (extension == null || extension.isEmpty()) {
        outputFileName = tmp.addFileExtension("custom.report").lastSegment();
      } else {
        outputFileName = tmp.removeFileExtension().lastSegment();
      }
    } else {
      if (extension == null || extension.isEmpty()) {
        outputFileName = tmp.addFileExtension("custom" + index + ".report").lastSegment();
      } else {
        IPath p = tmp.removeFileExtension();
        String tmpExt = p.getFileExtension();
        // The index goes between the base name and the inner extension, not at the end.
        outputFileName = p.removeFileExtension().lastSegment() + index;
        if (tmpExt != null && !tmpExt.isEmpty()) {
          outputFileName += "." + tmpExt;
        }
        
      }
    }
    
    if (destinationOutputDir != null) {
      return destinationOutputDir.append(outputFileName).toOSString();
    } else {
      return outputFileName;
    }
  }
  
  public static boolean prepareOutputFile(String outputDir, String templatePath) {
    // Builds the same name as getReportFileName with index 0, but directly in outputDir; a null
    // outputDir leaves the file relative to the working directory.
    if (templatePath == null) {
      return false;
    }
    
    File destinationOutputDir = null;
    if (outputDir != null) {
      destinationOutputDir = new File(outputDir);
    }
    IPath tmp = Path.fromOSString(templatePath);
    String extension = tmp.getFileExtension();
    String endString = "";
    String outputFileName;
    if (extension == null || extension.isEmpty()) {
      outputFileName = tmp.addFileExtension("custom.report").lastSegment();
    } else {
      outputFileName = tmp.removeFileExtension().lastSegment();
    }
    
    File destinationOutputFile = new File(outputDir, outputFileName);
    return ensureReportFile(destinationOutputDir, destinationOutputFile, (String message) -> logError(message));
  }
  
  public static boolean ensureReportFile(File destinationOutputDir, File destinationOutputFile, Consumer<String> logError) {
    // A null directory skips the directory checks.
    if (destinationOutputDir != null) {
      if (!destinationOutputDir.exists() && !destinationOutputDir.mkdirs()) {
        logError.accept("ERROR: Can't create report directory '" + destinationOutputDir.getAbsolutePath() + "'!");
        return false;
      }
      // destinationOutputDir exists, check if it's a file or if it is
      // accessible:
      if (!destinationOutputDir.isDirectory()) {
        logError.accept("ERROR: Can't create report directory '" + destinationOutputDir.getAbsolutePath() + "', it is an existing file!");
        return false;
      }
      if (!destinationOutputDir.canWrite()) {
        logError.accept("ERROR: Can't create report directory '" + destinationOutputDir.getAbsolutePath() + "', it exists and has no write access!");
        return false;
      }
    }
    // When no file exists, a new empty one is created and the method returns at once. An existing
    // file is reported with a warning and then deleted. On success the report path therefore holds
    // either an empty file or nothing, and generateReport writes it afresh.
    if (!destinationOutputFile.exists()) {
      try {
        if (!destinationOutputFile.createNewFile()) {
          logError.accept("ERROR: Can't create custom report file '" + destinationOutputFile.getAbsolutePath() + "'!");
          return false;
        }
        return true;
      } catch (IOException e) {
        logError.accept("ERROR: Can't create custom report file '" + destinationOutputFile.getAbsolutePath() + "'!");
        return false;
      }
    } else {
      logError.accept("WARNING: Custom report file '" + destinationOutputFile.getAbsolutePath() + "' exists, contents will be overwritten!");
    }
    
    try {
      DVTFileUtils.getInstance().deleteTree(destinationOutputFile.toPath());
    } catch (IOException e) {
      logError.accept("ERROR: Can't remove existing custom report file '" + destinationOutputFile.getAbsolutePath() + "'!");
      return false;
    }
    return true;
    
  }
  
  /**
   * Static so prepareOutputFile can pass it as the logging consumer.
   */
  public static void logError(String message) {
    DVTLogger.INSTANCE.logError(message);
  }
}
