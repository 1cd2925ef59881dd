// Stand-in for the servlet API's ServletException (Acme copy): a small working replacement with only the members this project calls.
package Acme.Serve.servlet;

/**
 * Thrown by a servlet that cannot handle a request.
 */
public class ServletException extends Exception {
}
