// Stand-in for uCrop (com.yalantis.ucrop), which no registry serves at PictureSelector's version:
// only the crop options the app builds; each setter keeps its value in the options bundle.
package com.yalantis.ucrop;

import android.os.Bundle;

public class UCrop {
    public static class Options {
        /**
         * Keys go into the bundle bare, unlike uCrop, whose option keys carry the
         * com.yalantis.ucrop. prefix.
         */
        private final Bundle optionBundle = new Bundle();

        public Bundle getOptionBundle() { return optionBundle; }
        public void setHideBottomControls(boolean hide) { optionBundle.putBoolean("HideBottomControls", hide); }
        public void setFreeStyleCropEnabled(boolean enabled) { optionBundle.putBoolean("FreeStyleCrop", enabled); }
        public void setShowCropFrame(boolean show) { optionBundle.putBoolean("ShowCropFrame", show); }
        public void setShowCropGrid(boolean show) { optionBundle.putBoolean("ShowCropGrid", show); }
        public void setCircleDimmedLayer(boolean circle) { optionBundle.putBoolean("CircleDimmedLayer", circle); }
        public void withAspectRatio(float x, float y) { optionBundle.putFloat("AspectRatioX", x); optionBundle.putFloat("AspectRatioY", y); }
        public void isCropDragSmoothToCenter(boolean smooth) { optionBundle.putBoolean("CropDragSmoothToCenter", smooth); }
        public void setSkipCropMimeType(String... mimeTypes) { optionBundle.putStringArray("SkipCropMimeType", mimeTypes); }
        public void isForbidCropGifWebp(boolean forbid) { optionBundle.putBoolean("ForbidCropGifWebp", forbid); }
        public void isForbidSkipMultipleCrop(boolean forbid) { optionBundle.putBoolean("ForbidSkipCrop", forbid); }
        public void setMaxScaleMultiplier(float multiplier) { optionBundle.putFloat("MaxScaleMultiplier", multiplier); }
        public void isDragCropImages(boolean drag) { optionBundle.putBoolean("DragCropImages", drag); }
        public void setCompressionQuality(int quality) { optionBundle.putInt("CompressionQuality", quality); }
        public void setActiveControlsWidgetColor(int color) { optionBundle.putInt("UcropColorControlsWidgetActive", color); }
        public void isDarkStatusBarBlack(boolean black) { optionBundle.putBoolean("DarkStatusBarBlack", black); }
        public void setStatusBarColor(int color) { optionBundle.putInt("StatusBarColor", color); }
        public void setToolbarColor(int color) { optionBundle.putInt("ToolbarColor", color); }
        public void setToolbarWidgetColor(int color) { optionBundle.putInt("UcropToolbarWidgetColor", color); }
    }
}
