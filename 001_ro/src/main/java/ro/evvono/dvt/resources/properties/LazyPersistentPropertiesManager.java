/*
 * Caches string-keyed properties per project resource in memory and writes each project's whole
 * set to a serialized file a few seconds after its last change. All access goes through
 * loadProperties, which on first use per project reads the file, or starts empty on any failure,
 * into a ProjectProperties that maps project-relative paths to kind-to-value maps. Mutators mark
 * that set dirty with a deadline, and a background timer checks every second and saves the sets
 * whose deadline has passed, dropping projects that are no longer accessible. Parser paths and
 * resource paths are kept as a two-way mapping in the project's own entry, which can be remapped
 * when resources move and walked with a visitor.
 */
package ro.evvono.dvt.resources.properties;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTStartupConstants;
import ro.evvono.dvt.utils.DVTUtilsCommon;

/**
 * Keeps properties of resources per project. The properties are persisted lazily
 * at the project level using Java serialization, so the stored paths are Strings, not IResources.
 */
public enum LazyPersistentPropertiesManager {
	INSTANCE;

	private static final String PROPERTIES_FILE_NAME = "lazy_persistent_properties";
	/**
	 * A change is persisted no sooner than this after the latest change to the same project; each
	 * further change restarts the wait.
	 */
	private static final long SAVE_DELAY_MS = 5000;
	private static final long TIMER_PERIOD_MS = 1000;
	/**
	 * Only classes named here are resolved when the file is read; superclass descriptors go
	 * through the same check, which is why the abstract Property is listed. Any type added to the
	 * stored data must be listed too, or every load fails and starts empty.
	 */
	private static final Set<String> PERSISTED_CLASS_NAMES = new HashSet<String>(Arrays.asList(
			ProjectProperties.class.getName(),
			Property.class.getName(),
			ParserPathProperty.class.getName(),
			ResourcePathProperty.class.getName(),
			PropertyKind.class.getName(),
			PropertyValue.class.getName(),
			LinkedHashMap.class.getName(),
			HashMap.class.getName()));

	/**
	 * Runs the save task every TIMER_PERIOD_MS, starting one period after construction.
	 */
	private Timer fTimer = new Timer();
	private TimerTask fTTimerTask = new TimerTask() {

		// While BuildConfigManager reports itself initialized the task does nothing, so pending
		// deadlines just wait for a later tick.
		@Override
		public void run() {
			// this saving mechanism ensures that property changes are eventually persisted.

			if (BuildConfigManager.isInitialized())
				return;

			Iterator<IProject> it = fPropertiesByProject.keySet().iterator();
			while (it.hasNext()) {
				IProject project = it.next();
				// Inaccessible projects leave the cache without a final save; removing through the
				// key-set iterator is supported by ConcurrentHashMap.
				if (project.isAccessible() == false) {
					it.remove();
					// no more persisting-associated properties for this project 
					continue;
				}
				ProjectProperties projectProperties = fPropertiesByProject.get(project);
				// The entry can disappear between reading the key and this lookup, e.g. through
				// reload.
				if (projectProperties == null) {
					continue;
				}
				// A zero deadline means nothing is pending. Example: a change at t=10000 ms sets
				// the deadline to 15000, and the first tick after that, say at 15400, clears it
				// and saves. Clearing before saving lets a change made during the save set a fresh
				// deadline.
				if (projectProperties.saveDeadline != 0 && projectProperties.saveDeadline < System.currentTimeMillis()) {
					projectProperties.saveDeadline = 0;
					// Saving holds the manager's lock, the one the synchronized public methods
					// take, so those methods cannot change the maps while they are written.
					synchronized (LazyPersistentPropertiesManager.this) {
						projectProperties.save(project);
					}
				}
			}
		}
	};
	/**
	 * The map is assigned right after scheduling; the task's first run comes one period later.
	 */
	private LazyPersistentPropertiesManager() {
		fTimer.schedule(fTTimerTask, TIMER_PERIOD_MS, TIMER_PERIOD_MS);
		fPropertiesByProject = new ConcurrentHashMap<IProject, ProjectProperties>();
	}

