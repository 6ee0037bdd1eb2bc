package com.ibm.lotus.connections.mobile.support;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.views.BottomSheetDialogBase;

/**
 * The bottom sheet a status update opens to attach media: take or choose a photo or a video.
 * Each choice is made for the fragment that opened the sheet (its target fragment), which gets
 * the result in onActivityResult; the sheet then closes.
 */
public class LocationRationaleDialog extends BottomSheetDialogBase {

    public static LocationRationaleDialog newInstance() {
        return new LocationRationaleDialog();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.attach_media_sheet;
    }

    @Override
    protected void setupContent(ViewGroup contentView) {
        contentView.findViewById(R.id.attachTakePhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UploadHelpers.takePhoto(target());
                dismiss();
            }
        });
        contentView.findViewById(R.id.attachChoosePhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UploadHelpers.choosePhoto(target(), R.string.upload_media_menu_choose_saved_photo);
                dismiss();
            }
        });
        contentView.findViewById(R.id.attachTakeVideo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UploadHelpers.takeVideo(target());
                dismiss();
            }
        });
        contentView.findViewById(R.id.attachChooseVideo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UploadHelpers.chooseVideo(target(), R.string.upload_media_menu_choose_saved_video);
                dismiss();
            }
        });
    }

    private Fragment target() {
        return getTargetFragment() != null ? getTargetFragment() : this;
    }
}
