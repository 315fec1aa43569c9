package ro.evvono.edt.base.model.reflection;

import java.util.List;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * A named variable together with its declared type name and, once resolved, its base type, list
 * depth, list key and template determinant.
 */
public class RfVar extends RfNamedElement implements IRfAssociatedType {

	private boolean slnImplicitActionLabel;	
	
    /**
     * Values returned by getKind; the base variable is always ITEM.
     */
    public static final int ITEM = 0;
    public static final int CROSS = 1;
    public static final int TRANSITION = 2;
    
    private String typeName;
    private boolean typeFromName;

    /**
     * the struct given at construction
     */
    protected RfStruct ownerStruct;
    
    
    /**
     * the referred type; the type corresponding ro the declared type
     */
    private transient IRfNamedElement associatedBaseType;
    
    /**
     * the type determinant, if this variable is declared as a template
     */
    private transient Determinant order;
    
    /**
     * if this is a keyed list, this gives the key of the list; null for a normal list.
     * The key referse to the name of a member of the associatedBaseType.
     * key is applicable only to the first level in case of 'list of' lists 
     */
    private transient String key;
    
    /**
     * the number of 'list of' levels of the type
     */
    private transient int associatedTypeListDepth;
    
    /**
     * Variable that reports itself as an index; it is otherwise a plain variable.
     */
    public static class RfIndexVar extends RfVar
    {
        public RfIndexVar(RfProject rfProject, String fieldName)
        {
            super(rfProject, fieldName);
        }
        
        public RfIndexVar(RfProject rfProject, RfModule ownerModule, RfStruct struct,
                String fieldName, WrapperType declaredType, boolean setter)
        {
            super(rfProject, ownerModule, struct, fieldName, declaredType, setter);
        }

        @Override
        public boolean isIndex() {
            return true;
        }
    }
    
    /**
     * Variable that reports itself as an iterator; it is otherwise a plain variable.
     */
    public static class RfIteratorVar extends RfVar
    {
        public RfIteratorVar(RfProject rfProject, String fieldName)
        {
            super(rfProject, fieldName);
        }
        
        public RfIteratorVar(RfProject rfProject, RfModule ownerModule, RfStruct struct,
                String fieldName, WrapperType declaredType, boolean setter)
        {
            super(rfProject, ownerModule, struct, fieldName, declaredType, setter);
        }

        @Override
        public boolean isIterator() {
            return true;
        }
    }
    
    public RfVar(RfProject rfProject, String fieldName, String typeName)
    {
        super(rfProject, fieldName);
        // The type name is interned, as it is everywhere this field is set.
        this.typeName = DVTStringUtil.intern(typeName);
    }
    
    
    @Override
    public void deepClean() {
    	// Errors while releasing references are logged and swallowed, so cleanup of the rest of
    	// the model goes on.
    	try {
	    	if(order!=null) order.deepClean();
	    	order = null;
	    	associatedBaseType = null;
	    	this.ownerStruct = null;
	    	super.deepClean();
    	} catch( Throwable e) {
    		DVTLogger.INSTANCE.logError(e);
    	}
    }
    
    public RfVar(RfProject rfProject, RfModule ownerModule, RfStruct struct, String fieldName,
            WrapperType declaredType, boolean setter)
    {
        super(rfProject, fieldName);
        ownerStruct = struct;
        setAssociatedType(ownerModule, declaredType);
    }

    public RfVar(RfProject rfProject, String fieldName)
    {
        super(rfProject, fieldName);
    }

	@Override
	public void setAssociatedType(RfModule module, WrapperType decl)
	{
		// A null declaration leaves the type name and typeFromName unchanged.
		if(decl==null)
			return;
		typeFromName = decl.typeFromName;
	    if(decl.baseType == 4) 
	    {
	        typeName = buildTypeName(decl.def, decl.listDepth);
	    }
	    else if(decl.baseType == 5) 
	    {
	    	typeName = buildTypeName(decl.def, decl.listDepth);
	    } 
	    else if(decl.baseType == 6) 
	    {
	    	typeName = buildTypeName(decl.def, decl.listDepth);
	    } 
	    else if(decl.baseType == 7) 
	    {
	    	typeName = buildTypeName(decl.def, decl.listDepth);
	    } 
	    else if(decl.baseType == 12) 
	    {
	    	typeName = buildTypeName(decl.def, decl.listDepth);
	    } 
	    else if(decl.baseType == 10) 
	    {
	    	// Kind 10 takes its name from baseName rather than def.
	    	typeName = buildTypeName(decl.baseName, decl.listDepth);
	    } 
	    else if(decl.baseType == 9) 
	    {
	    	// For kind 9 and any unlisted kind, a missing definition falls back to the variable's
	    	// own name as the type name.
	    	typeName = buildTypeName(decl.def == null ? this.getName() : decl.def, decl.listDepth);
	    }
	    else 
	    {
	        typeName = buildTypeName(decl.def == null ? this.getName() : decl.def, decl.listDepth);
	    }
	    typeName = DVTStringUtil.intern(typeName);
	}
	
