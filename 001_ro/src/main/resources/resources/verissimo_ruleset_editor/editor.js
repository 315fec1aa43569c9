// Writes the ruleset XML of the rules selected in the page: one category element per rule pool
// category that has selected rules, one rule element (id, severity) per selected rule.
window.addEventListener('DOMContentLoaded', function () {
  function xml(text) {
    return String(text).replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;').replace(/"/g, '&quot;');
  }
  function generate() {
    var name = document.getElementById('ruleset-name').value;
    var out = '<?xml version="1.0" encoding="UTF-8"?>\n<ruleset version="'
      + xml(document.getElementById('ruleset-version').value) + '"'
      + (name ? ' name="' + xml(name) + '"' : '')
      + ' library="' + xml(document.getElementById('ruleset-library').value) + '">\n';
    document.querySelectorAll('table.category').forEach(function (table) {
      var rules = '';
      table.querySelectorAll('tr.rule').forEach(function (row) {
        if (row.querySelector('input[type=checkbox]').checked) {
          rules += '    <rule id="' + xml(row.dataset.id) + '" severity="' + xml(row.querySelector('select').value) + '"/>\n';
        }
      });
      if (rules) {
        out += '  <category name="' + xml(table.dataset.name) + '">\n' + rules + '  </category>\n';
      }
    });
    out += '</ruleset>\n';
    document.getElementById('ruleset').value = out;
    document.getElementById('download').href = 'data:application/xml;charset=utf-8,' + encodeURIComponent(out);
  }
  document.getElementById('generate').addEventListener('click', generate);
  generate();
});
