package ro.evvono.edt.base.model.reflection;

import java.util.List;

import ro.evvono.dvt.model.reflection.IRfNamedElement;

/**
 * Field whose base type, inside an SLN action, comes from the enclosing component.
 */
public class RfSLNTokenField extends RfField {

	public RfSLNTokenField(RfProject pProject, RfStruct parentStruct,
			FullName pFullName) {
		super(pProject, parentStruct, pFullName);
	}

	/**
	 * For an SLN action, looks up the component field named by this field's base type name and
	 * returns the first template parameter of that field's template instance. If any step fails,
	 * the declared type is used instead.
	 */
	@Override
	public RfType getAssociatedBaseType() {
		RfStruct parentStruct = getParentStruct();
		if (parentStruct != null && parentStruct.isSLNAction()) {
			RfStruct enclosingComp = parentStruct.getSLNEnclosingComponent();
			WrapperType typeInfo = getTypeInfo();
			if (enclosingComp != null && typeInfo != null) {
				RfField compField = enclosingComp.getField(typeInfo.baseName);
				if (compField != null) {
					RfType compFieldType = compField
							.getAssociatedBaseType();
					if (compFieldType instanceof RfTemplateStructInstance) {
						RfTemplateStructInstance templStructInst = (RfTemplateStructInstance) compFieldType;
						List temps = templStructInst.getTemplateInstanceParameters();
						if (temps != null && !temps.isEmpty()) {
							IRfAssociatedType assocType = (IRfAssociatedType) temps.get(0);
							if (assocType != null) {
								IRfNamedElement assocBaseType = assocType
										.getAssociatedBaseType();
								if (assocBaseType instanceof RfType) {
									return (RfType) assocBaseType;
								}
							}
						}
					}
				}
			}
		}
		return super.getAssociatedBaseType();
	}

	/**
	 * Appends a "Token <type>." line to the inherited signature, starting from an empty string
	 * when there is none.
	 */
	@Override
	public String getSignature() {
		String sig = super.getSignature();
		if (sig == null) {
			sig = "";
		}

		RfType assocRfType = getAssociatedBaseType();
		if (assocRfType != null) {
			sig += "\nToken " + assocRfType.getName() + ".";
		}
		return sig;
	}
}
