/*
 * Extends the shared statistics provider to report line counts for PSS sources and counts of
 * definitions by kind. initMetrics creates seven PSSInfo accumulators. collectMetrics runs the
 * base collection, checks progress, writes one count metric for each kind, and adds a detail
 * section only for kinds whose count is above zero. clearMetrics nulls the accumulators again, so
 * initMetrics has to run between a clear and the next collect. analyzeFile sorts each line of a
 * file into code, comment or empty, and getParserPaths supplies the distinct parser paths of the
 * project's files.
 */
package ro.evvono.pssdt.statistics;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.statistics.FileInfo;
import ro.evvono.dvt.statistics.Info;
import ro.evvono.dvt.statistics.Metric;
import ro.evvono.dvt.statistics.RelevantInfo;
import ro.evvono.dvt.statistics.StatisticsUtilProviderBase;
import ro.evvono.pssdt.model.reflection.RfDefElement;
import ro.evvono.pssdt.model.reflection.RfFileDef;
import ro.evvono.pssdt.model.reflection.RfManager;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfProject;

/**
 * Utility class for collecting statistics of PSS files
 * 
 */
@SuppressWarnings("restriction")
public class StatisticsUtilProvider extends StatisticsUtilProviderBase {

	/********************************************************************************
	 * multiple definitions
	 ********************************************************************************/

	private PSSInfo architecturesInfo;
	/**
	 * These seven accumulators are null between clearMetrics and initMetrics, and collectMetrics
	 * dereferences every one of them without a null check.
	 */
	private PSSInfo entitiesInfo;
	private PSSInfo configurationsInfo;
	private PSSInfo componentsInfo;
	private PSSInfo functionsInfo;
	private PSSInfo proceduresInfo;
	private PSSInfo packagesInfo;

	/********************************************************************************
	 * initialization
	 ********************************************************************************/

	@Override
	public void clearMetrics() {
		// super.clean runs before the fields are released; initMetrics must be called again before
		// collecting.
		super.clearMetrics();
		architecturesInfo = null;
		entitiesInfo = null;
		configurationsInfo = null;
		componentsInfo = null;
		functionsInfo = null;
		proceduresInfo = null;
		packagesInfo = null;
	}

	@Override
	public void initMetrics() {
		// The base class is initialised first, and then fresh accumulators replace any from an
		// earlier run so that no counts carry over.
		super.initMetrics();
		architecturesInfo = new PSSArchitectureInfo();
		entitiesInfo = new PSSEntityInfo();
		configurationsInfo = new PSSConfigurationInfo();
		componentsInfo = new PSSComponentInfo();
		functionsInfo = new PSSFunctionInfo();
		proceduresInfo = new PSSProcedureInfo();
		packagesInfo = new PSSPackageInfo();
	}

	/********************************************************************************
	 * statistics collection
	 ********************************************************************************/

	@Override
	protected void collectMetrics(IProject project, IProgressMonitor progressMonitor) {
		// The base metrics are collected before the type counts, so they appear first in the
		// report.
		super.collectMetrics(project, progressMonitor);

		// task
		if (!reportProgress("Collecting type statistics ...", true))
			return;

		// nof definitions
		addSeparator();
		// The counters are read here, so initMetrics must have run first or these fields are null and
		// this throws.
		addLongMetric("Nof Architectures", architecturesInfo.count);
		addLongMetric("Nof Entities", entitiesInfo.count);
		addLongMetric("Nof Configurations", configurationsInfo.count);
		addLongMetric("Nof Components", componentsInfo.count);
		addLongMetric("Nof Functions", functionsInfo.count);
		addLongMetric("Nof Procedures", proceduresInfo.count);
		addLongMetric("Nof Packages", packagesInfo.count);

		// info
		if (architecturesInfo.count > 0) {
			addSeparator();
			addInfo(architecturesInfo);
		}
		if (entitiesInfo.count > 0) {
			addSeparator();
			addInfo(entitiesInfo);
		}
		if (configurationsInfo.count > 0) {
			addSeparator();
			addInfo(configurationsInfo);
		}
		if (componentsInfo.count > 0) {
			addSeparator();
			addInfo(componentsInfo);
		}
		if (functionsInfo.count > 0) {
			addSeparator();
			addInfo(functionsInfo);
		}
		if (proceduresInfo.count > 0) {
			addSeparator();
			addInfo(proceduresInfo);
		}
		if (packagesInfo.count > 0) {
			addSeparator();
			addInfo(packagesInfo);
		}

		// no longer used
		progressMonitor = null;
	}

