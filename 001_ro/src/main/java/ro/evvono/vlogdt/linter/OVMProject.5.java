package ro.evvono.vlogdt.linter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfChecker;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfClockingBlock;
import ro.evvono.vlogdt.model.reflection.RfConfiguration;
import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfModport;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfPrimitive;
import ro.evvono.vlogdt.model.reflection.RfProgram;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfPropertySequence;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;
import ro.evvono.vlogdt.parser.VlogFileInstance;
import ro.evvono.vlogdt.parser.VlogPreprocessingInfo;

public class OVMProject {
	public RfClass fOvmSequencer;
	public Map<String, RfClass> fEnvs;
	public Map<String, RfClass> fAgents;
	public Map<String, RfClass> fMonitors;
	/**
	 * Driver classes, keyed by full name
	 */
	public Map<String, RfClass> fDrivers;
	/**
	 * Sequencer classes, keyed by full name
	 */
	public Map<String, RfClass> fSequencers;
	/**
	 * Sequence classes, keyed by full name
	 */
	public Map<String, RfClass> fSequences;
	/**
	 * Sequence item classes, keyed by full name
	 */
	public Map<String, RfClass> fSequenceItems;

	private RfProject fRfProject;
	private NullProtectedList<RfNamedElement> fAllFunctionCallContainers;

	private NullProtectedList<RfNamedElement> fAllAssertsExpects;
	private NullProtectedList<RfNamedElement> fAllInterfaces;
	private NullProtectedList<RfNamedElement> fAllTypes;
	private NullProtectedList<RfNamedElement> fAllTypedefs;
	private NullProtectedList<RfNamedElement> fAllModules;
	private NullProtectedList<RfNamedElement> fAllConstraints;
	private NullProtectedList<RfNamedElement> fAllClockingBlocks;
	private NullProtectedList<RfNamedElement> fAllModports;
	private NullProtectedList<RfNamedElement> fAllInstances;
	private NullProtectedList<RfNamedElement> fAllCheckers;
	private NullProtectedList<RfNamedElement> fAllConfigurations;
	private NullProtectedList<RfNamedElement> fAllPrimitives;
	private NullProtectedList<RfNamedElement> fAllPrograms;
	private NullProtectedList<RfNamedElement> fAllProperties;
	private NullProtectedList<RfNamedElement> fAllSequences;
	/**
	 * Cached set of function call containers that are not in the OVM library
	 */
	private Set<RfNamedElement> fAllNonXVMFunctionCallContainers;
	/**
	 * Files that include sequence files, mapped to the sequence files they include.
	 */
	private HashMap<ParserPath, HashSet<ParserPath>> fAllSequenceListFilesAndImportedSequences;
	/**
	 * Imported files whose name ends with _seq_list.sv
	 */
	private HashSet<ParserPath> fAllSequenceListFilesByName;
	/**
	 * The result of the getAllImportedFiles will be stored here.
	 */
	private HashSet<ParserPath> fAllImportedFiles;

	private NullProtectedList<RfStruct> fAllStructs;
	/**
	 * The list with all packages in the project.
	 */
	private Collection<RfPackage> fAllPackages;
	/**
	 * The kind of the library
	 */
	private int fLibraryKind = 2;
	/**
	 * The sequencer base class
	 */
	private RfClass fSequencerClass;
	/**
	 * The sequence base class
	 */
	private RfClass fSequenceClass;

	private Map<RfClass, Set<RfClass>> fXVMSubclasses;

	/**
	 * Each getAll* getter follows one pattern. The filtered list is built once and cached. When
	 * there is no project, a fresh empty list is returned without caching, so callers may get a
	 * different instance each time.
	 */
	public NullProtectedList<RfNamedElement> getAllFunctionCallContainers() {
		if (fAllFunctionCallContainers != null)
			return fAllFunctionCallContainers;
		if (fRfProject == null) {
			return new NullProtectedList<RfNamedElement>();
		}

		RfNamedElement[] allFunctionCallContainers = fRfProject
				.getAllFunctionCallContainers();
		fAllFunctionCallContainers = new NullProtectedList<RfNamedElement>();
		for (RfNamedElement elm : allFunctionCallContainers) {
			if (!elm.isPredefined())
				fAllFunctionCallContainers.add(elm);
		}
		return fAllFunctionCallContainers;
	}

