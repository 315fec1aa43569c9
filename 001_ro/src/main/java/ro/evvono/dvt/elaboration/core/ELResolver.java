/*
 * Resolves the parameters of elaborated design instances into constant values and derives each
 * instance's specialization, in one of two modes. In graph mode, resolve walks the hierarchy once
 * to build an ELGraph whose edges come from instantiations and defparam dependencies. Graph
 * traversal then runs a second-pass handler, which computes values and specializations, and a
 * third-pass handler, which expands binds, arrays of instances and generate blocks. In one-pass
 * mode, resolveOnePass runs all steps per instance and recurses directly. Both modes fill values
 * through applyAllParamSources in a fixed priority, and share state only through ELManager.
 */
package ro.evvono.dvt.elaboration.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Function;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.ElaborationDebugZone;
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELConstants.EvalExceptionZone;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELManager.ElaboratedTargetPathWithOrigin;
import ro.evvono.dvt.elaboration.core.ELManager.PreElaboratedBindInstance;
import ro.evvono.dvt.elaboration.model.ELBindElementPath;
import ro.evvono.dvt.elaboration.model.ELBindElementPath.ELBindElementPathKind;
import ro.evvono.dvt.elaboration.model.ELDimension;
import ro.evvono.dvt.elaboration.model.ELInstanceInContext;
import ro.evvono.dvt.elaboration.model.ELLiblist;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.ELParamValues.BuildConfigParamKeyValueLocationTuple;
import ro.evvono.dvt.elaboration.model.ELParamValues.ParamKeyValueLocationTuple;
import ro.evvono.dvt.elaboration.model.ELParamValues.ParamValueNumber;
import ro.evvono.dvt.elaboration.model.ELParamValues.ParamValueType;
import ro.evvono.dvt.elaboration.model.ELParamValuesHidEvaluator;
import ro.evvono.dvt.elaboration.model.ELWidthCheckContext;
import ro.evvono.dvt.elaboration.model.IELDesign;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.ArrayOfInstancesBlockElement;
import ro.evvono.dvt.model.reflection.BaseConfigInfo;
import ro.evvono.dvt.model.reflection.DVTImplicitConfiguration;
import ro.evvono.dvt.model.reflection.DummyInstance;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.ErrorDesignElement;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfConfiguration;
import ro.evvono.dvt.model.reflection.IRfConfigurationRule;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfEntityComplement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement.ElementKind;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;
import ro.evvono.dvt.model.reflection.IRfTypeElement;
import ro.evvono.dvt.model.reflection.IRfVhdlTypeElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorWrapper;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataAbstract;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataAbstracts;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataUtils;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.model.reflection.util.GenericValueUtils;
import ro.evvono.dvt.model.reflection.util.HidOperatorVisitorWithPaths;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.OptimizedIdentityHashSet;
import ro.evvono.dvt.utils.VhdlFunction;

/**
 * Resolves the parameters of the elaborated instances into constant parameter
 * values. This class is a Singleton.
 */
public enum ELResolver {

	/**
	 * The only constant. The two entry points, resolve and resolveOnePass, are package-private
	 * instance methods called on it; everything else is static and gets all shared state from the
	 * ELManager argument.
	 */
	INSTANCE;

	/**
	 * Resolves all parameters using the graph based (three-pass) elaboration.
	 *
	 * @param topLevels
	 *            a list of top level instances to elaborate
	 * @param manager
	 *            Elaboration Manager
	 */
	void resolve(final Collection<ELInstanceInContext> topLevels, final ELManager manager) {

		// Every throwable is absorbed here and turned into manager state. A build cancel marks the
		// state aborted; an elaboration cancel, any other exception or any Error marks it
		// overflowed. Callers must therefore read manager.state rather than expect an exception.
		try {

			manager.checkCancelled();

			// The graph lives only for this call; runGraphPasses clears it in its finally block,
			// including after a cycle is found.
			final ELGraph<ElementPath, ELInstanceInContext, ELParamValues> graph = new ELGraph<>();

			// Filled by the third-pass handler with the array-of-instance elements and
			// generate-block instances it creates. They are scheduled only after the whole graph
			// has been traversed.
			final ArrayList<ELInstanceInContext> remainingDesigns = new ArrayList<>(4);

			// first pass
			elaborateAllFirstPass(topLevels, graph, manager);

			// second and third passes
			runGraphPasses(topLevels, graph, remainingDesigns, manager);

			// elaborate next design
			scheduleInstances(remainingDesigns, manager);

		} catch (final BuildCancelException e) {
			// Cancellation of the build is kept apart from failures: it marks the state aborted,
			// never overflowed.
			manager.state.markAborted();
		} catch (final ElaborationCancelException e) {
			// Thrown by runGraphPasses after it has already marked the state overflowed on a
			// cycle, so scheduling of the remaining designs is skipped.
			manager.state.markOverflowed();
		} catch (final Exception e) {
			// Unexpected exceptions also stop elaboration as overflowed, and their stack is
			// logged.
			manager.state.markOverflowed();
			DVTLogger.INSTANCE.logError(e);
		} catch (final Error e) {
			// Errors are not rethrown either. Instead of logging the Error object, a text message
			// with its class and frames is built and logged.
			manager.state.markOverflowed();

			// The message starts with the method that was being evaluated when the Error hit, when
			// the manager's current element is a method. Then come the Error's canonical class
			// name and every stack frame, one per line.
			final StringBuilder sb = new StringBuilder();

			final IRfNamedElement failedScope = manager.state.getCurrentElement();
			// Only a method element produces the "After evaluating method" prefix; for any other
			// element the message starts directly with " Unexpected exception".
			if (failedScope instanceof IRfMethodElement) {

				final IRfScopeElement scope = failedScope.getEnclosingScope();

				sb.append("After evaluating method ");
				// A named enclosing scope qualifies the method as "scope.method"; otherwise only
				// the method's own full name is written.
				if (scope instanceof IRfNamedElement) {
					sb.append(((IRfNamedElement) scope).getNameAndEnclosing());
					sb.append(".");
					sb.append(((IRfMethodElement) failedScope).getFullName(false));
				} else {
					sb.append(((IRfMethodElement) failedScope).getFullName(false));
				}
			}

			sb.append(" Unexpected exception ");
			sb.append(e.getClass().getCanonicalName());

			// Frames are appended one by one, each on a new line after "\n\tat ", so the logged
			// text looks like a normal stack trace.
			final StackTraceElement[] elements = e.getStackTrace();
			for (int i = 0; i < elements.length; i++) {
				final StackTraceElement element = elements[i];
				final String line = element.toString();
				sb.append("\n\tat ");
				sb.append(line);
			}
			DVTLogger.INSTANCE.logError(sb.toString());
			return;

		}

	}

	/**
	 * Resolves all parameters in one pass.
	 *
	 * @param topLevels
	 *            a list of top level instances to elaborate
	 * @param manager
	 *            Elaboration Manager
	 */
	void resolveOnePass(final Collection<ELInstanceInContext> topLevels, final ELManager manager) {

		// Same failure handling as resolve, but no graph is built: each instance is elaborated
		// completely before its children, and children are elaborated by direct recursion.
		try {

			manager.checkCancelled();

			// One-Pass Elaboration
			elaborateAllOnePass(topLevels, manager);

		} catch (final BuildCancelException e) {
			manager.state.markAborted();
		} catch (final ElaborationCancelException e) {
			manager.state.markOverflowed();
		} catch (final Exception e) {
			manager.state.markOverflowed();
			DVTLogger.INSTANCE.logError(e);
		} catch (final Error e) {
			// Same diagnostic text as in resolve: the method being evaluated, if any, then the
			// Error class and its frames.
			manager.state.markOverflowed();

			final StringBuilder sb = new StringBuilder();

			final IRfNamedElement failedScope = manager.state.getCurrentElement();
			if (failedScope instanceof IRfMethodElement) {

				final IRfScopeElement scope = failedScope.getEnclosingScope();

				sb.append("After evaluating method ");
				if (scope instanceof IRfNamedElement) {
					sb.append(((IRfNamedElement) scope).getNameAndEnclosing());
					sb.append(".");
					sb.append(((IRfMethodElement) failedScope).getFullName(false));
				} else {
					sb.append(((IRfMethodElement) failedScope).getFullName(false));
				}
			}

			sb.append(" Unexpected exception ");
			sb.append(e.getClass().getCanonicalName());

			final StackTraceElement[] elements = e.getStackTrace();
			for (int i = 0; i < elements.length; i++) {
				final StackTraceElement element = elements[i];
				final String line = element.toString();
				sb.append("\n\tat ");
				sb.append(line);
			}
			DVTLogger.INSTANCE.logError(sb.toString());
			return;

		}

	}

	/**
	 * Runs the first pass over all the top level instances.
	 *
	 * @param topLevels
	 * @param graph
	 */
	private static void elaborateAllFirstPass(final Collection<ELInstanceInContext> topLevels, final ELGraph<ElementPath, ELInstanceInContext, ELParamValues> graph,
			final ELManager manager) {
		// Every top level adds its subtree to the same graph, so the traversal later orders
		// vertices from all top levels together.
		for (final ELInstanceInContext tl : topLevels) {
			elaborateFirstPassInstance(tl, graph, manager);
		}
	}

	/**
	 * First pass over an instance
	 *
	 * @param pi
	 * @param graph
	 * @param manager
	 */
	private static void elaborateFirstPassInstance(final ELInstanceInContext pi, final ELGraph<ElementPath, ELInstanceInContext, ELParamValues> graph, final ELManager manager) {

		// Checked once per instance, so a cancel request throws out of deep recursion without
		// waiting for the walk to finish.
		manager.checkCancelled();

		manager.logger.log(ElaborationDebugZone.FIRST_PASS, "\n**** Instance: ", pi);

		// The vertex is added before any filtering. Skipped and non-design instances still reach
		// the second-pass handler, which stores them and returns null.
		graph.addVertex(pi, manager);

		final ELInstance instance = pi.source;

		// elaborate VHDL package components
		elaborateVhdlPackageComponent(instance, manager);

		// bind configurations
		bindConfiguration(pi, manager);

		// check if the instance should be skipped
		skipInstanceIfNeeded(pi, manager);

		// check if the instance is not a design instance
		if (!ELUtils.isDesignInstance(instance)) {
			// A non-design instance ends its branch: no options, packages, hids, defparams or
			// local instances are explored below it.
			return;
		}

		// Counted only for design instances, after configuration binding and the skip filter.
		manager.state.countResolvedInstance();

		// check if the instance should be black boxed
		blackBoxInstanceIfNeeded(pi, manager);

		// blackBoxInstanceIfNeeded runs first and may set the depth to Integer.MAX_VALUE, which
		// always passes this test. At or above the generate limit, no defparams or child edges are
		// added, so recursion below this instance stops.
		if (pi.depth >= manager.getGenerateLimit()) {
			return;
		}

		// apply instance options
		applyInstanceOptions(instance, manager);

		// elaborate imported packages/constants
		elaborateImportedPackages2(instance, manager);

		// resolve VHDL hids
		resolveVhdlHids(instance, manager);

		// add edges based on defparams: defparam relations are graph edges
		applyDefparams(pi, graph, manager);

		// add edges based on instantiations: instantiations relations are graph
		// edges
		elaborateLocalInstances(pi, graph, manager);

	}

	/**
	 * Runs the second and third passes over the graph built by the first pass. A positive count
	 * returned by traverse is treated as a cycle: instances reached so far are stored, an error is
	 * logged and elaboration is cancelled.
	 */
	private static void runGraphPasses(final Collection<ELInstanceInContext> topLevels, final ELGraph<ElementPath, ELInstanceInContext, ELParamValues> graph,
			final List<ELInstanceInContext> remainingDesigns, final ELManager manager) {
		try {
			// The second-pass function returns the parameter values of a vertex, and the
			// third-pass consumer receives values handed over by traverse. A null from the second
			// pass makes the third pass return early.
			final int size = graph.traverse(secondPassHandler(manager), thirdPassHandler(remainingDesigns, manager), manager);
			if (size > 0) {

				// store partial instances:
				final Map<ElementPath, ELInstanceInContext> vertices = graph.getVertices();
				// Before reporting the cycle, vertices whose index is positive are written to the
				// manager's memory, so the partial hierarchy is kept.
				if (vertices != null) {
					for (final Entry<ElementPath, ELInstanceInContext> entry : vertices.entrySet()) {
						final ELInstanceInContext value = entry.getValue();
						if (value.getIndex() > 0) {
							manager.storeInstance(value.source);
						}
					}
				}

				// the graph could not be fully traversed: there is a cycle
				final ELInstanceInContext error = topLevels.iterator().next();
				// The cycle is reported on the first top level's design. topLevels cannot be empty
				// here, because the graph only gets vertices through the top levels.
				manager.logElementError(ElaborationDebugZone.SECOND_PASS, true,
						"CYCLICAL_ORDER: Cycle discovered when elaborating parameters", error.source.getNamedElement(false), null);
				// cancel
				manager.state.markOverflowed();
				// The state is marked overflowed before throwing; resolve catches this exception
				// type.
				throw new ElaborationCancelException();
			}
		} finally {
			// Cleared in all cases so the vertices and edges do not outlive the call.
			graph.clear();
		}
	}

	/**
	 * Builds the second-pass function. It collects the parameter sources, computes and normalizes
	 * the values, and builds a specialization. The specialization is shared with an equal, earlier
	 * one when possible, and overrides and port connections are checked once per new
	 * specialization or new context. At the generate limit only this reduced work is done and null
	 * is returned, which skips the third pass.
	 */
	static Function<ELInstanceInContext, ELParamValues> secondPassHandler(final ELManager manager) {

		return (final ELInstanceInContext pi) -> {
			final ELInstance instance = pi.source;
			final IRfInstanceElement instanceElement = instance.getElement();

			// check if not design instance and skip the following steps
			if (!ELUtils.isDesignInstance(instance)) {
				// Non-design instances are still put into memory so their path can be found, for
				// example by bind targets; their pre-elaboration type is then cleaned.
				manager.storeInstance(instance);

				// do a small cleanup
				instanceElement.cleanPreElabTransientType();
				return null;
			}

			// unify: computed parameters & connections
			manager.logger.log(ElaborationDebugZone.SECOND_PASS, "\n**** Instance: ", instance);

			// Design instances are expected to have an IELDesign as their declared element; the
			// cast depends on the isDesignInstance check above.
			final IELDesign instanceDesign = (IELDesign) instance.getNamedElement(false);

			// True when the instance element itself is VHDL. It is part of the specialization
			// wrapper key and of the compatibility flag below.
			final boolean checkProperInstType = ELUtils.isVhdlElement((IRfScopeElement) instanceElement);

			// adjust delayed UDP instances
			adjustDelayedUdpInstance(pi, manager);

			// ---Param Elaboration Step I: collect constants, port list
			// params, overrides
			final Map<String, IRfNamedElement> intrinsicParameters = getElabConstantsAndPorts(instance, manager);
			final Map<String, IRfNamedElement> portListParameters = getPortListParameters(instance, manager);
			final Map<String, HidOperatorWrapper> parameterOverrides = getParameterOverrides(instance, portListParameters, manager);

			// check if there is anything left to evaluate
			final ELParamValues instanceValues = getInstanceParamValues(instance);
			// The parent's values are the ancestor values against which actual and port-list
			// expressions are evaluated.
			ELParamValues ancestorsParamValues = pi.context.getParamValues();
			// With no parent values (a top level or an endpoint), an empty set is created with
			// capacity for the intrinsic parameters. Its flag is true only when neither the design
			// nor the instance element is VHDL.
			if (ancestorsParamValues == null) {
				// if there are no ancestors it is either a top-level
				// parameter or an endpoint port connection
				final boolean isVHDLCompatible = !ELUtils.isVhdlElement((IRfScopeElement) instanceDesign) && !checkProperInstType;

				ancestorsParamValues = ELParamValues.createWithCapacity(intrinsicParameters.size(), isVHDLCompatible);
			}

			final ElementPath instancePath = instance.getPath();
			// The instance is stored before its values are computed and before its final
			// specialization is set.
			manager.storeInstance(instance);
			// ---Param Elaboration Step II: compute the parameter values
			final ELParamValues paramValues = ELUtils.normalizeValues(computeParamValues(pi, parameterOverrides, intrinsicParameters, instanceValues, ancestorsParamValues, true, manager));

			// create specialization
			ELSpecialization specialization = ELSpecialization.create(instanceDesign, paramValues, instance.getSpecialization().getInterfacePorts(),
					instance.getSpecialization().getParamValuesByElement());

			// create wrapper
			final ELSpecializationWrapper specializationWrapper = ELSpecializationWrapper.create(specialization, instanceElement, checkProperInstType, instancePath);

			// create context specialization wrapper
			final ELSpecializationWrapper contextSpecializationWrapper = ELSpecializationWrapper.of(pi.context.getSpecialization());

			// the depth reached the generate limit: only a reduced elaboration is done
			if (pi.depth >= manager.getGenerateLimit()) {

				// try to fetch the specialization
				ELSpecializationWrapper storedSpecialization = instanceDesign.getSpecialization(specializationWrapper, manager.getSpecializations());

				// An equal specialization already exists: it is reused and the instance counts as
				// optimized.
				if (storedSpecialization != null) {
					manager.state.countOptimizedInstance();
					// use specialization from before
					specialization = storedSpecialization.specialization;
				}

				// firstTimeAdded is true when no equal specialization was stored. descrOnce uses
				// hasSpecialization, which only queries; the full path below uses
				// addSpecialization, which also records.
				boolean firstTimeAdded = storedSpecialization == null;
				final boolean descrOnce = !instanceElement.hasSpecialization(contextSpecializationWrapper, manager.getDescriptionSpecializations());

				// check the overrides and the port connections
				if (firstTimeAdded || descrOnce) {
					// Checks run only for a new specialization or a new context, so identical
					// instances do not produce the same diagnostics again.
					checkParameterOverrides(pi, parameterOverrides, portListParameters, intrinsicParameters, paramValues, ancestorsParamValues, manager);
					checkPortConnections(pi, paramValues, ancestorsParamValues, manager);
				}

				// black boxed instances get the black box design
				if (pi.depth == Integer.MAX_VALUE) {
					// Black boxing happens after the checks, so overrides and ports of a
					// black-boxed instance are still checked against its real design.
					manager.logger.log(ElaborationDebugZone.SECOND_PASS, "\n**** Black boxed instance: ", instancePath);

					specialization = ELSpecialization.forDesign(ELConstants.blackBoxTypeElement);
				}

				// actually set the specialization
				instance.setSpecialization(specialization);

				// In reduced mode, inner-scope constants are elaborated only the first time, using
				// the values just computed.
				if (firstTimeAdded || descrOnce) {
					// also, elaborate inner scopes if first time:
					elaborateInnerScopeConstants(pi, paramValues, manager);
				}

				// skip the third pass
				return null;
			}

			// set spec
			instance.setSpecialization(specialization);
			// In full mode, inner scopes always see this instance's own specialization. The
			// specialization may then be replaced by a stored equal one from
			// putIfAbsentSpecialization.
			elaborateInnerScopeConstants(pi, paramValues, manager);
			// check if the specialization is already there
			final ELSpecializationWrapper storedWrapper = instanceDesign.putIfAbsentSpecialization(specializationWrapper, manager.getSpecializations());

			// putIfAbsentSpecialization returns the wrapper that was already stored, or null when
			// this one was added.
			if (storedWrapper != null) {
				manager.state.countOptimizedInstance();
				// use specialization from before
				specialization = storedWrapper.specialization;
			}

			// set spec
			instance.setSpecialization(specialization);

			// see if it is the first time added by testing the return value
			final boolean firstTimeAdded = storedWrapper == null;

			// True when this context specialization was newly recorded for the instance element.
			final boolean descrOnce = instanceElement.addSpecialization(contextSpecializationWrapper, manager.getDescriptionSpecializations());

			// check parameters and ports
			if (firstTimeAdded || descrOnce) {
				checkParameterOverrides(pi, parameterOverrides, portListParameters, intrinsicParameters, paramValues, ancestorsParamValues, manager);
				checkPortConnections(pi, paramValues, ancestorsParamValues, manager);
			}

			// These values become the input of the third pass for this vertex.
			return paramValues;

		};
	}

