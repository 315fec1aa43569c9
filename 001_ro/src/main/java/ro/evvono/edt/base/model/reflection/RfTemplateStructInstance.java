/*
 * Models one use of a template struct with concrete parameter values, on top of an
 * RfTemplateStruct that owns the members and layers. Parameter values build up in paramValues in
 * the order setParameterValue is called, and fillInUnspecifiedParams pads them with the template's
 * defaults. Nearly every query first pushes paramValues into the template through
 * setParamsValueOverride and then returns the template's answer, so each result depends on that
 * call coming first. Layer additions go straight to the template, while semanticGetMember clones
 * the members it resolves and reparents them onto this instance. Equality compares the template
 * first and then the values, position by position.
 */
package ro.evvono.edt.base.model.reflection;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Assert;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedField;
import ro.evvono.edt.base.model.reflection.semantic.RfStructQualifier;
import ro.evvono.etools.eparser.ReparseElement;

// Instance of a template struct with its own parameter values; most queries are delegated to the template
public class RfTemplateStructInstance extends RfStruct {

    /**
     * Parameter values by position; a null entry stands for an unresolved value. The field is
     * transient, so default Java serialization skips it.
     */
    private transient List<IRfAssociatedType> paramValues = new ArrayList<IRfAssociatedType>();

    /**
     * The template that receives every delegated query and layer addition; also transient.
     */
    private transient RfTemplateStruct template;

    /**
     * Name, package and parent struct come from the template, so the instance carries the same
     * name and package as the struct it instantiates.
     */
    public RfTemplateStructInstance(RfProject project, RfTemplateStruct template) {
        super(project, template.getName(), false);
        this.template = template;
        setPackageName(template.getPackageName());
        setParentStructFrom(getRfProject(), template.getParentStruct());
    }

    @Override
    public List<RfStruct> getChildStructs() {
        // The instance's own child structs are used when there are any; a null or empty own list
        // falls back to the template's.
        List<RfStruct> list = super.getChildStructs();
        if (list != null && list.isEmpty() == false) {
            return list;
        }
        return template.getChildStructs();
    }

    @Override
    public List<RfDefElement> getLayers() {
        // Builds a fresh list on each call, template layers first and then this instance's own, so
        // callers may change it without affecting either source.
        List<RfDefElement> ret = new ArrayList<RfDefElement>();
        List<RfDefElement> templateList = template.getLayers();
        if (templateList != null) {
            ret.addAll(templateList);
        }
        List<RfDefElement> list = super.getLayers();
        if (list != null) {
            ret.addAll(list);
        }
        return ret;
    }

    @Override
    public boolean hasNoDefs(boolean includeUnresolved) {
        // Definition and layer presence are answered by the template alone, without applying this
        // instance's values.
        return template.hasNoDefs(includeUnresolved);
    }

    @Override
    public boolean hasNoLayers() {
        return template.hasNoLayers();
    }

    @Override
    public RfDefElement getFirstLayer() {
        return template.getFirstLayer();
    }

    @Override
    public RfDefElement getDeclaration() {
        return template.getDeclaration();
    }

    /**
     * The order matters: the template must hold this instance's values before the determinant is
     * refreshed and before the signature is read, otherwise the signature reflects whatever values
     * were applied last.
     */
    @Override
    public String getSignature() {
        // update the template param values
        template.setParamsValueOverride(paramValues);
        // update the determinant from the template
        getDeterminant().setTemplateInstanceParameters(getTemplateInstanceParameters());
        // get the signature property of the template
        return template.getSignature();
    }

    @Override
    public List<IRfAssociatedType> getTemplateInstanceParameters() {
        // this should perform only layers override and then retrieve the list with associated types
        template.setParamsValueOverride(paramValues);
        // The override is set first so the template returns the associated types for this
        // instance's values.
        return template.getTemplateInstanceParameters();
    }

