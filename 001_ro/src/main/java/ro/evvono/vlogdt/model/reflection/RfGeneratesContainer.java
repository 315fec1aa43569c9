/*
 * Stands in for several generate blocks that share one name, held in the list given at
 * construction. Name lookups ask each block in list order and return the first hit. The collecting
 * methods concatenate the results of all blocks into new lists or arrays. Declaration, scope,
 * library and package-scope queries are answered by the first block alone, which also supplies the
 * enclosing scope set in the constructor. The block list is transient, so default serialization
 * does not write it.
 */
package ro.evvono.vlogdt.model.reflection;

import java.util.ArrayList;
import java.util.Arrays;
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
 * This class is redirection point for multiple generate blocks with the same
 * name.
 */
public class RfGeneratesContainer extends RfGenerateBlock {

	private static final long serialVersionUID = 1L;

	@NotNull
	private transient List<RfGenerateBlock> blocks;

	/**
	 * blocks must not be empty, since get(0) runs at once. The list is kept by reference, so later
	 * changes the caller makes to it show up here.
	 */
	public RfGeneratesContainer ( String name, boolean overloaded, List<RfGenerateBlock> blocks ) {
		super(name, overloaded, 0L, null, false, 0, true);
		this.blocks = blocks;
		RfGenerateBlock firstBlock = this.blocks.get(0);
		if ( firstBlock != null ) {
			setEnclosingScope(firstBlock.getEnclosingScope());
		}
	}

	@Override
	public String getSignature ( RfTypesResolver resolver ) {
		return new StringBuilder("generate blocks ").append(getName()).toString();
	}

	@Override
	public IRfNamedElement semanticGetLocalMember ( String name,
			IHid aHid,
			ParserPath origParserPath,
			IRfNamedElement requestor,
			Set<IRfNamedElement> loopDetector,
			List<String> notConsiderPossibleNamespaces,
			boolean caseInsensitive,
			boolean allowImports,
			boolean skipTypedefs ) {

		for (RfGenerateBlock block : blocks) {
			// Each block is asked with a null requestor. The first non-null result wins, so when
			// several blocks define the name, the earlier block in the list shadows the later
			// ones.
			IRfNamedElement ret = block.semanticGetLocalMember(name, aHid, origParserPath, null, loopDetector,
					notConsiderPossibleNamespaces, caseInsensitive, allowImports, skipTypedefs);
			if ( ret != null ) {
				return ret;
			}
		}
		return null;
	}

	@Override
	public IRfNamedElement getMember ( String elementName,
			Set<Class<? extends IRfNamedElement>> lookFor,
			IRfNamedElement requestor,
			boolean lookLocal,
			boolean lookPackages,
			boolean lookInParent,
			boolean lookInBase,
			boolean lookInSuper ) {
		for (RfGenerateBlock block : blocks) {
			// lookInSuper is forced to false for each block; the other flags are forwarded
			// unchanged.
			IRfNamedElement ret = block.getMember(elementName, lookFor, requestor, lookLocal, lookPackages, lookInParent, lookInBase,
					false);
			if ( ret != null ) {
				return ret;
			}
		}
		return null;
	}

	/**
	 * Return true if any block has no Defs
	 */
	@Override
	public boolean hasNoDefs ( boolean deepVisitBlocks ) {
		for (RfGenerateBlock block : blocks) {
			if ( block.hasNoDefs(deepVisitBlocks) ) {
				return true;
			}
		}
		return false;
	}

	@Override
	public RfDefElement getDeclaration ( ) {
		// Only the first block's declaration is returned, even when later blocks have their own.
		RfGenerateBlock block = getFirstMember();
		return block != null ? block.getDeclaration() : null;
	}

	@Override
	public List<RfDefElement> getDeclarations ( ) {
		List<RfDefElement> defs = new ArrayList<RfDefElement>();
		for (RfGenerateBlock block : blocks) {
			// Blocks with no defs are skipped one by one, so defs from the other blocks are still
			// returned when hasNoDefs reports true for the container.
			if ( block.hasNoDefs(false) == false ) {
				defs.addAll(block.getDeclarations());
			}
		}
		return defs;
	}

	@Override
	protected RfNamedElement[] internalGetLocalMembersKind ( Set<IRfNamedElement> loopDetector,
			Class<? extends IRfNamedElement> kindClass,
			int scopeDelimiter,
			String namespace,
			int paramCount ) {
		// Arrays are appended in list order, and a block returning null adds nothing. The result
		// is never null: at worst it is an empty array.
		List<RfNamedElement> members = new ArrayList<RfNamedElement>();
		for (RfGenerateBlock block : blocks) {
			RfNamedElement[] names = block.internalGetLocalMembersKind(loopDetector, kindClass, scopeDelimiter, namespace, paramCount);
			if ( names != null ) {
				members.addAll(Arrays.asList(names));
			}
		}
		return members.toArray(new RfNamedElement[members.size()]);
	}

