# Sphinx configuration written by the documentation generator for the PDF output.
project = '${project?j_string}'
copyright = '${(copyright!"")?j_string}'
author = '${(author!"")?j_string}'
version = '${(version!"")?j_string}'
release = version
master_doc = '${index?j_string}'
exclude_patterns = ['extern']
latex_documents = [(master_doc, project.lower().replace(' ', '').replace('.', '') + '.tex', project, author, 'manual')]