	@Override
	public IRfScopeElement getEnclosingScope() {
		RfDefElement declaration = getDeclaration();
		if(declaration==null)
			return null;
		IRfScope scope = declaration.getEnclosingScope();
		// Climbs the scopes to the nearest method layer; a variable not inside a method has no
		// enclosing scope.
		while(scope!=null && !(scope instanceof RfMethodLayer))
			scope = scope.getEnclosingScope();
		if(!(scope instanceof RfMethodLayer)) return null;
		RfMethod method = ((RfMethodLayer)scope).getMethod();
		if(method==null) return null;
		return method;
	}

    @Override
    public boolean hasTypeFromName()
    {
        return typeFromName;
    }

    @Override
    public String getSignature()
    {
        String typeName = getSignatureTypeName();
        return "variable " + getName() + (typeName != null ? " : " + typeName : "");
    }
    
    @Override
    public String getSignatureTypeName()
    {
        String typeName = getAssociatedFullTypeName();
        // Wraps the name once per list level, e.g. depth 2 with type "int" gives "list of list of
        // int".
        for(int i = 0; i < getAssociatedTypeList(); ++i)
        {
            typeName = DVTStringUtil.concat("list of ", typeName);
        }
        
        return typeName;
    }

    /**
     * Links this variable to its type. The base implementation does nothing
     * and returns false.
     */
    @SuppressWarnings("unused")
	public boolean resolveType(boolean virtualResolution, ParserPath jumpToModule, RfProject rfProject, IRfScope scope) {
    	return false;
    }
    
	/**
	 * @see ro.evvono.edt.base.model.reflection.IRfAssociatedType#getAssociatedTypeKind()
	 */
	@Override
	public int getAssociatedTypeKind() {
		return computeTypeKind(this);
	}

	/**
	 * @see ro.evvono.edt.base.model.reflection.IRfAssociatedType#getAssociatedTypeName()
	 */
	@Override
	public String getAssociatedTypeName() {
		if(associatedBaseType!=null)
			return associatedBaseType.getName();
		return typeName;
	}
	
    /**
     * Gets the type name as it appears in the e code. This might be different
     * from the resolved type name.
     * 
     * @return the type name as it appears in the e code.
     */
    public String getTypeName()
    {
        return typeName;
    }
	
	/**
	 * @see ro.evvono.edt.base.model.reflection.IRfAssociatedType#getAssociatedTypeList()
	 */
	@Override
	public int getAssociatedTypeList() {
		return associatedTypeListDepth;
	}

	/**
	 * @see ro.evvono.edt.base.model.reflection.IRfAssociatedType#getAssociatedTypeListKey()
	 */
	@Override
	public String getAssociatedTypeListKey() {
		return key;
	}
	
	/**
	 * @see ro.evvono.edt.base.model.reflection.IRfAssociatedType#getAssociatedFullTypeName()
	 */
	@Override
	public String getAssociatedFullTypeName() {
		// A template determinant wins over the resolved base type, which wins over the declared
		// name.
		if(order!=null) return order.toString();
		if(associatedBaseType!=null)
			return associatedBaseType.getName();
		return typeName;
	}
    
	/* (non-Javadoc)
	 * @see ro.evvono.edt.base.model.reflection.RfNamedElement#checkEquals(java.lang.Object)
	 */
	@Override
	public boolean checkEquals(Object comparator) {
		if(super.checkEquals(comparator))
			return true;
		// A variable whose type comes from its name also equals a type of the same name; cover
		// items are left out of this rule.
		if(comparator instanceof RfType && this.hasTypeFromName() && !(this instanceof RfCoverItem) )
			return getName().equals( ((RfType) comparator).getName() );
		return false;
	}
	
	public void setKind(int kind)
	{}

    public void setCoverCrossItems(List<String> crossItemNames)
    {}
    
	public int getKind()
	{ return ITEM; }

	/**
	 * the type of this variable; might be a {@link RfListType}
	 */
	@Override
	public RfType getAssociatedType() {
		// Builds a list type from base type, determinant, key and depth, so callers get the full
		// declared shape.
		return RfListType.listFromType(getRfProject(), (RfType)associatedBaseType, order, key, associatedTypeListDepth);
	}
	
	@Override
	public RfType getAssociatedBaseType() {
		return (RfType)associatedBaseType;
	}
	
