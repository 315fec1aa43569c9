/*
 * Models one VHDL library as a named scope whose enclosing scope is its project, and answers name
 * lookups for packages, types, entities, architectures, aliases and the configurations held inside
 * entities. Names "std", "ieee" and "VITAL2000" are mapped to standard-specific libraries chosen
 * in initPredefinedLibraries, and the other standard's libraries are removed from list lookups.
 * Semantic checks and type resolution are split into one task per unit and queued on the project's
 * executor service. These calls return without waiting for the tasks. References by name go into a
 * lazily created map guarded by this object's monitor.
 */
package ro.evvono.vhdldt.model.reflection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.buildconfig.FullChecksKind;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.DataTypeChunk;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.MaxSizeReachedException;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.OptimizedIdentityHashSet;
import ro.evvono.vhdldt.model.reflection.util.NullProtectedList;

public class RfLibrary extends RfNamedElement implements IRfLibraryElement {

	private static final long serialVersionUID = 2L;

	/**
	 * Filled once in the static initializer with the architecture, entity, package and package
	 * body classes. The LinkedHashSet keeps that order when the set is iterated.
	 */
	public final static Set<Class<? extends IRfScopeElement>> ELABCONSTANTS_SKIPPED_MEMBERS = new LinkedHashSet<Class<? extends IRfScopeElement>>();
	static {
		ELABCONSTANTS_SKIPPED_MEMBERS.add(RfArchitecture.class);
		ELABCONSTANTS_SKIPPED_MEMBERS.add(RfEntity.class);
		ELABCONSTANTS_SKIPPED_MEMBERS.add(RfPackage.class);
		ELABCONSTANTS_SKIPPED_MEMBERS.add(RfPackageBody.class);
	}

	/**
	 * Transient, so it is not serialized. It stays null until the first addReference call. Keys
	 * are upper-cased, interned names; values are identity sets of the referencing elements.
	 */
	private transient Map<String, Set<IRfNamedElement>> references;
	/**
	 * Case-insensitive map that stays null until initPredefinedLibraries runs. While it is null,
	 * translateLibraryName returns its input unchanged and the std/ieee getters fall back to the
	 * _08 names.
	 */
	private Map<String, String> fTranslatedLibraryNames;
	/**
	 * Implicit use of std.standard built in initPredefinedLibraries. Its target element is
	 * resolved once, lazily, in resolveUses.
	 */
	private ImportInfo stdStandardPackageUse;

	/** whether this is a vendor library */
	private boolean isVendorLibrary;

	/**
	 * The parent project is set as the enclosing scope; getRfProject relies on this when it casts
	 * the scope back to RfProject.
	 */
	public RfLibrary(String name, RfProject parent) {
		super(name);
		setEnclosingScope(parent, false);
	}

	public void initPredefinedLibraries(IBuildConfigParserConstants.LanguageSyntax lang) {
		// Dummy elements return early, so their translation map and std import stay null and every
		// null-guarded path in this class applies to them.
		if (this instanceof RfDummyElement) {
			return;
		}

		List<DataTypeChunk> chunks = new ArrayList<>();
		// Two chunks spell the qualified name std.standard for the implicit import.
		chunks.add(new DataTypeChunk("std", -1, -1));
		chunks.add(new DataTypeChunk("standard", -1, -1));
		stdStandardPackageUse = ImportInfo.StdImportInfo.of(chunks);

		// Case-insensitive ordering makes "IEEE" and "Ieee" translate too. For example, with
		// VHDL_1076_2008 "IEEE" maps to "ieee_08", and with any other syntax it maps to "ieee_93".
		fTranslatedLibraryNames = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		fTranslatedLibraryNames.put("std",
				lang == IBuildConfigParserConstants.LanguageSyntax.VHDL_1076_2008 ? "std_08" : "std_93");
		fTranslatedLibraryNames.put("ieee",
				lang == IBuildConfigParserConstants.LanguageSyntax.VHDL_1076_2008 ? "ieee_08" : "ieee_93");
		// Reads the ieee entry, so it must come after the line that puts ieee. Under a non-2008
		// syntax, VITAL2000 therefore also maps to "ieee_93".
		fTranslatedLibraryNames.put("VITAL2000", fTranslatedLibraryNames.get("ieee"));
	}

	@Override
	public String getSignature() {
		// Uses the custom name, so a library stored as "std_93" is shown as "library std".
		return "library " + getCustomName();
	}

	@Override
	public RfProject getRfProject() {
		return (RfProject) getEnclosingScope();
	}

	@Override
	public String getContextType() {
		return "ro.evvono.vhdldt.templates.contextType.unknown";
	}

