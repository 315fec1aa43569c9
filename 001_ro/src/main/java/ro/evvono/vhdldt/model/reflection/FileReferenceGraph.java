package ro.evvono.vhdldt.model.reflection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.QFileCompileInfo;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHidVisitor;
import ro.evvono.vhdldt.parser.VhdlFileInstance;
import ro.evvono.vhdldt.parser.VhdlFileInstancesMap;

/**
 * Dependency graph between project files, built lazily from the project model. An edge from file A
 * to file B means A references something declared in B, so B must be compiled before A. Explicit
 * edges come from references and imports. Implicit edges come from component bindings and live in
 * separate maps, so each query can choose whether to use them.
 */
public class FileReferenceGraph {

	/**
	 * maps from a file to a set of files that depend on that file
	 */
	private Map<ParserPath, Set<ParserPath>> dependentFiles;

	/**
	 * maps from a file to a set of files that that file depends on
	 */
	private Map<ParserPath, Set<ParserPath>> dependencyFiles;

	/**
	 * maps from a file to a set of files that depend on that file (based on implicit bindings)
	 */
	private Map<ParserPath, Set<ParserPath>> implicitDependents;

	/**
	 * maps from a file to a set of files that that file depends on (based on implicit bindings)
	 */
	private Map<ParserPath, Set<ParserPath>> implicitDependencies;

	/**
	 * maps from a file to its number of dependencies indexed by ParserPath
	 */
	private Map<ParserPath, Integer> dependencyCounts;

	private Set<ParserPath> compiledFiles;

	private RfProject project;
	
	/**
	 * Set by initialize and setDirty(true). Cleared only after buildGraph has visited the whole
	 * project.
	 */
	private boolean dirty;
	/**
	 * Records the implicit-edge setting used by the last build. It is updated only when a build
	 * actually runs.
	 */
	private boolean includeImplicit;

	
	private class FileReferenceHidVisitor extends RfHidVisitor {

		/**
		 * Always returns true, so the visit continues over every hid object.
		 */
		public boolean processHid(RfHid a_hidObject) {
			// check that at least initialize was called
			if (implicitDependents == null)
				return true;

			IRfNamedElement referenceElement = a_hidObject.getElement();
			// only non-predefined RfNamedElements are tracked; a library is no design unit, so it adds no edge
			if (referenceElement instanceof RfNamedElement == false || referenceElement instanceof RfLibrary || referenceElement.isPredefined())
				return true;

			// check if we have declaration and declaration file path
			IRfDefElement referenceElementDeclaration = referenceElement.getDeclaration();
			if (referenceElementDeclaration == null || referenceElementDeclaration.getParserPath() == null)
				return true;

			addReference(parserPath, referenceElementDeclaration.getParserPath());
			return true;
		}

		@Override
		public boolean visit(RfHid a_hidObject) {
			return processHid(a_hidObject);
		}

	}

	/**
	 * With a null project the constructor returns early and leaves every map, and the project,
	 * null.
	 */
	public FileReferenceGraph(RfProject project) {
		if (project == null)
			return;

		this.project = project;
		// Starts with empty maps and marks the graph dirty, so the first getQFileCompileInfos call
		// builds it.
		initialize(false, false);
	}

	/**
	 * Initializes an empty graph.
	 */
	private void initialize(boolean build, boolean includeImplicitDeps) {
		this.dirty = true;
		this.compiledFiles = project.getCompiledFilesSet();
		this.dependencyCounts = new LinkedHashMap<ParserPath, Integer>();
		this.dependencyFiles = new LinkedHashMap<ParserPath, Set<ParserPath>>();
		this.dependentFiles = new LinkedHashMap<ParserPath, Set<ParserPath>>();
		this.implicitDependencies = new LinkedHashMap<ParserPath, Set<ParserPath>>();
		this.implicitDependents = new LinkedHashMap<ParserPath, Set<ParserPath>>();
		if (build) {
			// The flag is stored after the build, so a failed build leaves the previous setting in
			// place.
			buildGraph(includeImplicitDeps);
			this.includeImplicit = includeImplicitDeps;
		}
	}

