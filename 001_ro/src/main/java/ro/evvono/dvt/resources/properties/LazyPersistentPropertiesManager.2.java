package ro.evvono.dvt.resources.properties;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTUtilsCommon;

/**
 * Holds per-project key/value properties in memory, loads them lazily from a serialized file and
 * writes them back on a delayed timer.
 */
public enum LazyPersistentPropertiesManager {

   // For enum safe singleton
   INSTANCE;

   private static final String PERSISTENCE_KEY = "lazy_persistent_properties";

   private static final long TIMER_PERIOD_MS = 1000;

   private static final long SAVE_DELAY_MS = 5000;

   private Map<IProject, ProjectProperties> fPropertiesByProject;

   /**
    * Equality and hashing go through toString, so the subclass prefix keeps a value of one kind
    * from equalling the same value of another kind.
    */
   private abstract static class Property implements IProperty {

      private static final long serialVersionUID = 21115L;

      private String fValue;

      public Property( String aValue ) {
         fValue = aValue;
      }

      @Override
      public String value() {
         return fValue;
      }

      @Override
      abstract public String toString();

      @Override
      public int hashCode() {
         return toString().hashCode();
      }

      @Override
      public boolean equals( Object obj ) {

         // Any IProperty with the same text counts as equal, so lookups work with freshly built
         // keys.
         if ( !( obj instanceof IProperty ) ) {
            return false;
         }
         return toString().equals( obj.toString() );
      }
   }

   public static class PropertyValue extends Property implements IPropertyValue {

      private static final long serialVersionUID = 21115L;

      public PropertyValue( String aValue ) {
         super( aValue );
      }

      @Override
      public String toString() {
         return "property value: " + value();
      }
   }

   public static class PropertyKind extends Property implements IPropertyKind {

      private static final long serialVersionUID = 21115L;

      public PropertyKind( String aValue ) {
         super( aValue );
      }

      @Override
      public String toString() {
         return "property kind: " + value();
      }
   };

   public static class ParserPathProperty extends Property implements IPropertyKind, IPropertyValue {

      private static final long serialVersionUID = 21115L;

      public ParserPathProperty( String aValue ) {
         super( aValue );
      }

      @Override
      public String toString() {
         return "parser path: " + value();
      }
   };

   public static class ResourcePathProperty extends Property implements IPropertyKind, IPropertyValue {

      private static final long serialVersionUID = 21115L;

      public ResourcePathProperty( String aValue ) {
         super( aValue );
      }

      @Override
      public String toString() {
         return "resource path: " + value();
      }
   };

   private Timer fTimer = new Timer();

   /**
    * Runs every second; it skips the whole pass while a build is running and saves only projects
    * whose deadline has passed.
    */
   private TimerTask fTTimerTask = new TimerTask() {

      @Override
      public void run() {
         if ( BuildConfigManager.isBuildInProgress() ) {
            return;
         }

         for ( Iterator<IProject> it = fPropertiesByProject.keySet().iterator(); it
                  .hasNext(); ) {
            IProject project = it.next();
            // Projects that are closed or deleted are dropped from memory without being saved.
            if ( !project.isAccessible() ) {
               it.remove();
               continue;
            }

            ProjectProperties prop = fPropertiesByProject.get( project );
            // A deadline of 0 means nothing is pending; otherwise the save waits until
            // SAVE_DELAY_MS after the most recent change.
            if ( prop.saveDeadline == 0 || prop.saveDeadline >= System.currentTimeMillis() ) {
               continue;
            }

            // The deadline is cleared before saving, so a change made during the save sets a new
            // deadline and is not lost.
            prop.saveDeadline = 0;
            prop.save( project );
         }
      }
   };

   private static class ProjectProperties implements Serializable {

      private static final long serialVersionUID = 21115L;

      private Map<String, Map<IPropertyKind, IPropertyValue>> fPropertiesByResourcePath;

      /**
       * Transient, so the pending-save state is never written out and always starts at 0 after a
       * load.
       */
      private transient long saveDeadline;

      private ProjectProperties() {

         this.fPropertiesByResourcePath = new LinkedHashMap<String, Map<IPropertyKind, IPropertyValue>>();
      }