	/**
	 * Returns the non-predefined function call containers that are neither in
	 * an OVM file nor inside an OVM element. The result is cached.
	 * 
	 * @return Set of RfNamedElement
	 */
	public Set<RfNamedElement> getAllNonXVMFunctionCallContainers() {
		// The cache is only set when a project exists. With no project, a fresh empty set is
		// returned each time and nothing is cached, so a project set later is still picked up.
		if (fAllNonXVMFunctionCallContainers != null)
			return fAllNonXVMFunctionCallContainers;
		if (fRfProject == null) {
			return new LinkedHashSet<RfNamedElement>();
		}

		RfNamedElement[] allFunctionCallContainers = fRfProject
				.getAllFunctionCallContainers();
		fAllNonXVMFunctionCallContainers = new LinkedHashSet<RfNamedElement>();
		for (RfNamedElement elm : allFunctionCallContainers) {
			if (elm.isPredefined())
				continue;
			// An element with no file skips the file-name test and is judged only by its closest
			// type container.
			if (elm.getFile() != null
					&& isOVMFile(elm.getFile().getName()))
				continue;
			RfNamedElement container = elm.getClosestTypeContainer();
			if (isOVMElement(container))
				continue;
			fAllNonXVMFunctionCallContainers.add(elm);
		}
		return fAllNonXVMFunctionCallContainers;
	}

	public NullProtectedList<RfNamedElement> getAllAssertsExpects() {
		if (fAllAssertsExpects != null)
			return fAllAssertsExpects;

		// Built from getAllNonXVMFunctionCallContainers, so asserts in predefined or OVM code are
		// never included. If the project is missing, the empty result is cached permanently here.
		fAllAssertsExpects = new NullProtectedList<RfNamedElement>();
		for (RfNamedElement elm : getAllNonXVMFunctionCallContainers()) {
			// The empty prefix and the arguments 2 and 1 are passed as they stand to the model
			// query.
			fAllAssertsExpects.addAll(elm.getAssertsExpectsWithPrefix("",
					2, 1));
		}
		return fAllAssertsExpects;
	}

	public NullProtectedList<RfStruct> getAllStructs() {
		if (fAllStructs != null)
			return fAllStructs;
		if (fRfProject == null) {
			return new NullProtectedList<RfStruct>();
		}

		fAllStructs = new NullProtectedList<RfStruct>();
		// The visitor always returns true, so traversal continues into every element, including
		// children of rejected ones.
		fRfProject.accept(namedElement -> {
			if (namedElement instanceof RfStruct) {
				RfStruct struct = (RfStruct) namedElement;
				if (!struct.isStruct()
						|| struct.isPredefined())
					return true;
				// Unlike getAllInterfaces and the others, structs are filtered by file name only.
				// A struct without a file would throw here.
				if (isOVMFile(struct.getFile().getName()))
					return true;
				fAllStructs.add(struct);
			}
			return true;
		});
		return fAllStructs;
	}

	public NullProtectedList<RfNamedElement> getAllInterfaces() {
		if (fAllInterfaces != null)
			return fAllInterfaces;
		if (fRfProject == null) {
			return new NullProtectedList<RfNamedElement>();
		}

		fAllInterfaces = new NullProtectedList<RfNamedElement>();
		for (RfInterface elm : fRfProject.getAllInterfaces()) {
			if (!isOVMElement(elm))
				fAllInterfaces.add(elm);
		}
		return fAllInterfaces;
	}

	public Collection<RfPackage> getAllPackages() {
		if (fAllPackages != null)
			return fAllPackages;

		if (fRfProject == null) {
			return new ArrayList<RfPackage>();
		}

		fAllPackages = new ArrayList<RfPackage>();
		for (RfPackage elm : fRfProject.getAllPackages(false)) {
			if (!isOVMElement(elm))
				fAllPackages.add(elm);
		}

		return fAllPackages;
	}

	public NullProtectedList<RfNamedElement> getAllTypes() {
		if (fAllTypes != null)
			return fAllTypes;
		if (fRfProject == null) {
			return new NullProtectedList<RfNamedElement>();
		}

		fAllTypes = new NullProtectedList<RfNamedElement>();
		for (RfNamedElement elm : fRfProject.getAllTypes(false, true)) {
			if (!isOVMElement(elm))
				fAllTypes.add(elm);
		}
		return fAllTypes;
	}

