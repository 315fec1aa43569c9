No predefined declaration of this part is looked up by the model.
<'
'>
