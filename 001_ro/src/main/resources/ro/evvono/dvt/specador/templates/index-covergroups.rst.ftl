<#import "_specador_common.ftl" as c>
<@c.title "Covergroups"/>

<@c.members "Covergroups" covergroups "plain"/>
