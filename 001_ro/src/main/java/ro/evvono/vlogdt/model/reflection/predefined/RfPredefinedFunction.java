/*
 * Models predefined tasks and functions. Each constructor turns ArgInfo descriptors into
 * predefined argument fields, caches the simple return type, and optionally ORs in extra
 * qualifiers or records that more arguments are accepted. Equality combines the inherited equals
 * with a deduplication name that defaults to the function name, and hashCode mixes both so that
 * equal functions hash alike. checkEquals adds special cases for event-type 'triggered' members
 * and for rand_mode. The associated-type methods map array reduction and common list methods to
 * integer, int or bit types.
 */
package ro.evvono.vlogdt.model.reflection.predefined;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.model.reflection.ArgInfo;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;

/**
 * Model node for predefined tasks and functions.
 */
public class RfPredefinedFunction extends RfFunction {
	/**
	 * Shared by the name set below and by checkEquals, where any two rand_mode functions compare
	 * equal regardless of their container.
	 */
	private static final String RAND_MODE = "rand_mode";

	private static final long serialVersionUID = 1L;
	
	protected String predefinedComment;

	/**
	 * Optional override for the name used by equals and hashCode; null means the plain function
	 * name is used.
	 */
	private String nameForNoDuplicateList;

	/**
	 * Set only by the constructor that takes this flag; it stays false otherwise.
	 */
	private boolean allowsMoreArguments;

	public static final Set<String> PREDEFINED_BOTH_TASK_AND_FUNCTION = new HashSet<>(Arrays.asList(new String[]{"$cast","$system", RAND_MODE, "constraint_mode"}));

	/**
	 * Dummy predefined function to be used when you want to match <b>any</b> predefined function.
	 */
	public static final RfPredefinedFunction ANY_PREDEFINED_FUNCTION = new RfPredefinedFunction("$__dvt_any_predefined_function_dummy", RfProject.getSimpleDataType("void"), null, 0, "Match for any predefined function");

	/**
	 * Arguments become member fields in declaration order; each non-null argument data type
	 * receives the previous argument's data type through updateImplicit, which is null for the
	 * first argument.
	 */
	public RfPredefinedFunction(String methodName, DataType returnType, List<ArgInfo> arguments, int modifiers, String predefinedComment, int extraModifiers) {
		super(methodName, false, returnType, modifiers, 0, null, null);
		this.predefinedComment = predefinedComment;
		if(arguments != null && !arguments.isEmpty()) {
			DataType typeImplicit = null;
			for(ArgInfo argument : arguments) {
				DataType datatype = argument.getDataType();
				if(datatype != null) {
					// typeImplicit is reassigned even when datatype is null, so an argument with
					// no type passes null on to the next one.
					datatype.updateImplicit(typeImplicit);
				}
				// Argument fields carry no comment of their own; the optional flag and transient
				// associated type are copied from the descriptor.
				RfPredefinedField argumentField = new RfPredefinedField(argument.getName(), datatype, 2, 0, argument.getInitialValue(), null);
				argumentField.setOptionalArgument(argument.isOptional());
				argumentField.internalSetTransientAssociatedType(argument.getTransientAssociatedType());
				addMember(argumentField);
				typeImplicit = datatype;
			}
		}

		internalSetTransientAssociatedType(RfProject.getSimpleType(returnType));
		
		// Extra modifiers are ORed onto the qualifiers already set by the superclass, e.g. 0x1 |
		// 0x4 gives 0x5; zero leaves them untouched.
		if (extraModifiers != 0 ) {
			setQualifiers(getQualifiers() | extraModifiers);
		}
	}
	
	/**
	 * Creates a predefined function that may accept more arguments than the declared ones.
	 */
	public RfPredefinedFunction(String methodName, DataType returnType, List<ArgInfo> arguments , boolean allowsMoreArguments ,int modifiers, String predefinedComment) {
		// Chains to the main constructor with no extra modifiers, then records whether more
		// arguments are accepted.
		this(methodName, returnType, arguments, modifiers, predefinedComment, 0);
		this.allowsMoreArguments = allowsMoreArguments;
	}
	
	public RfPredefinedFunction(String methodName, DataType returnType, List<ArgInfo> arguments, int modifiers, String predefinedComment) {
		this(methodName, returnType, arguments, modifiers, predefinedComment, 0);
	}
	
	@Override
	public String getComment() {
		return (isAutoDefined() ? "" : "PREDEFINED: ") + predefinedComment;
	}
	
	@Override
	public boolean isPredefined() {
		return true;
	}

	/**
	 * Returns true if this predefined function has definitions (was overridden).
	 */
	public boolean isPredefinedOverridden() {
		return !hasNoDefs(false);
	}

	public boolean allowsMoreArguments() {
		return allowsMoreArguments;
	}

