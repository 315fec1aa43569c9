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
<@c.structs structs![] structsIndexes![]/>
<@c.members "Records" records![]/>
<@c.members "Structures" structures![] "ref"/>
<@c.members "Scalars" scalars![]/>
<@c.members "Variables" variables![]/>
<@c.members "Functions" functions![]/>
<@c.members "Procedures" procedures![]/>
<@c.members "DPI exports" DPIexports![]/>
<@c.members "DPI imports" DPIimports![]/>
<@c.members "Tasks" tasks![]/>
<@c.members "Events" events![]/>
<@c.members "Components" components![] "ref"/>
<@c.members "Classes" classes![] "ref"/>
<@c.members "Units" units![] "ref"/>
<@c.members "Sequences" sequences![] "ref"/>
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
