/*
 * Gathers a project's compiler problems, compile waivers and compiled files into one model for a
 * FreeMarker report. getReportData drives the flow. It collects problems from the problem manager,
 * waivers with their hit counts from the waivers manager, and files from each language compiler.
 * It then sums the files' line counts and wraps everything, together with the stop watch,
 * arguments and filter paths, in a CustomBuildReportModel. The constructor sets up the template
 * configuration and output directory that the inherited report machinery uses.
 */
package ro.evvono.dvt.model.customreport;

import freemarker.ext.beans.BeansWrapper;
import freemarker.template.Configuration;
import freemarker.template.Version;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.main.AbstractLanguageCompiler;
import ro.evvono.dvt.main.AbstractReportGenerator;
import ro.evvono.dvt.model.compilewaivers.CompileWaiversManager;
import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.model.problems.DVTProblemKinds;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.problems.DVTProblemMatcher;
import ro.evvono.dvt.model.problems.DVTProblemWaiver;
import ro.evvono.dvt.model.problems.EProblemKinds;
import ro.evvono.dvt.model.problems.VhdlProblemKinds;
import ro.evvono.dvt.model.problems.VlogProblemKinds;
import ro.evvono.dvt.utils.benchmark.StopWatch;

public class CustomBuildReportGenerator extends AbstractReportGenerator {
	private String reportTitle;
	private StopWatch stopWatch;
	
	private Map<LanguageKind, AbstractLanguageCompiler> compilers;
	private IProject project;
	private List<String> arguments;
	private List<String> filterPaths;
	
	/**
	 * Configures FreeMarker so the template can read Java beans and plain maps. templateConfig and
	 * outputDirectory are inherited fields, not declared here. The other arguments are only
	 * stored; nothing is collected until getReportData runs.
	 */
	public CustomBuildReportGenerator(String reportTitle, StopWatch stopWatch, Map<LanguageKind, AbstractLanguageCompiler> compilers,
			IProject project, String outputDirectory2, List<String> arguments, List<String> filterPaths) {
		super();
		this.templateConfig = new Configuration();
		this.templateConfig.setTemplateUpdateDelayMilliseconds(0); // No template update delay.
		BeansWrapper wrapper = new BeansWrapper(new Version(2, 3, 26));
		// With simple map wrapping, a Map handed to the template is exposed as a hash, so the
		// template can look up the report data's entries by key.
		wrapper.setSimpleMapWrapper(true);
		this.templateConfig.setObjectWrapper(wrapper);
		this.reportTitle = reportTitle;
		this.stopWatch = stopWatch;
		this.compilers = compilers;
		this.project = project;
		this.outputDirectory = outputDirectory2;
		this.arguments = arguments;
		this.filterPaths = filterPaths;
		
	}

	/**
	 * Rebuilds all data on every call, so the report reflects the problem and waiver managers'
	 * state at that moment. The line total is computed from the same file list that goes into the
	 * model, which keeps the two consistent.
	 */
	@Override
	public Map<String, Object> getReportData() {
		Map<String, Object> newData = new LinkedHashMap<String, Object>();
		List<CRProblem> problems = collectProblems(project);
		List<CRProblemWaiver> waivers = collectWaivers(project);
		List<CRFile> files = collectFiles();
		int nofCompiledLines = countLines(files);
		// The whole model sits under the single key builder.
		newData.put("builder", new CustomBuildReportModel(problems, waivers, files, stopWatch, nofCompiledLines, arguments, filterPaths));
		return newData;
	}
	
	/**
	 * Sums the per-file line counts, parsing each one back from the string its getter returns; for
	 * files of 120 and 30 lines the total is 150. An empty list gives 0, and a sum past
	 * Integer.MAX_VALUE wraps around as Java int addition does.
	 */
	public int countLines(List<CRFile> files){
		int nofLines = 0;
		for (CRFile crFile : files) {
			nofLines+=Integer.parseInt(crFile.getNofLines());
		}
		return nofLines;
	}
	
