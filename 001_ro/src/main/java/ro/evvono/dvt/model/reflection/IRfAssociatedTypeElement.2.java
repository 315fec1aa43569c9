package ro.evvono.dvt.model.reflection;

import java.util.List;

import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.model.reflection.semantic.extension.IDataType;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.ui.waveviewer.IWaveViewerComputedMultiDimensionalElement;
import ro.evvono.dvt.utils.BitVectorContext;

public interface IRfAssociatedTypeElement extends IRfNamedElement {

  /**
   * Attribute names kept in upper case; callers compare the attribute text against these.
   */
  public static final String LENGTH_ATTR = "LENGTH";
  public static final String LEFT_ATTR = "LEFT";
  public static final String RIGHT_ATTR = "RIGHT";
  public static final String HIGH_ATTR = "HIGH";
  public static final String LOW_ATTR = "LOW";
  public static final String RANGE_ATTR = "RANGE";
  public static final String POS_ATTR = "POS";
  public static final String ASCENDING_ATTR = "ASCENDING";
  public static final String EVENT_ATTR = "EVENT";
  
  public IRfNamedElement getAssociatedType();

  public IRfNamedElement getAssociatedBaseType();

  /**
   * By default this ignores includeSubtype and returns the plain associated type.
   */
  public default IRfNamedElement getResolvedType(boolean includeSubtype) {
    return getAssociatedType();
  }

  public String getAssociatedTypeName();

  /**
   * This is the type name without details of the parameters of the type which can have a dependency on the design scope {@link #getAssociatedType()}
   */
  public default String getAssociatedTypeName(boolean includeSubtype) {
    return getAssociatedTypeName();
  }

  public default String getAssociatedTypeName(String separator, String paramRange) {
    return null;
  }

  /**
   * A value of 0 means the type name does not depend on parameters.
   */
  public default int getAssociatedTypeParameterDependency() {
    return 0;
  }
  
  public default IDataType getDataType() {
    return null;
  }

  public default String getSignatureTypeName() {
    return null;
  }
  
  public default IWaveViewerComputedMultiDimensionalElement getWaveViewerComputedStructAssociatedType(ElementPath elementPath) {
    // Methods are excluded even when their return type is a multidimensional wave element.
    if (this instanceof IRfMethodElement)
      return null;
    
    IRfNamedElement associatedType = getAssociatedType();
    if (associatedType instanceof IWaveViewerComputedMultiDimensionalElement) {
      IWaveViewerComputedMultiDimensionalElement cMde = (IWaveViewerComputedMultiDimensionalElement) associatedType;
     return cMde;
   }
    
    return null;
  }
  
  public default BitVectorContext getDataTypeBitVectorContext(IHidEvaluator e, boolean actualContext,
      ElementPath elabPath, ELManager elabMgr) {
    return null;
  }
  
  public default IHidObject getDataTypePortExpression() {
    return null;
  }

  @Deprecated
  public default BitVectorContext xGetDefaultDataTypeBitVectorContext() {
    return null;
  }

  /**
   * The evaluator is ignored by default; an override can resolve the type in an evaluation
   * context.
   */
  public default IRfNamedElement xGetAssociatedType(IHidEvaluator e) {
    return getAssociatedType();
  }

  public default IRfNamedElement xGetAssociatedBaseType(IHidEvaluator e) {
    return getAssociatedBaseType();
  }

  /**
   * @param e
   * @param g
   * @return the constraint for element of unpacked array type
   */
  public default int[] xGetUnpackedIndexes(IHidEvaluator e, IHidEvaluationGuardian g) {
    return null;
  }

  public default List<IHidObject> xGetVHDLElementConstraints() {
    return null;
  }
}
