/*
 * Final subclass of PSException for a policy-strength failure, catchable on its own or through the
 * parent type.
 */
package cz.i.crypto;

/**
 * Security strength is not sufficient by installed Java policy. 
 */
final public class PSNoUnlimitedPolicyException extends PSException {
   public PSNoUnlimitedPolicyException() {
      super();
   }

   public PSNoUnlimitedPolicyException(String message, Exception originException) {
      super(message, originException);
   }

   public PSNoUnlimitedPolicyException(String message) {
      super(message);
   }
   
   /**
    * Produces the same "private: public" text as the parent's two-string constructor, as one
    * message.
    */
   public PSNoUnlimitedPolicyException(String privateMessage, String publicMessage){
	   super(privateMessage + ": "+ publicMessage);
   }

}
