package ro.evvono.vlogdt.parser;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.precompiled.PrecompiledAutoDebugUtils;
import ro.evvono.dvt.precompiled.PrecompiledDBManager;
import ro.evvono.dvt.precompiled.PrecompiledDBUtils;
import ro.evvono.dvt.ui.custompragma.CustomPragmaUsage;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.dvt.utils.parser.Comment;
import ro.evvono.dvt.utils.parser.CommentsTable;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;
import ro.evvono.vlogdt.model.reflection.IRfFileInstanceVisitor;
import ro.evvono.vlogdt.model.reflection.IRfMacroVisitor;
import ro.evvono.vlogdt.model.reflection.RfInstanceHolder;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.precompiled.VlogPrecompiledDBUtils;
import ro.evvono.vlogdt.utils.Utils;

/**
 * Main class holding informations at parse time
 */
public class VlogFileInstance implements Serializable, IDVTFileInstance, IDefinesProvider {

	private static final long serialVersionUID = 6L;

	public static final int INCLUDE_INCREMENTAL_COMPILED_TOP = -1;
	public static final int INCLUDE_INCREMENTAL_COMPILED_NON_TOP = -2;

	public static final int NOT_TOP_FILE = 0;
	public static final String LINTER_DUMMY_FILE = "dummy lint check";
	/**
	 * Transient, so it is null after deserialization until setRfProject or the constructor sets
	 * it; updateInvocNumber, cleanRemovedIncludedFiles and the precompiled checks dereference it.
	 */
	private transient RfProject project;

	/**
	 * Transient; isValid reports true only while this is non-null.
	 */
	private transient RfNamedElement semanticScope;
	private transient RfNamedElement initialLibrary;

	/** Current underlying file */
	private ParserPath fParserPath;

	/** Macro stuff */
	private List<VlogMacroZone> fMacroZones;
	/**
	 * The first zone as it was before the last prepareForReparse; cleanMacroZoneBeforeIncremental
	 * releases it.
	 */
	private VlogMacroZone fMacroZoneBeforeIncremental;

	/** Configuration stuff */
	private Map<Integer, String> fDefaultNetTypes;
	/**
	 * Keyed by the line of the directive. The Integer.MAX_VALUE key always holds the most recently
	 * added value, which is the one used when this file is not the file being queried.
	 */
	private Map<Integer, HidImplicit[]> fTimescales;

	/** Computed stuff at runtime */
	private String fShortFileName;
	/**
	 * The constructor requires this to be non-null, since updateMacroZone dereferences it; it
	 * becomes null only in deepClean.
	 */
	private VlogIncludingScope fIncludingScope;
	/**
	 * Starts as the position in the parent file given to the constructor; setIndex and updateIndex
	 * change it later.
	 */
	private int fIndex;
	private List<String> fUndeclaredElements;

	/** Common stuff */
	private boolean fIsVcsModeForMinusY;
	/** Is this file per_module skip */
	private boolean fOptimizeSkip;
	/**
	 * Index into the project's invocation list; a negative value makes the constructor skip the
	 * library and compilation-state setup.
	 */
	private int fInvocNumber;
	private boolean fAOPSupport;
	private boolean fAMSSupport;
	private boolean fWrealSupport;
	private IBuildConfigParserConstants.ToolCompat fToolCompat;

	private int fNofRawLines;

	private IBuildConfigParserConstants.LanguageSyntax fLanguageSyntax = IBuildConfigParserConstants.LanguageSyntax.SYSTEMVERILOG_1800_2009;

	/**
	 * Replaced by the constructor argument, which may be null, as restoreIncludedFile passes null.
	 */
	private List<String> fIncdirs = Collections.emptyList();

	/**
	 * Set by setFileName from the short file name prefix.
	 */
	private boolean fIsBuildConfigFileInstance;

	private List<CustomPragmaUsage> fCustomPragmas;

	/**
	 * Included files remembered from the previous parse, used to restore them at reparse time.
	 */
	private transient Set<VlogFileInstance> previousIncludedFiles;

	/**
	 * Comments for this file instance
	 */
	private transient CommentsTable comments;
	private transient int commentBase;
	private transient int commentLimit;

	/**
	 * Created lazily by getLock because the field is transient and is null after deserialization.
	 */
	private transient Object lock;

	/**
	 * Bit flags combined in fCompilationState. The constructor assigns exactly one of the manual
	 * or auto precompiled bits, or none, and the shallow and incremental bits are OR-ed in later
	 * and never cleared.
	 */
	private static final byte STATE_NONE = 0;
	private static final byte STATE_SHALLOW_COMPILED = 1;
	private static final byte STATE_MANUAL_PRECOMPILED = 2;
	private static final byte STATE_AUTO_PRECOMPILED = 4;
	private static final byte STATE_INCREMENTAL_COMPILED = 8;

	private byte fCompilationState = STATE_NONE;

	/**
	 * The zone from which cachedMacroZoneLookupMap was last brought up to date. The map holds, for
	 * each macro name, the nearest entry found walking back from that zone.
	 */
	private VlogMacroZone cachedMacroZone;
	private Map<String, VlogMacroInfo> cachedMacroZoneLookupMap;

	protected VlogFileInstance(RfProject parentProject, ParserPath parserPath,
			VlogIncludingScope includingScope, int positionInParentFile,
			List<String> incdirs, int invocNumber, boolean aopSupport,
			boolean amsSupport, boolean wrealSupport,
			IBuildConfigParserConstants.ToolCompat toolCompat, boolean allowPrecompiled) {
		// A null path is ignored, so fParserPath and the short name stay null.
		this.setFileName(parserPath);
		// This must run before anything reads the zones, since it creates the first zone and
		// registers this instance with its including file.
		this.updateMacroZone(includingScope, positionInParentFile);
		this.project = parentProject;
		if (this.project != null) {
			this.project.addInvocationIndexForPath(parserPath, invocNumber);
		}
		this.fOptimizeSkip = false;
		fIncdirs = incdirs;
		fInvocNumber = invocNumber;
		fToolCompat = toolCompat;
		fAOPSupport = aopSupport;
		fAMSSupport = amsSupport;
		fWrealSupport = wrealSupport;
		fNofRawLines = 0;

		fCompilationState = STATE_NONE;
		// Without a project the state stays STATE_NONE and no initial library is set.
		if (parentProject == null) {
			return;
		}

		// setting the compilation state
		List<Invocation> invocations = BuildConfigManager.getInvocations(parentProject
				.getProject());
		if (invocations == null) {
			return;
		}
		// Negative numbers, such as INCLUDE_INCREMENTAL_COMPILED_TOP, stop here, before they are
		// used as a list index.
		if (this.fInvocNumber < 0) {
			return;
		}

		final Invocation invocation = invocations.get(this.fInvocNumber);

		if (invocation == null) {
			return;
		}

		// The initial library is looked up only for a real file, and it is what setSemanticScope
		// stores when handed the project.
		if (parserPath != null) {
			this.initialLibrary = parentProject.getOrCreateLibrary(invocation
					.getLibName());
		}

		if (allowPrecompiled == false) {
			return;
		}

		// If the global precompile mode is NO_GLOBAL_PRECOMPILE or MANUAL_SAVE, or the
		// invocation's precompiled DB is already initialized, the file counts as manually
		// precompiled; otherwise it counts as auto precompiled.
		if (BuildConfigManager
				.getPrecompileGlobalMode(parentProject.getProject())
				.isAny(BuildConfigManagerCommon.PrecompileGlobalMode.NO_GLOBAL_PRECOMPILE,
						BuildConfigManagerCommon.PrecompileGlobalMode.MANUAL_SAVE)
				|| BuildConfigManager.isPrecompiledDbInit(invocation)) {

			fCompilationState = STATE_MANUAL_PRECOMPILED;
		} else {
			fCompilationState = STATE_AUTO_PRECOMPILED;
		}

	}