	public NullProtectedList<RfNamedElement> getAllTypedefs() {
		if (fAllTypedefs != null)
			return fAllTypedefs;
		if (fRfProject == null) {
			return new NullProtectedList<RfNamedElement>();
		}

		fAllTypedefs = new NullProtectedList<RfNamedElement>();
		for (RfNamedElement elm : fRfProject.getAllTypedefs(true)) {
			// Typedef results may contain nulls, which are skipped before isOVMElement sees them.
			if (elm == null)
				continue;
			if (!isOVMElement(elm))
				fAllTypedefs.add(elm);
		}
		return fAllTypedefs;
	}

	public NullProtectedList<RfNamedElement> getAllModules() {
		if (fAllModules != null)
			return fAllModules;
		if (fRfProject == null) {
			return new NullProtectedList<RfNamedElement>();
		}

		fAllModules = new NullProtectedList<RfNamedElement>();
		for (RfModule elm : fRfProject.getAllModules()) {
			if (!isOVMElement(elm))
				fAllModules.add(elm);
		}
		return fAllModules;
	}

	public NullProtectedList<RfNamedElement> getAllConstraints() {
		if (fAllConstraints != null)
			return fAllConstraints;
		if (fRfProject == null) {
			return new NullProtectedList<RfNamedElement>();
		}

		fAllConstraints = new NullProtectedList<RfNamedElement>();
		for (RfConstraint elm : fRfProject.getAllConstraints()) {
			if (!isOVMElement(elm))
				fAllConstraints.add(elm);
		}
		return fAllConstraints;
	}

	public NullProtectedList<RfNamedElement> getAllClockingBlocks() {
		if (fAllClockingBlocks != null)
			return fAllClockingBlocks;
		if (fRfProject == null) {
			return new NullProtectedList<RfNamedElement>();
		}

		fAllClockingBlocks = new NullProtectedList<RfNamedElement>();
		for (RfClockingBlock elm : fRfProject.getAllClockingBlocks()) {
			if (!isOVMElement(elm))
				fAllClockingBlocks.add(elm);
		}
		return fAllClockingBlocks;
	}

	public NullProtectedList<RfNamedElement> getAllModports() {
		if (fAllModports != null)
			return fAllModports;
		if (fRfProject == null) {
			return new NullProtectedList<RfNamedElement>();
		}

		fAllModports = new NullProtectedList<RfNamedElement>();
		for (RfModport elm : fRfProject.getAllModports()) {
			if (!isOVMElement(elm))
				fAllModports.add(elm);
		}
		return fAllModports;
	}

	public NullProtectedList<RfNamedElement> getAllInstances() {
		if (fAllInstances != null)
			return fAllInstances;
		if (fRfProject == null) {
			return new NullProtectedList<RfNamedElement>();
		}

		fAllInstances = new NullProtectedList<RfNamedElement>();
		// Instances are gathered from inside non-OVM modules and interfaces only, then filtered
		// again. An OVM instance placed inside a user module is therefore still excluded.
		NullProtectedList<RfNamedElement> allModulesAndInterfaces = new NullProtectedList<RfNamedElement>();
		allModulesAndInterfaces.addAll(getAllModules());
		allModulesAndInterfaces.addAll(getAllInterfaces());
		for (RfNamedElement modIntf : allModulesAndInterfaces) {
			if (!(modIntf instanceof IRfDesignElement))
				continue;
			Collection<IRfInstanceElement> instances = new ArrayList<>();
			// Passing false keeps the walk to what the shown call allows. Generate-block instances
			// are included, as the name states.
			DesignUtils.getInstancesIncludingGenerate(instances, (IRfDesignElement) modIntf, false);
			for (IRfInstanceElement instance : instances) {
				// Assumes every IRfInstanceElement is also an RfNamedElement. Otherwise the cast
				// throws.
				if (!isOVMElement((RfNamedElement) instance))
					fAllInstances.add((RfNamedElement) instance);
			}

		}
		return fAllInstances;
	}

