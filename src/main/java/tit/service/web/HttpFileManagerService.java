package tit.service.web;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

import tit.base.ServiceBase;
import tit.biz.BusinessContext;
import tit.service.miplatform.MiplatformBusinessContext;

/**
 * <pre>
 * HttpFileManagerServlet 이 부르는 파일 관리 서비스.
 * SaveDirList : 저장 디렉토리 코드=디렉토리 (한 줄에 하나). 요청은 디렉토리를 코드로만 지정한다.
 * DeniedExtensions : 거부할 확장자, AllowedExtensions : 허용할 확장자 (없으면 모두).
 * 요청 파라메터 : dir, file (delete 는 file 여러 개), copy 는 dirFrom, fromFile, dirTo, toFile, moveFile.
 * upload, delete, copy 의 응답은 MiPlatform 데이터 : _FILE_PROC_RTN (true/false), upload 는 _FILE_LIST (a:b).
 * </pre>
 */
public class HttpFileManagerService extends ServiceBase implements HttpFileManager {

	protected SortedMap mSaveDirList = new TreeMap();
	protected String[] mDeniedExtensions = null;
	protected String[] mAllowedExtensions = null;

	public void setSaveDirList(SortedMap saveDirList) {
		mSaveDirList = saveDirList;
	}

	public Map getSaveDirList() {
		return mSaveDirList;
	}

	public void setDeniedExtensions(String[] deniedExtensions) {
		mDeniedExtensions = deniedExtensions;
	}

	public void setAllowedExtensions(String[] allowedExtensions) {
		mAllowedExtensions = allowedExtensions;
	}

	public void startService() throws Exception {
		Iterator iter = mSaveDirList.values().iterator();
		while (iter.hasNext()) {
			File dir = new File((String) iter.next());
			if (!dir.isDirectory() && !dir.mkdirs()) {
				throw new IOException("Save directory cannot be made : " + dir);
			}
		}
	}

	/**
	 * 디렉토리 코드의 디렉토리 바로 아래 파일. 이름은 FileInfo 로 검사하고, 디렉토리를 벗어나는 이름은 거부한다.
	 */
	protected File getFile(String dirCode, String fileName) throws IOException {
		String dir = dirCode == null ? null : (String) mSaveDirList.get(dirCode);
		if (dir == null) {
			throw new IllegalArgumentException("Unknown directory code : " + dirCode);
		}
		if (fileName == null || fileName.length() == 0) {
			throw new IllegalArgumentException("File name is empty.");
		}
		FileInfo.invalidFileName(fileName, mDeniedExtensions);
		FileInfo.validFileExtension(fileName, mAllowedExtensions);
		File base = new File(dir).getCanonicalFile();
		File file = new File(base, fileName).getCanonicalFile();
		if (!base.equals(file.getParentFile())) {
			throw new IllegalArgumentException("invalid file directory path.");
		}
		return file;
	}

	protected void sendResult(HttpServletResponse res, boolean done, String fileList) throws Exception {
		BusinessContext ctx = new MiplatformBusinessContext(res);
		if (fileList != null) ctx.addOutputVariable("_FILE_LIST", fileList);
		ctx.addOutputVariable("_FILE_PROC_RTN", String.valueOf(done));
		ctx.makeSuccessResult("OK");
		ctx.sendData();
	}

	/**
	 * 파일 이름이 있는 part 를 모두 dir 에 저장한다 (같은 이름은 덮어씀). 이름을 모두 검사한 뒤에 저장한다.
	 */
	public void upload(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String dir = req.getParameter("dir");
		List parts = new ArrayList();
		List files = new ArrayList();
		for (Part part : req.getParts()) {
			String name = part.getSubmittedFileName();
			if (name == null || name.length() == 0) continue;
			files.add(getFile(dir, name));
			parts.add(part);
		}
		if (files.isEmpty()) {
			throw new IllegalArgumentException("No file to upload.");
		}
		String fileList = null;
		for (int i = 0; i < files.size(); i++) {
			File file = (File) files.get(i);
			try (InputStream in = ((Part) parts.get(i)).getInputStream()) {
				Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			fileList = (fileList == null ? "" : fileList + ":") + file.getName();
		}
		sendResult(res, true, fileList);
	}

	public void delete(HttpServletRequest req, HttpServletResponse res) throws Exception {
		sendResult(res, delete(req.getParameter("dir"), req.getParameterValues("file")), null);
	}

	public boolean delete(String dir, String title) throws Exception {
		return delete(dir, new String[] {title});
	}

	/**
	 * 이름을 모두 검사한 뒤 지운다. 없는 파일이 하나라도 있으면 false.
	 */
	public boolean delete(String dir, String[] arrTitle) throws Exception {
		if (arrTitle == null || arrTitle.length == 0) {
			throw new IllegalArgumentException("File name is empty.");
		}
		File[] files = new File[arrTitle.length];
		for (int i = 0; i < arrTitle.length; i++) {
			files[i] = getFile(dir, arrTitle[i]);
		}
		boolean done = true;
		for (int i = 0; i < files.length; i++) {
			done = files[i].isFile() && files[i].delete() && done;
		}
		return done;
	}

	/** application/octet-stream, attachment. */
	public void download(HttpServletRequest req, HttpServletResponse res) throws Exception {
		send(req, res, false);
	}

	/** 브라우저용 : 파일 이름의 MIME 형식, inline. */
	public void downloadWeb(HttpServletRequest req, HttpServletResponse res) throws Exception {
		send(req, res, true);
	}

	protected void send(HttpServletRequest req, HttpServletResponse res, boolean web) throws Exception {
		String name = req.getParameter("file");
		File file = getFile(req.getParameter("dir"), name);
		if (!file.isFile()) {
			throw new FileNotFoundException("File not found : " + name);
		}
		String type = web ? req.getServletContext().getMimeType(file.getName()) : null;
		res.setContentType(type != null ? type : "application/octet-stream");
		res.setHeader("Content-Disposition", (web ? "inline" : "attachment") + "; filename*=UTF-8''"
			+ URLEncoder.encode(file.getName(), "UTF-8").replace("+", "%20"));
		res.setContentLengthLong(file.length());
		Files.copy(file.toPath(), res.getOutputStream());
	}

	/**
	 * dirTo, toFile 이 없으면 dirFrom, fromFile 과 같다. moveFile 이 true 면 이동.
	 */
	public void copy(HttpServletRequest req, HttpServletResponse res) throws Exception {
		sendResult(res, copy(req.getParameter("dirFrom"), req.getParameter("fromFile"), req.getParameter("dirTo"),
			req.getParameter("toFile"), "true".equalsIgnoreCase(req.getParameter("moveFile"))), null);
	}

	/**
	 * 원본이 없으면 false. 대상이 있으면 덮어쓴다.
	 */
	public boolean copy(String dirFrom, String fromFile, String dirTo, String toFile, boolean moveFile) throws Exception {
		File from = getFile(dirFrom, fromFile);
		File to = getFile(dirTo == null || dirTo.length() == 0 ? dirFrom : dirTo,
			toFile == null || toFile.length() == 0 ? fromFile : toFile);
		if (!from.isFile()) return false;
		if (moveFile) {
			Files.move(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} else {
			Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return true;
	}
}
