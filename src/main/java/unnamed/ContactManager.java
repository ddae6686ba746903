/*
 * Keeps one PIM contact list open, read-only for backup or read-write for restore, together with
 * an enumeration of its items. An open method has to run first, because every other method uses
 * the list it stores. Export copies a contact into the list, strips its UID and revision and
 * writes it as a vCard. Store parses a vCard into a new contact, removes any existing contact with
 * the same UID, commits and returns the stored UID. closeList releases the list.
 */
package unnamed;

import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;

/********************************************************************************

class  ContactManager
-----------------------

  details:
  main purpose of this class is to interact with PIM/PIMLISTS
  to support CRUD operations on the device storage

*********************************************************************************/
public final class ContactManager
{
	private ContactList cl = null;
	private Enumeration contacts = null;
	private PIM pim = null;

	/**
	 * Returns true on success. A SecurityException is passed on unchanged, and any other failure
	 * becomes a PIMException.
	 */
	public final boolean openForBackup() throws PIMException
	{
		try
		{
			this.pim = PIM.getInstance();
			this.cl = (ContactList) pim.openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY);
			this.contacts = cl.items();
		}
		catch (SecurityException e)
		{
			// catch this specifically, as it might be a permission problem
			throw e;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw new PIMException("Error while opening contact list");
		}

		Logger.logMessage("Contact Manager initForBackup");
		return true;
	}

	/**
	 * A PIMException from close is printed only, and then the fields are not cleared.
	 */
	public final void closeList()
	{
		try
		{
			this.cl.close();
			this.cl = null;
			this.pim = null;
		}
		catch (PIMException ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Unlike openForBackup, failures other than SecurityException are printed and reported as
	 * false instead of thrown.
	 */
	public final boolean openForRestore()
	{
		boolean result = false;
		try
		{
			this.pim = PIM.getInstance();
			this.cl = (ContactList) pim.openPIMList(PIM.CONTACT_LIST, PIM.READ_WRITE);
			this.contacts = cl.items();
			result = true;
		}
		catch (SecurityException e)
		{
			// catch this specifically, as it might be a permission problem
			throw e;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Re-reads the items so that changes made since opening are seen; returns null when the list
	 * cannot be read.
	 */
	public final Enumeration refreshItems()
	{
		try
		{
			this.contacts = this.cl.items();
		}
		catch (PIMException ex)
		{
			ex.printStackTrace();
			this.contacts = null;
		}
		return this.contacts;
	}

	public final void exportContact(Contact cnt, OutputStream os)
	{
		try
		{
			if (cnt != null)
			{
				// Works on the copy made in the open list, so the UID and revision are removed
				// from the copy and not from cnt.
				Contact contact = cl.importContact(cnt);
				try
				{
					Logger.logMessage("Removing UID from contact");
					// If the first removal throws, the revision removal is skipped too; both
					// failures are only logged and the vCard is still written.
					contact.removeValue(Contact.UID, 0);
					contact.removeValue(Contact.REVISION, 0);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
					Logger.logMessage("Error while removing UID field from contact ");
				}
				(new ContactVCard(this.pim, contact)).writeVCard(os);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns the UID the contact has after commit, which can differ from assignedUid off the
	 * emulator, or null on any failure.
	 */
	public final String storeContact(byte[] data, String assignedUid)
	{
		Logger.log("Storing contact with UID=" + assignedUid + " on device ", true);
		Contact contact = null;
		try
		{
			final ContactVCard vcard = new ContactVCard(this.pim);
			contact = vcard.importVCard(data, cl);

			AccountStore.getInstance();

			if (AccountStore.isEmulator())
			{
				// Adds a UID field when the parsed contact has none, otherwise overwrites the
				// first one, so on the emulator the stored contact always carries assignedUid.
				if (contact.countValues(Contact.UID) == 0)
				{
					Logger.logMessage("Adding UID=" + assignedUid + " explicitly to the contact ");
					contact.addString(Contact.UID, Contact.ATTR_NONE, assignedUid);
				}
				else
				{
					Logger.logMessage("Setting UID=" + assignedUid + " explicitly to the contact ");
					contact.setString(Contact.UID, 0, Contact.ATTR_NONE, assignedUid);
				}

				Logger.logMessage("Setting UID explicitly initially for contacts on emulator");
			}

			if (contact != null)
			{
				String foundUid = null;
				// A contact without a UID leaves foundUid null, and then no duplicate is searched.
				if (contact.countValues(Contact.UID) > 0)
				{
					foundUid = contact.getString(Contact.UID, 0);
				}

				Contact dupContact = findContactByUid(foundUid);

				if (dupContact != null)
				{
					Logger.logMessage("Contact with same UID already exists UID=" + foundUid);
					// Removing the old contact before commit makes a restore of the same UID
					// replace it instead of adding a second copy.
					cl.removeContact(dupContact);
					Logger.logMessage("Removed existing contact ");
				}

				contact.commit();
				assignedUid = contact.getString(Contact.UID, 0);
				Logger.log("Contact stored successfully on device newUID=" + assignedUid, true);
			}
			else
			{
				assignedUid = null;
				Logger.log("contact could not be generated from stream", true);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			assignedUid = null;
			Logger.log("Exception while storing contact " + e.toString(), true);
		}
		return assignedUid;
	}

	public final boolean deleteContact(Contact contact)
	{
		// True unless removal throws a PIMException.
		boolean isDeleted = true;
		try
		{
			this.cl.removeContact(contact);
		}
		catch (PIMException e)
		{
			e.printStackTrace();
			isDeleted = false;
		}
		return isDeleted;
	}

	/**
	 * Returns the contact whose UID is uid, or null for a null uid, no match or a list error.
	 */
	private Contact findContactByUid(String uid)
	{
		if (uid == null) return null;

		Contact cnt = null;
		try
		{
			// search template matching on the UID only
			final Contact template = cl.createContact();
			template.addString(Contact.UID, Contact.ATTR_NONE, uid);
			final Enumeration found = cl.items(template);
			// the template also matches a UID that holds uid as a part: only the same UID counts
			while (cnt == null && found.hasMoreElements())
			{
				final Contact next = (Contact) found.nextElement();
				// The loop ends at the first contact whose first UID equals uid exactly.
				cnt = (uid.equals(next.getString(Contact.UID, 0)) ? next : null);
			}
		}
		catch (PIMException e1)
		{
			e1.printStackTrace();
		}
		return cnt;
	}
}
