/*
 * Constants for the waivers file name, its location relative to a .dvt directory, the suffixes
 * that mark a file, and settings for shortening shown paths.
 */
package ro.evvono.dvt.model.compilewaivers;

public class CompileWaiversConstants {

    public static final String waiversFileName = "waivers.xml";
    /**
     * Built with the platform separator, for example .dvt/waivers.xml on Unix-like systems.
     */
    public static final String waiversFilePath = ".dvt" + System.getProperty("file.separator") + waiversFileName;

    public static final String createdFileMarker = " [file will be created]";
    public static final String readonlyFileMarker = " [readonly]";

    protected static final String abbreviationPrefix = "..." + System.getProperty("file.separator");
    protected static final int maxPathLength = 58;

    protected static final int pathModeFileOnly = 0;
    protected static final int pathModeParentAndFile = 1;
    protected static final int pathModeFull = 2;
}
