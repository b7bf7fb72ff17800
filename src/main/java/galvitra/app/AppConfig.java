/*
 * Holds app-wide static settings: a debug flag, fixed endpoint URLs, a browser user agent string
 * and a timeout value.
 */
package galvitra.app;

public class AppConfig {

    //mettre à true pour le développement
    public static boolean debugMode = false;

    //pour peupler les workUrl depuis apiBaseUrl
    public static boolean useApiBase;

    public static String indexUrl = "https://eccp.poste.dz/index.php";
    public static String imageUrl = "https://eccp.poste.dz/image.php";
    public static String confirmUrl = "https://eccp.poste.dz/confirm.php";

    public static String userAgent = "Mozilla/5.0 (Linux; Android 8.0; SM-G960F Build/R16NW; xx-xx) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/62.0.3202.84 Mobile Safari/537.36";

    public static int timeoutSeconds = 600;

    /**
     * Chosen once at class initialization from debugMode, so changing debugMode later leaves this
     * URL as it was.
     */
    public static String apiBaseUrl = debugMode ? "http://x/" : "https://api.vendor.example/ccp/";

    /**
     * useApiBase has no initializer and is false at class initialization, so both work URLs take
     * their fixed form. They are computed only once.
     */
    public static String workUrl1 = useApiBase ? apiBaseUrl + "/x.php?cc=" : "https://eccp.poste.dz/work1.php?cc=";
    public static String workUrl3 = useApiBase ? apiBaseUrl + "/x.php?cc=" : "https://eccp.poste.dz/work3.php?cc=";

}
