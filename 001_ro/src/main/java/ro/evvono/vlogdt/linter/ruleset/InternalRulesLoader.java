/*
 * Builds a map from check IDs to the fully qualified class names of check classes, then creates
 * check instances by reflection when asked. The constructor reads the ID from each listed class's
 * CheckID annotation and pairs it with that class's canonical name in one HashMap, and nothing
 * writes the map after that. createCheck takes an ID, loads the named class and calls its
 * two-argument constructor with the caller's project and category. It returns null when the ID is
 * unknown or creation fails with an Exception. getCheckIds exposes the registered IDs, so callers
 * can list what createCheck is able to build.
 */
package ro.evvono.vlogdt.linter.ruleset;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.guidelines.CheckUVMIEEEAPIGenerator;
import ro.evvono.vlogdt.linter.guidelines.Check_10_1;
import ro.evvono.vlogdt.linter.guidelines.Check_10_2;
import ro.evvono.vlogdt.linter.guidelines.Check_10_3;
import ro.evvono.vlogdt.linter.guidelines.Check_2_1_1;
import ro.evvono.vlogdt.linter.guidelines.Check_2_1_10;
import ro.evvono.vlogdt.linter.guidelines.Check_2_1_15;
import ro.evvono.vlogdt.linter.guidelines.Check_2_1_15_1;
import ro.evvono.vlogdt.linter.guidelines.Check_2_1_16;
import ro.evvono.vlogdt.linter.guidelines.Check_2_1_17;
import ro.evvono.vlogdt.linter.guidelines.Check_2_1_18;
import ro.evvono.vlogdt.linter.guidelines.Check_2_1_1_1;
import ro.evvono.vlogdt.linter.guidelines.Check_2_1_1_1_0;
import ro.evvono.vlogdt.linter.guidelines.Check_2_1_1_2;
import ro.evvono.vlogdt.linter.guidelines.Check_2_1_1_2_0;
import ro.evvono.vlogdt.linter.guidelines.Check_2_1_1_2_1;
import ro.evvono.vlogdt.linter.guidelines.Check_2_1_1_3;
import ro.evvono.vlogdt.linter.guidelines.Check_2_1_1_4;
import ro.evvono.vlogdt.linter.guidelines.Check_2_1_1_5;
import ro.evvono.vlogdt.linter.guidelines.Check_2_1_1_6;
import ro.evvono.vlogdt.linter.guidelines.Check_2_1_4_1;
import ro.evvono.vlogdt.linter.guidelines.Check_2_1_4_2_6;
import ro.evvono.vlogdt.linter.guidelines.Check_2_1_4_2_7;
import ro.evvono.vlogdt.linter.guidelines.Check_2_1_4_2_8;
import ro.evvono.vlogdt.linter.guidelines.Check_2_1_4_3;
import ro.evvono.vlogdt.linter.guidelines.Check_2_1_4_4_1;
import ro.evvono.vlogdt.linter.guidelines.Check_2_1_6;
import ro.evvono.vlogdt.linter.guidelines.Check_2_1_8;
import ro.evvono.vlogdt.linter.guidelines.Check_2_1_9;
import ro.evvono.vlogdt.linter.guidelines.Check_2_2_1;
import ro.evvono.vlogdt.linter.guidelines.Check_2_2_10;
import ro.evvono.vlogdt.linter.guidelines.Check_2_2_11;
import ro.evvono.vlogdt.linter.guidelines.Check_2_2_2;
import ro.evvono.vlogdt.linter.guidelines.Check_2_2_3;
import ro.evvono.vlogdt.linter.guidelines.Check_2_2_3_1;
import ro.evvono.vlogdt.linter.guidelines.Check_2_3_1;
import ro.evvono.vlogdt.linter.guidelines.Check_2_3_2;
import ro.evvono.vlogdt.linter.guidelines.Check_2_3_8;
import ro.evvono.vlogdt.linter.guidelines.Check_2_3_8_1;
import ro.evvono.vlogdt.linter.guidelines.Check_2_3_9;
import ro.evvono.vlogdt.linter.guidelines.Check_2_4_1;
import ro.evvono.vlogdt.linter.guidelines.Check_2_4_2;
import ro.evvono.vlogdt.linter.guidelines.Check_2_4_4;
import ro.evvono.vlogdt.linter.guidelines.Check_2_5_2;
import ro.evvono.vlogdt.linter.guidelines.Check_2_6_1;
import ro.evvono.vlogdt.linter.guidelines.Check_2_6_2;
import ro.evvono.vlogdt.linter.guidelines.Check_2_6_3;
import ro.evvono.vlogdt.linter.guidelines.Check_2_6_5;
import ro.evvono.vlogdt.linter.guidelines.Check_2_7_1;
import ro.evvono.vlogdt.linter.guidelines.Check_2_7_2;
import ro.evvono.vlogdt.linter.guidelines.Check_2_7_3;
import ro.evvono.vlogdt.linter.guidelines.Check_2_8_1;
import ro.evvono.vlogdt.linter.guidelines.Check_2_8_2;
import ro.evvono.vlogdt.linter.guidelines.Check_2_8_3;
import ro.evvono.vlogdt.linter.guidelines.Check_2_8_5;
import ro.evvono.vlogdt.linter.guidelines.Check_2_8_6;
import ro.evvono.vlogdt.linter.guidelines.Check_2_8_9;
import ro.evvono.vlogdt.linter.guidelines.Check_2_9_1_1;
import ro.evvono.vlogdt.linter.guidelines.Check_2_9_1_2;
import ro.evvono.vlogdt.linter.guidelines.Check_2_9_1_5_1;
import ro.evvono.vlogdt.linter.guidelines.Check_2_9_2_1;
import ro.evvono.vlogdt.linter.guidelines.Check_2_9_2_2;
import ro.evvono.vlogdt.linter.guidelines.Check_2_9_2_7;
import ro.evvono.vlogdt.linter.guidelines.Check_2_9_2_8;
import ro.evvono.vlogdt.linter.guidelines.Check_3_1_1;
import ro.evvono.vlogdt.linter.guidelines.Check_3_1_10;
import ro.evvono.vlogdt.linter.guidelines.Check_3_1_2;
import ro.evvono.vlogdt.linter.guidelines.Check_3_1_3;
import ro.evvono.vlogdt.linter.guidelines.Check_3_1_4_1;
import ro.evvono.vlogdt.linter.guidelines.Check_3_1_4_2;
import ro.evvono.vlogdt.linter.guidelines.Check_3_1_4_2_2;
import ro.evvono.vlogdt.linter.guidelines.Check_3_1_4_3;
import ro.evvono.vlogdt.linter.guidelines.Check_3_1_4_3_2;
import ro.evvono.vlogdt.linter.guidelines.Check_3_1_4_4;
import ro.evvono.vlogdt.linter.guidelines.Check_3_1_4_4_2;
import ro.evvono.vlogdt.linter.guidelines.Check_3_1_4_7;
import ro.evvono.vlogdt.linter.guidelines.Check_3_1_4_8;
import ro.evvono.vlogdt.linter.guidelines.Check_3_1_9_1;
import ro.evvono.vlogdt.linter.guidelines.Check_3_1_9_2;
import ro.evvono.vlogdt.linter.guidelines.Check_3_2_1;
import ro.evvono.vlogdt.linter.guidelines.Check_3_2_1_1;
import ro.evvono.vlogdt.linter.guidelines.Check_3_2_2;
import ro.evvono.vlogdt.linter.guidelines.Check_3_2_2_1;
import ro.evvono.vlogdt.linter.guidelines.Check_3_2_3;
import ro.evvono.vlogdt.linter.guidelines.Check_3_2_3_1;
import ro.evvono.vlogdt.linter.guidelines.Check_3_3_1;
import ro.evvono.vlogdt.linter.guidelines.Check_3_3_11;
import ro.evvono.vlogdt.linter.guidelines.Check_3_3_11_1;
import ro.evvono.vlogdt.linter.guidelines.Check_3_3_2;
import ro.evvono.vlogdt.linter.guidelines.Check_3_3_3;
import ro.evvono.vlogdt.linter.guidelines.Check_3_3_4_2;
import ro.evvono.vlogdt.linter.guidelines.Check_3_3_4_2_2;
import ro.evvono.vlogdt.linter.guidelines.Check_3_3_7;
import ro.evvono.vlogdt.linter.guidelines.Check_3_4_2;
import ro.evvono.vlogdt.linter.guidelines.Check_3_4_3;
import ro.evvono.vlogdt.linter.guidelines.Check_3_5;
import ro.evvono.vlogdt.linter.guidelines.Check_3_6;
import ro.evvono.vlogdt.linter.guidelines.Check_3_7;
import ro.evvono.vlogdt.linter.guidelines.Check_3_8;
import ro.evvono.vlogdt.linter.guidelines.Check_3_9;
import ro.evvono.vlogdt.linter.guidelines.Check_4_20;
import ro.evvono.vlogdt.linter.guidelines.Check_4_21;
import ro.evvono.vlogdt.linter.guidelines.Check_4_21_1;
import ro.evvono.vlogdt.linter.guidelines.Check_4_21_2;
import ro.evvono.vlogdt.linter.guidelines.Check_4_22;
import ro.evvono.vlogdt.linter.guidelines.Check_4_23;
import ro.evvono.vlogdt.linter.guidelines.Check_4_24;
import ro.evvono.vlogdt.linter.guidelines.Check_4_25;
import ro.evvono.vlogdt.linter.guidelines.Check_4_26;
import ro.evvono.vlogdt.linter.guidelines.Check_4_27;
import ro.evvono.vlogdt.linter.guidelines.Check_4_28;
import ro.evvono.vlogdt.linter.guidelines.Check_4_29;
import ro.evvono.vlogdt.linter.guidelines.Check_5_1_1;
import ro.evvono.vlogdt.linter.guidelines.Check_5_1_2;
import ro.evvono.vlogdt.linter.guidelines.Check_5_1_2_3;
import ro.evvono.vlogdt.linter.guidelines.Check_5_1_3_6;
import ro.evvono.vlogdt.linter.guidelines.Check_5_1_3_7;
import ro.evvono.vlogdt.linter.guidelines.Check_5_1_3_8;
import ro.evvono.vlogdt.linter.guidelines.Check_5_1_3_9;
import ro.evvono.vlogdt.linter.guidelines.Check_5_1_4;
import ro.evvono.vlogdt.linter.guidelines.Check_5_1_5;
import ro.evvono.vlogdt.linter.guidelines.Check_5_1_6;
import ro.evvono.vlogdt.linter.guidelines.Check_5_2_1_1;
import ro.evvono.vlogdt.linter.guidelines.Check_5_2_1_2;
import ro.evvono.vlogdt.linter.guidelines.Check_5_3_1;
import ro.evvono.vlogdt.linter.guidelines.Check_5_3_2;
import ro.evvono.vlogdt.linter.guidelines.Check_5_3_3;
import ro.evvono.vlogdt.linter.guidelines.Check_5_3_4;
import ro.evvono.vlogdt.linter.guidelines.Check_5_3_5;
import ro.evvono.vlogdt.linter.guidelines.Check_5_4_1;
import ro.evvono.vlogdt.linter.guidelines.Check_5_4_2;
import ro.evvono.vlogdt.linter.guidelines.Check_5_4_4;
import ro.evvono.vlogdt.linter.guidelines.Check_5_4_5;
import ro.evvono.vlogdt.linter.guidelines.Check_5_7_2_1_1;
import ro.evvono.vlogdt.linter.guidelines.Check_5_7_2_1_2;
import ro.evvono.vlogdt.linter.guidelines.Check_5_7_2_2_1;
import ro.evvono.vlogdt.linter.guidelines.Check_5_7_2_2_2;
import ro.evvono.vlogdt.linter.guidelines.Check_7_1;
import ro.evvono.vlogdt.linter.guidelines.Check_7_2;
import ro.evvono.vlogdt.linter.guidelines.Check_7_3;
import ro.evvono.vlogdt.linter.guidelines.Check_7_3_4;
import ro.evvono.vlogdt.linter.guidelines.Check_7_4;
import ro.evvono.vlogdt.linter.guidelines.Check_7_5;
import ro.evvono.vlogdt.linter.guidelines.Check_7_6;
import ro.evvono.vlogdt.linter.guidelines.Check_7_7;
import ro.evvono.vlogdt.linter.guidelines.Check_9_2_8;
import ro.evvono.vlogdt.linter.guidelines.Check_9_2_9;
import ro.evvono.vlogdt.linter.guidelines.Check_OVM_4_14;
import ro.evvono.vlogdt.linter.guidelines.Check_OVM_6_2;
import ro.evvono.vlogdt.linter.guidelines.Check_R_1000;
import ro.evvono.vlogdt.linter.guidelines.Check_UVM_4_14;
import ro.evvono.vlogdt.linter.guidelines.Check_UVM_6_2;
import ro.evvono.vlogdt.linter.rules.Check_R_1002;
import ro.evvono.vlogdt.linter.rules.Check_R_1003;
import ro.evvono.vlogdt.linter.rules.Check_R_1004;
import ro.evvono.vlogdt.linter.rules.Check_R_1005;
import ro.evvono.vlogdt.linter.rules.Check_R_1006;
import ro.evvono.vlogdt.linter.rules.Check_R_1007;
import ro.evvono.vlogdt.linter.rules.Check_R_1008;
import ro.evvono.vlogdt.linter.rules.Check_R_1009;
import ro.evvono.vlogdt.linter.rules.Check_R_1010;
import ro.evvono.vlogdt.linter.rules.Check_R_1011;
import ro.evvono.vlogdt.linter.rules.Check_R_1012;
import ro.evvono.vlogdt.linter.rules.Check_R_1013;
import ro.evvono.vlogdt.linter.rules.Check_R_1014;
import ro.evvono.vlogdt.linter.rules.Check_R_1015;
import ro.evvono.vlogdt.linter.rules.Check_R_1016;
import ro.evvono.vlogdt.linter.rules.Check_R_1017;
import ro.evvono.vlogdt.linter.rules.Check_R_1018;
import ro.evvono.vlogdt.linter.rules.Check_R_1019;
import ro.evvono.vlogdt.linter.rules.Check_R_1020;
import ro.evvono.vlogdt.linter.rules.Check_R_1021;
import ro.evvono.vlogdt.linter.rules.Check_R_1022;
import ro.evvono.vlogdt.linter.rules.Check_R_1023;
import ro.evvono.vlogdt.linter.rules.Check_R_1024;
import ro.evvono.vlogdt.linter.rules.Check_R_1025;
import ro.evvono.vlogdt.linter.rules.Check_R_1026;
import ro.evvono.vlogdt.linter.rules.Check_R_1027;
import ro.evvono.vlogdt.linter.rules.Check_R_1028;
import ro.evvono.vlogdt.linter.rules.Check_R_1029;
import ro.evvono.vlogdt.linter.rules.Check_R_1030;
import ro.evvono.vlogdt.linter.rules.Check_R_1031;
import ro.evvono.vlogdt.linter.rules.Check_R_1032;
import ro.evvono.vlogdt.linter.rules.Check_R_1033;
import ro.evvono.vlogdt.linter.rules.Check_R_1034;
import ro.evvono.vlogdt.linter.rules.Check_R_1035;
import ro.evvono.vlogdt.linter.rules.Check_R_1036;
import ro.evvono.vlogdt.linter.rules.Check_R_1037;
import ro.evvono.vlogdt.linter.rules.Check_R_1038;
import ro.evvono.vlogdt.linter.rules.Check_R_1039;
import ro.evvono.vlogdt.linter.rules.Check_R_1040;
import ro.evvono.vlogdt.linter.rules.Check_R_1041;
import ro.evvono.vlogdt.linter.rules.Check_R_1042;
import ro.evvono.vlogdt.linter.rules.Check_R_1043;
import ro.evvono.vlogdt.linter.rules.Check_R_1044;
import ro.evvono.vlogdt.linter.rules.Check_R_1045;
import ro.evvono.vlogdt.linter.rules.Check_R_1046;
import ro.evvono.vlogdt.linter.rules.Check_R_1047;
import ro.evvono.vlogdt.linter.rules.Check_R_1048;
import ro.evvono.vlogdt.linter.rules.Check_R_1049;
import ro.evvono.vlogdt.linter.rules.Check_R_1050;
import ro.evvono.vlogdt.linter.rules.Check_R_1051;
import ro.evvono.vlogdt.linter.rules.Check_R_1052;
import ro.evvono.vlogdt.linter.rules.Check_R_1054;
import ro.evvono.vlogdt.linter.rules.Check_R_1055;
import ro.evvono.vlogdt.linter.rules.Check_R_1056;
import ro.evvono.vlogdt.linter.rules.Check_R_1057;
import ro.evvono.vlogdt.linter.rules.Check_R_1058;
import ro.evvono.vlogdt.linter.rules.Check_R_1059;
import ro.evvono.vlogdt.linter.rules.Check_R_1060;
import ro.evvono.vlogdt.linter.rules.Check_R_1061;
import ro.evvono.vlogdt.linter.rules.Check_R_1062;
import ro.evvono.vlogdt.linter.rules.Check_R_1063;
import ro.evvono.vlogdt.linter.rules.Check_R_1064;
import ro.evvono.vlogdt.linter.rules.Check_R_1065;
import ro.evvono.vlogdt.linter.rules.Check_R_1066;
import ro.evvono.vlogdt.linter.rules.Check_R_1067;
import ro.evvono.vlogdt.linter.rules.Check_R_1068;
import ro.evvono.vlogdt.linter.rules.Check_R_1069;
import ro.evvono.vlogdt.linter.rules.Check_R_1070;
import ro.evvono.vlogdt.linter.rules.Check_R_1071;
import ro.evvono.vlogdt.linter.rules.Check_R_1072;
import ro.evvono.vlogdt.linter.rules.Check_R_1073;
import ro.evvono.vlogdt.linter.rules.Check_R_1080;
import ro.evvono.vlogdt.linter.rules.Check_R_1081;
import ro.evvono.vlogdt.linter.rules.Check_R_1082;
import ro.evvono.vlogdt.linter.rules.Check_R_1083;
import ro.evvono.vlogdt.linter.rules.Check_R_1084;
import ro.evvono.vlogdt.linter.rules.Check_R_1085;
import ro.evvono.vlogdt.linter.rules.Check_R_1086;
import ro.evvono.vlogdt.linter.rules.Check_R_1087;
import ro.evvono.vlogdt.linter.rules.Check_R_1088;
import ro.evvono.vlogdt.linter.rules.Check_R_1089;
import ro.evvono.vlogdt.linter.rules.Check_R_1090;
import ro.evvono.vlogdt.linter.rules.Check_R_1091;
import ro.evvono.vlogdt.linter.rules.Check_R_1092;
import ro.evvono.vlogdt.linter.rules.Check_R_1093;
import ro.evvono.vlogdt.linter.rules.Check_R_1094;
import ro.evvono.vlogdt.linter.rules.Check_R_1095;
import ro.evvono.vlogdt.linter.rules.Check_R_1096;
import ro.evvono.vlogdt.linter.rules.Check_R_1097;
import ro.evvono.vlogdt.linter.rules.Check_R_1098;
import ro.evvono.vlogdt.linter.rules.Check_R_1099;
import ro.evvono.vlogdt.linter.rules.Check_R_1100;
import ro.evvono.vlogdt.linter.rules.Check_R_1101;
import ro.evvono.vlogdt.linter.rules.Check_R_1102;
import ro.evvono.vlogdt.linter.rules.Check_R_1103;
import ro.evvono.vlogdt.linter.rules.Check_R_1104;
import ro.evvono.vlogdt.linter.rules.Check_R_1105;
import ro.evvono.vlogdt.linter.rules.Check_R_1106;
import ro.evvono.vlogdt.linter.rules.Check_R_1107;
import ro.evvono.vlogdt.linter.rules.Check_R_1108;
import ro.evvono.vlogdt.linter.rules.Check_R_1109;
import ro.evvono.vlogdt.linter.rules.Check_R_1110;
import ro.evvono.vlogdt.linter.rules.Check_R_1111;
import ro.evvono.vlogdt.linter.rules.Check_R_1112;
import ro.evvono.vlogdt.linter.rules.Check_R_1113;
import ro.evvono.vlogdt.linter.rules.Check_R_1114;
import ro.evvono.vlogdt.linter.rules.Check_R_1115;
import ro.evvono.vlogdt.linter.rules.Check_R_1116;
import ro.evvono.vlogdt.linter.rules.Check_R_1117;
import ro.evvono.vlogdt.linter.rules.Check_R_1118;
import ro.evvono.vlogdt.linter.rules.Check_R_1119;
import ro.evvono.vlogdt.linter.rules.Check_R_1120;
import ro.evvono.vlogdt.linter.rules.Check_R_1121;
import ro.evvono.vlogdt.linter.rules.Check_R_1122;
import ro.evvono.vlogdt.linter.rules.Check_R_1123;
import ro.evvono.vlogdt.linter.rules.Check_R_1124;
import ro.evvono.vlogdt.linter.rules.Check_R_1126;
import ro.evvono.vlogdt.linter.rules.Check_R_1127;
import ro.evvono.vlogdt.linter.rules.Check_R_1128;
import ro.evvono.vlogdt.linter.rules.Check_R_1129;
import ro.evvono.vlogdt.linter.rules.Check_R_1130;
import ro.evvono.vlogdt.linter.rules.Check_R_1131;
import ro.evvono.vlogdt.linter.rules.Check_R_1132;
import ro.evvono.vlogdt.linter.rules.Check_R_1133;
import ro.evvono.vlogdt.linter.rules.Check_R_1135;
import ro.evvono.vlogdt.linter.rules.Check_R_1136;
import ro.evvono.vlogdt.linter.rules.Check_R_1137;
import ro.evvono.vlogdt.linter.rules.Check_R_1138;
import ro.evvono.vlogdt.linter.rules.Check_R_1139;
import ro.evvono.vlogdt.linter.rules.Check_R_1140;
import ro.evvono.vlogdt.linter.rules.Check_R_1141;
import ro.evvono.vlogdt.linter.rules.Check_R_1142;
import ro.evvono.vlogdt.linter.rules.Check_R_1143;
import ro.evvono.vlogdt.linter.rules.Check_R_1144;
import ro.evvono.vlogdt.linter.rules.Check_R_1145;
import ro.evvono.vlogdt.linter.rules.Check_R_1146;
import ro.evvono.vlogdt.linter.rules.Check_R_1147;
import ro.evvono.vlogdt.linter.rules.Check_R_1151;
import ro.evvono.vlogdt.linter.rules.Check_R_1152;
import ro.evvono.vlogdt.linter.rules.Check_R_1153;
import ro.evvono.vlogdt.linter.rules.Check_R_1154;
import ro.evvono.vlogdt.linter.rules.Check_R_1155;
import ro.evvono.vlogdt.linter.rules.Check_R_1156;
import ro.evvono.vlogdt.linter.rules.Check_R_1157;
import ro.evvono.vlogdt.linter.rules.Check_R_1158;
import ro.evvono.vlogdt.linter.rules.Check_R_1159;
import ro.evvono.vlogdt.linter.rules.Check_R_1160;
import ro.evvono.vlogdt.linter.rules.Check_R_1161;
import ro.evvono.vlogdt.linter.rules.Check_R_1162;
import ro.evvono.vlogdt.linter.rules.Check_R_1163;
import ro.evvono.vlogdt.linter.rules.Check_R_1164;
import ro.evvono.vlogdt.linter.rules.Check_R_1165;
import ro.evvono.vlogdt.linter.rules.Check_R_1166;
import ro.evvono.vlogdt.linter.rules.Check_R_1167;
import ro.evvono.vlogdt.linter.rules.Check_R_1168;
import ro.evvono.vlogdt.linter.rules.Check_R_1169;
import ro.evvono.vlogdt.linter.rules.Check_R_1170;
import ro.evvono.vlogdt.linter.rules.Check_R_1171;
import ro.evvono.vlogdt.linter.rules.Check_R_1172;
import ro.evvono.vlogdt.linter.rules.Check_R_1173;
import ro.evvono.vlogdt.linter.rules.Check_R_1174;
import ro.evvono.vlogdt.linter.rules.Check_R_1175;
import ro.evvono.vlogdt.linter.rules.Check_R_1176;
import ro.evvono.vlogdt.linter.rules.Check_R_1177;
import ro.evvono.vlogdt.linter.rules.Check_R_1179;
import ro.evvono.vlogdt.linter.rules.Check_R_1180;
import ro.evvono.vlogdt.linter.rules.Check_R_1181;
import ro.evvono.vlogdt.linter.rules.Check_R_1182;
import ro.evvono.vlogdt.linter.rules.Check_R_1183;
import ro.evvono.vlogdt.linter.rules.Check_R_1185;
import ro.evvono.vlogdt.linter.rules.Check_R_1186;
import ro.evvono.vlogdt.linter.rules.Check_R_1187;
import ro.evvono.vlogdt.linter.rules.Check_R_1188;
import ro.evvono.vlogdt.linter.rules.Check_R_1189;
import ro.evvono.vlogdt.linter.rules.Check_R_1190;
import ro.evvono.vlogdt.linter.rules.Check_R_1191;
import ro.evvono.vlogdt.linter.rules.Check_R_1192;
import ro.evvono.vlogdt.linter.rules.Check_R_1193;
import ro.evvono.vlogdt.linter.rules.Check_R_1194;
import ro.evvono.vlogdt.linter.rules.Check_R_1195;
import ro.evvono.vlogdt.linter.rules.Check_R_1196;
import ro.evvono.vlogdt.linter.rules.Check_R_1197;
import ro.evvono.vlogdt.linter.rules.Check_R_1198;
import ro.evvono.vlogdt.linter.rules.Check_R_1199;
import ro.evvono.vlogdt.linter.rules.Check_R_1200;
import ro.evvono.vlogdt.linter.rules.Check_R_1201;
import ro.evvono.vlogdt.linter.rules.Check_R_1202;
import ro.evvono.vlogdt.linter.rules.Check_R_1203;
import ro.evvono.vlogdt.linter.rules.Check_R_1204;
import ro.evvono.vlogdt.linter.rules.Check_R_1205;
import ro.evvono.vlogdt.linter.rules.Check_R_1206;
import ro.evvono.vlogdt.linter.rules.Check_R_1207;
import ro.evvono.vlogdt.linter.rules.Check_R_1208;
import ro.evvono.vlogdt.linter.rules.Check_R_1209;
import ro.evvono.vlogdt.linter.rules.Check_R_1210;
import ro.evvono.vlogdt.linter.rules.Check_R_1211;
import ro.evvono.vlogdt.linter.rules.Check_R_1212;
import ro.evvono.vlogdt.linter.rules.Check_R_1213;
import ro.evvono.vlogdt.linter.rules.Check_R_1214;
import ro.evvono.vlogdt.linter.rules.Check_R_1215;
import ro.evvono.vlogdt.linter.rules.Check_R_1216;
import ro.evvono.vlogdt.linter.rules.Check_R_1217;
import ro.evvono.vlogdt.linter.rules.Check_R_1218;
import ro.evvono.vlogdt.linter.rules.Check_R_1219;
import ro.evvono.vlogdt.linter.rules.Check_R_1220;
import ro.evvono.vlogdt.linter.rules.Check_R_1221;
import ro.evvono.vlogdt.linter.rules.Check_R_1222;
import ro.evvono.vlogdt.linter.rules.Check_R_1223;
import ro.evvono.vlogdt.linter.rules.Check_R_1224;
import ro.evvono.vlogdt.linter.rules.Check_R_1225;
import ro.evvono.vlogdt.linter.rules.Check_R_1226;
import ro.evvono.vlogdt.linter.rules.Check_R_1227;
import ro.evvono.vlogdt.linter.rules.Check_R_1228;
import ro.evvono.vlogdt.linter.rules.Check_R_1229;
import ro.evvono.vlogdt.linter.rules.Check_R_1230;
import ro.evvono.vlogdt.linter.rules.Check_R_1231;
import ro.evvono.vlogdt.linter.rules.Check_R_1232;
import ro.evvono.vlogdt.linter.rules.Check_R_1233;
import ro.evvono.vlogdt.linter.rules.Check_R_1234;
import ro.evvono.vlogdt.linter.rules.Check_R_1235;
import ro.evvono.vlogdt.linter.rules.Check_R_1236;
import ro.evvono.vlogdt.linter.rules.Check_R_1238;
import ro.evvono.vlogdt.linter.rules.Check_R_1239;
import ro.evvono.vlogdt.linter.rules.Check_R_1240;
import ro.evvono.vlogdt.linter.rules.Check_R_1241;
import ro.evvono.vlogdt.linter.rules.Check_R_1242;
import ro.evvono.vlogdt.linter.rules.Check_R_1243;
import ro.evvono.vlogdt.linter.rules.Check_R_1244;
import ro.evvono.vlogdt.linter.rules.Check_R_1245;
import ro.evvono.vlogdt.linter.rules.Check_R_1246;
import ro.evvono.vlogdt.linter.rules.Check_R_1247;
import ro.evvono.vlogdt.linter.rules.Check_R_1248;
import ro.evvono.vlogdt.linter.rules.Check_R_1249;
import ro.evvono.vlogdt.linter.rules.Check_R_1250;
import ro.evvono.vlogdt.linter.rules.Check_R_1251;
import ro.evvono.vlogdt.linter.rules.Check_R_1252;
import ro.evvono.vlogdt.linter.rules.Check_R_1253;
import ro.evvono.vlogdt.linter.rules.Check_R_1254;
import ro.evvono.vlogdt.linter.rules.Check_R_1255;
import ro.evvono.vlogdt.linter.rules.Check_R_1256;
import ro.evvono.vlogdt.linter.rules.Check_R_1257;
import ro.evvono.vlogdt.linter.rules.Check_R_1258;
import ro.evvono.vlogdt.linter.rules.Check_R_1259;
import ro.evvono.vlogdt.linter.rules.Check_R_1260;
import ro.evvono.vlogdt.linter.rules.Check_R_1261;
import ro.evvono.vlogdt.linter.rules.Check_R_1262;
import ro.evvono.vlogdt.linter.rules.Check_R_1263;
import ro.evvono.vlogdt.linter.rules.Check_R_1264;
import ro.evvono.vlogdt.linter.rules.Check_R_1265;
import ro.evvono.vlogdt.linter.rules.Check_R_1266;
import ro.evvono.vlogdt.linter.rules.Check_R_1267;
import ro.evvono.vlogdt.linter.rules.Check_R_1268;
import ro.evvono.vlogdt.linter.rules.Check_R_1269;
import ro.evvono.vlogdt.linter.rules.Check_R_1270;
import ro.evvono.vlogdt.linter.rules.Check_R_1271;
import ro.evvono.vlogdt.linter.rules.Check_R_1272;
import ro.evvono.vlogdt.linter.rules.Check_R_1273;
import ro.evvono.vlogdt.linter.rules.Check_R_1274;
import ro.evvono.vlogdt.linter.rules.Check_R_1275;
import ro.evvono.vlogdt.linter.rules.Check_R_1276;
import ro.evvono.vlogdt.linter.rules.Check_R_1277;
import ro.evvono.vlogdt.linter.rules.Check_R_1278;
import ro.evvono.vlogdt.linter.rules.Check_R_1279;
import ro.evvono.vlogdt.linter.rules.Check_R_1280;
import ro.evvono.vlogdt.linter.rules.Check_R_1281;
import ro.evvono.vlogdt.linter.rules.Check_R_1282;
import ro.evvono.vlogdt.linter.rules.Check_R_1283;
import ro.evvono.vlogdt.linter.rules.Check_R_1284;
import ro.evvono.vlogdt.linter.rules.Check_R_1285;
import ro.evvono.vlogdt.linter.rules.Check_R_1286;
import ro.evvono.vlogdt.linter.rules.Check_R_1287;
import ro.evvono.vlogdt.linter.rules.Check_R_1288;
import ro.evvono.vlogdt.linter.rules.Check_R_1289;
import ro.evvono.vlogdt.linter.rules.Check_R_1290;
import ro.evvono.vlogdt.linter.rules.Check_R_1292;
import ro.evvono.vlogdt.linter.rules.Check_R_1293;
import ro.evvono.vlogdt.linter.rules.Check_R_1294;
import ro.evvono.vlogdt.linter.rules.Check_R_1295;
import ro.evvono.vlogdt.linter.rules.Check_R_1296;
import ro.evvono.vlogdt.linter.rules.Check_R_1297;
import ro.evvono.vlogdt.linter.rules.Check_R_1298;
import ro.evvono.vlogdt.linter.rules.Check_R_1299;
import ro.evvono.vlogdt.linter.rules.Check_R_1300;
import ro.evvono.vlogdt.linter.rules.Check_R_1301;
import ro.evvono.vlogdt.linter.rules.Check_R_1302;
import ro.evvono.vlogdt.linter.rules.Check_R_1303;
import ro.evvono.vlogdt.linter.rules.Check_R_1304;
import ro.evvono.vlogdt.linter.rules.Check_R_1305;
import ro.evvono.vlogdt.linter.rules.Check_R_1306;
import ro.evvono.vlogdt.linter.rules.Check_R_1307;
import ro.evvono.vlogdt.linter.rules.Check_R_1308;
import ro.evvono.vlogdt.linter.rules.Check_R_1309;
import ro.evvono.vlogdt.linter.rules.Check_R_1310;
import ro.evvono.vlogdt.linter.rules.Check_R_1311;
import ro.evvono.vlogdt.linter.rules.Check_R_1312;
import ro.evvono.vlogdt.linter.rules.Check_R_1314;
import ro.evvono.vlogdt.linter.rules.Check_R_1315;
import ro.evvono.vlogdt.linter.rules.Check_R_1316;
import ro.evvono.vlogdt.linter.rules.Check_R_1317;
import ro.evvono.vlogdt.linter.rules.Check_R_1318;
import ro.evvono.vlogdt.linter.rules.Check_R_1319;
import ro.evvono.vlogdt.linter.rules.Check_R_1320;
import ro.evvono.vlogdt.linter.rules.Check_R_1321;
import ro.evvono.vlogdt.linter.rules.Check_R_1322;
import ro.evvono.vlogdt.linter.rules.Check_R_1323;
import ro.evvono.vlogdt.linter.rules.Check_R_1324;
import ro.evvono.vlogdt.linter.rules.Check_R_1325;
import ro.evvono.vlogdt.linter.rules.Check_R_1326;
import ro.evvono.vlogdt.linter.rules.Check_R_1327;
import ro.evvono.vlogdt.linter.rules.Check_R_1328;
import ro.evvono.vlogdt.linter.rules.Check_R_1329;
import ro.evvono.vlogdt.linter.rules.Check_R_1330;
import ro.evvono.vlogdt.linter.rules.Check_R_1331;
import ro.evvono.vlogdt.linter.rules.Check_R_1332;
import ro.evvono.vlogdt.linter.rules.Check_R_1333;
import ro.evvono.vlogdt.linter.rules.Check_R_1334;
import ro.evvono.vlogdt.linter.rules.Check_R_1335;
import ro.evvono.vlogdt.linter.rules.Check_R_1336;
import ro.evvono.vlogdt.linter.rules.Check_R_1337;
import ro.evvono.vlogdt.linter.rules.Check_R_1338;
import ro.evvono.vlogdt.linter.rules.Check_R_1339;
import ro.evvono.vlogdt.linter.rules.Check_R_1340;
import ro.evvono.vlogdt.linter.rules.Check_R_1341;
import ro.evvono.vlogdt.linter.rules.Check_R_1342;
import ro.evvono.vlogdt.linter.rules.Check_R_1343;
import ro.evvono.vlogdt.linter.rules.Check_R_1344;
import ro.evvono.vlogdt.linter.rules.Check_R_1345;
import ro.evvono.vlogdt.linter.rules.Check_R_1346;
import ro.evvono.vlogdt.linter.rules.Check_R_1347;
import ro.evvono.vlogdt.linter.rules.Check_R_1348;
import ro.evvono.vlogdt.linter.rules.Check_R_1349;
import ro.evvono.vlogdt.linter.rules.Check_R_1350;
import ro.evvono.vlogdt.linter.rules.Check_R_1351;
import ro.evvono.vlogdt.linter.rules.Check_R_1352;
import ro.evvono.vlogdt.linter.rules.Check_R_1353;
import ro.evvono.vlogdt.linter.rules.Check_R_1354;
import ro.evvono.vlogdt.linter.rules.Check_R_1355;
import ro.evvono.vlogdt.linter.rules.Check_R_1356;
import ro.evvono.vlogdt.linter.rules.Check_R_1357;
import ro.evvono.vlogdt.linter.rules.Check_R_1358;
import ro.evvono.vlogdt.linter.rules.Check_R_1359;
import ro.evvono.vlogdt.linter.rules.Check_R_1360;
import ro.evvono.vlogdt.linter.rules.Check_R_1361;
import ro.evvono.vlogdt.linter.rules.Check_R_1362;
import ro.evvono.vlogdt.linter.rules.Check_R_1363;
import ro.evvono.vlogdt.linter.rules.Check_R_1365;
import ro.evvono.vlogdt.linter.rules.Check_R_1366;
import ro.evvono.vlogdt.linter.rules.Check_R_1367;
import ro.evvono.vlogdt.linter.rules.Check_R_1368;
import ro.evvono.vlogdt.linter.rules.Check_R_1369;
import ro.evvono.vlogdt.linter.rules.Check_R_1370;
import ro.evvono.vlogdt.linter.rules.Check_R_1371;
import ro.evvono.vlogdt.linter.rules.Check_R_1372;
import ro.evvono.vlogdt.linter.rules.Check_R_1373;
import ro.evvono.vlogdt.linter.rules.Check_R_1374;
import ro.evvono.vlogdt.linter.rules.Check_R_1375;
import ro.evvono.vlogdt.linter.rules.Check_R_1376;
import ro.evvono.vlogdt.linter.rules.Check_R_1379;
import ro.evvono.vlogdt.linter.rules.Check_R_1380;
import ro.evvono.vlogdt.linter.rules.Check_R_1381;
import ro.evvono.vlogdt.linter.rules.Check_R_1382;
import ro.evvono.vlogdt.linter.rules.Check_R_1383;
import ro.evvono.vlogdt.linter.rules.Check_R_1384;
import ro.evvono.vlogdt.linter.rules.Check_R_1385;
import ro.evvono.vlogdt.linter.rules.Check_R_1386;
import ro.evvono.vlogdt.linter.rules.Check_R_1387;
import ro.evvono.vlogdt.linter.rules.Check_R_1388;
import ro.evvono.vlogdt.linter.rules.Check_R_1389;
import ro.evvono.vlogdt.linter.rules.Check_R_1391;
import ro.evvono.vlogdt.linter.rules.Check_R_1392;
import ro.evvono.vlogdt.linter.rules.Check_R_1393;
import ro.evvono.vlogdt.linter.rules.Check_R_1394;
import ro.evvono.vlogdt.linter.rules.Check_R_1395;
import ro.evvono.vlogdt.linter.rules.Check_R_1396;
import ro.evvono.vlogdt.linter.rules.Check_R_1397;
import ro.evvono.vlogdt.linter.rules.Check_R_1398;
import ro.evvono.vlogdt.linter.rules.Check_R_1399;
import ro.evvono.vlogdt.linter.rules.Check_R_1400;
import ro.evvono.vlogdt.linter.rules.Check_R_1401;
import ro.evvono.vlogdt.linter.rules.Check_R_1402;
import ro.evvono.vlogdt.linter.rules.Check_R_1403;
import ro.evvono.vlogdt.linter.rules.Check_R_1404;
import ro.evvono.vlogdt.linter.rules.Check_R_1405;
import ro.evvono.vlogdt.linter.rules.Check_R_1406;
import ro.evvono.vlogdt.linter.rules.Check_R_1407;
import ro.evvono.vlogdt.linter.rules.Check_R_1408;
import ro.evvono.vlogdt.linter.rules.Check_R_1409;
import ro.evvono.vlogdt.linter.rules.Check_R_1410;
import ro.evvono.vlogdt.linter.rules.Check_R_1411;
import ro.evvono.vlogdt.linter.rules.Check_R_1412;
import ro.evvono.vlogdt.linter.rules.Check_R_1413;
import ro.evvono.vlogdt.linter.rules.Check_R_1414;
import ro.evvono.vlogdt.linter.rules.Check_R_1415;
import ro.evvono.vlogdt.linter.rules.Check_R_1416;
import ro.evvono.vlogdt.linter.rules.Check_R_1417;
import ro.evvono.vlogdt.linter.rules.Check_R_1419;
import ro.evvono.vlogdt.linter.rules.Check_R_1420;
import ro.evvono.vlogdt.linter.rules.Check_R_1421;
import ro.evvono.vlogdt.linter.rules.Check_R_1422;
import ro.evvono.vlogdt.linter.rules.Check_R_1423;
import ro.evvono.vlogdt.linter.rules.Check_R_1424;
import ro.evvono.vlogdt.linter.rules.Check_R_1425;
import ro.evvono.vlogdt.linter.standard.checks.CheckARAA;
import ro.evvono.vlogdt.linter.standard.checks.CheckARAF;
import ro.evvono.vlogdt.linter.standard.checks.CheckARBF;
import ro.evvono.vlogdt.linter.standard.checks.CheckARIN;
import ro.evvono.vlogdt.linter.standard.checks.CheckARIO;
import ro.evvono.vlogdt.linter.standard.checks.CheckARMN;
import ro.evvono.vlogdt.linter.standard.checks.CheckARSAa;
import ro.evvono.vlogdt.linter.standard.checks.CheckARSAb;
import ro.evvono.vlogdt.linter.standard.checks.CheckCHCAa;
import ro.evvono.vlogdt.linter.standard.checks.CheckCHCAb;
import ro.evvono.vlogdt.linter.standard.checks.CheckCHEX;
import ro.evvono.vlogdt.linter.standard.checks.CheckCHSC;
import ro.evvono.vlogdt.linter.standard.checks.CheckCVED;
import ro.evvono.vlogdt.linter.standard.checks.CheckCVVN;
import ro.evvono.vlogdt.linter.standard.checks.CheckDCDC;
import ro.evvono.vlogdt.linter.standard.checks.CheckDCRN;
import ro.evvono.vlogdt.linter.standard.checks.CheckMSUA;
import ro.evvono.vlogdt.linter.standard.checks.CheckMSUM;
import ro.evvono.vlogdt.linter.standard.checks.CheckOVM1;
import ro.evvono.vlogdt.linter.standard.checks.CheckOVM11;
import ro.evvono.vlogdt.linter.standard.checks.CheckOVM15a;
import ro.evvono.vlogdt.linter.standard.checks.CheckOVM15b;
import ro.evvono.vlogdt.linter.standard.checks.CheckOVM15c;
import ro.evvono.vlogdt.linter.standard.checks.CheckOVM16;
import ro.evvono.vlogdt.linter.standard.checks.CheckOVM20;
import ro.evvono.vlogdt.linter.standard.checks.CheckOVM22a;
import ro.evvono.vlogdt.linter.standard.checks.CheckOVM22b;
import ro.evvono.vlogdt.linter.standard.checks.CheckOVM23a;
import ro.evvono.vlogdt.linter.standard.checks.CheckOVM23b;
import ro.evvono.vlogdt.linter.standard.checks.CheckOVM28;
import ro.evvono.vlogdt.linter.standard.checks.CheckOVM3;
import ro.evvono.vlogdt.linter.standard.checks.CheckOVM30a;
import ro.evvono.vlogdt.linter.standard.checks.CheckOVM30b;
import ro.evvono.vlogdt.linter.standard.checks.CheckOVM30c;
import ro.evvono.vlogdt.linter.standard.checks.CheckOVM36;
import ro.evvono.vlogdt.linter.standard.checks.CheckOVM4;
import ro.evvono.vlogdt.linter.standard.checks.CheckOVM45;
import ro.evvono.vlogdt.linter.standard.checks.CheckOVM46;
import ro.evvono.vlogdt.linter.standard.checks.CheckOVM49;
import ro.evvono.vlogdt.linter.standard.checks.CheckOVM50;
import ro.evvono.vlogdt.linter.standard.checks.CheckOVM51;
import ro.evvono.vlogdt.linter.standard.checks.CheckOVM51b;
import ro.evvono.vlogdt.linter.standard.checks.CheckOVM52;
import ro.evvono.vlogdt.linter.standard.checks.CheckOVM53;
import ro.evvono.vlogdt.linter.standard.checks.CheckOVM55;
import ro.evvono.vlogdt.linter.standard.checks.CheckOVM57;
import ro.evvono.vlogdt.linter.standard.checks.CheckOVM58;
import ro.evvono.vlogdt.linter.standard.checks.CheckOVM59;
import ro.evvono.vlogdt.linter.standard.checks.CheckOVM6;
import ro.evvono.vlogdt.linter.standard.checks.CheckOVM60;
import ro.evvono.vlogdt.linter.standard.checks.CheckOVM61;
import ro.evvono.vlogdt.linter.standard.checks.CheckOVM62;
import ro.evvono.vlogdt.linter.standard.checks.CheckOVM63;
import ro.evvono.vlogdt.linter.standard.checks.CheckOVM64;
import ro.evvono.vlogdt.linter.standard.checks.CheckOVM65;
import ro.evvono.vlogdt.linter.standard.checks.CheckOVM66;
import ro.evvono.vlogdt.linter.standard.checks.CheckOVM67;
import ro.evvono.vlogdt.linter.standard.checks.CheckOVM68;
import ro.evvono.vlogdt.linter.standard.checks.CheckOVM69;
import ro.evvono.vlogdt.linter.standard.checks.CheckOVM7;
import ro.evvono.vlogdt.linter.standard.checks.CheckOVM70;
import ro.evvono.vlogdt.linter.standard.checks.CheckOVM71;
import ro.evvono.vlogdt.linter.standard.checks.CheckOVM8;
import ro.evvono.vlogdt.linter.standard.checks.CheckOVM9;
import ro.evvono.vlogdt.linter.standard.checks.CheckPKFN;
import ro.evvono.vlogdt.linter.standard.checks.CheckPKLD;
import ro.evvono.vlogdt.linter.standard.checks.CheckPKVD;
import ro.evvono.vlogdt.linter.standard.checks.CheckPKVR;
import ro.evvono.vlogdt.linter.standard.checks.CheckSQSD;
import ro.evvono.vlogdt.linter.standard.checks.CheckUVM10;
import ro.evvono.vlogdt.linter.standard.checks.CheckUVM2;
import ro.evvono.vlogdt.linter.standard.checks.CheckUVM5;
import ro.evvono.vlogdt.linter.standard.checks.NonStandardCheck;
import ro.evvono.vlogdt.linter.standard.checks.OVMComplianceManualCheck;
import ro.evvono.vlogdt.linter.standard.checks.SemanticErrorCheck;
import ro.evvono.vlogdt.linter.standard.checks.SemanticProblemCheck;
import ro.evvono.vlogdt.linter.standard.checks.SyntacticErrorCheck;
import ro.evvono.vlogdt.linter.standard.checks.SyntacticProblemCheck;
import ro.evvono.vlogdt.linter.svtb.Check_R_1001;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_10_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_10_13_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_10_13_2;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_10_14;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_10_15;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_10_16;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_10_17;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_10_18;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_10_19;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_10_1_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_10_20;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_10_21;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_10_22;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_10_23;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_10_24;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_10_6_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_10_6_1_0;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_10_7_2;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_10_7_3;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_10_7_3_0;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_11_2_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_11_2_2;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_11_2_2_3;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_11_2_8_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_11_3;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_11_4;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_11_5;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_12_10;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_12_11;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_12_1_2;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_12_2_10;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_12_2_3;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_12_2_3_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_12_2_6_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_12_2_7;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_12_2_8;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_12_2_9;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_12_3_7;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_12_3_8;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_12_4;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_12_5;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_12_6;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_12_7;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_12_8;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_12_9;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_13_1_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_13_1_2;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_13_2_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_13_2_2;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_13_3;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_14_10_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_14_10_10;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_14_10_11;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_14_10_12;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_14_10_13;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_14_10_14;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_14_10_15;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_14_10_16;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_14_10_17;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_14_10_18;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_14_10_19;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_14_10_2;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_14_10_20;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_14_10_21;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_14_10_22;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_14_10_23;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_14_10_24;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_14_10_3;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_14_10_4;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_14_10_5;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_14_10_6;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_14_10_7;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_14_10_8;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_14_10_9;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_14_11;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_14_1_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_14_1_2;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_14_2;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_14_3;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_14_4;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_15_3_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_15_3_3_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_15_3_4_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_15_4_10;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_15_4_1_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_15_4_1_4;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_15_4_9;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_15_5_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_15_6_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_15_7_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_15_7_1_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_15_7_2;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_15_8_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_15_9;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_16_10;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_16_11;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_16_12;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_16_13;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_16_1_3;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_16_1_5;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_16_1_6;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_16_4;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_16_7_5;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_16_9_2;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_16_9_3;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_18_2_3;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_19_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_19_3_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_19_3_2;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_19_4;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_19_5;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_19_6;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_1_0;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_1_1_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_1_1_10;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_1_1_11;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_1_1_12;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_1_1_13;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_1_1_14;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_1_1_15;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_1_1_16;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_1_1_17;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_1_1_18;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_1_1_19;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_1_1_2;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_1_1_20;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_1_1_21;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_1_1_22;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_1_1_23;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_1_1_24;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_1_1_25;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_1_1_26;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_1_1_2_0;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_1_1_3;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_1_1_4;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_1_1_5;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_1_1_6;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_1_1_7;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_1_1_8;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_1_1_9;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_1_4_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_1_4_2;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_1_4_4;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_1_4_4_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_1_4_5;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_1_5;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_1_5_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_1_5_2;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_1_5_3;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_1_7;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_1_8;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_1_9;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_20_11_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_20_14;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_20_15;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_20_16;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_20_1_2;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_21_1_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_21_2_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_21_5;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_21_6;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_22_2;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_23_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_23_2;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_25_10;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_25_11;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_25_12;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_25_13;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_25_14;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_25_4_0;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_25_4_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_25_6_6;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_25_6_6_0;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_25_6_7_0;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_25_9;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_27_10_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_27_11_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_27_12;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_27_13;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_27_14;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_27_15;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_27_16;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_27_17;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_27_18;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_27_19;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_27_1_0;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_27_20;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_27_20_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_27_21;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_27_22;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_27_2_0;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_27_3_0;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_27_3_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_27_3_2;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_27_4_0;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_27_5_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_27_5_2;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_27_5_4;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_27_5_5;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_27_5_6;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_27_5_7;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_27_6_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_27_6_2;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_27_6_3;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_27_7_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_27_8_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_27_9_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_27_9_2;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_27_9_3;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_27_9_4;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_28_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_28_2;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_29_10;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_29_1_0;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_29_1_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_29_1_10;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_29_1_2;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_29_1_3_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_29_1_3_2;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_29_1_4_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_29_1_4_2;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_29_1_5_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_29_1_6_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_29_1_7;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_29_1_8;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_29_1_9;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_29_2;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_29_3_0;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_29_4_0;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_29_5;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_29_6;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_29_7;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_29_8;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_29_9;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_2_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_2_10;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_2_11;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_2_12;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_2_12_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_2_13;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_2_14;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_2_15;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_2_16;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_2_16_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_2_17;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_2_18;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_2_19;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_2_2;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_2_20;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_2_21;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_2_3;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_2_6;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_2_7;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_2_8;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_2_9;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_30_10;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_30_1_0;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_30_2_0;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_30_3_0;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_30_4_0;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_31_1_0;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_31_2_0;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_31_2_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_31_3_0;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_31_3_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_31_3_2;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_31_3_3;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_31_4;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_31_5;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_31_6;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_31_7;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_32_1_0;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_32_1_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_32_2_0;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_32_3;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_32_4;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_33_1_0;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_33_2_0;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_33_3_0;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_33_4_0;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_4_1_1_3_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_4_1_4_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_4_1_4_1_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_4_1_4_1_2;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_4_1_4_1_3;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_4_1_6_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_4_1_7;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_4_1_8_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_4_2;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_5_10_1_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_5_11_2_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_5_11_2_2;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_5_11_2_3;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_5_11_3;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_5_12_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_5_13;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_5_14;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_5_1_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_5_1_2;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_5_2_1_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_5_2_7;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_5_2_8;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_5_2_9;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_5_9_8;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_5_9_9;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_6_10;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_6_10_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_6_11;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_6_12;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_6_1_2_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_6_1_2_2;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_6_3_3;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_6_5_1_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_6_6_3_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_6_7_4;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_6_9;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_7_12_3;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_7_12_3_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_7_13;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_7_13_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_7_13_2;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_7_13_3;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_7_13_4;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_7_14_0;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_7_15;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_7_16;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_7_17;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_7_18;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_7_19;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_7_1_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_7_1_1_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_7_1_2;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_7_1_2_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_7_1_2_2;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_7_1_3;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_7_1_3_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_7_1_4;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_7_1_4_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_7_1_4_2;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_7_1_4_3;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_7_1_4_4;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_7_20;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_7_21;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_7_22;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_7_23;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_7_24;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_7_25;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_7_25_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_7_26;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_7_27;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_7_28;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_7_29;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_7_30;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_7_31;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_7_32;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_7_33;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_7_34;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_7_35;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_7_36;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_7_37;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_7_38;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_7_4;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_7_7;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_8_2_1;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_8_4_10;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_8_4_11;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_8_4_3;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_8_4_4;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_8_4_6;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_8_4_7;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_8_4_8;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_8_4_9;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_9_10;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_9_11;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_9_12;
import ro.evvono.vlogdt.linter.svtb.Check_SVTB_9_3;

