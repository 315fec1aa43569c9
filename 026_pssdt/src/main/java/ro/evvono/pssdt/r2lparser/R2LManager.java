package ro.evvono.pssdt.r2lparser;

import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.pssdt.core.PSSPlugin;
import ro.evvono.pssdt.model.reflection.DataType;
import ro.evvono.pssdt.model.reflection.Determinant;
import ro.evvono.pssdt.model.reflection.IRfScope;
import ro.evvono.pssdt.model.reflection.RfBlock;
import ro.evvono.pssdt.model.reflection.RfCollectionType;
import ro.evvono.pssdt.model.reflection.RfDefElement;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfFileDef;
import ro.evvono.pssdt.model.reflection.RfMethod;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfPackage;
import ro.evvono.pssdt.model.reflection.RfPredefinedField;
import ro.evvono.pssdt.model.reflection.RfProject;
import ro.evvono.pssdt.model.reflection.RfStruct;
import ro.evvono.pssdt.model.reflection.RfTypeAlias;
import ro.evvono.pssdt.model.reflection.semantic.SemanticUtils;
import ro.evvono.pssdt.model.reflection.util.RfWNamedElementAndScope;

/**
 * R2LManager is the base class for the manager used in the PSSToolkit code
 * completion. It defines all the possible context in which proposals can be
 * computed in the editor, taking into account the user typed keywords in the
 * text editor.
 * 
 * 
 */

public abstract class R2LManager {

	/**
	 * An undefined access kind.
	 */
	public final static int UNDEF_ACCESS = -1;

	/**
	 * The '.' access kind.
	 */
	public final static int DOT_ACCESS = 0;

	/**
	 * The ':' access kind.
	 */
	public final static int COLON_ACCESS = 1;

	/**
	 * FUNCTION_NAME shares the value 1 with COLON_ACCESS and FUNCTION_INSTANTIATION, so these
	 * constants must only be compared within their own group.
	 */
	public final static int FUNCTION_NAME = 1;

	public final static int RETURN_NAME = 2;

	public final static int PACKAGE_INSTANTIATION = 0;

	public final static int FUNCTION_INSTANTIATION = 1;

	public final static int PROCEDURE_INSTANTIATION = 2;

	/**
	 * The scope for the initial context.
	 */
	protected RfDefElement fInitialScope;

	/**
	 * The current document.
	 */
	protected IDocument fDocument;

	/**
	 * The offset of the scope.
	 */
	protected int fScopeOffset;

	/**
	 * The offset of the position in document when the query was started.
	 */
	protected int fDocumentOffset;

	/**
	 * The line number in document when the query was started
	 */
	protected int fDocumentLine;

	/**
	 * The current RfProject instance.
	 */
	protected RfProject fRfProject;

	/**
	 * The determinant for the given scope.
	 */
	protected Determinant fDeterminant;

	/**
	 * Stores in memory the ignore case setting from PSSPlugin preferences.
	 */
	protected boolean fIgnoreCase;

	/**
	 * The RfFileDef node that has this file.
	 */
	protected RfFileDef fFileDef;

