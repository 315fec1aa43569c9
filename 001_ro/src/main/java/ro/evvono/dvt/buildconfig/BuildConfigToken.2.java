package ro.evvono.dvt.buildconfig;

import antlr.CommonToken;
import antlr.Token;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Token used by ANTLR
 */
public class BuildConfigToken extends CommonToken implements Serializable {

    private static final long serialVersionUID = 1L;
    private int bcTokenOffset;
    private String filename;
    private Token fParentToken;

    /**
     * The stored offset marks the token end: end 10 with text "abc" gives start 7.
     */
    @Override
    public int getOffset() {
        // compute starting offset
        return bcTokenOffset - getText().length();
    }

    @Override
    public int getLength() {
        return getText().length();
    }

    @Override
    public void setOffset(int bcTokenOffset) {
        this.bcTokenOffset = bcTokenOffset;
    }

    @Override
    public void setFilename(String aFilename) {
        this.filename = aFilename;
    }

    @Override
    public String getFilename() {
        return filename;
    }

    /**
     * Sets the parent token.
     *
     * @param parentToken
     *     The parent token.
     */
    public void setParentToken(Token parentToken) {
        fParentToken = parentToken;
    }

    /**
     * Gets the parent token.
     *
     * @return the parent token.
     */
    public Token getParentToken() {
        return fParentToken;
    }

    /**
     * Called when this token needs to be serialized.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        // The inherited token fields are written explicitly in this order; readObject must read
        // them in the same order.
        out.writeObject(getColumn());
        out.writeObject(getLine());
        // getOffset() writes the start, but readObject passes it back through setOffset, which
        // stores an end, so after a round trip the offset is shifted back by the text length.
        out.writeObject(getOffset());
        out.writeObject(getText());
        out.writeObject(getType());
        // defaultWriteObject comes after the explicit fields; the read side matches this order.
        out.defaultWriteObject();
    }

    /**
     * Called when this token needs to be deserialized.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        setColumn((Integer) in.readObject());
        setLine((Integer) in.readObject());
        setOffset((Integer) in.readObject());
        setText((String) in.readObject());
        setType((Integer) in.readObject());
        in.defaultReadObject();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Line, column and offset feed the hash but equals ignores them; equal tokens at different
        // positions therefore hash differently.
        int result = super.hashCode();
        result = prime * result + bcTokenOffset;
        result = prime * result + ((fParentToken == null) ? 0 : fParentToken.hashCode());
        result = prime * result + ((filename == null) ? 0 : filename.hashCode());
        result = prime * result + getLine();
        result = prime * result + getColumn();
        result = prime * result + (getText() == null ? 0 : getText().hashCode());
        result = prime * result + getType();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BuildConfigToken)) {
            return false;
        }
        BuildConfigToken other = (BuildConfigToken) obj;
        if (fParentToken == null) {
            if (other.fParentToken != null) {
                return false;
            }
        } else if (!fParentToken.equals(other.fParentToken)) {
            return false;
        }
        if (filename == null) {
            if (other.filename != null) {
                return false;
            }
        } else if (!filename.equals(other.filename)) {
            return false;
        }
        if (getType() != other.getType()) {
            return false;
        }
        if (getText() == null) {
            if (other.getText() != null) {
                return false;
            }
        } else if (!getText().equals(other.getText())) {
            return false;
        }
        return true;
    }

}