	/**
	 * This will update the macro zone configuration based on given including
	 * information
	 * 
	 * @param fi
	 * @param line
	 */
	protected final void updateMacroZone(VlogIncludingScope fi, int line) {
		// The new first zone's previous zone is the parent's current zone, so lookups from this
		// file fall through to the parent's macros defined before the include. The list must exist
		// before addIncludedFile, because that call reads this instance's first and current zones.
		fIncludingScope = fi;
		VlogMacroZone prevZone=null;
		VlogFileInstance includingFile = fIncludingScope.getIncludingInstance();
		if (includingFile != null) {
			prevZone = includingFile.getCurrMacroZone();
		}
		fMacroZones = OptimizedUtils.listAdd(null, new VlogMacroZone(prevZone));

		if (includingFile != null) {
			// Marks the parent's current zone as including this file and opens a new zone in the
			// parent that chains back through this file's zones.
			includingFile.addIncludedFile(this);
		}
		// A top file, with no including instance, only gets its first zone and index set.
		fIndex = line;
	}

	private final Object getLock() {
		if (this.lock == null) {
			this.lock = new Object();
		}

		return this.lock;
	}

	public final List<String> getIncdirs() {
		return fIncdirs;
	}

	public final void setRfProject(RfProject prj) {
		this.project = prj;
	}

	public final void setOptimizeSkip() {
		fOptimizeSkip = true;
	}

	public final boolean isOptimizeSkip() {
		return fOptimizeSkip;
	}

	public final void setIsShallowCompiled(final boolean isSc) {
		// Passing false leaves the flag as it was; the shallow bit is never cleared.
		if (isSc == true) {
			fCompilationState |= STATE_SHALLOW_COMPILED;
		}
	}

	public final void setIsIncrementalCompiled() {
		fCompilationState |= STATE_INCREMENTAL_COMPILED;
	}

	public final boolean isShallowCompiled() {
		if ((fCompilationState & STATE_SHALLOW_COMPILED) == STATE_SHALLOW_COMPILED) {
			return true;
		}

		// check also the inherited info from the scope
		if (getSemanticScope() != null && getSemanticScope().isShallowCompiled()) {
			return true;
		}

		return false;
	}

	/**
	 * Returns true if current file is shallow compiled incremental build instance.
	 * 
	 * @return a boolean
	 */
	public final boolean isIncrementalShallowCompiled() {

		// check this instance first
		if (isShallowCompiled() && (fCompilationState & STATE_INCREMENTAL_COMPILED) == STATE_INCREMENTAL_COMPILED) {
			return true;
		}

		if (getSemanticScope() != null
				&& getSemanticScope().isIncrementalShallowCompiled()) {
			return true;
		}

		return false;
	}

	@Override
	public final int getInvocNumber() {
		return fInvocNumber;
	}

	public final void updateInvocNumber(int newInvocNumber,
			boolean wasPrecompiled, boolean wasAutoPrecompile,
			boolean isNowAutoPrecompiled) {
		int oldInvocNumber = fInvocNumber;

		// The new number comes from the precompiled DB rules applied to the old and new numbers
		// and the precompile flags. The project's path-to-invocation index is moved from the old
		// number to the result before the field changes.
		int resultedInvocation = VlogPrecompiledDBUtils
				.computeInvocationNumber(newInvocNumber, oldInvocNumber,
						wasPrecompiled, wasAutoPrecompile,
						isNowAutoPrecompiled);
		this.project.updateInvocationIndexForPath(this.fParserPath,
				oldInvocNumber, resultedInvocation);
		fInvocNumber = resultedInvocation;
	}

	/**
	 * @param index
	 */
	public void setIndex(final int index) {
		fIndex = index;
	}

	public void updateIndex(int toAdd) {
		fIndex += toAdd;
	}

	public final boolean getAOPSupport() {
		return fAOPSupport;
	}

	public final boolean getAMSSupport() {
		return fAMSSupport;
	}

	public final boolean getWrealSupport() {
		return fWrealSupport;
	}

	public final VlogIncludingScope getIncludingScope() {
		return fIncludingScope;
	}

	@Override
	public IDVTFileInstance getIncludingInstance() {
		if (fIncludingScope == null) {
			return null;
		}

		return fIncludingScope.getIncludingInstance();
	}

	/**
	 * Retrieves current macro zone
	 * 
	 * @return a VlogMacroZone
	 */
	public final VlogMacroZone getCurrMacroZone() {
		// The last zone is the one that receives defines while parsing. The list must be
		// non-empty: after clear(false) the get fails, and after deepClean the list is null.
		return fMacroZones.get(fMacroZones.size() - 1);
	}

	protected final VlogMacroZone getFirstMacroZone() {
		return fMacroZones.get(0);
	}

	protected final VlogMacroZone getMacroZoneBeforeIncremental() {
		return fMacroZoneBeforeIncremental;
	}

	/**
	 * Returns the zone right after the one that included fi, which is the zone whose prevZone must
	 * point at fi's last zone. Example: zones [z0 incl A, z1 incl B, z2] give z2 for B. The search
	 * starts at length-2 because the last zone has no successor, and it falls back to the last
	 * zone when fi is not found.
	 */
	private final VlogMacroZone getZoneIncluding(VlogFileInstance fi) {
		final int length = fMacroZones.size();
		for (int i = length - 2; i >= 0; --i) {
			VlogMacroZone vmz = fMacroZones.get(i);
			if (vmz.getIncludedFile() == fi) {
				vmz = fMacroZones.get(i + 1);
				return vmz;
			}
		}

		return fMacroZones.get(length - 1);
	}

	/**
	 * @return short file name (w/o path). Fast
	 */
	public final String getShortFileName() {
		return fShortFileName;
	}

	public final void addIncludedFile(VlogFileInstance child) {
		addIncludedFile(child, null);
	}

	public final void addIncludedFile(VlogFileInstance child, Collection<VlogMacroInfo> macros) {
		if (child == this) {
			// A self-include would make the zone chain point into itself.
			throw new RuntimeException("File '" + getParserPath() + "' is included by itself");
		}
		VlogMacroZone current = getCurrMacroZone();
		current.setIncludedFile(child);
		if (macros != null) {
			current.putAllMacroInfo(macros);
		}
		// The zone opened after the include chains back to the child's current zone, so the
		// child's macros are visible after the include line.
		VlogMacroZone next = new VlogMacroZone(child.getCurrMacroZone());
		// Links the child's first zone to the zone holding the include, so the child sees
		// everything defined before it.
		child.fMacroZones.get(0).setPrevZone(current);
		VlogFileInstance mfip = fIncludingScope.getIncludingInstance();
		if (mfip != null) {
			// This file's last zone is about to change, so the parent's zone that follows this
			// file is re-pointed to the new last zone; otherwise the parent would skip this file's
			// later zones.
			mfip.getZoneIncluding(this).setPrevZone(next);
		}
		fMacroZones.add(next);
	}

	/**
	 * Removes file from macro zones
	 * 
	 * @param child
	 */
	public final void removeIncludedFile(VlogFileInstance child) {
		// Only the first zone that includes child is handled. Its link is cleared, and the macros
		// of the following zone are moved into it before that zone is removed, so the two zones
		// around the include collapse into one. If the match is the last zone, only the link is
		// cleared.
		VlogMacroZone vmz;
		Iterator<VlogMacroZone> iter = fMacroZones.iterator();
		while (iter.hasNext()) {
			vmz = iter.next();
			if (vmz.getIncludedFile() == child) {
				vmz.setIncludedFile(null);
				if (iter.hasNext()) {
					VlogMacroZone nextVmz = iter.next();
					vmz.putAllMacroInfo(nextVmz.getMacroInfos());
					iter.remove();
				}
				return;
			}
		}
	}