	/**
	 * Concatenates the files of every registered compiler in the map's iteration order, with no
	 * de-duplication, so a file returned by two compilers appears twice.
	 */
	public List<CRFile> collectFiles(){
		List<CRFile> crFiles = new ArrayList<CRFile>();
		for (AbstractLanguageCompiler compiler : compilers.values()) {
			crFiles.addAll(compiler.getFiles());
		}
		
		return crFiles;
	}
	
	/**
	 * Queries the problem manager once per kind, sixteen kinds across the Vlog, Vhdl and E problem
	 * kinds plus build configuration errors and warnings, then merges all results into one list
	 * before sorting and converting them.
	 */
	public List<CRProblem> collectProblems(IProject myProject){
		List<CRProblem> crProblems = new ArrayList<CRProblem>();
		List<DVTProblem> dvtProblems = new ArrayList<DVTProblem>();
		
		addProblems(dvtProblems, DVTProblemManager.getInstance().getProblems(myProject, DVTProblemMatcher.create().withKind(VlogProblemKinds.syntaxWarningKind.getId()), null));
		addProblems(dvtProblems, DVTProblemManager.getInstance().getProblems(myProject, DVTProblemMatcher.create().withKind(VlogProblemKinds.semanticWarningKind.getId()), null));
		addProblems(dvtProblems, DVTProblemManager.getInstance().getProblems(myProject, DVTProblemMatcher.create().withKind(VlogProblemKinds.syntaxErrorKind.getId()), null));
		addProblems(dvtProblems, DVTProblemManager.getInstance().getProblems(myProject, DVTProblemMatcher.create().withKind(VlogProblemKinds.semanticErrorKind.getId()), null));
		addProblems(dvtProblems, DVTProblemManager.getInstance().getProblems(myProject, DVTProblemMatcher.create().withKind(VhdlProblemKinds.vhdlSyntaxError.getId()), null));
		addProblems(dvtProblems, DVTProblemManager.getInstance().getProblems(myProject, DVTProblemMatcher.create().withKind(VhdlProblemKinds.vhdlSemanticError.getId()), null));
		addProblems(dvtProblems, DVTProblemManager.getInstance().getProblems(myProject, DVTProblemMatcher.create().withKind(VhdlProblemKinds.vhdlSyntaxWarning.getId()), null));
		addProblems(dvtProblems, DVTProblemManager.getInstance().getProblems(myProject, DVTProblemMatcher.create().withKind(VhdlProblemKinds.vhdlSemanticWarning.getId()), null));
		addProblems(dvtProblems, DVTProblemManager.getInstance().getProblems(myProject, DVTProblemMatcher.create().withKind(VhdlProblemKinds.vhdlIdentifierWarning.getId()), null));
		addProblems(dvtProblems, DVTProblemManager.getInstance().getProblems(myProject, DVTProblemMatcher.create().withKind(EProblemKinds.eSyntaxWarning.getId()), null));
		addProblems(dvtProblems, DVTProblemManager.getInstance().getProblems(myProject, DVTProblemMatcher.create().withKind(EProblemKinds.eSemanticWarning.getId()), null));
		addProblems(dvtProblems, DVTProblemManager.getInstance().getProblems(myProject, DVTProblemMatcher.create().withKind(EProblemKinds.eSyntaxError.getId()), null));
		addProblems(dvtProblems, DVTProblemManager.getInstance().getProblems(myProject, DVTProblemMatcher.create().withKind(EProblemKinds.eSemanticError.getId()), null));
		addProblems(dvtProblems, DVTProblemManager.getInstance().getProblems(myProject, DVTProblemMatcher.create().withKind(EProblemKinds.eIdentifierWarning.getId()), null));
		addProblems(dvtProblems, DVTProblemManager.getInstance().getProblems(myProject, DVTProblemMatcher.create().withKind(DVTProblemKinds.BUILD_CONFIG_ERROR.getId()), null));
		addProblems(dvtProblems, DVTProblemManager.getInstance().getProblems(myProject, DVTProblemMatcher.create().withKind(DVTProblemKinds.BUILD_CONFIG_WARNING.getId()), null));
		
		Collections.sort(dvtProblems, new Comparator() {
            public int compareProblems(DVTProblem pb1, DVTProblem pb2){
                if (pb1.getId().equals(pb2.getId()) ){
                    if (pb1.getFileIndex() == pb2.getFileIndex()){
                        if (pb1.getLine() == pb2.getLine()) {
                            return pb1.getMessage().compareTo(pb2.getMessage());
                        } else {
                            return pb1.getLine() - pb2.getLine();
                        }
                    } else {
                        return pb1.getFileIndex() - pb2.getFileIndex();
                    }
                } else {
                    return pb1.getId().compareTo(pb2.getId());
                }
            }
            
            @Override
            public int compare(Object arg0, Object arg1) {
                return this.compareProblems((DVTProblem)arg0, (DVTProblem)arg1);
            }
            
        });
		
		for (DVTProblem problem : dvtProblems) {
			if(problem==null)
				continue;
			// The short error label is the message text before the first colon: a message "X12:
			// bad port" yields "X12", and a message with no colon is kept whole.
			String error = problem.getMessage().split(":")[0];
				
			crProblems.add(new CRProblem(problem.getSeverity(), error, problem.getPath(), problem.getLine(), problem.getMessage()));
		}
		return crProblems;
	}
	
