/*
 * Method argument variable that keeps a link to its owning method. That link drives its equality
 * check and its fallback comment. Its signature renders the type name, with list nesting and
 * escaping applied.
 */
package ro.evvono.edt.base.model.reflection;

import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;

public class RfArg extends RfVar implements ListContainer<RfArg> {
	
	public static final String ARG_IGNORE_ARGS = "__dvt_ignore_args";
	public static final String ARG_VARIABLE_NOF_ARGS = "__dvt_variable_nof_args";
	
	private RfMethod method;
	
	public RfArg(RfProject project, RfModule module, String name, WrapperType type, RfMethod method, RfStruct struct) {
		super(project, module, struct, name, type, false);
		
		this.method = method;
	}
	
	@Override
	public void deepClean() {
		// The method link is dropped before the superclass cleanup, and any failure is logged
		// rather than thrown.
		try{
			method=null;
			super.deepClean();
		}
		catch (Throwable e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	public String getSignature() {
		String type = getAssociatedFullTypeName();
		// For type kind 13 angle brackets become HTML entities, so "a<b>" turns into "a&lt;b&gt;".
		if(type!=null && getAssociatedTypeKind()==13) {
			type = type.replace("<", "&lt;").replace(">", "&gt;");
		}
		
		// Each list level adds a prefix: a count of 2 with "int" gives "list of list of int".
		for (int i = 0; i < getAssociatedTypeList(); i++) {
			type = DVTStringUtil.concat("list of ", type);
		}
		
		// A null type leaves just "argument x".
		return "argument " + getName() + (type == null ? "" : (" : " + type));
	}
	
	@Override
	public boolean checkEquals(Object o) {
		if(super.checkEquals(o))
			return true;
		
		// Failing the superclass check, two arguments still match when names are equal and they
		// belong to the same method instance.
		if((o instanceof RfArg) && ((RfArg)o).getName().equals(getName()) &&
				(getMethod()==((RfArg)o).getMethod()))
		{
			return true;
		}
		
		return false;
	}
	
	public RfMethod getMethod() {
		return method;
	}
	
	@Override
	public String getComment(boolean includeCommentDelimiters) {
		String comment = super.getComment(includeCommentDelimiters);
		// With no own comment, the argument uses the @param text for its name from the method's
		// comment; the method comment is null when there is no method.
		if(comment==null || comment.isEmpty()){
			String methodComment=null;
			RfNamedElement method = getMethod();
			if(method!=null) {
				methodComment= method.getComment();
			}
			
			comment=DVTUtilsCommon.INSTANCE.getAtParamComment(getName(), methodComment);
		}
		
		return comment;
	}
	
	@Override
	public RfArg internalThis() {
		return this;
	}
}
