Predefined base structs and units: every struct is like any_struct, every unit
like any_unit, and sys is the root unit instance.
<'
struct base_struct {
};

struct any_struct like base_struct {
};

unit any_unit like any_struct {
};

unit sys like any_unit {
};

struct struct_list_holder {
};
'>
