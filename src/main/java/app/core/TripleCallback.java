/*
 * Receives one entry made of a name, an email and a mobile number, all as strings.
 */
package app.core;

public interface TripleCallback
{
    public void onEntry(String name, String email, String mobile);
}
