/*
 * Serves vpi_get_value over the C pipe. evaluateCall reads a context id, an entity id and a
 * requested value format; fillValue converts the entity's current value into the matching field of
 * an XTypeVPIValue, and evaluateCall then sends a result header followed by that field. The two
 * switches pair up by format: 1 to 4 and 8 travel as strings; 5, 6 and 12 as ints; 7 as a double;
 * 16 as a float of the same double; and 9 as a typed value packed against the entity's resolved
 * type. Both methods catch exceptions and log warnings, so once the request is read and the header
 * is written, a payload failure leaves only the header sent.
 */
package ro.evvono.vlogdt.interpreter.factory.vpi.custom.methods;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.IXDVTDPICUtils;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownMethodEvaluationException;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.MaskType;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.dvt.utils.VlogRealNumber;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;
import ro.evvono.vlogdt.interpreter.factory.dpi.XVlogDPICTypePackerManager;
import ro.evvono.vlogdt.interpreter.factory.dpi.custom.methods.XDPICSVCustomMethodsUtils;
import ro.evvono.vlogdt.interpreter.factory.systemc.XCPipeProtocol;
import ro.evvono.vlogdt.interpreter.factory.systemc.vpi.XVPIEntity;

public class XVPIGetValue extends XAbstractVPIUserMethod {

  public static final String FUNCTION_NAME = "vpi_get_value";

  public XVPIGetValue(XVlogValueHolderFactory vlogValueHolderFactory, XNamedElement m,
            IELParamValue argValues, XInstValueHolder defaultHolder, int methodId) {
    super(vlogValueHolderFactory, m, argValues, defaultHolder, methodId);
  }

  @Override
  public String collectNumbers() {
    return FUNCTION_NAME;
  }

  /**
   * vpi_get_value(vpiHandle object, p_vpi_value value_p)
   * <p>
   * Reads the entity id and the requested value format, then sends the value back in that format.
   */
  @Override
  public IELParamValue evaluateCall(XValueHolder element, HidEvalCenter.MethodCallStatement methodCall) throws Exception {

    // Request fields arrive in the order context id, entity id, format.
    final XCPipeProtocol cPipeProtocol = hasForkJoinAncestor();

    if (!systemFactory.hasPendingData()) return IELParamValue.EMPTY;
    int contextId = cPipeProtocol.unpacker.unpackInt();
    if (!systemFactory.hasPendingData()) return IELParamValue.EMPTY;
    int entityId = cPipeProtocol.unpacker.unpackInt();

    if (!systemFactory.hasPendingData()) return IELParamValue.EMPTY;
    // Only the format comes from the client; the value fields are filled locally by fillValue.
    XTypeVPIValue vpiValue = new XTypeVPIValue();
    vpiValue.format = cPipeProtocol.unpacker.unpackInt();

    // Like fillValue, the lines below allow a null entity for an unknown id, so a reply is still sent.
    XVPIEntity entity = systemFactory.getEntity(entityId);

    // The resolved element type is used only by format 9 to pack the expression; for an unknown
    // entity it is null, and that branch then ends in the generic catch below.
    IRfAssociatedTypeElement associatedEntityType = entity == null ? null : (IRfAssociatedTypeElement) entity.getScope().getElement();

    // fill in the value according to the requested format
    fillValue(entity, vpiValue);

    // 1. Send method_id and context, so we can start the export
    cPipeProtocol.packer.packString("dvt_command_result_export_function").packInt(slot).packInt(contextId).packInt(entityId).packInt(vpiValue.format).flush();
    // The header above echoes slot, context id, entity id and format, so the receiver knows which
    // payload to decode next.
    try {
      switch (vpiValue.format) {

        // Formats 1 to 4 carry radix strings and format 8 the display string, all placed in
        // value.value.str by fillValue.
        case 1:
        case 2:
        case 3:
        case 4:
        case 8:
          // unnamed string

          cPipeProtocol.packer.packString(vpiValue.value.str).flush();

          break;

        case 5:
          // enumerated (0, 1, X, Z)

          cPipeProtocol.packer.packInt(vpiValue.value.scalar).flush();
          break;

        case 6:
          // integer

          cPipeProtocol.packer.packInt(vpiValue.value.integer).flush();
          break;

        case 7:
          // double

          cPipeProtocol.packer.packDouble(vpiValue.value.real).flush();
          break;

        case 9:

          // Format 9 sends the entity's value object itself, packed according to the entity's
          // resolved type after alias resolution.
          XVlogDPICTypePackerManager.getInstance()
                    .packTypedValue(vpiValue.value.expression, 0, IXDVTDPICUtils.resolveAliasElement(associatedEntityType.getResolvedType(true)), cPipeProtocol.packer, true);
          cPipeProtocol.packer.flush();

          break;

        case 12:

          // Format 12 sends the format code that fillValue chose for the value.
          cPipeProtocol.packer.packInt(vpiValue.value.integer).flush();
          break;

        case 16:
          // Format 16 reuses the double filled as for format 7, narrowed to float.
          cPipeProtocol.packer.packFloat((float) vpiValue.value.real).flush();
          break;

        default:
          // An unsupported format was already logged by fillValue; it is logged again here, and
          // the client receives the header with no payload.
          throw new UnknownMethodEvaluationException("Unable to send format " + vpiValue.format);
      }
    } catch (UnknownMethodEvaluationException e) {
      getFactory().getGuardian(false).logWarning("Unknown evaluation of vpi_get_value(" + entityId + ", " + vpiValue.format + "). " + e.getMessage());
    }catch(Exception e){
      getFactory().getGuardian(false).logWarning("Unknown evaluation of vpi_get_value(" + entityId + ", " + vpiValue.format + ")");
    }


    return element;
  }