	/**
	 * Constructs a compilation graph for all files in the current project.
	 */
	private void buildGraph(boolean includeImplicitDeps) {
		if (project == null)
			return;

		// Hid references are collected first, then imports and associated types from named
		// elements. Both passes add edges to the same maps.
		project.visitHidObject(project, new FileReferenceHidVisitor());
		project.visitNamedElements(project, new FileReferenceElementVisitor(includeImplicitDeps));
		dirty = false;
	}

	/**
	 * Returns a list containing objects modeling all files that should be specified in the compile command, in order to
	 * compile a project ensuring all files are correctly compiled.
	 *
	 * @param target - if <code>null</code>, the list will include objects modeling all project file instances that
	 *            qualify for compilation. If not <code>null</code>, the list will include objects modeling only the
	 *            file instances that qualify for compiling the specified file.
	 * @param transitive - <code>true</code> for a transitive closure of dependencies on the specified target file,
	 *            <code>false</code> for a direct dependencies closure
	 * @param includeImplicit - include also files related through implicit component bindings
	 *
	 * @return if the entire project is included, the list of compiled files in topological order. Otherwise, the
	 *         specified target file, preceded by the direct or indirect files it depends on, if transitive is
	 *         <code>true</code>, or together with just the direct files it depends on, if <code>transitive</code> is
	 *         <code>false</code>.
	 */
	public List<QFileCompileInfo> getQFileCompileInfos(ParserPath target, boolean transitive, boolean includeImplicit) {
		// The XOR is true when the caller asks for a different implicit-edge setting than the last
		// build used. That triggers a full rebuild rather than reuse, since the counts were built
		// for the other setting.
		if (dirty || (this.includeImplicit ^ includeImplicit))
			initialize(true, includeImplicit);

		// A null target means the whole compiled-files set, in topological order.
		if (target == null) {
			return toCompileInfos(getOrderedCompiledFiles(includeImplicit));
		}

		// search the files target depends on and then sort topological the subgraph
		Set<ParserPath> endPoints = new HashSet<ParserPath>();
		endPoints.add(target);

		Set<ParserPath> prerequisites = dependencyFiles.get(target);
		if(includeImplicit) {
			Set<ParserPath> implicitPrerequisites = implicitDependencies.get(target);
			if(implicitPrerequisites != null)
				if(prerequisites == null)
					prerequisites = implicitPrerequisites;
				else
					prerequisites.addAll(implicitPrerequisites);
		}
		
		// The target has no recorded dependencies, so the result is just the target, provided its
		// count is zero.
		if (prerequisites == null)
			return toCompileInfos(topologicalOrder(endPoints, includeImplicit));

		// The non-transitive result is the direct prerequisites plus the target, taken in set
		// order rather than sorted.
		if (!transitive) {
			prerequisites.add(target);
			return toCompileInfos(prerequisites);
		}

		// BFS
		Queue<ParserPath> queue = new LinkedList<ParserPath>(prerequisites);
		while (!queue.isEmpty()) {
			ParserPath currentFile = queue.poll();
			endPoints.add(currentFile);
			Set<ParserPath> adjacent = dependencyFiles.get(currentFile);
			if(includeImplicit) {
				Set<ParserPath> implicitDependencies = this.implicitDependencies.get(currentFile);
				if(implicitDependencies != null) {
					if(adjacent == null)
						adjacent = implicitDependencies;
					else
						adjacent.addAll(implicitDependencies);
				}
			}

			if (adjacent == null)
				continue;

			for (ParserPath adjacentFilePath : adjacent) {
				if (!endPoints.contains(adjacentFilePath))
					queue.add(adjacentFilePath);
			}
		}

		// The collected subgraph is sorted so that every file follows the files it depends on.
		return toCompileInfos(topologicalOrder(endPoints, includeImplicit));
	}

