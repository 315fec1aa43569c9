/*
 * Extends the shared statistics collector for M-SDL projects. It counts code, comment and empty
 * lines per source file and reports per-kind counts and size metrics for architectures, entities,
 * configurations, components, functions, procedures and packages. Each kind has its own MSDLInfo
 * subclass, and these differ only in the label of their size metric. initMetrics must create the
 * seven info objects before collectMetrics runs, because collectMetrics reads their counts
 * directly; clearMetrics sets them back to null.
 */
package ro.evvono.msdldt.statistics;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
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
import ro.evvono.msdldt.model.reflection.RfDefElement;
import ro.evvono.msdldt.model.reflection.RfManager;
import ro.evvono.msdldt.model.reflection.RfNamedElement;
import ro.evvono.msdldt.model.reflection.RfProject;

public class StatisticsUtilProvider extends StatisticsUtilProviderBase {

	/**
	 * Per-kind accumulator: count tracks how many infos were merged in, and relevantInfo is folded
	 * together through RelevantInfo.update.
	 */
	private static class MSDLInfo extends Info {

		protected MSDLInfo(String name) {
			relevantInfo = new RelevantInfo(name);
		}

		public RelevantInfo relevantInfo;

		/**
		 * Each merge adds exactly one to count, whatever the merged info's own count is, so
		 * merging n element infos yields count n.
		 */
		public void merge(MSDLInfo info) {
			this.count++;
			this.relevantInfo.update(info.relevantInfo);
		}

	}

	/**
	 * All seven kind accumulators use the name N/A, and their getMetrics differ only in the label
	 * passed to getRelevantMetrics.
	 */
	private static class MSDLArchitectureInfo extends MSDLInfo {
		public MSDLArchitectureInfo() {
			super("N/A");
		}

		@Override
		public List<Metric> getMetrics() {
			List<Metric> metrics = new ArrayList<Metric>();
			metrics.addAll(this.getRelevantMetrics("Architectures Size (lines)", relevantInfo));
			return metrics;
		}
	}

	private static class MSDLEntityInfo extends MSDLInfo {
		public MSDLEntityInfo() {
			super("N/A");
		}

		@Override
		public List<Metric> getMetrics() {
			List<Metric> metrics = new ArrayList<Metric>();
			metrics.addAll(this.getRelevantMetrics("Entities Size (lines)", relevantInfo));
			return metrics;
		}
	}

	private static class MSDLConfigurationInfo extends MSDLInfo {
		public MSDLConfigurationInfo() {
			super("N/A");
		}

		@Override
		public List<Metric> getMetrics() {
			List<Metric> metrics = new ArrayList<Metric>();
			metrics.addAll(this.getRelevantMetrics("Configuration Size (lines)", relevantInfo));
			return metrics;
		}
	}

	private static class MSDLComponentInfo extends MSDLInfo {
		public MSDLComponentInfo() {
			super("N/A");
		}

		@Override
		public List<Metric> getMetrics() {
			List<Metric> metrics = new ArrayList<Metric>();
			metrics.addAll(this.getRelevantMetrics("Components Size (lines)", relevantInfo));
			return metrics;
		}
	}

	private static class MSDLFunctionInfo extends MSDLInfo {
		public MSDLFunctionInfo() {
			super("N/A");
		}

		@Override
		public List<Metric> getMetrics() {
			List<Metric> metrics = new ArrayList<Metric>();
			metrics.addAll(this.getRelevantMetrics("Functions Size (lines)", relevantInfo));
			return metrics;
		}
	}

	private static class MSDLProcedureInfo extends MSDLInfo {
		public MSDLProcedureInfo() {
			super("N/A");
		}

		@Override
		public List<Metric> getMetrics() {
			List<Metric> metrics = new ArrayList<Metric>();
			metrics.addAll(this.getRelevantMetrics("Procedures Size (lines)", relevantInfo));
			return metrics;
		}
	}

	private static class MSDLPackageInfo extends MSDLInfo {
		public MSDLPackageInfo() {
			super("N/A");
		}

		@Override
		public List<Metric> getMetrics() {
			List<Metric> metrics = new ArrayList<Metric>();
			metrics.addAll(this.getRelevantMetrics("Packages Size (lines)", relevantInfo));
			return metrics;
		}
	}

	/**
	 * These are null between clearMetrics and the next initMetrics, and collectMetrics
	 * dereferences all seven without checks.
	 */
	private MSDLInfo architectureInfo;
	private MSDLInfo entityInfo;
	private MSDLInfo configurationInfo;
	private MSDLInfo componentInfo;
	private MSDLInfo functionInfo;
	private MSDLInfo procedureInfo;
	private MSDLInfo packageInfo;

	@Override
	public void clearMetrics() {
		super.clearMetrics();
		architectureInfo = null;
		entityInfo = null;
		configurationInfo = null; 
		componentInfo = null;
		functionInfo = null;
		procedureInfo = null;
		packageInfo = null;
	}

