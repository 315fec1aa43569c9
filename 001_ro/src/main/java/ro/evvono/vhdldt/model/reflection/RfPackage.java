package ro.evvono.vhdldt.model.reflection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.buildconfig.FullChecksAndLibs;
import ro.evvono.dvt.buildconfig.FullChecksKind;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.ELWidthCheckContext;
import ro.evvono.dvt.model.reflection.IRfConstantsHolderElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.utils.DVTLinkedHashMap;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Class implementing a VHDL package
 */
public class RfPackage
		extends RfAssociatedType
		implements IRfPackageElement {

	private static final long serialVersionUID = 1L;

	/**
	 * Package kind values, see {@link #setPackageKind(int)}.
	 */
	public static final int SIMPLE_PACKAGE = 0;
	public static final int UNINSTANTIATED_PACKAGE = 1;
	public static final int GENERIC_MAPPED_PACKAGE = 2;

	public static final String STD_LOGIC_1164_PACKAGE_NAME = "std_logic_1164";
	public static final String STD_LOGIC_ARITH_PACKAGE_NAME = "std_logic_arith";

	/**
	 * A non-fair lock that guards elaborateConstants only.
	 */
	private final ReentrantLock elabConstantsLock = new ReentrantLock(false);

	/**
	 * Elaboration status, see {@link #getSemanticEnableRaw()}.
	 */
	private transient byte semanticEnable;

	/**
	 * One of the package kind constants above.
	 */
	private int packageKind;

	/**
	 * Create a new package with the given name.
	 */
	public RfPackage(String name) {
		super(name, null, IRfAssociatedType.AssocTypeKind.ASSOC_UNKNOWN);
	}

	/**
	 * Method implemented from {@link IRfNamedElement}.
	 */
	@Override
	public String getSignature() {
		return new StringBuilder("package ").append(getName()).toString(); //$NON-NLS-1$
	}

	/**
	 * Method implemented from {@link IRfNamedElement}.
	 */
	@Override
	public String getContextType() {
		return "ro.evvono.vhdldt.templates.contextType.unknown"; //$NON-NLS-1$
	}

	/**
	 * Method implemented from {@link IRfNamedElement}.
	 */
	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_PACKAGE);
	}

	/**
	 * Method implemented from {@link IRfNamedElement}.
	 */
	@Override
	public IRfNamedElement getImportedSymbol(String name) {
		Map<String, IRfNamedElement> members = new HashMap<String, IRfNamedElement>(1);
		// The lookup is limited to imports (flag 1) and includes supertypes, so it stops at the
		// first namespace with a match; if several members match, whichever the map yields first
		// is returned.
		getMembersWithPrefix(members, name, true, 1);
		return members.isEmpty() ? null : members.values()
				.iterator()
				.next();
	}

	/**
	 * Method implemented from {@link IRfNamedElement}.
	 */
	@Override
	public <T extends IRfNamedElement> void getMembersWithPrefix(Map<String, T> membersMap, String prefix,
			boolean checkSuperTypes, int forbiddenFuncFlags) {

		// try to retrieve from types namespace
		internalGetMembersWithPrefix(membersMap, RfType.class, prefix, null, checkSuperTypes, forbiddenFuncFlags, true);
		// Bit 1 of the flags marks an import-only lookup. For imports or supertype searches the
		// namespaces are tried in order (types, components, variables, functions) and the search
		// stops at the first one that yields a match; otherwise every namespace is searched.
		boolean isOnlyImport = (forbiddenFuncFlags & 1) != 0;
		if ((!isOnlyImport && !checkSuperTypes) || membersMap.isEmpty()) {

			// try to retrieve from components namespace
			internalGetMembersWithPrefix(membersMap, RfComponent.class, prefix, null, checkSuperTypes,
					forbiddenFuncFlags, true);
			if ((!isOnlyImport && !checkSuperTypes) || membersMap.isEmpty()) {

				// try to retrieve from variables namespace
				internalGetMembersWithPrefix(membersMap, RfVariable.class, prefix, null, checkSuperTypes,
						forbiddenFuncFlags, true);
				if ((!isOnlyImport && !checkSuperTypes) || membersMap.isEmpty()) {
					internalGetMembersWithPrefix(membersMap, RfFunctionsHolder.class, prefix, null, checkSuperTypes,
							forbiddenFuncFlags, true);
				}
			}
		}
	}

	/**
	 * Package elaborate status.
	 */
	@Override
	public byte getSemanticEnableRaw() {
		return semanticEnable;
	}

	@Override
	public void setSemanticEnable(byte semanticEnable) {
		// The status only ever increases; lowering it requires cleanElaborationInfo, which resets
		// it to 0.
		if (semanticEnable > this.semanticEnable)
			this.semanticEnable = semanticEnable;
	}

	@Override
	public String getSemanticErrorCodeForDuplicate() {
		return "DUPLICATE_PACKAGE: Duplicate package ''{0}'' already declared\n    at line {1,number,#######} in {2}"; //$NON-NLS-1$
	}

	/**
	 * See {@link #packageKind}.
	 */
	public boolean isUninstantiated() {
		if (packageKind == UNINSTANTIATED_PACKAGE) {
			return true;
		}
		return false;
	}

	public void setPackageKind(int pkgKind) {
		packageKind = pkgKind;
	}

	@Override
	public IRfPackageElement getPackage() {
		return this;
	}

	@Override
	public RfPackageBody getPackageBody() {
		RfNamedElement enclScope = getEnclosingScope();
		if (enclScope == null)
			return null;

		// The body is found by the package's name among the enclosing scope's members, so a
		// package without an enclosing scope never has a body.
		return enclScope.getLocalMember(RfPackageBody.class, getName());
	}

	public boolean hasPackageBody() {
		if (getPackageBody() != null)
			return true;
		return false;
	}

	/**
	 * Method implemented from {@link IRfAssociatedType}.
	 */
	@Override
	public String getAssociatedTypeName() {
		return getName();
	}

	/**
	 * Method implemented from {@link IRfPackageElement}.
	 */
	@Override
	public void elaborateConstants(final ELManager elabManager) {
		if (elabManager == null)
			return;

		// at this moment, the package was pre elaborated
		if (elabManager.isPostElaboration())
			return;

		if (elabManager.isParamEvalDisabled())
			return;

		// Held for the whole evaluation so that two threads cannot both find no values and compute
		// the constants twice; the lock is reentrant, so a recursive call on the same thread is
		// not blocked and relies on the registered values instead.
		elabConstantsLock.lock();

		try {
			// Outside elaboration the status is treated as 0, so the already-elaborated shortcut
			// only applies while the manager is elaborating; a status of 3 means this package was
			// already elaborated at HID level 3.
			byte currElab = elabManager.isElaborating() ? getSemanticEnableRaw() : 0;
			if (currElab == 3) {
				return;
			}

			// If there are current computed values (returning an object different
			// than null), then return without evaluating again.

			ELParamValues paramValues = elabManager.getParamValues(this);
			if (paramValues != null)
				return;

			paramValues = ELParamValues.createEmpty(false);
			// The empty values are registered before any evaluation so that a recursive call for
			// this package, for example through a cyclic import, finds non-null values and returns
			// instead of looping.
			elabManager.addParamValues(this, paramValues);

			// get HID current evaluation level
			byte hidEval = elabManager.getHidEvalLevel();

			if (elabManager.isElaborating() && hidEval == 3) {

				// Status is raised to 3 before imported packages are elaborated, so a cycle that
				// leads back here returns at the status check.
				setSemanticEnable(hidEval);

				// perform elaboration of imported packages (if any)
				elaborateImportedPackages(elabManager);

				// prepare compile info needed for HID computing
				RfProject contextProject = getRfProject();
				RfLibrary thisLibrary = getEnclosingLibrary();
				boolean currAdvLinking = false;
				ConfigInfo compileInfo = new ConfigInfo(currAdvLinking, contextProject, thisLibrary, false,
						contextProject.getToolCompat());

				// compute current elaboration context
				ELParamValues evalParams = elabManager.getParamValues(this);
				// The values registered above are normally found here; the empty set is only a
				// guard for when none are present.
				compileInfo.setElabContext(ELWidthCheckContext.ofCommon(
						evalParams == null ? ELParamValues.EMPTY_CASE_SENSITIVE : evalParams, null, elabManager));

				// skip HID resolution for libraries/packages excluded from full checks
				FullChecksAndLibs fullChecks = elabManager.getFullChecks();
				Map<String, Set<String>> libraryAndPackageNames = fullChecks.getLibraryAndPackageNames(false);
				FullChecksKind fullChecksKind = fullChecks.getFullChecksKind(false);
				// Predefined libraries are never excluded. LIBS keeps only listed libraries,
				// NOT_LIBS drops listed libraries, and PKGS requires at least one listed package
				// for this library. An excluded package skips HID resolution and also returns
				// before its constants are computed and before its body is elaborated.
				if (libraryAndPackageNames != null && !thisLibrary.isPredefined()) {
					if ((fullChecksKind == FullChecksKind.LIBS) && !libraryAndPackageNames.containsKey(thisLibrary.getName()))
						return;
					if ((fullChecksKind == FullChecksKind.NOT_LIBS) && libraryAndPackageNames.containsKey(thisLibrary.getName()))
						return;
					Set<String> packages = libraryAndPackageNames.get(thisLibrary.getName());
					if ((fullChecksKind == FullChecksKind.PKGS) && (packages == null || packages.isEmpty()))
						return;
				}

				resolveHids(compileInfo, !isPredefined(), false, RfLibrary.ELABCONSTANTS_SKIPPED_MEMBERS);
				// the body's names too: a constant's function calls the body's other functions (1 + g(n)),
				// which have no element to evaluate before the body is resolved (not those of the
				// predefined packages, whose constants call none)
				RfPackageBody body = getPackageBody();
				if (body != null && !isPredefined()) {
					body.resolveHids(compileInfo, true, false, RfLibrary.ELABCONSTANTS_SKIPPED_MEMBERS);
				}
			}

			// must be called after HIDs are evaluated
			computeConstants(elabManager, paramValues);

			// The normalized result may be a different object, so it is registered again in place
			// of the working values.
			paramValues = ELUtils.normalizeValues(paramValues);
			elabManager.addParamValues(this, paramValues);

			// elaborate also package body if it exists
			RfPackageBody pkgBody = getPackageBody();
			if (pkgBody != null) {
				// The body is elaborated after the package because its constants may depend on the
				// package's constants.
				pkgBody.elaborateConstants(elabManager);
			}
		} finally {
			elabConstantsLock.unlock();
		}
	}

	@Override
	public void elaborateImportedPackages(ELManager elabManager) {

		// imported packages are elaborated only at HID evaluation level 3
		if (elabManager.getHidEvalLevel() != 3)
			return;

		// collect all package constants that are needed in this context
		List<ImportInfo> importDecls = getAllImportDeclarations();
		if (importDecls == null || importDecls.isEmpty())
			return;

		// Identity comparison makes sure each imported element is elaborated once, even when
		// several import clauses refer to it, whatever its equals implementation.
		Set<IRfNamedElement> elaboratedElements = Collections.newSetFromMap(new IdentityHashMap<IRfNamedElement, Boolean>());

		for (final ImportInfo importInfo : importDecls) {
			IRfNamedElement importedElement = importInfo.getImportedElement();
			if (!(importedElement instanceof IRfConstantsHolderElement)) {
				continue;
			}
			if (elaboratedElements.contains(importedElement))
				continue;
			elaboratedElements.add(importedElement);

			((IRfConstantsHolderElement) importedElement).elaborateConstants(elabManager);
		}
	}

	@Override
	public void cleanElaborationInfo() {

		// set this declaration status as not elaborate
		semanticEnable = 0;
	}

	/**
	 * Method from {@link IRfNamedElement#checkEquals(Object)}.
	 */
	@Override
	public boolean checkEquals(Object checked) {
		if (checked == this)
			return true;

		if (checked instanceof RfPackageBody) {
			RfPackageBody pkgBody = (RfPackageBody) checked;
			// A body matching this package counts as equal to it, so the package and its body are
			// treated as one declaration.
			if (pkgBody.getPackage() == this) {
				return true;
			}
		}
		return super.checkEquals(checked);
	}

	/**
	 * Method implemented from {@link IRfSymbolsOrganizer}.
	 */
	@Override
	public Collection<? extends IRfNamedElement> xGetLocalMembers() {
		DVTLinkedHashMap<String, ? extends IRfNamedElement> members = getLocalMembers(true);
		DVTLinkedHashMap<String, ? extends IRfNamedElement> pkgBodyMembers = null;

		RfPackageBody pkgBody = getPackageBody();
		if (pkgBody != null)
			pkgBodyMembers = pkgBody.getLocalMembers(true);

		// Returns null, not an empty collection, when neither the package nor its body has
		// members. When only one side has members, that map's live values view is returned instead
		// of a copy.
		if (members == null || members.isEmpty()) {
			if (pkgBodyMembers != null && !pkgBodyMembers.isEmpty())
				return pkgBodyMembers.values();
			else
				return null;
		}

		if (pkgBodyMembers == null || pkgBodyMembers.isEmpty())
			return members.values();

		// Package members come first, then body members; entries with the same name are kept from
		// both.
		List<IRfNamedElement> allMembers = new ArrayList<>(members.size() + pkgBodyMembers.size());
		allMembers.addAll(members.values());
		allMembers.addAll(pkgBodyMembers.values());

		return allMembers;
	}

	@Override
	public void xCollectMemberNames(Set<String> namesSet, boolean overloadedList) {
		DVTLinkedHashMap<String, ? extends IRfNamedElement> members = getLocalMembers(true);
		if (members != null && !members.isEmpty()) {
			for (final IRfNamedElement m : members.values()) {
				// Anonymous members have no usable name and are left out of the names set.
				if (m.isAnonymous())
					continue;
				namesSet.add(DVTStringUtil.intern(m.getName()));
			}
		}

		DVTLinkedHashMap<String, ? extends IRfNamedElement> pkgBodyMembers = null;

		RfPackageBody pkgBody = getPackageBody();
		if (pkgBody != null)
			pkgBodyMembers = pkgBody.getLocalMembers(true);

		if (pkgBodyMembers == null || pkgBodyMembers.isEmpty()) {
			return;
		}

		for (final IRfNamedElement m : pkgBodyMembers.values()) {
			if (m.isAnonymous())
				continue;
			namesSet.add(DVTStringUtil.intern(m.getName()));
		}
	}
}
