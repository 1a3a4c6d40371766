/*
 * Gets the Windows certificate store from CertificateRetriever and prints its details. It then
 * lists each alias between two marker lines. If a NotWindowsOSException is thrown, it is swallowed
 * and nothing after that call runs.
 */
package talvirio.tests;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.util.Enumeration;

import talvirio.exceptions.NotWindowsOSException;
import talvirio.keyStoreHandling.CertificateRetriever;

public class AliasTest
{
	public static void main(String[] args) throws KeyStoreException
	{
		KeyStore ks;
		try
		{
			ks = CertificateRetriever.getWindowsCertStore();
			
			CertificateRetriever.printKeyStoreDetails(ks);
			System.out.println("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
			
			// This prints the Enumeration object's own toString, not the aliases. A fresh
			// enumeration is taken for the loop because an Enumeration can be walked only once.
			System.out.println(ks.aliases());
			Enumeration<String> it = ks.aliases();
			while( it.hasMoreElements() )
			{
				String al = it.nextElement();
				System.out.println(al);
			}
			System.out.println("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
		} catch (NotWindowsOSException e1)
		{

		}		
	}
}
