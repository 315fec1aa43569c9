package ro.evvono.msdldt.statistics;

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
import ro.evvono.msdldt.model.reflection.RfDefElement;
import ro.evvono.msdldt.model.reflection.RfFileDef;
import ro.evvono.msdldt.model.reflection.RfManager;
import ro.evvono.msdldt.model.reflection.RfNamedElement;
import ro.evvono.msdldt.model.reflection.RfProject;

/**
 * Statistics utility provider for M-SDL.
 * This class provides a set of {@link MSDLInfo} structures each one representing a different type
 * of M-SDL element. Each of these holds basic statistics (number of encountered elements of their
 * type and number of lines used to write their definitions).
 */
public class StatisticsUtilProvider extends StatisticsUtilProviderBase {
	
	private MSDLInfo architecturesInfo;
	private MSDLInfo entitiesInfo;
	private MSDLInfo configurationsInfo;
	private MSDLInfo componentsInfo;
	private MSDLInfo functionsInfo;
	private MSDLInfo proceduresInfo;
	private MSDLInfo packagesInfo;
	
	@Override
	public void clean() {
		super.clean();
		
		architecturesInfo = null;
		entitiesInfo = null;
		configurationsInfo = null;
		componentsInfo = null;
		functionsInfo = null;
		proceduresInfo = null;
		packagesInfo = null;
	}

	@Override
	public void init() {
		super.init();

		architecturesInfo = new MSDLArchitectureInfo();
		entitiesInfo = new MSDLEntityInfo();
		configurationsInfo = new MSDLConfigurationInfo();
		componentsInfo = new MSDLComponentInfo();
		functionsInfo = new MSDLFunctionInfo();
		proceduresInfo = new MSDLProcedureInfo();
		packagesInfo = new MSDLPackageInfo();
	}
		
	
	@Override
	protected void collectSpecificStatistics(IProject project, IProgressMonitor progressMonitor) {				
		super.collectSpecificStatistics(project, progressMonitor);
		
		// Stops before any metric is added when setCurrentTask returns false.
		if (!setCurrentTask("Collecting type statistics ...", true)) return;
		
		// Number of M-SDL types (architectures, entities, configurations, etc.)
		addSeparator();
		// Each count line is always added, even when its counter is zero; the per-type detail
		// sections below appear only for types with at least one element.
		createAndAddMetric("Nof Architectures", architecturesInfo.counter);
		createAndAddMetric("Nof Entities", entitiesInfo.counter);
		createAndAddMetric("Nof Configurations", configurationsInfo.counter);
		
		createAndAddMetric("Nof Components", componentsInfo.counter);
		createAndAddMetric("Nof Functions", functionsInfo.counter);
		createAndAddMetric("Nof Procedures", proceduresInfo.counter);
		
		createAndAddMetric("Nof Packages", packagesInfo.counter);
				
		// Statistics for M-SDL architectures
		if (architecturesInfo.counter > 0) {
			addSeparator();
			createAndAddMetrics(architecturesInfo);
		}
		
		// Statistics for M-SDL entities
		if (entitiesInfo.counter > 0) {
			addSeparator();
			createAndAddMetrics(entitiesInfo);
		}
		
		// Statistics for M-SDL configurations
		if (configurationsInfo.counter > 0) {
			addSeparator();
			createAndAddMetrics(configurationsInfo);
		}
				
		// Statistics for M-SDL components
		if (componentsInfo.counter > 0) {
			addSeparator();
			createAndAddMetrics(componentsInfo);
		}
		
		// Statistics for M-SDL standalone functions
		if (functionsInfo.counter > 0) {
			addSeparator();
			createAndAddMetrics(functionsInfo);			
		}
		
		// Statistics for M-SDL standalone procedures
		if (proceduresInfo.counter > 0) {
			addSeparator();
			createAndAddMetrics(proceduresInfo);
		}
		
		// Statistics for M-SDL packages
		if (packagesInfo.counter > 0) {
			addSeparator();
			createAndAddMetrics(packagesInfo);
		}
		
		// The monitor is dropped once collection ends, so nothing in this provider keeps using it
		// after the run.
		fProgressMonitor = null;	
	}

	protected boolean isFiltered(Object o) {
		// Only plain strings go to the filter; named elements and any other object are never
		// filtered here.
		if (!(o instanceof RfNamedElement) && (o instanceof String)) {
			return fSpm.isFiltered((String)o);		
		}
		
		return false;
	}
	
	protected FileInfo computeFileInfo(String fileName) {
		FileInfo result = new FileInfo(fileName);
		
		// Kept outside the try so the finally block can close the reader however the loop ends.
		BufferedReader in = null;
		try {
			in = new BufferedReader(new FileReader(fileName));
			String line = null;
			boolean inComment = false;
			
			while ((line = in.readLine()) != null) {
				result.totalNofLines++;
				
				line = line.trim();
			    // The block-comment flag is set before the line is classified, so a line opening a
			    // comment counts as a comment line.
			    if (line.startsWith("/*")) inComment = true;
			    if (line.contains("*/")) inComment = false;
			
				// The "--" test comes first, so a line starting with it counts as a comment even
				// inside a block comment.
				if (line.startsWith("--")) {
					// Single line comment line - add one to the number of comment lines
					result.commentNofLines++;
				} else if (line.length() == 0) {
					// Empty line - add one to number of empty lines
					result.emptyNofLines++;
				} else if (inComment) {
					// In-comment line
					result.commentNofLines++;
				} else {
					// Line with M-SDL code - add to the number of code lines and to
					// the number of code characters the number of characters in the line
					result.codeNofLines++;
					// Characters are counted after trimming, so leading and trailing whitespace is
					// excluded; "  x := 1;  " adds 7.
					result.codeNofChars += line.length();	
				}
			}
		} catch (Exception e) {
			// An issue was encountered while statistically analyzing the file with the given file path.
			// Display a message in the Error Log of the Eclipse IDE.
			DVTLogger.INSTANCE.logError(e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// An issue was encountered while closing the file that was statistically analyzed.
					// Display a message in the Error Log of the Eclipse IDE.
					DVTLogger.INSTANCE.logError(e);
				}
			}
		}
		
