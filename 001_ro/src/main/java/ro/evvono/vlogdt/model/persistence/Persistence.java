/*
 * Saves a Verilog project model to a persistence stream as a fixed sequence of sections, and
 * rebuilds it from a stream in the same order. writeProjectContent writes, in order: the
 * preprocessing table, definition elements, named elements, the project, semantic scopes, compiled
 * file definitions, bind scopes, HID operators with their holders, three entry lists, and
 * preprocessor state. restoreProject reads them back in that order, using each value's type to
 * find where one section ends. The field and function definition lists and the data type list are
 * created at the start of a write and nulled at its end. The add*Entry methods may only be called
 * between those two points; at any other time the list is null.
 */
package ro.evvono.vlogdt.model.persistence;

import java.io.IOException;
import java.io.ObjectStreamClass;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.model.indexer.AbstractIdentifierIndexer;
import ro.evvono.dvt.model.persistence.PersistenceBase;
import ro.evvono.dvt.model.persistence.PersistenceBenchmark;
import ro.evvono.dvt.model.persistence.PersistenceInputStream;
import ro.evvono.dvt.model.persistence.PersistenceOutputStream;
import ro.evvono.dvt.model.persistence.RestoreOutdatedException;
import ro.evvono.dvt.model.preproc.PreprocCompilationWrapper;
import ro.evvono.dvt.model.preproc.PreprocDiffManager;
import ro.evvono.dvt.model.preproc.PreprocMode;
import ro.evvono.dvt.model.preproc.PreprocUtils;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolderConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.optimized.collections.fast.IdentityHSet;
import ro.evvono.dvt.precompiled.PrecompiledAutoDebugUtils;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;
import ro.evvono.vlogdt.model.indexer.IdentifierIndexer;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.IRfDefElementVisitor;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfDefElementVisitorAdapter;
import ro.evvono.vlogdt.model.reflection.RfFieldDef;
import ro.evvono.vlogdt.model.reflection.RfFunctionDef;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfLibrary;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfNamedElementVisitor2Adapter;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmFactory;
import ro.evvono.vlogdt.parser.VlogFileInstance;
import ro.evvono.vlogdt.parser.VlogPreprocessingInfo;

public class Persistence extends PersistenceBase {

	/**
	 * Storage keys handed to the base class through the three path getters below.
	 */
	private static final String rfdmKey = "vlog_rfdm";
	private static final String compiledFilesKey = "vlog_rfdm_comp_files";
	private static final String dirtyKey = "vlog_dirty";
	/**
	 * Filled only while writeProjectContent runs, then written as the final "DataTypeMap" section.
	 * Each pair links a data type to its parameter value holder, which may be null.
	 */
	private ArrayList<DVTPair<DataType, RfHidHolder>> dataTypeEntries;
	private ArrayList<DVTPair<RfFieldDef, Map<IRfNamedElement, DataType>>> fieldDefEntries;
	private ArrayList<DVTPair<RfFunctionDef, Map<IRfNamedElement, DataType>>> functionDefEntries;

	public Persistence(IProject project) {
		super(project);
	}

	@Override
	protected String getDirtyFlagPath() {
		return dirtyKey;
	}

	@Override
	protected String getCompiledFilesPath() {
		return compiledFilesKey;
	}

	@Override
	protected String getDbPath() {
		return rfdmKey;
	}

	@Override
	protected Class<? extends AbstractIdentifierIndexer> getIdentifierIndexerClass() {
		return IdentifierIndexer.class;
	}

