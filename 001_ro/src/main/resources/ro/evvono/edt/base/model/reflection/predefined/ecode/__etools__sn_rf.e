Predefined reflection descriptors the model looks up by name.
<'
struct primitive_descriptor {
};

struct struct_descriptor {
};

struct enum_descriptor {
};
'>
