The global struct and its methods are predefined by the model itself.
<'
'>
