package ro.evvono.vlogdt.model.reflection;

/**
 * A 'def' of a constraint.
 */
public class RfConstraintDef extends RfDefElement
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * True when this def is a prototype without a body; addDeclaration places it in front of an
	 * out-of-class body.
	 */
	private boolean fPrototype;

	/** 
	 * Flag that indicates that the constraint definition is out of the class scope, for example code like.
	 * class B { 
	 *   constraint negative { len >= -100}  // another constraint 'negative' is defined earlier in class A
	 * }
	 * 
	 * constraint A::negative { len >= -200 } // out of scope constraint
	 */
	private boolean fOutOfClassScope;
	
	/**
	 * Similar to {@link #fOutOfClassScope}, this flag identifies a constraint definition that is defined outside 
	 * of the class scope
	 */
	private boolean fOutOfClassDefinition;
	
	/**
	 * Constructor.
	 */
    public RfConstraintDef(RfFileDef file, WrapperInfo wrapperInfo, boolean outOfClassScope)
    {
		super(file, wrapperInfo);
		// Only fOutOfClassScope is set here; fOutOfClassDefinition and fPrototype start false
		// until their setters run.
		fOutOfClassScope = outOfClassScope;
    }
	
    public void setPrototype(boolean prototype)
    {
		fPrototype = prototype;
    }
    
    public boolean isPrototype()
    {
		return fPrototype;
	}
    
    public String getInfo() {
    	return getName();
    }

	public boolean isOutOfClassScope() {
		return fOutOfClassScope;
	}

	public void setOutOfClassDefinition(boolean isOutOfClassDefinition) {
		this.fOutOfClassDefinition = isOutOfClassDefinition;
	}
	
	/**
	 * Returns true if it is a definition of an external constraint that is defined  
	 * out of the scope of the enclosing class
	 */
	@Override
	public boolean isOutOfClassDefinition() {
		return fOutOfClassDefinition;
	}
}
