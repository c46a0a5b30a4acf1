// Stand-in for the GeckoView engine's WebRequestError: a load error's category and code.
package org.mozilla.geckoview;

public class WebRequestError extends Exception {

    public static final int ERROR_CATEGORY_UNKNOWN = 1;
    public static final int ERROR_CATEGORY_SECURITY = 2;
    public static final int ERROR_CATEGORY_NETWORK = 3;
    public static final int ERROR_CATEGORY_CONTENT = 4;
    public static final int ERROR_CATEGORY_URI = 5;
    public static final int ERROR_CATEGORY_PROXY = 6;
    public static final int ERROR_CATEGORY_SAFEBROWSING = 7;

    public static final int ERROR_UNKNOWN = 101;
    public static final int ERROR_SECURITY_SSL = 102;
    public static final int ERROR_SECURITY_BAD_CERT = 103;
    public static final int ERROR_NET_INTERRUPT = 104;
    public static final int ERROR_NET_TIMEOUT = 105;
    public static final int ERROR_CONNECTION_REFUSED = 106;
    public static final int ERROR_UNKNOWN_SOCKET_TYPE = 107;
    public static final int ERROR_REDIRECT_LOOP = 108;
    public static final int ERROR_OFFLINE = 109;
    public static final int ERROR_PORT_BLOCKED = 110;
    public static final int ERROR_NET_RESET = 111;
    public static final int ERROR_UNSAFE_CONTENT_TYPE = 112;
    public static final int ERROR_CORRUPTED_CONTENT = 113;
    public static final int ERROR_CONTENT_CRASHED = 114;
    public static final int ERROR_INVALID_CONTENT_ENCODING = 115;
    public static final int ERROR_UNKNOWN_HOST = 116;
    public static final int ERROR_MALFORMED_URI = 117;
    public static final int ERROR_UNKNOWN_PROTOCOL = 118;
    public static final int ERROR_FILE_NOT_FOUND = 119;
    public static final int ERROR_FILE_ACCESS_DENIED = 120;
    public static final int ERROR_PROXY_CONNECTION_REFUSED = 121;
    public static final int ERROR_UNKNOWN_PROXY_HOST = 122;
    public static final int ERROR_SAFEBROWSING_MALWARE_URI = 123;
    public static final int ERROR_SAFEBROWSING_UNWANTED_URI = 124;
    public static final int ERROR_SAFEBROWSING_HARMFUL_URI = 125;
    public static final int ERROR_SAFEBROWSING_PHISHING_URI = 126;

    public final int category;
    public final int code;

    /**
     * Holds only a code and a category. The real class also carries a server certificate for
     * security errors, which this stub never has.
     */
    public WebRequestError(int code, int category) {
        this.code = code;
        this.category = category;
    }

}
