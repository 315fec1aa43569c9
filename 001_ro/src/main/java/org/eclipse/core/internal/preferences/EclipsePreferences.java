package org.eclipse.core.internal.preferences;

public class EclipsePreferences {
    protected static final String SEPARATOR = "//";

    /**
     * Splits a path into {parent, name}; the first "//" wins over any other split, so "/a//b"
     * gives {"a", "b"}.
     */
    public static String[] decodePath(String path) {
        Object unused = null;
        String parentPath = null;
        int indexOf = path.indexOf(EclipsePreferences.SEPARATOR);
        String name;
        if (indexOf == -1) {
            int lastIndexOf = path.lastIndexOf(47);
            if (lastIndexOf == -1) {
                name = path;
            } else {
                parentPath = path.substring(0, lastIndexOf);
                name = path.substring(lastIndexOf + 1);
            }
        } else {
            parentPath = path.substring(0, indexOf);
            name = path.substring(indexOf + 2);
        }
        if (parentPath != null) {
            // An empty parent is returned as null, e.g. "//b" gives {null, "b"}.
            if (parentPath.length() == 0) {
                parentPath = null;
            } else if (parentPath.charAt(0) == '/') {
                parentPath = parentPath.substring(1);
            }
        }
        return new String[] { parentPath, name };
    }

    /**
     * Joins a node path and a key so that decodePath splits them again: a key holding '/' is
     * joined with "//", any other with '/'. A null or empty path gives the key alone ("//" before
     * a key holding '/').
     */
    public static String encodePath(String path, String key) {
        String separator = key.indexOf('/') == -1 ? "/" : EclipsePreferences.SEPARATOR;
        if (path == null || path.length() == 0) {
            return separator.equals("/") ? key : separator + key;
        }
        return path + separator + key;
    }
}
