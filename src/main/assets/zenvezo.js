// Web page import: collects the page's readable text, title and icon, and hands them to the app
// through the JavascriptBridge registered as "Android" (fetchTexts takes a ZenveZoOutput as JSON).
(function () {
  var data = [];
  var blocks = document.querySelectorAll('h1, h2, h3, h4, h5, h6, p, li, blockquote, pre');
  for (var i = 0; i < blocks.length; i++) {
    var text = (blocks[i].innerText || blocks[i].textContent || '').trim();
    if (text.length > 0) data.push(text);
  }
  var icon = document.querySelector('link[rel~="icon"]');
  Android.fetchTexts(JSON.stringify({
    data: data,
    title: document.title,
    favicon: icon ? icon.href : null
  }));
})();
