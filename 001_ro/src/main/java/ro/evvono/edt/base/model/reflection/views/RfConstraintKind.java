/*
 * Enumerates constraint kinds; the last five share the SLN_CNSTR prefix.
 */
package ro.evvono.edt.base.model.reflection.views;

/**
 * Constraint kinds.
 * 
 */
public enum RfConstraintKind {
  KEEP, KEEP_TYPE, DO, DO_KEEPING, GEN, GEN_KEEPING, NEW, NEW_WITH,
  
  SLN_CNSTR,
  SLN_CNSTR_DEFAULT,
  SLN_CNSTR_DISABLE,
  SLN_CNSTR_FIELD_KEEP,
  SLN_CNSTR_FIELD_INIT,
}