	/**
	 * Builds the third-pass consumer. For design instances with computed values, it registers
	 * elaborated binds and queues array and generate-block instances into remainingDesigns.
	 */
	static BiConsumer<ELInstanceInContext, ELParamValues> thirdPassHandler(final List<ELInstanceInContext> remainingDesigns, final ELManager manager) {

		return (final ELInstanceInContext pi, final ELParamValues paramValues) -> {

			try {

				final ELInstance instance = pi.source;

				// Non-design instances and instances whose second pass returned null do nothing
				// here, but the finally block still counts them.
				if (!ELUtils.isDesignInstance(instance)) {
					return;
				}

				if (paramValues == null) {
					return;
				}

				// ---Binds pass: elaborate binds and collect bound instances
				// for the iteration passes
				computeElaboratedBinds(instance, paramValues, manager);

				// --- next pass: elaborate arrays of Instances
				elaborateArrayOfInstances(pi, paramValues, remainingDesigns, manager);

				// --- next pass: elaborate generate blocks
				elaborateGenerateBlocks(pi, paramValues, remainingDesigns, manager);

			} finally {
				// Counted in finally so that every third-pass call counts its vertex as resolved,
				// including the early returns; the main executor waits for the instance count.
				manager.state.countResolved();
			}

		};
	}

	/**
	 * One-pass form of the second and third passes, used by elaborateOnePassInstance. It matches
	 * the second-pass handler but adds the each-spec-once and sub-instance-copy shortcuts. It
	 * returns true only when the caller should go on to the local instances; false means reduced,
	 * black-boxed or replaced. Unlike the handler, it does not test isDesignInstance itself.
	 */
	static boolean secondAndThirdPassesDirect(final ELInstanceInContext pi, final List<ELInstanceInContext> remainingDesigns, final ELManager manager) {

		final ELInstance instance = pi.source;
		final IRfInstanceElement instanceElement = instance.getElement();

		// unify: computed parameters & connections
		manager.logger.log(ElaborationDebugZone.SECOND_PASS, "\n**** Instance: ", instance);

		final IELDesign instanceDesign = (IELDesign) instance.getNamedElement(false);

		// As in the second pass: true when the instance element is VHDL; used in the wrapper key
		// and to decide whether sub-instance copying applies.
		final boolean checkProperInstType = ELUtils.isVhdlElement((IRfScopeElement) instanceElement);

		// adjust delayed UDP instances
		adjustDelayedUdpInstance(pi, manager);

		// ---Param Elaboration Step I: collect constants, port list
		// params, overrides
		final Map<String, IRfNamedElement> intrinsicParameters = getElabConstantsAndPorts(instance, manager);
		final Map<String, IRfNamedElement> portListParameters = getPortListParameters(instance, manager);
		final Map<String, HidOperatorWrapper> parameterOverrides = getParameterOverrides(instance, portListParameters, manager);

		// check if there is anything left to evaluate
		final ELParamValues instanceValues = getInstanceParamValues(instance);
		// Parent values, or an empty set sized to the intrinsic parameters when the parent has
		// none, same as in the second pass.
		ELParamValues ancestorsParamValues = pi.context.getParamValues();
		if (ancestorsParamValues == null) {
			// if there are no ancestors it is either a top-level
			// parameter or an endpoint port connection
			final boolean isVHDLCompatible = !ELUtils.isVhdlElement((IRfScopeElement) instanceDesign) && !checkProperInstType;

			ancestorsParamValues = ELParamValues.createWithCapacity(intrinsicParameters.size(), isVHDLCompatible);
		}

		final ElementPath instancePath = instance.getPath();
		// Stored before its values are computed, as in the second pass.
		manager.storeInstance(instance);
		// ---Param Elaboration Step II: compute the parameter values
		final ELParamValues paramValues = ELUtils.normalizeValues(computeParamValues(pi, parameterOverrides, intrinsicParameters, instanceValues, ancestorsParamValues, true, manager));

		// create specialization
		ELSpecialization specialization = ELSpecialization.create(instanceDesign, paramValues, instance.getSpecialization().getInterfacePorts(),
				instance.getSpecialization().getParamValuesByElement());

		// create wrapper
		final ELSpecializationWrapper specializationWrapper = ELSpecializationWrapper.create(specialization, instanceElement, checkProperInstType, instancePath);

		// create context specialization wrapper
		final ELSpecializationWrapper contextSpecializationWrapper = ELSpecializationWrapper.of(pi.context.getSpecialization());

		// the depth reached the generate limit: only a reduced elaboration is done
		if (pi.depth >= manager.getGenerateLimit()) {

			// try to fetch the specialization
			ELSpecializationWrapper storedSpecialization = instanceDesign.getSpecialization(specializationWrapper, manager.getSpecializations());

			// A stored equal specialization is reused in reduced mode.
			if (storedSpecialization != null) {
				manager.state.countOptimizedInstance();
				// use specialization from before
				specialization = storedSpecialization.specialization;
			}

			boolean firstTimeAdded = storedSpecialization == null;
			// Queries without recording, as the reduced branch of the second pass does.
			final boolean descrOnce = !instanceElement.hasSpecialization(contextSpecializationWrapper, manager.getDescriptionSpecializations());

			// check the overrides and the port connections
			if (firstTimeAdded || descrOnce) {
				checkParameterOverrides(pi, parameterOverrides, portListParameters, intrinsicParameters, paramValues, ancestorsParamValues, manager);
				checkPortConnections(pi, paramValues, ancestorsParamValues, manager);
			}

			// black boxed instances get the black box design
			if (pi.depth == Integer.MAX_VALUE) {
				manager.logger.log(ElaborationDebugZone.SECOND_PASS, "\n**** Black boxed instance: ", instancePath);

				specialization = ELSpecialization.forDesign(ELConstants.blackBoxTypeElement);
			}

			// actually set the specialization
			instance.setSpecialization(specialization);

			if (firstTimeAdded || descrOnce) {
				// also, elaborate inner scopes if first time:
				elaborateInnerScopeConstants(pi, paramValues, manager);
			}

			// Each early return removes the design from the visited set carried by pi, since none
			// of its children are explored from here.
			pi.visited.remove(instanceDesign);
			// False tells elaborateOnePassInstance to skip local instances and scheduling.
			return false;
		}

		// set spec
		instance.setSpecialization(specialization);
		elaborateInnerScopeConstants(pi, paramValues, manager);
		// check if the specialization is already there
		final ELSpecializationWrapper storedWrapper = instanceDesign.putIfAbsentSpecialization(specializationWrapper, manager.getSpecializations());

		// An equal specialization exists elsewhere. The checks below still run for a new context,
		// and then one of the shortcuts may replace this instance.
		if (storedWrapper != null) {
			manager.state.countOptimizedInstance();
			// use specialization from before
			specialization = storedWrapper.specialization;
		}

		// set spec
		instance.setSpecialization(specialization);

		// see if it is the first time added by testing the return value
		final boolean firstTimeAdded = storedWrapper == null;

		// addSpecialization records the context, so a later instance in the same context gets
		// false.
		final boolean descrOnce = instanceElement.addSpecialization(contextSpecializationWrapper, manager.getDescriptionSpecializations());

		// check parameters and ports
		if (firstTimeAdded || descrOnce) {
			// Diagnostics only for the first specialization or first context.
			checkParameterOverrides(pi, parameterOverrides, portListParameters, intrinsicParameters, paramValues, ancestorsParamValues, manager);
			checkPortConnections(pi, paramValues, ancestorsParamValues, manager);
		}

		// copied instances, copied specs:
		if(storedWrapper != null && !instance.isBlock()) {
			// action for each spec once
			if(manager.isEachSpecOnce()) {
				// black box and return
				final ELSpecialization instance2BlackBoxed = ELSpecialization.forDesign(ELConstants.blackBoxTypeElement);
				// Each-spec-once mode: a repeated specialization, when the instance is not a
				// block, is black boxed and its children are never elaborated.
				pi.visited.remove(instanceDesign);
				instance.setSpecialization(instance2BlackBoxed);
				return false;
			}

			// Copying applies only to a non-array instance whose element is not VHDL, or which
			// uses an implicit configuration without a rule (isDefaultConfigured).
			if(manager.isSubInstanceCopies() && !instanceElement.isArray() && (!checkProperInstType || isDefaultConfigured(instance))) {
				// get first scope
				final ElementPath path;
				// The copy points at the first hierarchy path stored with the earlier
				// specialization.
				if(storedWrapper.hierarchyPaths != null && !storedWrapper.hierarchyPaths.isEmpty()) {
					path = storedWrapper.hierarchyPaths.peek();
				} else {
					path = null;
				}
				if(path != null) {
					// The instance gets a placeholder design that refers to that earlier path, and
					// its own path is recorded as a pending copy in the manager.
					final ELSpecialization instance2SubInstanceCopy = ELSpecialization.forDesign(new ErrorDesignElement.SubInstanceCopyDesignElement(path));
					manager.addPendingCopyPath(instancePath);
					pi.visited.remove(instanceDesign);
					instance.setSpecialization(instance2SubInstanceCopy);
					return false;
				} else {
					// No earlier path is known, so the instance is elaborated in full below; only
					// a STATS log notes this.
					manager.logger.log(ElaborationDebugZone.STATS, "No original path found for subInstance path:", instancePath);
				}
			}
		}

		// ---Binds pass: elaborate binds and collect bound instances
		// for the iteration passes
		computeElaboratedBinds(instance, paramValues, manager);

		// --- next pass: elaborate arrays of Instances
		elaborateArrayOfInstances(pi, paramValues, remainingDesigns, manager);

		// --- next pass: elaborate generate blocks
		elaborateGenerateBlocks(pi, paramValues, remainingDesigns, manager);

		// Binds, arrays and generate blocks have been processed; the caller now elaborates local
		// instances and schedules the queued designs.
		return true;

	}

	/**
	 * Elaborates the given instances in one pass.
	 *
	 * @param topLevels
	 *            the instances that seed the elaboration
	 * @param manager
	 *            the manager handling the process
	 */
	private static void elaborateAllOnePass(final Collection<ELInstanceInContext> topLevels, final ELManager manager) {
		// Each top level is elaborated completely, including its local-instance subtree, before
		// the next one starts; arrays and generate blocks go to scheduling.
		for (final ELInstanceInContext tl : topLevels) {
			elaborateOnePassInstance(tl, manager);
		}
	}

	/**
	 * Elaborates the parameters of a given instance. As it goes, it may
	 * unearth more instances needing elaboration so it schedules them as they
	 * are discovered.
	 *
	 * @param pi
	 *            the instance element as it appears in the elaboration context
	 * @param manager
	 *            the manager handling the process
	 */
	private static void elaborateOnePassInstance(final ELInstanceInContext pi, final ELManager manager) {
		// The finally block counts every call as resolved, whatever path it leaves by.
		try {

			// check if not cancelled:
			manager.checkCancelled();

			manager.logger.log(ElaborationDebugZone.FIRST_PASS, "\n**** Instance: ", pi);

			final ELInstance instance = pi.source;
			final IRfInstanceElement instanceElement = instance.getElement();

			// elaborate VHDL package components
			elaborateVhdlPackageComponent(instance, manager);

			// bind configurations
			bindConfiguration(pi, manager);

			// check if the instance should be skipped
			skipInstanceIfNeeded(pi, manager);

			// check if the instance is not a design instance
			if (!ELUtils.isDesignInstance(instance)) {
				// Non-design instance: stored and cleaned, then the branch ends.
				manager.storeInstance(instance);

				// do a small cleanup
				instanceElement.cleanPreElabTransientType();
				return;
			}

			// Only design instances are counted here; countResolved in finally counts all
			// instances.
			manager.state.countResolvedInstance();

			// check if the instance should be black boxed
			blackBoxInstanceIfNeeded(pi, manager);

			// Local to this instance: it holds the array and generate-block instances found below,
			// and is scheduled only at the end of the full path.
			final List<ELInstanceInContext> remainingDesigns = new ArrayList<>(4);

			// the depth reached the generate limit: only a reduced elaboration is done
			if (pi.depth >= manager.getGenerateLimit()) {
				// In reduced mode the direct pass returns before binds, arrays or generate blocks,
				// so this list stays empty and nothing is scheduled.
				secondAndThirdPassesDirect(pi, remainingDesigns, manager);
				return;
			}

			// apply instance options
			applyInstanceOptions(instance, manager);

			// elaborate imported packages/constants
			elaborateImportedPackages2(instance, manager);

			// resolve VHDL hids
			resolveVhdlHids(instance, manager);

			// do the second and third passes at once
			if (!secondAndThirdPassesDirect(pi, remainingDesigns, manager)) {
				// False ends the instance. Otherwise local instances are elaborated with a null
				// graph, which makes elaborateLocalInstances recurse into
				// elaborateOnePassInstance, and the queued designs are scheduled afterwards.
				return;
			}

			// elaborate the local instances directly
			elaborateLocalInstances(pi, null, manager);

			// schedule instances
			scheduleInstances(remainingDesigns, manager);

		} finally {
			// Every attempted instance counts as resolved, including non-design instances and
			// early returns; the main executor waits for the instance count.
			manager.state.countResolved();
		}
	}

	/**
	 * Schedules the instances as top-level instances ready to be elaborated.
	 *
	 * @param instances
	 *            the instances to schedule
	 * @param manager
	 *            the manager handling the process
	 */
	private static void scheduleInstances(final List<ELInstanceInContext> instances, final ELManager manager) {
		// Hands the queued instances to the manager, which elaborates them as new starting points,
		// in parallel.
		manager.resolveContextsParallel(instances);
	}

	/**
	 * Stamps the instance with the manager's hid-evaluation level, but only while elaborating.
	 */
	private static void applyInstanceOptions(final ELInstance instance, final ELManager manager) {
		// add flag for the hidEval level:
		if (manager.isElaborating()) {
			instance.setFlag(manager.getHidEvalLevel());
		}

	}

	/**
	 * Elaborates the packages imported by the instance's design; nothing happens when the manager
	 * is not elaborating.
	 */
	private static void elaborateImportedPackages2(final ELInstance instance, final ELManager manager) {
		if (!manager.isElaborating()) {
			return;
		}

		manager.checkCancelled();

		((IELDesign) instance.getNamedElement(false)).elaborateImportedPackages(manager);
	}

	/**
	 * Before the instance's own steps run, elaborates the constants of the package that declares
	 * the instance's VHDL component, when the pre-elaboration design is such a component.
	 */
	private static void elaborateVhdlPackageComponent(final ELInstance instance, final ELManager manager) {
		if (!manager.isElaborating()) {
			return;
		}

		final IRfDesignElement vhdlDesign = instance.getPreElaborationDesign();

		final ElementKind designKind = DesignUtils.getDesignKind(vhdlDesign);

		if (designKind == ElementKind.VHDL_COMPONENT) {
			final IRfScopeElement enclosingScope = vhdlDesign.getEnclosingScope();

			// Only a component enclosed by a package triggers this; other VHDL components are left
			// alone.
			if (enclosingScope instanceof IRfPackageElement) {
				((IRfPackageElement) enclosingScope).elaborateConstants(manager);
				manager.logger.log(ElaborationDebugZone.FIRST_PASS, "* Resolving VHDL Package component:", vhdlDesign);
			}
		}

	}

	/**
	 * Resolves the hids and operators of a VHDL design. The width-check context has no parameter
	 * values and only the instance's own path.
	 */
	private static void resolveVhdlHids(final ELInstance instance, final ELManager manager) {
		if (!manager.isElaborating()) {
			return;
		}

		final IELDesign instanceDesign = (IELDesign) instance.getNamedElement(false);

		if (ELUtils.isVhdlElement((IRfScopeElement) instanceDesign)) {

			final ELWidthCheckContext ctx = ELWidthCheckContext.ofCommon(ELParamValues.EMPTY_CASE_SENSITIVE, Arrays.asList(instance.getPath()), manager);

			// resolve HIDs and operators:
			instanceDesign.resolveHidsFromElaboration(ctx, true, true, manager.getHidEvalLevel());

			manager.logger.log(ElaborationDebugZone.FIRST_PASS, "* Resolving VHDL Hids and Operators for:", instanceDesign);
		}
	}