		return result;
	}
	
	
	private MSDLInfo computeElementInfo(RfNamedElement rfNamedElement) {
		MSDLInfo result = new MSDLInfo(rfNamedElement.getName());		
		
		RfDefElement declaration = rfNamedElement.getDeclaration();
		if (declaration != null) {
			// Both lines are inclusive, so a definition from line 10 to line 14 counts 5 lines;
			// without a declaration the counter stays at its initial value.
			result.nofDefinitionLines.counter = declaration.getEndLine() - declaration.getStartLine() + 1; 
		}
		
		return result;
	}


	@Override
	public String getNature() {
		return "ro.evvono.msdldt.msdlnature";
	}

	@Override
	protected String heading() {
		return "M-SDL statistics";		
	}

	@Override
	protected IRfSingleLangProject getRfProject(IProject rfProject) {
		return RfManager.getInstance().getRfProject(rfProject);
	}
	
	@Override
	protected List<ParserPath> getCompiledParserPaths(IRfSingleLangProject rfProject) {
		// Assumes the project came from getRfProject, which returns the M-SDL project type; any
		// other type fails this cast.
		RfProject msdlRfProject = (RfProject) rfProject;
		Collection<RfFileDef> allFiles = msdlRfProject.getFiles();
		// Several files can share a parser path, so duplicates are removed and the first-seen
		// order kept.
		return allFiles.stream().map(x -> x.getParserPath()).distinct().collect(Collectors.toList());
	}
	
	
	
	// -------------------------------- Specific elements definitions ---------------------------------
	
	private static class MSDLInfo extends Info {
		public RelevantInfo nofDefinitionLines;
		
		protected MSDLInfo(String elementName) {
			this.nofDefinitionLines = new RelevantInfo(elementName);
		}
		
		/**
		 * Counts one more element and folds that element's line count into the running statistic.
		 */
		public void update(MSDLInfo info) {
			this.counter ++;
			this.nofDefinitionLines.update(info.nofDefinitionLines);
		}		
	}

	
	private static class MSDLArchitectureInfo extends MSDLInfo {
		
		public MSDLArchitectureInfo() {
			// The placeholder name is only the aggregate's label; element names come from
			// computeElementInfo.
			super("N/A");
		}
		
		@Override
		public List<Metric> getMetrics() {
			List<Metric> result = new ArrayList<>();

			result.addAll(createMetric("Architectures Size (lines)", nofDefinitionLines));
				
			return result;
		}	
	}
	
	private static class MSDLEntityInfo extends MSDLInfo {
		
		public MSDLEntityInfo() {
			super("N/A");
		}
		
		@Override
		public List<Metric> getMetrics() {
			List<Metric> result = new ArrayList<>();

			result.addAll(createMetric("Entities Size (lines)", nofDefinitionLines));
				
			return result;
		}	
	}
	
	private static class MSDLConfigurationInfo extends MSDLInfo {
		
		public MSDLConfigurationInfo() {
			super("N/A");
		}
		
		@Override
		public List<Metric> getMetrics() {
			List<Metric> result = new ArrayList<>();

			result.addAll(createMetric("Configuration Size (lines)", nofDefinitionLines));
				
			return result;
		}	
	}
	
	private static class MSDLComponentInfo extends MSDLInfo {
		
		public MSDLComponentInfo() {
			super("N/A");
		}
		
		@Override
		public List<Metric> getMetrics() {
			List<Metric> result = new ArrayList<>();

			result.addAll(createMetric("Components Size (lines)", nofDefinitionLines));
				
			return result;
		}	
	}
	
	private static class MSDLFunctionInfo extends MSDLInfo {
		
		public MSDLFunctionInfo() {
			super("N/A");
		}
		
		@Override
		public List<Metric> getMetrics() {
			List<Metric> result = new ArrayList<>();

			result.addAll(createMetric("Functions Size (lines)", nofDefinitionLines));
				
			return result;
		}	
	}
	
	private static class MSDLProcedureInfo extends MSDLInfo {
		
		public MSDLProcedureInfo() {
			super("N/A");
		}
		
		@Override
		public List<Metric> getMetrics() {
			List<Metric> result = new ArrayList<>();

			result.addAll(createMetric("Procedures Size (lines)", nofDefinitionLines));
				
			return result;
		}	
	}

	private static class MSDLPackageInfo extends MSDLInfo {
		
		public MSDLPackageInfo() {
			super("N/A");
		}
		
		@Override
		public List<Metric> getMetrics() {
			List<Metric> result = new ArrayList<>();

			result.addAll(createMetric("Packages Size (lines)", nofDefinitionLines));
				
			return result;
		}	
	}
}
