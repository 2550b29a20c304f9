/*
 * Lets Java code call the withArguments extension with one string pair.
 */
package app.util

import androidx.fragment.app.Fragment
import app.extensions.withArguments

object FragmentArgs {

    fun withArgs(fragment: Fragment, argument: Pair<String, String>): Fragment = fragment.withArguments(argument)
}