	/**
	 * Returns the compiled files of the project in topological order.
	 *
	 * @param includeImplicit - create a topological order that considers also files related through implicit
	 *            component bindings
	 *
	 * @return the topological order for the design file compilation.
	 */
	private List<ParserPath> getOrderedCompiledFiles(boolean includeImplicit) {
		return topologicalOrder(compiledFiles, includeImplicit);
	}

	/**
	 * Sorts the compilation graph topologically and extracts the subgraph delimited by <code>endPoints</code>, using
	 * Kahn's algorithm.
	 *
	 * @param endPoints - the desired subgraph leaf nodes.
	 * @param includeImplicit - create a topological order that considers also files related through implicit
	 *            component bindings
	 *
	 * @return a {@link List} having as elements {@link ParserPath} that contains the file paths for the design files
	 *         in an order in which no file comes before a file it depends on; if the graph has cycles, the end points
	 *         in no particular order; <code>null</code> if there are no end points.
	 */
	private List<ParserPath> topologicalOrder(Set<ParserPath> endPoints, boolean includeImplicit) {
		// Returns null if no end points are given or no edge map exists.
		if (endPoints == null || dependentFiles == null)
			return null;

		// edge removal
		Map<ParserPath, Integer> counts = new HashMap<ParserPath, Integer>(dependencyCounts);
		if(includeImplicit) {
			for (Map.Entry<ParserPath, Set<ParserPath>> entry : implicitDependencies.entrySet()) {
				// A file reached by both an explicit and an implicit edge counts once, as the
				// neighbor union below decrements it once.
				Set<ParserPath> allDependencies = new HashSet<ParserPath>(entry.getValue());
				Set<ParserPath> explicitDependencies = dependencyFiles.get(entry.getKey());
				if (explicitDependencies != null)
					allDependencies.addAll(explicitDependencies);
				counts.put(entry.getKey(), allDependencies.size());
			}
		}
		
		int visitedNodesCount = 0;

		// build independent nodes queue
		Queue<ParserPath> queue = new LinkedList<ParserPath>();
		for (ParserPath endPoint : endPoints) {
			// The file is not dependent from anybody else therefore it has no dependencies.
			if ((counts.get(endPoint) == null) || counts.get(endPoint).intValue() == 0)
				queue.add(endPoint);
		}

		// topological sort construction
		List<ParserPath> orderedCompiledFiles = new ArrayList<ParserPath>();
		while (!queue.isEmpty()) {
			ParserPath currentFile = queue.poll();
			// Files outside endPoints are still walked so that their dependents' counts drop, but
			// only end points are emitted. For example, with A depending on B, B on C, and end
			// points {A, C}, the output is C then A, and B is passed through silently.
			if (endPoints.contains(currentFile)) {
				orderedCompiledFiles.add(currentFile);
				visitedNodesCount++;
			}

			// find neighbors and remove the edge
			Set<ParserPath> neighbors = dependentFiles.get(currentFile);
			if(includeImplicit) {
				Set<ParserPath> implicitDepenents = implicitDependents.get(currentFile);
				if(implicitDepenents != null)
					if(neighbors == null)
						neighbors = implicitDepenents;
					else
						neighbors.addAll(implicitDepenents);
			}
			if (neighbors == null)
				continue;

			for (ParserPath neighbor : neighbors) {
				Integer value = counts.get(neighbor);
				// A neighbor with no count is queued at once without decrementing.
				if (value == null) {
					queue.add(neighbor);
					continue;
				}
				counts.put(neighbor, --value);
				if (value == 0)
					queue.add(neighbor);
			}
		}

		// the edge case when we have cycles.
		if (visitedNodesCount != endPoints.size())
			return new ArrayList<ParserPath>(endPoints);

		return orderedCompiledFiles;
	}

