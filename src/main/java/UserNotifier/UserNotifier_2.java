package UserNotifier;

public interface UserNotifier_2 {

	// marker interface

}
