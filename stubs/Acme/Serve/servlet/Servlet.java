// Stand-in for the servlet API's Servlet (Acme copy): a small working replacement with only the members this project calls.
package Acme.Serve.servlet;

/**
 * Marker type of everything that can be registered with Acme.Serve.Serve.addServlet.
 */
public interface Servlet {
}
