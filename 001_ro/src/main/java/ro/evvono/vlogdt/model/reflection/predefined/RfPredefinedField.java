/*
 * Models a predefined field or function argument in the reflection model. It keeps a fixed
 * comment, reports itself as predefined and never dirty, and keeps its members through cleanup
 * passes because removeDirtyElements does nothing. The constructors derive a transient associated
 * type from the data type unless the field is an enum element. The wrapperOf factories build
 * anonymous subclasses that always return one given type, whatever resolver is passed, and send
 * bit-vector context lookups to that type. checkEquals treats two 'triggered' members of equal
 * predefined event types as equal; otherwise it requires the same closest type container and then
 * defers to equals.
 */
package ro.evvono.vlogdt.model.reflection.predefined;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfTypeElement;
import ro.evvono.dvt.model.reflection.ParametricDependency;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTLinkedHashMap;
import ro.evvono.vlogdt.model.reflection.DataSelectType;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;

public class RfPredefinedField extends RfField {

	private static final long serialVersionUID = 1L;
	/**
	 * Text that getComment returns after the optional 'PREDEFINED: ' prefix; the copy constructor
	 * carries it over to the copy.
	 */
	protected String fPredefinedComment;
	/**
	 * Member map owned by this element, read and written only through internalGetMembers and
	 * internalSetMembers; both are final, so the wrapperOf subclasses cannot redirect member
	 * storage.
	 */
	private DVTLinkedHashMap<String,RfNamedElement> fMembers;
	/**
	 * Flag for denoting optional arguments of functions/methods.
	 */
	private boolean isOptionalArgument;
	/**
	 * Flag for denoting that a field is an implicit key, used in predefined associative array methods.
	 */
	private boolean isImplicitKeyInAssociation;
	
	/**
	 * Delegates to the six-argument constructor first, so the associated type is already set
	 * before the implicit-key flag is recorded.
	 */
	public RfPredefinedField(String fieldName, DataType dataType, int qualifiers, int extraQualifiers, String initializer, String predeffinedComment, boolean isImplicitKeyInAssociation) {
		this(fieldName, dataType, qualifiers, extraQualifiers, initializer, predeffinedComment);
		this.isImplicitKeyInAssociation = isImplicitKeyInAssociation;
	}
	
	public RfPredefinedField(String fieldName, DataType dataType, int qualifiers, int extraQualifiers, String initializer, String predeffinedComment) {
		super(fieldName, false, dataType, qualifiers, extraQualifiers, initializer, qualifiers == 256, (byte)1, null);
		fPredefinedComment = predeffinedComment;
		// Enum elements skip this step; every other field caches the simple type derived from its
		// data type, so later type lookups start from that cached value.
		if (!isEnumElement()) {
			internalSetTransientAssociatedType(RfProject.getSimpleType(dataType));
		}
	}
	
	/**
	 * Virtual copy constructor
	 * <p>
	 * Creates a RfPredefinedField that is a copy of <b>existingField</b> param
	 * 
	 * @param existingField
	 * 					a RfPredefinedField to copy
	 */
	public RfPredefinedField(RfPredefinedField existingField){
		// Only the comment is copied here; the optional-argument and implicit-key flags keep their
		// default false in the new instance.
		super(existingField);
		fPredefinedComment = existingField.fPredefinedComment;
	}
	
	/**
	 * Creates an artificial variable (meant as a wrapper) of the given associated type, with no
	 * enclosing scope.
	 */
	public static RfPredefinedField wrapperOf(final IRfNamedElement associatedType) {
		return wrapperOf(associatedType, null);
	}

