package ro.evvono.vlogdt.model.reflection;

import java.util.List;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParametricDependency;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.parser.TimeConsumingStatement;

/**
 * An import or export entry of a modport; it stands in for the interface method, or port, of the
 * same name.
 */
public class RfModportFunction extends RfFunction {

	private static final long serialVersionUID = 1L;

	public RfModportFunction(String name, boolean isVlogOne, DataType returnType, int definitionStartOffset, int scopeStartOffset, List<TimeConsumingStatement> bodyMembers, String library) {
		super(name, isVlogOne, returnType, definitionStartOffset, scopeStartOffset, bodyMembers, library);
	}

	@Override
	public IRfNamedElement getAssociatedType(RfTypesResolver resolver) {
		// A null name means the function's own name is used; for the wildcard it resolves to
		// nothing.
		RfNamedElement designUnitElement = getDesignUnitElement(null);
		if (designUnitElement instanceof RfAssociatedType) {
			return ((RfAssociatedType) designUnitElement).getAssociatedType(resolver);
		}
		return null;
	}

	@Override
	protected IRfNamedElement getAssociatedTypeNoLastLevelParams(RfTypesResolver resolver, ParametricDependency problemAssignment) {
		return getAssociatedType();
	}

	@Override
	protected void checkAssociatedType(ConfigInfo configInfo, RfAssociatedType element, boolean inParametrizedChain, boolean forPermissiveHidResolution, boolean includeSpecializedElementsDefs)
			throws BuildCancelException {
		RfProject rfProject = (RfProject) configInfo.getRfProject("ro.evvono.vlogdt.VlogNature");
		rfProject.checkBuildCanceled();
		// Definitions of specialized elements are never included inside encrypted regions.
		includeSpecializedElementsDefs &= !isInsideEncrypted();

		/*
		 * Let only the RfHid algorithm do the task of type resolution
		 */
		if (!forPermissiveHidResolution && !element.internalIsDirtyAssociatedType()) {
			IRfNamedElement associatedType = element.internalGetTransientAssociatedType();
			if (!configInfo.incremental || !rfProject.isInChangedImportScope(associatedType)) {
				return;
			}
		}
		// The cached type is cleared before any early return below, leaving it unresolved when no
		// declaration or parser path exists.
		element.internalSetTransientAssociatedType(null);

		RfDefElement declaration = element.getDeclaration();
		if (declaration == null) {
			return;
		}

		ParserPath triggerPath = declaration.getParserPath();
		if (triggerPath == null) {
			return;
		}

		RfNamedElement designUnitElement = getDesignUnitElement(null);
		// Importing or exporting a field rather than a method is reported with non-standard
		// severity, spanning the function name from its declaration start.
		if (includeSpecializedElementsDefs && designUnitElement instanceof RfField) {
			int line = declaration.getStartLine();
			int startOffset = declaration.getStartOffset();
			int endOffset = startOffset + getName().length();
			rfProject.addSemanticError(RfSemanticError.getNonStandardSeverity(), RfSemanticError.NON_STANDARD_MODPORT_IMPORT_EXPORT_FIELD, getLibPkgScope(), startOffset, endOffset, null, line,
					triggerPath, getName());
		}

	}

	/**
	 * If the modport function is a wildcard one then the given name is searched instead of the modport function name. The method with that name is looked up in the design unit; if the modport function has
	 * no arguments, a port with that name is looked up as well
	 * 
	 * @param name
	 *            the name that is searched in the wildcard modport function
	 * @return the method/port from the design unit, or null if none is found
	 */
	public RfNamedElement getDesignUnitElement(String name) {
		String memberToSearch = getName();
		if (".*".equals(memberToSearch)) {
			memberToSearch = name;
		}
		if (memberToSearch == null) {
			return null;
		}
		RfNamedElement topParent = getEnclosingScope(DVTRfUtils.MEMBERS_DESIGN);
		if (topParent == null || !(topParent instanceof RfNamedElement)) {
			return null;
		}

		RfNamedElement designUnitMethod = topParent.getLocalMember(RfFunction.class, memberToSearch, false);
		if (designUnitMethod != null) {
			return designUnitMethod;
		}

		// Arguments are only read when no method matched; a prototype with arguments never maps to
		// a port.
		List<?> modportFunctionArgs = getArgumentsWithPrefix("", 2);
		if (modportFunctionArgs == null || modportFunctionArgs.isEmpty()) {
			// the modport function has no arguments so search for a port
			return (topParent).getLocalMember(RfField.class, memberToSearch, false);
		}

		// Always null here, since a found method returned earlier.
		return designUnitMethod;
	}

	@Override
	public String getSignature(RfTypesResolver resolver, boolean withArgs) {
		RfNamedElement modportFunction = getDesignUnitElement(null);
		if (modportFunction != null) {
			return modportFunction.getSignature(resolver);
		}
		// Arguments are always included in the fallback signature, whatever withArgs says.
		return super.getSignature(resolver, true);
	}

	@Override
	public boolean checkEquals(Object o) {
		if (o == this) {
			return true;
		}

		// a modport function clashes with the design unit elements that have the same name and are defined in the same design scope
		RfNamedElement e1Scope = getEnclosingScope(DVTRfUtils.MEMBERS_DESIGN);
		// Any element of the same name in the same design scope counts as equal, not only other
		// modport functions; o must be an RfNamedElement.
		if (e1Scope != null && e1Scope == ((RfNamedElement) o).getEnclosingScope(DVTRfUtils.MEMBERS_DESIGN) && getName() != null && getName().equals(((RfNamedElement) o).getName())) {
			return true;
		}

		return false;
	}

	@Override
	public Image getImage() {
		RfNamedElement modportFunction = getDesignUnitElement(null);
		if (modportFunction != null) {
			return modportFunction.getImage();
		}
		return super.getImage();
	}
}
