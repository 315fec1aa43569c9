/*
 * Project model tied to a replaceable Eclipse project that reports readiness; its split pattern
 * uses File.pathSeparator, which is ':' on Unix and ';' on Windows, so "a:b" splits into "a" and
 * "b" on Unix.
 */
package ro.evvono.dvt.model;

import java.io.File;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;

public interface IDVTProject extends IBuildConfigParserConstants, IDVTElement {

    /**
     * Splits a path list joined with the platform's path separator.
     */
    public static final Pattern DEFAULT_PATH_SPLIT_SEPARATOR = Pattern.compile(File.pathSeparator);

    public IProject getProject();

    public void setProject(IProject project);

    public boolean isReady();

}
