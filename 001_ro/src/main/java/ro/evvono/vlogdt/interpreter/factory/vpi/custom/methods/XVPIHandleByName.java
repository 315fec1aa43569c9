/*
 * Serves a client request for a handle by name. evaluateCall reads a path, a return id and a
 * parent handle, then findHandle registers the evaluated scope as an entity, and the reply returns
 * its column index and row index. Paths matched by the double-colon pattern are split on "::" and
 * resolved through reflection members, starting at the project root (evaluateHandlePath). Other
 * paths go through resolvePath, which anchors on an instance holder, either the longest matching
 * instance prefix for handle 0 or the holder of the given handle. It then builds a chain of hids
 * for the remaining dot-separated segments, including selects such as name[i] or name[i:j], and
 * evaluatePath evaluates that chain.
 */
package ro.evvono.vlogdt.interpreter.factory.vpi.custom.methods;

import java.util.Arrays;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.IXSim;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicitConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownEvaluationException;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownMethodEvaluationException;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;
import ro.evvono.vlogdt.interpreter.factory.systemc.XCPipeProtocol;
import ro.evvono.vlogdt.interpreter.factory.systemc.XSystemCFactory;
import ro.evvono.vlogdt.interpreter.factory.systemc.vpi.XVPIEntity;
import ro.evvono.vlogdt.interpreter.utils.XVlogContributorUtils;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.STransformer;

public class XVPIHandleByName extends XAbstractVPIUserMethod {
	public static final String FUNCTION_NAME = "vpi_handle_by_name"; //$NON-NLS-1$

	/**
	 * Group 1 is the segment name, group 2 the first index and group 3 the optional second index,
	 * with surrounding whitespace allowed. For example, "bus[7:0]" gives "bus", "7" and "0", while
	 * "mem[3]" leaves group 3 null.
	 */
	public static final Pattern SELECT_PATTERN = Pattern.compile("(\\s*\\w+\\s*)\\[(\\s*\\d+\\s*)(?::(\\s*\\d+\\s*))?\\]"); //$NON-NLS-1$

	public XVPIHandleByName(XVlogValueHolderFactory factory, XNamedElement lastLevel, IELParamValue invokedValue, XInstValueHolder instance, int returnID) {
		super(factory, lastLevel, invokedValue, instance, returnID);
	}

	@Override
	public String collectNumbers() {
		return FUNCTION_NAME;
	}

	@Override
	public IELParamValue evaluateCall(XValueHolder instance, HidEvalCenter.MethodCallStatement methodCall)
			throws Exception {
		XCPipeProtocol communicator = hasForkJoinAncestor();
		if(!systemFactory.isServerRunning())
			return IELParamValue.NULL;
		// The reads must follow the client's write order: path, then return id, then parent
		// handle.
		final String bPath = communicator.unpacker.unpackString();
		if(!systemFactory.isServerRunning())
			return IELParamValue.NULL;
		final int retID = communicator.unpacker.unpackInt();
		if(!systemFactory.isServerRunning())
			return IELParamValue.NULL;
		final int vpiHandle = communicator.unpacker.unpackInt();
		final int candidate = findHandle(systemFactory, instance, vpiHandle, bPath);

		// The header echoes the slot, path, return id and handle so the client can match this
		// reply to its request.
		communicator.packer.packString("dvt_command_result_export_function").packInt(slot).packString(bPath).packInt(retID).packInt(vpiHandle).flush(); // confirm back to client
		final XVPIEntity vpiHandleEntity = systemFactory.getEntity(candidate);
		// When findHandle failed and returned 0 and no entity is registered under 0, the column
		// index is sent as 0.
		communicator.packer.packInt(vpiHandleEntity != null ? vpiHandleEntity.getColumnIndex() : 0).packInt(candidate).flush(); // confirm entity type
		return instance;
	}

