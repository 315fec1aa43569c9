package ro.evvono.vlogdt.model.reflection;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntStack;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import ro.evvono.dvt.buildconfig.BuildConfigProperty;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.elaboration.core.IELProject;
import ro.evvono.dvt.model.ChangedFilesManager;
import ro.evvono.dvt.model.reflection.IRfConfiguration;
import ro.evvono.dvt.model.reflection.IRfProjectContent;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.ui.custompragma.CustomPragmaUsage;
import ro.evvono.dvt.utils.DVTLinkedHashMap;
import ro.evvono.vlogdt.parser.VlogFileInstance;
import ro.evvono.vlogdt.parser.VlogPreprocessingInfo;
import ro.evvono.vlogdt.utils.SourceFileToBuildFileMapping;

public class RfProject extends RfNamedElement implements IELProject, IRfSingleLangProject
{
	private static final String NON_TOP_FILES = "non-top-files";
	
	/**
	 * Shared across all projects because it is static; entries live for the life of the class.
	 */
	private static final Map<String, DataType> dataTypeCache = new HashMap<>();
	
	public static class RfProjectContent implements Serializable, IRfProjectContent
	{
		/**
		 * All file definitions to be then associated with libraries
		 */
		protected Map<ParserPath, RfFileDef> fParserPath2FileDefMap;
		protected DVTLinkedHashMap<String, RfLibrary> fLibraries;
		protected VlogPreprocessingInfo fPreprocessingTable;
		protected Map<String, String> fFileToLibraryWildcardMapping;
		protected Map<String, String> fFileToLibraryExplicitMapping;
		protected SourceFileToBuildFileMapping fSourceFileToBuildFileMapping;
		protected IBuildConfigParserConstants.ToolCompat fToolCompat;
		
		public Set<ParserPath> fAutoConfiguredParserPaths;
		public Set<ParserPath> fWildcardConfiguredParserPaths;
		public Map<ParserPath, Set<Integer>> fInvocationIndicesByPath;
		private TreeMap<String, TreeMap<String, TreeSet<String>>> fModulesNamesByLibrary;
		/**
		 * DPI C methods, imported by systemverilog code
		 */
		protected Map<String, Set<RfFunction>> fImportDPICMethodsMap;
		/** DPI C methods, exported to systemverilog code
		*/
		protected Map<String, Set<RfFunction>> fExportDPICMethodsMap;
		
		/**
		 * Releases nested content first (libraries, file definitions, preprocessing and build-file
		 * mappings) before dropping references. Some maps are only cleared and stay usable, while
		 * the preprocessing table, configured path sets, invocation indices and build-file mapping
		 * are set to null, so their getters return null afterwards. fModulesNamesByLibrary is left
		 * untouched.
		 */
		public void deepClean()
		{
			if(fLibraries != null)
			{
				// deepClean on the libraries runs before clear, since clearing first would leave
				// nothing to clean.
				fLibraries.deepClean();
				fLibraries.clear();
			}
			if(fParserPath2FileDefMap != null)
			{
				for(RfFileDef fileDef : fParserPath2FileDefMap.values())
				{
					fileDef.deepClean();
				}
				fParserPath2FileDefMap.clear();			
			}
			if(fFileToLibraryWildcardMapping != null)
				fFileToLibraryWildcardMapping.clear();
			if(fFileToLibraryExplicitMapping != null)
				fFileToLibraryExplicitMapping.clear();
			if(fPreprocessingTable != null)
			{
				fPreprocessingTable.deepClean();
			}
			fPreprocessingTable = null;				
			if(fAutoConfiguredParserPaths != null)
				fAutoConfiguredParserPaths.clear();
			fAutoConfiguredParserPaths = null;
			if(fWildcardConfiguredParserPaths != null)
				fWildcardConfiguredParserPaths.clear();
			fWildcardConfiguredParserPaths = null;
			if(fInvocationIndicesByPath != null)
			{
				fInvocationIndicesByPath.clear();
			}
			fInvocationIndicesByPath = null;
			if(fSourceFileToBuildFileMapping != null)
			{
				fSourceFileToBuildFileMapping.deepClean();
			}
			fSourceFileToBuildFileMapping = null;
			if(fImportDPICMethodsMap != null)
				fImportDPICMethodsMap.clear();
			
			if(fExportDPICMethodsMap != null)
				fExportDPICMethodsMap.clear();
		}
		