	/**
	 * Adds a "define" Macro deduced from commands
	 */
	protected final VlogMacroInfo addAutoDefine(String name, VlogMacroText text, LineInfo start, LineInfo end,
			VlogUtil vUtil, boolean inEncrypted) {
		// Goes into the first zone rather than the current one, so every later zone of the file
		// reaches it when walking back through prevZone.
		VlogMacroInfo vmi = VlogMacroInfo.createDefineVlogMacroInfo(this.project, this, name, text, start, end, null, inEncrypted);
		VlogMacroZone current = getFirstMacroZone();
		current.putMacroInfo(name, vmi);
		vUtil.putMacroInfo(name, vmi);
		return vmi;
	}

	/**
	 * Adds a "define" at a specified position
	 * 
	 */
	protected final VlogMacroInfo addDefine(String name, VlogMacroText text, LineInfo start, LineInfo end, ReparseInfo rInfo, VlogUtil vUtil,
			boolean inEncrypted, VlogMacroZone ownZone) {
		VlogMacroZone current = getCurrMacroZone();
		// Any earlier entry of the same name in this zone is chained through setPrevMacroInfo, so
		// redefinitions inside one zone stay reachable.
		VlogMacroInfo others = current.getMacroInfo(name);
		VlogMacroInfo vmi = VlogMacroInfo.createDefineVlogMacroInfo(this.project, this, name, text, start, end, rInfo, inEncrypted);
		vmi.setPrevMacroInfo(others);
		// If ownZone already has a used entry of that name, the new entry is marked used too.
		if (ownZone != null) {
			VlogMacroInfo ownInfo = ownZone.getMacroInfo(name);
			if (ownInfo != null && ownInfo.isUsed()) {
				vmi.setUsed();
			}
		}
		current.putMacroInfo(name, vmi);
		// The cached lookup map is patched only when it was built for this same zone; for any
		// other zone getDefine rebuilds it on the next call.
		if (cachedMacroZone == current) {
			cachedMacroZoneLookupMap.put(name, vmi);
		}
		vUtil.putMacroInfo(name, vmi);
		return vmi;
	}

	/**
	 * Undefines a Macro
	 * 
	 * @param macroName
	 */
	public final void addUndef(String macroName, LineInfo start, LineInfo end, boolean undefCfgMacro, boolean isUsed) {
		addUndef(macroName, start, end, null, null, undefCfgMacro, isUsed);
	}

	/**
	 * Undefines a Macro at a specified position
	 */
	protected final void addUndef(String name, LineInfo start, LineInfo end,
			ReparseInfo rInfo, VlogUtil vUtil, boolean undefCfgMacro, boolean isUsed) {
		VlogMacroZone current = getCurrMacroZone();
		VlogMacroInfo others = current.getMacroInfo(name);
		// An undef is stored as a macro entry, and getDefine treats the name as undefined when the
		// nearest entry is an undef.
		VlogMacroInfo vmi = VlogMacroInfo.createUndefVlogMacroInfo(this.project, this, name, start, end, rInfo, undefCfgMacro);
		vmi.setPrevMacroInfo(others);
		if (isUsed == true) {
			vmi.setUsed();
		}
		current.putMacroInfo(name, vmi);
		if (cachedMacroZone == current) {
			cachedMacroZoneLookupMap.put(name, vmi);
		}
		// vUtil is optional here, unlike in addDefine; the public overload passes null.
		if (vUtil != null) {
			vUtil.putMacroInfo(name, vmi);
		}
	}

	/**
	 * Gets the parser path of the underlying file
	 * 
	 * @return
	 */
	@Override
	public final ParserPath getParserPath() {
		return fParserPath;
	}

	/**
	 * return the rf project object for this file instance
	 * 
	 * @return
	 */
	public final RfProject getRfProject() {
		return this.project;
	}

	public final void setFileName(ParserPath inputPath) {
		if (inputPath == null) {
			return;
		}

		fParserPath = inputPath;
		fShortFileName = Utils.getInstance().getShortFileName(inputPath.path);

		// A short name starting with "__vlog__" marks the instance as a build-config file
		// instance.
		if (fShortFileName != null && this.fShortFileName.startsWith("__vlog__")) {
			this.fIsBuildConfigFileInstance = true;
		} else {
			this.fIsBuildConfigFileInstance = false;
		}
	}

	public final VlogFileInstance getIncludingFileInfo() {
		// Unlike getIncludingInstance, this does not check for a null including scope.
		return fIncludingScope.getIncludingInstance();
	}

	protected final void createIncrBuildMacrosLookupMap() {
		synchronized (this.getLock()) {
			// With a fresh empty map and a null cached zone, the next getDefine rebuilds the map
			// by walking back from the current zone to the end of the prevZone chain.
			this.cachedMacroZoneLookupMap = new HashMap<>();
			this.cachedMacroZone = null;
		}
	}

	protected final void removeIncrBuildMacrosLookupMap() {
		synchronized (this.getLock()) {
			this.cachedMacroZoneLookupMap = null;
			this.cachedMacroZone = null;
		}
	}

	/**
	 * Retrieves the macro definition
	 * 
	 * @param macroName
	 * @return
	 */
	protected final VlogMacroInfo getDefine(String macroName) {
		VlogMacroZone currentMacroZone = getCurrMacroZone();
		// The map is rebuilt only when the current zone changed since the last call, for example
		// after an include opened a new zone.
		if (cachedMacroZone != currentMacroZone) {
			Set<VlogMacroZone> visited = Collections.newSetFromMap(new IdentityHashMap<>());

			Map<String, VlogMacroInfo> buff = new HashMap<>();

			// Walks back from the current zone and keeps only the first entry seen for each name,
			// which is the nearest definition. The visited set stops the walk if the chain loops.
			// Example: z0 defines A as 1, the child included at its end defines A as 2, and z1 is
			// current; the walk goes z1, the child's zones, then z0, so the child's A wins.
			for (VlogMacroZone zone = currentMacroZone; zone != null && !visited.contains(zone);) {
				visited.add(zone);
				for (VlogMacroInfo info : zone.getMacroInfos()) {
					if (!buff.containsKey(info.getName())) {
						buff.put(info.getName(), info);
					}
				}
				// zones from the cached one backwards are already in the lookup map
				zone = zone.getPrevZone();
				if (zone == cachedMacroZone) {
					break;
				}
			}
			cachedMacroZone = currentMacroZone;
			if (this.cachedMacroZoneLookupMap == null) {
				this.cachedMacroZoneLookupMap = buff;
			} else {
				// The entries from the newer zones override what the map held for the older cached
				// zone.
				this.cachedMacroZoneLookupMap.putAll(buff);
			}
		}

		if (this.cachedMacroZoneLookupMap == null) {
			return null;
		}

		VlogMacroInfo vmi = this.cachedMacroZoneLookupMap.get(macroName);
		if (vmi == null) {
			return null;
		}

		// A nearest entry that is an undef, or an undef of a config macro, means the macro is
		// undefined at this point.
		if (vmi.isUndef() || vmi.isUndefConfigMacro()) {
			vmi = null;
		}

		return vmi;
	}

