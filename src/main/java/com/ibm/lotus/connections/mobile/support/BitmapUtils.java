/*
 * Loads images from content or file URIs at reduced size, straightens them from their EXIF
 * orientation tag, and can re-encode them as JPEG files under a byte limit. Orientation goes from
 * the EXIF tag through orientationToMatrix and buildTransform to a Matrix, which transformBitmap
 * applies after decodeSampledBitmap has read the image at a coarse sample size. loadScaledImage
 * uses these steps to fill an ImageView, and shows a file-type icon when decoding yields nothing.
 * writeOrientedJpeg backs both fixOrientation methods and keeps compressing until the output fits.
 */
package com.ibm.lotus.connections.mobile.support;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.TypedValue;
import android.widget.ImageView;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.providers.FileTypeIcons;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.logging.AppLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    private final static String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	/**
	 * Returns null when the URI cannot be resolved to a local file path, so such images are
	 * treated as needing no transform.
	 */
	public static Matrix getOrientationMatrix(Context context, Uri imageUri) throws IOException {
		String path = MobileFileUtils.getFilePathFromUri(ConnectionsApplication.getAppContext(), imageUri);
		return path == null ? null : BitmapUtils.getOrientationMatrix(path);
	}
	
	/**
	 * Returns null both when the file cannot be read (the IOException is swallowed) and when no
	 * transform is needed, so callers cannot tell these apart; a missing tag counts as normal
	 * orientation.
	 */
	public static Matrix getOrientationMatrix(String imagePath) {
		Matrix matrix = null;
		try {
			ExifInterface exif = new ExifInterface(imagePath);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			matrix = orientationToMatrix(orientation);
		}
		catch(IOException e) {}
		
		return matrix;
	}
	
	/**
	 * Each mirrored orientation sets flip and falls through to the case of its unmirrored partner
	 * to share that rotation; for example TRANSPOSE gives flip true with rotation 90. Values not
	 * listed keep rotation 0 and no flip, which yields null.
	 */
	public static Matrix orientationToMatrix(int orientation) {
		float rotation = 0;
		boolean flip = false;
		switch (orientation) {
		case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
			flip = true;
			// fall through
		case ExifInterface.ORIENTATION_NORMAL:
			// no-op
			break;
			
		case ExifInterface.ORIENTATION_TRANSPOSE:
			flip = true;
			// fall through
		case ExifInterface.ORIENTATION_ROTATE_90:
			rotation = 90;
			break;
			
		case ExifInterface.ORIENTATION_FLIP_VERTICAL:
			flip = true;
			// fall-through
		case ExifInterface.ORIENTATION_ROTATE_180:
			rotation = 180;
			break;
			
		case ExifInterface.ORIENTATION_TRANSVERSE:
			flip = true;
			// fall through
		case ExifInterface.ORIENTATION_ROTATE_270:
			rotation = 270;
			break;
		}
		
		return buildTransform(rotation, flip);
	}
	
	/**
	 * Returns null when neither rotation nor mirroring is needed, which lets callers skip building
	 * a new bitmap.
	 */
	public static Matrix buildTransform(float rotation, boolean flip) {
		Matrix matrix = null;
		if (rotation != 0 || flip) {
			matrix = new Matrix();
			if (rotation > 0)
				matrix.setRotate(rotation);
			// preScale concatenates before the rotation, so the mirror acts on source coordinates
			// and the rotation is applied to the mirrored image.
			if (flip)
				matrix.preScale(-1.0f, 1.0f);
		}
		
		return matrix;
	}
	
	/**
	 * Returns the MIME type it found, which is also used to pick a fallback icon when the image
	 * cannot be decoded.
	 */
	public static String loadScaledImage(ImageView imageView, Uri imageUri, int targetSize) {
		Context context = imageView.getContext();

		Bitmap bitmap = null;
		String type = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A minSize of 0 accepts any image with positive dimensions; the decoder may round the
			// sample size, so the decoded bitmap can still be larger than targetSize.
			Bitmap decoded = decodeSampledBitmap(context, imageUri, 0, targetSize, options);
			if (decoded != null) {
				type = options.outMimeType;
				
				int maxDim = decoded.getWidth() > decoded.getHeight() ? decoded.getWidth() : decoded.getHeight();
				// Scales the longer side to exactly targetSize, for example 200 / 400 = 0.5 for a
				// 400x300 decode; smaller decodes get a factor above 1 and are enlarged.
				float scaling = (float)targetSize / maxDim;
				
				Matrix matrix = getOrientationMatrix(context, imageUri);
				if (matrix == null) {
					matrix = new Matrix();
					matrix.setScale(scaling, scaling);
				}
				else {
					// postScale applies the uniform scale after any rotation or mirror already in
					// the matrix.
					matrix.postScale(scaling, scaling);
				}
				bitmap = transformBitmap(decoded, matrix);
			}
		}
		catch(IOException e) {}
		
		// options.outMimeType is only taken when decoding succeeded; otherwise the content
		// resolver and then the URI string are asked.
		if (type == null) {
			// Try to get the type from the Content Resolver first
			type = context.getContentResolver().getType(imageUri);

			// If that fails try using the file name
			if (type == null)
				type = LotusUtils.getMimeTypeOrDefault(imageUri.toString());
		}
		
		if (bitmap == null)
			imageView.setImageResource(FileTypeIcons.getIcon(type));
		else
			imageView.setImageBitmap(bitmap);
		
		return type;
	}
	
	/**
	 * With reqSize above 0 it reads the image twice: first only the bounds, then the pixels at a
	 * sample size. The stream is reopened because the first pass consumes it. Returns null when
	 * either side is at most minSize, which also covers an unreadable image whose bounds come back
	 * as -1. Example: 3000x2000 with reqSize 1024 gives ceil(3000 / 1024) = 3. With reqSize 0 or
	 * below, the image is decoded once at full size using whatever options were passed.
	 */
	public static Bitmap decodeSampledBitmap(Context context, Uri imageUri, int minSize, int reqSize,
			BitmapFactory.Options options) throws IOException {
		InputStream stream = MobileFileUtils.openUriStream(context, imageUri);
		
		if (reqSize > 0) {
			if (options == null)
				options = new BitmapFactory.Options();

			// Read only the image bounds into the options
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(stream, null, options);
			// Closes the bounds stream before a second stream is opened for the pixel pass.
			MobileFileUtils.closeQuietly(stream);
			
			// Make sure image is bigger than the minimum size
			if (options.outWidth <= minSize || options.outHeight <= minSize)
				return null;
			
			// Figure out the sample size
			int maxDim = options.outWidth > options.outHeight ? options.outWidth : options.outHeight;
			int sampleSize = (int) Math.ceil((double)maxDim / reqSize);
			
			// Load it again with the sample size
			options.inJustDecodeBounds = false;
			options.inSampleSize = sampleSize;
			stream = MobileFileUtils.openUriStream(context, imageUri);
		}
		
		// The finally block closes whichever stream is current, both on success and when decoding
		// throws.
		try {
			return BitmapFactory.decodeStream(stream, null, options);
		} finally {
			MobileFileUtils.closeQuietly(stream);
		}
	}
	
	/**
	 * Returns the input unchanged when the bitmap or the matrix is null. When createBitmap
	 * produces a new instance the input is recycled, so the caller must not use imageIn after this
	 * call.
	 */
	public static Bitmap transformBitmap(Bitmap imageIn, Matrix matrix) {
		Bitmap imageOut = imageIn;
		if (imageIn != null && matrix != null) {
			imageOut = Bitmap.createBitmap(imageIn, 0, 0, imageIn.getWidth(), imageIn.getHeight(), matrix, false);
			if (imageOut != imageIn)
				imageIn.recycle();
		}
		return imageOut;
	}
	
	/**
	 * Writes a file only when a transform is needed, with no byte limit, into the media directory
	 * under a name taken from the URI; otherwise it returns null.
	 */
	public static File fixOrientationToFile(Context context, Uri uri, int maxSize, int quality) throws IOException {
		Matrix matrix = getOrientationMatrix(context, uri);
		return matrix != null ? writeOrientedJpeg(context, null, uri, 0, maxSize, quality, matrix) : null;
	}

    /**
     * Always re-encodes, even with no orientation change, because a maxDim of 1024 makes
     * writeOrientedJpeg proceed; it starts at quality 100 and writes into tempFile.
     */
    public static File fixOrientation(Context context, File tempFile, Uri uri, int maxBytes) throws IOException {
    	return writeOrientedJpeg(context, tempFile, uri, maxBytes, 1024, 100, getOrientationMatrix(context, uri));
    }
    
    private static File writeOrientedJpeg(Context context, File outFile, Uri uri, int maxBytes, int maxDim,
    		int quality, Matrix matrix) throws IOException {
    	
    	AppLogger.logFine("BitmapUtils.fix: %s, %d, %d, %d", uri.toString(), maxBytes, maxDim, quality);

        // With no size cap, no byte cap and no transform there is nothing to do, so it returns
        // null without reading the image.
        if (maxDim != 0 || maxBytes != 0 || matrix != null) {
        	Bitmap bitmap = decodeSampledBitmap(context, uri, 0, maxDim, null);
            if (bitmap != null) {
            	// If no desired output file given, create one
            	if (outFile == null) {
	                String fileName = uri.getLastPathSegment();
	                // Only the last extension is replaced, so "scan.v2.png" becomes "scan.v2.jpg";
	                // a name without a dot just gets ".jpg" appended.
	                int dotIndex = fileName.lastIndexOf('.');
	                if (dotIndex != -1)
	                    fileName = fileName.substring(0, dotIndex);
	                fileName += ".jpg";
	
	                outFile = new File(MediaFiles.getMediaDirectory(false), fileName);
            	}
                
                // Rotate if necessary
                if (matrix != null) {
                    Bitmap oldImage = bitmap;
                    bitmap = transformBitmap(oldImage, matrix);
                    oldImage.recycle();
                }
                
                // Keep trying to save until file small enough
                int currentQuality = quality;
                // Each pass overwrites outFile. Quality drops by 10 until it would go below 50;
                // then the bitmap shrinks to 75% and quality resets. Example from 100: 100, 90,
                // 80, 70, 60, 50, then 40 triggers the shrink. The loop ends only when the file
                // fits or maxBytes is 0.
                while (true) {
                    FileOutputStream out = new FileOutputStream(outFile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, currentQuality, out);
                    out.close();
                    
                    AppLogger.logFine("BitmapUtils.fix step: %s, %d, %d, %d, %d",
                    		uri.toString(), outFile.length(), bitmap.getWidth(), bitmap.getHeight(), currentQuality);
                    
                    if (maxBytes == 0 || outFile.length() <= maxBytes)
                        break;
                    
                    currentQuality -= 10;
                    if (currentQuality < 50) {
                        Bitmap oldImage = bitmap;
                        // Integer arithmetic truncates, so a width of 1001 becomes 750.
                        bitmap = Bitmap.createScaledBitmap(oldImage, bitmap.getWidth() * 75 / 100, bitmap.getHeight() * 75 / 100, true);
                        oldImage.recycle();
                        currentQuality = quality;
                    }
                }
                
                bitmap.recycle();
                return outFile;
            }
        }
        
        return null;
    }
    
	/**
	 * Converts dp sizes to pixels with the display density and truncates them to int; for example
	 * 24 dp at density 2.0 gives 48 px bounds.
	 */
	@SuppressWarnings("deprecation")
	public static Drawable getScaledDrawable(Resources resources, int drawableResource, int dpWidth, int dpHeight) {
		Drawable d = resources.getDrawable(drawableResource);
		d.setBounds(0, 0, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpWidth, resources.getDisplayMetrics()),
		                  (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpHeight, resources.getDisplayMetrics()));
		return d;
	}
    
}