	/**
	 * Checks the instance's parameter overrides against the enclosing design, only while
	 * elaborating, only for Verilog and only for a non-DummyInstance element. The width-check
	 * context combines the instance's values and the ancestor values.
	 */
	private static void checkParameterOverrides(final ELInstanceInContext pi, final Map<String, HidOperatorWrapper> parameterOverrides,
			final Map<String, IRfNamedElement> portListParameters, final Map<String, IRfNamedElement> intrinsicParameters, final ELParamValues paramValues,
			final ELParamValues ancestorsParamValues, final ELManager manager) {

		final ELInstance instance = pi.source;
		final IRfInstanceElement instanceElement = instance.getElement();

		if (manager.isElaborating() && !(instanceElement instanceof DummyInstance)
				&& // only where the code appears
				ELUtils.isVlogElement((IRfScopeElement) instanceElement)) {

			manager.checkCancelled();

			// Overrides are checked in the enclosing design (getNamedElement(true)); port
			// connections below use the declared design (getNamedElement(false)).
			final IRfDesignElement enclosingElement = (IRfDesignElement) instance.getNamedElement(true);

			final ElementPath instanceEnclosingPath = pi.context.getPath();

			// A new BaseConfigInfo is built for each check.
			final BaseConfigInfo configInfo = new BaseConfigInfo(false, manager.getProject(), false, null);

			final IRfSingleLangProject vlogProject = manager.getSingleLangProject(LanguageKind.VLOG);

			instanceElement.checkParameterOverrides(parameterOverrides, portListParameters, intrinsicParameters, enclosingElement,
					ELWidthCheckContext.ofPortConnection(paramValues, instance.getPath(), enclosingElement, ancestorsParamValues, instanceEnclosingPath, manager),
					manager.isSemanticErrorsEnabled(), vlogProject.isIrunRNMTech(), manager.isHidEvaluationEnabled(), manager.isOperatorEvaluationEnabled(), configInfo);

			manager.logger.log(ElaborationDebugZone.SECOND_PASS, "* Checked parameter overrides of:", instanceElement);

		}

	}

	/**
	 * Checks the port connections of a Verilog, non-dummy instance while elaborating. The
	 * connection operators come from the per-parent cache.
	 */
	private static void checkPortConnections(final ELInstanceInContext pi, final ELParamValues paramValues, final ELParamValues ancestorsParamValues, final ELManager manager) {

		final ELInstance instance = pi.source;
		final IRfInstanceElement instanceElement = instance.getElement();

		if (manager.isElaborating() && !(instanceElement instanceof DummyInstance)
				&& // only where the code appears
				ELUtils.isVlogElement((IRfScopeElement) instanceElement)) {

			manager.checkCancelled();

			// Keyed by the parent's design and this instance element, so computeParamValues and
			// this check share one computed list.
			final List<HidOperatorWrapper> portConnections = getHidOperatorsCached(instanceElement, pi.context.getNamedElement(false), manager);

			final IRfDesignElement enclosingElement = (IRfDesignElement) instance.getNamedElement(false);

			final ElementPath instanceEnclosingPath = pi.context.getPath();

			final BaseConfigInfo configInfo = new BaseConfigInfo(false, manager.getProject(), false, null);

			final IRfSingleLangProject vlogProject = manager.getSingleLangProject(LanguageKind.VLOG);

			instanceElement.checkPortConnections(portConnections, enclosingElement,
					ELWidthCheckContext.ofPortConnection(paramValues, instance.getPath(), enclosingElement, ancestorsParamValues, instanceEnclosingPath, manager),
					manager.isSemanticErrorsEnabled(), vlogProject.isIrunRNMTech(), manager.isHidEvaluationEnabled(), manager.isOperatorEvaluationEnabled(), configInfo);

			manager.logger.log(ElaborationDebugZone.SECOND_PASS, "* Checked port connections of:", instanceElement);

		}
	}

	/**
	 * Elaborates constants declared in inner scopes of the instance's design, using the instance's
	 * values; non-design elements are ignored.
	 */
	private static void elaborateInnerScopeConstants(final ELInstanceInContext pi, final ELParamValues paramValues, final ELManager manager) {

		final ELInstance instance = pi.source;

		final IRfNamedElement namedElement = instance.getNamedElement(false);
		if (namedElement instanceof IRfDesignElement) {
			final IRfDesignElement design = (IRfDesignElement) namedElement;
			design.elaborateInnerScopesConstans(paramValues, instance, manager);
		}

	}

	/**
	 * Elaborates the local instances of a new Instance, either by adding them
	 * to the elaboration graph or by elaborating them directly.
	 *
	 * @param pi
	 *            new instance element
	 * @param graph
	 *            the current elaboration graph, or null for direct elaboration
	 * @param manager
	 *            the manager handling the process
	 */
	private static void elaborateLocalInstances(final ELInstanceInContext pi, final ELGraph<ElementPath, ELInstanceInContext, ELParamValues> graph, final ELManager manager) {

		// check if not cancelled:
		manager.checkCancelled();

		// Creates one child per distinctly named local instance of the design. With a graph it
		// adds an edge and runs the first pass on the child; with a null graph it runs the
		// one-pass elaboration on the child.
		final ELInstance instance = pi.source;

		final IRfDesignElement design = (IRfDesignElement) instance.getNamedElement(false);

		final Collection<? extends IRfInstanceElement> instances = design.getLocalInstances();

		// No local instances: nothing to add and no cleanup done.
		if (instances == null || instances.isEmpty()) {
			return;
		}

		final ElementPath parentPath = instance.getPath();
		// When the instance is resolved, array instances are not skipped, and the child path is
		// derived from the parent path by ELUtils.swapLastTwoSegments instead of appending the
		// child's name.
		final boolean vlogDependent = instance.isResolved();

		// The parent element's pre-elaboration transient type is cleaned before any child is
		// created, and only for Verilog designs.
		if (manager.isElaborating() && ELUtils.isVlogElement((IRfScopeElement) design)) {
			// clean transient all pre-elaboration stuff
			instance.getElement().cleanPreElabTransientType();
		}

		// Only the first local instance with a given name is used; a second instance named, say,
		// u0 is skipped.
		final Set<String> visitedNames = new HashSet<>();

		// Every child gets the parent's depth value as its depth argument.
		final int nextIndex = pi.depth;

		final ElementKind designKind = DesignUtils.getDesignKind(design);

		// Children are in program context when the design is a Verilog program, or a Verilog
		// generate block that is itself in program context.
		final boolean programContext = designKind == ElementKind.VLOG_PROGRAM || (designKind == ElementKind.VLOG_GENERATE && pi.isProgramContext());

		for (final IRfInstanceElement instanceElement : instances) {

			manager.checkCancelled();

			final String instanceName = instanceElement.getName();

			if (visitedNames.contains(instanceName)) {
				continue;
			}

			visitedNames.add(instanceName);

			// instance array skip check
			if (!vlogDependent && instanceElement.isArray()) {
				// Arrays of an unresolved instance are left to elaborateArrayOfInstances in the
				// third pass, which handles exactly this case, so no array is handled twice.
				continue;
			}

			final ElementPath instancePath = vlogDependent ? ELUtils.swapLastTwoSegments(parentPath) : ELUtils.joinPathWith(parentPath, instanceName);
			// The child's visited set comes from the parent's through ELUtils.ensureIdentitySet
			// with false. Generate and array children below pass true instead.
			final ELInstance subInstance = ELInstance.create(instanceElement, instancePath, manager);
			final ELInstanceInContext sub = ELInstanceInContext.of(subInstance, instance, // parent
					ELUtils.ensureIdentitySet(pi.visited, false), // known
					nextIndex, // depth
					programContext // isProgramContext
			);

			// After the child's subtree returns, its design is removed from the parent's visited
			// set before the next sibling is processed.
			if (graph != null) {
				// add edge between this and the subinstance
				graph.addEdge(pi, sub);

				// proceed with the inner instance
				elaborateFirstPassInstance(sub, graph, manager);
			} else {
				// use direct mechanism:
				elaborateOnePassInstance(sub, manager);
			}

			// remove this design from the visited set
			pi.visited.remove(subInstance.getNamedElement(false));
		}

	}

	/**
	 * Elaborates the Arrays of Instances of a new Instance and adds those
	 * instances that shall be visited to the ToDo collection
	 *
	 * @param pi
	 *            new instance element
	 * @param instanceValues
	 *            the param values for the instance
	 * @param todoToBeScheduled
	 *            the to be scheduled instance to be filled
	 * @param manager
	 *            the manager handling the process
	 */
	private static void elaborateArrayOfInstances(final ELInstanceInContext pi, final ELParamValues instanceValues, final List<ELInstanceInContext> todoToBeScheduled,
			final ELManager manager) {

		// check if not cancelled:
		manager.checkCancelled();

		// array of instances check
		if (manager.isGenerateBlocksDisabled()) {
			// The generate-blocks switch also turns off arrays of instances.
			return;
		}

		final ELInstance instance = pi.source;
		final IRfDesignElement design = (IRfDesignElement) instance.getNamedElement(false);

		final Collection<? extends IRfInstanceElement> instances = design.getLocalInstances();

		if (instances == null || instances.isEmpty()) {
			return;
		}

		// Arrays are expanded here only for unresolved instances, the case elaborateLocalInstances
		// skips.
		final boolean vlogDependent = instance.isResolved();

		final ElementKind designKind = DesignUtils.getDesignKind(design);

		final boolean programContext = designKind == ElementKind.VLOG_PROGRAM || (designKind == ElementKind.VLOG_GENERATE && pi.isProgramContext());

		final Set<String> visitedNames = new HashSet<>();

		for (final IRfInstanceElement instanceElement : instances) {

			manager.checkCancelled();

			// instance array non-skip check
			if (!vlogDependent && instanceElement.isArray()) {

				final String instanceName = instanceElement.getName();

				if (visitedNames.contains(instanceName)) {
					continue;
				}

				// Repeated names are skipped as in elaborateLocalInstances. Each new array name is
				// expanded into its elements by createArrayElements, with no bind origin path.
				visitedNames.add(instanceName);

				// create array
				createArrayElements(instanceElement, instance, instanceValues, instance, null, todoToBeScheduled, pi.visited, pi.depth, programContext, manager);
			}
		}

	}

	/**
	 * Turns one array-of-instances declaration into one queued instance per index combination. All
	 * elements share one ArrayOfInstancesBlockElement and one DummyInstance. Each element's path
	 * is parent, then array name, then index suffix. iptPath is non-null only for bound arrays; it
	 * enables the duplicate check and is used in the message.
	 */
	private static void createArrayElements(final IRfInstanceElement instanceElement, final ELInstance parentInstance, final ELParamValues instanceValues, final ELInstance pi,
			final ElementPath iptPath, final List<ELInstanceInContext> todoToBeScheduled, final Set<IRfNamedElement> visited, final int nextIndex, final boolean programContext,
			final ELManager manager) {

		// The range is evaluated with the given instance values, so parameter-dependent bounds
		// resolve.
		final List<ELDimension> range = instanceElement.elaborateArrayRange(instanceValues, manager);

		final String instanceName = instanceElement.getName();

		// An unresolved or empty range is reported once and nothing is created.
		if (range == null || range.isEmpty()) {
			manager.logElementError(ElaborationDebugZone.SECOND_PASS, true, "UNKNOWN_ARRAY_OF_INSTANCES_RANGE: Could not determine range of array of instances ''{0}''",
					instanceElement, ELUtils.joinPathWith(parentInstance.getPath(), instanceName), instanceName);
			return;
		}

		final List<String> arrayPostfixes = new ArrayList<>(range.size());

		collectArrayIndexSuffixes(range, 0, new StringBuilder(), arrayPostfixes, manager);

		// Nothing to create when the enumeration yields no suffix.
		if (arrayPostfixes.isEmpty()) {
			return;
		}

		final ElementPath parentPath = parentInstance.getPath();

		// Liblist and configuration come from the instance the elements are mapped to, and are
		// shared by all elements.
		final ELLiblist liblist = pi.getLiblist();
		final IRfConfiguration configuration = pi.getConfiguration();

		final ArrayOfInstancesBlockElement block = new ArrayOfInstancesBlockElement(instanceElement, instanceName);

		final DummyInstance dummyInstance = DummyInstance.of(instanceName, block);

		for (final String postfix : arrayPostfixes) {

			manager.checkCancelled();

			// For a bound array, an element whose path is already in memory is reported as a
			// duplicate and skipped; the other elements are still created.
			if (iptPath != null) {
				final ElementPath instancePath = ELUtils.joinPathWith(parentPath, instanceName + postfix);
				if (manager.getMemory().getInstance(instancePath) != null) {
					manager.logElementError(ElaborationDebugZone.BINDS_PASS, true, "DUPLICATE_BOUND_INSTANCE: Duplicate bound instance ''{0}'' added from instance ''{1}''",
							instanceElement, null, instanceElement.getName(), iptPath);
					continue;
				}
			}

			// Each element is a new instance of the shared dummy, under the shared block, with no
			// rule.
			final ELInstance dummyImplicitInstance = ELInstance.create(dummyInstance, // instanceElement
					ELUtils.joinPathWith(ELUtils.joinPathWith(parentPath, instanceName), postfix), // instancePath
					block, // parent
					configuration, // config
					liblist, // localLiblist
					null, // rule
					null, // ruleLocals
					manager // manager
			);

			// Both branches copy the visited set with true. Only the non-bind branch adds the
			// nearest enclosing design scope of the dummy, as found by findDesignScope.
			final Set<IRfNamedElement> newVisited;
			if (iptPath != null) {
				newVisited = ELUtils.ensureIdentitySet(visited, true);
			} else {
				// full copy, with upper parent
				newVisited = ELUtils.ensureIdentitySet(visited, true);
				final IRfScopeElement designScope = findDesignScope(dummyInstance);
				if (designScope instanceof IRfNamedElement) {
					newVisited.add((IRfNamedElement) designScope);
				}

			}

			// Elements are queued, not elaborated here; their depth is the value passed in.
			final ELInstanceInContext injected = ELInstanceInContext.of(dummyImplicitInstance, pi, newVisited, nextIndex, programContext);

			// proceed with the inner instance
			todoToBeScheduled.add(injected);
		}

	}

	/**
	 * True only for an instance under an implicit configuration with no configuration rule; any
	 * explicit configuration or rule gives false.
	 */
	private static boolean isDefaultConfigured(final ELInstance instance) {

		final IRfConfiguration configuration = instance.getConfiguration();
		if (!(configuration instanceof DVTImplicitConfiguration)) {
			return false;
		}

		final IRfConfigurationRule rule = instance.getRule();
		if (rule != null) {
			return false;
		}

		return true;

	}

	/**
	 * Enumerates index suffixes depth-first, one dimension per recursion level. Each dimension
	 * runs from its lower to its upper bound, capped to the collect limit. For example, dimensions
	 * [3:0] and [0:1] with limit 2 give "[0][0]", "[0][1]", "[1][0]", "[1][1]".
	 */
	private static void collectArrayIndexSuffixes(final List<ELDimension> range, final int depth, final StringBuilder sb, final List<String> results,
			final ELManager manager) {
		if (depth >= range.size()) {
			// An empty builder at the leaf means there were no dimensions; then nothing is added.
			if (sb.length() > 0) {
				final String paramArrayPostfix = sb.toString();
				results.add(paramArrayPostfix);
			}
			return;
		}

		manager.checkCancelled();

		final ELDimension dimension = range.get(depth);
		final int left = dimension.getLeft();
		final int right = dimension.getRight();

		// Bounds are normalized so descending ranges such as [3:0] iterate from 0 upward.
		final int adjustedLeft = Math.min(left, right);
		final int adjustedRight;

		// In each-generate-block-once mode the upper bound equals the lower one, so [3:0] yields
		// only "[0]".
		if (manager.isEachGenerateBlockOnce()) {
			// a single index
			adjustedRight = Math.min(Math.max(left, right), adjustedLeft + 1 - 1);
		} else {
			// collection limit:
			adjustedRight = Math.min(Math.max(left, right), adjustedLeft + manager.getCollectLimit() - 1);
		}

		// A collect limit below 1 makes the upper bound smaller than the lower one, and this
		// dimension yields nothing.
		for (int i = adjustedLeft; i <= adjustedRight; ++i) {
			final String rangeElement = "[" + i + "]";

			final StringBuilder current;
			// Each index gets its own builder, copied from the prefix, so sibling indexes never
			// share text.
			if (depth == 0) {
				current = new StringBuilder();
			} else {
				current = new StringBuilder(sb);
			}

			current.append(rangeElement);

			collectArrayIndexSuffixes(range, depth + 1, current, results, manager);
		}
	}

