package ro.evvono.edt.base.r2lparser;

import ro.evvono.edt.base.model.reflection.RfEnum;
import ro.evvono.edt.base.model.reflection.RfField;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.semantic.RfStructQualifier;

/**
 * Candidate returned for auto completion on enum qualified items (ex: typeName'). Shows the list of available enum items after the
 * first apostrophe character.
 */
@SuppressWarnings("restriction")
public class R2LEnumAndScope extends RfStructQualifier
{

  /**
   * Constructor arguments are passed straight to the struct qualifier; the enum is the type whose
   * items are offered after the apostrophe.
   */
  public R2LEnumAndScope(RfProject old, RfEnum currentType, RfField abstractE)
  {
    super(old, currentType, abstractE);
  }
}
