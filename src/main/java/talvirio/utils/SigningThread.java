/*
 * Runs one XAdES signing operation off the calling thread. A Sign or Counter call stores its
 * inputs and an operation code in fields, then starts the thread. run dispatches on that code to
 * the matching XAdESSign method, stores the result into the XMLDocumentClass, and reports success
 * or failure to the SignFrame or NoGuiApplet passed to the constructor. A Thread can be started
 * only once, so each instance serves a single call; a second call throws
 * IllegalThreadStateException.
 */
package talvirio.utils;

import java.util.List;

import javax.swing.JOptionPane;
import javax.xml.crypto.dsig.XMLSignatureException;

import org.w3c.dom.Document;

import talvirio.NoGuiApplet;
import talvirio.exceptions.ExceptionHandlerClass;
import talvirio.frames.SignFrame;
import talvirio.frames.WaitForTaskEndFrame;
import talvirio.keyStoreHandling.KeyStoreEntry;
import talvirio.xades.XAdESSign;

public class SigningThread extends Thread
{
	/**
	 * Operation codes kept in type; as final fields with constant values they can serve as case
	 * labels in run.
	 */
	private final int ENVELOPED = 0;
	private final int ENVELOPING = 1;
	private final int OUT = 2;
	private final int COUNTER = 3;
	private int type;

	private Document document;
	private XMLDocumentClass doc;
	private KeyStoreEntry keyStoreEntry;
	private String base;
	private List files;
	private XAdESSign signature;
	private SignFrame dialog;
	/**
	 * Set to true when a signing failure is recognised as a missing smart card.
	 */
	private boolean cardNotInserted = false;
	private NoGuiApplet noGuiApplet;

	public SigningThread(XAdESSign sign)
	{
		signature = sign;
	}

	public SigningThread(XAdESSign sign, SignFrame dlg)
	{
		signature = sign;
		dialog = dlg;

	}

	public SigningThread(XAdESSign sign, NoGuiApplet ap)
	{
		signature = sign;
		noGuiApplet = ap;

	}

	/**
	 * The value returned is the document field as it stands when start returns; the signed result
	 * is handed over later through doc.SetDocument in run.
	 */
	public Document Sign(String base64, KeyStoreEntry keyStoreEntry, XMLDocumentClass doc)
	{
		type = ENVELOPING;
		base = base64;
		this.doc = doc;
		this.keyStoreEntry = keyStoreEntry;
		start();
		return document;
	}

	public Document Sign(Document document, KeyStoreEntry keyStoreEntry, XMLDocumentClass doc)
	{
		type = ENVELOPED;
		this.document = document;
		this.doc = doc;
		this.keyStoreEntry = keyStoreEntry;
		start();
		return document;
	}

	public Document Sign(List files, KeyStoreEntry keyStoreEntry, XMLDocumentClass doc)
	{
		type = OUT;
		this.files = files;
		this.doc = doc;
		this.keyStoreEntry = keyStoreEntry;
		start();
		return document;
	}

	public Document Counter(Document document, KeyStoreEntry keyStoreEntry, XMLDocumentClass doc)
	{
		type = COUNTER;
		this.document = document;
		this.doc = doc;
		this.keyStoreEntry = keyStoreEntry;
		start();
		return document;
	}


	@Override
	public void run()
	{
		try
		{
			if (dialog != null)
			{
				dialog.WeaitingPanel();
				dialog.SetLabel("Trwa składanie podpisu elektronicznego...");
			}
			// type holds one of the four codes, written by a Sign or Counter method before start.
			switch (type)
			{
				case ENVELOPED:
				{
					document = signature.Sign(document, keyStoreEntry, doc);
					break;
				}
				case ENVELOPING:
				{
					document = signature.Sign(base, keyStoreEntry, doc);
					break;
				}
				case OUT:
				{
					document = signature.Sign(files, keyStoreEntry, doc);
					break;
				}
				case COUNTER:
				{
					document = signature.AddCounterSig(document, keyStoreEntry, doc);
					break;
				}
			}

			// Runs after every operation, so each operation's result replaces the document held by
			// doc.
			doc.SetDocument(document);
			DebugHelper.logIfIsDebug(doc.ConvertToBase());
			if (dialog != null)
			{

				dialog.OffProgresBar(100);
				dialog.SetLabel("Podpis wykonano pomyślnie.");
				DebugHelper.logIfIsDebug("dialog.SetLabel(\"Podpis wykonano pomyślnie.\");");
				dialog.setVisible(false);
				DebugHelper.logIfIsDebug("dialog.setVisible(false);");
				dialog.FinishSuccess();
				DebugHelper.logIfIsDebug("dialog.FinishSuccess();");
			}
			else if (noGuiApplet != null)
			{
				noGuiApplet.FinishSuccess(keyStoreEntry);
			}

		}
		catch (Exception e)
		{
			// With neither a dialog nor an applet, as after the single-argument constructor, a
			// failure is not reported; only the wait frame is hidden.
			if (dialog != null)
			{
				if (e instanceof XMLSignatureException)
				{
					JOptionPane.showMessageDialog(null, "XMLSignatureException", "Komunikat", JOptionPane.INFORMATION_MESSAGE);
				}
				else if (e instanceof NullPointerException)
				{
					if (e.getMessage() != null)
					{
						// A missing card is recognised only from a NullPointerException whose
						// message contains this Polish phrase; the user is asked to insert the
						// card instead of seeing the generic handler.
						if (e.getMessage().contains("nie włożono karty"))
						{
							cardNotInserted = true;
							JOptionPane.showMessageDialog(dialog, "Proszę włożyć do czytnika kartę, zawierającą klucz prywatny wybranego certyfikatu.", "Komunikat", JOptionPane.INFORMATION_MESSAGE);

						}
						else
						{
							ExceptionHandlerClass.HandleException(e, dialog);
						}
					}
					else
					{
						ExceptionHandlerClass.HandleException(e, dialog);
					}
				}
				else
				{
					ExceptionHandlerClass.HandleException(e, dialog);
				}
				// Whatever the cause, the dialog is put into an error state with progress at zero
				// and certificate re-selection enabled, so the user can retry.
				dialog.OffProgresBar(0);
				dialog.SetLabel("Wystąpił błąd podczas próby podpisu.");
				dialog.SetButtonText("Zamknij");
				dialog.setEnableRepickCertificateButton(true);

			}
			else if (noGuiApplet != null)
			{
				// Unlike the dialog path, an XMLSignatureException gets no dedicated message here
				// and goes to the generic handler.
				if (e instanceof NullPointerException)
				{
					if (e.getMessage() != null)
					{
						if (e.getMessage().contains("nie włożono karty"))
						{
							cardNotInserted = true;
							JOptionPane.showMessageDialog(null, "Proszę włożyć do czytnika kartę, zawierającą klucz prywatny wybranego certyfikatu.", "Komunikat", JOptionPane.INFORMATION_MESSAGE);

						}
						else
						{
							ExceptionHandlerClass.HandleException(e, null);
						}
					}
					else
					{
						ExceptionHandlerClass.HandleException(e, null);
					}
				}
				else
				{
					ExceptionHandlerClass.HandleException(e, null);
				}
			}
		}
		finally
		{
			// Runs on success and failure alike, so the wait frame is hidden whatever happened.
			WaitForTaskEndFrame.Hide();

		}
	}

}
