package App;

/**
 *	The <code>Application</code> hands out the implementers of the program's interfaces
 *	("Config", "WebServer", ...) by name.
 */
public interface Application {
    /**
     *	Returns the one implementer of the named interface.
     */
    public Object getInterfaceImplementer(String name) throws UnavailableInterface;
}
