Predefined enumerated types the model looks up by name.
<'
type lint_rule_id : [];
'>
