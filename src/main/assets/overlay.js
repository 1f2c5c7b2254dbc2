// Injected by BrowserWebViewClient.onPageFinished on every web page. MainActivity.renderPageCheck
// then evaluates `window.scavnjOverlay.themeColors()`; ThemeColorCallback reads the result, a JSON
// array of "#rrggbb" strings taken from the page's own colours, to tint the treasure bubbles.
(function () {
  function toHex(value) {
    var text = String(value || '').trim().toLowerCase();
    if (/^#[0-9a-f]{6}$/.test(text)) {
      return text;
    }
    if (/^#[0-9a-f]{3}$/.test(text)) {
      return '#' + text[1] + text[1] + text[2] + text[2] + text[3] + text[3];
    }
    var match = text.match(/^rgba?\(\s*(\d+)[,\s]+(\d+)[,\s]+(\d+)(?:[,\s/]+([\d.]+))?\s*\)$/);
    if (!match || (match[4] !== undefined && parseFloat(match[4]) === 0)) {
      return null;
    }
    return '#' + [match[1], match[2], match[3]].map(function (part) {
      var hex = Math.min(255, parseInt(part, 10)).toString(16);
      return hex.length === 1 ? '0' + hex : hex;
    }).join('');
  }

  window.scavnjOverlay = {
    themeColors: function () {
      var colors = [];
      function add(value) {
        var hex = toHex(value);
        if (hex && colors.indexOf(hex) < 0) {
          colors.push(hex);
        }
      }
      var meta = document.querySelector('meta[name="theme-color"]');
      if (meta) {
        add(meta.getAttribute('content'));
      }
      var elements = [document.body, document.documentElement];
      Array.prototype.push.apply(elements, document.querySelectorAll('header, nav, h1, a, button'));
      elements.slice(0, 40).forEach(function (element) {
        if (!element) {
          return;
        }
        var style = window.getComputedStyle(element);
        add(style.backgroundColor);
        add(style.color);
      });
      return JSON.stringify(colors.slice(0, 8));
    }
  };
})();
