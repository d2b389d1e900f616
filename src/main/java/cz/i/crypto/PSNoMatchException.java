/*
 * Final subclass of PSException, so callers can catch it alone or through its parent.
 */
package cz.i.crypto;

/**
 * Exchanged key pair does not match. 
 */
final public class PSNoMatchException extends PSException {
   public PSNoMatchException() {
      super();
   }

   public PSNoMatchException(String message, Exception originException) {
      super(message, originException);
   }

   public PSNoMatchException(String message) {
      super(message);
   }
   
   /**
    * Builds the same joined text as the parent's two-string constructor, but does it here.
    */
   public PSNoMatchException(String privateMessage, String publicMessage){
	   super(privateMessage + ": "+ publicMessage);
   }

}
