package ro.evvono.edt.base.r2lparser;

import antlr.CommonAST;
import antlr.Token;
import antlr.collections.AST;

/**
 * AST node that keeps the offset and package, struct and qualified names of the R2LToken or node
 * it was built from.
 */
public class R2LTreeNode extends CommonAST {

    private static final long serialVersionUID = 1L;
    private int offset = 0;
    private String packageName;
    private String structName;
    private String qualifiedName;

    public R2LTreeNode() {
        super();
    }

    public R2LTreeNode(R2LTreeNode tr) {
        initialize(tr);
    }

    @Override
    public void initialize(AST ast) {
        super.initialize(ast);
        if (ast instanceof R2LTreeNode) {
            setOffset(((R2LTreeNode) ast).getOffset());
            setPackageName(((R2LTreeNode) ast).getPackageName());
            setStructName(((R2LTreeNode) ast).getStructName());
            setQualifiedName(((R2LTreeNode) ast).getQualifiedName());
        }
    }

    public void setStructName(String structName) {
        this.structName = structName;
    }

    public String getStructName() {
        return this.structName;
    }

    public R2LTreeNode(Token token) {
        initialize(token);
    }

    @Override
    public void initialize(Token tok) {
        super.initialize(tok);
        if (tok instanceof R2LToken) {
            setOffset(((R2LToken) tok).getOffset());
            setPackageName(((R2LToken) tok).getPackageName());
            setStructName(((R2LToken) tok).getStructName());
            setQualifiedName(((R2LToken) tok).getQualifiedName());
        }
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setQualifiedName(String qualifiedName) {
        this.qualifiedName = qualifiedName;
    }

    @Override
    public int getOffset() {
        return this.offset;
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        if (!(obj instanceof R2LTreeNode)) {
            return false;
        }
        if (this.getOffset() == ((R2LTreeNode) obj).getOffset()) {
            return true;
        }
        return false;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getQualifiedName() {
        return qualifiedName;
    }
}