	/**
	 * Every writeValue here must be matched by a read at the same position in restoreProject.
	 * Adding, removing or reordering a section on one side without the other desynchronises the
	 * stream.
	 */
	@Override
	protected void writeProjectContent(IRfSingleLangProject _project, PersistenceOutputStream stream) throws Exception {
		RfProject project = (RfProject) _project;
		BuildConfigManagerCommon.PersistenceMode mode = stream.getModeWrapper().mode;
		
		// Pruning runs before anything is written, so the removed blocks appear in neither the
		// definition nor the named element sections.
		if(mode == BuildConfigManagerCommon.PersistenceMode.PRECOMPILED_DB_SAVE) {
			// remove empty anonymous ActionBlocks
			project.accept(new PrecompiledDbActionBlockRemoveVisitor());
		}

		VlogPreprocessingInfo pTable = project.getPreprocessingTable();
		// always save table before rfDefElements
		writeValue(stream, pTable);
		PrecompiledAutoDebugUtils.INSTANCE.printPrecompileAutoRfdmSizeDebugData("PreprocTable", stream);

		// New lists are created before the visitors run, so entries added while this write is in
		// progress land in these lists.
		dataTypeEntries = new ArrayList<>();
		fieldDefEntries = new ArrayList<>();
		functionDefEntries = new ArrayList<>();

		// Definition elements that fail shouldSave for the stream's mode are skipped. Restore
		// finds the end of this section at the first value that is an RfNamedElement.
		project.accept(new RfDefElementVisitorAdapter() {
			@Override
			public void visit(RfDefElement defElement) throws Exception {
				if (!defElement.shouldSave(stream.getModeWrapper())) {
					return;
				}

				writeValue(stream, defElement);
			}

		});
		PrecompiledAutoDebugUtils.INSTANCE.printPrecompileAutoRfdmSizeDebugData("DefElements", stream);

		project.accept(new RfNamedElementVisitor2Adapter() {
			@Override
			public void startElement(RfNamedElement elem) throws Exception {
				// This changes the live element, not a copy. For example, qualifiers 0b0101 become
				// 0b0111; if the bit is already set, the value stays the same.
				if(mode == BuildConfigManagerCommon.PersistenceMode.PRECOMPILED_DB_SAVE) {
					// extra qualifier flag for precompiled database saves
					elem.setQualifiers(elem.getQualifiers() | 2);
				}
				writeValue(stream, elem);
			}
		});
		PrecompiledAutoDebugUtils.INSTANCE.printPrecompileAutoRfdmSizeDebugData("NamedElements", stream);

		// The project is written after all named elements. Restore stops skipping named elements
		// at the first RfProject it reads.
		writeValue(stream, project);
		PrecompiledAutoDebugUtils.INSTANCE.printPrecompileAutoRfdmSizeDebugData("RfProject", stream);
		
		// One semantic scope is written per file instance, in visitInstances order. Restore walks
		// the same instances in the same order and assigns each value it reads. When there is no
		// top instance, neither side reads or writes anything here.
		VlogFileInstance topInstance = pTable.getTopFileInstance();
		if (topInstance != null) {
			topInstance.visitInstances(i -> {
				writeValue(stream, i.getSemanticScope());
				return true;
			});
		}
		PrecompiledAutoDebugUtils.INSTANCE.printPrecompileAutoRfdmSizeDebugData("SemanticScope", stream);

		// Restore calls customReadObject over the same compiled files set, so both sides must
		// iterate that set in the same order.
		for (ParserPath pp : project.getCompiledFilesSet()) {
			project.getFileDefUsingParserPath(pp).customWriteObject(stream);
		}
		PrecompiledAutoDebugUtils.INSTANCE.printPrecompileAutoRfdmSizeDebugData("ParserPathsFileDefs", stream);

		// Libraries with a null bind map, and null instance lists, are skipped. Restore skips the
		// same ones, so exactly one enclosing scope is written per bind instance.
		for (RfLibrary l : project.getLibraries()) {
			Map<String, List<RfInstance>> rawBindsForPersistence = l.getRawBindsForPersistence();
			if (rawBindsForPersistence == null) {
				continue;
			}
			for (List<RfInstance> list : rawBindsForPersistence.values()) {
				if (list == null) {
					continue;
				}
				for (RfInstance i : list) {
					writeValue(stream, i.getEnclosingScope());
				}
			}

		}
		PrecompiledAutoDebugUtils.INSTANCE.printPrecompileAutoRfdmSizeDebugData("Binds", stream);

		// Tracks, by identity, every operator already written in any holder, so an operator shared
		// by several holders is written out only once.
		IdentityHSet<IHidOperator> hidSerializationStack = new IdentityHSet<>(1);
		project.accept(new RfNamedElementVisitor2Adapter() {
			@Override
			public void startElement(RfNamedElement rfNamedElement) throws Exception {
				// Writing a marker for a missing holder keeps the rule of one holder per named
				// element. Restore depends on that rule to pair holders with elements in visit
				// order.
				RfHidHolder hidHolder = rfNamedElement.getHidHolder();
				if(hidHolder == null) {
					writeValue(stream, NullHidHolder.INSTANCE);
					return;
				}
				boolean isScoping = hidHolder.isPrecompiledDbRelevantScope();
				// operators collected for writing
				Deque<IHidOperator> auxiliaryOpis = new ArrayDeque<>();
				hidHolder.visitHidObject(project, new IHidVisitor() {
					@Override
					public boolean visit(IHidObject hid) {
						return visitOperator((IHidOperator) hid);
					}

					public boolean visitOperator(IHidOperator hid) {
						// Outside precompiled saves every visited operator is collected. In a
						// precompiled save, an operator is kept only if it is elaborated, belongs
						// to a scoping holder, or is a create or connect call.
						if(mode != BuildConfigManagerCommon.PersistenceMode.PRECOMPILED_DB_SAVE) {
							auxiliaryOpis.push(hid);
							return true;
						}
						HidOperator hidOper = (HidOperator) hid;
						if(hidOper.hasQualifier(HidQualifierCache.IS_ELABORATED_OPI_QUALIFIER)
							|| isScoping
							|| RfXvmFactory.isCreateCall(hid)
							|| RfXvmFactory.isConnectCall(hid)) {
							auxiliaryOpis.push(hid);
						}

						return true;
					}
					
					@Override
					public Class<IHidOperator> getType() {
						return IHidOperator.class;
					}
				});
				// The deque is popped last-in first-out, so the most recently visited operator is
				// expanded first. Only the popped root is checked against the written set.
				while (!auxiliaryOpis.isEmpty()) {
					IHidOperator top = auxiliaryOpis.pop();
					if (hidSerializationStack.contains(top)) {
						continue;
					}
					// A breadth-first expansion. The index loop re-reads size(), so operators
					// appended during the loop are expanded as well. For example, root A with left
					// operand B and right operands C and D gives [A, B, C, D], then B's, C's and
					// D's operator operands follow.
					final ArrayList<IHidOperator> list = new ArrayList<>(1);
					list.add(top);
					for (int i = 0; i < list.size(); i++) {
						IHidOperator operator = list.get(i);
						IHidObject lhVal = operator.getLHValue();
						if (lhVal instanceof IHidOperator) {
							list.add((IHidOperator) lhVal);
						}
						ListContainer<IHidObject> rhValues = operator.getRHValues();
						if (rhValues == null) {
							continue;
						}
						rhValues.forEach((Consumer<IHidObject>) elem -> {
							if (elem instanceof IHidOperator) {
								list.add((IHidOperator) elem);
							}
						});
					}
					// Writing the list in reverse puts every operand before the operator that uses
					// it. For [A, B, C, D] the write order is D, C, B, A.
					ListIterator<IHidOperator> iter = list.listIterator(list.size());
					while (iter.hasPrevious()) {
						IHidOperator opi = iter.previous();
						stream.writeObject(opi);
					}
					// Marks the whole expanded tree, not just the root, so a later pop of any of
					// these operators is skipped.
					hidSerializationStack.addAll(list);
				}
				
				// The holder comes after its operators. Restore skips values until it reads an
				// IHidHolder, which discards the operator values at this position.
				writeValue(stream, hidHolder);
			}

		});

		PrecompiledAutoDebugUtils.INSTANCE.printPrecompileAutoRfdmSizeDebugData("HidHolders", stream);
		
		// Copies are written, so the stream does not hold the fields that are nulled below.
		writeValue(stream, new ArrayList<>(this.fieldDefEntries));
		PrecompiledAutoDebugUtils.INSTANCE.printPrecompileAutoRfdmSizeDebugData("FieldDefList", stream);
		
		
		writeValue(stream, new ArrayList<>(this.functionDefEntries));
		PrecompiledAutoDebugUtils.INSTANCE.printPrecompileAutoRfdmSizeDebugData("FunctionDefList", stream);

		// Data type entries are always written under a regular mode wrapper, whatever the current
		// mode. The previous wrapper is put back afterwards, so the preprocessor section uses the
		// original mode.
		BuildConfigManagerCommon.PersistenceModeWrapper oldModeWrapper = stream.getModeWrapper();
		stream.setModeWrapper(BuildConfigManagerCommon.PersistenceModeWrapper.createRegular());
		writeValue(stream, new ArrayList<>(this.dataTypeEntries));
		stream.setModeWrapper(oldModeWrapper);
		PrecompiledAutoDebugUtils.INSTANCE.printPrecompileAutoRfdmSizeDebugData("DataTypeMap", stream);

		// After this, any add*Entry call fails with a NullPointerException until the next write
		// creates the lists again.
		this.dataTypeEntries = null;
		this.fieldDefEntries = null;
		this.functionDefEntries = null;
		
		writePreprocState(stream);
		PrecompiledAutoDebugUtils.INSTANCE.printPrecompileAutoRfdmSizeDebugData("PVlog", stream);

	}

