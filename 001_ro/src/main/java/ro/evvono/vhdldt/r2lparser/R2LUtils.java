/*
 * Orders named reflection elements for VHDL completion lists, first by how their names match a
 * typed name and then by element kind. getComparator returns a match comparator for a name on its
 * own. getSortedComparator rebuilds the shared nameComparator field as a pattern comparator for
 * the name and chains kindComparator behind it, so kind only decides among elements the name
 * comparator ranks equal. kindComparator places kinds in a fixed precedence and compares names
 * case-insensitively within one rank, with aliases ranked by the type they stand for.
 */
package ro.evvono.vhdldt.r2lparser;

import java.util.Comparator;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.r2lparser.DVTR2LUtils;
import ro.evvono.vhdldt.model.reflection.RfAlias;
import ro.evvono.vhdldt.model.reflection.RfArchitecture;
import ro.evvono.vhdldt.model.reflection.RfBlock;
import ro.evvono.vhdldt.model.reflection.RfComponent;
import ro.evvono.vhdldt.model.reflection.RfEntity;
import ro.evvono.vhdldt.model.reflection.RfEnum;
import ro.evvono.vhdldt.model.reflection.RfFunction;
import ro.evvono.vhdldt.model.reflection.RfInstance;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.model.reflection.RfPackage;
import ro.evvono.vhdldt.model.reflection.RfPackageBody;
import ro.evvono.vhdldt.model.reflection.RfPort;
import ro.evvono.vhdldt.model.reflection.RfProcess;
import ro.evvono.vhdldt.model.reflection.RfType;
import ro.evvono.vhdldt.model.reflection.RfVariable;

/**
 * 
 * 
 * Extended Right to Left parsing utilities for VHDL.
 *
 */
public class R2LUtils {
  /**
   * the default comparator for the names
   */
  private static Comparator<IRfNamedElement> nameComparator = DVTR2LUtils.createPatternComparator("", false,
      LanguageKind.VHDL);

  /**
   * The comparator.
   *
   * @param name
   *          expected name
   *
   * @return the comparator to be used for ordering a list of IRfNamedElement elements using the
   *         given name
   */
  public static Comparator<IRfNamedElement> getComparator(String name) {
    // Unlike getSortedComparator, this leaves the nameComparator field untouched and adds no kind
    // tie-break.
    return DVTR2LUtils.createMatchComparator(name, false, LanguageKind.VHDL);
  }

  /**
   * Sorted comparator.
   *
   * @param name
   *          expected name
   *
   * @return the comparator to be used for ordering a list of IRfNamedElement elements using the
   *         kindComparator for the objects with the same name
   */
  public static Comparator<? super IRfNamedElement> getSortedComparator(String name) {
    // Each call overwrites the static field, but thenComparing is called on the value just stored,
    // so comparators returned by earlier calls keep their own name.
    nameComparator = DVTR2LUtils.createPatternComparator(name, false, LanguageKind.VHDL);
    // kindComparator is declared below, but as a static initializer it is set when the class
    // loads, before any call here can run.
    return nameComparator.thenComparing(kindComparator);
  }

