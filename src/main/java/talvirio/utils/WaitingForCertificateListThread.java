/*
 * Builds the certificate selection frame for a PKCS#11 card on a background thread and closes the
 * waiting frame once construction ends.
 */
package talvirio.utils;

import java.security.KeyStoreException;
import java.security.cert.CertificateException;

import javax.swing.JDialog;

import talvirio.exceptions.NotWindowsOSException;
import talvirio.exceptions.PKCS11CardException;
import talvirio.frames.SelectCertificateFrameNew;
import talvirio.frames.WaitingForCertificateListFrame;
import talvirio.keyStoreHandling.PKCS11Card;

public class WaitingForCertificateListThread extends Thread
{
	private JDialog parent;
	private PKCS11Card p11;
	private SelectCertificateFrameNew scft;
	private WaitingForCertificateListFrame wfclf;

	/**
	 * Null until run completes, and stays null if building the frame threw.
	 */
	public SelectCertificateFrameNew getScft()
	{
		return scft;
	}

	public WaitingForCertificateListThread(JDialog parent, PKCS11Card p11, WaitingForCertificateListFrame wfclf)
	{
		this.parent = parent;
		this.p11 = p11;
		this.wfclf = wfclf;

	}

	@Override
	public void run()
	{
		try
		{
			scft = new SelectCertificateFrameNew(parent, true, p11, "");

		}
		catch (NotWindowsOSException ex)
		{
			ex.printStackTrace();

		}
		catch (KeyStoreException ex)
		{
			ex.printStackTrace();

		}
		catch (PKCS11CardException ex)
		{
			ex.printStackTrace();

		}
		catch (CertificateException ex)
		{
			ex.printStackTrace();

		}
		finally
		{
			// Placed in finally, so the waiting frame is disposed whether construction succeeds,
			// throws a caught exception or throws an uncaught one.
			wfclf.dispose();
		}
	}
}
