package shared.onyx.web;

/**
 * User name (the account's e-mail address) and password for the account server.
 */
public class UserCredentials {
    private String user;
    private String password;
    /**
     * The password in the encrypted form an older settings layout stored it in; saved with the
     * other fields.
     */
    private String encryptedPassword;

    public UserCredentials() {
    }

    public UserCredentials(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public void setEncryptedPassword(String encryptedPassword) {
        this.encryptedPassword = encryptedPassword;
    }

    /**
     * @return true when both the user name and the password are given (not null, not empty)
     */
    public boolean isCompletelyFilled() {
        return user != null && user.length() > 0 && password != null && password.length() > 0;
    }
}
