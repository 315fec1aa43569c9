The TLM interface names are predefined by the model itself.
<'
'>