    @Override
    public void setParameterValue(RfProject project, RfModule module, String paramName, IRfAssociatedType paramValue) {
    	// Values are appended, so the order of calls decides each value's position, and paramName
    	// is not used. The unresolved marker is matched by identity and stored as null, which
    	// checkEquals treats as equal only to another null.
    	if(paramValue == TypesWalker.UNRESOLVED_TYPE) {
    		paramValues.add(null);
        } else {
    		paramValues.add(paramValue);
        }
    	
    }

    public void setParamsValueOverride(List<IRfAssociatedType> overrideValues) {
        // Keeps the given list itself rather than a copy, so later setParameterValue calls append
        // to the caller's list; a null list makes fillInUnspecifiedParams return early.
        paramValues = overrideValues;
    }

    @Override
    public void setParamsValueOverride() {
        // Pushes this instance's values into the template without running a query.
        template.setParamsValueOverride(paramValues);
    }

    // we don't care about dirty properties on instances
    @Override
    protected void removeDirty(RfProject project, RfStruct currentStruct, Iterator<RfType> tIt) {
    }

    @Override
    public void getLocalMemberLayers(List<RfDefElement> result, String kind, int layerkind) {
        // Appends to result every layer of the matching members whose scope determinant has the
        // same parameters as this instance. The list passed in is not cleared, and nothing is
        // added when no member of the kind exists.
        ListContainer<RfStructMember> list = findMember(getAllMembersOfType(layerkind), kind);
        if (list == null || list.isEmpty()) {
            return;
        }

        // Computed once before the loops, because getDeterminant builds a new object on every
        // call.
        Determinant det = getDeterminant();

        //iterate on all layers to add
        Iterator<RfStructMember> it = list.iterator();
        while (it.hasNext()) {
            RfStructMember member = it.next();
            //list of member layers
            List<RfDefElement> memberLayers = member.getLayers();
            if (memberLayers == null || memberLayers.isEmpty()) {
                continue;
            }

            //now go through all member layers
            Iterator<RfDefElement> lIt = memberLayers.iterator();
            while (lIt.hasNext()) {
                RfDefElement layer = lIt.next();
                // A layer that is not a scope has no determinant to compare, so it is skipped, as
                // is any scope whose parameters belong to another instance.
                if (layer instanceof IRfScope) {
                    IRfScope scope = (IRfScope) layer;
                    if (!scope.getDeterminant().equalsParameters(det)) {
                        continue;
                    }
                } else {
                    continue;
                }

                result.add(layer);
            }
        }

    }

    @Override
    public void getStructQualifierCandidates(RfProject rfProject, List<RfStructQualifier> candidates, String findName, String scopeName, String currentContext,
            Determinant currentDeterminant, int parentKind, int offset, LineInfo info, ParserPath path) {
        // update the template param values
        template.setParamsValueOverride(paramValues);
        template.getStructQualifierCandidates(rfProject, candidates, findName, scopeName, currentContext, currentDeterminant, parentKind, offset, info, path);
    }

    @Override
    public String getParametersInfo(boolean qualified) {
        // update the template param values
        template.setParamsValueOverride(paramValues);
        // delegate the call
        return template.getParametersInfo(qualified);
    }

    @Override
    public RfStruct getParentStruct() {
        // The instance's own parent comes first; the template's parent is used only when none was
        // set here.
        RfStruct parentToReturn = super.getParentStruct();
        if (parentToReturn != null) {
            return parentToReturn;
        }
        return template.getParentStruct();
    }

    public boolean parameterExists(String paramName) {
        // Checks the template's declared parameters by name, not the values held by this instance.
        if (template.getParameter(paramName) != null) {
            return true;
        }
        return false;
    }

    public List<IRfAssociatedType> getParameters() {
        // A read-only view over the live list, so values appended later show through it.
        return Collections.unmodifiableList(paramValues);
    }

    @Override
    public RfMethodLayer addMethodLayer(RfProject project, RfModule module, RfStructLayer layer, WrapperMethod wrapperMethod, int extensionIndex) {
        // Every add*Layer method hands the new layer to the template, so the layer becomes part of
        // the template itself and not of this instance alone.
        return template.addMethodLayer(project, module, layer, wrapperMethod, extensionIndex);
    }

