/*
 * Models a struct-like type whose StructKind (actor, struct, scenario or modifier) selects its
 * signature prefix, outline icons and duplicate-declaration message. Name lookup adds an implicit
 * 'me' member for every kind, and an 'actor' member for scenarios and modifiers; both are cached
 * predefined fields created on first use and dropped when a layer is removed. setParent guards
 * against inheritance cycles by swapping in the CIRCULAR_INHERITANCE sentinel. Scenarios also let
 * labels be found inside their 'with' blocks.
 */
package ro.evvono.msdldt.model.reflection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.MaxSizeReachedException;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.msdldt.model.reflection.semantic.SemanticUtils;

public class RfStruct extends RfClassType {
    /**
     * Shared sentinel parent used when a cycle is detected; its empty addChild means it never
     * collects children.
     */
    public static final RfStruct CIRCULAR_INHERITANCE = new RfStruct("[CIRCULAR INHERITANCE]") {
        @Override
        public void addChild(IRfClassType child) {
        }
    };

    /**
     * Starts as STRUCT until setStructKind is called; setStructKind accepts null, and getKindName
     * then returns null.
     */
    private StructKind structKind = StructKind.STRUCT;

    private RfPredefinedField meVariable; // 'me' variable members
    private RfPredefinedField actorVariable; // 'actor' variable members

    private RfStruct ofScenario;
    
    public RfStruct(String name) {
        super(name);
    }

    @Override
    public void performAdditionalSemanticChecks(RfProject project, RfDefElement currentLayer) {
        // Only 'is' layers are checked, and only against earlier layers, so each duplicate pair is
        // reported once, from the later layer. Example: for layers [A is, B extend, C is],
        // checking C reports one error citing A's line, while checking A reports nothing.
        if (!currentLayer.isIs()) return;
        List<RfDefElement> layers = getLayers();
        if (layers.size() <= 1) return; // no duplicates

        // report every earlier 'is' layer as a duplicate
        for (RfDefElement layer : layers) {
            if (layer == currentLayer) {
                return;
            } else if (layer.isIs()) { // duplicate
                int startOffset = currentLayer.getStartOffset();
                // The error range spans as many characters as the name, starting at the layer's
                // start offset; the last three arguments fill the {0}, {1} and {2} slots of the
                // duplicate message.
                int endOffset = startOffset + getName().length();
                int startLine = currentLayer.getStartLine();
                ParserPath parserPath = currentLayer.getParserPath();
                int previousStartLine = layer.getStartLine();
                ParserPath previousParserPath = layer.getParserPath();
                project.addSemanticError(1, getSemanticErrorCodeForDuplicate(), null,
                        startOffset, endOffset, null, startLine, parserPath, getName(), previousStartLine, previousParserPath);
            }
        }
    }

    @Override
    public void removeLayer(RfDefElement layer) {
        super.removeLayer(layer);

        // Clearing the cached implicit fields makes the next 'me' or 'actor' lookup create them
        // afresh.
        meVariable = null;
        actorVariable = null;
    }

    @Override
    public String getKindName() {
        if (structKind == null) {
            return null;
        }
        return structKind.toString();
    }

    public boolean isTopActor() {
        // True only for an actor whose name is exactly top.
        if (structKind == StructKind.ACTOR && "top".equals(getName())) {
            return true;
        }
        return false;
    }

    @Override
    public void setParent(IRfClassType parent) {
        // A null parent is ignored, and any earlier parent stays in place.
        if (parent == null) return;
        // The parent is stored before the cycle check and is overwritten with the sentinel if the
        // check fails. Example: A.setParent(B), where B's parent is A, visits B, then A, finds
        // this struct and marks A as circular.
        this.parent = parent;

        // check for circular inheritance
        IRfClassType parentClass = parent;
        do {
            if (parentClass == this) {
                this.parent = CIRCULAR_INHERITANCE;
                return;
            }
        } while ((parentClass = parentClass.getParentClass()) != null);

        // The struct is registered as a child only after the parent chain is found to be free of
        // it.
        this.parent.addChild(this);
    }

    @Override
    public RfNamedElement getLocalMember(Determinant determinant, Set<Class<? extends IRfNamedElement>> acceptedTypes, String iName, IRfElementFilter elementFilter) {
        // 'me' is answered for every kind and 'actor' only for scenarios and modifiers, both
        // regardless of acceptedTypes; every other name goes to the superclass lookup.
        if ("me".equals(iName)) {
            return getMeVariable();
        } else if (structKind == StructKind.SCENARIO || structKind == StructKind.MODIFIER) {
            if ("actor".equals(iName)) {
                return getActorVariable();
            }
        }

        return super.getLocalMember(determinant, acceptedTypes, iName, elementFilter);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        RfStruct rfNamedElement =  (RfStruct) super.clone();
        
        return rfNamedElement;
    }

