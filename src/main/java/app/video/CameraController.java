/*
 * Drives camera id 0 through the legacy camera API. openCamera opens it, attaches the preview
 * texture, applies parameters and starts the preview. startRecording then unlocks it and hands it
 * to a reused MediaRecorder that writes H.264/AAC MPEG-4 at the chosen size, and release stops and
 * frees the camera. applyParameters narrows the supported picture and preview sizes with
 * filterSizes, keeps the sizes both lists share, and picks one with chooseOptimalSize, storing it
 * in previewSize so that recording uses the same size. The camera, recorder, profile and chosen
 * size are shared public state, so openCamera must succeed before startRecording.
 */
package app.video;

import android.app.Application;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Responsible for interacting with camera hardware.
 */
public final class CameraController {
    /**
     * Edge length of the focus square in the camera's -1000..1000 area space before it is scaled
     * by the coefficient; 300 covers 15% of the 2000-unit span.
     */
    private static final int FOCUS_AREA_SIZE = 300;
    /**
     * Null whenever no camera is open: openCamera only opens one while this is null, and release
     * and failed setups set it back to null.
     */
    public Camera camera;
    public MediaRecorder recorder;
    /**
     * Filled by openCamera; startRecording returns false while it is null.
     */
    public CamcorderProfile profile;
    /**
     * The one size chosen by applyParameters for pictures, preview and recorded video; it keeps
     * its previous value when no shared size is found.
     */
    public Camera.Size previewSize;
    /* 0 is picture mode, otherwise video mode */
    public int videoMode = 0;

    public CameraController(Application application) {
    }

    /**
     * Only left and top are clamped to -1000..1000. Right and bottom are added after clamping, so
     * they can reach 1000 + areaSize. For example, x=540 with width 1080 gives 540/1080 * 2000 -
     * 1000 = 0; with coefficient 1 the left edge is -150 and the right edge 150.
     */
    public final Rect getFocusArea(float x, float y, float coefficient, Camera.Size size) {
        // Fractions are truncated by the cast: a coefficient of 1.5 gives 450, and 1.501 still
        // gives 450.
        int areaSize = (int) (FOCUS_AREA_SIZE * coefficient);
        // Maps the view coordinate onto -1000..1000; e.g. y=0 on a 1920-high view gives top -1000,
        // minus 150 is -1150, which the clamp below raises to -1000, so bottom ends at -700.
        int left = (int) (x / size.width * 2000 - 1000);
        int top = (int) (y / size.height * 2000 - 1000);
        RectF rect = new RectF(left, top, left, top);
        rect.left = left - areaSize / 2;
        rect.top = top - areaSize / 2;
        if (rect.left > 1000) {
            rect.left = 1000;
        } else if (rect.left < -1000) {
            rect.left = -1000;
        }
        if (rect.top > 1000) {
            rect.top = 1000;
        } else if (rect.top < -1000) {
            rect.top = -1000;
        }
        // Computed after clamping so the square keeps its full size even when its left or top edge
        // was pulled in.
        rect.right = rect.left + areaSize;
        rect.bottom = rect.top + areaSize;
        // All edges are already whole numbers because the inputs were truncated to int, so the
        // rounding only converts the type.
        return new Rect(Math.round(rect.left), Math.round(rect.top), Math.round(rect.right), Math.round(rect.bottom));
    }

    /**
     * Resets to picture mode before freeing the camera, so the next applyParameters picks the
     * continuous-picture focus mode.
     */
    public void release() {
        this.videoMode = 0;
        if (this.camera != null) {
            // If stopPreview throws, the catch below still releases the camera and clears the
            // field.
            try {
                this.camera.stopPreview();
                this.camera.release();
                this.camera = null;
            } catch (Exception ex) {
                if (null != this.camera) {
                    this.camera.release();
                    this.camera = null;
                }
            }
        }
    }

