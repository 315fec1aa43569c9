/*
 * Abstract base for resolving proposals over the MSDL reflection model. The constructor captures
 * project, file, document, offsets and the ignore-case preference, and subclasses supply the
 * candidate queries. getScope resolves one name segment at a time: it turns a scope container plus
 * a name into the scope reached by dot or colon access. It special-cases this and super, and
 * select items step into array element types.
 */
package ro.evvono.msdldt.r2lparser;

import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.msdldt.core.MSDLPlugin;
import ro.evvono.msdldt.model.reflection.DataType;
import ro.evvono.msdldt.model.reflection.Determinant;
import ro.evvono.msdldt.model.reflection.IRfScope;
import ro.evvono.msdldt.model.reflection.RfArrayType;
import ro.evvono.msdldt.model.reflection.RfBlock;
import ro.evvono.msdldt.model.reflection.RfDefElement;
import ro.evvono.msdldt.model.reflection.RfField;
import ro.evvono.msdldt.model.reflection.RfFileDef;
import ro.evvono.msdldt.model.reflection.RfMethod;
import ro.evvono.msdldt.model.reflection.RfNamedElement;
import ro.evvono.msdldt.model.reflection.RfPackage;
import ro.evvono.msdldt.model.reflection.RfPredefinedField;
import ro.evvono.msdldt.model.reflection.RfProject;
import ro.evvono.msdldt.model.reflection.RfStruct;
import ro.evvono.msdldt.model.reflection.RfTypeAlias;
import ro.evvono.msdldt.model.reflection.semantic.SemanticUtils;
import ro.evvono.msdldt.model.reflection.util.RfWNamedElementAndScope;

public abstract class R2LManager {

	/**
	 * Access kinds for getScope. COLON_ACCESS looks up type kinds and uses the found member itself
	 * as the scope; other kinds look up fields, methods or blocks and follow their associated
	 * type.
	 */
	public static final int UNDEF_ACCESS = -1;
	public static final int DOT_ACCESS = 0;
	public static final int COLON_ACCESS = 1;

	public static final int FUNCTION_NAME = 1;
	public static final int RETURN_NAME = 2;
	
	public static final int PACKAGE_INSTANTIATION = 0;
	public static final int FUNCTION_INSTANTIATION = 1;
	public static final int PROCEDURE_INSTANTIATION = 2;
	

	protected IRfScope fInitialScope;
	protected IDocument fDocument;
	protected int fScopeOffset;
	protected int fDocumentOffset;
	protected int fDocumentLine;
	protected RfProject fRfProject;
	protected Determinant fDeterminant;
	protected boolean fIgnoreCase;
	protected RfFileDef fFileDef;