	/**
	 * Returns the row index of the newly registered entity. Evaluation exceptions are reported,
	 * and 0 is then returned as the handle.
	 */
	private int findHandle(XSystemCFactory sysCFactory, XValueHolder instance, int vpiHandle, String bPath) {
		try {
			return sysCFactory.registerEntity(Integer.MAX_VALUE,
					evaluatePath(sysCFactory, bPath, vpiHandle, this, instance.getFactory()), -1).rowIndex;
		} catch (UnknownEvaluationException e) {
			getFactory().report("Unknown evaluation of " + collectNumbers() + "(" + vpiHandle + ", " + bPath + "). " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			getFactory().report("Unknown evaluation of " + collectNumbers() + "(" + vpiHandle + ", " + bPath + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return 0;
	}

	/**
	 * offset counts how many trailing segments of the path must still be resolved below the anchor
	 * holder.
	 */
	public static final IHidObject resolvePath(XSystemCFactory sysCFactory, String bPath, final int vpiHandle, StringBuilder displayPath, XValueHolderFactory factory) {
		final String preferredTokens[] = DVTStringUtil.splitLiteral(".", bPath); //$NON-NLS-1$

		// number of trailing path segments that are not covered by the found holder
		int offset = 0;
		final boolean isRootPath = vpiHandle == 0;
		final XVPIEntity vpiHandleNode = sysCFactory != null ? sysCFactory.getEntity(vpiHandle) : null;
		XValueHolder vpiHandleParent = null;
		// For a root path, the full path is tried as an instance path and the last segment is
		// dropped until a holder is found. For "top.u1.sig", where only "top.u1" is an instance,
		// this gives offset 1 and the holder of u1.
		if (isRootPath) {
			ElementPath xpathLookup = ElementPath.create(Arrays.asList(preferredTokens));
			do {
				vpiHandleParent = factory.getInstanceHolder(xpathLookup);
				if (vpiHandleParent != null) {
					break;
				} else {
					offset++;
					xpathLookup = xpathLookup.removeLastSegment();
				}
			} while (!xpathLookup.isEmpty());
		} else {
			if (vpiHandleNode == null) {
				factory.report("Unable to find instance path '" + bPath + "' (vpiHandle = " + vpiHandle + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				return null;
			}
			// Relative to a handle, only the last dot segment is resolved. For example, "a.b"
			// under a handle resolves just "b" inside that handle's holder.
			offset++;
			final IELParamValue scopeVal = XUtils.getScopeValue(vpiHandleNode.getScope());
			if (!(scopeVal instanceof XValueHolder)) {
				factory.report("Unable to find instance path '" + bPath + "'"); //$NON-NLS-1$ //$NON-NLS-2$
				return null;
			}
			vpiHandleParent = (XValueHolder) scopeVal;
		}

		// A black-box holder in UVM runtime elaboration mode yields the skip marker, which
		// evaluatePath turns into the constant one.
		if (vpiHandleParent instanceof XInstValueHolder.XBBoxValueHolder && factory.getSimMode() == IXSim.XSimMode.UVM_RUNTIME_ELAB) {
			return Hid.EVALUATE_SKIP_HID;
		}

		// so far so good, we matched a prefix path but we still need the path until the end. build the hid.
		if (offset == 0) { // the whole path resolved to the holder itself
			final XValueHolder extendedValue = vpiHandleParent;
			return new Hid("[return value]", null, -1, -1, 0) { //$NON-NLS-1$
                ELParamValueScope valueScope = ELParamValueScope.of(extendedValue);
                @Override
                public ELParamValueScope evaluateForSize(IHidEvaluator instance, IRfNamedElement memberRefl, IHidEvaluationGuardian scopeLevel) {
                    return valueScope;
                }

                @Override
                public ELParamValueScope evaluate(IHidEvaluator instance, BitVectorContext destinationContext, IHidEvaluationGuardian scopeLevel) {
                    return valueScope;
                }
            }; // special hid marker
		}

		// build pattern from offset
		IHidObject foundHid = null;
		RfHidAccess lastHid = null;
		// Each segment's hid gets the previous segment's access as its parent. The first hid is
		// wrapped in XEvalOverrideHid so that lookup starts at vpiHandleParent.
		for (int i = 0; i < offset; i++) {
			final boolean advancedOffset = (offset - 1 == i);
			// For tokens [top, u1, sig] and offset 1, iteration 0 reads index 3 - 1 + 0 = 2, which
			// is "sig".
			final String currentToken = preferredTokens[preferredTokens.length - offset + i];
			// displayPath collects the unresolved segments joined by dots, such as "sig" or
			// "u1.sig", and evaluatePath later uses it as the scope name.
			if (displayPath != null) {
				if (i != 0) {
					displayPath.append("."); //$NON-NLS-1$
				}
				displayPath.append(currentToken);
			}
			final Matcher selExpr = SELECT_PATTERN.matcher(currentToken);
			// find() only requires the pattern to occur somewhere in the segment, so any text
			// around the bracket is ignored.
			if (selExpr.find()) {
				Hid evaluationHid = STransformer.makeStandInHid(selExpr.group(1).trim(), null, HidOccurrence.DUMMY_OCCURRENCE,
						0L);
				evaluationHid.addParentAccess(lastHid);
				if (i == 0) {
					// by pass. make sure value is found here first
					evaluationHid = new XInstValueHolder.XEvalOverrideHid(vpiHandleParent, evaluationHid);
				}

				final String indexExpr = selExpr.group(2).trim();
				IHidObject indexExprHid = null;

				// indices can be numbers, or some parameter or const variables
				if (DVTStringUtil.isNumeric(indexExpr)) {
					indexExprHid = STransformer.makeStandInImplicit(indexExpr, IHidImplicitConstants.ImplicitType.QUA_NUMBER.id);
				} else if (DVTStringUtil.isJavaIdentifier(indexExpr)) {
					indexExprHid = new XInstValueHolder.XEvalOverrideHid(vpiHandleParent,
							STransformer.makeStandInHid(indexExpr, null, HidOccurrence.DUMMY_OCCURRENCE, 0L));
				} else {
					throw new UnknownMethodEvaluationException("Unsupported expression in access select to find element with name " + bPath); //$NON-NLS-1$
				}

				IHidObject finalExpr = indexExprHid;

				// A second index turns the select into a ":" range operator over the left and
				// right index hids. For example, [7:0] becomes 7 : 0.
				final String rightExpr = selExpr.group(3);
				if (rightExpr != null) {
					final String rightExprTrim = rightExpr.trim();
					IHidObject rightHid = null;

					// indices can be numbers, or some parameter or const variables
					if (DVTStringUtil.isNumeric(rightExprTrim)) {
						rightHid = STransformer.makeStandInImplicit(rightExprTrim, IHidImplicitConstants.ImplicitType.QUA_NUMBER.id);
					} else if (DVTStringUtil.isJavaIdentifier(rightExprTrim)) {
						rightHid = new XInstValueHolder.XEvalOverrideHid(vpiHandleParent,
								STransformer.makeStandInHid(rightExprTrim, null, HidOccurrence.DUMMY_OCCURRENCE,
										0L));
					} else {
						throw new UnknownMethodEvaluationException("Unsupported expression in access select to find element with name " + bPath); //$NON-NLS-1$
					}

					// build an xoperator with :
					finalExpr = STransformer.makeStandInOperator(indexExprHid, Collections.singleton(rightHid),
							461,
							IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, ":", //$NON-NLS-1$
							HidOperatorOccurrence.DUMMY_OCCURRENCE, HidQualifierCache.IS_RANGE_OR_PART_SELECT_QUALIFIER);
				}

				// Only the access for the final segment receives Integer.MIN_VALUE. Every earlier
				// access receives 0.
				final RfHidAccess permaHid = STransformer.makeStandInAccess(evaluationHid, null,
						advancedOffset ? Integer.MIN_VALUE : 0);
				permaHid.addSelect(finalExpr);

				// The access serves both as the result and as the parent of the next segment.
				lastHid = permaHid;
				foundHid = permaHid;
			} else {
				Hid evaluationHid = STransformer.makeStandInHid(currentToken, null, HidOccurrence.DUMMY_OCCURRENCE,
						0L);
				evaluationHid.addParentAccess(lastHid);
				if (i == 0) {
					// by pass. make sure value is found here first
					evaluationHid = new XInstValueHolder.XEvalOverrideHid(vpiHandleParent, evaluationHid);
				}
				// For a plain segment, the result is the hid itself, while a separate access that
				// wraps it becomes the parent of the next segment.
				foundHid = evaluationHid;
				lastHid = STransformer.makeStandInAccess(evaluationHid, null,
						advancedOffset ? Integer.MIN_VALUE : 0);
			}
		}

		if (foundHid == null) {
			return null;
		}
		return foundHid;
	}

	/**
	 * Returns EMPTY when the path cannot be resolved or evaluates to an empty scope. Otherwise the
	 * scope carries the evaluated value, its enclosing instance holder, the display path and the
	 * built hid.
	 */
	private static final ELParamValueScope evaluatePath(XSystemCFactory sysCFactory, String bPath, final int vpiHandle, IHidEvaluator evaluator, XValueHolderFactory factory) {
		// special handle pattern for SV
		if (DVTStringUtil.doubleColonPattern.matcher(bPath).find()) {
			return evaluateHandlePath(factory, bPath, evaluator);
		}

		final StringBuilder displayPath = new StringBuilder();
		final IHidObject foundHid = resolvePath(sysCFactory, bPath, vpiHandle, displayPath, factory);
		if (foundHid == null) {
			return ELParamValueScope.EMPTY;
		}

		if (foundHid == Hid.EVALUATE_SKIP_HID) { // special marker
			return ELParamValueScope.of(ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ONE_32));
		}
		final ELParamValueScope evaluationNode = ELUtils.evaluateHidObject(foundHid, evaluator, (BitVectorContext) null, factory.getGuardian(true));
		if (ELUtils.isEmptyScope(evaluationNode)) {
			return ELParamValueScope.EMPTY;
		}
		final XInstValueHolder parent = XUtils.getInstHolder(evaluationNode);
		return ELParamValueScope.create(XUtils.getScopeValue(evaluationNode),
				parent, displayPath.toString(), foundHid);
	}

	/**
	 * For "pkg::var", "pkg" is looked up as a member of the project and its value must be a
	 * holder, and "var" is then looked up inside it. A value that is not a holder is accepted only
	 * for the last token. Each failure throws UnknownMethodEvaluationException, which findHandle
	 * reports.
	 */
	private static ELParamValueScope evaluateHandlePath(XValueHolderFactory factory, String bPath, IHidEvaluator evaluator) {
		ELParamValueScope evaluationNode;
		final IRfNamedElement vlogProject = XVlogContributorUtils.getVlogProject(factory.getProject());
		if (vlogProject == null || !(evaluator instanceof XValueHolder)) {
			throw new UnknownMethodEvaluationException("Unable to find instance with name " + bPath); //$NON-NLS-1$
		} else {
			IRfNamedElement topLevelInstance = vlogProject;
			XValueHolder topLevelHolder = (XValueHolder) evaluator;
			evaluationNode = null;
			final String[] tokens = DVTStringUtil.splitLiteral("::", bPath); //$NON-NLS-1$
			for (int i = 0; i < tokens.length; i++) {
				// The flags passed here mark whether the token is the first one and whether it is
				// the last one in the path.
				final IRfNamedElement instanceRefl = topLevelInstance.getMember(tokens[i], null, topLevelInstance,
						i == 0, i == tokens.length - 1, true, false, false);
				if (instanceRefl == null) {
					throw new UnknownMethodEvaluationException("Unable to find reflection element with name " + tokens[i] + //$NON-NLS-1$
							", in enclosing " + topLevelInstance.getName() + " when searching for " + bPath); //$NON-NLS-1$ //$NON-NLS-2$
				} else {
					topLevelInstance = instanceRefl;
					final Hid staticHid = HidUtils.makeStandInHid(tokens[i],topLevelInstance,HidOccurrence.DUMMY_OCCURRENCE,0L);
					evaluationNode = topLevelHolder.getValue(staticHid, null, factory.getGuardian(false));
					final IELParamValue pValue = XUtils.getScopeValue(evaluationNode);
					if(pValue instanceof XValueHolder) {
						topLevelHolder = (XValueHolder)pValue;
					} else if(i != tokens.length - 1) { // must continue if path has several parts and not already instance
						throw new UnknownMethodEvaluationException("Unable to find handle " + bPath);
					} else {
						break;
					}
				}
			}
			// This also catches a last token whose value evaluated to an empty scope.
			if (ELUtils.isEmptyScope(evaluationNode)) {
				throw new UnknownMethodEvaluationException("Unable to find handle " + bPath); //$NON-NLS-1$
			}
		}
		return evaluationNode;
	}

}
