package cz.i.postsignum.requesttool.common;

import javax.swing.JTextField;

/**
 * Text field of the certificate request forms.
 */
public class CertJTextField extends JTextField
{
  public CertJTextField()
  {
    super();
  }

  public CertJTextField(String text)
  {
    super(text);
  }
}