	/**
	 * Writes three values in this order: compilation wrapper, replacement map, mode.
	 * restorePreprocState reads them back in the same order.
	 */
	private void writePreprocState(PersistenceOutputStream stream) throws IOException {
		PreprocCompilationWrapper compilationWrapper = PreprocUtils.getInstance().getCompilationWrapper(getProject());
		writeValue(stream, compilationWrapper);

		writeValue(stream, PreprocDiffManager.INSTANCE.getReplacementMap(getProject()));
		
		PreprocMode mode = PreprocUtils.getInstance().getMode(getProject());
		writeValue(stream, mode);
	}

	/**
	 * Returns null if the progress monitor is cancelled before any of the three entry-list
	 * sections. Reading stops at that point.
	 */
	protected RfProject restoreProject(PersistenceInputStream stream) throws Exception {
		PersistenceBenchmark benchmark = getBenchmark(stream.getModeWrapper());
		benchmark.startSection("[PHASE] PreprocessingTable");
		// The preprocessing table is read only to move past it; the value is not used here.
		readValue(stream);
		benchmark.stopSection("[PHASE] PreprocessingTable");

		benchmark.startSection("[PHASE] RfDefElements");
		// Values are discarded until the first named element. That element stays in o, so the next
		// loop starts from it rather than reading over it.
		Object o = readValue(stream);
		while (!(o instanceof RfNamedElement)) {
			// do nothing, read RfDefElements
			o = readValue(stream);
		}
		benchmark.stopSection("[PHASE] RfDefElements");

		benchmark.startSection("[PHASE] RfNamedElements");
		while (!(o instanceof RfProject)) {
			// do nothing, read RfNamedElements
			o = readValue(stream);
		}
		benchmark.stopSection("[PHASE] RfNamedElements");

		RfProject project = (RfProject) o;

		benchmark.startSection("[PHASE] postReadObject");

		VlogFileInstance topInstance = project.getPreprocessingTable().getTopFileInstance();
		if (topInstance != null) {
			topInstance.visitInstances(i -> {
				i.setSemanticScope((RfNamedElement) readValue(stream));
				return true;
			});
		}

		// Runs after semantic scopes are assigned and before the compiled file definitions are
		// read from the stream.
		project.postReadObject();

		for (ParserPath pp : project.getCompiledFilesSet()) {
			project.getFileDefUsingParserPath(pp).customReadObject(stream);
		}
		benchmark.stopSection("[PHASE] postReadObject");

		benchmark.startSection("[PHASE] setEnclosingScopeOfChildrenForRestore");
		project.accept(new RfNamedElementVisitor2Adapter() {
			@Override
			public void startElement(RfNamedElement elem) {
				elem.setEnclosingScopeOfChildrenForRestore();
			}
		});
		benchmark.stopSection("[PHASE] setEnclosingScopeOfChildrenForRestore");

		benchmark.startSection("[PHASE] fixBindEnclosingScopes");
		for (RfLibrary l : project.getLibraries()) {
			Map<String, List<RfInstance>> rawBindsForPersistence = l.getRawBindsForPersistence();
			if (rawBindsForPersistence == null) {
				continue;
			}
			for (List<RfInstance> list : rawBindsForPersistence.values()) {
				if (list == null) {
					continue;
				}
				for (RfInstance i : list) {
					Object tmp = readValue(stream);
					if (!(tmp instanceof RfNamedElement)) {
						//this means that the persistence is outdated
						throw new RestoreOutdatedException();
					}
					i.setEnclosingScope((RfNamedElement) tmp);
				}
			}

		}
		benchmark.stopSection("[PHASE] fixBindEnclosingScopes");

		benchmark.startSection("[PHASE] setHidHolders");
		project.accept(new RfNamedElementVisitor2Adapter() {
			@Override
			public void startElement(RfNamedElement elem) throws Exception {
				// On cancellation each remaining element returns without reading. The visit still
				// runs to the end, and the method then returns null at the next check.
				if(stream.getProgressMonitor().isCanceled()) {
					return;
				}
				Object hidObj = readValue(stream);
				// Skips the operator values written ahead of each holder. Operators are not
				// assigned here; only the holder is.
				while(!(hidObj instanceof IHidHolder)) {
					hidObj = readValue(stream);
				}
				if(stream.getProgressMonitor().isCanceled()) {
					return;
				}
				// Comparing against the marker by identity works because Java deserialisation
				// returns the existing constant for an enum.
				if(hidObj != NullHidHolder.INSTANCE) {
					elem.setHidHolder((RfHidHolder) hidObj);
				}
			}
		});
		benchmark.stopSection("[PHASE] setHidHolders");
		
		
		benchmark.startSection("[PHASE] setFieldDefDataTypes");
		if(stream.getProgressMonitor().isCanceled()) {
			return null;
		}
		// These lists are read with stream.readObject directly, so no throttle is applied to them.
		// A null list leaves the definitions unchanged.
		ArrayList<DVTPair<RfFieldDef, Map<IRfNamedElement, DataType>>> fieldDefList = (ArrayList<DVTPair<RfFieldDef, Map<IRfNamedElement, DataType>>>) stream.readObject();
		if (fieldDefList != null) {
			for (DVTPair<RfFieldDef, Map<IRfNamedElement, DataType>> p : fieldDefList) {
				RfFieldDef fieldDef = p.getKey();
				Map<IRfNamedElement, DataType> map = p.getValue();
				fieldDef.updateDataType(map);
			}
		}
		benchmark.stopSection("[PHASE] setFieldDefDataTypes");
		
		benchmark.startSection("[PHASE] setFunctionDefDataTypes");
		if(stream.getProgressMonitor().isCanceled()) {
			return null;
		}
		ArrayList<DVTPair<RfFunctionDef, Map<IRfNamedElement, DataType>>> functionDefList = (ArrayList<DVTPair<RfFunctionDef, Map<IRfNamedElement, DataType>>>) stream.readObject();
		if (functionDefList != null) {
			for (DVTPair<RfFunctionDef, Map<IRfNamedElement, DataType>> p : functionDefList) {
				RfFunctionDef fieldDef = p.getKey();
				Map<IRfNamedElement, DataType> map = p.getValue();
				fieldDef.updateDataType(map);
			}
		}
		benchmark.stopSection("[PHASE] setFunctionDefDataTypes");
		
		benchmark.startSection("[PHASE] setDataTypeParamHolders");
		if(stream.getProgressMonitor().isCanceled()) {
			return null;
		}
		// The writer used a regular mode wrapper for this list, but it is read under the stream's
		// current wrapper.
		ArrayList<DVTPair<DataType, IHidHolder>> dataTypeList = (ArrayList<DVTPair<DataType, IHidHolder>>) stream.readObject();
		if (dataTypeList != null) {
			for (DVTPair<DataType, IHidHolder> p : dataTypeList) {
				p.getKey().updateParamValuesHolder(p.getValue());
			}
		}
		benchmark.stopSection("[PHASE] setDataTypeParamHolders");

		restorePreprocState(stream);

		return project;
	}

