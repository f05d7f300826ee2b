/*
 * Turns an AppCompat button into a payment trigger: XML attributes pick its look and payment mode,
 * and a click starts a payment through a lazily built CPSDK. Setup either applies a default
 * rounded style with pay-with text or draws a custom drawable scaled to drawableSize, placed by
 * drawablePosition. Before a click the host must set apiKey, environment, cpConfiguration, a
 * paymentRequest or guestCheckoutRequest, the configuration callback and a payment mode, or the
 * click only logs. The mode then selects the purchase, authorize or guest checkout call, and the
 * optional click listener runs after that call.
 */
package com.obrelia.cpsdk.external.ui

import android.app.Application
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Toast

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.obrelia.cpsdk.external.CPConfiguration
import com.obrelia.cpsdk.external.CPSDK
import com.obrelia.cpsdk.external.ConfigurationCallback
import com.obrelia.cpsdk.external.Environment
import com.obrelia.cpsdk.external.GuestCheckout
import com.obrelia.cpsdk.external.GuestCheckoutRequest
import com.obrelia.cpsdk.external.PaymentMode
import com.obrelia.cpsdk.external.PaymentRequest
import com.obrelia.cpsdk.external.R
import com.obrelia.cpsdk.external.Workflow
import com.obrelia.util.utils.FDLogger

open class CPPaymentButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatButton(context, attrs) {

    /**
     * Read only when the SDK is first built, so changing either after a successful click has no
     * effect on the cached SDK.
     */
    var apiKey: String? = null
    var environment: Environment? = null

    /**
     * Built by the first click that passes the apiKey and environment check, then reused for every
     * later click.
     */
    private var cpsdk: CPSDK? = null
    private var cpPaymentButtonClickListener: CPPaymentButtonClickListener? = null
    /**
     * Typed for Workflow; the guest checkout branch passes it on with an unchecked cast to the
     * GuestCheckout callback type.
     */
    private var configurationCallback: ConfigurationCallback<Workflow>? = null

    var paymentRequest: PaymentRequest? = null
    var guestCheckoutRequest: GuestCheckoutRequest? = null
    var cpConfiguration: CPConfiguration? = null
    var paymentMode: PaymentMode? = null
    var loggingEnabled: Boolean = false

    /**
     * Pixel side of the square drawable, 64 unless the attribute sets it; updateDrawable and
     * onDraw both read it.
     */
    private var drawableSize: Int? = 0
    /**
     * Position code: 0 top, 1 bottom, 2 left, anything else right.
     */
    private var drawablePosition: Int? = 0

    init {
        val typedArray = context.obtainStyledAttributes(
            attrs, R.styleable.CPPaymentButton
        )
        val drawableResId = typedArray.getResourceId(R.styleable.CPPaymentButton_customDrawable, 0)
        drawableSize = typedArray.getDimensionPixelSize(R.styleable.CPPaymentButton_drawableSize, 64)
        val drawablePadding = typedArray.getDimensionPixelSize(R.styleable.CPPaymentButton_drawablePadding, 16)
        val accountNumber = typedArray.getString(R.styleable.CPPaymentButton_accountNumber)
        val useDefaultButton = typedArray.getBoolean(R.styleable.CPPaymentButton_defaultButton, false)
        drawablePosition = typedArray.getInteger(R.styleable.CPPaymentButton_drawablePosition, 0)
        // Gives -1 when the attribute is absent.
        val paymentModeTypedValue = typedArray.getInt(R.styleable.CPPaymentButton_paymentMode, -1)

        // No payment mode attribute leaves the mode unset
        paymentMode = PaymentMode.values().getOrNull(paymentModeTypedValue)

        // The typed array must be recycled only after every attribute above has been read.
        typedArray.recycle()

        // The default style wins: if it is on, any custom drawable attribute is ignored.
        if (useDefaultButton) {
            val backgroundColor = ContextCompat.getColor(context, R.color.default_payment_button_color)
            val textColor = ContextCompat.getColor(context, R.color.default_payment_button_text_color)

            backgroundTintList = ColorStateList.valueOf(backgroundColor)
            setTextColor(ColorStateList.valueOf(textColor))
            isAllCaps = false
            if (minHeight != 0) {
                this.minHeight = dpToPx(50)
            }
            if (accountNumber != null) {
                // An account number "1234567890" is appended as "•••• 7890".
                text = context.getString(R.string.cpsdk_paywith) + maskAccountNumber(accountNumber)
            } else {
                text = context.getString(R.string.cpsdk_paywith)
            }
            // Guest checkout replaces the pay-with text entirely, so the account number is not
            // shown.
            if (paymentMode == PaymentMode.GUEST_CHECKOUT) {
                text = context.getString(R.string.cpsdk_guest_checkout)
            }
            setTypeface(null, Typeface.BOLD)
            // Replaces the background with a rounded rectangle.
            setCornerRadius()
        } else if (drawableResId != 0) {
            val drawable = AppCompatResources.getDrawable(context, drawableResId)
            updateDrawable(drawable!!, drawablePadding)
        }

        // A click runs only when every required value is set; otherwise nothing reaches the SDK or
        // the listener.
        setOnClickListener {
            if (prepareForPayment()) {
                doDefaultAction()
            } else {
                FDLogger.e("TEMP_DEBUG", "Missing payment init values")
            }
        }
    }

