/*
 * Describes the outcome of a store purchase, built through success or failure from a
 * PaymentSession. writeParams flattens it into keys of a ConfigTable that start with "inapp.".
 * Only fields that are set are written, except the successful and restored flags and the provider
 * name, which are always written.
 */
package app.payment;

import app.core.ConfigTable;
import app.core.ObjectList;
import app.service2.Account;
import app.service2.UserToken;

public class PaymentResult {

	/* Result Parameters */
	public StoreProvider provider;
	public boolean successful;
	/**
	 * Neither factory sets this, so it stays false unless a caller assigns it directly.
	 */
	public boolean restored;
	public String error;	
	public String productId;
	public String transactionId;
	public String customerEmail;
	public String customerName;

	public static final String DEFAULT_CURRENCY = null; 
	public static final String DEFAULT_LOCALE = null; 

	public static PaymentResult success(PaymentSession session, String productId, String transactionId, String customerEmail, String customerName){
		PaymentResult result = new PaymentResult();
		result.provider = session.getStore();
		result.successful = true;
		result.productId = productId;
		result.transactionId = transactionId;
		result.customerEmail = customerEmail;
		result.customerName = customerName;
		return result;
	}

	public static PaymentResult failure(PaymentSession session, String transactionId, String errorMessage) {
		PaymentResult result = new PaymentResult();
		result.provider = session.getStore();
		result.successful = false;
		result.transactionId = transactionId;
		result.error = errorMessage;
		return result;
	}

	/**
	 * Needs provider to be set, because its name is written unconditionally. A customer email that
	 * is null or only blanks, such as "  ", is replaced by the first account token when the
	 * account has tokens and that token string is not null.
	 */
	public void writeParams(Account account, ConfigTable params) {

		params.put("inapp.successful", successful ? "true" : "false");
		params.put("inapp.providerid", provider.getName());
		if (error != null) params.put("inapp.error", error);
		if (productId != null) params.put("inapp.productid", productId);		
		if (transactionId != null) params.put("inapp.transactionid", transactionId);
		if (customerName != null) params.put("inapp.customername", customerName);

		if (customerEmail != null && customerEmail.trim().length() > 0){
			params.put("inapp.customeremail", customerEmail);
		} else {

			// get email address of account
			if (account != null) {

				ObjectList<UserToken> tokens = account.getTokens();
				if (tokens != null && tokens.size() > 0){				 
					String token = tokens.elementAt(0).getToken();
					if (token != null) params.put("inapp.customeremail", token);
				}				
			}

		}
		params.put("inapp.isrestored", restored ? "true" : "false");
	}

	private PaymentResult(){}

	@Override
	public String toString() {
		// Returns null when the result was built without a transaction id.
		return transactionId;
	}
	
	


}
