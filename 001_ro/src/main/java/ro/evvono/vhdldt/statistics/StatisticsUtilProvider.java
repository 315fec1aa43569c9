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
	public void reset() {
		// Dropping the info objects means collectStatistics needs initialize() to run first, or it
		// throws NullPointerException on the first add.
		super.reset();
		// delete all info objects
		architectureInfo = null;
		entityInfo = null;
		configurationInfo = null;
		componentInfo = null;
		functionInfo = null;
		procedureInfo = null;
		packageInfo = null;
	}

	@Override
	public void initialize() {
		super.initialize();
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
	protected void collectStatistics(IProject project, IProgressMonitor monitor) {
		super.collectStatistics(project, monitor);
		
		// The cast assumes getRfProject4 returns an RfProject, which the override below does.
		RfProject prj = (RfProject) getRfProject4(project);
		
		/******** Collecting type statistics ***********/
		
		if (!reportProgress("Collecting type statistics ...", true)) {
			// Returning early leaves no metrics added and currentProject unchanged.
			return;
		}

		// Only architectures, entities, configurations and packages are counted from the
		// declaration scopes. Components, functions and procedures are gathered by the separate
		// loops below, so no element is counted twice.
		Collection<RfNamedElement> declarationScopes = prj.getAllDeclarationScopes(true);
		for (RfNamedElement e : declarationScopes) {
			if (!reportProgress("Collecting type statistics for " + e.getSignature() + " ...", false)) {
				// A cancel inside the loop keeps what was already added to the info objects but
				// skips every metric output.
				return;
			}
		
			if (e instanceof RfArchitecture) {
				RfArchitecture architecture = (RfArchitecture) e;
				// skip declarations from folders excluded from analysis and predefined elements
				if (isSkipped(architecture) || architecture.isPredefined()) {
					continue;
				}
				
				VhdlInfo info = createInfo(architecture);
				architectureInfo.add(info);
			
			} else if (e instanceof RfEntity) {
				RfEntity entity = (RfEntity) e;
				// skip declarations from folders excluded from analysis and predefined elements
				if (isSkipped(entity) || entity.isPredefined()) {
					continue;
				}
				
				VhdlInfo info = createInfo(entity);
				entityInfo.add(info);
			
			} else if (e instanceof RfConfiguration) {
				RfConfiguration cfg = (RfConfiguration) e;
				// skip declarations from folders excluded from analysis and predefined elements
				if (isSkipped(cfg) || cfg.isPredefined()) {
					continue;
				}
				
				VhdlInfo info = createInfo(cfg);
				configurationInfo.add(info);
			
			} else if (e instanceof RfPackage) {
				RfPackage pkg = (RfPackage) e;
				// skip declarations from folders excluded from analysis and predefined elements
				if (isSkipped(pkg) || pkg.isPredefined()) {
					continue;
				}
				
				VhdlInfo info = createInfo(pkg);
				packageInfo.add(info);
			
			}
		}

		// components
		Collection<RfNamedElement> components = prj.getAllComponents();
		for (RfNamedElement e : components) {
			// skip declarations from folders excluded from analysis and predefined elements
			if (isSkipped(e) ||  e.isPredefined()) {
				continue;
			}
			
			VhdlInfo info = createInfo(e);
			componentInfo.add(info);
		}

		// functions
		Collection<RfNamedElement> functions = prj.getAllFunctions(false);
		for (RfNamedElement e : functions) {
			// skip declarations from folders excluded from analysis and predefined elements
			if (isSkipped(e) ||  e.isPredefined()) {
				continue;
			}
			
			VhdlInfo info = createInfo(e);
			functionInfo.add(info);
		}

		// procedures
		Collection<RfNamedElement> procedures = prj.getAllFunctions(true);
		for (RfNamedElement e : procedures) {
			// skip declarations from folders excluded from analysis and predefined elements
			if (isSkipped(e) ||  e.isPredefined()) {
				continue;
			}
			
			VhdlInfo info = createInfo(e);
			procedureInfo.add(info);
		}

		
		// The count summary is always written, zeros included; per-kind size metrics follow only
		// for kinds with at least one element.
		addSeparator();
		addMetric("Nof Architectures", architectureInfo.count);
		addMetric("Nof Entities", entityInfo.count);
		addMetric("Nof Configurations", configurationInfo.count);
		addMetric("Nof Components", componentInfo.count);
		addMetric("Nof Functions", functionInfo.count);
		addMetric("Nof Procedures", procedureInfo.count);
		addMetric("Nof Packages", packageInfo.count);
		
		if (architectureInfo.count > 0) {
			addSeparator();
			addMetrics(architectureInfo);
		}
		if (entityInfo.count > 0) {
			addSeparator();
			addMetrics(entityInfo);
		}
		if (configurationInfo.count > 0) {
			addSeparator();
			addMetrics(configurationInfo);
		}
		if (componentInfo.count > 0) {
			addSeparator();
			addMetrics(componentInfo);
		}
		if (functionInfo.count > 0) {
			addSeparator();
			addMetrics(functionInfo);
		}
		if (procedureInfo.count > 0) {
			addSeparator();
			addMetrics(procedureInfo);
		}
		if (packageInfo.count > 0) {
			addSeparator();
			addMetrics(packageInfo);
		}

		// Cleared only at the end of a full run; the early returns above skip this line.
		currentProject = null;
	}

	
	
	@Override
	protected boolean isSkipped(Object object) {
		if (object instanceof RfNamedElement) {
			RfNamedElement namedElement = (RfNamedElement) object;
			Collection<RfDefElement> declarations = namedElement.getDeclarations();
			// An element is skipped as soon as any one of its declarations lies in an excluded
			// path. An element with no declarations is never skipped here.
			if (declarations != null && !declarations.isEmpty()) {
				for (RfDefElement d : declarations) {
					if (exclusions.isExcluded(d.getDefFile().getParserPath().path)) {
						return true;
					}
				}
			}
		} else if (object instanceof String) {
			// Plain strings are taken as file paths and checked directly against the exclusions.
			return exclusions.isExcluded((String) object);
		}
		return false;
	}

	
    @Override
	protected FileInfo collectFileInfo(String filePath) {
		FileInfo fileInfo = new FileInfo(filePath);
		BufferedReader reader = null;
		try {
            reader = new BufferedReader(new FileReader(filePath));
            String line;
            boolean isComment = false;
            while ((line = reader.readLine()) != null) {
            	fileInfo.totalLines++;
            	line = line.trim();
            	if (line.startsWith("/*"))
            		isComment = true;
            	if (line.contains("*/"))
            		isComment = false;
            	if (line.startsWith("--")) {
            		fileInfo.commentLines++;
            	} else if (line.length() == 0) {
            		fileInfo.blankLines++;
            	} else {
	            	if (isComment) {
	            		fileInfo.commentLines++;
	                } else {
	                	fileInfo.codeLines++;
	                	// Counts characters after trimming, so indentation and trailing spaces are
	                	// not counted.
	                	fileInfo.codeCharacters += line.length();
	                }
	            }
            }
        } catch (Exception ex) {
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
			// Size is inclusive of both ends: a declaration from line 10 to line 14 has size 5. An
			// element with no declaration keeps the default size.
			info.relevantInfo.size = d.getEndLine() - d.getStartLine() + 1;
		}
		
		return info;
	}

    @Override
	public String getNatureId() {
        return "ro.evvono.vhdldt.VhdlNature";
    }	
    @Override
	protected String getTitle() {
		return "VHDL statistics";
	}
	
	@Override
	protected IRfSingleLangProject getRfProject4(IProject project) {
        return RfManager.getInstance().getRfProject(project);
	}

	@Override
	protected List<ParserPath> getFilePaths(IRfSingleLangProject rfProject) {
		RfProject prj = (RfProject)rfProject;
		List<ParserPath> filePaths = prj.getFiles().stream().map(VhdlFileInstance::getParserPath)
				.distinct().collect(Collectors.toList());
		return filePaths;
	}	

	/**
	 * Type summary info.
	 */
	private static class VhdlInfo extends Info {
		
		public RelevantInfo relevantInfo;
		
		protected VhdlInfo(String name) {
			this.relevantInfo = new RelevantInfo(name);
		}
		
		public void add(VhdlInfo info) {
			// count holds the number of elements added, and the size data is merged into
			// relevantInfo.
			this.count++;
			this.relevantInfo.add(info.relevantInfo);
		}
		
	}
	
	
	
	private static class VhdlArchitectureInfo extends VhdlInfo {

		public VhdlArchitectureInfo() {
			// The aggregate uses the placeholder name "N/A", since it stands for many elements.
			super("N/A");
		}

		@Override
		public List<Metric> getMetrics() {
			List<Metric> metrics = new ArrayList<Metric>();

			metrics.addAll(createMetrics("Architectures Size (lines)", this.relevantInfo));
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

			metrics.addAll(createMetrics("Entities Size (lines)", this.relevantInfo));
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

			metrics.addAll(createMetrics("Configurations Size (lines)", this.relevantInfo));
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

			metrics.addAll(createMetrics("Components Size (lines)", this.relevantInfo));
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

			metrics.addAll(createMetrics("Functions Size (lines)", this.relevantInfo));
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

			metrics.addAll(createMetrics("Procedures Size (lines)", this.relevantInfo));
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

			metrics.addAll(createMetrics("Packages Size (lines)", this.relevantInfo));
			return metrics;
		}
		
	}

}
