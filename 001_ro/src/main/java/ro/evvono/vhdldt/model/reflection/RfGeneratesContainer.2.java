package ro.evvono.vhdldt.model.reflection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.problems.LibraryPackageScope;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;

/**
 * Class designed to store all the generate alternatives of a given guarded generates instance. Since one of them can have the same name as the container of any other member of the container block. Therefore it's important to
 * store them to guarantee correctness if we traverse from parent to child. The other case is when we shadow declarations and decide to restore them for a given search scope, again it's safer to remember all of them.
 */
public class RfGeneratesContainer extends RfBlock {

	/**
	 * The block list is transient, so it is not serialized with the rest of the element.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * All the block alternatives.
	 */
	private @NotNull transient List<RfBlock> blocks;

	/**
	 * Base fields get fixed defaults; all real content comes from the blocks list, which must be
	 * non-empty because getFirstMember reads index 0 without a check.
	 */
	public RfGeneratesContainer(String name, List<RfBlock> blocks) {
		super(name, null, IRfAssociatedType.AssocTypeKind.ASSOC_BLOCK, 0L, null, false, 0);

		this.blocks = blocks;
	}

	@Override
	public IRfNamedElement semanticGetLocalMember(String name, IHid hid, ParserPath parserPath, IRfNamedElement fvReference, Set<IRfNamedElement> seen, List<String> classNameSequence, boolean optimisation,
			boolean ignoreCase, boolean superMembers) {

		for (RfBlock rfBlock : blocks) {

			// The container's own fvReference is not passed on; each alternative is searched with
			// a null reference, first hit wins.
			IRfNamedElement member = rfBlock.semanticGetLocalMember(name, hid, parserPath, null, seen, classNameSequence, optimisation, ignoreCase, superMembers);

			if (member != null) {
				return member;
			}
		}

		return null;
	}

	@Override
	public IRfNamedElement getMember(String name, Set<Class<? extends IRfNamedElement>> classNameSet, IRfNamedElement fvReference, boolean ignoreCase, boolean reflectVisibility, boolean checkSuper, boolean seekInParents,
			boolean newLibSemFilterExtension) {

		for (RfBlock rfBlock : blocks) {

			// The last flag is always passed as false to the alternatives, whatever the caller
			// gave.
			IRfNamedElement member = rfBlock.getMember(name, classNameSet, fvReference, ignoreCase, reflectVisibility, checkSuper, seekInParents, false);

			if (member != null) {
				return member;
			}
		}

		return null;
	}

	@Override
	public boolean hasNoDefs(boolean includeCompletionNodes) {

		// One alternative without definitions is enough to report the whole container as having
		// none.
		for (RfBlock rfBlock : blocks) {

			if (rfBlock.hasNoDefs(includeCompletionNodes)) {
				return true;
			}
		}

		return false;
	}

	@Override
	public RfDefElement getDeclaration() {

		RfBlock firstMember = getFirstMember();

		if (firstMember != null) {
			return firstMember.getDeclaration();
		}

		return null;
	}

	@Override
	public Collection<RfDefElement> getDeclarations() {

		List<RfDefElement> ret = new ArrayList<RfDefElement>();

		for (RfBlock rfBlock : blocks) {
			// Alternatives without definitions are skipped, so declarations and their count cover
			// only populated alternatives.
			if (rfBlock.hasNoDefs(false)) {
				continue;
			}

			ret.addAll(rfBlock.getDeclarations());
		}

		return ret;
	}

	@Override
	public int getAllDefsSize() {

		int ret = 0;

		for (RfBlock rfBlock : blocks) {
			if (rfBlock.hasNoDefs(false)) {
				continue;
			}
			ret += rfBlock.getAllDefsSize();
		}

		return ret;
	}

	public <T extends IRfNamedElement> T getLastMember(Class<T> classType) {

		// Scanned from the end, so the last alternative of the requested type wins.
		for (int i = blocks.size() - 1; i >= 0; i--) {

			RfNamedElement member = blocks.get(i);

			if (classType.isInstance(member)) {
				return (T) member;
			}
		}

		return null;
	}

