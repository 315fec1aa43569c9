/*
 * Base for named model types that belong to a package and act as scopes, with their module as the
 * enclosing scope. It holds the package name, which reads as "main" when unset, and the ranges
 * where the type is visible, which are cleared when a layer is added and no definitions remain.
 * The loading hooks do nothing here for subclasses to override, and removeDirty drops a type from
 * an iteration when it has no layers or its package differs from the kept struct's. The static
 * testIsA and javaName map e-level type names to Java classes and to generated class names.
 */
package ro.evvono.edt.base.model.reflection;

import java.util.Iterator;
import java.util.List;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.edt.base.model.reflection.ascomputed.base.ETester;
import ro.evvono.edt.base.model.reflection.ascomputed.base.IRfType;
import ro.evvono.edt.base.model.reflection.ascomputed.base.__etools_string;
import ro.evvono.edt.base.model.reflection.semantic.SemanticUtils;

public abstract class RfType extends RfNamedElement implements IRfScope, IRfType {

	private String packageName;
	private List<Range> visibleRanges; // saves the ranges where this type is visible

	public RfType (RfProject project, String name) {
		super (project, name);
	}

	public void setPackageName(String s) {
		packageName = s;
	}

	@Override
	public String getPackageName() {
		// A null package reads as "main", so this never returns null and matchesScope compares
		// effective names.
		return packageName == null ? "main" : packageName;
	}

	protected void initFromPackage(String packageName, int access) {
		setPackageName(packageName);
		setAccessModifier(access);
	}

	protected void initFromModule(RfModule file, String packageName, boolean unit, boolean potentialUnit, int access) {
		initFromPackage(packageName, access);
	}

	protected void initTemplateFromModule(RfModule file, List<WrapperParam> params, String packageName, boolean unit, boolean potentialUnit, int access) {
		initFromModule(file, packageName, unit, potentialUnit, access);
		// Parameters load after the package and access are set, using the type's own name as
		// parent id, with no override, no global flag and offset zero.
		loadParameters(file, params, getName(), false, false, 0);
	}

	protected void loadParameters(RfModule file, List<WrapperParam> inParameterList, String inParentId, boolean isOverride, boolean isGlobal, int nodeOffs) {
		// default implementation does nothing
	}

    protected void setAssociatedType(String structName, String paramTypePackage, boolean isReference) {
    	// default implementation does nothing
    }

    protected void addDefinition(RfModule module, String modifierBefore, boolean isOpen, boolean definitionsAdded, int access) {
    	// default implementation does nothing
    }

    protected void addDefinitionWithParams(RfModule module, List<WrapperParam> params, String programName, boolean isExport, boolean definitionsAdded, int access) {
    	// default implementation does nothing
    }

	@Override
	public IRfScope getEnclosingScope() {
		return getModule();
	}

	protected boolean isBaseLayer(RfDefElement layer) {
		return layer.getLayerKind() == 0;
	}

