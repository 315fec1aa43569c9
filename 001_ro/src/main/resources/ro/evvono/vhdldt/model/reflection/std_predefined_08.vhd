-- Predefined environment of the std library (package standard, VHDL-2008), read by the build before the
-- design files so that their names of the predefined types and literals resolve.
package standard is
  -- The types the model's semantic checks stand on (its standard types cache): the any type an
  -- expression is first resolved against, the universal integer and real of literals, and the
  -- any-physical, any-character, any-scalar-or-array and any-file types of the predefined operations.
  type DVT81b441bd_ANY_TYPE is range 0 to 0;
  type DVT81b441bd_UNIVERSAL_INTEGER is range -2147483648 to 2147483647;
  type DVT81b441bd_UNIVERSAL_REAL is range -1.7976931348623157e308 to 1.7976931348623157e308;
  type DVT81b441bd_ANY_PHYSICAL is range 0 to 0;
  type DVT81b441bd_ANY_CHARACTER_TYPE is range 0 to 0;
  type DVT81b441bd_ANY_SCALAR_OR_ARRAY is range 0 to 0;
  type DVT81b441bd_ANY_FILE is range 0 to 0;
  type boolean is (false, true);
  type bit is ('0', '1');
  type character is (
    nul, soh, stx, etx, eot, enq, ack, bel,
    bs, ht, lf, vt, ff, cr, so, si,
    dle, dc1, dc2, dc3, dc4, nak, syn, etb,
    can, em, sub, esc, fsp, gsp, rsp, usp,
    ' ', '!', '"', '#', '$', '%', '&', ''',
    '(', ')', '*', '+', ',', '-', '.', '/',
    '0', '1', '2', '3', '4', '5', '6', '7',
    '8', '9', ':', ';', '<', '=', '>', '?',
    '@', 'A', 'B', 'C', 'D', 'E', 'F', 'G',
    'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O',
    'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W',
    'X', 'Y', 'Z', '[', '\', ']', '^', '_',
    '`', 'a', 'b', 'c', 'd', 'e', 'f', 'g',
    'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o',
    'p', 'q', 'r', 's', 't', 'u', 'v', 'w',
    'x', 'y', 'z', '{', '|', '}', '~', del);
  type severity_level is (note, warning, error, failure);
  type integer is range -2147483648 to 2147483647;
  type real is range -1.7976931348623157e308 to 1.7976931348623157e308;
  type time is range -9223372036854775807 to 9223372036854775807
    units
      fs;
      ps = 1000 fs;
      ns = 1000 ps;
      us = 1000 ns;
      ms = 1000 us;
      sec = 1000 ms;
      min = 60 sec;
      hr = 60 min;
    end units;
  subtype delay_length is time range 0 fs to time'high;
  subtype natural is integer range 0 to integer'high;
  subtype positive is integer range 1 to integer'high;
  type string is array (positive range <>) of character;
  type bit_vector is array (natural range <>) of bit;
  type boolean_vector is array (natural range <>) of boolean;
  type integer_vector is array (natural range <>) of integer;
  type real_vector is array (natural range <>) of real;
  type time_vector is array (natural range <>) of time;
  type file_open_kind is (read_mode, write_mode, append_mode);
  type file_open_status is (open_ok, status_error, name_error, mode_error, file_open_state_error);
  -- The predefined operators, which the types declare implicitly: those over the universal integer
  -- and real and the any-scalar-or-array types stand for the operators of every such type (the
  -- model's checks make of them the operator of the type of their operands), those over the
  -- any-physical type for the operators of every physical type, the others for those of their types.
  function "=" (l, r : DVT81b441bd_ANY_SCALAR_OR_ARRAY) return boolean;
  function "/=" (l, r : DVT81b441bd_ANY_SCALAR_OR_ARRAY) return boolean;
  function "<" (l, r : DVT81b441bd_ANY_SCALAR_OR_ARRAY) return boolean;
  function "<=" (l, r : DVT81b441bd_ANY_SCALAR_OR_ARRAY) return boolean;
  function ">" (l, r : DVT81b441bd_ANY_SCALAR_OR_ARRAY) return boolean;
  function ">=" (l, r : DVT81b441bd_ANY_SCALAR_OR_ARRAY) return boolean;
  function "+" (l, r : DVT81b441bd_UNIVERSAL_INTEGER) return DVT81b441bd_UNIVERSAL_INTEGER;
  function "-" (l, r : DVT81b441bd_UNIVERSAL_INTEGER) return DVT81b441bd_UNIVERSAL_INTEGER;
  function "*" (l, r : DVT81b441bd_UNIVERSAL_INTEGER) return DVT81b441bd_UNIVERSAL_INTEGER;
  function "/" (l, r : DVT81b441bd_UNIVERSAL_INTEGER) return DVT81b441bd_UNIVERSAL_INTEGER;
  function "mod" (l, r : DVT81b441bd_UNIVERSAL_INTEGER) return DVT81b441bd_UNIVERSAL_INTEGER;
  function "rem" (l, r : DVT81b441bd_UNIVERSAL_INTEGER) return DVT81b441bd_UNIVERSAL_INTEGER;
  function "+" (r : DVT81b441bd_UNIVERSAL_INTEGER) return DVT81b441bd_UNIVERSAL_INTEGER;
  function "-" (r : DVT81b441bd_UNIVERSAL_INTEGER) return DVT81b441bd_UNIVERSAL_INTEGER;
  function "abs" (r : DVT81b441bd_UNIVERSAL_INTEGER) return DVT81b441bd_UNIVERSAL_INTEGER;
  function "+" (l, r : DVT81b441bd_UNIVERSAL_REAL) return DVT81b441bd_UNIVERSAL_REAL;
  function "-" (l, r : DVT81b441bd_UNIVERSAL_REAL) return DVT81b441bd_UNIVERSAL_REAL;
  function "*" (l, r : DVT81b441bd_UNIVERSAL_REAL) return DVT81b441bd_UNIVERSAL_REAL;
  function "/" (l, r : DVT81b441bd_UNIVERSAL_REAL) return DVT81b441bd_UNIVERSAL_REAL;
  function "+" (r : DVT81b441bd_UNIVERSAL_REAL) return DVT81b441bd_UNIVERSAL_REAL;
  function "-" (r : DVT81b441bd_UNIVERSAL_REAL) return DVT81b441bd_UNIVERSAL_REAL;
  function "abs" (r : DVT81b441bd_UNIVERSAL_REAL) return DVT81b441bd_UNIVERSAL_REAL;
  function "**" (l : DVT81b441bd_UNIVERSAL_INTEGER; r : integer) return DVT81b441bd_UNIVERSAL_INTEGER;
  function "**" (l : DVT81b441bd_UNIVERSAL_REAL; r : integer) return DVT81b441bd_UNIVERSAL_REAL;
  function "+" (l, r : DVT81b441bd_ANY_PHYSICAL) return DVT81b441bd_ANY_PHYSICAL;
  function "-" (l, r : DVT81b441bd_ANY_PHYSICAL) return DVT81b441bd_ANY_PHYSICAL;
  function "+" (r : DVT81b441bd_ANY_PHYSICAL) return DVT81b441bd_ANY_PHYSICAL;
  function "-" (r : DVT81b441bd_ANY_PHYSICAL) return DVT81b441bd_ANY_PHYSICAL;
  function "abs" (r : DVT81b441bd_ANY_PHYSICAL) return DVT81b441bd_ANY_PHYSICAL;
  function "*" (l : DVT81b441bd_ANY_PHYSICAL; r : integer) return DVT81b441bd_ANY_PHYSICAL;
  function "*" (l : DVT81b441bd_ANY_PHYSICAL; r : real) return DVT81b441bd_ANY_PHYSICAL;
  function "*" (l : integer; r : DVT81b441bd_ANY_PHYSICAL) return DVT81b441bd_ANY_PHYSICAL;
  function "*" (l : real; r : DVT81b441bd_ANY_PHYSICAL) return DVT81b441bd_ANY_PHYSICAL;
  function "/" (l : DVT81b441bd_ANY_PHYSICAL; r : integer) return DVT81b441bd_ANY_PHYSICAL;
  function "/" (l : DVT81b441bd_ANY_PHYSICAL; r : real) return DVT81b441bd_ANY_PHYSICAL;
  function "/" (l, r : DVT81b441bd_ANY_PHYSICAL) return DVT81b441bd_UNIVERSAL_INTEGER;
  function "and" (l, r : boolean) return boolean;
  function "or" (l, r : boolean) return boolean;
  function "nand" (l, r : boolean) return boolean;
  function "nor" (l, r : boolean) return boolean;
  function "xor" (l, r : boolean) return boolean;
  function "xnor" (l, r : boolean) return boolean;
  function "not" (r : boolean) return boolean;
  function "and" (l, r : bit) return bit;
  function "or" (l, r : bit) return bit;
  function "nand" (l, r : bit) return bit;
  function "nor" (l, r : bit) return bit;
  function "xor" (l, r : bit) return bit;
  function "xnor" (l, r : bit) return bit;
  function "not" (r : bit) return bit;
  function "and" (l, r : bit_vector) return bit_vector;
  function "or" (l, r : bit_vector) return bit_vector;
  function "nand" (l, r : bit_vector) return bit_vector;
  function "nor" (l, r : bit_vector) return bit_vector;
  function "xor" (l, r : bit_vector) return bit_vector;
  function "xnor" (l, r : bit_vector) return bit_vector;
  function "not" (r : bit_vector) return bit_vector;
  -- The file operations every file type declares implicitly, over the any-file type, which stands
  -- for every file type (and the any type for the type of its values).
  procedure file_open (file f : DVT81b441bd_ANY_FILE; external_name : in string; open_kind : in file_open_kind := read_mode);
  procedure file_open (status : out file_open_status; file f : DVT81b441bd_ANY_FILE; external_name : in string;
                       open_kind : in file_open_kind := read_mode);
  procedure file_close (file f : DVT81b441bd_ANY_FILE);
  procedure read (file f : DVT81b441bd_ANY_FILE; value : out DVT81b441bd_ANY_TYPE);
  procedure write (file f : DVT81b441bd_ANY_FILE; value : in DVT81b441bd_ANY_TYPE);
  procedure flush (file f : DVT81b441bd_ANY_FILE);
  function endfile (file f : DVT81b441bd_ANY_FILE) return boolean;
  impure function now return delay_length;
  function "??" (r : bit) return boolean;
  -- The matching relational operators (the ordering ones, which bit and std_ulogic declare), the
  -- minimum and maximum of two values and the string of a value the types declare implicitly (VHDL-2008).
  function "?=" (l, r : DVT81b441bd_ANY_SCALAR_OR_ARRAY) return DVT81b441bd_ANY_SCALAR_OR_ARRAY;
  function "?/=" (l, r : DVT81b441bd_ANY_SCALAR_OR_ARRAY) return DVT81b441bd_ANY_SCALAR_OR_ARRAY;
  function "?<" (l, r : DVT81b441bd_ANY_SCALAR_OR_ARRAY) return DVT81b441bd_ANY_SCALAR_OR_ARRAY;
  function "?<=" (l, r : DVT81b441bd_ANY_SCALAR_OR_ARRAY) return DVT81b441bd_ANY_SCALAR_OR_ARRAY;
  function "?>" (l, r : DVT81b441bd_ANY_SCALAR_OR_ARRAY) return DVT81b441bd_ANY_SCALAR_OR_ARRAY;
  function "?>=" (l, r : DVT81b441bd_ANY_SCALAR_OR_ARRAY) return DVT81b441bd_ANY_SCALAR_OR_ARRAY;
  function minimum (l, r : DVT81b441bd_ANY_SCALAR_OR_ARRAY) return DVT81b441bd_ANY_SCALAR_OR_ARRAY;
  function maximum (l, r : DVT81b441bd_ANY_SCALAR_OR_ARRAY) return DVT81b441bd_ANY_SCALAR_OR_ARRAY;
  function to_string (value : DVT81b441bd_ANY_SCALAR_OR_ARRAY) return string;
end package standard;