	private void restorePreprocState(PersistenceInputStream stream) throws IOException, ClassNotFoundException {
		PersistenceBenchmark benchmark = getBenchmark(stream.getModeWrapper());
		benchmark.startSection("[PHASE] setPVerilogObjects");
		Object compilationWrapper = stream.readObject();
		PreprocUtils.getInstance().setCompilationWrapper(getProject(), (PreprocCompilationWrapper) compilationWrapper);
		
		Object replacements = stream.readObject();
		PreprocDiffManager.INSTANCE.restore((Map) replacements);
		
		Object mode = stream.readObject();
		PreprocUtils.getInstance().updateMode(getProject(), (PreprocMode) mode);
		benchmark.stopSection("[PHASE] setPVerilogObjects");
	}

	/**
	 * Every write through this method first calls throttle with 100, and every read through
	 * readValue with 300.
	 */
	public void writeValue(PersistenceOutputStream stream, Object value) throws IOException {
		throttle(100L);
		stream.writeObject(value);
	}

	public Object readValue(PersistenceInputStream stream) throws IOException, ClassNotFoundException {
		throttle(300L);
		return stream.readObject();
	}

	/**
	 * In a precompiled save with a non-null holder, each elaborated operator in the holder is
	 * flattened to HIDs, excluding implicit ones. The ancestor of each resulting Hid is then
	 * marked elaborated. Flattened values that are not Hid are left alone. The pair is added in
	 * every mode, even when the holder is null.
	 */
	public void addDataTypeEntry(BuildConfigManagerCommon.PersistenceModeWrapper modeWrapper, DataType dataType, RfHidHolder hidHolder) {
		// for elaborated operators, mark the ancestor HIDs of their flattened HIDs as elaborated
		if (hidHolder != null && modeWrapper.mode == BuildConfigManagerCommon.PersistenceMode.PRECOMPILED_DB_SAVE) {
			hidHolder.visitHidObject(null, new IHidVisitor() {
				@Override
				public boolean visit(IHidObject hid) {
					return visitOperator((IHidOperator) hid);
				}

				public boolean visitOperator(IHidOperator opi) {
					final HidOperator hidOperator = (HidOperator) opi;
					if (hidOperator.hasQualifier(HidQualifierCache.IS_ELABORATED_OPI_QUALIFIER)) {
						Iterable<IHid> hids = HidUtils.flattenToHids(opi, HidFlatteningOption.IMPLICITS_EXCLUDED);
						for (IHid h : hids) {
							if (!(h instanceof Hid)) {
								continue;
							}
							((Hid) h).getAncestorHid().addQualifier(HidQualifierCache.ELABORATED_HID_QUALIFIER);
						}
					}
					return true;
				}
				@Override
				public Class<IHidOperator> getType() {
					return IHidOperator.class;
				}
			});
		}
		dataTypeEntries.add(new DVTPair<DataType, RfHidHolder>(dataType, hidHolder));
	}
	
