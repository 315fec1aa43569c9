package ro.evvono.dvt.utils;

import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.runtime.IPath;

/*
 * this class encapsulates the text file buffer info needed when dealing with an editor.
 * we need to know the editor's associated file path and the location kind
 */
public class TextFileBufferInfo {
    /**
     * The path and location kind are used together to identify the editor's text file buffer.
     */
    private IPath path;
    private LocationKind locationKind;

    /**
     * Both values are stored as given, with no null checks.
     */
    public TextFileBufferInfo(IPath path, LocationKind locationKind) {
        this.path = path;
        this.locationKind = locationKind;
    }

    public IPath getPath() {
        return path;
    }

    public LocationKind getLocationKind() {
        return locationKind;
    }
}
