package in.elmeno.turno.utils;

public class AppConfig {

    // The server's base address: the system property turno.server where it is set
    private static final String SERVER = System.getProperty("turno.server", "https://app.example");

    /**
     * These are built once, when the class loads. Setting turno.server later changes none of them.
     */
    public static final String URL_LOGIN = SERVER + "/login";
    public static final String URL_UPDATE_POINTS = SERVER + "/update_points";
    public static final String URL_REQUEST_PAYMENT = SERVER + "/request_payment";
}
