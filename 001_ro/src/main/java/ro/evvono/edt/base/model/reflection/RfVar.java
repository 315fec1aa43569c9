/*
 * Models a declared variable, with its type kept in two forms. One is a declared type name taken
 * from a WrapperType at construction. The other is a resolved base type, template determinant,
 * list key and list depth, set later through the setAssociatedType overloads or copied from
 * another element. Signature, full-name and Java-name builders prefer the resolved data when
 * present and fall back to the declared name. Two nested subclasses mark index and iterator
 * variables only by overriding isIndex and isIterator.
 */
package ro.evvono.edt.base.model.reflection;

import java.util.List;

import antlr.collections.AST;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;

public class RfVar extends RfNamedElement implements IRfAssociatedType {
	/**
	 * These kind constants are public, but getKind here always returns ITEM, and setKind and
	 * setCoverCrossItems store nothing.
	 */
	public static final int ITEM = 0;

	public static final int CROSS  = 1;
	public static final int TRANSITION  = 2;


	/**
	 * This flag only ever changes from false to true, through setSlnImplicitActionLabel.
	 */
	private boolean slnImplicitActionLabel;

	private String typeName;
	private boolean typeFromName;

	protected RfStruct parentStruct;

	/**
	 * This resolved base type has no list levels. It is cast to RfType and to RfNamedElement when
	 * read, so it is expected to be both.
	 */
	private transient IRfNamedElement baseType;

	private transient Determinant determinant;


	/**
	 * listKey names the keyed level. javaTypeName applies it only to the first wrap it builds.
	 */
	private transient String listKey;
	/**
	 * listDepth counts list levels. The full constructor sets it from the type holder, and it is
	 * changed later only by the setAssociatedType, setAssociatedTypeList and setAssociatedTypeFrom
	 * methods.
	 */
	private transient int listDepth;

	/**
	 * varDepth is only a suffix for javaName; values of zero or below add no suffix.
	 */
	private transient int varDepth;

	/** The list expression whose items the variable stands for (for each, list pseudo-methods), typed after the build; else null. */
	private transient AST itemOf;

	/**
	 * This action block layer is searched first by slnSemanticGetActionLabel.
	 */
	private transient RfActionBlockLayer slnActionBlockLayer;

	/**
	 * RfIndexVar only answers true to isIndex; RfIteratorVar does the same for isIterator.
	 */
	public static class RfIndexVar extends RfVar {
		public RfIndexVar(RfProject enclosingRfProject, String name) {
			super(enclosingRfProject, name);
		}

		public RfIndexVar(RfProject enclosingRfProject, RfModule enclosingModule, RfStruct parentStruct, String name, WrapperType typeHolder, boolean useCurrentProjectForBuiltInTypeMatching) {
			super(enclosingRfProject, enclosingModule, parentStruct, name, typeHolder, useCurrentProjectForBuiltInTypeMatching);
		}

		public boolean isIndex() {
			return true;
		}
	}

	public static class RfIteratorVar extends RfVar {
		public RfIteratorVar(RfProject enclosingRfProject, String name) {
			super(enclosingRfProject, name);
		}

		public RfIteratorVar(RfProject enclosingRfProject, RfModule enclosingModule, RfStruct parentStruct, String name, WrapperType typeHolder, boolean useCurrentProjectForBuiltInTypeMatching) {
			super(enclosingRfProject, enclosingModule, parentStruct, name, typeHolder, useCurrentProjectForBuiltInTypeMatching);			
		}

		public boolean isIterator() {
			return true;
		}
	}


	/**
	 * The declared type name is interned here just as in setAssociatedType, so equal names share
	 * one string instance.
	 */
	public RfVar(RfProject enclosingRfProject, String name, String typeName) {
		super(enclosingRfProject, name);
		this.typeName = DVTStringUtil.intern(typeName);
	}

