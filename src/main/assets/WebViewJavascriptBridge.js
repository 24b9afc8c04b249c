// The page side of the web views' bridge (HXJsBridgeWebView): the page calls native handlers with callHandler
// and registers its own with registerHandler. Messages go to native as a JSON array through
// window.android.onActionEvent; native sends its messages and replies to _handleMessageFromObjC as JSON.
(function () {
    if (window.WebViewJavascriptBridge) {
        return;
    }
    var messageHandlers = {};
    var responseCallbacks = {};
    var uniqueId = 1;

    function send(message) {
        window.android.onActionEvent(JSON.stringify([message]));
    }

    function callHandler(handlerName, data, responseCallback) {
        if (typeof data === 'function') {
            responseCallback = data;
            data = null;
        }
        var message = {handlerName: handlerName, data: data};
        if (responseCallback) {
            var callbackId = 'cb_' + (uniqueId++) + '_' + new Date().getTime();
            responseCallbacks[callbackId] = responseCallback;
            message.callbackId = callbackId;
        }
        send(message);
    }

    function registerHandler(handlerName, handler) {
        messageHandlers[handlerName] = handler;
    }

    function _handleMessageFromObjC(messageJSON) {
        var message = JSON.parse(messageJSON);
        if (message.responseId) {
            var responseCallback = responseCallbacks[message.responseId];
            delete responseCallbacks[message.responseId];
            if (responseCallback) {
                responseCallback(message.responseData);
            }
            return;
        }
        var callbackId = message.callbackId;
        var reply = function (responseData) {
            if (callbackId) {
                send({responseId: callbackId, responseData: responseData});
            }
        };
        var handler = messageHandlers[message.handlerName];
        if (handler) {
            handler(message.data, reply);
        } else {
            console.log('WebViewJavascriptBridge: no handler for ' + message.handlerName);
        }
    }

    window.WebViewJavascriptBridge = {
        callHandler: callHandler,
        registerHandler: registerHandler,
        _handleMessageFromObjC: _handleMessageFromObjC
    };
    // The bridge arrives when the page has loaded; pages listen for this event to start using it.
    document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));
})();