/**
 * Holds only the ID-to-class-name map, so each instance builds its own copy of it. createCheck
 * returns a new check object on every call and never reuses one.
 */
public class InternalRulesLoader {

    // check ID (from the class's CheckID annotation) -> canonical class name
    private final Map<String, String> checkClasses = new HashMap<>();

    /**
     * Registers each check class under the value of its CheckID annotation. getAnnotation returns
     * null when a class has no runtime-visible CheckID, and calling value() on that null throws
     * NullPointerException, which aborts construction. Every listed class must therefore carry
     * CheckID with runtime retention. Because checkClasses is a HashMap, a put with an ID that is
     * already present replaces the earlier class name. If two classes declare the same ID, only
     * the one registered later can be created. Apart from that, the order of the puts has no
     * effect, since lookups go by key and keySet iteration follows hash order, not insertion
     * order.
     */
    public InternalRulesLoader() {
        // The first six entries come from the standard.checks package, and their class names lack
        // the Check prefix the others share. Like every entry, they can be created only through
        // the string their CheckID holds, never through their class name.
        checkClasses.put(
                SyntacticErrorCheck.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                SyntacticErrorCheck.class.getCanonicalName());
        checkClasses.put(
                SyntacticProblemCheck.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                SyntacticProblemCheck.class.getCanonicalName());
        checkClasses.put(
                SemanticErrorCheck.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                SemanticErrorCheck.class.getCanonicalName());
        checkClasses.put(
                SemanticProblemCheck.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                SemanticProblemCheck.class.getCanonicalName());
        checkClasses.put(
                NonStandardCheck.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                NonStandardCheck.class.getCanonicalName());
        checkClasses.put(
                OVMComplianceManualCheck.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                OVMComplianceManualCheck.class.getCanonicalName());
        // The entries from here to CheckCVED also come from standard.checks. Each class literal
        // makes its class a link-time dependency. If one of these classes is absent at run time,
        // resolving its literal throws NoClassDefFoundError, an Error that nothing in this
        // constructor catches.
        checkClasses.put(
                CheckARAF.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                CheckARAF.class.getCanonicalName());
        checkClasses.put(
                CheckARAA.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                CheckARAA.class.getCanonicalName());
        checkClasses.put(
                CheckARIN.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                CheckARIN.class.getCanonicalName());
        checkClasses.put(
                CheckARMN.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                CheckARMN.class.getCanonicalName());
        checkClasses.put(
                CheckARBF.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                CheckARBF.class.getCanonicalName());
        checkClasses.put(
                CheckARSAa.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                CheckARSAa.class.getCanonicalName());
        checkClasses.put(
                CheckARSAb.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                CheckARSAb.class.getCanonicalName());
        checkClasses.put(
                CheckARIO.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                CheckARIO.class.getCanonicalName());
        checkClasses.put(
                CheckSQSD.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                CheckSQSD.class.getCanonicalName());
        checkClasses.put(
                CheckMSUA.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                CheckMSUA.class.getCanonicalName());
        checkClasses.put(
                CheckMSUM.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                CheckMSUM.class.getCanonicalName());
        checkClasses.put(
                CheckPKLD.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                CheckPKLD.class.getCanonicalName());
        checkClasses.put(
                CheckPKVD.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                CheckPKVD.class.getCanonicalName());
        checkClasses.put(
                CheckPKFN.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                CheckPKFN.class.getCanonicalName());
        checkClasses.put(
                CheckPKVR.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                CheckPKVR.class.getCanonicalName());
        checkClasses.put(
                CheckDCDC.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                CheckDCDC.class.getCanonicalName());
        checkClasses.put(
                CheckDCRN.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                CheckDCRN.class.getCanonicalName());
        // CheckOVM and CheckUVM classes are interleaved in one numbered run here. The map treats
        // them alike and keys each one only by its annotation value.
        checkClasses.put(
                CheckOVM1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                CheckOVM1.class.getCanonicalName());
        checkClasses.put(
                CheckUVM2.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                CheckUVM2.class.getCanonicalName());
        checkClasses.put(
                CheckOVM3.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                CheckOVM3.class.getCanonicalName());
        checkClasses.put(
                CheckOVM4.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                CheckOVM4.class.getCanonicalName());
        checkClasses.put(
                CheckUVM5.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                CheckUVM5.class.getCanonicalName());
        checkClasses.put(
                CheckOVM6.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                CheckOVM6.class.getCanonicalName());
        checkClasses.put(
                CheckOVM7.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                CheckOVM7.class.getCanonicalName());
        checkClasses.put(
                CheckOVM8.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                CheckOVM8.class.getCanonicalName());
        checkClasses.put(
                CheckOVM9.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                CheckOVM9.class.getCanonicalName());
        checkClasses.put(
                CheckUVM10.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                CheckUVM10.class.getCanonicalName());
        checkClasses.put(
                CheckOVM11.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                CheckOVM11.class.getCanonicalName());
        checkClasses.put(
                CheckOVM15a.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                CheckOVM15a.class.getCanonicalName());
        checkClasses.put(
                CheckOVM15b.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                CheckOVM15b.class.getCanonicalName());
        checkClasses.put(
                CheckOVM15c.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                CheckOVM15c.class.getCanonicalName());
        checkClasses.put(
                CheckOVM16.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                CheckOVM16.class.getCanonicalName());
        checkClasses.put(
                CheckOVM20.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                CheckOVM20.class.getCanonicalName());
        checkClasses.put(
                CheckOVM22a.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                CheckOVM22a.class.getCanonicalName());
        checkClasses.put(
                CheckOVM22b.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                CheckOVM22b.class.getCanonicalName());
        checkClasses.put(
                CheckOVM23a.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                CheckOVM23a.class.getCanonicalName());
        checkClasses.put(
                CheckOVM23b.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                CheckOVM23b.class.getCanonicalName());
        checkClasses.put(
                CheckOVM28.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                CheckOVM28.class.getCanonicalName());
        checkClasses.put(
                CheckOVM30a.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                CheckOVM30a.class.getCanonicalName());
        checkClasses.put(
                CheckOVM30b.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                CheckOVM30b.class.getCanonicalName());
        checkClasses.put(
                CheckOVM30c.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                CheckOVM30c.class.getCanonicalName());
        checkClasses.put(
                CheckOVM36.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                CheckOVM36.class.getCanonicalName());
        checkClasses.put(
                CheckOVM45.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                CheckOVM45.class.getCanonicalName());
        checkClasses.put(
                CheckOVM46.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                CheckOVM46.class.getCanonicalName());
        checkClasses.put(
                CheckOVM49.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                CheckOVM49.class.getCanonicalName());
        checkClasses.put(
                CheckOVM50.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                CheckOVM50.class.getCanonicalName());
        checkClasses.put(
                CheckOVM51.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                CheckOVM51.class.getCanonicalName());
        checkClasses.put(
                CheckOVM51b.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                CheckOVM51b.class.getCanonicalName());
        checkClasses.put(
                CheckOVM52.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                CheckOVM52.class.getCanonicalName());
        checkClasses.put(
                CheckOVM53.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                CheckOVM53.class.getCanonicalName());
        checkClasses.put(
                CheckOVM55.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                CheckOVM55.class.getCanonicalName());
        checkClasses.put(
                CheckOVM57.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                CheckOVM57.class.getCanonicalName());
        checkClasses.put(
                CheckOVM58.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                CheckOVM58.class.getCanonicalName());
        checkClasses.put(
                CheckOVM59.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                CheckOVM59.class.getCanonicalName());
        checkClasses.put(
                CheckOVM60.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                CheckOVM60.class.getCanonicalName());
        checkClasses.put(
                CheckOVM61.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                CheckOVM61.class.getCanonicalName());
        checkClasses.put(
                CheckOVM62.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                CheckOVM62.class.getCanonicalName());
        checkClasses.put(
                CheckOVM63.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                CheckOVM63.class.getCanonicalName());
        checkClasses.put(
                CheckOVM64.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                CheckOVM64.class.getCanonicalName());
        checkClasses.put(
                CheckOVM65.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                CheckOVM65.class.getCanonicalName());
        checkClasses.put(
                CheckOVM66.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                CheckOVM66.class.getCanonicalName());
        checkClasses.put(
                CheckOVM67.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                CheckOVM67.class.getCanonicalName());
        checkClasses.put(
                CheckOVM68.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                CheckOVM68.class.getCanonicalName());
        checkClasses.put(
                CheckOVM69.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                CheckOVM69.class.getCanonicalName());
        // CheckOVM71 is registered before CheckOVM70. The order matters only if both declare the
        // same ID, in which case the later put keeps CheckOVM70 and drops CheckOVM71.
        checkClasses.put(
                CheckOVM71.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                CheckOVM71.class.getCanonicalName());
        checkClasses.put(
                CheckOVM70.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                CheckOVM70.class.getCanonicalName());
        checkClasses.put(
                CheckCHCAa.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                CheckCHCAa.class.getCanonicalName());
        checkClasses.put(
                CheckCHCAb.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                CheckCHCAb.class.getCanonicalName());
        checkClasses.put(
                CheckCHEX.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                CheckCHEX.class.getCanonicalName());
        checkClasses.put(
                CheckCHSC.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                CheckCHSC.class.getCanonicalName());
        checkClasses.put(
                CheckCVVN.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                CheckCVVN.class.getCanonicalName());
        checkClasses.put(
                CheckCVED.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                CheckCVED.class.getCanonicalName());
        // The entries from here to Check_10_3 come from the guidelines package. Their stored
        // canonical names therefore begin with that package, and createCheck later resolves those
        // names.
        checkClasses.put(
                Check_2_1_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_2_1_1.class.getCanonicalName());
        // Check_2_1_1_1_0 is put before Check_2_1_1_1. If the two ever shared an ID, Check_2_1_1_1
        // would be the one left in the map.
        checkClasses.put(
                Check_2_1_1_1_0.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_2_1_1_1_0.class.getCanonicalName());
        checkClasses.put(
                Check_2_1_1_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_2_1_1_1.class.getCanonicalName());
        checkClasses.put(
                Check_2_1_1_2_0.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_2_1_1_2_0.class.getCanonicalName());
        checkClasses.put(
                Check_2_1_1_2_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_2_1_1_2_1.class.getCanonicalName());
        checkClasses.put(
                Check_2_1_1_2.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_2_1_1_2.class.getCanonicalName());
        checkClasses.put(
                Check_2_1_1_3.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_2_1_1_3.class.getCanonicalName());
        checkClasses.put(
                Check_2_1_1_4.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_2_1_1_4.class.getCanonicalName());
        checkClasses.put(
                Check_2_1_1_5.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_2_1_1_5.class.getCanonicalName());
        checkClasses.put(
                Check_2_1_1_6.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_2_1_1_6.class.getCanonicalName());
        checkClasses.put(
                Check_2_1_4_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_2_1_4_1.class.getCanonicalName());
        checkClasses.put(
                Check_2_1_4_2_6.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_2_1_4_2_6.class.getCanonicalName());
        checkClasses.put(
                Check_2_1_4_2_7.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_2_1_4_2_7.class.getCanonicalName());
        checkClasses.put(
                Check_2_1_4_2_8.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_2_1_4_2_8.class.getCanonicalName());
        checkClasses.put(
                Check_2_1_4_3.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_2_1_4_3.class.getCanonicalName());
        checkClasses.put(
                Check_2_1_4_4_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_2_1_4_4_1.class.getCanonicalName());
        checkClasses.put(
                Check_2_1_6.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_2_1_6.class.getCanonicalName());
        checkClasses.put(
                Check_2_1_8.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_2_1_8.class.getCanonicalName());
        checkClasses.put(
                Check_2_1_9.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_2_1_9.class.getCanonicalName());
        checkClasses.put(
                Check_2_1_10.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_2_1_10.class.getCanonicalName());
        checkClasses.put(
                Check_2_1_15.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_2_1_15.class.getCanonicalName());
        checkClasses.put(
                Check_2_1_15_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_2_1_15_1.class.getCanonicalName());
        checkClasses.put(
                Check_2_1_16.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_2_1_16.class.getCanonicalName());
        checkClasses.put(
                Check_2_1_17.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_2_1_17.class.getCanonicalName());
        checkClasses.put(
                Check_2_1_18.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_2_1_18.class.getCanonicalName());
        checkClasses.put(
                Check_2_2_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_2_2_1.class.getCanonicalName());
        checkClasses.put(
                Check_2_2_2.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_2_2_2.class.getCanonicalName());
        checkClasses.put(
                Check_2_2_3.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_2_2_3.class.getCanonicalName());
        checkClasses.put(
                Check_2_2_3_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_2_2_3_1.class.getCanonicalName());
        checkClasses.put(
                Check_2_2_10.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_2_2_10.class.getCanonicalName());
        checkClasses.put(
                Check_2_2_11.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_2_2_11.class.getCanonicalName());
        checkClasses.put(
                Check_2_3_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_2_3_1.class.getCanonicalName());
        checkClasses.put(
                Check_2_3_2.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_2_3_2.class.getCanonicalName());
        checkClasses.put(
                Check_2_3_8.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_2_3_8.class.getCanonicalName());
        checkClasses.put(
                Check_2_3_9.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_2_3_9.class.getCanonicalName());
        // Check_2_3_8_1 is registered after Check_2_3_9 rather than next to Check_2_3_8. Lookups
        // are unaffected unless one of these IDs repeats.
        checkClasses.put(
                Check_2_3_8_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_2_3_8_1.class.getCanonicalName());
        checkClasses.put(
                Check_2_4_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_2_4_1.class.getCanonicalName());
        checkClasses.put(
                Check_2_4_2.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_2_4_2.class.getCanonicalName());
        checkClasses.put(
                Check_2_4_4.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_2_4_4.class.getCanonicalName());
        checkClasses.put(
                Check_2_5_2.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_2_5_2.class.getCanonicalName());
        checkClasses.put(
                Check_2_6_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_2_6_1.class.getCanonicalName());
        checkClasses.put(
                Check_2_6_2.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_2_6_2.class.getCanonicalName());
        checkClasses.put(
                Check_2_6_3.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_2_6_3.class.getCanonicalName());
        checkClasses.put(
                Check_2_6_5.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_2_6_5.class.getCanonicalName());
        checkClasses.put(
                Check_2_7_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_2_7_1.class.getCanonicalName());
        checkClasses.put(
                Check_2_7_2.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_2_7_2.class.getCanonicalName());
        checkClasses.put(
                Check_2_7_3.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_2_7_3.class.getCanonicalName());
        checkClasses.put(
                Check_2_8_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_2_8_1.class.getCanonicalName());
        checkClasses.put(
                Check_2_8_2.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_2_8_2.class.getCanonicalName());
        checkClasses.put(
                Check_2_8_3.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_2_8_3.class.getCanonicalName());
        checkClasses.put(
                Check_2_8_5.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_2_8_5.class.getCanonicalName());
        checkClasses.put(
                Check_2_8_6.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_2_8_6.class.getCanonicalName());
        checkClasses.put(
                Check_2_8_9.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_2_8_9.class.getCanonicalName());
        checkClasses.put(
                Check_2_9_1_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_2_9_1_1.class.getCanonicalName());
        checkClasses.put(
                Check_2_9_1_2.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_2_9_1_2.class.getCanonicalName());
        checkClasses.put(
                Check_2_9_1_5_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_2_9_1_5_1.class.getCanonicalName());
        checkClasses.put(
                Check_2_9_2_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_2_9_2_1.class.getCanonicalName());
        checkClasses.put(
                Check_2_9_2_2.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_2_9_2_2.class.getCanonicalName());
        checkClasses.put(
                Check_2_9_2_7.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_2_9_2_7.class.getCanonicalName());
        checkClasses.put(
                Check_2_9_2_8.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_2_9_2_8.class.getCanonicalName());
        checkClasses.put(
                Check_3_1_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_3_1_1.class.getCanonicalName());
        checkClasses.put(
                Check_3_1_2.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_3_1_2.class.getCanonicalName());
        checkClasses.put(
                Check_3_1_3.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_3_1_3.class.getCanonicalName());
        checkClasses.put(
                Check_3_1_4_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_3_1_4_1.class.getCanonicalName());
        checkClasses.put(
                Check_3_1_4_2.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_3_1_4_2.class.getCanonicalName());
        checkClasses.put(
                Check_3_1_4_2_2.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_3_1_4_2_2.class.getCanonicalName());
        checkClasses.put(
                Check_3_1_4_3.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_3_1_4_3.class.getCanonicalName());
        checkClasses.put(
                Check_3_1_4_3_2.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_3_1_4_3_2.class.getCanonicalName());
        checkClasses.put(
                Check_3_1_4_4.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_3_1_4_4.class.getCanonicalName());
        checkClasses.put(
                Check_3_1_4_4_2.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_3_1_4_4_2.class.getCanonicalName());
        checkClasses.put(
                Check_3_1_4_7.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_3_1_4_7.class.getCanonicalName());
        checkClasses.put(
                Check_3_1_4_8.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_3_1_4_8.class.getCanonicalName());
        checkClasses.put(
                Check_3_1_9_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_3_1_9_1.class.getCanonicalName());
        checkClasses.put(
                Check_3_1_9_2.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_3_1_9_2.class.getCanonicalName());
        checkClasses.put(
                Check_3_1_10.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_3_1_10.class.getCanonicalName());
        checkClasses.put(
                Check_3_2_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_3_2_1.class.getCanonicalName());
        checkClasses.put(
                Check_3_2_1_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_3_2_1_1.class.getCanonicalName());
        checkClasses.put(
                Check_3_2_2.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_3_2_2.class.getCanonicalName());
        checkClasses.put(
                Check_3_2_2_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_3_2_2_1.class.getCanonicalName());
        checkClasses.put(
                Check_3_2_3.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_3_2_3.class.getCanonicalName());
        checkClasses.put(
                Check_3_2_3_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_3_2_3_1.class.getCanonicalName());
        checkClasses.put(
                Check_3_3_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_3_3_1.class.getCanonicalName());
        checkClasses.put(
                Check_3_3_2.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_3_3_2.class.getCanonicalName());
        checkClasses.put(
                Check_3_3_3.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_3_3_3.class.getCanonicalName());
        checkClasses.put(
                Check_3_3_4_2.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_3_3_4_2.class.getCanonicalName());
        checkClasses.put(
                Check_3_3_4_2_2.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_3_3_4_2_2.class.getCanonicalName());
        checkClasses.put(
                Check_3_3_7.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_3_3_7.class.getCanonicalName());
        checkClasses.put(
                Check_3_3_11.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_3_3_11.class.getCanonicalName());
        checkClasses.put(
                Check_3_3_11_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_3_3_11_1.class.getCanonicalName());
        checkClasses.put(
                Check_3_4_2.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_3_4_2.class.getCanonicalName());
        checkClasses.put(
                Check_3_4_3.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_3_4_3.class.getCanonicalName());
        checkClasses.put(
                Check_3_5.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_3_5.class.getCanonicalName());
        checkClasses.put(
                Check_3_6.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_3_6.class.getCanonicalName());
        checkClasses.put(
                Check_3_7.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_3_7.class.getCanonicalName());
        checkClasses.put(
                Check_3_8.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_3_8.class.getCanonicalName());
        checkClasses.put(
                Check_3_9.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_3_9.class.getCanonicalName());
        // Check_OVM_4_14 and Check_UVM_4_14 are separate classes with separate entries. Both stay
        // creatable only as long as their CheckID values differ.
        checkClasses.put(
                Check_OVM_4_14.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_OVM_4_14.class.getCanonicalName());
        checkClasses.put(
                Check_UVM_4_14.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_UVM_4_14.class.getCanonicalName());
        checkClasses.put(
                Check_4_20.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_4_20.class.getCanonicalName());
        checkClasses.put(
                Check_4_21.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_4_21.class.getCanonicalName());
        checkClasses.put(
                Check_4_21_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_4_21_1.class.getCanonicalName());
        checkClasses.put(
                Check_4_21_2.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_4_21_2.class.getCanonicalName());
        checkClasses.put(
                Check_4_22.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_4_22.class.getCanonicalName());
        checkClasses.put(
                Check_4_23.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_4_23.class.getCanonicalName());
        checkClasses.put(
                Check_4_24.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_4_24.class.getCanonicalName());
        checkClasses.put(
                Check_4_25.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_4_25.class.getCanonicalName());
        checkClasses.put(
                Check_4_26.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_4_26.class.getCanonicalName());
        checkClasses.put(
                Check_4_27.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_4_27.class.getCanonicalName());
        checkClasses.put(
                Check_4_28.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_4_28.class.getCanonicalName());
        checkClasses.put(
                Check_4_29.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_4_29.class.getCanonicalName());
        checkClasses.put(
                Check_5_1_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_5_1_1.class.getCanonicalName());
        checkClasses.put(
                Check_5_1_2.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_5_1_2.class.getCanonicalName());
        checkClasses.put(
                Check_5_1_2_3.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_5_1_2_3.class.getCanonicalName());
        checkClasses.put(
                Check_5_1_3_6.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_5_1_3_6.class.getCanonicalName());
        checkClasses.put(
                Check_5_1_3_7.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_5_1_3_7.class.getCanonicalName());
        checkClasses.put(
                Check_5_1_3_8.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_5_1_3_8.class.getCanonicalName());
        checkClasses.put(
                Check_5_1_3_9.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_5_1_3_9.class.getCanonicalName());
        checkClasses.put(
                Check_5_1_4.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_5_1_4.class.getCanonicalName());
        checkClasses.put(
                Check_5_1_5.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_5_1_5.class.getCanonicalName());
        checkClasses.put(
                Check_5_1_6.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_5_1_6.class.getCanonicalName());
        checkClasses.put(
                Check_5_2_1_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_5_2_1_1.class.getCanonicalName());
        checkClasses.put(
                Check_5_2_1_2.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_5_2_1_2.class.getCanonicalName());
        checkClasses.put(
                Check_5_3_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_5_3_1.class.getCanonicalName());
        checkClasses.put(
                Check_5_3_2.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_5_3_2.class.getCanonicalName());
        checkClasses.put(
                Check_5_3_3.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_5_3_3.class.getCanonicalName());
        checkClasses.put(
                Check_5_3_4.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_5_3_4.class.getCanonicalName());
        checkClasses.put(
                Check_5_3_5.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_5_3_5.class.getCanonicalName());
        checkClasses.put(
                Check_5_4_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_5_4_1.class.getCanonicalName());
        checkClasses.put(
                Check_5_4_2.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_5_4_2.class.getCanonicalName());
        checkClasses.put(
                Check_5_4_4.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_5_4_4.class.getCanonicalName());
        checkClasses.put(
                Check_5_4_5.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_5_4_5.class.getCanonicalName());
        checkClasses.put(
                Check_5_7_2_1_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_5_7_2_1_1.class.getCanonicalName());
        checkClasses.put(
                Check_5_7_2_1_2.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_5_7_2_1_2.class.getCanonicalName());
        checkClasses.put(
                Check_5_7_2_2_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_5_7_2_2_1.class.getCanonicalName());
        checkClasses.put(
                Check_5_7_2_2_2.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_5_7_2_2_2.class.getCanonicalName());
        // As with the 4_14 pair, Check_OVM_6_2 and Check_UVM_6_2 each need a distinct CheckID
        // value, or the second put replaces the first.
        checkClasses.put(
                Check_OVM_6_2.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_OVM_6_2.class.getCanonicalName());
        checkClasses.put(
                Check_UVM_6_2.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_UVM_6_2.class.getCanonicalName());
        checkClasses.put(
                Check_7_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_7_1.class.getCanonicalName());
        checkClasses.put(
                Check_7_2.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_7_2.class.getCanonicalName());
        checkClasses.put(
                Check_7_3.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_7_3.class.getCanonicalName());
        checkClasses.put(
                Check_7_3_4.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_7_3_4.class.getCanonicalName());
        checkClasses.put(
                Check_7_4.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_7_4.class.getCanonicalName());
        checkClasses.put(
                Check_7_5.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_7_5.class.getCanonicalName());
        checkClasses.put(
                Check_7_6.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_7_6.class.getCanonicalName());
        checkClasses.put(
                Check_7_7.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_7_7.class.getCanonicalName());
        checkClasses.put(
                Check_9_2_8.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_9_2_8.class.getCanonicalName());
        checkClasses.put(
                Check_9_2_9.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_9_2_9.class.getCanonicalName());
        checkClasses.put(
                Check_10_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_10_1.class.getCanonicalName());
        checkClasses.put(
                Check_10_2.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_10_2.class.getCanonicalName());
        checkClasses.put(
                Check_10_3.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_10_3.class.getCanonicalName());
        // Check_R_1000 is imported from the guidelines package. Most R-numbered classes registered
        // later come from the rules package. The stored canonical name follows whichever package
        // the import names.
        checkClasses.put(
                Check_R_1000.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1000.class.getCanonicalName());
        // CheckUVMIEEEAPIGenerator is registered under its CheckID like any other entry.
        // createCheck builds it through the same public (OVMProject, OVMComplianceCategory)
        // constructor.
        checkClasses.put(
                CheckUVMIEEEAPIGenerator.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                CheckUVMIEEEAPIGenerator.class.getCanonicalName());
        // The entries from here to Check_SVTB_33_4_0 come from the svtb package.
        checkClasses.put(
                Check_SVTB_1_0.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_1_0.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_1_1_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_1_1_1.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_1_1_2_0.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_1_1_2_0.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_1_1_2.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_1_1_2.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_1_1_3.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_1_1_3.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_1_1_4.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_1_1_4.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_1_1_5.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_1_1_5.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_1_1_6.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_1_1_6.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_1_1_7.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_1_1_7.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_1_1_8.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_1_1_8.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_1_1_9.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_1_1_9.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_1_1_10.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_1_1_10.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_1_1_11.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_1_1_11.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_1_1_12.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_1_1_12.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_1_1_13.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_1_1_13.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_1_1_14.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_1_1_14.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_1_1_15.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_1_1_15.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_1_1_16.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_1_1_16.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_1_1_17.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_1_1_17.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_1_1_18.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_1_1_18.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_1_1_19.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_1_1_19.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_1_1_20.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_1_1_20.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_1_1_21.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_1_1_21.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_1_1_22.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_1_1_22.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_1_1_23.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_1_1_23.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_1_1_24.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_1_1_24.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_1_1_25.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_1_1_25.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_1_1_26.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_1_1_26.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_1_4_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_1_4_1.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_1_4_2.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_1_4_2.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_1_4_4.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_1_4_4.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_1_4_4_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_1_4_4_1.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_1_4_5.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_1_4_5.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_1_5.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_1_5.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_1_5_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_1_5_1.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_1_5_2.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_1_5_2.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_1_5_3.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_1_5_3.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_1_7.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_1_7.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_1_8.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_1_8.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_1_9.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_1_9.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_2_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_2_1.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_2_2.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_2_2.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_2_3.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_2_3.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_2_6.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_2_6.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_2_7.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_2_7.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_2_8.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_2_8.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_2_9.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_2_9.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_2_10.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_2_10.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_2_11.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_2_11.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_2_12.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_2_12.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_2_12_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_2_12_1.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_2_13.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_2_13.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_2_14.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_2_14.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_2_15.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_2_15.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_2_16.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_2_16.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_2_16_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_2_16_1.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_2_17.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_2_17.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_2_18.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_2_18.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_2_19.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_2_19.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_2_20.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_2_20.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_2_21.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_2_21.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_4_1_1_3_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_4_1_1_3_1.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_4_1_4_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_4_1_4_1.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_4_1_4_1_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_4_1_4_1_1.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_4_1_4_1_2.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_4_1_4_1_2.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_4_1_4_1_3.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_4_1_4_1_3.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_4_1_6_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_4_1_6_1.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_4_1_7.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_4_1_7.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_4_1_8_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_4_1_8_1.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_4_2.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_4_2.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_5_1_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_5_1_1.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_5_1_2.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_5_1_2.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_5_2_1_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_5_2_1_1.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_5_2_7.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_5_2_7.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_5_2_8.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_5_2_8.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_5_2_9.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_5_2_9.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_5_9_8.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_5_9_8.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_5_9_9.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_5_9_9.class.getCanonicalName());
        // Check_SVTB_5_14 is placed ahead of the 5_10 to 5_13 entries. That position changes
        // nothing for lookups, because the map is keyed by ID.
        checkClasses.put(
                Check_SVTB_5_14.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_5_14.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_5_10_1_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_5_10_1_1.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_5_11_2_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_5_11_2_1.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_5_11_2_2.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_5_11_2_2.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_5_11_2_3.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_5_11_2_3.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_5_11_3.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_5_11_3.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_5_12_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_5_12_1.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_5_13.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_5_13.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_6_1_2_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_6_1_2_1.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_6_1_2_2.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_6_1_2_2.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_6_3_3.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_6_3_3.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_6_5_1_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_6_5_1_1.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_6_6_3_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_6_6_3_1.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_6_7_4.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_6_7_4.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_6_9.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_6_9.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_6_10.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_6_10.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_6_10_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_6_10_1.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_6_11.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_6_11.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_6_12.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_6_12.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_7_1_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_7_1_1.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_7_1_1_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_7_1_1_1.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_7_1_2.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_7_1_2.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_7_1_2_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_7_1_2_1.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_7_1_2_2.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_7_1_2_2.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_7_1_3.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_7_1_3.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_7_1_3_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_7_1_3_1.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_7_1_4.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_7_1_4.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_7_1_4_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_7_1_4_1.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_7_1_4_2.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_7_1_4_2.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_7_1_4_3.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_7_1_4_3.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_7_1_4_4.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_7_1_4_4.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_7_4.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_7_4.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_7_7.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_7_7.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_7_12_3.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_7_12_3.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_7_12_3_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_7_12_3_1.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_7_13.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_7_13.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_7_13_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_7_13_1.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_7_13_2.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_7_13_2.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_7_13_3.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_7_13_3.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_7_13_4.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_7_13_4.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_7_14_0.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_7_14_0.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_7_15.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_7_15.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_7_16.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_7_16.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_7_17.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_7_17.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_7_18.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_7_18.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_7_19.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_7_19.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_7_20.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_7_20.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_7_21.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_7_21.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_7_22.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_7_22.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_7_23.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_7_23.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_7_24.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_7_24.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_7_25.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_7_25.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_7_25_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_7_25_1.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_7_26.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_7_26.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_7_27.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_7_27.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_7_28.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_7_28.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_7_29.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_7_29.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_7_30.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_7_30.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_7_31.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_7_31.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_7_32.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_7_32.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_7_33.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_7_33.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_7_34.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_7_34.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_7_35.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_7_35.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_7_36.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_7_36.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_7_37.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_7_37.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_7_38.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_7_38.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_8_2_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_8_2_1.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_8_4_3.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_8_4_3.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_8_4_4.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_8_4_4.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_8_4_6.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_8_4_6.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_8_4_7.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_8_4_7.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_8_4_8.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_8_4_8.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_8_4_9.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_8_4_9.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_8_4_10.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_8_4_10.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_8_4_11.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_8_4_11.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_9_3.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_9_3.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_9_10.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_9_10.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_9_11.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_9_11.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_9_12.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_9_12.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_10_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_10_1.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_10_1_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_10_1_1.class.getCanonicalName());
        // Check_SVTB_10_6_1_0 comes before Check_SVTB_10_6_1. On a duplicate ID, Check_SVTB_10_6_1
        // would win because it is put later.
        checkClasses.put(
                Check_SVTB_10_6_1_0.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_10_6_1_0.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_10_6_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_10_6_1.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_10_7_2.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_10_7_2.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_10_7_3.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_10_7_3.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_10_7_3_0.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_10_7_3_0.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_10_13_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_10_13_1.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_10_13_2.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_10_13_2.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_10_14.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_10_14.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_10_15.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_10_15.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_10_16.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_10_16.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_10_17.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_10_17.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_10_18.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_10_18.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_10_19.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_10_19.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_10_20.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_10_20.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_10_21.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_10_21.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_10_22.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_10_22.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_10_23.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_10_23.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_10_24.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_10_24.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_11_2_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_11_2_1.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_11_2_2.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_11_2_2.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_11_2_2_3.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_11_2_2_3.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_11_2_8_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_11_2_8_1.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_11_3.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_11_3.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_11_4.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_11_4.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_11_5.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_11_5.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_12_1_2.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_12_1_2.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_12_2_3.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_12_2_3.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_12_2_3_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_12_2_3_1.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_12_2_6_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_12_2_6_1.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_12_2_7.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_12_2_7.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_12_2_8.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_12_2_8.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_12_2_9.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_12_2_9.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_12_2_10.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_12_2_10.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_12_3_7.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_12_3_7.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_12_3_8.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_12_3_8.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_12_4.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_12_4.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_12_5.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_12_5.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_12_6.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_12_6.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_12_7.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_12_7.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_12_8.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_12_8.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_12_9.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_12_9.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_12_10.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_12_10.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_12_11.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_12_11.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_13_1_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_13_1_1.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_13_1_2.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_13_1_2.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_13_2_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_13_2_1.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_13_2_2.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_13_2_2.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_13_3.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_13_3.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_14_1_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_14_1_1.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_14_1_2.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_14_1_2.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_14_2.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_14_2.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_14_3.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_14_3.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_14_4.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_14_4.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_14_10_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_14_10_1.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_14_10_2.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_14_10_2.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_14_10_3.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_14_10_3.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_14_10_4.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_14_10_4.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_14_10_5.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_14_10_5.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_14_10_6.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_14_10_6.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_14_10_7.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_14_10_7.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_14_10_8.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_14_10_8.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_14_10_9.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_14_10_9.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_14_10_10.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_14_10_10.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_14_10_11.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_14_10_11.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_14_10_12.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_14_10_12.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_14_10_13.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_14_10_13.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_14_10_14.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_14_10_14.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_14_10_15.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_14_10_15.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_14_10_16.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_14_10_16.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_14_10_17.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_14_10_17.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_14_10_18.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_14_10_18.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_14_10_19.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_14_10_19.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_14_10_20.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_14_10_20.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_14_10_21.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_14_10_21.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_14_10_22.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_14_10_22.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_14_10_23.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_14_10_23.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_14_10_24.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_14_10_24.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_14_11.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_14_11.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_15_3_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_15_3_1.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_15_3_3_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_15_3_3_1.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_15_3_4_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_15_3_4_1.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_15_4_1_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_15_4_1_1.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_15_4_1_4.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_15_4_1_4.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_15_4_9.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_15_4_9.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_15_4_10.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_15_4_10.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_15_5_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_15_5_1.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_15_6_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_15_6_1.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_15_7_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_15_7_1.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_15_7_1_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_15_7_1_1.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_15_7_2.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_15_7_2.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_15_8_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_15_8_1.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_15_9.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_15_9.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_16_1_3.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_16_1_3.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_16_1_5.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_16_1_5.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_16_1_6.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_16_1_6.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_16_4.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_16_4.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_16_7_5.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_16_7_5.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_16_9_2.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_16_9_2.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_16_9_3.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_16_9_3.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_16_10.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_16_10.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_16_11.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_16_11.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_16_12.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_16_12.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_16_13.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_16_13.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_18_2_3.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_18_2_3.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_19_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_19_1.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_19_3_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_19_3_1.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_19_3_2.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_19_3_2.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_19_4.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_19_4.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_19_5.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_19_5.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_19_6.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_19_6.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_20_1_2.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_20_1_2.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_20_11_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_20_11_1.class.getCanonicalName());
        // Check_SVTB_20_16 is put before Check_SVTB_20_14 and Check_SVTB_20_15. Only a shared ID
        // would make this order visible.
        checkClasses.put(
                Check_SVTB_20_16.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_20_16.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_20_14.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_20_14.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_20_15.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_20_15.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_21_1_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_21_1_1.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_21_2_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_21_2_1.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_21_5.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_21_5.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_21_6.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_21_6.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_22_2.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_22_2.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_23_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_23_1.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_23_2.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_23_2.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_25_10.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_25_10.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_25_11.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_25_11.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_25_12.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_25_12.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_25_13.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_25_13.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_25_14.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_25_14.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_25_4_0.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_25_4_0.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_25_4_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_25_4_1.class.getCanonicalName());
        // Check_SVTB_25_6_6_0 precedes Check_SVTB_25_6_6, so a clash between them would keep
        // Check_SVTB_25_6_6.
        checkClasses.put(
                Check_SVTB_25_6_6_0.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_25_6_6_0.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_25_6_6.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_25_6_6.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_25_6_7_0.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_25_6_7_0.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_25_9.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_25_9.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_27_1_0.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_27_1_0.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_27_2_0.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_27_2_0.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_27_3_0.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_27_3_0.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_27_3_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_27_3_1.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_27_3_2.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_27_3_2.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_27_4_0.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_27_4_0.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_27_5_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_27_5_1.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_27_5_2.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_27_5_2.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_27_5_4.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_27_5_4.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_27_5_5.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_27_5_5.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_27_5_6.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_27_5_6.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_27_5_7.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_27_5_7.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_27_6_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_27_6_1.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_27_6_2.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_27_6_2.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_27_6_3.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_27_6_3.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_27_7_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_27_7_1.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_27_8_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_27_8_1.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_27_9_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_27_9_1.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_27_9_2.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_27_9_2.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_27_9_3.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_27_9_3.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_27_9_4.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_27_9_4.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_27_10_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_27_10_1.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_27_11_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_27_11_1.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_27_12.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_27_12.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_27_13.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_27_13.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_27_14.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_27_14.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_27_15.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_27_15.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_27_16.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_27_16.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_27_17.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_27_17.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_27_18.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_27_18.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_27_19.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_27_19.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_27_20.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_27_20.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_27_20_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_27_20_1.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_27_21.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_27_21.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_27_22.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_27_22.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_28_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_28_1.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_28_2.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_28_2.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_29_1_0.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_29_1_0.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_29_1_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_29_1_1.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_29_1_2.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_29_1_2.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_29_1_3_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_29_1_3_1.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_29_1_3_2.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_29_1_3_2.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_29_1_4_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_29_1_4_1.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_29_1_4_2.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_29_1_4_2.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_29_1_5_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_29_1_5_1.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_29_1_6_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_29_1_6_1.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_29_1_7.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_29_1_7.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_29_1_8.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_29_1_8.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_29_1_9.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_29_1_9.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_29_1_10.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_29_1_10.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_29_2.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_29_2.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_29_3_0.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_29_3_0.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_29_4_0.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_29_4_0.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_29_5.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_29_5.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_29_6.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_29_6.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_29_7.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_29_7.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_29_8.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_29_8.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_29_9.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_29_9.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_29_10.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_29_10.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_30_1_0.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_30_1_0.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_30_2_0.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_30_2_0.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_30_3_0.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_30_3_0.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_30_4_0.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_30_4_0.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_30_10.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_30_10.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_31_1_0.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_31_1_0.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_31_2_0.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_31_2_0.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_31_2_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_31_2_1.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_31_3_0.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_31_3_0.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_31_3_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_31_3_1.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_31_3_2.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_31_3_2.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_31_3_3.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_31_3_3.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_31_4.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_31_4.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_31_5.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_31_5.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_31_6.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_31_6.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_31_7.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_31_7.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_32_1_0.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_32_1_0.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_32_1_1.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_32_1_1.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_32_2_0.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_32_2_0.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_32_3.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_32_3.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_32_4.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_32_4.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_33_1_0.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_33_1_0.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_33_2_0.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_33_2_0.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_33_3_0.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_33_3_0.class.getCanonicalName());
        checkClasses.put(
                Check_SVTB_33_4_0.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_SVTB_33_4_0.class.getCanonicalName());
        // The entries from here to Check_R_1425 come from the rules package, starting at
        // Check_R_1004. Check_R_1001, Check_R_1002, Check_R_1003 and Check_R_1006 are registered
        // at the very end instead.
        checkClasses.put(
                Check_R_1004.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1004.class.getCanonicalName());
        checkClasses.put(
                Check_R_1005.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1005.class.getCanonicalName());
        checkClasses.put(
                Check_R_1007.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1007.class.getCanonicalName());
        checkClasses.put(
                Check_R_1008.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1008.class.getCanonicalName());
        checkClasses.put(
                Check_R_1009.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1009.class.getCanonicalName());
        checkClasses.put(
                Check_R_1010.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1010.class.getCanonicalName());
        checkClasses.put(
                Check_R_1011.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1011.class.getCanonicalName());
        checkClasses.put(
                Check_R_1012.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1012.class.getCanonicalName());
        checkClasses.put(
                Check_R_1013.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1013.class.getCanonicalName());
        checkClasses.put(
                Check_R_1014.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1014.class.getCanonicalName());
        checkClasses.put(
                Check_R_1015.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1015.class.getCanonicalName());
        checkClasses.put(
                Check_R_1016.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1016.class.getCanonicalName());
        checkClasses.put(
                Check_R_1017.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1017.class.getCanonicalName());
        checkClasses.put(
                Check_R_1018.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1018.class.getCanonicalName());
        checkClasses.put(
                Check_R_1019.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1019.class.getCanonicalName());
        checkClasses.put(
                Check_R_1020.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1020.class.getCanonicalName());
        checkClasses.put(
                Check_R_1021.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1021.class.getCanonicalName());
        checkClasses.put(
                Check_R_1022.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1022.class.getCanonicalName());
        checkClasses.put(
                Check_R_1023.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1023.class.getCanonicalName());
        checkClasses.put(
                Check_R_1024.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1024.class.getCanonicalName());
        checkClasses.put(
                Check_R_1025.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1025.class.getCanonicalName());
        checkClasses.put(
                Check_R_1026.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1026.class.getCanonicalName());
        checkClasses.put(
                Check_R_1027.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1027.class.getCanonicalName());
        checkClasses.put(
                Check_R_1028.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1028.class.getCanonicalName());
        checkClasses.put(
                Check_R_1029.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1029.class.getCanonicalName());
        checkClasses.put(
                Check_R_1030.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1030.class.getCanonicalName());
        checkClasses.put(
                Check_R_1031.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1031.class.getCanonicalName());
        checkClasses.put(
                Check_R_1032.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1032.class.getCanonicalName());
        checkClasses.put(
                Check_R_1033.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1033.class.getCanonicalName());
        checkClasses.put(
                Check_R_1034.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1034.class.getCanonicalName());
        checkClasses.put(
                Check_R_1035.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1035.class.getCanonicalName());
        checkClasses.put(
                Check_R_1036.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1036.class.getCanonicalName());
        checkClasses.put(
                Check_R_1037.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1037.class.getCanonicalName());
        checkClasses.put(
                Check_R_1038.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1038.class.getCanonicalName());
        checkClasses.put(
                Check_R_1039.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1039.class.getCanonicalName());
        checkClasses.put(
                Check_R_1040.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1040.class.getCanonicalName());
        checkClasses.put(
                Check_R_1041.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1041.class.getCanonicalName());
        checkClasses.put(
                Check_R_1042.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1042.class.getCanonicalName());
        checkClasses.put(
                Check_R_1043.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1043.class.getCanonicalName());
        checkClasses.put(
                Check_R_1044.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1044.class.getCanonicalName());
        checkClasses.put(
                Check_R_1045.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1045.class.getCanonicalName());
        checkClasses.put(
                Check_R_1046.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1046.class.getCanonicalName());
        checkClasses.put(
                Check_R_1047.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1047.class.getCanonicalName());
        checkClasses.put(
                Check_R_1048.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1048.class.getCanonicalName());
        checkClasses.put(
                Check_R_1049.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1049.class.getCanonicalName());
        checkClasses.put(
                Check_R_1050.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1050.class.getCanonicalName());
        checkClasses.put(
                Check_R_1051.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1051.class.getCanonicalName());
        checkClasses.put(
                Check_R_1052.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1052.class.getCanonicalName());
        checkClasses.put(
                Check_R_1054.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1054.class.getCanonicalName());
        checkClasses.put(
                Check_R_1055.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1055.class.getCanonicalName());
        checkClasses.put(
                Check_R_1056.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1056.class.getCanonicalName());
        checkClasses.put(
                Check_R_1057.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1057.class.getCanonicalName());
        checkClasses.put(
                Check_R_1058.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1058.class.getCanonicalName());
        checkClasses.put(
                Check_R_1059.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1059.class.getCanonicalName());
        checkClasses.put(
                Check_R_1060.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1060.class.getCanonicalName());
        checkClasses.put(
                Check_R_1061.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1061.class.getCanonicalName());
        checkClasses.put(
                Check_R_1062.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1062.class.getCanonicalName());
        checkClasses.put(
                Check_R_1063.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1063.class.getCanonicalName());
        checkClasses.put(
                Check_R_1064.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1064.class.getCanonicalName());
        checkClasses.put(
                Check_R_1065.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1065.class.getCanonicalName());
        checkClasses.put(
                Check_R_1066.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1066.class.getCanonicalName());
        checkClasses.put(
                Check_R_1067.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1067.class.getCanonicalName());
        checkClasses.put(
                Check_R_1068.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1068.class.getCanonicalName());
        checkClasses.put(
                Check_R_1069.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1069.class.getCanonicalName());
        checkClasses.put(
                Check_R_1070.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1070.class.getCanonicalName());
        checkClasses.put(
                Check_R_1071.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1071.class.getCanonicalName());
        checkClasses.put(
                Check_R_1072.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1072.class.getCanonicalName());
        checkClasses.put(
                Check_R_1073.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1073.class.getCanonicalName());
        checkClasses.put(
                Check_R_1080.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1080.class.getCanonicalName());
        checkClasses.put(
                Check_R_1081.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1081.class.getCanonicalName());
        checkClasses.put(
                Check_R_1082.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1082.class.getCanonicalName());
        checkClasses.put(
                Check_R_1083.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1083.class.getCanonicalName());
        checkClasses.put(
                Check_R_1084.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1084.class.getCanonicalName());
        checkClasses.put(
                Check_R_1085.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1085.class.getCanonicalName());
        checkClasses.put(
                Check_R_1086.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1086.class.getCanonicalName());
        checkClasses.put(
                Check_R_1087.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1087.class.getCanonicalName());
        checkClasses.put(
                Check_R_1088.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1088.class.getCanonicalName());
        checkClasses.put(
                Check_R_1089.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1089.class.getCanonicalName());
        checkClasses.put(
                Check_R_1090.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1090.class.getCanonicalName());
        checkClasses.put(
                Check_R_1091.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1091.class.getCanonicalName());
        checkClasses.put(
                Check_R_1092.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1092.class.getCanonicalName());
        checkClasses.put(
                Check_R_1093.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1093.class.getCanonicalName());
        checkClasses.put(
                Check_R_1094.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1094.class.getCanonicalName());
        checkClasses.put(
                Check_R_1095.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1095.class.getCanonicalName());
        checkClasses.put(
                Check_R_1096.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1096.class.getCanonicalName());
        checkClasses.put(
                Check_R_1097.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1097.class.getCanonicalName());
        checkClasses.put(
                Check_R_1098.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1098.class.getCanonicalName());
        checkClasses.put(
                Check_R_1099.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1099.class.getCanonicalName());
        checkClasses.put(
                Check_R_1100.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1100.class.getCanonicalName());
        checkClasses.put(
                Check_R_1101.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1101.class.getCanonicalName());
        checkClasses.put(
                Check_R_1102.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1102.class.getCanonicalName());
        checkClasses.put(
                Check_R_1103.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1103.class.getCanonicalName());
        checkClasses.put(
                Check_R_1104.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1104.class.getCanonicalName());
        checkClasses.put(
                Check_R_1105.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1105.class.getCanonicalName());
        checkClasses.put(
                Check_R_1106.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1106.class.getCanonicalName());
        checkClasses.put(
                Check_R_1107.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1107.class.getCanonicalName());
        checkClasses.put(
                Check_R_1108.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1108.class.getCanonicalName());
        checkClasses.put(
                Check_R_1109.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1109.class.getCanonicalName());
        checkClasses.put(
                Check_R_1110.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1110.class.getCanonicalName());
        checkClasses.put(
                Check_R_1111.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1111.class.getCanonicalName());
        checkClasses.put(
                Check_R_1112.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1112.class.getCanonicalName());
        checkClasses.put(
                Check_R_1113.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1113.class.getCanonicalName());
        checkClasses.put(
                Check_R_1114.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1114.class.getCanonicalName());
        checkClasses.put(
                Check_R_1115.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1115.class.getCanonicalName());
        checkClasses.put(
                Check_R_1116.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1116.class.getCanonicalName());
        checkClasses.put(
                Check_R_1117.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1117.class.getCanonicalName());
        checkClasses.put(
                Check_R_1118.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1118.class.getCanonicalName());
        checkClasses.put(
                Check_R_1119.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1119.class.getCanonicalName());
        checkClasses.put(
                Check_R_1120.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1120.class.getCanonicalName());
        checkClasses.put(
                Check_R_1121.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1121.class.getCanonicalName());
        checkClasses.put(
                Check_R_1122.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1122.class.getCanonicalName());
        checkClasses.put(
                Check_R_1123.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1123.class.getCanonicalName());
        checkClasses.put(
                Check_R_1124.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1124.class.getCanonicalName());
        checkClasses.put(
                Check_R_1126.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1126.class.getCanonicalName());
        checkClasses.put(
                Check_R_1127.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1127.class.getCanonicalName());
        checkClasses.put(
                Check_R_1128.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1128.class.getCanonicalName());
        checkClasses.put(
                Check_R_1129.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1129.class.getCanonicalName());
        checkClasses.put(
                Check_R_1130.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1130.class.getCanonicalName());
        checkClasses.put(
                Check_R_1131.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1131.class.getCanonicalName());
        checkClasses.put(
                Check_R_1132.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1132.class.getCanonicalName());
        checkClasses.put(
                Check_R_1133.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1133.class.getCanonicalName());
        checkClasses.put(
                Check_R_1135.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1135.class.getCanonicalName());
        checkClasses.put(
                Check_R_1136.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1136.class.getCanonicalName());
        checkClasses.put(
                Check_R_1137.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1137.class.getCanonicalName());
        checkClasses.put(
                Check_R_1138.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1138.class.getCanonicalName());
        checkClasses.put(
                Check_R_1139.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1139.class.getCanonicalName());
        checkClasses.put(
                Check_R_1140.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1140.class.getCanonicalName());
        checkClasses.put(
                Check_R_1141.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1141.class.getCanonicalName());
        checkClasses.put(
                Check_R_1142.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1142.class.getCanonicalName());
        checkClasses.put(
                Check_R_1143.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1143.class.getCanonicalName());
        checkClasses.put(
                Check_R_1144.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1144.class.getCanonicalName());
        checkClasses.put(
                Check_R_1145.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1145.class.getCanonicalName());
        checkClasses.put(
                Check_R_1146.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1146.class.getCanonicalName());
        checkClasses.put(
                Check_R_1147.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1147.class.getCanonicalName());
        checkClasses.put(
                Check_R_1151.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1151.class.getCanonicalName());
        checkClasses.put(
                Check_R_1152.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1152.class.getCanonicalName());
        checkClasses.put(
                Check_R_1153.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1153.class.getCanonicalName());
        checkClasses.put(
                Check_R_1154.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1154.class.getCanonicalName());
        checkClasses.put(
                Check_R_1155.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1155.class.getCanonicalName());
        checkClasses.put(
                Check_R_1156.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1156.class.getCanonicalName());
        checkClasses.put(
                Check_R_1157.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1157.class.getCanonicalName());
        checkClasses.put(
                Check_R_1158.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1158.class.getCanonicalName());
        checkClasses.put(
                Check_R_1159.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1159.class.getCanonicalName());
        checkClasses.put(
                Check_R_1160.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1160.class.getCanonicalName());
        checkClasses.put(
                Check_R_1161.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1161.class.getCanonicalName());
        checkClasses.put(
                Check_R_1162.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1162.class.getCanonicalName());
        checkClasses.put(
                Check_R_1163.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1163.class.getCanonicalName());
        checkClasses.put(
                Check_R_1164.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1164.class.getCanonicalName());
        checkClasses.put(
                Check_R_1165.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1165.class.getCanonicalName());
        checkClasses.put(
                Check_R_1166.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1166.class.getCanonicalName());
        checkClasses.put(
                Check_R_1167.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1167.class.getCanonicalName());
        checkClasses.put(
                Check_R_1168.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1168.class.getCanonicalName());
        checkClasses.put(
                Check_R_1169.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1169.class.getCanonicalName());
        checkClasses.put(
                Check_R_1170.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1170.class.getCanonicalName());
        checkClasses.put(
                Check_R_1171.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1171.class.getCanonicalName());
        checkClasses.put(
                Check_R_1172.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1172.class.getCanonicalName());
        checkClasses.put(
                Check_R_1173.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1173.class.getCanonicalName());
        checkClasses.put(
                Check_R_1174.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1174.class.getCanonicalName());
        checkClasses.put(
                Check_R_1175.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1175.class.getCanonicalName());
        checkClasses.put(
                Check_R_1176.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1176.class.getCanonicalName());
        checkClasses.put(
                Check_R_1177.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1177.class.getCanonicalName());
        checkClasses.put(
                Check_R_1179.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1179.class.getCanonicalName());
        checkClasses.put(
                Check_R_1180.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1180.class.getCanonicalName());
        checkClasses.put(
                Check_R_1181.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1181.class.getCanonicalName());
        checkClasses.put(
                Check_R_1182.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1182.class.getCanonicalName());
        checkClasses.put(
                Check_R_1183.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1183.class.getCanonicalName());
        checkClasses.put(
                Check_R_1185.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1185.class.getCanonicalName());
        checkClasses.put(
                Check_R_1186.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1186.class.getCanonicalName());
        checkClasses.put(
                Check_R_1187.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1187.class.getCanonicalName());
        checkClasses.put(
                Check_R_1188.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1188.class.getCanonicalName());
        checkClasses.put(
                Check_R_1189.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1189.class.getCanonicalName());
        checkClasses.put(
                Check_R_1190.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1190.class.getCanonicalName());
        checkClasses.put(
                Check_R_1191.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1191.class.getCanonicalName());
        checkClasses.put(
                Check_R_1192.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1192.class.getCanonicalName());
        checkClasses.put(
                Check_R_1193.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1193.class.getCanonicalName());
        checkClasses.put(
                Check_R_1194.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1194.class.getCanonicalName());
        checkClasses.put(
                Check_R_1195.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1195.class.getCanonicalName());
        checkClasses.put(
                Check_R_1196.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1196.class.getCanonicalName());
        checkClasses.put(
                Check_R_1197.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1197.class.getCanonicalName());
        checkClasses.put(
                Check_R_1198.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1198.class.getCanonicalName());
        checkClasses.put(
                Check_R_1199.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1199.class.getCanonicalName());
        checkClasses.put(
                Check_R_1200.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1200.class.getCanonicalName());
        checkClasses.put(
                Check_R_1201.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1201.class.getCanonicalName());
        checkClasses.put(
                Check_R_1202.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1202.class.getCanonicalName());
        checkClasses.put(
                Check_R_1203.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1203.class.getCanonicalName());
        checkClasses.put(
                Check_R_1204.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1204.class.getCanonicalName());
        checkClasses.put(
                Check_R_1205.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1205.class.getCanonicalName());
        checkClasses.put(
                Check_R_1206.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1206.class.getCanonicalName());
        checkClasses.put(
                Check_R_1207.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1207.class.getCanonicalName());
        checkClasses.put(
                Check_R_1208.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1208.class.getCanonicalName());
        checkClasses.put(
                Check_R_1209.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1209.class.getCanonicalName());
        checkClasses.put(
                Check_R_1210.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1210.class.getCanonicalName());
        checkClasses.put(
                Check_R_1211.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1211.class.getCanonicalName());
        checkClasses.put(
                Check_R_1212.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1212.class.getCanonicalName());
        checkClasses.put(
                Check_R_1213.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1213.class.getCanonicalName());
        checkClasses.put(
                Check_R_1214.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1214.class.getCanonicalName());
        checkClasses.put(
                Check_R_1215.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1215.class.getCanonicalName());
        checkClasses.put(
                Check_R_1216.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1216.class.getCanonicalName());
        checkClasses.put(
                Check_R_1217.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1217.class.getCanonicalName());
        checkClasses.put(
                Check_R_1218.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1218.class.getCanonicalName());
        checkClasses.put(
                Check_R_1219.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1219.class.getCanonicalName());
        checkClasses.put(
                Check_R_1220.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1220.class.getCanonicalName());
        checkClasses.put(
                Check_R_1221.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1221.class.getCanonicalName());
        checkClasses.put(
                Check_R_1222.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1222.class.getCanonicalName());
        checkClasses.put(
                Check_R_1223.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1223.class.getCanonicalName());
        checkClasses.put(
                Check_R_1224.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1224.class.getCanonicalName());
        checkClasses.put(
                Check_R_1225.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1225.class.getCanonicalName());
        checkClasses.put(
                Check_R_1226.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1226.class.getCanonicalName());
        checkClasses.put(
                Check_R_1227.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1227.class.getCanonicalName());
        checkClasses.put(
                Check_R_1228.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1228.class.getCanonicalName());
        checkClasses.put(
                Check_R_1229.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1229.class.getCanonicalName());
        checkClasses.put(
                Check_R_1230.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1230.class.getCanonicalName());
        checkClasses.put(
                Check_R_1231.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1231.class.getCanonicalName());
        checkClasses.put(
                Check_R_1232.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1232.class.getCanonicalName());
        checkClasses.put(
                Check_R_1233.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1233.class.getCanonicalName());
        checkClasses.put(
                Check_R_1234.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1234.class.getCanonicalName());
        checkClasses.put(
                Check_R_1235.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1235.class.getCanonicalName());
        checkClasses.put(
                Check_R_1236.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1236.class.getCanonicalName());
        checkClasses.put(
                Check_R_1238.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1238.class.getCanonicalName());
        checkClasses.put(
                Check_R_1239.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1239.class.getCanonicalName());
        checkClasses.put(
                Check_R_1240.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1240.class.getCanonicalName());
        checkClasses.put(
                Check_R_1241.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1241.class.getCanonicalName());
        checkClasses.put(
                Check_R_1242.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1242.class.getCanonicalName());
        checkClasses.put(
                Check_R_1243.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1243.class.getCanonicalName());
        checkClasses.put(
                Check_R_1244.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1244.class.getCanonicalName());
        checkClasses.put(
                Check_R_1245.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1245.class.getCanonicalName());
        // Check_R_1247 is registered before Check_R_1246. If they shared an ID, Check_R_1246 would
        // be kept.
        checkClasses.put(
                Check_R_1247.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1247.class.getCanonicalName());
        checkClasses.put(
                Check_R_1246.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1246.class.getCanonicalName());
        checkClasses.put(
                Check_R_1248.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1248.class.getCanonicalName());
        checkClasses.put(
                Check_R_1249.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1249.class.getCanonicalName());
        checkClasses.put(
                Check_R_1250.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1250.class.getCanonicalName());
        checkClasses.put(
                Check_R_1251.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1251.class.getCanonicalName());
        checkClasses.put(
                Check_R_1252.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1252.class.getCanonicalName());
        checkClasses.put(
                Check_R_1253.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1253.class.getCanonicalName());
        checkClasses.put(
                Check_R_1254.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1254.class.getCanonicalName());
        checkClasses.put(
                Check_R_1255.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1255.class.getCanonicalName());
        checkClasses.put(
                Check_R_1256.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1256.class.getCanonicalName());
        checkClasses.put(
                Check_R_1257.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1257.class.getCanonicalName());
        checkClasses.put(
                Check_R_1258.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1258.class.getCanonicalName());
        checkClasses.put(
                Check_R_1259.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1259.class.getCanonicalName());
        checkClasses.put(
                Check_R_1260.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1260.class.getCanonicalName());
        checkClasses.put(
                Check_R_1261.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1261.class.getCanonicalName());
        checkClasses.put(
                Check_R_1262.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1262.class.getCanonicalName());
        checkClasses.put(
                Check_R_1263.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1263.class.getCanonicalName());
        checkClasses.put(
                Check_R_1264.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1264.class.getCanonicalName());
        checkClasses.put(
                Check_R_1265.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1265.class.getCanonicalName());
        checkClasses.put(
                Check_R_1266.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1266.class.getCanonicalName());
        checkClasses.put(
                Check_R_1267.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1267.class.getCanonicalName());
        checkClasses.put(
                Check_R_1268.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1268.class.getCanonicalName());
        checkClasses.put(
                Check_R_1269.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1269.class.getCanonicalName());
        checkClasses.put(
                Check_R_1270.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1270.class.getCanonicalName());
        checkClasses.put(
                Check_R_1271.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1271.class.getCanonicalName());
        checkClasses.put(
                Check_R_1272.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1272.class.getCanonicalName());
        checkClasses.put(
                Check_R_1273.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1273.class.getCanonicalName());
        checkClasses.put(
                Check_R_1274.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1274.class.getCanonicalName());
        checkClasses.put(
                Check_R_1275.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1275.class.getCanonicalName());
        checkClasses.put(
                Check_R_1276.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1276.class.getCanonicalName());
        checkClasses.put(
                Check_R_1277.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1277.class.getCanonicalName());
        checkClasses.put(
                Check_R_1278.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1278.class.getCanonicalName());
        checkClasses.put(
                Check_R_1279.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1279.class.getCanonicalName());
        checkClasses.put(
                Check_R_1280.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1280.class.getCanonicalName());
        checkClasses.put(
                Check_R_1281.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1281.class.getCanonicalName());
        checkClasses.put(
                Check_R_1282.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1282.class.getCanonicalName());
        checkClasses.put(
                Check_R_1283.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1283.class.getCanonicalName());
        checkClasses.put(
                Check_R_1284.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1284.class.getCanonicalName());
        checkClasses.put(
                Check_R_1285.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1285.class.getCanonicalName());
        checkClasses.put(
                Check_R_1286.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1286.class.getCanonicalName());
        checkClasses.put(
                Check_R_1287.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1287.class.getCanonicalName());
        checkClasses.put(
                Check_R_1288.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1288.class.getCanonicalName());
        checkClasses.put(
                Check_R_1289.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1289.class.getCanonicalName());
        checkClasses.put(
                Check_R_1290.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1290.class.getCanonicalName());
        checkClasses.put(
                Check_R_1292.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1292.class.getCanonicalName());
        checkClasses.put(
                Check_R_1293.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1293.class.getCanonicalName());
        checkClasses.put(
                Check_R_1294.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1294.class.getCanonicalName());
        checkClasses.put(
                Check_R_1295.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1295.class.getCanonicalName());
        checkClasses.put(
                Check_R_1296.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1296.class.getCanonicalName());
        checkClasses.put(
                Check_R_1297.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1297.class.getCanonicalName());
        checkClasses.put(
                Check_R_1298.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1298.class.getCanonicalName());
        checkClasses.put(
                Check_R_1299.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1299.class.getCanonicalName());
        checkClasses.put(
                Check_R_1300.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1300.class.getCanonicalName());
        checkClasses.put(
                Check_R_1301.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1301.class.getCanonicalName());
        checkClasses.put(
                Check_R_1302.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1302.class.getCanonicalName());
        checkClasses.put(
                Check_R_1303.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1303.class.getCanonicalName());
        checkClasses.put(
                Check_R_1304.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1304.class.getCanonicalName());
        checkClasses.put(
                Check_R_1305.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1305.class.getCanonicalName());
        checkClasses.put(
                Check_R_1306.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1306.class.getCanonicalName());
        checkClasses.put(
                Check_R_1307.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1307.class.getCanonicalName());
        checkClasses.put(
                Check_R_1308.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1308.class.getCanonicalName());
        checkClasses.put(
                Check_R_1309.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1309.class.getCanonicalName());
        checkClasses.put(
                Check_R_1310.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1310.class.getCanonicalName());
        checkClasses.put(
                Check_R_1311.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1311.class.getCanonicalName());
        checkClasses.put(
                Check_R_1312.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1312.class.getCanonicalName());
        checkClasses.put(
                Check_R_1314.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1314.class.getCanonicalName());
        checkClasses.put(
                Check_R_1315.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1315.class.getCanonicalName());
        checkClasses.put(
                Check_R_1316.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1316.class.getCanonicalName());
        checkClasses.put(
                Check_R_1317.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1317.class.getCanonicalName());
        checkClasses.put(
                Check_R_1318.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1318.class.getCanonicalName());
        checkClasses.put(
                Check_R_1319.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1319.class.getCanonicalName());
        checkClasses.put(
                Check_R_1320.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1320.class.getCanonicalName());
        checkClasses.put(
                Check_R_1321.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1321.class.getCanonicalName());
        checkClasses.put(
                Check_R_1322.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1322.class.getCanonicalName());
        checkClasses.put(
                Check_R_1323.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1323.class.getCanonicalName());
        checkClasses.put(
                Check_R_1324.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1324.class.getCanonicalName());
        checkClasses.put(
                Check_R_1325.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1325.class.getCanonicalName());
        checkClasses.put(
                Check_R_1326.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1326.class.getCanonicalName());
        checkClasses.put(
                Check_R_1327.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1327.class.getCanonicalName());
        checkClasses.put(
                Check_R_1328.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1328.class.getCanonicalName());
        checkClasses.put(
                Check_R_1329.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1329.class.getCanonicalName());
        checkClasses.put(
                Check_R_1330.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1330.class.getCanonicalName());
        checkClasses.put(
                Check_R_1331.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1331.class.getCanonicalName());
        checkClasses.put(
                Check_R_1332.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1332.class.getCanonicalName());
        checkClasses.put(
                Check_R_1333.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1333.class.getCanonicalName());
        checkClasses.put(
                Check_R_1334.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1334.class.getCanonicalName());
        checkClasses.put(
                Check_R_1335.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1335.class.getCanonicalName());
        checkClasses.put(
                Check_R_1336.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1336.class.getCanonicalName());
        checkClasses.put(
                Check_R_1337.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1337.class.getCanonicalName());
        checkClasses.put(
                Check_R_1338.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1338.class.getCanonicalName());
        checkClasses.put(
                Check_R_1339.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1339.class.getCanonicalName());
        checkClasses.put(
                Check_R_1340.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1340.class.getCanonicalName());
        checkClasses.put(
                Check_R_1341.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1341.class.getCanonicalName());
        checkClasses.put(
                Check_R_1342.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1342.class.getCanonicalName());
        checkClasses.put(
                Check_R_1343.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1343.class.getCanonicalName());
        checkClasses.put(
                Check_R_1344.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1344.class.getCanonicalName());
        checkClasses.put(
                Check_R_1345.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1345.class.getCanonicalName());
        checkClasses.put(
                Check_R_1346.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1346.class.getCanonicalName());
        checkClasses.put(
                Check_R_1347.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1347.class.getCanonicalName());
        checkClasses.put(
                Check_R_1348.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1348.class.getCanonicalName());
        checkClasses.put(
                Check_R_1349.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1349.class.getCanonicalName());
        checkClasses.put(
                Check_R_1350.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1350.class.getCanonicalName());
        checkClasses.put(
                Check_R_1351.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1351.class.getCanonicalName());
        checkClasses.put(
                Check_R_1352.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1352.class.getCanonicalName());
        checkClasses.put(
                Check_R_1353.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1353.class.getCanonicalName());
        checkClasses.put(
                Check_R_1354.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1354.class.getCanonicalName());
        checkClasses.put(
                Check_R_1355.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1355.class.getCanonicalName());
        checkClasses.put(
                Check_R_1356.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1356.class.getCanonicalName());
        checkClasses.put(
                Check_R_1357.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1357.class.getCanonicalName());
        checkClasses.put(
                Check_R_1358.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1358.class.getCanonicalName());
        checkClasses.put(
                Check_R_1359.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1359.class.getCanonicalName());
        checkClasses.put(
                Check_R_1360.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1360.class.getCanonicalName());
        checkClasses.put(
                Check_R_1361.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1361.class.getCanonicalName());
        checkClasses.put(
                Check_R_1362.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1362.class.getCanonicalName());
        checkClasses.put(
                Check_R_1363.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1363.class.getCanonicalName());
        checkClasses.put(
                Check_R_1365.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1365.class.getCanonicalName());
        checkClasses.put(
                Check_R_1366.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1366.class.getCanonicalName());
        checkClasses.put(
                Check_R_1367.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1367.class.getCanonicalName());
        checkClasses.put(
                Check_R_1368.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1368.class.getCanonicalName());
        checkClasses.put(
                Check_R_1369.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1369.class.getCanonicalName());
        checkClasses.put(
                Check_R_1370.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1370.class.getCanonicalName());
        checkClasses.put(
                Check_R_1371.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1371.class.getCanonicalName());
        checkClasses.put(
                Check_R_1372.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1372.class.getCanonicalName());
        checkClasses.put(
                Check_R_1373.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1373.class.getCanonicalName());
        checkClasses.put(
                Check_R_1374.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1374.class.getCanonicalName());
        checkClasses.put(
                Check_R_1375.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1375.class.getCanonicalName());
        checkClasses.put(
                Check_R_1376.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1376.class.getCanonicalName());
        checkClasses.put(
                Check_R_1379.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1379.class.getCanonicalName());
        checkClasses.put(
                Check_R_1380.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1380.class.getCanonicalName());
        checkClasses.put(
                Check_R_1381.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1381.class.getCanonicalName());
        checkClasses.put(
                Check_R_1382.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1382.class.getCanonicalName());
        checkClasses.put(
                Check_R_1383.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1383.class.getCanonicalName());
        checkClasses.put(
                Check_R_1384.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1384.class.getCanonicalName());
        checkClasses.put(
                Check_R_1385.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1385.class.getCanonicalName());
        checkClasses.put(
                Check_R_1386.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1386.class.getCanonicalName());
        checkClasses.put(
                Check_R_1387.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1387.class.getCanonicalName());
        checkClasses.put(
                Check_R_1388.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1388.class.getCanonicalName());
        checkClasses.put(
                Check_R_1389.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1389.class.getCanonicalName());
        checkClasses.put(
                Check_R_1391.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1391.class.getCanonicalName());
        checkClasses.put(
                Check_R_1392.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1392.class.getCanonicalName());
        checkClasses.put(
                Check_R_1393.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1393.class.getCanonicalName());
        checkClasses.put(
                Check_R_1394.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1394.class.getCanonicalName());
        checkClasses.put(
                Check_R_1395.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1395.class.getCanonicalName());
        checkClasses.put(
                Check_R_1396.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1396.class.getCanonicalName());
        checkClasses.put(
                Check_R_1397.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1397.class.getCanonicalName());
        checkClasses.put(
                Check_R_1398.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1398.class.getCanonicalName());
        checkClasses.put(
                Check_R_1399.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1399.class.getCanonicalName());
        checkClasses.put(
                Check_R_1400.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1400.class.getCanonicalName());
        checkClasses.put(
                Check_R_1401.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1401.class.getCanonicalName());
        checkClasses.put(
                Check_R_1402.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1402.class.getCanonicalName());
        checkClasses.put(
                Check_R_1403.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1403.class.getCanonicalName());
        checkClasses.put(
                Check_R_1404.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1404.class.getCanonicalName());
        checkClasses.put(
                Check_R_1405.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1405.class.getCanonicalName());
        checkClasses.put(
                Check_R_1406.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1406.class.getCanonicalName());
        checkClasses.put(
                Check_R_1407.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1407.class.getCanonicalName());
        checkClasses.put(
                Check_R_1408.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1408.class.getCanonicalName());
        checkClasses.put(
                Check_R_1409.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1409.class.getCanonicalName());
        checkClasses.put(
                Check_R_1410.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1410.class.getCanonicalName());
        checkClasses.put(
                Check_R_1411.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1411.class.getCanonicalName());
        checkClasses.put(
                Check_R_1412.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1412.class.getCanonicalName());
        checkClasses.put(
                Check_R_1413.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1413.class.getCanonicalName());
        checkClasses.put(
                Check_R_1414.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1414.class.getCanonicalName());
        checkClasses.put(
                Check_R_1415.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1415.class.getCanonicalName());
        checkClasses.put(
                Check_R_1416.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1416.class.getCanonicalName());
        checkClasses.put(
                Check_R_1417.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1417.class.getCanonicalName());
        checkClasses.put(
                Check_R_1419.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1419.class.getCanonicalName());
        checkClasses.put(
                Check_R_1420.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1420.class.getCanonicalName());
        checkClasses.put(
                Check_R_1421.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1421.class.getCanonicalName());
        checkClasses.put(
                Check_R_1422.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1422.class.getCanonicalName());
        checkClasses.put(
                Check_R_1423.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1423.class.getCanonicalName());
        checkClasses.put(
                Check_R_1424.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1424.class.getCanonicalName());
        checkClasses.put(
                Check_R_1425.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1425.class.getCanonicalName());
        // Check_R_1001 is imported from the svtb package, not the rules package, so its stored
        // canonical name points into svtb. The name is read from the class literal, so this entry
        // follows the import if the class moves.
        checkClasses.put(
                Check_R_1001.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1001.class.getCanonicalName());
        // Check_R_1002, Check_R_1003 and Check_R_1006 come from the rules package but are
        // registered after every other entry. Any of them whose ID collides with an earlier entry
        // would replace that entry.
        checkClasses.put(
                Check_R_1002.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1002.class.getCanonicalName());
        checkClasses.put(
                Check_R_1003.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1003.class.getCanonicalName());
        checkClasses.put(
                Check_R_1006.class.getAnnotation(ro.evvono.vlogdt.linter.base.annotations.CheckID.class).value(),
                Check_R_1006.class.getCanonicalName());
    }