	/**
	 * Removes the current element through the iterator, so the caller must be iterating the
	 * collection that holds this type. Any exception is logged and the type stays in the
	 * collection.
	 */
	protected void removeDirty(RfProject project, RfStruct toKeep, Iterator<RfType> tIt) {
		try {
			if (hasNoLayers() || !matchesScope(toKeep)) {
				tIt.remove();
			}
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
	}

	/**
	 * Whether the type still belongs to the given package: the package its definition names is the one
	 * it is kept in.
	 */
	protected boolean matchesScope(RfStruct other) {
		return other != null && java.util.Objects.equals(getPackageName(), other.getPackageName());
	}

	public void setVisibleRanges(List<Range> ranges) {
		visibleRanges = ranges;
	}

	public List<Range> getVisibleRanges() {
		return visibleRanges;
	}

	@Override
	protected void onLayerAdded(RfDefElement layer) {
		super.onLayerAdded (layer);
		// Visible ranges are dropped when the type has no definitions left, not counting
		// unresolved ones.
		if (hasNoDefs(false)) {
			visibleRanges = null;
		}
	}

	@Override
	protected void onLayerRemoved(RfDefElement layer) {
		super.onLayerRemoved(layer);
	}

	@Override
	public boolean isPredefined() {
		return false;
	}

	@Override
	public __etools_string get_name() {
		return new __etools_string(getName());
	}

	@Override
	public __etools_string get_value() {
		// override in derived types to return a string representation of the value
		return null;
	}


	 @Override
	 public IRfType get_package() {
		// Looks up the package object by this type's effective package name, so an unset package
		// resolves to "main".
		return getRfProject().getPackage(getPackageName());
	 }
	 
	@Override
	public Object get_key(String attrName) {
		return this;
	}

	public Object clone_deep() throws Exception {
		return clone();
	}
	
	public Object clone_copy() throws Exception {
		return clone();
	}
	
	/**
	 * Builds a tester that matches an object against an e-level type name, with special cases
	 * checked before the plain Java type check. For example, a struct with isSequence true and
	 * isSequenceVirtual false passes for rf_sequence and rf_bfm_sequence but fails for
	 * rf_virtual_sequence.
	 */
	public static ETester<Object> testIsA(final String typeName, final Class<?> javaType) {
		return new ETester<Object>() {
			@Override
			public boolean test(Object instance) {
				if (instance instanceof RfStringType) {
					// A string is an RfScalarType in Java but not a scalar in e, so the scalar
					// kinds do not hold for it; other names fall back to the instanceof check.
					return "rf_string".equals(typeName) || (!"rf_numeric".equals(typeName)
							&& !RfScalarType.class.isAssignableFrom(javaType) && javaType.isInstance(instance));
				}
				if (instance instanceof RfStruct  && "rf_sequence".equals(typeName)) {
					return ((RfStruct) instance).isSequence();
				}
				if (instance instanceof RfStruct  && "rf_virtual_sequence".equals(typeName)) {
					if (((RfStruct) instance).isSequence() && ((RfStruct) instance).isSequenceVirtual()) {
						return true;
					}else {
						return false;
					}
				}
				if (instance instanceof RfStruct  && "rf_bfm_sequence".equals(typeName)) {
					if (((RfStruct) instance).isSequence() && !((RfStruct) instance).isSequenceVirtual()) {
						return true;
					}else {
						return false;
					}
				}
				// Numeric means a scalar that is not an enum. rf_enum below needs an enum type
				// that is also not flagged as non-enum, and any RfEnum counts as rf_enum_item.
				if (instance instanceof RfScalarType  && "rf_numeric".equals(typeName)) {
					return ((RfScalarType) instance).isJavaNotEnum();
				}

				if (instance instanceof RfScalarType  && "rf_enum".equals(typeName)) {
					if (((RfScalarType) instance).isEnumType() && !((RfScalarType) instance).isJavaNotEnum()) {
						return true;
					} else {
						return false;
					}
				}

				if (instance instanceof RfEnum && "rf_enum_item".equals(typeName)) {
					return true;
				}
				// Names without a special case fall back to a plain instanceof check against
				// javaType.
				return javaType.isInstance(instance);
			}};
	}

	@Override
	public String javaName() {
		// The names of the types that need to be substituted
		final String name = getName();
		// Built-in names map to fixed Java classes and set names map to ESet. Any other name
		// becomes __etools_ followed by the package, an underscore and the name, for example
		// __etools_main_foo for a type foo with no package set.
		if("rf_list".equals(name)) {//$NON-NLS-1$
			return "RfListType";
		}
		if("rf_numeric".equals(name)) {//$NON-NLS-1$
			return "RfScalarType";
		}
		if("rf_enum".equals(name)) {//$NON-NLS-1$
			return "RfScalarType";
		}
		if("rf_string".equals(name)) {//$NON-NLS-1$
			return "RfStringType";
		}
		if("rf_value_holder".equals(name)) {//$NON-NLS-1$
			return "RfValueHolder";
		}
		if("rf_module".equals(name)) {//$NON-NLS-1$
			return "RfModule";
		}
		if(SemanticUtils.isSetName(getRfProject(), name)) {
			return "ESet";
		}

		return DVTStringUtil.concat(new Object[]{"__etools_", getPackageName(), "_", name});
	}
	
}
