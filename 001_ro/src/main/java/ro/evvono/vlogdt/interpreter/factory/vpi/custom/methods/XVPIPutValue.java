/*
 * Serves a vpi_put_value request arriving over a pipe protocol. evaluateCall reads the request id,
 * an entity handle, a format code, a payload whose shape depends on that format, and then a flags
 * word, in that fixed order. applyValue builds an expression from the payload and applies it
 * according to the flags: a deposit, a force, or a release followed by reading the current value
 * back into the same value struct. depositAssign evaluates the deposit and force as an assignment
 * operator in an enclosing context. Finally a reply echoes the slot, request id, handle, format,
 * payload and flags.
 */
package ro.evvono.vlogdt.interpreter.factory.vpi.custom.methods;

import java.util.Arrays;
import java.util.Collections;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.IXDVTDPICUtils;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XMethodValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicitConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownMethodEvaluationException;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.MaskType;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;
import ro.evvono.vlogdt.interpreter.factory.dpi.XVlogDPICTypePackerManager;
import ro.evvono.vlogdt.interpreter.factory.dpi.XVlogSystfValueHolder;
import ro.evvono.vlogdt.interpreter.factory.dpi.custom.methods.XDPICSVCustomMethodsUtils;
import ro.evvono.vlogdt.interpreter.factory.systemc.XCPipeProtocol;
import ro.evvono.vlogdt.interpreter.factory.systemc.vpi.XVPIEntity;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.STransformer;

public class XVPIPutValue extends XAbstractVPIUserMethod {
	public static final String NAME = "vpi_put_value";

	public XVPIPutValue(XVlogValueHolderFactory p, XNamedElement a_method, IELParamValue caller,
			XInstValueHolder lectureHolderForOwner, int id) {
		super(p, a_method, caller, lectureHolderForOwner, id);
	}

	@Override
	public String collectNumbers() {
		return NAME;
	}

