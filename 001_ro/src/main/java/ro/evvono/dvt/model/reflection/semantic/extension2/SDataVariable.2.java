package ro.evvono.dvt.model.reflection.semantic.extension2;

import java.io.Serializable;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;

/**
 * A typed value with an optional declaration; the base class carries no declaration and answers
 * with null or "unknown".
 */
public class SDataVariable implements Serializable, ISDataAbstract {

	private static final long serialVersionUID = 1L;
	
	public final ISDataType type;
	public final boolean isFinal;

	private static class SDataNamedVariable extends SDataVariable
	{
		private static final long serialVersionUID = 1L;
		
		public final IRfNamedElement variable;
		
		/**
		 * The last flag is ignored; it only gives this constructor a different signature.
		 */
		private SDataNamedVariable(ISDataType type, IRfNamedElement variable, boolean isFinal, boolean x) {
			super(type, isFinal);
			
			this.variable = variable;
		}

		@Override
		public	IRfNamedElement getVariable () 
		{
			return this.variable;
		}
	
		@Override
		public IRfNamedElement getEnumLiteral ()
		{
			// Field kind 8 is the kind this class treats as an enum literal, the same test as in
			// isEnumDeclarationAssign.
			return (this.variable instanceof IRfFieldElement
						&& ((IRfFieldElement) this.variable).getFieldKind () == 8
					) ? this.variable : null;
		}
		
		
		@Override
		public	String getVariableName () 
		{
			return this.variable.getName();
		}
		
		@Override
		public	boolean isEnumDeclarationAssign (HidOperator operator)
		{
			// The operator must be a declaration assignment before the enum-literal test is
			// applied.
			if (!operator.hasOccurrence(HidOperatorQualifier.IS_DECLARATION_ASSIGN))
				return false;
			
			if (this.variable instanceof IRfFieldElement
					&& ((IRfFieldElement) this.variable).getFieldKind () == 8
			)
				return true;
			
			return false;
		}
	}
	
	/**
	 * Chosen by of when the type lists more than one candidate, so callers can tell ambiguous
	 * declarations apart by class.
	 */
	public 	static	class SAmbiguousVariable extends SDataNamedVariable
	{
		private static final long serialVersionUID = 1L;

		private SAmbiguousVariable(ISDataType type, IRfNamedElement variable, boolean isFinal) 
		{
			super(type, variable, isFinal, false);
		}
	}

	private SDataVariable(ISDataType type, boolean isFinal) 
	{
		this.type = type;
		this.isFinal = isFinal;
	}

	public 	static	final SDataVariable	of (ISDataType type, boolean isFinal)
	{
		// A null type yields a null variable instead of a variable without a type.
		return type == null
			? null
			: new SDataVariable (type, isFinal);
	}
	
	public 	static	final SDataVariable	of (ISDataType type, IRfNamedElement declaration, boolean isFinal)
	{
		if (type == null || declaration == null)
			return null;
		
		// More than one candidate type marks the declaration as ambiguous.
		return type.getTypes().size() > 1
				? new SAmbiguousVariable (type, declaration, isFinal)
				: new SDataNamedVariable (type, declaration, isFinal, false);
	}
	
	public	IRfNamedElement getVariable () 
	{
		return null;
	}
	

	public	IRfNamedElement getEnumLiteral () 
	{
		return null;
	}
	
	public	String getVariableName () 
	{
		return "unknown";
	}
	
	
	public 	boolean isEnumDeclarationAssign (HidOperator operator)
	{
		return false;
	}
	
	
	
	@Override
	public LanguageKind getLanguageKind() {
		return this.type == null ? null : this.type.getLanguageKind();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder ();
		
		sb.append("[Variable ").append(getVariableName ()).append("]");
		// Throws if type is null, which the factories prevent but the constructor does not.
		sb.append("[type ").append(this.type.toString()).append("]");
		
		return sb.toString();
	}

	/**
	 * Hash and equality use only type and isFinal, not the declaration. Since equals also compares
	 * classes, a named and a plain variable of the same type are not equal, though they hash
	 * alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (isFinal ? 1231 : 1237);
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SDataVariable other = (SDataVariable) obj;
		if (isFinal != other.isFinal)
			return false;
		if (type == null) {
			if (other.type != null)
				return false;
		} else if (!type.equals(other.type))
			return false;
		return true;
	}

	
	
}
