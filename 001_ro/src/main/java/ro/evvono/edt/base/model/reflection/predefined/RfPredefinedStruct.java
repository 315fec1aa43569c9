/*
 * Models a built-in struct or template struct whose members can be extended by user layers. Each
 * predefined event added gets a matching on_<event> method. Listing and pruning drop members that
 * have no layers, though predefined events and fields, and on_ methods tied to predefined or
 * layered events, stay. Port struct names accept every determinant as a member. checkEquals
 * matches by name and parent struct name.
 */
package ro.evvono.edt.base.model.reflection.predefined;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.edt.base.model.reflection.Determinant;
import ro.evvono.edt.base.model.reflection.FullName;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfEvent;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfStructMember;
import ro.evvono.edt.base.model.reflection.RfTemplateStruct;
import ro.evvono.edt.base.model.reflection.WrapperParam;
import ro.evvono.edt.base.model.reflection.util.RfUtils;

public class RfPredefinedStruct extends RfTemplateStruct {

    /**
     * Filled once in the static block; isMember treats structs with these names as owning every
     * member, whatever the determinant.
     */
    public static final Set<String> PORT_STRUCT_NAMES = new HashSet<String>();

    static {
        PORT_STRUCT_NAMES.add("any_simple_port");
        PORT_STRUCT_NAMES.add("any_event_port");
        PORT_STRUCT_NAMES.add("any_buffer_port");
        PORT_STRUCT_NAMES.add("any_method_port");
        PORT_STRUCT_NAMES.add("any_interface_port");
        PORT_STRUCT_NAMES.add("any_tlm_socket");
        PORT_STRUCT_NAMES.add("any_port");
    }

    public RfPredefinedStruct(RfProject project, String name, String kind, boolean isTemplate, String comment,
            List<WrapperParam> templateArgs) {

        super(project, name, templateArgs);

        // The module is null because predefined structs are not declared in any parsed module.
        initFromModule(null, kind, isTemplate, false, 16);

        this.comment = comment;

        if ((comment != null) && comment.contains("@non_standard")) {
            setNonStandard(true);
        }
    }

    @Override
    public boolean isPredefined() {
        return true;
    }

    private boolean ePredefined;

    @Override
    public boolean isEPredefined() {
        return ePredefined;
    }

    public void setEPredefined(boolean ePredefined) {
        this.ePredefined = ePredefined;
    }

    @Override
    protected boolean isMember(Determinant memberDeterminant, Determinant requestDeterminant) {
        // For port structs the determinant check is skipped; for all others
        // RfTemplateStruct.isMemberOf decides.
        if (PORT_STRUCT_NAMES.contains(getName())) {
            return true;
        }

        return RfTemplateStruct.isMemberOf(memberDeterminant, requestDeterminant);
    }

    @Override
    public int addMethodsToList(List<RfNamedElement> methodSLs) {
        int nofMembers = 0;
        // Members with no layers are left out, and the return value counts only the members added;
        // the events and fields variants below work the same way.
        for (RfStructMember rfMethod : getMethods()) {
            if (rfMethod.hasNoLayers()) {
                continue;
            }
            nofMembers++;
            methodSLs.add(rfMethod);
        }
        return nofMembers;
    }

    @Override
    public int addFieldsToList(List<RfNamedElement> fieldSLs) {
        int nofMembers = 0;
        for (RfStructMember rfField : getFields()) {
            if (rfField.hasNoLayers()) {
                continue;
            }
            nofMembers++;
            fieldSLs.add(rfField);
        }
        return nofMembers;
    }

    @Override
    public int addEventsToList(List<RfNamedElement> eventSLs) {
        int nofMembers = 0;
        for (RfStructMember rfEvent : getEvents()) {
            if (rfEvent.hasNoLayers()) {
                continue;
            }
            nofMembers++;
            eventSLs.add(rfEvent);
        }
        return nofMembers;
    }

    private String comment;