	/**
	 * All steps share one try, so an exception is logged and leaves every later field at its
	 * default. An example is getLineOfOffset throwing for an offset outside the document.
	 * fDeterminant is computed after fInitialScope is assigned because computeDeterminant reads
	 * it.
	 */
	public R2LManager(RfProject rfProject, IRfScope initialScope, IResource file, IDocument document, int documentOffset, int scopeOffset) {
		try {
			fIgnoreCase = MSDLPlugin.getInstance().getPreferenceStore().getBoolean("ca.ignore_case");
			fFileDef = rfProject.getFile(file);
			fInitialScope = initialScope;
			fDocument = document;
			fScopeOffset = scopeOffset;
			fDocumentOffset = documentOffset;
			fRfProject = rfProject;
			fDeterminant = computeDeterminant();
			// Stored 1-based: IDocument lines start at 0, so an offset on the first line gives 1.
			fDocumentLine = fDocument.getLineOfOffset(documentOffset)+1;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Returns the package top determinant whenever the initial scope is not an RfDefElement,
	 * including when it is null.
	 */
	private Determinant computeDeterminant() {
		if (fInitialScope != null &&
				fInitialScope instanceof RfDefElement) {
			// we are in a type scope, this is != MAIN domain
			return null;
		}
		return RfPackage.TOP_DETERMINANT;
	}

	public abstract R2LResultContainer getProposals();

	public abstract List<RfWNamedElementAndScope> getElements();
	
	/**
	 * Returns null only when the container or its scope is missing. Otherwise it returns a new
	 * container whose scope is null if the name does not resolve. Example: with DOT_ACCESS, if x
	 * is an RfField whose associated type is struct S, the returned scope is S.
	 */
	public R2LScopeContainer getScope(R2LScopeContainer scopeContainer, int accessKind, String name, boolean isMethod, List<String> select) {
		if (scopeContainer == null || scopeContainer.scope == null) {
			return null;
		}
		R2LScopeContainer result = new R2LScopeContainer(scopeContainer);
		// Returned before the scope is cleared or accessKind is set, so a numeric segment keeps
		// the incoming container's state.
		if (isNumber(name)) {
			// the result is a number, there is no RfScope for it 
			result.isNumber = true;
			return result;
		}
		result.scope = null;
		result.accessKind = accessKind;
		IRfScope scope = null;
		IRfScopeElement scopeElement = scopeContainer.scope;
		// A definition element is replaced by its scope owner, so the lookup starts from an
		// RfNamedElement.
		if (scopeElement instanceof RfDefElement) {
			scopeElement = ((RfDefElement) scopeElement).getScopeOwner();
		}
		if (scopeElement instanceof RfNamedElement) {
			RfNamedElement member = null;
			if ("this".equals(name)) {
				RfNamedElement enclosing =
						((RfNamedElement) scopeElement).getEnclosingScope(RfStruct.class);
				if (enclosing instanceof RfStruct) {
					// Outside a struct, member stays null and the result has no scope; inside one,
					// the synthesized field is bound to the enclosing struct.
					member = new RfPredefinedField("this", new DataType(enclosing.getName()), "The predefined variable this is used refer the current enclosing class");
					((RfField) member).setAssociatedElement(enclosing);
					member.setEnclosingScope2(enclosing);
				}
			} else if ("super".equals(name)) {
				RfNamedElement enclosing =
						((RfNamedElement) scopeElement).getEnclosingScope(RfStruct.class);
				if (enclosing instanceof RfStruct) {
					// Same as this, except the associated element is the struct's parent class, so
					// members after super resolve in the parent.
					member = new RfPredefinedField("super", new DataType(enclosing.getName()), "The predefined variable this is used refer the current enclosing class");
					((RfField) member).setAssociatedElement((RfNamedElement) ((RfStruct) enclosing).getParentClass());
					member.setEnclosingScope2(enclosing);
				}
			} else {
				// Colon access searches type kinds, a method call searches method kinds, and
				// anything else searches block and field kinds. The fourth argument is true only
				// when the container has no path yet.
				Set<Class<? extends IRfNamedElement>> classes = accessKind == COLON_ACCESS	? SemanticUtils.TYPE_KINDS
						: (isMethod ? SemanticUtils.METHOD_KINDS : SemanticUtils.BLOCK_FIELD_KINDS);
				member = ((RfNamedElement) scopeElement).lookupElement(
						null, name, false, scopeContainer.path == null || scopeContainer.path.isEmpty(),
						classes, null);
			}

			// Colon access takes the member as the scope, fields and methods take their associated
			// type, and a block is its own scope. Any other member leaves scope null.
			if (accessKind == COLON_ACCESS) {
				scope = (IRfScope) member; 
			} else if (member instanceof RfField) {
				scope = (IRfScope) ((RfField) member).getAssociatedType();
			} else if (member instanceof RfMethod) {
				scope = (IRfScope) ((RfMethod) member).getAssociatedType();
			}
			else if (member instanceof RfBlock) {
				scope = (IRfScope) member;

			}
		}
		if (scope == null) {
			return result;
		}
		// An item without ':' unwraps one array level; an item with ':' leaves the scope
		// unchanged. Two plain items on an array of arrays reach the inner element type. Once a
		// step yields null, every later step stays null.
		if (select != null && !select.isEmpty()) {
			for (String item : select) {
				boolean isArrayItem = true;
				if (item.indexOf(':') != -1) {
					isArrayItem = false;
				}
				scope = getAssociatedType(scope, isArrayItem); 
			}
		}
		if (!scopeContainer.disableTypeOverride) {
			// builds the type override key; no override lookup is performed
			StringBuilder key = new StringBuilder();
			if (scopeContainer.path != null && !scopeContainer.path.isEmpty()) {
				for (String item : scopeContainer.path) {
					key.append(item).append('.');
				}
			}
			key.append(name);
		}
		// Reached only with a non-null resolved scope, which may still turn null through select.
		result.scope = scope;
		return result;
	}

	/**
	 * Unwraps type aliases until a non-alias, then returns an array's element type. A non-array,
	 * including null, gives null. Example: an alias of int[] yields int.
	 */
	private IRfScope getAssociatedType(IRfScope scope, boolean isArrayItem) {
		if (!isArrayItem) return scope;
		while (scope instanceof RfTypeAlias) {
			scope = (IRfScope) ((RfTypeAlias) scope).getAssociatedType();
		}
		if (scope instanceof RfArrayType) {
			return (IRfScope) ((RfArrayType) scope).getAssociatedType();
		}
		return null;
	}

	/**
	 * name must be non-null. A name longer than two characters that starts with a quote loses its
	 * first two characters before the numeric check, so "'d5" is tested as "5".
	 */
	protected boolean isNumber(String name) {
		if (name.length() > 2 && name.charAt(0) == '\'') {
			name =  name.substring(2);
		}
		return DVTStringUtil.isNumeric(name);
	}

	
	/**
	 * Convenience overload that passes null for checkConstraint.
	 */
	public final IRfNamedElement[] getTypeCandidates(R2LScopeContainer scopeContainer, String prefix, boolean showCompAndPkg,
			String typeKind) {
		return getTypeCandidates(scopeContainer, prefix, showCompAndPkg, typeKind, null);
	}

	public abstract IRfNamedElement[] getEnumCandidates(R2LScopeContainer scopeContainer, List<String> select, String prefix);
	public abstract IRfNamedElement[] getEnumCandidates(R2LScopeContainer scopeContainer, String prefix);
	public abstract IRfNamedElement[] getTypeCandidates(R2LScopeContainer scopeContainer, String prefix, boolean showCompAndPkg,
			String typeKind, R2LScopeContainer checkConstraint);
	public abstract IRfNamedElement[] getExprCandidates(R2LScopeContainer scopeContainer, R2LScopeContainer r2lContainer, String prefix);
	public abstract IRfNamedElement[] getMappingCandidates(R2LScopeContainer scopeContainer, String mappingSolver, String partName,
			Set<String> exclude);
	public abstract IRfNamedElement[] getOptionCandidates(R2LScopeContainer scopeContainer, String partName);
	public abstract IRfNamedElement[] getMatchBlockEnumCandidates(R2LScopeContainer scopeContainer, String fieldName);

}
