package Acme.Serve;

import Acme.Serve.servlet.ServletContext;
import Acme.Serve.servlet.ServletStub;

import java.util.Hashtable;

/// Servlet stub.
// 

class ServeStub implements ServletStub
{
    
    // Constructor.

    public ServeStub(ServletContext context)
    {
        this.context = context;
    }
    
    // Returns the ServletContext for this servlet.

    public ServletContext getServletContext()
    {
        return context;
    }
    
    // Returns the value of the specified initialization parameter or
    // null if the init parameter was not defined.

    public String getInitParameter(String name)
    {
        // This stub defines no init parameters.
        return null;
    }
    
    // Returns the initialization  parameters for this servlet.

    public Hashtable getInitParameters()
    {
        // Each call returns a new empty table.
        return new Hashtable();
    }
    
    // Fields.

    private ServletContext context;
}
