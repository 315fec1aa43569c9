/*
 * Static helpers that turn parser paths into workspace resources of the current project and record
 * per-resource session properties and parser-to-resource path mappings, all through
 * LazyPersistentPropertiesManager.INSTANCE. markImportedFile tags a file, then its ancestors, then
 * records the file's mapping. The helpers that resolve a path return silently when
 * RfMixedLangManager gives no project.
 */
package ro.evvono.dvt.resources.properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;

// Advanced properties manager
//   - lazy initialization
//   - persistent/session properties
//   - hierarchy based properties
public class PropertiesManager {

    /**
     * A null aValue writes nothing, neither a property nor a mapping.
     */
    public static void markImportedFile( ParserPath importParent, String aValue ) {
        if ( aValue == null ) {
            return;
        }

        IPath path = Path.fromOSString( importParent.path );

        // Files whose last path segment begins with "__vlog__" are skipped entirely.
        if ( path.lastSegment().startsWith( "__vlog__" ) ) {
            return;
        }

        IProject project = RfMixedLangManager.getInstance().getProject();
        if ( project == null ) {
            return;
        }

        // The parser path is resolved against the project, so it is taken as relative to the
        // project.
        IFile file = project.getFile( path );
        setSessionProperty( file, PropertyTypes.IMPORTED_FILE_KEY, aValue );

        IResource resource = file;
        // Climbs the parents until one already holds an imported-file value, or until the
        // workspace root, whose parent is null; an ancestor marked earlier keeps its value.
        // Example: marking a/b/c.v when a is already marked sets c.v and b but leaves a unchanged.
        while ( ( resource = resource.getParent() ) != null && getProperty( resource, PropertyTypes.IMPORTED_FILE_KEY ) == null ) {
            setSessionProperty( resource, PropertyTypes.IMPORTED_FILE_KEY, aValue );
        }

        // Maps the raw parser path string to the file's project-relative path in OS form.
        addParserPathMapping( project, importParent.path, file.getProjectRelativePath().toOSString() );
    }

    /**
     * Records the id of the editor that opens the file by default; nothing is recorded without a
     * project.
     */
    public static void setDefaultEditor( ParserPath aPath, String anEditorId ) {
        IProject project = RfMixedLangManager.getInstance().getProject();
        if ( project == null ) {
            return;
        }

        setSessionProperty( project.getFile( Path.fromOSString( aPath.path ) ), PropertyTypes.DEFAULT_EDITOR_KEY, anEditorId );
    }

    /**
     * Records the id of the language syntax the file was parsed with; nothing is recorded without
     * a project.
     */
    public static void setLanguageSyntax( ParserPath aPath, String aSyntaxId ) {
        IProject project = RfMixedLangManager.getInstance().getProject();
        if ( project == null ) {
            return;
        }

        setSessionProperty( project.getFile( Path.fromOSString( aPath.path ) ), PropertyTypes.LANGUAGE_SYNTAX, aSyntaxId );
    }

    public static void setSessionProperty( IResource aResource, String aKey, String aValue ) {

        LazyPersistentPropertiesManager.INSTANCE.addSessionProperty( aResource, aKey, aValue );
    }

    public static void addParserPathMapping( IProject aProject, String aParserPath, String aResourcePath ) {

        LazyPersistentPropertiesManager.INSTANCE.addParser2ResourceMapProperty( aProject, aParserPath, aResourcePath );
    }

    public static String getProperty( IResource aResource, String aKind ) {

        // Looks up the kind string as a PropertyKind; an absent property gives null.
        LazyPersistentPropertiesManager.IPropertyValue property = LazyPersistentPropertiesManager.INSTANCE.getProperty( aResource, new LazyPersistentPropertiesManager.PropertyKind( aKind ) );
        if ( property == null ) {
            return null;
        }

        return property.value();
    }
}
