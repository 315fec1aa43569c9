/*
 * Builds the list of members shown for a selected element in a VHDL types view, and opens a chosen
 * member in the editor. getMembersInput unwraps the selection and picks the elements whose members
 * are gathered. collectMembers chooses member kinds by the element's class and passes each group
 * to collectMatchingMembers. That helper drops predefined elements, applies the text matcher and
 * then the GUI filter. A shared AtomicBoolean records whether any text-matching member was hidden
 * by the GUI filter, so the returned input can report it.
 */
package ro.evvono.vhdldt.model.reflection.views;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.DVTNamedElementGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.ViewSet;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.MembersViewInput;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.vhdldt.model.reflection.IRfAssociatedType;
import ro.evvono.vhdldt.model.reflection.RfActionBlock;
import ro.evvono.vhdldt.model.reflection.RfArchitecture;
import ro.evvono.vhdldt.model.reflection.RfBlock;
import ro.evvono.vhdldt.model.reflection.RfComponent;
import ro.evvono.vhdldt.model.reflection.RfConfiguration;
import ro.evvono.vhdldt.model.reflection.RfEnum;
import ro.evvono.vhdldt.model.reflection.RfFunction;
import ro.evvono.vhdldt.model.reflection.RfFunctionsHolder;
import ro.evvono.vhdldt.model.reflection.RfInstance;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.model.reflection.RfPackage;
import ro.evvono.vhdldt.model.reflection.RfPort;
import ro.evvono.vhdldt.model.reflection.RfType;
import ro.evvono.vhdldt.model.reflection.RfVariable;
import ro.evvono.vhdldt.model.reflection.util.RfUtils;
import ro.evvono.vhdldt.ui.editor.hyperlink.RfNamedElementActionHyperlink;

public class VhdlTypesViewContributor extends VhdlTypesViewContributorCommon {

    public VhdlTypesViewContributor() {
        super(new TypesViewLabelProvider(), new TypesViewMembersLabelProvider());
    }

    @Override
    public MembersViewInput getMembersInput(Object wrapper, StringMatcher stringMatcher) {
        // Returned for a null selection, a non-named element or a configuration, with the
        // GUI-filtered flag false.
        final MembersViewInput emptyResult = new MembersViewInput(Collections.emptyList(), false);
        if (wrapper == null) {
            return emptyResult;
        }
        // The selection may be either a wrapper or a bare reflection element; both are handled the
        // same after unwrapping.
        Object rfElement = wrapper;
        if (wrapper instanceof IDVTElementWrapper) {
            rfElement = ((IDVTElementWrapper) wrapper).getRfElement();
        }
        if (!(rfElement instanceof RfNamedElement) || rfElement instanceof RfConfiguration) {
            return emptyResult;
        }

        RfNamedElement namedElemet = (RfNamedElement) rfElement;

        // Passed through every helper call as a mutable flag; it is set true once any matching
        // member is GUI filtered and is never reset.
        AtomicBoolean hasGUIFilteredMembers = new AtomicBoolean(false);

        List<IDVTElementWrapper> elements = new ArrayList<>();

        if (namedElemet instanceof RfArchitecture) { // combine entity and architecture members
            // Architecture members are added before entity members, so the view lists them in that
            // order.
            collectMembers(stringMatcher, namedElemet, elements, hasGUIFilteredMembers);
            collectMembers(stringMatcher, ((RfArchitecture) namedElemet).getEntity(), elements,
                    hasGUIFilteredMembers);
        } else {

            // resolve associated type for members
            if (namedElemet instanceof IRfAssociatedType
                    && ((IRfAssociatedType) namedElemet).getAssociatedType() != null) {
                // Only taken when an associated type exists; the cast requires that type to be an
                // RfNamedElement.
                namedElemet = (RfNamedElement) ((IRfAssociatedType) namedElemet).getAssociatedType();
            }

            collectMembers(stringMatcher, namedElemet, elements, hasGUIFilteredMembers);
        }
        return new MembersViewInput(elements, hasGUIFilteredMembers.get());
    }

