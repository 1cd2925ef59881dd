// Stand-in for the servlet API's ServletStub (Acme copy): a small working replacement with only the members this project calls.
package Acme.Serve.servlet;

/**
 * Implemented by the unused Acme.Serve.ServeStub; no member is called.
 */
public interface ServletStub {
}