	@Override
	public boolean checkEquals(Object obj) {
		if(obj == null || !(obj instanceof RfPredefinedField || obj instanceof RfPredefinedFunction)) {
			return false;
		}
		if(!(obj instanceof RfNamedElement)) {
			return false;
		}
		RfNamedElement self = getEnclosingScope();
		RfNamedElement other = ((RfNamedElement)obj).getEnclosingScope();
		if(self instanceof RfPredefinedEventType && self.checkEquals(other)) {
			if("triggered".equals(getName()) && "triggered".equals(((RfNamedElement)obj).getName())) {
				return true;
			}
			return false;
		}
		// Past the event-type case, a predefined field never equals a function.
		if(!(obj instanceof RfPredefinedFunction)) {
			return false;
		}
		// Two rand_mode functions match even when their containers differ.
		if(getName() != null && getName().equals(((RfPredefinedFunction)obj).getName()) && RAND_MODE.equals(getName())) {
			return true;
		}
		// Unlike the field version, containers are compared with equals, and a null container
		// never matches.
		if (getClosestTypeContainer() != null && getClosestTypeContainer().equals(((RfFunction)obj).getClosestTypeContainer())) {
			return super.equals(obj);
		}
		return false;
	}
	
	@Override
	public boolean isDirtyElement() {
		return false;
	}
	
	@Override
	protected void removeDirtyElements(Iterator<? extends RfNamedElement> members,	ParserPath fileToAffect, RfProject rfProject, Map<ParserPath, Collection<RfNamedElement>> PP2NonStructuralFieldsMap) {
		// Predefined elements keep their members
	}

	/**
	 * @return the nameForNoDuplicateList
	 */
	@Override public String getNameForNoDuplicateList() {
		if (this.nameForNoDuplicateList == null)
			return this.getName();
		return this.nameForNoDuplicateList;
	}

	/**
	 * @param nameForNoDuplicateList the nameForNoDuplicateList to set
	 */
	public void setNameForNoDuplicateList(String nameForNoDuplicateList) {
		this.nameForNoDuplicateList = nameForNoDuplicateList;
	}

	
	@Override
	public boolean equals(Object arg0) {

		// the two elements are not from the same class, not equal
		if (!super.equals(arg0) || this.getClass() != arg0.getClass())
			return false;
		
		// getNameForNoDuplicateList falls back to the name, so this null branch applies only when
		// the name itself is null.
		if (this.getNameForNoDuplicateList() == null) {
			if (((RfPredefinedFunction) arg0).getNameForNoDuplicateList() == null)
				return true;
			else
				return false;
		}
		return this.getNameForNoDuplicateList().equals(((RfPredefinedFunction) arg0).getNameForNoDuplicateList());

	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Mixes the inherited hash with the deduplication name, e.g. a super hash of 7 and a name
		// hash of 100 give 31*(31+7)+100 = 1278; equals checks the same two parts.
		int result = prime * 1 + super.hashCode();
		String name = this.getNameForNoDuplicateList();
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}
	
	@Override
	public IRfNamedElement getAssociatedType(RfTypesResolver knownTypesResolver) {
		IRfNamedElement associatedType = super.getAssociatedType(knownTypesResolver);
		
		// Array reduction methods on list types whose resolved type is a class report the
		// predefined integer type instead.
		if(associatedType instanceof RfClass && getEnclosingScope() instanceof RfListType) {
			if(RfListType.ARRAY_REDUCTION_METHODS.contains(getName())) {
				associatedType = RfProject.PREDEFINED_GLOBAL.getLocalMember("integer", null, true, true);
			}
		}
		
		return associatedType;
	}
	
	@Override
	public IRfNamedElement xGetFastAssocType() {
		RfNamedElement parent = getEnclosingScope();

		// Gives a quick answer without type resolution only for members of list types; null tells
		// the caller to resolve normally.
		if (!(parent instanceof RfListType)) {
			return null;
		}

		// Index and count methods (exists, size, prev, next, last, first, num) map to int, and
		// empty maps to bit; any other name returns null.
		if ("exists".equals(getName()) && parent instanceof RfListType) {
			return RfBitVectorScalarType.INT;
		}
		if ("size".equals(getName())) {
			return RfBitVectorScalarType.INT;
		}
		if ("prev".equals(getName())) {
			return RfBitVectorScalarType.INT;
		}
		if ("next".equals(getName())) {
			return RfBitVectorScalarType.INT;
		}
		if ("last".equals(getName())) {
			return RfBitVectorScalarType.INT;
		}
		if ("first".equals(getName())) {
			return RfBitVectorScalarType.INT;
		}
		if ("num".equals(getName())) {
			return RfBitVectorScalarType.INT;
		}

		if ("empty".equals(getName())) {
			return RfBitVectorScalarType.BIT;
		}
		
		return null;
	}
}
