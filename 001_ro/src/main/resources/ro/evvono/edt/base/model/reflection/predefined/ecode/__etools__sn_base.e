Predefined base structs and units: every struct is like any_struct, every unit
like any_unit, and sys is the root unit instance. The methods are the predefined
hooks that user code extends (is also, is first, is only). ntv is the struct the
code of an as computed macro runs in (its Java class __etools_main_ntv).
<'
struct base_struct {
};

struct any_struct like base_struct {
    init() is empty;
    pre_generate() is empty;
    post_generate() is empty;
    check() is empty;
    extract() is empty;
    finalize() is empty;
    quit() is empty;
    run() is empty;
    rerun() is empty;
    nice_string() : string is empty;
    short_name() : string is empty;
    do_print() is empty;
    print_line(header : bool) is empty;
};

unit any_unit like any_struct {
    hdl_path() : string is empty;
    full_hdl_path() : string is empty;
    e_path() : string is empty;
    connect_pointers() is empty;
    connect_ports() is empty;
    check_generation() is empty;
    agent() : string is empty;
};

unit sys like any_unit {
    setup() is empty;
    wave_setup() is empty;
};

struct struct_list_holder {
};

struct ntv {
};
'>
