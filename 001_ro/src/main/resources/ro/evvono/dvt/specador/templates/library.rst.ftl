<#import "_specador_common.ftl" as c>
<@c.label id/>

<#if showTitle>
<@c.title "Library " + name/>

</#if>
<@c.members "Modules" modules![] "ref"/>
<@c.members "Interfaces" interfaces![] "ref"/>
<@c.members "Classes" classes![] "ref"/>
<@c.members "Packages" packages![] "ref"/>
<@c.members "Entities" entities![] "ref"/>
<@c.members "Types" typedefs![]/>
<@c.members "Enumerations" enums![]/>
<@c.structs structs![] structsIndexes![]/>
<@c.members "Functions" functions![]/>
<@c.members "DPI exports" DPIexports![]/>
<@c.members "DPI imports" DPIimports![]/>
<@c.members "Tasks" tasks![]/>
<@c.members "Events" events![]/>
.. toctree::
   :hidden:

<#list modules![] as m>
   modules/${m.name}
</#list>
<#list interfaces![] as i>
   interfaces/${i.name}
</#list>
<#list classes![] as k>
   classes/${k.name}
</#list>
<#list packages![] as p>
<#if verilog!false>
   packages/${p.name}/${p.documentationName}
<#else>
   ${p.name}
</#if>
</#list>
<#list entities![] as e>
   ${e.name}
</#list>
