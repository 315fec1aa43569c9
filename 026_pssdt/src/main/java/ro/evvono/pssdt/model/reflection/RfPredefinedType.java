/*
 * Built-in scalar or generic type that acts as its own named element and scope. Size and numeric
 * queries are answered purely by comparing the name against fixed spellings. The constructor that
 * takes a StructKind names the type after that kind and marks it as generic. The other constructor
 * leaves the kind null, so isGenericType reports false.
 */
package ro.evvono.pssdt.model.reflection;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;

/**
 * Class representing a predefined type, except named enums {@link RfPredefinedEnumType}.
 * For example : "bit", "int" etc.
 */
public class RfPredefinedType extends RfNamedElement implements IRfType, IRfScope {

	private String comment;
	/**
	 * Null for scalar types, because only the StructKind constructor assigns it.
	 */
	private StructKind structKind;

	public RfPredefinedType(String name, String comment) {
		super(name);
		this.comment = comment;
	}
	
	/**
	 * Creates a predefined generic type named after the given struct kind.
	 */
	public RfPredefinedType(StructKind kind, String comment) {
		super(kind.toString());
		this.comment = comment;
		structKind = kind;
	}
	public StructKind getStructKind() {
		return structKind;
	}
	public boolean isGenericType() {
		if (structKind != null) {
			return true;
		}
		return false;
	}
	
	@Override
	public String getComment() {
		return comment;
	}
	
	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_TYPE);
	}
	
	@Override
	public String getSignature() {
		return "type " + getName();
	}
	
	@Override
	public String getContextType() {
		return "ro.evvono.pssdt.templates.contextType.unknown";
	}
	
	@Override
	public String getSemanticErrorCodeForDuplicate() {
		//usually predefined objects can't be duplicated
		return null;
	}
	
	@Override
	public boolean isPredefined() {
		return true;
	}

	@Override
	public RfNamedElement getNamedElement_2() {
		return this;
	}

	@Override
	public int sizeof() {
		// Size in bits, known for two names only: "int" gives 32 and "bit" gives 1. Any other
		// name, including "float32", throws UnsupportedOperationException, so callers must know
		// the type first.
		if( "int".equals( getName() ) ){
			return 32;
		}else if( "bit".equals( getName() ) ){
			return 1;
		}else{
			throw new UnsupportedOperationException();
		}
	}

	@Override
	public boolean isNumericType() {
		String name = getName();
		// "int" and "bit" are numeric directly, and other names defer to isFloatType. So "float64"
		// counts as numeric, while a generic type does not.
		if( "int".equals( name ) ){
			return true;
		}
		if( "bit".equals( name ) ){
			return true;
		}
		return isFloatType();
	}
	
	@Override
	public boolean isFloatType() {
		String name = getName();
		if( "float32".equals( name ) ){
			return true;
		}
		if( "float64".equals( name ) ){
			return true;
		}
		return false;
	}
	@Override
	public void getQualifiedName(StringBuilder qName) {
		qName.append(getName());
	}

}
