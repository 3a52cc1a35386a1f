/*
 * Builds the HTML page that the description screen shows. setup rewrites links in the raw text to
 * https. It wraps the text in a head that links WebView.css and sets a device-width viewport, and
 * in a div whose font-family comes from the theme options. It then posts the page to
 * descriptionHtmlLiveData.
 */
package co.belvirex.app.productdetails.description

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

import co.belvirex.base.utils.BelvirexConfiguration

class ProductDescriptionViewModel: ViewModel() {

    val descriptionHtmlLiveData = MutableLiveData<String>()

    fun setup(description: String) {
        val secureDescription = createSecureDescription(description)
        // If themeOptions is null, the font-family is interpolated as the text "null".
        val descriptionHtml =
                "<head>" +
                        "<link rel='stylesheet' type='text/css' href='WebView.css'>" +
                        "<meta name='viewport' content='width=device-width, initial-scale=1'>" +
                        "</head>" +
                        "<div style='font-family:${BelvirexConfiguration.themeOptions?.font}' " +
                        "id='description-wrapper'>$secureDescription</div>"
        // setValue updates synchronously and must be called on the main thread.
        descriptionHtmlLiveData.value = descriptionHtml
    }

    // Rewrites http and protocol-relative links (a "//" at the start of a value or word) to https
    private fun createSecureDescription(description: String) : String {
        return description.replace("http://", "https://")
                .replace(Regex("(^|[\\s\"'=(])//"), "$1https://")
    }
}
