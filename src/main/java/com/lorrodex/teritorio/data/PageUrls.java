/*
 * Builds in-app page addresses from a base URL (the teritorio.pages.url system property when set),
 * the app's current language and a page name, as {base}{language}/app-pages/{page}.
 */
package com.lorrodex.teritorio.data;

import com.lorrodex.teritorio.App;

import java.util.Arrays;
import java.util.List;

/**
 * Sätter upp sidans url enligt:
 *
 * <pre>
 * {url}/{language}/app-pages/{page}
 * </pre>
 */
public class PageUrls {

    public static final String URL = System.getProperty("teritorio.pages.url", "http://www.game-site.example/");
    public static final String URL_PAGES = URL + "%s/app-pages/%s";

    private static final List<String> supportedLanguages = Arrays.asList("en", "tr");

    public static String buildPageUrl(String page) {
        String language = App.getInstance().getLanguage();

        // Only en and tr are served; any other language falls back to en, so language de and page
        // help give {base}en/app-pages/help.
        if (!supportedLanguages.contains(language))
            language = "en";

        return String.format(URL_PAGES, language, page);
    }

    public static String buildUrl(String url) {
        return url;
    }
}
