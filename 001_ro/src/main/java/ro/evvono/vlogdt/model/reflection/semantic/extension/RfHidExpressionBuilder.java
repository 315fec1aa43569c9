package ro.evvono.vlogdt.model.reflection.semantic.extension;

import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidExpressionBuilder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.vlogdt.model.reflection.RfProject;

/**
 * Verilog specific expression builder.
 */
public class RfHidExpressionBuilder extends HidExpressionBuilder {

  /**
   * Factory method. 
   *
   * @param holder the holder
   * @param cache the cache
   * @param rfProject the vlog project
   * @param evaluatePathsWithError true if errors have to be set on evaluation even if the project check is disabled
   */
  public static final RfHidExpressionBuilder createBuilder(IHidHolder holder, IHidHolder cache, RfProject rfProject, boolean evaluatePathsWithError) {
    // Any missing input yields no builder, so callers must treat a null return as nothing to
    // evaluate.
    if (holder == null || cache == null || rfProject == null) 
      return null;
    // Without the forced flag, evaluation only runs when the project checks undeclared
    // identifiers.
    if (!evaluatePathsWithError && !rfProject.isUndeclaredIdentifierChecks())
      return null;
    // Any duplicate scope in the project disables the builder, since names could resolve to more
    // than one scope.
    if (rfProject.getCountDuplicateScopes() > 0)
      return null;

    return new RfHidExpressionBuilder(holder, cache, evaluatePathsWithError);
  }

  /**
   * Constructor. 
   *
   * @param holder the holder
   * @param cache the cache
   * @param evaluatePathsWithError true if errors have to be set on evaluation
   */
  private RfHidExpressionBuilder(IHidHolder holder, IHidHolder cache, boolean evaluatePathsWithError) {
    super(holder, cache, evaluatePathsWithError);
  }

  /**
   * Resolve the holder where resolving to be done. 
   */
  public final IHidHolder resolveHolder(RfProject rfProject) {

    RfHid lastHid = null;
    IHidObject lastValue = getLastValue();

    if (lastValue instanceof RfHidAccess) {
      // For an access the owning hid is used, so both an access and a hid lead to the same
      // randomize-with lookup.
      lastHid = (RfHid) ((RfHidAccess) lastValue).getParentHid();
    }

    if (lastValue instanceof RfHid) {
      lastHid = (RfHid) lastValue;
    }

    if (lastHid != null) {
      HidAccess hid = lastHid.getRandomizeWithParentAccess();
      if (hid != null)
        return hid;
    }
    // Falls back to the project whenever the last value is neither kind or has no randomize-with
    // parent access.
    return rfProject;
  }
}
