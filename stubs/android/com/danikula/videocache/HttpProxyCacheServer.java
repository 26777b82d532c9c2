// Stand-in for com.danikula.videocache.HttpProxyCacheServer (AndroidVideoCache), a local caching
// proxy for video urls that no registry serves. This one caches nothing: the player reads the url
// it was given.
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {

    public HttpProxyCacheServer(Context context) {
    }

    public String getProxyUrl(String url) {
        return url;
    }
}