	public void addFieldDefEntry(RfFieldDef fieldDef, Map<IRfNamedElement, DataType> dataTypeMap) {
		// Raw-typed pair, stored for the "FieldDefList" section. Restore passes each map to
		// updateDataType on its field definition.
		fieldDefEntries.add(new DVTPair(fieldDef, dataTypeMap));
	}
	
	public void addFunctionDefEntry(RfFunctionDef functionDef, Map<IRfNamedElement, DataType> dataTypeMap) {
		functionDefEntries.add(new DVTPair(functionDef, dataTypeMap));
	}

	@Override
	protected Class<?> resolveClass(ObjectStreamClass osc) {
		try {
			if (osc.getName().indexOf("ro.evvono.vlogdt.") != -1) {
				return Class.forName(osc.getName());
			}
		} catch (ClassNotFoundException e1) {
			// do nothing
		}
		return null;
	}

	@Override
	protected IRfSingleLangProject readProjectContent(PersistenceInputStream stream) throws Exception {
		return restoreProject(stream);
	}
	
	/**
	 * Used only before a precompiled save. It detaches an anonymous action block from its parent
	 * when the block has no local members and no holder that is relevant to the precompiled
	 * database. To be removed, the block must also pass shouldSave under a regular mode wrapper.
	 */
	private static class PrecompiledDbActionBlockRemoveVisitor implements IRfDefElementVisitor.IRfDefElementVisitor2 {
		
