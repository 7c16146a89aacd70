/*
 * Shows a non-cancelable star-rating dialog that fills the selected-star overlays one by one up to
 * the tapped star and then reports the rating. Tapping star N animates overlays 1 through N, each
 * starting 70 ms after the previous. Then submitRating tracks the rating, calls onRated and
 * dismisses the dialog. Close and Later dismiss and call onCancelled or onLater. The animating
 * flag makes star taps do nothing once a sequence has started.
 */
package io.fendarex.hodler.views

import android.content.Context
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateInterpolator
import io.fendarex.hodler.R
import io.fendarex.hodler.extensions.setVisible
import io.fendarex.hodler.utils.analytics.Analytics

class RateUsDialog(
    private val context: Context,
    private val onRated: (rating: Int) -> Unit,
    private val onCancelled: () -> Unit,
    private val onLater: () -> Unit
) {

    /**
     * Assigned last in init; the click listeners only read it when tapped, by which point it is
     * set.
     */
    lateinit var alertDialog: AlertDialog
    private lateinit var star1Selected: View
    private lateinit var star2Selected: View
    private lateinit var star3Selected: View
    private lateinit var star4Selected: View
    private lateinit var star5Selected: View
    /**
     * Set on the first star tap and cleared only inside submitRating's delayed block, so taps
     * during the sequence do nothing.
     */
    private var animating = false

    init {
        // Inflated with a null parent because the dialog, not a parent layout, hosts this view.
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_rate_us, null)

        // setup stars
        star1Selected = view.findViewById(R.id.viewStar1Selected)
        star2Selected = view.findViewById(R.id.viewStar2Selected)
        star3Selected = view.findViewById(R.id.viewStar3Selected)
        star4Selected = view.findViewById(R.id.viewStar4Selected)
        star5Selected = view.findViewById(R.id.viewStar5Selected)

        view.findViewById<View>(R.id.viewStar1).setOnClickListener {
            animateStars(1)
        }

        view.findViewById<View>(R.id.viewStar2).setOnClickListener {
            animateStars(2)
        }

        view.findViewById<View>(R.id.viewStar3).setOnClickListener {
            animateStars(3)
        }

        view.findViewById<View>(R.id.viewStar4).setOnClickListener {
            animateStars(4)
        }

        view.findViewById<View>(R.id.viewStar5).setOnClickListener {
            animateStars(5)
        }

        // close
        view.findViewById<View>(R.id.tvClose).setOnClickListener {
            alertDialog.dismiss()
            onCancelled.invoke()
        }

        // later
        view.findViewById<View>(R.id.tvLater).setOnClickListener {
            alertDialog.dismiss()
            onLater.invoke()
        }

        // create dialog
        alertDialog = AlertDialog.Builder(context)
            .setView(view)
            .setCancelable(false)
            .create()
    }

    //region Private methods

    private fun animateStars(count: Int) {
        // Each step starts the next star only if count exceeds its index, otherwise it submits.
        // For example, tapping star 3 starts stars 1, 2 and 3 at 0, 70 and 140 ms, then
        // submitRating(3) runs from star 3's callback.
        if (!animating) {
            animating = true
            animateStar(star1Selected) {
                // next
                if (count > 1) {
                    animateStar(star2Selected) {
                        // next
                        if (count > 2) {
                            animateStar(star3Selected) {
                                // next
                                if (count > 3) {
                                    animateStar(star4Selected) {
                                        // next
                                        if (count > 4) {
                                            animateStar(star5Selected) {
                                                submitRating(count)
                                            }
                                        } else {
                                            submitRating(count)
                                        }
                                    }
                                } else {
                                    submitRating(count)
                                }
                            }
                        } else {
                            submitRating(count)
                        }
                    }
                } else {
                    submitRating(count)
                }
            }
        }
    }

    private fun animateStar(view: View, onEnd: () -> Unit) {
        // Resetting scale to zero makes the overlay grow from nothing on each showing.
        view.scaleX = 0f
        view.scaleY = 0f
        view.setVisible(true)
        view.animate()
            .scaleX(1f)
            .scaleY(1f)
            .setInterpolator(AccelerateInterpolator())
            .setDuration(180L)
            .start()
        // onEnd fires 70 ms after the start, before the 180 ms scale-up finishes, so consecutive
        // stars overlap.
        view.postDelayed({
            onEnd()
        }, 70L)
    }

    private fun submitRating(rating: Int) {
        // Runs 200 ms after the last star starts, longer than its 180 ms animation, so the fill
        // completes before the dialog is dismissed.
        star1Selected.postDelayed({
            Analytics.Promotion.trackRateApp(rating)
            onRated.invoke(rating)
            alertDialog.dismiss()
            animating = false
        }, 200L)
    }

    //endregion

}