    // Instantiates the registered check reflectively via its (OVMProject, OVMComplianceCategory) constructor.
    public OVMComplianceCheck createCheck(final String checkId, final OVMProject project, final OVMComplianceCategory category) {
        // The variable stays null unless an OVMComplianceCheck instance is actually built, so
        // every failure path below ends in a null return.
        OVMComplianceCheck check = null;
        try {
            // HashMap accepts a null key, so a null checkId finds nothing here and returns null.
            // An ID that was never registered does the same.
            final String className = checkClasses.get(checkId);
            if (className == null) {
                // This path returns null without logging. A caller can tell an unknown ID from a
                // failed creation only by checking getCheckIds.
                return null;
            }
            // Class.forName loads the class with this class's loader and initializes it, which
            // runs its static initializers. An ExceptionInInitializerError raised there is not an
            // Exception, so it passes through the catch below. Class.forName expects a binary
            // name, which equals the canonical name only for top-level classes. A nested check
            // class would therefore raise ClassNotFoundException here, and that exception is
            // logged.
            final Class clazz = Class.forName(className);
            if (clazz == null) {
                return null;
            }
            // getConstructor looks for a public constructor with exactly these parameter types in
            // this order. A constructor with wider parameter types, another order or non-public
            // access is not found. The resulting NoSuchMethodException is caught and logged.
            final Class[] ctorTypes = new Class[2];
            ctorTypes[0] = OVMProject.class;
            ctorTypes[1] = OVMComplianceCategory.class;

            // The project and category are passed through unchanged, nulls included. Whether a
            // null is accepted is up to each check's constructor.
            final Object[] ctorArgs = new Object[2];
            ctorArgs[0] = project;
            ctorArgs[1] = category;

            // When the check's constructor throws, reflection wraps the exception in
            // InvocationTargetException. An abstract class yields InstantiationException instead.
            // Both are logged by the catch below, and every successful call produces a new object.
            Object instance = clazz.getConstructor(ctorTypes).newInstance(ctorArgs);
            // A registered class that does not implement OVMComplianceCheck is still constructed,
            // then discarded. In that case null is returned with no log entry.
            if (instance instanceof OVMComplianceCheck) {
                check = (OVMComplianceCheck) instance;
            }
        } catch (Exception e) {
            // Logs any checked or runtime exception raised between the class lookup and
            // construction, then falls through to return null. The exception is not rethrown, so
            // the caller sees only the null.
            DVTLogger.INSTANCE.logError(e);
        }
        return check;
    }

    public Collection<String> getCheckIds() {
        // Returns the map's live key-set view, not a copy. Iteration follows the HashMap's hash
        // order. Removing an ID through this view removes the map entry, after which createCheck
        // returns null for that ID.
        return checkClasses.keySet();
    }
}
