/* wxm: the page side of the wx bridge. It is also sent through javascript: URLs, so it keeps
   to block comments and holds no percent sign. Running it again keeps the first wxm. */
if (!window.wxm) {
    window.wxm = {
        create: function (name) {
            var id = wx._createobj(name);
            if (id == -1) {
                return null;
            }
            var obj = { id: id, className: name };
            var list = JSON.parse(wx._methodList(name));
            for (var i = 0; i + 2 < list.length; i += 3) {
                wxm._bind(obj, list[i], list[i + 2]);
            }
            wxm[id] = obj;
            var script = wx._scripts(name);
            if (script) {
                (new Function(script)).call(obj);
            }
            return obj;
        },
        _bind: function (obj, method, type) {
            obj[method] = function () {
                var args = [];
                for (var i = 0; i < arguments.length; i++) {
                    args.push(encodeURIComponent(arguments[i]));
                }
                if (type == 'int') {
                    return wx._callI(obj.id, method, args);
                }
                if (type == 'float') {
                    return wx._callF(obj.id, method, args);
                }
                var result = wx._callS(obj.id, method, args);
                return type == 'boolean' ? 'true' == result : result;
            };
        }
    };
}
window.WxStart = function () {
    if (typeof window.onWxStart == 'function') {
        window.onWxStart();
    }
};
