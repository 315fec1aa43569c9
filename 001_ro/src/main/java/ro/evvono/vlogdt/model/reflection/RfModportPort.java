/*
 * Models a port listed in a modport that names a design-unit signal through a hierarchical
 * expression. getDesignUnitPort resolves that expression on demand. Data type, net-ness, net type
 * and associated type all come from the resolved field, while the direction stays the one declared
 * on this port. Clearing the expression in removeDef or deepClean makes these lookups fall back to
 * the port's own data or to null.
 */
package ro.evvono.vlogdt.model.reflection;

import it.unimi.dsi.fastutil.objects.Object2ObjectMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParametricDependency;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.utils.MaskType;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;

public class RfModportPort extends RfPort {

	private static final long serialVersionUID = 1L;

	/**
	 * Expression naming the design-unit signal; once it is null, getDesignUnitPort returns null.
	 */
	private IHidObject hierarchicalExpr;

	private HidOperator clockingSkew;

	public RfModportPort(String name, boolean isVlogOne, DataType dataType, int offset, IHidObject hierExpr, HidOperator clockingSkew) {
		super(name, isVlogOne, dataType, offset, null);
		hierarchicalExpr = hierExpr;
		this.clockingSkew = clockingSkew;
	}

	@Override
	public IHidObject getDataTypePortExpression() {
		return hierarchicalExpr;
	}

	public HidOperator getClockingSkew() {
		return this.clockingSkew;
	}

	public void setAdditional(IHidObject hierExpr, HidOperator skew) {
		hierarchicalExpr = hierExpr;
		clockingSkew = skew;
	}

	@Override
	public void removeDef(IncrementalDeltaContainer container, RfDefElement def) {
		super.removeDef(container, def);
		hierarchicalExpr = null;
	}

	@Override
	public void deepClean() {
		super.deepClean();
		hierarchicalExpr = null;
	}

	@Override
	public DataType getDataType() {
		// Each call copies the target field's data type, writes this port's raw direction onto the
		// copy and stores the copy with setDataType. For an output port naming a logic signal, the
		// result has the signal's type with direction output.
		RfField dup = getDesignUnitPort();
		if (dup != null && dup.getDataType() != null) {
			DataType md = dup.getDataType().copy();
			md.setDirection(super.getDataType().getRawDirection());
			setDataType(md);
			return md;
		}
		return super.getDataType();
	}

	@Override
	public boolean isNet() {
		// Ports inside a clocking block are never nets, whatever the target field is.
		if (getEnclosingScope() instanceof RfClockingBlock) {
			return false;
		}
		RfField vp = getDesignUnitPort();
		if (vp != null && vp.isNet()) {
			return true;
		}
		return false;
	}

	@Override
	public NetType xGetNetType() {
		if (getEnclosingScope() instanceof RfClockingBlock) {
			return NetType.NONE;
		}
		RfField dup = getDesignUnitPort();
		return dup != null ? dup.xGetNetType() : NetType.NONE;
	}

	@Override
	protected IRfNamedElement getAssociatedTypeNoLastLevelParams(RfTypesResolver resolver, ParametricDependency problemAssignment) {
		RfField vp = getDesignUnitPort();
		if (vp == null) {
			return null;
		}
		return vp.getAssociatedTypeNoLastLevelParams(resolver, problemAssignment);
	}

	@Override
	public IRfNamedElement getAssociatedType(RfTypesResolver resolver) {
		RfField vp = getDesignUnitPort();
		if (vp == null) {
			return null;
		}
		return vp.getAssociatedType(resolver);
	}

	@Override
	public RfField getDesignUnitPort() {
		Hid hid = XUtils.asHid(hierarchicalExpr);
		if (hid != null) {
			// The unresolved check and the resolution both happen under the lock of the ancestor
			// RfHid, so callers sharing that hid resolve it at most once between them.
			RfHid hidInst = (RfHid) hid.getAncestorHid();
			/*
			 * Resolution of the hid is done while holding the lock of its ancestor hid
			 */
			synchronized (hidInst) {
				IRfNamedElement refElement = hid.getElement();
				if (refElement == null) {
					// An unresolved hid is resolved with a ConfigInfo built here. Resolution
					// starts from the scope one level above this port's enclosing scope, if such a
					// scope exists.
					ConfigInfo fakeCI = new ConfigInfo(false, getRfProject(), null, true, null);
					RfDefElement def = getDeclaration();
					RfNamedElement e = getEnclosingScope();
					if (e.getEnclosingScope() != null) {
						e = e.getEnclosingScope();
					}
					hidInst.resolve(fakeCI, (Object2ObjectMap) new Object2ObjectOpenHashMap(), e, e, def != null ? def.getParserPath() : null,
							RfTypesResolver.forProject(this, fakeCI.getRfProject(LanguageKind.VLOG.NATURE_ID), 0), null, (byte) 3, false, false);
					refElement = hid.getElement();
				}
				// Only a field other than this port itself is returned, so a hid that resolves
				// back to the port yields null.
				RfField dup = null;
				if (refElement instanceof RfField) {
					RfField vp = (RfField) refElement;
					if (vp == refElement) {
						if (refElement != this) {
							dup = vp;
						}
					}
				}
				return dup;
			}
		}
		return null;
	}

	@Override
	public MaskType xGetInitMaskType() {
		// The initial mask is always Z, regardless of the target field.
		return MaskType.Z;
	}

}
