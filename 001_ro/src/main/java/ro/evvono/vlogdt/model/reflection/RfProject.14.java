package ro.evvono.vlogdt.model.reflection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.eclipse.core.resources.IProject;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.FullChecksKind;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.elaboration.core.IELProject;
import ro.evvono.dvt.model.reflection.DVTImplicitConfiguration;
import ro.evvono.dvt.model.reflection.DVTPackageConfiguration;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.IRfConfiguration;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.Identifier;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTLinkedHashMap;

public class RfProject extends RfNamedElement implements IELProject, IRfSingleLangProject {

	@Override
	public IRfConfiguration resolveDesignOrConfigInLibrary(IRfLibraryElement simpleLibrary, String name, boolean checkConfig) {
		// Returns null when the library is not an RfLibrary or the name is null.
		if ((simpleLibrary instanceof RfLibrary) && (name != null)) {
			if (checkConfig) {
				// only configs can be found
				return ((RfLibrary) simpleLibrary).getLocalMember(RfConfiguration.class, name, true);
			} else {
				// If no design element matches, the lookup falls back to a package, then to a
				// configuration of that name.
				IRfNamedElement topElement = simpleLibrary.getLocalMember(DVTRfUtils.MEMBERS_DESIGN, name, null);
				if (topElement != null) {
					// The wrapper is an implicit config around the single design element. init
					// must run before getDefaultLiblist, which returns null until then.
					return new DVTImplicitConfiguration(topElement.getName(), topElement.getEnclosingLibrary(),
							new ArrayList<IRfDesignElement>(Arrays.asList((IRfDesignElement) topElement))) {

						@Override
						public IRfSingleLangProject getRfProject() {
							return topElement.getRfProject();
						}

						@Override
						public boolean isInsideEncrypted() {
							return topElement.isInsideEncrypted();
						}

						private static final long serialVersionUID = 1L;

						@Override
						public List<IRfLibraryElement> getDefaultLiblist() {
							return defaultLiblist;
						}

						@Override
						public void setDefaultLiblist(List<IRfLibraryElement> liblist) {
							defaultLiblist = liblist;
						}

						@Override
						public boolean isDummyConfig() {
							return true;
						}

						@Override
						public void init() {
							defaultLiblist = getLibrariesForIdentifiers(RfProject.this, getLibraryIdentifiers());
						}

						private List<IRfLibraryElement> defaultLiblist;
					};
				} else {
					RfNamedElement pkgElement = ((RfLibrary) simpleLibrary).getLocalMember(Collections.singleton(RfPackage.class), name,
							null);
					if (pkgElement instanceof IRfPackageElement) {
						return new DVTPackageConfiguration(name, pkgElement.getEnclosingLibrary(), (IRfPackageElement) pkgElement);
					}
					// only configs: only configs can be found
					return ((RfLibrary) simpleLibrary).getLocalMember(RfConfiguration.class, name, true);
				}
			}
		}
		return null;
	}

	/**
	 * Build-config invocation libraries come first, in invocation order, followed by project
	 * libraries by canonical name. A name already seen from either source is skipped.
	 */
	private List<Identifier> getLibraryIdentifiers() {
		Set<String> usedLibNames = new HashSet<String>();
		List<Identifier> libraryIdentifiers = new ArrayList<Identifier>();
		final List<Invocation> configInvocations = BuildConfigManager.getInvocations(project);
		if (configInvocations != null) {
			for (Invocation invocation : configInvocations) {
				String libName = invocation.getLibName();
				if (usedLibNames.contains(libName)) {
					continue;
				}
				usedLibNames.add(libName);
				libraryIdentifiers.add(new Identifier(libName, -1, -1));
			}
		}
		if (fRfProjectContent.fLibraries != null) {
			for (RfLibrary lib : fRfProjectContent.fLibraries.values()) {
				String canonicalName = toCanonicalLibraryName(lib.getName());
				if (usedLibNames.contains(canonicalName)) {
					continue;
				}
				usedLibNames.add(canonicalName);
				libraryIdentifiers.add(new Identifier(canonicalName, -1, -1));
			}
		}
		return libraryIdentifiers;
	}



	/**
	 * Rebuild implicit generate blocks: renumber and rename the unnamed generate blocks, then re-add the members of the
	 * scope.
	 */

