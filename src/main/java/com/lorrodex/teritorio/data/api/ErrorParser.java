/*
 * Converts a Retrofit error response body into a GenericError with the app's Retrofit converter,
 * returning null for a null response or when conversion throws anything.
 */
package com.lorrodex.teritorio.data.api;

import com.lorrodex.teritorio.data.models.GenericError;

import java.lang.annotation.Annotation;

import retrofit2.Response;

public class ErrorParser {
    public static GenericError parseError(Response<?> response){
        if(response != null){
            try {
                return (GenericError) ApiClient.getRetrofit().responseBodyConverter(GenericError.class, new Annotation[0]).convert(response.errorBody());
            }catch (Throwable e){
                return null;
            }
        }else{
            return null;
        }
    }
}
