/*
 * Models a method_type declaration as an RfStruct that exposes almost no members of its own. Its
 * signature is "method_type <name>", and getAssociatedMethod finds the method stored as a local
 * member under the type's own name. Each ...WithPrefix lookup returns null, as do
 * getMeImplicitVariable and getDeterminant. performAdditionalSemanticChecks walks the layer list
 * in order and reports at most one DUPLICATE_NAME error for the layer being checked.
 */
package ro.evvono.edt.base.model.reflection;

import java.util.List;

import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;

public class RfMethodType extends RfStruct {

        /**
         * Constructor.
         * 
         * @param project
         * @param fullName
         */
        public RfMethodType(RfProject project, String fullName) {
                // The third constructor argument is fixed to true for every method_type; its
                // effect lives in RfStruct.
                super(project, fullName, true);
        }


        /** {@inheritDoc} */
        @Override
        public String getSignature() {
                // For a method_type named "cb", this gives "method_type cb".
                return "method_type " + getName();
        }


        /** {@inheritDoc} */
        @Override
        public String getContextType() {
                // Fixed template context id, so templates offered here are the statement-level
                // ones.
                return "ro.evvono.edt.templates.contextType.statement";
        }


        /**
         * Returns the associated method to this method_type.
         */
        public RfMethod getAssociatedMethod() {
                // The key uses the type's own name for both the full name and the determinant, so
                // the associated method must carry the same name as the method_type; 1 is passed
                // through as is. A null lookup result passes the cast and is returned as null, but
                // a member of another class makes the cast throw ClassCastException.
                RfMethod retVal = (RfMethod) getLocalMember(new FullName(getName(), new Determinant(getName())), 1);
                return retVal;
        }


        /** {@inheritDoc} */
        @Override
        public Determinant getDeterminant() {
                // A method_type has no determinant, so callers must accept null here.
                return null;
        }


        /** {@inheritDoc} */
        @Override
        public void setTransientDeterminant(Determinant determinant) {
                // do nothing
        }


        /** {@inheritDoc} */
        @Override
        public Determinant getTransientDeterminant() {
                // setTransientDeterminant discards its argument, so this always yields the null
                // from getDeterminant.
                return getDeterminant();
        }


        /** {@inheritDoc} */
        @Override
        public void performAdditionalSemanticChecks(RfProject project, RfDefElement layerToCheck, LineInfo msgReportLine,
            ParserPath msgReportPath) {
                // isBaseLayer always returns true here, so every earlier layer imported by
                // the same test counts as a duplicate.
                boolean isDeclLayer = isBaseLayer(layerToCheck);

                // Only set right before it is passed to addSemanticError1.
                int dupNameId;
                List<RfDefElement> layers = getLayers();
                // With no layers there is nothing to compare against, so no error is reported.
                if (layers == null || layers.isEmpty()) {
                        // logical error
                        return;
                }

                // TODO optimize this. Layers are sorted. This means that we should be able
                // to optimize this similarly with what ambiguity check does.

                for (RfDefElement layer : layers) {
                        // Only layers that come before layerToCheck in the list are compared;
                        // reaching it ends the check without an error.
                        if (layer == layerToCheck) {
                                // enough loop
                                return;
                        }

                        // Layers not imported by the same test as layerToCheck cannot clash with
                        // it, so they are skipped.
                        if (!project.importedBySameTest(layer, layerToCheck))
                                continue;

                        // just check without disposal if two general declaration layers are in a scope relation
                        boolean otherIsDeclLayer = isBaseLayer(layer);
                        if (isDeclLayer && otherIsDeclLayer) {
                                // The error range starts at msgReportLine.realOffset and spans the
                                // name, e.g. offset 120 with name "cb" marks 120 to 122.
                                // Placeholders {0} to {3} take the name, package name, the earlier
                                // layer's start line and its parser path.
                                dupNameId = 1;

                                // add the error
                                project
                                    .addSemanticError1( //
                                        dupNameId, //
                                        "DUPLICATE_NAME: Name ''{0}'' in package ''{1}'' was previously defined\n    at line {2,number,#######} in {3}", //
                                        msgReportLine.realOffset, //
                                        msgReportLine.realOffset + this.getName().length(), //
                                        null, //
                                        msgReportLine.line, //
                                        msgReportPath, //
                                        this.getName(), //
                                        this.getPackageName(), //
                                        layer.getStartLine(), //
                                        layer.getParserPath() //
                                            );

                                // just exit, complain about the error only once
                                return;
                        }
                }
        }


