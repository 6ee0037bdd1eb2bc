/*
 * Encodes the current profile as a QR code and shows it with the person's common name. The root
 * layout reports its size through onPaddingChanged, which sets the code's edge length and starts a
 * QrCodeTask once an entry exists. onEntryChanged reuses the bitmap if it was encoded from the
 * same entry, or else starts a task if a size is known. The task builds text with
 * ProfileHelper.buildVCardKeyValues, encodes it into a square matrix off the UI thread, turns it
 * into a black-on-white bitmap and shows it on the UI thread.
 */
package com.ibm.lotus.connections.mobile.pages.profiles;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.profiles.model.Profile;
import com.ibm.lotus.connections.mobile.views.LinearLayoutWithOnSizeChangedListener;
import com.ibm.lotus.connections.mobile.views.PaddingListener;
import com.pelrara.android.common.model.StorableModelObject;

import java.util.Hashtable;

public class ProfileQrCodeFragment extends ProfileDetailFragment implements PaddingListener {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

        /**
         * Written on the task's background thread and read by showQrCode on the UI thread.
         */
        private Bitmap qrBitmap;

        /** The entry that qrBitmap was encoded from. */
        private StorableModelObject qrEntry;
        
        /**
         * -1 until the first padding callback, so onEntryChanged cannot start a task before a size
         * exists.
         */
        private int qrSize = -1;

        @Override
	protected ViewGroup createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                ViewGroup root = (ViewGroup) inflater.inflate(R.layout.qr_code_view, null);
                
                // set LinearLayout text
                TextView generating = (TextView) root.findViewById(R.id.qr_code_generating);
                generating.setText(getString(R.string.qr_code_generating));
                
                // handle size changes
                ((LinearLayoutWithOnSizeChangedListener)root).setOnSizeChangedListener(this);

		return root;
	}

	@Override
	public void onPaddingChanged(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
		// This runs on every size change, and each call recomputes the size.
		qrSize = calculateQrSize(paddingLeft, paddingTop);
		
	        // if we have a profile now, kick off task
		if(entry != null) {
	                // With an entry present, each callback starts a new task, even if a bitmap
	                // already exists.
	                new QrCodeTask().execute();
		}
	}

	@Override
	protected void onEntryChanged(StorableModelObject item) {
	        // An existing bitmap of the same entry is reused instead of encoding again.
	        if(qrBitmap != null && qrEntry == entry) {
	                // The entries are compared by reference, so only the same entry object counts
	                // as unchanged.
	                showQrCode();   
		} else if(qrSize > 0) {
	                // While qrSize is still -1, or the computed size is 0, no task starts here;
	                // the next padding callback starts it.
	                new QrCodeTask().execute();
		}
	}

	private void showQrCode() {
                // update text with user info
                TextView generating = (TextView) contentView.findViewById(R.id.qr_code_generating);

                // The entry must be a Profile, and its title text supplies the name in the label.
                String commonName = ConnectionsApplication.getUiConfig().getCommonName(((Profile) entry).getTitle().getText());
                generating.setText(getString(R.string.qr_code_info, commonName));

                // show image view
                ImageView imageView = (ImageView) contentView.findViewById(R.id.qr_code_view);
                imageView.setImageBitmap(qrBitmap);
                imageView.setAdjustViewBounds(true);
	}

	private int calculateQrSize(int paddingLeft, int paddingTop) {
                // The edge is 7/8 of the smaller padding value, capped at 450. For example, 600
                // and 400 give 400 * 7 / 8 = 350, while 800 and 1000 give 700, which is capped to
                // 450.
                final int maxSize = 450;

                int smallestSize = Math.min(paddingLeft, paddingTop);
                int adjustedSize = (smallestSize * 7) / 8;

                return Math.min(maxSize, adjustedSize);
	}

	@Override
	public int getTitleResId() {
		return R.string.qr_code;
	}

	@Override
	public int getContainerId() {
		return R.id.qr_code_container;
	}

        class QrCodeTask extends AsyncTask<Void, Void, Void> {
	        @Override
	        protected Void doInBackground(Void... params) {
		        return generateQrCode(params);
		}

		@Override
		protected void onPostExecute(Void result) {
		        onQrCodeGenerated(result);
		}

		protected Void generateQrCode(Void... params) {
		        if(getActivity() != null) {                            
		                try {
		                        // The UTF-8 hint makes non-ASCII profile text encode correctly.
		                        Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>(1);
		                        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		                        
				        // The entry is captured once, so qrEntry names the profile that was
				        // actually encoded, even if entry changes during the task.
				        StorableModelObject encodedEntry = entry;
				        String keyValues = ProfileHelper.buildVCardKeyValues((Profile) encodedEntry);
				        MultiFormatWriter writer = new MultiFormatWriter();
				        BitMatrix mtrix = writer.encode(keyValues, BarcodeFormat.QR_CODE, qrSize, qrSize, hints);
		                        
		                        // The bitmap is sized from the returned matrix, not from qrSize.
		                        int width = mtrix.getWidth();
		                        int height = mtrix.getHeight();
		                        int[] pixels = toPixels(mtrix, width, height);
				        qrBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				        
				        qrBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
				        // qrEntry is set only after the bitmap is complete, so onEntryChanged
				        // reuses only a finished bitmap.
				        qrEntry = encodedEntry;
			      
	                        } catch (WriterException e) {
	                               // On failure, qrBitmap and qrEntry keep their earlier values,
	                               // and onPostExecute still shows whatever bitmap was there
	                               // before, possibly none.
	                               e.printStackTrace();
				}
		        }
			return null;
		}

		protected void onQrCodeGenerated(Void result) {
		        // A null activity means the fragment is detached, and the views are not touched.
		        if(getActivity() != null) {
		                showQrCode();
		        }
		}

		private int[] toPixels(BitMatrix matrix, int width, int height) {
		        // The pixels are row-major at y * width + x, which matches the stride of width
		        // that setPixels receives.
		        int[] pixels = new int[width * height];
	                for (int y = 0; y < height; y++) {
	                        int offset = y * width;
	                        for (int x = 0; x < width; x++) {
	                                pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			        }
			}
			return pixels;
		}
	}
}