  /**
   * Kind comparator, for putting the same name elements in a specific order
   */
  private static final Comparator<IRfNamedElement> kindComparator =
      new Comparator<IRfNamedElement>() {
        @Override
        public int compare(IRfNamedElement o1, IRfNamedElement o2) {
          // Only pairs where both sides are RfNamedElement are ranked; any other pair falls
          // through to the final return and counts as equal.
          if (o1 instanceof RfNamedElement && o2 instanceof RfNamedElement) {
            // Names are read before alias substitution, so an alias is ranked by its associated
            // type's kind but still ordered by its own name; e.g. alias "a" of an enum against
            // port "b" ranks as an enum and comes first.
            String name1 = o1.getName().toLowerCase();
            String name2 = o2.getName().toLowerCase();
            if (o1 instanceof RfAlias) {
              IRfNamedElement associatedType = ((RfAlias) o1).getAssociatedType();
              // An alias without an associated type stays as itself and is ranked by whatever
              // classes RfAlias belongs to.
              if (associatedType != null) {
                o1 = associatedType;
              }
            }
            if (o2 instanceof RfAlias) {
              IRfNamedElement associatedType = ((RfAlias) o2).getAssociatedType();
              if (associatedType != null) {
                o2 = associatedType;
              }
            }
            // Each kind uses the same three steps: both of that kind compare by name, only the
            // left one returns -1 so it sorts first, only the right one returns 1; the first kind
            // in the chain that either side belongs to decides the order.
            if ((o1 instanceof RfEnum) && (o2 instanceof RfEnum)) {
              return name1.compareToIgnoreCase(name2);
            }
            if (o1 instanceof RfEnum) {
              return -1;
            }
            if (o2 instanceof RfEnum) {
              return 1;
            }
            if ((o1 instanceof RfPort) && (o2 instanceof RfPort)) {
              return name1.compareToIgnoreCase(name2);
            }
            if (o1 instanceof RfPort) {
              return -1;
            }
            if (o2 instanceof RfPort) {
              return 1;
            }
            // Among RfVariable objects the flags are tested in the order argument, variable,
            // shared variable, signal, constant, so an object with several flags set is ranked by
            // the first one matched; e.g. a signal "clk" against a constant "WIDTH" reaches the
            // signal test with o1 and returns -1, putting the signal before the constant.
            if ((o1 instanceof RfVariable) && (o2 instanceof RfVariable)
                && ((RfVariable) o1).isArgument() && ((RfVariable) o2).isArgument()) {
              return name1.compareToIgnoreCase(name2);
            }
            if ((o1 instanceof RfVariable) && ((RfVariable) o1).isArgument()) {
              return -1;
            }
            if ((o2 instanceof RfVariable) && ((RfVariable) o2).isArgument()) {
              return 1;
            }
            if ((o1 instanceof RfVariable) && (o2 instanceof RfVariable)
                && ((RfVariable) o1).isVariable() && ((RfVariable) o2).isVariable()) {
              return name1.compareToIgnoreCase(name2);
            }
            if ((o1 instanceof RfVariable) && ((RfVariable) o1).isVariable()) {
              return -1;
            }
            if ((o2 instanceof RfVariable) && ((RfVariable) o2).isVariable()) {
              return 1;
            }
            if ((o1 instanceof RfVariable) && (o2 instanceof RfVariable)
                && ((RfVariable) o1).isSharedVariable() && ((RfVariable) o2).isSharedVariable()) {
              return name1.compareToIgnoreCase(name2);
            }
            if ((o1 instanceof RfVariable) && ((RfVariable) o1).isSharedVariable()) {
              return -1;
            }
            if ((o2 instanceof RfVariable) && ((RfVariable) o2).isSharedVariable()) {
              return 1;
            }
            if ((o1 instanceof RfVariable) && (o2 instanceof RfVariable)
                && ((RfVariable) o1).isSignal() && ((RfVariable) o2).isSignal()) {
              // Example: two signals "b" and "A" become "b" and "a", and
              // "b".compareToIgnoreCase("a") is positive, so "A" sorts before "b".
              return name1.compareToIgnoreCase(name2);
            }
            if ((o1 instanceof RfVariable) && ((RfVariable) o1).isSignal()) {
              return -1;
            }
            if ((o2 instanceof RfVariable) && ((RfVariable) o2).isSignal()) {
              return 1;
            }
            if ((o1 instanceof RfVariable) && (o2 instanceof RfVariable)
                && ((RfVariable) o1).isConstant() && ((RfVariable) o2).isConstant()) {
              return name1.compareToIgnoreCase(name2);
            }
            if ((o1 instanceof RfVariable) && ((RfVariable) o1).isConstant()) {
              return -1;
            }
            if ((o2 instanceof RfVariable) && ((RfVariable) o2).isConstant()) {
              return 1;
            }
            // RfVariable objects with none of the five flags still rank after every flagged one
            // but ahead of functions and all later kinds.
            if ((o1 instanceof RfVariable) && (o2 instanceof RfVariable)) {
              return name1.compareToIgnoreCase(name2);
            }
            if (o1 instanceof RfVariable) {
              return -1;
            }
            if (o2 instanceof RfVariable) {
              return 1;
            }
            // Functions split the same way: isFunction first, then isTask, then any other
            // RfFunction.
            if ((o1 instanceof RfFunction) && (o2 instanceof RfFunction)
                && ((RfFunction) o1).isFunction() && ((RfFunction) o2).isFunction()) {
              return name1.compareToIgnoreCase(name2);
            }
            if ((o1 instanceof RfFunction) && ((RfFunction) o1).isFunction()) {
              return -1;
            }
            if ((o2 instanceof RfFunction) && ((RfFunction) o2).isFunction()) {
              return 1;
            }
            if ((o1 instanceof RfFunction) && (o2 instanceof RfFunction)
                && ((RfFunction) o1).isTask() && ((RfFunction) o2).isTask()) {
              return name1.compareToIgnoreCase(name2);
            }
            if ((o1 instanceof RfFunction) && ((RfFunction) o1).isTask()) {
              return -1;
            }
            if ((o2 instanceof RfFunction) && ((RfFunction) o2).isTask()) {
              return 1;
            }
            if ((o1 instanceof RfFunction) && (o2 instanceof RfFunction)) {
              return name1.compareToIgnoreCase(name2);
            }
            if (o1 instanceof RfFunction) {
              return -1;
            }
            if (o2 instanceof RfFunction) {
              return 1;
            }
            // Types come next, followed by design units in the order entity, architecture,
            // component, block, package, package body, instance and process.
            if ((o1 instanceof RfType) && (o2 instanceof RfType)) {
              return name1.compareToIgnoreCase(name2);
            }
            if (o1 instanceof RfType) {
              return -1;
            }
            if (o2 instanceof RfType) {
              return 1;
            }
            if ((o1 instanceof RfEntity) && (o2 instanceof RfEntity)) {
              return name1.compareToIgnoreCase(name2);
            }
            if (o1 instanceof RfEntity) {
              return -1;
            }
            if (o2 instanceof RfEntity) {
              return 1;
            }
            if ((o1 instanceof RfArchitecture) && (o2 instanceof RfArchitecture)) {
              return name1.compareToIgnoreCase(name2);
            }
            if (o1 instanceof RfArchitecture) {
              return -1;
            }
            if (o2 instanceof RfArchitecture) {
              return 1;
            }
            if ((o1 instanceof RfComponent) && (o2 instanceof RfComponent)) {
              return name1.compareToIgnoreCase(name2);
            }
            if (o1 instanceof RfComponent) {
              return -1;
            }
            if (o2 instanceof RfComponent) {
              return 1;
            }
            if ((o1 instanceof RfBlock) && (o2 instanceof RfBlock)) {
              return name1.compareToIgnoreCase(name2);
            }
            if (o1 instanceof RfBlock) {
              return -1;
            }
            if (o2 instanceof RfBlock) {
              return 1;
            }
            if ((o1 instanceof RfPackage) && (o2 instanceof RfPackage)) {
              return name1.compareToIgnoreCase(name2);
            }
            if (o1 instanceof RfPackage) {
              return -1;
            }
            if (o2 instanceof RfPackage) {
              return 1;
            }
            if ((o1 instanceof RfPackageBody) && (o2 instanceof RfPackageBody)) {
              return name1.compareToIgnoreCase(name2);
            }
            if (o1 instanceof RfPackageBody) {
              return -1;
            }
            if (o2 instanceof RfPackageBody) {
              return 1;
            }
            if ((o1 instanceof RfInstance) && (o2 instanceof RfInstance)) {
              return name1.compareToIgnoreCase(name2);
            }
            if (o1 instanceof RfInstance) {
              return -1;
            }
            if (o2 instanceof RfInstance) {
              return 1;
            }
            if ((o1 instanceof RfProcess) && (o2 instanceof RfProcess)) {
              return name1.compareToIgnoreCase(name2);
            }
            if (o1 instanceof RfProcess) {
              return -1;
            }
            if (o2 instanceof RfProcess) {
              return 1;
            }
            // Reached only when neither side, after alias substitution, is any listed kind, so
            // such pairs are ordered by name alone and placed after every listed kind.
            return name1.compareToIgnoreCase(name2);
          }
          // Returning 0 means a pair with a non-RfNamedElement side ties, leaving its relative
          // order to the sort and to any comparator chained before this one.
          return 0;
        }
      };

}
