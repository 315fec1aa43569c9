/*
 * Defines the real-number scalar types shortreal (32 bits), real and realtime (64 bits) as the
 * only instances, since the constructor is private. Each reports its fixed bit size and compares
 * equal only to itself. Each builds its bit-vector context from a zero value chosen by that size.
 */
package ro.evvono.vlogdt.model.reflection.predefined;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.VlogRealNumber;
import ro.evvono.dvt.utils.VlogShortrealNumber;

public class RfRealScalarType extends RfPredefinedScalarType {

	private static final long serialVersionUID = 1L;
	
	public final static RfRealScalarType SHORTREAL = new RfRealScalarType("shortreal", "The shortreal data type is a SystemVerilog data type", 32);
	public final static RfRealScalarType REAL = new RfRealScalarType("real", "The real data type is from Verilog", 64);
	public final static RfRealScalarType REALTIME = new RfRealScalarType("realtime", "Realtime data type", 64);


	private RfRealScalarType(String name, String predefinedComment, int bitSize) {
		super(name, predefinedComment);
		// Fits in a byte because only 32 and 64 are ever passed.
		this.bitSize = (byte)bitSize;
	}
	
	/**
	 * Bit size of a shortreal is 32, bit size of a real is 64.
	 */
	private final byte bitSize;
	
	@Override
	public int getBitSize() {
		return bitSize;
	}
	
	@Override
	public boolean equals(Object obj) {
		// Identity suffices because only the three constants exist; hashCode uses the name, which
		// agrees with this, since an instance always shares its own name.
		if (this == obj) {
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return getName().hashCode();
	}
	
	@Override
	public BitVectorContext getBitVectorContext(IHidEvaluator evaluator, IHidEvaluationGuardian guardian, IRfNamedElement typeContext) {
		
		// A size of 32 selects the shortreal zero and any other size the real zero, so REALTIME,
		// at 64 bits, also gets a real zero.
		return BitVectorContext.forNumberWithType(bitSize == 32 ? VlogShortrealNumber.ZERO : VlogRealNumber.ZERO, this, typeContext);
	}
}