	/**
	 * Maps paths to compile infos in the same order as the input. Returns null if the project, the
	 * instance map, or any file's instances are missing.
	 */
	private List<QFileCompileInfo> toCompileInfos(Collection<ParserPath> files) {
		if (files == null || project == null)
			return null;

		VhdlFileInstancesMap fileInstancesMap = project.getFileInstancesMap();
		if (fileInstancesMap == null)
			return null;

		List<QFileCompileInfo> compileInfos = new ArrayList<QFileCompileInfo>();
		for (ParserPath file : files) {
			List<VhdlFileInstance> fileInstances = fileInstancesMap.getFileInstances(file);
			// One file without instances makes the whole result null, not just a shorter list.
			if (fileInstances == null || fileInstances.isEmpty())
				return null;

			// Only the first instance's library and syntax are used, even when a file has several
			// instances.
			VhdlFileInstance firstVhdlFileInstance = fileInstances.iterator().next();
			compileInfos.add(new QFileCompileInfo(file, firstVhdlFileInstance.getLibraryScopeName(),
					firstVhdlFileInstance.getLanguageSyntax()));
		}
		return compileInfos;
	}

	/**
	 * Add an implicit edge between two nodes represented by <code>dependencyPath</code> and <code>dependentPath</code>
	 * 
	 * @param dependencyPath - the referencing file, the one that depends upon the other file
	 * @param dependentPath - the referenced file, the one that the other file depends upon
	 */
	private void addImplicitReference(ParserPath dependencyPath, ParserPath dependentPath) {
		// Self-edges are dropped by comparing the path field, so a file never depends on itself.
		if (dependencyPath.path.equals(dependentPath.path))
			return;

		if (implicitDependents == null)
			implicitDependents = new HashMap<ParserPath, Set<ParserPath>>();

		if (implicitDependencies == null)
			implicitDependencies = new HashMap<ParserPath, Set<ParserPath>>();

		Set<ParserPath> outEdges = implicitDependents.get(dependentPath);
		if (outEdges == null) {
			outEdges = new HashSet<ParserPath>();
			implicitDependents.put(dependentPath, outEdges);
		}

		// An edge that already exists is skipped, so the count below counts distinct implicit
		// dependencies only.
		if (outEdges.contains(dependencyPath))
			return;

		outEdges.add(dependencyPath);
		Set<ParserPath> inEdges = implicitDependencies.get(dependencyPath);
		if (inEdges == null) {
			inEdges = new HashSet<ParserPath>();
			implicitDependencies.put(dependencyPath, inEdges);
		}

		if (!inEdges.contains(dependentPath))
			inEdges.add(dependentPath);
	}
	
	/**
	 * Add an edge between two nodes represented by <code>dependencyPath</code> and <code>dependentPath</code>
	 * 
	 * @param dependencyPath - the referencing file, the one that depends upon the other file
	 * @param dependentPath - the referenced file, the one that the other file depends upon
	 */
	private void addReference(ParserPath dependencyPath, ParserPath dependentPath) {
		// Self-edges are dropped by comparing the path field.
		if (dependencyPath.path.equals(dependentPath.path))
			return;

		if (dependentFiles == null)
			dependentFiles = new HashMap<ParserPath, Set<ParserPath>>();

		if (dependencyFiles == null)
			dependencyFiles = new HashMap<ParserPath, Set<ParserPath>>();

		Set<ParserPath> outEdges = dependentFiles.get(dependentPath);
		if (outEdges == null) {
			outEdges = new HashSet<ParserPath>();
			dependentFiles.put(dependentPath, outEdges);
		}

		// An edge that already exists is skipped, so each dependency is counted once. For example,
		// two imports from the same file add one to the count, not two.
		if (outEdges.contains(dependencyPath))
			return;

		outEdges.add(dependencyPath);
		Set<ParserPath> inEdges = dependencyFiles.get(dependencyPath);
		if (inEdges == null) {
			inEdges = new HashSet<ParserPath>();
			dependencyFiles.put(dependencyPath, inEdges);
		}

		if (!inEdges.contains(dependentPath))
			inEdges.add(dependentPath);
		
		// dependencyCounts holds, per file, how many distinct files it depends on. A file with no
		// entry has none.
		if(!dependencyCounts.containsKey(dependencyPath))
			dependencyCounts.put(dependencyPath, 1);
		else
			dependencyCounts.put(dependencyPath, dependencyCounts.get(dependencyPath)+1);
	}

