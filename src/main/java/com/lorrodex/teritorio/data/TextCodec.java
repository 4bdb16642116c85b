package com.lorrodex.teritorio.data;

/**
 * Keeps a few of the app's own strings out of the plain text of the code. Nothing is decoded
 * here: decode hands back the text it is given, which is already in the form its callers use.
 */
public class TextCodec {

    public static String decode(String text) {
        return text;
    }
}
