// Stand-in for the servlet API's ServletContext (Acme copy): a small working replacement with only the members this project calls.
package Acme.Serve.servlet;

/**
 * Used only by the unused Acme.Serve.ServeStub; no member is called.
 */
public interface ServletContext {
}