	@Override
	public IELParamValue evaluateCall(XValueHolder lecture, HidEvalCenter.MethodCallStatement call) throws Exception {
		// Supplies the unpacker and packer that carry this request and its reply.
		XCPipeProtocol p = hasForkJoinAncestor();
		// Returns EMPTY before anything is read from the pipe.
		if (!systemFactory.isServerRunning()) {
			return IELParamValue.EMPTY;
		}
		// The request id is only echoed back in the reply header.
		int req_id = p.unpacker.unpackInt();
		// unpack context
		if (!systemFactory.isServerRunning()) {
			return IELParamValue.EMPTY;
		}
		// getEntity may yield null, and then scope1 and receiverSignature are null as well, as the
		// ternaries below show.
		int h1 = p.unpacker.unpackInt();
		XVPIEntity vpih1 = systemFactory.getEntity(h1);
		ELParamValueScope scope1 = vpih1 == null ? null : vpih1.getScope();
		IRfAssociatedTypeElement receiverSignature = scope1 == null ? null : (IRfAssociatedTypeElement) scope1.getElement();
		XTypeVPIValue value = new XTypeVPIValue();
		// The format decides how the payload is read here and how it is written back below, so
		// both switches must handle the same formats.
		value.format = p.unpacker.unpackInt();
		try {
			switch (value.format) {
			case VPIConst.vpiBinStrVal:
			case VPIConst.vpiOctStrVal:
			case VPIConst.vpiDecStrVal:
			case VPIConst.vpiHexStrVal:
			case VPIConst.vpiStringVal:
				value.value.str = p.unpacker.unpackString();
				break;
			case VPIConst.vpiScalarVal:
				value.value.scalar = p.unpacker.unpackInt();
				break;
			case VPIConst.vpiIntVal:
				value.value.integer = p.unpacker.unpackInt();
				break;
			case VPIConst.vpiVectorVal:
				// The vector is unpacked using the scope's current value and the receiver's type
				// as a template.
				value.value.expression = XVlogDPICTypePackerManager.getInstance()
						.unpackLogicVector(XUtils.getScopeValue(scope1), receiverSignature, systemFactory, p);
				break;
			default:
				// An unsupported format is only logged by the catch below; execution still goes on
				// to read the flags and send a reply.
				throw new UnknownMethodEvaluationException("Unsupported format " + value.format);
			}

		} catch (UnknownMethodEvaluationException e) {
			getFactory().getGuardian(false).logWarning(DVTStringUtil.concat("Unknown evaluation of vpi_put_value(",
					vpih1 != null ? vpih1.toString() : Integer.valueOf(h1), ", ", Integer.valueOf(value.format),
					"). ", e.getMessage()));

		} catch (Exception e) {
			// Unlike the branch above, this warning omits the exception message, and the exception
			// is logged as an error instead.
			getFactory().getGuardian(false).logWarning(DVTStringUtil.concat("Unknown evaluation of vpi_put_value(",
					vpih1 != null ? vpih1.toString() : Integer.valueOf(h1), ", ", Integer.valueOf(value.format),
					"). "));
			DVTLogger.INSTANCE.logError(e);
		}
		// do we have a delay (synchronous call)
		int full_flags = p.unpacker.unpackInt();
		// On release, applyValue overwrites the payload fields with the value read back, so the
		// reply sends that value instead of the one received.
		applyValue(vpih1, value, full_flags);
		// Reply header; the payload and flags follow in separate writes.
		p.packer.packString("dvt_command_result_export_function").packInt(slot).packInt(req_id).packInt(h1)
				.packInt(value.format).flush();
		try {
			switch (value.format) {
			case VPIConst.vpiBinStrVal:
			case VPIConst.vpiOctStrVal:
			case VPIConst.vpiDecStrVal:
			case VPIConst.vpiHexStrVal:
			case VPIConst.vpiStringVal:
				p.packer.packString(value.value.str).flush();
				break;
			case VPIConst.vpiScalarVal:
				p.packer.packInt(value.value.scalar).flush();
				break;
			case VPIConst.vpiIntVal:
				p.packer.packInt(value.value.integer).flush();
				break;
			case VPIConst.vpiVectorVal:
				// The vector is packed against the receiver's resolved type, with aliases resolved
				// first.
				XVlogDPICTypePackerManager.getInstance().packTypedValue(value.value.expression, 0,
						IXDVTDPICUtils.resolveAliasElement(receiverSignature.getResolvedType(true)), p.packer, true);
				break;
			default:
				throw new UnknownMethodEvaluationException("Unsupported format " + value.format);
			}
		} catch (UnknownMethodEvaluationException e) {
			getFactory().getGuardian(false).logWarning(DVTStringUtil.concat("Unknown evaluation of vpi_put_value(",
					vpih1 != null ? vpih1.toString() : Integer.valueOf(h1), ", ", Integer.valueOf(value.format),
					"). ", e.getMessage()));
		} catch (Exception e) {
			// Packing errors here are only warned about; no error is logged.
			getFactory().getGuardian(false).logWarning(DVTStringUtil.concat("Unknown evaluation of vpi_put_value(",
					vpih1 != null ? vpih1.toString() : Integer.valueOf(h1), ", ", Integer.valueOf(value.format),
					"). "));
		}
		// The flags are written last and close the reply.
		p.packer.packInt(full_flags).flush();
		return lecture;
	}

