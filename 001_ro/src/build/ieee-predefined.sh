#!/usr/bin/env bash
# Makes the predefined IEEE library files the VHDL build reads beside RfProject (ieee_predefined_08.vhd,
# ieee_predefined_93.vhd) from the IEEE package declarations that Debian's ghdl-common serves (also the
# synopsys packages it serves in the ieee library, in 2008 with its 2008 std_logic_misc; and numeric_std's
# and math_real's bodies, and in 2008 std_logic_1164's, whose to_01 numeric_std's calls, so that the elaboration
# finds an implementation of their functions, such as to_unsigned, to_integer or ceil and log2, in constant
# values), and adds to the predefined std files (from
# src/main/resources) the std.textio package the IEEE packages use, and in 2008 std.env.
# Usage: ieee-predefined.sh OUTPUT_DIR [GHDL_SOURCES], GHDL_SOURCES being /usr/lib/ghdl/src by default.
set -euo pipefail
out=$1
src=${2:-/usr/lib/ghdl/src}
resources=$(dirname "$0")/../main/resources/ro/evvono/vhdldt/model/reflection
if [ ! -d "$src/ieee2008" ] || [ ! -d "$src/ieee/v93" ]; then
	echo "ieee-predefined.sh: no IEEE sources in $src (install the Debian package ghdl-common)" >&2
	exit 1
fi
mkdir -p "$out"

# predefined FILE HEADER SOURCE...: the header, then the package declarations in their order of dependence
# (a synopsys source holds its package body after the declaration, which is taken up to its end)
predefined() {
	local file=$1 header=$2
	shift 2
	{
		cat "$header"
		for source in "$@"; do
			echo
			case $source in
			synopsys/*) sed '/^end/q' "$src/$source" ;;
			*) cat "$src/$source" ;;
			esac
		done
	} > "$out/$file"
}

ieee_header=$(mktemp)
trap 'rm -f "$ieee_header"' EXIT
printf -- '-- Predefined environment of the ieee library, read by the build before the design files: the\n-- IEEE package declarations, made at build time from %s.\n' "$src" > "$ieee_header"

predefined std_predefined_08.vhd "$resources/std_predefined_08.vhd" std/v08/textio.vhdl std/env.vhdl
predefined std_predefined_93.vhd "$resources/std_predefined_93.vhd" std/v93/textio.vhdl
predefined ieee_predefined_08.vhd "$ieee_header" ieee2008/std_logic_1164.vhdl ieee2008/std_logic_1164-body.vhdl \
	ieee2008/std_logic_textio.vhdl \
	ieee2008/numeric_bit.vhdl ieee2008/numeric_std.vhdl ieee2008/numeric_std-body.vhdl ieee2008/numeric_bit_unsigned.vhdl \
	ieee2008/numeric_std_unsigned.vhdl ieee2008/math_real.vhdl ieee2008/math_real-body.vhdl ieee2008/math_complex.vhdl \
	ieee2008/fixed_float_types.vhdl ieee2008/fixed_generic_pkg.vhdl ieee2008/fixed_pkg.vhdl \
	ieee2008/float_generic_pkg.vhdl ieee2008/float_pkg.vhdl synopsys/std_logic_arith.vhdl synopsys/std_logic_unsigned.vhdl \
	synopsys/std_logic_signed.vhdl synopsys/v08/std_logic_misc.vhdl
predefined ieee_predefined_93.vhd "$ieee_header" ieee/v93/std_logic_1164.vhdl ieee/v93/numeric_bit.vhdl \
	ieee/v93/numeric_std.vhdl ieee/v93/numeric_std-body.vhdl ieee/math_real.vhdl ieee/math_real-body.vhdl ieee/math_complex.vhdl synopsys/std_logic_arith.vhdl \
	synopsys/std_logic_unsigned.vhdl synopsys/std_logic_signed.vhdl synopsys/std_logic_misc.vhdl \
	synopsys/std_logic_textio.vhdl
