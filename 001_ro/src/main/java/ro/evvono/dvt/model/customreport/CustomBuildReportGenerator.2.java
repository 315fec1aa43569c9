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

  private StopWatch stopWatch;
  private Map<LanguageKind, AbstractLanguageCompiler> compilers;
  private IProject project;
  private List<String> arguments;
  private List<String> filterPaths;
  
  public CustomBuildReportGenerator(String reportName, StopWatch stopWatch, Map<LanguageKind, AbstractLanguageCompiler> compilers, IProject project, String reportType, List<String> arguments, List<String> filterPaths) {
    
    // Template update delay of zero makes Freemarker recheck templates on every lookup, so edited
    // templates show up without a restart.
    configuration = new Configuration();
    configuration.setTemplateUpdateDelayMilliseconds(0);
    // The wrapper is pinned to the 2.3.26 incompatible-improvements level so template behaviour
    // does not shift with library defaults.
    BeansWrapper bw = new BeansWrapper(new Version(2, 3, 26));
    // Simple map wrapping lets templates treat Java maps as plain hashes rather than as beans with
    // method access.
    bw.setSimpleMapWrapper(true);
    configuration.setObjectWrapper(bw);

    this.reportName=reportName;
    this.stopWatch=stopWatch;
    this.compilers=compilers;
    this.project=project;
    this.reportType=reportType;
    this.arguments=arguments;
    this.filterPaths=filterPaths;
  }

  @Override
  public Map<String, Object> getReportData() {
    Map<String, Object> data = new LinkedHashMap<String, Object>();
    List<CRProblem> allProblems=collectProblems(project);
    List<CRProblemWaiver> allWaivers=collectWaivers(project);
    List<CRFile> allFiles=collectFiles();
    // Sums per-file line counts into an int; a very large total would overflow silently.
    int nofLines=countLines(allFiles);
    CustomBuildReportModel builder = new CustomBuildReportModel(allProblems, allWaivers, allFiles, stopWatch, nofLines, arguments, filterPaths);
    data.put("builder", builder);
    return data;
  }

  public int countLines(List<CRFile> allFiles) {
    int nofLines = 0;
    for (CRFile nextFile : allFiles) {
      nofLines += Integer.parseInt(nextFile.getNofLines());
    }
    return nofLines;
  }
  
  public List<CRFile> collectFiles() {
    List<CRFile> result = new ArrayList<CRFile>();
    // Files are listed compiler by compiler in the map's iteration order, with no sorting.
    for (AbstractLanguageCompiler nextCompiler : compilers.values()) {
      result.addAll(nextCompiler.getReportFiles());
    }
    return result;
  }

  /**
   * Queries each problem kind separately and concatenates the results before one sort, so output
   * order depends on the sort, not on query order.
   */
  public List<CRProblem> collectProblems(IProject project) {
    List<CRProblem> result = new ArrayList<CRProblem>();
    List<DVTProblem> problems = new ArrayList<DVTProblem>();
    Collection<DVTProblem> problemSet;
    CRProblem crProblem;
  
    problemSet = DVTProblemManager.getInstance().getProblems(project, DVTProblemMatcher.create().matchKind(VlogProblemKinds.SYNTAX_WARNING.getId()), null);
    appendProblems(problems, problemSet);
    
    problemSet = DVTProblemManager.getInstance().getProblems(project, DVTProblemMatcher.create().matchKind(VlogProblemKinds.SEMANTIC_WARNING.getId()), null);
    appendProblems(problems, problemSet);
   
    problemSet = DVTProblemManager.getInstance().getProblems(project, DVTProblemMatcher.create().matchKind(VlogProblemKinds.SYNTAX_ERROR.getId()), null);
    appendProblems(problems, problemSet);
    
    problemSet = DVTProblemManager.getInstance().getProblems(project, DVTProblemMatcher.create().matchKind(VlogProblemKinds.SEMANTIC_ERROR.getId()), null);
    appendProblems(problems, problemSet);
    
    
    problemSet = DVTProblemManager.getInstance().getProblems(project, DVTProblemMatcher.create().matchKind(VhdlProblemKinds.SYNTAX_ERROR.getId()), null);
    appendProblems(problems, problemSet);
   
    problemSet = DVTProblemManager.getInstance().getProblems(project, DVTProblemMatcher.create().matchKind(VhdlProblemKinds.SEMANTIC_ERROR.getId()), null);
    appendProblems(problems, problemSet);
    
    problemSet = DVTProblemManager.getInstance().getProblems(project, DVTProblemMatcher.create().matchKind(VhdlProblemKinds.SYNTAX_WARNING.getId()), null);
    appendProblems(problems, problemSet);
    
    problemSet = DVTProblemManager.getInstance().getProblems(project, DVTProblemMatcher.create().matchKind(VhdlProblemKinds.SEMANTIC_WARNING.getId()), null);
    appendProblems(problems, problemSet);
    
    problemSet = DVTProblemManager.getInstance().getProblems(project, DVTProblemMatcher.create().matchKind(VhdlProblemKinds.NON_STANDARD.getId()), null);
    appendProblems(problems, problemSet);
    
    
    problemSet = DVTProblemManager.getInstance().getProblems(project, DVTProblemMatcher.create().matchKind(EProblemKinds.SYNTAX_WARNING.getId()), null);
    appendProblems(problems, problemSet);
   
    problemSet = DVTProblemManager.getInstance().getProblems(project, DVTProblemMatcher.create().matchKind(EProblemKinds.SEMANTIC_WARNING.getId()), null);
    appendProblems(problems, problemSet);
    
    problemSet = DVTProblemManager.getInstance().getProblems(project, DVTProblemMatcher.create().matchKind(EProblemKinds.SYNTAX_ERROR.getId()), null);
    appendProblems(problems, problemSet);
    
    problemSet = DVTProblemManager.getInstance().getProblems(project, DVTProblemMatcher.create().matchKind(EProblemKinds.SEMANTIC_ERROR.getId()), null);
    appendProblems(problems, problemSet);
    
    problemSet = DVTProblemManager.getInstance().getProblems(project, DVTProblemMatcher.create().matchKind(EProblemKinds.NON_STANDARD.getId()), null);
    appendProblems(problems, problemSet);
    
    problemSet = DVTProblemManager.getInstance().getProblems(project, DVTProblemMatcher.create().matchKind(DVTProblemKinds.BUILD_CONFIG_ERROR.getId()), null);
    appendProblems(problems, problemSet);
    
    problemSet = DVTProblemManager.getInstance().getProblems(project, DVTProblemMatcher.create().matchKind(DVTProblemKinds.BUILD_CONFIG_WARNING.getId()), null);
    appendProblems(problems, problemSet);
    
    // Order by id, then file index, then line, then message
    Collections.sort(problems, new Comparator() {
        public int compare(Object o1, Object o2) {
          return compareProblems((DVTProblem)o1,(DVTProblem)o2);
        }
                
        int compareProblems(DVTProblem p1,DVTProblem p2) {
          if(p1.getId().equals(p2.getId())){
             if(p1.getFileIndex()==p2.getFileIndex())
                if(p1.getLine()==p2.getLine())
                  return(p1.getMessage().compareTo(p2.getMessage()));
                else
                  return ((int)(p1.getLine()-p2.getLine()));
              else
                return p1.getFileIndex()-p2.getFileIndex();        
            }
            else
              return (p1.getId().compareTo(p2.getId()));
        }}
    );
    
    for(DVTProblem nextProblem : problems) {
      // Null entries are skipped here, but the sort above already dereferenced every element, so a
      // null would fail earlier.
      if (nextProblem == null) {
        continue;
      }      
      // The id is the message text before the first colon; a message without a colon yields the
      // whole message as id.
      String id = nextProblem.getMessage().split(":")[0];
      crProblem = new CRProblem(nextProblem.getSeverity(),
                                id,
                                nextProblem.getPath(),
                                nextProblem.getLine(),
                                nextProblem.getMessage());
      result.add(crProblem);
    }
    return result;
  }

  public void appendProblems(List<DVTProblem> problems, Collection<DVTProblem> newProblems) {
    // The manager may return null for a kind with no problems; that case adds nothing.
    if(newProblems == null) {
      return;
    }
    problems.addAll(newProblems);
  }

  public List<CRProblemWaiver> collectWaivers(IProject project) {
    List<CRProblemWaiver> result = new ArrayList<CRProblemWaiver>();
    // An absent or empty waiver list yields an empty result rather than null, so templates can
    // iterate safely.
    List<DVTProblemWaiver> list = CompileWaiversManager.INSTANCE.getWaivers(project);

    if(list == null || list.isEmpty()) {
      return result;
    }
    
    for(DVTProblemWaiver nextWaiver : list) {
      if (nextWaiver == null) {
        continue;
      }
      
      int hitCount = 0;
      // The hit count table is fetched again for every waiver; a waiver missing from it gets a
      // count of zero.
      Map<DVTProblemWaiver, Integer> hitCountTable = CompileWaiversManager.INSTANCE.getWaiversHitCountByProject(project);
      if (hitCountTable.get(nextWaiver) != null) {
        hitCount = hitCountTable.get(nextWaiver);
      }
      
      List<DVTProblemMatcher> matchers = nextWaiver.getMatchers();
      List<CRMatchClause> matchClauses = new ArrayList<CRMatchClause>();
      // A waiver without matchers still appears, with an empty match list.
      if (matchers != null) {
        for (DVTProblemMatcher nextMatcher : matchers) {
          CRMatchClause nextMatchClause = new CRMatchClause(nextMatcher.getPath(), 
                                                            nextMatcher.getMessage());
          matchClauses.add(nextMatchClause);
        }
      }
      
      CRProblemWaiver crWaiver = new CRProblemWaiver(matchClauses,
          nextWaiver.getSeverity(),
          nextWaiver.getName(),
          nextWaiver.getDescription(),
          nextWaiver.getLine(),
          nextWaiver.getFile().getAbsoluteFile(),
          hitCount);
      result.add(crWaiver);
    }
    return result;
  }
}
