/*
 * Both methods skip fields that are null. toText gives plain lines, and toHtml gives markup with
 * links.
 */
package ch.quavivel.relaxsounds.model

/**
 * Attribution of a sound or an image: the work's title and author, where it comes from and the
 * licence it is used under.
 */
class License {
    var title: String? = null
    var author: String? = null
    var url: String? = null
    var license: String? = null
    var licenseUrl: String? = null

    /**
     * One line per known part; with title, the work's title comes first.
     */
    fun toText(withTitle: Boolean = false): String =
        listOfNotNull(
            if (withTitle) title else null,
            author?.let { "by $it" },
            url,
            license,
            licenseUrl,
        ).joinToString("\n")

    /**
     * The licence name becomes a link only when licenseUrl is set. A licenseUrl without a name is
     * dropped. The result always ends in two breaks, so it is "<br/><br/>" even when every field
     * is null.
     */
    fun toHtml(): CharSequence =
        listOfNotNull(
            title?.let { "<b>$it</b>" },
            author?.let { "by $it" },
            url?.let { "<a href=\"$it\">$it</a>" },
            license?.let { name -> licenseUrl?.let { "<a href=\"$it\">$name</a>" } ?: name },
        ).joinToString("<br/>", postfix = "<br/><br/>")
}
