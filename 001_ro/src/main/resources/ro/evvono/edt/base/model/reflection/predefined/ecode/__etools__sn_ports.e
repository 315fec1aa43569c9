Predefined port units: each port kind is like any_port.
<'
unit any_port like any_unit {
};

unit any_simple_port like any_port {
};

unit any_event_port like any_port {
};

unit any_buffer_port like any_port {
};

unit any_method_port like any_port {
};

unit any_interface_port like any_port {
};

unit any_tlm_socket like any_port {
};
'>