    @Override
    public RfFieldLayer addFieldLayer(RfProject project, RfModule module, RfStructLayer layer, String fieldName, WrapperType fieldType, boolean hasPredefinedName, boolean hasPredefinedType,
            boolean hasPredefinedPrecen, int extensionIndex, boolean hasPredefinedDefaultValue, boolean hasAnonymousSubtype, ReparseElement[] reparseElements) {
        return template.addFieldLayer(project, module, layer, fieldName, fieldType, hasPredefinedName, hasPredefinedType,
            hasPredefinedPrecen, extensionIndex, hasPredefinedDefaultValue, hasAnonymousSubtype, reparseElements);
    }

    @Override
    public RfEventLayer addEventLayer(RfProject project, RfModule module, RfStructLayer layer, String eventName, int eventSpecialKind, LineInfo eventCallerInfo, CommentBlock commentBlock,
            int extensionIndex, ReparseElement[] reparseElements) {
        return template.addEventLayer(project, module, layer, eventName, eventSpecialKind, eventCallerInfo, commentBlock, extensionIndex, reparseElements);
    }

    @Override
    public RfConstraintLayer addConstraintLayer(RfProject project, RfModule module, RfStructLayer layer, String constraintName, int specialKind, LineInfo specialKindInfo, LineInfo splitLineInfo,
            CommentBlock commentBlock, ReparseElement[] reparseElements) {
        return template.addConstraintLayer(project, module, layer, constraintName, specialKind, specialKindInfo, splitLineInfo, commentBlock, reparseElements);
    }

    @Override
    public RfCoverLayer addCoverLayer(RfProject project, RfModule module, RfStructLayer layer, String coverName, int specialKind, LineInfo specialKindInfo, LineInfo splitLineInfo,
            CommentBlock commentBlock, ReparseElement[] reparseElements) {
        return template.addCoverLayer(project, module, layer, coverName, specialKind, specialKindInfo, splitLineInfo, commentBlock, reparseElements);
    }

    @Override
    public RfExpectLayer addExpectLayer(RfProject project, RfModule module, RfStructLayer layer, String expectName, boolean isList, String specialKind, boolean isNegated, String isWeak, int specialKindInt,
            LineInfo specialKindInfo, LineInfo splitLineInfo, CommentBlock commentBlock, ReparseElement[] reparseElements) {
        return template.addExpectLayer(project, module, layer, expectName, isList, specialKind, isNegated, isWeak, specialKindInt, specialKindInfo, splitLineInfo, commentBlock, reparseElements);
    }

    @Override
    public RfFieldLayer addFieldPropConstraintLayer(RfProject project, RfModule module, RfStructLayer layer, String fieldName, String predefinedConstraintType, String constrainedField,
            CommentBlock commentBlock, LineInfo constraintInfo, ReparseElement[] reparseElements) {
        return template.addFieldPropConstraintLayer(project, module, layer, fieldName, predefinedConstraintType, constrainedField, commentBlock, constraintInfo, reparseElements);
    }

    @Override
    public RfFieldLayer addFieldTypeConstraintLayer(RfProject project, RfModule module, RfStructLayer layer, String fieldName, WrapperType fieldType, ReparseElement[] reparseElements) {
        return template.addFieldTypeConstraintLayer(project, module, layer, fieldName, fieldType, reparseElements);
    }

