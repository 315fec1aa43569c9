package ro.evvono.vlogdt.builders;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.model.problems.DVTProblemCategory;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.problems.VlogProblemCategories;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.resources.properties.PropertiesManager;
import ro.evvono.dvt.resources.properties.PropertyTypes;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.ui.persistenttask.PersistentTaskManager;

/**
 * Hook for contributions to the build parse cycle.
 * The implementation below is currently empty.
 * 
 */
public class VlogBuildContributor {

	/**
	 * Empty hook: it performs no contribution for any project, parser path, syntax or abort
	 * setting.
	 */
	public static void contribute(IProject project, ParserPath parserPath, IBuildConfigParserConstants.LanguageSyntax syntax, int abortOnParseError) {
	}

	/**
	 * Deletes the SystemVerilog syntax and semantic markers and problems and the persistent task
	 * markers of the project, and clears the imported-file property of its resources.
	 */
	public static void deleteMarkersAndProperties(IProject project) {
		try {
			for (DVTProblemCategory category : new DVTProblemCategory[] { VlogProblemCategories.syntaxCategory,
					VlogProblemCategories.semanticCategory }) {
				project.deleteMarkers(category.getMarkerId(), true, IResource.DEPTH_INFINITE);
				DVTProblemManager.getInstance().removeProblemsWithCategory(project, category);
			}
			project.deleteMarkers(PersistentTaskManager.TASK_MARKER_ID, true, IResource.DEPTH_INFINITE);
			project.accept(new IResourceVisitor() {
				@Override
				public boolean visit(IResource resource) throws CoreException {
					// parents of imported files carry the property too, so other folders are skipped
					if (PropertiesManager.getProperty(resource, PropertyTypes.IMPORTED_FILE_KEY) == null) {
						return false;
					}
					PropertiesManager.setSessionProperty(resource, PropertyTypes.IMPORTED_FILE_KEY, null);
					return true;
				}
			});
		} catch (Exception x) {
			DVTLogger.INSTANCE.logError(x);
		}
	}
}
