package cn.norvovik.pccn.web;

import java.io.File;

// Result of a file download done by ApiCaller.getPicture/getFile.
public interface ApiCallback {
	void doSuccess(File file);

	void doFail();
}
