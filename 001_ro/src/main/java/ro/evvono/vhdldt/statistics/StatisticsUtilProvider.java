/*
 * Computes VHDL project statistics on top of the shared provider base: per-file line counts, plus
 * per-kind element counts with line-size summaries. initMetrics must create the seven accumulators
 * before collectMetrics runs. collectMetrics walks the project's declaration scopes, components,
 * functions and procedures. For each element that accept does not match and that is not
 * predefined, createInfo builds a one-element VhdlInfo, which is folded into the accumulator for
 * its kind. The resulting counts and size metrics are then added to the report.
 */
package ro.evvono.vhdldt.statistics;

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
import ro.evvono.vhdldt.model.reflection.RfArchitecture;
import ro.evvono.vhdldt.model.reflection.RfConfiguration;
import ro.evvono.vhdldt.model.reflection.RfDefElement;
import ro.evvono.vhdldt.model.reflection.RfEntity;
import ro.evvono.vhdldt.model.reflection.RfManager;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.model.reflection.RfPackage;
import ro.evvono.vhdldt.model.reflection.RfProject;
import ro.evvono.vhdldt.parser.VhdlFileInstance;

/**
 * Language specific Statistics util provider.
 */
public class StatisticsUtilProvider extends StatisticsUtilProviderBase {

	/******** Objects used to collect the statistics ***********/
	
	private VhdlInfo architectureInfo, entityInfo, configurationInfo, componentInfo, functionInfo, procedureInfo, packageInfo;

	
	
	
	
	
	
	/******** Statistics generation mechanism ***********/
	

	@Override
	public void clearMetrics() {
		// Dropping the info objects means collectMetrics needs initMetrics() to run first, or it
		// throws NullPointerException on the first add.
		super.clearMetrics();
		// delete all info objects
		architectureInfo = null;
		entityInfo = null;
		configurationInfo = null;
		componentInfo = null;
		functionInfo = null;
		procedureInfo = null;
		packageInfo = null;
	}

	/**
	 * Fresh accumulators are created on each call, so counts from an earlier run never carry into
	 * the next.
	 */
	@Override
	public void initMetrics() {
		super.initMetrics();
		// create all info objects
		architectureInfo = new VhdlArchitectureInfo();
		entityInfo = new VhdlEntityInfo();
		configurationInfo = new VhdlConfigurationInfo();
		componentInfo = new VhdlComponentInfo();
		functionInfo = new VhdlFunctionInfo();
		procedureInfo = new VhdlProcedureInfo();
		packageInfo = new VhdlPackageInfo();
	}

