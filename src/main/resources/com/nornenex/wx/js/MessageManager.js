/* Runs with the new MessageManager object as this: takes every queued message and calls
   on<type>(msg) on its object, or on every object of the class a cast names. */
this.checkMessage = function () {
    var text;
    while ((text = this.getMessage()) != '') {
        var msg = eval('(' + text + ')');
        var handler = 'on' + msg.type;
        if (msg.dst) {
            for (var key in wxm) {
                var obj = wxm[key];
                if (obj && obj.className == msg.dst && typeof obj[handler] == 'function') {
                    obj[handler](msg);
                }
            }
        } else if (wxm[msg.id] && typeof wxm[msg.id][handler] == 'function') {
            wxm[msg.id][handler](msg);
        }
    }
};
