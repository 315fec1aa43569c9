/*
 * Declares a contract for handling a list of annotations against OVM compliance categories, under
 * an Eclipse progress monitor.
 */
package ro.evvono.vlogdt.linter.annotations;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;

public interface AnnotationHitProcessor extends AnnotationProcessor {

  /**
   * The method returns void, so any outcome must go into the caller-supplied results object.
   */
  void process(List<Annotation> annotations, List<OVMComplianceCategory> categories,
      AnnotationResults results, IProgressMonitor monitor);
}
