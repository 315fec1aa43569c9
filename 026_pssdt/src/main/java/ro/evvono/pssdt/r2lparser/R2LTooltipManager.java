/*
 * Resolves the identifier at a document offset into model elements for a tooltip. getElements
 * lexes and parses the text before the offset, hands the syntax tree to an R2LWalker built with
 * this manager, and falls back to expression members of the initial scope when the walk yields no
 * proposals. Each candidate method checks the scope it is given, builds an IRfElementFilter for
 * the element kinds it wants and asks the model for matches of a prefix. They all use
 * fInitialScope and fDeterminant from R2LManager, and getProposals yields null, so this manager
 * never produces a completion list.
 */
package ro.evvono.pssdt.r2lparser;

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
import ro.evvono.pssdt.model.reflection.FieldModifier;
import ro.evvono.pssdt.model.reflection.IRfAssociatedType;
import ro.evvono.pssdt.model.reflection.IRfScope;
import ro.evvono.pssdt.model.reflection.RfBlock;
import ro.evvono.pssdt.model.reflection.RfCovergroup;
import ro.evvono.pssdt.model.reflection.RfDefElement;
import ro.evvono.pssdt.model.reflection.RfEnumItem;
import ro.evvono.pssdt.model.reflection.RfEnumType;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfMembersContainer;
import ro.evvono.pssdt.model.reflection.RfMethod;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfPackage;
import ro.evvono.pssdt.model.reflection.RfProject;
import ro.evvono.pssdt.model.reflection.RfStruct;
import ro.evvono.pssdt.model.reflection.RfTypeAlias;
import ro.evvono.pssdt.model.reflection.util.RfWNamedElementAndScope;

public class R2LTooltipManager extends R2LManager {

	public R2LTooltipManager(RfProject fRfProject, RfDefElement initialScope, IResource fileWrapper, IDocument doc,
			int parseStartPosition) {
		// The same parse start position fills both offset parameters of R2LManager.
		super(fRfProject, initialScope, fileWrapper, doc, parseStartPosition, parseStartPosition);
	}

	@Override
	public R2LResultContainer getProposals() {
		// Tooltips resolve elements only through getElements, so no proposal container is built
		// here.
		return null;
	}

