// Numbers the lines of a source page so that "file.html#L12" shows line 12.
window.addEventListener('DOMContentLoaded', function () {
  var code = document.getElementById('code');
  var lines = code.innerHTML.split('\n');
  if (lines.length > 0 && lines[lines.length - 1] === '') {
    lines.pop();
  }
  code.innerHTML = lines.map(function (line, i) {
    return '<span class="line" id="L' + (i + 1) + '">' + line + '</span>';
  }).join('');
  if (window.location.hash) {
    var target = document.getElementById(window.location.hash.substring(1));
    if (target) {
      target.scrollIntoView();
    }
  }
});