		@Override
		public void visitChild(RfDefElement visitedObject, RfDefElement visitedNamedElOfObject) throws Exception {
			if(!visitedNamedElOfObject.shouldSave(BuildConfigManagerCommon.PersistenceModeWrapper.createRegular())) {
				return;
			}
			
			RfNamedElement namedEl = visitedNamedElOfObject.getNamedElement();
			if(!(namedEl instanceof RfActionBlock)) {
				return;
			}
			
			if(!((RfActionBlock)namedEl).isAnonymous()) {
				return;
			}
			
			if(namedEl.hasLocalMembers()) {
				return;
			}
			
			if(namedEl.getHidHolder() != null 
				&& namedEl.getHidHolder().isPrecompiledDbRelevant()) {
				return;
			}
			
			// Each declaration of the block is removed from the visited parent. The block's name
			// is then removed from its enclosing scope's local members, which also assumes the
			// block has an enclosing scope.
			for (RfDefElement rd : namedEl.getDeclarations()) {
				visitedObject.removeChild(rd);
			}
			RfNamedElement ienclosingScope = namedEl.getEnclosingScope();
			ienclosingScope.getLocalMembers(true).remove(namedEl.getName());
		}
		
		@Override
		public boolean preVisit(RfDefElement visitedObject) throws Exception {
			return true;
		}
		
		@Override
		public void postVisit(RfDefElement visitedObject) throws Exception {
		}
		@Override
		public void visit(RfDefElement visitedObject) throws Exception {
		}
		
	}
	enum NullHidHolder implements IHidHolder {
		INSTANCE;

		@Override
		public IHidObject.HidKind getHidKind() {
			return null;
		}

		@Override
		public boolean visitHidObject(IRfSingleLangProject project, IHidVisitor<?> visitor) {
			return false;
		}

		@Override
		public boolean isRegisterHid(boolean block, int point, IDVTFileInstance fileInstance) {
			return false;
		}

		@Override
		public IHidHolder addIdentifier(IHidHolderConstants.HidRequest request, HidAccess access) {
			return null;
		}

		@Override
		public void updateHolder(IHidHolder updatedHolder) {
		}

		@Override
		public void addIdentifiers(IHidHolder adoptedHolder) {
		}

		@Override
		public void addOperators(IHidHolder adoptedHolder) {
		}

		@Override
		public boolean removeIdentifier(String identifierName) {
			return false;
		}

		@Override
		public boolean isHidObjectsEmpty() {
			return false;
		}

		@Override
		public HidOperator addOperator(IHidHolderConstants.OperatorRequest request) {
			return null;
		}
		
	}
}
