package ro.evvono.msdldt.model.reflection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IDataType;
import ro.evvono.dvt.ui.DVTImages;

public class RfMethod extends RfMembersContainer implements IRfAssociatedType {

	private DataType dataType;

	protected RfNamedElement resolvedType;

	public RfMethod(String name, DataType dataType) {
		super(name);
		this.dataType = dataType;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		RfMethod clonedElem = (RfMethod) super.clone();
		return clonedElem;
	}

	/**
	 * Reports duplicate declarations of this method, only once, for the primary definition.
	 */
	@Override
	public void reportDuplicates(RfProject project, RfDefElement defObject) {
		if (defObject == null || !defObject.isPrimary()) {
			return;
		}

		List decls = getSortedDeclarations();

		if (decls.size() > 1) {
			RfDefMethod firstDecl = (RfDefMethod) decls.get(0);

			// Each later declaration is compared only with the first sorted one, not with each
			// other. For example, kinds EMPTY, UNDEFINED, UNDEFINED give no error.
			for (int i = 1; i < decls.size(); i++) {
				RfDefMethod decl = (RfDefMethod) decls.get(i);

				// two declarations of the same method kind are duplicates
				if ((firstDecl.getMethodKind() == MethodKind.METHOD_EMPTY
						&& decl.getMethodKind() == MethodKind.METHOD_EMPTY)
						|| (firstDecl.getMethodKind() == MethodKind.METHOD_UNDEFINED
								&& decl.getMethodKind() == MethodKind.METHOD_UNDEFINED)) {
					int docOffsetStart = defObject.getStartOffset();
					// The error spans just the method name. For example, offset 120 with name
					// "run" gives 120..123.
					int docOffsetEnd = docOffsetStart + getName().length();

					int lineNumber = defObject.getStartLine();
					ParserPath path = defObject.getParserPath();

					int prevLineNumber = decl.getStartLine();
					ParserPath prevPath = decl.getParserPath();

					project.addSemanticError(1, getKindLabel(), null, docOffsetStart,
							docOffsetEnd, null, lineNumber, path, getName(), prevLineNumber, prevPath);
				}
			}
		}
	}

	public void setDataType(DataType dataType) {
		this.dataType = dataType;
	}

	@Override
	public DataType getType() {
		return dataType;
	}

	public String sortDeclarations() {
		return null;
	}

	public boolean isCallable() {
		// methods are always callable
		return true;
	}

	@Override
	public boolean isCollection() {
		return dataType == null ? false : dataType.isCollection();
	}

	@Override
	public String getKindLabel() {
		// In MessageFormat, '' produces a single quote, and {1} prints the line as an integer
		// without grouping.
		return "DUPLICATE_FUNCTION: Duplicate function ''{0}'' already declared\n    at line {1,number,#######} in {2}"; //$NON-NLS-1$
	}

	@Override
	public String getRange2() {
		return null;
	}

	@Override
	public String getAssociatedTypeName() {
		return dataType == null ? "" : dataType.getTypeName();
	}

	/**
	 * An unresolved type yields null. For an array type, the element's base type is returned.
	 */
	public RfNamedElement getBaseType() {
		if (resolvedType instanceof RfAssociatedType.RfUnresolvedInfo) {
			return null;
		}
		if (resolvedType instanceof RfArrayType) {
			return ((RfArrayType) resolvedType).getBaseType();
		}
		return resolvedType;
	}

	public RfNamedElement getResolvedType3() {
		return resolvedType instanceof RfAssociatedType.RfUnresolvedInfo ? null : resolvedType;
	}

	public void setResolvedType(RfNamedElement resolvedType) {
		this.resolvedType = resolvedType;
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_METHOD);
	}

	@Override
	public String getSignature() {
		// For example, "method f(a : int) : int". When there is no data type, the " : type" suffix
		// is omitted.
		String type = dataType == null ? "" : " : " + getAssociatedTypeName();
		StringBuilder sb = new StringBuilder();
		sb.append("method ").append(getName()).append("(").append(buildParameterList(true, true, false)).append(")")
				.append(type);
		return sb.toString();
	}

	@Override
	public String getScopeName() {
		return null;
	}

	/**
	 * Only RfField members with the PARAMETER modifier count, in the map's iteration order.
	 */
	public List<RfNamedElement> getParameters() {
		List<RfNamedElement> parameters = new ArrayList<>();

		if (members == null || members.isEmpty()) {
			return parameters;
		}

		for (RfNamedElement member : members) {
			if (!(member instanceof RfField)) {
				continue;
			}
			if (((RfField) member).getModifier() != FieldModifier.PARAMETER) {
				continue;
			}

			parameters.add(member);
		}

		return parameters;
	}

	/**
	 * With parameters a:int and b:bool, name and type give "a : int, b : bool". Adding
	 * showAsTemplate gives "${a} : int, ${b} : bool". showAsTemplate without showParameterName
	 * prints no name at all.
	 */
	public String buildParameterList(boolean showParameterName, boolean showParameterType, boolean showAsTemplate) {
		StringBuilder sb = new StringBuilder();

		Collection<RfNamedElement> params = getParameters();

		if (params == null || params.isEmpty()) {
			return "";
		}

		for (Iterator<RfNamedElement> iterator = params.iterator(); iterator.hasNext();) {
			RfNamedElement parameter = iterator.next();

			if (showParameterName && showAsTemplate) {
				sb.append("${").append(parameter.getName()).append("}");
			} else if (showParameterName) {
				sb.append(parameter.getName());
			}

			if (showParameterName && showParameterType) {
				sb.append(" : ");
			}
			if (showParameterType) {
				// Safe cast, because getParameters only returns RfField instances.
				sb.append(((RfField) parameter).getAssociatedTypeName());
			}
			if (iterator.hasNext()) {
				sb.append(", ");
			}
		}

		return sb.toString();
	}

	@Override
	public IRfNamedElement getAssociatedBaseType() {
		return getBaseType();
	}

	@Override
	public IRfNamedElement getAssociatedType() {
		return getResolvedType3();
	}

	@Override
	public IDataType getDataType() {
		return getType();
	}
}
