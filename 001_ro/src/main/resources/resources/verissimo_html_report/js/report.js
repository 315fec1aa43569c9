// Shows the report data that the data files (js/data0.js, js/data1.js, ...) put in VerissimoData.
// Each data file calls VerissimoReport.loading() once it has run; data0.js holds the sections and
// info[1] the number of hit files that follow it.
var VerissimoReport = (function () {
  var STATUSES = ['ERROR', 'WARNING', 'INFO', 'PASSED', 'DISABLED'];
  var loaded = 0;

  function cell(row, text, cls) {
    var td = document.createElement('td');
    td.textContent = text === undefined || text === null ? '' : String(text);
    if (cls) {
      td.className = cls;
    }
    row.appendChild(td);
  }

  function body(id) {
    return document.querySelector('#' + id + ' tbody') || document.getElementById(id);
  }

  function fileName(index) {
    var file = VerissimoData.all_files[index];
    return file ? file[0] : '';
  }

  function render() {
    var data = VerissimoData;
    var info = data.info;
    var infoTable = document.getElementById('info');
    [['Project', info[3]], ['Path', info[4]], ['Date', info[2]], ['Ruleset', info[6]], ['Version', info[0]]]
      .forEach(function (pair) {
        var row = infoTable.insertRow();
        cell(row, pair[0]);
        cell(row, pair[1]);
      });
    data.categories.forEach(function (category) {
      var row = body('categories').insertRow();
      cell(row, category[0]);
      cell(row, category[1]);
      cell(row, category[2]);
    });
    data.checks.forEach(function (check) {
      var row = body('checks').insertRow();
      var status = STATUSES[check[8]] || '';
      cell(row, check[0]);
      cell(row, check[7]);
      cell(row, status, status);
      cell(row, check[6]);
    });
    data.hits.forEach(function (hit) {
      var row = body('hits').insertRow();
      var status = STATUSES[hit[10]] || '';
      var check = data.checks[hit[0]];
      cell(row, status, status);
      cell(row, check ? check[0] : hit[0]);
      cell(row, fileName(hit[1]));
      cell(row, hit[2]);
      cell(row, hit[5]);
    });
  }

  return {
    loading: function () {
      loaded++;
      if (loaded === Number(VerissimoData.info[1]) + 1) {
        if (document.readyState === 'loading') {
          document.addEventListener('DOMContentLoaded', render);
        } else {
          render();
        }
      }
    }
  };
})();