        /** {@inheritDoc} */
        @Override
        protected boolean isBaseLayer(RfDefElement layer) {
                // in case of method_type all kinds of layer count as declaration layer
                return true;
        }


        /**
         * {@inheritDoc}
         */
        @Override
        public List<RfEnum> getEnumsWithPrefix(int accessModifiers, String baseName) {
                // Every enum, argument, field, method, event, expect and variable lookup on this
                // type returns null rather than an empty list, so callers must check for null
                // before iterating.
                return null;
        }


        /**
         * {@inheritDoc}
         */
        @Override
        public RfEnum getEnumWithPrefix(int accessModifiers, String baseName) {
                return null;
        }


        /**
         * {@inheritDoc}
         */
        @Override
        public List<RfArg> getArgumentsWithPrefix(int accessModifiers, String baseName) {
                return null;
        }


        /**
         * {@inheritDoc}
         */
        @Override
        public RfArg getArgumentWithPrefix(int accessModifiers, String baseName) {
                return null;
        }


        /**
         * {@inheritDoc}
         */
        @Override
        public List<RfField> getFieldsWithPrefix(String reqPackageName, RfStruct reqStruct, int structHierarchyRelation, String baseName,
            int accessModifiers) {
                return null;
        }


        /**
         * {@inheritDoc}
         */
        @Override
        public RfField getFieldWithPrefix(String reqPackageName, RfStruct reqStruct, int structHierarchyRelation, String baseName,
            int accessModifiers) {
                return null;
        }


        /**
         * {@inheritDoc}
         */
        @Override
        public List<RfMethod> getMethodsWithPrefix(String reqPackageName, RfStruct reqStruct, int structHierarchyRelation, String baseName,
            int accessModifiers) {
                return null;
        }


        /**
         * {@inheritDoc}
         */
        @Override
        public RfMethod getMethodWithPrefix(String reqPackageName, RfStruct reqStruct, int structHierarchyRelation, String baseName,
            int accessModifiers) {
                return null;
        }


        /**
         * {@inheritDoc}
         */
        @Override
        public List<RfEvent> getEventsWithPrefix(String reqPackageName, RfStruct reqStruct, int structHierarchyRelation, String baseName,
            int accessModifiers) {
                return null;
        }


        /**
         * {@inheritDoc}
         */
        @Override
        public RfEvent getEventWithPrefix(String reqPackageName, RfStruct reqStruct, int structHierarchyRelation, String baseName,
            int accessModifiers) {
                return null;
        }


        /**
         * {@inheritDoc}
         */
        @Override
        public List<RfExpect> getExpectsWithPrefix(String reqPackageName, RfStruct reqStruct, int structHierarchyRelation, String baseName,
            int accessModifiers) {
                return null;
        }


        /**
         * {@inheritDoc}
         */
        @Override
        public RfExpect getExpectWithPrefix(String reqPackageName, RfStruct reqStruct, int structHierarchyRelation, String baseName,
            int accessModifiers) {
                return null;
        }


        /**
         * {@inheritDoc}
         */
        @Override
        public List<RfVar> getVariablesWithPrefix(int variableLine, int accessModifiers, String baseName) {
                return null;
        }


        /**
         * {@inheritDoc}
         */
        @Override
        public RfVar getVariableWithPrefix(int variableLine, int accessModifiers, String baseName) {
                return null;
        }


        /**
         * {@inheritDoc}
         */
        @Override
        public RfMeImplicitVariable getMeImplicitVariable(int matchType, String methodFullName) {
                // No implicit "me" variable is offered inside a method_type, whatever the match
                // type or method name.
                return null;
        }


        /** {@inheritDoc} */
        @Override
        public boolean isInGlobal() {
                // A method_type is never reported as being in the global scope.
                return false;
        }

}
