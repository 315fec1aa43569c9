// Shows the reports and compare reports that js/data.js lists (reports, compareReports, projName,
// timeAndDate, author).
window.addEventListener('DOMContentLoaded', function () {
  function cell(row, text) {
    var td = document.createElement('td');
    td.textContent = text === undefined || text === null ? '' : String(text);
    row.appendChild(td);
    return td;
  }
  function link(row, href, text) {
    var a = document.createElement('a');
    a.href = href;
    a.textContent = text;
    cell(row, '').appendChild(a);
  }
  if (projName) {
    document.getElementById('title').textContent = 'Lint Progress Report: ' + projName;
  }
  document.getElementById('generated').textContent = 'Generated on ' + timeAndDate + ' by ' + author;
  var body = document.querySelector('#reports tbody');
  reports.forEach(function (report) {
    var row = body.insertRow();
    link(row, report.link, report.date);
    ['errors', 'warnings', 'infos', 'passed', 'disabled'].forEach(function (key) {
      cell(row, report.checks[key]);
    });
    ['errors', 'warnings', 'infos', 'disabled'].forEach(function (key) {
      cell(row, report.hits[key]);
    });
    cell(row, report.hasCompilationErrors ? 'yes' : 'no');
  });
  var compareBody = document.querySelector('#compare tbody');
  compareReports.forEach(function (compare) {
    Object.keys(compare).forEach(function (status) {
      if (status === 'link') {
        return;
      }
      var row = compareBody.insertRow();
      link(row, compare.link, compare.link);
      cell(row, status);
      ['errors', 'warnings', 'infos', 'disabled'].forEach(function (key) {
        cell(row, compare[status][key]);
      });
    });
  });
});