		/**
		 * Add the modules with the specified name into the map
		 */
		public void addModulesByLibrary(String name, String topName, TreeSet<String> modules)
		{
			if(fModulesNamesByLibrary == null)
				fModulesNamesByLibrary = new TreeMap<String, TreeMap<String, TreeSet<String>>>();
			
			TreeMap<String, TreeSet<String>> modulesByLibrary = fModulesNamesByLibrary.get(name);
			if(modulesByLibrary == null)
			{
				modulesByLibrary = new TreeMap<String, TreeSet<String>>();
				fModulesNamesByLibrary.put(name, modulesByLibrary);
			}
			
			TreeSet<String> moduleSet = modulesByLibrary.get(topName);
			if(moduleSet == null)
			{
				moduleSet = new TreeSet<>();
				modulesByLibrary.put(topName, moduleSet);
			}
			
			moduleSet.addAll(modules);
		}
		
		/**
		 * Returns the map containing all the modules by library name
		 * @return fModulesNamesByLibrary
		 */
		public TreeMap<String, TreeMap<String, TreeSet<String>>> getModulesNamesByLibrary()
		{
			// Before any module was added this returns a fresh empty map each call, so entries put
			// into that result are not kept.
			return fModulesNamesByLibrary != null ? fModulesNamesByLibrary : new TreeMap<String, TreeMap<String, TreeSet<String>>>();
		}
		
		@Override
		public Map<ParserPath, Set<Integer>> getInvocationIndicesByPath()
		{
			return fInvocationIndicesByPath;
		}
		
		public IBuildConfigParserConstants.ToolCompat getToolCompat()
		{
			return fToolCompat;
		}
		
		public void setToolCompat(IBuildConfigParserConstants.ToolCompat toolCompat)
		{
			fToolCompat = toolCompat;
		}
		
		public Map<ParserPath, RfFileDef> getParserPath2FileDefMap()
		{
			return fParserPath2FileDefMap;
		}
		
		public void setParserPath2FileDefMap(Map<ParserPath, RfFileDef> parserPath2FileDefMap)
		{
			fParserPath2FileDefMap = parserPath2FileDefMap;
		}
		
		public DVTLinkedHashMap<String, RfLibrary> getLibraries()
		{
			return fLibraries;
		}
		
		public void setLibraries(DVTLinkedHashMap<String, RfLibrary> libraries)
		{
			fLibraries = libraries;
		}
		
		public VlogPreprocessingInfo getPreprocessingTable()
		{
			return fPreprocessingTable;
		}
		
		public void setPreprocessingTable(VlogPreprocessingInfo preprocessingTable)
		{
			fPreprocessingTable = preprocessingTable;
		}
		
		public Map<String, String> getFileToLibraryWildcardMapping()
		{
			return fFileToLibraryWildcardMapping;
		}
		
		public void setFileToLibraryWildcardMapping(Map<String, String> fileToLibraryWildcardMapping)
		{
			fFileToLibraryWildcardMapping = fileToLibraryWildcardMapping;
		}
		
		public Map<String, String> getFileToLibraryExplicitMapping()
		{
			return fFileToLibraryExplicitMapping;
		}
		
		public void setFileToLibraryExplicitMapping(Map<String, String> fileToLibraryExplicitMapping)
		{
			fFileToLibraryExplicitMapping = fileToLibraryExplicitMapping;
		}
		
		public SourceFileToBuildFileMapping getSourceFileToBuildFileMapping()
		{
			return fSourceFileToBuildFileMapping;
		}
		
		public void setSourceFileToBuildFileMapping(SourceFileToBuildFileMapping sourceFileToBuildFileMapping)
		{
			fSourceFileToBuildFileMapping = sourceFileToBuildFileMapping;
		}
	}
	
	/**
	 * Orders RfNamedElement objects by name only; passing other object types to compare throws
	 * ClassCastException.
	 */
	private class RfNamedElementComparator implements Comparator
	{
		public int compareByName(RfNamedElement element1, RfNamedElement element2)
		{
			int compare;
			
			// When either name is null the elements compare as equal, so sorted collections using
			// this comparator may treat such elements as duplicates.
			if(element1.getName() != null && element2.getName() != null)
				compare = element1.getName().compareTo(element2.getName());
			else
				compare = 0;
			
			return compare;
		}
		
		@Override
		public boolean equals(Object obj)
		{
			if(this == obj)
				return true;
			
			return false;
		}
		
		@Override
		public int hashCode()
		{
			return super.hashCode();
		}
		
		@Override
		public int compare(Object o1, Object o2)
		{
			return compareByName((RfNamedElement) o1, (RfNamedElement) o2);
		}
	}
	
	private transient IBuildConfigParserConstants.UsageBeforeDeclarationScope usageBeforeDeclarationScope;
	
	@SuppressWarnings("unused")
	private static transient AtomicInteger instanceCounter = new AtomicInteger(0);
	private static transient AtomicInteger sequenceCounter = new AtomicInteger(0);
	
