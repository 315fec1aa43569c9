package ro.evvono.dvt.model.reflection.semantic.extension;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.constraints.XCModel;
import ro.evvono.dvt.interpreter.constraints.XCValue;
import ro.evvono.dvt.model.persistence.PersistenceBase;
import ro.evvono.dvt.model.persistence.PersistenceCancelException;
import ro.evvono.dvt.model.persistence.PersistenceInputStream;
import ro.evvono.dvt.model.persistence.PersistenceOutputStream;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Default implementation of IHidImplicit interface
 *
 */
public abstract class HidImplicit implements Serializable, IHidImplicit {

	private static final long serialVersionUID = 4L;

	/**
	 * The type of the identifier. Its value comes from the IIdentifiersTypes class
	 * or from a language extension
	 */
	protected final int type;

	/**
	 * The name of the identifier
	 */
	protected final String name;

	/**
	 * Default constructor
	 * 
	 * @param name name of this identifier
	 * @param type type of this identifier
	 */
	protected HidImplicit(String name, int type) {
		super();
		// The name is interned, so equal names share one instance.
		this.name = DVTStringUtil.intern(name);
		this.type = type;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public int getType() {
		return type;
	}

	/**
	 * Hash and equality use only type and name, so two implicits with the same name and type are
	 * interchangeable as keys.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + type;
		result = prime * result + (name == null ? 0 : name.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof HidImplicit)) {
			return false;
		}
		HidImplicit other = (HidImplicit) obj;
		if (type != other.type) {
			return false;
		}
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return HidUtils.toString(this, false, false);
	}

	@Override
	public IHidObject.HidKind getHidKind() {
		return IHidObject.HidKind.IMPLICIT;
	}

	/**
	 * Only a PersistenceOutputStream writes anything; with any other stream, serialization writes
	 * no fields for this class.
	 */
	@SuppressWarnings("nls")
	private void writeObject(ObjectOutputStream output) throws IOException {
		if (!(output instanceof PersistenceOutputStream)) {
			return;
		}
		PersistenceBase base = ((PersistenceOutputStream) output).getBase();
		if (base != null && base.isSaveCancelled()) {
			throw new PersistenceCancelException();
		}
		output.defaultWriteObject();
	}

	/**
	 * With a stream other than PersistenceInputStream nothing is read, so the final fields keep
	 * their defaults. Read hooks run before and after the fields are read, and the cancel check
	 * comes between beforeRead and the read.
	 */
	@SuppressWarnings("nls")
	private void readObject(ObjectInputStream input) throws IOException, ClassNotFoundException {
		if (!(input instanceof PersistenceInputStream)) {
			return;
		}
		PersistenceBase base = ((PersistenceInputStream) input).getBase();
		if (base != null) {
			base.getBenchmark(((PersistenceInputStream) input).getModeWrapper()).start(this);
		}
		if (base != null && base.isRestoreCancelled()) {
			throw new PersistenceCancelException();
		}
		input.defaultReadObject();
		if (base != null) {
			base.getBenchmark(((PersistenceInputStream) input).getModeWrapper()).stop(this);
		}
	}

	@Override
	public HidImplicit internalThis() {
		return this;
	}

	/**
	 * Collects the constraints of this implicit value
	 * 
	 * @param xcModel    the constraints model
	 * @param prefixName the variable name
	 * @param value      the evaluator
	 * @param bvc        the bit vector context, a default one is used if null
	 * @param guardian   the evaluation guardian
	 * @return the collected value or null
	 */
	@Override
	public XCValue collectConstraints(XCModel xcModel, XCModel.VariableName prefixName, IHidEvaluator value,
			BitVectorContext bvc, IHidEvaluationGuardian guardian) {
		try {
			// The literal "{}" gives no constraint, and "null" becomes a 32-bit constant zero.
			if ("{}".equals(name)) { //$NON-NLS-1$
				return null;
			} else if ("null".equals(name)) { //$NON-NLS-1$
				return xcModel.wrapVariable(xcModel.getCachedConstant(true, 32, BigInteger.ZERO), false, null);
			}

			// Without a context, a fresh BitVectorContext is built; the evaluation gets a copy of
			// the guardian. Any exception is logged and null is returned.
			return xcModel.wrapValue(XUtils.getScopeValue(
					ELUtils.evaluateHidObject(this, value, bvc == null ? BitVectorContext.forElement(null, false) : bvc,
							guardian.copy())),
					guardian);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	/**
	 * Implicit is constant, no timescale
	 */
	public int evaluateTimescale() {
		return 1;
	}
}