	/**
	 * Inner (non-static) class, so a task built with a null unit can call the enclosing library's
	 * resolveHidsSuper. The unit decides what run resolves.
	 */
	class SemanticWorker implements Runnable {
		private ConfigInfo info;
		private IRfPackageElement unit;
		private boolean checkAll;
		private boolean checkSemantics;
		private boolean checkNested;

		public SemanticWorker(ConfigInfo info, boolean checkAll, boolean checkSemantics, boolean checkNested,
				IRfPackageElement unit) {
			this.info = info;
			this.unit = unit;
			this.checkSemantics = checkSemantics;
			this.checkAll = checkAll;
			this.checkNested = checkNested;
		}

		@Override
		public void run() {
			// For a package body, the body's package is resolved before the body itself. A null
			// unit (or one that is not an RfNamedElement) runs the library's inherited resolution.
			// A cancelled build ends the task silently; any other exception is logged instead of
			// escaping the executor task.
			try {
				if (unit instanceof RfNamedElement) {
					if (unit instanceof RfPackageBody) {
						RfPackage rp = ((RfPackageBody) unit).getPackage();
						if (rp != null) {
							rp.resolveHids(info, checkAll, checkNested, null);
						}
					}
					((RfNamedElement) unit).resolveHids(info, checkAll, checkNested, null);
				} else {
					resolveHidsSuper(info, checkAll, checkNested, null);
				}
			} catch (BuildCancelException bException) {
				// do nothing
			} catch (Exception exception) {
				DVTLogger.INSTANCE.logError(exception);
			}
		}
	}

	@Override
	public boolean isDirtyElement() {
		// A library is never reported as dirty.
		return false;
	}

	/**
	 * Intentionally empty. A library's hids are resolved through the six-argument overload, which
	 * queues workers, and resolveHidsSuper reaches the inherited behaviour for the library itself.
	 */
	@Override
	public void resolveHids(ConfigInfo info, boolean checkAll, boolean checkSemantics,
			Set<Class<? extends IRfScopeElement>> visited) throws BuildCancelException {
	}

	/**
	 * Gives the null-unit SemanticWorker access to the inherited resolveHids, which the public
	 * override above hides.
	 */
	public void resolveHidsSuper(ConfigInfo info, boolean checkAll, boolean checkSemantics,
			Set<Class<? extends IRfScopeElement>> visited) throws BuildCancelException {
		super.resolveHids(info, checkAll, checkSemantics, visited);
	}

	/**
	 * Queues one task for the library itself, then one per package body, then one per package that
	 * no queued body already covers. With non-null files, PKGS keeps only names in files and
	 * NOT_PKGS drops them; null files means no filtering. checkAll is and-ed cumulatively with
	 * !isPredefined. For example, bodies [A user, B predefined, C user] get checkAll true, false,
	 * false.
	 */
	protected void resolveHids(ConfigInfo info, boolean checkAll, boolean checkSemantics, boolean checkNested,
			FullChecksKind kind, Set<String> files) throws BuildCancelException {

		// Expects the VHDL project to be registered under this nature id; the cast and the
		// getExecutorService call assume it is present.
		RfProject project = (RfProject) info.getRfProject("ro.evvono.vhdldt.VhdlNature");
		ExecutorService executorService = project.getExecutorService();

		executorService.execute(new SemanticWorker(info, checkAll, checkSemantics, checkNested, null));

		// Identity set of packages reached through a queued body. The body task already resolves
		// its package, so these packages get no task of their own in the second loop. Bodies
		// skipped by the file filter do not add their package here.
		Set<RfPackage> cached = Collections.newSetFromMap(new IdentityHashMap<>());
		List<RfPackageBody> lpb = getLocalMembers(RfPackageBody.class);
		if (lpb != null) {
			for (RfPackageBody rb : lpb) {
				String fname = rb.getName();
				if (files != null && kind == FullChecksKind.PKGS && !files.contains(fname)
						|| files != null && kind == FullChecksKind.NOT_PKGS && files.contains(fname)) {
					continue;
				}

				RfPackage rp = rb.getPackage();
				if (rp != null) {
					cached.add(rp);
				}
				checkAll &= !rb.isPredefined();
				executorService.execute(new SemanticWorker(info, checkAll, checkSemantics, checkNested, rb));
			}
		}

		List<RfPackage> lp = getLocalMembers(RfPackage.class);
		if (lp != null) {
			for (RfPackage rp : lp) {
				if (!cached.contains(rp)) {
					String fname = rp.getName();
					if (files != null && kind == FullChecksKind.PKGS && !files.contains(fname)
							|| files != null && kind == FullChecksKind.NOT_PKGS && files.contains(fname)) {
						continue;
					}

					checkAll &= !rp.isPredefined();
					executorService.execute(new SemanticWorker(info, checkAll, checkSemantics, checkNested, rp));
				}
			}
		}

	}

