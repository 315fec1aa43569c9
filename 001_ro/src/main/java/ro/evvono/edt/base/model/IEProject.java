package ro.evvono.edt.base.model;

import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IPath;

import ro.evvono.dvt.buildconfig.BuildConfigProperty;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.model.IDVTProject;
import ro.evvono.dvt.model.floatingwidgets.DVTFNotificationProvider;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.etools.eparser.EParser;

public interface IEProject extends IDVTProject, DVTUtilsCommon.IEnvironmentProvider
{
    EParser getEParser();

    IPath getRootPath();

    /**
     * Return the relative path of the indexed directory at the given index
     * @param index
     */
    IPath getIndexedPath(int index);

    /**
     * Return the relative path of the cluster at the given index
     */
    IPath getClusterPath(int index);

    /**
     * Returns the actual path (absolute or relative to workspace root) that
     * corresponds to the path expressed by the argument's string elements.
     *
     * @param pathExpr
     * @return the actual path that can be used to access the file
     * (relative to project root or absolute)
     */
    IPath resolvePath(String pathExpr);

    /**
     * @return the parser instance associated with this project's view
     */
    EParser getParserInstance();

    /**
     * @param myParser an EParser instance to be associated with the view
     */
    void setParserInstance(EParser myParser);

    List<Invocation> getInvocations();

    List<BuildConfigProperty> getBuildConfigProperties();

    /**
     * Gets the root ParserPath of the compilation for this view.
     * @return the root ParserPath of the compilation for this view.
     */
    ParserPath getRootParserPath();

	/**
	 * Provides the ParserPaths found after {@code compile} of this view
	 */
	List<ParserPath> getParserPaths();

	/**
	 * Kept for existing callers only; deprecated along with isSettingSet.
	 */
	@Deprecated
	Set<String> getSettingValues(String id, String id2);

	@Deprecated
	boolean isSettingSet(String id);

	/**Clear internal caches*/
	void clearCaches();

	/**
	 * Parsed properties of the compile units
	 */
	CompilationUnitProperties getCompilationUnitProperties(boolean isTop);


    String getProjectName();

    DVTFNotificationProvider getNotificationProvider();

}
