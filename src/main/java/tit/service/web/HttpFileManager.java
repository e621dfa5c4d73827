/*
 * Declares the file operations that the servlet dispatches to by mode. The request-based upload,
 * delete, download, web download and copy methods write their own responses. Delete and copy can
 * also be called directly by directory and name, returning a boolean.
 */
package tit.service.web;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface HttpFileManager {
	public void upload(HttpServletRequest req, HttpServletResponse res) throws Exception;
	public void delete(HttpServletRequest req, HttpServletResponse res) throws Exception ;
	public boolean delete(String dir, String title) throws Exception ;
	public boolean delete(String dir, String[] arrTitle) throws Exception ;
	public void download(HttpServletRequest req, HttpServletResponse res) throws Exception ;
	public void downloadWeb(HttpServletRequest req, HttpServletResponse res) throws Exception ;
	public void copy(HttpServletRequest req, HttpServletResponse res) throws Exception ;
	public boolean copy(String dirFrom, String fromFile, String dirTo, String toFile, boolean moveFile) throws Exception ;
	/**
	 * The servlet casts both the keys and the values of this map to String and joins them into a
	 * directory list.
	 */
	public Map getSaveDirList();
}
