package UserDB;

public interface UserDB {

    public boolean isValidUser(String userName, String password);

    // throws exception if user was not found
    public String getUsername(String userName) throws UserNotFound;
}
