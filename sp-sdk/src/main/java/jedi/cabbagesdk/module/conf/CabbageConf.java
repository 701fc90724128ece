package jedi.cabbagesdk.module.conf;

public class CabbageConf {
    /** Privacy config request (CabbageStartUp), on the local stand-in server. */
    public static String CABBAGE_START_UP = "http://127.0.0.1:18880/cabbage/start_up";
    /** Connect and read timeout of the http helpers, in ms. */
    public static int MAX_HTTP_CONNECTION_TIME = 10000;
}
