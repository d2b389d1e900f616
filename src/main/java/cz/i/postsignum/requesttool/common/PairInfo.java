/*
 * Carries every input of one pairing run (file names, directories, passwords and chip-card
 * options) in public fields that PairTask reads.
 */
package cz.i.postsignum.requesttool.common;

public class PairInfo
{
   public String pairFileName;
   public char[] pswWrite;
   public String friendlyName;
   public String certFileName;
   public String searchDir;
   public String saveDir;
   public boolean deletePK;
   public char[] pswRead;

   public boolean useChipCard;
   public String cardKeyLabel;
   public boolean impPKCS12;
   public char[] pswPKCS12;
   
   /** Creates a new instance of PairInfo */
   public PairInfo(String pairFileName, char[] pswWrite, String friendlyName, String certFileName, String searchDir, String saveDir, boolean deletePK, char[] pswRead, boolean useChipCard, String cardKeyLabel, boolean impPKCS12, char[] pswPKCS12)
   {
      this.pairFileName = pairFileName;
      // pswWrite and pswRead are copied, so later changes to the caller's arrays don't reach this
      // object; null for either throws NullPointerException here.
      this.pswWrite = pswWrite.clone();
      this.friendlyName = friendlyName;
      this.certFileName = certFileName;
      this.searchDir = searchDir;
      this.saveDir = saveDir;
      this.deletePK = deletePK;
      this.pswRead = pswRead.clone();
      this.useChipCard = useChipCard;
      this.cardKeyLabel = cardKeyLabel;
      this.impPKCS12 = impPKCS12;
      // pswPKCS12 keeps the caller's array itself, so changes to it are seen here.
      this.pswPKCS12 = pswPKCS12;
   }
   
   
   
}
