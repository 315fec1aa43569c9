package ro.evvono.dvt.buildconfig;

import antlr.CommonToken;
import antlr.Token;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * CustomTokens can be used by ANTLR to enable the mechanism of attaching to 
 * a token extra information. This can be filename, it assigned ID, some 
 * postprocesed result, etc. This is a build.config specific implementation of the 
 * class.
 */
public class BuildConfigToken extends CommonToken implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Holds the offset as set by the lexer; getOffset subtracts the text length from it, so it is
	 * taken as the position just past the token.
	 */
	private int bcTokenOffset;
	private String filename;
	private Token fParentToken;
	
	// override the ANTLR's length,offset logic:
	public int getOffset() {
		// With a stored value of 15 and text "abc", the reported offset is 12. A null text throws
		// here.
		return bcTokenOffset - getText().length();
	}
	
	public int getLength() {
		return getText().length();
	}
	
	public void setOffset(int col) {
		bcTokenOffset = col;
	}
	
	@Override
	public void setFilename(String file) {
		this.filename = file;
	}
	
	@Override
	public String getFilename() {
		return filename;
	}
	
	public void setParentToken(Token token) {
		this.fParentToken = token;
	}
	
	public Token getParentToken() {
		return fParentToken;
	}

	// enhance the serializability of the common token
	
	private void writeObject(ObjectOutputStream out) throws IOException {
		// Writes the getOffset result, not the stored value, so after readObject restores it
		// through setOffset the token offset shifts back by one text length.
		out.writeObject(getColumn());
		out.writeObject(getLine());
		out.writeObject(getOffset());
		out.writeObject(getText());
		out.writeObject(getType());
		// The field order here must match readObject exactly.
		out.defaultWriteObject();
	}


	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		setColumn((Integer)in.readObject());
		setLine((Integer)in.readObject());
		setOffset((Integer)in.readObject());
		setText((String)in.readObject());
		setType((Integer)in.readObject());
		in.defaultReadObject();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((fParentToken == null) ? 0 : fParentToken.hashCode());
		result = prime * result + ((filename == null) ? 0 : filename.hashCode());
		// Only the fields compared in equals are hashed.
		result = prime * result + ((getText() == null) ? 0 : getText().hashCode());
		result = prime * result + getType();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if(this == obj)
			return true;
		
		if(!(obj instanceof BuildConfigToken))
			return false;
		
		BuildConfigToken other = (BuildConfigToken) obj;
		
		if(fParentToken == null) {
			if(other.fParentToken != null)
				return false;
		} else if(!fParentToken.equals(other.fParentToken))
			return false;
		
		if(filename == null) {
			if(other.filename != null)
				return false;
		} else if(!filename.equals(other.filename))
			return false;
		
		if(getType() != other.getType())
			return false;
		
		if(getText() == null) {
			if(other.getText() != null)
				return false;
		} else if(!getText().equals(other.getText()))
			return false;
		
		return true;
		
	}

	/**
	 * The character offset of a token in its file. Only build config tokens carry one; any other
	 * token gives 0.
	 */
	public static int offsetOf(antlr.Token token) {
		return token instanceof BuildConfigToken ? ((BuildConfigToken) token).getOffset() : 0;
	}

	/** The length in characters of a build config token's text; any other token gives its text length. */
	public static int lengthOf(antlr.Token token) {
		if (token instanceof BuildConfigToken)
			return ((BuildConfigToken) token).getLength();
		return token == null || token.getText() == null ? 0 : token.getText().length();
	}
}