	/**
	 * Cache of loaded sets per project; an absent key means the project's file has not been read
	 * yet (see loadProperties and isRestored).
	 */
	private Map<IProject, ProjectProperties> fPropertiesByProject;

	/**
	 * Drops the cached set so the next access reads the file again; unsaved changes are lost,
	 * since the timer only saves cached sets.
	 */
	public synchronized void reload(IProject project) {
		fPropertiesByProject.remove(project);
	}

	/**
	 * Replaces the project's set with an empty one without touching the file; the new set is not
	 * dirty, so the file keeps its old content until a later change schedules a save.
	 */
	public void removeProperties(IProject project) {
		try {
			ProjectProperties projectProperties = new ProjectProperties();

			fPropertiesByProject.put(project, projectProperties);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Returns the cached set, loading it first when absent. Any failure, such as a missing file, a
	 * rejected class or a failed cast, caches a new empty set instead, so the file is not read
	 * again until reload.
	 */
	private ProjectProperties loadProperties(IProject project) {
		if (fPropertiesByProject.get(project) == null) {
			ObjectInputStream in = null;
			ProjectProperties projectProperties;

			try {
				String filePath = BuildConfigManager.resolvePersistencePath(project, PROPERTIES_FILE_NAME, true, BuildConfigManagerCommon.PersistenceModeWrapper.createRegular());

				in = createPropertiesInputStream(new BufferedInputStream(new FileInputStream(filePath)));

				projectProperties = (ProjectProperties) in.readObject();
			} catch (Exception e) {
				projectProperties = new ProjectProperties();
			} finally {
				DVTUtilsCommon.INSTANCE.closeClosable(in);
			}

			fPropertiesByProject.put(project, projectProperties);
		}
		return fPropertiesByProject.get(project);
	}

	/**
	 * Checks each class descriptor in the data against PERSISTED_CLASS_NAMES before resolving it;
	 * an unlisted name throws InvalidClassException, which loadProperties turns into an empty set.
	 */
	private static ObjectInputStream createPropertiesInputStream(InputStream input) throws IOException {
		return new ObjectInputStream(input) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				if (!PERSISTED_CLASS_NAMES.contains(desc.getName())) {
					throw new InvalidClassException(desc.getName(), "Unexpected class in properties file");
				}
				return super.resolveClass(desc);
			}
		};
	}

	/**
	 * Reports only whether the project is cached; it never triggers a load, so it is false before
	 * first access and after reload.
	 */
	public boolean isRestored(IProject project) {
		if (fPropertiesByProject.get(project) != null)
			return true;

		return false;
	}

	/**
	 * Maps the parser path and the resource path to each other, dropping their previous mappings.
	 * @param project
	 * @param parserPath
	 * @param resourcePath
	 */
	protected synchronized void addParser2ResourceMapProperty(IProject project, String parserPath, String resourcePath) {
		// A null on either side leaves all mappings unchanged.
		if (parserPath == null || resourcePath == null) {
			return;
		}

		// Both directions are stored as keys in the project's own entry. Example: with P1<->R1 and
		// P2<->R2 stored, mapping P1 to R2 removes P2->R2 and R1->P1, then overwrites P1->R1 and
		// R2->P2 with P1->R2 and R2->P1, leaving only P1<->R2.
		ResourcePathProperty resourceProperty = new ResourcePathProperty(resourcePath);
		ParserPathProperty parserProperty = new ParserPathProperty(parserPath);

		// remove mapping for current resourcePath
		IPropertyValue currentParser = getProperty(project, resourceProperty);
		if (currentParser != null) {
			setProperty(project, new ParserPathProperty(currentParser.value()), null);
		}

		// remove the mapping for the parserPath
		IPropertyValue oldResourcePath = getProperty(project, parserProperty);
		if (oldResourcePath != null) {
			setProperty(project, new ResourcePathProperty(oldResourcePath.value()), null);
		}

		// save mappings
		setProperty(project, parserProperty, resourceProperty);
		setProperty(project, resourceProperty, parserProperty);
	}