    private RfNamedElement getMeVariable() {
        if (meVariable == null) {
            meVariable = new RfPredefinedField("me", null, "Implicit variable that refers to the current scenario scope");
        }
        // The field is created once, but its associated type is reset to this struct on every
        // call.
        meVariable.setAssociatedType(this);
        return meVariable;
    }

    private RfNamedElement getActorVariable() {
        if (actorVariable == null) {
            actorVariable = new RfPredefinedField("actor", null, "Implicit variable that refers to the current actor enclosing scope");
        }

        // find the actors that enclose the declarations of this struct
        RfStruct matchingScenario = null;
        // Among actors that directly enclose declarations of this struct, the first one found is
        // taken, and it is later replaced by any actor that isLike the current choice.
        Collection<RfDefElement> declarations = getDeclarations();
        if (declarations != null && !declarations.isEmpty()) {
            for (RfDefElement declaration : declarations) {
                RfDefElement enclosingStructDef = declaration.getEnclosingStructDef();
                if (enclosingStructDef == null) {
                    continue;
                }
                RfNamedElement namedElement = enclosingStructDef.getNamedElement_2();
                if (namedElement instanceof RfStruct && ((RfStruct) namedElement).getStructKind() == StructKind.ACTOR) {
                    if (matchingScenario == null || ((RfStruct) namedElement).isLike(matchingScenario)) {
                        matchingScenario = (RfStruct) namedElement;
                    }
                }
            }
        }

        // get the enclosing actor, if any
        if (matchingScenario == null) {
            // With no such declaration, the nearest enclosing struct is used. If that struct is
            // not an actor, the search moves up one level, and the kind of that second result is
            // not checked; it may be null.
            matchingScenario = getEnclosingScope(RfStruct.class);
            if (matchingScenario != null && matchingScenario.getStructKind() != StructKind.ACTOR) {
                matchingScenario = matchingScenario.getEnclosingScope().getEnclosingScope(RfStruct.class);
            }

            actorVariable.setAssociatedType(matchingScenario);
            return actorVariable;
        }

        actorVariable.setAssociatedType(matchingScenario);
        return actorVariable;
    }

    @Override
    public <T extends IRfNamedElement> void getLocalMembers(Collection<T> target, Determinant determinant, Class<T> clazz, String prefix, int matchType, boolean filter,
            IRfElementFilter elementFilter) throws MaxSizeReachedException {
        if (clazz != null && clazz != RfField.class) {
        }

        super.getLocalMembers(target, determinant, clazz, prefix, matchType, filter, elementFilter);
    }

    @Override
    public Collection<RfNamedElement> getLocalMembers(Determinant determinant, Set<Class<? extends IRfNamedElement>> acceptedTypes) {
        // Returns a new list holding the superclass result, or an empty list when that result is
        // null or empty, never null.
        List<RfNamedElement> collection = new ArrayList<RfNamedElement>();

        acceptedTypes.contains(RfPredefinedField.class);
        Collection<RfNamedElement> localMembers = super.getLocalMembers(determinant, acceptedTypes);
        if (localMembers != null && !localMembers.isEmpty()) {
            collection.addAll(localMembers);
        }

        return collection;
    }

    @Override
    protected void internalGetMember(Set<RfNamedElement> foundElements,
            Determinant determinant, Set<IRfNamedElement> safetyCheckSet, String elementName,
            boolean ifAmbiguous, boolean expressionVisible, Set<Class<? extends IRfNamedElement>> acceptedClasses,
            IRfElementFilter elementFilter) {

        super.internalGetMember(foundElements, determinant, safetyCheckSet, elementName, ifAmbiguous, expressionVisible, acceptedClasses, elementFilter);
        
        // labels of a scenario may be declared inside its 'with' blocks
        if (foundElements.isEmpty() && getStructKind() == StructKind.SCENARIO && elementName.startsWith("label(")) {
            Collection<RfNamedElement> localMembers = getLocalMembers();
            if (localMembers == null || localMembers.isEmpty()) return;
            
            for (RfNamedElement namedElement : localMembers) {
                if (namedElement instanceof RfBlock && ((RfBlock) namedElement).getBlockKind() == BlockKind.WITH) {
                    namedElement.internalGetMember(foundElements, determinant, safetyCheckSet, elementName, ifAmbiguous, expressionVisible, acceptedClasses, elementFilter);
                    // The first 'with' block that yields a match ends the search, and later blocks
                    // are not consulted.
                    if (!foundElements.isEmpty()) return;
                }
            }
        }
    }

    @Override
    public String getSignature() {
        RfNamedElement enclosingScope = getEnclosingScope();
        // A missing enclosing scope gives no prefix. For a scenario s inside scope p the result is
        // scenario p::s, while actors never get the prefix.
        String scopeName = enclosingScope == null ? "" : enclosingScope.getName() + "::";
        
        switch(structKind){
        case ACTOR:
            return "actor " + getName();
        case SCENARIO:
            return "scenario " + scopeName + getName();
        case MODIFIER:
            return "modifier " + scopeName + getName();
        default:
            return "struct " + scopeName + getName();
        }
    }