    @Override
    public RfNamedElement semanticGetMember(RfProject rfProject, Determinant currentDeterminant, String findName, RfStruct fromStruct, String currentPackageName, EnumSet<IRfNamedElement.ElementKind> findKind,
            int parentKind, int findStatus, ParserPath path, RfNamedElement foundElement) {
        // apply this instance's parameter values on the template
        template.setParamsValueOverride(paramValues);

        if (currentDeterminant != null) {
            // update the determinant with the template instance parameters specific to this instance
            currentDeterminant.setTemplateInstanceParameters(paramValues);
        }

        // A member found on the template still has the template as its parent. It is cloned and
        // reparented below so the caller sees it as a member of this instance, while a member
        // whose parent is already an instance is returned as found.
        RfNamedElement resolved = template.semanticGetMember(rfProject, currentDeterminant, findName, fromStruct, currentPackageName, findKind, parentKind, findStatus, path, foundElement);
        if (resolved instanceof RfStructMember && !(((RfStructMember) resolved).getParentStruct() instanceof RfTemplateStructInstance)) {
            // the member does not belong to an instance: work on a copy whose parent struct can be set to this instance
            RfNamedElement resolvedToRegister = resolved;
            // If cloning fails, the error is only logged and the steps below run on the object the
            // template returned.
            try {
                resolved = (RfNamedElement) resolved.clone();
            } catch (CloneNotSupportedException e) {
                DVTLogger.INSTANCE.logError(e);
            }

            // Read from the original member, which is cast to IRfAssociatedType. When it has no
            // associated type, only the parent is changed.
            IRfNamedElement resolvedAssociatedType = ((IRfAssociatedType) resolvedToRegister).getAssociatedType();
            if (resolvedAssociatedType != null) {
                Determinant type = null;
                Determinant resolver = ((IRfAssociatedType) resolvedToRegister).getAssociatedTypeDeterminant();
                // for this specific instance use directly the associated type name
                String typeName;
                // The type name is the resolver determinant's text when there is one; otherwise a
                // list type gives its associated type name and any other type gives its own name.
                if (resolvedAssociatedType instanceof RfListType) {
                    typeName = (resolver == null ? ((RfListType) resolvedAssociatedType).getAssociatedTypeName() : resolver.toString());
                } else {
                    typeName = (resolver == null ? resolvedAssociatedType.getName() : resolver.toString());
                }

                // The same name fills both the base name and the def name of the wrapper that is
                // set on the copy.
                WrapperType wrapper = new WrapperType().setBaseName(typeName).setDefName(typeName);
                ((RfStructMember) resolved).setAssociatedType(getModule(), wrapper);

                ((RfStructMember) resolved).setAssociatedTypeFrom(rfProject, resolvedToRegister);
            }

            // also set the parent now to this instance
            ((RfStructMember) resolved).setParentStruct(this);
        }

        return resolved;
    }

    @Override
    public <T extends RfStructMember> Map<String, ListContainer<RfStructMember>> getAllMembersOfType(int memberKind) {
        // Member lookups use the template's member map, so the instance has no member map of its
        // own.
        return template.getAllMembersOfType(memberKind);
    }

    @Override
    public String getContextType() {
        return template.getContextType();
    }

    @Override
    public Determinant getDeterminant() {
        // A new Determinant is built from the template's array on each call, so the instance
        // parameters are set on that object rather than on the template's determinant.
        Determinant determinant = template.getDeterminant();
        Determinant instanceDeterminant = new Determinant(determinant.toArray());
        instanceDeterminant.setTemplateInstanceParameters(getParameters());
        return instanceDeterminant;
    }

    @Override
    public void setTransientDeterminant(Determinant determinant) {
        template.setTransientDeterminant(determinant);
    }

    @Override
    public Determinant getTransientDeterminant() {
        return template.getDeterminant();
    }

    @Override
    public List<RfStructMember> getMethods() {
        // This and the prefix lookups below follow one pattern: apply this instance's values to
        // the template, then delegate, so the results reflect this instance's parameters.
        template.setParamsValueOverride(paramValues);
        return template.getMethods();
    }

    @Override
    public List<RfStructMember> getFields() {
        template.setParamsValueOverride(paramValues);
        return template.getFields();
    }

    @Override
    public List<RfStructMember> getEvents() {
        template.setParamsValueOverride(paramValues);
        return template.getEvents();
    }

    @Override
    public String javaClassParams() {
        template.setParamsValueOverride(paramValues);
        return template.javaClassParams();
    }