	/**
	 * Turns the payload into an expression and applies it according to value_flags: vpiNoDelay
	 * deposits, vpiForceFlag forces, and vpiReleaseFlag releases, then refills value in its own
	 * format. Any other flag value builds the expression but applies nothing. All failures end as
	 * logged warnings, and nothing is thrown to the caller.
	 */
	private void applyValue(XVPIEntity vpih1, XTypeVPIValue value, int value_flags) {
		try {
			ELParamValueScope scope1 = vpih1.getScope();
			IELParamValue scopeValue = XUtils.getScopeValue(scope1);

			// The width of the target's current number sets the size prefix of the radix-string
			// literals below.
			BitVectorContext bitVectorContext = BitVectorContext.forNumber(scopeValue.getNumber(), null);
			int width = bitVectorContext.getWidth();
			IHidObject o = null;

			// The radix is only used later, when a released value is read back as a string.
			XVPIBaseConverter valueFormat = XVPIBaseConverter.getBaseByVPIConst(value.format);
			int base = valueFormat.getRadix();
			// No expression is built for release, so o stays null in that case.
			if (value_flags != VPIConst.vpiReleaseFlag) {
				String toEvaluate = null;
				int quantifier = IHidImplicitConstants.ImplicitType.QUA_NUMBER.id;
				switch (value.format) {
				case VPIConst.vpiBinStrVal:
				case VPIConst.vpiOctStrVal:
				case VPIConst.vpiDecStrVal:
				case VPIConst.vpiHexStrVal:
					// For example, width 8 and a binary string "1010" give 8, then the marker
					// returned by getVlogBase, then 1010.
					toEvaluate = DVTStringUtil.concat(width, valueFormat.getVlogBase(), value.value.str);
					break;
				case VPIConst.vpiStringVal:
					// The text is quoted and built with a different quantifier, so the minus
					// handling below does not apply to it.
					toEvaluate = DVTStringUtil.concat("\"", value.value.str, "\"");
					quantifier = 557;
					break;
				case VPIConst.vpiScalarVal:
					toEvaluate = XDPICSVCustomMethodsUtils.scalarToImplicitString(value.value.scalar);
					break;
				case VPIConst.vpiIntVal:
					toEvaluate = String.valueOf(value.value.integer);
					break;
				case VPIConst.vpiVectorVal:
					// The vector's number is rendered in the target's bit-vector context, using
					// radix 2.
					toEvaluate = value.value.expression.getNumber().formatInContext(bitVectorContext, 2, false, false);
					break;
				default:
					throw new UnknownMethodEvaluationException("Unsupported format " + value.format);
				}
				// a leading minus on a number is turned into a unary minus operator
				boolean handleMinus = quantifier == IHidImplicitConstants.ImplicitType.QUA_NUMBER.id
						&& toEvaluate.startsWith("-");
				// For example, an integer -5 becomes "5", which is built as a number and then
				// wrapped in a unary "-" operator.
				if (handleMinus) {
					toEvaluate = toEvaluate.substring("-".length());
				}
				o = STransformer.BUILDERS.buildImplicit(toEvaluate, quantifier);
				if (handleMinus) {
					o = STransformer.BUILDERS.buildOperator(o, Collections.emptyList(),
							467,
							IHidOperatorConstants.OperatorKind.UNARY_OPERATOR, "-", HidOperatorOccurrence.DUMMY_OCCURRENCE,
							0);
				}
			}
			switch (value_flags) {
			case VPIConst.vpiNoDelay:
				if (o == null) {
					throw new UnknownMethodEvaluationException("Unable to compute number value");
				}
				// Both qualifiers are combined with a bitwise OR, so the assignment is both
				// blocking and a procedural deposit.
				depositAssign(scope1, o, HidQualifierCache.IS_BLOCKING_ASSIGN_QUALIFIER
						| HidQualifierCache.IS_PROCEDURAL_DEPOSIT_QUALIFIER);
				break;
			case VPIConst.vpiForceFlag:
				if (o == null) {
					throw new UnknownMethodEvaluationException("Unable to compute number value");
				}
				depositAssign(scope1, o, HidQualifierCache.IS_PROCEDURAL_FORCE_ASSIGN_QUALIFIER);
				break;
			case VPIConst.vpiReleaseFlag:
				// release		
				IRfNamedElement scopeElement = XUtils.getScopeElement(scope1);
				String scopeName = scopeElement != null?scopeElement.getName():XUtils.getScopeName(scope1);
				// The scope's own object is reused when present; otherwise a hid is built from the
				// name.
				IHidObject particleHid = scope1.getObject() != null ? scope1.getObject()
						: STransformer.BUILDERS.buildHid(scopeName, scopeElement,
								HidOperatorOccurrence.DUMMY_OCCURRENCE, 0);
				IHidObject releaseObj = STransformer.BUILDERS.buildOperator(particleHid, 
						Collections.emptyList(),
						191,
						IHidOperatorConstants.OperatorKind.UNARY_OPERATOR, 
						"release",
						HidOperatorOccurrence.DUMMY_OCCURRENCE, 
						HidQualifierCache.IS_PROCEDURAL_CONTINUOUS_ASSIGN_QUALIFIER);
				Hid targetHid = null;
				
				// The release is evaluated with this holder as evaluator, whereas depositAssign
				// first climbs to an outer value.
				ELUtils.evaluateHidObject(releaseObj, this, (BitVectorContext) null, getFactory().getGuardian(true));

				// now compute the actual hid
				if (particleHid instanceof RfHidAccess) {
					// An access wrapper is unwrapped to its parent hid, which becomes the read
					// target.
					particleHid = ((RfHidAccess) particleHid).getParentHid();
				}
				if (particleHid instanceof Hid) {
					targetHid = (Hid) particleHid;
				} else {
					throw new UnknownMethodEvaluationException("Unable to compute number value");
				}
				// An undefined value of the target is reported as a warning through the catch
				// below.
				if (ELUtils
						.isUndefined(XUtils.getSelectProxy(getValue(targetHid, null, getFactory().getGuardian(true))))) {
					throw new UnknownMethodEvaluationException("Unable to compute number value");
				}

				switch (value.format) {
				case VPIConst.vpiBinStrVal:
				case VPIConst.vpiOctStrVal:
				case VPIConst.vpiDecStrVal:
				case VPIConst.vpiHexStrVal:
					DVTNumber dvts = scopeValue.getNumber();
					// A value containing X or Z bits becomes a display string; otherwise the
					// digits are given in the format's radix, so 255 in hex format gives "ff".
					if (dvts.hasAnyMask(MaskType.Z, MaskType.X)) {
						value.value.str = ELUtils.toDisplayString(scopeValue);
					} else {
						value.value.str = (dvts.bigIntegerValue()).toString(base);
					}
					break;
				case VPIConst.vpiStringVal:
					value.value.str = ELUtils.toDisplayString(scopeValue);
					break;
				case VPIConst.vpiScalarVal:
					DVTNumber dvts1 = scopeValue.getNumber();
					value.value.scalar = XDPICSVCustomMethodsUtils.numberToScalar(dvts1);
					break;
				case VPIConst.vpiIntVal:
					DVTNumber dvts2 = scopeValue.getNumber();
					// BigInteger.intValue keeps only the low 32 bits.
					value.value.integer = dvts2.bigIntegerValue().intValue();
					break;
				case VPIConst.vpiRealVal:
					DVTNumber dvt1 = scopeValue.getNumber();
					value.value.real = dvt1.doubleValue2();
					break;
				case VPIConst.vpiVectorVal:
					value.value.expression = scopeValue;
					break;
				default:
					throw new UnknownMethodEvaluationException("Unsupported format " + value.format);
				}
				break;
			// Other flag values fall through with no effect.
			default:
			}
		} catch (UnknownMethodEvaluationException e) {
			// The warning shows the entity's row index, or 0 when there is no entity.
			getFactory().getGuardian(false).logWarning("Unknown evaluation of vpi_put_value(" + (vpih1 != null ? vpih1.getRowIndex() : 0) + ", "
					+ value.format + "). " + e.getMessage());

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			getFactory().getGuardian(false).logWarning("Unknown evaluation of vpi_put_value(" + (vpih1 != null ? vpih1.getRowIndex() : 0) + ", "
					+ value.format + ")");
		}

	}

