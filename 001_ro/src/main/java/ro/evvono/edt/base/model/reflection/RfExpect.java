/*
 * Models an expect or constraint member of a struct, whose definitions arrive as RfExpectLayer
 * layers. Names come from computeTag or getNameOrAnonymous, and names that begin with the
 * anonymous prefix make isAnonymous true. The member carries no type, so the associated-type
 * methods return neutral values. Its main work is in performAdditionalSemanticChecks, which uses
 * findFirstAndPrevLayer to compare one layer with the layers before it and adds UNDEFINED_EXPECT
 * or REDEFINED_EXPECT errors to the project. isDefaultDutError scans the layers by their kind
 * code.
 */
package ro.evvono.edt.base.model.reflection;

import java.text.MessageFormat;
import java.util.List;

import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;

public class RfExpect extends RfStructMember {
    /**
     * The member name an expect or a constraint is kept under: its body text with the white space
     * collapsed, so that the same body written twice names the same member; one without a body
     * gets a fresh anonymous name from the project.
     */
    public static String computeTag(RfProject project, String bodyText) {
        // Runs of white space become one space and the ends are trimmed, so "a  ==\n b " gives "a
        // == b"; a null body is treated like an empty one.
        String tag = bodyText == null ? "" : bodyText.replaceAll("\\s+", " ").trim();
        // An empty tag is replaced by the anonymous prefix, the next index from the project and a
        // closing bracket, so index 3 gives "[anonymous_3]".
        return tag.isEmpty() ? anonymousPrefix + project.nextAnonymousIndex() + "]" : tag;
    }
    private static final String anonymousNameFormat = "[anonymous_{0}]";
    /**
     * Both generated name forms start with this prefix, which isAnonymous tests, so names from
     * computeTag and from getNameOrAnonymous both count as anonymous.
     */
    private static final String anonymousPrefix = "[anonymous_";

    /**
     * Flag given by the creator and returned by isExpect; none of the checks in this class read
     * it.
     */
    private boolean expect;

    /**
     * The superclass takes the full name before the parent struct, the reverse of this
     * constructor's parameter order.
     */
    public RfExpect(RfProject project, RfStruct parentStruct, FullName fullname, boolean expect) {
        super(project, fullname, parentStruct);
        this.expect = expect;
    }

    @Override
    int getMemberKind() {
        return 6;
    }

    /**
     * A given name is kept as it is; only a null name gets a generated one, formatted through
     * MessageFormat from the next project index.
     */
    protected static String getNameOrAnonymous(RfProject project, String name) {
        if (name != null) {
            return name;
        }
        return MessageFormat.format(anonymousNameFormat, project.nextAnonymousIndex());
    }

    @Override
    public boolean isAnonymous() {
        return getName().startsWith(anonymousPrefix);
    }

    public boolean isExpect() {
        return expect;
    }

    @Override
    public String getSignature() {
        return getSignature(null);
    }

    @Override
    public String getSignature(String prototypeName) {
        return "expect " + getParentStruct().getName() + "." + getName();
    }

    @Override
    public boolean isLocalPredefined() {
        return false;
    }

    @Override
    public String getDefStructLayerName() {
        String layerName = "";
        RfDefElement declaration = getDeclaration(false);
        if (declaration != null && (declaration instanceof RfExpectLayer)) {
            layerName = ((RfExpectLayer) declaration).getDefStructLayerName();
        }
        return layerName;
    }

    @Override
    public int getAssociatedTypeKind() {
        return 0;
    }

    @Override
    public String getAssociatedTypeName() {
        return "";
    }

    @Override
    public void setAssociatedType(RfModule module, WrapperType tinfo) {
    }