	protected final void prepareForReparse(boolean decompose) {
		previousIncludedFiles = null;
		// The included instances are kept in zone order so restoreIncludedFile can reattach them
		// as the reparse meets the same includes.
		if (decompose == true) {
			previousIncludedFiles = new LinkedHashSet<>(fMacroZones.size() - 1);
			for (int i = 0; i < fMacroZones.size() - 1; ++i) {
				VlogMacroZone vmz = fMacroZones.get(i);
				VlogFileInstance vfi = vmz.getIncludedFile();
				if (vfi != null) {
					previousIncludedFiles.add(vfi);
				}
			}
		}

		// The first zone's link into the parent is kept. The old zone list is replaced by one
		// fresh zone, and the old first zone is saved as fMacroZoneBeforeIncremental.
		VlogMacroZone firstZone = fMacroZones.get(0).getPrevZone();
		this.fMacroZoneBeforeIncremental = fMacroZones.get(0);
		fMacroZones.clear();
		VlogMacroZone vmz = new VlogMacroZone(firstZone);
		fMacroZones.add(vmz);

		VlogFileInstance mfip = fIncludingScope.getIncludingInstance();
		if (mfip == this) {
			throw new RuntimeException("File '" + getParserPath() + "' is included by itself");
		} else if (mfip != null) {
			// The parent's zone after this file must chain to the new single zone, which is now
			// this file's last zone.
			mfip.getZoneIncluding(this).setPrevZone(vmz);
		}

		// Directives are re-recorded during the reparse, so the old line-keyed maps are dropped.
		cleanAllDefaultNettypes();
		cleanAllTimescales();
	}

	protected final void restoreIncludedFile(ParserPath path, int line, int offset) {
		// Without a preceding prepareForReparse(true) nothing is restored or created here.
		if (previousIncludedFiles == null) {
			return;
		}

		boolean restored = false;
		// The first pending instance with the same path is reused, so a file included twice reuses
		// the remembered instances in order. The loop breaks right after removing from the set,
		// which keeps the for-each iterator from failing.
		for (VlogFileInstance vfi : previousIncludedFiles) {
			if (vfi.getParserPath().equals(path)) {
				addIncludedFile(vfi);
				VlogIncludingScope vis = vfi.getIncludingScope();
				if (vis != null) {
					vis.setIncludingLine(line);
					vis.setIncludingOffset(offset);
				}
				previousIncludedFiles.remove(vfi);
				restored = true;
				break;
			}
		}

		if (restored == false) {
			// With no remembered instance, a new one is created; its constructor attaches it to
			// this file through updateMacroZone. It may use the precompiled DB only if this file
			// was marked manual or auto precompiled.
			VlogIncludingScope parentScope = new VlogIncludingScope(this, -1, -1, false);
			new VlogFileInstance(project, path, parentScope, 0, null, fInvocNumber, fAOPSupport,
					fAMSSupport, fWrealSupport, fToolCompat,
					((fCompilationState & STATE_MANUAL_PRECOMPILED) == STATE_MANUAL_PRECOMPILED
							|| (fCompilationState & STATE_AUTO_PRECOMPILED) == STATE_AUTO_PRECOMPILED));
		}

		// Once every remembered include has been reused, the set becomes null, and
		// isNewIncludedFile then reports every path as new.
		if (previousIncludedFiles.isEmpty()) {
			previousIncludedFiles = null;
		}
	}