	/**
	 * Builds a binary "=" operator from the target hid to the given value, carries depositFlags as
	 * its qualifiers, and evaluates it.
	 */
	private void depositAssign(ELParamValueScope scope1, IHidObject value, long depositFlags) {

		IRfNamedElement particle = XUtils.getScopeElement(scope1);
		String scopeName = XUtils.getScopeName(scope1);
		// When the scope has no name, the element's name is used, but only if it is a field.
		if (scopeName == null) {
			if (particle instanceof RfField && ((RfField) particle).isField()) {
				scopeName = particle.getName();
			}
		}
		IHidObject particleHid = scope1.getObject() != null ? scope1.getObject()
				: STransformer.BUILDERS.buildHid(scopeName, particle, HidOperatorOccurrence.DUMMY_OCCURRENCE, 0);
		HidOperator assignOperator = STransformer.BUILDERS.buildOperator(particleHid, Arrays.asList(value),
				498, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR,
				"=", HidOperatorOccurrence.DUMMY_OCCURRENCE,
				depositFlags);
		
		// evaluate in the first enclosing value that is not a VPI or systf method holder
		IELParamValue pval=this;
		// The cast relies on every VPI or systf holder met here also being an XMethodValueHolder.
		while(pval instanceof XAbstractVPIUserMethod || pval instanceof XVlogSystfValueHolder){
			XMethodValueHolder mh=((XMethodValueHolder)pval);
			pval=mh.getOuterValue();
		}

		ELUtils.evaluateHidObject(assignOperator, (IHidEvaluator) pval, (BitVectorContext) null,
				getFactory().getGuardian(true));

	}

}
