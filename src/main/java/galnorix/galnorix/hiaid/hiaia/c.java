/*
 * Builds an authorization string from an attested RSA key held by a keystore provider that is
 * installed by reflection when the class loads. buildAuthorization runs under a class-wide lock
 * and first checks the alias. It then reuses a stored chain whose leaf certificate is within its
 * validity period, or else generates a signing key pair to get a new chain. Next it proves the
 * private key matches by signing a random challenge and verifying the signature with the leaf's
 * public key. A chain that is expired or fails that check is deleted so a later request
 * regenerates it. On success, all certificates except the last are Base64-encoded and joined with
 * semicolons; any failure gives an empty string.
 */
package galnorix.galnorix.hiaid.hiaia;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.ProviderException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.UUID;

import javax.security.auth.DestroyFailedException;

/**
 * PKI auth client implementation, loaded by name from the builder.
 */
public class c implements PkiAuthClient {
    static {
        // Calls the provider class's static install method so the named provider and keystore used
        // below can be found. Any failure is only logged.
        try {
            // Install the HUKS provider through reflection.
            Class<?> cls = Class.forName("com.huawei.security.keystore.HwUniversalKeyStoreProvider");
            Method method = cls.getMethod("install");
            method.invoke(null);

            Log.i("PKIAuthClientImpl", "HwUniversalKeyStore: install success.");
        } catch (ClassNotFoundException classNotFoundException) {
            Log.e("PKIAuthClientImpl", "HwUniversalKeyStore: no found.");
        } catch (NoSuchMethodException noSuchMethodException) {
            Log.e("PKIAuthClientImpl", "HwUniversalKeyStore: function not found.");
        } catch (IllegalAccessException illegalAccessException) {
            Log.e("PKIAuthClientImpl", "HwUniversalKeyStore: can not access.");
        } catch (InvocationTargetException invocationTargetException) {
            Log.e("PKIAuthClientImpl", "HwUniversalKeyStore: invocation target exception.");
        }
    }

    /**
     * Static, so buildAuthorization calls are serialized across all instances, not per object.
     */
    private static final Object LOCK = new Object();

    private enum KeyPurpose {
        SIGN,
        ENCRYPT
    }