	private void rebuildImplicitGenerateMembers(RfDefElement rfDefElement, RfNamedElement oldGenScope) {
		// This runs only for generate holders with an old scope. Without implicit blocks, it
		// continues only during a build where implicit included blocks were flagged by
		// checkIfExistImplicitIncludedGenerateBlocks.
		if (oldGenScope != null && rfDefElement instanceof RfGenerateHolderDef) {
			if (!((RfGenerateHolderDef) rfDefElement).hasImplicitGenerateBlocks()) {
				if (!building) {
					return;
				}

				if (!((RfGenerateHolderDef) rfDefElement).hasImplicitIncludedGenerateBlocks()) {
					return;
				}
			}

			DVTLinkedHashMap<String, RfNamedElement> existingMembers = oldGenScope.getLocalMembers(true);
			if (existingMembers != null && !existingMembers.isEmpty()) {
				RfGenerateHolderDef rfHolder = (RfGenerateHolderDef) rfDefElement;
				// build the list before clearing
				List<RfNamedElement> membersList = new ArrayList<RfNamedElement>(existingMembers.values());

				List<RfGenerateBlock> generateElements = oldGenScope.getLocalMembers(RfGenerateBlock.class);
				if (generateElements != null && !generateElements.isEmpty()) {
					if (building) {
						if (rfHolder.hasImplicitIncludedGenerateBlocks()) {
							List<RfGenerateBlock> genBlocks = new ArrayList<RfGenerateBlock>(generateElements.size());
							for (RfGenerateBlock genBlock : generateElements) {
								if (!genBlock.hasNoDefs(true)) {
									genBlocks.add(genBlock);
								}
							}

							// The comparator never returns 0 and orders blocks only by
							// isDeclaredBefore, so declaration order decides the index assignment
							// that follows.
							genBlocks.sort((genBlock1, genBlock2) -> {
								if (genBlock1.isDeclaredBefore(RfProject.this, genBlock2)) {
									return -1;
								} else {
									return 1;
								}
							});

							// Indices start at 1: the first non-optional block gets 1, and each
							// optional branch that follows shares that index. For example, blocks
							// [if, else, for] get indices 1, 1, 2.
							int genConstructIndex = 0;
							for (RfGenerateBlock genBlock : genBlocks) {
								if (!genBlock.isOptionalBranch()) {
									// a non-optional branch starts a new generate construct
									genConstructIndex++;
								}
								genBlock.setGenerateConstructIndex(genConstructIndex);
							}
						}
					}

					for (RfGenerateBlock genBlock : generateElements) {
						if (genBlock.hasNoDefs(true)) {
							// the generate block is removed if it has no defs
							continue;
						}

						if (genBlock.hasImplicitName()) {
							// rename the block, using its generate construct index
							int index = genBlock.getGenerateConstructIndex();
							// The implicit name is "genblk" plus the construct index. While the
							// scope already holds that name, zeros are inserted before the index,
							// so if genblk1 is taken the block becomes genblk01.
							StringBuilder name = new StringBuilder("genblk");
							// check if the name exists (e.g.: genblk11 and genblk1+1)
							while (oldGenScope.hasNamedMember(name.toString() + index)) {
								name.append("0");
							}
							name.append(index);
							genBlock.setName(name.toString(), false);

						}
					}
				}

				// clear here the members
				oldGenScope.internalGetMembers().clear();

				// re-add them
				for (RfNamedElement oldMember : membersList) {
					// Only while building, duplicates are flattened into their members, and
					// elements without defs are dropped. Outside a build every old member is
					// re-added unchanged.
					if (building) {
						if (oldMember instanceof RfDuplicate) {
							for (RfNamedElement dup : oldMember.getMembers()) {
								if (dup.hasNoDefs(true)) {
									continue;
								}

								oldGenScope.addMember(dup);
							}
							continue;
						}
						if (oldMember.hasNoDefs(true)) {
							continue;
						}
					}

					oldGenScope.addMember(oldMember);
				}

				((RfGenerateHolderDef) rfDefElement).setHasImplicitGenerateBlocks(false);
				((RfGenerateHolderDef) rfDefElement).setHasImplicitIncludedGenerateBlocks(false);
			}
		}
	}

	private final void visitLibraries(Collection<RfLibrary> newVisitElements, FullChecksKind checksKind,
			Map<String, Set<String>> linterIgnorePragmas) {
		// The identity-based set counts each element once per pass by reference, not by equals.
		visitLibraries(Collections.newSetFromMap(new IdentityHashMap<IRfNamedElement, Boolean>()), newVisitElements, checksKind,
				linterIgnorePragmas);
	}

	private final void visitContainer(IncrementalDeltaContainer newVisitedElements, FullChecksKind checksKind,
			Map<String, Set<String>> linterIgnorePragmas) {
		visitContainer(Collections.newSetFromMap(new IdentityHashMap<IRfNamedElement, Boolean>()), newVisitedElements, checksKind,
				linterIgnorePragmas);
	}

	private final void visitLibraries(Set<IRfNamedElement> cache, Collection<RfLibrary> newVisitElements, FullChecksKind checksKind,
			Map<String, Set<String>> linterIgnorePragmas) {
		if (newVisitElements == null || newVisitElements.isEmpty()) {
			return;
		}

		for (RfNamedElement elem : newVisitElements) {
			Set<String> pragmaDescriptions = null;
			if (linterIgnorePragmas != null) {
				String canonicalElementName = elem.getName();
				if ((checksKind == FullChecksKind.LIBS && !linterIgnorePragmas.containsKey(canonicalElementName))
						|| (checksKind == FullChecksKind.NOT_LIBS && linterIgnorePragmas.containsKey(canonicalElementName))) {
					// skip this element
					continue;
				}

				pragmaDescriptions = linterIgnorePragmas.get(canonicalElementName);
				if (checksKind == FullChecksKind.PKGS && (pragmaDescriptions == null || pragmaDescriptions.isEmpty())) {
					continue;
				}
			}
			visitElement(elem, checksKind, pragmaDescriptions, cache, null);
		}
	}

