/*
 * Holds one account's login credentials along with its extended logging, track synchronisation and
 * verified flags, each read and set through plain accessors. The account scope is marked
 * SerializerIgnore, and the email and password reads fall back to empty strings when no
 * credentials are set.
 */
package fendelor.authentication.dto;

import app.serial.SerializerIgnore;

import account.AccountScope;

import shared.onyx.web.UserCredentials;

public class AccountSettings {

	/**
	 * Has no setter, so it keeps its initial value.
	 */
	@SerializerIgnore
	private AccountScope type = AccountScope.GARLENIX;

	private UserCredentials credentials;
	private boolean extendedLogging;
	/**
	 * Track synchronisation stays on unless it is turned off.
	 */
	private boolean synchronzeTracks = true;
	private boolean verified;



	/**
	 * False when there are no credentials or they are not completely filled.
	 */
	public boolean canLogin()
	{
		return this.credentials != null && this.credentials.isCompletelyFilled();
	}


	public UserCredentials getCredentials()
	{
		return this.credentials;
	}


	public String getEmail()
	{
		return this.credentials != null ? this.credentials.getUser() : "";
	}


	public boolean getExtendedLogging()
	{
		return this.extendedLogging;
	}


	public String getPassword()
	{
		return this.credentials != null ? this.credentials.getPassword() : "";
	}


	public boolean getSynchronzeTracks()
	{
		return this.synchronzeTracks;
	}


	public AccountScope getType()
	{
		return this.type;
	}


	public boolean isVerified()
	{
		return this.verified;
	}


	public void setCredentials(UserCredentials aCredentials)
	{
		this.credentials = aCredentials;
	}


	public void setExtendedLogging(boolean aExtendedLogging)
	{
		this.extendedLogging = aExtendedLogging;
	}


	public void setSynchronzeTracks(boolean aSynchronzeTracks)
	{
		this.synchronzeTracks = aSynchronzeTracks;
	}


	public void setVerified(boolean aVerified)
	{
		this.verified = aVerified;
	}
}
