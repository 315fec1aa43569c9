/*
 * Models the predefined "me" variable of a struct. It is named "me" under the struct's
 * determinant, and most type queries answer with the parent struct or that determinant rather than
 * with any stored type.
 */
package ro.evvono.edt.base.model.reflection;

import java.util.List;

import ro.evvono.dvt.model.reflection.LineInfo;

public class RfMeImplicitVariable extends RfField {

	public RfMeImplicitVariable(RfProject aProject, RfStruct aEnclosingScope) {
		super(aProject, aEnclosingScope, new FullName("me", aEnclosingScope.getDeterminant()));
		// The stored type wraps the struct's name with a placeholder line info of (0, 0, -1). The
		// overridden getters below return the parent struct instead of it.
		setAssociatedType(null, new WrapperType("", aEnclosingScope.getName(), new LineInfo(0, 0, -1), null, null).setBaseType(1));
	}

	@Override
	public String getComment(boolean html) {
		if (html) {
			return "PREDEFINED: The implicit variable me refers to the current struct and can be used anywhere in the struct.";
		}
		return "<i>PREDEFINED: </i>The implicit variable me refers to the current struct and can be used anywhere in the struct.";
	}
	
	@Override
	public String getComment() {
		// The no-argument form always uses the html=true branch.
		return getComment(true);
	}
	
	@Override
	public RfType getAssociatedBaseType() {
		return getParentStruct();
	}

	@Override
	public RfType getAssociatedType() {
		return getParentStruct();
	}

	@Override
	public int getAssociatedTypeList() {
		return 0;
	}

	@Override
	public String getAssociatedTypeListKey() {
		return null;
	}

	protected boolean isAssociatedTypeMatch(boolean matchLists,
			String associatedTypeName, List<String> associatedTypeParams) {
		// Always false, so name and parameter matching never selects this variable.
		return false;
	}

	@Override
	public String getAssociatedFullTypeName() {
		// Appends the struct's parameter info, as its getParametersInfo(false) returns it, to the
		// determinant text.
		return new StringBuilder(getFullName().getDeterminant().toString()).append(getParentStruct().getParametersInfo(false)).toString();
	}
	
	@Override
	public Determinant getAssociatedTypeDeterminant() {
		return getFullName().getDeterminant();
	}
}