	public NullProtectedList<RfNamedElement> getAllCheckers() {
		if (fAllCheckers != null)
			return fAllCheckers;
		if (fRfProject == null) {
			return new NullProtectedList<RfNamedElement>();
		}

		fAllCheckers = new NullProtectedList<RfNamedElement>();
		for (RfChecker elm : fRfProject.getAllCheckers()) {
			if (!isOVMElement(elm))
				fAllCheckers.add(elm);
		}
		return fAllCheckers;
	}

	public NullProtectedList<RfNamedElement> getAllConfigurations() {
		if (fAllConfigurations != null)
			return fAllConfigurations;
		if (fRfProject == null) {
			return new NullProtectedList<RfNamedElement>();
		}

		fAllConfigurations = new NullProtectedList<RfNamedElement>();
		for (RfConfiguration elm : fRfProject.getAllConfigurations()) {
			if (!isOVMElement(elm))
				fAllConfigurations.add(elm);
		}
		return fAllConfigurations;
	}

	public NullProtectedList<RfNamedElement> getAllPrimitives() {
		if (fAllPrimitives != null)
			return fAllPrimitives;
		if (fRfProject == null) {
			return new NullProtectedList<RfNamedElement>();
		}

		fAllPrimitives = new NullProtectedList<RfNamedElement>();
		for (RfPrimitive elm : fRfProject.getAllPrimitives()) {
			if (!isOVMElement(elm))
				fAllPrimitives.add(elm);
		}
		return fAllPrimitives;
	}

	public NullProtectedList<RfNamedElement> getAllPrograms() {
		if (fAllPrograms != null)
			return fAllPrograms;
		if (fRfProject == null) {
			return new NullProtectedList<RfNamedElement>();
		}

		fAllPrograms = new NullProtectedList<RfNamedElement>();
		for (RfProgram elm : fRfProject.getAllPrograms()) {
			if (!isOVMElement(elm))
				fAllPrograms.add(elm);
		}
		return fAllPrograms;
	}

	public NullProtectedList<RfNamedElement> getAllProperties() {
		if (fAllProperties != null)
			return fAllProperties;
		if (fRfProject == null) {
			return new NullProtectedList<RfNamedElement>();
		}

		fAllProperties = new NullProtectedList<RfNamedElement>();
		for (RfPropertySequence elm : fRfProject.getAllProperties()) {
			if (!isOVMElement(elm))
				fAllProperties.add(elm);
		}
		return fAllProperties;
	}

	public NullProtectedList<RfNamedElement> getAllSequences() {
		if (fAllSequences != null)
			return fAllSequences;
		if (fRfProject == null) {
			return new NullProtectedList<RfNamedElement>();
		}

		fAllSequences = new NullProtectedList<RfNamedElement>();
		for (RfPropertySequence elm : fRfProject.getAllSequences()) {
			if (!isOVMElement(elm))
				fAllSequences.add(elm);
		}
		return fAllSequences;
	}

	public boolean isEnv(RfClass rfClass) {
		if (rfClass == null)
			return false;
		// fEnvs and the other role maps must be filled before these checks run. A null map throws
		// rather than answering false.
		return fEnvs.containsKey(rfClass.getFullName());
	}

	public boolean isAgent(RfClass rfClass) {
		if (rfClass == null)
			return false;
		return fAgents.containsKey(rfClass.getFullName());
	}

	public boolean isMonitor(RfClass rfClass) {
		if (rfClass == null)
			return false;
		return fMonitors.containsKey(rfClass.getFullName());
	}

	public boolean isDriver(RfClass rfClass) {
		if (rfClass == null)
			return false;
		return fDrivers.containsKey(rfClass.getFullName());
	}

	public boolean isDriverSequencer(RfClass rfClass) {
		if (rfClass == null)
			return false;
		return getDriverSequencers().containsKey(rfClass.getFullName());
	}

	public boolean isSequenceOrTheSequenceBaseClass(RfClass rfClass) {
		if (rfClass == null)
			return false;
		// Also true for the base sequence class itself, matched by checkEquals rather than by its
		// name in the map.
		if (!fSequences.containsKey(rfClass.getFullName()) && !rfClass.checkEquals(fSequenceClass))
			return false;
		return true;
	}

	public boolean isSequencer(RfClass rfClass) {
		if (rfClass == null)
			return false;
		return fSequencers.containsKey(rfClass.getFullName());
	}

