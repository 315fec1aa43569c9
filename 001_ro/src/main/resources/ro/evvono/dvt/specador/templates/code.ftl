<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>${title}</title>
<link rel="stylesheet" href="${staticPath}/pygments.css" type="text/css">
</head>
<body>
<h1>${title}</h1>
<pre>${content}</pre>
</body>
</html>
