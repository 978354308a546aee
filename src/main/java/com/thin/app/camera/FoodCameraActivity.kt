/*
 * Runs a food-photo flow on one screen. The image comes from one of three places: a bound
 * back-camera capture saved as JPEG, an album pick, or an image path passed in the launch intent.
 * The bitmap is decoded and its background erased off the main thread, then the cutout is saved as
 * PNG and handed to the page view model for recognition. Shared flags (capturing, processing,
 * showingInlineResult, closingInlineResult) block re-entry, and cutoutEnterGeneration makes stale
 * animation callbacks return early. The result panel appears only when both the cutout's entry
 * animation has settled and a recognized state has arrived. Closing a saved result first collapses
 * the panel and plays a return transition, or fades out when no destination comes.
 */
package com.thin.app.camera

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.RenderEffect
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator

import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import com.bumptech.glide.Glide
import com.hjq.permissions.OnPermissionCallback
import com.thin.app.R
import com.thin.app.core.common.ext.logE
import com.thin.app.core.common.ext.setDebouncedClickListener
import com.thin.app.core.common.toast
import com.thin.app.core.media.mediaselect.getAvailablePath
import com.thin.app.core.media.mediaselect.mediaResultCallback
import com.thin.app.core.media.mediaselect.selectImages
import com.thin.app.core.media.permission.checkPermissionsGranted
import com.thin.app.core.media.permission.getCameraPermissions
import com.thin.app.core.media.permission.requestPermissionsWithTip
import com.thin.app.core.ui.BaseActivity
import com.thin.app.core.ui.BaseMVVMActivity
import com.thin.app.databinding.ActivityFoodCameraBinding
import com.thin.app.databinding.ActivityFoodRecognizeBinding
import com.thin.app.home.DietChangedEvent
import com.thin.app.kindspop.ShowPopUtils
import com.thin.app.login.PhoneBindGate
import com.thin.app.recharge.RechargeActivity

import java.io.File
import java.util.Calendar

import jp.wasabeef.glide.transformations.BlurTransformation

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

import org.greenrobot.eventbus.EventBus

/**
 * 拍照识别食物：CameraX 取景拍照或从相册选图，抠出主体后识别，并在本页内展示识别结果。
 */
class FoodCameraActivity : BaseMVVMActivity<ActivityFoodCameraBinding, FoodCameraViewModel>() {

    // 本页内展示的识别结果面板所用的状态
    private lateinit var inlineResultViewModel: FoodRecognizeViewModel
    /**
     * Null until the first result is shown. obtainInlineResultBinding inflates the stub once and
     * caches it here, so renderInlineResult, collapse and onDestroy all treat null as "panel never
     * shown".
     */
    private var inlineResultBinding: ActivityFoodRecognizeBinding? = null

    /**
     * Kept after the first bind so restoreCameraInterface can rebind directly instead of fetching
     * the provider again. freezeAndBlurCamera unbinds through it.
     */
    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * Set only by bindCamera. takePhoto returns silently while it is still null, for example
     * before permission is granted or before the provider future completes.
     */
    private var imageCapture: ImageCapture? = null
    /**
     * True from the shutter press until a capture callback fires. Together with processing it
     * prevents a second takePicture while one is in flight.
     */
    private var capturing = false
    /**
     * True from the start of processCapturedImage until one of three things happens: the result
     * panel shows, VIP gating stops the flow, or a failure path resets it. While true it blocks
     * new captures, album picks and a second processing run.
     */
    private var processing = false

    // 主体入场动画落定且识别结果就绪后才展示结果面板
    private var recognizedDisplayBitmap: Bitmap? = null
    /**
     * Reset to false before each entry animation and set to true only in its end action. It is one
     * of the two conditions tryShowInlineResult waits for.
     */
    private var cutoutSettled = false
    /**
     * Holds a recognized state that arrived before the cutout settled. It is set to null once
     * shown, and on recognition error, so a later settle cannot show an old result.
     */
    private var pendingInlineResultState: FoodRecognizeUiState? = null
    /**
     * Once true, back press and finish() take the collapse path, and showInlineResult cannot run
     * twice. Only finishImmediately resets it.
     */
    private var showingInlineResult = false
    /**
     * Set when the collapse starts. Further finish() calls from back press or the cancel button
     * are then ignored while the exit animation runs.
     */
    private var closingInlineResult = false
    // 入场动画的世代号，回调据此判断自己是否已过期
    private var cutoutEnterGeneration = 0

    override fun inflateBinding(inflater: LayoutInflater): ActivityFoodCameraBinding =
        ActivityFoodCameraBinding.inflate(inflater)

    override fun getStatusBarConfig(): BaseActivity.StatusBarConfig = BaseActivity.StatusBarConfig(
        fitsSystemWindows = true,
        useBlackNavigationBar = false,
    )

    override fun needTitleBar(): Boolean = false

    /**
     * Obtained from the activity-scoped ViewModelProvider, so it lives alongside the page view
     * model. preparesHomeReturn is set before any result is seeded into it, and the model is then
     * passed to observeUiEvents.
     */
    override fun onViewModelReady(viewModel: FoodCameraViewModel, savedInstanceState: Bundle?) {
        inlineResultViewModel = ViewModelProvider(this).get(FoodRecognizeViewModel::class.java)
        inlineResultViewModel.preparesHomeReturn = true
        observeUiEvents(inlineResultViewModel)
    }

