/*
 * Answers vpi_handle over the C pipe. evaluateCall reads a handle type, a context id and an entity
 * id; resolveHandle builds a related scope for that type and registers it with systemFactory, and
 * the registered entity's rowIndex is sent back as the new handle id. The handled types are 78
 * (index in an array), 79 and 83 (range bounds), 84 (enclosing scope), 85 (scope of this method's
 * element) and 115 (the entity's own scope registered again). Any failure makes resolveHandle log
 * a warning and return -1, in which case no reply is written.
 */
package ro.evvono.vlogdt.interpreter.factory.vpi.custom.methods;

import java.math.BigInteger;
import java.util.List;

import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownEvaluationException;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownMethodEvaluationException;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;
import ro.evvono.vlogdt.interpreter.factory.systemc.XCPipeProtocol;
import ro.evvono.vlogdt.interpreter.factory.systemc.vpi.XVPIEntity;

public class XVPIHandle extends XAbstractVPIUserMethod {

  public static final String FUNCTION_NAME = "vpi_handle";

  public XVPIHandle(XVlogValueHolderFactory vlogValueHolderFactory, XNamedElement m, IELParamValue argValues, XInstValueHolder defaultHolder,
            int methodId) {
    super(vlogValueHolderFactory, m, argValues, defaultHolder, methodId);
  }

  @Override
  public String collectNumbers() {
    return FUNCTION_NAME;
  }

  /**
   * vpi_handle(...)
   * <p>
   * Reads the handle type and the entity id, resolves the handle and sends its id back.
   */
  @Override
  public IELParamValue evaluateCall(XValueHolder element, HidEvalCenter.MethodCallStatement methodCall) throws Exception {

    // Unlike the other VPI calls here, the handle type comes first, ahead of the context id.
    final XCPipeProtocol cPipeProtocol = hasForkJoinAncestor();

    if (!systemFactory.hasPendingData()) return IELParamValue.EMPTY;
    int type = cPipeProtocol.unpacker.unpackInt();
    if (!systemFactory.hasPendingData()) return IELParamValue.EMPTY;
    int contextId = cPipeProtocol.unpacker.unpackInt();

    if (!systemFactory.hasPendingData()) return IELParamValue.EMPTY;
    int entityId = cPipeProtocol.unpacker.unpackInt();

    int id = resolveHandle(entityId, type);
    // -1 is resolveHandle's failure value; nothing is sent, so the client receives no header for
    // this call.
    if (id == -1) return IELParamValue.EMPTY;

    // 1. Send method_id and context, so we can start the export
    cPipeProtocol.packer.packString("dvt_command_result_export_function").packInt(slot).packInt(type).packInt(contextId).packInt(entityId).flush();

    // 2. Export the type and the resolved id

    cPipeProtocol.packer.packInt(type).packInt(id).flush();

    return element;
  }