	/**
	 * Elaborates the Generate Blocks of a new Instance and adds those instances
	 * that shall be visited to the ToDo collection
	 *
	 * @param pi
	 *            new instance element
	 * @param instanceValues
	 *            the param values for the instance
	 * @param todoToBeScheduled
	 *            the to be scheduled instance
	 * @param manager
	 *            the manager handling the process
	 */
	private static void elaborateGenerateBlocks(final ELInstanceInContext pi, final ELParamValues instanceValues, final List<ELInstanceInContext> todoToBeScheduled,
			final ELManager manager) {

		// check if not cancelled:
		manager.checkCancelled();

		// generate block check
		if (manager.isGenerateBlocksDisabled()) {
			return;
		}

		// Expands the design's generate blocks into queued instances. Blocks are grouped by
		// construct index, and within a construct only the first block that produces instances is
		// used, unless each-generate-block-once is on. The default marker becomes a DummyInstance
		// named after the block; real instances keep their names.
		final ELInstance instance = pi.source;
		final IRfNamedElement namedElement = instance.getNamedElement(false);
		final IRfDesignElement design = (IRfDesignElement) namedElement;

		final Collection<? extends IRfBlockElement> blocks = design.getLocalGenerateBlocks();

		if (blocks == null || blocks.isEmpty()) {
			return;
		}

		// All generated instances inherit the parent instance's configuration and liblist.
		final IRfConfiguration configuration = instance.getConfiguration();

		final ELLiblist liblist = instance.getLiblist();

		// The grouping compares each block only with the previous one, so blocks of one construct
		// must be consecutive in getLocalGenerateBlocks.
		int lastGenerateIndex = -1;
		boolean firstVisited = true;

		final ElementPath parentPath = instance.getPath();
		final Collection<? extends IRfConfigurationRule> parents = instance.getRules();

		final Set<String> visitedNames = new HashSet<>();

		final ElementKind designKind = DesignUtils.getDesignKind(namedElement);

		final boolean programContext = designKind == ElementKind.VLOG_PROGRAM || (designKind == ElementKind.VLOG_GENERATE && pi.isProgramContext());

		// In this mode every block is elaborated, and repeated names are numbered. Three blocks
		// named g become g, g<2>, g<3>; the counter resets on any new name, so g, h, g give g, h,
		// g<2>.
		final boolean eachGenBlockOnce = manager.isEachGenerateBlockOnce();
		// number of times a single name appears in a same type of elements
		int count = 1;

		for (final IRfBlockElement blockElement : blocks) {

			manager.checkCancelled();

			final int generateIndex = blockElement.getGenerateConstructIndex();

			// A new construct index opens a new group, which again allows one block.
			if (generateIndex != lastGenerateIndex) {
				lastGenerateIndex = generateIndex;
				firstVisited = true;
			}

			// A block of a construct that already produced instances is skipped, unless
			// each-generate-block-once is on.
			if (!firstVisited && !eachGenBlockOnce) {
				// a generate block of the same construct was already elaborated
				continue;
			}

			List<IRfInstanceElement> subInstances;

			final boolean undefinedValuedGenerateBlock;

			// VHDL else-generate and case-others blocks are not evaluated; the default instance
			// marker stands for them.
			if (ELUtils.isVhdlElement((IRfScopeElement) blockElement) && (blockElement.isElseGenerate() || blockElement.isCaseOthersGenerate())) {
				undefinedValuedGenerateBlock = true;
			} else {
				undefinedValuedGenerateBlock = false;
			}

			if (undefinedValuedGenerateBlock) {
				subInstances = Collections.singletonList(ELConstants.defaultInstance);
			} else {
				// Evaluates the block's condition or loop with the instance's values. The result
				// lists the instances to create, possibly with markers.
				subInstances = blockElement.elaborateBlockParameters(instanceValues, parentPath, manager);
			}

			// A block that generates nothing leaves firstVisited unchanged, so the next block of
			// the same construct still gets its chance.
			if (subInstances == null || subInstances.isEmpty()) {
				continue;
			}

			firstVisited = false;
			String blockName = blockElement.getName();
			// A repeated block name is skipped, or numbered in each-generate-block-once mode.
			if (visitedNames.contains(blockName)) {
				if (eachGenBlockOnce) {
					// in case of each generate block once
					// keep track of the number and add it
					blockName += "<" + (++count) + ">";
				} else {
					continue;
				}
			} else {
				count = 1;
			}

			visitedNames.add(blockName);

			// Generated instances get the parent's depth as their depth argument.
			final int nextIndex = pi.depth;

			for (final IRfInstanceElement instanceElement : subInstances) {

				manager.checkCancelled();

				// Markers for undefined iterations produce no instance.
				if (instanceElement == ELConstants.undefinedInstance) {
					continue;
				}

				final String instanceName;

				final IRfInstanceElement subInstanceElement;
				// The default marker becomes a DummyInstance named after the block, including any
				// <n> suffix.
				if (instanceElement == ELConstants.defaultInstance) {
					instanceName = blockName;

					subInstanceElement = DummyInstance.of(instanceName, blockElement);
				} else {
					instanceName = instanceElement.getName();
					subInstanceElement = instanceElement;
				}

				final DummyInstance dummyInstance;
				if (subInstanceElement instanceof DummyInstance) {
					dummyInstance = (DummyInstance) subInstanceElement;
				} else {
					dummyInstance = null;
				}

				// The configuration rule for this block is looked up with the dummy's own values,
				// if any, the instance's values and the parent's rules; the rule's local rules go
				// along with it.
				final IRfConfigurationRule rule = ELVHDLCore.findBlockRule(blockElement, dummyInstance != null ? dummyInstance.getParamValues() : null, instanceValues, manager, parents);

				final Collection<? extends IRfConfigurationRule> ruleLocals = rule != null ? rule.getLocalRules() : null;

				final ELInstance subInstance = ELInstance.create(subInstanceElement, // instanceElement
						ELUtils.joinPathWith(parentPath, instanceName), // instancePath
						blockElement, // parent
						configuration, // config:
						liblist, // localLiblist
						rule, // rule
						ruleLocals, // ruleLocals
						manager // manager
				);

				// visited starts from beginning here!
				final Set<IRfNamedElement> newVisited = ELUtils.ensureIdentitySet(pi.visited, true);

				// The generated instance's visited set also holds the design that encloses the
				// block.
				final IRfScopeElement designScope = findDesignScope(blockElement);
				if (designScope instanceof IRfNamedElement) {
					newVisited.add((IRfNamedElement) designScope);
				}

				final ELInstanceInContext injected = ELInstanceInContext.of(subInstance, // source
						instance, // parent
						newVisited, // known
						nextIndex, // depth
						programContext // isProgramContext
				);

				// proceed with the inner instance
				todoToBeScheduled.add(injected);
			}

		}

	}

	/**
	 * Climbs enclosing scopes, starting with the element itself, while the design kind is UNKNOWN,
	 * Verilog generate or VHDL block. It returns the first scope of another kind, or null when the
	 * chain ends first.
	 */
	private static IRfScopeElement findDesignScope(final IRfNamedElement namedElement) {

		IRfScopeElement designScope = namedElement;

		while (true) {
			final ElementKind kind = DesignUtils.getDesignKind(designScope);

			if (kind != ElementKind.UNKNOWN && kind != ElementKind.VLOG_GENERATE && kind != ElementKind.VHDL_BLOCK) {
				break;
			}
			designScope = designScope.getEnclosingScope();
			if (designScope == null) {
				break;
			}
		}

		return designScope;
	}

	/**
	 * Adjusts a delayed UDP instance element to the instance's declared element before its
	 * parameters are collected; any other element is left unchanged.
	 */
	private static void adjustDelayedUdpInstance(final ELInstanceInContext pi, final ELManager manager) {
		// check if not cancelled:
		manager.checkCancelled();

		final ELInstance instance = pi.source;
		final IRfInstanceElement instanceElement = instance.getElement();

		if (!instanceElement.isDelayedUDPInstance()) {
			return;
		}

		final IRfNamedElement namedElement = instance.getNamedElement(false);
		instanceElement.adjustDelayedUDPInstance(namedElement);
	}

	/**
	 * Two-level cache in the manager, keyed by parent element and then by instance element.
	 * computeIfAbsent computes each pair once even with parallel elaboration.
	 */
	private static List<HidOperatorWrapper> getHidOperatorsCached(final IRfInstanceElement instanceElement, final IRfNamedElement parentElement, final ELManager manager) {
		final ConcurrentHashMap<IRfInstanceElement, List<HidOperatorWrapper>> instanceMap = manager.getHidOperators()
				.computeIfAbsent(parentElement, (final IRfNamedElement e) -> new ConcurrentHashMap<>());

		return instanceMap.computeIfAbsent(instanceElement, (final IRfInstanceElement e) -> {
			final List<HidOperatorWrapper> hidOperators = HidOperatorVisitorWithPaths.getHidOperators(e, ELConstants.portConnectionQualifiers, true, true);
			// A null result is replaced by an empty list, because
			// ConcurrentHashMap.computeIfAbsent records no mapping for null and would recompute on
			// every call.
			if (hidOperators == null) {
				return Collections.emptyList();
			}
			return hidOperators;
		});
	}

	/**
	 * Overrides are read against the VHDL component declaration when the instance's
	 * pre-elaboration design is a component, and against the enclosing design otherwise.
	 */
	private static Map<String, HidOperatorWrapper> getParameterOverrides(final ELInstance instance, final Map<String, IRfNamedElement> portListParameters, final ELManager manager) {

		manager.checkCancelled();

		final IRfNamedElement namedElement = instance.getNamedElement(true);
		final IRfInstanceElement instanceElement = instance.getElement();

		final IRfDesignElement declaredHit = instanceElement.getVHDLPreElaborationDesign();

		final IRfDesignElement declaredComponentElement = DesignUtils.isVHDLComponent(declaredHit) ? declaredHit : null;

		return instanceElement.getParameterOverrides(declaredComponentElement != null ? declaredComponentElement : // VHDL
				(IRfDesignElement) namedElement, // Verilog
				portListParameters, manager.isHidResolutionDisabled(), manager.getHidOperatorsAlt());
	}

	/**
	 * Same component-or-design choice as getParameterOverrides, applied to the port-list
	 * parameters.
	 */
	private static Map<String, IRfNamedElement> getPortListParameters(final ELInstance instance, final ELManager manager) {
		manager.checkCancelled();

		final IRfNamedElement namedElement = instance.getNamedElement(true);
		final IRfInstanceElement instanceElement = instance.getElement();

		final IRfDesignElement declaredHit = instanceElement.getVHDLPreElaborationDesign();

		final IRfDesignElement declaredComponentElement = DesignUtils.isVHDLComponent(declaredHit) ? declaredHit : null;

		return ELUtils.collectPortListParameters(
				declaredComponentElement != null ? declaredComponentElement : // VHDL
						(IRfDesignElement) namedElement, // Verilog
				instanceElement
		);
	}

	/**
	 * Collects the constants and ports of the declared design, which are the names to be resolved
	 * for this instance.
	 */
	private static Map<String, IRfNamedElement> getElabConstantsAndPorts(final ELInstance instance, final ELManager manager) {
		manager.checkCancelled();

		final IRfNamedElement namedElement = instance.getNamedElement(false);
		final IRfInstanceElement instanceElement = instance.getElement();

		return ELUtils.collectElabConstantsAndPorts((IRfDesignElement) namedElement, instanceElement);
	}

	/**
	 * Only DummyInstance elements, as created for generate blocks and arrays, carry values of
	 * their own; any other element gives null.
	 */
	private static ELParamValues getInstanceParamValues(final ELInstance instance) {

		final IRfInstanceElement instanceElement = instance.getElement();

		if (instanceElement instanceof DummyInstance) {
			return ((DummyInstance) instanceElement).getParamValues();
		}

		return null;
	}

	/**
	 * The one-slot array is a per-call cache. The first call computes the default-value
	 * assignments and stores them, with null or empty stored as an empty map, so later parameters
	 * skip the work. The first call may still return null, which callers check.
	 */
	@NotNull
	private static Map<String, HidOperatorWrapper> getCachedDefaultAssigns(final Object[] cache, final IRfDesignElement element, final boolean hierarchyFragile, final ELManager manager) {
		Map<String, HidOperatorWrapper> cachedAssigns = (Map<String, HidOperatorWrapper>) cache[0];
		if (cachedAssigns == null) {
			cachedAssigns = element.collectDefaultValueAssigns(hierarchyFragile, manager.isHidResolutionDisabled(), manager.getHidOperatorsMap(hierarchyFragile));
			cache[0] = cachedAssigns == null || cachedAssigns.isEmpty() ? Collections.<String, HidOperatorWrapper>emptyMap() : cachedAssigns;
		}
		return cachedAssigns;
	}

	// verilog, vhdl
	@NotNull
	private static ELParamValues computeParamValues(final ELInstanceInContext pi, final Map<String, HidOperatorWrapper> parameterOverrides, final Map<String, IRfNamedElement> intrinsicParameters,
			final ELParamValues instanceValues, ELParamValues abbreviatedParamValues, final boolean hasRegistered, final ELManager manager) {

		// Computes all values of one instance. First come the VHDL component's port-list
		// parameters, if any; then every intrinsic parameter goes through applyAllParamSources;
		// then unconnected parameters are reported and empty entries removed. Cancellation is
		// rethrown; any other exception is logged and gives the shared empty constant.
		try {

			manager.checkCancelled();

			// With parameter evaluation disabled, every instance gets the shared empty constant.
			if (manager.isParamEvalDisabled()) {
				return ELParamValues.EMPTY_CASE_SENSITIVE;
			}

			final ELInstance instance = pi.source;

			final ElementPath instancePath = instance.getPath();

			// The enclosing element (true) is where parameters are declared; the declared element
			// (false) is used only as the parameter-parent element passed to applyAllParamSources.
			final IRfNamedElement namedElement = instance.getNamedElement(true);
			final IRfNamedElement declaredElement = instance.getNamedElement(false);
			final IRfInstanceElement instanceElement = instance.getElement();
			// all parameters, plus the loop parameter of a generate block
			final int allEvaluableParametersSize = namedElement.getLocalElabConstants().size()
					+ (instanceElement instanceof DummyInstance && ((DummyInstance) instanceElement).getBlockParameter() != null ? 1 : 0);

			// A generate block starts from a copy of its parent's values, so enclosing parameters
			// stay visible; other designs start empty.
			final ELParamValues paramValues = initialParamValues((IRfDesignElement) namedElement, instanceElement, abbreviatedParamValues, allEvaluableParametersSize);

			// Nothing to evaluate: the initial values are returned without counting or evaluation.
			if (intrinsicParameters.isEmpty()) {
				// we don't have anything to evaluate
				return paramValues;
			}

			manager.state.recordParameterCount(allEvaluableParametersSize);

			final ELInstance currentInstance = pi.context;

			// get config
			final IRfConfigurationRule configurationRule = instance.getRule();

			final IRfDesignElement portListElement = instanceElement.getVHDLPreElaborationDesign();

			final IRfDesignElement declaredComponentElement = DesignUtils.isVHDLComponent(portListElement) ? portListElement : null;

			// Overrides from the instance's configuration rule, if it has one; null otherwise.
			final Map<String, HidOperatorWrapper> ruleOverrides = configurationRule != null ? configurationRule.getParameterOverrides(manager.isHidResolutionDisabled(), true) : null;

			// get defparam
			final Map<String, List<ParamKeyValueLocationTuple>> defparams = manager.getDefparams(instancePath);

			// get build config
			final Map<String, BuildConfigParamKeyValueLocationTuple> buildConfigDefparams = manager.getBuildConfigDefparams(instancePath, ELUtils.isVlogElement((IRfScopeElement) namedElement));

			// compute the port list parameters of the component:
			final Map<String, IRfNamedElement> portListParameters = ELUtils.collectPortListParameters(declaredComponentElement, (IRfNamedElement) null);

			// Component step: the component's port-list parameters are evaluated from the
			// instance's actuals and parent values, with no configuration, defparam or port
			// connections. The values found are merged into a copy of the parent values. The
			// entity step then inherits them by name; for example, a generic W = 8 on the
			// component becomes the inherited W.
			final boolean hasComponent = declaredComponentElement != null;
			if (hasComponent) {
				final int size = portListParameters.size();
				final ELParamValues portListValues = ELParamValues.createWithCapacity(size, false);
				manager.state.recordParameterCount(size);
				// Each step gets its own path-reference flag and its own default-assign cache
				// slot.
				final boolean[] hasPathReferences = new boolean[1];
				final Object[] nameConflictsDetector = new Object[1];
				// ---Step 0: evaluate the component port list parameters
				applyAllParamSources(portListValues, portListParameters, null, null, null, parameterOverrides, instanceValues, null, null, abbreviatedParamValues,
						currentInstance.getConfiguration(), declaredComponentElement, declaredComponentElement, instanceElement, false, instancePath, manager, nameConflictsDetector,
						hasPathReferences, null, null, null);
				// Reports missing component generics without removing anything, since false is
				// passed.
				final ELParamValues checked = checkUnconnectedParameters(portListValues, portListParameters, namedElement, instanceElement, instancePath, manager,
						false);
				if (!checked.isEmpty()) {
					// Copied before merging so the parent's stored values are not changed.
					abbreviatedParamValues = abbreviatedParamValues.copy();
					abbreviatedParamValues.putAll(checked);
				}
			}

			// ---Step I: apply the dependencies
			final boolean[] hasPathReferences = new boolean[1];
			final Object[] hierarchyVisitor = new Object[1];

			final ELWidthCheckContext portConnectionPathContext = ELWidthCheckContext.ofPortConnection(paramValues, instancePath, (IRfDesignElement) namedElement, abbreviatedParamValues,
					currentInstance.getPath(), manager);

			// Maps each port to its connecting operator, using the cached operators of the parent
			// design; this feeds step 5 of applyAllParamSources.
			final Map<IRfPortElement, HidOperator> portConnections = instanceElement.getPortConnections(getHidOperatorsCached(instanceElement, currentInstance.getNamedElement(false), manager),
					(IRfDesignElement) namedElement, portConnectionPathContext);

			// Port-list parameters are passed only when there is a component. Step 3 then inherits
			// values from the merged parent values instead of evaluating actual expressions.
			applyAllParamSources(paramValues, intrinsicParameters, hasComponent ? portListParameters : null, configurationRule, ruleOverrides, parameterOverrides, instanceValues, defparams,
					buildConfigDefparams, abbreviatedParamValues, currentInstance.getConfiguration(), (IRfDesignElement) namedElement, (IRfDesignElement) declaredElement, instanceElement,
					hasRegistered, instancePath, manager, hierarchyVisitor, hasPathReferences, instance, portConnectionPathContext, portConnections);

			// ---Step II: report and remove the unconnected parameters
			return checkUnconnectedParameters(paramValues, intrinsicParameters, namedElement, instanceElement, instancePath, manager, true);

		} catch (final BuildCancelException e) {
			// Cancellation must reach the top-level handlers, so it is not turned into empty
			// values.
			throw e;
		} catch (final Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return ELParamValues.EMPTY_CASE_SENSITIVE;
		}
	}

	/**
	 * Same collection as the second pass, then computeParamValues, without storing the instance or
	 * creating a specialization. Unlike the second pass, the result is not normalized.
	 */
	static ELParamValues computeParamValuesAndInterfacePortConnectionsExtended(final ELInstanceInContext pi, final boolean hasRegistered, final ELManager manager) {

		ELInstance instance = pi.source;
		final IRfInstanceElement instanceElement = instance.getElement();
		final IELDesign instanceDesign = (IELDesign) instance.getNamedElement(false);

		final boolean checkProperInstType = ELUtils.isVhdlElement((IRfScopeElement) instanceElement);

		// ---Param Elaboration Step I: collect constants, port list params
		final Map<String, IRfNamedElement> intrinsicParameters = getElabConstantsAndPorts(instance, manager);
		final Map<String, IRfNamedElement> portListParameters = getPortListParameters(instance, manager);
		final Map<String, HidOperatorWrapper> parameterOverrides = getParameterOverrides(instance, portListParameters, manager);

		// check if there is anything left to evaluate
		final ELParamValues instanceValues = getInstanceParamValues(instance);
		ELParamValues ancestorsParamValues = pi.context.getParamValues();
		if (ancestorsParamValues == null) {
			// if there are no ancestors it is either a top-level
			// parameter or an endpoint port connection
			final boolean isVHDLCompatible = !ELUtils.isVhdlElement((IRfScopeElement) instanceDesign) && !checkProperInstType;

			ancestorsParamValues = ELParamValues.createWithCapacity(intrinsicParameters.size(), isVHDLCompatible);
		}

		return computeParamValues(pi, parameterOverrides, intrinsicParameters, instanceValues, ancestorsParamValues, hasRegistered, manager);
	}

