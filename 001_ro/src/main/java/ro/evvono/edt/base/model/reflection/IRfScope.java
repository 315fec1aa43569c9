package ro.evvono.edt.base.model.reflection;

import java.util.List;

import ro.evvono.dvt.model.problems.LibraryPackageScope;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedField;

public interface IRfScope extends IRfScopeElement {

	/**
	* member bit masks
	*/
	public static final int M_PREDEFINED = 0x1 << 0;

	public static final int M_PRIVATE = 0x1 << 1;
	public static final int M_PROTECTED = 0x1 << 2;
	public static final int M_PACKAGE = 0x1 << 3;
	public static final int M_PUBLIC = 0x1 << 4;
	public static final int M_STATIC = 0x1 << 5;
	public static final int M_CONST = 0x1 << 6;

	/**
	 * Combines the access flags with M_PREDEFINED; static and const are not part of it.
	 */
	public static final int M_FULL = M_PRIVATE | M_PROTECTED | M_PACKAGE | M_PUBLIC | M_PREDEFINED;

	public String getContextType();

	public Determinant getDeterminant();

	/**
	 * A transient determinant kept apart from the one returned by getDeterminant.
	 */
	public void setTransientDeterminant(Determinant determinant);

	public Determinant getTransientDeterminant();

	/**
	 * Get the parent context of this context
	 * 
	 * @return
	 */
	@Override
	public IRfScope getEnclosingScope();

	/**
	 * Get the fields whose name starts with this prefix
	 * & visible in <code>scope </code>
	 * 
	 * Notice that in this phase, un-resolved fields are also returned.
	 * It is a the upper level to filter non-completed fields
	 * 
	 * @param prefix
	 * @param rfStruct
	 * @param mask
	 * @param scope
	 */
	public abstract List<RfField> getFieldsWithPrefix(String prefix, RfStruct rfStruct, int mask, String scope, int fileOffset);

	/**
	 * Get the field whose name starts with this prefix <p>
	 * & visible in <code>scope </code> <p>
	 * <p>
	 * Notice that in this phase, un-resolved fields are also returned.
	 * It is a the upper level to filter non-completed fields
	 * <p>
	 * This method is module aware for that reason RfField extends from IRfScopeElement
	 * 
	 * @param prefix
	 * @param rfStruct
	 * @param mask
	 * @param scope
	 */
	public abstract RfField getFieldWithPrefix(String prefix, RfStruct rfStruct, int mask, String scope, int fileOffset);

	/**
	 * Get the methods whose name starts with this prefix
	 * & visible in <code>scope </code>
	 * 
	 * Notice that in this phase, un-resolved methods are also returned.
	 * It is a the upper level to filter non-completed methods
	 * 
	 * @param prefix
	 * @param rfStruct
	 * @param mask
	 * @param scope
	 */
	public abstract List<RfMethod> getMethodsWithPrefix(String prefix, RfStruct rfStruct, int mask, String scope, int fileOffset);

	/**
	 * Get the method whose name starts with this prefix
	 * & visible in <code>scope </code>
	 * 
	 * Notice that in this phase, unresolved methods are also returned.
	 * It is a the upper level to filter non-completed methods
	 * 
	 * @param prefix
	 * @param rfStruct
	 * @param mask
	 * @param scope
	 */
	public abstract RfMethod getMethodWithPrefix(String prefix, RfStruct rfStruct, int mask, String scope, int fileOffset);

	/**
	 * Get the events whose name starts with this prefix 
	 * & visible in <code>scope </code> 
	 * 
	 * Notice that in this phase, un-resolved events are also returned.
	 * It is a the upper level to filter non-completed events
	 * 
	 * @param prefix
	 * @param rfStruct
	 * @param mask
	 * @param scope
	 */
	public abstract List<RfEvent> getEventsWithPrefix(String prefix, RfStruct rfStruct, int mask, String scope, int fileOffset);

	/**
	 * Get the event whose name starts with this prefix
	 * & visible in <code>scope </code>
	 * 
	 * Notice that in this phase, un-resolved events are also returned.
	 * It is a the upper level to filter non-completed events
	 * 
	 * @param prefix
	 * @param rfStruct
	 * @param mask
	 * @param scope
	 */
	public abstract RfEvent getEventWithPrefix(String prefix, RfStruct rfStruct, int mask, String scope, int fileOffset);

	/**
	 * Gets the expects whose name starts with this prefix
	 * & visible in <code>scope </code>
	 * 
	 * Notice that in this phase, un-resolved expects are also returned.
	 * It is a the upper level to filter non-completed expects
	 * 
	 * @param prefix
	 * @param rfStruct
	 * @param mask
	 * @param scope
	 */
	public abstract List<RfExpect> getExpectsWithPrefix(String prefix, RfStruct rfStruct, int mask, String scope, int fileOffset);

	/**
	 * Gets the expect whose name starts with this prefix.
	 * & visible in <code>scope </code>
	 * 
	 * Notice that in this phase, un-resolved expects are also returned.
	 * It is a the upper level to filter non-completed expects
	 * 
	 * @param prefix
	 * @param rfStruct
	 * @param mask
	 * @param scope
	 */
	public abstract RfExpect getExpectWithPrefix(String prefix, RfStruct rfStruct, int mask, String scope, int fileOffset);

	/**
	 * 
	 * @param varElementKindMask
	 * @param scope
	 * @param prefix
	 * @return
	 */
	public abstract List<RfVar> getVariablesWithPrefix(int varElementKindMask, int scope, String prefix);

	/**
	 * 
	 * @param varElementKindMask
	 * @param scope
	 * @param prefix
	 * @return
	 */
	public abstract RfVar getVariableWithPrefix(int varElementKindMask, int scope, String prefix);

	/**
	 * Collect the visible arguments (defined in this scope & last scope) #Params from the
	 * method
	 * 
	 * @param scope
	 * @param prefix
	 * @return
	 */
	public abstract List<RfArg> getArgumentsWithPrefix(int scope, String prefix);

	/**
	 * Collect the visible argument (defined in this scope & last scope) #Param from the
	 * method
	 * 
	 * @param scope
	 * @param prefix
	 * @return
	 */
	public abstract RfArg getArgumentWithPrefix(int scope, String prefix);

	/**
	 * Collect the visible enums w.r.t this scope from scopes and current element #Params from the
	 * method
	 * 
	 * @param scope
	 * @param prefix
	 * @return
	 */
	public abstract List<RfEnum> getEnumsWithPrefix(int scope, String prefix);

	/**
	 * Collect the visible enums w.r.t this scope from scopes and current element #Params from the
	 * method
	 * 
	 * @param scope
	 * @param prefix
	 * @return
	 */
	public abstract RfEnum getEnumWithPrefix(int scope, String prefix);

	/**
	 * Collect implicit 'me' variable. The actual type of variable depends on the <code> scope</code>
	 * 
	 * @param scope
	 * @param type
	 * @return
	 */
	public RfMeImplicitVariable getMeImplicitVariable(int scope, String type);

	/**
	 * Collect implicit 'COMP' variable. The actual type of variable depends on the <code> scope</code>
	 * 
	 * @param rfProject
	 * @param scope
	 * @param type
	 * @return
	 */
	public RfPredefinedField getCompImplicitVariable(RfProject rfProject, int scope, String type);

	/**
	 * Scope used for library package lookups.
	 */
	public LibraryPackageScope getLibPkgScope();

	public boolean isInGlobal();
}