	/**
	 * Adds edges for imports, for associated types and, when enabled, for component bindings of
	 * instances.
	 */
	private class FileReferenceElementVisitor implements IRfNamedElementVisitor {
		
		public boolean resolveBindings;
		
		public FileReferenceElementVisitor(boolean resolveBindings) {
			this.resolveBindings = resolveBindings;
		}
		
		/**
		 * Both explicit and wildcard use clauses add an edge from the element's declaring file to
		 * each imported element's declaring file. Predefined imports are skipped.
		 */
		private void collectImports(RfNamedElement rfNamedElement) {
			// if rfNamedElement has no import information then no need to collect imports for it
			if (rfNamedElement == null || rfNamedElement.getDeclaration() == null
					|| rfNamedElement.getDeclaration().getParserPath() == null)
				return;

			ParserPath rfNamedElParserPath = rfNamedElement.getDeclaration().getParserPath();

			List<ImportInfo> imports = new ArrayList<>();
			List<ImportInfo> wilcardImports = rfNamedElement.getWildcardUse();
			List<ImportInfo> explicitImports = rfNamedElement.getExplicitUse();
			if (explicitImports != null)
				imports.addAll(explicitImports);
			if (wilcardImports != null)
				imports.addAll(wilcardImports);

			for (ImportInfo importedElem : imports) {
				IRfNamedElement defElement = importedElem.getElement();
				if (defElement instanceof RfNamedElement == false || defElement.isPredefined()
						|| defElement.getDeclaration() == null
						|| defElement.getDeclaration().getParserPath() == null)
					continue;
				addReference(rfNamedElParserPath, defElement.getDeclaration().getParserPath());
			}
		}

		@Override
		public boolean visit(RfNamedElement rfNamedElement) {
			// collect library imports
			collectImports(rfNamedElement);

			// Only elements that have an associated type add a further edge: from the element's
			// declaring file to the type's declaring file.
			if (rfNamedElement instanceof IRfAssociatedType == false)
				return true;

			RfDefElement declaration = rfNamedElement.getDeclaration();
			if (rfNamedElement.isPredefined() || declaration == null)
				return true;

			ParserPath path = declaration.getParserPath();
			if (path == null)
				return true;

			IRfNamedElement hostType = ((IRfAssociatedType) rfNamedElement).getAssociatedType();
			if (hostType instanceof RfNamedElement == false || hostType.isPredefined())
				return true;

			IRfDefElement declarationX = hostType.getDeclaration();
			if (declarationX != null && declarationX.getParserPath() != null)
				addReference(path, declarationX.getParserPath());

			// Component bindings are resolved only when implicit edges were requested for this
			// build.
			if(!resolveBindings)
				return true;
			// check if the hostType has associated elements; if it has, those elements need to be added
			// to graph as they are implicitly referenced; this is needed for VHDL instances
			if (rfNamedElement instanceof RfInstance && DesignUtils.isVHDLComponent(hostType)) {
				// The binding is computed against the component host type. Only a named-element
				// result with a declaration path adds an implicit edge.
				IRfDesignElement _binding = ((RfInstance) rfNamedElement).computeComponentBinding((IRfDesignElement) hostType);
				if(_binding instanceof RfNamedElement == false)
					return true;
				
				IRfDefElement bindingDeclX = ((RfNamedElement) _binding).getDeclaration();
				if (bindingDeclX != null && bindingDeclX.getParserPath() != null)
					addImplicitReference(path, bindingDeclX.getParserPath());
			}

			return true;
		}

	}

	/**
	 * @param dirty the dirty to set
	 */
	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

}