	/**
	 * Reports parameters with no value at all and, when modifyParamValues is true, removes empty
	 * entries. Ports are skipped because they are resolved through interface connections, not
	 * stored as values.
	 */
	private static ELParamValues checkUnconnectedParameters(final ELParamValues paramValues, final Map<String, IRfNamedElement> intrinsicParameters, final IRfNamedElement instanceContainer,
			final IRfInstanceElement instanceElement, final ElementPath instancePath, final ELManager manager, boolean modifyParamValues) {

		for (final Entry<String, IRfNamedElement> entry : intrinsicParameters.entrySet()) {
			final String parameterName = entry.getKey();
			final IRfNamedElement parameterElement = entry.getValue();

			if (parameterElement instanceof IRfPortElement) {
				continue;
			}

			final IELParamValue value = paramValues.get(parameterName);

			if (ELUtils.isEmptyParamValue(value)) {
				// Only a missing value is reported. A present-but-empty value was already reported
				// where its evaluation failed. A genvar gets its values in the generate blocks, an
				// enum literal is connected to nothing.
				if (value == null && !ELUtils.isNonParameterConstant(parameterElement) && !ELUtils.isFieldKind512(parameterElement)
						&& !ELUtils.isEnumLiteral(parameterElement)) {
					// report a unconnected parameter

					final IRfDefElement declaration;

					// A dummy instance inside a VHDL entity is reported at the entity's
					// declaration; otherwise at the instance's declaration. The end offset always
					// adds the instance name's length.
					if (instanceElement instanceof DummyInstance && DesignUtils.getDesignKind(instanceContainer) == ElementKind.VHDL_ENTITY) {
						declaration = instanceContainer.getDeclaration();
					} else {
						declaration = instanceElement.getDeclaration();
					}

					// With no declaration to point at, the parameter is neither reported nor
					// removed, because continue also skips the removal below.
					if (declaration == null) {
						continue;
					}
					final int startOffset = declaration.getLabelStartOffset();

					final int endOffset = startOffset + instanceElement.getName().length();
					final int line = declaration.getLabelStartLine();

					manager.logDeclarationError(ElaborationDebugZone.SECOND_PASS, true, "UNCONNECTED_PARAMETER: Parameter ''{0}'' of {2} ''{1}'' is not connected",
							instanceElement, declaration, startOffset, endOffset, line, null, instancePath, parameterElement.getName(), instanceContainer.getName(),
							DesignUtils.getDesignKindInstanceText(instanceContainer));
				}

				// A present-but-empty value is removed without a report, as is a reported missing
				// one.
				if (modifyParamValues) {
					paramValues.remove(parameterName);
				}
			}

		}
		return paramValues;
	}

	/**
	 * Chooses the starting value set for computeParamValues.
	 */
	@NotNull
	private static ELParamValues initialParamValues(final IRfDesignElement instanceContainer, final IRfInstanceElement instanceElement, final ELParamValues abbreviatedParamValues,
			final int allEvaluableParametersSize) {
		final ELParamValues paramValues;
		// A block that is not a VHDL architecture, and whose parent values exist, builds on those
		// values.
		if (instanceContainer instanceof IRfBlockElement && DesignUtils.getDesignKind(instanceContainer) != ElementKind.VHDL_ARCHITECTURE && abbreviatedParamValues != null) {
			// With evaluable parameters the parent's values are copied; with none, the parent's
			// object itself is returned, shared rather than copied.
			paramValues = allEvaluableParametersSize > 0 ? abbreviatedParamValues.copy() : abbreviatedParamValues;
		} else {
			// Otherwise a new set sized to the evaluable count. Its flag is true only when neither
			// the container nor the instance element is VHDL.
			paramValues = ELParamValues.createWithCapacity(allEvaluableParametersSize,
					!ELUtils.isVhdlElement((IRfScopeElement) instanceContainer) && !ELUtils.isVhdlElement((IRfScopeElement) instanceElement));
		}
		return paramValues;
	}

	/**
	 * Evaluates one defparam's right side with the values of the scope where it was written, in
	 * the bit-vector context of the target parameter. A non-empty result is tagged with the
	 * left-side occurrence and stored, and true is returned. Otherwise an unresolved-value warning
	 * is logged when the parent element has a declaration, and false is returned.
	 */
	private static boolean applyDefparamAssign(final String parameterName, final IRfNamedElement parameterElement, final IHidOperator defparamOperator,
			final IRfNamedElement parentElement, final ParserPath parentElementParserPath, final ElementPath parentPath, final ELParamValues paramValues, final IHidEvaluator hidEvaluator,
			final ELParamValues parentParamValues, final IHidEvaluationGuardian hidEvaluationGuardian, final ElementPath instancePath, final ELManager manager) {

		final IHidObject hidObject = defparamOperator.getFirstRHValue();

		// update element to be able to specify bitvector context
		hidEvaluationGuardian.updateElement(parentElement);

		// The evaluator is built over parentParamValues, so names in the expression refer to the
		// defparam's own scope, not to the target instance.
		IELParamValue valueExtension = XUtils.getSelectProxy(ELUtils.evaluateHidObject(hidObject, parentParamValues.createHidEvaluator(parentElement, instancePath, manager),
				ELUtils.resolveBitVectorContext(hidEvaluator, parameterElement, instancePath, manager), hidEvaluationGuardian));

		manager.state.countParameterEvaluation(valueExtension);

		if (!ELUtils.isEmptyParamValue(valueExtension)) {
			// valueAtOccurrence gives null when the left side is not a Hid or has no occurrence.
			final IELParamValue updatedValueExtension = valueAtOccurrence(valueExtension, defparamOperator, parentElementParserPath, parentPath);
			paramValues.put2(parameterName, updatedValueExtension);

			manager.logger.log(ElaborationDebugZone.SECOND_PASS, "* put(", parameterName, ",", valueExtension, ")");

			return true;
		}

		// Build-config defparams pass a null parent element, so their failures are never reported
		// here.
		if (parentElement != null && parentElement.getDeclaration() != null) {

			final int startOffset = defparamOperator.getOccurrence().getOffset();
			// The problem marker spans one character at the operator's occurrence.
			final int endOffset = startOffset + 1;
			final int line = defparamOperator.getOccurrence().getLine();

			final ElementPath alternateHierarchyPath = hidEvaluationGuardian.getHierarchyPath();
			final Map<String, Object> additionalInformationMap = new HashMap<>(4);

			// The guardian's alternate hierarchy path, when present, is attached to the problem as
			// an extra attribute.
			if (alternateHierarchyPath != null && !alternateHierarchyPath.isEmpty()) {
				additionalInformationMap.put("ELAB_PROBLEMS_ELEMENTPATH_ATTRIBUTE", alternateHierarchyPath.toString());
			}

			manager.logDeclarationErrorWithSeverity(1, ElaborationDebugZone.SECOND_PASS, true,
					"UNRESOLVED_PARAMETER_VALUE: Cannot determine {0} value of parameter ''{1}'' from expression: {2}", parentElement, parentElement.getDeclaration(),
					startOffset, endOffset, line, additionalInformationMap.isEmpty() ? null : additionalInformationMap, instancePath, "defparam", parameterName,
					HidUtils.toNiceString(hidObject)
			);
		}

		return false;
	}

	/**
	 * Tags a defparam value with the offset of its left-side hid occurrence, the parser path of
	 * the writing scope, and the parent path.
	 */
	private static IELParamValue valueAtOccurrence(final IELParamValue value, final IHidOperator defparamOperator, final ParserPath parentElementParserPath, final ElementPath parentPath) {
		if (!(defparamOperator.getLHValue() instanceof Hid)) {
			return null;
		}
		final Hid lhValue = (Hid) defparamOperator.getLHValue();
		final HidOccurrence occurrence = lhValue.getOccurrence();
		if (occurrence == null) {
			return null;
		}

		return value.fromDefparam(occurrence.getOffset(), parentElementParserPath, parentPath);
	}

	/**
	 * First-pass registration of the defparams written in this instance's design. Nothing is
	 * registered when the manager is unrestricted or parameter evaluation is disabled.
	 */
	private static void applyDefparams(final ELInstanceInContext pi, final ELGraph<ElementPath, ELInstanceInContext, ELParamValues> graph, final ELManager manager) {
		// check if not cancelled:
		manager.checkCancelled();

		if (manager.isUnrestricted()) {
			return;
		}

		// Defparams
		if (manager.isParamEvalDisabled()) {
			return;
		}

		final ELInstance instance = pi.source;

		final ElementPath instancePath = instance.getPath();

		// Values already held for this path are cleared first when the manager keeps an instance
		// lookup.
		if (manager.hasInstanceLookup()) {
			manager.clearParamValues(instancePath);
		}

		final IRfNamedElement declaredElement = instance.getNamedElement(false);
		final IELDesign design = (IELDesign) declaredElement;

		// Defparam operators of the design, with their parser paths.
		final List<HidOperatorWrapper> defparamRegistrations = design.collectDefparams(manager.isHidResolutionDisabled(), manager.getOperatorWrappers());

		if (defparamRegistrations == null || defparamRegistrations.isEmpty()) {
			return;
		}

		for (final HidOperatorWrapper registration : defparamRegistrations) {
			// The same element is passed as both definition and instance element, so the equality
			// test at the end of registerDefparam holds for these calls.
			registerDefparam(registration.hidObject, // registrationOperator
					declaredElement, // parentElement
					declaredElement, // instanceElement
					registration.path, // instanceElementParserPath
					pi, // pi
					instancePath, // instancePath
					graph, // graph
					manager);
		}

	}

	/**
	 * Registers a defparam at the given instance path and at all its parent
	 * paths by extending them with the defparam hierarchical path. A graph edge
	 * is added when the defparam value references a parameter of the
	 * definition.
	 *
	 * @param registrationOperator
	 * @param definitionElement
	 * @param instanceDeclaredElement
	 * @param instanceElementParserPath
	 * @param instancePath
	 * @param graph
	 * @param manager
	 */
	private static void registerDefparam(final HidOperator registrationOperator, final IRfNamedElement definitionElement, final IRfNamedElement instanceDeclaredElement,
			final ParserPath instanceElementParserPath, final ELInstanceInContext pi, final ElementPath instancePath, final ELGraph<ElementPath, ELInstanceInContext, ELParamValues> graph,
			final ELManager manager) {

		// Registers one defparam. The left side must be a Hid with a parent access and a name, and
		// the right side must exist; anything else is ignored.
		final IHidObject lhValue = registrationOperator.getLHValue();
		if (!HidUtils.isHid(lhValue)) {
			return;
		}
		final IRfNamedElement parentElement = definitionElement;
		if (!registrationOperator.hasRHValues()) {
			return;
		}

		final Hid hid = (Hid) lhValue;
		final HidAccess parentAccess = hid.getParentAccess();
		if (parentAccess == null) {
			return;
		}

		final String parameterName = hid.getName();
		if (parameterName == null) {
			return;
		}

		ElementPath defparamInstancePath;
		final IRfInstanceElement originInstanceElement;
		// Inside a loop generate built from a dummy instance, the hierarchical prefix is evaluated
		// with the loop's values, so indexed names resolve. Otherwise the prefix is written out as
		// text and split at dots.
		if (parentElement instanceof IRfBlockElement && ((IRfBlockElement) parentElement).isLoopGenerate()
				&& (originInstanceElement = pi.source.getElement()) instanceof DummyInstance) {

			// get the dummy instance param values
			final DummyInstance dummyInstance = (DummyInstance) originInstanceElement;
			final ELParamValuesHidEvaluator hidEvaluator = dummyInstance.getParamValues().createHidEvaluator(parentElement, instancePath, manager);
			final IHidEvaluationGuardian hidEvaluationGuardian = ELUtils.createHidEvaluationGuardian(EvalExceptionZone.GENERATE_BLOCK, parentElement, instancePath, false, manager);

			defparamInstancePath = ElementPath.from(parentAccess.getParentHid().getHidAccessList(hidEvaluator, hidEvaluationGuardian));
			// A prefix that yields no segment is not registered.
			if (defparamInstancePath == null || defparamInstancePath.length() < 1) {
				return;
			}
		} else {

			// get string buffer of hierarchical path
			final StringBuilder sb = HidUtils.toStringBuilder(parentAccess,
					true,
					true,
					false,
					true,
					true,
					false
			);

			defparamInstancePath = ElementPath.from(sb.toString(), ".");
			if (defparamInstancePath == null || defparamInstancePath.length() < 1) {
				return;
			}

		}

		final IHidObject rhValue = registrationOperator.getFirstRHValue();

		// Collects the hids used on the right side, implicit ones excluded, to find whether any
		// refers to this definition.
		final Set<IHid> flattenedRHHid = HidUtils.flattenToHids(rhValue, HidFlatteningOption.IMPLICITS_EXCLUDED);

		// Set when a right-side name resolves to an element of the definition or of a scope
		// reached by leaving blocks outward. Such a defparam depends on this instance's values, so
		// a graph edge is added.
		boolean forwardReference = false;

		if (flattenedRHHid != null) {
			final IHidEvaluator hidEvaluator;
			// Names are resolved with no parameter values, since only the declaring element is
			// needed, not a value.
			hidEvaluator = ELParamValues.EMPTY_CASE_SENSITIVE.createHidEvaluator(definitionElement, instancePath, manager);

			final IHidEvaluationGuardian hidEvaluationGuardian = ELUtils.createHidEvaluationGuardian(EvalExceptionZone.DEFPARAM_ASSIGN, definitionElement, instancePath, false,
					hidEvaluator.getManager());

			for (final IHid rhHid : flattenedRHHid) {
				if (!HidUtils.isHid(rhHid)) {
					continue;
				}

				final Hid ancestorHid = ((Hid) rhHid).getAncestorHid();
				IRfNamedElement element;
				// Resolution and the read of the resolved element happen under one lock on the
				// shared hid, so parallel elaboration cannot resolve it again in between.
				synchronized (ancestorHid) {
					ancestorHid.resolveInContext(hidEvaluator, hidEvaluationGuardian, instanceElementParserPath, null, false);
					element = ancestorHid.getElement();

				}

				// Unresolvable names add no dependency.
				if (element == null) {
					continue;
				}

				// the referenced element is declared in the definition
				forwardReference = element.getEnclosingScope(definitionElement.getClass()) == definitionElement;

				// An element declared directly in the definition ends the search.
				if (forwardReference) {
					break;
				}

				// or in a block enclosing the definition
				IRfScopeElement initialScope = definitionElement;
				final IRfScopeElement toBeReachedScope = element.getEnclosingScope();

				// Climbs out of blocks from the definition. For example, a definition that is a
				// generate block g inside module m, referring to a parameter of m: g is a block,
				// so the climb reaches m, which matches.
				while (true) {
					if (!DesignUtils.isBlock(initialScope)) {
						break;
					}

					initialScope = initialScope.getEnclosingScope();

					if (initialScope == toBeReachedScope) {
						forwardReference = true;
						break;
					}
				}

				if (forwardReference) {
					break;
				}
			}
		}

		if (definitionElement != null && definitionElement.equals(instanceDeclaredElement)) {
			// add param to the actual path, and the parents
			ElementPath parentPath = instancePath;

			// Registered under every prefix of the instance path, the empty one included. For a
			// defparam on b.P written in instance top.a, the keys are top.a.b, top.b and b, each
			// for parameter P.
			do {
				final ElementPath fullPath = ElementPath.join(parentPath, defparamInstancePath);

				manager.addDefparam(fullPath, new ParamKeyValueLocationTuple(parameterName, registrationOperator, instancePath, parentElement, instanceElementParserPath));

				// add dependency if it exists
				if (forwardReference) {
					// Asks the graph for an edge from this instance to the vertex at that path, if
					// any.
					graph.addPossibleEdge(pi, fullPath);
				}

				if (parentPath.isEmpty()) {
					break;
				}

				// Each round drops the last segment, until the empty prefix has been registered.
				parentPath = parentPath.removeLastSegment();
			} while (true);
		}
	}

	/**
	 * Applies all the available sources of parameter values: configuration
	 * rules, defparams, actual values, default values and interface port
	 * connections.
	 *
	 * @param instanceElement
	 * @param hierarchyVisitor
	 * @param hasRegistered
	 */
	private static boolean applyAllParamSources(final ELParamValues newParamValues, final Map<String, IRfNamedElement> intrinsicParameters,
			final Map<String, IRfNamedElement> portListParameters, final IRfConfigurationRule configurationRule, final Map<String, HidOperatorWrapper> ruleOverrides,
			final Map<String, HidOperatorWrapper> parameterOverrides, final ELParamValues instanceValues, final Map<String, List<ParamKeyValueLocationTuple>> defparamRegistrations,
			final Map<String, BuildConfigParamKeyValueLocationTuple> buildConfigDefparams, final ELParamValues currentValues, final IRfConfiguration currentInstanceConfiguration,
			final IRfDesignElement declarationParentElement, final IRfDesignElement parentParameterParentElement, final IRfInstanceElement instanceElement, final boolean hasRegistered,
			final ElementPath instancePath, final ELManager manager, final Object[] nameConflictsDetector, final boolean[] hasPathReferences, final ELInstance instance,
			final ELWidthCheckContext instanceFullPortConnectionsContext, final Map<IRfPortElement, HidOperator> fullPortConnections) {

		// One guardian per source kind, so evaluation problems are attributed to configuration,
		// defparam, actual or default values.
		final IHidEvaluationGuardian configRuleGuardian = ELUtils.createHidEvaluationGuardian(EvalExceptionZone.CONFIG_PARAM, configurationRule, instancePath, false, manager);

		final IHidEvaluationGuardian defparamGuardian = ELUtils.createHidEvaluationGuardian(EvalExceptionZone.DEFPARAM_ASSIGN, declarationParentElement, instancePath, false, manager);

		final IHidEvaluationGuardian actualValueGuardian = ELUtils.createHidEvaluationGuardian(EvalExceptionZone.INSTANCE_PARAM, instanceElement, instancePath, false, manager);

		final IHidEvaluationGuardian defaultValueGuardian = ELUtils.createHidEvaluationGuardian(EvalExceptionZone.DEFAULT_VALUE_PARAM, declarationParentElement, instancePath, false, manager);

		// Declaration evaluator over the values being built, in the declaring design. For a VHDL
		// component it is replaced by one over a copy of the parent values, in the enclosing scope
		// at the parent's path.
		ELParamValuesHidEvaluator parentDeclarationEvaluator = newParamValues.createHidEvaluator(declarationParentElement, instancePath, manager);

		if (DesignUtils.isVHDLComponent(declarationParentElement)) {
			// components are evaluated in the scope enclosing the instance
			parentDeclarationEvaluator = currentValues.copy().createHidEvaluator((IRfNamedElement) instanceElement.getEnclosingScope(), ElementPath.upperPathOf(instancePath),
					manager);
		}

		// Actual expressions are evaluated at the parent's path, in the instance's enclosing
		// scope, or in the instance element itself when it already has a bind scope.
		final IRfNamedElement instanceElementEnclosing = instanceElement.getBindInstanceScope() != null ? instanceElement : (IRfNamedElement) instanceElement.getEnclosingScope();

		final ELParamValuesHidEvaluator parentParameterEvaluator = currentValues.createHidEvaluator(instanceElementEnclosing, ElementPath.upperPathOf(instancePath), manager);

		ELParamValuesHidEvaluator parentEvaluator = parentParameterEvaluator;
		// With rule overrides, the configuration's constants are elaborated and merged over a copy
		// of the parent values, so rule expressions can use them.
		if (ruleOverrides != null && !ruleOverrides.isEmpty()) {
			currentInstanceConfiguration.elaborateConstants(manager);
			final ELParamValues configValues = manager.getParamValues(currentInstanceConfiguration);
			if (configValues != null && !configValues.isEmpty()) {
				final ELParamValues tmp = currentValues.copy();

				tmp.putAll(configValues);
				parentEvaluator = tmp.createHidEvaluator(configurationRule, instancePath, manager);
			}
		}

		// Only non-empty override maps are counted in the statistics.
		if (parameterOverrides != null && !parameterOverrides.isEmpty()) {
			manager.state.recordOverrideCount(parameterOverrides.size());
		}

		// When a configuration rule supplies overrides, component inheritance in step 3 is skipped
		// for every parameter, including those the rule does not set.
		boolean someConfigRule = ruleOverrides != null && !ruleOverrides.isEmpty();

		final boolean sameDesignContext = ELUtils.isVhdlElement((IRfScopeElement) declarationParentElement);
		final boolean sameComponentContext = ELUtils.isVhdlElement((IRfScopeElement) instanceElement);

		// Passed to the defparam step to decide which parameters a defparam may override.
		final boolean missingParameterPortList = declarationParentElement.hasMissingParameterPortList();

		// Each step returns false at once when an earlier one resolved, so the priority is
		// configuration, defparam, actual or inherited, default, then port connection. A parameter
		// with both a defparam and an actual override therefore takes the defparam value.
		for (final Entry<String, IRfNamedElement> entry : intrinsicParameters.entrySet()) {
			final String parameterName = entry.getKey();
			final IRfNamedElement parameterElement = entry.getValue();

			boolean resolved = false;

			// ---Step 1: apply configs
			resolved |= applyConfigValue(resolved, newParamValues, parameterName, parameterElement, configurationRule, ruleOverrides, parentDeclarationEvaluator, parentEvaluator,
					instancePath, configRuleGuardian, manager);

			// ---Step 2: apply defparams
			resolved |= computeConstantValueFromDefparamPart(resolved, newParamValues, parameterName, parameterElement, defparamRegistrations, buildConfigDefparams,
					parentDeclarationEvaluator, missingParameterPortList, instancePath, defparamGuardian, manager);

			// ---Step 3: apply actual values and connections
			if (portListParameters != null) {
				if (!someConfigRule) {
					resolved |= inheritParamValue(resolved, newParamValues, parameterName, portListParameters, currentValues, manager);
				}
			} else {
				resolved |= applyActualValue(resolved, newParamValues, parameterName, parameterElement, parameterOverrides, instanceValues, parentDeclarationEvaluator,
						parentParameterEvaluator, instanceElement, sameDesignContext, sameComponentContext, instancePath, actualValueGuardian, manager);
			}

			// ---Step 4: apply the default values if not set already
			resolved |= applyDefaultValue(resolved, newParamValues, parameterName, parameterElement, nameConflictsDetector, parentDeclarationEvaluator, parentParameterParentElement,
					sameDesignContext, sameComponentContext, hasRegistered, hasPathReferences, instancePath, defaultValueGuardian, manager);

			// ---Step 5: apply interface port connections
			resolved |= applyInterfacePortConnection(resolved, parameterName, parameterElement, fullPortConnections, instance, parentParameterEvaluator, manager);

		}
		// With hid resolution disabled, the default-assign cache is filled even when no parameter
		// needed a default.
		if (manager.isHidResolutionDisabled()) {
			getCachedDefaultAssigns(nameConflictsDetector, parentParameterParentElement, !sameDesignContext && !sameComponentContext, manager);
		}
		// The result is always false, and both call sites ignore it.
		return false;
	}

