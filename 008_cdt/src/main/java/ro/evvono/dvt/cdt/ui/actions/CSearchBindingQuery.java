package ro.evvono.dvt.cdt.ui.actions;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IBinding;
import org.eclipse.cdt.core.index.IIndex;
import org.eclipse.cdt.core.index.IIndexBinding;
import org.eclipse.cdt.core.index.IIndexName;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.internal.ui.search.CSearchMessages;
import org.eclipse.cdt.internal.ui.search.CSearchQuery;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Searches the references to the given index bindings, labelling the results with the given
 * function name.
 */
public class CSearchBindingQuery
    extends CSearchQuery {

  private final String functionName;
  private IIndexBinding[] bindings;
  private final Set<Location> filteredLocations;

  /**
   * @param functionName
   *          The function name that is searched for
   * @param bindings
   *          The index bindings to find references to
   */
  public CSearchBindingQuery(ICProject cproject, String functionName, IIndexBinding[] bindings) {
    // Scope is the single given project; the flag value 4 selects a references search.
    super(new ICElement[] { cproject }, 4); // search for references
    this.functionName = functionName;
    this.bindings = bindings;
    filteredLocations = new HashSet<Location>();
  }

  @Override
  public IStatus runWithIndex(IIndex index, IProgressMonitor monitor)
      throws OperationCanceledException {
    // The duplicate filter is emptied at the start of each run, so results from an earlier run
    // never hide new matches.
    filteredLocations.clear();
    try {
      // The three-argument createMatches is tried first; the two-argument form is the fallback,
      // since CDT releases differ in which one they declare.
      Class<?>[] argsTypes = new Class<?>[] { IIndex.class, IBinding[].class, IASTNode.class };
      Object[] args = new Object[3];
      args[0] = index;
      args[1] = bindings;
      // the third argument stays null

      if (invokeCreateMatches(argsTypes, args)) {
        return Status.OK_STATUS;
      }

      argsTypes = new Class<?>[2];
      argsTypes[0] = IIndex.class;
      argsTypes[1] = IBinding[].class;

      args = new Object[2];
      args[0] = index;
      args[1] = bindings;

      if (invokeCreateMatches(argsTypes, args)) {
        return Status.OK_STATUS;
      }

      // Reached only when neither signature could be called; the catch below returns this status.
      throw new CoreException(new Status(IStatus.ERROR, "ro.evvono.dvt.cdt",
          "Incompatible CDT Plugin!"));
    } catch (Exception ex) {
      DVTLogger.INSTANCE.logError(ex);
      if (ex instanceof CoreException) {
        return ((CoreException) ex).getStatus();
      }
      // Reflection or other failures that are not CoreExceptions are reported with the same
      // message and keep the cause.
      return new Status(IStatus.ERROR, "ro.evvono.dvt.cdt", "Incompatible CDT Plugin!", ex);
    }
  }

  /**
   * Try to invoke the <code>CSearchQuery.createMatches</code> method.
   * 
   * @param argsTypes
   *          argument types of the <code>createMatches</code> variant to call
   * @param args
   *          array of arguments according to argsTypes
   * @return true if the method was invoked successfully, false otherwise
   */
  private boolean invokeCreateMatches(Class<?>[] argsTypes, Object[] args) {
    try {
      // getDeclaredMethod finds only methods declared on CSearchQuery itself, not ones inherited
      // from its supertypes.
      Method m =
          CSearchQuery.class.getDeclaredMethod("createMatches", argsTypes); //$NON-NLS-1$
      // An exception thrown inside createMatches comes back as InvocationTargetException; the next
      // signature is then tried, and the first failure is not logged.
      m.invoke(this, args);
      return true;
    } catch (NoSuchMethodException e) {
      // swallow
      return false;
    } catch (IllegalAccessException e) {
      return false;
    } catch (IllegalArgumentException e) {
      return false;
    } catch (InvocationTargetException e) {
      return false;
    }
  }

  @Override
  protected boolean filterName(IIndexName name) {
    // A name whose location cannot be built is never filtered out.
    Location filterable = Location.create(name);
    if (filterable == null) {
      return false;
    }
    // Return true if the location is already in the set
    return !filteredLocations.add(filterable);
  }

  @Override
  public String getResultLabel(int nMatches) {
    return getResultLabel(functionName, CSearchMessages.ProjectScope, nMatches);
  }

}
