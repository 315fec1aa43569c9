/*
 * Builds the member list a types view shows for a selected element and opens a chosen member's
 * declaration. getMembersInput unwraps the selection and turns a struct-typed alias into its
 * struct. It then feeds ten member kinds, in a fixed order, through collectMatchingMembers. That
 * method drops unnamed, predefined or variable entries, then entries the text matcher rejects,
 * then entries a GUI filter hides. A single AtomicBoolean shared across those calls records
 * whether any member was hidden by a GUI filter.
 */
package ro.evvono.vlogdt.model.reflection.views;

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
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfAssertExpect;
import ro.evvono.vlogdt.model.reflection.RfClockingBlock;
import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.model.reflection.RfCoverpoint;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfModport;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPropertySequence;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;
import ro.evvono.vlogdt.ui.editor.hyperlink.RfNamedElementActionHyperlink;

public class VlogTypesViewContributor extends VlogTypesViewContributorCommon {

	public VlogTypesViewContributor() {
		// The members label provider is the one collectMatchingMembers uses to produce the text
		// that is matched and filtered.
		super(new TypesViewLabelProvider(), new TypesViewMembersLabelProvider());
	}

	public MembersViewInput getMembersInput(Object wrapper, StringMatcher stringMatcher) {
		// The false flag means no member was hidden by a GUI filter, so every early exit reports
		// nothing hidden.
		MembersViewInput emptyResult = new MembersViewInput(Collections.<IDVTElementWrapper>emptyList(), false);
		if (wrapper == null) {
			return emptyResult;
		}
		Object rfElement;
		if (wrapper instanceof IDVTElementWrapper) {
			rfElement = ((IDVTElementWrapper) wrapper).getRfElement();
		} else {
			rfElement = wrapper;
		}
		if (!(rfElement instanceof RfNamedElement)) {
			return emptyResult;
		}
		RfNamedElement namedElement = (RfNamedElement) rfElement;
		// An alias shows members only when its associated type is a struct; an alias of any other
		// type yields the empty result.
		if (namedElement instanceof RfTypeAlias) {
			IRfNamedElement assocType = ((RfTypeAlias) namedElement).getAssociatedType();
			if (!(assocType instanceof RfStruct)) {
				return emptyResult;
			}
			namedElement = (RfStruct) assocType;
		}
		// Acts as a mutable out-parameter: each collectMatchingMembers call may set it, and once
		// set it stays true for the result.
		AtomicBoolean hasGUIFilteredMembers = new AtomicBoolean(false);
		List<IDVTElementWrapper> elements = new ArrayList<IDVTElementWrapper>();
		// The order of these calls fixes the list order: functions first, then fields, and so on,
		// with assert/expect members last.
		collectMatchingMembers(elements, namedElement.getLocalMembers(RfFunction.class), stringMatcher, hasGUIFilteredMembers);
		collectMatchingMembers(elements, namedElement.getLocalMembers(RfField.class), stringMatcher, hasGUIFilteredMembers);
		collectMatchingMembers(elements, namedElement.getLocalMembers(RfCoverpoint.class), stringMatcher, hasGUIFilteredMembers);
		collectMatchingMembers(elements, namedElement.getLocalMembers(RfActionBlock.class), stringMatcher, hasGUIFilteredMembers);
		collectMatchingMembers(elements, namedElement.getLocalMembers(RfModport.class), stringMatcher, hasGUIFilteredMembers);
		collectMatchingMembers(elements, namedElement.getLocalMembers(RfConstraint.class), stringMatcher, hasGUIFilteredMembers);
		collectMatchingMembers(elements, namedElement.getLocalMembers(RfPropertySequence.class), stringMatcher, hasGUIFilteredMembers);
		collectMatchingMembers(elements, namedElement.getLocalMembers(RfClockingBlock.class), stringMatcher, hasGUIFilteredMembers);
		collectMatchingMembers(elements, namedElement.getLocalMembers(RfInstance.class), stringMatcher, hasGUIFilteredMembers);
		collectMatchingMembers(elements, namedElement.getLocalMembers(RfAssertExpect.class), stringMatcher, hasGUIFilteredMembers);
		return new MembersViewInput(elements, hasGUIFilteredMembers.get());
	}
	
	private void collectMatchingMembers(Collection<IDVTElementWrapper> result, 
			Iterable<? extends RfNamedElement> members, 
			StringMatcher stringMatcher,
			AtomicBoolean hasGUIFilteredMembers) {
		if (members == null) {
			return;
		}
		Iterator<? extends RfNamedElement> membersIterator = members.iterator();
		while (membersIterator.hasNext()) {
			RfNamedElement element = membersIterator.next();
			// Predefined members and members with a null or empty name never appear.
			if (element.isPredefined() || element.getName() == null || element.getName().isEmpty()) {
				continue;
			}
			if (element instanceof RfField && ((RfField) element).isVariable()) {
				continue;
			}
			// An unnamed action block is shown only through a named block nested directly in an
			// always block; otherwise it is skipped.
			if (element instanceof RfActionBlock && !((RfActionBlock) element).isNamedBlock()) {
				element = getNamedBeginEndInsideAlways((RfActionBlock) element);
				if (element == null) {
					continue;
				}
			}
			IDVTElementWrapper elementWrapper = new RfTreeElementWrapper(element, true);
			// Matching uses the label text the view displays, so matching and display stay
			// consistent.
			if (!ViewsUtils.matches(stringMatcher, getMembersViewLabelProvider().getText(elementWrapper))) {
				continue;
			}
			// This check runs only after the text match passes, so the flag is set only for
			// members the user's search would otherwise have shown; the supplier computes the
			// label only if the filter asks for it.
			if (DVTNamedElementGUIFilterMatcher.filterElement(ViewSet.ViewName.TYPES_MEMBERS,
					element,
					() -> getMembersViewLabelProvider().getText(elementWrapper))
					!= DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
				hasGUIFilteredMembers.set(true);
				continue;
			}
			result.add(elementWrapper);
		}
	}
	
	/**
	 * Returns null unless the block is an always block whose first local action block is named;
	 * any later nested blocks are not examined.
	 */
	private RfNamedElement getNamedBeginEndInsideAlways(RfActionBlock actionBlock) {
		if (!actionBlock.isAlways()) {
			return null;
		}
		Collection<RfActionBlock> localActionBlocks = actionBlock.getLocalMembers(RfActionBlock.class);
		if (localActionBlocks == null || localActionBlocks.isEmpty()) {
			return null;
		}
		RfActionBlock beginEnd = localActionBlocks.iterator().next();
		if (beginEnd.isNamedBlock()) {
			return beginEnd;
		}
		return null;
	}

	/**
	 * Does nothing if the wrapper is null, holds no named element, or no hyperlink can be created;
	 * otherwise opens the member through its hyperlink.
	 */
	public void gotoSelectedMember(IProject project, IDVTElementWrapper element) {
		if (element == null) {
			return;
		}
		Object elem = element.getRfElement();
		if (!(elem instanceof RfNamedElement)) {
			return;
		}
		RfNamedElementActionHyperlink openAction = RfUtils.createHyperlink((IRfNamedElement) elem, project, null);
		if (openAction == null) {
			return;
		}
		openAction.open();
	}
}
