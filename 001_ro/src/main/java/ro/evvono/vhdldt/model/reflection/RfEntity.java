/*
 * Models a VHDL entity, shown as "entity <name>". Most structural queries, such as block, instance
 * and generate-block lookups, are forwarded to one architecture. That architecture is the last
 * local RfArchitecture member, cached in a transient field and reselected when the cached one has
 * lost its declarations. Member searches look in the entity first and then in that architecture
 * through the getSuper* helpers, which run only the inherited search. During elaboration the
 * entity resolves its references itself, subject to the full-checks library filter; its
 * semantic-enable level is the highest among its architectures.
 */
package ro.evvono.vhdldt.model.reflection;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.buildconfig.FullChecksAndLibs;
import ro.evvono.dvt.buildconfig.FullChecksKind;
import ro.evvono.dvt.elaboration.model.ELWidthCheckContext;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.MaxSizeReachedException;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;

public class RfEntity extends RfComponent {
	private static final long serialVersionUID = 3L;
	/**
	 * Not serialized, so it starts null after deserialization and is rebuilt on the next
	 * getArchitecture call; deepClean also clears it.
	 */
	private transient RfArchitecture architecture; // cached last local architecture

	public RfEntity(String name) {
		super(name);
	}

	@Override
	public String getSignature() {
		return "entity " + getName();
	}

	@Override
	public String getContextType() {
		return"ro.evvono.vhdldt.templates.contextType.unknown";
	}

	@Override
	@Deprecated
	public IRfDesignElement getResolvedElement() {
		return this;
	}

	/**
	 * Returns the declaration of the first architecture or configuration member that has one, in
	 * getMembers order.
	 */
	@Override
	protected RfDefElement getArchitectureOrConfigurationDeclaration() {
		Collection<RfNamedElement> members = getMembers();
		if(members == null || members.isEmpty()) {
			return null;
		}
		for (RfNamedElement member : members) {
			if(!(member instanceof RfArchitecture) && !(member instanceof RfConfiguration)) {
				continue;
			}
			RfDefElement declaration = member.getDeclaration();
			if(declaration != null) {
				return declaration;
			}
		}
		return null;
	}

	/**
	 * Delegates to the architecture and returns null when the entity has none; the instance and
	 * generate-block queries below follow the same pattern.
	 */
	@Override
	public List<RfBlock> getBlocksWithPrefix(String prefix, int maxNo, boolean matchCase) {
		RfArchitecture arch = getArchitecture();
		if (arch == null) {
			return null;
		}
		return arch.getBlocksWithPrefix(prefix, maxNo, matchCase);
	}

	@Override
	public RfBlock getBlockWithPrefix(String prefix, int maxNo, boolean matchCase) {
		RfArchitecture arch = getArchitecture();
		if (arch == null) {
			return null;
		}
		return arch.getBlockWithPrefix(prefix, maxNo, matchCase);
	}

	@Override
	public List<RfInstance> getInstancesWithPrefix(String prefix, int maxNo, boolean matchCase) {
		RfArchitecture arch = getArchitecture();
		if(arch == null) {
			return null;
		}
		return arch.getInstancesWithPrefix(prefix, maxNo, matchCase);
	}

	@Override
	public RfInstance getInstanceWithPrefix(String prefix, int maxNo, boolean matchCase) {
		RfArchitecture arch = getArchitecture();
		if(arch == null) {
			return null;
		}
		return arch.getInstanceWithPrefix(prefix, maxNo, matchCase);
	}

	/**
	 * Synchronized because it reads and refreshes the cache. The last element of the local
	 * architecture collection wins: for architectures [rtl, sim] the cache becomes sim. An empty
	 * or null collection leaves the cache null and returns null.
	 */
	@Override
	public synchronized RfArchitecture getArchitecture() {
		if (architecture == null || architecture.getDeclarations() == null || 
		architecture.getDeclarations().isEmpty()) {
			Collection<RfArchitecture> architectures = getLocalMembers(RfArchitecture.class);
			if(architectures == null) {
				architecture = null;
				return null;
			}
			architecture = null;
			for (RfArchitecture localArchitecture : architectures) {
				architecture = localArchitecture;
			}
			if (architecture == null) {
				return null;
			}
		}
		return architecture;
	}

