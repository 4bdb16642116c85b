package com.lorrodex.teritorio.ui.billing;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that Play signed a purchase: its data against the signature, with the app's public key
 * (RSA, SHA1withRSA). The project does not hold that key, so no purchase verifies.
 */
class BillingSecurity {
    private static final String TAG = "BillingSecurity";
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /**
     * The app's base64 public key from the Play console; absent here.
     */
    private static final String BASE64_PUBLIC_KEY = "";

    static boolean verifyPurchase(String signedData, String base64Signature) {
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64Signature)
                || TextUtils.isEmpty(BASE64_PUBLIC_KEY)) {
            Log.e(TAG, "Purchase verification failed: missing data, signature or key.");
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM).generatePublic(
                    new X509EncodedKeySpec(Base64.decode(BASE64_PUBLIC_KEY, Base64.DEFAULT)));
            Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
            signature.initVerify(key);
            signature.update(signedData.getBytes("UTF-8"));
            return signature.verify(Base64.decode(base64Signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(TAG, "Purchase verification failed.", e);
            return false;
        }
    }
}