	public boolean isSequencerOrTheSequencerBaseClass(RfClass rfClass) {
		if (rfClass == null)
			return false;
		if (!fSequencers.containsKey(rfClass.getFullName()) && !rfClass.checkEquals(fSequencerClass))
			return false;
		return true;
	}

	public boolean isSequencerOrTheOVMSequencer(RfClass rfClass) {
		if (rfClass == null)
			return false;
		// Differs from isSequencerOrTheSequencerBaseClass only in the fallback class:
		// fOvmSequencer here, fSequencerClass there.
		if ((!fSequencers.containsKey(rfClass.getFullName()) && !rfClass.checkEquals(fOvmSequencer)))
			return false;
		return true;
	}

	public boolean isSequenceItem(RfClass rfClass) {
		if (rfClass == null)
			return false;
		// Falls back to a subclass test against the library's _sequence_item class. The class name
		// is prefixed according to fLibraryKind, so classes not yet in the map still count.
		if (!fSequenceItems.containsKey(rfClass.getFullName()) && !rfClass.isSubClass(
				OVMUtils.prependLibraryPrefixTo(fLibraryKind, "_sequence_item"), true))
			return false;
		return true;
	}

	/**
	 * Returns a HashMap whose keys are the files that include sequence files
	 * and whose values are the paths of the sequence files they include.
	 * 
	 * @return the cached map
	 */
	public HashMap<ParserPath, HashSet<ParserPath>> getAllSequenceListFilesAndImportedSequences() {
		// Built once on the first call from the current contents of fSequences. Sequences
		// registered afterwards are not reflected.
		if (fAllSequenceListFilesAndImportedSequences != null)
			return fAllSequenceListFilesAndImportedSequences;
		fAllSequenceListFilesAndImportedSequences = new HashMap<>();

		// Unlike the list getters, this has no fRfProject null guard and throws if the project is
		// not set.
		VlogPreprocessingInfo preprocessingTable = fRfProject.getPreprocessingTable();
		VlogFileInstance topFile = preprocessingTable.getTopFileInstance();
		// cycle through all real (non-predefined) sequences and get the files's
		// parsed path
		for (RfClass sequence : fSequences.values()) {
			// A sequence's file name is read without a null check. Only non-predefined, non-OVM
			// sequences are expected to have a file.
			if (sequence.isPredefined() || isOVMElement(sequence))
				continue;
			ParserPath parserPath = sequence.getFile().getParserPath();
			// One sequence file may be included from several places, and each place adds its
			// including file as a key.
			List<VlogFileInstance> sequenceFile = topFile.getFileInstances(parserPath);
			for (VlogFileInstance vlogFileInstance : sequenceFile) {
				ParserPath includingFile = vlogFileInstance.getIncludingFileInfo().getParserPath();
				File includingFileFile = new File(includingFile.path);
				// Inclusions made from __vlog__ files are left out, so only user files that
				// include a sequence become keys.
				if (includingFileFile.getName().startsWith("__vlog__")) // skip
																		// __vlog__
																		// files
					continue;
				// Several sequences included by the same file share one set. A sequence included
				// twice by the same file is stored once.
				HashSet<ParserPath> sequences = fAllSequenceListFilesAndImportedSequences.get(includingFile);
				if (sequences == null) {
					sequences = new HashSet<>();
					fAllSequenceListFilesAndImportedSequences.put(includingFile, sequences);
				}
				sequences.add(parserPath);
			}
		}
		return fAllSequenceListFilesAndImportedSequences;

	}

	/**
	 * Cached set of the imported files whose name ends with _seq_list.sv.
	 */
	public HashSet<ParserPath> getAllSequenceListFilesByName() {
		if (fAllSequenceListFilesByName != null)
			return fAllSequenceListFilesByName;
		fAllSequenceListFilesByName = new HashSet<>();

		HashSet<ParserPath> allImportedFiles = getAllImportedFiles();
		for (ParserPath importedFile : allImportedFiles) {
			// Null or empty paths are skipped before their text is examined.
			if (importedFile == null || importedFile.isEmpty())
				continue;
			// Matches on the whole path suffix. For example, a/b/my_seq_list.sv matches, while
			// a/b/my_seq_list.svh does not.
			if (importedFile.path.endsWith("_seq_list.sv"))
				fAllSequenceListFilesByName.add(importedFile);
		}
		return fAllSequenceListFilesByName;
	}

