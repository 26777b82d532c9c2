/*
 * Keeps one shared instance whose getBaseUrl rereads the system property on every call, so
 * changing the property affects only clients built after the change.
 */
package cn.calsaza.business;

/**
 * Where the app's server is. The base URL is the system property "cn.calsaza.baseUrl", read on
 * each call, with no trailing slash; by default the community server stand-in on this machine.
 */
public class API {

    private static final API INSTANCE = new API();

    private API() {
    }

    public static API getInstance() {
        return INSTANCE;
    }

    public String getBaseUrl() {
        return System.getProperty("cn.calsaza.baseUrl", "http://127.0.0.1:8700");
    }
}