	@Override
	protected void collectMetrics(IProject project, IProgressMonitor monitor) {
		super.collectMetrics(project, monitor);
		
		// The cast assumes getLangProject returns an RfProject, which the override below does.
		RfProject prj = (RfProject) getLangProject(project);
		
		/******** Collecting type statistics ***********/
		
		if (!reportProgress("Collecting type statistics ...", true)) {
			// Returning early leaves no type metrics added and progressMonitor unchanged.
			return;
		}

		// This walk counts only architectures, entities, configurations and packages; any other
		// kind of scope falls through every branch and is ignored. Components, functions and
		// procedures come from the separate loops below.
		Collection<RfNamedElement> declarationScopes = prj.getAllDeclarationScopes(true);
		for (RfNamedElement e : declarationScopes) {
			// Progress is reported once per scope. A false result stops collection at once, so no
			// later elements and none of the count metrics get added.
			if (!reportProgress("Collecting type statistics for " + e.getSignature() + " ...", false)) {
				return;
			}
		
			if (e instanceof RfArchitecture) {
				RfArchitecture architecture = (RfArchitecture) e;
				// skip declarations from folders excluded from analysis and predefined elements
				if (accept(architecture) || architecture.isPredefined()) {
					continue;
				}
				
				// Each element becomes its own info, whose size is the declaration's line span;
				// add raises the kind's count and merges that size.
				VhdlInfo info = createInfo(architecture);
				architectureInfo.add(info);
			
			} else if (e instanceof RfEntity) {
				RfEntity entity = (RfEntity) e;
				// skip declarations from folders excluded from analysis and predefined elements
				if (accept(entity) || entity.isPredefined()) {
					continue;
				}
				
				VhdlInfo info = createInfo(entity);
				entityInfo.add(info);
			
			} else if (e instanceof RfConfiguration) {
				RfConfiguration cfg = (RfConfiguration) e;
				// skip declarations from folders excluded from analysis and predefined elements
				if (accept(cfg) || cfg.isPredefined()) {
					continue;
				}
				
				VhdlInfo info = createInfo(cfg);
				configurationInfo.add(info);
			
			} else if (e instanceof RfPackage) {
				RfPackage pkg = (RfPackage) e;
				// skip declarations from folders excluded from analysis and predefined elements
				if (accept(pkg) || pkg.isPredefined()) {
					continue;
				}
				
				VhdlInfo info = createInfo(pkg);
				packageInfo.add(info);
			
			}
		}

		// components
		Collection<RfNamedElement> components = prj.getAllComponents();
		// This loop is the only place componentInfo is filled; the scope walk above never adds to
		// it.
		for (RfNamedElement e : components) {
			// skip declarations from folders excluded from analysis and predefined elements
			if (accept(e) ||  e.isPredefined()) {
				continue;
			}
			
			VhdlInfo info = createInfo(e);
			componentInfo.add(info);
		}

		// functions
		Collection<RfNamedElement> functions = prj.getAllFunctions(false);
		// getAllFunctions(false) feeds functionInfo and getAllFunctions(true) feeds procedureInfo,
		// so the flag separates the two subprogram sets.
		for (RfNamedElement e : functions) {
			// skip declarations from folders excluded from analysis and predefined elements
			if (accept(e) ||  e.isPredefined()) {
				continue;
			}
			
			VhdlInfo info = createInfo(e);
			functionInfo.add(info);
		}

		// procedures
		Collection<RfNamedElement> procedures = prj.getAllFunctions(true);
		for (RfNamedElement e : procedures) {
			// skip declarations from folders excluded from analysis and predefined elements
			if (accept(e) ||  e.isPredefined()) {
				continue;
			}
			
			VhdlInfo info = createInfo(e);
			procedureInfo.add(info);
		}

		
		// All seven count metrics are emitted, even when zero; a kind's detailed size metrics
		// follow only when its count is above zero.
		addSeparator();
		addLongMetric("Nof Architectures", architectureInfo.count);
		addLongMetric("Nof Entities", entityInfo.count);
		addLongMetric("Nof Configurations", configurationInfo.count);
		addLongMetric("Nof Components", componentInfo.count);
		addLongMetric("Nof Functions", functionInfo.count);
		addLongMetric("Nof Procedures", procedureInfo.count);
		addLongMetric("Nof Packages", packageInfo.count);
		
		if (architectureInfo.count > 0) {
			addSeparator();
			addInfo(architectureInfo);
		}
		if (entityInfo.count > 0) {
			addSeparator();
			addInfo(entityInfo);
		}
		if (configurationInfo.count > 0) {
			addSeparator();
			addInfo(configurationInfo);
		}
		if (componentInfo.count > 0) {
			addSeparator();
			addInfo(componentInfo);
		}
		if (functionInfo.count > 0) {
			addSeparator();
			addInfo(functionInfo);
		}
		if (procedureInfo.count > 0) {
			addSeparator();
			addInfo(procedureInfo);
		}
		if (packageInfo.count > 0) {
			addSeparator();
			addInfo(packageInfo);
		}

		// The monitor reference is released only after a complete run.
		progressMonitor = null;
	}

	
	
