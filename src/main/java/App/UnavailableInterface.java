package App;

/**
 *	Thrown when the implementer of an interface is unknown or can not be created.
 */
public class UnavailableInterface extends Exception {
    /**
     * The message is the interface name alone; callers compare it.
     */
    public UnavailableInterface(String name) {
        super(name);
    }
}