	private transient ChangedFilesManager changedFilesManager;
	
	private transient boolean dirty;
	
	static class PropertyConfig
	{
		private IRfConfiguration configuration;
		private BuildConfigProperty property;
		
		public PropertyConfig(IRfConfiguration configuration, BuildConfigProperty property)
		{
			this.configuration = configuration;
			this.property = property;
		}
		
		/**
		 * Returns the configuration only when it is an instance of the requested type; a null type
		 * or a mismatch yields null rather than a ClassCastException.
		 */
		@SuppressWarnings("unchecked")
		public <T extends IRfConfiguration> T getConfigurationOfType(Class<T> type)
		{
			if(type == null)
			{
				return null;
			}
			
			return type.isInstance(configuration) ? (T) configuration : null;
		}
		
		public BuildConfigProperty getProperty()
		{
			return property;
		}
	}
	
	abstract static class LibraryWorker
	{
		abstract void processLibrary(ExecutorService execService, RfLibrary library, Set<String> modules);
		
		/**
		 * Runs processLibrary asynchronously on the given executor and passes the same executor
		 * along, so processLibrary can submit further work to it.
		 */
		public void execute(ExecutorService execService, RfLibrary library, Set<String> modules)
		{
			execService.execute(() -> processLibrary(execService, library, modules));
		}
		
	}
	
	private static class CheckCustomPragmasHelper
	{
		private VlogFileInstance fileInstance;
		private List<CustomPragmaUsage> usages = new ArrayList<>();
		
		public CheckCustomPragmasHelper()
		{
		}
	}

	private static class BuildScope
	{
		private transient Deque<RfNamedElement> elementStack;
	
		private transient RfLibrary library;
		/**
		 * Each pushIndex opens a new counting level starting at 0, and the top level is the one
		 * incremented and read.
		 */
		private IntStack indexStack = new IntArrayList();
		
		public BuildScope()
		{
			elementStack = new ArrayDeque<>();
			indexStack = new IntArrayList();
		}
	
		public RfNamedElement getCurrent()
		{
			// When no element has been pushed, the library itself acts as the current scope, so
			// callers see a non-null scope after setLibrary even with an empty element stack.
			return isEmpty() ? library : elementStack.peek();
		}
	
		public void setLibrary(RfLibrary library)
		{
			this.library = library;
		}
	
		public RfLibrary getLibrary()
		{
			return library;
		}
		
		public void pushIndex()
		{
			indexStack.push(0);
		}
		
		/**
		 * Popping an empty index stack is ignored rather than thrown, so unbalanced pops are
		 * tolerated.
		 */
		public void popIndex()
		{
			if(indexStack.isEmpty())
			{
				return;
			}
			indexStack.pop();
		}
		
		/**
		 * Bumps the counter on top of the index stack and returns the new value, so the first call
		 * after pushIndex returns 1, the next 2. Returns -1 when no index level was pushed.
		 */
		public int incrementIndex()
		{
			if(indexStack.isEmpty())
			{
				return -1;
			}
			
			// IntStack has no in-place update, so the top is popped and pushed back one higher.
			int index = indexStack.popInt();
			indexStack.push(index + 1);
			
			return index + 1;
		}
		
		/**
		 * Returns 0 right after pushIndex, before any increment, and -1 when no level exists.
		 */
		public int currentIndex()
		{
			if(indexStack.isEmpty())
			{
				return -1;
			}
			
			return indexStack.topInt();
		}
		
		public void push(RfNamedElement element)
		{
			if(elementStack != null)
			{
				elementStack.push(element);
			}
		}
		
		public RfNamedElement peek()
		{
			return !isEmpty() ? elementStack.peek() : null;
		}
		
		public RfNamedElement pop()
		{
	
			return !isEmpty() ? elementStack.pop() : null;
		}
		
		/**
		 * Only the element stack and library are reset here; the index stack keeps whatever levels
		 * it holds.
		 */
		public void clear()
		{
			elementStack.clear();
			library = null;
		}
		
		/**
		 * A library as main element only sets the library and leaves the stack empty; any other
		 * element is pushed and its enclosing library becomes the fallback scope.
		 */
		public void reset(RfNamedElement mainElement)
		{
			elementStack.clear();
			if(!(mainElement instanceof RfLibrary))
			{
				elementStack.push(mainElement);
				library = mainElement.getEnclosingLibrary();
			}
			else
			{
				library = (RfLibrary) mainElement;
			}
		}
		
		/**
		 * A null element stack counts as empty, which lets peek, pop and getCurrent run without a
		 * null check.
		 */
		public boolean isEmpty()
		{
			return elementStack == null || elementStack.isEmpty();
		}
	}
}