    /**
     * Collects matching and enabled (members which are not GUI filtered) members of given element in 'elements' list.
     */
    private void collectMembers(StringMatcher stringMatcher, RfNamedElement namedElement,
            List<IDVTElementWrapper> elements, AtomicBoolean hasGUIFilteredElements) {
        // Enum literals are looked up in the type's enclosing scope rather than in the type
        // itself, so they must be narrowed to this type. For example, a scope holding literals of
        // state_t and mode_t keeps only the state_t ones when the type is named state_t.
        if (namedElement instanceof RfType) {
            List<RfEnum> enums = namedElement.getEnclosingScope().getLocalMembers(RfEnum.class);
            if (enums != null) {
                for (Iterator<RfEnum> iterator = enums.iterator(); iterator.hasNext(); ) {
                    // Remove enums whose parent enum type is not the type itself
                    RfEnum rfEnum = iterator.next();
                    // The comparison is exact and case-sensitive, and getParentEnumTypeName must
                    // not return null.
                    if (!rfEnum.getParentEnumTypeName().equals(namedElement.getName())) {
                        iterator.remove();
                    }
                }
                collectMatchingMembers(elements, enums, stringMatcher, hasGUIFilteredElements);
            }
        }

        // These checks are independent, not else-if, so an element matching several classes
        // contributes each matching group in turn.
        if (namedElement instanceof RfPackage) {
            collectMatchingMembers(elements, namedElement.getLocalMembers(RfComponent.class), stringMatcher,
                    hasGUIFilteredElements);
        }

        if (namedElement instanceof RfBlock) {
            collectMatchingMembers(elements, namedElement.getLocalMembers(RfInstance.class), stringMatcher,
                    hasGUIFilteredElements);
            collectMatchingMembers(elements, namedElement.getLocalMembers(RfPort.class), stringMatcher,
                    hasGUIFilteredElements);
            collectMatchingMembers(elements, namedElement.getLocalMembers(RfComponent.class), stringMatcher,
                    hasGUIFilteredElements);
        }
        if (namedElement instanceof RfComponent) {
            // collect port members for components
            collectMatchingMembers(elements, namedElement.getLocalMembers(RfPort.class), stringMatcher,
                    hasGUIFilteredElements);
        }

        // Variables, action blocks and functions are gathered for every element, after the
        // class-specific groups.
        collectMatchingMembers(elements, namedElement.getLocalMembers(RfVariable.class), stringMatcher,
                hasGUIFilteredElements);
        collectMatchingMembers(elements, namedElement.getLocalMembers(RfActionBlock.class), stringMatcher,
                hasGUIFilteredElements);
        collectMatchingMembers(elements, namedElement.getLocalMembers(RfFunction.class), stringMatcher,
                hasGUIFilteredElements);

        // Functions inside each local holder are flattened into the list; the holders themselves
        // are not listed.
        Collection<RfFunctionsHolder> localFunctionsHolders = namedElement.getLocalMembers(RfFunctionsHolder.class);
        if (localFunctionsHolders != null) {
            for (RfFunctionsHolder holder : localFunctionsHolders) {
                collectMatchingMembers(elements, holder.getLocalMembers(RfFunction.class), stringMatcher,
                        hasGUIFilteredElements);
            }
        }

    }

    /**
     * Appends to result each non-predefined member whose label matches the text filter and passes
     * the GUI filter. A null members collection adds nothing.
     */
    private void collectMatchingMembers(Collection<IDVTElementWrapper> result,
            Iterable<? extends RfNamedElement> members, StringMatcher stringMatcher,
            AtomicBoolean hasGUIFilteredElements) {
        if (members == null) {
            return;
        }
        for (Iterator<? extends RfNamedElement> membersIterator = members.iterator(); membersIterator.hasNext(); ) {
            RfNamedElement element = membersIterator.next();

            // Predefined elements are skipped before any matching, so they never set the
            // GUI-filtered flag.
            if (element.isPredefined()) {
                continue;
            }
            IDVTElementWrapper elementWrapper = new RfTreeElementWrapper(element);

            // Only members that pass the text match reach the GUI filter, so the flag counts just
            // hidden elements the text filter would have shown.
            if (ViewsUtils.matches(stringMatcher, getMembersViewLabelProvider().getText(elementWrapper))) {
                // The label is supplied lazily and comes from getLabelProvider rather than the
                // members label provider; any result other than NOT_FILTERED hides the element.
                if (DVTNamedElementGUIFilterMatcher.filterElement(ViewSet.ViewName.TYPES_MEMBERS, element,
                        () -> getLabelProvider(elementWrapper).getText(elementWrapper))
                        != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
                    hasGUIFilteredElements.set(true);
                } else {
                    result.add(elementWrapper);
                }
            }
        }
    }

    @Override
    public void gotoSelectedMember(IProject project, IDVTElementWrapper element) {
        // A null selection, a non-named element or a missing open action each make this a silent
        // no-op.
        if (element == null) {
            return;
        }
        Object elem = element.getRfElement();
        if (!(elem instanceof RfNamedElement)) {
            return;
        }

        RfNamedElementActionHyperlink openAction = RfUtils.createOpenAction((IRfNamedElement) elem, project, null);
        if (openAction == null) {
            return;
        }

        openAction.open();
    }
}
