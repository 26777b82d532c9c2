/*
 * Wraps the whole pack JSON at the top level. getSiteConfig stays null unless the data fills
 * siteConfig.
 */
package cn.calsaza.nativeui.server.resp;

/**
 * The saved language pack; its texts are under "siteConfig".
 */
public class MultiLanguageTextResp {

    private TextSiteConfigResp siteConfig;

    public TextSiteConfigResp getSiteConfig() {
        return siteConfig;
    }
}