	/**
	 * No-op. Member types of a library are resolved in parallel by resolveTypes2 instead.
	 */
	@Override
	protected void resolveTypes(ConfigInfo info, Iterator<? extends RfNamedElement> iter, RfProject project,
			boolean checkAll, boolean checkSemantics, boolean checkNested, Set<Class<? extends IRfScopeElement>> visited) {
		// do nothing
	}

	/**
	 * Even if the RfLibrary extends the RfNamedElement, this type overrides the getMember methods for the specifics of
	 * the scoping rules for: library element look-up and configuration clause processing.
	 */
	@Override
	public IRfNamedElement semanticGetLocalMember(String prefix, IHid caller, ParserPath parserPath, IRfNamedElement ref,
			Set<IRfNamedElement> visitedCompilationUnits, List<String> visitedModules, boolean checkRefCopy,
			boolean checkSemantics, boolean checkOwnPackage) {
		// "work", in any letter case, names the library doing the lookup.
		if ("work".equalsIgnoreCase(prefix)) {
			return this;
		}

		IRfNamedElement rv = super.semanticGetLocalMember(prefix, caller, parserPath, ref, visitedCompilationUnits,
				visitedModules, checkRefCopy, checkSemantics, checkOwnPackage);
		if (rv != null) {
			return rv;
		}

		// Configuration names are searched only after the inherited lookup finds nothing.
		Set<String> configurationEntities = getConfigNames();
		if (configurationEntities == null || configurationEntities.isEmpty()) {
			return rv;
		}

		// now check for configurations
		if (configurationEntities.contains(prefix.toLowerCase())) {
			return getConfigurationWithPrefix(prefix, 5);
		}

		return rv;
	}

	/**
	 * Override for translating std/ieee to std_08/std_93 and ieee_08/ieee_93
	 */
	@Override
	protected IRfNamedElement semanticGetMember(Set<IRfNamedElement> visitedCompilationUnits, boolean checkRefCopy,
			String prefix, boolean checkSemantics, boolean checkOwnPackage, IHid caller) {
		// For example, "std" becomes "std_08" under the 2008 syntax before the inherited member
		// lookup runs.
		return super.semanticGetMember(visitedCompilationUnits, checkRefCopy, translateLibraryName(prefix),
				checkSemantics, checkOwnPackage, caller);
	}

	/**
	 * Override for translating std/ieee to std_08/std_93 and ieee_08/ieee_93
	 */
	@Override
	public RfLibrary getLibraryWithPrefix(String prefix, int options) {
		return super.getLibraryWithPrefix(translateLibraryName(prefix), options);
	}

	/**
	 * Override for removing opposite libraries and translating std/ieee to std_08/std_93 and ieee_08/ieee_93
	 */
	@Override
	public List<RfLibrary> getLibrariesWithPrefix(String prefix, int options) {
		// The inherited lookup receives the translated prefix, and its returned list is then
		// edited in place.
		List<RfLibrary> libraries = super.getLibrariesWithPrefix(translateLibraryName(prefix), options);
		if (libraries == null || libraries.isEmpty()) {
			return libraries;
		}

		// With no translation map both getters default to _08, so the opposites here are "std_93"
		// and "ieee_93".
		String oppStdLibrary = getOppositeStdLibrary();
		String oppIeeLibrary = getOppositeIeeeLibrary();

		// remove from the list the std and ieee libraries of the other language standard
		Iterator<RfLibrary> iter = libraries.iterator();
		// The comparison is a case-sensitive equals on getName. In a 2008 setup a result of
		// [std_08, std_93, mylib] becomes [std_08, mylib].
		while (iter.hasNext()) {
			RfLibrary l = iter.next();
			String name = l.getName();
			if (oppStdLibrary.equals(name)) {
				iter.remove();
			} else if (oppIeeLibrary.equals(name)) {
				iter.remove();
			}

		}
		return libraries;
	}

	public String translateLibraryName(String prefix) {
		// The prefix is returned unchanged when there is no map or no matching key. If the map
		// exists, a null prefix makes the case-insensitive comparator throw.
		if (fTranslatedLibraryNames != null && fTranslatedLibraryNames.containsKey(prefix)) {
			prefix = fTranslatedLibraryNames.get(prefix);
		}
		return prefix;
	}

