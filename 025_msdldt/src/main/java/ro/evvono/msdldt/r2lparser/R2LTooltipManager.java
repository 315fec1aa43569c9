/*
 * Resolves the identifier at a single document offset into model elements for a tooltip.
 * getElements first moves the offset so it touches an identifier. It then tokenizes leftward with
 * R2LTokenizer, parses with R2LParser and walks the tree with an R2LWalker built around this
 * manager. When the walk yields no usable candidates, it falls back to getExprCandidates on the
 * initial scope, and each surviving candidate is paired with that scope. Most candidate methods
 * validate the scope container, take its scope owner and run collectElements with fDeterminant,
 * the prefix and an anonymous filter that picks the wanted element kinds; every method reports
 * "nothing found" as null rather than an empty array.
 */
package ro.evvono.msdldt.r2lparser;

import antlr.collections.AST;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.msdldt.model.reflection.BlockKind;
import ro.evvono.msdldt.model.reflection.FieldModifier;
import ro.evvono.msdldt.model.reflection.IRfAssociatedType;
import ro.evvono.msdldt.model.reflection.IRfScope;
import ro.evvono.msdldt.model.reflection.RfBlock;
import ro.evvono.msdldt.model.reflection.RfCovergroup;
import ro.evvono.msdldt.model.reflection.RfEnumItem;
import ro.evvono.msdldt.model.reflection.RfEnumType;
import ro.evvono.msdldt.model.reflection.RfField;
import ro.evvono.msdldt.model.reflection.RfMembersContainer;
import ro.evvono.msdldt.model.reflection.RfMethod;
import ro.evvono.msdldt.model.reflection.RfNamedElement;
import ro.evvono.msdldt.model.reflection.RfPackage;
import ro.evvono.msdldt.model.reflection.RfProject;
import ro.evvono.msdldt.model.reflection.RfStruct;
import ro.evvono.msdldt.model.reflection.RfTypeAlias;
import ro.evvono.msdldt.model.reflection.util.RfWNamedElementAndScope;

/**
 * A manager class which searches right to left for the requested element
 *
 */
public class R2LTooltipManager extends R2LManager {

	public R2LTooltipManager(RfProject prj, IRfScope scope, IResource file, IDocument document, int offset) {
		// The hover position is passed as both offset arguments of the superclass constructor.
		super(prj, scope, file, document, offset, offset);
	}

	@Override
	public R2LResultContainer getProposals() {
		// Only getElements produces results in this manager.
		return null;
	}

