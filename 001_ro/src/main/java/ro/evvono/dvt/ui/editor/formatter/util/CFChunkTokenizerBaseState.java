package ro.evvono.dvt.ui.editor.formatter.util;

/**
 * Base class for states when tokenizing a chunk.
 * 
 * The type of a state is also the type of the token it produces.
 */
public abstract class CFChunkTokenizerBaseState {

	/**
	 * These values are the token types the states produce. They differ from the numbers
	 * switchState takes.
	 */
	public static final int TYPE_CHARS = 1;
	public static final int TYPE_WORD = 2;
	public static final int TYPE_WHITESPACE = 3;
	public static final int TYPE_SINGLE_CHAR = 4;


	protected CFChunkTokenizer tokenizer;
	protected StringBuilder buffer;

	private int type;
	private int startOffset;

	public CFChunkTokenizerBaseState(CFChunkTokenizer tokenizer, int type,
			int startOffset) {
		super();

		this.tokenizer = tokenizer;
		this.type = type;
		this.startOffset = startOffset;

		this.buffer = new StringBuilder();

	}

	public int getType() {
		return this.type;
	}

	public int getStartOffset() {
		return this.startOffset;
	}

	public String getText() {
		return this.buffer.toString();
	}


	public StringBuilder getBuffer() {
		return this.buffer;
	}

	/**
	 * Each state decides whether to keep the char or flush itself and start another state.
	 */
	abstract void handleChar(char ch, int offset);

	protected void appendChar(char ch) {
		this.buffer.append(ch);
	}



}