    @Override
    public Image getImage() {
        switch(structKind){
        case ACTOR:
        	return DVTImages.imageCache.getImage(DVTImages.MSDL_ACTOR);
        case SCENARIO:
        	return DVTImages.imageCache.getImage(DVTImages.MSDL_SCENARIO);
        case MODIFIER:
        	return DVTImages.imageCache.getImage(DVTImages.MSDL_MODIFIER);
        default:
        	return DVTImages.imageCache.getImage(DVTImages.OUTLINE_STRUCT);
        }
    }
    
    public Image getExtendImage(){
        // Same kind-to-icon mapping as getImage, using the extension variants.
        switch(structKind){
        case ACTOR:
            return DVTImages.imageCache.getImage(DVTImages.MSDL_ACTOR_EXTEND);
        case SCENARIO:
            return DVTImages.imageCache.getImage(DVTImages.MSDL_SCENARIO_EXTEND);
        case MODIFIER:
            return DVTImages.imageCache.getImage(DVTImages.MSDL_MODIFIER_EXTEND);
        default:
            return DVTImages.imageCache.getImage(DVTImages.OUTLINE_STRUCT_EXTEND);
        }
    }

    @Override
    public String getSemanticErrorCodeForDuplicate() {
        // The patterns use MessageFormat syntax: a doubled quote prints one quote, {0} is the
        // name, {1} is the earlier line printed as a plain number and {2} is the earlier parser
        // path.
        switch(structKind){
        case ACTOR:{
            return "DUPLICATE_ACTOR: Duplicate actor ''{0}'' already declared\n    at line {1,number,#######} in {2}";
        }
        case SCENARIO:{
            return "DUPLICATE_SCENARIO: Duplicate scenario ''{0}'' already declared\n    at line {1,number,#######} in {2}";
        }
        case MODIFIER:{
            return "DUPLICATE_MODIFIER: Duplicate modifier ''{0}'' already declared\n    at line {1,number,#######} in {2}";
        }
        default:{
            return "DUPLICATE_STRUCT: Duplicate struct ''{0}'', already declared\n    at line {1,number,#######} in {2}";
        }
        }
    }

    public void setStructKind(StructKind structKind) {
        this.structKind = structKind;
    }

    @Override
    public StructKind getStructKind() {
        return structKind;
    }

    /**
     * Iterates in all instances of the struct and search for a member with the iName
     */
    public RfNamedElement getTopActorMember(Determinant determinant, Set<Class<? extends IRfNamedElement>> acceptedClasses, String iName, IRfElementFilter elementFilter) {
        // A struct with no member collection answers null without consulting even the implicit
        // 'me' or 'actor' members.
        if (members == null) {
            return null;
        }

        // Own members win. Otherwise the first instance field whose associated type, treated as an
        // RfStruct, has the name decides, in member order; fields without an associated type are
        // skipped.
        RfNamedElement member = getLocalMember(determinant, acceptedClasses, iName, elementFilter);
        if (member != null) {
            return member;
        }
        // search through the instance in the struct
        for (Object element : members) {
            RfNamedElement child = (RfNamedElement) element;
            if (child instanceof RfField && ((RfField) child).isInstance()) {
                RfNamedElement namedElement = ((RfField) child).getAssociatedType();
                if (namedElement == null) {
                    continue;
                }
                member = ((RfStruct) namedElement).getLocalMember(determinant, acceptedClasses, iName, elementFilter);
                if (member != null) {
                    return member;
                }
            }
        }

        return null;
    }
    
    public List<RfNamedElement> getArguments(Determinant determinant) {
    	// Keeps only fields whose modifier is RAND, in lookup order; a null lookup yields an empty
    	// list from Collections.emptyList.
    	Collection<RfNamedElement> fields = getLocalMembers(determinant, SemanticUtils.MEMBER_FIELDS);
    	if(fields == null)
    		return Collections.emptyList();
		List<RfNamedElement> arguments = new ArrayList<RfNamedElement>();
    	for(RfNamedElement field : fields)
			if(field instanceof RfField &&((RfField) field).getFieldModifier() == FieldModifier.RAND ){
    			arguments.add(field);
    		}
    	return arguments;
    }
    
    /**
     * Set the scenario of which this modifier is an extension of
     * @param ofScenario
     */
	public void ofScenario(RfStruct ofScenario) {
		// Stores the scenario this modifier extends; nothing here checks that this struct is a
		// modifier or that the argument is a scenario.
		this.ofScenario = ofScenario;
	}
	
	/**
	 * Returns the scenario of which this modifier is a modifier
	 */
	public RfStruct getOfScenario() {
		return ofScenario;
	}

}
