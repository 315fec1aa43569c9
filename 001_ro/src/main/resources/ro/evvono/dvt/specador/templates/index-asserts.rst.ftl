<#import "_specador_common.ftl" as c>
<@c.title "Assertions"/>

<@c.members "Immediate assertions" immediateAssertions/>
<@c.members "Concurrent assertions" concurrentAssertions/>