	/**
	 * A null result from a query is skipped, so a kind with no problems adds nothing.
	 */
	public void addProblems(List<DVTProblem> allProblems, Collection<DVTProblem> currProblems){
		if(currProblems==null)
			return;
		
		allProblems.addAll(currProblems);
	}
	
	/**
	 * Converts each compile waiver of the project into a report waiver that carries its match
	 * clauses and its hit count from the waivers manager. A null or empty waiver list returns an
	 * empty list rather than null.
	 */
	public List<CRProblemWaiver> collectWaivers(IProject myProject){
		List<DVTProblemWaiver> waivers = CompileWaiversManager.INSTANCE.getWaivers(myProject);
		List<CRProblemWaiver> crProblemWaivers= new ArrayList<CRProblemWaiver>();
		
		if(waivers==null || waivers.isEmpty())
			return crProblemWaivers;

		for (DVTProblemWaiver waiver : waivers) {
			if( waiver == null)
				continue;
			
			// The hit count map is looked up for each waiver; a waiver missing from it gets 0
			// hits.
			Map<DVTProblemWaiver,Integer> waiverHitCount = CompileWaiversManager.INSTANCE.getWaiversHitCountByProject(myProject);
			int hitCount = 0;
			if(waiverHitCount.get(waiver)!= null)
				hitCount = waiverHitCount.get(waiver);
			List<DVTProblemMatcher> matchers = waiver.getMatchers();
			List<CRMatchClause> matchClass = new ArrayList<CRMatchClause>();
			// A waiver without matchers gets an empty clause list; each matcher contributes only
			// its path and message patterns.
			if(matchers != null)
				for (DVTProblemMatcher match: matchers){
					matchClass.add(new CRMatchClause(match.getPathPattern(), match.getMessagePattern()));	
				}
			crProblemWaivers.add(new CRProblemWaiver(matchClass, waiver.getSeverity(), waiver.getName(), waiver.getDescription(),
					waiver.getLine(), waiver.getFile().getAbsoluteFile(), hitCount));
		}
		
		return crProblemWaivers;
	}


  public void appendProblems(List<DVTProblem> problems, Collection<DVTProblem> newProblems) {
    if(newProblems == null) {
      return;
    }
    problems.addAll(newProblems);
  }

}