	@Override
	public List<RfWNamedElementAndScope> getElements() {
		try {
			if (fInitialScope == null)
				return null;
			// There must be a character before the offset, inside the document: offset 0, or an
			// offset past the document end, gives null.
			if (fDocumentOffset <= 0 || fDocument.getLength() <= fDocumentOffset - 1)
				return null;
			// if the char before the offset is not a java identifier part, try the char at the offset, otherwise exit
			if (!Character.isJavaIdentifierPart(fDocument.getChar(fDocumentOffset - 1))) {
				// When the cursor sits right before an identifier, as in "a.|foo" where the
				// preceding '.' fails the check, the offset moves one to the right so the text
				// handed to the lexer ends with 'f'; the length test keeps getChar inside the
				// document.
				if (fDocumentOffset != fDocument.getLength() && Character.isJavaIdentifierPart(fDocument.getChar(fDocumentOffset))) {
					fDocumentOffset++;
				} else {
					return null;
				}
			}
			R2LResultContainer result = null;
			// The same container goes to the walker and, if the walk yields nothing usable, to the
			// fallback lookup below.
			R2LScopeContainer scopeContainer = new R2LScopeContainer(fInitialScope);
			// the walker processes the terminal nodes
			R2LWalker walker = new R2LWalker(this);
			// Lets kick-off the lexer
			R2LTokenizer lexer = new R2LTokenizer(fDocument, fDocumentOffset, true);
			RfNamedElement namedElement = fInitialScope.getNamedElement_2();
			// disable local declarations only if this is a constraint block
			boolean enableFieldDecl = !(namedElement instanceof RfBlock) || !((RfBlock)namedElement).isConstraint();
			R2LParser parser = new R2LParser(lexer, enableFieldDecl, true);
			// rules() has to run before getAST(); when nothing was parsed the tree is null, the
			// walker is skipped and result stays null.
			parser.rules();// the first production rule
			AST pAST = parser.getAST();// the root of the AST
			if (pAST != null) {
				result = walker.rules(pAST, scopeContainer);
			}
			// Fallback: with no walk result, or a non-numeric result that allows proposals but has
			// none, the walker's prefix and path are kept and expression candidates of the initial
			// scope are looked up with no left side; a null prefix becomes "" here.
			if (result == null || (!result.isNumber && !result.hasProposals() && result.allowProposals())) {

				// Clears the access kind the walk may have left before the container is reused.
				scopeContainer.accessKind = 0;
				List<String> path = result == null ? null : result.path;
				String prefix = result == null || result.prefix == null ? "" : result.prefix;
				result = new R2LResultContainer();
				result.candidates = getExprCandidates(scopeContainer, null, prefix);
				result.prefix = prefix;
				result.path = path;
			}
			// A numeric result keeps its container; any other result still without proposals is
			// replaced by an empty one that keeps only the path.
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
			// Each candidate is paired with the initial scope, e.g. two matching fields give a
			// two-entry list; with no candidates the method ends with null.
			if (result.candidates != null && result.candidates.length != 0) {
				List<RfWNamedElementAndScope> allElements = new ArrayList<RfWNamedElementAndScope>();

				for (IRfNamedElement candidate : result.candidates) {
					allElements.add(new RfWNamedElementAndScope(candidate, result.initialScope));
				}
				return allElements;
			}
		} catch (Exception e) {
			// Any exception from lexing, parsing, walking or the lookups is logged and the method
			// returns null.
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	/**
	 * Lists the items of an enumeration scope that match the prefix; any other scope kind gives
	 * null. Only RfEnumItem elements pass the filter, the lookup is limited to public access, and
	 * an empty match list becomes null rather than an empty array.
	 */
	@Override
	public IRfNamedElement[] getEnumCandidates(R2LScopeContainer scopeContainer, List<String> enums, String prefix) {
		if (scopeContainer == null || scopeContainer.scope == null)
			return null;
		IRfScopeElement scope = scopeContainer.scope;

		// exit if scope is not an enumeration
		if (!(scope instanceof RfEnumType))
			return null;
		List<IRfNamedElement> candidates = new ArrayList<IRfNamedElement>();
		IRfElementFilter elementFilter = new IRfElementFilter() {

			@Override
			public boolean validElement(IRfNamedElement candidate) {
				if (candidate instanceof RfEnumItem)
					return true;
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

		((RfEnumType) scope).getElementsWithPrefix(candidates, fInitialScope, fDeterminant, prefix, 1,
				1, true, IRfNamedElement.AccessModifier.SHOW_PUBLIC, elementFilter);

		if (candidates.isEmpty())
			return null;
		return candidates.toArray(new IRfNamedElement[candidates.size()]);
	}

	/**
	 * Passes no enum name list to the full form.
	 */
	@Override
	public IRfNamedElement[] getEnumCandidates(R2LScopeContainer scopeContainer, String prefix) {
		return getEnumCandidates(scopeContainer, null, prefix);
	}

	/**
	 * Lists the enum types, type aliases, packages, structs and covergroups visible from a members
	 * container that match the prefix. Matches go into a HashSet, so an element reported twice
	 * appears once and the array order need not follow the lookup order.
	 */
	@Override
	public IRfNamedElement[] getTypeCandidates(R2LScopeContainer scopeContainer, String prefix, boolean showCompAndPkg, String typeKind,
			R2LScopeContainer likeContainer) {
		if (scopeContainer == null || scopeContainer.scope == null)
			return null;
		IRfScopeElement scopeElement = scopeContainer.scope;

		// exit if scope is not a scope
		if (!(scopeElement instanceof IRfScope))
			return null;
		RfNamedElement scope = ((IRfScope) scopeElement).getNamedElement_2();

		if (scope == null || !(scope instanceof RfMembersContainer))
			return null;

		Set<IRfNamedElement> candidates = new HashSet<IRfNamedElement>();

		IRfElementFilter elementFilter = new IRfElementFilter() {

			@Override
			public boolean validElement(IRfNamedElement candidate) {
				if (!(candidate instanceof RfEnumType) 
						&& !(candidate instanceof RfTypeAlias) 
						&& !(candidate instanceof RfPackage)
						&& !(candidate instanceof RfStruct) 
						&& !(candidate instanceof RfCovergroup)) {
					return false;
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

		scope.getElementsWithPrefix(candidates, fInitialScope, fDeterminant, prefix, 1, 4, true,
				IRfNamedElement.AccessModifier.SHOW_PUBLIC, elementFilter);
		if (candidates.isEmpty())
			return null;
		return candidates.toArray(new IRfNamedElement[candidates.size()]);

	}

	/**
	 * Lists the methods, fields and named blocks visible from the right-hand scope that match the
	 * prefix. When the left-hand scope is an enum type and the right container has no path, the
	 * enum's items are tried first and returned unless the lookup is empty or its first entry is
	 * an R2LNoProposalElement; otherwise the member lookup runs with an extra rule for enum left
	 * sides.
	 */
	@Override
	public IRfNamedElement[] getExprCandidates(R2LScopeContainer rightScopeContainer, R2LScopeContainer leftScopeContainer, String prefix) {
		if (rightScopeContainer == null || rightScopeContainer.scope == null)
			return null;
		IRfScopeElement scopeElement = rightScopeContainer.scope;
		// exit if scope is not a scope
		if (!(scopeElement instanceof IRfScope))
			return null;
		RfNamedElement scope = ((IRfScope) scopeElement).getNamedElement_2();
		if (scope == null || !(scope instanceof RfMembersContainer))
			return null;

		// A null left container, or one without a scope, leaves leftScope null, which turns off
		// both enum rules below.
		IRfNamedElement leftScope = leftScopeContainer == null || leftScopeContainer.scope == null ? null
				: ((IRfScope) leftScopeContainer.scope).getNamedElement_2();
		if (leftScope instanceof RfEnumType && (rightScopeContainer.path == null || rightScopeContainer.path.isEmpty())) {
			IRfNamedElement[] result = getEnumCandidates(leftScopeContainer, prefix);
			if (result != null && result.length > 0 && !(result[0] instanceof R2LNoProposalElement)) {
				return result;
			}
		}
		Set<IRfNamedElement> candidates = new HashSet<IRfNamedElement>();
		IRfElementFilter elementFilter = new IRfElementFilter() {

			@Override
			public boolean validElement(IRfNamedElement candidate) {
				if ((candidate instanceof RfMethod) || (candidate instanceof RfField) || (candidate instanceof RfBlock && !((RfBlock) candidate).isAnonymous())) {

					// filter elements that has RfStruct or RfEnumType as associated types if LHS is a enum type
					if (leftScope instanceof RfEnumType && candidate instanceof IRfAssociatedType) {
						// The associated type is judged after resolving aliases; a member that is
						// not an IRfAssociatedType skips this test and is kept.
						IRfNamedElement assocType = ((IRfAssociatedType) candidate).getAssociatedType();
						// Follows alias chains to their end, e.g. alias A of alias B of enum E
						// yields E.
						for (; assocType instanceof RfTypeAlias; assocType = ((RfTypeAlias)assocType).getAssociatedType());
						if (assocType instanceof RfStruct || assocType instanceof RfEnumType ) {
							return true;
						} else {
							return false;
						}
					} else {
						return true;
					}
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

		scope.getElementsWithPrefix(candidates, fInitialScope, fDeterminant, prefix, 1, 4, true,
				IRfNamedElement.AccessModifier.SHOW_PUBLIC, elementFilter);

		if (candidates.isEmpty())
			return null;
		return candidates.toArray(new IRfNamedElement[candidates.size()]);
	}

	/**
	 * Lists the port fields of a covergroup scope that are not yet in ports; with ports holding
	 * "a" and ports a and b declared, only b is returned. Scopes other than a covergroup give
	 * null, and ports must be non-null once a port field is tested.
	 */
	@Override
	public IRfNamedElement[] getMappingCandidates(R2LScopeContainer scopeContainer, String prefix, String covergroupName, Set<String> ports) {
		if (scopeContainer == null || scopeContainer.scope == null)
			return null;
		IRfScopeElement scopeElement = scopeContainer.scope;
		// exit if scope is not a scope
		if (!(scopeElement instanceof IRfScope))
			return null;
		RfNamedElement scope = ((IRfScope) scopeElement).getNamedElement_2();
		if (scope == null || !(scope instanceof RfMembersContainer))
			return null;

		if (!(scope instanceof RfCovergroup))
			return null;
		List<IRfNamedElement> candidates = new ArrayList<IRfNamedElement>();
		IRfElementFilter elementFilter = new IRfElementFilter() {
			@Override
			public boolean validElement(IRfNamedElement candidate) {
				if (candidate instanceof RfField && ((RfField) candidate).getFieldModifier() == FieldModifier.COVERGROUP_PORT) {
					if (ports.contains(candidate.getName()))
						return false;
					else return true;
				} else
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
		scope.getElementsWithPrefix(candidates, fInitialScope, fDeterminant, prefix, 1,
				1, true, IRfNamedElement.AccessModifier.SHOW_PUBLIC, elementFilter);

		if (candidates.isEmpty())
			return null;
		return candidates.toArray(new IRfNamedElement[candidates.size()]);
	}

	/**
	 * Options come from the project through RfCovergroup.getOptionsWithPrefix, not from the scope;
	 * the scope only has to be an IRfScope for the lookup to happen.
	 */
	@Override
	public IRfNamedElement[] getOptionCandidates(R2LScopeContainer scopeContainer, String prefix) {
		if (scopeContainer == null || scopeContainer.scope == null)
			return null;
		IRfScopeElement scopeElement = scopeContainer.scope;
		if (!(scopeElement instanceof IRfScope))
			return null;

		List<RfField> candidates = RfCovergroup.getOptionsWithPrefix(fRfProject, prefix, 1);
		if (candidates == null || candidates.isEmpty())
			return null;
		return candidates.toArray(new IRfNamedElement[candidates.size()]);
	}

	/**
	 * Inside a block that has a match scope the items of that scope are listed; otherwise the
	 * general expression lookup is used.
	 */
	@Override
	public IRfNamedElement[] getMatchBlockEnumCandidates(R2LScopeContainer scopeContainer, String prefix) {
		if (scopeContainer == null || scopeContainer.scope == null)
			return null;
		IRfScopeElement scopeElement = scopeContainer.scope;
		if (!(scopeElement instanceof IRfScope))
			return null;
		RfNamedElement scope = ((IRfScope) scopeElement).getNamedElement_2();
		if (scope == null)
			return null;
		RfNamedElement enumType = null;
		if (scope instanceof RfBlock) {
			enumType = ((RfBlock) scope).getMatchScope();
		}
		if (enumType == null) {
			return getExprCandidates(scopeContainer, null, prefix);
		} 
		// Overwrites the caller's container scope with the match scope so getEnumCandidates sees
		// it, and the container stays changed afterwards; a match scope that is not an RfEnumType
		// yields null there.
		scopeContainer.scope = enumType;
		return getEnumCandidates(scopeContainer, prefix);
	}
}