	@Override
	public List<? extends IRfDesignElement> getDesignsWithPrefix(String prefix, int options) {
		// When bit 1 of options is set and entities were found, configurations are not added.
		// Otherwise entities come first in the list, followed by configurations.
		List<IRfDesignElement> rv = new NullProtectedList<IRfDesignElement>();
		rv.addAll(getEntitiesWithPrefix(prefix, options));

		if ((options & 1) != 0 && !rv.isEmpty()) {
			return rv;
		} else {
			rv.addAll(getConfigurationsWithPrefix(prefix, options));
			return rv;
		}
	}

	@Override
	public IRfDesignElement getDesignWithPrefix(String prefix, int options) {
		// An entity match wins over a configuration with the same prefix.
		IRfDesignElement rv = getEntityWithPrefix(prefix, options);
		if (rv != null) {
			return rv;
		}
		return getConfigurationWithPrefix(prefix, options);
	}

	@Override
	public List<? extends IRfNamedElement> getTypesWithPrefix(String prefix, int options) {
		// Delegates to the three-argument overload, then appends components unless bit 1 of
		// options is set and types were already found.
		List<IRfNamedElement> rv = new NullProtectedList<IRfNamedElement>();
		rv.addAll(getTypesWithPrefix(prefix, options, true));

		if ((options & 1) != 0 && !rv.isEmpty()) {
			return rv;
		} else {
			rv.addAll(getComponentsWithPrefix(prefix, options, true));
			return rv;
		}
	}

