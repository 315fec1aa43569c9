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
 * Represents a wrapper on a collection of generate blocks.
 */
public class RfGeneratesContainer extends RfBlock {
	
	private static final long serialVersionUID = 1L;
	
	@NotNull
	private transient List<RfBlock> blocks;

	public RfGeneratesContainer(String name, List<RfBlock> blocks) {
		// The superclass gets the block association kind with null and zero values; the
		// container's real content lives in blocks.
		super(name, null, IRfAssociatedType.AssocTypeKind.ASSOC_BLOCK, 0L, null, false, 0);
		
		this.blocks = blocks;
	}

	@Override
	public IRfNamedElement semanticGetLocalMember(String javaClassSimpleName, IHid hid, ParserPath callingPath,
			IRfNamedElement searchScope, Set<IRfNamedElement> setOfPrefixes, List<String> forbiddenList, boolean applyImplicitRules, boolean considerAllVisibilityTypes, boolean javaCallOnPrivateElements) {
		for (RfBlock rfBlock : blocks) {
			// Each block is searched with a null search scope, not the caller's scope.
			IRfNamedElement candidate = rfBlock.semanticGetLocalMember(javaClassSimpleName, hid, callingPath, null, setOfPrefixes, forbiddenList, applyImplicitRules, considerAllVisibilityTypes, javaCallOnPrivateElements);
			if(candidate != null){
				return candidate;
			}
		}
		return null;
	}
	
	@Override
	public IRfNamedElement getMember(String name, Set<Class<? extends IRfNamedElement>> types, IRfNamedElement caller, boolean recursive, boolean considerPrivateElements, boolean allowElementsDefinedLater, boolean considerPackageMatter, boolean considerSubclassesAndPartialDeclarations) {
		for (RfBlock rfBlock : blocks) {
			// Subclass and partial-declaration matching is forced off for each block, whatever the
			// caller asked.
			IRfNamedElement candidate = rfBlock.getMember(name, types, caller, recursive, considerPrivateElements, allowElementsDefinedLater, considerPackageMatter, false);
			if(candidate != null){
				return candidate;
			}
			
		}
		return null;
	}
	
	@Override
	public boolean hasNoDefs(boolean ignoreDefReferencedOutsideDefScope) {
		for (RfBlock rfBlock : blocks) {
			// One block without definitions makes the whole container report none: with three
			// blocks of which one is empty, the result is true.
			if(rfBlock.hasNoDefs(ignoreDefReferencedOutsideDefScope)){
				return true;
			}
		}
		return false;
	}
	
	@Override
	public RfDefElement getDeclaration() {
		RfBlock member = getFirstMember();
		if(member != null){
			return member.getDeclaration();
		}
		return null;
	}
	
	@Override
	public Collection<RfDefElement> getDeclarations() {
		List<RfDefElement> defs = new ArrayList<>();
		for (RfBlock rfBlock : blocks) {
			// Blocks without definitions are skipped, and the others' declarations are
			// concatenated in block order.
			if(rfBlock.hasNoDefs(false)){
				continue;
			}
			defs.addAll(rfBlock.getDeclarations());
		}
		return defs;
	}
	
	@Override
	public int getAllDefsSize() {
		int count = 0;
		for (RfBlock rfBlock : blocks) {
			if(rfBlock.hasNoDefs(false)){
				continue;
			}
			// Counts only the blocks that getDeclarations also keeps.
			count += rfBlock.getAllDefsSize();
		}
		return count;
	}
	
	public <T extends IRfNamedElement> T getLastMember(Class<T> findNamedClass) {
		// Scans from the end, so the last block that is an instance of the class wins.
		for(int index = blocks.size() - 1; index >= 0; index--){
			RfNamedElement block = blocks.get(index);
			
			if(findNamedClass.isInstance(block)){
				return findNamedClass.cast(block);
			}
			
		}
		return null;
	}
	
