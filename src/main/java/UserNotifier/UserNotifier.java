package UserNotifier;

public interface UserNotifier {

	// marker interface

}