    /**
     * The SDK call starts first; the host listener is notified afterwards.
     */
    private fun doDefaultAction() {
        doPayment()
        cpPaymentButtonClickListener?.onCustomClick()
    }

    fun setCPPaymentButtonClickListener(listener: CPPaymentButtonClickListener) {
        this.cpPaymentButtonClickListener = listener
    }

    fun setConfiguration(callback: ConfigurationCallback<Workflow>) {
        this.configurationCallback = callback
    }

    private fun maskAccountNumber(accountNumber: String): String {
        // takeLast returns the whole string when it has fewer than four characters.
        val lastFour = accountNumber.takeLast(4)
        return "•••• $lastFour"
    }

    private fun setCornerRadius() {
        val shape = GradientDrawable()
        shape.shape = GradientDrawable.RECTANGLE
        shape.cornerRadius = 60f
        background = shape
    }

    /**
     * Rasterizes the drawable at its intrinsic size and then scales it to a drawableSize square,
     * so the aspect ratio is not kept; Bitmap.createBitmap needs a positive intrinsic width and
     * height.
     */
    private fun updateDrawable(updatedDrawable: Drawable, drawablePadding: Int) {
        val bitmap = Bitmap.createBitmap(
            updatedDrawable.intrinsicWidth,
            updatedDrawable.intrinsicHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        updatedDrawable.setBounds(0, 0, canvas.width, canvas.height)
        updatedDrawable.draw(canvas)

        val scaledBitmap = Bitmap.createScaledBitmap(
            bitmap,
            drawableSize!!,
            drawableSize!!,
            true
        )
        val newDrawable: Drawable = BitmapDrawable(resources, scaledBitmap)
        // Set drawable bounds to the button's size
        newDrawable.setBounds(0, 0, this.width, this.height)
        // Tinting with the text color list makes the icon follow the same pressed and disabled
        // states as the label.
        DrawableCompat.setTintList(newDrawable, this.textColors) // Set tint color based on state
        // Set drawables
        when (drawablePosition) {
            // top
            0 -> setCompoundDrawablesWithIntrinsicBounds(null, newDrawable, null, null)
            // bottom
            1 -> setCompoundDrawablesWithIntrinsicBounds(null, null, null, newDrawable)
            // left
            2 -> setCompoundDrawablesWithIntrinsicBounds(newDrawable, null, null, null)
            // right
            else -> setCompoundDrawablesWithIntrinsicBounds(null, null, newDrawable, null)
        }
        compoundDrawablePadding = drawablePadding
        // Only the left position uses left gravity, so that onDraw can shift the icon and text
        // together toward the center.
        if (drawablePosition != 2) {
            gravity =
                Gravity.CENTER // Align the drawable and text in the center

        } else {
            gravity =
                Gravity.CENTER_VERTICAL or Gravity.LEFT // Center vertically, align to the left
        }
    }

    override fun onDraw(canvas: Canvas) {
        // Example: width 400 with 20 px padding on each side gives 360 available.
        val availableWidth = width - paddingLeft - paddingRight
        val textTransformationMethod = transformationMethod
        val text = textTransformationMethod?.getTransformation(
            getText(), this
        )?.toString()
            ?: getText().toString()
        val textWidth = paint.measureText(text)
        val drawables = compoundDrawables
        val drawableStart = drawables[0]
        // The gap counts only when there is text and a left drawable.
        val drawablePadding =
            if (textWidth > 0 && drawableStart != null) compoundDrawablePadding else 0
        // Example: text 100 plus icon 64 plus gap 16 gives 180, so extraSpace is (360 - 180) / 2 =
        // 90 and the canvas moves 90 px right.
        val totalWidth = textWidth + drawableSize!! + drawablePadding

        // Shift a left drawable and the text so they are centered together
        if (drawablePosition == 2) {
            val extraSpace = ((availableWidth - totalWidth) / 2)
            canvas.translate(extraSpace, 0f)
        }
        super.onDraw(canvas)
    }

    fun dpToPx(dp: Int): Int {
        // Adding 0.5 rounds to the nearest pixel: 50 dp at density 2.0 gives 100.5, truncated to
        // 100.
        return (dp * resources.displayMetrics.density + 0.5f).toInt()
    }

    /**
     * Checks run in order and stop at the first missing value; the SDK is built before the later
     * checks, so it stays cached even when one of them fails.
     */
    private fun prepareForPayment(): Boolean {
        if (apiKey.isNullOrEmpty() || environment == null) {
            FDLogger.e("TEMP_DEBUG", "CPSDK-->>apiKey or environment null")
            return false
        }

        if (cpsdk == null) {
            cpsdk =
                CPSDK(
                    apiKey ?: "",
                    environment!!,
                    context.applicationContext as Application,
                    loggingEnabled
                )
        }

        if (cpConfiguration == null) {
            FDLogger.e("TEMP_DEBUG", "CPSDK-->>cpConfiguration or paymentRequest null")
            return false
        }

        // Either request satisfies this check whatever the mode; doPayment then passes the request
        // matching the mode, which may be null.
        if (paymentRequest == null && guestCheckoutRequest == null){
            FDLogger.e("TEMP_DEBUG", "CPSDK-->>guestCheckoutRequest and paymentRequest null")
            return false
        }

        if (configurationCallback == null) {
            FDLogger.e("TEMP_DEBUG", "CPSDK-->> configurationCallback null")
            return false
        }

        if (paymentMode == null) {
            FDLogger.e("TEMP_DEBUG", "CPSDK-->> paymentMode null")
            return false
        }

        return true
    }

    private fun doPayment() {
        FDLogger.e("TEMP_DEBUG", "CPSDK-->>doPayment called")
        // Repeats the main guards so that doPayment does not depend on having been called after
        // prepareForPayment.
        if (cpsdk != null && cpConfiguration != null && configurationCallback != null) {
            when (paymentMode) {
                PaymentMode.PURCHASE -> {
                    cpsdk!!.purchasePayment(cpConfiguration!!, paymentRequest, configurationCallback!!)
                }

                PaymentMode.AUTHORIZE -> {
                    cpsdk!!.authorizePayment(cpConfiguration!!, paymentRequest, configurationCallback!!)
                }

                PaymentMode.GUEST_CHECKOUT -> {
                    // The stored callback instance is passed unchanged; only its static type is
                    // cast.
                    @Suppress("UNCHECKED_CAST")
                    cpsdk!!.guestCheckout(
                        cpConfiguration!!,
                        guestCheckoutRequest,
                        configurationCallback as ConfigurationCallback<GuestCheckout>
                    )
                }

                else -> {
                    // Reached for a null mode or any mode other than the three handled above.
                    Toast.makeText(context, "No use case for this REL", Toast.LENGTH_LONG).show()
                }
            }

        }
    }
}
