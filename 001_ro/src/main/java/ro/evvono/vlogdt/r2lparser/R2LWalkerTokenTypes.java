/*
 * Holds the integer token type codes as constants of an interface, so a class that implements it
 * or imports its fields can compare node types by name rather than by raw number. Every field is
 * implicitly public static final and set from a constant expression. The compiler therefore copies
 * each value into the classes that use it, and a changed value only reaches those classes once
 * they are recompiled.
 */
package ro.evvono.vlogdt.r2lparser;

/**
 * Token type codes shared with the walker. Gaps in the numbering, 2 and 107, are not assigned
 * here, so a new constant must not reuse a value that other code may already treat as a different
 * token. EOF and NULL_TREE_LOOKAHEAD use reserved low values, while grammar tokens start at 100;
 * walkers compare node types to these numbers.
 */
public interface R2LWalkerTokenTypes {
	/**
	 * EOF sits below every grammar code, so a check for end of input cannot match any TOKEN_TYPE_
	 * constant, all of which lie between 100 and 184.
	 */
	public static final int EOF = 1;
	public static final int NULL_TREE_LOOKAHEAD = 3;
	/**
	 * Each grammar constant carries its own value as the name suffix, so TOKEN_TYPE_n always
	 * equals n here, and the constant for a code can be found from the number alone.
	 */
	public static final int TOKEN_TYPE_100 = 100;
	public static final int TOKEN_TYPE_101 = 101;
	public static final int TOKEN_TYPE_102 = 102;
	public static final int TOKEN_TYPE_103 = 103;
	public static final int TOKEN_TYPE_104 = 104;
	public static final int TOKEN_TYPE_105 = 105;
	/**
	 * TOKEN_TYPE_106 is followed directly by TOKEN_TYPE_108, so a node of type 107 matches no
	 * constant declared in this interface and falls through any comparison against them.
	 */
	public static final int TOKEN_TYPE_106 = 106;
	public static final int TOKEN_TYPE_108 = 108;
	public static final int TOKEN_TYPE_109 = 109;
	public static final int TOKEN_TYPE_110 = 110;
	public static final int TOKEN_TYPE_111 = 111;
	public static final int TOKEN_TYPE_112 = 112;
	public static final int TOKEN_TYPE_113 = 113;
	public static final int TOKEN_TYPE_114 = 114;
	public static final int TOKEN_TYPE_115 = 115;
	public static final int TOKEN_TYPE_116 = 116;
	public static final int TOKEN_TYPE_117 = 117;
	public static final int TOKEN_TYPE_118 = 118;
	public static final int TOKEN_TYPE_119 = 119;
	public static final int TOKEN_TYPE_120 = 120;
	public static final int TOKEN_TYPE_121 = 121;
	public static final int TOKEN_TYPE_122 = 122;
	public static final int TOKEN_TYPE_123 = 123;
	public static final int TOKEN_TYPE_124 = 124;
	public static final int TOKEN_TYPE_125 = 125;
	public static final int TOKEN_TYPE_126 = 126;
	public static final int TOKEN_TYPE_127 = 127;
	public static final int TOKEN_TYPE_128 = 128;
	public static final int TOKEN_TYPE_129 = 129;
	public static final int TOKEN_TYPE_130 = 130;
	public static final int TOKEN_TYPE_131 = 131;
	public static final int TOKEN_TYPE_132 = 132;
	public static final int TOKEN_TYPE_133 = 133;
	public static final int TOKEN_TYPE_134 = 134;
	public static final int TOKEN_TYPE_135 = 135;
	public static final int TOKEN_TYPE_136 = 136;
	public static final int TOKEN_TYPE_137 = 137;
	public static final int TOKEN_TYPE_138 = 138;
	public static final int TOKEN_TYPE_139 = 139;
	public static final int TOKEN_TYPE_140 = 140;
	public static final int TOKEN_TYPE_141 = 141;
	public static final int TOKEN_TYPE_142 = 142;
	public static final int TOKEN_TYPE_143 = 143;
	public static final int TOKEN_TYPE_144 = 144;
	public static final int TOKEN_TYPE_145 = 145;
	public static final int TOKEN_TYPE_146 = 146;
	public static final int TOKEN_TYPE_147 = 147;
	public static final int TOKEN_TYPE_148 = 148;
	public static final int TOKEN_TYPE_149 = 149;
	public static final int TOKEN_TYPE_150 = 150;
	public static final int TOKEN_TYPE_151 = 151;
	public static final int TOKEN_TYPE_152 = 152;
	public static final int TOKEN_TYPE_153 = 153;
	public static final int TOKEN_TYPE_154 = 154;
	public static final int TOKEN_TYPE_155 = 155;
	public static final int TOKEN_TYPE_156 = 156;
	public static final int TOKEN_TYPE_157 = 157;
	public static final int TOKEN_TYPE_158 = 158;
	public static final int TOKEN_TYPE_159 = 159;
	public static final int TOKEN_TYPE_160 = 160;
	public static final int TOKEN_TYPE_161 = 161;
	public static final int TOKEN_TYPE_162 = 162;
	public static final int TOKEN_TYPE_163 = 163;
	public static final int TOKEN_TYPE_164 = 164;
	public static final int TOKEN_TYPE_165 = 165;
	public static final int TOKEN_TYPE_166 = 166;
	public static final int TOKEN_TYPE_167 = 167;
	public static final int TOKEN_TYPE_168 = 168;
	public static final int TOKEN_TYPE_169 = 169;
	public static final int TOKEN_TYPE_170 = 170;
	public static final int TOKEN_TYPE_171 = 171;
	public static final int TOKEN_TYPE_172 = 172;
	public static final int TOKEN_TYPE_173 = 173;
	public static final int TOKEN_TYPE_174 = 174;
	public static final int TOKEN_TYPE_175 = 175;
	public static final int TOKEN_TYPE_176 = 176;
	public static final int TOKEN_TYPE_177 = 177;
	public static final int TOKEN_TYPE_178 = 178;
	public static final int TOKEN_TYPE_179 = 179;
	public static final int TOKEN_TYPE_180 = 180;
	public static final int TOKEN_TYPE_181 = 181;
	public static final int TOKEN_TYPE_182 = 182;
	public static final int TOKEN_TYPE_183 = 183;
	/**
	 * 184 is the highest code declared; the range 100 to 184 holds 84 constants because 107 is
	 * skipped, giving 86 fields in all with EOF and NULL_TREE_LOOKAHEAD.
	 */
	public static final int TOKEN_TYPE_184 = 184;
}
