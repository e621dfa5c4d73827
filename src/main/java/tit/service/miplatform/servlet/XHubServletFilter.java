/*
 * Servlet filter that manages the ServiceManagerFactory lifecycle. init records an optional
 * WORK_DIR property and then loads the service file named by the service init parameter. destroy
 * unloads that same file, and doFilter passes every request on unchanged.
 */
package tit.service.miplatform.servlet;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import tit.base.ServiceManagerFactory;

public class XHubServletFilter implements Filter {

    protected FilterConfig config = null;

    public XHubServletFilter() {
    }
    
    public void init(FilterConfig filterConfig) throws ServletException {
        this.config = filterConfig;
        
        String workDir = filterConfig.getInitParameter("WORK_DIR");
        if(workDir != null && !workDir.equals("")){
            // WORK_DIR is stored before loadServiceFile runs.
            ServiceManagerFactory.setProperty("WORK_DIR", workDir);
        }
        
        this.loadServiceFile();
    }
    
    protected void loadServiceFile() {
        String file = this.config.getInitParameter("service");
        // A missing or empty service parameter means nothing is loaded.
        if (file != null && !file.equals("")) {
            ServiceManagerFactory.loadManager(file);
        }
    }

    public void destroy() {
        String file = this.config.getInitParameter("service");
        // Reads the same parameter again, so the file unloaded is the one that was loaded.
        if (file != null && !file.equals("")) {
            ServiceManagerFactory.unloadManager(file);
        }
    }

    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain)
            throws IOException, ServletException {
        chain.doFilter(req, res);
        
    }
}