    /**
     * Drops sizes whose height is below half of minVideoHeight, working on a copy so the caller's
     * list is left as it was; e.g. 1080 keeps heights of 540 and up. A null or empty input, or a
     * filter that would remove everything, returns the original list.
     */
    public final List filterSizes(List sizes, int minVideoHeight) {
        if (sizes == null || sizes.isEmpty()) {
            return sizes;
        } else {
            List filteredSizes = new ArrayList(sizes.size());
            filteredSizes.addAll(sizes);
            Iterator iterator = filteredSizes.iterator();
            while (iterator.hasNext()) {
                Camera.Size size = (Camera.Size) iterator.next();
                if (size.height < minVideoHeight / 2) {
                    iterator.remove();
                }
            }
            return filteredSizes.isEmpty() ? sizes : filteredSizes;
        }
    }

    /**
     * Returns the size whose width-to-height ratio is closest to maxSize/minSize, skipping widths
     * over 1500, or null if every size is skipped. On a ratio tie, the later candidate wins when
     * its width is at least as far from maxSize. applyParameters passes the view width and then
     * the height, so a 1080x1920 view targets 1.778: 1280x720 beats 1440x1080 (1.333), while
     * 1920x1080 is skipped.
     */
    public final Camera.Size chooseOptimalSize(List<Camera.Size> sizeOptions, int minSize, int maxSize) {
        Camera.Size returnedSize = null;
        /* Higher ratios have more width */
        final float aspectRatio = (float) maxSize / (float) minSize;
        /* Initially set the returned items to their maximum possible values */
        float lowestRatioDiff = Float.MAX_VALUE;
        int highestWidthDiff = Integer.MAX_VALUE;
        for (Camera.Size candidateSize : sizeOptions) {
            if (candidateSize.width > 1500) {
                continue;
            }
            final float candidateRatio = (float) candidateSize.width / (float) candidateSize.height;
            final float ratioDiff = Math.abs(candidateRatio - aspectRatio);
            if (ratioDiff < lowestRatioDiff) {
                lowestRatioDiff = ratioDiff;
                highestWidthDiff = Math.abs(maxSize - candidateSize.width);
                returnedSize = candidateSize;
            } else if (ratioDiff == lowestRatioDiff) {
                final int widthDiff = Math.abs(maxSize - candidateSize.width);
                if (widthDiff >= highestWidthDiff) {
                    lowestRatioDiff = ratioDiff;
                    highestWidthDiff = widthDiff;
                    returnedSize = candidateSize;
                }
            }
        }
        return returnedSize;
    }