    public void setAssociatedType(RfType type)
    {
        // Takes a list type apart into its parts; any other type resets determinant, key and
        // depth.
        if (type instanceof RfListType)
        {
            associatedBaseType = ((RfListType) type).getAssociatedBaseType();
            order = ((RfListType) type).getAssociatedTypeDeterminant();
            key = ((RfListType) type).getAssociatedTypeListKey();
            associatedTypeListDepth = ((RfListType) type).getAssociatedTypeList();
        } 
        else
        {
            associatedBaseType = type;
            order = null;
            key = null;
            associatedTypeListDepth = 0;
        }
    }

    public void setAssociatedTypeList(int knownKeyedListDepth)
    {
        associatedTypeListDepth = knownKeyedListDepth;
    }

    public void setAssociatedTypeListKey(String knownKey)
    {
        key = knownKey;

    }

    public void setAssociatedTypeFrom(RfProject rfProject, RfNamedElement from, boolean decrementList)
    {
        if(from instanceof IRfAssociatedType)
        {
            associatedBaseType = ((IRfAssociatedType)from).getAssociatedBaseType();
            order = ((IRfAssociatedType)from).getAssociatedTypeDeterminant();
            key = ((IRfAssociatedType)from).getAssociatedTypeListKey();
            // With decrementList the copy has one list level fewer, as for an element of the
            // source list; a source of depth 0 then gives -1.
            associatedTypeListDepth = ((IRfAssociatedType)from).getAssociatedTypeList() - (decrementList ? 1 : 0);
        }
    }

    public void setAssociatedTypeFrom(RfProject rfProject, RfNamedElement from)
    {
        setAssociatedTypeFrom(rfProject, from, false);
    }

    public void setAssociatedTypeDeterminant(Determinant order)
    {
        this.order = order;
    }

    @Override
    public Determinant getAssociatedTypeDeterminant()
    {
        // The stored determinant is resolved against the base type on every read.
        return Determinant.resolveTypeParam(order, associatedBaseType);
    }
    
    @Override
    public String elementPathName()
    {
        RfDefElement declaration = getDeclaration();
        // A negative start offset means no usable position, so only the name is returned.
        if(declaration == null || declaration.getStartOffset() < 0)
        {
            return getName();
        }
        else
        {
            return getName() + "@" + declaration.getStartOffset();
        }
    }
    
    private transient int varDepth;
    @Override
    public String javaName()
    {
        // Nested action blocks get a suffix so shadowed names stay distinct, e.g. depth 2 on name
        // "x" gives "x_2".
        if(varDepth<=0) 
            return super.javaName();
        else
            return super.javaName()+"_"+varDepth;
    }
    @Override
    public int javaVarDepth() {return varDepth;}
    
    @Override
    public String javaTypeName()
    {
        // Marker returned while the type is unresolved.
        if(this.associatedBaseType==null) return "__INTERNAL_ERROR";
        String typeName = ((RfNamedElement)associatedBaseType).javaName();
        if(associatedTypeListDepth>0)
        {
            for(int i=0; i<associatedTypeListDepth; i++)
            {
                // Only the outermost level of a keyed list becomes EKeyedList; e.g. key set and
                // depth 2 over "T" gives "EList<EKeyedList<T>>".
                if(key==null || i>0) typeName = DVTStringUtil.concat("EList<",typeName,">");
                else typeName = DVTStringUtil.concat("EKeyedList<",typeName,">");
            }
            return typeName;
        }
        else
            return typeName;
    }
    
    public void setJavaVarDepth(int nestedDepth)
    {
        this.varDepth = nestedDepth;
    }
    
    private transient RfActionBlockLayer referredActionBlockLayer;
    public void setReferredSLNActionBlockLayer(RfActionBlockLayer block)
    { this.referredActionBlockLayer = block; }
    
    public RfNamedElement slnSemanticGetActionLabel(RfProject rfProject, 
	        String fieldName, LineInfo fromLine)
    {
        RfNamedElement localMapping = null;
        
        RfType _type = getAssociatedBaseType();
        
        // A local variable of the referred action block takes precedence over a label looked up on
        // the action struct.
        if(referredActionBlockLayer!=null)
             localMapping = referredActionBlockLayer.
                    getLocalVariable(fieldName, LineInfo.INFINITE, null);
        if(localMapping!=null)
            return localMapping;
        
        if(_type instanceof RfStruct && 
                ((RfStruct)_type).isSLNAction())
        {
            localMapping = ((RfStruct)_type).slnSemanticGetActionLabel( 
                    rfProject, fieldName, fromLine);
        }
        return localMapping;
    }

	public void setSlnImplicitActionLabel() {
		this.slnImplicitActionLabel = true;
	}
	
	public boolean hasSlnImplicitActionLabel() {
		return slnImplicitActionLabel;
	}

    public boolean isIterator() {return false;}

    public boolean isIndex() {return false;}
}
