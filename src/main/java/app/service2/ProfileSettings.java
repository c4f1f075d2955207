package app.service2;

/**
 * Sending options a MessageSender may be given along with a message; callers pass none (null).
 */
public interface ProfileSettings {

}
