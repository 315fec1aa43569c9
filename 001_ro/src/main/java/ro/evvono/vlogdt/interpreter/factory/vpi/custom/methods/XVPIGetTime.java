/*
 * Answers a vpi_get_time request that arrives over the C pipe. evaluateCall reads a context id, a
 * root entity id and a time record (type, high, low, real), and fillTime overwrites fields of that
 * record from the simulation clock. The reply is a result header followed by the record. fillTime
 * finds a timescale either from the entity's own instance holder or, failing that, from the
 * instance holder with the smallest precision exponent, and divides the simulation time by that
 * timescale's unit. Only time types 1 and 2 are filled; any exception inside fillTime is logged,
 * and the record goes back with the values as received.
 */
package ro.evvono.vlogdt.interpreter.factory.vpi.custom.methods;

import java.math.BigDecimal;
import java.util.Map;

import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownEvaluationException;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownMethodEvaluationException;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.XGlobalCache;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;
import ro.evvono.vlogdt.interpreter.factory.systemc.XCPipeProtocol;
import ro.evvono.vlogdt.interpreter.factory.systemc.vpi.XVPIEntity;

public class XVPIGetTime extends XAbstractVPIUserMethod {

  public static final String FUNCTION_NAME = "vpi_get_time";

  public XVPIGetTime(XVlogValueHolderFactory vlogValueHolderFactory, XNamedElement element, IELParamValue argValues, XInstValueHolder defaultHolder, int slot) {
    super(vlogValueHolderFactory, element, argValues, defaultHolder, slot);

  }

  /**
   * @return FUNCTION_NAME
   */
  @Override
  public String collectNumbers() {
    return FUNCTION_NAME;
  }

  @Override
  public IELParamValue evaluateCall(XValueHolder element, HidEvalCenter.MethodCallStatement methodCall) throws Exception {

    // The reads below follow the request's fixed field order: context id, root id, type, high,
    // low, real. Reading them in any other order would desynchronise the stream.
    final XCPipeProtocol cPipeProtocol = hasForkJoinAncestor();

    // Each read is guarded because the pipe can stop mid-request; returning EMPTY then sends no
    // reply at all.
    if (!systemFactory.hasPendingData()) return IELParamValue.EMPTY;
    int contextId = cPipeProtocol.unpacker.unpackInt();
    if (!systemFactory.hasPendingData()) return IELParamValue.EMPTY;
    int rootId = cPipeProtocol.unpacker.unpackInt();

    if (!systemFactory.hasPendingData()) return IELParamValue.EMPTY;
    int evaluationType = cPipeProtocol.unpacker.unpackInt();

    if (!systemFactory.hasPendingData()) return IELParamValue.EMPTY;
    long high = cPipeProtocol.unpacker.unpackLong();
    if (!systemFactory.hasPendingData()) return IELParamValue.EMPTY;
    long low = cPipeProtocol.unpacker.unpackLong();
    if (!systemFactory.hasPendingData()) return IELParamValue.EMPTY;
    double real = cPipeProtocol.unpacker.unpackDouble();

    // The record starts with the client's own values, so any field that fillTime does not set is
    // returned unchanged.
    XTypeVPITime vpiTime = new XTypeVPITime(evaluationType, high, low, real);
    // fillTime catches its exceptions, so the header and the record below are still sent for an
    // unknown type or entity.
    fillTime(rootId, vpiTime);

    // 1. Send method_id and context, so we can start the export
    cPipeProtocol.packer.packString("dvt_command_result_export_function").packInt(slot).packInt(contextId).packInt(rootId).flush();

    // The record goes out in the same order it was read: type, high, low, real.
    cPipeProtocol.packer.packInt(vpiTime.type).packLong(vpiTime.high).packLong(vpiTime.low).packDouble(vpiTime.real).flush();

    return element;
  }

  private void fillTime(int entityId, XTypeVPITime vpiTime) {
    try {
      XVPIEntity entity = systemFactory.getEntity(entityId);
      // An unknown id gives a null scope, which is passed on to XUtils.getScopeValue as is.
      ELParamValueScope scope = entity == null ? null : entity.getScope();

      switch (vpiTime.type) {

        case 1:
        case 2:
          // returns the current simulation time
          IELParamValue currentValue = XUtils.getScopeValue(scope);

          XGlobalCache.TimeScale timeScale = null;
          // When the scope value is a value holder, the timescale of its own instance holder is
          // used.
          if (currentValue instanceof XValueHolder) {
            timeScale = XUtils.getTimeScale(((XValueHolder) currentValue).getInstanceHolder());

          } else {
            // Otherwise every instance holder is scanned, and the one with the smallest precision
            // exponent is kept; for exponents -9 and -12, the holder with -12 wins.
            XInstValueHolder instanceHolder = null;
            int timePrecision = Integer.MAX_VALUE;
            var allGlobs = getFactory().getInstanceHolders();
            for (var glob : allGlobs.entrySet()) {
              XGlobalCache.TimeScale globTimeScale = XUtils.getTimeScale(glob.getValue());
              if (timePrecision > globTimeScale.precisionExponent) {
                timeScale = globTimeScale;
                timePrecision = globTimeScale.precisionExponent;
                instanceHolder = glob.getValue();
              }
            }
            // The timescale is then read again from the chosen holder and replaces the one kept in
            // the loop.
            timeScale = XUtils.getTimeScale(instanceHolder);
          }

          // Convert value using TimeScale
          BigDecimal bigDecimal = getFactory().getSimTime();
          // BigDecimal.divide without a MathContext throws ArithmeticException for a
          // non-terminating quotient; the generic catch then logs it, and real keeps the value it
          // was received with.
          BigDecimal scaledTime = bigDecimal.divide(timeScale.unit);
          // For a simulation time of 1500 and a unit of 10, the quotient 150 has scale 0 and
          // becomes 150.0; setScale only widens the scale here, so no rounding is needed.
          if (scaledTime.scale() < 1) {
            // keep at least one fractional digit
            scaledTime = scaledTime.setScale(1);
          }

          if (vpiTime.type == 2) {
            // Type 2 sends the raw, unscaled simulation time, split into its upper and lower
            // 32-bit halves.
            long rawTime = bigDecimal.longValue();
            // Example: a raw time of 4294967301 (2^32 + 5) gives high 1 and low 5; the unsigned
            // shift keeps high non-negative, and longValue drops any fraction.
            vpiTime.high = rawTime >>> 32;
            vpiTime.low = rawTime & 0xFFFFFFFFL;
            vpiTime.real = bigDecimal.doubleValue();
          } else if (vpiTime.type == 1) {
            // Type 1 replaces only real, with the time in units of the timescale; high and low
            // stay as received.
            vpiTime.real = scaledTime.doubleValue();
          }

          break;
        default:
          // Any other type is reported as a warning that includes the record, and the record is
          // sent back unchanged.
          throw new UnknownMethodEvaluationException("Unknown evaluation for vpi_get_time, specified value is " + vpiTime);
      }
    } catch (UnknownEvaluationException e) {
      getFactory().getGuardian(false).logWarning("Unknown evaluation of vpi_get_time(" + entityId + ", " + vpiTime + "). " + e.getMessage());
    } catch (Exception e) {
      // Any other failure, for example while resolving the timescale or dividing, is logged in
      // full and then reported as a warning.
      DVTLogger.INSTANCE.logError(e);

      getFactory().getGuardian(false).logWarning("Unknown evaluation of vpi_get_time(" + entityId + ", " + vpiTime + ")");
    }
  }

}