	public RfBlock getFirstMember() {

		// Throws on an empty list rather than returning null, so the null checks in callers never
		// trigger for that case.
		return blocks.get(0);
	}

	/**
	 * Since each container has a number of alternatives based on genereate statement, let's identify one of them based on
	 * it's label.
	 * 
	 * @param name
	 *            The alternative label or null
	 * @return The alternative resolved, the first alternative for a null label, or null if none matches
	 */
	public RfBlock getGenerateBlockAlternative(String name) {

		if (name == null) {
			return getFirstMember();
		}

		for (RfBlock rfBlock : blocks) {
			if (name.equals(rfBlock.getAlternativeLabel())) {
				return rfBlock;
			}
		}

		return null;
	}

	@Override
	public @NotNull Collection<RfNamedElement> getMembers() {
		// Returns a fresh copy; changing it does not change the stored alternatives.
		List<RfNamedElement> ret = new ArrayList<RfNamedElement>(blocks);

		return ret;
	}

	@Override
	public Collection<? extends IRfBlockElement> getLocalGenerateBlocks() {
		List<IRfBlockElement> ret = new ArrayList<IRfBlockElement>();

		for (RfBlock rfBlock : blocks) {
			Collection<? extends IRfBlockElement> localGenerateBlocks = rfBlock.getLocalGenerateBlocks();

			if (localGenerateBlocks != null && !localGenerateBlocks.isEmpty()) {
				ret.addAll(localGenerateBlocks);
			}
		}

		return ret;
	}

	@Override
	public Collection<? extends IRfActionBlockElement> getLocalActionBlocks() {
		List<IRfActionBlockElement> ret = new ArrayList<IRfActionBlockElement>();

		for (RfBlock rfBlock : blocks) {
			Collection<? extends IRfActionBlockElement> actionBlocks = rfBlock.getLocalActionBlocks();

			if (actionBlocks != null && !actionBlocks.isEmpty()) {
				ret.addAll(actionBlocks);
			}
		}

		return ret;
	}

	/**
	 * Scope, library and package scope are taken from the first alternative, assuming all
	 * alternatives share them.
	 */
	@Override
	public RfNamedElement getEnclosingScope() {

		RfBlock firstMember = getFirstMember();

		if (firstMember != null) {
			return firstMember.getEnclosingScope();
		}

		return null;
	}

	@Override
	public <T extends IRfScopeElement> T getEnclosingScope(Class<T> scopeType) {

		RfBlock firstMember = getFirstMember();

		if (firstMember != null) {
			return firstMember.getEnclosingScope(scopeType);
		}

		return null;

	}

	@Override
	public RfLibrary getEnclosingLibrary() {
		RfBlock member = getFirstMember();

		if (member != null) {
			return member.getEnclosingLibrary();
		}

		return null;
	}

	@Override
	public LibraryPackageScope getLibPkgScope() {
		RfBlock member = getFirstMember();

		if (member != null) {
			return member.getLibPkgScope();
		}

		return null;
	}

	@Override
	public String getSignature() {
		return new StringBuilder("generate blocks ").append(getName()).toString();
	}

	@Override
	public String getCustomName() {
		return getName();
	}

	@Override
	public String elementPathName() {
		return getName();
	}

	@Override
	public IRfNamedElement elementPathMember(String name, boolean ignoreCase, boolean reflectVisibility, boolean checkSuper, boolean seekInParents, IRfNamedElement fvReference, Set<Class<? extends IRfNamedElement>> classNameSet,
			IRfNamedElement triggerScope, ParserPath parserPath, int parserPathIndex) {

		// no class type limitation or it's specified and it matches
		if (classNameSet == null || classNameSet.contains(RfBlock.class)) {

			for (RfBlock rfBlock : blocks) {
				if (rfBlock.elementPathName().equals(name)) {
					return rfBlock;
				}
			}
		}

		return null;
	}

	@Override
	public int getInducedParametricDependencyValue() {
		return 15;
	}
}
