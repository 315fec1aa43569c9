/*
 * Models an event member of a struct whose meaning is spread over layers held by the member, each
 * an RfEventLayer or a subclass. Its layer walks pick the first user-written layer, the first
 * layer of an exact class, or every cover layer for comments and cover items.
 * performAdditionalSemanticChecks compares a layer being checked with the earlier layers found by
 * findFirstAndPrevLayer, and reports redefinition, access and undefined-event errors to the
 * project. Inheritance questions walk up the chain of parent structs, and isPredefined depends on
 * that walk.
 */
package ro.evvono.edt.base.model.reflection;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedEvent;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedModule;

/**
 * A RfEvent is a member of a {@link RfStruct}.
 */
public class RfEvent extends RfStructMember {
	
	/**
	 * Creates an event that has the name given by fullName.
	 * 
	 * @param projectElement
	 *            a link to the parent project
	 * @param parentStruct
	 *            the struct which this event is a member of
	 * @param fullName
	 *            the full name of the event
	 */
	public RfEvent(RfProject projectElement, RfStruct parentStruct, FullName fullName) {
		super(projectElement, fullName, parentStruct);
	}

	@Override
	int getMemberKind() {
		// Fixed member-kind code for events; getEventInLikeParent passes the same value to
		// hasLocalMember, so the two must stay in step.
		return 5;
	}
	
	@Override
	public String getSignature() {
		// Delegates with no template value set, which the overload ignores anyway.
		return getSignature(null);
	}
	
	@Override
	public boolean checkEquals(Object o) {
		// A by-event method in the same parent struct named on_ plus this event's name counts as
		// equal. For example, method on_done matches event done because substring(3) strips the
		// three-character prefix. Every other case falls back to the superclass comparison.
		if (o instanceof RfMethod) {
			boolean isByEvent = ((RfMethod)o).isByEvent();
			if (!isByEvent || getParentStruct() != ((RfMethod)o).getParentStruct())
				return super.checkEquals(o);
			
			String methodName = ((RfMethod)o).getName();
			if (!methodName.startsWith("on_"))
				return super.checkEquals(o);

			if (getName().equals(methodName.substring(3))) {
				return true;
			}
			return super.checkEquals(o);
		}

		return super.checkEquals(o);
	}
	
	@Override
	public String getSignature(String templateValueSet) {
		// Builds a string such as "event packet.done" from the full-name determinant and the
		// simple name.
		return "event " + 
			this.getFullName().getDeterminant().toString() + 
				"." + getName();
	}
	
	@Override
	public String getDefStructLayerName() {
		// The struct layer name is taken only when the declaration is an event layer; otherwise an
		// empty string is returned, never null.
		RfDefElement declaration = getDeclaration(false);
		if (declaration != null && declaration instanceof RfEventLayer)
			return ((RfEventLayer)declaration).getDefStructLayerName();
		else 
			return "";
	}

	@Override
	public int getAssociatedTypeKind() {
		// Events carry no associated type, so the kind is 0, the name is empty and
		// setAssociatedType ignores its input.
		return 0;
	}

	@Override
	public String getAssociatedTypeName() {
		return "";
	}

	@Override
	public void setAssociatedType(RfModule rfm, WrapperType type) {
		// nothing to do
	}

	// --*******************--
	// -- semantic checks --
	// --*******************--

