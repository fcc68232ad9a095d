// Stand-in for the host server's secret encryption: AES-GCM with a key derived from the configured
// root password hash; the host start creates it once, and EncryptedValue's JSON input uses it.
package org.graylog2.security.encryption;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.inject.Inject;
import javax.inject.Singleton;

import org.graylog2.Configuration;

@Singleton
public class EncryptedValueService {
    private static volatile EncryptedValueService current;
    private final SecretKeySpec key;

    @Inject
    public EncryptedValueService(Configuration configuration) throws GeneralSecurityException {
        // Unlike the host's service, which keys its encryption from the configured password
        // secret, this stub derives its AES key from a SHA-256 of the root password hash.
        this.key = new SecretKeySpec(MessageDigest.getInstance("SHA-256")
                .digest(configuration.getRootPasswordSha2().getBytes(StandardCharsets.UTF_8)), "AES");
        current = this;
    }

    static EncryptedValueService current() {
        if (current == null) {
            throw new IllegalStateException("No encryption service was started");
        }
        return current;
    }

    public EncryptedValue encrypt(String plainText) {
        try {
            final byte[] salt = new byte[12];
            new SecureRandom().nextBytes(salt);
            final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, salt));
            return EncryptedValue.create(Base64.getEncoder().encodeToString(cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8))),
                    HexFormat.of().formatHex(salt));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Couldn't encrypt value", e);
        }
    }

    /** The plain text, or null when the value is unset or can't be decrypted with this key. */
    public String decrypt(EncryptedValue value) {
        if (value == null || !value.isSet()) {
            return null;
        }
        try {
            final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, HexFormat.of().parseHex(value.salt())));
            return new String(cipher.doFinal(Base64.getDecoder().decode(value.value())), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