	/**
	 * Initializes the manager for the given document position.
	 * 
	 * @param rfProject
	 *            The current project.
	 * @param initialScope
	 *            The scope of the initial context.
	 * @param file
	 *            The file attached to the current document.
	 * @param document
	 *            The given document.
	 * @param documentOffset
	 *            The starting position for the search.
	 * @param scopeOffset
	 *            The offset of the scope where the completion is executed.
	 */
	public R2LManager(RfProject rfProject, RfDefElement initialScope, IResource file, IDocument document,
			int documentOffset, int scopeOffset) {
		// Any failure is only logged, so fields set after the failing step keep their defaults
		// (null or 0) and later queries must cope with that.
		try {
			fIgnoreCase = PSSPlugin.getDefault().getPreferenceStore().getBoolean("ca.ignore_case");
			fFileDef = rfProject.getFile(file);
			fInitialScope = initialScope;

			fDocument = document;
			fScopeOffset = scopeOffset;
			fDocumentOffset = documentOffset;

			fRfProject = rfProject;

			// Must run after fInitialScope is assigned, since the determinant is derived from it.
			fDeterminant = computeDeterminant();
			// IDocument lines are 0-based; adding 1 gives a 1-based line number.
			fDocumentLine = fDocument.getLineOfOffset(documentOffset) + 1;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Without an initial scope, any determinant is accepted.
	 */
	private Determinant computeDeterminant() {
		if (fInitialScope == null) {
			return RfPackage.ANY_DETERMINANT;
		}
		return fInitialScope.computeDeterminantForContentAssist();
	}

	/**
	 * The main method called to compute the proposals.
	 * 
	 * @return The container of the computed proposals.
	 */
	public abstract R2LResultContainer getProposals();

	/**
	 * Computes the elements for the current context.
	 * 
	 * @return The list of elements with their scopes.
	 */
	public abstract List<RfWNamedElementAndScope> getElements();

	/**
	 * Resolves the scope reached by accessing the given name from the given
	 * scope container.
	 * 
	 * @param scopeContainer
	 *            The previous scope.
	 * @param accessKind
	 *            The kind of the access "." or ":".
	 * @param name
	 *            The name being accessed.
	 * @param isMethod
	 *            Is the element an invoke element: method call
	 * @param selects
	 *            The selections applied to the element.
	 * @return The resulting scope container, or null if there is no previous
	 *         scope.
	 */
	public R2LScopeContainer getScope(R2LScopeContainer scopeContainer, int accessKind, String name, boolean isMethod,
			List<String> selects) {
		// Returns null only when there is no previous scope; every other path returns a container,
		// possibly with a null scope.
		if (scopeContainer == null || scopeContainer.scope == null)
			return null;
		R2LScopeContainer result = new R2LScopeContainer(scopeContainer);

		// A first-level access has no path yet, so the lookup is done from the initial scope.
		boolean firstLevel = scopeContainer.path == null || scopeContainer.path.isEmpty();
		// A numeric name yields no scope; the result only carries the isNumber flag.
		if (isNumber(name)) {
			result.isNumber = true;
			return result;
		} else {
			result.scope = null;
			result.accessKind = accessKind;
			IRfScope outputScope = null;
			IRfScopeElement parent = scopeContainer.scope;
			if (parent instanceof RfDefElement) {
				parent = ((RfDefElement) parent).getNamedElement_2();
			}
			// With no parent, lookup falls back to the project's main package.
			if (parent == null) {
				parent = fRfProject.getMainPackage();
			}
			if (parent instanceof RfNamedElement) {
				RfNamedElement foundField = null;
				// "this" is synthesized as a field whose type is the enclosing struct; outside a
				// struct it stays null.
				if ("this".equals(name)) {
					RfNamedElement enclosing = (RfNamedElement) parent;
					enclosing = enclosing.getEnclosingScope(RfStruct.class);
					if (enclosing instanceof RfStruct) {
						foundField = new RfPredefinedField("this", new DataType(enclosing.getName()),
								"The predefined variable this is used refer the current enclosing class");
						((RfField) foundField).setAssociatedType(enclosing);
						foundField.setEnclosingScope(enclosing);
					}
				} else if ("super".equals(name)) {
					RfNamedElement enclosing = (RfNamedElement) parent;
					enclosing = enclosing.getEnclosingScope(RfStruct.class);
					if (enclosing instanceof RfStruct) {
						foundField = new RfPredefinedField("super", new DataType(enclosing.getName()),
								"The predefined variable this is used refer the current enclosing class");
						((RfField) foundField).setAssociatedType((RfNamedElement) ((RfStruct) enclosing).getParent());
						foundField.setEnclosingScope(enclosing);
					}
				} else {
					Set<Class<? extends IRfNamedElement>> filter;
					// After ':' only types are looked up; after '.', methods or fields depending
					// on isMethod.
					if (accessKind == R2LManager.COLON_ACCESS) {
						filter = SemanticUtils.MEMBER_TYPES;
					} else {
						if (isMethod) {
							filter = SemanticUtils.MEMBER_METHODS;
						} else {
							filter = SemanticUtils.MEMBER_FIELDS_2;
						}
					}
					foundField = ((RfNamedElement) parent).getMember(firstLevel ? fInitialScope : null,
							RfPackage.ANY_DETERMINANT, name, false,
							scopeContainer.path == null || scopeContainer.path.isEmpty(), filter, null);
				}

				result.prevElement = foundField;
				// After ':' the found element itself is the next scope; after '.', its associated
				// type is used, except for blocks, which are scopes themselves.
				if (accessKind == R2LManager.COLON_ACCESS) {
					outputScope = (IRfScope) foundField;
				} else {
					if (foundField instanceof IRfNamedElement) {
						if (foundField instanceof RfField) {
							outputScope = (IRfScope) (((RfField) foundField).getAssociatedType());
						} else if (foundField instanceof RfMethod) {
							outputScope = (IRfScope) (((RfMethod) foundField).getAssociatedType());
						} else if (foundField instanceof RfBlock) {
							outputScope = (IRfScope) foundField;
						}
					}
				}
			}

			if (outputScope == null)
				return result;
			// Unwraps the scope before selects and overrides are applied.
			outputScope = (IRfScope) SemanticUtils.unwrap((RfNamedElement) outputScope, true, true);
			// A block array gives no scope unless a select picks from it.
			if (outputScope instanceof RfBlock && ((RfBlock) outputScope).isBlockArray()) {
				if (selects == null || selects.isEmpty())
					outputScope = null;
			} else {
				if (selects != null && !selects.isEmpty()) {
					// Each select without ':' peels one collection level; for example, two such
					// selects on a collection of collections reach the inner item type.
					for (String selectId : selects) {
						// a select without ':' picks a single item of the collection
						boolean isItem = selectId.indexOf(':') == -1;
						outputScope = getAssociatedType(outputScope, isItem);
					}
				}
			}
			// Builds the dotted instance path, e.g. path [a, b] with name c gives "a.b.c", so that
			// type overrides matching that path can replace the scope.
			if (!scopeContainer.disableTypeOverride) {
				StringBuilder instancePath = new StringBuilder();
				if (scopeContainer.path != null && !scopeContainer.path.isEmpty()) {
					for (String s : scopeContainer.path) {
						instancePath.append(s).append('.');
					}
				}
				instancePath.append(name);
				outputScope = (IRfScope) SemanticUtils.overrideScope(fInitialScope, instancePath, fDeterminant, (RfNamedElement) outputScope);
			}
			result.scope = outputScope;
			return result;
		}
	}

	/**
	 * A select containing ':' leaves the scope unchanged; an item select resolves aliases and
	 * returns the element type, or null if the scope is not a collection.
	 */
	private IRfScope getAssociatedType(IRfScope scope, boolean isItem) {
		if (!isItem)
			return scope;
		while (scope instanceof RfTypeAlias) {
			scope = (IRfScope) ((RfTypeAlias) scope).getAssociatedType();
		}
		if (scope instanceof RfCollectionType) {
			return (IRfScope) ((RfCollectionType) scope).getAssociatedType();
		}
		return null;
	}

	/**
	 * Verify if the prefix is valid number.
	 */
	protected boolean isNumber(String prefix) {
		// Drops a leading quote and the next character, e.g. "'h1F" becomes "1F", before the
		// number check; strings of two characters or fewer are checked as they are.
		if (prefix.length() > 2 && prefix.charAt(0) == '\'') {
			prefix = prefix.substring(2);
		}
		return DVTStringUtil.isNumeric(prefix);
	}

	/**
	 * Computes the type proposals for the given scope.
	 * 
	 * @param scopeContainer
	 *            Previous scope.
	 * @param prefix
	 *            The given prefix.
	 * @param showCompAndPkg
	 *            Whether components and packages are shown.
	 * @param typeKind
	 *            The kind of the types.
	 * @return The candidates corresponding to the given prefix.
	 */
	public final IRfNamedElement[] getTypeCandidates(R2LScopeContainer scopeContainer, String prefix,
			boolean showCompAndPkg, String typeKind) {
		// Passes null as the proposal container.
		return getTypeCandidates(scopeContainer, prefix, showCompAndPkg, typeKind, null);
	}

	public abstract IRfNamedElement[] getEnumCandidates(R2LScopeContainer scopeContainer, List<String> path, String prefix);

	public abstract IRfNamedElement[] getEnumCandidates(R2LScopeContainer scopeContainer, String prefix);

	public abstract IRfNamedElement[] getTypeCandidates(R2LScopeContainer scopeContainer, String prefix,
			boolean useContext, String contextType, R2LScopeContainer proposalContainer);

	public abstract IRfNamedElement[] getExprCandidates(R2LScopeContainer scopeContainer, R2LScopeContainer proposalContainer, String prefix);

	public abstract IRfNamedElement[] getMappingCandidates(R2LScopeContainer scopeContainer, String proposalType, String prefix, Set<String> filters);

	public abstract IRfNamedElement[] getOptionCandidates(R2LScopeContainer scopeContainer, String prefix);

	public abstract IRfNamedElement[] getMatchBlockEnumCandidates(R2LScopeContainer scopeContainer, String prefix);

}