	/**
	 * Creates an artificial variable (meant as a wrapper) of the given associated type.
	 */
	public static RfPredefinedField wrapperOf(final IRfNamedElement associatedType, IRfScopeElement enclosingScope) {
		// The empty name and null data type make a nameless placeholder whose meaning comes only
		// from the captured associatedType; both resolver-based lookups return it unchanged and
		// ignore the resolver and dependency.
		RfPredefinedField predefinedField = new RfPredefinedField("", null, 1, 0, null, null) {
			private static final long serialVersionUID = 1L;

			@Override
			protected IRfNamedElement getAssociatedTypeNoLastLevelParams(RfTypesResolver knownTypesResolver, ParametricDependency dependency) {
				return associatedType;
			}

			@Override
			public IRfNamedElement getAssociatedType(RfTypesResolver rfTypesResolver) {
				return associatedType;
			}
			
			@Override
			public BitVectorContext getDataTypeBitVectorContext(IHidEvaluator caller, boolean isInRealContext, ElementPath bufferedFullName, ELManager manager) {
				// Order of checks: associated-type elements compute their own context, plain type
				// elements need a range guardian, and anything else falls back to the superclass
				// computation based on the data type.
				if(associatedType instanceof IRfAssociatedTypeElement) {
					return ((RfAssociatedType)associatedType).getDataTypeBitVectorContext(caller, isInRealContext, bufferedFullName, manager);
				} else if(associatedType instanceof IRfTypeElement) {
					IHidEvaluationGuardian rangeCheckGuardian = caller.getCachedSimGuardian(true);
					// The caller's cached guardian is reused unless it is missing or in linter
					// static analysis mode; in that case a fresh RANGE-zone guardian is created
					// for this wrapper and its full name.
					if (rangeCheckGuardian == null || rangeCheckGuardian.isLinterStaticAnalysisMode()) {
						rangeCheckGuardian = ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.RANGE, this, bufferedFullName, false, manager);
					}
					return ((IRfTypeElement)associatedType).getBitVectorContext(caller, rangeCheckGuardian, this);
				}
				return super.getDataTypeBitVectorContext(caller, isInRealContext, bufferedFullName, manager);
			}
		};
		// Only named-element scopes are attached, so a null scope (as the one-argument overload
		// passes) or any other scope leaves the wrapper with no enclosing scope.
		if(enclosingScope instanceof RfNamedElement) {
			RfNamedElement enclosingVar = (RfNamedElement)enclosingScope;
			predefinedField.setEnclosingScope(enclosingVar);
		}
		return predefinedField;
	}

	@Override
	public String getComment() {
		// Auto-defined elements show the bare comment; others get a prefix, e.g. 'Size of array'
		// becomes 'PREDEFINED: Size of array'.
		return (isAutoDefined() ? "" : "PREDEFINED: ") + fPredefinedComment;
	}
	
	@Override
	public boolean isPredefined() {
		return true;
	}
	
	@Override
	public boolean isDirtyElement() {
		return false;
	}
	
	/**
	 * Left empty so that the members of built-in elements survive every incremental cleanup of a
	 * file.
	 */
	@Override
	protected void removeDirtyElements(Iterator<? extends RfNamedElement> members,	ParserPath fileToAffect, RfProject rfProject, Map<ParserPath, Collection<RfNamedElement>> PP2NonStructuralFieldsMap) {
		// Predefined elements keep their members
	}
	
	@Override
	protected final DVTLinkedHashMap<String, RfNamedElement> internalGetMembers() {
		return fMembers;
	}
	
	@Override
	protected final void internalSetMembers(DVTLinkedHashMap<String, RfNamedElement> members) {
		fMembers = members;
	}
	
	@Override
	public boolean checkEquals(Object obj) {
		// Only predefined fields or functions can compare equal; a null argument returns false
		// here, before any cast.
		if(obj == null || !(obj instanceof RfPredefinedField || obj instanceof RfPredefinedFunction)) {
			return false;
		}
		if(!(obj instanceof RfNamedElement)) {
			return false;
		}
		RfNamedElement self = getEnclosingScope();
		RfNamedElement other = ((RfNamedElement)obj).getEnclosingScope();
		// Under matching predefined event types, the members are equal only when both are named
		// triggered; any other pair there is unequal and never reaches the container check.
		if(self instanceof RfPredefinedEventType && self.checkEquals(other)) {
			if("triggered".equals(getName()) && "triggered".equals(((RfNamedElement)obj).getName())) {
				return true;
			}
			return false;
		}
		// Containers must be the identical object, not merely equal, before equals is consulted;
		// so same-named fields in distinct containers differ.
		if (getClosestTypeContainer() == ((RfNamedElement)obj).getClosestTypeContainer()) {
			return super.equals(obj);
		}
		return false;
	}
	
	/**
	 * Sets whether this field represents an optional argument or not. 
	 * @param isOptionalArgument
	 */
	public void setOptionalArgument(boolean isOptionalArgument) {
		this.isOptionalArgument = isOptionalArgument;
	}
	
	@Override
	public boolean isOptionalArgument() {
		return isOptionalArgument;
	}
	
	@Override
	public String implicitSpecificTypeName() {
		RfNamedElement enclosingScope = getEnclosingScope();
		if (enclosingScope instanceof RfFunction) {
			// For example, an argument of $display gets an empty string, while an argument of an
			// escaped system function or of a regular function falls through to the superclass.
			if(enclosingScope.getName().startsWith("$") && !enclosingScope.isEscaped()) {
				// Arguments of non-escaped system tasks/functions print no implicit type name
				return "";
			}
		} 
		return super.implicitSpecificTypeName();
	}

	/**
	 * @see #isImplicitKeyInAssociation
	 */
	public boolean isImplicitKeyInAssociation() {
		return isImplicitKeyInAssociation;
	}

	@Override
	public IHidObject getDataTypePortExpression() {
		// Only select-type data types carry a port expression; any other raw type, or null, gives
		// null.
		DataType typeElement = getRawDataType();
		if (typeElement instanceof DataSelectType) {
			return ((DataSelectType) typeElement).getPortExpression();
		}
		return null;
	}
}
