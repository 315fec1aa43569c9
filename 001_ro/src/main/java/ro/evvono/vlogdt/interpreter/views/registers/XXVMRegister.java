package ro.evvono.vlogdt.interpreter.views.registers;

import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.IXXVMRegBlock;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.interpreter.view.XXVMBuilder;
import ro.evvono.vlogdt.model.reflection.RfField;

/**
 * Register node for the registers view, holding a split full name, an address parameter, access
 * rights and a sequencer.
 */
public class XXVMRegister extends XXVMRegBlock {

    private final IELParamValue paramValue;
    private final String[] nameParts;
    private final String rights;
    private final String sequencer;
    private String hexAddress;
    private String decimalAddress;

    /**
     * Builds the comment from the declaration when it is an RfField, abbreviated to 100
     * characters; other declarations get an empty comment.
     */
    public XXVMRegister(String name, String fullName, IELParamValue parameterValue, String rights, String sequencer,
            IXXVMRegBlock parent, IRfNamedElement declaration, XNamedElement namedElement) {
        super(name, parent);
        if (fullName == null || fullName.isEmpty()) {
            this.nameParts = new String[0];
        } else {
            // Splits the dotted full name and interns each part, so registers with shared prefixes
            // share the same strings; a null or empty name gives no parts.
            String[] nameParts = DVTStringUtil.splitLiteral(".", fullName);
            this.nameParts = new String[nameParts.length];
            for (int i = 0; i < nameParts.length; i++) {
                this.nameParts[i] = DVTStringUtil.intern(nameParts[i]);
            }
        }
        this.paramValue = parameterValue;
        this.rights = rights;
        this.sequencer = sequencer;

        this.declaration = declaration;
        // A null named element leaves element null, which getElement then returns.
        this.element = namedElement != null ? namedElement.getNamedElement() : null;
        if (this.declaration instanceof RfField) {
            this.comment = ViewsUtils.abbreviateText(((RfField) this.declaration).getComment(), 100, true);
        } else {
            this.comment = "";
        }
    }

    /**
     * Variant taking the comment and the named element directly, with no abbreviation.
     */
    public XXVMRegister(String name, String fullName, IELParamValue parameterValue, String rights, String sequencer,
            String comment, IXXVMRegBlock parent, IRfNamedElement declaration, IRfNamedElement namedElement) {
        super(name, parent);
        if (fullName == null || fullName.isEmpty()) {
            this.nameParts = new String[0];
        } else {
            String[] nameParts = DVTStringUtil.splitLiteral(".", fullName);
            this.nameParts = new String[nameParts.length];
            for (int i = 0; i < nameParts.length; i++) {
                this.nameParts[i] = DVTStringUtil.intern(nameParts[i]);
            }
        }
        this.paramValue = parameterValue;
        this.rights = rights;
        this.sequencer = sequencer;
        this.comment = comment;
        this.declaration = declaration;
        this.element = namedElement;
    }

    @Override
    public IRfNamedElement getElement() {
        return this.element;
    }

    @Override
    public String getDecimalAddress() {
        // Formatted once and cached; paramValue must be non-null by then. The result is width plus
        // 'd plus digits, for example 32'd4096.
        if (decimalAddress == null) {
            // prepare address
            DVTNumber number = paramValue.getValue();
            String txt = number.formatSized(10, true, -1, false, false);
            decimalAddress = number.width() + "\'d" + txt;
        }
        return decimalAddress;
    }

    @Override
    public String getHexAddress() {
        // Cached the same way as the decimal form, for example 32'h1000.
        if (hexAddress == null) {
            // prepare address
            DVTNumber number = paramValue.getValue();
            String txt = number.formatSized(16, true, -1, false, false);
            hexAddress = number.width() + "\'h" + txt;
        }
        return hexAddress;
    }

    @Override
    public String getRights() {
        return rights;
    }

    @Override
    public String getSequencer() {
        return sequencer;
    }

    @Override
    public String getFullName() {
        // An empty name yields "" rather than a joined empty array.
        return nameParts == null || nameParts.length == 0 ? "" : DVTStringUtil.joinArray(nameParts, ".");
    }

    /**
     * Writes a self-closing xvm-register element; the address is always written in hex form.
     */
    @Override
    public void appendXml(StringBuilder sb, String ident) {
        XXVMBuilder.appendToSBUtils(sb, "\n", ident, "<", "xvm-register");
        XXVMBuilder.appendToSBUtils(sb, " ", "name", "=", "\'", XXVMBuilder.escapeForXML(this.name), "\'");
        XXVMBuilder.appendToSBUtils(sb, " ", "full-name", "=", "\'",
                XXVMBuilder.escapeForXML(DVTStringUtil.joinArray(nameParts, ".")), "\'");
        XXVMBuilder.appendToSBUtils(sb, " ", "address", "=", "\'", XXVMBuilder.escapeForXML(getHexAddress()), "\'");
        XXVMBuilder.appendToSBUtils(sb, " ", "rights", "=", "\'", XXVMBuilder.escapeForXML(rights), "\'");
        XXVMBuilder.appendToSBUtils(sb, " ", "sequencer", "=", "\'", XXVMBuilder.escapeForXML(sequencer), "\'");
        XXVMBuilder.appendToSBUtils(sb, " ", "create-call", "=", "\'", XXVMBuilder.escapeForXML(getCreateCall()),
                "\'");
        XXVMBuilder.appendToSBUtils(sb, " ", "named-element", "=", "\'",
                XXVMBuilder.escapeForXML(RfElementPath.path(declaration).toString()), "\'");
        XXVMBuilder.appendToSBUtils(sb, " ", "named-element-class", "=", "\'",
                XXVMBuilder.escapeForXML(RfElementPath.path(element).toString()), "\'");
        XXVMBuilder.appendToSBUtils(sb, " ", "comment", "=", "\'", XXVMBuilder.escapeForXML(comment), "\'");
        XXVMBuilder.appendToSBUtils(sb, "/", ">");
    }

    @Override
    public boolean isArray() {
        return false;
    }

    @Override
    public RegisterKind getKind() {
        return RegisterKind.REGISTER;
    }

}