	private final void visitContainer(Set<IRfNamedElement> cache, IncrementalDeltaContainer newVisitedElements,
			FullChecksKind checksKind, Map<String, Set<String>> linterIgnorePragmas) {
		if (newVisitedElements.firstLevelElements != null && !newVisitedElements.firstLevelElements.isEmpty()) {
			for (Collection<RfNamedElement> elements : newVisitedElements.firstLevelElements.values()) {
				if (elements == null || elements.isEmpty()) {
					continue;
				}
				for (RfNamedElement elem : elements) {
					Set<String> pragmas = null;
					if (linterIgnorePragmas != null) {
						RfLibrary lib = elem.getEnclosingLibrary();
						if (lib == null) {
							continue;
						}
						String lowercaseLibName = lib.getName();
						if ((checksKind == FullChecksKind.LIBS && !linterIgnorePragmas.containsKey(lowercaseLibName))
								|| (checksKind == FullChecksKind.NOT_LIBS && linterIgnorePragmas.containsKey(lowercaseLibName))) {
							// skip lib
							continue;
						}
						pragmas = linterIgnorePragmas.get(lowercaseLibName);
						if (checksKind == FullChecksKind.PKGS && (pragmas == null || pragmas.isEmpty())) {
							// skip lib
							continue;
						}
					}
					RfNamedElement fileScope = elem.getEnclosingScope();
					if (fileScope == null) {
						continue;
					}
					// When the name has a duplicate entry in the file scope, the duplicate is
					// visited instead, so all of its variants are covered.
					RfDuplicate duplicate = fileScope.getLocalMember(RfDuplicate.class, elem.getName(), false, false);
					if (duplicate != null) {
						visitElement(duplicate, checksKind, pragmas, cache, null);
					} else {
						visitElement(elem, checksKind, pragmas, cache, null);
					}
				}
			}
		}

		if (newVisitedElements.currentFileScopes != null && !newVisitedElements.currentFileScopes.isEmpty()) {
			// File scopes are marked against the container's parser paths rather than the
			// per-element null set used above.
			Set<ParserPath> cacheOld = newVisitedElements.getParserPaths();
			for (RfNamedElement fileScope : newVisitedElements.currentFileScopes) {
				Set<String> pragmas = null;
				if (linterIgnorePragmas != null) {
					RfLibrary lib = fileScope.getEnclosingLibrary();
					if (lib == null) {
						continue;
					}
					String lowercaseLibName = lib.getName();
					if ((checksKind == FullChecksKind.LIBS && !linterIgnorePragmas.containsKey(lowercaseLibName))
							|| (checksKind == FullChecksKind.NOT_LIBS && linterIgnorePragmas.containsKey(lowercaseLibName))) {
						// skip lib
						continue;
					}
					pragmas = linterIgnorePragmas.get(lowercaseLibName);
					if (checksKind == FullChecksKind.PKGS && (pragmas == null || pragmas.isEmpty())) {
						// skip lib
						continue;
					}
				}
				markVisited(cacheOld, fileScope);
			}
		}
	}

	private final void visitElement(final RfNamedElement re, FullChecksKind checksKind, final Set<String> pragmas,
			Set<IRfNamedElement> cache, final Set<ParserPath> b) {
		// skip predefined ones
		if (re.isPredefined() && re.hasNoDefs(false)) {
			return;
		}
		if (cache.contains(re)) {
			// already checked
			return;
		}

		// The element is added to the cache before the package filters run, so a package filtered
		// out here is not reconsidered later in the same pass.
		cache.add(re);
		IRfNamedElementVisitor visitor = new IRfNamedElementVisitor() {
			@Override
			public boolean visit(RfNamedElement element) {
				try {
					return markVisited(b, element);
				} catch (Exception e) {
					DVTLogger.INSTANCE.logError(e);
				}
				return true;
			}
		};

		if (pragmas != null) {
			if (re instanceof RfPackage) {
				if (checksKind == FullChecksKind.PKGS && !pragmas.contains(re.getName())) {
					return;
				}
				if (checksKind == FullChecksKind.NOT_PKGS && pragmas.contains(re.getName())) {
					return;
				}
			}
		}
		re.accept(this, visitor);
	}

	private static final String NON_TOP_FILES = "non-top-files";// $NON-NLS-1$
	private RfProjectContent fRfProjectContent = new RfProjectContent();

	private transient IProject project;
	private transient boolean building;

	private transient RfFileDef currentFileDef;
}