    /**
     * Both collectors run only while the activity is at least STARTED and restart each time it
     * returns there. collectLatest cancels work on a panel state as soon as a newer one arrives.
     */
    override fun initObserves() {
        // 识别流程状态：结果就绪后在本页展示结果面板
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.outcome.collect { outcome ->
                    // A recognized result, VIP gating and an error each arrive once as an outcome.
                    when (outcome) {
                        is FoodCameraViewModel.Outcome.Success -> {
                            pendingInlineResultState = outcome.state
                            tryShowInlineResult()
                        }
                        FoodCameraViewModel.Outcome.VipRequired -> {
                            // On VIP gating the frozen, blurred image and the cutout stay on screen
                            // and only the VIP actions appear. processing is cleared so
                            // returnToCameraFromVip can start the flow again.
                            processing = false
                            binding.recognizingRing.stopScanning()
                            binding.vipActions.root.visibility = View.VISIBLE
                        }
                        is FoodCameraViewModel.Outcome.Failure -> {
                            // 识别失败：恢复取景态
                            pendingInlineResultState = null
                            processing = false
                            // Restores the viewfinder and, in camera mode, rebinds the camera that
                            // freezeAndBlurCamera unbound; an image-path launch closes instead.
                            restoreCameraInterface()
                            setCaptureEnabled(true)
                        }
                    }
                }
            }
        }

        // 结果面板内的编辑、保存状态
        lifecycleScope.launch {
            // Re-renders the panel on every edit or save state change. renderInlineResult skips
            // states while the panel is not showing.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                inlineResultViewModel.uiState.collectLatest { state ->
                    renderInlineResult(state)
                }
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // While the result panel shows, back goes through finish() so the collapse path runs.
        // Otherwise the handler returns false.
        addBackPressedHandler {
            if (showingInlineResult) {
                finish()
                true
            } else {
                false
            }
        }
        applySystemBars()
        applyWindowInsets()
        // A launch with an image path has no live camera, so the viewfinder and shutter bar are
        // hidden from the start.
        if (!intent.getStringExtra(EXTRA_IMAGE_PATH).isNullOrBlank()) {
            binding.viewfinderGroup.visibility = View.GONE
            binding.bottomBar.visibility = View.GONE
        }
    }

    override fun initViewClicks() {
        binding.closeButton.setDebouncedClickListener { finish() }
        binding.shutterButton.setDebouncedClickListener { takePhoto() }
        binding.albumButton.setDebouncedClickListener { openAlbum() }
        binding.vipActions.vipConfirm.setDebouncedClickListener {
            RechargeActivity.start(this)
        }
        binding.vipActions.vipClose.setDebouncedClickListener { returnToCameraFromVip() }
        binding.vipActions.vipRetry.setDebouncedClickListener { returnToCameraFromVip() }
    }

    /**
     * An image-path launch has no camera to return to. In that case this starts a fresh
     * camera-mode instance with the same record date and closes the current one. In camera mode it
     * only restores the viewfinder and enables capture.
     */
    private fun returnToCameraFromVip() {
        val imagePath = intent.getStringExtra(EXTRA_IMAGE_PATH)
        if (!imagePath.isNullOrBlank()) {
            // Companion is written out because a bare intent here is the activity's own Intent
            // property.
            startActivity(
                Companion.intent(
                    context = this,
                    recordDate = intent.getStringExtra(EXTRA_RECORD_DATE),
                )
            )
            finish()
        } else {
            restoreCameraInterface()
            setCaptureEnabled(true)
        }
    }

    override fun initData() {
        // 未绑定手机号时先走绑定流程，完成后重新进入本方法
        if (PhoneBindGate.require(this, onCancel = { finish() }) { initData() }) return
        // Image-path launches skip the camera permission and preview entirely and go straight to
        // processing, with the recognizing tip shown.
        val initialImagePath = intent.getStringExtra(EXTRA_IMAGE_PATH)
        if (!initialImagePath.isNullOrBlank()) {
            binding.recognizingTip.visibility = View.VISIBLE
            processCapturedImage(initialImagePath)
            return
        }
        // The cutout engine is prewarmed only on the camera path, so its setup overlaps with
        // binding the camera.
        if (checkPermissionsGranted(this, getCameraPermissions())) {
            prewarmBackgroundEraser()
            startCamera()
        } else {
            requestPermissionsWithTip(
                this,
                permissions = getCameraPermissions(),
                message = getString(R.string.home_camera_photo_permission),
                isDetail = true,
                callback = object : OnPermissionCallback {
                    // Anything short of every requested permission being granted closes the page,
                    // the same as a denial.
                    override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                        if (allGranted) {
                            prewarmBackgroundEraser()
                            startCamera()
                        } else {
                            finish()
                        }
                    }

                    override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
                        finish()
                    }
                },
            )
        }
    }

    /**
     * 提前初始化抠图引擎，缩短拍照后的等待。
     */
    private fun prewarmBackgroundEraser() {
        // Launched in lifecycleScope, so it is cancelled if the activity is destroyed first. Of
        // the returned Result, only a failure is looked at.
        lifecycleScope.launch {
            FoodCutoutEngine.get(this@FoodCameraActivity).prepare()
                // 初始化失败只记录日志
                .onFailure { logE(it) }
        }
    }

    private fun startCamera() {
        // The provider arrives asynchronously. The listener runs on the main executor, so binding
        // and view access happen on the UI thread.
        val future = ProcessCameraProvider.getInstance(this)
        future.addListener(
            {
                // The page may have closed while the provider was loading; binding is skipped
                // then.
                if (isFinishing || isDestroyed) return@addListener
                // 相机打不开时提示后退出页面
                runCatching { bindCamera(future.get()) }
                    .onFailure {
                        logE(it)
                        toast(getString(R.string.food_camera_open_failed))
                        finish()
                    }
            },
            ContextCompat.getMainExecutor(this),
        )
    }

    private fun bindCamera(provider: ProcessCameraProvider) {
        // Stored before the bind call, so later rebind and unbind calls can still reach the
        // provider even if bindToLifecycle throws.
        cameraProvider = provider
        val preview = Preview.Builder().build().apply {
            setSurfaceProvider(binding.previewView.surfaceProvider)
        }
        // Latency-first capture mode keeps the delay between the shutter press and the saved file
        // short.
        val capture = ImageCapture.Builder()
            .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
            .build()
        imageCapture = capture

        // Unbinding first makes this repeatable: restoreCameraInterface calls it again on the same
        // provider after freezeAndBlurCamera unbound everything.
        provider.unbindAll()
        provider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, preview, capture)
    }

    private fun takePhoto() {
        // The onVerified reference re-enters takePhoto after the phone-binding step, so every guard
        // below runs again.
        if (PhoneBindGate.require(this, onVerified = ::takePhoto)) return
        val imageCapture = imageCapture ?: return
        // Both flags are checked because a capture can finish and hand off to processing before
        // the user presses again.
        if (capturing || processing) return
        capturing = true
        // 拍摄期间禁用快门与相册入口
        setCaptureEnabled(false)
        // The current preview frame is copied into captureOverlay before the blur, so a still
        // image stays on screen while the picture is taken.
        freezeCurrentPreviewFrame()
        blurCameraInterface()

        // The file name carries the current millis, so repeated captures get distinct files in the
        // same cache subfolder.
        val output = createOutputFile("IMG", "jpg")
        val options = ImageCapture.OutputFileOptions.Builder(output).build()
        imageCapture.takePicture(
            options,
            ContextCompat.getMainExecutor(this),
            object : ImageCapture.OnImageSavedCallback {
                override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                    // Callbacks arriving after the page started closing are dropped without
                    // resetting any state.
                    if (isFinishing || isDestroyed) return
                    capturing = false
                    // useViewfinderRoi maps the on-screen viewfinder into image pixels. Album and
                    // intent images use the whole bitmap instead.
                    processCapturedImage(output.absolutePath, useViewfinderRoi = true)
                }

                override fun onError(exception: ImageCaptureException) {
                    if (isFinishing || isDestroyed) return
                    capturing = false
                    // Undoes the freeze and blur set by takePhoto, then rebinds the camera.
                    restoreCameraInterface()
                    setCaptureEnabled(true)
                    logE(exception)
                    toast(getString(R.string.food_camera_capture_failed))
                }
            },
        )
    }

    private fun openAlbum() {
        if (PhoneBindGate.require(this, onVerified = ::openAlbum)) return
        // Only a running processing pass blocks the album. The capturing flag is not consulted
        // here.
        if (processing) return
        selectImages(
            this,
            isCrop = false,
            rationalePermissionMessage = getString(R.string.home_camera_upload_permission),
            callback = mediaResultCallback { result ->
                val imagePath = getAvailablePath(result?.firstOrNull())
                // Only the first selected item is used. An empty or null selection gives a blank
                // path and a toast.
                if (imagePath.isNullOrBlank()) {
                    toast(getString(R.string.home_camera_image_empty))
                } else {
                    processCapturedImage(imagePath)
                }
            },
        )
    }

    /**
     * This is the single entry point for all three image sources, and its steps run in a fixed
     * order. It decodes off the main thread, picks the focus region, and swaps the overlay to the
     * blurred image. It then erases the background and measures the subject off the main thread,
     * and writes the PNG on IO. Finally it starts the entry animation and recognition together.
     * Every early exit clears processing and restores the viewfinder so capture can resume; an
     * image-path launch closes instead.
     */
    private fun processCapturedImage(sourceImagePath: String, useViewfinderRoi: Boolean = false) {
        if (processing) return
        processing = true
        setCaptureEnabled(false)

        lifecycleScope.launch {
            val sourceBitmap = withContext(Dispatchers.Default) {
                // Decoded upright, as the overlay shows it. An unreadable or non-image file yields
                // null, which is handled just below.
                FoodImageHelper.decodeFoodBitmap(sourceImagePath)
            }
            // Rechecked after each suspension, because the activity can close while work runs off
            // the main thread.
            if (isFinishing || isDestroyed) return@launch
            if (sourceBitmap == null) {
                processing = false
                restoreCameraInterface()
                setCaptureEnabled(true)
                toast(getString(R.string.food_result_image_invalid))
                return@launch
            }

            // Camera captures focus on the viewfinder area. Album and intent images use the whole
            // bitmap.
            val focusRegion = if (useViewfinderRoi) {
                mapViewfinderToSource(sourceBitmap.width, sourceBitmap.height)
            } else {
                centeredSourceRegion(sourceBitmap.width, sourceBitmap.height)
            }

            // Unbinds the camera and loads a blurred copy of the source into the overlay. The
            // frozen frame stays as a placeholder until that load finishes.
            freezeAndBlurCamera(sourceImagePath)
            val cutout = withContext(Dispatchers.Default) {
                // eraseBackground falls back to the original bitmap on engine failure, so there is
                // always a bitmap to save and display.
                val erased = eraseBackground(sourceBitmap, focusRegion)
                // The three bitmaps have separate jobs. cutout is what gets saved and sent for
                // recognition. display is the trimmed version used by the entry animation, the
                // scan-ring mask and the result panel. subjectBounds and the source size let the
                // animation start from the subject's place in the frozen image.
                PreparedCutout(
                    cutout = erased,
                    display = FoodBackgroundEraser.trimForDisplay(erased),
                    subjectBounds = FoodBackgroundEraser.subjectBounds(erased),
                    sourceWidth = sourceBitmap.width,
                    sourceHeight = sourceBitmap.height,
                )
            }
            if (isFinishing || isDestroyed) return@launch
            val cutoutImage = createOutputFile("CUT", "png")
            // runCatching turns a write exception into false, and a false return from compress
            // also counts as a failed save.
            val saved = withContext(Dispatchers.IO) {
                runCatching {
                    cutoutImage.outputStream().use {
                        cutout.cutout.compress(Bitmap.CompressFormat.PNG, 100, it)
                    }
                }.getOrDefault(false)
            }
            // Reached after the camera has been unbound, so this path rebinds it through
            // restoreCameraInterface.
            if (!saved) {
                // 相机已暂停，保存失败时恢复取景态与拍摄按钮
                processing = false
                restoreCameraInterface()
                setCaptureEnabled(true)
                toast(getString(R.string.food_result_image_invalid))
                return@launch
            }

            // Stored before the animation starts, so tryShowInlineResult has a bitmap as soon as
            // the entry settles.
            recognizedDisplayBitmap = cutout.display
            cutoutSettled = false
            // The animation and recognition run in parallel. Whichever finishes last triggers the
            // panel through tryShowInlineResult.
            playCutoutEnter(cutout.display, cutout.sourceWidth, cutout.sourceHeight, cutout.subjectBounds)
            // Recognition receives the original path, the saved cutout path, and the optional
            // record date from the launch intent.
            viewModel.recognize(
                sourceImagePath,
                cutoutImage.absolutePath,
                intent.getStringExtra(EXTRA_RECORD_DATE),
            )
        }
    }

    /**
     * 抠出的主体从它在原图中的位置缩放、平移到中心展示框；落定后标记就绪并给扫描环设置遮罩。
     */
    private fun playCutoutEnter(
        display: Bitmap,
        sourceWidth: Int,
        sourceHeight: Int,
        subjectBounds: Rect?,
    ) {
        // Each call takes a new generation number, and every posted callback compares it with the
        // current value. A restart, restoreCameraInterface or onDestroy bumps the counter, which
        // silences older callbacks.
        val generation = ++cutoutEnterGeneration
        val container = binding.recognizingFoodContainer
        val image = binding.recognizingFoodImage
        // The scan ring stays hidden until its mask is set after the animation ends.
        binding.recognizingRing.stopScanning()
        binding.recognizingRing.visibility = View.INVISIBLE
        image.setImageBitmap(display)
        // Cancelling and resetting every transform here makes the start state independent of any
        // interrupted earlier run.
        container.animate().cancel()
        container.visibility = View.INVISIBLE
        container.alpha = 0f
        container.scaleX = 1f
        container.scaleY = 1f
        container.translationX = 0f
        container.translationY = 0f

        // 布局未定型无法量位置，等一帧
        container.post {
            if (generation != cutoutEnterGeneration || isFinishing || isDestroyed) return@post
            // Zero widths mean layout has not happened yet. The method then re-posts a full call,
            // which takes a new generation and resets the views again.
            if (container.width <= 0 || image.width <= 0) {
                // Re-entering the whole method rather than only this block keeps the generation
                // check consistent for the retry.
                container.post { playCutoutEnter(display, sourceWidth, sourceHeight, subjectBounds) }
                return@post
            }

            val start = IntArray(2)
            image.getLocationOnScreen(start)
            // 默认从展示框自身位置出发；能算出主体在冻结画面中的位置时从那里出发
            var startCenterX = start[0] + image.width / 2f
            var startCenterY = start[1] + image.height / 2f
            // Fallback start when the subject cannot be placed on the overlay: the target box
            // itself, enlarged 1.55 times.
            var startScale = 1.55f

            // Clamped to at least 1 so the scale division below never divides by zero.
            val baseSize = image.width.toFloat().coerceAtLeast(1f)
            val captureOverlay = binding.captureOverlay
            val captureOverlayLocation = IntArray(2)
            captureOverlay.getLocationOnScreen(captureOverlayLocation)
            // subjectBounds are in source-bitmap pixels. mapCenterCropRect converts them into
            // captureOverlay coordinates using center-crop scaling.
            val subjectRect = subjectBounds?.let {
                mapCenterCropRect(sourceWidth, sourceHeight, captureOverlay, it)
            }
            if (subjectRect != null && captureOverlay.width > 0 && captureOverlay.height > 0) {
                startCenterX = captureOverlayLocation[0] + subjectRect.centerX()
                startCenterY = captureOverlayLocation[1] + subjectRect.centerY()
                // The start scale is the subject's longer side over the box width, clamped. For
                // example, a 600 px subject over a 300 px box gives 2.0. A 200 px subject gives
                // 0.67, which is raised to 1.08.
                startScale = (maxOf(subjectRect.width(), subjectRect.height()) / baseSize)
                    .coerceIn(1.08f, 2.8f)
            }

            // 换算出起点中心相对终点中心的位移，pivot 取展示框中心
            val endLocation = IntArray(2)
            // The end center and the pivot use image.height, not the container height, so the
            // vertical anchor is the picture's center even if the container holds more below it.
            container.getLocationOnScreen(endLocation)
            val endCenterX = endLocation[0] + container.width / 2f
            val endCenterY = endLocation[1] + image.height / 2f
            container.pivotX = container.width / 2f
            container.pivotY = image.height / 2f
            // With the pivot at that center, translating by (start − end) and scaling places the
            // box center on the start point at the start scale. Animating both back to identity
            // then moves it into place.
            container.translationX = startCenterX - endCenterX
            container.translationY = startCenterY - endCenterY
            container.scaleX = startScale
            container.scaleY = startScale
            // It starts partly transparent and reaches full opacity over the same 720 ms as the
            // move.
            container.alpha = 0.55f
            container.visibility = View.VISIBLE

            // 等起始态绘制出来后再开始动画
            container.postOnAnimation {
                if (generation != cutoutEnterGeneration || isFinishing || isDestroyed) return@postOnAnimation
                container.animate()
                    .translationX(0f)
                    .translationY(0f)
                    .scaleX(1f)
                    .scaleY(1f)
                    .alpha(1f)
                    .setDuration(CUTOUT_ENTER_DURATION_MS)
                    .setInterpolator(DecelerateInterpolator(1.6f))
                    .withEndAction {
                        if (generation != cutoutEnterGeneration || isFinishing || isDestroyed) return@withEndAction
                        // This end action is the only place cutoutSettled becomes true.
                        // tryShowInlineResult then shows the panel if recognition has already
                        // finished.
                        cutoutSettled = true
                        tryShowInlineResult()
                        // The ring becomes visible only once its mask is ready, and only if no
                        // newer run or close happened in between.
                        binding.recognizingRing.setMaskBitmap(display) {
                            if (generation == cutoutEnterGeneration && !isFinishing && !isDestroyed) {
                                binding.recognizingRing.visibility = View.VISIBLE
                            }
                        }
                    }
                    .start()
            }
        }
    }

    /**
     * Scale is the larger of the two axis ratios, so the bitmap covers the view and the overflow
     * is split evenly on both sides. Example: a 4000×3000 bitmap in a 1080×2340 view gives scale
     * max(0.27, 0.78) = 0.78, scaled width 3120 and dx = −1020. A rect left edge of 2000 then maps
     * to 2000 × 0.78 − 1020 = 540. Any non-positive size returns null.
     */
    private fun mapCenterCropRect(bitmapWidth: Int, bitmapHeight: Int, view: View, rect: Rect): RectF? {
        if (bitmapWidth <= 0 || bitmapHeight <= 0 || view.width <= 0 || view.height <= 0) return null
        val viewWidth = view.width.toFloat()
        val viewHeight = view.height.toFloat()
        val scale = maxOf(viewWidth / bitmapWidth.toFloat(), viewHeight / bitmapHeight.toFloat())
        val dx = (viewWidth - bitmapWidth * scale) / 2f
        val dy = (viewHeight - bitmapHeight * scale) / 2f
        return RectF(
            rect.left * scale + dx,
            rect.top * scale + dy,
            rect.right * scale + dx,
            rect.bottom * scale + dy,
        )
    }

    /**
     * Inverts the center-crop mapping: the viewfinder's offset inside the preview is shifted by
     * dx/dy and divided by scale. Example: a 1080×2340 preview and a 3000×4000 bitmap give scale
     * max(0.36, 0.585) = 0.585 and dx = −337.5. A viewfinder at x 140 with width 800 then spans
     * about 816 to 2184 bitmap pixels before padding.
     */
    private fun mapViewfinderToSource(bitmapWidth: Int, bitmapHeight: Int): Rect {
        val previewView = binding.previewView
        val viewfinder = binding.viewfinder
        // Falls back to the whole bitmap when either view has not been laid out.
        if (previewView.width <= 0 || previewView.height <= 0 || viewfinder.width <= 0 || viewfinder.height <= 0) {
            return centeredSourceRegion(bitmapWidth, bitmapHeight)
        }

        val previewLocation = IntArray(2)
        val viewfinderLocation = IntArray(2)
        // Both locations are measured in the same window, so their difference is the viewfinder's
        // offset inside the preview.
        previewView.getLocationInWindow(previewLocation)
        viewfinder.getLocationInWindow(viewfinderLocation)

        val scale = maxOf(previewView.width / bitmapWidth.toFloat(), previewView.height / bitmapHeight.toFloat())
        val dx = (previewView.width - bitmapWidth * scale) / 2f
        val dy = (previewView.height - bitmapHeight * scale) / 2f
        val left = ((viewfinderLocation[0] - previewLocation[0]) - dx) / scale
        val top = ((viewfinderLocation[1] - previewLocation[1]) - dy) / scale
        val right = ((viewfinderLocation[0] - previewLocation[0] + viewfinder.width) - dx) / scale
        val bottom = ((viewfinderLocation[1] - previewLocation[1] + viewfinder.height) - dy) / scale

        // 取景框四周略微外扩，作为抠图的关注区域
        val paddingX = (right - left) * VIEWFINDER_ROI_PADDING_RATIO
        val paddingY = (bottom - top) * VIEWFINDER_ROI_PADDING_RATIO
        // Left and top clamp to 0..size−1, and right and bottom to 1..size. A result under 2 px on
        // either axis falls back to the whole bitmap.
        return Rect(
            (left - paddingX).toInt().coerceIn(0, bitmapWidth - 1),
            (top - paddingY).toInt().coerceIn(0, bitmapHeight - 1),
            (right + paddingX).toInt().coerceIn(1, bitmapWidth),
            (bottom + paddingY).toInt().coerceIn(1, bitmapHeight),
        ).takeIf { it.width() >= 2 && it.height() >= 2 }
            ?: centeredSourceRegion(bitmapWidth, bitmapHeight)
    }

    /**
     * Spans the entire bitmap from (0, 0) to its width and height. It is the focus region whenever
     * the viewfinder cannot be mapped.
     */
    private fun centeredSourceRegion(bitmapWidth: Int, bitmapHeight: Int): Rect = Rect(
        0,
        0,
        bitmapWidth,
        bitmapHeight,
    )

    /** 主体落定且识别结果就绪后才展示结果面板 */
    private fun tryShowInlineResult() {
        // Called both from the state collector and from the animation end. Whichever call comes
        // first returns early; the second finds both conditions met. The pending state is cleared
        // before showing so it is never shown twice.
        if (!cutoutSettled || recognizedDisplayBitmap == null) return
        val state = pendingInlineResultState ?: return
        pendingInlineResultState = null
        showInlineResult(state)
    }

    private fun showInlineResult(state: FoodRecognizeUiState) {
        // Guards against a second recognized emission arriving after the panel is already up.
        if (showingInlineResult || isFinishing || isDestroyed) return
        val displayBitmap = recognizedDisplayBitmap ?: return
        showingInlineResult = true
        // The flow ends successfully here, so processing is cleared.
        processing = false
        // Seeds the panel view model with the recognized result. Later edits and saves come back
        // through its uiState collector.
        inlineResultViewModel.seedRecognized(state)

        val resultBinding = obtainInlineResultBinding()
        resultBinding.root.animate().cancel()
        resultBinding.root.alpha = 0f
        // The panel fades in over the frozen screen with the recognizing pane hidden and the
        // result pane visible. Detail rows and the calorie view start transparent and are revealed
        // later.
        resultBinding.root.visibility = View.VISIBLE
        resultBinding.recognizingContainer.isVisible = false
        resultBinding.resultContainer.alpha = 1f
        resultBinding.resultContainer.isVisible = true
        resultBinding.resultFoodImage.setImageBitmap(displayBitmap)
        resultBinding.resultFoodImage.alpha = 1f
        resultBinding.resultCalorieView.alpha = 0f
        prepareInlineResultDetails(resultBinding)
        // Rendered directly once, because the collector may already have emitted this state while
        // showingInlineResult was false and skipped it.
        renderInlineResult(state)
        binding.recognizingTip.animate().cancel()
        binding.recognizingTip.alpha = 1f
        // bringToFront keeps the status tip above the freshly inflated panel while it fades out.
        binding.recognizingTip.bringToFront()

        // Timeline from here: the panel background takes 360 ms. Detail rows start at 720 ms, 48
        // ms apart, and the status tip fades from 880 ms. The calorie number enters 120 ms after
        // the background finishes.
        resultBinding.root.animate()
            .alpha(1f)
            .setDuration(INLINE_RESULT_BACKGROUND_DURATION_MS)
            .setInterpolator(DecelerateInterpolator(1.4f))
            .withEndAction {
                if (isFinishing || isDestroyed) return@withEndAction
                // 结果面板完全显示后再隐藏底层的主体图
                binding.recognizingFoodContainer.visibility = View.INVISIBLE
                binding.recognizingRing.stopScanning()
                // 热量数字在结果面板显示后再入场
                playInlineResultCalorie(resultBinding)
                showLightResultSystemBars()
            }
            .start()

        revealInlineResultDetails(resultBinding)

        binding.recognizingTip.animate()
            .alpha(0f)
            .setStartDelay(INLINE_RESULT_STATUS_EXIT_DELAY_MS)
            .setDuration(INLINE_RESULT_STATUS_EXIT_DURATION_MS)
            .withEndAction {
                binding.recognizingTip.isVisible = false
            }
            .start()
    }

    /**
     * A ViewStub can only be inflated once, so the binding is cached and click listeners and
     * insets are set up just that one time.
     */
    private fun obtainInlineResultBinding(): ActivityFoodRecognizeBinding {
        inlineResultBinding?.let { return it }
        val resultBinding = ActivityFoodRecognizeBinding.bind(
            binding.inlineResultStub.inflate()
        )
        inlineResultBinding = resultBinding
        resultBinding.resultCalorieView.setNumberTypeface(
            ResourcesCompat.getFont(this, R.font.fredoka_one_regular)
        )
        // The name, percent, time and meal tiles all open the same editor popup with the current
        // panel state.
        resultBinding.resultNameRow.setDebouncedClickListener { showInlineResultEditor() }
        resultBinding.resultPercentEdit.setDebouncedClickListener { showInlineResultEditor() }
        resultBinding.recordTimeTile.setDebouncedClickListener { showInlineResultEditor() }
        resultBinding.mealTypeTile.setDebouncedClickListener { showInlineResultEditor() }
        // Cancel goes through the overridden finish(), so it also collapses the panel.
        resultBinding.cancelButton.setDebouncedClickListener { finish() }
        resultBinding.confirmButton.setDebouncedClickListener { inlineResultViewModel.save() }
        resultBinding.noteButton.setDebouncedClickListener { showInlineCorrection() }
        applyInlineResultInsets(resultBinding)
        return resultBinding
    }

    /**
     * The list order sets the reveal stagger and the collapse order. The collapse path appends the
     * food frame's first child to it.
     */
    private fun inlineResultDetailViews(resultBinding: ActivityFoodRecognizeBinding): List<View> = listOf(
        resultBinding.resultNameRow,
        resultBinding.nutritionContainer,
        resultBinding.remainingCard,
        resultBinding.recordTimeTile,
        resultBinding.mealTypeTile,
        resultBinding.adviceCard,
        resultBinding.resultBottomBar,
    )

    private fun prepareInlineResultDetails(resultBinding: ActivityFoodRecognizeBinding) {
        // 12 dp converted to pixels; rows slide up from this offset.
        val offset = resources.displayMetrics.density * INLINE_RESULT_CONTENT_OFFSET_DP
        inlineResultDetailViews(resultBinding).forEach { view ->
            view.animate().cancel()
            view.alpha = 0f
            view.translationY = offset
        }
    }

    private fun revealInlineResultDetails(resultBinding: ActivityFoodRecognizeBinding) {
        // Row i starts at 720 + i × 48 ms, so the last of the seven rows starts at 1008 ms.
        inlineResultDetailViews(resultBinding).forEachIndexed { index, view ->
            view.animate()
                .alpha(1f)
                .translationY(0f)
                .setStartDelay(
                    INLINE_RESULT_CONTENT_START_DELAY_MS + index * INLINE_RESULT_CONTENT_STAGGER_MS
                )
                .setDuration(INLINE_RESULT_CONTENT_DURATION_MS)
                .setInterpolator(DecelerateInterpolator(1.4f))
                .start()
        }
    }

    /**
     * Restarts from transparent at 1.16 times scale. The low overshoot tension gives a slight
     * bounce past 1 on the way down.
     */
    private fun playInlineResultCalorie(resultBinding: ActivityFoodRecognizeBinding) {
        resultBinding.resultCalorieView.animate().cancel()
        resultBinding.resultCalorieView.bringToFront()
        resultBinding.resultCalorieView.alpha = 0f
        resultBinding.resultCalorieView.scaleX = 1.16f
        resultBinding.resultCalorieView.scaleY = 1.16f
        // Raised by 2 dp in Z so it draws above its siblings.
        resultBinding.resultCalorieView.translationZ = resources.displayMetrics.density * 2f
        resultBinding.resultCalorieView.animate()
            .alpha(1f)
            .scaleX(1f)
            .scaleY(1f)
            .setStartDelay(INLINE_RESULT_CALORIE_DELAY_MS)
            .setDuration(INLINE_RESULT_CALORIE_DURATION_MS)
            .setInterpolator(OvershootInterpolator(0.45f))
            .start()
    }

    /**
     * Every close path ends up here: close button, back, cancel and the camera-mode restart. The
     * checks run in order: ignore while collapsing, refuse mid-save, collapse if the panel is
     * showing, otherwise close normally.
     */
    override fun finish() {
        // 收起动画进行中时忽略重复的关闭请求
        if (closingInlineResult) return
        // 保存进行中且尚未写入日记时不关闭
        if (showingInlineResult && inlineResultViewModel.uiState.value.saving && !inlineResultViewModel.savedToDiary) {
            return
        }
        // The isDestroyed check keeps the collapse animation from starting on a destroyed
        // activity.
        if (showingInlineResult && !isDestroyed) {
            collapseInlineResultAndFinish()
            return
        }
        super.finish()
    }

    private fun collapseInlineResultAndFinish() {
        // If the panel was never inflated there is nothing to animate, so the page closes at once.
        val resultBinding = inlineResultBinding ?: run {
            showingInlineResult = false
            finishImmediately()
            return
        }
        // Confirm and cancel are disabled so no new save or second close starts during the exit.
        closingInlineResult = true
        resultBinding.confirmButton.isEnabled = false
        resultBinding.cancelButton.isEnabled = false
        lifecycleScope.launch {
            // 已写入日记时等待返回动画的目标位置，超时则直接淡出关闭
            val destination = if (!inlineResultViewModel.savedToDiary) {
                null
            } else {
                // Waits up to 9000 ms for destinationForSavedDiary. A timeout gives null and falls
                // through to the fade branch.
                withTimeoutOrNull(9000L) {
                    destinationForSavedDiary(this@FoodCameraActivity)
                }
            }
            if (destination != null) {
                // Detail rows and the food frame's first child fade and slide down in 16 ms steps.
                // The return transition starts once the 180 ms collapse duration has passed.
                val detailOffset = resources.displayMetrics.density * INLINE_RESULT_CONTENT_OFFSET_DP
                (inlineResultDetailViews(resultBinding) + resultBinding.resultFoodFrame.getChildAt(0))
                    .forEachIndexed { index, view ->
                        view.animate().cancel()
                        view.animate()
                            .alpha(0f)
                            .translationY(detailOffset)
                            .setStartDelay(index * 16L)
                            .setDuration(INLINE_RESULT_CONTENT_COLLAPSE_DURATION_MS)
                            .setInterpolator(DecelerateInterpolator(1.4f))
                            .start()
                    }
                // The delay is posted on the panel root. The transition's onFinished closes the
                // page without the default window animation.
                resultBinding.root.postDelayed({
                    FoodResultReturnTransition.play(
                        activity = this@FoodCameraActivity,
                        sourceFood = resultBinding.resultFoodImage,
                        sourceCalorie = resultBinding.resultCalorieView,
                        destination = destination,
                        onFinished = { finishImmediately() },
                    )
                }, INLINE_RESULT_CONTENT_COLLAPSE_DURATION_MS)
            } else {
                // In the fade branch a saved record still posts DietChangedEvent on the default
                // bus before closing.
                if (inlineResultViewModel.savedToDiary) {
                    EventBus.getDefault().post(DietChangedEvent())
                }
                // Fades the result pane over half the background duration (180 ms), then closes.
                resultBinding.resultContainer.animate()
                    .alpha(0f)
                    .setDuration(INLINE_RESULT_BACKGROUND_DURATION_MS / 2)
                    .withEndAction { finishImmediately() }
                    .start()
            }
        }
    }

    /**
     * Calls super.finish directly, bypassing the override's guards. overridePendingTransition(0,
     * 0) suppresses the default exit animation.
     */
    private fun finishImmediately() {
        showingInlineResult = false
        super.finish()
        overridePendingTransition(0, 0)
    }

    /**
     * Does nothing until the panel exists and is showing. Earlier states are covered by the direct
     * call in showInlineResult.
     */
    private fun renderInlineResult(state: FoodRecognizeUiState) {
        val resultBinding = inlineResultBinding ?: return
        if (!showingInlineResult) return

        resultBinding.resultFoodName.text = state.foodName
        resultBinding.resultPercentText.text = getString(R.string.food_result_percent, state.percent)
        resultBinding.resultCalorieView.setCalorie(state.displayKcal)
        resultBinding.carbsText.text = getString(R.string.food_result_grams, state.displayCarbsG)
        resultBinding.proteinText.text = getString(R.string.food_result_grams, state.displayProteinG)
        resultBinding.fatText.text = getString(R.string.food_result_grams, state.displayFatG)
        resultBinding.currentRemainingValue.text =
            getString(R.string.food_result_kcal_value, state.currentRemainingKcal)
        resultBinding.afterRemainingValue.text =
            getString(R.string.food_result_kcal_value, state.afterRemainingKcal)
        resultBinding.recordTimeValue.text = formatInlineResultTime(state.recordTime)
        resultBinding.mealTypeValue.text = getString(state.mealType.labelRes)
        resultBinding.adviceCard.isVisible = state.hasAdviceContent
        resultBinding.adviceTitle.text = state.adviceTitle
        resultBinding.adviceContent.text = state.adviceContent
        resultBinding.tipContent.text = state.tipContent
        // Confirm and correction are enabled only when the state is ready and no save is running,
        // which also prevents a double save.
        resultBinding.confirmButton.isEnabled = state.ready && !state.saving
        resultBinding.noteButton.isEnabled = state.ready && !state.saving
    }

    /**
     * Converts 24-hour time to a day-period label and a 12-hour clock. For example, 13:05 gives 中午
     * with hour 1; 00:30 gives 凌晨 with hour 12; 12:10 gives 中午 with hour 12.
     */
    private fun formatInlineResultTime(time: Calendar): String {
        val hour = time.get(Calendar.HOUR_OF_DAY)
        val minute = time.get(Calendar.MINUTE)
        val period = when (hour) {
            in 0..5 -> "凌晨"
            in 6..8 -> "早上"
            in 9..11 -> "上午"
            in 12..13 -> "中午"
            in 14..17 -> "下午"
            else -> "晚上"
        }
        val displayHour = when {
            hour == 0 || hour == 12 -> 12
            hour > 12 -> hour - 12
            else -> hour
        }
        return getString(R.string.food_result_time_value, period, displayHour, minute)
    }

    /**
     * The popup receives a snapshot of the current state. Its callback feeds the edit back to the
     * view model, whose new state reaches renderInlineResult through the collector.
     */
    private fun showInlineResultEditor() {
        ShowPopUtils.showFoodResultEdit(this, inlineResultViewModel.uiState.value) { edit ->
            inlineResultViewModel.applyEdit(edit)
        }
    }

    private fun showInlineCorrection() {
        ShowPopUtils.showFoodCorrection(this, inlineResultViewModel.uiState.value) { corrected ->
            inlineResultViewModel.applyCorrection(corrected)
        }
    }

    /**
     * Base paddings are read once, before the listener, so each inset dispatch sets base + inset
     * instead of adding to the previous value.
     */
    private fun applyInlineResultInsets(resultBinding: ActivityFoodRecognizeBinding) {
        val baseBottomPadding = resultBinding.resultBottomBar.paddingBottom
        val baseScrollTopPadding = resultBinding.resultScroll.paddingTop
        ViewCompat.setOnApplyWindowInsetsListener(resultBinding.root) { _, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            resultBinding.resultBottomBar.apply {
                setPadding(paddingLeft, paddingTop, paddingRight, baseBottomPadding + systemBars.bottom)
            }
            resultBinding.resultScroll.apply {
                setPadding(paddingLeft, baseScrollTopPadding + systemBars.top, paddingRight, paddingBottom)
            }
            insets
        }
        ViewCompat.requestApplyInsets(resultBinding.root)
    }

    /**
     * Switches the system bars to dark icons over the light result background once the panel is
     * fully shown.
     */
    private fun showLightResultSystemBars() {
        window.navigationBarColor = ContextCompat.getColor(this, R.color.food_result_bg)
        WindowCompat.getInsetsController(window, window.decorView).apply {
            isAppearanceLightStatusBars = true
            isAppearanceLightNavigationBars = true
        }
    }

    /**
     * Undoes every visual change of the capture flow. That covers the VIP actions, the cutout
     * animation and its transforms, the scan ring, the frozen overlay and its Glide load, the blur
     * effects, and the visibility of the viewfinder, bottom bar and tip.
     */
    private fun restoreCameraInterface() {
        binding.vipActions.root.isVisible = false
        // 作废在途的主体入场动画回调
        cutoutEnterGeneration++
        binding.recognizingFoodContainer.animate().cancel()
        binding.recognizingRing.stopScanning()
        binding.recognizingRing.visibility = View.INVISIBLE
        binding.recognizingFoodImage.setImageDrawable(null)
        binding.recognizingFoodContainer.visibility = View.GONE
        binding.recognizingFoodContainer.translationX = 0f
        binding.recognizingFoodContainer.translationY = 0f
        binding.recognizingFoodContainer.scaleX = 1f
        binding.recognizingFoodContainer.scaleY = 1f
        binding.recognizingFoodContainer.alpha = 1f
        // Clearing through Glide cancels a pending blurred load that could otherwise repaint the
        // overlay after it has been emptied.
        Glide.with(this).clear(binding.captureOverlay)
        binding.captureOverlay.setImageDrawable(null)
        binding.captureOverlay.visibility = View.GONE
        binding.viewfinderGroup.visibility = View.VISIBLE
        binding.bottomBar.visibility = View.VISIBLE
        binding.recognizingTip.visibility = View.GONE
        // 清除 API 31+ 的模糊渲染效果
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            binding.previewView.setRenderEffect(null)
            binding.captureOverlay.setRenderEffect(null)
        }
        // 仅相机入口需要重新绑定相机
        if (intent.getStringExtra(EXTRA_IMAGE_PATH).isNullOrBlank()) {
            // Reuses the stored provider when there is one; otherwise fetches it through
            // startCamera.
            cameraProvider?.let(::bindCamera) ?: startCamera()
        } else {
            // An image-path launch has no camera to return to, so the page closes.
            finish()
        }
    }

    private fun freezeCurrentPreviewFrame() {
        // PreviewView returns null when it has no frame; no freeze is shown then.
        val frame = binding.previewView.bitmap ?: return
        binding.captureOverlay.setImageBitmap(frame)
        binding.captureOverlay.visibility = View.VISIBLE
    }

    /** 隐藏取景控件、显示识别提示，并在 API 31+ 上模糊预览与冻结帧 */
    private fun blurCameraInterface() {
        binding.viewfinderGroup.visibility = View.GONE
        binding.bottomBar.visibility = View.GONE
        binding.recognizingTip.visibility = View.VISIBLE
        // RenderEffect exists only from API 31. Older devices show the frozen frame unblurred
        // until the Glide blur loads.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val effect = RenderEffect.createBlurEffect(
                CAPTURE_PREVIEW_BLUR_RADIUS, CAPTURE_PREVIEW_BLUR_RADIUS, Shader.TileMode.CLAMP,
            )
            binding.previewView.setRenderEffect(effect)
            binding.captureOverlay.setRenderEffect(effect)
        }
    }

    /** 停止相机预览，把覆盖层换成所选图片的模糊图，加载期间沿用当前冻结帧作占位 */
    private fun freezeAndBlurCamera(imagePath: String) {
        binding.viewfinderGroup.visibility = View.GONE
        binding.bottomBar.visibility = View.GONE
        binding.recognizingTip.visibility = View.VISIBLE
        binding.captureOverlay.visibility = View.VISIBLE
        // Unbinding stops the preview, and the camera stays off until restoreCameraInterface
        // rebinds it.
        cameraProvider?.unbindAll()
        // The current drawable, either the frozen frame or a previous image, is used as the
        // placeholder so the overlay does not flash empty during the load.
        val drawable: Drawable? = binding.captureOverlay.drawable
        val builder = Glide.with(this).load(imagePath)
        if (drawable != null) {
            builder.placeholder(drawable)
        }
        // Downsamples by 4, then blurs with radius 25 inside Glide. Unlike RenderEffect, this
        // works on every API level.
        builder.transform(BlurTransformation(CAPTURE_GLIDE_BLUR_RADIUS, CAPTURE_GLIDE_BLUR_SAMPLING))
            .into(binding.captureOverlay)
    }

    /**
     * 抠除背景；失败时返回原图。
     */
    private suspend fun eraseBackground(bitmap: Bitmap, focusRegion: Rect?): Bitmap {
        // Any failed Result becomes the original bitmap, so callers never see an error from this
        // step. focusRegion is passed through to the engine.
        val engine = FoodCutoutEngine.get(this)
        return engine.clearBackground(bitmap, focusRegion).getOrDefault(bitmap)
    }

    /**
     * Shutter and album are always toggled together.
     */
    private fun setCaptureEnabled(enabled: Boolean) {
        binding.shutterButton.isEnabled = enabled
        binding.albumButton.isEnabled = enabled
    }

    /**
     * Prefers the external cache directory and falls back to the internal cache when it is null.
     * Files go into a subfolder named by OUTPUT_DIR.
     */
    private fun createOutputFile(prefix: String, extension: String): File {
        val dir = File(externalCacheDir ?: cacheDir, OUTPUT_DIR).also {
            if (!it.exists()) it.mkdirs()
        }
        return File(dir, "${prefix}_${System.currentTimeMillis()}.$extension")
    }

    /** 取景态：透明导航栏，系统栏使用浅色图标 */
    private fun applySystemBars() {
        window.navigationBarColor = Color.TRANSPARENT
        // isNavigationBarContrastEnforced exists from API 29. Turning it off keeps a scrim from
        // appearing behind the transparent navigation bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.isNavigationBarContrastEnforced = false
        }
        WindowCompat.getInsetsController(window, window.decorView).apply {
            isAppearanceLightStatusBars = false
            isAppearanceLightNavigationBars = false
        }
    }

    /**
     * Initial paddings and margins are captured once before the listener, so each inset pass sets
     * base + inset instead of accumulating.
     */
    private fun applyWindowInsets() {
        val initialTopPadding = binding.viewfinderGroup.paddingTop
        val initialBottomPadding = binding.bottomBar.paddingBottom
        val vipMarginBottom =
            (binding.vipActions.root.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin
        val tipMarginBottom =
            (binding.recognizingTip.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
        val foodMarginTop =
            (binding.recognizingFoodContainer.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            binding.viewfinderGroup.apply {
                setPadding(paddingLeft, initialTopPadding + systemBars.top, paddingRight, paddingBottom)
            }
            binding.bottomBar.apply {
                setPadding(paddingLeft, paddingTop, paddingRight, initialBottomPadding + systemBars.bottom)
            }
            (binding.vipActions.root.layoutParams as ViewGroup.MarginLayoutParams).let { layoutParams ->
                val target = vipMarginBottom + systemBars.bottom
                // Layout params are reassigned only when the margin actually changes, avoiding a
                // layout request on every inset dispatch.
                if (layoutParams.bottomMargin != target) {
                    layoutParams.bottomMargin = target
                    binding.vipActions.root.layoutParams = layoutParams
                }
            }
            (binding.recognizingTip.layoutParams as? ViewGroup.MarginLayoutParams)?.let { layoutParams ->
                val target = tipMarginBottom + systemBars.bottom
                if (layoutParams.bottomMargin != target) {
                    layoutParams.bottomMargin = target
                    binding.recognizingTip.layoutParams = layoutParams
                }
            }
            (binding.recognizingFoodContainer.layoutParams as? ViewGroup.MarginLayoutParams)?.let { layoutParams ->
                val target = foodMarginTop + systemBars.top
                if (layoutParams.topMargin != target) {
                    layoutParams.topMargin = target
                    binding.recognizingFoodContainer.layoutParams = layoutParams
                }
            }
            insets
        }
        ViewCompat.requestApplyInsets(binding.root)
    }

    /**
     * Bumping the generation before cancelling makes any queued posts and end actions return
     * early. runCatching keeps the Glide clear from throwing during teardown.
     */
    override fun onDestroy() {
        // 作废在途的动画回调
        cutoutEnterGeneration++
        binding.recognizingFoodContainer.animate().cancel()
        binding.recognizingTip.animate().cancel()
        binding.recognizingRing.stopScanning()
        runCatching { Glide.with(this).clear(binding.captureOverlay) }
        inlineResultBinding?.let { resultBinding ->
            resultBinding.root.animate().cancel()
            resultBinding.resultFoodFrame.animate().cancel()
            resultBinding.resultCalorieView.animate().cancel()
            inlineResultDetailViews(resultBinding).forEach { it.animate().cancel() }
        }
        super.onDestroy()
    }

    /** Where the saved meal's sticker flies back to on the home screen, if one is showing. */
    private suspend fun destinationForSavedDiary(activity: FoodCameraActivity): FoodResultReturnTransition.Destination? =
        FoodResultReturnTransition.prepare(activity.inlineResultViewModel.uiState.value)

    /**
     * Carries the result of the background step from the Default dispatcher back to the main
     * thread in one value.
     */
    private data class PreparedCutout(
        val cutout: Bitmap,
        val display: Bitmap,
        val subjectBounds: Rect?,
        val sourceWidth: Int,
        val sourceHeight: Int,
    )

    companion object {
        /**
         * A non-blank value switches the page into image mode: no camera, no permission request,
         * and processing starts right away.
         */
        const val EXTRA_IMAGE_PATH = "extra_image_path"
        /** 识别结果要记入的日期（可选） */
        const val EXTRA_RECORD_DATE = "extra_record_date"
        /**
         * Subfolder of the cache directory that holds captures and cutouts.
         */
        private const val OUTPUT_DIR = "food_camera"
        /**
         * Fraction of the mapped viewfinder width and height added on each side (4%).
         */
        private const val VIEWFINDER_ROI_PADDING_RATIO = 0.04f
        private const val CAPTURE_GLIDE_BLUR_RADIUS = 25
        private const val CAPTURE_GLIDE_BLUR_SAMPLING = 4
        private const val CAPTURE_PREVIEW_BLUR_RADIUS = 40f
        private const val INLINE_RESULT_BACKGROUND_DURATION_MS = 360L
        private const val INLINE_RESULT_CALORIE_DELAY_MS = 120L
        private const val INLINE_RESULT_CALORIE_DURATION_MS = 620L
        private const val INLINE_RESULT_CONTENT_OFFSET_DP = 12f
        private const val INLINE_RESULT_CONTENT_START_DELAY_MS = 720L
        private const val INLINE_RESULT_CONTENT_STAGGER_MS = 48L
        private const val INLINE_RESULT_CONTENT_DURATION_MS = 280L
        private const val INLINE_RESULT_CONTENT_COLLAPSE_DURATION_MS = 180L
        private const val INLINE_RESULT_STATUS_EXIT_DELAY_MS = 880L
        private const val INLINE_RESULT_STATUS_EXIT_DURATION_MS = 180L
        private const val CUTOUT_ENTER_DURATION_MS = 720L

        /**
         * Camera-mode launch; the record date is added only when it is non-blank.
         */
        fun intent(context: Context, recordDate: String? = null): Intent =
            Intent(context, FoodCameraActivity::class.java)
                .withRecordDate(recordDate)

        /**
         * Image-mode launch for an image path that already exists on disk.
         */
        fun intentForImage(
            context: Context,
            imagePath: String,
            recordDate: String? = null,
        ): Intent =
            Intent(context, FoodCameraActivity::class.java)
                .putExtra(EXTRA_IMAGE_PATH, imagePath)
                .withRecordDate(recordDate)

        /**
         * Null or blank dates are left out, so readers get null rather than an empty string.
         */
        private fun Intent.withRecordDate(recordDate: String?): Intent = apply {
            if (!recordDate.isNullOrBlank()) putExtra(EXTRA_RECORD_DATE, recordDate)
        }
    }
}