    @Override
    public String getComment(boolean removeHTMLTags) {
        String commFinal = "<i>PREDEFINED: </i>" + ((comment == null) ? "[Description not available]" : comment);
        if (removeHTMLTags) {
            return DVTStringUtil.replaceAll(RfUtils.HTML_TAGS_PATTERN, (CharSequence) commFinal, "");
        }
        return commFinal;
    }

    @Override
    public void removeDirty(RfProject rfProject, RfStruct currentParent, Iterator dirtyMembersIterator) {
        // Prunes seven member maps in turn with noAction false; the rfProject, currentParent and
        // iterator arguments are not used.
        pruneMembers(getRawMethods(), false);
        pruneMembers(getRawFields(), false);
        pruneMembers(getRawEvents(), false);
        pruneMembers(getRawExpects(), false);
        pruneMembers(getRawFieldTCs(), false);
        pruneMembers(getRawFieldPCs(), false);
        pruneMembers(getRawConstraints(), false);
    }

    /**
     * Removes the members that have no layers, except predefined events and fields, predefined methods not named
     * "on_..." and "on_..." methods whose event is predefined or has layers.
     */
    @Override
    protected void pruneMembers(Map<String, ListContainer<RfStructMember>> memberSLs, boolean noAction) {
        if (memberSLs == null) {
            return;
        }

        Iterator<Map.Entry<String, ListContainer<RfStructMember>>> it = memberSLs.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, ListContainer<RfStructMember>> ntry = it.next();
            ListContainer<RfStructMember> entryVal = ntry.getValue();

            // A map value is either a List holding several members that share a name, or a single
            // RfStructMember; both shapes go through the same keep rules.
            if (entryVal instanceof List) {
                Iterator<RfStructMember> it2 = entryVal.iterator();
                while (it2.hasNext()) {
                    RfStructMember member = it2.next();
                    // Predefined events and fields are always kept, even with no layers.
                    if ((member instanceof RfPredefinedEvent) || (member instanceof RfPredefinedField)) {
                        continue;
                    }

                    RfEvent eventEquivalent = null;
                    // Predefined methods whose name does not start with "on_" are kept without
                    // checking layers.
                    if (member instanceof RfPredefinedMethod) {
                        if (!member.getName().startsWith("on_")) {
                            // nothing
                        } else {
                            // Strips the "on_" prefix to find the event the method stands for; for
                            // example, on_quit looks up the local member quit.
                            eventEquivalent = (RfEvent) getLocalMember(new FullName(member.getName().substring(3), getDeterminant()),
                                    5);

                            // An on_ method whose event is predefined is kept, matching the
                            // proxies that addEvent creates.
                            if (eventEquivalent instanceof RfPredefinedEvent) {
                                // nothing
                                continue;
                            }

                            // if there is no such event or it is not predefined, consider other criteria
                            if (eventEquivalent == null) {
                                // consider other criteria
                                if (member.hasNoLayers()) {
                                    // remove
                                    it2.remove();

                                    // When removal empties the list, the whole map entry is
                                    // dropped. When one member is left, the entry is replaced by
                                    // that member, so later passes see the single-member shape.
                                    if (entryVal.isEmpty()) {
                                        it.remove();
                                    }

                                    if (entryVal.size() == 1) {
                                        ntry.setValue(entryVal.get(0));
                                    }
                                }
                            } else if (!eventEquivalent.hasNoLayers()) {
                                // event exists and is not empty
                                // nothing
                            } else {
                                // consider other criteria
                                if (member.hasNoLayers()) {
                                    // remove
                                    it2.remove();

                                    if (entryVal.isEmpty()) {
                                        it.remove();
                                    }

                                    if (entryVal.size() == 1) {
                                        ntry.setValue(entryVal.get(0));
                                    }
                                }
                            }
                        }
                    } else if (member.hasNoLayers()) {
                        // remove
                        it2.remove();

                        // Any other member kind, user methods included, is removed once it has no
                        // layers, with the same list cleanup as above.
                        if (entryVal.isEmpty()) {
                            it.remove();
                        }

                        if (entryVal.size() == 1) {
                            ntry.setValue(entryVal.get(0));
                        }
                    }
                }
            } else {
                // In this single-member case, removing means dropping the whole map entry through
                // the outer iterator.
                if (entryVal instanceof RfStructMember) {
                    RfStructMember member = (RfStructMember) entryVal;
                    if ((member instanceof RfPredefinedEvent) || (member instanceof RfPredefinedField)) {
                        continue;
                    }

                    RfEvent eventEquivalent = null;
                    if (member instanceof RfPredefinedMethod) {
                        if (!member.getName().startsWith("on_")) {
                            // nothing
                        } else {
                            // The same on_ rule as the list case: the method stays when its event
                            // is predefined or has layers, and goes when it is empty and its event
                            // is missing or has no layers.
                            eventEquivalent = (RfEvent) getLocalMember(new FullName(member.getName().substring(3), getDeterminant()),
                                    5);

                            if (eventEquivalent instanceof RfPredefinedEvent) {
                                // nothing
                                continue;
                            }

                            // if there is no such event or it is not predefined, consider other criteria
                            if (eventEquivalent == null) {
                                // consider other criteria
                                if (member.hasNoLayers()) {
                                    // remove
                                    it.remove();
                                }
                            } else if (!eventEquivalent.hasNoLayers()) {
                                // event exists and is not empty
                                // nothing
                            } else {
                                // consider other criteria
                                if (member.hasNoLayers()) {
                                    // remove
                                    it.remove();
                                }

                            }
                        }
                    } else if (member.hasNoLayers()) {
                        // remove
                        it.remove();
                    }
                }
            }
        }

    }


    @Override
    public void performAdditionalSemanticChecks(RfProject rfProject, RfDefElement previousElement, LineInfo lineInfo,
            ParserPath pp) {
        super.performAdditionalSemanticChecks(rfProject, previousElement, lineInfo, pp);
    }

    @Override
    protected void addEvent(RfEvent event) {
        super.addEvent(event);

        if (!(event instanceof RfPredefinedEvent)) {
            return;
        }

        // For a predefined event named quit, this adds a predefined method on_quit with empty
        // argument and type descriptions.
        String mName = "on_" + event.getName();
        RfPredefinedMethod actionProxyMethod = new RfPredefinedMethod(getRfProject(), this, mName, "", "", "",
                "<i>PREDEFINED: </i>[on_event-type() method] The 'on' struct member is implemented as a method, named " +
                        "on_event-type(). You can invoke the action block without the occurrence of the event by " +
                        "calling the on_event-type() method. You can extend the on_event-type() method like any other " +
                        "method, using is, is also, is only, or is first.");

        // Marks the method as coming from an event, and it is added only after the event itself
        // has been stored by super.addEvent.
        actionProxyMethod.setByEvent(true);
        addMethod(actionProxyMethod);
    }

    @Override
    public String getSignature() {
        // The predefined struct named "set" reports its signature as "type set" rather than the
        // inherited form.
        if ("set".equals(getName())) {
            return "type set";
        }
        return super.getSignature();
    }

    @Override
    public void deepClean() {
        try {
            compactLayers();
        } catch (Throwable t) {
            DVTLogger.INSTANCE.logError(t);
        }
    }

    // ! COPY-PASTE
    @Override
    public boolean checkEquals(Object otherSIag) {
        // since all instances of the same predefined entity refer to the same actual entity, we also compare the parent
        // structs

        if (!(otherSIag instanceof RfPredefinedStruct)) {
            return super.checkEquals(otherSIag);
        }

        RfPredefinedStruct other = (RfPredefinedStruct) otherSIag;

        if (this.getName() != null && !this.getName().equals(other.getName())) {
            return false; // since we dealing with predefined sls, the name should not be null
        }

        if (this.getName() == null) {
            return false;
        }

        RfStruct myParent = this.getParentStruct();
        RfStruct otherParent = other.getParentStruct();

        // Structs with the same name match when their parent structs share a name; otherwise the
        // base comparison decides.
        if (myParent != null && otherParent != null && myParent.getName() != null && myParent.getName().equals(otherParent.getName())) {
            return true;
        }

        return super.checkEquals(otherSIag);
    }

}
