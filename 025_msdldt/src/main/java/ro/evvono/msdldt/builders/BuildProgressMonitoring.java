package ro.evvono.msdldt.builders;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

import ro.evvono.dvt.buildconfig.BuildConfigProperty;
import ro.evvono.dvt.buildconfig.Invocation;

/**
 * Gives the build progress status to the Eclipse progress monitor view.<br><br>
 * It is composed of one progress monitor for the whole build and one for each invocation.<br>
 * The names of the top files of each invocation are passed to that invocation's progress monitor.<br>
 * The whole build progress monitor advances as the invocation progress monitors advance;<br>
 * an invocation progress monitor advances when its top files progress monitor advance.
 *
 */
public class BuildProgressMonitoring{
  private static final String LABEL_PREFIX = "[MSDL build] ";
  private IProgressMonitor fBuildMonitor;
  private int fTotalBuildWork; //=All Top Files
  private int fCurrentInvocation;
  private List<InvocationProgressMonitor> fInvocationMonitors = new ArrayList<InvocationProgressMonitor>();
  /**
   * Builds all suport progress monitors
   * @param monitor Whole build progress monitor
   * @param invocations File set invocations
   */
  public BuildProgressMonitoring(IProgressMonitor monitor , List<Invocation> invocations){
    fBuildMonitor = monitor;
    makeMonitors(invocations);
    // Total work is the number of top files over all invocations, so it must be summed by
    // makeMonitors before beginTask is called.
    fBuildMonitor.beginTask(LABEL_PREFIX, fTotalBuildWork);
    fBuildMonitor.subTask(LABEL_PREFIX);
  }
  /**
   * Collects all top files names for each invocation
   * @param invocations BuildConfig file set invocations
   */
  private void makeMonitors(List<Invocation> invocations){
    for(int i=0;i <invocations.size();i++){
      List<String> topFiles = new ArrayList<String>();
      for(BuildConfigProperty p : invocations.get(i).getProperties()){
        // Kind 0 marks a top file; only those count as work units.
        if(p.getKind() == BuildConfigProperty.PATH){
          topFiles.add(p.getValue());
        }
      }
      // Invocation i gets index i here, and invocBegin and invocDone later look it up by that same
      // index.
      InvocationProgressMonitor invocationProgressMonitor = new InvocationProgressMonitor(i,topFiles);
      // Each invocation takes as many units of the build monitor as it has top files; an
      // invocation with none adds 0.
      fTotalBuildWork += invocationProgressMonitor.fNofTopFiles;
      fInvocationMonitors.add(invocationProgressMonitor);
    }
  }
  /**
   * Callback from the compile process when loading a top file starts
   * @param path Top file full path
   */
  public void fileStarted(String path){
    fInvocationMonitors.get(fCurrentInvocation).topBegin(path);
  }
  /**
   * Callback from the compile process when loading a top file ends
   * @param path Top file full path
   */
  public void fileDone(String path){
    fInvocationMonitors.get(fCurrentInvocation).topDone(path);
  }
  /**
   * Callback from the compile process when loading an invocation starts
   * @param invocNumber invocation number
   */
  public void invocBegin(int invocNumber){
    // Later top file callbacks go to this invocation until the next invocBegin.
    fCurrentInvocation = invocNumber;
    fInvocationMonitors.get(fCurrentInvocation).invocBegin();
  }
  /**
   * Callback from the compile process when loading an invocation ends
   * @param invocNumber invocation number
   */
  public void invocDone(int invocNumber){
    // The argument is not read; this ends the invocation picked by the last invocBegin.
    fInvocationMonitors.get(fCurrentInvocation).invocDone();
  }
  class InvocationProgressMonitor{
    int fTopFileNo;
    Set<String> fTopFilesSet;
    int fNofTopFiles;
    int fInvocationNumber;
    IProgressMonitor fInvocationMonitor;
    IProgressMonitor fTopFilesMonitor;
    public InvocationProgressMonitor(int invocationNumber, List<String> topFiles){
      fInvocationNumber = invocationNumber;
      // Duplicate top file names collapse in the set, while fNofTopFiles still counts them, so the
      // monitor can finish short of its total.
      fTopFilesSet = new HashSet<String>(topFiles);
      fNofTopFiles = topFiles.size();
      fInvocationMonitor = new SubProgressMonitor(fBuildMonitor,fNofTopFiles,SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK);
      // Nested under the invocation monitor, so each unit worked here moves both the invocation
      // and the build monitors.
      fTopFilesMonitor = new SubProgressMonitor(fInvocationMonitor, fNofTopFiles, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK);
    }
    public void topBegin(String top){
      // Files that are not top files of this invocation, or that were already finished, leave the
      // progress unchanged.
      if(!fTopFilesSet.contains(top)){
        return;
      }
      fTopFileNo ++;
      fTopFilesMonitor.subTask("("+fTopFileNo+"/"+fNofTopFiles+") "+top);
    }
    public void topDone(String top){
      if(!fTopFilesSet.contains(top)){
        return;
      }
      fTopFilesMonitor.worked(1);
      // Removing the file makes a repeated topDone for the same path a no-op, so it is counted
      // once.
      fTopFilesSet.remove(top);
      // The top files monitor is closed when its last distinct file finishes.
      if(fTopFilesSet.isEmpty()){
        fTopFilesMonitor.done();
      }
    }
    public void invocBegin(){
      fInvocationMonitor.beginTask(LABEL_PREFIX+"[Invocation #"+(fInvocationNumber+1)+"/"+fInvocationMonitors.size()+"] ",fNofTopFiles);
      // The invocation monitor must begin before its child monitor begins.
      fTopFilesMonitor.beginTask("Loading top ", fNofTopFiles);
    }
    public void invocDone(){
      fInvocationMonitor.done();
    }
  }
}
