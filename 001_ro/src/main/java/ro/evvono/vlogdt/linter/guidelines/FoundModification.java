/*
 * Visitor that, for one field and one operator occurrence, tracks two things whose source offset
 * is at or before the occurrence's offset. The first is the last assignment to the field; the
 * second is the last $sformat call whose first argument is the field. setHolder must run before
 * operators are visited, because implicit left-side names are resolved in holderScope. Results
 * build up across all visited objects and holders and are read through getLastModification and
 * getLastCall after the walk; each stays null when nothing matched.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * Finds the last assignment to a field and the last $sformat call writing into it
 * that occur before a given operator occurrence.
 */
class FoundModification implements IHidVisitor<IHidObject> {
    /**
     * Scope used to resolve implicit left-side names; it is replaced by each setHolder call.
     */
    RfNamedElement holderScope;
    RfHidOperator lastModification;
    /**
     * Latest qualifying $sformat call found so far; starts null.
     */
    MethodCall lastCall;
    RfField field;
    /**
     * Cut-off position: anything with a larger offset is ignored, while an equal offset still
     * counts.
     */
    HidOperatorOccurrence occurrence;

    public FoundModification(RfField field, HidOperatorOccurrence occurrence) {
        this.field = field;
        this.occurrence = occurrence;
        this.lastModification = null;
    }

    @Override
    public void setHolder(IHidHolder holder) {
        holderScope = (RfNamedElement) ((RfHidHolder) holder).getScope();
    }

    @Override
    public boolean visit(IHidObject iHidObject) {
        switch (iHidObject.getHidKind()) {
            // Only references to a function named $sformat are considered; any other reference
            // leaves the switch.
            case HID:
                RfHid hid = (RfHid) iHidObject;
                IRfNamedElement callElement = hid.getElement();
                if (callElement instanceof RfFunction) {
                    if ("$sformat".equals(callElement.getName())) {
                        List<MethodCall> methodCalls = MethodCallUtils.getMethodCalls(hid);
                        if(methodCalls == null || methodCalls.isEmpty())
                            return true;

                        for (MethodCall methodCall : methodCalls) {
                            // Calls after the occurrence are skipped. With the occurrence at
                            // offset 120, a call at 130 is ignored, while calls at 120 or 80 are
                            // kept.
                            if(methodCall.occurrence.getOffset()> occurrence.getOffset())
                                continue;
                            // The first entry of the raw argument map is taken as the call's
                            // destination. The call counts only when that value is a reference
                            // whose element equals the tracked field.
                            Map.Entry<?, ?> next = (Map.Entry<?, ?>) methodCall.argumentValuesMapRaw.entrySet().iterator().next();
                            if(next.getValue() instanceof RfHid){
                                if(((RfHid) next.getValue()).getElement() == null
                                        || !((RfHid) next.getValue()).getElement().equals(field))
                                    continue;

                                if(lastCall == null){
                                    lastCall = methodCall;
                                    continue;
                                }

                                // Among kept calls the one with the greatest offset wins; on equal
                                // offsets the first one seen stays.
                                if(lastCall.occurrence.getOffset() < methodCall.occurrence.getOffset()){
                                    lastCall = methodCall;
                                }
                            }
                        }
                    }else
                        break;
                }else
                    break;
                break;
            case OPERATOR:
                RfHidOperator operator = (RfHidOperator) iHidObject;
                // Only assignment operators are tracked, and only those at or before the
                // occurrence.
                if (operator.isAssignment()) {
                    if(operator.getOccurrence().getOffset() > occurrence.getOffset()){
                        break;
                    }
                    IHidObject lhValue = operator.getLHValue();
                    // The left side must name the field in one of two ways. It can be an implicit
                    // name found among the holder scope's local fields, or a reference whose
                    // element equals the field. Any other left-side form is ignored.
                    if (lhValue instanceof RfHidImplicit) {
                        IHidObject localMember = holderScope.getLocalMember(RfField.class, ((RfHidImplicit) operator.getLHValue()).getName(), true);
                        if(localMember == null)
                            return true;

                        if(!localMember.equals(field))
                            return true;
                    } else if (lhValue instanceof RfHid) {
                        if (((RfHid) lhValue).getElement() == null)
                            return true;

                        if(!(((RfHid) lhValue).getElement().equals(field)))
                            return true;

                    }else {
                        break;
                    }

                    // Keeps the assignment with the largest offset. With hits at 40 and 90 and the
                    // occurrence at 100, the one at 90 is returned; ties keep the first seen.
                    if (lastModification == null) {
                        lastModification = operator;
                        break;
                    }

                    if (lastModification != null) {
                        if (lastModification.getOccurrence().getOffset() < operator.getOccurrence().getOffset()) {
                            lastModification = operator;
                        }
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public Class<IHidObject> getType() {
        return IHidObject.class;
    }

    public RfHidOperator getLastModification() {
        return lastModification;
    }

    public MethodCall getLastCall(){
        return lastCall;
    }
}
