/*
 * Loads images as down-sampled Bitmaps and writes smaller copies of image files under a derived
 * name ending in _compressImage. The loaders use BitmapFactory's two passes: decode the bounds
 * only, pick an inSampleSize, then decode the pixels. compressToSizeLimit calls compressByScale
 * repeatedly, each time on the original file, until the output is at most 1 MB or the attempts run
 * out. loadBitmap and loadBitmapScaled share a static decode counter that requests garbage
 * collection every fifth decode.
 */
package cn.norvovik.pccn.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import cn.norvovik.pccn.config.ImageConfig;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 图片工具类
 * 
 */
public final class ImageUtils {

	/**
	 * Shared by loadBitmap and loadBitmapScaled; counts the decodes since the last System.gc call.
	 */
	private static int decodeCount = 0;

	/**
	 * Takes the larger of width/maxLength and height/maxLength with integer division, or 1 when
	 * the image is smaller than maxLength on both sides; maxLength must be positive. Example:
	 * 3000x2000 with maxLength 400 gives 7 and 5, so 7. The decoder rounds that down to a power of
	 * two, 4, so the bitmap comes out 750x500.
	 */
	private static int computeSampleSize(Options options, int maxLength) {
		int width = options.outWidth;
		int height = options.outHeight;
		int widthSample = width / maxLength;
		int heightSample = height / maxLength;
		int inSampleSize = Math.max(widthSample, heightSample);
		if (inSampleSize == 0) {
			inSampleSize = 1;
		}
		return inSampleSize;
	}

