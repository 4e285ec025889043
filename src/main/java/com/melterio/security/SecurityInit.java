package com.melterio.security;

import java.security.Provider;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Installs the full Bouncy Castle provider. The PIN lock derives its key with
 * PBEWITHSHA256AND256BITAES-CBC-BC and the file cipher uses AES/CBC/PKCS7Padding; both come from
 * Bouncy Castle. A reduced "BC" provider shipped with the platform is replaced in its place.
 */
public class SecurityInit {

    private SecurityInit() {
    }

    /**
     * Safe to call more than once: a full provider already installed is kept.
     */
    public static synchronized void init() {
        Provider installed = Security.getProvider(BouncyCastleProvider.PROVIDER_NAME);
        if (installed instanceof BouncyCastleProvider) {
            return;
        }
        int position = 0;
        if (installed != null) {
            Provider[] providers = Security.getProviders();
            for (int i = 0; i < providers.length; i++) {
                if (providers[i] == installed) {
                    position = i + 1;
                    break;
                }
            }
            Security.removeProvider(BouncyCastleProvider.PROVIDER_NAME);
        }
        if (position > 0) {
            Security.insertProviderAt(new BouncyCastleProvider(), position);
        } else {
            Security.addProvider(new BouncyCastleProvider());
        }
    }
}
