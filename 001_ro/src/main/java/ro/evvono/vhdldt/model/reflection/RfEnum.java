/*
 * Models an enumeration literal or a physical unit as a variable whose data type is named after
 * its declaring type. The parent type comes from the associated type, and both the elaboration
 * name and the signature are built from its name; the ordinal is kept as given.
 */
package ro.evvono.vhdldt.model.reflection;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.DVTImages;

public class RfEnum extends RfVariable {
	private static final long serialVersionUID = 2L;

	private int ordinal;

	/**
	 * With a null typeDecl no data type is set, and the parent type name later falls back to the
	 * empty string.
	 */
	public RfEnum(String name, int ordinal, int access, RfNamedElement typeDecl) {
		super(name, 1, access,
				null /* initExpr */, (typeDecl == null) ? null
						: new DataType(typeDecl.getName()) /* dataType */,
				null /* ranges */);
		this.ordinal = ordinal;
	}

	
	/**
	 * Re-initializes an existing object the same way the constructor does.
	 */
	public void init(String name, int ordinal, int access, RfNamedElement typeDecl) {
		init(name, 1, access,
				null /* initExpr */, (typeDecl == null) ? null
						: new DataType(typeDecl.getName()) /* dataType */,
				null /* ranges */);
		this.ordinal = ordinal;
	}
	
	
	public String getParentEnumTypeName() {
		IRfNamedElement associatedType = getAssociatedType();
		return associatedType != null ? associatedType.getName() : "";
	}
	
	@Override
   public RfNamedElement getParentEnumType(){
      IRfNamedElement associatedType = getAssociatedType();
      return associatedType instanceof RfNamedElement ? (RfNamedElement) associatedType : null;
   }

	/**
	 * Qualifies the key with the parent type name: type STATE and key IDLE give "STATE.IDLE", and
	 * with no associated type ".IDLE".
	 */
	@Override
	public String getElabName(boolean isFinal){
		return getParentEnumTypeName() + "."+this.getKey();
	}
	
	/**
	 * Does nothing, so no uses are resolved for these elements.
	 */
	@Override
	protected void resolveUses(RfProject rfProject, boolean directOri, boolean directUses,
			boolean forSearch) {
	}

	@Override
	public String getSignature() {
		switch (getFieldKind()) {
		case 4194304:
			return "enum " + getName() + " of type " + getParentEnumTypeName();
		case 8388608:
			return "unit " + getName() + " of physical type " + getParentEnumTypeName();
		// Any field kind other than the two above yields an empty signature.
		default:
			return "";
		}
	}

	@Override
	public String getContextType() {
		return"ro.evvono.vhdldt.templates.contextType.unknown";
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_ENUM_ITEM);
	}
	
	@Override
	public String getKey() {
		String name = getName();
		// names starting with ' (such as 'STABLE, 'LAST_VALUE) are returned unchanged
		if (name != null && '\'' == name.charAt(0)) {
			return name;
		}
		return super.getKey();
	}


	public int getOrdinal() {
		return ordinal;
	}

}
