<#import "_specador_common.ftl" as c>
<@c.label id/>

<@c.title "Package " + name/>

<@c.comment comment![]/>
<@c.members "Parameters" parameters![]/>
<@c.members "Local parameters" localparams![]/>
<@c.members "Constants" constants![]/>
<@c.members "Types" typedefs![]/>
<@c.members "Types" types![]/>
<@c.members "Enumerations" enums![]/>
<@c.members "Structures" structs![]/>
<@c.members "Records" records![]/>
<@c.members "Structures" structures![] true/>
<@c.members "Scalars" scalars![]/>
<@c.members "Variables" variables![]/>
<@c.members "Functions" functions![]/>
<@c.members "Procedures" procedures![]/>
<@c.members "DPI exports" DPIexports![]/>
<@c.members "DPI imports" DPIimports![]/>
<@c.members "Tasks" tasks![]/>
<@c.members "Events" events![]/>
<@c.members "Components" components![] true/>
<@c.members "Classes" classes![] true/>
<@c.members "Units" units![] true/>
<@c.members "Sequences" sequences![] true/>
<#assign pages = (classes![]) + (structures![]) + (units![]) + (sequences![])>
<#if pages?has_content || (components![])?has_content>
.. toctree::
   :hidden:

<#list pages as k>
   ${k.name}
</#list>
<#list components![] as k>
   ${unformatedname}/${k.name}
</#list>
</#if>
