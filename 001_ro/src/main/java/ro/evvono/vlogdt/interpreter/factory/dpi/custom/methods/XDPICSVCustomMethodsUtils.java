package ro.evvono.vlogdt.interpreter.factory.dpi.custom.methods;

import java.util.List;

import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XThread;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.interpreter.sim.XSimRegion;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownEvaluationException;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.VlogBitVector;

/**
 * Utility methods needed by DPI-C commands.
 *
 */
public interface XDPICSVCustomMethodsUtils {
	
	/**
	 * 
	 * Walks all but the last of the provided indexes and returns the array 
	 * that holds the indexed element or null on any error.
	 * 
	 * @param indexes
	 * 		Multi-dimensional indexes
	 * @param holder
	 * 		Outermost array holder 
	 * @return
	 * 		Array holding the element at the last index or null if 
	 * 		indexes are incorrect
	 * 
	 * */
	static XArrayValueHolder walkArrayIndexes(List<Integer> indexes, XArrayValueHolder holder) {
		// Counts the dimensions walked so far, used only in error messages.
		int lvl = 0;

		// Stops before the last index: the caller reads the last index itself from the returned
		// array. With indexes [2, 5, 1], only 2 and 5 are walked. With one index or none, the loop
		// does nothing and the given holder comes back unchanged.
		for (int indIt = 0; indIt < indexes.size() - 1; indIt++) {
			try {
				Integer lvlIndex = indexes.get(indIt);
				IELParamValue hasBeenFound = holder.getItem(lvlIndex.intValue());
				// A walked element that is not itself an array means there are more indexes than
				// dimensions, so the walk fails.
				if (hasBeenFound instanceof XArrayValueHolder) {
					holder = (XArrayValueHolder) hasBeenFound;
					lvl++;
					continue;
				}
				holder.getFactory().report("DPI-C error while accessing dimension " + lvl + " with index " + lvlIndex);
				return null;
			} catch (Exception e) {
				holder.getFactory().report("DPI-C error while accessing dimension " + lvl + " with index ");
				DVTLogger.INSTANCE.logError(e);
				return null;
			}
		}
		return holder;
	}

	/**
	 * Returns the index of the thread executing the code, if any, or -1 if 
	 * there is no factory or no current thread.
	 * 
	 * @param factory
	 * 		The value holder factory
	 * 
	 * @return Index of the current thread or -1.
	 */
	static int getThreadIndex(XValueHolderFactory factory) {
		// Returns -1 instead of failing, so the method can be called when no factory or thread is
		// present.
		if (factory==null){
			return -1;
		}
		XThread thread = factory.getActiveThread();
		if (thread == null){
			return -1;
		}
		return thread.getThreadNumber();
	}

	/**
	 * Converts a C callback region identifier to a DVT specific 
	 * region kind.
	 *
	 * @param cvals
	 * 		VPI defined C region identifier
	 * 
	 * @return 
	 * 		DVT specific region kind or null for unknown regions
	 */
	static XSimRegion.XRegionKind toRegionKind(int cvals) {
		// Several C identifiers can map to one region kind. Any identifier not listed gives null,
		// and callers must handle that.
		switch (cvals) {
		case 5:
		case 8:
		case 9:
			return XSimRegion.XRegionKind.PreActive;

		case 30:
			return XSimRegion.XRegionKind.PreNBA;

		case 6:
			return XSimRegion.XRegionKind.PostNBA;

		case 7:
			return XSimRegion.XRegionKind.Postponed;

		case 31:
			return XSimRegion.XRegionKind.PrePostponed;

		default:
			return null;
		}
	}

	/**
	 * Returns the internal number for a vpiScalarVal value or throws 
	 * an evaluation exception.
	 * 
	 * @param scalar
	 * 		The scalar value, supported only 0/1/Z/X.
	 * 
	 * @return DVTNumbers representation.
	 * 
	 * @throws UnknownEvaluationException 
	 * 		For unsupported numbers.
	 */
	static DVTNumber scalarToNumber(int scalar) {
		// The codes 0/1/2/3 stand for 0/1/Z/X. The four methods below must keep this same mapping
		// so that converting a value there and back gives the value again.
		if (scalar == 0) {
			return VlogBitVector.ZERO_32;
		} else if (scalar == 1) {
			return VlogBitVector.ONE_32;
		} else if (scalar == 2) {
			return VlogBitVector.Z_BIT;
		} else if (scalar == 3) {
			return VlogBitVector.X_BIT;
		} else {
			// The anonymous subclass ({}) is needed to create this exception type here.
			throw new UnknownEvaluationException("Fail to convert vpiScalarVal to internal number. Unsupported vpiScalarVal '"
					+ scalar + "' supported only 0/1/2/3 equivalent to 0/1/Z/X.") {};
		}
	}

	/**
	 * Returns the implicit string representation of the provided vpiScalarVal number.
	 * 
	 * @param scalar
	 * 		The scalar value, supported only 0/1/Z/X.
	 * 
	 * @return representation.
	 * 
	 * @throws UnknownEvaluationException
	 * 		For unsupported numbers.
	 */
	static String scalarToImplicitString(int scalar) {
		if (scalar == 0) {
			return "0";
		} else if (scalar == 1) {
			return "1";
		} else if (scalar == 2) {
			// Z and X get a leading quote, while 0 and 1 are plain digits.
			return "'Z";
		} else if (scalar == 3) {
			return "'X";
		} else {
			throw new UnknownEvaluationException(
					"Fail to convert vpiScalarVal to implicit number. Unsupported vpiScalarVal '"
					+ scalar + "' supported only 0/1/2/3 equivalent to 0/1/Z/X.") {};
		}
	}

	/**
	 * Returns an vpiScalarVal appropriated value or throws 
	 * an evaluation exception.
	 * 
	 * @param number
	 * 		The number, supported only 0/1/Z/X.
	 * 
	 * @return vpiScalarVal representation.
	 * 
	 * @throws UnknownEvaluationException
	 * 		For unsupported number.
	 */
	static int numberToScalar(DVTNumber number) {
		// Compared by value with areEqual, not by reference. A number that is none of the four
		// constants throws.
		if (DVTNumber.valueEquals(number, VlogBitVector.ZERO_32)) {
			return 0;
		} else if (DVTNumber.valueEquals(number, VlogBitVector.ONE_32)) {
			return 1;
		} else if (DVTNumber.valueEquals(number, VlogBitVector.Z_BIT)) {
			return 2;
		} else if (DVTNumber.valueEquals(number, VlogBitVector.X_BIT)) {
			return 3;
		} else {
			throw new UnknownEvaluationException("Fail to convert internal number to vpiScalarVal. Unsupported vpiScalarVal '"
					+ number + "' supported only 0/1/2/3 equivalent to 0/1/Z/X.") {};
		}
	}
}
