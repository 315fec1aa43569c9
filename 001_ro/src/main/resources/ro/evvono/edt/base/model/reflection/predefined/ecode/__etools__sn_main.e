Predefined sequence structs and units, and the message and file types.
<'
struct any_sequence_item like any_struct {
    driver : any_sequence_driver;
    parent_sequence : any_sequence;
    get_driver() : any_sequence_driver is empty;
    get_depth() : int is empty;
};

struct any_sequence like any_sequence_item {
    pre_body() @sys.any is empty;
    body() @driver.clock is empty;
    post_body() @sys.any is empty;
    pre_do(is_item : bool) @sys.any is empty;
    mid_do(s : any_sequence_item) is empty;
    post_do(s : any_sequence_item) is empty;
    is_relevant() : bool is empty;
};

unit any_sequence_driver like any_unit {
    event clock;
};

type message_verbosity : [NONE, LOW, MEDIUM, HIGH, FULL];

type message_tag : [NORMAL];

unit message_logger like any_unit {
};

struct file {
};
'>
