package cz.i.postsignum.requesttool.common;

/**
 * Character checks of the request form values. An empty value passes every check; the forms check
 * required fields separately.
 */
public class CrtManager
{
  /** Punctuation allowed in a request value beside letters, digits and spaces. */
  private static final String CERT_REQ_PUNCTUATION = " '(),-./:?&@_![]";

  /**
   * Letters (Czech ones included), digits, spaces and the punctuation above; DN special characters
   * such as = " \ ; < > # and control characters fail.
   */
  public static boolean checkChars4CertReq(String text)
  {
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (!Character.isLetterOrDigit(c) && CERT_REQ_PUNCTUATION.indexOf(c) < 0)
        return false;
    }
    return true;
  }

  /** Digits 0-9 only. */
  public static boolean checkChars4Num(String text)
  {
    return text.matches("[0-9]*");
  }

  /** Letters and digits only. */
  public static boolean checkChars4NumLetter(String text)
  {
    for (int i = 0; i < text.length(); i++) {
      if (!Character.isLetterOrDigit(text.charAt(i)))
        return false;
    }
    return true;
  }
}
