<#import "_specador_common.ftl" as c>
<@c.title project/>

<#if previewPage??>
.. toctree::
   :maxdepth: 2

   ${previewPage}
<#else>
.. toctree::
   :maxdepth: 2

<#if hasDesignTops!false>
   index-tops
</#if>
<#if hasVerificationTops!false>
   index-verification-tops
</#if>
<#if (libraries![])?size == 1>
   libraries/${libraries[0]}
<#elseif (libraries![])?size gt 1>
   libraries/index-libraries
</#if>
<#if hasPackages!false>
   index-packages
</#if>
<#if hasTests!false>
   tests/index-tests
</#if>
<#if hasMacros!false>
   index-macros
</#if>
<#if hasAsserts!false>
   index-asserts
</#if>
<#if hasChecks!false>
   index-checks
</#if>
<#if hasCovergroups!false>
   index-covergroups
</#if>
<#if hasDiagrams!false>
   index-diagrams
</#if>
</#if>
