package com.example.savefromNew.service;

import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;

public class Server extends NanoHTTPD {
    public static Server instance;

    public interface ReadyListener {
        void onNotReady();
    }

    /**
     * Must be set before other paths are requested while ready is false, because serve calls it
     * without a null check.
     */
    public ReadyListener listener;
    /**
     * Body of the framed response page, returned as it stands when each request arrives.
     */
    public String responseHtml;
    public boolean ready = false;

    /**
     * Only sets the address and port; NanoHTTPD opens the socket when start() is called.
     */
    public Server() throws IOException {
        super("127.0.0.1", 8080);
    }

    @Override public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        // The script needs a JavaScript object named android in the page, such as one a WebView
        // adds through addJavascriptInterface. show hands its argument over as a JSON string.
        if (uri.equals("/android_asset/mobile_script.html")) {
            return newFixedLengthResponse(""
                    + "<html>\n"
                    + "<head>\n"
                    + "    <meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\">\n"
                    + "</head>\n"
                    + "<body>\n"
                    + "<script type=\"text/javascript\">\n"
                    + "window.sf = {\n"
                    + "  finishRequest:function(){},\n"
                    + "  enableElement: function(){},\n"
                    + "  videoResult : {\n"
                    + "    showRows: function(rows, hosting) {\n"
                    + "      this.show(rows);\n"
                    + "    },\n"
                    + "    show: function(param){\n"
                    + "      android.getInfo(JSON.stringify(param));\n"
                    + "    }\n"
                    + "  },\n"
                    + "  audioResult : {\n"
                    + "    showRows: function(rows, hosting) {\n"
                    + "      this.show(rows);\n"
                    + "    },\n"
                    + "    show: function(param){\n"
                    + "      android.getInfo(JSON.stringify(param));\n"
                    + "    }\n"
                    + "  }\n"
                    + "};\n"
                    + "</script>\n"
                    + "<div id=\"sf_result\">hi there</div>\n"
                    + "<iframe name=\"sf_frame\" src=\"http://localhost:8080/android_asset/savefrom_response.html\"></iframe>\n"
                    + "</body>\n"
                    + "</html>");
        }
        if (uri.equals("/android_asset/savefrom_response.html")) {
            return newFixedLengthResponse(responseHtml);
        }
        // Requests for any other path, such as a favicon, are what report the not-ready state to
        // the listener.
        if (!ready) {
            listener.onNotReady();
        }
        return newFixedLengthResponse("<html>"
                + "<head><meta name=\"viewport\" content=\"width=device-width, minimum-scale=0.1\"><title>favicon.ico (16×16)</title></head>"
                + "<body></body></html>");
    }
}
