/*
 * Declares the elaboration hooks of a design element. Every method has a default, and all but the
 * two specialization helpers do nothing or return null or false, so implementations override only
 * what they use. Those two helpers share a caller-supplied concurrent map keyed by this design,
 * whose inner map stores each wrapper as its own value so that an equal wrapper can be looked up
 * and merged into.
 */
package ro.evvono.dvt.elaboration.model;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.core.ELSpecializationWrapper;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorWrapper;

public interface IELDesign extends IRfNamedElement {

	/**
	 * Flags are separate bits (1 and 2), so both can be held in one byte.
	 */
	public static final byte ELABORATION_FLAG_1 = (byte) (1 << 0);

	public static final byte ELABORATION_FLAG_2 = (byte) (1 << 1);

	/**
	 * Resolves the hids of this design during elaboration
	 */
	public default void resolveHidsFromElaboration(ELWidthCheckContext ctx, boolean refillHids, boolean reportErrors,
			byte elaborationFlag) throws BuildCancelException {
	}

	/**
	 * Resolves the elaboration-specific operators of this design
	 */
	public default void resolveOperatorsFromElaboration(boolean initializePaths, boolean reportErrors,
			ELWidthCheckContext ctx, boolean checkWidth, byte elaborationFlag) throws BuildCancelException {
	}

	/**
	 * Elaborates the block parameters
	 */
	public default List<IRfInstanceElement> elaborateBlockParameters(ELParamValues ctx, ElementPath parent,
			ELManager elaborator) {
		return null;
	}

	/**
	 * Collect defparams
	 */
	public default List<HidOperatorWrapper> collectDefparams(boolean collectAllNested,
			ConcurrentHashMap<IRfNamedElement, List<HidOperatorWrapper>> preElaborationMap) {
		return null;
	}

	/**
	 * Cleans the information collected during elaboration
	 */
	public default void cleanElaborationInfo() {
	}

	public default void setElaborationFlag(byte flag) {
	}

	public default boolean hasElaborationFlag(byte flag) {
		return false;
	}

	public default boolean hasDefparams() {
		return false;
	}

	public default void setHasDefparams() {
	}

	public default ELSpecializationWrapper getSpecialization(ELSpecializationWrapper elSpWrapper,
			ConcurrentHashMap<IRfNamedElement, ConcurrentHashMap<ELSpecializationWrapper, ELSpecializationWrapper>> specializations) {
		// Returns null either when this design has no inner map yet or when no equal wrapper is
		// registered in it.
		ConcurrentHashMap<ELSpecializationWrapper, ELSpecializationWrapper> elSpTypeVensores = specializations.get(this);
		return elSpTypeVensores != null ? elSpTypeVensores.get(elSpWrapper) : null;
	}

	public default ELSpecializationWrapper putIfAbsentSpecialization(ELSpecializationWrapper elSpWrapper,
			ConcurrentHashMap<IRfNamedElement, ConcurrentHashMap<ELSpecializationWrapper, ELSpecializationWrapper>> specializations) {
		// computeIfAbsent creates the inner map atomically; putIfAbsent returns null if
		// elSpWrapper was stored, otherwise the equal wrapper already present.
		ELSpecializationWrapper present = specializations
				.computeIfAbsent(this, tr -> new ConcurrentHashMap<>())
				.putIfAbsent(elSpWrapper, elSpWrapper);
		// The existing wrapper is kept and gains the new wrapper's hierarchy paths, so a null
		// result means the caller's wrapper is now the stored one.
		if (present != null) {
			present.addPaths(elSpWrapper.hierarchyPaths);
		}
		return present;
	}
}