    @Override
    public void performAdditionalSemanticChecks(RfProject project, RfDefElement defElement, LineInfo lineInfo, ParserPath parserPath) {
        try {
            if (!(defElement instanceof RfExpectLayer)) {
                return;
            }
            RfExpectLayer layer = (RfExpectLayer) defElement;

            String name = getName();
            FirstAndPrevLayer firstPrevLayer = findFirstAndPrevLayer(project, layer);
            RfStruct parentStruct = getParentStruct();

            // undefined expects are only reported for non-predefined parent structs
            if ((parentStruct.isPredefined() == false) && (firstPrevLayer == null || firstPrevLayer.lastLayer == null)) {
                // no previous layer defines this expect

                RfStruct prevStruct = (firstPrevLayer == null ? null : firstPrevLayer.ownerStruct);
                boolean expectOrFieldLayer = isFieldOrExpectLayer(defElement);


                // Precedence groups this as (prevStruct is set and differs from the parent) or a
                // layer of field or expect kind, and either case returns silently. Otherwise
                // UNDEFINED_EXPECT is reported over the name's span, starting at realOffset.
                if ((prevStruct != null) && (prevStruct != parentStruct) || expectOrFieldLayer) {
                    // declared in another struct, or this is an expect/field layer => don't report any errors
                    return;
                }

                project.addSemanticError1(1,
                        "UNDEFINED_EXPECT: Expect ''{0}.{1}'' was not defined previously",
                        lineInfo.realOffset, lineInfo.realOffset + name.length(),
                        null, lineInfo.line, parserPath,
                        parentStruct.getName(), getName());
                return;
            }

            // The first layer, the last matching layer and the last defining layer found by
            // findFirstAndPrevLayer drive the redefinition checks below.
            RfDefElement layer1 = firstPrevLayer.firstLayer;
            RfDefElement lastLayer = firstPrevLayer.lastMatchingLayer;
            RfDefElement lastRealLayer = firstPrevLayer.lastLayer;

            // A layer of kind code 372 that follows any earlier defining layer is a redefinition,
            // reported with that earlier layer's start line and parser path.
            if (lastRealLayer != null && isExpectLayer(defElement)) {
                project.addSemanticError1(
                        1,
                        "REDEFINED_EXPECT: Expect ''{0}.{1}'' was previously defined\n    at line {2,number,#######} in {3}",
                        lineInfo.realOffset, lineInfo.realOffset + name.length(),
                        null,
                        lineInfo.line,
                        parserPath,
                        parentStruct.getName(), name,
                        lastRealLayer.getStartLine(),
                        lastRealLayer.getParserPath());
                return;
            }

            // only expects whose first layer is an expect layer are checked further
            if (!(layer1 instanceof RfExpectLayer)) {
                return;
            }

            // Second redefinition case: the earlier matching layer defines the same named element
            // (compared by identity), it has kind code 378, and this layer has kind code 372 or
            // 378. Both branches return, so nothing else is checked.
            if (lastLayer != null
                    && (((RfExpectLayer) defElement).getNamedElement() == ((RfExpectLayer) lastLayer).getNamedElement())
                    && isFieldOrExpectLayer(defElement)
                    && isFieldLayer(lastLayer)) {
                project.addSemanticError1(
                        1,
                        "REDEFINED_EXPECT: Expect ''{0}.{1}'' was previously defined\n    at line {2,number,#######} in {3}",
                        lineInfo.realOffset, lineInfo.realOffset + name.length(),
                        null,
                        lineInfo.line,
                        parserPath,
                        parentStruct.getName(), name,
                        lastLayer.getStartLine(), lastLayer.getParserPath());
                return;
            } else {
                return;
            }

        } catch (BuildCancelException buildCancelException) {
            throw buildCancelException;
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    private boolean isFieldOrExpectLayer(RfDefElement defElement) {
        if (isFieldLayer(defElement)) {
            return true;
        }
        if (isExpectLayer(defElement)) {
            return true;
        }
        return false;
    }

    private boolean isFieldLayer(RfDefElement defElement) {
        if (defElement.getLayerKind() == 378) {
            return true;
        }
        return false;
    }

    private boolean isExpectLayer(RfDefElement defElement) {
        if (defElement.getLayerKind() == 372) {
            return true;
        }
        return false;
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

    /**
     * Walks the layers in order. The first layer of kind code 377 decides at once from its own
     * flag. Without one, the last layer of kind 378 decides. With neither, or with null layers,
     * the result is false.
     */
    public boolean isDefaultDutError() {
        List<RfDefElement> layers = getLayers();
        if (layers == null) {
            return false;
        }
        boolean defaultDUTErrdefined = false;

        for (RfDefElement defElem : layers) {
            if (defElem.getLayerKind() == 378) {
                RfExpectLayer expectLayer = (RfExpectLayer) defElem;
                defaultDUTErrdefined = expectLayer.isDefaultDutError();
            } else if (defElem.getLayerKind() == 377) {
                RfExpectLayer expectLayer = (RfExpectLayer) defElem;
                return expectLayer.isDefaultDutError();
            }
        }

        return defaultDUTErrdefined;
    }

    @Override
    public Determinant getAssociatedTypeDeterminant() {
        // Unlike the other type methods, this one returns a real value, the determinant of this
        // member's full name.
        return getFullName().getDeterminant();
    }
}
