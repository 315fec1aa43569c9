/*
 * Resolves a token field's base type. When the owning struct is an action, the enclosing
 * component's field with the same type base name must resolve to a template struct instance, and
 * that instance's first template parameter supplies the type. Otherwise the inherited lookup is
 * used. The signature gains a trailing token line.
 */
package ro.evvono.edt.base.model.reflection;

import java.util.List;

import ro.evvono.dvt.model.reflection.IRfNamedElement;

public class RfSLNTokenField extends RfField {

	public RfSLNTokenField(RfProject proj, RfStruct parent, FullName typeName) {
		super(proj, parent, typeName);
	}
	
	@Override
	public RfType getAssociatedBaseType() {
		RfStruct parent = getParentStruct();
		// A missing link at any step (no component, no type info, no matching field, not a
		// template instance, empty parameter list, or a non-RfType result) falls back to super's
		// lookup.
		if (parent != null && parent.isSLNAction()) {
			// inside an action, use the first template parameter of the
			// enclosing component's field with the same type name
			RfStruct enclosingComp = parent.getSLNEnclosingComponent();
			WrapperType ftype = getTypeInfo();
			if (enclosingComp != null && ftype != null) {
				RfField componentField = enclosingComp.getField(ftype.baseName);
				
				if (componentField != null) {
					Object fieldType = componentField.getAssociatedBaseType();
					if (fieldType instanceof RfTemplateStructInstance) {
						RfTemplateStructInstance tsi = (RfTemplateStructInstance) fieldType;
						List<?> tps = tsi.getTemplateInstanceParameters();
						if (tps != null && !tps.isEmpty()) {
							IRfAssociatedType at = (IRfAssociatedType) tps.get(0);
							
							if (at != null) {
								IRfNamedElement st = at.getAssociatedBaseType();
								if (st instanceof RfType) {
									return (RfType) st;
								}
							}
						}
					}
				}
			}
		}
		
		return super.getAssociatedBaseType();
	}
	
	@Override
	public String getSignature() {
		// Example: super signature "int t" with resolved type T gives "int t\nToken T."; a null
		// super signature starts from an empty string.
		String signature = super.getSignature();
		
		if (signature == null) {
			signature = "";
		}
		
		RfType at = getAssociatedBaseType();
		if (at != null) {
			signature+= "\nToken " + at.getName() + ".";	
		}

		
		return signature;
	}
	
	

}
