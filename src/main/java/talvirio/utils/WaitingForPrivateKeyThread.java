/*
 * Fetches a card-backed key store entry for the chosen certificate and slot off the GUI thread,
 * then disposes the waiting frame; callers read getReturnVal and lastException afterwards.
 */
package talvirio.utils;

import talvirio.frames.WaitingForPrivateKeyFrame;
import talvirio.keyStoreHandling.CertificateRetriever;
import talvirio.keyStoreHandling.KeyStoreEntry;

public class WaitingForPrivateKeyThread extends Thread
{
	private KeyStoreEntry kse;
	private String PKCLibrary;
	private char[] password;
	private int type;
	private WaitingForPrivateKeyFrame wfpkf;
	private KeyStoreEntry returnVal;
	public Exception lastException;

	public KeyStoreEntry getReturnVal()
	{
		return returnVal;
	}

	public WaitingForPrivateKeyThread(KeyStoreEntry kse, String PKCLibrary, char[] password, int type, WaitingForPrivateKeyFrame wfpkf)
	{
		this.kse = kse;
		this.PKCLibrary = PKCLibrary;
		this.password = password;
		this.type = type;
		this.wfpkf = wfpkf;

	}



	@Override
	public void run()
	{
		try
		{
			returnVal = CertificateRetriever.getCryptoCardCert(kse.getX509cert(), kse.getSlotNr(), PKCLibrary, password, type);
			// The retriever reports errors through a static field, which is copied here so this
			// thread keeps its own result; if the call throws, returnVal stays null.
			lastException = CertificateRetriever.lastException;
			wfpkf.dispose();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			lastException = e;
			wfpkf.dispose();
		}
	}
}