    @Override
    public <T extends RfStructMember> List<T> getMembersWithPrefix(boolean isField, int contextStatus, Determinant contextType, String contextName, RfStruct contextStruct,
            int status, String prefix, int phase) {
        template.setParamsValueOverride(paramValues);
        return template.getMembersWithPrefix(isField, contextStatus, contextType, contextName, contextStruct, status, prefix, phase);
    }

    @Override
    public List<RfField> getFieldsWithPrefix(String soughtContext, RfStruct soughtType, int contextKind, String scope, int phase) {
        template.setParamsValueOverride(paramValues);
        return template.getFieldsWithPrefix(soughtContext, soughtType, contextKind, scope, phase);
    }

    @Override
    public RfField getFieldWithPrefix(String soughtContext, RfStruct soughtType, int contextKind, String scope, int phase) {
        template.setParamsValueOverride(paramValues);
        return template.getFieldWithPrefix(soughtContext, soughtType, contextKind, scope, phase);
    }

    @Override
    public List<RfMethod> getMethodsWithPrefix(String soughtContext, RfStruct soughtType, int contextKind, String scope, int phase) {
        template.setParamsValueOverride(paramValues);
        return template.getMethodsWithPrefix(soughtContext, soughtType, contextKind, scope, phase);
    }

    @Override
    public RfMethod getMethodWithPrefix(String soughtContext, RfStruct soughtType, int contextKind, String scope, int phase) {
        template.setParamsValueOverride(paramValues);
        return template.getMethodWithPrefix(soughtContext, soughtType, contextKind, scope, phase);
    }

    @Override
    public List<RfEvent> getEventsWithPrefix(String soughtContext, RfStruct soughtType, int contextKind, String scope, int phase) {
        template.setParamsValueOverride(paramValues);
        return template.getEventsWithPrefix(soughtContext, soughtType, contextKind, scope, phase);
    }

    @Override
    public RfEvent getEventWithPrefix(String soughtContext, RfStruct soughtType, int contextKind, String scope, int phase) {
        template.setParamsValueOverride(paramValues);
        return template.getEventWithPrefix(soughtContext, soughtType, contextKind, scope, phase);
    }

    @Override
    public List<RfExpect> getExpectsWithPrefix(String soughtContext, RfStruct soughtType, int contextKind, String scope, int phase) {
        template.setParamsValueOverride(paramValues);
        return template.getExpectsWithPrefix(soughtContext, soughtType, contextKind, scope, phase);
    }

    @Override
    public RfExpect getExpectWithPrefix(String soughtContext, RfStruct soughtType, int contextKind, String scope, int phase) {
        template.setParamsValueOverride(paramValues);
        return template.getExpectWithPrefix(soughtContext, soughtType, contextKind, scope, phase);
    }

    @Override
    public List<RfVar> getVariablesWithPrefix(int kind, int lineNo, String soughtContext) {
        template.setParamsValueOverride(paramValues);
        return template.getVariablesWithPrefix(kind, lineNo, soughtContext);
    }

    @Override
    public RfVar getVariableWithPrefix(int kind, int lineNo, String context) {
        template.setParamsValueOverride(paramValues);
        return template.getVariableWithPrefix(kind, lineNo, context);
    }

    @Override
    public List<RfArg> getArgumentsWithPrefix(int kind, String soughtContext) {
        template.setParamsValueOverride(paramValues);
        return template.getArgumentsWithPrefix(kind, soughtContext);
    }

    @Override
    public RfArg getArgumentWithPrefix(int kind, String soughtContext) {
        template.setParamsValueOverride(paramValues);
        return template.getArgumentWithPrefix(kind, soughtContext);
    }

    @Override
    public List<RfEnum> getEnumsWithPrefix(int kind, String soughtContext) {
        template.setParamsValueOverride(paramValues);
        return template.getEnumsWithPrefix(kind, soughtContext);
    }

    @Override
    public RfEnum getEnumWithPrefix(int kind, String soughtContext) {
        template.setParamsValueOverride(paramValues);
        return template.getEnumWithPrefix(kind, soughtContext);
    }

