package ro.evvono.dvt.model.reflection;

//++++++++ IDE section //

public final class ParametricDependency 
{

  /** Nothing to do for elab */
  public static final int NONE_VALUE = 1;
  
  /** The type is not affected but related parameter values are */
  public static final int PARAMETER_VALUE = 3;
  
  /** The parameter values are not affected, but current element type is */
  public static final int TYPE_VALUE = 7;
  
  /** Both parameter values and its type are affected */
  public static final int ELEMENT_VALUE = 15;
  
  /** Not computed or asserted yet */
  public static final int UNDETERMINED_VALUE = 0;
  
  public ParametricDependency(int value) 
  {
    this.value = value;
  }
  
  public int value;

}