	@Override
	protected boolean accept(Object object) {
		// Named model elements are never filtered; strings are checked against the preference paths; anything else
		// passes through.
		if (object instanceof RfNamedElement) {
			return false;
		} else {
			if (object instanceof String) {
				// A string is accepted only if the preference path set contains it.
				return preferences.containsPath((String) object);
			}
		}
		// Objects that are neither named elements nor strings also return false.
		return false;
	}

	/********************************************************************************
	 * file-base statistics
	 ********************************************************************************/

	@Override
	protected FileInfo analyzeFile(String fileName) {
		// The result is created before the file is opened, so a file that cannot be read still
		// yields a FileInfo. Its counts are all zero if opening fails, or partial if reading fails
		// partway through.
		FileInfo result = new FileInfo(fileName);
		BufferedReader in = null;
		try {
			in = new BufferedReader(new FileReader(fileName));
			String line = null;
			// This flag carries the state of an open block comment from one line to the next.
			boolean inComment = false;
			while ((line = in.readLine()) != null) {
				result.lineCount++;
				// Trimming makes indented markers match startsWith and makes whitespace-only lines
				// count as empty; codeChars excludes leading and trailing blanks.
				line = line.trim();
				// comment start
				if (line.startsWith("/*"))
					inComment = true;
				if (line.contains("*/"))
					inComment = false;
				// single line comment
				if (line.startsWith("--")) {
					// A line starting with "--" counts as a comment whether or not a block comment
					// is open, and this test comes before the empty-line test.
					result.commentLines++;
					continue;
				}
				// empty line
				if (line.length() == 0) {
					result.emptyLines++;
					continue;
				}
				// inside comment
				if (inComment) {
					// A non-empty line reaches this point only if it does not start with "--", and
					// it counts as a comment while a block comment is still open.
					result.commentLines++;
					continue;
				}
				// code
				result.codeLines++;
				// The character count uses the trimmed length, so "  a = b;  " adds 6.
				result.codeChars += line.length();
			}
		} catch (Exception e) {
			// Any failure while opening or reading is logged, and the counts gathered so far are
			// still returned.
			DVTLogger.INSTANCE.logError(e);
		} finally {
			// The reader is null when the FileReader constructor threw, and in that case there is
			// nothing to close.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					DVTLogger.INSTANCE.logError(e);
				}
			}
		}
		return result;
	}

	/********************************************************************************
	 * element-based statistics
	 ********************************************************************************/

	private PSSInfo computeElementInfo(RfNamedElement rfNamedElement) {
		// Builds a single-element PSSInfo whose RelevantInfo is labelled with the element name.
		PSSInfo result = new PSSInfo(rfNamedElement.getName());

		// number of lines spanned by the declaration
		RfDefElement declaration = rfNamedElement.getDeclaration();
		if (declaration != null)
			result.nofDefinitionLines.total = (declaration.getEndLine() - declaration.getStartLine() + 1);
		
		return result;
	}

	@Override
	public String getTitle() {
		// The title is an identifier string rather than display text; the display text is supplied
		// by getHeading.
		return "ro.evvono.pssdt.pssnature";
	}

	@Override
	protected String getHeading() {
		return "PSS statistics";
	}

	@Override
	protected IRfSingleLangProject getLangProject(IProject project) {
		// The Eclipse project is looked up in the singleton RfManager to get its PSS model
		// project.
		return RfManager.getInstance().getRfProject(project);
	}

	@Override
	protected List<ParserPath> getParserPaths(IRfSingleLangProject rfProject) {
		// The cast requires the model project to be an RfProject; any other IRfSingleLangProject
		// throws ClassCastException here.
		RfProject pssRfProject = (RfProject)rfProject;
		Collection<RfFileDef> allFiles = pssRfProject.getFiles();
		// distinct drops paths that are equal to one already seen and keeps the order in which
		// each path first appears.
		return allFiles.stream().map(x -> x.getParserPath()).distinct().collect(Collectors.toList());
	}

	/********************************************************************************
	 * utils
	 ********************************************************************************/

	private static class PSSInfo extends Info {
		/**
		 * Holds the line span of the element, or, for an accumulator, the aggregate of the spans
		 * merged into it through update.
		 */
		public RelevantInfo nofDefinitionLines;

		protected PSSInfo(String elementName) {
			nofDefinitionLines = new RelevantInfo(elementName);
		}

		/**
		 * Each merge adds one to count and folds the line span of the merged element into this
		 * accumulator's RelevantInfo.
		 */
		public void update(PSSInfo info) {
			this.count++;
			nofDefinitionLines.update(info.nofDefinitionLines);
		}
	}

	/**
	 * Each kind-specific accumulator takes "N/A" as its element name and differs from the others
	 * only in the label of the metric it reports.
	 */
	private static class PSSArchitectureInfo extends PSSInfo {
		public PSSArchitectureInfo() {
			super("N/A");
		}

		@Override
		public List<Metric> getMetrics() {
			List<Metric> result = new ArrayList<Metric>();
			// The line-span figures are turned into labelled metrics by getRelevantMetrics, which
			// comes from the base Info class.
			result.addAll(getRelevantMetrics("Architectures Size (lines)", nofDefinitionLines));
			return result;
		}
	}

	private static class PSSEntityInfo extends PSSInfo {
		public PSSEntityInfo() {
			super("N/A");
		}

		@Override
		public List<Metric> getMetrics() {
			List<Metric> result = new ArrayList<Metric>();
			result.addAll(getRelevantMetrics("Entities Size (lines)", nofDefinitionLines));
			return result;
		}
	}

	private static class PSSConfigurationInfo extends PSSInfo {
		public PSSConfigurationInfo() {
			super("N/A");
		}

		@Override
		public List<Metric> getMetrics() {
			List<Metric> result = new ArrayList<Metric>();
			result.addAll(getRelevantMetrics("Configuration Size (lines)", nofDefinitionLines));
			return result;
		}
	}

	private static class PSSComponentInfo extends PSSInfo {
		public PSSComponentInfo() {
			super("N/A");
		}

		@Override
		public List<Metric> getMetrics() {
			List<Metric> result = new ArrayList<Metric>();
			result.addAll(getRelevantMetrics("Components Size (lines)", nofDefinitionLines));
			return result;
		}
	}

	private static class PSSFunctionInfo extends PSSInfo {
		public PSSFunctionInfo() {
			super("N/A");
		}

		@Override
		public List<Metric> getMetrics() {
			List<Metric> result = new ArrayList<Metric>();
			result.addAll(getRelevantMetrics("Functions Size (lines)", nofDefinitionLines));
			return result;
		}
	}

	private static class PSSProcedureInfo extends PSSInfo {
		public PSSProcedureInfo() {
			super("N/A");
		}

		@Override
		public List<Metric> getMetrics() {
			List<Metric> result = new ArrayList<Metric>();
			result.addAll(getRelevantMetrics("Procedures Size (lines)", nofDefinitionLines));
			return result;
		}
	}

	/**
	 * Same structure as the other kinds; only the "Packages Size (lines)" label is different.
	 */
	private static class PSSPackageInfo extends PSSInfo {
		public PSSPackageInfo() {
			super("N/A");
		}

		@Override
		public List<Metric> getMetrics() {
			List<Metric> result = new ArrayList<Metric>();
			result.addAll(getRelevantMetrics("Packages Size (lines)", nofDefinitionLines));
			return result;
		}
	}
}
