/*
 * Declares integer token-type codes as interface constants, so any class implementing the
 * interface can use the names unqualified. Each constant's value equals the number in its name,
 * and no two constants share a value, so they can serve as switch labels.
 */
package ro.evvono.edt.base.r2lparser;

public interface R2LParserTokenTypes
{
	/**
	 * The declared values are 1, 3, 100 to 108 and 110 to 192. Values 2, 4 to 99 and 109 are
	 * absent, so the codes do not form a dense range for array indexing.
	 */
	int TOKEN_1 = 1;
	int TOKEN_3 = 3;
	int TOKEN_100 = 100;
	int TOKEN_101 = 101;
	int TOKEN_102 = 102;
	int TOKEN_103 = 103;
	int TOKEN_104 = 104;
	int TOKEN_105 = 105;
	int TOKEN_106 = 106;
	int TOKEN_107 = 107;
	int TOKEN_108 = 108;
	int TOKEN_110 = 110;
	int TOKEN_111 = 111;
	int TOKEN_112 = 112;
	int TOKEN_113 = 113;
	int TOKEN_114 = 114;
	int TOKEN_115 = 115;
	int TOKEN_116 = 116;
	int TOKEN_117 = 117;
	int TOKEN_118 = 118;
	int TOKEN_119 = 119;
	int TOKEN_120 = 120;
	int TOKEN_121 = 121;
	int TOKEN_122 = 122;
	int TOKEN_123 = 123;
	int TOKEN_124 = 124;
	int TOKEN_125 = 125;
	int TOKEN_126 = 126;
	int TOKEN_127 = 127;
	int TOKEN_128 = 128;
	int TOKEN_129 = 129;
	int TOKEN_130 = 130;
	int TOKEN_131 = 131;
	int TOKEN_132 = 132;
	int TOKEN_133 = 133;
	int TOKEN_134 = 134;
	int TOKEN_135 = 135;
	int TOKEN_136 = 136;
	int TOKEN_137 = 137;
	int TOKEN_138 = 138;
	int TOKEN_139 = 139;
	int TOKEN_140 = 140;
	int TOKEN_141 = 141;
	int TOKEN_142 = 142;
	int TOKEN_143 = 143;
	int TOKEN_144 = 144;
	int TOKEN_145 = 145;
	int TOKEN_146 = 146;
	int TOKEN_147 = 147;
	int TOKEN_148 = 148;
	int TOKEN_149 = 149;
	int TOKEN_150 = 150;
	int TOKEN_151 = 151;
	int TOKEN_152 = 152;
	int TOKEN_153 = 153;
	int TOKEN_154 = 154;
	int TOKEN_155 = 155;
	int TOKEN_156 = 156;
	int TOKEN_157 = 157;
	int TOKEN_158 = 158;
	int TOKEN_159 = 159;
	int TOKEN_160 = 160;
	int TOKEN_161 = 161;
	int TOKEN_162 = 162;
	int TOKEN_163 = 163;
	int TOKEN_164 = 164;
	int TOKEN_165 = 165;
	int TOKEN_166 = 166;
	int TOKEN_167 = 167;
	int TOKEN_168 = 168;
	int TOKEN_169 = 169;
	int TOKEN_170 = 170;
	int TOKEN_171 = 171;
	int TOKEN_172 = 172;
	int TOKEN_173 = 173;
	int TOKEN_174 = 174;
	int TOKEN_175 = 175;
	int TOKEN_176 = 176;
	int TOKEN_177 = 177;
	int TOKEN_178 = 178;
	int TOKEN_179 = 179;
	int TOKEN_180 = 180;
	int TOKEN_181 = 181;
	int TOKEN_182 = 182;
	int TOKEN_183 = 183;
	int TOKEN_184 = 184;
	int TOKEN_185 = 185;
	int TOKEN_186 = 186;
	int TOKEN_187 = 187;
	int TOKEN_188 = 188;
	int TOKEN_189 = 189;
	int TOKEN_190 = 190;
	int TOKEN_191 = 191;
	/**
	 * 192 is the highest code declared, so an array indexed by every code here needs 193 slots.
	 */
	int TOKEN_192 = 192;
}
