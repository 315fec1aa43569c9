/*
 * Wraps an existing RfType in a dummy type and answers name, signature and package name from the
 * wrapped type, so it reads like the original.
 */
package ro.evvono.edt.base.r2lparser;

import ro.evvono.edt.base.model.reflection.RfDummyType;
import ro.evvono.edt.base.model.reflection.RfType;

public class R2LAmbiguousType extends RfDummyType
{

  private RfType rfType;

  public R2LAmbiguousType(RfType origType)
  {
    // A null origType throws NullPointerException here, before the field is assigned.
    super(origType.getRfProject_2(), origType.getName());
    this.rfType = origType;
  }

  public RfType getRfType()
  {
    return rfType;
  }

  @Override
  public String getName()
  {
    return rfType.getName();
  }

  @Override
  public String getSignature()
  {
    return rfType.getSignature();
  }

  @Override
  public String getPackageName()
  {
    return rfType.getPackageName();
  }

}