	@Override
	public void deepClean() {
		try {
			if (determinant != null) {
				determinant.deepClean();
			}
			determinant = null;
			baseType = null;
			parentStruct = null;
			super.deepClean();
		} catch (Throwable e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	public RfVar(RfProject enclosingRfProject, RfModule enclosingModule, RfStruct parentStruct, String name, WrapperType typeHolder,
			boolean useCurrentProjectForBuiltInTypeMatching) {
		super(enclosingRfProject, name);
		this.parentStruct = parentStruct;
		// List depth is taken here because setAssociatedType(RfModule, WrapperType) never updates
		// it, so calling that method later keeps the earlier depth.
		listDepth = typeHolder == null ? 0 : typeHolder.listDepth;
		setAssociatedType(enclosingModule, typeHolder);
	}

	public RfVar(RfProject enclosingRfProject, String name) {
		super(enclosingRfProject, name);
	}

	public void setAssociatedType(RfModule enclosingModule, WrapperType typeHolder) {

		// A null holder leaves every field as it was.
		if (typeHolder == null) return;

		typeFromName = typeHolder.typeFromName;
		// itemOf is reset to null whenever the holder does not request an item, so a second call
		// can clear it.
		itemOf = typeHolder.getItem ? typeHolder.typeAST : null;

		// Every kind stores the declared or base name without its list prefixes (getSignatureTypeName
		// adds one per level of the depth the constructor keeps), and the result is interned.
		if(typeHolder.baseType == 4) {
			typeName = stripPrefix(typeHolder.def, typeHolder.listDepth);
		} else if(typeHolder.baseType == 5) {
			typeName = stripPrefix(typeHolder.def, typeHolder.listDepth);
		} else if(typeHolder.baseType == 6) {
			typeName = stripPrefix(typeHolder.def, typeHolder.listDepth);
		} else if(typeHolder.baseType == 7) {
			typeName = stripPrefix(typeHolder.def, typeHolder.listDepth);
		} else if(typeHolder.baseType == 12) {
			typeName =   stripPrefix(typeHolder.def, typeHolder.listDepth);
		} else if(typeHolder.baseType == 10) {
			typeName =  stripPrefix(typeHolder.baseName, typeHolder.listDepth);
		} else if(typeHolder.baseType == 9){
			typeName =  stripPrefix((typeHolder.def == null? getName() : typeHolder.def), typeHolder.listDepth);
		} else {
			typeName =  stripPrefix((typeHolder.def == null? getName() : typeHolder.def), typeHolder.listDepth);
		}
		typeName = DVTStringUtil.intern(typeName);
	}

	@Override
	public IRfScopeElement getEnclosingScope() {
		RfDefElement parentDefElement = getDeclaration();
		IRfScope enclosingScope =null;

		if (parentDefElement == null) return null;

		enclosingScope = parentDefElement.getEnclosingScope();
		while (enclosingScope != null && !(enclosingScope instanceof RfMethodLayer)) {
			enclosingScope = enclosingScope.getEnclosingScope();
		}

		if (enclosingScope instanceof RfMethodLayer) {
			RfMethod rfMethod = ((RfMethodLayer)enclosingScope).getMethod();
			if (rfMethod == null) return null;
			return rfMethod;
		} else {
			return null;
		}
	}

	public boolean hasTypeFromName() {
		return typeFromName;
	}

	public AST getItemOf() {
		return itemOf;
	}

	@Override
	public String getSignature() {
		// For example, full name int with list depth 2 gives "variable x : list of list of int".
		// With no type name, only "variable x" is produced.
		String typeName = getSignatureTypeName();
		
		return new StringBuilder("variable ").append(getName()).append((typeName== null? "" : new StringBuilder(" : ").append(typeName).toString())).toString();
	}

	public String getSignatureTypeName(){
		String typeName = getAssociatedFullTypeName();
		// One "list of " prefix is added per level, wrapping from the inside out, so depth 0
		// returns the full name unchanged.
		for (int i = 0; i < getAssociatedTypeList(); i++) {
			typeName = DVTStringUtil.concat(new Object[]{"list of ", typeName});
		}
		return typeName;
	}

	public boolean resolveType(boolean isReferenceResolution, ParserPath parserPath, RfProject sourceProject, IRfScope scope) {
		return false;
	}

	@Override
	public int getAssociatedTypeKind() {
		return associatedKind( this );
	}

	@Override
	public String getAssociatedTypeName() {
		if (baseType != null) {
			return baseType.getName();
		}
		return typeName;
	}

	public String getTypeName() {
		return typeName;
	}

	@Override
	public int getAssociatedTypeList() {
		return listDepth;
	}

	public String getAssociatedTypeListKey() {
		return listKey;
	}

	@Override
	public String getAssociatedFullTypeName() {
		// Precedence is the determinant's text, then the resolved base type's name, then the
		// declared name.
		if (determinant != null) {
			return determinant.toString();
		}

		if (baseType != null) {
			return baseType.getName();
		}

		return typeName;
	}

	@Override
	public boolean checkEquals(Object obj) {
		if (super.checkEquals(obj)) {
			return true;
		}
		if ( !(obj instanceof RfType) || !hasTypeFromName() || (this instanceof RfCoverItem)) {
			return false;
		}
		
		return this.getName().equals(((RfType)obj).getName());
	}

	public void setKind(int kind) {
	}

	public void setCoverCrossItems(List<String> coverCrossItems) {
	}

	public int getKind() {
		return ITEM;
	}	

	@Override
	public RfType getAssociatedType() {
		// The stored parts are rebuilt into one type, so this pairs with
		// setAssociatedType(RfType), which splits a list type back into the same parts.
		return RfListType.listFromType(getRfProject(), (RfType)baseType, determinant, listKey, listDepth);
	}

	@Override
	public RfType getAssociatedBaseType() {
		return (RfType)baseType;
	}
	public void setAssociatedType(RfType type) {
		// A list type is unpacked into its base, determinant, key and depth. Any other type
		// becomes the base, and the determinant, key and depth are reset so old list data does not
		// remain.
		if (type instanceof RfListType) {
			baseType = ((RfListType)type).getAssociatedBaseType();
			determinant = ((RfListType)type).getAssociatedTypeDeterminant();
			listKey = ((RfListType)type).getAssociatedTypeListKey();
			listDepth = ((RfListType)type).getAssociatedTypeList();
		} else {
			baseType = type;
			determinant = null;
			listKey = null;
			listDepth = 0;
		}
	}

	public void setAssociatedTypeList(int typeListSize) {
		listDepth = typeListSize;
	}

	public void setAssociatedTypeListKey(String listKey) {
		this.listKey = listKey;
	}

	/** set the associated type exactly like the sourceElement associated type */
	public void setAssociatedTypeFrom(RfProject currentProject, RfNamedElement sourceElement, boolean internal) {
		// Only IRfAssociatedType sources are copied; any other source leaves this variable
		// unchanged.
		if (sourceElement instanceof IRfAssociatedType) {
			baseType = ((IRfAssociatedType)sourceElement).getAssociatedBaseType();
			determinant = ((IRfAssociatedType)sourceElement).getAssociatedTypeDeterminant();
			listKey = ((IRfAssociatedType)sourceElement).getAssociatedTypeListKey();
			// With internal set, one list level is dropped. For example, a source of depth 2 gives
			// an element of depth 1; a source of depth 0 would give -1.
			listDepth = ((IRfAssociatedType)sourceElement).getAssociatedTypeList() - (internal?1:0);
		}
	}
	/** set the associated type exactly like the sourceElement associated type */
	public void setAssociatedTypeFrom(RfProject currentProject, RfNamedElement sourceElement) {
		setAssociatedTypeFrom(currentProject, sourceElement, false);
	}


	public void setAssociatedTypeDeterminant(Determinant determinant) {
		this.determinant = determinant;
	}

	@Override
	public Determinant getAssociatedTypeDeterminant() {
		// The stored determinant and the base type are handed to Determinant.resolveTypeParam
		// rather than returned directly.
		return Determinant.resolveTypeParam(determinant, baseType);
	}

	@Override
	public String elementPathName() {
		RfDefElement declaration = getDeclaration();
		// A declaration at offset 120 gives "x@120", so same-named variables from different
		// declarations get distinct path names. A missing declaration or a negative offset gives
		// the bare name.
		if (declaration != null && declaration.getStartOffset() >= 0) {
			return new StringBuilder(String.valueOf(getName())).append("@").append(declaration.getStartOffset()).toString();
		} else {
			return getName();
		}
	}

	@Override
	public String javaName() {
		// For example, inherited Java name x with depth 2 gives "x_2".
		if (varDepth <= 0) return super.javaName();
		return new StringBuilder(String.valueOf(super.javaName())).append("_").append(varDepth).toString();
	}

	public int javaVarDepth() {
		return varDepth;
	}

	public String javaTypeName() {
		// With no resolved base type, the fixed marker string is returned instead of a type name.
		if (baseType == null) return "__INTERNAL_ERROR";

		String name = ((RfNamedElement)baseType).javaName();

		if (listDepth > 0) {
			// The first pass builds the innermost wrapper. With base T, key id and depth 2, i = 0
			// gives "EKeyedList<T>" and i = 1 gives "EList<EKeyedList<T>>".
			for(int i = 0; i < listDepth; i++) {
				if (listKey != null && i == 0) {
					name = DVTStringUtil.concat(new Object[]{"EKeyedList<", name, ">"});
				} else {
					name = DVTStringUtil.concat(new Object[]{"EList<", name, ">"});
				}
			}

			return name;
		} else {
			return name;
		}
	}

	public void setJavaVarDepth(final int varDepth) {
		this.varDepth = varDepth;
	}

	//SLN effective

	public void setReferredSLNActionBlockLayer(RfActionBlockLayer slnActionBlockLayer) {
		this.slnActionBlockLayer = slnActionBlockLayer;
	}

	public RfNamedElement slnSemanticGetActionLabel(RfProject sourceProject, String label, LineInfo callPoint) {
		RfNamedElement result = null;
		RfType actionType = getAssociatedBaseType();

		// Labels local to the referred action block are looked up first.
		if (this.slnActionBlockLayer != null) {
			result = this.slnActionBlockLayer.getLocalVariable(label, LineInfo.INFINITE,  null);
		}

		// The action type's own label lookup is used only when no local label was found and the
		// base type is an SLN action struct. Otherwise the result stays null.
		if (result == null && (actionType instanceof RfStruct) && ((RfStruct)actionType).isSLNAction()) {
			result = ((RfStruct)actionType).slnSemanticGetActionLabel(sourceProject, label, callPoint);
		}

		return result;
	}

	public void setSlnImplicitActionLabel() {
		this.slnImplicitActionLabel = true;
	}

	public boolean hasSlnImplicitActionLabel() {
		return this.slnImplicitActionLabel;
	}


	/**
	 * These defaults return false and are overridden to return true by RfIteratorVar and
	 * RfIndexVar.
	 */
	public boolean isIterator() {
		return false;
	}

	public boolean isIndex() {
		return false;
	}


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

    
    private transient RfActionBlockLayer referredActionBlockLayer;

}
