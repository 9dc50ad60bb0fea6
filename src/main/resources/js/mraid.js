// MRAID 2 for the ad creatives the SDK shows in a YMRAIDWebView. The creative calls window.mraid;
// mraid asks the SDK for something by navigating to an iab:// URL (YMRAIDWebViewClient
// .shouldOverrideUrlLoading) or by loading a yjsresult: resource (onLoadResource). The SDK calls
// back the setters below with javascript: URLs; JSON arrives as a string. Keep under 8 KB: the SDK
// reads it in one 8 KB chunk.
(function () {
  var mraid = window.mraid = {};
  var state = 'loading', viewable = false, placementType = 'inline';
  var listeners = {};
  var expandProperties = { width: -1, height: -1, useCustomClose: false, isModal: true };
  var orientationProperties = { allowOrientationChange: true, forceOrientation: 'none' };
  var resizeProperties = null;
  var currentPosition = { x: 0, y: 0, width: 0, height: 0 };
  var defaultPosition = { x: 0, y: 0, width: 0, height: 0 };
  var maxSize = { width: 0, height: 0 }, screenSize = { width: 0, height: 0 };
  var supported = {};

  function fire(event) {
    var args = Array.prototype.slice.call(arguments, 1);
    var list = (listeners[event] || []).slice();
    for (var i = 0; i < list.length; i++) {
      try { list[i].apply(null, args); } catch (e) { }
    }
  }
  function call(url) { window.location = url; }
  function result(value) { new Image().src = 'yjsresult:' + value; }
  function parse(json) { return typeof json === 'string' ? JSON.parse(json) : json; }
  function copy(o) { return JSON.parse(JSON.stringify(o)); }

  mraid.getVersion = function () { return '2.0'; };
  mraid.getState = function () { return state; };
  mraid.isViewable = function () { return viewable; };
  mraid.getPlacementType = function () { return placementType; };

  mraid.addEventListener = function (event, listener) {
    if (event && typeof listener === 'function') {
      (listeners[event] = listeners[event] || []).push(listener);
    }
  };
  mraid.removeEventListener = function (event, listener) {
    if (!listener) { delete listeners[event]; return; }
    var list = listeners[event] || [];
    for (var i = list.length - 1; i >= 0; i--) { if (list[i] === listener) list.splice(i, 1); }
  };

  mraid.open = function (url) { call('iab://open?url=' + url); };
  mraid.close = function () { call('iab://close'); };
  mraid.expand = function (url) { call(url ? 'iab://expand?url=' + url : 'iab://expand'); };
  mraid.resize = function () {
    if (!resizeProperties) {
      fire('error', 'Resize properties are not set', 'resize');
      return;
    }
    call('iab://resize?params=' + encodeURIComponent(JSON.stringify(resizeProperties)));
  };
  mraid.storePicture = function (url) { call('iab://storePicture?url=' + url); };
  mraid.createCalendarEvent = function (event) {
    call('iab://createCalendarEvent?params=' + encodeURIComponent(JSON.stringify(event)));
  };
  mraid.playVideo = function (url) { call('iab://playVideo?url=' + url); };

  mraid.useCustomClose = function (custom) { expandProperties.useCustomClose = !!custom; };
  mraid.getExpandProperties = function () {
    var p = copy(expandProperties);
    if (p.width < 0) p.width = maxSize.width;
    if (p.height < 0) p.height = maxSize.height;
    return p;
  };
  mraid.setExpandProperties = function (p) {
    if (!p) return;
    if (p.width !== undefined) expandProperties.width = p.width;
    if (p.height !== undefined) expandProperties.height = p.height;
    if (p.useCustomClose !== undefined) expandProperties.useCustomClose = !!p.useCustomClose;
  };
  // Asked by the SDK on iab://expand: the size to expand to and who draws the close button.
  mraid.getSDKExpandProperties = function () {
    var p = mraid.getExpandProperties();
    result('expandSDKProperties:' + p.height + ',' + p.width + ',' + p.useCustomClose);
  };
  mraid.getResizeProperties = function () { return resizeProperties ? copy(resizeProperties) : null; };
  mraid.setResizeProperties = function (p) {
    if (!p || p.width === undefined || p.height === undefined) {
      fire('error', 'Resize properties need a width and a height', 'setResizeProperties');
      return;
    }
    resizeProperties = {
      width: p.width, height: p.height, offsetX: p.offsetX || 0, offsetY: p.offsetY || 0,
      allowOffscreen: p.allowOffscreen !== false, customClosePosition: p.customClosePosition || 'top-right'
    };
  };
  mraid.getOrientationProperties = function () { return copy(orientationProperties); };
  mraid.setOrientationProperties = function (p) {
    if (!p) return;
    if (p.allowOrientationChange !== undefined) orientationProperties.allowOrientationChange = !!p.allowOrientationChange;
    if (p.forceOrientation) orientationProperties.forceOrientation = p.forceOrientation;
    result('orientationProperties:' + orientationProperties.allowOrientationChange + ',' + orientationProperties.forceOrientation);
  };

  mraid.getCurrentPosition = function () { return copy(currentPosition); };
  mraid.getDefaultPosition = function () { return copy(defaultPosition); };
  mraid.getMaxSize = function () { return copy(maxSize); };
  mraid.getScreenSize = function () { return copy(screenSize); };
  mraid.supports = function (feature) { return supported[feature] === true; };

  // Called by the SDK.
  mraid.setViewable = function (value) {
    var now = value === true || value === 'true';
    if (now !== viewable) {
      viewable = now;
      fire('viewableChange', viewable);
    }
  };
  mraid.setState = function (value) {
    var was = state;
    state = value;
    if (was === 'loading' && value !== 'loading') fire('ready');
    if (was !== value) fire('stateChange', value);
  };
  mraid.setPlacementType = function (value) { placementType = value; };
  mraid._postSizeChange = function (width, height) { fire('sizeChange', width, height); };
  mraid._setCurrentPosition = function (json) { currentPosition = parse(json); };
  mraid._setDefaultPosition = function (json) { defaultPosition = parse(json); };
  mraid._setMaxSize = function (json) { maxSize = parse(json); };
  mraid._setScreenSize = function (json) { screenSize = parse(json); };
  mraid._setSupports = function (json) { supported = parse(json); };
  mraid._postError = function (message, action) { fire('error', message, action); };
})();