    // override only to set the param values override
    @Override
    public RfMeImplicitVariable getMeImplicitVariable(int kind, String name) {
        template.setParamsValueOverride(paramValues);
        return template.getMeImplicitVariable(kind, name);
    }

    // override only to set the param values override
    @Override
    public RfPredefinedField getCompImplicitVariable(RfProject rfProject, int kind, String name) {
        template.setParamsValueOverride(paramValues);
        return template.getCompImplicitVariable(rfProject, kind, name);
    }

    @Override
    public boolean isInGlobal() {
        // Global, predefined and unit status all come from the template.
        return template.isInGlobal();
    }

    public RfTemplateStruct getTemplateStruct() {
        return template;
    }

    @Override
    public boolean isPredefined() {
        return template.isPredefined();
    }

    @SuppressWarnings("unused")
    private void rejectSerialization(ObjectOutputStream out) throws IOException {
        // template instance objects must not be written
        Assert.isTrue(false, "Attempt to write a template instance object.");
    }

    @Override
    public boolean isUnit() {
        return template.isUnit();
    }

    @Override
    public boolean checkEquals(Object object) {
        // Against another instance, the templates must match and then the value lists, position by
        // position. For example, [A, null] equals [A, null] but not [A, B] or [A].
        if (object instanceof RfTemplateStructInstance) {
            if (template.checkEquals(((RfTemplateStructInstance) object).template) == false) {
                return false;
            }

            List<IRfAssociatedType> params = paramValues;
            List<IRfAssociatedType> refParams = ((RfTemplateStructInstance) object).paramValues;

            // Two null lists count as equal, while a single null list does not.
            if (params == null && refParams == null) {
                return true;
            }

            if (params == null || refParams == null) {
                return false;
            }

            if (params.size() != refParams.size()) {
                return false;
            }

            for (int i = 0; i < params.size(); i++) {
                // Assumes a non-null value at this position is an RfNamedElement; null slots from
                // unresolved values match only other null slots.
                RfNamedElement param = (RfNamedElement) params.get(i);
                IRfAssociatedType refParam = refParams.get(i);
                if (param == null || refParam == null) {
                    if (param != refParam) {
                        return false;
                    }
                    continue;
                }
                if (param.checkEquals(refParam) == false) {
                    return false;
                }
            }
        } else if (object instanceof RfTemplateStruct) {
            // do the check using the decorated template struct
            if (template.checkEquals(object) == false) {
                return false;
            }
        } else {
            // consider this different from anything else
            return false;
        }

        // Reached only when another instance matched in full, or when a template struct matched
        // this instance's template.
        return true;
    }

    /**
     * Pads the missing trailing values with the template's defaults. For example, with three
     * template parameters and one value set, the loop starts at index 1 and adds the defaults of
     * the second and third parameters. Nothing happens when either list is null, when the counts
     * already match, or when more values than parameters are held.
     */
    public void fillInUnspecifiedParams() {
        List<IRfTemplateParam> templateParams = template.getParameters();

        if (paramValues == null || templateParams == null) {
            return;
        }

        if (paramValues.size() == templateParams.size()) {
            return;
        }

        for (int i = paramValues.size(); i < templateParams.size(); i++) {
            // Each template parameter is cast to RfTemplateParam. A null parameter stops the
            // padding and leaves the list shorter than the template's list.
            RfTemplateParam param = (RfTemplateParam) templateParams.get(i);
            if (param == null) {
                return;
            }
            // use the default value
            paramValues.add(param.getParamValueDefault());
        }
    }

    @Override
    public boolean hasLocalMember(String findName, Class<? extends RfEventLayer> kindClass, int fieldKind) {
        // Local member and method layer lookups go to the template without applying this
        // instance's values.
        return template.hasLocalMember(findName, kindClass, fieldKind);
    }

    @Override
    public RfDefElement getLastLocalMethodLayer(String methodName) {
        return template.getLastLocalMethodLayer(methodName);
    }

    @Override
    public RfDefElement getFirstLocalMethodLayer(String methodName) {
        return template.getFirstLocalMethodLayer(methodName);
    }
}
