/*
 * Three-valued state, where UNDEFINED stands beside plain true and false.
 */
package ro.evvono.vlogdt.linter.flowgraph;

public enum PredicateState {
  UNDEFINED,
  TRUE,
  FALSE
}
