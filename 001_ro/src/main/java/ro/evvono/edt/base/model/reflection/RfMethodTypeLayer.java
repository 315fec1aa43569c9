/*
 * Holds one layer of a method_type declaration, built from the method name with a null second
 * argument to RfStructLayer. getInfo reports just that name. Scope lookup by line and method
 * prefix lookup both return null.
 */
package ro.evvono.edt.base.model.reflection;

import java.util.List;

import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.etools.eparser.ReparseElement;

public class RfMethodTypeLayer extends RfStructLayer {

        protected RfMethodTypeLayer(String methodName, int layerElementKindId, LineInfo fileLine, LineInfo enclosingScopeEndLine,
            CommentBlock commentBlock, RfModule layerModule, ReparseElement[] reparseStack) {
                super(methodName, null, layerElementKindId, fileLine, enclosingScopeEndLine, commentBlock, layerModule, reparseStack);

        }


        /** {@inheritDoc} */
        @Override
        public String getInfo() {
                return this.getName();
        }


        /**
         * Returns null for every line, so callers get no scope from a method_type layer.
         */
        public IRfScope getScope(int variableLine) {
                // //
                // Methods have no scope if a line is referred directly.
                // //
                return null;
        }


        /**
         * {@inheritDoc}
         */
        @Override
        public List<RfMethod> getMethodsWithPrefix( //
            String reqPackageName, //
            RfStruct reqStruct, //
            int accessModifiers, //
            String baseName, //
            int accessModifier //
        ) { //
                // Returns null rather than an empty list, so callers must handle null.
                return null;
        }

}
