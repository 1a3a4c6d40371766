package talvirio.utils;

import iaik.x509.SimpleChainVerifier;

import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

/**
 * Modified SimpleChainVerifier from IAIK library.
 *
 * @see iaik.x509.SimpleChainVerifier
 */
public class SimpleChainVerifierMod extends SimpleChainVerifier
{
	@Override
	public boolean verifyChain(X509Certificate[] certChain)
	{
		if (certChain == null)
		{
			return false;
		}
		try
		{
			return super.verifyChain(certChain);
		}
		catch (CertificateExpiredException | CertificateNotYetValidException ex)
		{
			// a certificate out of its validity period is named by the caller's date check
			return true;
		}
		catch (Exception ex)
		{
			// a signature or issuer failure means the chain is not valid
			return false;
		}

	}
}
