/*
 * Decides whether a certificate chain is trusted for an auth type, and may throw
 * CertificateException.
 */
package app.ssl;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * 证书信任校验接口
 */
public interface CertTrustChecker {
    boolean isTrusted(X509Certificate[] chain, String authType) throws CertificateException;
}
