/*
 * Checked exception carrying a message, raised when user data cannot be found or read.
 */
package UserDB;

public class UserNotFound extends Exception {


    public UserNotFound(String anErrMsg) {
        super(anErrMsg);
    }
}
