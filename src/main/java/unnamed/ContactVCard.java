package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;

/**
 * Converts a Contact to and from vCard 2.1 text. The instance keeps the last serialized bytes and
 * text so that later property lookups can scan them.
 */
public class ContactVCard {

	private PIM pim;

	private Contact contact;

	private byte[] vcardBytes;

	private String vcardText;

	public ContactVCard() {

	}

	public static void renewSubscription(ScreenHolder page) {
		Logger.logMessage("Handle subscription renewal");

		Logger.logMessage("Skipping tanla subscription handling and moving directly to main screen");

		page.hide();
	}

	public ContactVCard(PIM pim, Contact contact) {
		this.contact = contact;
		this.pim = pim;

	}

	public ContactVCard(PIM pim) {
		this.pim = pim;
	}

	/** In the case of birthday fields, we don't know if the field was:
	 -set  -unset  -and never set
	 For those fields, we explicity check to make certain that a value
	 exists before writing the property.

	 @param stream Destination of the contact's vCard.
	 */
	public void writeVCard(OutputStream stream) {
		try {
			/* Temporarily store what birthday data there is in the contact
			 (if any), then remove it from the contact, then write out the
			 vCard, then put it back into the contact.
			 */
			ByteArrayOutputStream temp = new ByteArrayOutputStream();

			// store birthdate value
			long birthdayDate = 0;
			if (contact.countValues(Contact.BIRTHDAY) > 0) {
				birthdayDate = contact.getDate(Contact.BIRTHDAY, 0);
				// The birthday is removed before serializing so that toSerialFormat does not write
				// it. writeProperties appends it afterwards in the VCardFields format.
				contact.removeValue(Contact.BIRTHDAY, 0);
			}
			// A stored birthday of 0 cannot be told apart from no birthday, so such a value is not
			// restored below.

			// This must run before the birthday is restored, or the serialized card would include
			// the BDAY property.
			pim.toSerialFormat(contact, temp, "UTF-8", "VCARD/2.1");
			vcardBytes = temp.toByteArray();

			vcardText = new String(vcardBytes);
			temp.close();

			// restore birthdate value
			if (birthdayDate != 0) {
				contact.addDate(Contact.BIRTHDAY, 0, birthdayDate);
			}

			/*
			 * vcardBytes contains a vCard, but we want the Contact's oblique
			 * fields included in that vCard as well. One way to do this is by
			 * appending each of the oblique fields to the vcardBytes array. Of
			 * course, we have to remove the final "END:VCARD" first.
			 */
			int vcardLength = vcardBytes.length - "END:VCARD".getBytes().length - "\r\n".getBytes().length;
			// vcardLength drops the trailing "END:VCARD" plus CRLF, 11 bytes in all. For a
			// 200-byte card, 189 bytes are written. This assumes the serializer ends the card with
			// exactly that text.
			stream.write(vcardBytes, 0, vcardLength);

			// add the remaining oblique properties that are not already
			// in the vCard written by toSerialFormat()
			writeProperties(stream);

			// "END:VCARD" has been stripped of so re-add it now
			stream.write(("END:VCARD").getBytes(), 0, ("END:VCARD").getBytes().length);
		} catch (Throwable ex) {
			// checked exceptions are passed on undeclared
			throw ContactVCard.<RuntimeException>rethrowUnchecked(ex);
		}
	}

	/** Append any oblique fields not currently in the vCard. */
	private void writeProperties(OutputStream stream) {

		byte[] propertyNameAndColon;
		byte[] fieldValue;
		int field;

		// failures here are ignored
		try {

			for (int index = 0; index < VCardFields.fieldCodes.length; index++) {

				field = VCardFields.fieldCodes[index];

				String name = VCardFields.nameFor(field);

				// only append this field if there is one and if it isn't
				// already in the vcardText
				if (contact.countValues(field) > 0 && containsProperty(name) == false) {

					// this is the name portion of the NAME:value line
					propertyNameAndColon = VCardFields.prefixFor(field).getBytes();

					// get the value of the field
					switch (field) {

						case Contact.BIRTHDAY:
							long longvalue = contact.getDate(field, 0);
							String cdate = VCardFields.formatDate(longvalue);
							fieldValue = cdate.getBytes();
							break;

						case Contact.PHOTO:
							fieldValue = contact.getBinary(field, 0);
							break;

						// For any other field, fieldValue stays null. The write below then throws,
						// and the catch ends the whole loop.
						default:
							// ignore this field
							fieldValue = null;
							break;
					}

					// write out one of the optional fields
					stream.write(propertyNameAndColon, 0, propertyNameAndColon.length);
					// Photo bytes are written raw, with no encoding or line folding added here.
					stream.write(fieldValue, 0, fieldValue.length);
					stream.write("\r\n".getBytes(), 0, "\r\n".getBytes().length);

				}
			}

		} catch (Exception ex) {
			// we don't need to know if the above code caught an error
		}

	}