	@Override
	public IRfNamedElement getTypeWithPrefix(String prefix, int options) {
		// A type match wins; components are searched only when no type matches.
		IRfNamedElement rv = getTypeWithPrefix(prefix, options, true);
		if (rv != null) {
			return rv;
		}
		return getComponentWithPrefix(prefix, options, true);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends IRfNamedElement> void getMembersWithPrefix(Map<String, T> members, String prefix, boolean system,
			int options) {
		// Categories are searched in the order types, packages, contexts, entities, aliases. If
		// bit 1 of options is set or system is true, the search stops after the first category
		// that leaves the map non-empty. A map that is non-empty on entry therefore also stops
		// right after types.
		internalGetMembersWithPrefix(members, RfType.class, prefix, null, system, options, true);
		if (((options & 1) != 0 || system) && !members.isEmpty()) {
			return;
		}

		internalGetMembersWithPrefix(members, RfPackage.class, prefix, null, system, options, true);
		if (((options & 1) != 0 || system) && !members.isEmpty()) {
			return;
		}

		internalGetMembersWithPrefix(members, RfContext.class, prefix, null, system, options, true);
		if (((options & 1) != 0 || system) && !members.isEmpty()) {
			return;
		}

		internalGetMembersWithPrefix(members, RfEntity.class, prefix, null, system, options, true);
		if (((options & 1) != 0 || system) && !members.isEmpty()) {
			return;
		}

		internalGetMembersWithPrefix(members, RfAlias.class, prefix, null, system, options, true);
	}

	@Override
	public IRfNamedElement getMember(String prefix, Set<Class<? extends IRfNamedElement>> types, IRfNamedElement ref,
			boolean checkResolvedDuplicates, boolean checkUnresolvedDuplicates, boolean usePublicRefCopy,
			boolean checkResolvedDuplicatesInReferencingScope, boolean checkConfigurationInScope) {
		// Configurations are the fallback. A null types set means any type is accepted, so
		// configurations are searched in that case as well.
		IRfNamedElement rv = super.getMember(prefix, types, ref, checkResolvedDuplicates, checkUnresolvedDuplicates,
				usePublicRefCopy, checkResolvedDuplicatesInReferencingScope, checkConfigurationInScope);
		if (rv != null) {
			return rv;
		}

		// look for configurations only when they are among the requested types
		if (types != null && !types.contains(RfConfiguration.class)) {
			return null;
		}

		return getConfigurationWithPrefix(prefix, 1);
	}

	/**
	 * Collects the packages, types, entities, aliases and entity configurations of this library
	 */
	@Override
	public <T extends IRfNamedElement> void getLocalMembers(Collection<T> members, Class<T> type, String prefix,
			List<String> policy, int options, boolean caseInsensitive,
			IRfNamedElement.AccessModifier accessModifierPolicy, IRfElementFilter filter)
			throws MaxSizeReachedException {
		// Results are gathered in a map and then copied, so the caller's collection receives them
		// in HashMap order rather than search order. The policy, accessModifierPolicy and filter
		// arguments are not read here.
		Map<String, IRfNamedElement> holder = new HashMap<>();

		// A null type collects all five kinds. Any other class outside these five adds nothing.
		if (type == null || type == RfPackage.class) {
			internalGetMembersWithPrefix(holder, RfPackage.class, prefix, null, caseInsensitive, options, true);
		}

		if (type == null || type == RfType.class) {
			internalGetMembersWithPrefix(holder, RfType.class, prefix, null, caseInsensitive, options, true);
		}

		if (type == null || type == RfEntity.class) {
			internalGetMembersWithPrefix(holder, RfEntity.class, prefix, null, caseInsensitive, options, true);
		}

		if (type == null || type == RfAlias.class) {
			internalGetMembersWithPrefix(holder, RfAlias.class, prefix, null, caseInsensitive, options, true);
		}

		if (type == null || type == RfConfiguration.class) {
			// Configurations live inside entities, so each local entity is asked for them.
			List<RfEntity> entities = getLocalMembers(RfEntity.class);
			if (entities != null && !entities.isEmpty()) {
				for (RfEntity refElement : entities) {
					refElement.internalGetMembersWithPrefix(holder, RfConfiguration.class, prefix, null, caseInsensitive,
							options, true);
				}
			}
		}

		// copy the result to the caller's collection
		for (IRfNamedElement elem : holder.values()) {
			// Unchecked cast. The elements come from the category matching the requested type, or
			// from every category when type is null.
			members.add((T) elem);
		}
	}

	@Override
	public RfArchitecture getArchitectureWithPrefix(String prefix, int options) {
		// Entities are scanned from last to first with case-insensitive matching, and the first
		// non-empty result is returned. For example, if entities [E1, E2] both hold a matching
		// architecture, E2's architecture is returned.
		List<RfEntity> entities = getLocalMembers(RfEntity.class);
		if (entities == null || entities.isEmpty()) {
			return null;
		}
		Map<String, RfArchitecture> holder = new HashMap<>();
		for (int i = entities.size() - 1; i >= 0; i--) {
			RfEntity entity = entities.get(i);
			entity.internalGetMembersWithPrefix(holder, RfArchitecture.class, prefix, null, true, options, true);
			if (!holder.isEmpty()) {
				return holder.values().iterator().next();
			}
		}
		return null;
	}

	@Override
	public List<RfArchitecture> getArchitecturesWithPrefix(String prefix, int options) {
		// LinkedHashMap keeps the entity iteration order in the list. Unlike the single-result
		// lookup, matching here passes false for the case-insensitive flag.
		Map<String, RfArchitecture> holder = new LinkedHashMap<>();
		List<RfEntity> entities = getLocalMembers(RfEntity.class);
		if (entities == null || entities.isEmpty()) {
			return new NullProtectedList<>(holder.values());
		}
		for (RfEntity entity : entities) {
			entity.internalGetMembersWithPrefix(holder, RfArchitecture.class, prefix, null, false, options, true);
		}
		return new NullProtectedList<>(holder.values());
	}

	@Override
	public IRfNamedElement getVisibleMemberInScope(String prefix, Set<Class<? extends IRfNamedElement>> types,
			IRfNamedElement ref, Set<IRfNamedElement> visitedCompilationUnits, List<String> visitedModules,
			boolean checkRefCopy, boolean checkSemantics, boolean checkOwnPackage, boolean checkConfigurationInScope) {
		// the standard lookup is applied first
		IRfNamedElement rv = super.getVisibleMemberInScope(prefix, types, ref, visitedCompilationUnits, visitedModules,
				checkRefCopy, checkSemantics, checkOwnPackage, checkConfigurationInScope);

		if (rv != null) {
			return rv;
		}

		// check the entities only if a configuration is requested
		if (types == null || !types.contains(RfConfiguration.class)) {
			return null;
		}

		// look inside all the entities
		List<RfEntity> entities = getLocalMembers(RfEntity.class);
		if (entities == null || entities.isEmpty()) {
			return null;
		}

		// Entities are searched from last to first. false is passed for the configuration-in-scope
		// flag, so each entity does its own standard lookup only.
		for (int i = entities.size() - 1; i >= 0; i--) {
			RfEntity entity = entities.get(i);
			IRfNamedElement refElem = entity.getVisibleMemberInScope(prefix, types, ref, visitedCompilationUnits,
					visitedModules, checkRefCopy, checkSemantics, checkOwnPackage, false);
			if (refElem != null) {
				return refElem;
			}
		}

		return null;
	}

	@Override
	public RfConfiguration getConfigurationWithPrefix(String prefix, int options) {
		// Same last-to-first, first-hit scan as getArchitectureWithPrefix, applied to
		// configurations.
		List<RfEntity> entities = getLocalMembers(RfEntity.class);
		if (entities == null || entities.isEmpty()) {
			return null;
		}
		Map<String, RfConfiguration> holder = new HashMap<>();
		for (int i = entities.size() - 1; i >= 0; i--) {
			RfEntity entity = entities.get(i);
			entity.internalGetMembersWithPrefix(holder, RfConfiguration.class, prefix, null, true, options, true);
			if (!holder.isEmpty()) {
				return holder.values().iterator().next();
			}
		}
		return null;
	}

	@Override
	public List<RfConfiguration> getConfigurationsWithPrefix(String prefix, int options) {
		// Collects configurations from every entity, in entity order.
		Map<String, RfConfiguration> holder = new LinkedHashMap<>();
		List<RfEntity> entities = getLocalMembers(RfEntity.class);
		if (entities == null || entities.isEmpty()) {
			return new NullProtectedList<>(holder.values());
		}
		for (RfEntity element : entities) {
			element.internalGetMembersWithPrefix(holder, RfConfiguration.class, prefix, null, false, options, true);
		}
		return new NullProtectedList<>(holder.values());
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_LIBRARY);
	}

