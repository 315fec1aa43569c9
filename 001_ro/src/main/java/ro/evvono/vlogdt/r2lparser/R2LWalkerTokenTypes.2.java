package ro.evvono.vlogdt.r2lparser;

/**
 * Token type constants for the tree walker. EOF and NULL_TREE_LOOKAHEAD use reserved low values,
 * while grammar tokens start at 100. Value 107 has no constant, so the numbering is not contiguous
 * and no code may assume every value from 100 to 184 is defined. New tokens must get values not
 * already used here, because walkers compare node types to these numbers.
 */
public interface R2LWalkerTokenTypes {
	static final int EOF = 1;
	static final int NULL_TREE_LOOKAHEAD = 3;
	static final int tokenType100 = 100;
	static final int tokenType101 = 101;
	static final int tokenType102 = 102;
	static final int tokenType103 = 103;
	static final int tokenType104 = 104;
	static final int tokenType105 = 105;
	static final int tokenType106 = 106;
	static final int tokenType108 = 108;
	static final int tokenType109 = 109;
	static final int tokenType110 = 110;
	static final int tokenType111 = 111;
	static final int tokenType112 = 112;
	static final int tokenType113 = 113;
	static final int tokenType114 = 114;
	static final int tokenType115 = 115;
	static final int tokenType116 = 116;
	static final int tokenType117 = 117;
	static final int tokenType118 = 118;
	static final int tokenType119 = 119;
	static final int tokenType120 = 120;
	static final int tokenType121 = 121;
	static final int tokenType122 = 122;
	static final int tokenType123 = 123;
	static final int tokenType124 = 124;
	static final int tokenType125 = 125;
	static final int tokenType126 = 126;
	static final int tokenType127 = 127;
	static final int tokenType128 = 128;
	static final int tokenType129 = 129;
	static final int tokenType130 = 130;
	static final int tokenType131 = 131;
	static final int tokenType132 = 132;
	static final int tokenType133 = 133;
	static final int tokenType134 = 134;
	static final int tokenType135 = 135;
	static final int tokenType136 = 136;
	static final int tokenType137 = 137;
	static final int tokenType138 = 138;
	static final int tokenType139 = 139;
	static final int tokenType140 = 140;
	static final int tokenType141 = 141;
	static final int tokenType142 = 142;
	static final int tokenType143 = 143;
	static final int tokenType144 = 144;
	static final int tokenType145 = 145;
	static final int tokenType146 = 146;
	static final int tokenType147 = 147;
	static final int tokenType148 = 148;
	static final int tokenType149 = 149;
	static final int tokenType150 = 150;
	static final int tokenType151 = 151;
	static final int tokenType152 = 152;
	static final int tokenType153 = 153;
	static final int tokenType154 = 154;
	static final int tokenType155 = 155;
	static final int tokenType156 = 156;
	static final int tokenType157 = 157;
	static final int tokenType158 = 158;
	static final int tokenType159 = 159;
	static final int tokenType160 = 160;
	static final int tokenType161 = 161;
	static final int tokenType162 = 162;
	static final int tokenType163 = 163;
	static final int tokenType164 = 164;
	static final int tokenType165 = 165;
	static final int tokenType166 = 166;
	static final int tokenType167 = 167;
	static final int tokenType168 = 168;
	static final int tokenType169 = 169;
	static final int tokenType170 = 170;
	static final int tokenType171 = 171;
	static final int tokenType172 = 172;
	static final int tokenType173 = 173;
	static final int tokenType174 = 174;
	static final int tokenType175 = 175;
	static final int tokenType176 = 176;
	static final int tokenType177 = 177;
	static final int tokenType178 = 178;
	static final int tokenType179 = 179;
	static final int tokenType180 = 180;
	static final int tokenType181 = 181;
	static final int tokenType182 = 182;
	static final int tokenType183 = 183;
	static final int tokenType184 = 184;
}