	/** Checks this event layer against the previous definitions of the event.
	 * 
	 * @param projectElement
	 *            a link to the parent project
	 * @param elementToCheck
	 *            The element that is checked
	 * @param line
	 *            Where the error should be displayed if one is found
	 * @param path
	 *            Where the error should be displayed if one is found
	 */

	
	@Override
	public void performAdditionalSemanticChecks(RfProject projectElement,
			RfDefElement elementToCheck, LineInfo line, ParserPath path) {
		try {
			// Anything that is not an event layer, and any on_event layer, gets no checks.
			if (!(elementToCheck instanceof RfEventLayer)
					|| elementToCheck instanceof RfOnEventLayer) {
				return;
			}
			
			String name = getName();
			
			FirstAndPrevLayer methodInfo = findFirstAndPrevLayer(projectElement, (RfEventLayer)elementToCheck);
			
			RfStruct thisStruct = getParentStruct();
			
			// The first branch applies when the struct has a template supertype, or when earlier
			// layers were found and either a last layer exists or the event is predefined. The
			// else branch handles events with no earlier definition.
			if (thisStruct.hasTemplateSupertype() || 
					(methodInfo != null && (methodInfo.lastLayer != null || isPredefined()))){
	
				RfDefElement firstLayer = methodInfo.firstLayer;
				RfDefElement lastLayerToCheckRlevent = methodInfo.lastMatchingLayer;
				RfDefElement lastDefinitionLayer = methodInfo.lastLayer;
				
				// A first-definition layer of exactly the same class as the last earlier
				// definition is a repeat definition; it is reported and further checks stop.
				if (lastDefinitionLayer != null && isFirstDefinitionKind(elementToCheck) && 
						elementToCheck.getClass() == lastDefinitionLayer.getClass()){
					projectElement.addSemanticError1(1,
							"REDEFINED_EVENT: Event ''{0}.{1}'' was previously defined (must use ''is only'')\n    at line {2,number,#######} in {3}",
							line.realOffset, line.realOffset
									+ name.length(), null, line.line, path, thisStruct.getName(), name, 
									lastDefinitionLayer.getStartLine(),
									lastDefinitionLayer.getParserPath());
					return;
				} else if (firstLayer instanceof RfEventLayer && 
						(!(firstLayer instanceof RfCoverLayer)) && 
						(!(firstLayer instanceof RfOnEventLayer)) &&
						lastLayerToCheckRlevent != null) {
					// A private or package event may only be used from the package of its first
					// layer. This error does not stop the redefinition check below.
					if ((isPrivate() || isPackage()) && !firstLayer.getPackageName().equals(elementToCheck.getPackageName())) {
						projectElement.addSemanticError1(1,
								"EVENT_ACCESS: Cannot access event ''{1}.{0}'' of package ''{2}''",
								line.realOffset, line.realOffset
										+ name.length(), null, line.line, path, getName(), thisStruct.getName(),
										getPackageName());
					}
		
		
					// Reports a redefinition when the checked layer and the last matching layer
					// belong to the same event, the checked layer has any definition kind and the
					// earlier layer has a redefinition kind.
					if (((RfEventLayer)elementToCheck).getNamedElement() == 
							((RfEventLayer)lastLayerToCheckRlevent).getNamedElement() && 
							isDefinitionKind(elementToCheck) && 
							isRedefinitionKind(lastLayerToCheckRlevent)){
						projectElement.addSemanticError1(1,
								"REDEFINED_EVENT: Event ''{0}.{1}'' was previously defined (must use ''is only'')\n    at line {2,number,#######} in {3}",
								line.realOffset, line.realOffset
										+ name.length(), null, line.line, path, thisStruct.getName(), name, 
										lastLayerToCheckRlevent.getStartLine(),
										lastLayerToCheckRlevent.getParserPath());
					}
				}else
					return;
			} else {
				RfStruct firstStruct = methodInfo == null ? null : methodInfo.ownerStruct;

				boolean isDefinedKind = isDefinitionKind(elementToCheck);
				
				
				// getDeclaration compares exact classes, so only a plain RfEventLayer counts as a
				// prior declaration here, not a subclass.
				if (isDefinedKind && 
						(elementToCheck instanceof RfCoverLayer) && 
						!isPredefined() && 
						getDeclaration(RfEventLayer.class) == null){
					
					projectElement.addSemanticError1(1,
							"UNDEFINED_EVENT: Event ''{0}.{1}'' was not defined previously",
							line.realOffset, line.realOffset
									+ name.length(), null, line.line, path, thisStruct.getName(), getName());
					
					return;
				}

				// A non-definition layer is an error when no earlier owner struct was found or
				// that owner is this struct itself. The message speaks of a cover group only when
				// the element's class is exactly RfCoverLayer.
				if (!isDefinedKind && (firstStruct == null || firstStruct == thisStruct)){
					projectElement.addSemanticError1(
                                            1,
                                            elementToCheck.getClass() == RfCoverLayer.class ? "UNDEFINED_COVER: Cover group ''{0}.{1}'' was not defined previously (cannot use ''is also'')" : "UNDEFINED_EVENT: Event ''{0}.{1}'' was not defined previously",
                                            line.realOffset,
                                            line.realOffset + name.length(),
                                            null,
                                            line.line,
                                            path,
                                            thisStruct.getName(),
                                            getName());
				
				} 
			}
		} catch (BuildCancelException bce) {
			// Cancellation is rethrown to reach the caller; any other failure is only logged and
			// ends the checks without an error report.
			throw bce;
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
		
	}
	
	private boolean isRedefinitionKind(RfDefElement element) {
		// Two layer-kind codes count as redefinitions and two others, in isFirstDefinitionKind, as
		// first definitions; isDefinitionKind accepts any of the four.
		if (element.getLayerKind() == 378){
			return true;
		} else if (element.getLayerKind() == 373) {
			return true;
		} else {
			return false;
		}
	}	
	
	private boolean isFirstDefinitionKind(RfDefElement element) {
		if (element.getLayerKind() == 371){
			return true;
		} else if (element.getLayerKind() == 372) {
			return true;
		} else {
			return false;
		}
	}
	
	private boolean isDefinitionKind(RfDefElement element) {
		if (isRedefinitionKind(element)){
			return true;
		} else if (isFirstDefinitionKind(element)){
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Look at parents and see if any of them had an event with the same name and type before this struct. 
	 * 
	 * @return Whether a parent other than this struct has an event as the one in parameter(like) 
	 */
	public boolean hasEventInLikeParent(Class<? extends RfEventLayer> layerClass) {
		// True when the furthest matching ancestor differs from the parent struct. A null parent
		// struct makes both sides null, so the result is false.
		RfStruct parentEvent = getEventInLikeParent(layerClass, false);
		if (parentEvent != getParentStruct()){
			return true;
		}
		return false;
	}

	/**
	 * Look at parents and see if any of them had an event with the same name and type before this struct.
	 * If such an event is found,it's retrieved
	 * 
	 * @return The first parent that has an event as the one in parameter(like)
	 */
	public RfStruct getEventInLikeParent(Class<? extends RfEventLayer> layerClass, boolean lastParent) {
		
		String name = getName();
		RfStruct parent = getParentStruct();
		RfStruct likeParent = parent;
		
		if (likeParent == null)
			return null;
		
		// Walks every ancestor. Without lastParent the loop runs to the top, so for a chain C to B
		// to A with the event in B and A it yields A; with lastParent it stops at B. If no
		// ancestor has the event, the event's own parent struct is returned.
		while ((parent = parent.getParentStruct()) != null) {
			if (parent.hasLocalMember(name, layerClass, 5)) {
				likeParent = parent;
				if (lastParent)
					return likeParent;
			}
		}
		
		return likeParent;
	}
	
	@Override
	public int getAssociatedTypeList() {
		return 0;
	}
	
	@Override
	public String getAssociatedTypeListKey() {
		return null;
	}

	@Override
	public String getAssociatedFullTypeName() {
		return null;
	}
	
	@Override 
	public Determinant getAssociatedTypeDeterminant() {
		return getFullName().getDeterminant();
	}
	
	public String getCoverGroupComment(){
		StringBuilder commentBuilder = new StringBuilder();
		
		RfDefElement tempLayer = null;
		
		// Joins the comments of all cover layers, ending each with a period, added if missing, and
		// a space: "Bus activity" gives "Bus activity. ". Layers with empty comments add nothing.
		for (RfDefElement lay : getLayers() ){
			if (lay instanceof RfCoverLayer){
				String layerComment = lay.getLayerComment(true);
				if (layerComment.length() > 0){
					commentBuilder.append(layerComment);
					if (!layerComment.endsWith("."))
						commentBuilder.append(".");
					commentBuilder.append(" ");
				}
			}
		}
		
		return commentBuilder.toString();
	}
	
	@Override
	public RfDefElement getFirstLayer(){
		
		RfDefElement firstLayer = null;
		
		try {
			if (hasNoLayers()){
				return null;
			}
			
			for (RfDefElement lay : getLayers() ){
				// Skips layers with no module, layers from a predefined module and any on_event
				// layer. Returns the first remaining layer in list order, or null when none
				// qualifies or an exception was logged.
				if (!(lay.getLayerModule() == null || 
						lay.getLayerModule() instanceof RfPredefinedModule)){
					if (!(lay instanceof RfOnEventLayer)){
						firstLayer = lay;
						break;
					}
				}
			}
		} catch (Exception e){
			DVTLogger.INSTANCE.logError(e);
		}
		
		return firstLayer;
	}
	
	public RfDefElement getDeclaration(Class<? extends RfDefElement> layerClass){
		
		RfDefElement desiredLayer = null;
		
		try {
			if (hasNoLayers()){
				return null;
			}
			
			for (RfDefElement lay : getLayers() ){
				// Matches the exact runtime class, so a subclass of layerClass is not returned.
				if (lay.getClass() == layerClass){
					desiredLayer = lay;
					break;
				}
			}
		} catch (Exception e){
			DVTLogger.INSTANCE.logError(e);
		}
		
		return desiredLayer;
	}
	
	/**
	 * Retrieves only cover items for cover groups.
	 */
	public List<RfVar> getCoverItems() {
		List<RfVar> coverItems = new ArrayList<RfVar>();
		
		List<RfDefElement> layers = getLayers();
		if (layers == null || layers.isEmpty()){
			return coverItems;
		}
		
		List<RfVar> resultList; 
		for (RfDefElement lay : layers){
			if (lay instanceof RfCoverLayer){
				// Gathers variables from each cover layer with the largest limit and an empty
				// prefix. A new list is built on each call and is empty when there are no layers.
				resultList = ((RfCoverLayer)lay).getVariablesWithPrefix(Integer.MAX_VALUE, 2, "");
				if (resultList != null && !resultList.isEmpty()){
					coverItems.addAll(resultList);
				}
			}
		}
		
		
		return coverItems;
	}
	
	@Override
	public boolean isPredefined(){
		// With lastParent true, this is the nearest ancestor holding an event layer member of this
		// name, or the own parent struct when none does.
		RfStruct lastLikeParent = 
			getEventInLikeParent(RfEventLayer.class, true);
		// An event found only in its own struct is not predefined unless it is an
		// RfPredefinedEvent; otherwise the answer comes from the struct found.
		if (lastLikeParent == getParentStruct() && !(this instanceof RfPredefinedEvent)){
			return false;
		}
		
		return lastLikeParent != null ? lastLikeParent.isPredefined() : false;
	}
	
	@Override
	public boolean isLocalPredefined(){
		// Unlike isPredefined, looks only at this object's own class and not at any ancestors.
		return this instanceof RfPredefinedEvent;
	}
	
}
