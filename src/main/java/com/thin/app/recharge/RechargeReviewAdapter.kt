/*
 * Feeds a RecyclerView an endlessly repeating carousel of review cards. The constructor inflates
 * and measures one card per review to find the tallest height, and onCreateViewHolder gives every
 * card that height. The item count is Int.MAX_VALUE, and positions map back to reviews by modulo.
 * startPosition is a scroll target with room in both directions. The reviews list must not be
 * empty, because maxOf throws on an empty list.
 */
package com.thin.app.recharge

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.thin.app.databinding.ItemRechargeReviewBinding

class RechargeReviewAdapter(
    parent: RecyclerView,
    private val reviews: List<RechargeReviewItem>
) : RecyclerView.Adapter<RechargeReviewAdapter.ReviewHolder>() {

    // Every card gets the height of the tallest measured review, so all cards are the same size.
    private val cardHeight = reviews.maxOf { item ->
        val sample = ItemRechargeReviewBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        // The sample is bound to real text before measuring, so the height reflects that review's
        // content.
        ReviewHolder(sample).bind(item)
        // The width is fixed from the layout params and the height is left unspecified, so the
        // card grows to fit all its text.
        sample.root.measure(
            View.MeasureSpec.makeMeasureSpec(sample.root.layoutParams.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        sample.root.measuredHeight
    }

    // Middle of the virtual list, aligned to the first review.
    val startPosition: Int = Int.MAX_VALUE / 2 / reviews.size * reviews.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReviewHolder {
        val binding = ItemRechargeReviewBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        binding.root.layoutParams.height = cardHeight
        return ReviewHolder(binding)
    }

    override fun onBindViewHolder(holder: ReviewHolder, position: Int) {
        // With 3 reviews, position 7 maps to index 1.
        holder.bind(reviews[position % reviews.size])
    }

    override fun getItemCount(): Int = Int.MAX_VALUE

    class ReviewHolder(
        private val binding: ItemRechargeReviewBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(review: RechargeReviewItem) {
            binding.avatarImage.setImageResource(review.avatarRes)
            binding.nameText.text = review.name
            binding.contentText.text = review.content
        }
    }
}