	public RfBlock getFirstMember() {
		// Throws IndexOutOfBoundsException on an empty list; the null checks in callers only cover
		// a null first entry.
		return blocks.get(0);
	}
	
	public RfBlock getGenerateBlockAlternative(String alternativeLabel) {
		// A null label picks the first block, and a label no block carries gives null.
		if(alternativeLabel == null){
			return getFirstMember();
		}
		
		for (RfBlock rfBlock : blocks) {
			if(alternativeLabel.equals(rfBlock.getAlternativeLabel())){
				return rfBlock;
			}
		}
		return null;
	}
	
	@Override
	@NotNull
	public Collection<RfNamedElement> getMembers() {
		// Returns a fresh list, so callers cannot alter blocks through it.
		return new ArrayList<>(blocks);
	}
	
	@Override
	public Collection<? extends IRfBlockElement> getLocalGenerateBlocks() {
		List<IRfBlockElement> orderedLocalBlocks = new ArrayList<>();
		for (RfBlock rfBlock : blocks) {
			// Flattens each block's own generate blocks in block order, skipping null or empty
			// results.
			Collection<? extends IRfBlockElement> localGenerateBlocks = rfBlock.getLocalGenerateBlocks();
			if(localGenerateBlocks != null && !localGenerateBlocks.isEmpty()){
				orderedLocalBlocks.addAll(localGenerateBlocks);
			}
		}
		return orderedLocalBlocks;
	}
	
	@Override
	public Collection<? extends IRfActionBlockElement> getLocalActionBlocks() {
		List<IRfActionBlockElement> orderedLocalBlocks = new ArrayList<>();
		for (RfBlock rfBlock : blocks) {
			// Same flattening as for generate blocks, applied to action blocks.
			Collection<? extends IRfActionBlockElement> localGenerateBlocks = rfBlock.getLocalActionBlocks();
			if(localGenerateBlocks != null && !localGenerateBlocks.isEmpty()){
				orderedLocalBlocks.addAll(localGenerateBlocks);
			}
		}
		return orderedLocalBlocks;
	}

	@Override
	public RfNamedElement getEnclosingScope() {
		RfBlock member = getFirstMember();
		if(member != null){
			return member.getEnclosingScope();
		}
		return null;
	}
	
	@Override
	public <T extends IRfScopeElement> T getEnclosingScope(Class<T> scopeClass) {
		RfBlock member = getFirstMember();
		if(member != null){
			return member.getEnclosingScope(scopeClass);
		}
		return null;
	}
	
	@Override
	public RfLibrary getEnclosingLibrary() {
		RfBlock member = getFirstMember();
		if(member != null){
			return member.getEnclosingLibrary();
		}
		return null;
	}
	
	@Override
	public LibraryPackageScope getLibPkgScope() {
		RfBlock member = getFirstMember();
		if(member != null){
			return member.getLibPkgScope();
		}
		return null;
	}
	
	@Override
	public String getSignature() {
		StringBuilder sb = new StringBuilder();
		// A container named "g" gives "generate blocks g".
		return sb.append("generate blocks ").append(getName()).toString();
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
	public IRfNamedElement elementPathMember(String javaClassSimpleName, boolean applyImplicitRules, boolean publicOnly, boolean implOwner, boolean peekFirstOnFound, IRfNamedElement parent, Set<Class<? extends IRfNamedElement>> acceptedTypes,
			IRfNamedElement searchScope, ParserPath refPath, int accessSpecifier) {
		
		// Answers only when no type filter is given or the filter accepts RfBlock; then a block
		// matches only on an exactly equal path name.
		if(acceptedTypes != null && !acceptedTypes.contains(RfBlock.class)){
			return null;
		}
		
		for (RfBlock rfBlock : blocks) {
			if(rfBlock.elementPathName().equals(javaClassSimpleName)){
				return rfBlock;
			}
		}
		return null;
	}
	
	@Override
	public int getInducedParametricDependencyValue() {
		return 0xf;
	}
}
