(function () {
  if (document.getElementById('scavnj-adblock-style')) return;
  var style = document.createElement('style');
  style.id = 'scavnj-adblock-style';
  style.textContent = '.ad, .ads, .adsbygoogle, .ad-banner, [id^="google_ads"], iframe[src*="doubleclick.net"] { display: none !important; }';
  (document.head || document.documentElement).appendChild(style);
})();