	/**
	 * Component case of step 3: copies the parent's value for a component port-list parameter of
	 * the same name, without evaluating anything.
	 */
	private static boolean inheritParamValue(boolean hasValue, final ELParamValues paramValues, final String parameterName, final Map<String, IRfNamedElement> portListParameters,
			final ELParamValues parentParameterValues, final ELManager manager) {

		if (hasValue) {
			return false;
		}

		// Names that are not port-list parameters of the component fall through to the default
		// step.
		final IRfNamedElement portListParameter = portListParameters.get(parameterName);
		if (portListParameter == null) {
			return false;
		}

		final IELParamValue value = parentParameterValues.get(parameterName);
		paramValues.put2(parameterName, value);

		manager.logger.log(ElaborationDebugZone.SECOND_PASS, "* put(", parameterName, ",", value, ")");

		return true;
	}

	/**
	 * Step 4. An implicit enum literal value is used first. Otherwise the cached default
	 * assignment is evaluated: type parameters through their data type's bit-vector context, other
	 * parameters through the expression. Once an assignment is found, a value is always stored,
	 * EMPTY standing in for null.
	 */
	private static boolean applyDefaultValue(boolean hasValue, final ELParamValues paramValues, final String parameterName, final IRfNamedElement parameterElement,
			final Object[] nameConflictsDetector, final ELParamValuesHidEvaluator parentDeclarationEvaluator, final IRfDesignElement declarationParentElement, final boolean sameDesignContext,
			final boolean sameComponentContext, final boolean hasRegistered, final boolean[] hasPathReferences, final ElementPath instancePath, final IHidEvaluationGuardian defaultValueGuardian,
			final ELManager manager) {
		if (hasValue) {
			return false;
		}

		// An enum literal without a value has the one after the literal before it (the first, 0).
		final IELParamValue enumValue = ELUtils.implicitEnumLiteralValue(parameterElement);
		if (enumValue != null) {
			paramValues.put2(parameterName, enumValue);
			return true;
		}

		// Hierarchy-fragile collection is requested only when neither the declaring design nor the
		// instance element is VHDL.
		final Map<String, HidOperatorWrapper> parameters = getCachedDefaultAssigns(nameConflictsDetector, declarationParentElement, !sameDesignContext && !sameComponentContext, manager);

		if (parameters == null || parameters.isEmpty()) {
			return false;
		}

		final HidOperatorWrapper parameterOperator = parameters.get(parameterName);
		if (parameterOperator == null) {
			return false;
		}

		final HidOperator defaultOperator = parameterOperator.hidObject;
		final ListContainer<IHidObject> hidObjects = defaultOperator.getRHValues();
		if (hidObjects == null || hidObjects.isEmpty()) {
			return false;
		}

		// Built from the values present at this point, which include parameters resolved earlier
		// in the loop, so a default can refer to them.
		final ELParamValuesHidEvaluator frozenHidEvaluator = paramValues.createHidEvaluator(declarationParentElement, instancePath, manager);
		IELParamValue evaluatedValue = null;

		// only one value:
		final IHidObject hidObject = hidObjects.get(0);

		// whether the value is still unresolved (empty or an incomplete type)
		boolean unresolved = true;

		// A type parameter gets a type value rather than a number.
		final boolean vhdlTypeParameter = parameterElement instanceof IRfFieldElement && ((IRfFieldElement) parameterElement).isTypeParameter();

		if (vhdlTypeParameter) {

			final BitVectorContext bitVectorContext = ((IRfFieldElement) parameterElement).getDataTypeBitVectorContext(frozenHidEvaluator, true, instancePath, manager);

			if (bitVectorContext != null && bitVectorContext.getContextType() != null) {

				final IRfNamedElement context = bitVectorContext.getContextType();
				// An incomplete type still gives a value, but it counts as unresolved for the
				// path-reference case below.
				unresolved = context instanceof IRfTypeElement && !((IRfTypeElement) context).isComplete();
				evaluatedValue = ParamValueType.of(context, bitVectorContext.getNumber());
			}

		} else {

			final ISDataAbstract operatorResolvedType = defaultOperator.getOperatorResolvedType();

			final boolean aggregatePort = HidUtils.isOperator(hidObject) ? ((HidOperator) hidObject).isAggregate() : false;

			// Evaluation is skipped, giving EMPTY, when the operator's resolved type is illegal,
			// or when an aggregate value has an undefined type.
			if (!SDataUtils.isIllegalDataType(operatorResolvedType) &&
					(!aggregatePort || operatorResolvedType != SDataAbstracts.UNDEFINED) ) {
				// update element to be able to specify bitvector context
				defaultValueGuardian.updateElement(parameterElement);
				evaluatedValue = XUtils.getSelectProxy(ELUtils.evaluateHidObject(hidObject, frozenHidEvaluator,
						ELUtils.resolveBitVectorContext(parentDeclarationEvaluator, parameterElement, instancePath, manager), defaultValueGuardian));
			} else {
				evaluatedValue = IELParamValue.EMPTY;
			}

			// Records on the field the dependency value induced by its initial-value expression.
			if (parameterElement instanceof IRfFieldElement) {
				((IRfFieldElement) parameterElement).updateInitialValueParametricDependencyValue(hidObject.getInducedParametricDependencyValue());
			}

			unresolved = ELUtils.isEmptyParamValue(evaluatedValue);
		}

		// During a registered run, an unresolved default that references hierarchy paths raises no
		// error. The instance path is registered as an alias once per computeParamValues step,
		// through the shared flag; a type parameter's partial value is dropped.
		if (hasRegistered && unresolved && parameterElement instanceof IRfFieldElement
				&& ((IRfFieldElement) parameterElement).hasInitialValueWithHierarchyPathReferences()) {
			if (vhdlTypeParameter) {
				evaluatedValue = null;
			}

			if (!hasPathReferences[0]) {
				manager.registerPathAlias(instancePath);
				hasPathReferences[0] = true;
			}

		} else if (evaluatedValue == null && !hasPathReferences[0]) {

			// Only a null value is reported, and only when no path reference was met in this
			// instance; EMPTY from a skipped evaluation is stored silently.
			int offset = parameterElement.getDeclaration().getStartOffset();
			int endOffset = offset + parameterName.length();
			int line = parameterElement.getDeclaration().getStartLine();

			final ElementPath alternateHierarchyPath = defaultValueGuardian.getHierarchyPath();
			final Map<String, Object> additionalInformationMap = new HashMap<>(4);

			if (alternateHierarchyPath != null && !alternateHierarchyPath.isEmpty()) {
				additionalInformationMap.put("ELAB_PROBLEMS_ELEMENTPATH_ATTRIBUTE", alternateHierarchyPath.toString());
			}

			manager.logDeclarationError(ElaborationDebugZone.SECOND_PASS, true,
					"UNRESOLVED_PARAMETER_VALUE: Cannot determine {0} value of parameter ''{1}'' from expression: {2}", parameterElement, parameterElement.getDeclaration(),
					offset, endOffset, line, additionalInformationMap.isEmpty() ? null : additionalInformationMap, instancePath, "default", parameterElement.getNameAndEnclosing(),
					parameterElement.getLanguageKind() == LanguageKind.VHDL ? HidUtils.toNiceStringVHDL(hidObject) : HidUtils.toNiceString(hidObject)
			);
		}

		// Returning true keeps step 5 from running for this parameter, and
		// checkUnconnectedParameters will not report an EMPTY value as missing.
		paramValues.put2(parameterName, evaluatedValue != null ? evaluatedValue : IELParamValue.EMPTY);

		manager.logger.log(ElaborationDebugZone.SECOND_PASS, "* put(", parameterName, ",", evaluatedValue, ")");

		// add to state
		manager.state.countParameterEvaluation(evaluatedValue);

		// Counted as a default evaluation even when the value is EMPTY.
		manager.state.countParameterDefaultEvaluation();

		return true;
	}

	/**
	 * Step 3 for non-component instances. Values carried by a dummy instance, such as a generate
	 * loop parameter, come first; otherwise the override expression is evaluated in the parent's
	 * scope. When an override exists, a value is always stored, EMPTY standing in for null.
	 */
	private static boolean applyActualValue(boolean hasValue, final ELParamValues paramValues, final String parameterName, final IRfNamedElement parameterElement,
			final Map<String, HidOperatorWrapper> parameterOverrides, final ELParamValues instanceValues, final ELParamValuesHidEvaluator declarationEvaluator,
			final ELParamValuesHidEvaluator parentEvaluator, final IRfInstanceElement instanceElement, final boolean sameDesignContext, final boolean sameComponentContext, final ElementPath instancePath,
			final IHidEvaluationGuardian actualValueGuardian, final ELManager manager) {

		if (hasValue) {
			return false;
		}

		// A value carried by the instance is used as is, with no evaluation and no context.
		if (instanceValues != null) {
			final IELParamValue value = instanceValues.get(parameterName);
			if (value != null) {
				manager.logger.log(ElaborationDebugZone.SECOND_PASS, "* put(", parameterName, ",", value, ")");

				// add to state
				manager.state.countParameterEvaluation(value);

				paramValues.put2(parameterName, value);
				return true;
			}
		}

		if (parameterOverrides == null || parameterOverrides.isEmpty()) {
			return false;
		}

		final HidOperatorWrapper parameterOperator = parameterOverrides.get(parameterName);
		if (parameterOperator == null) {
			return false;
		}

		final HidOperator parameterOp = parameterOperator.hidObject;
		// An override with no value expression leaves the parameter to the default step.
		final IHidObject parameterValue = GenericValueUtils.getValue(parameterOp);

		if (parameterValue == null) {
			return false;
		}

		IELParamValue valueExtension;

		final ISDataAbstract operatorResolvedType = parameterOp.getOperatorResolvedType();

		boolean aggregateValue = HidUtils.isOperator(parameterValue) ? ((HidOperator) parameterValue).isAggregate() : false;

		// An illegal type, or an aggregate of undefined type, stores EMPTY without an error
		// message.
		if (SDataUtils.isIllegalDataType(operatorResolvedType) || (aggregateValue && operatorResolvedType == SDataAbstracts.UNDEFINED)) {
			valueExtension = IELParamValue.EMPTY;
		} else {
			// Evaluation of the shared override operator is serialized across threads, together
			// with the guardian update.
			synchronized (parameterOp) {
				// update element to be able to specify bitvector context
				actualValueGuardian.updateElement(instanceElement);

				// Type parameters take their context from the parameter element itself; a method
				// element declared in a VHDL design gets an empty-number context; anything else
				// resolves its bit-vector context through the declaration evaluator.
				final boolean vhdlTypeParameter = parameterElement instanceof IRfFieldElement && ((IRfFieldElement) parameterElement).isTypeParameter()
						|| parameterElement instanceof IRfVhdlTypeElement || parameterElement instanceof IRfTypeAliasElement;

				final boolean vlogTypeParameter = sameDesignContext && parameterElement instanceof IRfMethodElement;

				final BitVectorContext context = vhdlTypeParameter ? BitVectorContext.forElement(parameterElement, true)
						: vlogTypeParameter ? BitVectorContext.forNumber(VhdlFunction.EMPTY, parameterElement)
								: ELUtils.resolveBitVectorContext(declarationEvaluator, parameterElement, instancePath, manager);

				// Context lookups are redirected to the instance's enclosing scope.
				if (context != null) {
					context.setOverrideElement((IRfNamedElement) instanceElement.getEnclosingScope());
				}

				valueExtension = XUtils.getSelectProxy(ELUtils.evaluateHidObject(parameterValue, parentEvaluator, context, actualValueGuardian));

				// adapt numbers to the range of the parameter
				if (sameDesignContext && !sameComponentContext && context != null && context.isRangeSelectable() && valueExtension instanceof ParamValueNumber
						&& !(valueExtension instanceof ParamValueType)) {

					// When the declaration is VHDL and the instance element is not, a plain number
					// is fitted to the parameter's range. A number that cannot be fitted becomes
					// null and is reported below.
					DVTNumber number = context.adaptNumber(valueExtension.getNumber());
					valueExtension = number == DVTNumber.UNDEFINED ? null : ParamValueNumber.ofNumber(number);

				}

				if (valueExtension == null) {

					final ElementPath alternateHierarchyPath = actualValueGuardian.getHierarchyPath();
					final Map<String, Object> additionalInformationMap = new HashMap<>(4);

					if (alternateHierarchyPath != null && !alternateHierarchyPath.isEmpty()) {
						additionalInformationMap.put("ELAB_PROBLEMS_ELEMENTPATH_ATTRIBUTE", alternateHierarchyPath.toString());
					}

					// For a Verilog parameter connected fully by name, the marker spans the
					// parameter name; otherwise it spans the operator text.
					if (ELUtils.isVlogElement((IRfScopeElement) parameterElement) && GenericValueUtils.isFullNamedConnected(parameterOp)) {
						int offset = parameterOp.getOffset();
						int endOffset = offset + parameterName.length();
						int line = parameterOp.getLine();

						manager.logDeclarationError(ElaborationDebugZone.SECOND_PASS, true,
								"UNRESOLVED_PARAMETER_VALUE: Cannot determine {0} value of parameter ''{1}'' from expression: {2}", instanceElement, instanceElement.getDeclaration(),
								offset, endOffset, line, additionalInformationMap.isEmpty() ? null : additionalInformationMap, instancePath, "actual", parameterElement.getNameAndEnclosing(),
								HidUtils.toNiceString(parameterValue)
						);
					} else {
						// get offset and length of the operator:
						int offset = parameterOp.getOffset();

						int endOffset = offset + parameterOp.getOperatorText().length();
						int line = parameterOp.getLine();

						manager.logDeclarationError(ElaborationDebugZone.SECOND_PASS, true,
								"UNRESOLVED_PARAMETER_VALUE: Cannot determine {0} value of parameter ''{1}'' from expression: {2}", instanceElement, instanceElement.getDeclaration(),
								offset, endOffset, line, additionalInformationMap.isEmpty() ? null : additionalInformationMap, instancePath, "actual", parameterElement.getNameAndEnclosing(),
								instanceElement.getLanguageKind() == LanguageKind.VHDL ? HidUtils.toNiceStringVHDL(parameterValue) : HidUtils.toNiceString(parameterValue)
						);
					}
				}

			}
		}

		// Returns true even for EMPTY, so the default step does not run after a failed actual.
		paramValues.put2(parameterName, valueExtension != null ? valueExtension : IELParamValue.EMPTY);

		manager.logger.log(ElaborationDebugZone.SECOND_PASS, "* put(", parameterName, ",", valueExtension, ")");

		// add to state
		manager.state.countParameterEvaluation(valueExtension);

		return true;
	}