	@Override
	public void initMetrics() {
		super.initMetrics();
		architectureInfo = new MSDLArchitectureInfo();
		entityInfo = new MSDLEntityInfo();
		configurationInfo = new MSDLConfigurationInfo();
		componentInfo = new MSDLComponentInfo();
		functionInfo = new MSDLFunctionInfo();
		procedureInfo = new MSDLProcedureInfo();
		packageInfo = new MSDLPackageInfo();
	}

	@Override
	protected void collectMetrics(IProject project, IProgressMonitor monitor) {
		super.collectMetrics(project, monitor);
		
		// If reportProgress returns false, the type counts and sections are skipped and
		// progressMonitor keeps its current value.
		if (!reportProgress("Collecting type statistics ...", true)) {
			return;
		}
		
		addSeparator();
		addLongMetric("Nof Architectures", architectureInfo.count);
		addLongMetric("Nof Entities", entityInfo.count);
		addLongMetric("Nof Configurations", configurationInfo.count);
		addLongMetric("Nof Components", componentInfo.count);
		addLongMetric("Nof Functions", functionInfo.count);
		addLongMetric("Nof Procedures", procedureInfo.count);
		addLongMetric("Nof Packages", packageInfo.count);
		
		// A separator and detail section are added only for kinds with at least one element, while
		// the count lines above appear for every kind, zero included.
		if(architectureInfo.count > 0) {
			addSeparator();
			addInfo(architectureInfo);
		}
		if(entityInfo.count > 0) {
			addSeparator();
			addInfo(entityInfo);
		}
		if(configurationInfo.count > 0) {
			addSeparator();
			addInfo(configurationInfo);
		}
		if(componentInfo.count > 0) {
			addSeparator();
			addInfo(componentInfo);
		}
		if(functionInfo.count > 0) {
			addSeparator();
			addInfo(functionInfo);
		}
		if(procedureInfo.count > 0) {
			addSeparator();
			addInfo(procedureInfo);
		}
		if(packageInfo.count > 0) {
			addSeparator();
			addInfo(packageInfo);
		}

		progressMonitor = null;
	}

	@Override
	protected boolean accept(Object context) {
		// Only a String context that the preferences contain as a path is accepted. Every other
		// object, RfNamedElement instances included, yields false.
		boolean defaultAccept = false;

		defaultAccept = context instanceof RfNamedElement;

		if (!defaultAccept && context instanceof String) {
			return preferences.containsPath((String) context);
		}

		return false;
	}

	@Override
	protected FileInfo analyzeFile(String targetFile) {
		BufferedReader reader = null;
		FileInfo metric = new FileInfo(targetFile);
		try {
			reader = new BufferedReader(new FileReader(targetFile));
			String line = null;
			boolean multiComment = false;

			while ((line = reader.readLine()) != null) {
				metric.lineCount++;
				line = line.trim();
				if (line.startsWith("/*")) {
					multiComment = true;
				}
				if (line.startsWith("--")) {
					metric.commentLines++;
				} else if (line.length() == 0) {
					metric.emptyLines++;
				} else if (multiComment) {
					metric.commentLines++;
				} else {
					metric.codeLines++;
					metric.codeChars += line.length();
				}
				// A closer ends the block after the line is classified, so that line is still
				// counted as a comment.
				if (line.contains("*/")) {
					multiComment = false;
				}
			}
		} catch (Exception ex) {
			// Read failures are logged and the FileInfo is still returned with whatever was
			// counted before the failure, nothing at all if the file could not be opened.
			DVTLogger.INSTANCE.logError(ex);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					DVTLogger.INSTANCE.logError(e);
				}
			}
		}
		return metric;
	}

	/**
	 * Sizes an element by the inclusive line span of its first declaration: start 10 and end 14
	 * give a total of 5. Without a declaration, total keeps the value RelevantInfo starts with.
	 */
	private MSDLInfo createInfo(RfNamedElement e) {
		MSDLInfo info = new MSDLInfo(e.getName());

		RfDefElement def = e.getFirstDeclaration();
		if (def != null) {
			info.relevantInfo.total = def.getEndLine() - def.getStartLine() + 1;
		}

		return info;
	}

	@Override
	public String getTitle() {
		return "ro.evvono.msdldt.msdlnature";
	}

	@Override
	protected String getHeading() {
		return "M-SDL statistics";
	}

	@Override
	protected IRfSingleLangProject getLangProject(IProject project) {
		return RfManager.getInstance().getRfProject(project);
	}
	

	@Override
	protected java.util.List<ParserPath> getParserPaths(IRfSingleLangProject langProject) {
		// distinct keeps one entry when several files share a parser path. The cast fails with
		// ClassCastException for any project object that is not an RfProject.
		return ((RfProject)langProject).getFiles().stream().map(p -> p.getParserPath()).distinct().collect(Collectors.toList());
	}
}
