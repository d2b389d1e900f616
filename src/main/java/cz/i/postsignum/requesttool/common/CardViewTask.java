/*
 * Loads the objects on the card into a KeyEntryListModel on a SwingWorker thread and exposes
 * progress fields that another thread can poll. makeRequests resets current and starts the worker,
 * whose construct builds an ActualTask; all the loading runs inside that constructor. Keys and
 * certificates become CardKeyEntry items, and the built collection replaces the model's contents.
 * done() turns true once loading ends, whether it succeeded or failed.
 */
package cz.i.postsignum.requesttool.common;

import cz.i.crypto.CardCrypto;
import cz.i.postsignum.requesttool.util.i18n;

import java.util.ArrayList;

public class CardViewTask
	{
		private int lengthOfTask=100;
		/**
		 * These fields are volatile because the worker thread writes them while callers read them
		 * from another thread.
		 */
		private volatile int current=0;
		private volatile String statMessage=null;
		private volatile boolean bFinished=false;
		volatile boolean bErrorExists=false;

		private KeyEntryListModel cardListModel;

		public CardViewTask(KeyEntryListModel cardPKDirlistModel)
		{
			this.cardListModel=cardPKDirlistModel;
		}

		public void makeRequests()
		{
			current=0;
			final SwingWorker worker=new SwingWorker()
			{
				public Object construct() {
				return new ActualTask();
			}
			};
			worker.start();
		}

		public int getLengthOfTask() {
			return lengthOfTask;
		}
		public int getCurrent() {
			return current;
		}
		/**
		 * This only sets the flag read by done(); it does not interrupt a load that is still
		 * running.
		 */
		public void stop() {
			bFinished=true;
		}

		public boolean done()
			{
				return bFinished;
			}

		public String getMessage()
			{
				return statMessage;
			}
		public boolean getErrorExists()
		{
			return bErrorExists;
		}

		/**
		 * The actual long running task. This runs in a SwingWorker thread.
		 */
		class ActualTask implements ProgressDoneIF
		{
			/**
			 * Because the work is done in the constructor, construct() returns only after loading
			 * has finished or failed.
			 */
			ActualTask()
			{
				iaik.pkcs.pkcs11.objects.Object[] cardObjects=null;
				try
				{
					iaik.pkcs.pkcs11.objects.Object cio;

					cardListModel.setMessageCollection();
					cardObjects=CardCrypto.listObjects();

					ArrayList<KeyEntry> al=new ArrayList<KeyEntry>();
					for (int i = 0; i < cardObjects.length; i++)
					{
						int sType=0;
						cio=cardObjects[i];
						// The class is compared as a Long with the ObjectClass constants. Private
						// and secret keys map to TYPE_PAIR_PRIVATE, public keys to TYPE_PAIR_PUBLIC
						// and certificates to TYPE_CERT.
						Long cardObjectClass=cio.getObjectClass().getLongValue();
						// map the card object class to the list entry type
						if (iaik.pkcs.pkcs11.objects.Object.ObjectClass.PRIVATE_KEY.equals(cardObjectClass) || iaik.pkcs.pkcs11.objects.Object.ObjectClass.SECRET_KEY.equals(cardObjectClass))
						{
							sType=KeyEntry.TYPE_PAIR_PRIVATE;
						} else if (iaik.pkcs.pkcs11.objects.Object.ObjectClass.PUBLIC_KEY.equals(cardObjectClass))
						{
							sType=KeyEntry.TYPE_PAIR_PUBLIC;
						} else if (iaik.pkcs.pkcs11.objects.Object.ObjectClass.CERTIFICATE.equals(cardObjectClass))
						{
							sType=KeyEntry.TYPE_CERT;
						} else
						{
							// Objects of any other class get no list entry.
							continue;
						}
						CardKeyEntry curCardEntry=new CardKeyEntry(cio, sType);
						al.add(curCardEntry);
					}
					KeyEntry[] keyStoreEntryArray = al.toArray(new KeyEntry[al.size()]);
					KeyEntryCollection keyStoreEntryCollection = new KeyEntryCollection(keyStoreEntryArray);
					// This is reached only if the whole list was built without an exception.
					cardListModel.setCollection(keyStoreEntryCollection);
				}
				catch (Exception e)
				{
					// Despite this return, the finally block still runs stop(), so done() becomes
					// true on failure as well.
					bErrorExists=true;
					GuiUtils.error(e, i18n.getMessages().getString("cryptoError"));
					return;
				}
				finally {
					stop();
				}
			}

			/* (non-Javadoc)
			 * @see cz.i.postsignum.requesttool.common.ProgressDoneIF#progressDone()
			 */
			public void progressDone(String message,int percentage) throws Exception {
				// Stores the reported percentage and message so that getCurrent and getMessage can
				// hand them to a poller.
				current=percentage;
				statMessage=message;
			}
		}

	}