	/**
	 * Step 2. Among the registered defparams, the last acceptable one wins. Build-config defparams
	 * take precedence and return their own result at once, even on failure. Type parameters
	 * (ELUtils.isFieldKind256) and port fields that are not elaborable reject defparams with a
	 * warning.
	 */
	public static boolean computeConstantValueFromDefparamPart(boolean hasValue, final ELParamValues paramValues, final String parameterName, final IRfNamedElement parameterElement,
			final Map<String, List<ParamKeyValueLocationTuple>> defparamRegistrations, final Map<String, BuildConfigParamKeyValueLocationTuple> buildConfigDefparams,
			final ELParamValuesHidEvaluator parentEvaluator, final boolean missingParameterPortList, final ElementPath instancePath, final IHidEvaluationGuardian defparamGuardian,
			final ELManager manager) {

		if (hasValue) {
			return false;
		}

		// Each acceptable registration overwrites this, so with defparams d1 and d2 for the same
		// name, d2 is applied.
		ParamKeyValueLocationTuple usedTriplet = null;

		if (defparamRegistrations != null && !defparamRegistrations.isEmpty()) {
			final List<ParamKeyValueLocationTuple> triplets = defparamRegistrations.get(parameterName);
			if (triplets != null) {
				// the last overridable defparam is used
				for (final ParamKeyValueLocationTuple triplet : triplets) {
					if (triplet == null) {
						continue;
					}

					// Such parameters can never be set by a defparam; a warning is given only when
					// the registration has an element to point at.
					if (ELUtils.isFieldKind256(parameterElement)) {

						if (triplet.element != null) {

							final IHidObject lhValue = triplet.operator.getLHValue();

							final HidOccurrence occurrence = HidUtils.isHid(lhValue) ? ((Hid) lhValue).getOccurrence() : null;

							// The warning points at the left-side hid when it has an occurrence,
							// and at the operator otherwise.
							final HidOccurrence goodOccurrence = occurrence != null ? occurrence : triplet.operator.getOccurrence();

							int offset = goodOccurrence.getOffset();
							int endOffset = offset + parameterName.length();
							int line = goodOccurrence.getLine();

							manager.logDeclarationErrorWithSeverity(1, ElaborationDebugZone.SECOND_PASS, false,
									"NON_OVERRIDABLE_PARAMETER: Type parameter ''{0}'' cannot be overridden by defparam assignment", triplet.element,
									triplet.element.getDeclaration(), offset, endOffset, line, null, instancePath, parameterName);
						}
						continue;

					}

					// A port-field parameter that is not elaborable, given a missing parameter
					// port list or not, is refused. The message tells a localparam from a
					// parameter outside the port list.
					if (ELUtils.isPortFieldKind(parameterElement) && !ELUtils.isElaborableParameter((IRfFieldElement) parameterElement, missingParameterPortList)
							&& triplet.element != null) {

						final IHidObject lhValue = triplet.operator.getLHValue();

						final HidOccurrence occurrence = HidUtils.isHid(lhValue) ? ((Hid) lhValue).getOccurrence() : null;

						final HidOccurrence goodOccurrence = occurrence != null ? occurrence : triplet.operator.getOccurrence();

						int offset = goodOccurrence.getOffset();
						int endOffset = offset + parameterName.length();
						int line = goodOccurrence.getLine();

						String message;
						if (((IRfFieldElement) parameterElement).isLocalParameter()) {
							message = "NON_OVERRIDABLE_PARAMETER: Localparam ''{0}'' cannot be overridden by defparam assignment";
						} else {
							message = "NON_OVERRIDABLE_PARAMETER: Parameter ''{0}'' cannot be overridden by defparam assignment (is outside parameter port list)";
						}

						manager.logDeclarationErrorWithSeverity(1, ElaborationDebugZone.SECOND_PASS, false, message, triplet.element, triplet.element.getDeclaration(), offset,
								endOffset, line, null, instancePath, parameterName);
						continue;

					}

					usedTriplet = triplet;
				}
			}
		}

		// Build-config values are checked after the loop, so the warnings above are still issued
		// when a build-config value wins.
		if (buildConfigDefparams != null && !buildConfigDefparams.isEmpty()) {

			final BuildConfigParamKeyValueLocationTuple buildConfigTriplet = buildConfigDefparams.get(parameterName);

			if (buildConfigTriplet != null && !ELUtils.isFieldKind256(parameterElement)) {
				// non type parameters: it is a defparam
				final IRfSingleLangProject buildConfigProject;

				// The parameter's language picks the project that builds the operator; an element
				// of neither language gets no value from any defparam.
				if (ELUtils.isVlogElement((IRfScopeElement) parameterElement)) {
					buildConfigProject = manager.getVlogProject();
				} else if (ELUtils.isVhdlElement((IRfScopeElement) parameterElement)) {
					buildConfigProject = manager.getVhdlProject();
				} else {
					return false;
				}

				// A build-config value references no source parameters, so it is evaluated against
				// empty values.
				final ELParamValues instance = ELParamValues.createEmpty(false);

				// create registration operator
				final HidOperator registrationOperator = buildConfigProject.getHidBuilders().buildDefparamOperator(buildConfigTriplet.path, // instance path
						parameterElement, // the parameterElement
						buildConfigTriplet.value, // the build config value
						buildConfigTriplet.index // index of the output
				);

				// A null operator falls through to the source defparams below.
				if (registrationOperator != null) {
					return applyDefparamAssign(parameterName, parameterElement, registrationOperator, null, // parentElement
							buildConfigTriplet.parserPath, // parentElementParserPath
							buildConfigTriplet.path, // actualParentPath
							paramValues, parentEvaluator, instance, defparamGuardian, instancePath, manager);
				}
			}
		}

		if (usedTriplet == null) {
			return false;
		}

		// Values of the scope where the chosen defparam was written, looked up by its registered
		// path; empty when none are found.
		ELParamValues defparamValues = null;
		if (usedTriplet.path != null) {
			defparamValues = ELUtils.resolveParamValuesChain(usedTriplet.path, manager);
		}

		if (defparamValues == null) {
			defparamValues = ELParamValues.createEmpty(false);
		}

		return applyDefparamAssign(parameterName, parameterElement, usedTriplet.operator, usedTriplet.element, // parentElement
				usedTriplet.parserPath, // parentElementParserPath
				usedTriplet.path, // actualParentPath
				paramValues, parentEvaluator, defparamValues, defparamGuardian, instancePath, manager);
	}

	/**
	 * Step 1. Evaluates the configuration rule's override for this parameter, in the parameter's
	 * bit-vector context, with the parent evaluator that may include the configuration constants.
	 * The stored value is tagged with the operator offset and rule path; null or empty results are
	 * stored as EMPTY.
	 */
	private static boolean applyConfigValue(boolean hasValue, final ELParamValues paramValues, final String parameterName, final IRfNamedElement parameterElement,
			final IRfConfigurationRule configurationRule, final Map<String, HidOperatorWrapper> ruleOverrides, final IHidEvaluator declarationEvaluator,
			final IHidEvaluator parentEvaluator, final ElementPath instancePath, final IHidEvaluationGuardian configRuleGuardian, final ELManager manager) {
		if (hasValue) {
			return false;
		}

		if (ruleOverrides != null && !ruleOverrides.isEmpty()) {
			// Overrides without a rule resolve nothing.
			if (configurationRule != null) {
				final HidOperatorWrapper ruleOperator = ruleOverrides.get(parameterName);
				if (ruleOperator == null) {
					return false;
				}

				final HidOperator op = ruleOperator.hidObject;

				// An override without a value expression falls through to the later steps.
				final IHidObject parameterValue = GenericValueUtils.getValue(op);

				if (parameterValue == null) {
					return false;
				}

				configRuleGuardian.updateElement(configurationRule);
				// The context comes from the declaring scope, but its lookups are redirected to
				// the rule's enclosing scope.
				final BitVectorContext context = ELUtils.resolveBitVectorContext(declarationEvaluator, parameterElement, instancePath, manager);

				if (context != null) {
					context.setOverrideElement((IRfNamedElement) configurationRule.getEnclosingScope());
				}

				final IELParamValue valueExtension = XUtils.getSelectProxy(ELUtils.evaluateHidObject(parameterValue, parentEvaluator, context, configRuleGuardian));

				// A failed evaluation is reported, yet true is still returned with EMPTY stored,
				// so later steps do not run.
				if (valueExtension == null) {

					final ElementPath alternateHierarchyPath = configRuleGuardian.getHierarchyPath();
					final Map<String, Object> additionalInformationMap = new HashMap<>(4);

					if (alternateHierarchyPath != null && !alternateHierarchyPath.isEmpty()) {
						additionalInformationMap.put("ELAB_PROBLEMS_ELEMENTPATH_ATTRIBUTE", alternateHierarchyPath.toString());
					}

					if (ELUtils.isVlogElement((IRfScopeElement) parameterElement) && GenericValueUtils.isFullNamedConnected(op)) {
						int offset = op.getOffset();
						int endOffset = offset + parameterName.length();
						int line = op.getLine();

						manager.logDeclarationError(ElaborationDebugZone.SECOND_PASS, true,
								"UNRESOLVED_PARAMETER_VALUE: Cannot determine {0} value of parameter ''{1}'' from expression: {2}", configurationRule,
								configurationRule.getDeclaration(), offset, endOffset, line, additionalInformationMap.isEmpty() ? null : additionalInformationMap, instancePath, "config",
								parameterElement.getNameAndEnclosing(), HidUtils.toNiceString(parameterValue)
						);
					} else {
						int offset = op.getOffset();
						int endOffset = offset + op.getOperatorText().length();
						int line = op.getLine();

						manager.logDeclarationError(ElaborationDebugZone.SECOND_PASS, true,
								"UNRESOLVED_PARAMETER_VALUE: Cannot determine {0} value of parameter ''{1}'' from expression: {2}", configurationRule,
								configurationRule.getDeclaration(), offset, endOffset, line, additionalInformationMap.isEmpty() ? null : additionalInformationMap, instancePath, "config",
								parameterElement.getNameAndEnclosing(),
								configurationRule.getLanguageKind() == LanguageKind.VHDL ? HidUtils.toNiceStringVHDL(parameterValue) : HidUtils.toNiceString(parameterValue)
						);
					}
				}

				// Only non-empty values are tagged with the configuration origin.
				paramValues.put2(parameterName,
						valueExtension != null && !ELUtils.isEmptyParamValue(valueExtension) ? valueExtension.fromConfig(op.getOffset(), ruleOperator.path) : IELParamValue.EMPTY);

				manager.logger.log(ElaborationDebugZone.SECOND_PASS, "* put(", parameterName, ",", valueExtension, ")");

				// add to state
				manager.state.countParameterEvaluation(valueExtension);

				return true;
			}
		}
		return false;
	}

	/**
	 * Step 5, for interface ports only. Every unresolved port is counted; one with a connection
	 * gets a port-instance supplier stored on the instance by name, not in the parameter values.
	 */
	private static boolean applyInterfacePortConnection(boolean hasValue, final String parameterName, final IRfNamedElement parameterElement, final Map<IRfPortElement, HidOperator> portConnections,
			final ELInstance instance, final ELParamValuesHidEvaluator abbreviatedParentParamValues, final ELManager manager) {

		if (!hasValue && parameterElement instanceof IRfPortElement) {

			manager.state.countPortConnection();

			final IRfPortElement port = (IRfPortElement) parameterElement;

			// A port with no connecting operator stays unresolved.
			final HidOperator portConnection = portConnections.get(port);
			if (portConnection == null) {
				return false;
			}

			// The supplier is computed from the connection's right-side values, using the parent's
			// evaluator.
			final ELInterfacePortInstance.InterfacePortInstanceSupplier interfacePortInstance = instance.getElement().computeInterfacePortConnection(port, portConnection.getRHValues(),
					abbreviatedParentParamValues);
			if (interfacePortInstance == null) {
				return false;
			}
			instance.putPortInstanceSupplier(parameterName, interfacePortInstance);

			manager.state.countResolvedPortConnection();

			return true;
		}
		return false;
	}

	/**
	 * Binds the instance to its design through a configuration, unless its declared element is
	 * already set.
	 */
	private static void bindConfiguration(final ELInstanceInContext pi, final ELManager manager) {

		final ELInstance instance = pi.source;

		final IRfNamedElement namedElement = instance.getNamedElement(false);

		if (namedElement != null) {
			// was already set
			return;
		}

		final IRfConfiguration instanceEnclosingConfig = pi.context.getConfiguration();

		final boolean implicitConfig = instanceEnclosingConfig instanceof DVTImplicitConfiguration;

		final IELBindingFinder bindingFinder;

		// VHDL binding is used when the enclosing configuration is VHDL, or when it is implicit
		// and the instance element is VHDL; Verilog binding is used otherwise.
		if (!ELUtils.isVhdlElement((IRfScopeElement) instanceEnclosingConfig) && (!implicitConfig || !ELUtils.isVhdlElement((IRfScopeElement) instance.getElement()))) {
			// VLOG
			bindingFinder = ELVLOGCore::elaborateVlogInstance;
		} else {
			// VHDL
			bindingFinder = ELVHDLCore::elaborateVhdlInstance;
		}

		bindingFinder.computeConfigBinding(pi, manager);

	}

	/**
	 * Replaces an instance matching the exclude filters with the skipped design. Top levels are
	 * never skipped, nor is anything while the manager is not elaborating.
	 */
	private static void skipInstanceIfNeeded(final ELInstanceInContext pi, final ELManager manager) {

		final ELInstance instance = pi.source;

		if (!manager.isElaborating() || instance.isTopLevel()) {
			return;
		}

		final IRfNamedElement namedElement = instance.getNamedElement(true);
		final ElementPath instancePath = instance.getPath();

		if (manager.matchesExcludeFilter(namedElement) || manager.matchesPathExcludeFilter(instancePath)) {
			manager.logger.log(ElaborationDebugZone.FIRST_PASS, "\n**** Skipped instance: ", instancePath);

			// swap the design for a skipped replacement and
			// remove it from the designs visited during the recursive
			// elaboration
			final boolean isGenerateBlock = instance.isBlock();

			// The skipped design replaces the instance's specialization, and its real design
			// leaves the visited set.
			final ELSpecialization skipped = ELSpecialization.forDesign(ELConstants.skippedTypeElement);

			final IRfNamedElement designElement = instance.getNamedElement(false);
			pi.visited.remove(designElement);
			instance.setSpecialization(skipped);

			// log the issue
			final IRfInstanceElement instanceElement = instance.getElement();
			final IRfDefElement declaration = instanceElement.getDeclaration();

			if (declaration != null) {
				final String instanceName = instanceElement.getName();
				final String blockName = namedElement.getName();

				final int startOffset = declaration.getLabelStartOffset();

				// The warning marker spans the block name for generate blocks and the instance
				// name otherwise, starting at the declaration label.
				final int endOffset = startOffset + (isGenerateBlock ? blockName.length() : instanceName.length());
				final int line = declaration.getStartLine();

				manager.logDeclarationErrorWithSeverity(2, ElaborationDebugZone.FIRST_PASS, true,
						isGenerateBlock ? "SKIPPED_GENERATE_BLOCK: Generate block ''{0}'' is skipped" : "SKIPPED_INSTANCE: Instance ''{0}'' is skipped", instanceElement,
						declaration, startOffset, endOffset, line, null, instancePath, instanceName);
			}
		}

	}

	/**
	 * Black boxes an instance matching the name or path filters by setting its depth to
	 * Integer.MAX_VALUE. That depth passes every generate-limit test, so recursion stops, and the
	 * second pass later swaps in the black-box design. Top levels are exempt.
	 */
	private static void blackBoxInstanceIfNeeded(final ELInstanceInContext pi, final ELManager manager) {

		final ELInstance instance = pi.source;

		if (!manager.isElaborating() || instance.isTopLevel()) {
			return;
		}

		final IRfNamedElement namedElement = instance.getNamedElement(true);
		final ElementPath instancePath = instance.getPath();

		if (manager.matchesNameFilter(namedElement) || manager.matchesPathFilter(instancePath)) {

			final boolean isGenerateBlock = instance.isBlock();

			// black boxed instances get the maximum depth
			pi.depth = Integer.MAX_VALUE;

			// log the issue
			final IRfInstanceElement instanceElement = instance.getElement();
			final IRfDefElement declaration = instanceElement.getDeclaration();

			if (declaration != null) {
				final String instanceName = instanceElement.getName();
				final String blockName = namedElement.getName();

				final int startOffset = declaration.getLabelStartOffset();

				// The warning marker spans the block name for generate blocks and the instance
				// name otherwise.
				final int endOffset = startOffset + (isGenerateBlock ? blockName.length() : instanceName.length());
				final int line = declaration.getStartLine();

				manager.logDeclarationErrorWithSeverity(2, ElaborationDebugZone.FIRST_PASS, true,
						isGenerateBlock ? "BLACK_BOXED_GENERATE_BLOCK: Generate block ''{0}'' is black boxed" : "BLACK_BOXED_INSTANCE: Instance ''{0}'' is black boxed",
						instanceElement, declaration, startOffset, endOffset, line, null, instancePath, instanceName);
			}
		}

	}

