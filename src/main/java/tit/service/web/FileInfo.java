package tit.service.web;

/**
 * <p>파일정보 체크 유틸리티</p>
 */
public class FileInfo {
	public FileInfo() {
	}

	public static void invalidFileName(String fileName, String[] arrExt) {
		if (fileName == null) return; // 파일 이름이 문제삼지 않음.

		if (fileName.indexOf("../") >= 0 || fileName.indexOf("..\\") >= 0) {
			throw new IllegalArgumentException("invalid file directory path.");
		}

		invalidFileExtension(fileName, arrExt);
	}

	public static void invalidFileExtension(String fileName, String[] arrExt) {
		if (fileName == null) return; // 파일 이름이 문제삼지 않음.
		if (arrExt == null || arrExt.length <= 0) return; // 제한 대상 확장자가 문제삼지 않음.

		fileName = fileName.toLowerCase();
		int i;
		String ext = null;

		for (i = 0; i < arrExt.length; i++) {
			ext = arrExt[i].toLowerCase();
			if (ext == null || ext.length() <= 0) continue;
			if (ext.charAt(0) != '.') ext = "."+ ext;

			if (fileName.endsWith(ext) || fileName.indexOf(ext) != -1) {
				throw new IllegalArgumentException("Unapproved file extension : " + arrExt[i]);
			}
		}
	}

	/**
	 * @param fileName	체크할 파일명
	 * @param arrExt	승인된 확장자 리스트
	 */
	public static void validFileExtension(String fileName, String[] arrExt) {
		if (fileName == null) return; // 파일 이름이 문제삼지 않음.
		if (arrExt == null || arrExt.length <= 0) return; // 제한 대상 확장자가 문제삼지 않음.

		fileName = fileName.toLowerCase();
		int i;
		String ext = null;
		boolean validExt = false;

		for (i = 0; i < arrExt.length; i++) {
			ext = arrExt[i].toLowerCase();
			if (ext == null || ext.length() <= 0) continue;
			if (ext.charAt(0) != '.') ext = "."+ ext;

			if (fileName.endsWith(ext)) {
				validExt = true;
				break;
			}
		}
		if (!validExt) {
			String fileExt = "";
			if (fileName.lastIndexOf(".") >= 0) fileExt = fileName.substring(fileName.lastIndexOf(".") + 1);
			throw new IllegalArgumentException("Does not approved the file extension : " + fileExt);
		}
	}
}
