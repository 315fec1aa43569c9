Predefined sequence structs and units.
<'
struct any_sequence_item like any_struct {
};

struct any_sequence like any_sequence_item {
};

unit any_sequence_driver like any_unit {
};
'>