      private IPropertyValue lookupProperty( String aResourcePath, IPropertyKind aKind ) {

         if ( aKind == null ) {
            return null;
         }

         Map<IPropertyKind, IPropertyValue> propertiesByprojectPath = fPropertiesByResourcePath.get( aResourcePath );
         if ( propertiesByprojectPath == null ) {

            return null;
         }

         return propertiesByprojectPath.get( aKind );
      }

      private Map<IPropertyKind, IPropertyValue> getPropertiesForPath( String aResourcePath ) {

         return fPropertiesByResourcePath.get( aResourcePath );
      }

      private void setProperty( String aResourcePath, IPropertyKind aKind, IPropertyValue aValue ) {

         if ( aKind == null ) {
            return;
         }

         Map<IPropertyKind, IPropertyValue> propertiesByprojectPath = fPropertiesByResourcePath.get( aResourcePath );
         if ( propertiesByprojectPath == null ) {

            propertiesByprojectPath = new LinkedHashMap<IPropertyKind, IPropertyValue>();
            fPropertiesByResourcePath.put( aResourcePath, propertiesByprojectPath );
         }

         // A null value removes the kind. The emptied path map is still left in place.
         if ( aValue == null ) {

            propertiesByprojectPath.remove( aKind );
         } else {
            propertiesByprojectPath.put( aKind, aValue );
         }

         markDirty();
      }

      private void markDirty() {

         saveDeadline = System.currentTimeMillis() + SAVE_DELAY_MS;
      }

      private synchronized void save( IProject project ) {

         ObjectOutputStream oos = null;

         try {
            // The parser/resource mappings live under the project's own relative path, which for a
            // project is expected to be the empty string.
            Map<IPropertyKind, IPropertyValue> propertiesByprojectPath = getPropertiesForPath( project.getProjectRelativePath().toOSString() );
            if ( propertiesByprojectPath == null ) {
               return;
            }

            for ( Iterator<IPropertyKind> it = propertiesByprojectPath.keySet().iterator(); it.hasNext(); ) {
               IPropertyKind key = it.next();

               String resourcePath = null;
               if ( key instanceof ResourcePathProperty ) {
                  resourcePath = key.value();
               } else if ( key instanceof ParserPathProperty ) {
                  resourcePath = propertiesByprojectPath.get( key ).value();
               } else {
                  continue;
               }

               // Stale mappings are pruned only outside a build, since files may be missing only
               // for a while during one.
               if ( !BuildConfigManager.isBuildInProgress() && !project.getFile( resourcePath ).exists() ) {
                  it.remove();
                  continue;
               }
            }

            String filePath = BuildConfigManager.getPersistenceFilePath( project, PERSISTENCE_KEY, false,
                     BuildConfigManagerCommon.PersistenceModeWrapper.getMode() );

            if ( filePath == null ) {
               return;
            }

            oos = new ObjectOutputStream( new BufferedOutputStream(
                     new FileOutputStream( filePath ) ) );
            // Writes the whole object, including every resource path, not only the pruned mapping
            // map.
            oos.writeObject( this );
         } catch ( ConcurrentModificationException ex ) {
            // Properties changed while saving, just schedule another save
            markDirty();
         } catch ( Exception ex ) {

            DVTLogger.INSTANCE.logError( ex );
         } finally {
            DVTUtilsCommon.INSTANCE.closeClosable( oos );
         }
      }

      /**
       * Remaps the ParserPathProperty of those elements that were part of moved/renamed resource to the new resource
       * 
       * @param old2newMap
       */
      private void remapResources( IProject project, Map<IResource, IResource> old2newMap ) {

         if ( old2newMap.isEmpty() ) {
            return;
         }

         // assume parser paths are kept in the root folder
         Map<IPropertyKind, IPropertyValue> propertiesByprojectPath = fPropertiesByResourcePath.get( "" );
         if ( propertiesByprojectPath == null ) {
            return;
         }

         for ( Map.Entry<IResource, IResource> entry : old2newMap.entrySet() ) {

            IResource oldResource = entry.getKey();
            ResourcePathProperty oldRPProp = new ResourcePathProperty( oldResource.getProjectRelativePath()
                     .toOSString() );

            // check if it was actually mapped to a parser path
            IPropertyValue pp = propertiesByprojectPath.get( oldRPProp );
            if ( !( pp instanceof ParserPathProperty ) ) {
               continue;
            }

            // generate the new path
            IResource newResource = entry.getValue();
            ResourcePathProperty newRPProp = new ResourcePathProperty( newResource.getProjectRelativePath()
                     .toOSString() );

            // Each mapping is stored in both directions, parser path to resource path and resource
            // path to parser path, so both entries have to move together.
            propertiesByprojectPath.put( ( ParserPathProperty ) pp, newRPProp );
            propertiesByprojectPath.put( newRPProp, pp );
            // The old key is removed only when the path really changed; otherwise the entry just
            // written would be deleted.
            if ( !newRPProp.equals( oldRPProp ) ) {
               propertiesByprojectPath.remove( oldRPProp );
            }

            // move the properties of the old resource to the new one
            Map<IPropertyKind, IPropertyValue> resourceProperties = fPropertiesByResourcePath.remove( oldRPProp.value() );
            if ( resourceProperties != null ) {
               fPropertiesByResourcePath.put( newRPProp.value(), resourceProperties );
            }
         }
      }

