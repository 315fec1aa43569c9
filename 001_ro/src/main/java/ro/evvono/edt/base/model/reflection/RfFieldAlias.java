/*
 * Presents an existing field under another name. The constructor gives the alias the aliased
 * field's parent struct and a full name made of the alias name and the field's determinant. Almost
 * every query, including type, layers, declarations, module, line, access and signature, is
 * forwarded to that field, so the alias shares the field's definitions rather than having its own.
 */
package ro.evvono.edt.base.model.reflection;

import java.util.List;

import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.startup.core.DVTLogger;

public class RfFieldAlias extends RfField {

	/**
	 * The field this alias stands for; it is set in the constructor and cleared only by deepClean.
	 */
	private RfField aliasedField;

	public RfFieldAlias(RfProject project, RfField field, String aliasName) {
		super(project, field.getParentStruct(), new FullName(aliasName,
				field.getFullName().getDeterminant()));
		aliasedField = field;
	}

	@Override
	public void deepClean() {
		// Any Throwable raised during cleanup is logged, not thrown. After this the forwarding
		// methods have no field to forward to and must not be called.
		try {
			aliasedField = null;
			super.deepClean();
		} catch (Throwable t) {
			DVTLogger.INSTANCE.logError(t);
		}
	}

	public RfField getField() {
		return aliasedField;
	}

	@Override
	public WrapperType getTypeInfo() {
		return aliasedField.getTypeInfo();
	}

	@Override
	public String getSignature() {
		// The signature is the aliased field's own, so it does not contain the alias name.
		return aliasedField.getSignature();
	}

	@Override
	public List<RfDefElement> getLayers() {
		// The layer list is returned as the aliased field gives it, so the alias and the field
		// report the same definitions.
		return aliasedField.getLayers();
	}

	@Override
	public boolean hasNoDefs(boolean includeExtends) {
		return aliasedField.hasNoDefs(includeExtends);
	}

	@Override
	public boolean hasNoLayers() {
		return aliasedField.hasNoLayers();
	}

	@Override
	public RfDefElement getFirstLayer() {
		return aliasedField.getFirstLayer();
	}

	@Override
	public IRfScopeElement getEnclosingScope() {
		return aliasedField.getEnclosingScope();
	}

	@Override
	public RfModule getModule() {
		return aliasedField.getModule();
	}

	@Override
	public int getLine() {
		return aliasedField.getLine();
	}

	@Override
	public String getPackageName() {
		return aliasedField.getPackageName();
	}

	@Override
	public RfStruct getParentStruct() {
		// The parent struct is read from the aliased field at each call, not from the value passed
		// to the superclass.
		return aliasedField.getParentStruct();
	}

	@Override
	public RfType getAssociatedBaseType() {
		return aliasedField.getAssociatedBaseType();
	}

	@Override
	public String getAssociatedFullTypeName() {
		return aliasedField.getAssociatedFullTypeName();
	}

	@Override
	public int getAccessModifier() {
		return aliasedField.getAccessModifier();
	}

	@Override
	public RfType getAssociatedType() {
		return aliasedField.getAssociatedType();
	}

	@Override
	public Determinant getAssociatedTypeDeterminant() {
		return aliasedField.getAssociatedTypeDeterminant();
	}

	@Override
	public List<RfEnum> getAssociatedTypeEnums() {
		return aliasedField.getAssociatedTypeEnums();
	}

	@Override
	public int getAssociatedTypeKind() {
		return aliasedField.getAssociatedTypeKind();
	}

	@Override
	public int getAssociatedTypeList() {
		return aliasedField.getAssociatedTypeList();
	}

	@Override
	public String getAssociatedTypeListKey() {
		return aliasedField.getAssociatedTypeListKey();
	}

	@Override
	public String getAssociatedTypeName() {
		return aliasedField.getAssociatedTypeName();
	}

	@Override
	public RfDefElement getDeclaration() {
		return aliasedField.getDeclaration();
	}

	@Override
	public List<RfDefElement> getDeclarations() {
		return aliasedField.getDeclarations();
	}

	@Override
	public RfDefElement getDeclaration(boolean isFlat) {
		return aliasedField.getDeclaration(isFlat);
	}

	@Override
	public String getDefStructLayerName() {
		return aliasedField.getDefStructLayerName();
	}

	@Override
	public String javaTypeName() {
		return aliasedField.javaTypeName();
	}

	@Override
	public RfType get_type() {
		return aliasedField.get_type();
	}

}
