/*
 * JUnit rule that runs a fresh CommunityServer for each test and points the cn.calsaza.baseUrl
 * system property at it, then restores the property's earlier value, or its absence, afterwards.
 */
package cn.calsaza;

import org.junit.rules.ExternalResource;

import java.io.File;

import cn.calsaza.stub.CommunityServer;

/**
 * Starts the community server stand-in, seeded from stubs/server/seed.json, on a free loopback
 * port for each test and points API.getInstance().getBaseUrl() at it; stops it after the test.
 */
public class CommunityServerRule extends ExternalResource {

    private static final String BASE_URL_PROPERTY = "cn.calsaza.baseUrl";

    private CommunityServer mServer;
    private String mOldBaseUrl;

    @Override
    protected void before() throws Throwable {
        mServer = CommunityServer.start(0, new File("stubs/server/seed.json"));
        // Kept so after() can put it back; tests overwrite this property, and the change must not
        // leak into the next test.
        mOldBaseUrl = System.getProperty(BASE_URL_PROPERTY);
        System.setProperty(BASE_URL_PROPERTY, "http://127.0.0.1:" + mServer.getPort());
    }

    @Override
    protected void after() {
        mServer.stop();
        if (mOldBaseUrl == null) {
            System.clearProperty(BASE_URL_PROPERTY);
        } else {
            System.setProperty(BASE_URL_PROPERTY, mOldBaseUrl);
        }
    }

    /**
     * Lets tests check what the server recorded: counts, follows, reports and uploads.
     */
    public CommunityServer server() {
        return mServer;
    }
}