	/**
	 * Stores the value under a plain PropertyKind for the resource's own path; a null value
	 * removes the key (see setProperty).
	 */
	protected synchronized void addSessionProperty(IResource resource, String key, String value) {
		setProperty(resource, new PropertyKind(key), new PropertyValue(value));
	}

	/**
	 * Returns null for a null resource, key or key string, or for a resource without a project;
	 * otherwise loads the project's set on demand and looks up the resource's project-relative
	 * path.
	 */
	public synchronized IPropertyValue getProperty(IResource resource, IPropertyKind key) {
		if (resource == null || key == null || key.value() == null) {
			return null;
		}
		IProject project = resource.getProject();
		if (project == null) {
			return null;
		}
		ProjectProperties projectProperties = loadProperties(project);

		IPath resourcePath = resource.getProjectRelativePath();

		// for auto-linked resources, fall back to the location relative to the project
		if ("DVT Auto-Linked".equals(resourcePath.segment(0))) {
			// Auto-linked resources are looked up under their link path first; when nothing is
			// stored there, the lookup is retried with the file's location made relative to the
			// project's location, e.g. a link DVT Auto-Linked/x/a.sv whose file lies in the
			// project's src folder is retried as src/a.sv.
			IPropertyValue returnValue = projectProperties.getValue(resourcePath.toOSString(), key);
			if (returnValue != null)
				return returnValue;
			
			IPath absoluteResourcePath = resource.getLocation();
			// A missing location or relative path ends the lookup with null.
			if (absoluteResourcePath == null)
				return null;
			IPath projectLocation = project.getLocation();
			resourcePath = absoluteResourcePath.makeRelativeTo(projectLocation);
			if (resourcePath == null)
				return null;
		}
		
		return projectProperties.getValue(resourcePath.toOSString(), key);
	}

	/**
	 * Empties the property map of the project's own entry, which holds the parser/resource
	 * mappings, and writes the file at once instead of waiting for the timer; when there is no
	 * such entry, nothing is changed or saved.
	 */
	public synchronized void cleanForDebug(IProject project) {
		ProjectProperties projectProperties = loadProperties(project);
		String resourcePath = project.getProjectRelativePath().toOSString();
		Map<IPropertyKind, IPropertyValue> properties = projectProperties.getPropertiesForPath(resourcePath);
		if (properties == null) {
			return;
		}
		
		properties.clear();
		
		loadProperties(project).save(project);
	}

	/**
	 * Shared writer behind the mutators: the key is the resource's project-relative OS path, and a
	 * value whose string is null counts as null, which removes the kind. Resources without a
	 * project are ignored.
	 */
	private void setProperty(IResource resource, IPropertyKind key, IPropertyValue newValue) {
		if (resource == null || resource.getProject() == null) {
			return;
		}

		if (newValue == null || newValue.value() == null) {
			newValue = null;
		}

		ProjectProperties projectProperties = loadProperties(resource.getProject());
		projectProperties.putValue(resource.getProjectRelativePath().toOSString(), key, newValue);
	}

	/**
	 * Serializable string holder behind every key and value; ProjectProperties writes instances of
	 * its subclasses straight into the file.
	 */
	private interface IProperty extends Serializable {
		String value();
	}

	public interface IPropertyKind extends IProperty {
	}

	public interface IPropertyValue extends IProperty {
	}

	/**
	 * Equality and hash come from toString, and each subclass prefixes it with its own label, so
	 * two properties match only when label and value both match: a ParserPathProperty and a
	 * ResourcePathProperty with the same string are different keys.
	 */
	private abstract static class Property implements IProperty {
		/**
		 * Every stored class uses this serialVersionUID; changing it makes existing files
		 * unreadable, and loading then starts empty.
		 */
		private static final long serialVersionUID = 21115L;

		private String fValue;

		public Property(String value) {
			fValue = value;
		}

		@Override
		public String value() {
			return fValue;
		}

		@Override
		public abstract String toString();

		@Override
		public int hashCode() {
			return toString().hashCode();
		}

		@Override
		public boolean equals(Object other) {
			// Any IProperty is compared, not only Property, using its toString.
			if (other instanceof IProperty == false) {
				return false;
			}
			return toString().equals(other.toString());
		}
	}