  /**
   * Reads the entity's current value and object through its scope, then writes the one field of
   * value.value selected by value.format. Exceptions are logged rather than thrown, which leaves
   * that field as it was.
   */
  private void fillValue(XVPIEntity entity, XTypeVPIValue value) {

    ELParamValueScope scope = entity == null ? null : entity.getScope();

    IELParamValue baseValue = XUtils.getScopeValue(scope);

    IHidObject hidObject = XUtils.getScopeObject(scope);

    // An empty scope leaves valueNumber null; formats 1 to 6 then fail inside the try block and log.
    DVTNumber valueNumber = baseValue == null ? null : baseValue.getNumber();

    int vpiConst = value.format;
    // The converter supplies the radix for formats 1 to 4; it is looked up for every format but
    // only read there.
    XVPIBaseConverter converter = XVPIBaseConverter.getBaseByVPIConst(vpiConst);

    try {

      switch (vpiConst) {
        case 1:
        case 2:
        case 3:
        case 4:
          // binary, octal, decimal or hexadecimal string
          value.value.str = valueNumber.asBitVector().formatBase(converter.getRadix(), false, true);
          break;
        case 5:
          // X is checked before Z, so a value carrying both masks yields 3; a value with Z but no
          // X yields 2, and fully known values go through numberToScalar.
          if (valueNumber.hasAnyMask(MaskType.X)) {
            value.value.scalar = 3;
          } else if (valueNumber.hasAnyMask(MaskType.Z)) {
            value.value.scalar = 2;
          } else {
            value.value.scalar = XDPICSVCustomMethodsUtils.numberToScalar(valueNumber);
          }
          break;

        case 6:
          // intValue keeps only the low 32 bits: 4294967303 (2^32 + 7) becomes 7.
          value.value.integer = valueNumber.bigIntegerValue().intValue();
          break;

        case 7:
        case 16:
          // Real numbers are taken directly and bit vectors through their integer value; any other
          // number type leaves real untouched.
          if (valueNumber instanceof VlogRealNumber) {
            value.value.real = valueNumber.doubleValue2();
          } else if (valueNumber instanceof VlogBitVector) {
            value.value.real = ((VlogBitVector) valueNumber).bigIntegerValue().doubleValue();
          }
          break;
        case 8:
          // Format 8 takes the display string of the whole value, not its number, so it does not
          // depend on valueNumber.
          value.value.str = ELUtils.toDisplayString(baseValue);
          break;
        case 9:

          // Format 9 stores the value object itself; evaluateCall packs it later against the
          // entity's type.
          value.value.expression = baseValue;

          break;

        // Format 12 picks the format code that suits the value. A real gives 7; a number literal
        // gives 1 to 4 from its base letter; string literals and signed bit vectors give 8;
        // unsigned bit vectors give 1; and everything else gives 0, including a missing object.
        case 12:
          if (hidObject != null) {
            if (valueNumber instanceof VlogRealNumber) {
              value.value.integer = 7;
            } else {
              switch (hidObject.getHidKind()) {
                case HID:
                case ACCESS:
                case OPERATOR:
                  if (valueNumber instanceof VlogBitVector) {
                    value.value.integer = ((VlogBitVector) valueNumber).isSigned() ? 8 : 1;
                  } else {
                    value.value.integer = 0;
                  }
                  break;
                case IMPLICIT:

                  if (((HidImplicit) hidObject).isStringLiteral()) {
                    value.value.integer = 8;
                  } else if (((HidImplicit) hidObject).isNumber()) {
                    String name = ((HidImplicit) hidObject).getName();
                    // The base letter follows the apostrophe, skipping an s for signed literals:
                    // in 8'shFF the apostrophe is at 1 and charAt(2) is s, so charAt(3), which is
                    // h, gives 4.
                    int indexOf = name.indexOf("'");
                    // indexOf 0 (an unsized literal such as 'b1) and -1 (a plain literal such as
                    // 42) both fall to the else branch and give 3.
                    if (indexOf > 0) {
                      char c = name.charAt(indexOf + 1);
                      if (c == 's') {
                        c = name.charAt(indexOf + 2);
                      }
                      switch (c) {
                        case 'b':
                        case 'B':
                          value.value.integer = 1;
                          break;
                        case 'd':
                        case 'D':
                          value.value.integer = 3;
                          break;
                        case 'o':
                        case 'O':
                          value.value.integer = 2;
                          break;
                        case 'h':
                        case 'H':
                          value.value.integer = 4;
                          break;
                        default:
                          value.value.integer = 0;
                          break;
                      }
                    } else {
                      value.value.integer = 3;
                    }

                  } else if (valueNumber instanceof VlogBitVector) {
                    value.value.integer = ((VlogBitVector) valueNumber).isSigned() ? 8 : 1;
                  } else {
                    value.value.integer = 0;
                  }
                  break;
                default:
                  value.value.integer = 0;
                  break;
              }
            }
          } else {
            value.value.integer = 0;
          }

          break;
        default:
          throw new UnknownMethodEvaluationException("Unsupported vpiValue format " + value.format);
      }
    } catch (UnknownMethodEvaluationException e) {
      // The warning identifies the entity by its row index, or prints null when no entity was
      // found.
      getFactory().getGuardian(false).logWarning("Unknown evaluation of vpi_get_value(" + (entity != null ? entity.getRowIndex() : null) + ", " + value.format + "). " + e.getMessage());
    }catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
      getFactory().getGuardian(false).logWarning("Unknown evaluation of vpi_get_value(" + (entity != null ? entity.getRowIndex() : null) + ", " + value.format + ")");
    }
  }

}
