package ro.evvono.dvt.resourcefilters.autofilters;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigProperty;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.buildconfig.Invocation;

/**
 * Utility class for AutoFilters related functionality
 */
public enum AutoFiltersUtils {

   INSTANCE;

   /**
    * 
    * Returns a list with all the folders that are used in build file to compile files or for constraints definitions
    * 
    * @param project
    * @return List<String>
    */
   public List<String> getBuildConfigDirs( IProject project ) {

      List<Invocation> invocations = BuildConfigManager.getInvocations( project );

      // if we don't have a build file, stop
      if ( invocations == null ) {
         return new ArrayList<String>();
      }

      // sort entries by their OS path
      Set<IPath> result = new TreeSet<IPath>( ( IPath path1, IPath path2 ) -> {
         return path1.removeTrailingSeparator().toOSString().compareTo( path2.removeTrailingSeparator().toOSString() );
      } );

      // add the folders of the build-config files
      for ( BuildConfigProperty buildConfigFile : BuildConfigManager.getBuildConfigFileProperties( project ) ) {
         // Only the folder that holds each build-config file is kept, not the file itself.
         result.add( Path.fromOSString( buildConfigFile.getValue() ).removeLastSegments( 1 ) );
      }

      for ( Invocation invocation : invocations ) {

         // add the compilation root
         result.add( Path.fromOSString( invocation.getState().fCompilationRoot ) );

         // add the --path folders
         for ( String pathFolder : BuildConfigManager.getPathFolders( project, invocation ) ) {
            result.add( Path.fromOSString( pathFolder ) );
         }

         // add the files defined in constraints
         for ( BuildConfigProperty property : BuildConfigManager.getProperties( invocation ) ) {

            // Properties of kind 4 contribute their value as a folder, and kind 5 contributes the
            // parent folder of the file it names.
            if ( property.getKind() == 4 ) {
               result.add( Path.fromOSString( property.getValue() ) );
            } else if ( property.getKind() == 5 ) {
               result.add( Path.fromOSString( property.getValue() ).removeLastSegments( 1 ) );
            }
         }

         // add the files defined in spec paths
         for ( String pathFolder : BuildConfigManager.getSpecmanPaths( project, invocation,
                  IBuildConfigParserConstants.SpecmanPathSource.SPECMAN_PATH,
                  IBuildConfigParserConstants.SpecmanPathSource.DVT_SPECMAN_PATH,
                  IBuildConfigParserConstants.SpecmanPathSource.COMPILATION_ROOT,
                  IBuildConfigParserConstants.SpecmanPathSource.PERSPEC_PATH,
                  IBuildConfigParserConstants.SpecmanPathSource.SVR_PATH ) ) {
            result.add( Path.fromOSString( pathFolder ) );
         }
      }

      // convert the paths to a list of OS strings
      List<String> compatibleResult = new ArrayList<String>();
      // The list keeps the sorted, de-duplicated order of the set.
      result.forEach( path -> {
         compatibleResult.add( path.toOSString() );
      } );

      return compatibleResult;
   }
}
