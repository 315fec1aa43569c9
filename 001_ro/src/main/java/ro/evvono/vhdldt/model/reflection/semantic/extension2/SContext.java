package ro.evvono.vhdldt.model.reflection.semantic.extension2;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfVhdlTypeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISContext;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataType;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataAbstracts;
import ro.evvono.vhdldt.model.reflection.DataType;
import ro.evvono.vhdldt.model.reflection.IRfAssociatedType;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;

/**
 * Objects of this type describe the context type and operator of an operation.
 * 
 *
 */
public class SContext implements ISContext {
	
	/**
	 *  Marks the kind of the context in a VHDL operation.
	 */
	public enum VhdlContextKind {
		/**
		 * Operand can be of any type.
		 */
		ANY,
		/**
		 * Operand can not have any type (context is void).
		 */
		VOID,
		/**
		 * Operand shall have the given datatype.
		 */
		TYPE;

	}
	
	/**
	 * The context type.
	 */
	public
	ISDataType dataType;
	
	/**
	 * The context VHDLOperator.
	 */
	public
	SOperation operation;
	
	/**
	 * The kind of the context;
	 */
	public VhdlContextKind kind;
	
	/**
	 * The element the context was built from; it may be null.
	 */
	public
	IHidObject contextSource;
	
	/**
	 * The previous context; contexts are stacked from curened context to the root .
	 */
	public 
	SContext previousContext;
	
	private SContext(ISDataType dataType, IHidObject source) {
		// A type with this reserved internal name, like an UNDEFINED data type, accepts any
		// operand.
		boolean anyType = dataType != null && dataType.getType() != null && "DVT81b441bd_ANY_TYPE".equals(dataType.getType().getName());
		
		this.dataType = dataType;
		this.contextSource = source;
		
		if(anyType || dataType == SDataAbstracts.UNDEFINED) {
			this.kind = VhdlContextKind.ANY;
		} else {
			// A procedure's return type means no value is expected, so the context is VOID.
			if(dataType == STransformer.PROCEDURE_RETURN_TYPE) {
				this.kind = VhdlContextKind.VOID;
			} else {
				this.kind = VhdlContextKind.TYPE;
			}	
		}
	}
	
	/**
	 * A null dataType yields no context at all, so callers must handle null.
	 */
	public static SContext of(ISDataType dataType, IHidObject source) {
		if(dataType == null) {
			return null;
		}
		
		return new SContext(dataType, source);		
	}
	
	public static SContext copyOf(SContext another) {
		// The constructor is called with null here so that kind starts as TYPE; the fields are
		// then overwritten. previousContext is not copied and stays null.
		SContext result = new SContext(null, null);
		result.dataType = another.dataType;
		result.operation = another.operation;
		result.kind = another.kind;
		result.contextSource = another.contextSource;
		return result;
	}

	public IRfNamedElement getRfElement() {
		// dataType is non-null whenever kind is TYPE, since a null dataType would make the
		// constructor set TYPE only through copyOf, which copies a non-null kind.
		return kind == VhdlContextKind.TYPE ? dataType.getType() : null;
	}
	
	@Override
	public String toString() {
		// This throws when dataType is null, which is possible only for a context built by copyOf
		// from one with a null dataType.
		return dataType.toString();
	}	
	
	public boolean isTypeCompatible(IRfNamedElement type) {
		// checkTypeCompatibility seems to return true on a mismatch, since it is negated here; ANY
		// and VOID contexts never count as compatible.
		return (kind == VhdlContextKind.TYPE && type != null) ? !type.checkTypeCompatibility(dataType.getType()) : false; 
	}

	public String getContextTypeName() {
		return kind == VhdlContextKind.TYPE ? dataType.getName() : "";
	}

	public ISDataType getFirstIndexContextDataType(SEvaluator.VhdlSemanticOperatorVisitor operatorVisitor) {
		IRfNamedElement contextElement = getRfElement();
		
		if(!(contextElement instanceof IRfAssociatedType)) {
			return null;
		}
		
		DataType dataType = ((IRfAssociatedType)contextElement).getDataType();
		if(dataType == null) {
			return null;
		}
		
		// Only the first dimension's index type is used. If it cannot be found, the context
		// becomes ANY_TYPE so that index expressions are not over-constrained.
		IRfNamedElement indexType = dataType.getArrayIndexType(0, operatorVisitor);
		if(indexType == null) {
			if(contextElement instanceof RfNamedElement) {
				return  ((RfNamedElement)contextElement).getRfProject().getStandardDataType(IRfVhdlTypeElement.VhdlStdType.ANY_TYPE);
			}
			return null;
		} else {
			return SDataType.of(indexType);
		}
	}

}
