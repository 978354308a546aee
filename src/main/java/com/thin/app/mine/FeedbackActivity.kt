/*
 * Collects a feedback category, a required detail text, an optional contact and up to nine images,
 * then submits them as one formatted content string plus a comma-separated list of image URLs.
 * Picked images are copied on the IO dispatcher into a private cache folder and held in `images`,
 * which drives the grid. On submit, each image is uploaded in order, and its URL is cached on the
 * image so a retry skips it. The `submitting` and `readingImages` flags block clicks so the list
 * never changes during a copy or an upload. Cached files are deleted when an image is removed, or
 * when the activity finishes.
 */
package com.thin.app.mine

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.webkit.MimeTypeMap
import android.widget.GridLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updateLayoutParams
import androidx.core.view.updatePadding
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.thin.app.R
import com.thin.app.core.common.getDp
import com.thin.app.core.common.toast
import com.thin.app.core.common.ext.hideSoftInput
import com.thin.app.core.common.ext.setDebouncedClickListener
import com.thin.app.core.media.mediaselect.mediaResultCallback
import com.thin.app.core.media.mediaselect.selectImages
import com.thin.app.core.network.AlyUploadRepository
import com.thin.app.core.network.NetworkResult
import com.thin.app.core.ui.BaseActivity
import com.thin.app.core.ui.BaseMVVMActivity
import com.thin.app.core.ui.BaseViewModel
import com.thin.app.databinding.ActivityFeedbackBinding
import com.thin.app.databinding.ItemFeedbackAddImageBinding
import com.thin.app.databinding.ItemFeedbackImageBinding
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FeedbackActivity : BaseMVVMActivity<ActivityFeedbackBinding, BaseViewModel>() {
    /**
     * Lazy without locking, since it is only touched from `submit`'s coroutine on
     * `lifecycleScope`, which runs on the main thread.
     */
    private val repository by lazy(LazyThreadSafetyMode.NONE) { FeedbackRepository() }
    /**
     * List order is both the grid order and the upload order; each entry owns a cache file that
     * must be deleted when the entry leaves the list.
     */
    private val images = mutableListOf<FeedbackImage>()
    private var selectedCategory = FeedbackCategory.PRODUCT
    /**
     * Set from validation until the save result arrives; while true, chip, remove, add and submit
     * taps are ignored.
     */
    private var submitting = false
    /**
     * True while picked images are being copied, so a second pick or a submit cannot run against a
     * half-filled list.
     */
    private var readingImages = false

    override fun inflateBinding(inflater: LayoutInflater): ActivityFeedbackBinding =
        ActivityFeedbackBinding.inflate(inflater)

    override fun needTitleBar(): Boolean = false

    override fun getStatusBarConfig(): BaseActivity.StatusBarConfig = BaseActivity.StatusBarConfig(
        fullScreen = true,
        darkContent = true,
    )

    /**
     * Insets are hooked first, then both sections are drawn from their starting state: the product
     * category and an empty image list, or the images that a recreated screen had copied.
     */
    override fun initView(savedInstanceState: Bundle?) {
        applyWindowInsets()
        savedInstanceState?.getStringArrayList("image_files")?.forEachIndexed { index, path ->
            images += FeedbackImage(
                uri = savedInstanceState.getStringArrayList("image_uris")!![index].toUri(),
                file = File(path),
                uploadedUrl = savedInstanceState.getStringArrayList("image_urls")!![index],
            )
        }
        renderCategory()
        renderImages()
    }

    override fun initViewClicks() {
        binding.backButton.setDebouncedClickListener { finish() }
        binding.productChip.bindCategory(FeedbackCategory.PRODUCT)
        binding.bugChip.bindCategory(FeedbackCategory.BUG)
        binding.contentChip.bindCategory(FeedbackCategory.CONTENT)
        binding.otherChip.bindCategory(FeedbackCategory.OTHER)
        binding.submitButton.setDebouncedClickListener { submit() }
    }

    /**
     * Taps are ignored while submitting, so the highlighted chip stays the same as the category
     * already written into the content being sent.
     */
    private fun TextView.bindCategory(category: FeedbackCategory) {
        setDebouncedClickListener {
            if (submitting) return@setDebouncedClickListener
            selectedCategory = category
            renderCategory()
        }
    }

    private fun renderCategory() {
        categoryViews().forEach { (view, category) ->
            val selected = category == selectedCategory
            view.setBackgroundResource(
                if (selected) R.drawable.bg_feedback_chip_selected
                else R.drawable.bg_feedback_chip_normal
            )
            view.setTextColor(
                if (selected) Color.WHITE
                else ContextCompat.getColor(this, R.color.home_text_secondary)
            )
        }
    }

    private fun categoryViews(): List<Pair<TextView, FeedbackCategory>> = listOf(
        binding.productChip to FeedbackCategory.PRODUCT,
        binding.bugChip to FeedbackCategory.BUG,
        binding.contentChip to FeedbackCategory.CONTENT,
        binding.otherChip to FeedbackCategory.OTHER,
    )

    /**
     * The whole grid is rebuilt after every change, so each remove listener's captured `index`
     * always matches the current list position.
     */
    private fun renderImages() {
        binding.imageCount.text = getString(R.string.feedback_images_count, images.size)
        binding.imageGrid.removeAllViews()
        images.forEachIndexed { index, image ->
            val itemBinding = ItemFeedbackImageBinding.inflate(layoutInflater, binding.imageGrid, false)
            itemBinding.root.layoutParams = imageLayoutParams()
            Glide.with(this)
                .load(image.uri)
                .centerCrop()
                .into(itemBinding.imagePreview)
            itemBinding.removeImageButton.setDebouncedClickListener {
                if (submitting) return@setDebouncedClickListener
                // Deletes the cache copy along with the entry; the file is not needed again once
                // the image leaves the list.
                images.removeAt(index).file.delete()
                renderImages()
            }
            binding.imageGrid.addView(itemBinding.root)
        }
        // The add tile appears only below the limit; with 9 images the grid shows the images
        // alone.
        if (images.size < MAX_IMAGE_COUNT) {
            val addBinding = ItemFeedbackAddImageBinding.inflate(layoutInflater, binding.imageGrid, false)
            addBinding.root.layoutParams = imageLayoutParams()
            addBinding.root.setDebouncedClickListener {
                if (submitting || readingImages) return@setDebouncedClickListener
                openImagePicker()
            }
            binding.imageGrid.addView(addBinding.root)
        }
    }

    /**
     * Builds fresh params for each child, because one LayoutParams object cannot be shared between
     * views; the right and bottom margins form the gaps between tiles.
     */
    private fun imageLayoutParams(): GridLayout.LayoutParams {
        val sizePx = getDp(IMAGE_SIZE_DP)
        return GridLayout.LayoutParams().apply {
            width = sizePx
            height = sizePx
            setMargins(0, 0, getDp(IMAGE_GAP_DP), getDp(IMAGE_GAP_DP))
        }
    }

    /**
     * `remaining` is captured once. For example, with 6 images it is 3, and it both limits the
     * picker and caps `take(remaining)` in case more results come back.
     */
    private fun openImagePicker() {
        val remaining = MAX_IMAGE_COUNT - images.size
        if (remaining <= 0) {
            toast(getString(R.string.feedback_image_limit))
            return
        }
        selectImages(
            isSingle = false,
            isPreviewEnabled = false,
            maxSelectCount = remaining,
            onResult = mediaResultCallback { medias ->
                if (medias.isNullOrEmpty() || readingImages || submitting) return@mediaResultCallback
                readingImages = true
                lifecycleScope.launch {
                    val copied = withContext(Dispatchers.IO) {
                        // Images that fail to copy return null and are skipped, so only readable
                        // images are added.
                        medias.take(remaining).mapNotNull { media -> media.availablePath?.copyToFeedbackCache() }
                    }
                    images.addAll(copied)
                    readingImages = false
                    // The failure toast shows only when every picked image failed; partial
                    // failures are silent.
                    if (copied.isEmpty()) {
                        toast(getString(R.string.feedback_image_read_failed))
                    }
                    renderImages()
                }
            },
        )
    }

    private fun submit() {
        if (submitting || readingImages) return
        // The detail is trimmed, so whitespace-only input counts as blank.
        val detail = binding.detailInput.text?.toString()?.trim().orEmpty()
        if (detail.isBlank()) {
            toast(getString(R.string.feedback_detail_required))
            binding.detailInput.requestFocus()
            return
        }
        val contact = binding.contactInput.text?.toString()?.trim().orEmpty()
        val content = getString(
            R.string.feedback_content_format,
            getString(selectedCategory.labelRes),
            contact,
            detail,
        )
        // The length check applies to the whole formatted string, label and contact included. Even
        // a short detail can pass the 3-character minimum once the label is added, and a long
        // contact can push the total past 200.
        if (content.length !in MIN_CONTENT_LENGTH..MAX_CONTENT_LENGTH) {
            toast(getString(R.string.feedback_content_length_invalid))
            return
        }

        hideSoftInput()
        submitting = true
        renderSubmitting(true)
        lifecycleScope.launch {
            // Uploads run one after another. If the second of three fails, the first keeps its
            // URL, and the next submit uploads only the second and third. With no images the
            // joined value is an empty string.
            val imagesValue = try {
                images
                    .map { image ->
                        if (image.uploadedUrl.isBlank()) {
                            AlyUploadRepository.uploadFile(image.file).also { url ->
                                image.uploadedUrl = url
                            }
                        } else {
                            image.uploadedUrl
                        }
                    }
                    .joinToString(",")
            } catch (error: CancellationException) {
                // Cancellation is rethrown rather than shown as an upload failure, so the
                // coroutine ends normally when the lifecycle scope is cancelled.
                throw error
            } catch (error: Exception) {
                submitting = false
                renderSubmitting(false)
                // Uses the exception's own message when it has text, and falls back to a generic
                // upload-failed string otherwise.
                val message = error.message?.takeIf(String::isNotBlank)
                    ?: getString(R.string.feedback_upload_failed)
                toast(message)
                return@launch
            }

            when (val result = repository.save(content = content, images = imagesValue)) {
                is NetworkResult.Success -> {
                    // `submitting` stays true on success, so no further taps are handled before
                    // the activity closes.
                    toast(getString(R.string.feedback_prepared))
                    setResult(Activity.RESULT_OK)
                    finish()
                }

                is NetworkResult.Failure -> {
                    // Clears the flag so the user can edit and retry; uploaded URLs are kept on
                    // the images for that retry.
                    submitting = false
                    renderSubmitting(false)
                    toast(result.message)
                }
            }
        }
    }

    /**
     * Disables the submit button and swaps its label while an upload or save is running.
     */
    private fun renderSubmitting(loading: Boolean) {
        binding.submitButton.isEnabled = !loading
        binding.submitButton.text = getString(
            if (loading) R.string.feedback_uploading else R.string.feedback_submit,
        )
    }

    /**
     * A string that parses with a scheme (content or file) is used as a URI directly.
     */
    private fun String.copyToFeedbackCache(): FeedbackImage? {
        // Plain file paths have no scheme and are turned into file URIs
        val uri = toUri().takeIf { !it.scheme.isNullOrBlank() } ?: Uri.fromFile(File(this))
        return uri.copyToFeedbackCache()
    }

    /**
     * Copies the picked image into a uniquely named temp file under the cache folder. The
     * extension comes from the resolver's MIME type and falls back to jpg. A null stream, an empty
     * file or any exception turns into null.
     */
    private fun Uri.copyToFeedbackCache(): FeedbackImage? {
        var outputFile: File? = null
        return runCatching {
            val extension = MimeTypeMap.getSingleton()
                .getExtensionFromMimeType(contentResolver.getType(this))
                ?.takeIf { it.isNotBlank() }
                ?: DEFAULT_FEEDBACK_IMAGE_EXTENSION
            val targetDirectory = File(cacheDir, FEEDBACK_IMAGE_DIR).apply { mkdirs() }
            val file = File.createTempFile("feedback_", ".$extension", targetDirectory)
            // Recorded before copying begins, so the failure handler can delete a partly written
            // file.
            outputFile = file
            contentResolver.openInputStream(this)?.use { input ->
                file.outputStream().buffered().use { output -> input.copyTo(output) }
            } ?: error("empty image stream")
            require(file.length() > 0L) { "empty image file" }
            FeedbackImage(uri = this, file = file)
        }.onFailure {
            outputFile?.delete()
        }.getOrNull()
    }

    private fun applyWindowInsets() {
        // Base values are read once, outside the listener, so each dispatch adds insets to the
        // original size instead of adding them again. For example, a 100 px toolbar with a 60 px
        // status bar is always 160 px.
        val toolbarHeight = binding.toolbar.layoutParams.height
        val submitBottomPadding = binding.submitContainer.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            val statusInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars())
            val navigationInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            binding.toolbar.updateLayoutParams {
                height = toolbarHeight + statusInsets.top
            }
            binding.toolbar.updatePadding(top = statusInsets.top)
            binding.submitContainer.updatePadding(bottom = submitBottomPadding + navigationInsets.bottom)
            insets
        }
        // Requests a dispatch so the listener runs even if insets were already applied before it
        // was set.
        ViewCompat.requestApplyInsets(binding.root)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putStringArrayList("image_uris", ArrayList(images.map { it.uri.toString() }))
        outState.putStringArrayList("image_files", ArrayList(images.map { it.file.path }))
        outState.putStringArrayList("image_urls", ArrayList(images.map { it.uploadedUrl }))
        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        // Cache files are removed only when the activity is really finishing; a recreated screen
        // takes them back from its saved state.
        if (isFinishing) {
            images.forEach { it.file.delete() }
        }
        super.onDestroy()
    }

    companion object {
        fun intent(context: Context): Intent = Intent(context, FeedbackActivity::class.java)

        /**
         * The content length bounds apply to the formatted string, not only to the detail text.
         */
        private const val MAX_CONTENT_LENGTH = 200
        private const val MIN_CONTENT_LENGTH = 3
        private const val MAX_IMAGE_COUNT = 9
        private const val IMAGE_SIZE_DP = 88
        private const val IMAGE_GAP_DP = 8
        private const val DEFAULT_FEEDBACK_IMAGE_EXTENSION = "jpg"
        private const val FEEDBACK_IMAGE_DIR = "feedback_images"
    }
}