	/**
	 * Computes the elaborated bind target paths of the pre-elaborated binds
	 * that refer to the given instance and registers them in the manager.
	 *
	 * @param instance
	 * @param paramValues
	 * @param manager
	 */
	static void computeElaboratedBinds(final ELInstance instance, ELParamValues paramValues, final ELManager manager) {

		// Turns pre-elaborated binds into elaborated target paths for this instance. Binds keyed
		// by the design element give absolute or relative paths, resolved with the instance's
		// values. Binds keyed by the design name match by type, or by type and instance name. Each
		// result is registered with the manager for findBoundInstancesNew.
		manager.checkCancelled();

		final ElementPath elementPath = instance.getPath();
		final IRfNamedElement namedElement = instance.getNamedElement(true);

		// The design's path is recorded so type-name binds can later list every place the design
		// appears.
		if (namedElement instanceof IELDesign) {
			manager.addBindPath((IRfScopeElement) namedElement, elementPath);
		}

		// -- bind instances found by element
		final List<PreElaboratedBindInstance> typeBindInstances = manager.getPreElaboratedBindsByElement(namedElement);

		if (typeBindInstances != null) {

			for (final PreElaboratedBindInstance preElaboratedBindInstance : typeBindInstances) {

				final ELBindElementPath bindPath = preElaboratedBindInstance.bindPath;
				final ELBindElementPathKind bindPathKind = bindPath.getKind();

				// Type-name kinds should not be keyed by element; they are logged and ignored.
				if (bindPathKind == ELBindElementPathKind.BY_TYPE_NAME || bindPathKind == ELBindElementPathKind.BY_TYPE_NAME_AND_INSTANCE_NAME) {
					manager.logger.log(ElaborationDebugZone.BINDS_PASS, "Found wrong type name/instance name pre-elaboration for instance and bind:", instance,
							preElaboratedBindInstance.boundElement.getNameAndEnclosing());

					continue;
				} else {

					final IHidObject hidObject = bindPath.getObject();
					if (hidObject == null) {
						continue;
					}
					Hid hid = null;
					// An access uses its parent hid, a plain hid is used directly, and any other
					// kind is ignored with a log entry.
					switch (hidObject.getHidKind()) {
					case ACCESS:
						hid = ((HidAccess) hidObject).getParentHid();
						break;
					case HID:
						hid = (Hid) hidObject;
						break;
					default:
						manager.logger.log(ElaborationDebugZone.BINDS_PASS, "No pre-elaboration was found for instance and bind:", instance,
								preElaboratedBindInstance.boundElement.getNameAndEnclosing());
						continue;
					}

					// Values are taken from the instance only when the caller passed none, and
					// once taken they are reused.
					if (paramValues == null) {
						paramValues = instance.getParamValues();
					}

					// resolve path
					final ELParamValuesHidEvaluator hidEvaluator = paramValues.createHidEvaluator(namedElement, elementPath, manager);
					final IHidEvaluationGuardian hidEvaluationGuardian = ELUtils.createHidEvaluationGuardian(EvalExceptionZone.BIND, namedElement, elementPath, false, manager);

					ElementPath resolvedPath = ElementPath.from(hid.getHidAccessList(hidEvaluator, hidEvaluationGuardian));
					// A relative path is joined to this instance's path. For example, instance
					// top.u with relative path x.y targets top.u.x.y; an empty result counts as
					// none.
					if (bindPathKind == ELBindElementPathKind.BY_RELATIVE_PATH) {
						if (resolvedPath == null || resolvedPath.isEmpty()) {
							resolvedPath = null;
						} else {
							resolvedPath = ElementPath.join(elementPath, resolvedPath);
						}
					}

					if (resolvedPath == null) {
						manager.logger.log(ElaborationDebugZone.BINDS_PASS, "No pre-elaboration was found for instance and bind:", instance,
								preElaboratedBindInstance.boundElement.getNameAndEnclosing());

						continue;
					}

					// The origin of an element-keyed bind is this instance's own path.
					final ElaboratedTargetPathWithOrigin target = ElaboratedTargetPathWithOrigin.create(resolvedPath, preElaboratedBindInstance.bindPath.getKind(), elementPath);

					// add to manager
					manager.addElaboratedBind(preElaboratedBindInstance.boundElement, target);
					manager.logger.log(ElaborationDebugZone.BINDS_PASS, "\n**** Added bind: ", target);
				}

			}
		}

		// -- bind instances found by type name
		final List<PreElaboratedBindInstance> nameBindInstances = manager.getPreElaboratedBindsByName(namedElement.getName());

		if (nameBindInstances != null) {

			for (final PreElaboratedBindInstance preElaboratedBindInstance : nameBindInstances) {

				ElementPath resolvedPath = null;

				// Name-keyed binds accept only type-name kinds; absolute or relative kinds are
				// logged and skipped.
				switch (preElaboratedBindInstance.bindPath.getKind()) {
				case BY_ABSOLUTE_PATH:
				case BY_RELATIVE_PATH:
					manager.logger.log(ElaborationDebugZone.BINDS_PASS, "Found wrong absolute/relative pre-elaboration for instance and bind:", instance,
							preElaboratedBindInstance.boundElement.getNameAndEnclosing());

					continue;
				case BY_TYPE_NAME:
					resolvedPath = elementPath;
					break;
				// Matches only when the resolved name is a single segment equal to this instance
				// element's name, such as u1 for an instance named u1.
				case BY_TYPE_NAME_AND_INSTANCE_NAME: {
					final IHidObject hidObject = preElaboratedBindInstance.bindPath.getObject();
					if (hidObject == null) {
						continue;
					}
					Hid hid = null;
					switch (hidObject.getHidKind()) {
					case ACCESS:
						hid = ((HidAccess) hidObject).getParentHid();
						break;
					case HID:
						hid = (Hid) hidObject;
						break;
					default:
						continue;
					}

					if (paramValues == null) {
						paramValues = instance.getParamValues();
					}

					// resolve path
					final ELParamValuesHidEvaluator hidEvaluator = paramValues.createHidEvaluator(namedElement, elementPath, manager);
					final IHidEvaluationGuardian hidEvaluationGuardian = ELUtils.createHidEvaluationGuardian(EvalExceptionZone.BIND, namedElement, elementPath, false, manager);

					ElementPath instanceNamePath = ElementPath.from(hid.getHidAccessList(hidEvaluator, hidEvaluationGuardian));

					final IRfInstanceElement instanceElement = instance.getElement();

					if (instanceElement.getName() != null && instanceNamePath != null && instanceNamePath.length() == 1 && instanceElement.getName().equals(instanceNamePath.getSegment(0))) {
						resolvedPath = elementPath;
					}
					break;
				}
				default:
					break;
				}

				if (resolvedPath == null) {
					continue;
				}

				// Name-keyed binds record the library root path as their origin.
				final ElaboratedTargetPathWithOrigin target = ElaboratedTargetPathWithOrigin.create(resolvedPath, preElaboratedBindInstance.bindPath.getKind(),
						ELConstants.libraryRootPath);

				// add to manager
				manager.addElaboratedBind(preElaboratedBindInstance.boundElement, target);
				manager.logger.log(ElaborationDebugZone.BINDS_PASS, "\n**** Added bind: ", target);
			}
		}

	}

	/**
	 * Handles the elaboration process for bound instances. For each elaborated
	 * bind target path a separate {@link ELInstanceInContext} is created and
	 * added to the to-be-scheduled collection.
	 */
	static void findBoundInstancesNew(final List<ELInstanceInContext> todoToBeScheduled, final boolean subInstanceCopies, final ELManager manager) {

		// Consumes the manager's elaborated bind targets. Each accepted location is removed from
		// its list and queued, and entries whose lists become empty leave the map. Locations that
		// fail a check are logged and stay in their list.
		manager.checkCancelled();

		final Map<IRfInstanceElement, List<ElaboratedTargetPathWithOrigin>> elaboratedTargets = manager.getElaboratedBindPaths();

		if (elaboratedTargets == null || elaboratedTargets.isEmpty()) {
			return;
		}

		// controls multiple binds to the same path
		final Map<ElementPath, ElementPath> boundPathsSeen = new LinkedHashMap<>();
		final Iterator<Entry<IRfInstanceElement, List<ElaboratedTargetPathWithOrigin>>> iterator = elaboratedTargets.entrySet().iterator();
		final IELMemory memory = manager.getMemory();

		while (iterator.hasNext()) {

			manager.checkCancelled();

			final Entry<IRfInstanceElement, List<ElaboratedTargetPathWithOrigin>> entry = iterator.next();

			final IRfInstanceElement instanceElement = entry.getKey();
			final List<ElaboratedTargetPathWithOrigin> relativeParentLocations = entry.getValue();

			// Empty entries are dropped without any processing.
			if (relativeParentLocations == null || relativeParentLocations.isEmpty()) {
				iterator.remove();
				continue;
			}

			List<ElementPath> binds2Paths = null;

			final Iterator<ElaboratedTargetPathWithOrigin> locationIterator = relativeParentLocations.iterator();

			while (locationIterator.hasNext()) {

				manager.checkCancelled();

				final ElaboratedTargetPathWithOrigin location = locationIterator.next();
				final ElementPath relativeParentLocation = location.targetPath;
				final ELBindElementPathKind kind = location.targetKind;

				// The target must already be elaborated in memory.
				final ELInstance instance = memory.getInstance(relativeParentLocation);

				if (instance == null) {

					manager.logElementError(ElaborationDebugZone.BINDS_PASS, true, "UNELABORATED_BIND_TARGET: Hierarchical name ''{0}'' is not elaborated", instanceElement, null,
							relativeParentLocation);

					manager.logger.log(ElaborationDebugZone.BINDS_PASS, "Bind target path not found:", relativeParentLocation);
					continue;
				}

				final IRfInstanceElement relativeParentLocationElement = instance.getElement();

				if (!ELUtils.isDesignInstance(instance)) {

					final String unknownType = relativeParentLocationElement.getAssociatedTypeName();

					manager.logElementError(ElaborationDebugZone.BINDS_PASS, true, "UNRESOLVED_BIND_TARGET_INSTANCE: Module ''{0}'' of bind target instance ''{1}'' is not declared",
							instanceElement, null, unknownType, relativeParentLocation);

					manager.logger.log(ElaborationDebugZone.BINDS_PASS, "Bind target", unknownType, "is unresolved:", relativeParentLocation);

					continue;
				}

				// A bind may not target an instance that is itself a bind instance.
				if (relativeParentLocationElement.isInstanceToBind()) {

					manager.logElementError(ElaborationDebugZone.BINDS_PASS, true, "INVALID_BIND_UNDERNEATH_BIND_INSTANCE" + //
							": Cannot bind instance ''{0}'' underneath bind instance ''{1}''", instanceElement, null, //
							instanceElement.getName(), relativeParentLocationElement.getName());

					manager.logger.log(ElaborationDebugZone.BINDS_PASS, "Bind underneath bind", instanceElement.getName());

					continue;
				}

				// A declared target scope must match the target design's name exactly.
				if (instanceElement.getTargetScope() != null) {

					final IRfNamedElement targetDesign = instance.getNamedElement(true);

					final String boundScope = instanceElement.getTargetScope();

					if (!boundScope.equals(targetDesign.getName())) {
						manager.logElementError(ElaborationDebugZone.BINDS_PASS, true, //
								"INVALID_BIND_TARGET_SCOPE: Bind target scope ''{0}'' and module ''{1}'' of bind target instance ''{2}'' must match", //
								instanceElement, null, boundScope, targetDesign.getName(), relativeParentLocation);

						manager.logger.log(ElaborationDebugZone.BINDS_PASS, "Bind target scope", boundScope, "is different from target instance type", targetDesign.getName(), "for path:",
								relativeParentLocation);

						continue;
					}

				}

				// Type-name binds are created under every path registered for the bind's enclosing
				// scope. Pure type-name binds count as multiple; type and instance name binds do
				// not.
				if (kind == ELBindElementPathKind.BY_TYPE_NAME || kind == ELBindElementPathKind.BY_TYPE_NAME_AND_INSTANCE_NAME) {
					// cache the list of bind2 paths to be reused
					if (binds2Paths == null) {
						// Looked up once per bound element and reused for its remaining locations.
						binds2Paths = manager.getBindPaths(instanceElement.getEnclosingScope(), instanceElement);
					}

					if (binds2Paths == null || binds2Paths.isEmpty()) {
						manager.logger.log(ElaborationDebugZone.BINDS_PASS, "Found inactive type name/instance name bind:", instanceElement.getNameAndEnclosing());
						continue;
					}

					locationIterator.remove();

					// The bound path is the target path plus the bound element's name; for
					// example, target top.u and bind instance chk give top.u.chk.
					final ElementPath boundPath = ELUtils.joinPathWith(relativeParentLocation, instanceElement.getName());

					for (final ElementPath bindPath : binds2Paths) {
						addBoundInstance(todoToBeScheduled, instanceElement, bindPath, boundPath, instance, kind == ELBindElementPathKind.BY_TYPE_NAME, subInstanceCopies, boundPathsSeen,
								manager);
					}

				} else {

					locationIterator.remove();

					// Path-based binds use the instance where the bind was resolved as their
					// origin.
					final ElementPath bindPath = location.originPath;

					final ElementPath boundPath = ELUtils.joinPathWith(relativeParentLocation, instanceElement.getName());

					addBoundInstance(todoToBeScheduled, instanceElement, bindPath, boundPath, instance, false, subInstanceCopies, boundPathsSeen, manager);
				}
			}

			// An entry is kept only while some of its locations remain unprocessed.
			if (relativeParentLocations.isEmpty()) {
				iterator.remove();
			}

		}

	}

	/**
	 * Attaches the bound instance to its target scope and adds the resulting
	 * instance (or array of instances) to the ToDo collection.
	 *
	 * @param todoToBeScheduled
	 * @param boundElement
	 * @param origin
	 * @param boundPath
	 * @param boundInstance
	 * @param multiple
	 */
	private static void addBoundInstance(final List<ELInstanceInContext> todoToBeScheduled, final IRfInstanceElement boundElement, final ElementPath origin, final ElementPath boundPath,
			final ELInstance boundInstance, // target instance
			final boolean multiple, final boolean subInstanceCopies, Map<ElementPath, ElementPath> boundSeen, final ELManager manager) {

		// Attaches a bound element to its target design once, then queues an instance, or array
		// elements, at the bound path. A second bind reaching an already queued path is reported
		// with both origins and dropped.
		final ElementPath previous = boundSeen.get(boundPath);

		if (previous != null) {
			final int order = previous.compareTo(origin);

			final ElementPath first;
			final ElementPath second;

			// The smaller origin is named first. With origins a.x and a.y, the message lists a.x
			// before a.y whichever came first.
			if (order >= 0) {
				first = origin;
				second = previous;
			} else {
				first = previous;
				second = origin;
			}

			manager.logElementError(ElaborationDebugZone.BINDS_PASS, true, "DUPLICATE_BOUND_INSTANCE: Duplicate bound instance ''{0}''\n" +
					"    added from both instance ''{1}'' and instance ''{2}''",
					boundElement, null, boundElement.getName(), first, second);

			return;
		} else {
			// The first origin for this path is remembered for later duplicate messages.
			boundSeen.put(boundPath, origin);
		}

		final IRfNamedElement targetDesign = boundInstance.getNamedElement(false);
		final boolean hasScope = targetDesign instanceof IRfDesignElement;

		// Targets without a design scope get no bound instance.
		if (!hasScope) {
			return;
		}

		boolean nameCollision = false;

		final IRfNamedElement boundScope = boundElement.getBindInstanceScope();

		// Only the first bind of this element attaches it. The name-collision check, setting the
		// scope, hid resolution, library references and registering with the target all happen
		// once; a later bind to another design is only logged.
		if (boundScope == null) {

			final IRfNamedElement collidingElement = targetDesign.getLocalMember(null, boundElement.getName(), null);

			if (collidingElement != null) {
				final IRfDefElement declaration = collidingElement.getDeclaration();
				if (declaration != null) {
					nameCollision = true;
					manager.logElementError(ElaborationDebugZone.BINDS_PASS, true,
							"DUPLICATE_BOUND_INSTANCE: Name collision in target scope of bound instance ''{0}'' with element declared\n    at line {1,number,#######} in {2}",
							boundElement, null, boundElement.getName(), Integer.valueOf(declaration.getStartLine()), declaration.getParserPath());
				}
			}
			// first time set the scope
			boundElement.setBindInstanceScope(targetDesign);

			// set the local HIDs
			boundElement.resolveBindLocalHids();

			// add to library
			final IRfLibraryElement lib = boundElement.getEnclosingLibrary();
			// Without an enclosing library no references are recorded, but the element is still
			// added to the target.
			if (lib != null) {
				lib.addReference((targetDesign instanceof IRfEntityComplement ? ((IRfEntityComplement) targetDesign).getEntity() : targetDesign).getName(), // design name
						boundElement
				);

				// Non-multiple binds are also referenced under the target instance's own name.
				if (!multiple) {
					final IRfInstanceElement targetInstance = boundInstance.getElement();
					lib.addReference(
							// bound target module name
							targetInstance.getName(), boundElement);
				}
			}

			((IRfDesignElement) targetDesign).addBindInstance(boundElement);

		} else if (!boundScope.equals(targetDesign)) {
			manager.logger.log(ElaborationDebugZone.BINDS_PASS, "Different bind target scope", targetDesign, " from previous bind target", boundScope);
		}

		final ELInstance mappedInstance = boundInstance;
		// The target instance's values are used for array ranges.
		final ELParamValues paramValues = boundInstance.getParamValues();

		// collect the designs of the upper instances
		final Set<IRfNamedElement> ipt = new OptimizedIdentityHashSet<>();
		// Filled by ELUtils.collectUpperInstances along with the upper designs, then used as the
		// depth of the queued instances.
		final int[] maxIndex = new int[] { -1 };
		ELUtils.collectUpperInstances(boundPath, ipt, maxIndex, manager.getMemory());

		// In program context when the target is a Verilog program, or when the bound path sits in
		// one through generate blocks.
		final boolean isProgramContext = DesignUtils.getDesignKind(targetDesign) == ElementKind.VLOG_PROGRAM || isUnderProgramScope(boundPath, manager.getMemory());

		// Multiple binds reuse the collected upper designs as their visited set; single binds
		// start from an empty set.
		if (boundElement.isArray()) {

			createArrayElements(boundElement, boundInstance, paramValues, mappedInstance, origin, todoToBeScheduled, multiple ? ipt : new OptimizedIdentityHashSet<>(),
					maxIndex[0], isProgramContext, manager);

		} else {

			final ELInstance sameInstance = manager.getMemory().getInstance(boundPath);

			// An instance already at the bound path is a duplicate unless sub-instance copies are
			// enabled; the message is skipped when a name collision was already reported.
			if (!subInstanceCopies && sameInstance != null) {

				if (!nameCollision) {
					manager.logElementError(ElaborationDebugZone.BINDS_PASS, true, "DUPLICATE_BOUND_INSTANCE: Duplicate bound instance ''{0}'' added from instance ''{1}''",
							boundElement, null, boundElement.getName(), origin);
				}

				return;
			}

			// The new instance's parent is the target instance.
			final ELInstanceInContext injected = ELInstanceInContext.of(ELInstance.create(boundElement, boundPath, manager), // source
					mappedInstance, // parent
					multiple ? ipt : new OptimizedIdentityHashSet<>(), // known
					maxIndex[0], // depth
					isProgramContext // isProgramContext
			);

			todoToBeScheduled.add(injected);
		}

	}

	/**
	 * True when the nearest non-generate instance above the bound path is a Verilog program. For
	 * example, top.p.g.chk with g a generate block and p a program gives true. A missing instance
	 * or reaching the root gives false.
	 */
	private static boolean isUnderProgramScope(final ElementPath boundPath, final IELMemory memory) {

		if (boundPath != null && memory != null) {
			// get upper path
			ElementPath upperPath = ElementPath.upperPathOf(boundPath);
			if (upperPath != null && !upperPath.isEmpty()) {

				ElementKind design = ElementKind.UNKNOWN;

				// skip the enclosing generate blocks
				while (true) {
					// Any ancestor not found in memory ends the search with false.
					final ELInstance instance = memory.getInstance(upperPath);

					if (instance == null) {
						return false;
					}

					design = DesignUtils.getDesignKind(instance.getNamedElement(false));

					// Generate instances are passed through; the first other kind decides the
					// result.
					if (design != ElementKind.VLOG_GENERATE) {
						break;
					}

					upperPath = ELUtils.upperPath(upperPath);

					if (upperPath == null || upperPath.isEmpty()) {
						return false;
					}
				}

				return design == ElementKind.VLOG_PROGRAM;

			} else {
				return false;
			}
		}

		return false;
	}
}
