/*
 * Event modeled as a members container whose arguments are the members that are fields with the
 * PARAMETER modifier. getArguments selects them in member order, getArgs formats that selection,
 * and getSignature wraps the names and types in event NAME(...).
 */
package ro.evvono.msdldt.model.reflection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;

public class RfEvent extends RfMembersContainer {

    public RfEvent(String name) {
        super(name);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        RfEvent copy = (RfEvent)super.clone();
        return copy;
    }

    @Override
    public String getSemanticErrorCodeForDuplicate() {
        return "DUPLICATE_EVENT: Duplicate event ''{0}'' already declared\n" +
                "    at line {1,number,#######} in {2}";
    }

    @Override
    public Image getImage() {
        return DVTImages.imageCache.getImage(DVTImages.OUTLINE_EVENT);
    }

    @Override
    public String getSignature() {
        return "event " + getName() + "(" + getArgs(true, true, false) + ")";
    }

    @Override
    public String getContextType() {
        return null;
    }

    /**
     * Returns a new list on each call, empty rather than null when nothing matches, so callers may
     * modify it.
     */
    public List<RfNamedElement> getArguments() {
        List<RfNamedElement> result = new ArrayList();
        if (members == null || members.isEmpty()) {
            return result;
        }

        for (Iterator iterator = members.iterator(); iterator.hasNext();) {
            RfNamedElement ne = (RfNamedElement)iterator.next();
            if (ne instanceof RfField) {
                FieldModifier modifier = ((RfField)ne).getFieldModifier();
                if (modifier == FieldModifier.PARAMETER) {
                    result.add(ne);
                }
            }
        }
        return result;
    }

    /**
     * Each argument yields its name (as a ${name} template variable when includeTemplate is also
     * set), then " : " when both name and type are wanted, then its type name, with ", " between
     * arguments. Example for arguments a and b of types T1 and T2: name and type give a : T1, b :
     * T2; adding the template flag gives ${a} : T1, ${b} : T2; type alone gives T1, T2.
     */
    public String getArgs(boolean includeName, boolean includeType, boolean includeTemplate) {
        StringBuilder result = new StringBuilder();
        Collection<RfNamedElement> args = getArguments();

        if (args == null || args.isEmpty()) {
            return result.toString();
        }

        for (Iterator<RfNamedElement> iterator = args.iterator(); iterator.hasNext();) {
            RfNamedElement par = iterator.next();
            if (includeName && includeTemplate) {
                result.append("${").append(par.getName()).append("}");
            } else if (includeName) {
                result.append(par.getName());
            }

            if (includeName && includeType) {
                result.append(" : ");
            }

            if (includeType) {
                // The cast holds because getArguments only returns fields.
                result.append(((RfField)par).getAssociatedTypeName());
            }

            if (iterator.hasNext()) {
                result.append(", ");
            }
        }

        return result.toString();
    }
}
