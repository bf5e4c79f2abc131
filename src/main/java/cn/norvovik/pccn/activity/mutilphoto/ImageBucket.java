package cn.norvovik.pccn.activity.mutilphoto;

import java.util.List;

/**
 * Images grouped under one bucket name. count starts at 0 and is set apart from items.
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<PhotoItem> items;
}