    /**
     * Needs an open camera. Only camera id 0 gets a continuous focus mode, chosen by videoMode and
     * set only if supported; rotation 90 and flash off always apply. Candidate sizes must appear
     * in both the picture and preview lists with identical dimensions.
     */
    public final void applyParameters(int cameraId, int widthPixels, int heightPixels) {
        Camera.Parameters parameters = camera.getParameters();
        if (cameraId == 0) {
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null) {
                if (this.videoMode == 0) {
                    if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    }
                } else {
                    if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                    }
                }
            }
        }
        parameters.setRotation(90);
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        // Both lists are filtered against the view width, so for a 1080-wide view only sizes at
        // least 540 high remain.
        List pictureSizes = this.filterSizes(parameters.getSupportedPictureSizes(), widthPixels);
        List previewSizes = this.filterSizes(parameters.getSupportedPreviewSizes(), widthPixels);
        List optimalSizes = new ArrayList();
        List preferredSizes = new ArrayList();
        float targetRatio = (float) heightPixels / (float) widthPixels;

        for (int sizeIndex = 0; sizeIndex < pictureSizes.size(); ++sizeIndex) {
            Camera.Size currentPictureSize = (Camera.Size) pictureSizes.get(sizeIndex);
            for (int previewSizeIndex = 0; previewSizeIndex < previewSizes.size(); previewSizeIndex++) {
                final Camera.Size currentPreviewSize = (Camera.Size) previewSizes.get(previewSizeIndex);
                /* Check if the picture and preview sizes match */
                if (currentPictureSize.width == currentPreviewSize.width && currentPictureSize.height == currentPreviewSize.height) {
                    /* Check if the aspect ratios match, and if so, put it on a seperate list */
                    final float sizeRatio = (float) currentPreviewSize.width / (float) currentPreviewSize.height;
                    if (sizeRatio == targetRatio) {
                        preferredSizes.add(currentPictureSize);
                    }
                    /* Every matching size also goes on the general list */
                    optimalSizes.add(currentPictureSize);
                }
            }
        }
        boolean problem = optimalSizes.isEmpty();
        /* If no sizes match, keep the current picture and preview sizes */
        if (!problem) {
            /* Pick the picture and preview size from the general list */
            this.previewSize = chooseOptimalSize(optimalSizes, widthPixels, heightPixels);
            if (this.previewSize == null) {
                // every shared size is wider than 1500: the first of them
                this.previewSize = (Camera.Size) optimalSizes.get(0);
            }
            // Picture and preview share the chosen size, and startRecording reuses it for the
            // video size.
            parameters.setPictureSize(this.previewSize.width, this.previewSize.height);
            parameters.setPreviewSize(this.previewSize.width, this.previewSize.height);
        }
        // Parameters are applied in one call after all changes, even when no shared size was
        // found.
        this.camera.setParameters(parameters);
    }

    /**
     * Does nothing while a camera is already open. If setup after opening fails, the camera is
     * released and the field cleared, though profile keeps its value; a failure in Camera.open
     * itself is only printed.
     */
    public void openCamera(SurfaceTexture surface, int viewWidth, int viewHeight) {
        try {
            if (this.camera == null) {
                this.camera = Camera.open(0);
                this.profile = CamcorderProfile.get(0, CamcorderProfile.QUALITY_HIGH);
                try {
                    this.camera.setDisplayOrientation(90);
                    this.camera.setPreviewTexture(surface);
                    // applyParameters runs before startPreview so the preview starts at the chosen
                    // size.
                    this.applyParameters(0, viewWidth, viewHeight);
                    this.camera.startPreview();
                } catch (Exception ex) {
                    if (null != this.camera) {
                        this.camera.release();
                        this.camera = null;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns true only when prepare and start both succeed; it needs openCamera to have set
     * camera and profile, and applyParameters to have set previewSize.
     */
    public boolean startRecording(String targetFile) {
        if (this.camera != null && this.profile != null) {
            // unlock lets MediaRecorder take over the camera; it stays unlocked if prepare or
            // start fails below.
            this.camera.unlock();
            if (this.recorder == null) {
                // The recorder is created once and reset on every call, which clears the
                // orientation hint, so the hint is set after the reset.
                this.recorder = new MediaRecorder();
            }
            this.recorder.reset();
            this.recorder.setOrientationHint(90);
            this.recorder.setCamera(this.camera);
            // The setters follow MediaRecorder's required order: sources, then output format, then
            // size, encoders and audio settings, then the output file before prepare.
            this.recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION);
            this.recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            this.recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            this.recorder.setVideoSize(this.previewSize.width, this.previewSize.height);
            this.recorder.setVideoEncodingBitRate(1572864);
            this.recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            this.recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            this.recorder.setAudioSamplingRate(44100);
            this.recorder.setAudioEncodingBitRate(64000);
            this.recorder.setAudioChannels(1);
            this.recorder.setOutputFile(targetFile);
            try {
                this.recorder.prepare();
                this.recorder.start();
            } catch (IllegalStateException illegalState) {
                illegalState.printStackTrace();
                return false;
            } catch (IOException ioex) {
                ioex.printStackTrace();
                return false;
            }
        } else {
            return false;
        }

        return true;
    }
}