	/**
	 * Serves as both key and value, so one map can hold a mapping in both directions.
	 */
	public static class ParserPathProperty extends Property implements IPropertyKind, IPropertyValue {
		private static final long serialVersionUID = 21115L;

		public ParserPathProperty(String value) {
			super(value);
		}

		@Override
		public String toString() {
			return new StringBuilder("parser path: ").append(value()).toString();
		}
	}

	/**
	 * Resource-side counterpart of ParserPathProperty, also usable as key and value.
	 */
	public static class ResourcePathProperty extends Property implements IPropertyKind, IPropertyValue {
		private static final long serialVersionUID = 21115L;

		public ResourcePathProperty(String value) {
			super(value);
		}

		@Override
		public String toString() {
			return new StringBuilder("resource path: ").append(value()).toString();
		}
	}

	/**
	 * Key for the general properties written through addSessionProperty.
	 */
	public static class PropertyKind extends Property implements IPropertyKind {
		private static final long serialVersionUID = 21115L;

		public PropertyKind(String value) {
			super(value);
		}

		@Override
		public String toString() {
			return new StringBuilder("property kind: ").append(value()).toString();
		}
	}

	/**
	 * Value stored under a PropertyKind.
	 */
	public static class PropertyValue extends Property implements IPropertyValue {
		private static final long serialVersionUID = 21115L;

		public PropertyValue(String value) {
			super(value);
		}

		@Override
		public String toString() {
			return new StringBuilder("property value: ").append(value()).toString();
		}
	}

	/**
	 * Per-project store written as a whole by Java serialization; outer keys are project-relative
	 * OS paths, inner maps go from kind to value, and both levels keep insertion order.
	 */
	private static class ProjectProperties implements Serializable {
		private static final long serialVersionUID = 21115L;

		private Map<String, Map<IPropertyKind, IPropertyValue>> fPropertiesByResourcePath = new LinkedHashMap<String, Map<IPropertyKind, IPropertyValue>>();
		/**
		 * Time in ms after which the timer saves; 0 means nothing pending. Being transient, it is
		 * 0 in any loaded copy, so a freshly read set is not saved until it changes.
		 */
		private transient long saveDeadline;

		/**
		 * A null key, an unknown path or a missing kind all give null.
		 */
		private IPropertyValue getValue(String resourcePath, IPropertyKind key) {
			if (key == null) {
				return null;
			}
			Map<IPropertyKind, IPropertyValue> keyValueMap = fPropertiesByResourcePath.get(resourcePath);
			if (keyValueMap == null) {
				return null;
			}

			return keyValueMap.get(key);
		}

		private Map<IPropertyKind, IPropertyValue> getPropertiesForPath(String resourcePath) {
			return fPropertiesByResourcePath.get(resourcePath);
		}

		/**
		 * A null value removes the kind; the path's inner map is created first either way, so
		 * removing from an unknown path still leaves an empty map for it. Every call, even one
		 * that changes nothing, restarts the save delay.
		 */
		private void putValue(String resourcePath, IPropertyKind key, IPropertyValue newValue) {
			if (key == null) {
				return;
			}

			Map<IPropertyKind, IPropertyValue> keyValueMap = fPropertiesByResourcePath.get(resourcePath);
			if (keyValueMap == null) {
				keyValueMap = new LinkedHashMap<IPropertyKind, IPropertyValue>();
				fPropertiesByResourcePath.put(resourcePath, keyValueMap);
			}

			if (newValue == null) {
				keyValueMap.remove(key);
			} else {
				keyValueMap.put(key, newValue);
			}

			markDirty();
		}

		/**
		 * Each change pushes the deadline SAVE_DELAY_MS ahead, so changes arriving every 3 s keep
		 * postponing the save indefinitely.
		 */
		private void markDirty() {
			saveDeadline = System.currentTimeMillis() + SAVE_DELAY_MS;
		}

