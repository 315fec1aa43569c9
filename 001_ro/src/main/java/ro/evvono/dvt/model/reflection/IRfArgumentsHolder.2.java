package ro.evvono.dvt.model.reflection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public interface IRfArgumentsHolder extends IRfNamedElement {

  /**
   * Never returns null: an absent or empty member list gives an empty list. Arguments keep the
   * order of the members.
   */
  public default List<? extends IRfFieldElement> getArguments() {
    Collection<IRfNamedElement> members = getMembers(true, false);

    if (members == null || members.isEmpty()) {
      return Collections.emptyList();
    }

    List<IRfFieldElement> args = new ArrayList<>();
    for (IRfNamedElement member : members) {

      // A duplicate groups several declarations under one name; only its first argument is added,
      // so each name shows up once.
      if (member instanceof IRfDuplicateElement) {
        IRfDuplicateElement d = (IRfDuplicateElement) member;

        // only the first argument of a duplicate is taken
        for (IRfNamedElement de : d.getMembers(true, false)) {
          if (de instanceof IRfFieldElement) {
            IRfFieldElement f = (IRfFieldElement) de;
            if (f.isArgument()) {
              args.add(f);
              break;
            }
          }
        }
      } else if (member instanceof IRfFieldElement) {
        IRfFieldElement f = (IRfFieldElement) member;
        if (f.isArgument()) {
          args.add(f);
        }
      }
    }

    return args;
  }

  public default IRfFieldElement getArgument(String name) {
    Collection<IRfNamedElement> members = getMembers(true, false);

    // A null name gives null instead of throwing on equals.
    if (members == null || members.isEmpty() || name == null) {
      return null;
    }

    for (IRfNamedElement member : members) {

      // For a duplicate the name is matched on the group and then its first argument is returned;
      // a duplicate without any argument falls through to the remaining members.
      if (member instanceof IRfDuplicateElement && name.equals(member.getName())) {
        IRfDuplicateElement d = (IRfDuplicateElement) member;

        for (IRfNamedElement de : d.getMembers(true, false)) {
          if (de instanceof IRfFieldElement) {
            IRfFieldElement f = (IRfFieldElement) de;
            if (f.isArgument()) {
              return f;
            }
          }
        }
      } else if (member instanceof IRfFieldElement) {
        IRfFieldElement f = (IRfFieldElement) member;
        if (f.isArgument() && name.equals(f.getName())) {
          return f;
        }
      }
    }

    return null;
  }

}
