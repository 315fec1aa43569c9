<#import "_specador_common.ftl" as c>
<@c.label id/>

<#if showTitle>
<@c.title "Library " + name/>

</#if>
<@c.members "Modules" modules![] true/>
<@c.members "Interfaces" interfaces![] true/>
<@c.members "Classes" classes![] true/>
<@c.members "Packages" packages![] true/>
<@c.members "Entities" entities![] true/>
<@c.members "Types" typedefs![]/>
<@c.members "Enumerations" enums![]/>
<@c.members "Structures" structs![]/>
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