	/**
	 * Returns the non-XVM classes that are subclasses of the given base class.
	 * The result is cached per base class.
	 */
	public Set<RfClass> getAllXVMSubClasses(RfClass baseClass) {
		// The cache is keyed by the base class object, so it relies on RfClass equality and
		// hashing. Each base class is computed once; a later change to the class set is not seen.
		if (fXVMSubclasses == null)
			fXVMSubclasses = new HashMap<RfClass, Set<RfClass>>();
		Set<RfClass> childClasses = fXVMSubclasses.get(baseClass);
		if (childClasses != null)
			return childClasses;
		childClasses = calculateChildrenOfClass(baseClass);
		fXVMSubclasses.put(baseClass, childClasses);
		return childClasses;
	}

	private Set<RfClass> calculateChildrenOfClass(RfClass baseClass) {
		Set<RfClass> result = new LinkedHashSet<RfClass>();
		// Only classes from getAllNonXVMClasses are candidates, so library classes never appear as
		// children.
		for (RfNamedElement element : getAllNonXVMClasses()) {
			if (!(element instanceof RfClass))
				continue;
			RfClass clazz = (RfClass) element;
			// Compares the class's default specialization rather than the class itself against
			// baseClass. The result holds the unspecialized class.
			if (!LintUtils.isSubClassOf(clazz.getDefaultSpecialization(null),
					baseClass))
				continue;
			result.add(clazz);
		}
		return result;
	}

	/**
	 * Collects the existing files reachable from the top file instance through
	 * includes. The included instances of __vlog__*.libfile files are also
	 * walked. The result is cached.
	 */
	public HashSet<ParserPath> getAllImportedFiles() {
		if (fAllImportedFiles != null)
			return fAllImportedFiles;
		// Created as a LinkedHashSet, so callers iterating the result see files in discovery
		// order, top-level includes first.
		fAllImportedFiles = new LinkedHashSet<>();

		// Same as the other file walks: fRfProject must be set before calling.
		VlogPreprocessingInfo preprocessingTable = fRfProject.getPreprocessingTable();
		VlogFileInstance topFile = preprocessingTable.getTopFileInstance();
		// With no top file instance, the cached empty set is returned, and later calls never
		// retry.
		if (topFile == null)
			return fAllImportedFiles;
		List<VlogFileInstance> files = new ArrayList<>();
		files.addAll(topFile.getIncludedInstances());
		// Walks the include tree breadth-first by index while appending to the same list, so
		// files.size() grows during the loop. The loop ends only once no new included instances
		// are added. No visited set is kept, so an instance reachable by two routes is walked
		// twice; the result set drops the duplicate paths.
		for (int i = 0; i < files.size(); i++) {
			File file = new File(files.get(i).getParserPath().path);
			String name = files.get(i).getShortFileName();
			// A __vlog__*.libfile instance has its children queued even when it has no file on
			// disk. Such an instance is not added to the result. A libfile that also exists on
			// disk gets its children queued twice.
			if (name.startsWith("__vlog__") && name.endsWith(".libfile"))
				files.addAll(files.get(i).getIncludedInstances());
			if (file.exists()) {
				fAllImportedFiles.add(files.get(i).getParserPath());
				files.addAll(files.get(i).getIncludedInstances());
			}
		}
		return fAllImportedFiles;
	}

	/**
	 * Only the direct includes of the root instance that exist on disk are returned. The result is
	 * rebuilt on every call and is not cached.
	 */
	public HashSet<ParserPath> getAllTopFiles() {
		HashSet<ParserPath> allTopFiles = new LinkedHashSet<>();
		VlogPreprocessingInfo preprocessingTable = fRfProject.getPreprocessingTable();
		VlogFileInstance rootTopFile = preprocessingTable.getTopFileInstance();
		// Throws if the preprocessing table has no top file instance, unlike getAllImportedFiles,
		// which returns empty.
		for (VlogFileInstance vf : rootTopFile.getIncludedInstances()) {
			File file = new File(vf.getParserPath().path);
			if (!file.exists())
				continue;
			allTopFiles.add(vf.getParserPath());
		}
		return allTopFiles;
	}
}