	@Override
	public List<RfWNamedElementAndScope> getElements() {
		try {

			if (fInitialScope == null) {
				return null;
			}
			// An offset of 0 has no character to its left, so there is nothing to read.
			if (fDocumentOffset <= 0) {
				return null;
			}

			// Guards the getChar call below against an offset at or beyond the document end.
			if (fDocument.getLength() <= (fDocumentOffset - 1)) {
				return null;
			}

			// When the character left of the offset is not an identifier character, the cursor may
			// sit at the start of a word. For text " foo" with the offset on 'f', the space fails
			// this test and 'f' passes the next one, so the offset moves one right and the
			// leftward tokenizer starts inside "foo".
			if (!Character.isJavaIdentifierPart(fDocument.getChar(fDocumentOffset - 1))) {

				if (fDocumentOffset == fDocument.getLength()) {
					return null;
				}

				if (!Character.isJavaIdentifierPart(fDocument.getChar(fDocumentOffset))) {
					return null;
				}

				// This changes the field itself, so every later use of fDocumentOffset on this
				// manager sees the shifted value.
				fDocumentOffset++;
			}

			R2LResultContainer result = null;

			R2LScopeContainer scopeContainer = new R2LScopeContainer(fInitialScope);
			R2LWalker walker = new R2LWalker(this);

			R2LTokenizer lexer = new R2LTokenizer(fDocument, fDocumentOffset, true);
			RfNamedElement namedElement = fInitialScope.getScopeOwner();
			// Field declarations are parsed everywhere except when the scope owner is a constraint
			// block: an RfBlock of kind CONSTRAINT gives false, and any non-block owner gives
			// true.
			boolean enableFieldDecl = !(namedElement instanceof RfBlock)
					|| ((RfBlock) namedElement).getKind() != BlockKind.CONSTRAINT;
			R2LParser parser = new R2LParser(lexer, enableFieldDecl, true);
			parser.rules();
			AST pAST = parser.getAST();
			// A null tree leaves result null, which the fallback below handles.
			if (pAST != null) {
				result = walker.rules(pAST, scopeContainer);
			}
			// Numeric results and results that forbid proposals skip the fallback; only a null
			// result or an empty, proposal-allowing one is replaced.
			if (result == null || (!result.isNumber && !result.hasProposals() && result.allowProposals())) {
				// no result, or the result allows proposals but has none;
				// fall back to the expression candidates of the initial scope
				scopeContainer.accessKind = 0;
				// The fallback keeps the path and prefix the walk found, turning a null prefix
				// into "", and looks up expression candidates directly in the initial scope with
				// no left scope.
				List<String> path = result == null ? null : result.path;
				String prefix = result == null || result.prefix == null ? "" : result.prefix;
				result = new R2LResultContainer();
				result.candidates = getExprCandidates(scopeContainer, null, prefix);
				result.prefix = prefix;
				result.path = path;

			}
			// Reached when even the fallback found nothing: the result is reduced to an empty
			// prefix and null candidates, keeping only the path.
			if (!result.isNumber && !result.hasProposals()) {
				List<String> path = result.path;
				result = new R2LResultContainer();
				result.candidates = null;
				result.prefix = "";
				result.path = path;
			}
			result.initialScope = fInitialScope;

			List<String> instancePath = new ArrayList<String>();

			if (result.path != null) {
				instancePath.addAll(result.path);
			}

			if (result.prefix != null) {
				instancePath.add(result.prefix);
			}
			// Any result without candidates, including a numeric one, ends here with null.
			if (result.candidates == null || result.candidates.length == 0) {
				return null;
			}
			List<RfWNamedElementAndScope> allElements = new ArrayList<RfWNamedElementAndScope>();

			// Every candidate is paired with the initial scope, not with the scope where the walk
			// found it.
			for (IRfNamedElement candidate : result.candidates) {
				allElements.add(new RfWNamedElementAndScope(candidate, result.initialScope));
			}

			return allElements;

		} catch (Exception e) {
			// Any exception from tokenizing, parsing or lookup is logged, and the method returns
			// null.
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	/**
	 * Returns the enum items of an RfEnumType scope that match the prefix, or null when the scope
	 * is not an enum type or nothing matches.
	 */
	@Override
	public IRfNamedElement[] getEnumCandidates(R2LScopeContainer scopeContainer, List<String> enums, String prefix) {

		if (scopeContainer == null || scopeContainer.scope == null) {
			return null;
		}

		IRfScopeElement scope = scopeContainer.scope;

		if (!(scope instanceof RfEnumType)) {
			return null;
		}

		List<IRfNamedElement> candidates = new ArrayList<IRfNamedElement>();
		IRfElementFilter elementFilter = new IRfElementFilter() {

			@Override
			public boolean validElement(IRfNamedElement candidate) {
				// Only RfEnumItem candidates are accepted.
				if (candidate instanceof RfEnumItem) {
					return true;
				}
				return false;
			}

			@Override
			public boolean allowEnumElement() {
				return true;
			}

			@Override
			public int resultMaxSize() {
				return 1;
			}
		};
		((RfEnumType) scope).collectElements(candidates, fDeterminant, prefix, 1, 1, true,
				IRfNamedElement.AccessModifier.SHOW_PUBLIC, elementFilter);

		if (candidates.isEmpty()) {
			return null;
		}

		return candidates.toArray(new IRfNamedElement[candidates.size()]);
	}

	@Override
	public IRfNamedElement[] getEnumCandidates(R2LScopeContainer scopeContainer, String prefix) {
		// Delegates with a null enum list.
		return getEnumCandidates(scopeContainer, null, prefix);
	}

	/**
	 * Returns the enum types, type aliases, packages, structs and covergroups reachable from the
	 * scope owner that match the prefix. The owner must be an RfMembersContainer; otherwise, or
	 * when nothing matches, the result is null.
	 */
	@Override
	public IRfNamedElement[] getTypeCandidates(R2LScopeContainer scopeContainer, String prefix, boolean showCompAndPkg,
			String typeKind, R2LScopeContainer likeContainer) {

		if (scopeContainer == null || scopeContainer.scope == null) {
			return null;
		}

		IRfScopeElement scopeElement = scopeContainer.scope;

		if (!(scopeElement instanceof IRfScope)) {
			return null;
		}

		RfNamedElement scope = ((IRfScope) scopeElement).getScopeOwner();

		if (scope == null) {
			return null;
		}

		if (!(scope instanceof RfMembersContainer)) {
			return null;
		}

		// The HashSet drops an element collected more than once, so the returned array has no
		// duplicates and no fixed order.
		Set<IRfNamedElement> candidates = new HashSet<IRfNamedElement>();
		IRfElementFilter elementFilter = new IRfElementFilter() {

			@Override
			public boolean validElement(IRfNamedElement candidate) {
				if (candidate instanceof RfEnumType || candidate instanceof RfTypeAlias
						|| candidate instanceof RfPackage || candidate instanceof RfStruct
						|| candidate instanceof RfCovergroup) {
					return true;
				}
				return false;
			}

			@Override
			public boolean allowEnumElement() {
				return false;
			}

			@Override
			public int resultMaxSize() {
				return 1;
			}
		};
		scope.collectElements(candidates, fDeterminant, prefix, 1, 4, true,
				IRfNamedElement.AccessModifier.SHOW_PUBLIC, elementFilter);
		if (candidates.isEmpty()) {
			return null;
		}
		return candidates.toArray(new IRfNamedElement[candidates.size()]);

	}

	/**
	 * Returns the methods, fields and named blocks of the right scope owner that match the prefix.
	 * When the left side's owner is an enum type and the right container has no path, enum items
	 * of the left scope are tried first.
	 */
	@Override
	public IRfNamedElement[] getExprCandidates(R2LScopeContainer rightScopeContainer,
			R2LScopeContainer leftScopeContainer, String prefix) {
		if (rightScopeContainer == null || rightScopeContainer.scope == null) {
			return null;
		}

		IRfScopeElement scopeElement = rightScopeContainer.scope;

		if (!(scopeElement instanceof IRfScope)) {
			return null;
		}

		RfNamedElement scope = ((IRfScope) scopeElement).getScopeOwner();

		if (scope == null) {
			return null;
		}

		if (!(scope instanceof RfMembersContainer)) {
			return null;
		}

		// The left owner is null when there is no left container or it has no scope.
		IRfNamedElement leftScope = leftScopeContainer == null || leftScopeContainer.scope == null ? null
				: ((IRfScope) leftScopeContainer.scope).getScopeOwner();

		if (leftScope instanceof RfEnumType && (rightScopeContainer.path == null || rightScopeContainer.path.isEmpty())) {
			IRfNamedElement[] result = getEnumCandidates(leftScopeContainer, prefix);
			// The enum result wins unless it is empty or its first entry is an
			// R2LNoProposalElement; in that case the general member search below runs.
			if (result != null && result.length > 0 && !(result[0] instanceof R2LNoProposalElement)) {
				return result;
			}
		}

		Set<IRfNamedElement> candidates = new HashSet<IRfNamedElement>();
		IRfElementFilter elementFilter = new IRfElementFilter() {

			@Override
			public boolean validElement(IRfNamedElement candidate) {
				if (!(candidate instanceof RfMethod || candidate instanceof RfField
						|| (candidate instanceof RfBlock && !((RfBlock) candidate).isAnonymous()))) {
					return false;
				}
				// With an enum-typed left side, a candidate that has an associated type passes
				// only when that type, after resolving aliases, is a struct or an enum type.
				if (leftScope instanceof RfEnumType && candidate instanceof IRfAssociatedType) {
					IRfNamedElement assocType = ((IRfAssociatedType) candidate).getAssociatedType();
					// Follows alias chains: alias A of alias B of struct S resolves to S and
					// passes, while a chain ending at any other type fails.
					while (assocType instanceof RfTypeAlias) {
						assocType = ((RfTypeAlias) assocType).getAssociatedType();
					}
					if (!(assocType instanceof RfStruct || assocType instanceof RfEnumType)) {
						return false;
					}
				}
				return true;
			}

			@Override
			public boolean allowEnumElement() {
				return false;
			}

			@Override
			public int resultMaxSize() {
				return 1;
			}
		};
		scope.collectElements(candidates, fDeterminant, prefix, 1, 4, true,
				IRfNamedElement.AccessModifier.SHOW_PUBLIC, elementFilter);
		if (candidates.isEmpty()) {
			return null;
		}
		return candidates.toArray(new IRfNamedElement[candidates.size()]);

	}

	/**
	 * Returns the covergroup port fields of a covergroup scope owner that match the prefix and are
	 * not already named in ports. ports must not be null, since the filter calls contains on it.
	 */
	@Override
	public IRfNamedElement[] getMappingCandidates(R2LScopeContainer scopeContainer, String prefix,
			String covergroupName, Set<String> ports) {
		if (scopeContainer == null || scopeContainer.scope == null) {
			return null;
		}

		IRfScopeElement scopeElement = scopeContainer.scope;

		if (!(scopeElement instanceof IRfScope)) {
			return null;
		}

		RfNamedElement scope = ((IRfScope) scopeElement).getScopeOwner();

		if (scope == null) {
			return null;
		}

		if (!(scope instanceof RfMembersContainer)) {
			return null;
		}

		if (!(scope instanceof RfCovergroup)) {
			return null;
		}
		List<IRfNamedElement> candidates = new ArrayList<IRfNamedElement>();
		IRfElementFilter elementFilter = new IRfElementFilter() {

			@Override
			public boolean validElement(IRfNamedElement candidate) {
				if (candidate instanceof RfField
						&& ((RfField) candidate).getModifier() == FieldModifier.COVERGROUP_PORT) {
					// An already listed port is skipped: with ports {"a"}, port fields a and b
					// yield only b.
					if (ports.contains(candidate.getName())) {
						return false;
					}
					return true;
				}
				return false;
			}

			@Override
			public boolean allowEnumElement() {
				return false;
			}

			@Override
			public int resultMaxSize() {
				return 1;
			}
		};
		scope.collectElements(candidates, fDeterminant, prefix, 1, 1, true,
				IRfNamedElement.AccessModifier.SHOW_PUBLIC, elementFilter);
		if (candidates.isEmpty()) {
			return null;
		}
		return candidates.toArray(new IRfNamedElement[candidates.size()]);

	}

	/**
	 * Searches covergroup ports across the whole project with RfCovergroup.findPorts rather than
	 * in the scope owner; the scope is only checked to be an IRfScope.
	 */
	@Override
	public IRfNamedElement[] getOptionCandidates(R2LScopeContainer scopeContainer, String prefix) {
		if (scopeContainer == null || scopeContainer.scope == null) {
			return null;
		}

		IRfScopeElement scopeElement = scopeContainer.scope;

		if (!(scopeElement instanceof IRfScope)) {
			return null;
		}

		List<RfField> candidates = RfCovergroup.findPorts(fRfProject, prefix, 1);
		// A null or empty list yields null.
		if (candidates != null && !candidates.isEmpty()) {
			return candidates.toArray(new IRfNamedElement[candidates.size()]);
		}
		return null;

	}

	/**
	 * Inside a block that has a match scope, returns the enum items of that scope; otherwise it
	 * falls back to the expression candidates of the current scope.
	 */
	@Override
	public IRfNamedElement[] getMatchBlockEnumCandidates(R2LScopeContainer scopeContainer, String prefix) {
		if (scopeContainer == null || scopeContainer.scope == null) {
			return null;
		}

		IRfScopeElement scopeElement = scopeContainer.scope;

		if (!(scopeElement instanceof IRfScope)) {
			return null;
		}

		RfNamedElement scope = ((IRfScope) scopeElement).getScopeOwner();

		if (scope == null) {
			return null;
		}

		RfNamedElement enumType = null;
		if (scope instanceof RfBlock) {
			enumType = ((RfBlock) scope).getMatchScope();
		}
		if (enumType == null) {
			return getExprCandidates(scopeContainer, null, prefix);
		}
		// Overwrites the scope of the caller's container, so afterwards it points at the match
		// scope instead of the block. getEnumCandidates then returns null unless that scope is an
		// RfEnumType.
		scopeContainer.scope = enumType;

		return getEnumCandidates(scopeContainer, prefix);

	}

}
