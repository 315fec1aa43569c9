/*
 * Assigns a fixed integer code to every token kind that the Vlog lexer and parser share, so both
 * sides compare kinds by plain int equality. The codes rise strictly from top to bottom. Keyword
 * tokens carrying the LITERAL_ prefix fill most of the range from 4 up to 447, broken by several
 * unnamed gaps. Codes from 448 to 635 run without a gap and cover character classes, whitespace
 * and comments, operators, identifier and number forms, and preprocessor or directive tokens. The
 * interface holds no state and no methods, so callers need no setup or call order.
 */
package ro.evvono.vlogdt.parser;

/**
 * Every field here is implicitly public, static and final, and each is set from a constant
 * expression. That makes each one a compile-time constant: the value is copied into any class that
 * uses it, and such classes must be recompiled after a value changes. The same property lets the
 * constants serve as switch case labels. A class can implement this interface to use the names
 * unqualified.
 */
public interface VlogLexerTokenTypes {
	/**
	 * At 1, EOF has the smallest code in the interface. No constant here is assigned 0 or 2, so
	 * neither value can be turned back into a name from this interface.
	 */
	public int EOF = 1;
	/**
	 * Code 3 sits between EOF and the first keyword. It is a separate value, so a test against it
	 * never matches a real keyword or operator token.
	 */
	public int NULL_TREE_LOOKAHEAD = 3;
	/**
	 * The keyword block starts here and climbs to LITERAL_xor = 264. It is ordered, but it is
	 * neither alphabetical nor contiguous, so code must not assume the next keyword's code is the
	 * current one plus 1.
	 */
	public int LITERAL_nexttime = 4;
	public int LITERAL_s_nexttime = 5;
	public int LITERAL_s_always = 6;
	public int LITERAL_s_eventually = 7;
	public int LITERAL_eventually = 8;
	public int LITERAL_until = 9;
	public int LITERAL_s_until = 10;
	public int LITERAL_until_with = 11;
	public int LITERAL_s_until_with = 12;
	public int LITERAL_implies = 13;
	public int LITERAL_accept_on = 14;
	public int LITERAL_reject_on = 15;
	public int LITERAL_sync_accept_on = 16;
	public int LITERAL_sync_reject_on = 17;
	public int LITERAL_strong = 18;
	public int LITERAL_weak = 19;
	public int LITERAL_checker = 20;
	public int LITERAL_endchecker = 21;
	public int LITERAL_let = 22;
	public int LITERAL_untyped = 23;
	public int LITERAL_after = 24;
	public int LITERAL_alias = 25;
	public int LITERAL_always = 26;
	public int LITERAL_always_comb = 27;
	public int LITERAL_always_ff = 28;
	public int LITERAL_always_latch = 29;
	public int LITERAL_and = 30;
	public int LITERAL_around = 31;
	public int LITERAL_assert = 32;
	public int LITERAL_assign = 33;
	public int LITERAL_assume = 34;
	public int LITERAL_automatic = 35;
	public int LITERAL_before = 36;
	public int LITERAL_begin = 37;
	public int LITERAL_bind = 38;
	public int LITERAL_bins = 39;
	public int LITERAL_binsof = 40;
	public int LITERAL_bit = 41;
	public int LITERAL_break = 42;
	public int LITERAL_buf = 43;
	/**
	 * Codes 44 and 45 are skipped. LITERAL_buf is 43 and LITERAL_byte is 46, so a loop from 43 to
	 * 46 meets two values with no name in this interface.
	 */
	public int LITERAL_byte = 46;
	public int LITERAL_case = 47;
	public int LITERAL_casex = 48;
	public int LITERAL_casez = 49;
	public int LITERAL_cell = 50;
	public int LITERAL_chandle = 51;
	public int LITERAL_class = 52;
	public int LITERAL_clocking = 53;
	public int LITERAL_cmos = 54;
	public int LITERAL_config = 55;
	public int LITERAL_const = 56;
	public int LITERAL_constraint = 57;
	public int LITERAL_context = 58;
	public int LITERAL_continue = 59;
	public int LITERAL_cover = 60;
	public int LITERAL_covergroup = 61;
	public int LITERAL_coverpoint = 62;
	public int LITERAL_cross = 63;
	public int LITERAL_deassign = 64;
	public int LITERAL_default = 65;
	public int LITERAL_defparam = 66;
	public int LITERAL_design = 67;
	public int LITERAL_disable = 68;
	public int LITERAL_dist = 69;
	public int LITERAL_do = 70;
	public int LITERAL_dominates = 71;
	public int LITERAL_dynamicparam = 72;
	public int LITERAL_edge = 73;
	public int LITERAL_else = 74;
	public int LITERAL_end = 75;
	public int LITERAL_endcase = 76;
	public int LITERAL_endclass = 77;
	public int LITERAL_endclocking = 78;
	public int LITERAL_endconfig = 79;
	public int LITERAL_endextends = 80;
	public int LITERAL_endfunction = 81;
	public int LITERAL_endgenerate = 82;
	public int LITERAL_endgroup = 83;
	public int LITERAL_endinterface = 84;
	public int LITERAL_endmodule = 85;
	public int LITERAL_endpackage = 86;
	public int LITERAL_endprimitive = 87;
	public int LITERAL_endprogram = 88;
	public int LITERAL_endproperty = 89;
	public int LITERAL_endspecify = 90;
	public int LITERAL_endsequence = 91;
	public int LITERAL_endtable = 92;
	public int LITERAL_endtask = 93;
	public int LITERAL_enum = 94;
	public int LITERAL_event = 95;
	public int LITERAL_expect = 96;
	public int LITERAL_export = 97;
	public int LITERAL_extends = 98;
	public int LITERAL_extern = 99;
	public int LITERAL_final = 100;
	public int LITERAL_first_match = 101;
	public int LITERAL_for = 102;
	public int LITERAL_force = 103;
	public int LITERAL_foreach = 104;
	public int LITERAL_forever = 105;
	public int LITERAL_fork = 106;
	public int LITERAL_forkjoin = 107;
	public int LITERAL_function = 108;
	public int LITERAL_generate = 109;
	public int LITERAL_genvar = 110;
	public int LITERAL_global = 111;
	public int LITERAL_hide = 112;
	/**
	 * The list jumps from LITERAL_hide = 112 to 115, leaving 113 and 114 with no name.
	 */
	public int LITERAL_hard = 115;
	public int LITERAL_if = 116;
	public int LITERAL_iff = 117;
	public int LITERAL_ifnone = 118;
	public int LITERAL_ignore_bins = 119;
	public int LITERAL_illegal_bins = 120;
	public int LITERAL_import = 121;
	public int LITERAL_implements = 122;
	public int LITERAL_incdir = 123;
	public int LITERAL_include = 124;
	public int LITERAL_initial = 125;
	public int LITERAL_inout = 126;
	public int LITERAL_input = 127;
	public int LITERAL_inside = 128;
	public int LITERAL_instance = 129;
	public int LITERAL_int = 130;
	public int LITERAL_integer = 131;
	public int LITERAL_interconnect = 132;
	public int LITERAL_interface = 133;
	public int LITERAL_intersect = 134;
	public int LITERAL_join = 135;
	public int LITERAL_join_any = 136;
	public int LITERAL_join_none = 137;
	public int LITERAL_large = 138;
	public int LITERAL_liblist = 139;
	public int LITERAL_library = 140;
	public int LITERAL_local = 141;
	public int LITERAL_localparam = 142;
	public int LITERAL_logic = 143;
	public int LITERAL_longint = 144;
	public int LITERAL_macromodule = 145;
	public int LITERAL_matches = 146;
	public int LITERAL_medium = 147;
	public int LITERAL_modport = 148;
	public int LITERAL_module = 149;
	public int LITERAL_nand = 150;
	public int LITERAL_negedge = 151;
	public int LITERAL_nettype = 152;
	public int LITERAL_new = 153;
	public int LITERAL_nmos = 154;
	public int LITERAL_nor = 155;
	public int LITERAL_noshowcancelled = 156;
	public int LITERAL_not = 157;
	/**
	 * Codes 158 and 159 have no name here. LITERAL_not is 157 and LITERAL_null is 160.
	 */
	public int LITERAL_null = 160;
	public int LITERAL_or = 161;
	public int LITERAL_output = 162;
	public int LITERAL_option = 163;
	public int LITERAL_package = 164;
	public int LITERAL_packed = 165;
	public int LITERAL_parameter = 166;
	public int LITERAL_partition = 167;
	public int LITERAL_pmos = 168;
	public int LITERAL_posedge = 169;
	public int LITERAL_primitive = 170;
	public int LITERAL_priority = 171;
	public int LITERAL_program = 172;
	public int LITERAL_property = 173;
	public int LITERAL_protected = 174;
	/**
	 * After LITERAL_protected = 174 the list resumes at 177, so 175 and 176 have no name here.
	 */
	public int LITERAL_pulldown = 177;
	public int LITERAL_pullup = 178;
	public int LITERAL_pulsestyle_onevent = 179;
	public int LITERAL_pulsestyle_ondetect = 180;
	public int LITERAL_pure = 181;
	public int LITERAL_rand = 182;
	public int LITERAL_randc = 183;
	public int LITERAL_randcase = 184;
	public int LITERAL_randsequence = 185;
	public int LITERAL_rcmos = 186;
	public int LITERAL_real = 187;
	public int LITERAL_realtime = 188;
	public int LITERAL_ref = 189;
	public int LITERAL_reg = 190;
	public int LITERAL_release = 191;
	public int LITERAL_repeat = 192;
	public int LITERAL_restrict = 193;
	public int LITERAL_return = 194;
	public int LITERAL_rnmos = 195;
	public int LITERAL_rpmos = 196;
	public int LITERAL_rtran = 197;
	/**
	 * Codes 198 and 199 are skipped between LITERAL_rtran = 197 and LITERAL_rules = 200.
	 */
	public int LITERAL_rules = 200;
	public int LITERAL_sample = 201;
	public int LITERAL_scalared = 202;
	public int LITERAL_sequence = 203;
	public int LITERAL_shortint = 204;
	public int LITERAL_shortreal = 205;
	public int LITERAL_showcancelled = 206;
	public int LITERAL_signed = 207;
	public int LITERAL_small = 208;
	public int LITERAL_soft = 209;
	public int LITERAL_solve = 210;
	public int LITERAL_specify = 211;
	public int LITERAL_specparam = 212;
	public int LITERAL_static = 213;
	public int LITERAL_string = 214;
	/**
	 * Codes 215 and 216 are skipped after LITERAL_string = 214. Another gap follows: LITERAL_super
	 * = 218 and LITERAL_table = 221 leave 219 and 220 with no name.
	 */
	public int LITERAL_struct = 217;
	public int LITERAL_super = 218;
	public int LITERAL_table = 221;
	public int LITERAL_tagged = 222;
	public int LITERAL_task = 223;
	public int LITERAL_this = 224;
	public int LITERAL_throughout = 225;
	public int LITERAL_time = 226;
	public int LITERAL_timeprecision = 227;
	public int LITERAL_timeunit = 228;
	public int LITERAL_tran = 229;
	/**
	 * Codes 230 and 231 are skipped after LITERAL_tran = 229. Codes 233 and 234 are also skipped
	 * before LITERAL_triand = 235.
	 */
	public int LITERAL_tri = 232;
	public int LITERAL_triand = 235;
	public int LITERAL_trior = 236;
	public int LITERAL_trireg = 237;
	public int LITERAL_type = 238;
	public int LITERAL_type_option = 239;
	public int LITERAL_typedef = 240;
	public int LITERAL_union = 241;
	public int LITERAL_unique = 242;
	/**
	 * Code 243 is the only value missing between LITERAL_unique = 242 and LITERAL_unsigned = 244.
	 */
	public int LITERAL_unsigned = 244;
	public int LITERAL_use = 245;
	public int LITERAL_uwire = 246;
	public int LITERAL_var = 247;
	public int LITERAL_vectored = 248;
	public int LITERAL_virtual = 249;
	public int LITERAL_virtuals = 250;
	public int LITERAL_void = 251;
	public int LITERAL_wait = 252;
	public int LITERAL_wait_order = 253;
	public int LITERAL_wand = 254;
	/**
	 * After LITERAL_wand = 254 the list resumes at 257, so 255 and 256 have no name.
	 */
	public int LITERAL_while = 257;
	public int LITERAL_wildcard = 258;
	public int LITERAL_wire = 259;
	public int LITERAL_with = 260;
	public int LITERAL_within = 261;
	public int LITERAL_wor = 262;
	public int LITERAL_xnor = 263;
	public int LITERAL_xor = 264;
	/**
	 * The keyword block above ends at 264. PATHPULSE resumes at 280, leaving 265 through 279
	 * unnamed in this interface.
	 */
	public int PATHPULSE = 280;
	public int CONSTANT_PRIM = 281;
	/**
	 * NUMBER and NUMBER_TIMEREF have their own codes, apart from NUMBER_FORMAT, NUMBER_BASE and
	 * NUMBER_FORMAT_DIGIT further down. A test against one of them does not match the others.
	 */
	public int NUMBER = 282;
	public int NUMBER_TIMEREF = 283;
	/**
	 * INCLUDE_STATEMENT, LITERAL_include (124), INCLUDE_SPEC (543) and INCLUDE (601) are four
	 * distinct codes, so a check for include-related tokens must name each one it wants to match.
	 */
	public int INCLUDE_STATEMENT = 284;
	/**
	 * The DVT_ prefixed constants take the seven consecutive codes from 285 to 291, placed between
	 * the number tokens and the second keyword block.
	 */
	public int DVT_UNDEFINED_MACRO = 285;
	public int DVT_INCREMENTAL_INCLUDE = 286;
	public int DVT_ENCRYPTED_CODE = 287;
	public int DVT_START_FILEDEF = 288;
	public int DVT_PRAGMA_START_CUNAME = 289;
	public int DVT_PRAGMA_END_CUNAME = 290;
	public int DVT_TRANSLATE_ON_OFF = 291;
	/**
	 * A second keyword block starts at 292 with LITERAL_endconnectmodule. It goes on to LITERAL_EX
	 * at 447, directly below the first non-keyword code, 448.
	 */
	public int LITERAL_endconnectmodule = 292;
	public int LITERAL_above = 293;
	public int LITERAL_abs = 294;
	public int LITERAL_absdelay = 295;
	public int LITERAL_absdelta = 296;
	public int LITERAL_abstol = 297;
	public int LITERAL_access = 298;
	public int LITERAL_acos = 299;
	public int LITERAL_acosh = 300;
	public int LITERAL_ac_stim = 301;
	public int LITERAL_aliasparam = 302;
	public int LITERAL_analog = 303;
	public int LITERAL_analysis = 304;
	public int LITERAL_asin = 305;
	public int LITERAL_asinh = 306;
	public int LITERAL_atan = 307;
	/**
	 * Code 308 is skipped. LITERAL_atan is 307 and LITERAL_atanh is 309.
	 */
	public int LITERAL_atanh = 309;
	public int LITERAL_branch = 310;
	public int LITERAL_ceil = 311;
	public int LITERAL_connect = 312;
	public int LITERAL_connectmodule = 313;
	public int LITERAL_connectrules = 314;
	public int LITERAL_continuous = 315;
	public int LITERAL_cos = 316;
	public int LITERAL_cosh = 317;
	public int LITERAL_ddt = 318;
	public int LITERAL_ddt_nature = 319;
	public int LITERAL_ddx = 320;
	public int LITERAL_discipline = 321;
	public int LITERAL_discrete = 322;
	public int LITERAL_domain = 323;
	public int LITERAL_driver_update = 324;
	public int LITERAL_endconnectrules = 325;
	public int LITERAL_enddiscipline = 326;
	public int LITERAL_endnature = 327;
	public int LITERAL_endparamset = 328;
	public int LITERAL_exclude = 329;
	public int LITERAL_exp = 330;
	/**
	 * LITERAL_final_step (331) and LITERAL_final (100) are separate codes, so a comparison against
	 * one never matches the other.
	 */
	public int LITERAL_final_step = 331;
	public int LITERAL_flicker_noise = 332;
	public int LITERAL_floor = 333;
	public int LITERAL_flow = 334;
	public int LITERAL_from = 335;
	public int LITERAL_ground = 336;
	public int LITERAL_hypot = 337;
	public int LITERAL_idt = 338;
	public int LITERAL_idtmod = 339;
	public int LITERAL_idt_nature = 340;
	public int LITERAL_inf = 341;
	public int LITERAL_initial_step = 342;
	public int LITERAL_laplace_nd = 343;
	public int LITERAL_laplace_np = 344;
	public int LITERAL_laplace_zd = 345;
	public int LITERAL_laplace_zp = 346;
	public int LITERAL_last_crossing = 347;
	public int LITERAL_limexp = 348;
	public int LITERAL_ln = 349;
	public int LITERAL_log = 350;
	public int LITERAL_max = 351;
	public int LITERAL_merged = 352;
	public int LITERAL_min = 353;
	public int LITERAL_nature = 354;
	public int LITERAL_net_resolution = 355;
	public int LITERAL_noise_table = 356;
	public int LITERAL_noise_table_log = 357;
	public int LITERAL_paramset = 358;
	public int LITERAL_potential = 359;
	public int LITERAL_pow = 360;
	public int LITERAL_realresolve = 361;
	public int LITERAL_resolveto = 362;
	public int LITERAL_sin = 363;
	public int LITERAL_sinh = 364;
	public int LITERAL_slew = 365;
	public int LITERAL_split = 366;
	public int LITERAL_sqrt = 367;
	public int LITERAL_tan = 368;
	public int LITERAL_tanh = 369;
	public int LITERAL_timer = 370;
	public int LITERAL_transition = 371;
	public int LITERAL_units = 372;
	public int LITERAL_white_noise = 373;
	public int LITERAL_wreal = 374;
	public int LITERAL_zi_nd = 375;
	public int LITERAL_zi_np = 376;
	public int LITERAL_zi_zd = 377;
	public int LITERAL_zi_zp = 378;
	/**
	 * The run from LITERAL_vunit at 379 to LITERAL_clock at 393 has no gaps. After it the codes
	 * start to skip values: 396 is unused between 395 and 397.
	 */
	public int LITERAL_vunit = 379;
	public int LITERAL_vprop = 380;
	public int LITERAL_vmode = 381;
	public int LITERAL_vpkg = 382;
	public int LITERAL_inherit = 383;
	public int LITERAL_nontransitive = 384;
	public int LITERAL_override = 385;
	public int LITERAL_report = 386;
	public int LITERAL_hdltype = 387;
	public int LITERAL_boolean = 388;
	public int LITERAL_bitvector = 389;
	public int LITERAL_numeric = 390;
	public int LITERAL_mutable = 391;
	public int LITERAL_free = 392;
	public int LITERAL_clock = 393;
	public int LITERAL_assume_guarantee = 394;
	public int LITERAL_restrict_guarantee = 395;
	/**
	 * Code 402 is unused before LITERAL_never. From LITERAL_until_ (407) through LITERAL_prev
	 * (422) the codes mostly step by 2, for example next 410, next_a 412, next_e 414, so the odd
	 * values between them have no name.
	 */
	public int LITERAL_fairness = 397;
	public int LITERAL_forall = 398;
	public int LITERAL_abort = 399;
	public int LITERAL_async_abort = 400;
	public int LITERAL_sync_abort = 401;
	public int LITERAL_never = 403;
	/**
	 * The trailing underscore marks a separate token. LITERAL_before_ is 404, while LITERAL_before
	 * is 36, and LITERAL_until_ is 407, while LITERAL_until is 9.
	 */
	public int LITERAL_before_ = 404;
	public int LITERAL_until_ = 407;
	public int LITERAL_next = 410;
	public int LITERAL_next_a = 412;
	public int LITERAL_next_e = 414;
	public int LITERAL_next_event = 416;
	public int LITERAL_next_event_a = 418;
	public int LITERAL_next_event_e = 420;
	public int LITERAL_prev = 422;
	public int LITERAL_stable = 423;
	public int LITERAL_rose = 424;
	public int LITERAL_fell = 425;
	public int LITERAL_ended = 426;
	public int LITERAL_isunknown = 427;
	public int LITERAL_countones = 428;
	public int LITERAL_onehot = 429;
	/**
	 * Code 430 is skipped. LITERAL_onehot is 429 and LITERAL_nondet is 431.
	 */
	public int LITERAL_nondet = 431;
	public int LITERAL_nondet_vector = 432;
	public int LITERAL_in = 433;
	/**
	 * Code 435 is skipped between LITERAL_X = 434 and LITERAL_F = 436. From LITERAL_F the codes
	 * run without gaps to LITERAL_EX = 447.
	 */
	public int LITERAL_X = 434;
	public int LITERAL_F = 436;
	public int LITERAL_G = 437;
	public int LITERAL_U = 438;
	public int LITERAL_W = 439;
	public int LITERAL_A = 440;
	public int LITERAL_AF = 441;
	public int LITERAL_AG = 442;
	public int LITERAL_AX = 443;
	public int LITERAL_E = 444;
	public int LITERAL_EF = 445;
	public int LITERAL_EG = 446;
	public int LITERAL_EX = 447;
	/**
	 * From here to the end the codes run from 448 to 635 with no gaps. There are 188 constants,
	 * one per value, so any value in that range maps to exactly one name.
	 */
	public int INVALID_CHARS = 448;
	public int KEYWORD = 449;
	public int INVALID_CHAR = 450;
	public int VALID_CHAR = 451;
	/**
	 * WS, WS_NEWLINE, SVX_WS, SL_COMMENT, SVX_COMMENT, DEFINE_ML_COMMENT and ML_COMMENT are all
	 * separate codes. Code that skips whitespace or comments must list each kind it means to skip.
	 */
	public int WS = 452;
	public int SL_COMMENT = 453;
	public int WS_NEWLINE = 454;
	public int SVX_COMMENT = 455;
	public int SVX_WS = 456;
	public int DEFINE_ML_COMMENT = 457;
	public int ML_COMMENT = 458;
	/**
	 * The operator and punctuation tokens take the block from COMMA at 459 to POUND_EQ_POUND at
	 * 541.
	 */
	public int COMMA = 459;
	public int SEMI = 460;
	public int COLON = 461;
	public int STAR = 462;
	public int DIV = 463;
	public int MOD = 464;
	public int PLUS = 465;
	public int PLUS_PLUS = 466;
	public int MINUS = 467;
	public int MINUS_MINUS = 468;
	/**
	 * SL is 470 and SL_COMMENT is 453. The shared prefix does not make them related codes, and
	 * SL_EQUAL (517) is a third value again.
	 */
	public int SR = 469;
	public int SL = 470;
	public int BAND = 471;
	public int BNAND = 472;
	public int BOR = 473;
	public int BNOR = 474;
	public int BXOR = 475;
	public int BXNOR = 476;
	/**
	 * BXNOR and BXNOR_1 are two different codes, 476 and 477. A check against BXNOR alone does not
	 * match a token typed BXNOR_1.
	 */
	public int BXNOR_1 = 477;
	public int BNOT = 478;
	public int LNOT = 479;
	public int LAND = 480;
	public int LOR = 481;
	public int EQUAL = 482;
	public int NOT_EQUAL = 483;
	public int EQUAL_EQUAL = 484;
	public int NOT_EQUAL_EQUAL = 485;
	public int LT = 486;
	public int GT = 487;
	public int LE = 488;
	public int GE = 489;
	public int LPAREN = 490;
	public int RPAREN = 491;
	public int LBRACK = 492;
	public int RBRACK = 493;
	public int LCURLY = 494;
	public int RCURLY = 495;
	public int AT = 496;
	public int AT_AT = 497;
	public int EQ = 498;
	public int QUESTION = 499;
	public int POUND = 500;
	public int DOT = 501;
	/**
	 * Each wildcard equality name and its suffixed variant hold adjacent but distinct codes, 502
	 * and 503 for WILD_EQUAL, and 504 and 505 for WILD_NOT_EQUAL.
	 */
	public int WILD_EQUAL = 502;
	public int WILD_EQUAL_VCS = 503;
	public int WILD_NOT_EQUAL = 504;
	public int WILD_NOT_EQUAL_VCS = 505;
	public int DOUBLE_STAR = 506;
	public int SSR = 507;
	public int SSL = 508;
	public int PLUS_EQUAL = 509;
	public int MINUS_EQUAL = 510;
	public int STAR_EQUAL = 511;
	public int DIV_EQUAL = 512;
	public int MOD_EQUAL = 513;
	public int AND_EQUAL = 514;
	public int OR_EQUAL = 515;
	public int XOR_EQUAL = 516;
	public int SL_EQUAL = 517;
	public int SR_EQUAL = 518;
	public int SLL_EQUAL = 519;
	public int SRR_EQUAL = 520;
	public int COLON_COLON = 521;
	public int PLUS_COLON = 522;
	public int DASH_COLON = 523;
	public int COLON_EQ = 524;
	public int COLON_DIV = 525;
	public int POUND_POUND = 526;
	public int OR_DASH_GT = 527;
	public int OR_EQUAL_GT = 528;
	public int DOT_STAR = 529;
	public int LPAREN_STAR = 530;
	public int IMPLY = 531;
	public int STAR_GT = 532;
	public int DOLLAR = 533;
	public int DASH_GT = 534;
	public int EQUIV = 535;
	public int DASH_GT_GT = 536;
	public int AND_AND_AND = 537;
	public int TICK = 538;
	public int STAR_COLON_COLON_STAR = 539;
	public int POUND_DASH_POUND = 540;
	public int POUND_EQ_POUND = 541;
	/**
	 * The identifier forms take the codes from ID at 542 to ESCAPED_ID at 553. Between them sit
	 * the spec, comment, path and internal-identifier kinds, each with its own value.
	 */
	public int ID = 542;
	public int INCLUDE_SPEC = 543;
	public int LIBRARY_SPEC = 544;
	public int INCDIR_SPEC = 545;
	public int COMMENT_WSI = 546;
	public int COMMENT_WS = 547;
	public int PATH = 548;
	public int INTERNAL_ID_2 = 549;
	public int INTERNAL_ID_1 = 550;
	public int SYSTEM_ID = 551;
	public int INTERNAL_SYSTEM_ID = 552;
	public int ESCAPED_ID = 553;
	public int WS_OR_COMMENT = 554;
	public int NUMBER_FORMAT = 555;
	public int FILE_NAME = 556;
	public int STRING = 557;
	public int NEWLINE = 558;
	public int STRING_NEWLINE = 559;
	public int NUMBER_BASE = 560;
	public int AMS_UNIT_REF = 561;
	public int TIME_UNIT_REF = 562;
	public int DECIMAL_DIGIT = 563;
	public int NUMBER_FORMAT_DIGIT = 564;
	/**
	 * The directive-related tokens start at PREPROCESSOR = 565 and run to the last constant. The
	 * DEFINE_ prefixed entries are interleaved with the macro-parameter and nesting kinds rather
	 * than kept as one run.
	 */
	public int PREPROCESSOR = 565;
	public int DEFINE_WS_OPT = 566;
	public int DEFINE_WS = 567;
	public int DEFINE_MACRO_PARAM = 568;
	public int DEFAULT_VALUE = 569;
	public int NESTED_DEFAULT_TEXT = 570;
	public int NO_NESTED_DEFAULT_TEXT = 571;
	public int NO_NESTED_DEFAULT_NO_COMMA_TEXT = 572;
	public int DEFINE_ID = 573;
	public int DEFINE_WS_OR_COMMENT = 574;
	public int DEFINE_WS_NL_OR_COMMENT = 575;
	public int DEFINE_DEFINITION = 576;
	public int DEFINE_REPLACE = 577;
	public int DEFINE_WS_NL_OR_COMMENT_OPT = 578;
	public int UNDEFINED_MACRO_POSSIBLE_PARAMS = 579;
	public int DEFINE_REPLACE_PARAMS = 580;
	public int NESTED = 581;
	public int NESTED_TAIL = 582;
	public int NO_NESTED = 583;
	public int DEFINE_SL_COMMENT = 584;
	public int ENDIF_SL_COMMENT = 585;
	public int DEFINE_MACRO_TEXT = 586;
	public int DEFINE_ESCAPED_ID = 587;
	public int REPLACE_MACRO_STRING = 588;
	public int DEFINE_MACRO_STRING = 589;
	public int DEFINE_MACRO_STRING_ESC = 590;
	public int DEFINE_MACRO_ESC = 591;
	/**
	 * The conditional-compilation kinds UNDEF, IFDEF, IFNDEF, ELSE_DEF, ELSIF_DEF and ENDIF_DEF
	 * hold the consecutive codes 592 to 597.
	 */
	public int UNDEF = 592;
	public int IFDEF = 593;
	public int IFNDEF = 594;
	public int ELSE_DEF = 595;
	public int ELSIF_DEF = 596;
	public int ENDIF_DEF = 597;
	public int LINE_DEF = 598;
	public int LINE_NUMBER = 599;
	public int DEFAULT_NETTYPE = 600;
	public int INCLUDE = 601;
	public int TIMESCALE = 602;
	public int TIME_REF = 603;
	public int DEFINE_WS_OR_COMMENT_OPT = 604;
	public int RESETALL = 605;
	public int UNDEFINEALL = 606;
	public int UNCONNECTED_DRIVE = 607;
	public int BEGIN_KEYWORDS = 608;
	public int END_KEYWORDS = 609;
	public int PRAGMA = 610;
	public int PRAGMA_EXPRESSION_LIST = 611;
	public int PRAGMA_EXPRESSION = 612;
	public int PRAGMA_VALUE = 613;
	public int PRAGMA_KEYWORD_OR_ID = 614;
	public int PRAGMA_KEYWORD = 615;
	public int PROTECT = 616;
	public int PROTECTED = 617;
	public int PROTECTED_IP = 618;
	public int ENDPROTECT = 619;
	public int ENDPROTECTED = 620;
	public int ENDPROTECTED_IP = 621;
	public int DEFAULT_DECAY_TIME = 622;
	public int DEFAULT_TRIREG_STRENGTH = 623;
	public int USELIB = 624;
	public int USELIB_BODY = 625;
	/**
	 * The C_ prefixed group holds the consecutive codes 626 to 633. Its values are distinct from
	 * the similarly named IFDEF, IFNDEF, ELSE_DEF and ENDIF_DEF above, so C_IFDEF (630) never
	 * equals IFDEF (593).
	 */
	public int C_DEFINE_DEFINITION = 626;
	public int C_IF_DEF = 627;
	public int C_ELIF_DEF = 628;
	public int C_EXPRESSION = 629;
	public int C_IFDEF = 630;
	public int C_IFNDEF = 631;
	public int C_ELSE_DEF = 632;
	public int C_ENDIF_DEF = 633;
	/**
	 * At 635, NOWORKLIB is the largest code in the interface. An array indexed directly by token
	 * code therefore needs a length of at least 636 to cover every constant here.
	 */
	public int WORKLIB = 634;
	public int NOWORKLIB = 635;
}
