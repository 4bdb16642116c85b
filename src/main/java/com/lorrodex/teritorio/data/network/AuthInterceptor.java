/*
 * OkHttp interceptor that signs requests while an access token is cached. If the request has no
 * Authorization header yet, it adds one built from the token type and token, plus an
 * Accept-Language header from the app locale. Otherwise the request passes through untouched,
 * without Accept-Language.
 */
package com.lorrodex.teritorio.data.network;

import com.lorrodex.teritorio.App;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.models.AccessToken;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AuthInterceptor implements Interceptor {

    private boolean isLoggedOut() {
        AccessToken accessToken = CacheManager.getInstance().getAccessToken();
        return accessToken == null;
    }

    private boolean hasAuthHeader(Request request) {
        return request.header("Authorization") != null;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        if (isLoggedOut() || hasAuthHeader(request)) {
            return chain.proceed(request);
        }

        // The token is read a second time, so a logout between the two reads sends the request on
        // unsigned.
        AccessToken accessToken = CacheManager.getInstance().getAccessToken();
        if (accessToken == null) {
            return chain.proceed(request);
        }
        Request.Builder requestBuilder = request.newBuilder();
        // A token type Bearer with token abc yields Bearer abc. header replaces any existing value
        // rather than appending.
        requestBuilder.header("Authorization", String.format("%s %s", accessToken.getToken_type(), accessToken.getAccess_token()));
        requestBuilder.header("Accept-Language", App.getInstance().getLocale().toString());

        return chain.proceed(requestBuilder.build());
    }
}