	/**
	 * Walks blocks from last to first and returns the last one that is an instance of lookFor, or
	 * null if none is. When lookFor is RfField, blocks that are RfCoverpoint or RfInstance are
	 * passed over.
	 */
	public <T extends IRfNamedElement> T getLastMember ( Class<T> lookFor ) {
		for (int i = blocks.size() - 1; i >= 0; --i) {
			RfNamedElement element = blocks.get(i);
			if ( lookFor == RfField.class ) {
				if ( ( element instanceof RfCoverpoint ) || ( element instanceof RfInstance ) ) {
					// these elements are not returned as fields
					continue;
				}
			}
			if ( lookFor.isInstance(element) ) {
				return lookFor.cast(element);
			}
		}
		return null;
	}

	public RfGenerateBlock getFirstMember ( ) {
		// Throws IndexOutOfBoundsException on an empty list, so the null checks in the delegating
		// methods below only cover a null first entry.
		return blocks.get(0);
	}

	@Override
	public Collection<? extends IRfBlockElement> getLocalGenerateBlocks ( ) {
		// The nested blocks of every member block are merged; null or empty results are skipped.
		// getLocalActionBlocks below merges action blocks the same way.
		List<IRfBlockElement> memberBlocks = new ArrayList<IRfBlockElement>();
		for (RfGenerateBlock block : blocks) {
			Collection<? extends IRfBlockElement> retBlocks = block.getLocalGenerateBlocks();
			if ( retBlocks != null && !retBlocks.isEmpty() ) {
				memberBlocks.addAll(retBlocks);
			}
		}
		return memberBlocks;
	}

	@Override
	public Collection<? extends IRfActionBlockElement> getLocalActionBlocks ( ) {
		List<IRfActionBlockElement> memberBlocks = new ArrayList<IRfActionBlockElement>();
		for (RfGenerateBlock block : blocks) {
			Collection<? extends IRfActionBlockElement> retBlocks = block.getLocalActionBlocks();
			if ( retBlocks != null && !retBlocks.isEmpty() ) {
				memberBlocks.addAll(retBlocks);
			}
		}
		return memberBlocks;
	}

	@Override
	public String getCustomName ( ) {
		return getName();
	}

	@Override
	public String elementPathName ( ) {
		return getName();
	}

	@Override
	public IRfNamedElement elementPathMember ( String namespace,
			boolean lookPrivate,
			boolean lookLocal,
			boolean lookPackages,
			boolean lookInherit,
			IRfNamedElement requestor,
			Set<Class<? extends IRfNamedElement>> lookFor,
			IRfNamedElement initialScopeId,
			ParserPath currentNewFile,
			int paramCount ) {
		// A null lookFor accepts any kind; a non-null one without RfGenerateBlock returns null at
		// once. Otherwise the first block whose elementPathName equals namespace exactly is
		// returned.
		if ( lookFor != null && lookFor.contains(RfGenerateBlock.class) == false ) {
			return null;
		}

		for (RfGenerateBlock block : blocks) {
			if ( block.elementPathName().equals(namespace) ) {
				return block;
			}
		}
		return null;
	}

	/**
	 * Returns the part of the name before the "@g:" separator.
	 */
	public static String getSimpleName ( String name ) {
		int index = name.indexOf("@g:");
		// index > 0 rather than >= 0, so a name that starts with the separator is kept whole. For
		// example "blk@g:3" gives "blk", "@g:3" stays "@g:3", and a name without "@g:" is returned
		// unchanged.
		return index > 0 ? name.substring(0, index) : name;
	}

	@Override
	@NotNull
	public Collection<RfNamedElement> getMembers ( ) {
		// A new list is built on every call, so callers may change it without touching blocks.
		Collection<RfNamedElement> membList = new ArrayList<RfNamedElement>();
		membList.addAll(blocks);

		return membList;
	}

	@Override
	public <T extends IRfScopeElement> T getEnclosingScope ( Class<T> classToSearch ) {
		// Scope, library and package-scope queries all come from the first block; later blocks are
		// not consulted.
		RfGenerateBlock block = getFirstMember();
		return block != null ? block.getEnclosingScope(classToSearch) : null;
	}

	@Override
	public String getEnclosingScopeName ( Class<?>... classesToSearch ) {
		RfGenerateBlock block = getFirstMember();
		return block != null ? block.getEnclosingScopeName(classesToSearch) : null;
	}

	@Override
	public RfLibrary getEnclosingLibrary ( ) {
		RfGenerateBlock block = getFirstMember();
		return block != null ? block.getEnclosingLibrary() : null;
	}

	@Override
	public LibraryPackageScope getLibPkgScope ( ) {
		RfGenerateBlock block = getFirstMember();
		return block != null ? block.getLibPkgScope() : null;
	}

	@Override
	public int getInducedParametricDependencyValue () {
		return 15;
	}
}
