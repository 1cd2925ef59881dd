// Stand-in for Acme.Serve.FileServlet: a small working replacement with only the members this project calls.
package Acme.Serve;

import Acme.Serve.servlet.ServletException;
import Acme.Serve.servlet.ServletOutputStream;
import Acme.Serve.servlet.http.HttpServlet;
import Acme.Serve.servlet.http.HttpServletRequest;
import Acme.Serve.servlet.http.HttpServletResponse;

import App.Application;

import com.dortedex.CommonUtil;
import com.dortedex.thinwizard.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Serves the plain files below the UI pages folder (Util.getUIPagesPath): the type from the file
 * name's extension, 404 for a missing file or a path outside the folder; a folder is sent on to
 * its index.html.
 */
public class FileServlet extends HttpServlet {

	public boolean DEBUG_INFO = CommonUtil.isDebugActive(getClass());

	protected Application myApp;

	// extension, type
	protected static final String[][] MIME_TYPES = {
		{ "html", "text/html" }, { "htm", "text/html" }, { "txt", "text/plain" },
		{ "css", "text/css" }, { "js", "application/javascript" }, { "xml", "text/xml" },
		{ "gif", "image/gif" }, { "jpg", "image/jpeg" }, { "jpeg", "image/jpeg" },
		{ "png", "image/png" }, { "ico", "image/x-icon" }, { "svg", "image/svg+xml" },
		{ "pdf", "application/pdf" }, { "zip", "application/zip" },
		{ "class", "application/java-vm" }, { "jar", "application/java-archive" }
	};

	public FileServlet(Application anApp) {
		myApp = anApp;
	}

	public void service(HttpServletRequest aRequest, HttpServletResponse aResponse)
			throws ServletException, IOException {
		String path = aRequest.getRequestPath();
		File root;
		File file;
		try {
			// looked up per request: the setting may change while the server runs
			root = new File(CommonUtil.toPath(Util.getUIPagesPath(myApp))).getCanonicalFile();
			file = new File(root, CommonUtil.toPath(path)).getCanonicalFile();
		} catch (Exception e) {
			if (DEBUG_INFO) {
				CommonUtil.debug(e);
			}
			aResponse.sendError(500, e);
			return;
		}
		if (!file.equals(root) && !file.getPath().startsWith(root.getPath() + File.separator)) {
			aResponse.sendError(404);
			return;
		}
		if (file.isDirectory()) {
			aResponse.sendRedirect(path + (path.endsWith("/") ? "" : "/") + "index.html");
			return;
		}
		if (!file.isFile() || !file.canRead()) {
			aResponse.sendError(404);
			return;
		}
		if (DEBUG_INFO) {
			CommonUtil.debug("FileServlet sends " + file);
		}
		aResponse.setContentType(getMimeType(file.getName()));
		aResponse.setContentLength((int) file.length());
		ServletOutputStream out = aResponse.getOutputStream();
		InputStream in = new FileInputStream(file);
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			out.flush();
		} finally {
			in.close();
		}
	}

	protected static String getMimeType(String aFilename) {
		String ext = aFilename.substring(aFilename.lastIndexOf('.') + 1).toLowerCase();
		for (int i = 0; i < MIME_TYPES.length; i++) {
			if (MIME_TYPES[i][0].equals(ext)) {
				return MIME_TYPES[i][1];
			}
		}
		return "application/octet-stream";
	}
}
