Predefined enumerated types: the ones the model looks up by name, and mvl, the
multi-valued logic of e.
<'
type lint_rule_id : [];

type mvl : [MVL_U, MVL_X, MVL_0, MVL_1, MVL_Z, MVL_W, MVL_L, MVL_H, MVL_N];
'>
