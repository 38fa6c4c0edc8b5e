/*
 * Serializable holder of account settings, exposed only through plain getters and setters with no
 * validation. Every field is a String, including the verification flag and document status, so
 * callers must interpret those values themselves. Any field that was never set reads as null.
 */
package com.talriza.swiftback.driver.model;

import java.io.Serializable;

public class Configuration implements Serializable{
	
	private String accountId;
	private String documentStatus;
	/**
	 * Kept as text rather than boolean; which values count as verified is decided by the code that
	 * reads it.
	 */
	private String isVerified;
	private String registeredCountry;
	private String registeredCurrency;
	private String stripeCode;
	
	
	
	public String getAccountId() {
		return accountId;
	}
	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
	public String getIsVerified() {
		return isVerified;
	}
	public void setIsVerified(String isVerified) {
		this.isVerified = isVerified;
	}
	public String getRegisteredCountry() {
		return registeredCountry;
	}
	public void setRegisteredCountry(String registeredCountry) {
		this.registeredCountry = registeredCountry;
	}
	public String getRegisteredCurrency() {
		return registeredCurrency;
	}
	public void setRegisteredCurrency(String registeredCurrency) {
		this.registeredCurrency = registeredCurrency;
	}
	public String getStripeCode() {
		return stripeCode;
	}
	public void setStripeCode(String stripeCode) {
		this.stripeCode = stripeCode;
	}
	public String getDocumentStatus() {
		return documentStatus;
	}
	public void setDocumentStatus(String documentStatus) {
		this.documentStatus = documentStatus;
	}

}