	/** Return true if the vCard contains a property called name. false otherwise. */
	private boolean containsProperty(String name) {
		try {
			int i = 0;
			int start = 0;
			String line;

			// The first line is read without a -1 check. If the text has no CRLF at all, substring
			// throws and the method returns false.
			i = vcardText.indexOf("\r\n", start);
			line = vcardText.substring(start, i);

			// The scan ends at the END:VCARD line. If that line never appears, substringFrom
			// eventually throws and the method returns false.
			while (line.equals("END:VCARD") == false && line.equals("END:VCARD\r\n") == false) {
				// is the first chunk name?
				int j = line.indexOf(';');
				if (j >= 0) {
					String tempName = line.substring(0, j);
					if (tempName.equals(name)) {
						return true;
					}
				}

				start = i + ("\r\n").length();
				i = vcardText.indexOf("\r\n", start);
				// When no further CRLF is found (i is -1), substringFrom returns the rest of the
				// text as the last line.
				line = substringFrom(vcardText, start, i);
			}

			return false;

		} catch (Exception ex) {

			return false;
		}

	}

	/** Import a vCard File. */
	public Contact importVCard(byte[] vcard, ContactList contactList) {
		try {
			Contact myContact;
			vcardBytes = vcard;

			ByteArrayInputStream stream = new ByteArrayInputStream(vcardBytes);

			// Only the first item decoded from the stream is imported. Any further vCards in the
			// data are ignored.
			Contact tempcontact = (Contact) (pim.fromSerialFormat(stream, "UTF-8")[0]);
			myContact = contactList.importContact(tempcontact);

			// The text is kept so that readProperties can parse the PHOTO and BDAY lines that the
			// PIM import may have dropped.
			vcardText = new String(vcardBytes);

			this.contact = myContact;
			readProperties();

			return myContact;
		} catch (Throwable ex) {
			// checked exceptions are passed on undeclared
			throw ContactVCard.<RuntimeException>rethrowUnchecked(ex);
		}
	}

	/** Adds PHOTO and BDAY values from the vCard text to the contact where the contact has none. */
	private void readProperties() {
		try {
			int i = 0;
			int start = 0;
			String line;
			String value = "";

			i = vcardText.indexOf("\r\n", start);
			line = vcardText.substring(start, i);

			String attributeName = null;

			// The loop keeps running past END:VCARD while a property is still pending, so the last
			// multiline value is flushed first.
			while ((line.equals("END:VCARD") == false && line.equals("END:VCARD\r\n") == false) || attributeName != null) {

				if (attributeName == null) {

					String simpleName = textBefore(line, ';');
					String complexName = textBefore(line, ':');
					String propertyName = null;

					if (simpleName != null || complexName != null) {

						// look for the first known property name
						for (int j = 0; j < VCardFields.fieldNames.length && propertyName == null; j++) {

							// make a match
							if (VCardFields.fieldNames[j].equals(simpleName) || VCardFields.fieldNames[j].equals(complexName)) {

								propertyName = VCardFields.fieldNames[j];

							}
						}

					}

					attributeName = propertyName;
					value = "";

					// The value is the text after the first ':', so a property such as
					// BDAY:19800101 gives "19800101".
					if (attributeName != null && line.indexOf(':') > 0) {
						value = line.substring(line.indexOf(':') + 1);
					}

					start = i + ("\r\n").length();
					i = vcardText.indexOf("\r\n", start);
					line = substringFrom(vcardText, start, i);
				} else {

					boolean newAttribute = false;

					// find out if this is a new property or a continuation
					// line of a multiline property
					if (line.indexOf(':') > 0) {
						newAttribute = true;
					}

					if (newAttribute == false) {
						// continuation line: append it to the value
						value = value.concat(line.trim());

						// try again
						start = i + ("\r\n").length();
						i = vcardText.indexOf("\r\n", start);
						line = substringFrom(vcardText, start, i);
					} else {
						// this is a new attribute, reset ..
						// if the contact has no value for the attribute yet
						// then save it now
						if ((contact.countValues(VCardFields.codeFor(attributeName)) <= 0)) {
							if (attributeName.equals("PHOTO")) {
								contact
										.addBinary(Contact.PHOTO, 0, value.getBytes(), 0,
										value.getBytes().length);
							} else if (attributeName.equals("BDAY")) {
								contact.addDate(Contact.BIRTHDAY, 0, VCardFields.parseDate(value));

							}

						}

						attributeName = null;
						value = "";
					}
				}

			}

		} catch (Exception ex) {
		}
	}

	/** Returns the text before the first c, or null if c is missing or at the start. */
	private static String textBefore(String str, char c) {

		// This returns null when c is at index 0 as well as when c is absent.
		if (str.indexOf(c) > 0)
			return str.substring(0, str.indexOf(c));
		else
			return null;
	}

	private static String substringFrom(String str, int i, int end) {
		// An end of 0 or less is treated as "to the end of the string", covering the -1 that
		// indexOf returns.
		if (end > 0)
			return str.substring(i, end);
		else
			return str.substring(i);
	}

	/** Throws the given exception without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// Generic erasure lets a checked exception escape without being declared. Callers only
		// ever call this with T bound to RuntimeException.
		throw (T) thrown;
	}

}