	@Override
	public void addReference(String name, IRfNamedElement ref) {
		// Null arguments are ignored, as are references from predefined elements and from the
		// library itself.
		if (name == null || ref == null) {
			return;
		}

		// ignore references to predefined elements
		if (ref.isPredefined() || ref == this)
			return;

		// Synchronized because the executor tasks queued above can add references concurrently.
		synchronized (this) {
			if (references == null)
				references = new HashMap<>();

			// Upper-casing makes keys case-insensitive. For example, "my_Type" and "MY_TYPE" share
			// one set. The interned key is stored only when the set is first created.
			name = name.toUpperCase();
			Set<IRfNamedElement> list = references.get(name);
			if (list == null) {
				list = new OptimizedIdentityHashSet<>();
				references.put(DVTStringUtil.intern(name), list);
			}
			list.add(ref);
		}
	}

	/**
	 * Adds the reference to the closest type container of the indicated element, or to the element itself if that
	 * container is not a named element.
	 */
	@Override
	public void addReferenceInClosestContainer(String name, IRfNamedElement element) {
		if (element != null) {
			// Moves up to the closest type container when that container is a named element;
			// otherwise the element itself is recorded.
			IRfScopeElement container = element.getEnclosingScope(IncrementalDeltaContainer.CLOSEST_TYPE_CONTAINER);
			if (container instanceof IRfNamedElement) {
				element = (IRfNamedElement) container;
			}
		}
		addReference(name, element);
	}

	/**
	 * Unlike the String overload, this one does not skip ref == this.
	 */
	public void addReference(DataType type, IRfNamedElement ref) {
		if (type == null || ref == null) {
			return;
		}

		// ignore references to predefined element
		if (ref.isPredefined())
			return;

		List<DataTypeChunk> types = type.getTypeName();
		if (types == null || types.isEmpty()) {
			return;
		}
		// Each name chunk is recorded on its own. A type named ieee.std_logic_1164.std_logic would
		// add three entries for the same ref.
		for (int i = 0; i < types.size(); i++) {
			DataTypeChunk chunk = types.get(i);
			addReference(chunk.name, ref);
		}
	}

	@Override
	public Set<IRfNamedElement> getReferences(String name) {
		// Returns null when no reference was ever added, when the name is unknown, or when its set
		// is empty.
		if (references == null) {
			return null;
		}
		synchronized (this) {
			name = name.toUpperCase();
			Set<IRfNamedElement> set = references.get(name);
			if (set == null || set.isEmpty()) {
				return null;
			}

			// The result is a copy, and it also includes the body of every referenced package that
			// has one.
			Set<IRfNamedElement> newSet = new HashSet<>(set);
			for (IRfNamedElement elem : set) {
				if (elem instanceof RfPackage) {
					RfPackageBody packageBody = ((RfPackage) elem).getPackageBody();
					if (packageBody != null) {
						newSet.add(packageBody);
					}
				}
			}

			// Elements reporting no definitions are removed from the stored set after the copy is
			// taken, so the removal only shows in later calls.
			for (Iterator<IRfNamedElement> it = set.iterator(); it.hasNext();) {
				IRfNamedElement elm = it.next();
				if (elm.hasNoDefs(false)) {
					it.remove();
				}
			}
			return newSet;
		}
	}

	public String getStdTranslatedLibrary() {
		// Defaults to "std_08" when there is no translation map, for example for dummy elements.
		return fTranslatedLibraryNames != null ? fTranslatedLibraryNames.get("std") : "std_08";
	}

	private String getOppositeStdLibrary() {
		// Returns the name of the other std library, so "std_08" gives "std_93" and anything else
		// gives "std_08".
		return getStdTranslatedLibrary().equals("std_08") ? "std_93" : "std_08";
	}

