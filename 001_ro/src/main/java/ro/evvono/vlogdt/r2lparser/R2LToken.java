package ro.evvono.vlogdt.r2lparser;

import antlr.Token;

// Keeps its own text and offset instead of relying on the base Token's storage
class R2LToken extends Token {
	private String fText;
	private int fOffset;
	
	public R2LToken(int offset, int kind, String text) {
		super(kind, text);
		
		setOffset(offset);
		// getOffset() reads this field, not the value stored by setOffset.
		fOffset = offset;
	}

	public void setText(String t)
	{
		fText = t;
	}
	public String getText( )
	{
		return fText;
	}
	public int getOffset() {
		return fOffset;
	}
	
}
