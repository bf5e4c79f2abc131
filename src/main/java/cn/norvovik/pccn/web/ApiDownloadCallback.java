package cn.norvovik.pccn.web;

// Progress of ApiCaller.getFile: bytes written so far and the reported length.
public interface ApiDownloadCallback {
	void download(long done, long total);
}
