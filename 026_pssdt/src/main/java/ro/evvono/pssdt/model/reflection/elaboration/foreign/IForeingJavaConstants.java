/*
 * Holds the package name that printErrors turns into a debug-directory path.
 */
package ro.evvono.pssdt.model.reflection.elaboration.foreign;

public interface IForeingJavaConstants {

    public static final String DVT_FOREIGN_JAVA_PACKAGE = "ro.evvono.pssdt.debug.foreign.java";
}