  /**
   * Resolves a handle of the given type relative to the given entity.
   *
   * @param entityId
   * @param type
   * @return the id of the resolved entity, or -1 if it could not be computed.
   */
  private int resolveHandle(int entityId, int type) {

    // Each case builds or reuses a scope, registers it under the requested type and returns its
    // rowIndex; paths that cannot resolve throw UnknownMethodEvaluationException, which the
    // catches turn into a warning and -1.
    try {
      XVPIEntity entity = systemFactory.getEntity(entityId);
      switch (type) {
        case 78:
          // vpiIndex

          ELParamValueScope indexScope = entity != null ? entity.getScope() : null;
          IELParamValue indexValue = XUtils.getScopeValue(indexScope);
          IHidEvaluator indexHidEvaluator = XUtils.getScopeEvaluator(indexScope);
          // The index is found by identity: the entity's value must be the very object held in the
          // array's item list, not just an equal value.
          if (indexHidEvaluator instanceof XArrayValueHolder) {
            int index = 0;
            List<IELParamValue> indexValueHolders = ((XArrayValueHolder) indexHidEvaluator).getItems();
            for (IELParamValue elArrayHolder : indexValueHolders) {
              if (indexValue == elArrayHolder) {

                // The position becomes a constant number value; an entity that is the third item
                // gives index 2.
                IELParamValue constantIndexHolder =
                          ELParamValues.ParamValueNumber
                                    .ofNumber(VlogBitVector.createWithFlagsAndValue(
                                              true,
                                              31,
                                              0,
                                              new int[0],
                                              false,
                                              false,
                                              BigInteger.valueOf(index)));

                // The new scope pairs the constant index with the original item value, and the
                // position is passed as registerEntity's last argument, where the other cases pass
                // -1.
                return systemFactory.registerEntity(type, ELParamValueScope.create(constantIndexHolder, indexValue),
                          index).rowIndex;
              }
              index++;
            }
          }

          // Reached when the evaluator is not an array holder or the value is not among its items.
          throw new UnknownMethodEvaluationException("Unable to compute vpiIndex property for entity " + entityId);

        case 79:
        case 83:
          // left / right range bound
          if (entity == null) {
            throw new UnknownMethodEvaluationException("Unable to compute entity for id  " + entityId);
          }
          IELParamValue valuegetLeftRight = XUtils.getScopeValue(entity.getScope());
          DVTNumber elValLeftRight = valuegetLeftRight.getNumber();
          if (elValLeftRight instanceof VlogBitVector) {
            VlogBitVector vector = ((VlogBitVector) elValLeftRight);
            int[] rangeBounds = vector.getRangeBounds();
            // Bounds must form a two-element array; 79 takes element 0 and 83 takes element 1, so
            // bounds {7, 0} give 7 for 79 and 0 for 83.
            if (rangeBounds != null && rangeBounds.length == 2) {

              IELParamValue indexHolder =
                        ELParamValues.ParamValueNumber
                                  .ofNumber(VlogBitVector.createWithValue(
                                            true,
                                            32,
                                            0,
                                            BigInteger.valueOf(type == 79 ? rangeBounds[0] : rangeBounds[1])));

              // The bound is registered together with the vector value it came from.
              return systemFactory.registerEntity(type, ELParamValueScope.create(indexHolder, valuegetLeftRight),
                        -1).rowIndex;

            }
            throw new UnknownMethodEvaluationException("Unable to compute lsb/msb for entity " + entityId);
          }
          throw new UnknownMethodEvaluationException("Unable to compute range for entity " + entityId);

        case 84:
          // enclosing scope
          if ((entity == null) || entityId == 0) {

            String hid = XUtils.getElementName(getNamedElement());
            return systemFactory.registerEntity(type, ELParamValueScope.create(this, getOuterValue(), hid, null),
                      -1).rowIndex;
          }
          IELParamValue scopeValue = XUtils.getScopeValue(entity.getScope());
          IHidEvaluator hidEvaluator = XUtils.getScopeEvaluator(entity.getScope());
          // Only value holders supply the outer value that the enclosing scope is built from.
          if (!(hidEvaluator instanceof XValueHolder)) {
            throw new UnknownMethodEvaluationException("Unable to compute enclosing scope of " + scopeValue);
          }
          // Instance holders are named after their elaboration instance's element and other value
          // holders after their own element; both scopes use the holder's outer value.
          if (hidEvaluator instanceof XInstValueHolder) {
            String hidPath = XUtils.getElementName((IRfNamedElement) ((XInstValueHolder) hidEvaluator).getELInstance().getElement());

            return systemFactory.registerEntity(type,
                      ELParamValueScope.create((IELParamValue) hidEvaluator, ((XValueHolder) hidEvaluator).getOuterValue(),
                                hidPath, null),
                      -1).rowIndex;
          } else {
            String hidPath = XUtils.getElementName(((XValueHolder) hidEvaluator).getElement());

            return systemFactory.registerEntity(type,
                      ELParamValueScope.create((IELParamValue) hidEvaluator, ((XValueHolder) hidEvaluator).getOuterValue(),
                                hidPath, null),
                      -1).rowIndex;
          }

        case 85:
          String rootIdScopeName = XUtils.getElementName(getNamedElement());
          return systemFactory.registerEntity(type, ELParamValueScope.create(this, getOuterValue(), rootIdScopeName, null), -1).rowIndex;

        case 115:
          if (entity == null) {
            throw new UnknownMethodEvaluationException("Unable to compute entity for id  " + entityId);
          }
          // The entity's existing scope is registered again under type 115, and that
          // registration's rowIndex is returned.
          return systemFactory.registerEntity(type, entity.getScope(), -1).rowIndex;
      }

      // Any type without a case lands here and is reported like the other failures.
      throw new UnknownMethodEvaluationException("Unsupported type " + type);
    } catch (UnknownEvaluationException e) {
      getFactory().getGuardian(false).logWarning("Unknown evaluation of vpi_handle(" + entityId + ", " + type + "). " + e.getMessage());
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
      getFactory().getGuardian(false).logWarning("Unknown evaluation of vpi_handle(" + entityId + ", " + type + ")");
    }
    // Reached only after a caught exception, since every successful case returns from inside the
    // switch.
    return -1;
  }
}
