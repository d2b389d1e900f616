/*
 * Represents one PKCS#11 card object as a KeyEntry: the object's label becomes the name, the date
 * stays null, and the tooltip is looked up in tooltipTable by the given type. The object must be a
 * Storage, or the constructor's cast fails.
 */
package cz.i.postsignum.requesttool.common;

import iaik.pkcs.pkcs11.objects.Storage;

public class CardKeyEntry extends KeyEntry
{

	private iaik.pkcs.pkcs11.objects.Object cardItemObject;

	public CardKeyEntry(iaik.pkcs.pkcs11.objects.Object cardItemObject, int sType)
	{
		super();
		this.setName(((Storage) cardItemObject).getLabel().toString());
		this.setDate(null);
		this.setType(sType);
		this.setCardItemObject(cardItemObject);
		this.setToolTipText((String) tooltipTable.get(sType));
	}
	public iaik.pkcs.pkcs11.objects.Object getCardItemObject()
	{
		return cardItemObject;
	}
	public void setCardItemObject(iaik.pkcs.pkcs11.objects.Object newObject)
	{
		this.cardItemObject=newObject;
	}
}
