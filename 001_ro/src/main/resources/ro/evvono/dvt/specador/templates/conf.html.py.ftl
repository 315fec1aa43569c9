# Sphinx configuration written by the documentation generator for the HTML output.
project = '${project?j_string}'
copyright = '${(copyright!"")?j_string}'
author = '${(author!"")?j_string}'
version = '${(version!"")?j_string}'
release = version
master_doc = '${index?j_string}'
exclude_patterns = ['extern']
<#if hasCode>
html_extra_path = ['extern']
</#if>
html_static_path = []
html_title = project
