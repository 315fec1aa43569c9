package ro.evvono.dvt.model.reflection;

import java.util.List;

import ro.evvono.dvt.elaboration.model.IELDesign;

public interface IRfBlockElement extends IELDesign, IRfDesignElement {

  /**
   * Tag placed in front of the names of generate blocks to keep them unique.
   */
  final String GENERATE_BLOCK_UNIQUE_TAG = "@g:";
  
  // expression that generates this block
  public String getExpression();

  // true if there are actual design instance inside
  public boolean hasInstances();
  
  public boolean isLoopGenerate();

  /**
   * Generate blocks have no ports of their own, so the port lookups return null instead of an
   * empty list.
   */
  @Override
  default IRfPortElement getPortWithPrefix(String pathPrefix, int depth) {
    return null;
  }

  @Override
  default List<? extends IRfPortElement> getLocalPorts() {
    return null;
  }

  @Override
  default List<? extends IRfPortElement> getPortsWithPrefix(String prefix, int depth) {
    return null;
  }
  
  default boolean isElseGenerate() {
    return false;
  }
  
  default boolean isCaseOthersGenerate() {
    return false;
  }
  
  /**
   * A value of -1 means this block is not one branch of an indexed generate construct.
   */
  default int getGenerateConstructIndex() {
    return -1;
  }
  
  default IRfDesignElement getEntity() {
    return null;
  }
  
  @Override
  public default IRfNamedElement getParameterWithPrefix(String paramName, int depth) {
    return null;
  }
}