	@Override
	public List<RfArchitecture> getArchitectures() {
		return getLocalMembers(RfArchitecture.class);
	}

	/**
	 * Entity results are collected before architecture results into the same collection. The
	 * architecture is searched even when stopOnFirstFound is set and the entity already matched,
	 * unless the inherited search threw MaxSizeReachedException.
	 */
	@Override
	public<T extends IRfNamedElement> void getLocalMembers(Collection<T> resultReturn, Class<T> content, String exceptLibraryName, List<String> packagesNotToSearch, int parentEnumTypesLimit, boolean stopOnFirstFound, AccessModifier accessFilter, IRfElementFilter elementFilter) throws MaxSizeReachedException {
		getSuperLocalMembers(resultReturn, content, exceptLibraryName, packagesNotToSearch, parentEnumTypesLimit, stopOnFirstFound, accessFilter, elementFilter);
		// get from architecture
		RfArchitecture arch = getArchitecture();
		if(arch == null) {
			return;
		}
		arch.getSuperLocalMembers(resultReturn, content, exceptLibraryName, packagesNotToSearch, parentEnumTypesLimit, stopOnFirstFound, accessFilter, elementFilter);
	}

	/**
	 * Runs only the inherited search, without the architecture step added by the override above.
	 */
	protected<T extends IRfNamedElement> void getSuperLocalMembers(Collection<T> resultReturn, Class<T> content, String exceptLibraryName, List<String> packagesNotToSearch, int parentEnumTypesLimit, boolean stopOnFirstFound, AccessModifier accessFilter, IRfElementFilter elementFilter) throws MaxSizeReachedException {
		super.getLocalMembers(resultReturn, content, exceptLibraryName, packagesNotToSearch, parentEnumTypesLimit, stopOnFirstFound, accessFilter, elementFilter);
	}

	/**
	 * Entity members take precedence; the architecture is consulted only when the entity yields
	 * null.
	 */
	@Override
	public RfNamedElement getLocalMember(Set<Class<? extends IRfNamedElement>> content, String exceptLibraryName, IRfNamedElement disTTfierElement) {
		RfNamedElement member = getSuperLocalMember(content, exceptLibraryName, disTTfierElement);
		if (member != null) {
			return member;
		}
		RfArchitecture arch = getArchitecture();
		if (arch == null) {
			return null;
		}
		return arch.getSuperLocalMember(content, exceptLibraryName, disTTfierElement);
	}

	/**
	 * Prefix matching here is always case-sensitive.
	 */
	@Override
	public Collection<? extends IRfInstanceElement> getLocalInstancesWithPrefix(
			String prefix, int maxNo) {
		return getInstancesWithPrefix(prefix, maxNo, true);
	}

	protected RfNamedElement getSuperLocalMember(Set<Class<? extends IRfNamedElement>> content, String exceptLibraryName,
			IRfNamedElement disTTfierElement) {
		return super.getLocalMember(content, exceptLibraryName, disTTfierElement);
	}

	@Override
	public Collection<? extends IRfBlockElement> getLocalGenerateBlocks() {
		RfArchitecture arch = getArchitecture();
		if (arch == null) {
			return null;
		}
		return arch.getLocalGenerateBlocks();
	}
	
	@Override
	public Collection<? extends IRfInstanceElement> getLocalInstances() {
		RfArchitecture arch = getArchitecture();
		if (arch == null) {
			return null;
		}
		return arch.getLocalInstances();
	}

	/**
	 * Collects the non-null imported elements in declaration order, each only once as judged by
	 * equals.
	 */
	@Override
	public Set<IRfNamedElement> elabGetAllImportedPackages() {
		Set<IRfNamedElement> ret = new LinkedHashSet<IRfNamedElement>();
		List<ImportInfo> allImportDeclarations = getAllImportDeclarations();
		for (ImportInfo importInfo : allImportDeclarations) {
			IRfNamedElement importedElement = importInfo.getImportedElement();
			if(importedElement != null) {
				ret.add(importedElement);
			}
		}
		return ret;
	}