	/**
	 * 通过文件路径加载Bitmap，并按最大边长400像素压缩图片
	 * 
	 * @param context
	 *            上下文环境
	 * @param path
	 *            文件路径
	 * @return Bitmap，文件无法打开时返回null
	 */
	public static Bitmap loadBitmap(Context context, String path) {
		Bitmap bitmap = null;
		ParcelFileDescriptor descriptor = null;

		try {
			// The path becomes a file URI so the content resolver can open it. A missing file
			// raises FileNotFoundException, which is caught below, and the method returns null.
			Uri uri = Uri.parse("file://" + path);
			descriptor = context.getContentResolver().openFileDescriptor(uri,
					"r");
			FileDescriptor fileDescriptor = descriptor.getFileDescriptor();
			
			Options options = new Options();
			options.inSampleSize = 1;
			options.inJustDecodeBounds = true;
			// The bounds-only pass fills outWidth and outHeight without allocating pixels.
			// decodeFileDescriptor leaves the descriptor's position unchanged, so the same
			// descriptor serves the second pass.
			BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
			
			int reqCut = 400;// 横向及高度的 像素值
			int sampleSize = computeSampleSize(options, reqCut);
			options.inSampleSize = sampleSize;
			options.inJustDecodeBounds = false;
			
			options.inDither = false;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			
			bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null,
					options);
			// Counts 1 to 4 over the first four decodes, then on the fifth resets to 0 and
			// requests a GC, so the cycle repeats every five decodes across both loaders.
			if (decodeCount < 4) {
				decodeCount++;
			} else {
				decodeCount = 0;
				System.gc();
			}
		} catch (IOException e) {

		} finally {
			// The descriptor is closed on every path, including after a decode failure.
			if (descriptor != null) {
				try {
					descriptor.close();
				} catch (IOException e) {
				}
			}
		}
		return bitmap;
	}

	/**
	 * 根据最大的高宽，压缩加载Bitmap
	 * 
	 * @param context
	 *            上下文环境
	 * @param path
	 *            文件路径
	 * @param reqCut
	 *            最大的宽度或高度
	 * @return Bitmap，文件无法打开时返回null
	 */
	public static Bitmap loadBitmapScaled(Context context, String path,
			int reqCut) {
		Bitmap bitmap = null;
		ParcelFileDescriptor descriptor = null;

		try {
			Uri uri = Uri.parse("file://" + path);
			descriptor = context.getContentResolver().openFileDescriptor(uri,
					"r");
			FileDescriptor fileDescriptor = descriptor.getFileDescriptor();
			
			Options options = new Options();
			options.inSampleSize = 1;
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
			
			// Same as loadBitmap, except the caller picks the limit; reqCut must be positive
			// because computeSampleSize divides by it.
			int sampleSize = computeSampleSize(options, reqCut);
			options.inSampleSize = sampleSize;
			options.inJustDecodeBounds = false;
			
			options.inDither = false;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			
			bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null,
					options);
			if (decodeCount < 4) {
				decodeCount++;
			} else {
				decodeCount = 0;
				System.gc();
			}
		} catch (IOException e) {

		} finally {
			if (descriptor != null) {
				try {
					descriptor.close();
				} catch (IOException e) {
				}
			}
		}
		return bitmap;
	}

	/**
	 * 根据路径获取图片并按比例压缩，直到文件不超过1M（最多压缩5次）
	 * 
	 * @param srcPath
	 *            图片路径
	 * @return 压缩后的图片路径
	 */
	public static String compressToSizeLimit(String srcPath) {
		final double SIZE_LIMIT = 1.0;
		final File file = new File(srcPath);
		// File length in megabytes; a missing file has length 0 and its path is returned
		// unchanged.
		double size = file.length() / 1024.0 / 1024.0;// 转M
		float outputSize = (float) size;
		if (outputSize > SIZE_LIMIT) {
			String compressedPath = compressByScale(srcPath, (float) ImageConfig.screenWidth);
			File compressedFile = new File(compressedPath);
			double compressedSize = compressedFile.length() / 1024.0 / 1024.0;
			float compressedOutputSize = (float) compressedSize;
			// 每次都从原图重新压缩，目标宽度依次为屏幕宽度的1/2到1/5
			int k = 2;
			// With a screen width of 1080 the target widths are 1080, then 540, 360, 270 and 216,
			// at most five compressions. compressByScale returns the source path when it fails, so
			// a failure keeps the measured size above the limit and the loop moves on. The last
			// path is returned even if that file is still over 1 MB.
			while (k < 6 && compressedOutputSize > SIZE_LIMIT) {
				compressedPath = compressByScale(srcPath, (float) (ImageConfig.screenWidth / k));
				compressedFile = new File(compressedPath);
				compressedSize = compressedFile.length() / 1024.0 / 1024.0;
				compressedOutputSize = (float) compressedSize;
				k++;
			}
			srcPath = compressedPath;
		}
		return srcPath;
	}

	/**
	 * 图片按比例大小压缩方法,直接压缩
	 * 
	 * @param srcPath
	 *            原图片的位置
	 * @param width
	 *            要压缩到的图片宽度
	 * @return 压缩之后，将压缩的图片保存到与原图片相同的父路径下，以如下命名规则来命名：
	 *         原图片名字_compressImage.原扩展名
	 */
	public static String compressByScale(String srcPath, float width) {
		BitmapFactory.Options newOpts = new Options();// 开始读入图片，此时把options.inJustDecodeBounds
														// 设回true了
		newOpts.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);// 此时返回bm为空

		newOpts.inJustDecodeBounds = false;
		int inputWidth = newOpts.outWidth;
		// The sample factor is the truncated ratio of source width to target width, at least 1,
		// and only width counts. Example: 4000 px toward 1080 gives 3, which the decoder rounds
		// down to 2, so the output is 2000 px wide.
		int scale = (int) (inputWidth / width);
		scale = scale > 0 ? scale : 1;
		newOpts.inSampleSize = scale;// 设置采样率
		bitmap = BitmapFactory.decodeFile(srcPath, newOpts);// 重新读入图片，注意此时已经把options.inJustDecodeBounds
															// 设回false了
		/**
		 * 获取文件名
		 */
		String srcBaseName = StringUtil.getFileBaseName(srcPath);
		String srcExtention = StringUtil.getFileExtension(srcPath);
		String newImagePath = srcBaseName + "_compressImage." + srcExtention;
		File fdestnew = new File(newImagePath);
		try {// 文件流
			FileOutputStream fos = new FileOutputStream(fdestnew);
			try {
				// Only an extension equal to jpg is written as JPEG; every other extension is
				// written as PNG, both at quality 100.
				if (srcExtention.equals("jpg")) {
					if (bitmap.compress(CompressFormat.JPEG, 100, fos)) {
						fos.flush();
						fos.close();
					}
				} else {
					if (bitmap.compress(CompressFormat.PNG, 100, fos)) {
						fos.flush();
						fos.close();
					}
				}
			} finally {
				fos.close();
			}
			// Reached only when no exception was thrown. A failed decode leaves bitmap null, the
			// exception that follows is caught, and the original path is returned.
			srcPath = newImagePath;// 让接口返回新的图片路径
		} catch (Exception e) {
		}
		return srcPath;
	}

	/**
	 * 图片按比例大小压缩方法
	 * 
	 * @param srcPath
	 *            原图片的位置
	 * @param maxSide
	 *            要压缩到的图片的最大宽度或高度
	 * @return 压缩之后，将压缩的图片保存到与原图片相同的父路径下，以如下命名规则来命名：原图片名字_compressImage.原扩展名
	 */
	public static String compressToMaxSide(String srcPath, int maxSide) {
		BitmapFactory.Options options = new Options();
		options.inJustDecodeBounds = true;
		Bitmap bm = BitmapFactory.decodeFile(srcPath, options);
		options.inJustDecodeBounds = false;
		int inputWidth = options.outWidth;
		int inputHeight = options.outHeight;
		// 采样率按超出最大边长的那一边计算，宽度优先
		options.inSampleSize = inputWidth > maxSide ? inputWidth / maxSide
				: inputHeight > maxSide ? inputHeight / maxSide : 1;
		bm = BitmapFactory.decodeFile(srcPath, options);// 再把图片加载到内存中
		if (bm == null) {
			return srcPath;
		}
		// 输出尺寸按采样后的尺寸计算
		int sampledWidth = options.outWidth;
		int sampledHeight = options.outHeight;
		int outputWidth;
		int outputHeight;
		// Fits the sampled image within maxSide and keeps its aspect ratio, with width checked
		// first. Example: 3000x2000 at maxSide 800 samples by 3, rounded to 2, so it decodes at
		// 1500x1000 and is output at 800 by 1000*800/1500 = 533.
		if (sampledWidth > maxSide) {
			outputHeight = (int) ((float) (sampledHeight * maxSide) / sampledWidth);
			outputWidth = maxSide;
		} else if (sampledHeight > maxSide) {
			outputHeight = maxSide;
			outputWidth = (int) ((float) (sampledWidth * maxSide) / sampledHeight);
		} else {
			outputWidth = sampledWidth;
			outputHeight = sampledHeight;
		}
		Bitmap realOutputImage = Bitmap.createScaledBitmap(bm, outputWidth, outputHeight, true);
		/**
		 * 获取文件名
		 */
		String srcBaseName = StringUtil.getFileBaseName(srcPath);
		String srcExtention = StringUtil.getFileExtension((srcPath));
		String newImagePath = srcBaseName + "_compressImage." + srcExtention;
		File newFile = new File(newImagePath);
		OutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(newFile);
			if (srcExtention.equals("jpg")) {
				if (realOutputImage.compress(CompressFormat.JPEG, 100, outputStream)) {
					outputStream.flush();
					outputStream.close();
				}

			} else {
				if (realOutputImage.compress(CompressFormat.PNG, 100, outputStream)) {
					outputStream.flush();
					outputStream.close();
				}
			}
			// An exception thrown while opening or writing skips this assignment, so the source
			// path is returned instead.
			srcPath = newImagePath;// 让接口返回新的图片路径

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
		}
		return srcPath;
	}

	/**
	 * 获得裁剪过后的图片
	 * 
	 * @param path
	 *            图片存储路径
	 * @param cursize
	 *            图片裁剪大小
	 * @return Bitmap对象
	 */
	public static Bitmap loadSampled(String path, int cursize) {
		// 解析将要被处理的图片
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int outputHeight = options.outHeight;
		float yb = outputHeight;// 图片的高度
		// The sample factor is the height ratio rounded to the nearest integer. At 1000 px and
		// cursize 300 the quotient is 3 with remainder 100 (0.33, kept at 3); at cursize 400 it is
		// 2 with remainder 200 (0.5, raised to 3). cursize must be non-zero, since the int modulo
		// below throws ArithmeticException on zero.
		float rate = yb / cursize;
		// 变长和变宽是按照相同的倍率来缩放，所以只要判断一个维度是否超过显示容积就好了
		int be = (int) rate;
		float yr = outputHeight % cursize;
		float y = yr / cursize;
		if (y >= 0.5) {
			be = be + 1;
		}
		if (be <= 0) {// 实际的商可能为0，向上取整之后才为1，所以得出的商要大于0的
			be = 1;
		}
		// 设定缩放的比例
		options.inSampleSize = be;
		// 解析出将要被处理的图片
		options.inJustDecodeBounds = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