    /**
     * Builds the key spec for a key under alias: valid from now for ten years, with SHA-256
     * digests, usable without user authentication. The attestation challenge is the first 12 hex
     * digits of a random UUID read as Base64, which decodes to 9 bytes.
     */
    private AlgorithmParameterSpec createKeySpec(String alias, KeyPurpose purpose) {
        Calendar startDate = new GregorianCalendar();
        Calendar endDate = new GregorianCalendar();
        endDate.add(Calendar.YEAR, 10);
        String challengeString = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        byte[] challengeByte = Base64.decode(challengeString, Base64.NO_WRAP);
        KeyGenParameterSpec.Builder builder = null;
        // SIGN enables sign and verify with PSS padding; ENCRYPT enables encrypt and decrypt with
        // OAEP padding. Only SIGN is used in this class.
        switch (purpose) {
            case SIGN:
                builder = new KeyGenParameterSpec.Builder(
                        alias,
                        KeyProperties.PURPOSE_SIGN
                                | KeyProperties.PURPOSE_VERIFY);
                builder.setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PSS);
                break;
            case ENCRYPT:
                builder = new KeyGenParameterSpec.Builder(
                        alias,
                        KeyProperties.PURPOSE_ENCRYPT
                                | KeyProperties.PURPOSE_DECRYPT);
                builder.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP);
                break;
            default:
                break;
        }

        return builder.setDigests(KeyProperties.DIGEST_SHA256)
                .setCertificateSerialNumber(BigInteger.valueOf(1337))
                .setCertificateNotBefore(startDate.getTime())
                .setCertificateNotAfter(endDate.getTime())
                .setAttestationChallenge(challengeByte)
                .setUserAuthenticationRequired(false).build();
    }

    /**
     * Encodes each certificate except the last as Base64 without line breaks, separated by ";", so
     * a chain of three gives "c0;c1". The deleteCharAt call drops the trailing separator and needs
     * at least one appended certificate, which buildAuthorization's two-certificate check ensures.
     * A null certificate or an encoding error gives an empty string.
     */
    private String joinCertificates(Certificate[] certificateChain) {
        StringBuilder stringBuilder = new StringBuilder(0);

        try {
            for (int i = 0; i < certificateChain.length - 1; i++) {
                if (certificateChain[i] == null) {
                    Log.e("PKIAuthClientImpl", "One of certificates is null.");
                    return "";
                }
                stringBuilder.append(Base64.encodeToString(certificateChain[i].getEncoded(), Base64.NO_WRAP)).append(";");
            }

            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            Log.i("PKIAuthClientImpl", "Build authorization success.");
            return stringBuilder.toString();
        } catch (CertificateEncodingException certificateEncodingException) {
            Log.e("PKIAuthClientImpl", "Build authorization error, have a certificate encoding exception");
        }
        return "";
    }

    /**
     * Rejects an alias that is null, blank after trimming, or longer than 48 characters. The
     * length check counts the untrimmed characters.
     */
    private boolean isAliasInvalid(String alias) {
        if (alias == null) {
            Log.e("PKIAuthClientImpl", "Certificate alias is null.");
            return true;
        }
        if (alias.trim().length() == 0) {
            Log.e("PKIAuthClientImpl", "Certificate alias is empty.");
            return true;
        }
        if (alias.length() > 48) {
            Log.e("PKIAuthClientImpl", "Certificate alias length exceeds 48.");
            return true;
        }
        return false;
    }

    /**
     * Signs 20 fresh characters (the UUID hex digits from index 12) with the alias's private key
     * and checks the signature against the leaf's public key. A mismatch deletes the stored chain
     * so a new key is made next time. An empty signature fails without deleting.
     */
    private boolean verifySignature(Certificate certificate, String alias) {
        String challengeString = UUID.randomUUID().toString().replace("-", "").substring(12);
        byte[] challengeByte = challengeString.getBytes(StandardCharsets.UTF_8);

        byte[] signature = signChallenge(challengeByte, alias);
        if (signature.length == 0) {
            Log.e("PKIAuthClientImpl", "The number of signature challenge is 0");
            return false;
        }

        if (!verifyChallenge(certificate.getPublicKey(), signature, challengeByte)) {
            Log.e("PKIAuthClientImpl", "Verify signature failed.");
            deleteCertificateChain(alias);
            return false;
        }
        return true;
    }

    /**
     * Returns an empty array rather than null when generation throws, so buildAuthorization can
     * test the length.
     */
    private Certificate[] getCertificateChain(String alias) {
        Log.i("PKIAuthClientImpl", "Start to generate certificate chain.");
        try {
            // If the certificates exist, return directly
            List<Certificate> certificates = new ArrayList<>(0);
            // loadExistingChain can also return true with an empty list, when the stored leaf
            // isn't X.509. That case returns an empty array here, and buildAuthorization reports
            // failure.
            if (loadExistingChain(alias, certificates)) {
                Certificate[] certChain = new Certificate[certificates.size()];
                certificates.toArray(certChain);
                return certChain;
            }

            Log.i("PKIAuthClientImpl", "Start to generate a new certificate chain.");

            // Generating a key pair under alias makes the keystore hold the key and its
            // certificate chain, which the freshly loaded keystore below then returns.
            KeyPairGenerator kpg = KeyPairGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_RSA, "HwUniversalKeyStoreProvider");
            kpg.initialize(createKeySpec(alias, KeyPurpose.SIGN));
            kpg.generateKeyPair();

            KeyStore keyStore = KeyStore.getInstance("HwKeystore");
            keyStore.load(null);

            Log.i("PKIAuthClientImpl", "Generate certificate chain successfully.");
            return keyStore.getCertificateChain(alias);
        } catch (GeneralSecurityException | IOException exception) {
            Log.e("PKIAuthClientImpl", "Generate certificate chain error, detail: " + exception.getMessage());
        } catch (ProviderException exception) {
            Log.w("PKIAuthClientImpl", "Device dose not support HUKS, detail: " + exception.getMessage());
        }
        return new Certificate[0];
    }

    /**
     * Fills certificates and returns true only for a stored chain of at least two certificates
     * whose leaf is X.509 and currently valid. An expired or not-yet-valid leaf gets its entry
     * deleted and returns false, so the caller generates a new one. A missing or one-certificate
     * chain also gives false.
     */
    private boolean loadExistingChain(String alias, List<Certificate> certificates) throws GeneralSecurityException, IOException {
        Log.i("PKIAuthClientImpl", "Check certificate chain is existence or not.");
        KeyStore keyStore = KeyStore.getInstance("HwKeystore");
        keyStore.load(null);

        Certificate[] certChain = keyStore.getCertificateChain(alias);
        if (certChain != null && certChain.length >= 2) {
            if (certChain[0] instanceof X509Certificate) {
                if (isCertificateValid((X509Certificate) certChain[0])) {
                    Log.i("PKIAuthClientImpl", "Certificate chain is existence, skip to generate new one.");
                    certificates.addAll(Arrays.asList(certChain));
                    return true;
                } else {
                    Log.i("PKIAuthClientImpl", "Certificate is invalid");
                    deleteCertificateChain(alias);
                }
            } else {
                Log.e("PKIAuthClientImpl", "Fail to change keyAttentionCert to X509!");
                return true;
            }
        } else {
            Log.i("PKIAuthClientImpl", "certificate chain is not existence, need to generate new one.");
        }
        return false;
    }

    /**
     * True when the current time lies within the certificate's validity period.
     */
    private boolean isCertificateValid(X509Certificate leafCertificate) {
        try {
            leafCertificate.checkValidity();
            return true;
        } catch (CertificateExpiredException expiredException) {
            Log.e("PKIAuthClientImpl", "isCertificateValidity : certificate expired exception.");
        } catch (CertificateNotYetValidException notYetValidException) {
            Log.e("PKIAuthClientImpl", "isCertificateValidity : certificate not yet valid exception.");
        }
        return false;
    }

    private boolean verifyChallenge(PublicKey publicKey, byte[] signature, byte[] challengeByte) {
        boolean flag = false;
        try {
            // Verifies with the default provider's PSS signature, while signChallenge signs
            // through the installed provider. Any of the listed exceptions gives false.
            Signature sign = Signature.getInstance("SHA256withRSA/PSS");
            sign.initVerify(publicKey);
            sign.update(challengeByte);
            flag = sign.verify(signature);
            return flag;
        } catch (NoSuchAlgorithmException noSuchAlgorithmException) {
            Log.e("PKIAuthClientImpl", "Verify signature error, have a NoSuchAlgorithmException.");
        } catch (SignatureException signatureException) {
            Log.e("PKIAuthClientImpl", "Verify signature error, have a SignatureException.");
        } catch (InvalidKeyException | ProviderException e) {
            Log.e("PKIAuthClientImpl", "Verify signature error, have a InvalidKeyException or ProviderException.");
        }
        return flag;
    }

    @Override
    public String buildAuthorization(String alias) {
        // The lock stops concurrent calls from generating, deleting and reading an alias's entry
        // at the same time.
        synchronized (LOCK) {
            Log.i("PKIAuthClientImpl", "Generate certificate chain with alias.");

            // Check if the certificate alias name is valid
            if (isAliasInvalid(alias)) {
                return "";
            }

            Certificate[] certChain = getCertificateChain(alias);
            if (certChain.length == 0) {
                Log.e("PKIAuthClientImpl", "Get certificate chain failed.");
                return "";
            }

            // A second validity check on the leaf. If it fails, the entry is deleted and a chain
            // is generated once more, with no further retry and no recheck.
            try {
                if (certChain[0] instanceof X509Certificate) {
                    ((X509Certificate) certChain[0]).checkValidity();
                }
            } catch (CertificateExpiredException | CertificateNotYetValidException e) {
                Log.e("PKIAuthClientImpl", "Certificate is expired.");
                deleteCertificateChain(alias);
                // Regeneration
                certChain = getCertificateChain(alias);
                if (certChain.length == 0) {
                    Log.e("PKIAuthClientImpl", "Get certificate chain failed.");
                    return "";
                }
            }

            // At least two certificates are needed: the joined result leaves out the last one, and
            // joinCertificates needs a separator to remove.
            if (certChain.length < 2) {
                Log.e("PKIAuthClientImpl", "The number of certificates is not right " + certChain.length);
                return "";
            }

            // Only a chain whose leaf key signs and verifies a fresh challenge is returned.
            if (!verifySignature(certChain[0], alias)) {
                Log.e("PKIAuthClientImpl", "The attestation certificate is invalid");
                return "";
            }

            // Connect the Base64-encoded certificate chain with";".
            return joinCertificates(certChain);
        }
    }

    /**
     * An invalid alias counts as success, with nothing deleted. The method returns false only when
     * loading the keystore or deleting the entry throws.
     */
    public boolean deleteCertificateChain(String alias) {
        Log.i("PKIAuthClientImpl", "Start to delete cert chain.");

        if (isAliasInvalid(alias)) {
            Log.i("PKIAuthClientImpl", "Certificate alias name is invalid");
            return true;
        }

        try {
            KeyStore keyStore = KeyStore.getInstance("HwKeystore");
            keyStore.load(null);
            keyStore.deleteEntry(alias);
            return true;
        } catch (KeyStoreException keyStoreException) {
            Log.e("PKIAuthClientImpl", "Delete cert chain error, have a KeyStoreException.");
        } catch (CertificateException certificateException) {
            Log.e("PKIAuthClientImpl", "Delete cert chain error, have a CertificateException.");
        } catch (NoSuchAlgorithmException noSuchAlgorithmException) {
            Log.e("PKIAuthClientImpl", "Delete cert chain error, have a NoSuchAlgorithmException.");
        } catch (IOException ioException) {
            Log.e("PKIAuthClientImpl", "Delete cert chain error, have a IOException.");
        }
        return false;
    }

    /**
     * Returns the PSS signature over signatureText, made with the private key stored under alias.
     * It returns an empty array for empty input, an invalid alias, a missing private-key entry or
     * any listed error.
     */
    public byte[] signChallenge(byte[] signatureText, String alias) {
        Log.i("PKIAuthClientImpl", "Begin to sign text info");
        if (signatureText == null || signatureText.length == 0) {
            Log.e("PKIAuthClientImpl", "Signature text is invalid");
            return new byte[0];
        }

        // Check if the certificate alias name is valid
        if (isAliasInvalid(alias)) {
            return new byte[0];
        }

        PrivateKey key = null;
        try {
            KeyStore keyStore = KeyStore.getInstance("HwKeystore");
            keyStore.load(null);
            KeyStore.Entry entry = keyStore.getEntry(alias, null);
            if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
                Log.e("PKIAuthClientImpl", "Entry is not existence, the alias is " + alias);
                return new byte[0];
            }

            KeyStore.PrivateKeyEntry keyEntry = (KeyStore.PrivateKeyEntry) entry;
            Signature se = Signature.getInstance("SHA256withRSA/PSS", "HwUniversalKeyStoreProvider");
            key = keyEntry.getPrivateKey();
            se.initSign(key);
            se.update(signatureText);
            byte[] signature = se.sign();
            return signature;
        } catch (GeneralSecurityException | IOException | ProviderException generalSecurityException) {
            Log.e("PKIAuthClientImpl", "Sign challenge error, have a general security exception.");
        } finally {
            // Runs after the signature is computed. A failed destroy is only logged and doesn't
            // change what is returned.
            if (key != null) {
                try {
                    key.destroy();
                } catch (DestroyFailedException destroyFailedException) {
                    Log.w("PKIAuthClientImpl", "Destroy private key failed!");
                }
            }
        }
        return new byte[0];
    }
}
