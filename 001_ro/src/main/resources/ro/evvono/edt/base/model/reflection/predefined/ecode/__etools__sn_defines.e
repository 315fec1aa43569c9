Predefined defines. The version defines come from the build configuration,
so no define is declared here.
<'
'>