		/**
		 * Before writing, prunes mappings in the project's own entry whose resource file no longer
		 * exists, but only while BuildConfigManager is not initialized; then serializes the whole
		 * object, replacing the file's content.
		 */
		private synchronized void save(IProject project) {
			ObjectOutputStream out = null;
			try {
				Map<IPropertyKind, IPropertyValue> keyValueMap = getPropertiesForPath(project.getProjectRelativePath().toOSString());
				if (keyValueMap == null) {
					keyValueMap = new LinkedHashMap<IPropertyKind, IPropertyValue>();
				}

				String pathToProjectRelative = "";
				// Both directions are checked against the resource path, a resource key by its own
				// value and a parser key by the path it maps to, so a pair whose file is gone
				// loses both entries. Other kinds are kept.
				for (Iterator<IPropertyKind> iterator = keyValueMap.keySet().iterator(); iterator.hasNext(); ) {
					IPropertyKind key = iterator.next();
					if (key instanceof ResourcePathProperty) {
						pathToProjectRelative = key.value();
					}
					else if (key instanceof ParserPathProperty) {
						pathToProjectRelative = keyValueMap.get(key).value();
					}
					else {
						continue;
					}

					if (BuildConfigManager.isInitialized() == false && project.getFile(pathToProjectRelative).exists() == false) {
						iterator.remove();
					}
				}

				String filePath = BuildConfigManager.resolvePersistencePath(project, PROPERTIES_FILE_NAME, false, BuildConfigManagerCommon.PersistenceModeWrapper.createRegular());
				// Without a resolvable path nothing is written.
				if (filePath == null) {
					return;
				}

				out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(filePath)));
				out.writeObject(this);
			} catch (ConcurrentModificationException e) {
				markDirty();
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			} finally {
				DVTUtilsCommon.INSTANCE.closeClosable(out);
			}
		}

		/**
		 * For each old resource with a parser mapping in the root entry, repoints both directions
		 * to the new path and moves the old path's own properties there; resources without a
		 * parser mapping are skipped, properties included. Example: old a/x.sv mapped to P and new
		 * b/x.sv gives P->b/x.sv and b/x.sv->P, drops a/x.sv->P, and moves the map under a/x.sv to
		 * b/x.sv.
		 */
		private void remapResourcePaths(IProject project, Map<IResource, IResource> remap) {
			if (remap.isEmpty()) {
				return;
			}
			Map<IPropertyKind, IPropertyValue> keyValueMap = fPropertiesByResourcePath.get("");
			if (keyValueMap == null) {
				return;
			}

			for (Map.Entry<IResource, IResource> resourceMapping : remap.entrySet()) {
				// find mapped parser path
				IResource oldResource = resourceMapping.getKey();
				ResourcePathProperty oldResourcePath = new ResourcePathProperty(oldResource.getProjectRelativePath().toOSString());
				IPropertyValue parserPathKey = keyValueMap.get(oldResourcePath);
				if (parserPathKey instanceof ParserPathProperty == false) {
					continue;
				}

				IResource newResource = resourceMapping.getValue();
				ResourcePathProperty newResourcePath = new ResourcePathProperty(newResource.getProjectRelativePath().toOSString());

				// replace old resource path with the new mapped one
				// replace parserPath maping with the new resource
				keyValueMap.put((ParserPathProperty) parserPathKey, newResourcePath);

				keyValueMap.put(newResourcePath, parserPathKey);

				// When old and new paths are equal, the two puts already overwrote the entries, so
				// nothing is removed.
				if (newResourcePath.equals(oldResourcePath) == false) {
					// wipe old mapping
					keyValueMap.remove(oldResourcePath);
				}

				// A map already stored under the new path is replaced by the moved one.
				Map<IPropertyKind, IPropertyValue> propertiesByNewResourcePath = fPropertiesByResourcePath.remove(oldResourcePath.value());
				if (propertiesByNewResourcePath != null) {
					fPropertiesByResourcePath.put(newResourcePath.value(), propertiesByNewResourcePath);
				}
				markDirty();
			}
		}

		/**
		 * Calls the visitor once per stored direction, so a pair stored both ways is visited
		 * twice, with arguments in the same order each time; the return value is ignored. After
		 * each visit the entry is removed if BuildConfigManager is not initialized and the
		 * resource file is missing.
		 */
		private void visitPathMappings(IProject project, IPathMappingVisitor visitor) {
			Map<IPropertyKind, IPropertyValue> keyValueMap = fPropertiesByResourcePath.get("");
			if (keyValueMap == null) {
				return;
			}

			for (Iterator<IPropertyKind> iterator = keyValueMap.keySet().iterator(); iterator.hasNext(); ) {
				IPropertyKind key = iterator.next();
				String resourcePath = null, parserPath = null;
				if (key instanceof ResourcePathProperty) {
					resourcePath = key.value();
					parserPath = keyValueMap.get(key).value();
				}
				else if (key instanceof ParserPathProperty) {
					resourcePath = keyValueMap.get(key).value();
					parserPath = key.value();
				}
				else {
					continue;
				}

				if (visitor != null) {
					visitor.visit(parserPath, resourcePath);
				}
				if (BuildConfigManager.isInitialized() == false && project.getFile(resourcePath).exists() == false) {
					iterator.remove();
				}
			}
		}


      /**
       * Used for new projects and as the fallback when loading fails; the set starts with no paths
       * and is not dirty.
       */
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

      private void setProperty( String aResourcePath, IPropertyKind aKind, IPropertyValue aValue ) {

         if ( aKind == null ) {
            return;
         }

         Map<IPropertyKind, IPropertyValue> propertiesByprojectPath = fPropertiesByResourcePath.get( aResourcePath );
         if ( propertiesByprojectPath == null ) {

            propertiesByprojectPath = new LinkedHashMap<IPropertyKind, IPropertyValue>();
            fPropertiesByResourcePath.put( aResourcePath, propertiesByprojectPath );
         }

         if ( aValue == null ) {

            propertiesByprojectPath.remove( aKind );
         } else {
            propertiesByprojectPath.put( aKind, aValue );
         }

         markDirty();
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

            propertiesByprojectPath.put( ( ParserPathProperty ) pp, newRPProp );
            propertiesByprojectPath.put( newRPProp, pp );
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

            if ( visitor != null ) {
               visitor.mapPath( parserPath, resourcePath );
            }

            if ( !DVTStartupConstants.buildRunning.get() && !project.getFile( resourcePath ).exists() ) {
               it.remove();
               continue;
            }
         }
      }

	}

	/**
	 * Callback for accept. It declares two abstract methods, so an implementation must define both
	 * and cannot be a lambda; accept only calls visit.
	 */
	public interface IPathMappingVisitor {

		/**
		 * Called for each mapping between a parser path and a resource path.
		 * @param parserPath
		 * @param resourcePath
		 */
		String visit(String parserPath, String resourcePath);

      // The parser path is remaped to resource path
      public String mapPath( String aParserPath, String aResourcePath );
	}

	/**
	 * Moves the stored mappings and properties of the old resources to the new resources.
	 */
	public synchronized void updateProjectResourcePathMapping(IProject project, Map<IResource, IResource> resourceMapping) {

		ProjectProperties projectProperties = loadProperties(project);

		if (projectProperties == null) {
			return;
		}

		// Only resources that had a parser mapping are moved; an empty mapping leaves the set
		// unchanged and not dirty.
		projectProperties.remapResourcePaths(project, resourceMapping);
	}

	/**
	 * A null visitor returns before anything is loaded. Visiting can also prune mappings of
	 * missing files, and that pruning does not mark the set dirty.
	 */
	public synchronized void accept(IProject project, IPathMappingVisitor visitor) {
		if (visitor == null) {
			return;
		}

		ProjectProperties projectProperties = loadProperties(project);

		if (projectProperties == null) {
			return;
		}

		projectProperties.visitPathMappings(project, visitor);
	}


   private static final String PERSISTENCE_KEY = "lazy_persistent_properties";

   private void setResourceProperty( IResource aResource, IPropertyKind aKind, IPropertyValue aValue ) {

      if ( aResource == null || aResource.getProject() == null ) {

         return;
      }

      if ( aValue == null || aValue.value() == null ) {
         aValue = null;
      }

      loadProperties( aResource.getProject() ).setProperty( aResource.getProjectRelativePath().toOSString(), aKind,
               aValue );
   }
}
