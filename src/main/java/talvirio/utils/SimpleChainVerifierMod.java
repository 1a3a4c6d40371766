package talvirio.utils;

import iaik.x509.SimpleChainVerifier;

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
		catch (Exception ex)
		{
			// fall back to checking only the validity period of each certificate
			try
			{
				for (int i = 0; i < certChain.length; i++)
				{
					certChain[i].checkValidity();
				}
				return true;

			}
			catch (Exception ex1)
			{
				return false;
			}
		}

	}
}
