<#-- Shared by the smart-copy templates of every language (auto-imported as "common"); it defines nothing yet. -->
