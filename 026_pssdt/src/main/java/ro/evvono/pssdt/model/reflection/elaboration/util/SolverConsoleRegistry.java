package ro.evvono.pssdt.model.reflection.elaboration.util;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;

/**
 * Access point for the {@link SolverConsole} instances of a project
 * 
 */
public class SolverConsoleRegistry {

  /**
   * This map is not synchronized, so it should be used from one thread.
   */
  private static Map < IProject , SolverConsole > fConsoleMap = new HashMap < IProject , SolverConsole > ();

  private SolverConsoleRegistry() {
  }

  /**
   * Gets or creates the {@link SolverConsole} associated to a project
   * @param project the project
   * @return the {@link SolverConsole} associated to the project
   */
  public static SolverConsole getConsole ( IProject project ) {
    // At most one console is kept per project; later calls return the same instance.
    SolverConsole console = fConsoleMap.get ( project );
    if ( console == null ) {
      console = new SolverConsole( project );
      fConsoleMap.put ( project , console );
    }
    return console;
  }

  /**
   * Removes the console of a project from the map
   * @param project the project owning the console
   */
  protected static void removeConsole ( IProject project ) {
    fConsoleMap.remove ( project );
  }

}
