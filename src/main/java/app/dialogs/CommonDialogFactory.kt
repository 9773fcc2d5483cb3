package app.dialogs

import androidx.core.text.HtmlCompat

/**
 * Named-argument form of [CommonDialogFragment.Factory.newInstance]: desc is read as HTML when
 * isHtml is set, the negative button is "CANCEL" and the third button ("NEVER SHOW AGAIN") is shown.
 */
fun CommonDialogFragment.Factory.newInstance(
    title: String,
    desc: CharSequence,
    actionButton: String,
    isHtml: Boolean,
    isCancellable: Boolean
): CommonDialogFragment = newInstance(
    title,
    if (isHtml) HtmlCompat.fromHtml(desc.toString(), HtmlCompat.FROM_HTML_MODE_LEGACY) else desc,
    actionButton,
    "CANCEL",
    null,
    isCancellable,
    true
)
