package cn.norvovik.pccn.activity.mutilphoto;

/**
 * One image of the media store. thumbnailPath is null when the image has no thumbnail row.
 * Equality is identity, so a selected item is found again only as the same object.
 */
public class PhotoItem {
	public String imageId;
	public String imagePath;
	public String thumbnailPath;
}
