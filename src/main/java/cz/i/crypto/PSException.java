/*
 * Checked base exception for crypto errors, with the usual message and cause constructors.
 */
package cz.i.crypto;

/**
 * Parent for crypto-specific exceptions. 
 */
public class PSException extends Exception {
   public PSException() {
      super();
   }

   public PSException(String message, Exception originException) {
      super(message, originException);
   }

   public PSException(String message) {
      super(message);
   }

   /**
    * Joins both parts into one message, as private part, colon and space, then public part.
    */
   public PSException(String privateMessage, String publicMessage) {
      super(privateMessage + ": " + publicMessage);
   }

}