	/**
	 * Resolves the entity's references during elaboration; nothing happens without a project. A
	 * BuildCancelException is rethrown so the build can stop, while any other failure is logged
	 * and swallowed.
	 */
	public synchronized void internalResolveHidsFromElaboration(final ELWidthCheckContext parentContext, boolean haltOnError) throws BuildCancelException {
		RfProject project = getRfProject();
		if(project == null){
			return;
		}
		try {
			ConfigInfo info = new ConfigInfo(false, project, getEnclosingLibrary(), false, project.getToolCompat());
			info.setElabContext(parentContext);
			
			// haltOnError doubles as the resolve-all flag passed to resolveHids.
			boolean resolveAll = haltOnError;
			FullChecksAndLibs fullChecksAndLibs = parentContext.getManager().getFullChecks();
			Map<?, ?> fullChecksLibPkgMap = fullChecksAndLibs.getLibraryAndPackageNames(false);
			FullChecksKind fullChecksKind = fullChecksAndLibs.getFullChecksKind(false);
			RfLibrary thisLib = getEnclosingLibrary();
			// Without a library/package map, or for a predefined library, resolution always runs.
			// Otherwise LIBS resolves only libraries named in the map and NOT_LIBS only those
			// absent from it. With kind LIBS and map keys {lib1}, an entity in lib2 returns here
			// without resolving.
			if(fullChecksLibPkgMap == null || thisLib.isPredefined()) {
			} else {
				// we have full checks
				if(fullChecksKind == FullChecksKind.LIBS && !fullChecksLibPkgMap.containsKey(thisLib.getName())) {
					return;
				}
				if(fullChecksKind == FullChecksKind.NOT_LIBS && fullChecksLibPkgMap.containsKey(thisLib.getName())) {
					return;
				}
			}

			resolveHids(info, resolveAll, false, RfLibrary.ELABCONSTANTS_SKIPPED_MEMBERS);
		
		}catch(BuildCancelException e){
			throw e;
		}catch (Exception ex)	{
			DVTLogger.INSTANCE.logError(ex);
		}
		
	}
	
	/**
	 * Highest raw value across architectures, or 0 with none: values 1 and 3 give 3. Since the
	 * maximum starts at 0, a negative value never becomes the result.
	 */
	@Override
	public byte getSemanticEnableRaw() {
		List<RfArchitecture> architectures = getArchitectures();
		if (architectures == null || architectures.isEmpty()) {
			return 0;
		}
		byte result = 0;
		for (RfArchitecture architecture : architectures) {
			byte semanticEnableRaw = architecture.getSemanticEnableRaw();
			if(semanticEnableRaw > result) {
				result = semanticEnableRaw;
			}
		}
		return result;
	}
	
	/**
	 * The pattern uses MessageFormat syntax. Doubled quotes print as single quotes around the name
	 * in {0}, {1} is a number printed without grouping separators, and {2} follows the word "in".
	 */
	@Override
	public String getSemanticErrorCodeForDuplicate() {
		return "DUPLICATE_ENTITY: Duplicate entity ''{0}'' already declared\n" +
		"    at line {1,number,#######} in {2}";
	}
	
	@Override
	public int getSemanticErrorSeverityForDuplicate() {
		return 2;
	}

	@Override
	public ElementKind getKind() {
		return ElementKind.VHDL_ENTITY;
	}

	/**
	 * Besides identity, any component whose resolved element is this entity counts as equal, so a
	 * component and the entity it resolves to compare equal from this side.
	 */
	@Override
	public boolean checkEquals(Object obj) {
		if(obj == this) {
			return true;
		}
		if(obj instanceof RfComponent && ((RfComponent)obj).getResolvedElement() == this) {
			return true;
		}
		return false;
	}

	@Override
	public Image getImage() {
		return  DVTImages.imageCache.getImage(DVTImages.OUTLINE_ENTITY);
	}

	@Override
	public void deepClean() {
		// The cache is dropped before the inherited clean runs.
		architecture = null;
		super.deepClean();
	}
	
}
