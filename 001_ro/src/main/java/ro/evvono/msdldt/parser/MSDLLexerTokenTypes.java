package ro.evvono.msdldt.parser;

/**
 * Token type constants shared with the parser; each value must equal the one in
 * MSDLParserTokenTypes.
 */
public interface MSDLLexerTokenTypes {
  /**
   * Type 1 is what MSDLLexerStack returns once its lexer is detached, marking end of stream.
   */
  int TOKEN_1 = 1;
  /**
   * There is no type 2.
   */
  int TOKEN_3 = 3;
  int TOKEN_4 = 4;
  int TOKEN_5 = 5;
  int TOKEN_6 = 6;
  int TOKEN_7 = 7;
  int TOKEN_8 = 8;
  int TOKEN_9 = 9;
  int TOKEN_10 = 10;
  int TOKEN_11 = 11;
  int TOKEN_12 = 12;
  int TOKEN_13 = 13;
  int TOKEN_14 = 14;
  int TOKEN_15 = 15;
  int TOKEN_16 = 16;
  int TOKEN_17 = 17;
  int TOKEN_18 = 18;
  int TOKEN_19 = 19;
  int TOKEN_20 = 20;
  int TOKEN_21 = 21;
  int TOKEN_22 = 22;
  int TOKEN_23 = 23;
  int TOKEN_24 = 24;
  int TOKEN_25 = 25;
  int TOKEN_26 = 26;
  int TOKEN_27 = 27;
  int TOKEN_28 = 28;
  int TOKEN_29 = 29;
  int TOKEN_30 = 30;
  int TOKEN_31 = 31;
  int TOKEN_32 = 32;
  int TOKEN_33 = 33;
  int TOKEN_34 = 34;
  int TOKEN_35 = 35;
  int TOKEN_36 = 36;
  int TOKEN_37 = 37;
  int TOKEN_38 = 38;
  int TOKEN_39 = 39;
  int TOKEN_40 = 40;
  int TOKEN_41 = 41;
  int TOKEN_42 = 42;
  int TOKEN_43 = 43;
  int TOKEN_44 = 44;
  int TOKEN_45 = 45;
  int TOKEN_46 = 46;
  int TOKEN_47 = 47;
  int TOKEN_48 = 48;
  int TOKEN_49 = 49;
  int TOKEN_50 = 50;
  int TOKEN_51 = 51;
  int TOKEN_52 = 52;
  int TOKEN_53 = 53;
  int TOKEN_54 = 54;
  int TOKEN_55 = 55;
  int TOKEN_56 = 56;
  int TOKEN_57 = 57;
  int TOKEN_58 = 58;
  int TOKEN_59 = 59;
  int TOKEN_60 = 60;
  int TOKEN_61 = 61;
  int TOKEN_62 = 62;
  int TOKEN_63 = 63;
  int TOKEN_64 = 64;
  int TOKEN_65 = 65;
  int TOKEN_66 = 66;
  int TOKEN_67 = 67;
  /**
   * There are no types 68 and 69; do not renumber, since the values must stay in step with the
   * parser.
   */
  int TOKEN_70 = 70;
  int TOKEN_71 = 71;
  int TOKEN_72 = 72;
  int TOKEN_73 = 73;
  int TOKEN_74 = 74;
  int TOKEN_75 = 75;
  int TOKEN_76 = 76;
  int TOKEN_77 = 77;
  int TOKEN_78 = 78;
  int TOKEN_79 = 79;
  int TOKEN_80 = 80;
  int TOKEN_81 = 81;
  int TOKEN_82 = 82;
  int TOKEN_83 = 83;
  int TOKEN_84 = 84;
  int TOKEN_85 = 85;
  int TOKEN_86 = 86;
  int TOKEN_87 = 87;
  int TOKEN_88 = 88;
  int TOKEN_89 = 89;
  int TOKEN_90 = 90;
  int TOKEN_91 = 91;
  int TOKEN_92 = 92;
  int TOKEN_93 = 93;
  int TOKEN_94 = 94;
  int TOKEN_95 = 95;
  int TOKEN_96 = 96;
  int TOKEN_97 = 97;
  int TOKEN_98 = 98;
  int TOKEN_99 = 99;
  int TOKEN_100 = 100;
  int TOKEN_101 = 101;
  int TOKEN_102 = 102;
  int TOKEN_103 = 103;
  int TOKEN_104 = 104;
  int TOKEN_105 = 105;
  int TOKEN_106 = 106;
  int TOKEN_107 = 107;
  int TOKEN_108 = 108;
  int TOKEN_109 = 109;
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
}