	@Override
	protected boolean accept(Object object) {
		// Returns true when any declaration of the element lies in a file whose parser path is in
		// the preference path set; collectMetrics skips elements for which this holds.
		if (object instanceof RfNamedElement) {
			RfNamedElement namedElement = (RfNamedElement) object;
			Collection<? extends RfDefElement> declarations = namedElement.getDeclarations();
			// An element with null or empty declarations is never matched.
			if (declarations != null && !declarations.isEmpty()) {
				for (RfDefElement d : declarations) {
					if (preferences.containsPath(d.getDefFile().getParserPath().path)) {
						return true;
					}
				}
			}
		} else if (object instanceof String) {
			// Plain path strings are checked against the same set; any other object yields false.
			return preferences.containsPath((String) object);
		}
		return false;
	}

	
    @Override
	protected FileInfo analyzeFile(String filePath) {
		FileInfo fileInfo = new FileInfo(filePath);
		BufferedReader reader = null;
		try {
            reader = new BufferedReader(new FileReader(filePath));
            String line;
            boolean isComment = false;
            while ((line = reader.readLine()) != null) {
            	fileInfo.lineCount++;
            	line = line.trim();
            	if (line.startsWith("/*"))
            		isComment = true;
            	if (line.startsWith("--")) {
            		fileInfo.commentLines++;
            	} else if (line.length() == 0) {
            		fileInfo.emptyLines++;
            	} else {
	            	if (isComment) {
	            		fileInfo.commentLines++;
	                } else {
	                	fileInfo.codeLines++;
	                	// A line "   a <= b;  " trims to "a <= b;" and adds 7.
	                	fileInfo.codeChars += line.length();
	                }
	            }
            	if (line.contains("*/"))
            		isComment = false;
            }
        } catch (Exception ex) {
        	// On a read error the error is logged, and the counts gathered up to that point are
        	// still returned.
        	DVTLogger.INSTANCE.logError(ex);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                	DVTLogger.INSTANCE.logError(ex);
                }
            }
        }
		return fileInfo;
	}

	private VhdlInfo createInfo(RfNamedElement e) {
		VhdlInfo info = new VhdlInfo(e.getName());
		
		// relevant info
		RfDefElement d = e.getDeclaration();
		if (d != null) {
			info.relevantInfo.total = d.getEndLine() - d.getStartLine() + 1;
		}
		
		return info;
	}

    @Override
	public String getTitle() {
        return "ro.evvono.vhdldt.VhdlNature";
    }	
    @Override
	protected String getHeading() {
		return "VHDL statistics";
	}
	
	@Override
	protected IRfSingleLangProject getLangProject(IProject project) {
        // collectMetrics and getParserPaths both cast this result back to RfProject.
        return RfManager.getInstance().getRfProject(project);
	}

	@Override
	protected List<ParserPath> getParserPaths(IRfSingleLangProject rfProject) {
		RfProject prj = (RfProject)rfProject;
		// Several file instances may share one parser path; distinct keeps one of each, in
		// first-seen order.
		return prj.getFiles().stream().map(VhdlFileInstance::getParserPath)
				.distinct().collect(Collectors.toList());
	}	

	/**
	 * Type summary info.
	 */
	private static class VhdlInfo extends Info {
		
		/**
		 * Holds the aggregated sizes. Kind accumulators start it with the name N/A, while
		 * per-element infos use the element's name.
		 */
		public RelevantInfo relevantInfo;
		
		protected VhdlInfo(String name) {
			this.relevantInfo = new RelevantInfo(name);
		}
		
		/**
		 * Raises count by one per merged element and folds that element's sizes into this info's
		 * relevantInfo.
		 */
		public void add(VhdlInfo info) {
			this.count++;
			this.relevantInfo.update(info.relevantInfo);
		}
		
	}
	
	
	
	/**
	 * The per-kind accumulators differ only in the label of their size metrics; each reports them
	 * through getRelevantMetrics over its merged relevantInfo.
	 */
	private static class VhdlArchitectureInfo extends VhdlInfo {

		public VhdlArchitectureInfo() {
			super("N/A");
		}

		@Override
		public List<Metric> getMetrics() {
			List<Metric> metrics = new ArrayList<Metric>();

			metrics.addAll(getRelevantMetrics("Architectures Size (lines)", this.relevantInfo));
			return metrics;
		}
		
	}
	private static class VhdlEntityInfo extends VhdlInfo {

		public VhdlEntityInfo() {
			super("N/A");
		}

		@Override
		public List<Metric> getMetrics() {
			List<Metric> metrics = new ArrayList<Metric>();

			metrics.addAll(getRelevantMetrics("Entities Size (lines)", this.relevantInfo));
			return metrics;
		}
		
	}
	private static class VhdlConfigurationInfo extends VhdlInfo {

		public VhdlConfigurationInfo() {
			super("N/A");
		}

		@Override
		public List<Metric> getMetrics() {
			List<Metric> metrics = new ArrayList<Metric>();

			metrics.addAll(getRelevantMetrics("Configurations Size (lines)", this.relevantInfo));
			return metrics;
		}
		
	}
	private static class VhdlComponentInfo extends VhdlInfo {

		public VhdlComponentInfo() {
			super("N/A");
		}

		@Override
		public List<Metric> getMetrics() {
			List<Metric> metrics = new ArrayList<Metric>();

			metrics.addAll(getRelevantMetrics("Components Size (lines)", this.relevantInfo));
			return metrics;
		}
		
	}
	private static class VhdlFunctionInfo extends VhdlInfo {

		public VhdlFunctionInfo() {
			super("N/A");
		}

		@Override
		public List<Metric> getMetrics() {
			List<Metric> metrics = new ArrayList<Metric>();

			metrics.addAll(getRelevantMetrics("Functions Size (lines)", this.relevantInfo));
			return metrics;
		}
		
	}
	private static class VhdlProcedureInfo extends VhdlInfo {

		public VhdlProcedureInfo() {
			super("N/A");
		}

		@Override
		public List<Metric> getMetrics() {
			List<Metric> metrics = new ArrayList<Metric>();

			metrics.addAll(getRelevantMetrics("Procedures Size (lines)", this.relevantInfo));
			return metrics;
		}
		
	}
	private static class VhdlPackageInfo extends VhdlInfo {

		public VhdlPackageInfo() {
			super("N/A");
		}

		@Override
		public List<Metric> getMetrics() {
			List<Metric> metrics = new ArrayList<Metric>();

			metrics.addAll(getRelevantMetrics("Packages Size (lines)", this.relevantInfo));
			return metrics;
		}
		
	}

}