      private void visitMappings( IProject project, IPathMappingVisitor visitor ) {

         Map<IPropertyKind, IPropertyValue> propertiesByProjectPath = fPropertiesByResourcePath.get( "" );
         if ( propertiesByProjectPath == null ) {
            return;
         }

         for ( Iterator<IPropertyKind> it = propertiesByProjectPath.keySet().iterator(); it.hasNext(); ) {
            IPropertyKind key = it.next();

            String resourcePath = null;
            String parserPath = null;

            if ( key instanceof ResourcePathProperty ) {
               resourcePath = key.value();
               parserPath = propertiesByProjectPath.get( key ).value();
            } else if ( key instanceof ParserPathProperty ) {
               resourcePath = propertiesByProjectPath.get( key ).value();
               parserPath = key.value();
            } else {
               continue;
            }

            // The visitor is called before the existence check, so it also sees mappings that are
            // pruned right after.
            if ( visitor != null ) {
               visitor.mapPath( parserPath, resourcePath );
            }

            if ( !BuildConfigManager.isBuildInProgress() && !project.getFile( resourcePath ).exists() ) {
               it.remove();
               continue;
            }
         }
      }

   }

   public interface IPathMappingVisitor {
      // The parser path is remaped to resource path
      public String mapPath( String aParserPath, String aResourcePath );
   }

   private interface IProperty extends Serializable {
      public String value();
   }

   public interface IPropertyKind extends IProperty {
   };

   public interface IPropertyValue extends IProperty {
   };

   LazyPersistentPropertiesManager() {
      // The timer thread is started once, when the singleton is created, and is never cancelled.
      fTimer.schedule( fTTimerTask, TIMER_PERIOD_MS, TIMER_PERIOD_MS );
      fPropertiesByProject = new ConcurrentHashMap<IProject, ProjectProperties>();
   }

   public synchronized void reload( IProject aProject )

   {
      fPropertiesByProject.remove( aProject );
   }

   public void removeProperties( IProject aProject )

   {
      try {
         // Puts in an empty, unsaved set of properties; the file on disk stays as it is until the
         // next save.
         fPropertiesByProject.put( aProject, new ProjectProperties() );

      } catch ( Exception ex ) {
         DVTLogger.INSTANCE.logError( ex );
      }
   }

   private ProjectProperties loadProperties( IProject aProject ) {
      // If the read fails for any reason, including a missing file or a class mismatch, the
      // project starts with an empty set of properties.
      if ( fPropertiesByProject.get( aProject ) == null ) {

         ProjectProperties properties = null;

         ObjectInputStream aois = null;
         try {

            String filePath = BuildConfigManager.getPersistenceFilePath( aProject, PERSISTENCE_KEY, true,
                     BuildConfigManagerCommon.PersistenceModeWrapper.getMode() );

            aois = new ObjectInputStream(
                     new BufferedInputStream( new FileInputStream( filePath ) ) );

            properties = ( ProjectProperties ) aois.readObject();
         } catch ( Exception ex ) {

            properties = new ProjectProperties();
         } finally {
            DVTUtilsCommon.INSTANCE.closeClosable( aois );
         }
         fPropertiesByProject.put( aProject, properties );
      }
      return fPropertiesByProject.get( aProject );
   }

