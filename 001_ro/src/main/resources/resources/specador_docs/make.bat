@ECHO OFF
REM Builds the documentation that the generator wrote under source\ with Sphinx: "make.bat html".
if "%SPHINXBUILD%" == "" set SPHINXBUILD=sphinx-build
%SPHINXBUILD% -M %1 source build %SPHINXOPTS%