	public String getIeeeTranslatedLibrary() {
		return fTranslatedLibraryNames != null ? fTranslatedLibraryNames.get("ieee") : "ieee_08";
	}

	private String getOppositeIeeeLibrary() {
		// Returns the name of the other ieee library, so "ieee_08" gives "ieee_93" and anything
		// else gives "ieee_08".
		return getIeeeTranslatedLibrary().equals("ieee_08") ? "ieee_93" : "ieee_08";
	}

	@Override
	public void cleanElaborationInfoFromDesigns() {
		// visit the elements and clean up the elaboration info of designs and packages

		accept(getRfProject(), element -> {
			if (element instanceof IRfDesignElement) {
				RfMixedLangProject.recursiveCleanElaborationInfoFromDesign((IRfDesignElement) element);
			} else if (element instanceof IRfPackageElement) {
				RfMixedLangProject.cleanElaborationInfoFromPackages((IRfPackageElement) element);
			}

			return true;
		});
	}

	/**
	 * Redefined getName for pretty printing the name of built-in libraries std_08/std_93 & ieee_08/ieee_93
	 */
	@Override
	public String getCustomName() {
		String name = getName();
		// For example, "ieee_93" is shown as "ieee" and "std_08" as "std". Any other name is
		// returned unchanged.
		return "std_08".equals(name) || "std_93".equals(name) ? "std" : "ieee_08".equals(name) || "ieee_93".equals(name) ? "ieee" : name;
	}

	/**
	 * Resolves the types of the library members in parallel, skipping the packages filtered out by the given kind and
	 * names.
	 */
	public void resolveTypes2(ConfigInfo configInfo, RfProject project, boolean checkAll, boolean checkSemantics,
			boolean checkNested, FullChecksKind kind, Set<String> files) {
		// The inherited record-type cache is dropped when semantics are not being checked.
		if (!checkSemantics) {
			fTransientUsedRecordTypes = null;
		}
		// Set on the caller's ConfigInfo before any task is queued, because each task copies that
		// object when it starts.
		configInfo.closestTypeContainer = getEnclosingScope(IncrementalDeltaContainer.CLOSEST_TYPE_CONTAINER);

		Iterator<? extends RfNamedElement> iter = null;
		Collection<? extends RfNamedElement> col = getMembers();
		if (col == null) {
			return;
		}
		iter = col.iterator();

		ExecutorService executorService = project.getExecutorService();

		while (iter.hasNext()) {
			final RfNamedElement member = iter.next();

			// Skip if it is package or duplicate of package and file list should be checked and pkg is not in the list
			if (files != null) {
				// Packages and package bodies go through the same PKGS/NOT_PKGS name filter used
				// by resolveHids. Other members are queued with no filter.
				if (member instanceof RfPackage || member instanceof RfPackageBody) {
					if (kind == FullChecksKind.PKGS && !files.contains(member.getName()) ||
							kind == FullChecksKind.NOT_PKGS && files.contains(member.getName())) {
						continue;
					}
				} else if (member instanceof RfDuplicate) {
					// A duplicate is skipped as soon as any of its package or package body members
					// fails the filter.
					Collection<? extends RfNamedElement> membs = ((RfDuplicate) member).getMembers();
					if (membs != null) {
						boolean skip = false;
						for (RfNamedElement m : membs) {
							if (m instanceof RfPackage || m instanceof RfPackageBody) {
								if (kind == FullChecksKind.PKGS && !files.contains(m.getName()) ||
										kind == FullChecksKind.NOT_PKGS && files.contains(m.getName())) {
									skip = true;
									break;
								}
							}
						}
						if (skip) {
							continue;
						}
					}
				}
			}

			// Anonymous subclass whose run ignores the constructor arguments and uses the captured
			// values instead. Each task resolves one member on its own copy of configInfo, so
			// tasks never share a mutable ConfigInfo. Unlike resolveHids, checkAll is passed
			// through unchanged.
			executorService.execute(new SemanticWorker(null, checkAll, false, false, null) {
				@Override
				public void run() {
					ConfigInfo info = new ConfigInfo(configInfo);
					member.resolveTypes(info, project, checkAll, checkSemantics, checkNested, null);
				}
			});
		}
	}

	@Override
	protected void resolveUses(RfProject project, boolean checkAll, boolean checkSemantics, boolean checkNested) {
		// Dummy libraries have no std import and go straight past this step.
		if (stdStandardPackageUse == null) {
			return;
		}

		// Resolved once and cached; later calls keep the element found the first time.
		if (stdStandardPackageUse.getElement() == null) {
			IRfNamedElement resoltuion = stdStandardPackageUse.resolve(project, this, false);
			stdStandardPackageUse.setElement(resoltuion);
		}

		super.resolveUses(project, checkAll, checkSemantics, checkNested);
	}