   public boolean isRestored( IProject aProject ) {

      if ( fPropertiesByProject.get( aProject ) != null ) {
         return true;
      } else {
         return false;
      }
   }

   protected synchronized void addParser2ResourceMapProperty( IProject aProject, String aParserPath, String aResourcePath ) {

      if ( aParserPath == null || aResourcePath == null ) {
         return;
      }

      ResourcePathProperty resPathKey = new ResourcePathProperty( aResourcePath );
      ParserPathProperty parsPathKey = new ParserPathProperty( aParserPath );
      IPropertyValue oldParserPath = getProperty( aProject, resPathKey );
      // Any earlier pairing on either side is removed first, so every parser path and every
      // resource path maps to at most one partner.
      if ( oldParserPath != null ) {
         setResourceProperty( aProject, new ParserPathProperty( oldParserPath.value() ), null );
      }
      IPropertyValue oldResourcePath = getProperty( aProject, parsPathKey );
      if ( oldResourcePath != null ) {
         setResourceProperty( aProject, new ResourcePathProperty( oldResourcePath.value() ), null );
      }

      // Both directions are written through the project resource, so they land in the root-path
      // map that visitMappings and remapResources read.
      setResourceProperty( aProject, parsPathKey, resPathKey );
      setResourceProperty( aProject, resPathKey, parsPathKey );
   }

   protected synchronized void addSessionProperty( IResource aResource, String aKind, String aValue ) {

      PropertyKind kind = new PropertyKind( aKind );

      setResourceProperty( aResource, kind, new PropertyValue( aValue ) );
   }

   public synchronized IPropertyValue getProperty( IResource aResource, IPropertyKind aKind ) {

      if ( aResource == null || aKind == null || aKind.value() == null ) {
         return null;
      }
      IProject project = aResource.getProject();
      if ( project == null ) {
         return null;
      }
      ProjectProperties properties = loadProperties( project );

      IPath projectRelativePath = aResource.getProjectRelativePath();

      // Resources under the auto-linked folder are looked up by their own path first, and then by
      // their location relative to the project.
      if ( "DVT Auto-Linked".equals( projectRelativePath.segment( 0 ) ) ) {
         IPropertyValue property = properties.lookupProperty( projectRelativePath.toOSString(), aKind );
         if ( property != null ) {
            return property;
         }

         IPath location = aResource.getLocation();
         if ( location == null ) {
            return null;
         }

         // Returns null when the linked location cannot be expressed relative to the project.
         projectRelativePath = location.makeRelativeTo( project.getLocation() );
         if ( projectRelativePath == null ) {
            return null;
         }
      }

      return properties.lookupProperty( projectRelativePath.toOSString(), aKind );
   }

   public synchronized void cleanForDebug( IProject project ) {
      ProjectProperties projectProperties = loadProperties( project );
      String projectRelativePath = project.getProjectRelativePath().toOSString();
      Map<IPropertyKind, IPropertyValue> properties = projectProperties
               .getPropertiesForPath( projectRelativePath );
      if ( properties == null ) {
         return;
      }
      properties.clear();
      // Saves at once instead of waiting for the timer.
      loadProperties( project ).save( project );

   };

   private void setResourceProperty( IResource aResource, IPropertyKind aKind, IPropertyValue aValue ) {

      if ( aResource == null || aResource.getProject() == null ) {

         return;
      }

      // Both a null value and a value holding null text are treated as a removal.
      if ( aValue == null || aValue.value() == null ) {
         aValue = null;
      }

      loadProperties( aResource.getProject() ).setProperty( aResource.getProjectRelativePath().toOSString(), aKind,
               aValue );
   }

   /**
    * Remaps the parser paths from the resources that are later found to be moved or renamed
    * 
    * @param project
    * @param old2newMap
    */
   public void updateProjectResourcePathMapping( IProject project, Map<IResource, IResource> old2newMap ) {

      ProjectProperties projectProperties = loadProperties( project );

      if ( projectProperties == null ) {
         return;
      }

      projectProperties.remapResources( project, old2newMap );
   }

   public void accept( IProject project, IPathMappingVisitor visitor ) {

      if ( visitor == null ) {
         return;
      }

      ProjectProperties projectProperties = loadProperties( project );

      if ( projectProperties == null ) {
         return;
      }

      projectProperties.visitMappings( project, visitor );
   }

}