	protected final boolean isNewIncludedFile(ParserPath include) {
		if (previousIncludedFiles == null) {
			return true;
		}

		for (VlogFileInstance vfi : previousIncludedFiles) {
			if (vfi.getParserPath().equals(include)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Cleans all the removed files at incremental build
	 */
	public final void cleanRemovedIncludedFiles() {
		// Instances still pending after the reparse are files this file no longer includes.
		if (previousIncludedFiles == null || previousIncludedFiles.isEmpty()) {
			// nothing to do
			return;
		}
		
		// Needs a non-null project. The pending set is not cleared here.
		if (BuildConfigManager.getPrecompileGlobalMode(this.project.getProject()).equals(BuildConfigManagerCommon.PrecompileGlobalMode.AUTO_LOAD) == true) {
			// this file no longer includes some of its previous files, so exclude it from the precompiled DB
			PrecompiledDBManager.getInstance().addExcludedPath(this.getParserPath());
		}
	}

	protected final void clear(boolean removeImplicitRevisions) {
		// Each zone's contents are cleared first, so other instances still linked to these zones
		// see them as empty.
		for (int i = 0; i < fMacroZones.size(); ++i) {
			VlogMacroZone vmz = fMacroZones.get(i);
			vmz.clear();
		}

		// True keeps only the emptied first zone with its link into the parent. False leaves no
		// zones, and every method that reads zone 0 or the current zone fails until zones are
		// added again.
		if (removeImplicitRevisions == true) {
			VlogMacroZone firstZone = fMacroZones.get(0);
			fMacroZones.clear();
			fMacroZones.add(firstZone);
		} else {
			fMacroZones.clear();
		}

		previousIncludedFiles = null;
		cleanAllDefaultNettypes();
		cleanAllTimescales();
	}

	/**
	 * @param ret
	 */
	public final void getDefinesInInvocation(int invocationNumber, List<VlogMacroInfo> ret) {

		// Collection starts at the first zone whose included file belongs to the invocation, takes
		// the following zones that include nothing, and stops at a later zone that includes a file
		// of another invocation. Example: [z0 incl X(inv 1), z1 incl Y(inv 2), z2 incl Z(inv 3),
		// z3] with invocation 2 yields z1's macros and all of Y's defines, then returns at z2.
		boolean foundInvoc = false;
		for (int i = 0; i < fMacroZones.size(); ++i) {
			VlogMacroZone vmz = fMacroZones.get(i);
			VlogFileInstance vfi = vmz.getIncludedFile();

			if (vfi != null) {
				if (vfi.getInvocNumber() == invocationNumber) {
					foundInvoc = true;
				} else {
					if (foundInvoc == true) {
						return;
					}
					continue;
				}
			} else if (foundInvoc == false) {
				continue;
			}

			// Each collected zone adds its own macros and then, recursively, all defines of the
			// file it includes.
			ret.addAll(vmz.getMacroInfos());

			if (vfi != null) {
				vfi.collectDefines(ret);
			}
		}
	}

	/**
	 * Will place all the defines in this file instance excluding the define from the included file
	 * 
	 * @param result
	 */
	public final void getDefinesInFile(List<VlogMacroInfo> result) {

		// add all defines for zone 0
		result.addAll(fMacroZones.get(0).getMacroInfos());

		// add all defines for all other macro zones
		for (int i = 0; i < fMacroZones.size() - 1; i++) {
			// get the current including zone
			VlogMacroZone currentZone = fMacroZones.get(i + 1);
			// add the current zone's defines
			result.addAll(currentZone.getMacroInfos());
		}

	}

	/**
	 * This will add all the defines in this current file and in all the including file up to the root of the file
	 * 
	 * @param result
	 */
	public final void getAllDefines(List<VlogMacroInfo> result) {
		// add all the defines up in the stack
		VlogFileInstance parent = this.getIncludingFileInfo();
		// The ancestors contribute only what precedes the include chain leading to this file, so
		// the result lists defines in the order a preprocessor meets them up to the end of this
		// file.
		if (parent != null) {
			parent.addDefinesUpTo(this, result);
		}

		// add the defines in this file instance
		this.collectDefines(result);

	}

	/**
	 * This will add all the defines in this file instance up to the given included file
	 * 
	 * @param previousFile
	 * @param result
	 */
	private final void addDefinesUpTo(VlogFileInstance previousFile, List<VlogMacroInfo> result) {
		// first, add the parent file's defines
		VlogFileInstance parent = this.getIncludingFileInfo();
		// Recursion reaches the top file first, so the outermost defines come first in the result.
		if (parent != null) {
			parent.addDefinesUpTo(this, result);
		}

		// add the define up to this file if it's included
		// get the the first zone defines
		result.addAll(fMacroZones.get(0).getMacroInfos());

		// now add all the defines of the included files
		for (int i = 0; i < fMacroZones.size() - 1; i++) {

			// Example: zones [z0 incl A, z1 incl B, z2] with previousFile B add z0, all of A's
			// defines and z1, then stop, because B is reached at index 1. If previousFile is
			// included twice, the first include ends the walk.
			VlogFileInstance includedInstance = fMacroZones.get(i).getIncludedFile();

			// the file including the macro zone
			if (includedInstance == previousFile) {
				return;
			}

			// add the defines
			if (includedInstance != null) {
				includedInstance.collectDefines(result);
			}

			// add the current zone's defines
			VlogMacroZone currentZone = fMacroZones.get(i + 1);

			result.addAll(currentZone.getMacroInfos());
		}
	}

	private final boolean visitMacrosUpTo(VlogFileInstance previousFile, IRfMacroVisitor visitor) {
		// first, add the parent file's defines
		VlogFileInstance parent = this.getIncludingFileInfo();
		if (parent != null) {
			// A false from any level means the visitor asked to stop, and it propagates up
			// unchanged.
			if (!parent.visitMacrosUpTo(this, visitor)) {
				return false;
			}
		}

		// add the define up to this file if it's included
		// get the the first zone defines
		for (VlogMacroInfo info : fMacroZones.get(0).getMacroInfos()) {
			// A macro inside an encrypted region is visited only when visitor.continueVisiting()
			// returns true.
			if (visitor.continueVisiting() || !info.isInsideEncrypted()) {
				if (!visitor.visitMacro(info)) {
					return false;
				}
			}
		}

		// now add all the defines of the included files
		for (int i = 0; i < fMacroZones.size() - 1; i++) {

			VlogFileInstance includedInstance = fMacroZones.get(i).getIncludedFile();

			// the file including the macro zone
			if (includedInstance == previousFile) {
				return true;
			}

			// add the defines
			if (includedInstance != null && !includedInstance.visitOwnMacros(visitor)) {
				return false;
			}

			// add the current zone's defines
			VlogMacroZone currentZone = fMacroZones.get(i + 1);

			for (VlogMacroInfo info : currentZone.getMacroInfos()) {
				if (visitor.continueVisiting() || !info.isInsideEncrypted()) {
					if (!visitor.visitMacro(info)) {
						return false;
					}
				}
			}
		}

		return true;

	}

	/**
	 * This will add all defines from this file and included files without adding the defines from previous files
	 * 
	 * @param result
	 */
	private final void collectDefines(List<VlogMacroInfo> result) {

		// add all defines for zone 0
		result.addAll(fMacroZones.get(0).getMacroInfos());

		// Depth-first in textual order: zone 0, then for each include, the included file's defines
		// followed by the zone after it.
		for (int i = 0; i < fMacroZones.size() - 1; i++) {
			VlogFileInstance includedInstance = fMacroZones.get(i).getIncludedFile();
			// add the defines from the defines in this file recursively
			if (includedInstance != null) {
				includedInstance.collectDefines(result);
			}

			// add the current zone's defines
			VlogMacroZone currentZone = fMacroZones.get(i + 1);
			result.addAll(currentZone.getMacroInfos());
		}

	}

	/**
	 * Same walk as collectDefines, but the visitor is called and a false result stops the walk at
	 * every level.
	 */
	private final boolean visitOwnMacros(IRfMacroVisitor visitor) {

		// add all defines for zone 0
		for (VlogMacroInfo info : fMacroZones.get(0).getMacroInfos()) {
			if (visitor.continueVisiting() || !info.isInsideEncrypted()) {
				if (!visitor.visitMacro(info)) {
					return false;
				}
			}
		}

		int numMacroZones = fMacroZones.size();
		for (int i = 0; i < numMacroZones - 1; i++) {
			VlogFileInstance includedInstance = fMacroZones.get(i).getIncludedFile();
			// add the defines from the defines in this file recursively
			if (includedInstance != null) {
				if (!includedInstance.visitOwnMacros(visitor)) {
					return false;
				}
			}

			// add the current zone's defines
			if (numMacroZones > i + 1) {
				for (VlogMacroInfo info : fMacroZones.get(i + 1).getMacroInfos()) {
					if (visitor.continueVisiting() || !info.isInsideEncrypted()) {
						if (!visitor.visitMacro(info)) {
							return false;
						}
					}
				}
			}
		}

		return true;
	}

	/**
	 * Deep search using recursion
	 * 
	 * @param file
	 * @return
	 */
	public final List<VlogFileInstance> getFileInstances(ParserPath file) {
		List<VlogFileInstance> res = new ArrayList<VlogFileInstance>();
		collectFileInstances(file, res);
		return res;
	}

	/**
	 * Deep search using recursion
	 * 
	 * @param file
	 * @param res
	 */
	private final void collectFileInstances(ParserPath file, List<VlogFileInstance> res) {
		// Preorder walk, so the same path may appear several times if it is included more than
		// once. The null checks let it run on a deep-cleaned instance.
		if (fParserPath != null && fParserPath.equals(file)) {
			res.add(this);
		}
		if (fMacroZones == null) {
			return;
		}
		for (int i = 0; i < fMacroZones.size() - 1; ++i) {
			VlogMacroZone vmz = fMacroZones.get(i);
			VlogFileInstance vfi = vmz.getIncludedFile();
			if (vfi != null) {
				vfi.collectFileInstances(file, res);
			}
		}
	}

	protected final VlogFileInstance getFirstFileInstance(ParserPath file) {
		// Unlike collectFileInstances, this requires fParserPath to be set. It returns the first
		// match in preorder, or null.
		if (fParserPath.equals(file)) {
			return this;
		}

		for (int i = 0; i < fMacroZones.size() - 1; ++i) {
			VlogMacroZone vmz = fMacroZones.get(i);
			VlogFileInstance vfi = vmz.getIncludedFile();
			if (vfi != null) {
				VlogFileInstance result = vfi.getFirstFileInstance(file);
				if (result != null) {
					return result;
				}
			}
		}

		return null;
	}

	@NotNull
	public final List<VlogFileInstance> getIncludedInstances() {
		// Only zones before the last can include a file, so size-1 bounds the list; the order is
		// the include order.
		List<VlogFileInstance> res = new ArrayList<VlogFileInstance>(fMacroZones.size() - 1);
		for (int i = 0; i < fMacroZones.size() - 1; ++i) {
			VlogMacroZone vmz = fMacroZones.get(i);
			VlogFileInstance vfi = vmz.getIncludedFile();
			if (vfi != null) {
				res.add(vfi);
			}
		}
		return res;
	}

	@NotNull
	public final List<DVTPair<VlogMacroZone, VlogFileInstance>> getIncludedInstancesWithMacroZones() {
		List<DVTPair<VlogMacroZone, VlogFileInstance>> res = new ArrayList<>(fMacroZones.size() - 1);
		for (int i = 0; i < fMacroZones.size() - 1; ++i) {
			VlogMacroZone vmz = fMacroZones.get(i);
			VlogFileInstance vfi = vmz.getIncludedFile();
			if (vfi != null) {
				res.add(new DVTPair<>(vmz, vfi));
			}
		}
		return res;
	}

	public final void newLine(int line) {
		// The comment table is created lazily, and each line is recorded as either an empty line
		// or a code line.
		if (comments == null) {
			comments = new CommentsTable();
		}
		comments.add(Comment.EMPTY_LINE_INFO, line);
	}

	public final void nextTokenLine(int line) {
		if (comments == null) {
			comments = new CommentsTable();
		}
		comments.add(Comment.CODE_LINE_INFO, line);
	}

	public final void setNofRawLines(final int nofRawLines) {
		fNofRawLines = nofRawLines;
	}

	public final int getNofRawLines() {
		return fNofRawLines;
	}

	/**
	 * Add comment to the file instance comment table
	 * 
	 * @param comment
	 */
	protected final void addComment(Comment comment) {
		if (comments == null) {
			comments = new CommentsTable();
		}
		int lineEnd = comment.getEndLine();
		// When add returns a Comment that Comment.isComment accepts, the new comment takes its
		// protected flag.
		Comment nullComment = comments.add(comment, lineEnd);
		if (Comment.isComment(nullComment) == false) {
			return;
		}
		comment.setProtected(nullComment.isProtected());
	}

	@Override
	public final CommentsTable getComments() {
		return comments;
	}

	@Override
	public final RfNamedElement getSemanticScope() {
		return this.semanticScope;
	}

	/**
	 * If the scope is the project, the initial library is stored as semantic scope instead.
	 * 
	 * @param scope
	 */

	public final void setSemanticScope(RfNamedElement scope) {

		// With a null initial library, for example when no invocation was found, passing the
		// project leaves the semantic scope null and isValid false.
		if (scope instanceof RfProject) {
			this.semanticScope = this.initialLibrary;
		} else {
			this.semanticScope = scope;
		}

	}

	public void setInitialLibrary(RfNamedElement lib) {
		this.initialLibrary = lib;
	}

	public final void cleanAllComments(boolean recursive) {
		if (comments != null) {
			comments.clear();
		}
		comments = null;
		// Resets the comment table bounds along with the table.
		commentLimit = 0;
		commentBase = 0;

		if (recursive == false) {
			return;
		}

		// With recursive set, the comments of every included instance are cleared as well.
		for (int i = 0; i < fMacroZones.size() - 1; ++i) {
			VlogMacroZone vmz = fMacroZones.get(i);
			VlogFileInstance vfi = vmz.getIncludedFile();
			if (vfi != null) {
				vfi.cleanAllComments(recursive);
			}
		}
	}

	@Override
	public final int getIndex() {
		return this.fIndex;
	}

	@Override
	public final String toString() {
		return "[" + fShortFileName + ": " + fIndex + "]";
	}

	/**
	 * Add a defaultnettype or timescale declared in this file
	 */

	protected final void addDefaultNettype(int lineNo, String netType) {
		if (fDefaultNetTypes == null) {
			fDefaultNetTypes = new HashMap<>();
		}
		// The value is trimmed and stored both under its line and under Integer.MAX_VALUE as the
		// latest value added.
		netType = netType.trim();
		fDefaultNetTypes.put(lineNo, netType);
		fDefaultNetTypes.put(Integer.MAX_VALUE, netType);
	}

	protected final void addTimescale(int lineNo, String timeScale) {
		if (fTimescales == null) {
			fTimescales = new HashMap<>();
		}

		// The string is split at the first '/', so "1ns / 1ps" gives unit "1ns" and precision
		// "1ps". Without a slash, or with nothing before it, nothing is stored, though the map is
		// still created.
		int slashPos = timeScale.indexOf('/');
		if (slashPos <= 0) {
			return;
		}
		String timeUnit = timeScale.substring(0, slashPos).trim();
		String timePrecision = timeScale.substring(slashPos + 1).trim();
		HidImplicit[] timescale = new HidImplicit[2];
		timescale[0] = RfHidImplicit.makeImplicit(timeUnit, 283);
		timescale[1] = RfHidImplicit.makeImplicit(timePrecision, 283);
		fTimescales.put(lineNo, timescale);
		fTimescales.put(Integer.MAX_VALUE, timescale);
	}

	protected final void resetTimescale(int lineNo, HidImplicit[] ts) {
		if (this.fTimescales == null) {
			this.fTimescales = new HashMap<>();
		}
		HidImplicit[] tToUse;
		// A null timescale falls back to RfInstanceHolder.DEFAULT_TIMESCALE, stored under the line
		// and as the latest value.
		if (ts != null) {
			tToUse = ts;
		} else {
			tToUse = RfInstanceHolder.DEFAULT_TIMESCALE;
		}

		fTimescales.put(lineNo, tToUse);
		fTimescales.put(Integer.MAX_VALUE, tToUse);
	}

	public final void cleanAllDefaultNettypes() {
		fDefaultNetTypes = null;
	}

	public final void cleanAllTimescales() {
		fTimescales = null;
	}

	/**
	 * Get the default net type for given line number and given file
	 * 
	 * @param filePath
	 * @param line
	 * @return default net type or null if none
	 */
	public final String getDefaultNetType(ParserPath filePath, int line) {
		// Starts the walk from this instance, normally the root, with a fresh accumulator.
		DefaultNetTypeResult res = resolveDefaultNetType(filePath, line, new DefaultNetTypeResult());
		return res.netType;
	}

	private final DefaultNetTypeResult resolveDefaultNetType(ParserPath filePath, int line, DefaultNetTypeResult result) {
		if (result == null) {
			return null;
		}

		// Once the target file's subtree has been processed, every later call returns the
		// accumulator unchanged.
		if (result.complete) {
			return result;
		}

		boolean targetFile = false;

		if (this.getParserPath().equals(filePath)) {
			targetFile = true;
		}
		int latestLine = -1;
		if (this.fDefaultNetTypes != null && !fDefaultNetTypes.isEmpty()) {
			// In the target file the directive with the greatest line not after the query line
			// wins; the Integer.MAX_VALUE entry is never picked unless the query line is
			// Integer.MAX_VALUE. Any other file contributes its latest directive.
			if (targetFile) {
				for (Integer defLine : fDefaultNetTypes.keySet()) {
					if (defLine <= line && defLine > latestLine) {
						latestLine = defLine;
						result.netType = fDefaultNetTypes.get(defLine);
					}
				}
			} else {
				result.netType = fDefaultNetTypes.get(Integer.MAX_VALUE);
			}
		}

		for (int i = 0; i < fMacroZones.size() - 1; ++i) {
			VlogMacroZone vmz = fMacroZones.get(i);
			VlogFileInstance vfi = vmz.getIncludedFile();
			if (vfi != null) {
				VlogIncludingScope scope = vfi.getIncludingScope();
				if (scope != null) {
					int includingLine = scope.getIncludingLine();
					if ((latestLine >= includingLine && includingLine != -1) || (targetFile && includingLine >= line)) {
						continue;
					}
					DefaultNetTypeResult tmpResult = vfi.resolveDefaultNetType(filePath, line, result);
					if (tmpResult != null && tmpResult.netType != null) {
						result = tmpResult;
					}
				}
			}
		}

		// Marking completion after the target's own includes stops the rest of the tree from
		// overriding the answer.
		if (targetFile) {
			result.complete = true;
		}

		return result;
	}

	/**
	 * Cumulative result of a defaultNetType. Fields:
	 * <ul>
	 * <li>netType : the result</li>
	 * <li>complete : whether the work is complete</li>
	 * </ul>
	 */
	private static class DefaultNetTypeResult {
		/**
		 * One instance is shared by the whole recursive walk, so writes in a child are seen by the
		 * caller.
		 */
		String netType;
		boolean complete;
	}

	/**
	 * Get the default time scale for given line number and given file
	 */
	public final HidImplicit[] getTimescale(ParserPath filePath, int line) {
		// Same rules as getDefaultNetType, applied to the timescale maps.
		TimescaleResult res = resolveTimescale(filePath, line, new TimescaleResult());
		return res.timescale;
	}

	/**
	 * Resolve the time scale for given file at a certain line
	 * 
	 * @param filePath
	 * @param line
	 * @param result
	 * @return
	 */
	private final TimescaleResult resolveTimescale(ParserPath filePath, int line, TimescaleResult result) {

		if (result == null) {
			return null;
		}

		if (result.complete) {
			return result;
		}

		boolean targetFile = false;

		if (this.getParserPath().equals(filePath)) {
			targetFile = true;
		}
		int latestLine = -1;
		// The directive nearest before the query line wins in the target file; any other file
		// contributes its latest one under Integer.MAX_VALUE.
		if (this.fTimescales != null && !fTimescales.isEmpty()) {
			if (targetFile) {
				for (Integer defLine : fTimescales.keySet()) {
					if (defLine <= line && defLine > latestLine) {
						latestLine = defLine;
						result.timescale = fTimescales.get(defLine);
					}
				}
			} else {
				result.timescale = fTimescales.get(Integer.MAX_VALUE);
			}
		}

		for (int i = 0; i < fMacroZones.size() - 1; ++i) {
			VlogMacroZone vmz = fMacroZones.get(i);
			VlogFileInstance vfi = vmz.getIncludedFile();
			if (vfi != null) {
				VlogIncludingScope scope = vfi.getIncludingScope();
				if (scope != null) {
					int includingLine = scope.getIncludingLine();
					// Includes are skipped with the same rules as the nettype walk, from
					// latestLine and from the query line.
					if ((latestLine >= includingLine && includingLine != -1) || (targetFile && includingLine >= line)) {
						continue;
					}
					TimescaleResult tmpResult = vfi.resolveTimescale(filePath, line, result);
					if (tmpResult != null && tmpResult.timescale != null) {
						result = tmpResult;
					}
				}
			}
		}

		if (targetFile) {
			result.complete = true;
		}

		return result;
	}

	/**
	 * Cumulative result of a timescale. Fields:
	 * <ul>
	 * <li>timescale : the result</li>
	 * <li>complete : whether the work is complete</li>
	 * </ul>
	 */
	private static class TimescaleResult {
		HidImplicit[] timescale;
		boolean complete;
	}

	/**
	 * Returns the macro info for the specified macro name before the given line number including previous zones management
	 * (for multiple re-definitions). Interesting for CC + Hyperlinks
	 * 
	 * @param macroName
	 * @param line
	 * @return macroInfo or null
	 */
	public final VlogMacroInfo getMacroBeforeLine(String macroName, int line) {

		VlogMacroZone zone = null;

		// Finds the zone that holds the query line. It stops at the first zone with no include, or
		// at the first whose include line is after the query line; otherwise it ends on the last
		// zone. A negative line turns off the include-line check.
		for (int i = 0; i < fMacroZones.size(); ++i) {
			zone = fMacroZones.get(i);
			VlogFileInstance vfi = zone.getIncludedFile();
			if (vfi == null) {
				break;
			}
			VlogIncludingScope scope = vfi.getIncludingScope();
			if (line >= 0 && scope != null && scope.getIncludingLine() > line) {
				break;
			}
		}

		if (zone == null) {
			return null;
		}

		VlogMacroZone firstZone = fMacroZones.get(0);
		// The zones of this file, compared by identity, tell entries of this file apart from those
		// reached through parents or children.
		Set<VlogMacroZone> zSet = Collections.newSetFromMap(new IdentityHashMap<>(OptimizedUtils.initialCapacity(fMacroZones.size())));
		zSet.addAll(fMacroZones);
		VlogMacroInfo vmi;
		boolean before = true;

		Set<VlogMacroZone> visited = Collections.newSetFromMap(new IdentityHashMap<>());

		// Walks back through prevZone; the visited set guards against loops in the chain.
		while (!visited.contains(zone)) {
			visited.add(zone);
			vmi = zone.getMacroInfo(macroName);
			if (vmi != null) {
				// An entry from a zone outside this file, or one reached after the first zone, is
				// earlier in the text and is returned as it is.
				if (!before) {
					return vmi;
				} else if (!zSet.contains(zone)) {
					// We found one out of this original zone. Return it...
					return vmi;
				}
				List<VlogMacroInfo> macroZones = vmi.getMacroZoneLayers();
				for (int i = macroZones.size() - 1; i >= 0; --i) {
					VlogMacroInfo child = macroZones.get(i);
					if (child.getLine() <= line) {
						return child;
					}
				}
				// The flag changes only when the first zone has an entry for the name.
				if (zone == firstZone) {
					// From now on, just take the 1st element, as lines will be bigger and
					// bigger...
					before = false;
				}
			}
			zone = zone.getPrevZone();
			if (zone == null) {
				return null;
			}
		}

		return null;
	}

	/**
	 * Visits all macros before (or including) the given line
	 * 
	 * @param line
	 * @param visitor
	 */
	public final void visitMacrosBeforeLine(int line, IRfMacroVisitor visitor) {

		VlogMacroZone zone = null;

		// Chooses the starting zone with the same rules as getMacroBeforeLine.
		for (int i = 0; i < fMacroZones.size(); ++i) {
			zone = fMacroZones.get(i);
			VlogFileInstance vfi = zone.getIncludedFile();
			if (vfi == null) {
				break;
			}
			VlogIncludingScope scope = vfi.getIncludingScope();
			if (line >= 0 && scope != null && scope.getIncludingLine() > line) {
				break;
			}
		}

		if (zone == null) {
			return;
		}

		VlogMacroZone firstZone = fMacroZones.get(0);
		Set<VlogMacroZone> zSet = Collections.newSetFromMap(new IdentityHashMap<>(OptimizedUtils.initialCapacity(fMacroZones.size())));
		zSet.addAll(fMacroZones);
		boolean before = true;

		Set<VlogMacroZone> visited = Collections.newSetFromMap(new IdentityHashMap<>());

		// Unlike getMacroBeforeLine, every entry is visited. In this file's zones, before the
		// first zone is passed, only layers at or before the line are visited, from last to first,
		// and the walk ends as soon as the visitor returns false.
		while (!visited.contains(zone)) {
			visited.add(zone);
			Collection<VlogMacroInfo> vmis = zone.getMacroInfos();
			if (vmis != null && !vmis.isEmpty()) {
				for (VlogMacroInfo vmi : vmis) {
					if (!before) {
						if (!visitor.visitMacro(vmi)) {
							return;
						}
					} else if (!zSet.contains(zone)) {
						// We found one out of this original zone. Visit it...
						if (!visitor.visitMacro(vmi)) {
							return;
						}
					} else {
						List<VlogMacroInfo> macroZones = vmi.getMacroZoneLayers();
						for (int i = macroZones.size() - 1; i >= 0; --i) {
							final VlogMacroInfo child = macroZones.get(i);
							if (child.getLine() <= line) {
								if (!visitor.visitMacro(child)) {
									return;
								}
							}
						}
					}
				}
				// Here the flag changes when the first zone holds any macros.
				if (zone == firstZone) {
					// From now on, just take the 1st element, as lines will be bigger and
					// bigger...
					before = false;
				}
			}
			zone = zone.getPrevZone();
			if (zone == null) {
				return;
			}
		}
	}

	public final void addUndeclaredElement(String name) {
		if (fUndeclaredElements == null) {
			fUndeclaredElements = new ArrayList<>();
		}
		// Names are appended in call order, and duplicates are kept.
		fUndeclaredElements.add(name);
	}

	public final void setVcsModeForMinusY(boolean value) {
		fIsVcsModeForMinusY = value;
	}

	public final List<String> getUndeclaredElements() {
		return fUndeclaredElements;
	}

	public final boolean getIsVcsModeForMinusY() {
		return fIsVcsModeForMinusY;
	}

	public final void setLanguageSyntax(IBuildConfigParserConstants.LanguageSyntax vid) {
		fLanguageSyntax = vid;
	}

	public final IBuildConfigParserConstants.LanguageSyntax getLanguageSyntax() {
		return fLanguageSyntax;
	}

	@Override
	public final IBuildConfigParserConstants.ToolCompat getToolCompat() {
		return fToolCompat;
	}

	/**
	 * @return the fDefaultNetTypes
	 */
	public final Map<Integer, String> getDefaultNettypes() {
		return fDefaultNetTypes;
	}

	/**
	 * @return the fTimescales
	 */
	public final Map<Integer, HidImplicit[]> getTimescales() {
		return fTimescales;
	}

	public void cleanMacroZoneBeforeIncremental() {
		if (fMacroZoneBeforeIncremental != null) {
			fMacroZoneBeforeIncremental.clear();
		}
		fMacroZoneBeforeIncremental = null;
	}

	public final void deepClean() {
		fParserPath = null;

		// Each field is detached before its contents are deep-cleaned. Afterwards the zone-based
		// methods fail, except collectFileInstances, which checks for null.
		if (fMacroZones != null) {
			List<VlogMacroZone> _temp = fMacroZones;
			fMacroZones = null;
			for (VlogMacroZone vmz : _temp) {
				vmz.deepClean();
			}
		}

		cleanMacroZoneBeforeIncremental();

		if (fDefaultNetTypes != null) {
			fDefaultNetTypes.clear();
		}
		fDefaultNetTypes = null;
		if (fTimescales != null) {
			fTimescales.clear();
		}
		fTimescales = null;
		semanticScope = null;
		fShortFileName = null;
		if (fIncludingScope != null) {
			VlogIncludingScope _temp = fIncludingScope;
			fIncludingScope = null;
			_temp.deepClean();
		}
		project = null;
		if (fUndeclaredElements != null) {
			fUndeclaredElements.clear();
		}
		fUndeclaredElements = null;
		if (fIncdirs != null) {
			fIncdirs.clear();
		}
		fIncdirs = null;

		// Remembered instances left from a reparse are deep-cleaned too; the currently included
		// instances are not visited.
		if (previousIncludedFiles != null) {
			Set<VlogFileInstance> _temp = previousIncludedFiles;
			previousIncludedFiles = null;
			for (VlogFileInstance inst : _temp) {
				inst.deepClean();
			}
		}

		comments = null;
	}

	public final void clean() {
		// Empties the zone list and detaches from the parent, whose zones around this include then
		// merge through removeIncludedFile.
		fMacroZones.clear();
		VlogFileInstance includingInstance = fIncludingScope.getIncludingInstance();
		if (includingInstance != null) {
			includingInstance.removeIncludedFile(this);
		}
		project = null;
		fIncdirs = null;
	}

	public final boolean visitMacros(IRfMacroVisitor visitor) {
		// first, add the parent file's defines
		VlogFileInstance parent = this.getIncludingFileInfo();
		// Visits the ancestors' macros up to the include chain first, then this file's macros and
		// its includes', in textual order.
		if (parent != null) {
			if (!parent.visitMacrosUpTo(this, visitor)) {
				return false;
			}
		}
		return this.visitOwnMacros(visitor);
	}

	public final void visitInstances(IRfFileInstanceVisitor visitor) throws Exception {
		// Preorder walk. If visit returns false, the children are skipped and onEnd is not called
		// for this instance.
		visitor.onStart(this);
		if (visitor.visit(this) == false) {
			return;
		}
		List<VlogFileInstance> includedInstances = this.getIncludedInstances();
		for (VlogFileInstance instance : includedInstances) {
			if (instance != null) {
				instance.visitInstances(visitor);
			}
		}
		visitor.onEnd(this);
	}
	
	@Override
	public final VlogMacroInfo getSimpleDefine(String macroName){
		// Resolved from the current zone through the cached lookup map, so an undef yields null.
		return getDefine(macroName);
	}

	/**
	 * Removes the comments located strictly inside the lines of the given element.
	 * 
	 * @param element
	 */
	@Override
	public final void endDefElement(IRfDefElement element) {
		// Does nothing without a project, without an element or without a comment table.
		if (this.project == null) {
			return;
		}

		if (element == null || this.comments == null) {
			return;
		}

		int start = element.getStartLine();
		int end = element.getEndLine();

		for (int i = start + 1; i < end; i++) {
			Comment comm = this.comments.get(i);
			if (Comment.isComment(comm) == true) {
				this.comments.remove(i);
			}
		}
	}

	/**
	 * Add a pragma usage in current file instance
	 * 
	 * @param pragma
	 */
	public final void addCustomPragma(CustomPragmaUsage pragma) {
		this.fCustomPragmas = OptimizedUtils.listAdd(this.fCustomPragmas, pragma);
	}

	public final List<CustomPragmaUsage> getCustomPragmas() {
		if (this.fCustomPragmas == null) {
			return Collections.emptyList();
		}

		return this.fCustomPragmas;
	}

	public final void setCustomPragmas(List<CustomPragmaUsage> customPragmas) {
		this.fCustomPragmas = OptimizedUtils.listAddAll(this.fCustomPragmas, customPragmas);
	}

	public final void cleanCustomPragmas() {
		if (this.fCustomPragmas == null) {
			return;
		}

		this.fCustomPragmas.clear();
		// Leaves an empty list in place of the cleared one.
		this.fCustomPragmas = Collections.emptyList();
	}

	public final boolean isBuildConfigFileInstance() {
		return this.fIsBuildConfigFileInstance;
	}

	@Override
	public boolean isInstanceInScope(IRfNamedElement instance) {

		if (instance == null) {
			return false;
		}

		// True when the instance is this file's scope or is nested at any depth inside it.
		if (instance == this.semanticScope) {
			return true;
		}

		// check if instance scope is the base semantic scope for this file
		IRfScopeElement instanceScope = instance.getEnclosingScope();
		while (instanceScope != null) {
			if (instanceScope == this.semanticScope) {
				return true;
			} else {
				instanceScope = instanceScope.getEnclosingScope();
			}
		}

		if (this.semanticScope == null) {
			return false;
		}
		// check if semantic scope for this file contains instance scope
		IRfScopeElement scope = this.semanticScope.getEnclosingScope();
		while (scope != null) {
			if (scope == instance.getEnclosingScope() || scope == instance) {
				return true;
			} else {
				scope = scope.getEnclosingScope();
			}
		}

		return false;
	}

	protected ParserPath getIncludedFile(String endsWith) {
		// Searches the instances remembered by prepareForReparse by path suffix; outside that
		// window it returns null.
		if (this.previousIncludedFiles == null) {
			return null;
		}

		for (VlogFileInstance file : this.previousIncludedFiles) {
			if (file.getParserPath().path.endsWith(endsWith) == true) {
				return file.getParserPath();
			}
		}

		return null;
	}

	@Override
	public boolean isValid() {
		if (this.semanticScope != null) {
			return true;
		}

		return false;
	}

	@Override
	public final boolean isPrecompiledDbFile() {
		if (this.isPrecompiledDbManualFile() || this.isPrecompiledDbAutoFile()) {
			return true;
		}
		return false;
	}

	@Override
	public final boolean isPrecompiledDbManualFile() {
		// An incremental-compiled instance never counts as a precompiled DB file. Otherwise the
		// manual bit and project-level precompile enablement must both hold, which requires a
		// non-null project.
		if ((this.fCompilationState & STATE_INCREMENTAL_COMPILED) == STATE_INCREMENTAL_COMPILED) {
			return false;
		}
		if ((this.fCompilationState & STATE_MANUAL_PRECOMPILED) == STATE_MANUAL_PRECOMPILED
				&& PrecompiledDBUtils.isPrecompileEnabled(this.project.getProject())) {
			return true;
		}

		return false;
	}

	@Override
	public final boolean isPrecompiledDbAutoFile() {
		// Same rule as the manual check, applied to the auto precompiled bit.
		if ((this.fCompilationState & STATE_INCREMENTAL_COMPILED) == STATE_INCREMENTAL_COMPILED) {
			return false;
		}
		if ((this.fCompilationState & STATE_AUTO_PRECOMPILED) == STATE_AUTO_PRECOMPILED
				&& PrecompiledDBUtils.isPrecompileEnabled(this.project.getProject())) {
			return true;
		}

		return false;
	}

	public void setIncludingInstance(VlogFileInstance mp) {
		this.fIncludingScope.setIncludingInstance(mp);
	}

	public void clearAllMacroZoneIndices() {
		// Only the current zone's indices are cleared.
		getCurrMacroZone().clearAllPreviousIndices();
	}
	
	private void writeObject(java.io.ObjectOutputStream out) throws IOException {
		// Default serialization skips the transient fields; the debug utility is told about each
		// written instance.
		out.defaultWriteObject();
		PrecompiledAutoDebugUtils.INSTANCE.objectWritten(this);
	}
}
