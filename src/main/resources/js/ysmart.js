// YSmart for the ad creatives the SDK shows in a YMRAIDWebView: hands them the app's parameters
// (YAdView.setAppParamsForAds). YSmart.load(callback) asks the SDK for them by navigating to
// ysmart://load; the SDK answers with YSmart.setParams(jsonString), which calls the callbacks
// waiting. Keep under 8 KB: the SDK reads it in one 8 KB chunk.
(function () {
  var params = null, waiting = [];
  window.YSmart = {
    load: function (callback) {
      if (typeof callback === 'function') waiting.push(callback);
      window.location = 'ysmart://load';
    },
    setParams: function (json) {
      params = typeof json === 'string' ? JSON.parse(json) : json;
      var callbacks = waiting;
      waiting = [];
      for (var i = 0; i < callbacks.length; i++) {
        try { callbacks[i](params); } catch (e) { }
      }
    },
    getParams: function () { return params; }
  };
})();