	public ImportInfo getStdPackageImport() {
		return stdStandardPackageUse;
	}

	/**
	 * Returns null until the import is resolved. A resolved named element is searched among its
	 * own members; a library element is searched through its design lookup.
	 */
	public IRfNamedElement semanticGetMemberInSTDStandardUseClause(String prefix) {
		if (stdStandardPackageUse == null) {
			return null;
		}

		IRfNamedElement rv = null;
		IRfNamedElement element = stdStandardPackageUse.getElement();
		if (element instanceof RfNamedElement) {
			rv = ((RfNamedElement) element).getLocalMember(DVTRfUtils.MEMBERS_OTHERS, prefix, null);
		} else if (element instanceof IRfLibraryElement) {
			rv = element.getDesignWithPrefix(prefix, 9);
		}

		return rv;
	}

	@Override
	public String getFullNameLabel() {
		// Uses the raw stored name, such as "std_08", unlike getSignature and toString.
		return getName();
	}

	@Override
	public String toString() {
		return getCustomName();
	}

	@NotNull
	public List<RfNamedElement> getAllConfigurations() {
		// Never returns null. Entities with no configuration names are skipped before their
		// members are read.
		List<RfNamedElement> result = new ArrayList<>();
		Collection<RfEntity> entities = getLocalMembers(RfEntity.class);
		if (entities == null || entities.isEmpty()) {
			return result;
		}
		for (RfEntity entity : entities) {
			// check if the entity has configurations
			Set<String> configNames = entity.getConfigNames();
			if (configNames == null || configNames.isEmpty()) {
				continue;
			}
			List<RfConfiguration> configs = entity.getLocalMembers(RfConfiguration.class);
			if (configs != null && !configs.isEmpty()) {
				result.addAll(configs);
			}
		}
		return result;
	}

	@Override
	public boolean isDeclaredBefore(IRfSingleLangProject otherFile, IRfNamedElement otherElement) {
		// library declarations have unbeatable priority
		return true;
	}

	@Override
	public boolean isDeclaredBefore(int myOffset, int dollarsOffset, int otherOffset) {
		return true;
	}

	/**
	 * @return true if the current RfLibrary is the "non-top-files" library
	 */
	public boolean isNonTopFilesLibrary() {
		// Exact, case-sensitive comparison with the stored name.
		return "non-top-files".equals(getName());
	}

	@Override
	public Collection<? extends IRfNamedElement> xGetLocalMembers() {
		Collection<? extends IRfNamedElement> rv = super.xGetLocalMembers();

		// A new list is built, so adding other-language packages never changes the inherited
		// collection.
		List<IRfNamedElement> members = new ArrayList<>(rv == null ? 0 : rv.size());

		// copy the inherited local members
		if (rv != null) {
			members.addAll(rv);
		}

		RfProject rfProject = getRfProject();
		if (rfProject == null) {
			return members;
		}

		// Custom names are compared, so a library stored as "ieee_08" matches a package whose
		// library's custom name is "ieee".
		String libName = getCustomName();

		// add the other language packages belonging to this library
		RfMixedLangProject mixedLangProject = rfProject.getMixedLangProjectParent();
		// Other-language packages are added only when the parent project exists and is
		// mixed-language.
		if (mixedLangProject == null || !mixedLangProject.isMixed()) {
			return members; // no mixed-language scenario
		}

		List<IRfPackageElement> otherProjMembers = rfProject.getOtherLangPackagesWithPrefix("", 2);
		if (otherProjMembers == null || otherProjMembers.isEmpty()) {
			return members;
		}

		for (IRfPackageElement n : otherProjMembers) {
			IRfNamedElement templateLibrary = n.getEnclosingLibrary();
			if (templateLibrary == null) {
				continue;
			}
			String templateLibName = templateLibrary.getCustomName();
			if (libName.equals(templateLibName)) {
				members.add(n);
			}
		}

		return members;
	}

	@Override
	public List<? extends IRfPackageElement> getLocalPackages() {
		// Returns packages only; package bodies are not included.
		return getLocalMembers(RfPackage.class);
	}
	
	@Override
	public boolean isVendorLibrary() {
		// False until setVendorLibrary is called. Unlike references, this field is not transient.
		return isVendorLibrary;
	}

	public void setVendorLibrary(boolean isVendorLibrary) {
		this.isVendorLibrary = isVendorLibrary;
	}
}
