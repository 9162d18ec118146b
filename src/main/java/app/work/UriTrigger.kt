/*
 * Value pairing a Uri with a descendants flag; instances are equal only when class, Uri and flag
 * all match, and hashCode mixes both fields so equal instances hash alike.
 */
package app.work

import android.net.Uri

class UriTrigger(@JvmField val uri: Uri, @JvmField val forDescendants: Boolean) {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other?.javaClass != UriTrigger::class.java) {
            return false
        }
        val o = other as UriTrigger
        if (uri != o.uri) {
            return false
        }
        return forDescendants == o.forDescendants
    }

    override fun hashCode(): Int {
        return uri.hashCode() * 31 + forDescendants.hashCode()
    }
}
